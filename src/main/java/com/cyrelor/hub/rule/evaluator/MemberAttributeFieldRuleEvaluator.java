/*
 * Evaluates a rule on one field of a member attribute. At init it accepts only an
 * AttributeFieldRuleBean and resolves the field definition via the attribute's segment, failing
 * with a RuleException when the field is not found. At evaluation it reads that field from each
 * attribute row with the getter matching the field type and returns true at the first row for
 * which the function, after any inversion, holds.
 */
package com.cyrelor.hub.rule.evaluator;

import com.cyrelor.dictionary.bean.AttributeFieldRuleBean;
import com.cyrelor.hub.rule.RuleException;

import java.util.List;

import madison.mpi.FldDef;
import madison.mpi.FldType;
import madison.mpi.MemAttrRow;
import madison.mpi.Meta;
import madison.util.GetterException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * evaluates a member attribute field
 *
 */
public class MemberAttributeFieldRuleEvaluator extends MemberAttributeRuleEvaluator 
{
	public static final String copyright = "Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static Log log = LogFactory.getLog(MemberAttributeFieldRuleEvaluator.class);

	private AttributeFieldRuleBean attributeFieldRuleBean = null;
	/**
	 * Resolved once in validate and reused for every row of every evaluation.
	 */
	private FldDef fldDef = null;

	protected AttributeFieldRuleBean getAttributeFieldRuleBean() {
		return attributeFieldRuleBean;
	}

	@Override
	protected void validate() throws RuleException {
		super.validate();
		if (getRuleBean() instanceof AttributeFieldRuleBean) {
			attributeFieldRuleBean = (AttributeFieldRuleBean)getRuleBean();
			// Lookup goes attribute code to segment code through the metadata cache, then to the
			// segment definition and the field by name; only a null field definition is reported
			// here.
			String segCode = getMetadataCache().getSegCodeForAttrCode(attributeFieldRuleBean.getAttrCode());
			fldDef = Meta.getInstance().getSegDefByCode(segCode).getFldDefByName(attributeFieldRuleBean.getFldName());
			if (fldDef == null) {
				throw new RuleException(new StringBuilder("invalid fldName [").append(attributeFieldRuleBean.getFldName()).append("] for attrCode [").append(getAttributeFieldRuleBean().getAttrCode()).append("] for ").append(getClass().getSimpleName()).toString());
			}
		}
		else {
			throw new RuleException(new StringBuilder("invalid RuleBean [").append(getRuleBean().getClass().getSimpleName()).append("] for ").append(getClass().getSimpleName()).toString());
		}
	}

	@Override
	protected boolean evaluateData(Object leftRaw) {
		List<MemAttrRow> attributes = (List<MemAttrRow>)leftRaw;
		if (attributes == null || attributes.isEmpty()) {
			// With no rows the function decides on a null left value, and inversion still applies
			// to its result.
			return invokeFunction(null);  //let the function handle this
		}

		final String fldName = getAttributeFieldRuleBean().getFldName();
		for (MemAttrRow memAttrRow : attributes) {
			Object raw = null;
			FldType fldType = fldDef.getFldType();
			try {
				// field type codes: 1 string, 2 short, 3 int, 4 date, 5 long
				switch (fldType.toInt()) {
				case 1:
					raw = memAttrRow.getString(fldDef);
					break;
				case 2:
					raw = memAttrRow.getShort(fldDef);
					break;
				case 3:
					raw = memAttrRow.getInt(fldDef);
					break;
				case 4:
					raw = memAttrRow.getDate(fldDef);
					break;
				case 5:
					raw = memAttrRow.getLong(fldDef);
					break;
				default:;
				}
			}
			catch (GetterException e) {
				// A failed read stops the whole evaluation with false, regardless of other rows or
				// of inversion.
				log.error(new StringBuilder("unable to get value for fldName [").append(fldName).append("], attrCode [").append(getAttributeFieldRuleBean().getAttrCode()).append("]").toString(), e);
				return false;
			}
	
			// Inversion is applied per row, so an inverted rule returns true as soon as any row
			// fails the function; later rows are not read.
			if (invokeFunction(raw)) {
				return true;
			}
		}

		return false;
	}

}
