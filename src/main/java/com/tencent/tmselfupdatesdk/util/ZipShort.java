/*
 * Holds an unsigned 16-bit value that is read from and written to two bytes in little-endian
 * order.
 */
package com.tencent.tmselfupdatesdk.util;

public final class ZipShort
  implements Cloneable
{
  private int value;

  public ZipShort(int value)
  {
    this.value = value;
  }

  public ZipShort(byte[] bytes)
  {
    this(bytes, 0);
  }

  public ZipShort(byte[] bytes, int offset)
  {
    // For example, bytes {0x34,0x12} give 0x1234, which is 4660.
    int high = bytes[offset + 1] << 8 & 0xFF00;
    int low = bytes[offset] & 0xFF;
    this.value = (high + low);
  }

  public boolean equals(Object obj)
  {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof ZipShort)) {
      return false;
    }
    return this.value == ((ZipShort)obj).getValue();
  }

  /**
   * Only the low 16 bits are kept, lowest byte first.
   */
  public byte[] getBytes()
  {
    byte[] result = new byte[2];
    result[0] = (byte)(this.value & 0xFF);
    result[1] = (byte)((this.value & 0xFF00) >> 8);
    return result;
  }

  public int getValue()
  {
    return this.value;
  }

  public int hashCode()
  {
    return this.value;
  }
}
