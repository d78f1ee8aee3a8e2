/*
 * Holds one decoded row of the composite member-head heap file as seven primitive fields.
 * CompositeMemHeadBinaryRowFactory fills these fields through the setters in file order. Ordering,
 * equality and hashing all use memRecno alone, so two rows with the same memRecno count as the
 * same row even when their other fields differ. asMemHead copies every field into a MemHead for
 * callers that work with that type.
 */
package com.cyrelor.hub.composite.bin;

import com.cyrelor.hub.engine.bin.BinaryRow;

import madison.mpi.MemHead;

/**
 * The CompositeMemHeadBinaryRow class defines the layout of a record in the Composite MPI heap file
 * and is used to map the binary data to the fields itself.
 *
 */
public class CompositeMemHeadBinaryRow implements BinaryRow<CompositeMemHeadBinaryRow> {
   public static final String copyright =
      "Licensed Materials -- Property of Northwind Software\n" +
      "(c) Copyright Northwind Software 2013, 2014\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with Northwind Software.";

   /**
    * Fields are declared in the order the factory reads them from each 38-byte record. They have
    * no access modifier, so they are package-private and other classes in this package can reach
    * them directly.
    */
   long _memRecno;
   int _memSeqno;

   int _srcRecno;

   long _caudRecno;
   long _maudRecno;

   /**
    * Read from the file as a two-byte Java char, not as a single byte.
    */
   char _memStat;

   int _memVerno;

   public CompositeMemHeadBinaryRow() {
      super();
   }

   @Override
   public int compareTo(CompositeMemHeadBinaryRow o) {
      // Boxing to Long and calling compareTo yields -1, 0 or 1. It avoids the overflow that
      // subtracting two longs could cause, and no other field breaks ties.
      int compare = Long.valueOf(this.getMemRecno()).compareTo(o.getMemRecno());

      return compare;
   }

   @Override
   public boolean equals(Object o) {
      boolean result = false;

      if (o != null && o instanceof CompositeMemHeadBinaryRow) {
         CompositeMemHeadBinaryRow o2 = (CompositeMemHeadBinaryRow)o;

         if (this.getMemRecno() == o2.getMemRecno()) {
            result = true;
         }
      }

      return result;
   }

   @Override
   public int hashCode() {
      // Example: memRecno 5 gives 1 * 31 + Long.hashCode(5) = 31 + 5 = 36. Only memRecno is mixed
      // in, which keeps the hash consistent with equals.
      int hash = 1;

      hash = hash * 31 + Long.valueOf(this.getMemRecno()).hashCode();

      return hash;
   }

   public long getMemRecno() {
      return this._memRecno;
   }

   public void setMemRecno(long v) {
      this._memRecno = v;
   }

   public int getMemSeqno() {
      return this._memSeqno;
   }

   public void setMemSeqno(int v) {
      this._memSeqno = v;
   }

   public int getSrcRecno() {
      return this._srcRecno;
   }

   public void setSrcRecno(int v) {
      this._srcRecno = v;
   }

   public long getCaudRecno() {
      return this._caudRecno;
   }

   public void setCaudRecno(long v) {
      this._caudRecno = v;
   }

   public long getMaudRecno() {
      return this._maudRecno;
   }

   public void setMaudRecno(long v) {
      this._maudRecno = v;
   }

   public char getMemStat() {
      return this._memStat;
   }

   public void setMemStat(char v) {
      this._memStat = v;
   }

   public int getMemVerno() {
      return this._memVerno;
   }

   public void setMemVerno(int v) {
      this._memVerno = v;
   }

   public MemHead asMemHead() {
      MemHead ret = new MemHead();

      ret.setMemRecno(this._memRecno);
      ret.setMemSeqno(this._memSeqno);
      ret.setSrcRecno(this._srcRecno);
      ret.setCaudRecno(this._caudRecno);
      ret.setMaudRecno(this._maudRecno);
      // MemHead takes the status as a String, so the char becomes a one-character string. A zero
      // char gives a string holding that single character, not an empty one.
      ret.setMemStat(new StringBuilder().append(this._memStat).toString());
      ret.setMemVerno(this._memVerno);

      return ret;
   }

   @Override
   public String toString() {
      StringBuffer sb = new StringBuffer();

      sb.append(this.getClass().getSimpleName()).append(": ");
      sb.append("memRecno=").append(this.getMemRecno());
      sb.append(",memSeqno=").append(this.getMemSeqno());
      sb.append(",srcRecno=").append(this.getSrcRecno());
      sb.append(",caudRecno=").append(this.getCaudRecno());
      sb.append(",maudRecno=").append(this.getMaudRecno());
      sb.append(",memStat=").append(this.getMemStat());
      sb.append(",memVerno=").append(this.getMemVerno());

      return sb.toString();
   }
}
