package com.cyrelor.hub.engine.bin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads rows of one record layout out of a buffer.
 */
public interface BinaryRowFactory<E> {
   /** @return the size of one record in bytes */
   int getRowSize();

   /** @return the byte order of the records */
   ByteOrder getByteOrder();

   /** @return the row at the given row index of the buffer */
   E getBinaryRow(ByteBuffer buffer, int index);
}
