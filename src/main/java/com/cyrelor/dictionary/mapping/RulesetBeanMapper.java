/*
 * Converts between a RulesetBean and a Ruleset dictionary row, and handles the ruleset's two kinds
 * of children: Rule rows and RulesetArg rows. The factory methods supply empty instances, and
 * fromDicRow and toDicRow copy the ruleset's own fields. The child hooks link each child to its
 * parent by ruleset record number. assignParentInfo stamps that number into child rows, isChild
 * matches loaded rows by it, and addChild files the matching beans into the ruleset's lists.
 */
package com.cyrelor.dictionary.mapping;

import com.cyrelor.dictionary.bean.ArgBean;
import com.cyrelor.dictionary.bean.DicBean;
import com.cyrelor.dictionary.bean.RuleBean;
import com.cyrelor.dictionary.bean.RulesetArgBean;
import com.cyrelor.dictionary.bean.RulesetBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import madison.mpi.DicRow;
import madison.mpi.Rule;
import madison.mpi.Ruleset;
import madison.mpi.RulesetArg;

public class RulesetBeanMapper extends DicBeanMapperBase {
   
   public static final String copyright = "Licensed Materials -- Property of Example Corp.\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
   
   /**
    * The mapping types this mapper accepts as children. getChildMappingTypes returns this one
    * shared set itself, so a change made through it affects every instance.
    */
   static Set<DicRowMappingType> childMappingTypes = new HashSet<DicRowMappingType>();
   
   static {
      childMappingTypes.add(DicRowMappingType.Rule);
      childMappingTypes.add(DicRowMappingType.RulesetArg);
   }

////////////////////////////////////////
// Implement DicBeanMapperBase Methods
////////////////////////////////////////

	@Override
	protected DicBean createDicBeanInstance(DicRow dicRow) {
		return new RulesetBean();
	}

	@Override
	protected DicRow createDicRowInstance() {
		return new Ruleset();
	}

////////////////////////////////////////
// Implement DicBeanMapper Methods
////////////////////////////////////////

	@Override
	public Set<DicRowMappingType> getChildMappingTypes() {
		return childMappingTypes;
	}
	
	@Override
	public List<DicBean> getChildDicBeans(DicRowMappingType mapping, DicBean dicBean) {
		// Runs before the cast and the switch; the default branch throws for any type that has no
		// case below.
		validateChildMappingType(mapping);
		
		// Stays null when the ruleset has no children of the requested kind, so callers get null
		// rather than an empty list.
		List<DicBean> childDicBeans = null;

		RulesetBean parent = (RulesetBean) dicBean;
		switch (mapping) {
			
			case RulesetArg: {
				// Iterate over a copy of the arg list
				List<ArgBean> allArgBeans = new ArrayList<ArgBean>(parent.getArgBeans());
				if (allArgBeans.isEmpty()) {
					break;
				} else {
					// Appends each ArgBean in list order, walking the snapshot taken above rather
					// than the list held by the bean.
					for (ArgBean child : allArgBeans) {
						childDicBeans = appendOrCreateDicBeanList(childDicBeans, child);
					}
				}
			} break;
			
			case Rule: {
				if (parent.getRules().isEmpty()) {
					break;
				} else {
					for (RuleBean child : parent.getRules()) {
						childDicBeans = appendOrCreateDicBeanList(childDicBeans, child);
					}
				}
			} break;
			
			default:
				throw new RuntimeException("Unexpected DicRowMappingType: " + mapping);
		}
		
		return childDicBeans;
	}
	
	@Override
	public void assignParentInfo(DicRowMappingType mapping, DicBean parentDicBean, DicRow childDicRow) {
		validateChildMappingType(mapping);
		
		RulesetBean parent = (RulesetBean) parentDicBean;
		// The same number goes into either kind of child row. toDicRow writes it into the Ruleset
		// row itself, so the parent and its children agree.
		int recno = getPersistRecno(parent);

		switch (mapping) {
			
			case RulesetArg: {
				// The cast assumes the row matches mapping; for example, a Rule row passed under
				// RulesetArg throws ClassCastException.
				RulesetArg child = (RulesetArg) childDicRow;
				child.setRulesetRecno(recno);
			} break;
			
			case Rule: {
				Rule child = (Rule) childDicRow;
				child.setRulesetRecno(recno);
			} break;
			
			default:
				super.assignParentInfo(mapping, parentDicBean, childDicRow);
		}
	}
	
	@Override
	protected void clearChildren(DicBean dicBean) {
		// Only the child collections are emptied. The ruleset's own fields are kept, including the
		// record number that isChild compares against.
		RulesetBean parent = (RulesetBean) dicBean;

		// Rules
		parent.getRules().clear();

		// Ruleset Args
		parent.clearArgBeans();

		// Other children
		super.clearChildren(dicBean);
	}

	@Override
	protected boolean isChild(DicBean parentDicBean, DicRow dicRow) {
		RulesetBean parent = (RulesetBean) parentDicBean;
		
		if (dicRow instanceof Rule) {
			Rule rule = (Rule) dicRow;
			// A row belongs here when its ruleset record number equals the bean's; for example, a
			// Rule with recno 12 matches only a RulesetBean whose recno is 12.
			if (parent.getRulesetRecno() == rule.getRulesetRecno()) {
				return true;
			} else {
				return false;
			}
			
		} else if (dicRow instanceof RulesetArg) {
			RulesetArg rulesetArg = (RulesetArg) dicRow;
			if (parent.getRulesetRecno() == rulesetArg.getRulesetRecno()) {
				return true;
			} else {
				return false;
			}
			
		} else {
			return super.isChild(parentDicBean, dicRow);
		}
	}

	@Override
	protected void addChild(DicBean parentDicBean, DicBean childDicBean) {
		RulesetBean parent = (RulesetBean) parentDicBean;
		
		// Rules go straight into the list returned by getRules, while args go through addArgBean;
		// any other bean type is passed to the base class.
		if (childDicBean instanceof RuleBean) {
			RuleBean ruleBean = (RuleBean) childDicBean;
			parent.getRules().add(ruleBean);
		} else if (childDicBean instanceof RulesetArgBean) {
			RulesetArgBean rulesetArgBean = (RulesetArgBean) childDicBean;
			parent.addArgBean(rulesetArgBean);
		} else {
			super.addChild(parentDicBean, childDicBean);
		}
	}
	
////////////////////////////////////////
// From/To DicRow
////////////////////////////////////////
	
	@Override
	protected void fromDicRow(DicBean dicBean, DicRow srcDicRow) {
		RulesetBean dest = (RulesetBean) dicBean;
		Ruleset src = (Ruleset) srcDicRow;

		dest.setRulesetRecno(src.getRulesetRecno());
		// The stored operator text becomes the bean's enum value through
		// RulesetBean.Operator.fromString.
		dest.setOperator(RulesetBean.Operator.fromString(src.getRulesetOperator()));

		super.fromDicRow(dicBean, srcDicRow);
	}

	@Override
	protected void toDicRow(DicBean dicBean, DicRow dicRow) {
		RulesetBean src = (RulesetBean) dicBean;
		Ruleset dest = (Ruleset) dicRow;

		// Uses getPersistRecno rather than the bean's field, which is the same value
		// assignParentInfo writes into child rows.
		dest.setRulesetRecno(getPersistRecno(src));
		// The operator must be set, because toString is called on it; a null operator throws
		// NullPointerException.
		dest.setRulesetOperator(src.getOperator().toString());

		super.toDicRow(src, dest);
		
	}
}
