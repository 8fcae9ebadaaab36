/*
 * Plain JUnit checks of two helpers: a ResourcePool built from a PoolConfig, which lends
 * compressors, file handles and spare buffers, and DnsIpConverter, which turns resolver results
 * into string lists. The first test compresses and restores a phrase, writes and rereads the
 * configured file, and checks buffer reuse. The second checks how addresses are split into the v4,
 * v6 and combined lists.
 */
package com.tencent.ysdk.shell;

import com.tencent.msdk.dns.core.IpSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LibraryPiecesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void resourcePoolLendsRawDeflateAndTheConfiguredFiles() throws Exception {
        File file = folder.newFile();
        // The same file is given for both file slots, so bytes written through the write handle
        // show up in the read handle's length.
        ResourcePool pool = new ResourcePool(new PoolConfig(file, file, 64, 16));
        byte[] data = "pooled pooled pooled".getBytes();
        Deflater deflater = pool.takeDeflater();
        deflater.setInput(data);
        deflater.finish();
        byte[] packed = new byte[64];
        int size = deflater.deflate(packed);
        Inflater inflater = pool.takeInflater();
        // Only the first size bytes hold compressed data; the rest of the 64-byte array stays zero
        // and must not be fed in.
        inflater.setInput(packed, 0, size);
        byte[] unpacked = new byte[data.length];
        inflater.inflate(unpacked);
        assertArrayEquals(data, unpacked);

        RandomAccessFile writer = pool.takeWriteFile();
        writer.write(data);
        pool.returnWriteFile(writer);
        RandomAccessFile reader = pool.takeReadFile();
        // The phrase is 20 bytes, so the reader must report a length of 20 after the single write.
        assertEquals(data.length, reader.length());
        pool.returnReadFile(reader);

        // Three buffers are taken and only the first is returned, so the next take must hand back
        // that same instance rather than a new one.
        PooledBuffer spare = pool.takeSpareBuffer();
        pool.takeSpareBuffer();
        pool.takeSpareBuffer();
        pool.returnSpareBuffer(spare);
        assertSame(spare, pool.takeSpareBuffer());
        pool.releaseAll();
    }

    @Test
    public void dnsResultsBecomeStringLists() throws Exception {
        // The combined list is given directly here; the null v6 array still comes back as an empty
        // list, not null.
        IpSetResult set = DnsIpConverter.toIpResult(new IpSet(new String[]{"1.2.3.4"}, null, new String[]{"1.2.3.4"}));
        assertEquals(Arrays.asList("1.2.3.4"), set.v4Ips);
        assertTrue(set.v6Ips.isEmpty());
        assertEquals(Arrays.asList("1.2.3.4"), set.ips);

        // Addresses are sorted by family, and ::1 comes back in Java's full uncompressed form; the
        // combined list stays empty because nothing is put in it on this path.
        IpSetResult resolved = DnsIpConverter.fromAddresses(new InetAddress[]{
                InetAddress.getByName("10.0.0.1"), InetAddress.getByName("::1")});
        assertEquals(Arrays.asList("10.0.0.1"), resolved.v4Ips);
        assertEquals(Arrays.asList("0:0:0:0:0:0:0:1"), resolved.v6Ips);
        assertTrue(resolved.ips.isEmpty());
    }
}
