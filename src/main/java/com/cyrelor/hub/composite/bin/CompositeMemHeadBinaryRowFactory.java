/*
 * Decodes fixed-size 38-byte big-endian records into CompositeMemHeadBinaryRow objects. It reads
 * each field at its place in the record and hands the filled row back to the caller.
 */
package com.cyrelor.hub.composite.bin;

import com.cyrelor.hub.engine.bin.BinaryRowFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The CompositeMemHeadBinaryRowFactory class constructs instances of the CompositeMemHeadBinaryRow
 * class based on the binary data in the Composite MPI heap file.
 *
 */
public class CompositeMemHeadBinaryRowFactory implements BinaryRowFactory<CompositeMemHeadBinaryRow> {
   public static final String copyright =
      "Licensed Materials -- Property of Northwind Software\n" +
      "(c) Copyright Northwind Software 2013, 2014\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with Northwind Software.";

   /**
    * 38 = memRecno 8 + memSeqno 4 + srcRecno 4 + caudRecno 8 + maudRecno 8 + memStat 2 + memVerno
    * 4, which is exactly the number of bytes getBinaryRow consumes.
    */
   private static int ROW_SIZE = 38;

   public CompositeMemHeadBinaryRowFactory() {
      super();
   }

   @Override
   public int getRowSize() {
      return ROW_SIZE;
   }

   @Override
   public ByteOrder getByteOrder() {
      return ByteOrder.BIG_ENDIAN;
   }

   @Override
   public CompositeMemHeadBinaryRow getBinaryRow(ByteBuffer buffer, int index) {
      // Rows are addressed by absolute position, so index 3 starts at byte 114. The get calls use
      // whatever byte order the buffer is set to, so the buffer needs the big-endian order that
      // getByteOrder reports.
      buffer.position(index * this.getRowSize());

      CompositeMemHeadBinaryRow row = new CompositeMemHeadBinaryRow();

      row.setMemRecno(buffer.getLong());
      row.setMemSeqno(buffer.getInt());
      row.setSrcRecno(buffer.getInt());
      row.setCaudRecno(buffer.getLong());
      row.setMaudRecno(buffer.getLong());
      row.setMemStat(buffer.getChar());
      row.setMemVerno(buffer.getInt());

      return row;
   }
}
