/*
 * Keeps pools of three read files, three write files, three buffers, three raw inflaters and three
 * deflaters, plus a pool of three spare buffers created on first use, all held in bounded blocking
 * queues. Callers take an item, use it and return it. A take waits until an item is available, so
 * an item that is never returned leaves one fewer for every other caller. releasePrimary and
 * releaseSecondary each close only the items currently queued and then empty those queues.
 */
package com.tencent.ysdk.shell;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ResourcePool {

	/**
	 * Each queue holds at most three items, so returning more than was taken makes put wait.
	 */
	private LinkedBlockingQueue readFiles = new LinkedBlockingQueue(3);

	private LinkedBlockingQueue spareBuffers = null;

	private LinkedBlockingQueue writeFiles = new LinkedBlockingQueue(3);

	private LinkedBlockingQueue buffers = new LinkedBlockingQueue(3);

	private LinkedBlockingQueue inflaters = new LinkedBlockingQueue(3);

	private LinkedBlockingQueue deflaters = new LinkedBlockingQueue(3);

	private PoolConfig config;

	public ResourcePool(PoolConfig config)
			throws FileNotFoundException, InterruptedException {
		this.config = config;
		for (int i = 0; i < 3; i++) {
			// "rw" mode creates the file if it is absent; the same path is opened three times, and
			// each RandomAccessFile keeps its own file pointer.
			readFiles.put(new RandomAccessFile(config.getReadFile(), "rw"));
			writeFiles.put(new RandomAccessFile(config.getWriteFile(), "rw"));
			buffers.put(new PooledBuffer(config.getBufferSize()));
			// The true argument selects raw deflate data with no zlib header or checksum; 6 is the
			// compression level.
			inflaters.put(new Inflater(true));
			deflaters.put(new Deflater(6, true));
		}
	}

	/**
	 * Closes read files, spare buffers and deflaters; items held by callers at this moment are not
	 * closed. The first exception stops the remaining steps and is only printed.
	 */
	public void releasePrimary() {
		try {
			if (readFiles != null && readFiles.size() > 0) {
				Iterator iter = readFiles.iterator();
				while (iter.hasNext()) {
					RandomAccessFile file = (RandomAccessFile) iter.next();
					file.close();
				}
				readFiles.clear();
			}

			if (spareBuffers != null && spareBuffers.size() > 0) {
				Iterator iter = spareBuffers.iterator();
				while (iter.hasNext()) {
					PooledBuffer buffer = (PooledBuffer) iter.next();
					buffer.close();
				}
				spareBuffers.clear();
			}

			if (deflaters != null && deflaters.size() > 0) {
				Iterator iter = deflaters.iterator();
				while (iter.hasNext()) {
					Deflater deflater = (Deflater) iter.next();
					deflater.end();
				}
				deflaters.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * spareBuffers is null until takeSpareBuffer runs, so only buffers obtained from
	 * takeSpareBuffer may be returned here.
	 */
	public void returnSpareBuffer(PooledBuffer buffer) throws InterruptedException {
		spareBuffers.put(buffer);
	}

	public void returnReadFile(RandomAccessFile file)
			throws InterruptedException {
		readFiles.put(file);
	}

	public void returnDeflater(Deflater deflater) throws InterruptedException {
		deflaters.put(deflater);
	}

	public void returnInflater(Inflater inflater) throws InterruptedException {
		inflaters.put(inflater);
	}

	/**
	 * Same pattern as releasePrimary, for buffers, write files and inflaters.
	 */
	public void releaseSecondary() {
		try {
			if (buffers != null && buffers.size() > 0) {
				Iterator iter = buffers.iterator();
				while (iter.hasNext()) {
					PooledBuffer buffer = (PooledBuffer) iter.next();
					buffer.close();
				}
				buffers.clear();
			}

			if (writeFiles != null && writeFiles.size() > 0) {
				Iterator iter = writeFiles.iterator();
				while (iter.hasNext()) {
					RandomAccessFile file = (RandomAccessFile) iter.next();
					file.close();
				}
				writeFiles.clear();
			}

			if (inflaters != null && inflaters.size() > 0) {
				Iterator iter = inflaters.iterator();
				while (iter.hasNext()) {
					Inflater inflater = (Inflater) iter.next();
					inflater.end();
				}
				inflaters.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void returnBuffer(PooledBuffer buffer) throws InterruptedException {
		buffers.put(buffer);
	}

	public void returnWriteFile(RandomAccessFile file)
			throws InterruptedException {
		writeFiles.put(file);
	}

	public Deflater takeDeflater() throws InterruptedException {
		return (Deflater) deflaters.take();
	}

	public Inflater takeInflater() throws InterruptedException {
		return (Inflater) inflaters.take();
	}

	public RandomAccessFile takeReadFile() throws InterruptedException {
		return (RandomAccessFile) readFiles.take();
	}

	/**
	 * synchronized makes the lazy creation happen once. take then waits while holding the lock, so
	 * other spare takers wait on the monitor; returnSpareBuffer is not synchronized and can still
	 * refill the queue.
	 */
	public synchronized PooledBuffer takeSpareBuffer() throws InterruptedException {
		// the spare pool is created lazily on first use
		if (spareBuffers == null) {
			spareBuffers = new LinkedBlockingQueue(3);
			for (int i = 0; i < 3; i++) {
				PooledBuffer buffer = new PooledBuffer(config.getSpareBufferSize());
				spareBuffers.put(buffer);
			}
		}
		return (PooledBuffer) spareBuffers.take();
	}

	public PooledBuffer takeBuffer() throws InterruptedException {
		return (PooledBuffer) buffers.take();
	}

	public RandomAccessFile takeWriteFile() throws InterruptedException {
		return (RandomAccessFile) writeFiles.take();
	}

	/**
	 * After a release the emptied queues make later takes wait until something is returned.
	 */
	public void releaseAll() {
		releaseSecondary();
		releasePrimary();
	}
}
