/*
 * Holds an unsigned 32-bit value that is read from and written to four bytes in little-endian
 * order.
 */
package com.tencent.tmselfupdatesdk.util;

public final class ZipLong
  implements Cloneable
{
  private long value;

  public ZipLong(long value)
  {
    this.value = value;
  }

  public ZipLong(byte[] bytes)
  {
    this(bytes, 0);
  }

  public ZipLong(byte[] bytes, int offset)
  {
    // The long mask keeps the top byte from sign-extending; for example, bytes
    // {0x01,0x02,0x03,0x04} give 0x04030201.
    long sum = (long)bytes[offset + 3] << 24 & 0xFF000000L;
    sum += (long)bytes[offset + 2] << 16 & 0xFF0000;
    sum += (long)bytes[offset + 1] << 8 & 0xFF00;
    this.value = (bytes[offset] & 0xFF) + sum;
  }

  public boolean equals(Object obj)
  {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof ZipLong)) {
      return false;
    }
    return this.value == ((ZipLong)obj).getValue();
  }

  /**
   * Only the low 32 bits are written, lowest byte first.
   */
  public byte[] getBytes()
  {
    byte[] result = new byte[4];
    result[0] = (byte)(this.value & 0xFF);
    result[1] = (byte)((this.value & 0xFF00) >> 8);
    result[2] = (byte)((this.value & 0xFF0000) >> 16);
    result[3] = (byte)((this.value & 0xFF000000L) >> 24);
    return result;
  }

  public long getValue()
  {
    return this.value;
  }

  public int hashCode()
  {
    // Values above Integer.MAX_VALUE wrap to negative hashes.
    return (int)this.value;
  }
}
