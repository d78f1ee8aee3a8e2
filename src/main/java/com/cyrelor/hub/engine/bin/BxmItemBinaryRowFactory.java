/*
 * Decodes 32-byte records into BxmItemBinaryRow objects using the platform's native byte order.
 * The bucket tag is read but not stored.
 */
package com.cyrelor.hub.engine.bin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BxmItemBinaryRowFactory implements BinaryRowFactory<BxmItemBinaryRow> {
   public static final String copyright =
      "Licensed Materials -- Property of Northwind Software\n" +
      "(c) Copyright Northwind Software 2013, 2014\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with Northwind Software.";

   /**
    * Each row spans 32 bytes, but getBinaryRow reads only 8 + 8 + 8 + 2 = 26 of them. The last six
    * bytes are never read, and each call repositions by index anyway.
    */
   private static final int ROW_SIZE = 32;

   @Override
   public int getRowSize() {
      return ROW_SIZE;
   }

   @Override
   public ByteOrder getByteOrder() {
      return ByteOrder.nativeOrder();
   }

   @Override
   public BxmItemBinaryRow getBinaryRow(ByteBuffer buffer, int index) {
      buffer.position(index*this.getRowSize());

      BxmItemBinaryRow row = new BxmItemBinaryRow();

      row.setMemRecno1(buffer.getLong());
      row.setMemRecno2(buffer.getLong());
      // skip the bucket tag field
      buffer.getLong();

      // The score is a two-byte signed short widened to int, so it ranges from -32768 to 32767.
      row.setMatchScore(buffer.getShort());

      return row;
   }
}
