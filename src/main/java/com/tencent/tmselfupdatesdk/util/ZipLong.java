package com.tencent.tmselfupdatesdk.util;

/**
 * Unsigned 32-bit little-endian value held in a long, as used in ZIP records.
 */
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

  /**
   * Reads bytes[offset] through bytes[offset+3]; throws ArrayIndexOutOfBoundsException if fewer
   * remain.
   */
  public ZipLong(byte[] bytes, int offset)
  {
    // Each byte is masked after shifting so sign extension cannot leak into higher bits; e.g.
    // bytes FF 00 00 80 give 0x800000FF, not a negative number.
    long part = bytes[(offset + 3)];
    long sum = part << 24 & 0xFF000000L;
    part = bytes[(offset + 2)];
    part = part << 16 & 0xFF0000;
    sum += part;
    part = bytes[(offset + 1)];
    part = part << 8 & 0xFF00;
    sum += part;
    part = bytes[offset] & 0xFF;
    this.value = (part + sum);
  }

  public boolean equals(Object obj)
  {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof ZipLong)) {
      return false;
    }
    long own = this.value;
    long other = ((ZipLong)obj).getValue();
    return own == other;
  }

  /**
   * Inverse of the byte-array constructor: least significant byte first; bits above 32 are
   * dropped.
   */
  public byte[] getBytes()
  {
    byte[] result = new byte[4];
    long shifted = this.value;
    long mask = 255L;
    shifted &= mask;
    int byteValue = (int)shifted;
    result[0] = ((byte)byteValue);
    shifted = this.value;
    mask = 65280L;
    shifted &= mask;
    shifted >>= 8;
    byteValue = (int)shifted;
    result[1] = ((byte)byteValue);
    shifted = this.value;
    mask = 16711680L;
    shifted &= mask;
    shifted >>= 16;
    byteValue = (int)shifted;
    result[2] = ((byte)byteValue);
    shifted = this.value;
    mask = 4278190080L;
    shifted &= mask;
    shifted >>= 24;
    byteValue = (int)shifted;
    result[3] = ((byte)byteValue);
    return result;
  }

  public long getValue()
  {
    return this.value;
  }

  public int hashCode()
  {
    long current = this.value;
    // Truncates to the low 32 bits, consistent with equals for values built from four bytes.
    return (int)current;
  }
}
