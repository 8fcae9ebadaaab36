package com.tencent.ysdk.shell;

import java.io.ByteArrayOutputStream;

/**
 * A growable byte buffer of a ResourcePool, starting at the configured size.
 */
public class PooledBuffer extends ByteArrayOutputStream {
    public PooledBuffer(int size) {
        // size is only the starting capacity, and the buffer grows past it; a negative size throws
        // IllegalArgumentException.
        super(size);
    }
}
