package com.cyrelor.dictionary.bean;

import com.cyrelor.dictionary.validation.DicBeanValidationErrors;
import com.cyrelor.dictionary.validation.DicBeanValidationType;

/**
 * This is a concrete implementation of a DicBean to hold TagType definition parameters
 *
 * The TagTypeBean contains all the parameters needed for setting up a TagType in the dictionary
 *
 */
public class TagTypeBean extends DicBean{

   /**
    * The copyright.
    */
   public static final String copyright = "Licensed Materials -- Property of Examplesoft\n"
         + "(c) Copyright Examplesoft Corp. 2013, 2014\n"
         + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

   /** database id for this bean */
   private int tagTypeno;

   private String tagType;
   private String entType;

   private RulesetBean rulesetBean = null;

   private boolean useRelated = false;

   /** constructs a new TagTypeBean and sets the database id */
   public TagTypeBean() {
      this.tagTypeno = generateNextRecno();
   }

   /**
    * constructs a new TagTypeBean as a copy of a given TagTypeBean. IMPL NOTE: implemented as a copy-constructor vs. supporting clone().
    *
    * @param copy the copy
    */
   public TagTypeBean(TagTypeBean copy){
      // this() runs first so the new tagTypeno is set before copyValues, which never touches it.
      this();
      copyValues(copy);
   }

   /**
    * A TagTypeBean is new when its tagTypeno is not positive.
    *
    * @see com.cyrelor.dictionary.bean.DicBean#isNew()
    */
   @Override
   public boolean isNew() {
      // A tagTypeno of zero or below counts as new, and a positive one as already stored.
      if (tagTypeno <= 0) {
         return true;
      }
      return false;
   }

   /**
    *
    * @see com.cyrelor.dictionary.bean.DicBean#getRecno()
    */
   @Override
   public int getRecno() {
      return getTagTypeno();
   }

   /**
    *
    * @see com.cyrelor.dictionary.bean.DicBean#setRecno(int)
    */
   @Override
   public void setRecno(int recno) {
      setTagTypeno(recno);
   }

   /**
    *
    * The validate method ensures
    * 1) the tagType is not null or empty
    * 2) recursively calls rulesetBean.validate if rulesetBean is set
    * See implementation for other details
    *
    * @param validationErrors The validation errors container
    * @return DicBeanValidationErrors validation errors
    */
   @Override
   public DicBeanValidationErrors validate(DicBeanValidationErrors validationErrors) {

      // verify that the tagType is set
      if (getTagType() == null || getTagType().trim().length() == 0) {
         // A blank tagType such as "  " fails the same as null. entType is not checked.
         validationErrors = DicBeanHelper.addToValidationErrors(validationErrors, this, "tagType", DicBeanValidationType.REQUIRED_VALUE);
      }

      if(getRulesetBean() != null) {
         // The ruleset's errors, including those of each of its rules, go into the same container.
         validationErrors =  getRulesetBean().validate(validationErrors);
      }
      return validationErrors;
   }

   /**
    * @return the tagTypeno
    */
   public int getTagTypeno() {
      return this.tagTypeno;
   }

   /**
    * @param tagTypeno the tagTypeno to set
    */
   public void setTagTypeno(int tagTypeno) {
      this.tagTypeno = tagTypeno;
   }

   /**
    * @return the tagType
    */
   public String getTagType() {
      return tagType;
   }

   /**
    * @param tagType the tagType to set
    */
   public void setTagType(String tagType) {
      this.tagType = tagType;
   }

   /**
    * @return the entType
    */
   public String getEntType() {
      return entType;
   }

   /**
    * @param entType the entType to set
    */
   public void setEntType(String entType) {
      this.entType = entType;
   }

   /**
    * @return the rulesetBean
    */
   public RulesetBean getRulesetBean() {
      return rulesetBean;
   }

   /**
    * @param rulesetBean the rulesetBean to set
    */
   public void setRulesetBean(RulesetBean rulesetBean) {
      this.rulesetBean = rulesetBean;
   }

   /**
    * @param useRelated the useRelated to set
    */
   public void setUseRelated(boolean useRelated) {
      this.useRelated = useRelated;
   }

   /**
    * @return the useRelated
    */
   public boolean isUseRelated() {
      return useRelated;
   }


   /**
    * This method creates a string representation of this bean
    * @return A "literal translation" toString to show all the values.
    */
   @Override
   protected String toStringInternal() {
      StringBuilder sb = new StringBuilder();
      sb.append(new StringBuilder().append("[tagTypeno ").append(this.tagTypeno).append("]").toString());
      sb.append(new StringBuilder().append("[tagType ").append(this.tagType).append("]").toString());
      sb.append(new StringBuilder().append("[entType ").append(this.entType).append("]").toString());
      // rulesetBean is not part of this string.
      sb.append(new StringBuilder().append("[useRelated ").append(this.useRelated).append("]").toString());
      sb.append(super.toStringInternal());
      return sb.toString();
   }


   /** copies the attribute values from the given TagTypeBean into this one,
    * the database id is not copied
    * @param copy the copy
    */
   protected void copyValues(TagTypeBean copy) {

      // copy all the scalar values
      this.tagType = copy.getTagType();
      this.entType = copy.getEntType();
      this.useRelated = copy.isUseRelated();
      RulesetBean copyRulset = copy.getRulesetBean();
      if(copyRulset != null) {
         // The ruleset is copied through its copy constructor, so the copy holds its own
         // RulesetBean with its own recno. When the source has no ruleset, the field stays null.
         this.rulesetBean = new RulesetBean(copyRulset);
      }
   }
}
