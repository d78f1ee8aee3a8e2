/*
 * Base for rule evaluators whose left-hand operand is a member's attribute rows. validate() checks
 * that the rule bean is an AttributeRuleBean whose attrCode has a segment code in the metadata
 * cache, and keeps it. getLHSOperand then asks the rule context for rows with that attrCode,
 * filtered by the bean's record-status filter. validate() must run before getAttribute, because
 * the stored bean stays null until then.
 */
package com.cyrelor.hub.rule.evaluator;

import com.cyrelor.dictionary.bean.AttributeRuleBean;
import com.cyrelor.hub.rule.RuleException;
import com.cyrelor.hub.rule.evaluator.context.MemRowRuleContext;

import java.util.List;

import madison.mpi.MemAttrRow;

/**
 * evaluates a member attribute
 *
 */
public abstract class MemberAttributeRuleEvaluator extends MemRowRuleEvaluator 
{
	public static final String copyright = "Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Set only by validate(); it stays null if validation has not run or threw.
	 */
	private AttributeRuleBean attributeRuleBean = null;

	protected AttributeRuleBean getAttributeRuleBean() {
		return attributeRuleBean;
	}

	@Override
	protected void validate() throws RuleException {
		// The rule bean must be an AttributeRuleBean whose attrCode maps to a segment code,
		// otherwise init fails.
		if (getRuleBean() instanceof AttributeRuleBean) {
			attributeRuleBean = (AttributeRuleBean)getRuleBean();
			if (getMetadataCache().getSegCodeForAttrCode(attributeRuleBean.getAttrCode()) == null) {
				throw new RuleException(new StringBuilder("invalid attrCode [").append(attributeRuleBean.getAttrCode()).append("] for ").append(getClass().getSimpleName()).toString());
			}
		}
		else {
			throw new RuleException(new StringBuilder("invalid RuleBean [").append(getRuleBean().getClass().getSimpleName()).append("] for ").append(getClass().getSimpleName()).toString());
		}
	}

	/**
	 * This list is the LHS operand. MemberAttributeFieldRuleEvaluator.evaluateData casts it back
	 * to List<MemAttrRow>.
	 */
	protected List<MemAttrRow> getAttribute(MemRowRuleContext ruleContext) {
		// Both the attrCode and the record-status filter come from the validated bean, so this
		// dereferences null if validate() has not succeeded.
		return ruleContext.getAttribute(getAttributeRuleBean().getAttrCode(), this.attributeRuleBean.getRecStatFilter());
	}

	@Override
	protected Object getLHSOperand(MemRowRuleContext ruleContext) {
		// Returns the rows as an untyped Object, so callers must cast it back to List<MemAttrRow>
		// to use it.
		return getAttribute(ruleContext);
	}

}
