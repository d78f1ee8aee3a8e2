/*
 * Decodes 216-byte records into BxmQrydBinaryRow objects in native byte order. The query value is
 * copied into a fixed-size byte array.
 */
package com.cyrelor.hub.engine.bin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BxmQrydBinaryRowFactory implements BinaryRowFactory<BxmQrydBinaryRow> {
   public static final String copyright =
      "Licensed Materials -- Property of Northwind Software\n" +
      "(c) Copyright Northwind Software 2013, 2014\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with Northwind Software.";

   private static int QRY_VALUE_SIZE = 194;

   /**
    * 16 + 194 + 6 = 216 bytes per row, and the last six bytes are never read.
    */
   private static int ROW_SIZE
      = 16                            // memRecno, srcRecno, qryRole
      + QRY_VALUE_SIZE + 6            // qryVal and trailing bytes
      ;

   @Override
   public BxmQrydBinaryRow getBinaryRow(ByteBuffer buffer, int index) {
      buffer.position(index * this.getRowSize());

      BxmQrydBinaryRow row = new BxmQrydBinaryRow();

      row.setMemRecno(buffer.getLong());
      row.setSrcRecno(buffer.getInt());
      row.setQryRole(buffer.getInt());

      // The array is always 194 bytes long, whatever the length of the stored value.
      byte[] qryVal = new byte[QRY_VALUE_SIZE];

      for (int i = 0; i < qryVal.length; i++) {
         qryVal[i] = buffer.get();
         // Copying stops after the first zero byte, which is kept in the array. The remaining
         // bytes stay 0 from array creation, so a value of any length up to 194 comes back
         // zero-padded, and the next row's position is set by index.
         if (qryVal[i] == 0) break;
      }

      row.setQryVal(qryVal);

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
