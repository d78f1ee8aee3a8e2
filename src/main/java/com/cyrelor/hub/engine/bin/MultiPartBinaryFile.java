/*
 * Spreads the rows of one data set over several binary files and routes each lookup to one part by
 * its pivot value. The constructor sorts the parts by file name, opens each through the subclass's
 * getBinaryFileList factory and sums their sizes. A lookup then goes to the part whose position
 * equals the pivot modulo the part count. If any part fails to open, the parts already opened are
 * closed before the exception leaves.
 */
package com.cyrelor.hub.engine.bin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class MultiPartBinaryFile<E extends MultiPartBinaryRow<E>> {

	private static final Log log = LogFactory.getLog(MultiPartBinaryFile.class);

	private List<BinaryFileList<E>> m_binaryFileLists = new ArrayList<BinaryFileList<E>>();
	private int m_size = 0;

	public MultiPartBinaryFile(File[] binFiles, BinaryRowFactory<E> factory, int chunkSize) throws BinaryFileException {
		Comparator<File> c = new Comparator<File>() {
			/**
			 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
			 */
			@Override
			public int compare(File o1, File o2) {
				return o1.getName().compareTo(o2.getName());
			}
		};

		// Sorts the caller's array in place; name order fixes which part each pivot remainder
		// selects.
		Arrays.sort(binFiles, c);
		log.debug(new StringBuilder("sorted file parts: ").append(Arrays.toString(binFiles)).toString());

		boolean opened = false;
		try {
			for (File binFile : binFiles) {
				BinaryFileList<E> binaryFileList = getBinaryFileList(binFile, factory, chunkSize);
				m_binaryFileLists.add(binaryFileList);
				m_size += binaryFileList.size();
			}
			opened = true;
		} finally {
			if (!opened) {
				close();
			}
		}
	}

	protected abstract BinaryFileList<E> getBinaryFileList(File binFile, BinaryRowFactory<E> factory, int chunkSize)
			throws BinaryFileException;

	protected int getFileIndex(long pivotValue) {
		int fileIndex = -1;

		if (m_binaryFileLists.size() > 0) {
			// E.g. pivot 17 over 4 parts gives part 1. A negative pivot yields a negative
			// remainder, which getBinaryFileList treats like having no parts, so it returns null.
			fileIndex = (int) (pivotValue % m_binaryFileLists.size());
		}

		return fileIndex;
	}

	public BinaryFileList<E> getBinaryFileList(E binRow) {
		return getBinaryFileList(binRow.getMultiPartPivot());
	}

	public BinaryFileList<E> getBinaryFileList(long pivotVaue) {
		int fileIndex = getFileIndex(pivotVaue);

		BinaryFileList<E> binaryFileList = null;

		if (fileIndex >= 0) {
			binaryFileList = m_binaryFileLists.get(fileIndex);
		}

		return binaryFileList;
	}

	public int size() {
		return m_size;
	}

	public E binarySearch(E target) {
		E binRow = null;

		BinaryFileList<E> list = getBinaryFileList(target);

		if (list != null) {
			binRow = list.binarySearch(target);
		}

		return binRow;
	}

	public void close() {
		for (BinaryFileList<E> binaryFileList : m_binaryFileLists) {
			binaryFileList.close();
		}

		m_size = 0;
		m_binaryFileLists.clear();
	}
}
