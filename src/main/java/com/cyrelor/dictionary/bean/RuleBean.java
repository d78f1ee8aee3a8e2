package com.cyrelor.dictionary.bean;

import com.cyrelor.api.rule.FunctionType;
import com.cyrelor.api.rule.RuleType;
import com.cyrelor.dictionary.validation.DicBeanValidationErrors;
import com.cyrelor.dictionary.validation.DicBeanValidationType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This is a concrete implementation of a DicBean to hold Rule definition parameters
 *
 * The RuleBean keeps the args of the Rule as a set of ArgBeans, keyed by argName.
 * The argNames 'caseSensitive' and 'locale', as well as the operand argNames
 * ('operand', 'operand1', 'operand2' and those starting with 'operands') are reserved
 * and are used to store the case sensitivity, the locale and the RHS operand of the rule.
 *
 */
public class RuleBean extends DicBean implements ArgBeanContainer {

   /**
    * The copyright.
    */
   public static final String copyright = "Licensed Materials -- Property of Examplesoft\n"
         + "(c) Copyright Examplesoft Corp. 2013, 2014\n"
         + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

   /** default value for the 'caseSensitive' flag */
   public static boolean DEFAULT_CASE_SENSITIVE = false;

   /** argBean arg name for storing case sensitivity */
   public static final String CASE_SENSITIVE = "caseSensitive";

   /** argBean arg name for storing locale of the rule */
   public static final String LOCALE = "locale";

   /**
    * Names that addArgBean sends to addReservedArgBean. Together with the operand names, they hold
    * the case flag, the locale and the operands rather than ordinary args.
    */
   static Set<String> reservedArgNames;
   static {
      reservedArgNames = new HashSet<String>();
      reservedArgNames.add(CASE_SENSITIVE);
      reservedArgNames.add(LOCALE);
   }

   /** argBean arg name to store RHS for a single-operand function */
   public static final String SINGLE_OPERAND = "operand";

   /** argBean arg name to store RHS for a pair-operand function */
   public static final String PAIR_OPERAND1 = "operand1";
   public static final String PAIR_OPERAND2 = "operand2";

   /** argBean arg prefix to store RHS for multiple-operand function (in operands0..operandsN) */
   public static final String MULTIPLE_OPERAND_ARGNAME_PREFIX = "operands";

   /**
    * These are the fixed operand names. isOperandArgName also treats any name starting with
    * "operands" as an operand, e.g. "operands3".
    */
   static Set<String> operandArgNames;
   static {
      operandArgNames = new HashSet<String>();
      operandArgNames.add(SINGLE_OPERAND);
      operandArgNames.add(PAIR_OPERAND1);
      operandArgNames.add(PAIR_OPERAND2);
   }

   /**
    * Only these task rule types pass validate. validate reads them through getValidRuleTypes, so
    * overriding that method changes the accepted set.
    */
   static Set<RuleType> validRuleTypes;
   static {
      validRuleTypes = new HashSet<RuleType>();
      validRuleTypes.add(RuleType.TASK_RELATED_MEMBERS);
      validRuleTypes.add(RuleType.TASK_SCORE);
      validRuleTypes.add(RuleType.TASK_SRC);
      validRuleTypes.add(RuleType.TASK_STATUS);
      validRuleTypes.add(RuleType.TASK_TYPE);
   }

   /** database id for this bean */
   private int ruleRecno;

   /** the type of rule */
   private RuleType ruleType;
   private FunctionType functionType;
   private boolean invert = false;

   /**
    * contains the 'arg values' of the bean, stored as ArgBeans
    * keyed by their argName.
    */
   protected Map<String, ArgBean> argBeanMap;

   /** constructs a new RuleBean and sets the database id */
   public RuleBean() {
      this.argBeanMap = new HashMap<String, ArgBean>();
      this.ruleRecno = generateNextRecno();
   }


   /**
    * constructs a new RuleBean as a copy of a given RuleBean. IMPL NOTE: implemented as a copy-constructor vs. supporting clone().
    *
    * @param copy the copy
    */
   public RuleBean(RuleBean copy){
      // this() must run first so that argBeanMap exists before copyValues fills it. The new recno
      // it generates is the one kept.
      this();
      copyValues(copy);
   }



   /**
    *
    * @see com.cyrelor.dictionary.bean.DicBean#getRecno()
    */
   @Override
   public int getRecno() {
      return getRuleRecno();
   }

   /**
    *
    * @see com.cyrelor.dictionary.bean.DicBean#setRecno(int)
    */
   @Override
   public void setRecno(int recno) {
      setRuleRecno(recno);
   }

   public Set<RuleType> getValidRuleTypes(){
      return validRuleTypes;
   }
   /**
    *
    * The validate method ensures
    * 1) the RuleType is not null and is valid
    * 2) the FunctionType is not null, and has it validate the RHS operand
    * 3) does argBean validation for any ArgBeans set into this RuleBean
    * See implementation for other details
    *
    * @param validationErrors The validation errors container
    * @return DicBeanValidationErrors validation errors
    */
   @Override
   public DicBeanValidationErrors validate(DicBeanValidationErrors validationErrors) {

      // verify that the ruleType is set and is valid according to supported rule types
      if ( getRuleType() == null ){
         // Each check reassigns validationErrors because the helper returns the container to carry
         // on with. Errors accumulate instead of stopping at the first one.
         validationErrors = DicBeanHelper.addToValidationErrors(validationErrors, this, "ruleType", DicBeanValidationType.REQUIRED_VALUE);
      }
      else if ( ! getValidRuleTypes().contains(getRuleType()) ){
         validationErrors = DicBeanHelper.addToValidationErrors(validationErrors, this, "ruleType", DicBeanValidationType.INVALID_RULE_TYPE);
      }

      // verify that functionType is set.
      if ( getFunctionType() == null ){
         validationErrors = DicBeanHelper.addToValidationErrors(validationErrors, this, "functionType", DicBeanValidationType.REQUIRED_VALUE);
      }
      else {
         // Operand checks are left to the function type, so they run only once one is set.
         validationErrors = getFunctionType().validateRHSOperand(validationErrors, this);
      }

      // Reserved args (caseSensitive, locale and operands) are validated here along with ordinary
      // ones.
      Collection<ArgBean> argBeans = getArgBeans();
      for(ArgBean argBean : argBeans) {
         validationErrors = argBean.validate(validationErrors);
      }

      return validationErrors;
   }



   /**
    *
    * @see com.cyrelor.dictionary.bean.ArgBeanContainer#clearArgBeans()
    */
   @Override
   public void clearArgBeans(){
      this.argBeanMap.clear();
   }

   /**
    * @see com.cyrelor.dictionary.bean.ArgBeanContainer#getArgBean(java.lang.String)
    */
   @Override
   public ArgBean getArgBean(String argName) {
      return this.argBeanMap.get(argName);
   }

   /**
    * @see com.cyrelor.dictionary.bean.ArgBeanContainer#getArgBeans()
    */
   @Override
   public Collection<ArgBean> getArgBeans() {
      // A new list is built on each call. Adding to or removing from it leaves argBeanMap
      // unchanged, though the ArgBean objects are shared.
      return new ArrayList<ArgBean>(this.argBeanMap.values());
   }

   /**
    * Removes the argBean with the given name.
    *
    * @param argName
    * @return The ArgBean removed or null
    */
   @Override
   public ArgBean removeArgBean(String argName){
      return this.argBeanMap.remove(argName);
   }

   /**
    * @see com.cyrelor.dictionary.bean.ArgBeanContainer#addArgBean(com.cyrelor.dictionary.bean.ArgBean)
    */
   @Override
   public void addArgBean(ArgBean argBean) {
      // The reserved check comes first. A null name is not reserved, so it falls through to the
      // check below and throws.
      if(isReservedArgName(argBean.getArgName())){
         addReservedArgBean(argBean);
         return;
      }

      if(argBean.getArgName()==null || argBean.getArgName().trim().length()==0){
         throw new RuntimeException("argBean.argName must not be null or empty");
      }
      this.argBeanMap.put(argBean.getArgName(), argBean);
   }

   /**
    * Determines if the given argName is reserved;
    *
    * @param argName
    * @return true if the argName is reserved.
    */
   protected boolean isReservedArgName(String argName){
      if(reservedArgNames.contains(argName) || isOperandArgName(argName)){
         return true;
      }
      return false;
   }

   protected boolean isOperandArgName(String argName){
      // String.valueOf keeps a null argName from throwing here. It becomes "null", which lacks the
      // "operands" prefix.
      if(operandArgNames.contains(argName) || String.valueOf(argName).startsWith(MULTIPLE_OPERAND_ARGNAME_PREFIX)){
         return true;
      }
      return false;
   }

   /**
    * Adds the single special argBean.
    *
    * @param argBean
    */
   protected void addReservedArgBean(ArgBean argBean){
      // The name is checked again because this protected method can be called directly with any
      // name.
      if(isReservedArgName(argBean.getArgName())){
         this.argBeanMap.put(argBean.getArgName(), argBean);
      }
      else{
         throw new RuntimeException("addSpecialArgBean, Invalid argBean.argName: " + argBean.getArgName());
      }
   }

   /**
    * This always builds a RuleArgBean. copyValues casts every stored arg to RuleArgBean and throws
    * ClassCastException for any other kind.
    */
   protected ArgBean createArgBeanInternal(String argName, String argValue){
      ArgBean argBean =  new RuleArgBean();
      argBean.setArgName(argName);
      argBean.setArgValue(argValue);
      return argBean;
   }

   /**
    * @return the ruleRecno
    */
   public int getRuleRecno() {
      return ruleRecno;
   }

   /**
    * @param ruleRecno the ruleRecno to set
    */
   public void setRuleRecno(int ruleRecno) {
      this.ruleRecno = ruleRecno;
   }

   /**
    * @return the ruleType
    */
   public RuleType getRuleType() {
      return ruleType;
   }

   /**
    * @param ruleType the ruleType to set
    */
   public void setRuleType(RuleType ruleType) {
      this.ruleType = ruleType;
   }

   /**
    * @return the functionType
    */
   public FunctionType getFunctionType() {
      return functionType;
   }

   /**
    * @param functionType the functionType to set
    */
   public void setFunctionType(FunctionType functionType) {
      this.functionType = functionType;
      // The operand args follow the cardinality of the function type, so changing the type drops
      // them all. caseSensitive, locale and ordinary args stay.
      clearRHSOperand();
   }

   private void clearRHSOperand() {
      // Names are collected first and removed afterwards, because removing from the map while
      // iterating its keySet would throw ConcurrentModificationException.
      Set<String> argNamesToDelete = new HashSet<String>();
      for(String argName : this.argBeanMap.keySet()) {
         if(operandArgNames.contains(argName)) {
            argNamesToDelete.add(argName);
         }
         else if(argName.startsWith(MULTIPLE_OPERAND_ARGNAME_PREFIX)) {
            argNamesToDelete.add(argName);
         }
      }
      for(String argName : argNamesToDelete) {
         this.argBeanMap.remove(argName);
      }
   }

   /**
    * @return the invert
    */
   public boolean isInvert() {
      return invert;
   }

   /**
    * @param invert the invert to set
    */
   public void setInvert(boolean invert) {
      this.invert = invert;
   }

   /**
    * Returns a pair arg of the RHS operand
    *
    * @param index 0|1
    * @return the raw value of the operand, or null if not set
    */
   private String getPairValue(int index) {
      if(this.functionType==null || this.functionType.getRHSCardinality() != FunctionType.Cardinality.PAIR) {
         throw new RuntimeException("getPairValue cannot be called for FunctionType " + this.functionType);
      }
      // Any index other than 0 selects operand2.
      String argName = (index == 0) ? PAIR_OPERAND1 : PAIR_OPERAND2;

      ArgBean operandArgBean = this.argBeanMap.get(argName);
      if( operandArgBean == null ){
         return null;
      }
      return operandArgBean.getArgValue();
   }
   /**
    * Sets an operand for the RHS for pair operand
    *
    * @param index 0|1
    * @param operand
    * @param dataType is the datatype of the operand
    */
   private void setPairValue(int index, Object operand, FunctionType.OperandDataType dataType) {

      if(this.functionType==null || this.functionType.getRHSCardinality() != FunctionType.Cardinality.PAIR) {
         throw new RuntimeException("setPairValue cannot be called for FunctionType " + this.functionType);
      }
      String argName = (index == 0) ? PAIR_OPERAND1 : PAIR_OPERAND2;

      // The operand is stored as its STRING conversion whatever the data type. getTypedRHSOperand
      // converts it to the function's data type on read.
      addArgBean(createArgBeanInternal(argName,
            (String) DicBeanHelper.convert(operand, FunctionType.OperandDataType.STRING)));
   }

   /**
    *
    * Set the 1st operand in a pair op
    *
    * @param operand
    */
   public void setRHSOperand1(Object operand) {
      setPairValue(0, operand, this.functionType.getRHSDataType());
   }

   public void setRHSOperand2(Object operand) {
      setPairValue(1, operand, this.functionType.getRHSDataType());
   }
   public String getRHSOperand1() {
      return getPairValue(0);
   }
   public String getRHSOperand2() {
      return getPairValue(1);
   }

   /**
    * Adds an operand for the RHS for multiple operand functionType,
    * stored under the next free argName operands0..operandsN
    *
    * @param operand
    */
   public void addRHSOperand(Object operand) {
      if(this.functionType==null || this.functionType.getRHSCardinality() != FunctionType.Cardinality.MULTIPLE) {
         throw new RuntimeException("addRHSOperand cannot be called for FunctionType " + this.functionType);
      }

      // This takes the lowest free index, so gaps are filled: with operands0 and operands2
      // present, the new value goes to operands1.
      int operandIndex = 0;
      String argName = MULTIPLE_OPERAND_ARGNAME_PREFIX + operandIndex;
      while(this.argBeanMap.containsKey(argName)) {
         operandIndex++;
         argName = MULTIPLE_OPERAND_ARGNAME_PREFIX + operandIndex;
      }

      addArgBean(createArgBeanInternal(argName,
            (String) DicBeanHelper.convert(operand, FunctionType.OperandDataType.STRING)));
   }
   public Collection<String> getRHSOperands() {
      if(this.functionType==null || this.functionType.getRHSCardinality() != FunctionType.Cardinality.MULTIPLE) {
         throw new RuntimeException("getRHSOperands cannot be called for FunctionType " + this.functionType);
      }
      Collection<String> ret = new ArrayList<String>();
      for(ArgBean argBean : this.argBeanMap.values()){
         if(argBean.getArgName().startsWith(MULTIPLE_OPERAND_ARGNAME_PREFIX) ){
            ret.add(argBean.getArgValue());
         }
      }
      // Returns null, not an empty collection, when no operand has been added.
      return ret.isEmpty() ? null : ret;
   }

   /** Gets the typed operand. Depending on functionType this may return one of
    * the following.
    *
    * CASE NONE: null
    * CASE SINGLE: return object as the single converted type
    * CASE PAIR: return a 2 element Object[] array of the converted types
    * CASE MULTIPLE: return a Collection of the converted types
    *
    * @return the typed operand
    */
   public Object getTypedRHSOperand() {
      if(this.functionType == null) {
         return null;
      }
      FunctionType.OperandDataType dataType = this.functionType.getRHSDataType();
      switch(this.functionType.getRHSCardinality()){
         case NONE:
            return null;
         case SINGLE:
            ArgBean argBean = getArgBean(RuleBean.SINGLE_OPERAND);
            return argBean == null ? null : DicBeanHelper.convert(argBean.getArgValue(), dataType);
         case PAIR:
            Object[] pair = new Object[2];
            pair[0] = DicBeanHelper.convert(getRHSOperand1(), dataType);
            pair[1] = DicBeanHelper.convert(getRHSOperand2(), dataType);
            // Returns null only when both sides are unset. One side alone may be null inside the
            // array.
            return (pair[0] == null && pair[1] == null) ? null : pair;
         case MULTIPLE:
            Collection<Object> rhsTypedOperands = new ArrayList<Object>();
            Collection<String> rawValues = getRHSOperands();
            if(rawValues == null) {
               return null;
            }
            for(String rawValue : rawValues) {
               rhsTypedOperands.add(DicBeanHelper.convert(rawValue, dataType));
            }
            return rhsTypedOperands;
         default:
            throw new RuntimeException("getRHSOperand: Invalid FunctionType " + this.functionType);
      }
   }
   /**
    * This method returns the raw operand value.
    *
    * CASE NONE: null
    * CASE SINGLE: a raw String value
    * CASE PAIR: a String array of length=2
    * CASE MULTIPLE: a collection of strings
    *
    * @return the raw RHSOperand
    */
   public Object getRHSOperand(){

      if(this.functionType == null) {
         return null;
      }
      switch(this.functionType.getRHSCardinality()){
         case NONE:
            return null;
         case SINGLE:
            ArgBean argBean = getArgBean(RuleBean.SINGLE_OPERAND);
            return argBean == null ? null : argBean.getArgValue();
         case PAIR:
            // A String[] is used so callers may cast the PAIR result to String[].
            Object[] ret = new String[2];
            ret[0] = getRHSOperand1();
            ret[1] = getRHSOperand2();
            return (ret[0] == null && ret[1] == null) ? null : ret;
         case MULTIPLE:
            return getRHSOperands();
         default:
            throw new RuntimeException("getRHSOperand: Invalid FunctionType " + this.functionType);
      }
   }

   /**
    * Sets the single RHS operand.
    *
    * @param rhsOperand the new rHS operand
    */
   public void setRHSOperand(Object rhsOperand){
      // null clears every operand arg whatever the cardinality, and skips the function type check
      // below.
      if(rhsOperand == null) {
         clearRHSOperand();
         return;
      }
      if(this.functionType==null || this.functionType.getRHSCardinality() != FunctionType.Cardinality.SINGLE) {
         throw new RuntimeException("setRHSOperand cannot be called for FunctionType " + this.functionType);
      }
      addArgBean(createArgBeanInternal(RuleBean.SINGLE_OPERAND,
            (String) DicBeanHelper.convert(rhsOperand, FunctionType.OperandDataType.STRING)));
   }


   /**
    * Sets the flag caseSensitive
    *
    * @param caseSensitive
    */
   public void setCaseSensitive(boolean caseSensitive) {
      // Only the non-default value is stored, as "Y". Setting the default removes the arg, so a
      // bean at the default carries no caseSensitive arg.
      if(caseSensitive == DEFAULT_CASE_SENSITIVE) {
         removeArgBean(CASE_SENSITIVE);
      }
      else {
         addArgBean(createArgBeanInternal(RuleBean.CASE_SENSITIVE, "Y"));
      }
   }
   public boolean isCaseSensitive() {
      ArgBean argBean = getArgBean(RuleBean.CASE_SENSITIVE);
      // Any value other than "Y", or no arg at all, reads as false.
      if(argBean != null && "Y".equals(argBean.getArgValue())) {
         return true;
      }
      return false;
   }

   /**
    * Sets the locale.
    *
    * @param locale the new locale
    */
   public void setLocale(Locale locale) {
      if(locale == null) {
         removeArgBean(RuleBean.LOCALE);
      }
      else {
         // The locale is stored as Locale.toString, e.g. "en_US". getLocale splits it back on "_".
         addArgBean(createArgBeanInternal(RuleBean.LOCALE, locale.toString()));
      }
   }
   public Locale getLocale() {
      ArgBean argBean = getArgBean(RuleBean.LOCALE);
      if(argBean == null) {
         return null;
      }
      String localeString = argBean.getArgValue();
      // "en_US" gives language "en", country "US" and variant "". "en" alone gives an empty
      // country and variant. Parts past the third are ignored.
      String[] split = localeString.split("_");
      String language = split[0];
      String country = split.length>1 ? split[1] : "";
      String variant = split.length>2 ? split[2] : "";
      return new Locale(language, country, variant);
   }



   /**
    * This method creates a string representation of this bean
    * @return A "literal translation" toString to show all the values.
    */
   @Override
   protected String toStringInternal() {
      StringBuilder sb = new StringBuilder();
      sb.append(new StringBuilder().append("[ruleRecno ").append(this.ruleRecno).append("]").toString());
      sb.append(new StringBuilder().append("[ruleType ").append(this.ruleType).append("]").toString());
      sb.append(new StringBuilder().append("[functionType ").append(this.functionType).append("]").toString());
      sb.append(new StringBuilder().append("[invert ").append(this.invert).append("]").toString());
      // The flag appears only when set, and the locale only when present.
      if(isCaseSensitive()) {
         sb.append("[caseSensitive]");
      }
      if(getLocale() != null) {
         sb.append(new StringBuilder().append("[locale ").append(getLocale().toString()).append("]").toString());
      }


      sb.append(super.toStringInternal());
      return sb.toString();
   }


   /** copies the attribute values from the given RuleBean into this one,
    * the database id is not copied
    * @param copy the copy
    */
   protected void copyValues(RuleBean copy) {

      this.ruleType = copy.getRuleType();
      // This is assigned directly, not through setFunctionType, so the operand args copied below
      // are not cleared.
      this.functionType = copy.getFunctionType();
      this.invert = copy.isInvert();

      // copy the argBeans
      for(String key : copy.argBeanMap.keySet()){
         ArgBean argBean = copy.argBeanMap.get(key);
         // Each arg is rebuilt with the RuleArgBean copy constructor, so the two beans hold
         // separate ArgBean objects. The recno stays the one set by this().
         RuleArgBean newArgBean = new RuleArgBean((RuleArgBean) argBean);
         this.argBeanMap.put(key, newArgBean);
      }

   }
}
