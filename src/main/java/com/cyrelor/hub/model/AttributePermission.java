package com.cyrelor.hub.model;

import java.io.Serializable;

/**
 * A group's permission on one attribute: 'R' read or 'W' write. The attribute id is kept as its
 * three record numbers, so the permission serializes with its Group.
 */
public class AttributePermission implements Serializable {

   private int m_segmentRecordNumber;
   private int m_sourceRecordNumber;
   private int m_attributeRecordNumber;
   private Character m_permission;

   public AttributePermission(AttributeID attributeId, Character permission) {
      m_segmentRecordNumber = attributeId.getSegmentRecordNumber();
      m_sourceRecordNumber = attributeId.getSourceRecordNumber();
      m_attributeRecordNumber = attributeId.getAttributeRecordNumber();
      m_permission = permission;
   }

   /** A new AttributeID on each call, equal to the one given at construction. */
   public AttributeID getAttributeId() {
      AttributeID id = new AttributeID();
      id.setSegmentRecordNumber(m_segmentRecordNumber);
      id.setSourceRecordNumber(m_sourceRecordNumber);
      id.setAttributeRecordNumber(m_attributeRecordNumber);
      return id;
   }

   public Character getPermission() {
      return m_permission;
   }
}
