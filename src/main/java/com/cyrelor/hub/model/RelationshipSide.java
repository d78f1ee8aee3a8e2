/*
 * Names the two ends of a relationship, each carrying a one-letter code returned by getName.
 */
package com.cyrelor.hub.model;

public enum RelationshipSide {
	LEFT("L"), 
	RIGHT("R");
	
	private String m_side = null;
   
   RelationshipSide(String side) {
      m_side = side;
   } 
   
   public String getName() {
      return m_side;
   }
   
   public RelationshipSide getOtherSide() {
      return equals(LEFT) ? RIGHT : LEFT;
   }
}
