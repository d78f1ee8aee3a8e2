/*
 * Holds one decoded row of a multi-part head file. The row has six byte-sized codes, a short of
 * flags, two long set indexes, member and entity record numbers, a score and a source record
 * number. Identity rests on memRecno alone: compareTo, equals, hashCode and the multi-part pivot
 * all read it, so rows that compare as 0 also share a pivot and a hash. The other fields are only
 * stored and returned, and nothing here interprets their values.
 */
package com.cyrelor.hub.engine.bin;

public class BxmHeadBinaryRow implements MultiPartBinaryRow<BxmHeadBinaryRow> {
   public static final String copyright =
      "Licensed Materials -- Property of Northwind Software\n" +
      "(c) Copyright Northwind Software 2013, 2014\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with Northwind Software.";

   /**
    * These fields are plain storage with matching getters and setters and no range checks. byte
    * and short keep Java's signed range, so a raw byte 0xFF is held as -1.
    */
   private byte m_ixmTarget;
   private byte m_diffAmbig;
   private byte m_diffRule;
   private byte m_sameRule;
   private byte m_memStat;
   private byte m_linkType;
   private short m_flags;
   private long m_setHeadIdx;
   private long m_setNextIdx;
   private long m_memRecno;
   private long m_entRecno;
   private int m_maxScore;
   private int m_srcRecno;

   /**
    * The pivot is memRecno, the same key that compareTo orders by.
    */
   @Override
   public long getMultiPartPivot() {
      return this.getMemRecno();
   }

   @Override
   public int compareTo(BxmHeadBinaryRow o) {
      return Long.valueOf(this.getMemRecno()).compareTo(o.getMemRecno());
   }

   @Override
   public boolean equals(Object o) {
      // Two instances with equal memRecno are equal whatever their other fields hold. A null
      // argument or an object of another type gives false.
      if (o != null && o instanceof BxmHeadBinaryRow) {
         BxmHeadBinaryRow o2 = (BxmHeadBinaryRow)o;

         if (this.getMemRecno() == o2.getMemRecno()) {
            return true;
         } else {
            return false;
         }
      }

      return false;
   }

   @Override
   public int hashCode() {
      // Uses the same formula as the other row types: 31 plus Long.hashCode(memRecno). For
      // example, memRecno 7 gives 38.
      int hash = 1;

      hash = hash * 31 + Long.valueOf(this.getMemRecno()).hashCode();

      return hash;
   }

   public byte getIxmTarget() {
      return m_ixmTarget;
   }

   public void setIxmTarget(byte ixmTarget) {
      m_ixmTarget = ixmTarget;
   }

   public byte getDiffAmbig() {
      return m_diffAmbig;
   }

   public void setDiffAmbig(byte diffAmbig) {
      m_diffAmbig = diffAmbig;
   }

   public byte getDiffRule() {
      return m_diffRule;
   }

   public void setDiffRule(byte diffRule) {
      m_diffRule = diffRule;
   }

   public byte getSameRule() {
      return m_sameRule;
   }

   public void setSameRule(byte sameRule) {
      m_sameRule = sameRule;
   }

   public byte getMemStat() {
      return m_memStat;
   }

   public void setMemStat(byte memStat) {
      m_memStat = memStat;
   }

   public byte getLinkType() {
      return m_linkType;
   }

   public void setLinkType(byte linkType) {
      m_linkType = linkType;
   }

   public short getFlags() {
      return m_flags;
   }

   public void setFlags(short flags) {
      m_flags = flags;
   }

   public long getSetHeadIdx() {
      return m_setHeadIdx;
   }

   public void setSetHeadIdx(long setHeadIdx) {
      m_setHeadIdx = setHeadIdx;
   }

   public long getSetNextIdx() {
      return m_setNextIdx;
   }

   public void setSetNextIdx(long setNextIdx) {
      m_setNextIdx = setNextIdx;
   }

   public long getMemRecno() {
      return m_memRecno;
   }

   public void setMemRecno(long memRecno) {
      m_memRecno = memRecno;
   }

   public long getEntRecno() {
      return m_entRecno;
   }

   public void setEntRecno(long entRecno) {
      m_entRecno = entRecno;
   }

   public int getMaxScore() {
      return m_maxScore;
   }

   public void setMaxScore(int maxScore) {
      m_maxScore = maxScore;
   }

   public int getSrcRecno() {
      return m_srcRecno;
   }

   public void setSrcRecno(int srcRecno) {
      m_srcRecno = srcRecno;
   }

   @Override
   public String toString() {
      // Prints only the two record numbers, not the codes, flags or indexes.
      return "BxmHead: memRecno["+this.getMemRecno()+"]"
                  + " srcRecno["+this.getSrcRecno()+"]";
   }
}
