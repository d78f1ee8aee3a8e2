package com.cyrelor.hub.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Derivation Strategy
 */
public class DerivationStrategy implements Serializable {

   public static final String copyright = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
   /**
    * Identity is derivationCode alone. The specification collection is ignored by equals and
    * hashCode.
    */
   private String derivationCode;
   private Collection<StandardizationSpecification> standardizationSpecification;
   
   public DerivationStrategy() {
      // Starts as an empty list, so getStandardizationSpecification returns null only if the
      // setter is given null.
      standardizationSpecification = new ArrayList<StandardizationSpecification>(0);
   }
   
   /**
	 * Returns the hash code of this DerivationStrategy. The hash code is calculated
	 * using derivationCode.
	 * 
	 */

	public int hashCode() {
		int hash = 17;

		// derivationCode must be set before hashing or comparing. A null code throws
		// NullPointerException here and in equals.
		hash = 31 * (hash + derivationCode.hashCode());

		return hash;
	}

	/**
	 * Returns true if obj is a DerivationStrategy and has the same derivationCode.
	 * 
	 */
	public boolean equals(Object obj) {

		boolean equals = false;
		if ((obj != null) && (obj instanceof DerivationStrategy))
			equals = (this.derivationCode.equals(((DerivationStrategy) obj).derivationCode));
		return equals;

	}

	public void setDerivationCode(String val) {
		this.derivationCode = val;
	}

	/**
	 * unique derivation code for the derivation strategy
	 * 
	 */
	public String getDerivationCode() {
		return this.derivationCode;
	}
	/**
	 *         Method getStandardizationSpecification.
	 * @return  Collection
	 */
	public Collection<StandardizationSpecification> getStandardizationSpecification() {
		return standardizationSpecification;
	}

	/**
	 *         Method setStandardizationSpecification.
	 * @param standardizationSpecification
	 */
	public void setStandardizationSpecification(Collection<StandardizationSpecification> standardizationSpecification) {
		this.standardizationSpecification = standardizationSpecification;
	}
}
