package com.cyrelor.hub.model;

import java.io.Serializable;

/**
 * model representation of an Segment entity.
 */
public class Segment implements Serializable {

   public static final String copyright = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
   /**
    * Identity is segmentNumber only. segmentCode is ignored by equals and hashCode, so segments
    * with the same number and different codes are equal.
    */
   private int segmentNumber;
   private String segmentCode;

   /**
    * Returns the hash code of this Segment. The hash code is calculated using
    * the segment number.
    * 
    */

   public int hashCode() {
      int hash = 17;

      // For segmentNumber 1 this is 31 * (17 + 1) = 558.
      hash = 31 * (hash + segmentNumber);

      return hash;
   }

   /**
    * Returns true if obj is a Segment and has the same segment number.
    * 
    */
   public boolean equals(Object obj) {

      boolean equals = false;
      // instanceof lets a subclass instance equal a Segment with the same number.
      if ((obj != null) && (obj instanceof Segment))
         equals = (this.segmentNumber == ((Segment) obj).segmentNumber);
      return equals;

   }

   /**
    *         Method getSegmentNumber.
    * @return  int
    */
   public int getSegmentNumber() {
      return segmentNumber;
   }

   /**
    *         Method setSegmentNumber.
    * @param segmentNumber
    */
   public void setSegmentNumber(int segmentNumber) {
      this.segmentNumber = segmentNumber;
   }

   /**
    *         Method getSegmentCode.
    * @return  String
    */
   public String getSegmentCode() {
      return segmentCode;
   }

   /**
    *         Method setSegmentCode.
    * @param segmentCode
    */
   public void setSegmentCode(String segmentCode) {
      this.segmentCode = segmentCode;
   }
}
