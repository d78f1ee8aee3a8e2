package com.cyrelor.hub.model;

import java.io.Serializable;

/**
 * One standardization row of a derivation strategy: the attribute it reads, the field arguments
 * and the output role it produces.
 */
public class StandardizationSpecification implements Serializable {

   private int outputRole1;
   private AttributeType attributeType;
   private String fieldArguments;

   public int getOutputRole1() {
      return outputRole1;
   }

   public void setOutputRole1(int outputRole1) {
      this.outputRole1 = outputRole1;
   }

   public AttributeType getAttributeType() {
      return attributeType;
   }

   public void setAttributeType(AttributeType attributeType) {
      this.attributeType = attributeType;
   }

   public String getFieldArguments() {
      return fieldArguments;
   }

   public void setFieldArguments(String fieldArguments) {
      this.fieldArguments = fieldArguments;
   }
}
