/*
 * Checks that ZipShort and ZipLong convert between byte arrays and unsigned little-endian values,
 * read from an optional offset, keep only the low bytes of a wider value on write, and compare and
 * hash by value.
 */
package com.tencent.tmselfupdatesdk.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ZipValueTest {
    @Test
    public void zipShortReadsAndWritesLittleEndianUnsigned() {
        assertEquals(0x1234, new ZipShort(new byte[]{0x34, 0x12}).getValue());
        assertEquals(65535, new ZipShort(new byte[]{-1, -1}).getValue());
        // Reading from offset 1 takes bytes 7 and 0, giving 7, and the last byte is ignored.
        assertEquals(new ZipShort(7), new ZipShort(new byte[]{0, 7, 0}, 1));
        assertArrayEquals(new byte[]{0x34, 0x12}, new ZipShort(0x1234).getBytes());
        // 0x1ffff needs 17 bits, so only its low two bytes, 0xff and 0xff, are written.
        assertArrayEquals(new byte[]{-1, -1}, new ZipShort(0x1ffff).getBytes());
    }

    @Test
    public void zipLongReadsAndWritesLittleEndianUnsigned() {
        // Signed bytes are read as unsigned: -1 gives 0xFF in the low byte and -128 gives 0x80 in
        // the high byte, so the value is 0x800000FF.
        assertEquals(0x800000FFL, new ZipLong(new byte[]{-1, 0, 0, -128}).getValue());
        assertEquals(new ZipLong(0x04034b50L), new ZipLong(new byte[]{0, 0x50, 0x4b, 0x03, 0x04}, 1));
        assertArrayEquals(new byte[]{0x50, 0x4b, 0x03, 0x04}, new ZipLong(0x104034b50L).getBytes());
        assertEquals(new ZipLong(0xFFFFFFFFL).hashCode(), new ZipLong(new byte[]{-1, -1, -1, -1}).hashCode());
    }
}
