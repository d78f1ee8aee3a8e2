package com.cyrelor.hub.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * model representation of an Member entity.
 */
public class MemberType implements Serializable {

   public static final String copyright = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
   /**
    * Identity is memberTypeNumber only. The name, derivation strategy, entities and sources are
    * ignored by equals and hashCode.
    */
   private int memberTypeNumber;
   private String memberType;
   private DerivationStrategy derivationStrategy;
   private List<EntityType> entities;
   private List<Source> sources;
   
   public MemberType() {
      // Both lists start empty, so the lookup methods can iterate before any setter runs.
      entities = new ArrayList<EntityType>(0);
      sources = new ArrayList<Source>(0);
   }
	
   /**
    * Returns the hash code of this MemberType. The hash code is calculated
    * using the memberTypeNumber.
    * 
    */

   public int hashCode() {
      int hash = 17;

      // For memberTypeNumber 2 this is 31 * (17 + 2) = 589.
      hash = 31 * (hash + memberTypeNumber);

      return hash;
   }

   /**
    * Returns true if obj is a MemberType and has the same member type number.
    * 
    */
   public boolean equals(Object obj) {

      boolean equals = false;
      if ((obj != null) && (obj instanceof MemberType))
         equals = (this.memberTypeNumber == ((MemberType) obj).memberTypeNumber);
      return equals;

   }

   /**
    * gets EntityType object that matches the entityName
    * @param entityName
    * @return match or null
    */
   public EntityType getEntityType(String entityName) {
      EntityType entityType = null;
      // Matching ignores case and returns the first hit in list order. An entity with a null name
      // never matches, and a null argument returns null.
      if( entityName != null ) {
         for( EntityType entity : entities ) {
            if( entityName.equalsIgnoreCase(entity.getEntityType()) ) {
               entityType = entity;
               break;
            }
         }
      }
      return entityType;
   }
   
   /**
    * Tests if this member type contains a source representing the 
    * sourceNumber provided
    * @param srcRecno
    * @return true if found
    */
   public boolean containsSource(Integer srcRecno) {
      boolean contains = false;
      if (srcRecno != null) {
         for(Source source : sources ) {
            // srcRecno is compared by value against the boxed int source number. A null argument
            // returns false.
            if (srcRecno.equals(source.getSourceNumber())) {
               contains = true;
               break;
            }
         }
      }
      return contains;
   }
   
	/**
	 *         Method getMemberType.
	 * @return  String
	 */
	public String getMemberType() {
		return memberType;
	}
	
	/**
	 *         Method setMemberType.
	 * @param memberType
	 */
	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}
	
	/**
	 *         Method getMemberTypeNumber.
	 * @return  int
	 */
	public int getMemberTypeNumber() {
		return memberTypeNumber;
	}
	
	/**
	 *         Method setMemberTypeNumber.
	 * @param memberTypeNumber
	 */
	public void setMemberTypeNumber(int memberTypeNumber) {
		this.memberTypeNumber = memberTypeNumber;
	}
	
	/**
	 *         Method getDerivationStrategy.
	 * @return  DerivationStrategy
	 */
	public DerivationStrategy getDerivationStrategy() {
		return derivationStrategy;
	}
	
	/**
	 *         Method setDerivationStrategy.
	 * @param derivationStrategy
	 */
	public void setDerivationStrategy(DerivationStrategy derivationStrategy) {
		this.derivationStrategy = derivationStrategy;
	}
	
	/**
	 *         Method getEntities.
	 * @return  List
	 */
	public List getEntities() {
		// Raw List type: setEntities accepts any element type, but getEntityType treats every
		// element as an EntityType and fails on anything else.
		return entities;
	}
	
	/**
	 *         Method setEntities.
	 * @param entities
	 */
	public void setEntities(List entities) {
		this.entities = entities;
	}
	
	/**
    * Method getSources.
    * @return  List
    */
   public List<Source> getSources() {
      return sources;
   }
   
   /**
    * Method setSources.
    * @param sources
    */
   public void setSources(List<Source> sources) {
      this.sources = sources;
   }
}
