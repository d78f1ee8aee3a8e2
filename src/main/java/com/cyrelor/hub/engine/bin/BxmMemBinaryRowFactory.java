/*
 * Decodes 16-byte records, each made of two longs, into BxmMemBinaryRow objects in the platform's
 * native byte order.
 */
package com.cyrelor.hub.engine.bin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BxmMemBinaryRowFactory implements BinaryRowFactory<BxmMemBinaryRow> {
   public static final String copyright =
      "Licensed Materials -- Property of Northwind Software\n" +
      "(c) Copyright Northwind Software 2013, 2014\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with Northwind Software.";

   private static final int ROW_SIZE = 16;

   @Override
   public BxmMemBinaryRow getBinaryRow(ByteBuffer buffer, int index) {
      // Index n starts at byte 16n. memRecno comes first, then entRecno, both read in the buffer's
      // current byte order.
      buffer.position(index * this.getRowSize());

      BxmMemBinaryRow row = new BxmMemBinaryRow();

      row.setMemRecno(buffer.getLong());
      row.setEntRecno(buffer.getLong());

      return row;
   }

   @Override
   public ByteOrder getByteOrder() {
      return ByteOrder.nativeOrder();
   }

   @Override
   public int getRowSize() {
      return ROW_SIZE;
   }
}
