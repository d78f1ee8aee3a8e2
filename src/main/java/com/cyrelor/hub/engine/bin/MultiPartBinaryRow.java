package com.cyrelor.hub.engine.bin;

/**
 * A row of a file split into parts; the pivot modulo the part count selects the part.
 */
public interface MultiPartBinaryRow<E> extends BinaryRow<E> {
   long getMultiPartPivot();
}
