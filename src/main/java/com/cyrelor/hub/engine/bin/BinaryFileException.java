package com.cyrelor.hub.engine.bin;

/**
 * A binary file cannot be opened, mapped or read.
 */
public class BinaryFileException extends Exception {
   private static final long serialVersionUID = 1L;

   public BinaryFileException(String message) {
      super(message);
   }

   public BinaryFileException(String message, Throwable cause) {
      super(message, cause);
   }
}
