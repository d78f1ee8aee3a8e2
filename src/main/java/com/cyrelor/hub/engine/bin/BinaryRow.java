package com.cyrelor.hub.engine.bin;

/**
 * One fixed-size record of a binary file; rows are ordered by their key so a sorted file can be
 * searched.
 */
public interface BinaryRow<E> extends Comparable<E> {
}
