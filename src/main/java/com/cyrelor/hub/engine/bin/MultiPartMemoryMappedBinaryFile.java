/*
 * Builds a multi-part binary file whose parts are each opened as a MemoryMappedBinaryFileList with
 * the given chunk size; the two-argument constructor passes -1 as the chunk size.
 */
package com.cyrelor.hub.engine.bin;

import java.io.File;

public class MultiPartMemoryMappedBinaryFile<E extends MultiPartBinaryRow<E>> extends MultiPartBinaryFile<E> {

	public MultiPartMemoryMappedBinaryFile(File[] binFiles, BinaryRowFactory<E> factory) throws BinaryFileException {
		this(binFiles, factory, -1);
	}

	public MultiPartMemoryMappedBinaryFile(File[] binFiles, BinaryRowFactory<E> factory, int chunkSize)
			throws BinaryFileException {
		super(binFiles, factory, chunkSize);
	}

	/**
	 * @see com.cyrelor.hub.engine.bin.MultiPartBinaryFile#getBinaryFileList(java.io.File, com.cyrelor.hub.engine.bin.BinaryRowFactory, int)
	 */
	@Override
	protected BinaryFileList<E> getBinaryFileList(File binFile, BinaryRowFactory<E> factory, int chunkSize)
			throws BinaryFileException {
		// Uses the three-argument constructor, so each part's list receives -1 as its buffer size.
		return new MemoryMappedBinaryFileList<E>(binFile, factory, chunkSize);
	}

}
