/*
 * Reads fixed-size rows from a binary file through its FileChannel, one chunk at a time, into a
 * single direct buffer that all chunk lists share. On get, a chunk list compares its offset with
 * m_currentChunk. When they differ, it positions the channel at that chunk's first byte, refills
 * the buffer and flips it before the factory decodes the row. init(Object) sizes the buffer to
 * exactly one chunk of rows in the factory's byte order, so it must run before any get.
 */
package com.cyrelor.hub.engine.bin;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChannelBinaryFileList<E extends BinaryRow<E>> extends BinaryFileList<E> {

	private class ChannelChunkList extends BinaryFileList<E>.ChunkList {
		public ChannelChunkList(int size, int boundryFromZero) {
			super(size, boundryFromZero);
		}

		protected void init() {
			try {
				// The long cast keeps the byte offset from overflowing int: chunk 3 with 65536
				// rows of 16 bytes starts at byte 3145728.
				getFileChannel().position((long) getOffset() * getChunkSize() * getFactory().getRowSize());
				m_buffer.clear();
				getFileChannel().read(m_buffer);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				// Marks no chunk as loaded, so the next get retries the read instead of decoding a
				// partly filled buffer.
				m_currentChunk = -1;
				throw new IllegalStateException(e.getMessage(), e);
			}
			m_buffer.flip();
		}

		@Override
		public E get(int index) {
			E binRow = null;

			if (m_currentChunk != getOffset()) {
				init();
				m_currentChunk = getOffset();
			}

			binRow = getFactory().getBinaryRow(m_buffer, index);

			return binRow;
		}
	}

	private static final Log log = LogFactory.getLog(ChannelBinaryFileList.class);

	private static int DEFAULT_CHUNK_SIZE = 65536;

	private ByteBuffer m_buffer;
	private int m_currentChunk = -1;

	public ChannelBinaryFileList(File binFile, BinaryRowFactory<E> factory) throws BinaryFileException {
		this(binFile, factory, -1);
	}

	public ChannelBinaryFileList(File binFile, BinaryRowFactory<E> factory, int chunkSize) throws BinaryFileException {
		super(binFile, factory, chunkSize, null);
	}

	@Override
	protected int getDefaultChunkSize() {
		return DEFAULT_CHUNK_SIZE;
	}

	@Override
	protected void init(Object object) throws BinaryFileException {
		m_buffer = ByteBuffer.allocateDirect(getFactory().getRowSize() * getChunkSize());
		ByteOrder byteOrder = getFactory().getByteOrder();
		m_buffer.order(byteOrder);
		log.debug(new StringBuilder("byteOrder [").append(byteOrder).append("]").toString());
	}

	@Override
	protected BinaryFileList<E>.ChunkList newChunkList(int size, int boundryFromZero) {
		return new ChannelChunkList(size, boundryFromZero);
	}

	@Override
	public void close() {
		super.close();
		m_buffer = null;
		// The channel and the input stream are closed separately, and close errors are ignored so
		// that the second close still runs.
		if (getFileChannel() != null) {
			try {
				getFileChannel().close();
			} catch (Exception e) {
			}
		}

		if (getFileIn() != null) {
			try {
				getFileIn().close();
			} catch (Exception e) {
			}
		}
	}

}
