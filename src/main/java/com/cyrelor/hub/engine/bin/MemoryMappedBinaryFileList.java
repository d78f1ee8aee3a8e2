/*
 * Maps a binary file of fixed-size rows into memory as read-only MappedByteBuffers and serves rows
 * and searches straight from them. init(Object) splits the file into buffers that each hold a
 * whole number of rows, maps and loads each one, then closes the channel and stream, since a
 * mapping outlives its channel. Chunk lists turn a chunk-relative index into a buffer number and a
 * row within that buffer. applyChunkLimit collects boundary rows into m_chunkLimits, which
 * binarySearch uses to pick a chunk before searching inside it, and close releases the mappings
 * through their cleaners.
 */
package com.cyrelor.hub.engine.bin;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sun.misc.Cleaner;

public class MemoryMappedBinaryFileList<E extends BinaryRow<E>> extends BinaryFileList<E> {

	private class MemoryMappedChunkList extends BinaryFileList<E>.ChunkList {
		private int start;

		public MemoryMappedChunkList(int size, int boundryFromZero) {
			super(size, boundryFromZero);
			// Absolute row number of this chunk's first row; e.g. offset 2 with 20480-row chunks
			// starts at row 40960.
			start = getOffset() * getChunkSize();
		}

		@Override
		public E get(int index) {
			E binRow = null;

			int rawIndex = start + index;

			// Each buffer holds exactly m_rowsPerBuffer whole rows, so no row spans two buffers:
			// with 1000 rows per buffer, raw index 2500 is row 500 of buffer 2.
			int whichBuffer = rawIndex / m_rowsPerBuffer;
			int bufferIndex = rawIndex % m_rowsPerBuffer;

			binRow = getFactory().getBinaryRow(m_buffers[whichBuffer], bufferIndex);

			return binRow;
		}
	}

	private static final Log log = LogFactory.getLog(MemoryMappedBinaryFileList.class);

	private static final int DEFAULT_CHUNK_SIZE = 20480;
	/**
	 * A single mapping cannot exceed Integer.MAX_VALUE bytes, so that is the 64-bit ceiling;
	 * 32-bit Windows gets 512 MB to fit its smaller address space.
	 */
	private static final int DEFAULT_BUFFERSIZE_64 = Integer.MAX_VALUE;
	private static final int DEFAULT_BUFFERSIZE_32 = 512 * 1024 * 1024;

	private List<E> m_chunkLimits;
	private MappedByteBuffer[] m_buffers;
	private int m_bufferSize;
	private int m_rowsPerBuffer;

	public MemoryMappedBinaryFileList(File binFile, BinaryRowFactory<E> factory) throws BinaryFileException {
		this(binFile, factory, -1);
	}

	public MemoryMappedBinaryFileList(File binFile, BinaryRowFactory<E> factory, int chunkSize)
			throws BinaryFileException {
		this(binFile, factory, chunkSize, -1);
	}

	public MemoryMappedBinaryFileList(File binFile, BinaryRowFactory<E> factory, int chunkSize, int bufferSize)
			throws BinaryFileException {
		super(binFile, factory, chunkSize, bufferSize);
	}

	@Override
	protected int getDefaultChunkSize() {
		return DEFAULT_CHUNK_SIZE;
	}

	/**
	 * Uses the configured size if given, otherwise a smaller default on 32-bit Windows.
	 */
	protected int getMaxBufferSize(Object object) {
		int bufferSize = -1;

		if (object != null && object instanceof Number) {
			bufferSize = ((Number) object).intValue();
		}

		// A null or non-Number argument, or an explicit -1, falls back to the platform default.
		if (bufferSize == -1) {
			String arch = System.getProperty("os.arch");
			String os = System.getProperty("os.name");

			if ("x86".equalsIgnoreCase(arch) && os != null && os.toLowerCase().contains("windows")) {
				bufferSize = DEFAULT_BUFFERSIZE_32;
			} else {
				bufferSize = DEFAULT_BUFFERSIZE_64;
			}

		}

		return bufferSize;
	}

	@Override
	protected void init(Object object) throws BinaryFileException {
		m_chunkLimits = new ArrayList<E>();

		try {
			int maxBufferSize = getMaxBufferSize(object);
			// Rounds down to a whole number of rows: 536870912 bytes with 24-byte rows gives
			// 22369621 rows in 536870904 bytes.
			m_bufferSize = (maxBufferSize / getFactory().getRowSize()) * getFactory().getRowSize();
			m_rowsPerBuffer = m_bufferSize / getFactory().getRowSize();

			log.debug(new StringBuilder("bufferSize [").append(m_bufferSize).append("], rowsPerBuffer [")
					.append(m_rowsPerBuffer).append("]").toString());

			// Rejects a configuration where the bytes of one chunk exceed one buffer.
			if (m_bufferSize < getChunkSize() * getFactory().getRowSize()) {
				throw new BinaryFileException(new StringBuilder("bufferSize [").append(m_bufferSize)
						.append("] cannot be less than chunkSize [").append(getChunkSize()).append("] * rowSize [")
						.append(getFactory().getRowSize()).append("]").toString());
			}

			// An empty file yields zero buffers; a 1200000000-byte file with 536870904-byte
			// buffers needs three, the last of 126258192 bytes.
			int numOfBuffers = (int) Math.ceil(getFileSize() / (1d * m_bufferSize));
			log.debug(new StringBuilder("numBuffers [").append(numOfBuffers).append("]").toString());
			m_buffers = new MappedByteBuffer[numOfBuffers];

			ByteOrder byteOrder = getFactory().getByteOrder();
			for (int i = 0; i < numOfBuffers; i++) {
				long position = i * (long) m_bufferSize;
				// Only the last buffer can be shorter, covering the remainder of the file.
				long size = i == numOfBuffers - 1 ? (getFileSize() - (i * (long) m_bufferSize)) : m_bufferSize;
				log.debug(new StringBuilder("buffer [").append(i).append("], size [").append(size).append("]")
						.toString());
				MappedByteBuffer buffer = getFileChannel().map(FileChannel.MapMode.READ_ONLY, position, size);
				m_buffers[i] = buffer;
				buffer.order(byteOrder);
				// Reads the mapped pages into physical memory now rather than on first access.
				buffer.load();
			}

			log.debug(new StringBuilder("byteOrder [").append(byteOrder).append("]").toString());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new BinaryFileException(
					new StringBuilder("Unable to memory map binary file [").append(getFile().getName()).append("]")
							.toString(), e);
		}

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

	@Override
	protected BinaryFileList<E>.ChunkList newChunkList(int size, int boundryFromZero) {
		return new MemoryMappedChunkList(size, boundryFromZero);
	}

	@Override
	protected void applyChunkLimit(int index) {
		// Records the row at index as a chunk boundary. m_chunkLimits stays sorted only when the
		// rows are sorted and indexes arrive in ascending order, and each limit's position must
		// match its chunk's position in getChunkLists().
		E binRow = get(index);
		m_chunkLimits.add(binRow);
	}

	protected BinaryFileList<E>.ChunkList getPossibleChunkList(E target) {
		// Picks the first chunk whose limit row is not less than target; returns null when target
		// exceeds every limit or no limits exist.
		int offset = this.binaryRangeSearch(m_chunkLimits, target);

		if (offset < 0) {
			return null;
		}

		return getChunkLists().get(offset);
	}

	protected int getIndex(BinaryFileList<E>.ChunkList chunkList, E target) {
		if (chunkList == null) {
			return -1;
		}

		// A negative result means the target is absent, which both callers treat as not found.
		return Collections.binarySearch(chunkList, target);
	}

	/**
	 * @see com.cyrelor.hub.engine.bin.BinaryFileList#binarySearch(com.cyrelor.hub.engine.bin.BinaryRow)
	 */
	@Override
	public E binarySearch(E target) {
		BinaryFileList<E>.ChunkList chunkList = getPossibleChunkList(target);
		int index = getIndex(chunkList, target);

		if (index < 0) {
			return null;
		}

		return chunkList.get(index);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cyrelor.hub.engine.bin.BinaryFileList#binarySearchIndexOf(com.cyrelor.hub.engine.bin.BinaryRow)
	 */
	@Override
	public int binarySearchIndexOf(E target) {
		BinaryFileList<E>.ChunkList chunkList = getPossibleChunkList(target);
		int index = getIndex(chunkList, target);

		if (index < 0) {
			return -1;
		}

		// Converts back to a file-wide row number: index 5 in chunk 3 of 20480 rows is row 61445.
		return index + (chunkList.getOffset() * getChunkSize());

	}

	@Override
	public void close() {
		super.close();
		m_chunkLimits.clear();
		for (MappedByteBuffer buffer : m_buffers) {
			if (buffer != null) {
				try {
					// Unmaps now instead of waiting for the buffer to be garbage collected; a
					// failure is logged and the loop moves on to the next buffer.
					clean(buffer);
				} catch (PrivilegedActionException e) {
					log.error(e.getMessage(), e);
				}

				buffer = null;
			}
		}

		System.gc();
	}

	/**
	 * Releases the memory mapping of the buffer through its cleaner.
	 */
	private void clean(final Object buffer) throws PrivilegedActionException {

		log.debug("cleaning MappedByteBuffer...");

		PrivilegedExceptionAction<Object> p = new PrivilegedExceptionAction<Object>() {
			@Override
			public Object run() throws Exception {
				// cleaner() lives on the JDK's non-public direct buffer class, so it is looked up
				// by reflection and made accessible.
				Method getCleanerMethod = buffer.getClass().getMethod("cleaner");
				getCleanerMethod.setAccessible(true);
				Cleaner cleaner = (Cleaner) getCleanerMethod.invoke(buffer);
				if (cleaner != null) {
					cleaner.clean();
				}
				return null;
			}
		};

		AccessController.doPrivileged(p);
	}

	/**
	 * Returns the index of the first element not less than the target, or -1 if there is none.
	 */
	private <T> int binaryRangeSearch(List<? extends Comparable<? super T>> searchKeys, T target) {
		int offset = -1;
		int low = 0;
		int high = searchKeys.size() - 1;

		while (low <= high) {
			int mid = (low + high) >> 1;
			Comparable<? super T> midVal = searchKeys.get(mid);
			int cmp = midVal.compareTo(target);

			if (cmp < 0)
				low = mid + 1;
			else {
				// A hit ends the search only when the previous key is below target, so otherwise
				// the search keeps narrowing left. Keys [10, 20, 30] with target 25: mid 1 is 20,
				// so go right; mid 2 is 30 and 20 < 25, so the result is 2. Target 35 gives -1.
				if (mid == 0 || searchKeys.get(mid - 1).compareTo(target) < 0) {
					offset = mid;
					break;
				}

				high = mid - 1;
			}
		}

		return offset;
	}

}
