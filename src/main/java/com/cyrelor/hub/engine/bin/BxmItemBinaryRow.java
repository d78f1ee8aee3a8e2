/*
 * Holds one decoded row that pairs two member record numbers with a bucket tag and a match score.
 * Rows order, compare equal and hash by the pair (memRecno1, memRecno2), so the same pair with
 * different scores counts as one row. The pair is ordered, so (1,2) and (2,1) are different rows.
 */
package com.cyrelor.hub.engine.bin;

public class BxmItemBinaryRow implements BinaryRow<BxmItemBinaryRow> {
   public static final String copyright =
      "Licensed Materials -- Property of Northwind Software\n" +
      "(c) Copyright Northwind Software 2013, 2014\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with Northwind Software.";

   private long m_memRecno1;
   private long m_memRecno2;
   /**
    * Stays 0 for rows built by BxmItemBinaryRowFactory, which skips this field in the record.
    */
   private long m_bktTag;
   private int m_matchScore;

   @Override
   public int compareTo(BxmItemBinaryRow o) {
      // Orders by memRecno1 first and uses memRecno2 only to break ties. So (1,2) comes before
      // (1,3), and (1,9) comes before (2,0).
      int compare = Long.valueOf(this.getMemRecno1()).compareTo(o.getMemRecno1());
      if (compare == 0) {
         compare = Long.valueOf(this.getMemRecno2()).compareTo(o.getMemRecno2());
      }

      return compare;
   }

   @Override
   public boolean equals(Object o) {
      if (o != null && o instanceof BxmItemBinaryRow) {
         BxmItemBinaryRow o2 = (BxmItemBinaryRow)o;

         if ( this.getMemRecno1() == o2.getMemRecno1()
           && this.getMemRecno2() == o2.getMemRecno2() )
         {
            return true;
         } else {
            return false;
         }
      }

      return false;
   }

   @Override
   public int hashCode() {
      int hash = 1;

      // Mixes in both numbers in order, so swapped pairs hash differently. (1,2) gives 32 * 31 + 2
      // = 994, while (2,1) gives 33 * 31 + 1 = 1024.
      hash = hash * 31 + Long.valueOf(this.getMemRecno1()).hashCode();
      hash = hash * 31 + Long.valueOf(this.getMemRecno2()).hashCode();

      return hash;
   }

   public long getMemRecno1() {
      return m_memRecno1;
   }

   public void setMemRecno1(long memRecno1) {
      m_memRecno1 = memRecno1;
   }

   public long getMemRecno2() {
      return m_memRecno2;
   }

   public void setMemRecno2(long memRecno2) {
      m_memRecno2 = memRecno2;
   }

   public long getBktTag() {
      return m_bktTag;
   }

   public void setBktTag(long bktTag) {
      m_bktTag = bktTag;
   }

   public int getMatchScore() {
      return m_matchScore;
   }

   public void setMatchScore(int matchScore) {
      m_matchScore = matchScore;
   }

   @Override
   public String toString() {
      return "BxmItem: memRecno1["+this.getMemRecno1()+"]"
                  + " memRecno2["+this.getMemRecno2()+"]"
                  + " matchScore["+this.getMatchScore()+"]";
   }
}
