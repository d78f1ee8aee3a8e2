/*
 * Decodes fixed 48-byte records from a buffer into BxmHeadBinaryRow objects. getBinaryRow seeks to
 * index times the row size and reads the fields in layout order. No byte order is set here, so
 * callers must set the buffer to the order getByteOrder reports.
 */
package com.cyrelor.hub.engine.bin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BxmHeadBinaryRowFactory implements BinaryRowFactory<BxmHeadBinaryRow> {
   public static final String copyright =
      "Licensed Materials -- Property of Northwind Software\n" +
      "(c) Copyright Northwind Software 2013, 2014\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with Northwind Software.";

   /**
    * 8 + 32 + 8 = 48 bytes per row, in the native byte order.
    */
   private static final int ROW_SIZE
      = 8                             // ixmTarget, diffAmbig, diffRule, sameRule, memStat, linkType, flags
      + 32                            // setHeadIdx, setNextIdx, memRecno, entRecno
      + 8                             // maxScore, srcRecno
      ;

   @Override
   public BxmHeadBinaryRow getBinaryRow(ByteBuffer buffer, int index) {
      // Index 3 gives position 144. The buffer's own position is moved, and it is left at the end
      // of this row.
      buffer.position(index * this.getRowSize());

      BxmHeadBinaryRow row = new BxmHeadBinaryRow();

      // Six single bytes and the short below fill the first 8 bytes.
      row.setIxmTarget(buffer.get());
      row.setDiffAmbig(buffer.get());
      row.setDiffRule(buffer.get());
      row.setSameRule(buffer.get());
      row.setMemStat(buffer.get());
      row.setLinkType(buffer.get());
      row.setFlags(buffer.getShort());
      // Four longs fill the next 32 bytes, at offsets 8 to 39.
      row.setSetHeadIdx(buffer.getLong());
      row.setSetNextIdx(buffer.getLong());
      row.setMemRecno(buffer.getLong());
      row.setEntRecno(buffer.getLong());
      // Two ints fill the last 8 bytes, ending at offset 48.
      row.setMaxScore(buffer.getInt());
      row.setSrcRecno(buffer.getInt());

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
