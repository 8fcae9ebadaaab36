package com.tencent.ysdk.shell;

import java.io.File;

/**
 * What a ResourcePool is filled from: the files read and written, and the sizes of its buffers.
 */
public class PoolConfig {
    private final File readFile;
    private final File writeFile;
    private final int bufferSize;
    private final int spareBufferSize;

    /**
     * Immutable: each field is set once here and is only read through the getters.
     */
    public PoolConfig(File readFile, File writeFile, int bufferSize, int spareBufferSize) {
        this.readFile = readFile;
        this.writeFile = writeFile;
        this.bufferSize = bufferSize;
        this.spareBufferSize = spareBufferSize;
    }

    public File getReadFile() {
        return readFile;
    }

    public File getWriteFile() {
        return writeFile;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getSpareBufferSize() {
        return spareBufferSize;
    }
}
