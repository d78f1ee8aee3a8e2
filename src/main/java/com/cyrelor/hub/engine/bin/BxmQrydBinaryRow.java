/*
 * Holds one decoded query row: a member record number, a source record number, a role and a raw
 * value array. Rows order by role, then by source number, then by the value bytes. memRecno takes
 * no part in the order.
 */
package com.cyrelor.hub.engine.bin;

public class BxmQrydBinaryRow implements BinaryRow<BxmQrydBinaryRow> {
   public static final String copyright =
      "Licensed Materials -- Property of Northwind Software\n" +
      "(c) Copyright Northwind Software 2013, 2014\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with Northwind Software.";

   protected long m_memRecno;
   protected int m_srcRecno;
   protected int m_qryRole;
   protected byte[] m_qryVal;

   public long getMemRecno() {
      return m_memRecno;
   }

   public void setMemRecno(long memRecno) {
      m_memRecno = memRecno;
   }

   public int getQryRole() {
      return m_qryRole;
   }

   public void setQryRole(int qryRole) {
      m_qryRole = qryRole;
   }

   public byte[] getQryVal() {
      return m_qryVal;
   }

   public void setQryVal(byte[] qryVal) {
      m_qryVal = qryVal;
   }

   public int getSrcRecno() {
      return m_srcRecno;
   }

   public void setSrcRecno(int srcRecno) {
      m_srcRecno = srcRecno;
   }

   @Override
   public int compareTo(BxmQrydBinaryRow o) {
      if (this.getQryRole() < o.getQryRole()) {
         return -1;
      } else if (this.getQryRole() > o.getQryRole()) {
         return 1;
      }

      if (this.getSrcRecno() < o.getSrcRecno()) {
         return -1;
      } else if (this.getSrcRecno() > o.getSrcRecno()) {
         return 1;
      }

      int i = 0;
      byte[] v1 = this.getQryVal();
      byte[] v2 = o.getQryVal();

      // Compares the value bytes one by one as signed Java bytes, and the first differing byte
      // decides. For example, {0x41,0x42} sorts before {0x41,0x43}, and 0x80 (-128) sorts before
      // 0x7F. If all of v1's bytes match, the shorter array comes first, and equal lengths give 0.
      // Arrays from BxmQrydBinaryRowFactory are all 194 bytes long.
      while (true) {
         if (i < v1.length) {
            if (v1[i] == v2[i]) {
               ++i;
            } else {
               if (v1[i] < v2[i]) {
                  return -1;
               } else {
                  return 1;
               }
            }
         } else {
            if (v1.length < v2.length) {
               return -1;
            } else if (v1.length > v2.length) {
               return 1;
            } else {
               return 0;
            }
         }
      }
   }
}
