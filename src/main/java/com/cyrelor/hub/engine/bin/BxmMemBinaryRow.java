/*
 * Holds one decoded pair of member and entity record numbers, ordered by memRecno alone.
 */
package com.cyrelor.hub.engine.bin;

public class BxmMemBinaryRow implements BinaryRow<BxmMemBinaryRow> {
   public static final String copyright =
      "Licensed Materials -- Property of Northwind Software\n" +
      "(c) Copyright Northwind Software 2013, 2014\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with Northwind Software.";

   protected long m_memRecno;
   protected long m_entRecno;

   @Override
   public int compareTo(BxmMemBinaryRow o) {
      // Explicit comparisons yield -1, 0 or 1 without the overflow that subtracting two longs
      // could cause. entRecno plays no part in the order.
      if (this.getMemRecno() < o.getMemRecno()) {
         return -1;
      } else if (this.getMemRecno() > o.getMemRecno()) {
         return 1;
      } else {
         return 0;
      }
   }

   public long getEntRecno() {
      return m_entRecno;
   }

   public void setEntRecno(long entRecno) {
      m_entRecno = entRecno;
   }

   public long getMemRecno() {
      return m_memRecno;
   }

   public void setMemRecno(long memRecno) {
      m_memRecno = memRecno;
   }

}
