package com.cyrelor.dictionary.bean;

import com.cyrelor.api.rule.RuleType;
import com.cyrelor.dictionary.validation.DicBeanValidationErrors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a concrete implementation of a DicBean to hold Ruleset parameters
 *
 * The RulesetBean contains a list of RuleBeans combined by an Operator,
 * and a set of ArgBeans keyed by argName.
 *
 */
public class RulesetBean extends DicBean  implements ArgBeanContainer {

   /** The copyright. */
   public static final String copyright = "Licensed Materials -- Property of Examplesoft\n"
         + "(c) Copyright Examplesoft Corp. 2013, 2014\n"
         + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

   /** the operator combining the rules of the ruleset. */
   public static enum Operator {
      AND, OR;
      /**
       * Keyed by the constant name, so fromString matches "AND" and "OR" exactly and returns null
       * for any other value.
       */
      private static Map<String, Operator> fromStringMap = new HashMap<String, Operator>();
      static{
         for(Operator operator : Operator.values()) {
            fromStringMap.put(operator.toString(), operator);
         }
      }
      public static Operator fromString(String value) {
         return fromStringMap.get(value);
      }
   }

   /** database id for this bean */
   private int rulesetRecno;

   /**
    * The operator is AND unless set otherwise. setOperator accepts null.
    */
   private Operator operator = Operator.AND;
   private List<RuleBean> ruleList = new ArrayList<RuleBean>();

   /** the argBeanMap */
   private Map<String, ArgBean> argBeanMap = new HashMap<String, ArgBean>();

   /** constructs a new RulesetBean and sets the database id */
   public RulesetBean() {
      this.rulesetRecno = generateNextRecno();
   }

   /**
    * constructs a new RulesetBean as a copy of a given RulesetBean. IMPL NOTE: implemented as a copy-constructor vs. supporting clone().
    *
    * @param copy the copy
    */
   public RulesetBean(RulesetBean copy){
      this();
      copyValues(copy);
   }

   /**
    *
    * @see com.cyrelor.dictionary.bean.DicBean#getRecno()
    */
   @Override
   public int getRecno() {
      return getRulesetRecno();
   }

   /**
    *
    * @see com.cyrelor.dictionary.bean.DicBean#setRecno(int)
    */
   @Override
   public void setRecno(int recno) {
      setRulesetRecno(recno);
   }

   /**
    *
    * The validate method
    * 1) does argBean validation for any ArgBeans set into this RulesetBean
    * 2) validates each of the rules of this RulesetBean
    *
    * @param validationErrors The validation errors container
    * @return DicBeanValidationErrors validation errors
    */
   @Override
   public DicBeanValidationErrors validate(DicBeanValidationErrors validationErrors) {

      // Args are validated before the rules, and errors from both go into the same container.
      Collection<ArgBean> argBeans = getArgBeans();
      for(ArgBean argBean : argBeans) {
         validationErrors = argBean.validate(validationErrors);
      }

      for (RuleBean rule : getRules()){
    	  validationErrors = rule.validate(validationErrors);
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

      // Unlike RuleBean, no names are reserved here. Any non-blank name is accepted and replaces
      // an existing arg of the same name.
      if(argBean.getArgName()==null || argBean.getArgName().trim().length()==0){
         throw new RuntimeException("argBean.argName must not be null or empty");
      }
      this.argBeanMap.put(argBean.getArgName(), argBean);
   }

   /**
    * @return the rulesetRecno
    */
   public int getRulesetRecno() {
      return rulesetRecno;
   }

   /**
    * @param rulesetRecno the rulesetRecno to set
    */
   public void setRulesetRecno(int rulesetRecno) {
      this.rulesetRecno = rulesetRecno;
   }

   public Operator getOperator(){
      return operator;
   }

   public void setOperator(Operator operator){
      this.operator = operator;
   }

   /**
    * Gets the list of rules.
    *
    * @return the rules
    */
   public List<RuleBean> getRules() {
      // This returns the live list, so a caller's changes alter this ruleset.
      return this.ruleList;
   }
   /**
    * Sets the list of rules.
    *
    * @param rules the new list of rules
    *
    */
   public void setRuleList(List<RuleBean> rules) {
      // The given list itself is kept, not a copy.
      this.ruleList = rules;
   }

   /**
    * This method creates a string representation of this bean
    * @return A "literal translation" toString to show all the values.
    */
   @Override
   protected String toStringInternal() {
      StringBuilder sb = new StringBuilder();
      sb.append(new StringBuilder().append("[rulesetRecno ").append(this.rulesetRecno).append("]").toString());
      sb.append(new StringBuilder().append("[operator ").append(this.operator).append("]").toString());
      sb.append(super.toStringInternal());
      return sb.toString();
   }

   /** copies the attribute values from the given RulesetBean into this one,
    * the database id is not copied
    * @param copy the copy
    */
   protected void copyValues(RulesetBean copy) {

      // copy the operator
      this.operator = copy.getOperator();

      // copy the rule list
      for(RuleBean rule : copy.getRules()){
    	  // Each rule goes through RuleType.createRuleBean rather than a RuleBean constructor, so
    	  // the copy holds whatever bean that method returns for the rule.
    	  RuleBean newRule = RuleType.createRuleBean(rule);
        this.ruleList.add(newRule);
      }

      // copy the argBeans
      for(String key : copy.argBeanMap.keySet()){
         ArgBean argBean = copy.argBeanMap.get(key);
         // Every stored arg must be a RulesetArgBean, or this cast throws ClassCastException.
         RulesetArgBean newArgBean = new RulesetArgBean((RulesetArgBean) argBean);
         this.argBeanMap.put(key, newArgBean);
      }
   }
}
