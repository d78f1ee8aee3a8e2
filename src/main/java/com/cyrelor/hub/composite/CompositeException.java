/*
 * Checked exception for Composite View failures, carrying either a message or a wrapped cause.
 */
package com.cyrelor.hub.composite;

/**
 *
 *         Composite View exception
 *
 */
public class CompositeException extends Exception {

  public CompositeException(String msg) {
    super(msg);
  }

  public CompositeException(Throwable cause) {
    super(cause);
  }

}
