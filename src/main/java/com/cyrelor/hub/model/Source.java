package com.cyrelor.hub.model;

import java.io.Serializable;

/**
 * model representation of an Source entity.
 */
public class Source implements Serializable {

   public static final String copyright = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
   /**
    * Identity is sourceNumber only, and sourceCode is ignored by equals and hashCode. This matches
    * MemberType.containsSource and RelationshipRule, which compare sources by number.
    */
   private int sourceNumber;
   private String sourceCode;

   /**
    * Returns the hash code of this Source. The hash code is calculated using
    * the source number.
    * 
    */

   public int hashCode() {
      int hash = 17;

      // For sourceNumber 7 this is 31 * (17 + 7) = 744.
      hash = 31 * (hash + sourceNumber);

      return hash;
   }

   /**
    * Returns true if obj is a Source and has the same source number.
    * 
    */
   public boolean equals(Object obj) {

      boolean equals = false;
      if ((obj != null) && (obj instanceof Source))
         equals = (this.sourceNumber == ((Source) obj).sourceNumber);
      return equals;

   }

   /**
    *         Method getSourceNumber.
    * @return  int
    */
   public int getSourceNumber() {
      return sourceNumber;
   }

   /**
    *         Method setSourceNumber.
    * @param sourceNumber
    */
   public void setSourceNumber(int sourceNumber) {
      this.sourceNumber = sourceNumber;
   }

   /**
    *         Method getSourceCode.
    * @return  String
    */
   public String getSourceCode() {
      return sourceCode;
   }

   /**
    *         Method setSourceCode.
    * @param sourceCode
    */
   public void setSourceCode(String sourceCode) {
      this.sourceCode = sourceCode;
   }
}
