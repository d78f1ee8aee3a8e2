/*
 * Converts between a TagTypeBean and a TagType dictionary row, where a tag type can point at one
 * ruleset. The link lives on the parent side: the TagType row carries the ruleset's record number,
 * with 0 meaning none. For that reason assignParentInfo writes nothing into Ruleset rows.
 * fromDicRow turns a nonzero number into a RulesetBean that holds only that number, isChild
 * matches Ruleset rows against it, and addChild replaces it with the bean it is given.
 * clearChildren keeps the number while dropping everything else, and toDicRow writes it back.
 */
package com.cyrelor.dictionary.mapping;

import com.cyrelor.dictionary.bean.DicBean;
import com.cyrelor.dictionary.bean.RulesetBean;
import com.cyrelor.dictionary.bean.TagTypeBean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import madison.mpi.DicRow;
import madison.mpi.Ruleset;
import madison.mpi.TagType;

public class TagTypeBeanMapper extends DicBeanMapperBase {

	public static final String copyright = "Licensed Materials -- Property of Example Corp.\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	/**
	 * Ruleset is the only child kind here, and getChildMappingTypes returns this shared set
	 * itself.
	 */
	private static Set<DicRowMappingType> childMappingTypes = new HashSet<DicRowMappingType>();
	
	static {
		childMappingTypes.add(DicRowMappingType.Ruleset);
	}
	
////////////////////////////////////////
// Implement DicBeanMapperBase Methods
////////////////////////////////////////
	
	@Override
	protected DicBean createDicBeanInstance(DicRow dicRow) {
		return new TagTypeBean();
	}

	@Override
	protected DicRow createDicRowInstance() {
		return new TagType();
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
		validateChildMappingType(mapping);
		
		// Stays null when the tag type has no ruleset; otherwise it holds the result of appending
		// its single ruleset bean.
		List<DicBean> childDicBeans = null;
		TagTypeBean parent = (TagTypeBean) dicBean;
		switch (mapping) {

			case Ruleset: {
				if (parent.getRulesetBean() != null) {
					childDicBeans = appendOrCreateDicBeanList(childDicBeans, parent.getRulesetBean());
				} else {
					break;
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
		
		// The link to the ruleset is written into the TagType row by toDicRow instead.
		switch (mapping) {
		
			case Ruleset: break;  // Ruleset rows hold no reference to their tag type

			default:
				super.assignParentInfo(mapping, parentDicBean, childDicRow);
		}
	}


	@Override
	protected void clearChildren(DicBean dicBean) {
		TagTypeBean parent = (TagTypeBean) dicBean;
		
		// Replaces the ruleset bean with a fresh one that carries only the old record number.
		// Rules and args loaded under the old bean are dropped, but isChild can still match the
		// Ruleset row by that number. When there is no ruleset, nothing changes.
		if (parent.getRulesetBean() != null) {
			int rulesetRecno = parent.getRulesetBean().getRulesetRecno();
			parent.setRulesetBean(new RulesetBean());
			parent.getRulesetBean().setRulesetRecno(rulesetRecno);
		}
	
		super.clearChildren(dicBean);
	}


	@Override
	protected boolean isChild(DicBean parentDicBean, DicRow dicRow) {
		TagTypeBean parent = (TagTypeBean) parentDicBean;
		
		if (dicRow instanceof Ruleset) {
		
			Ruleset ruleset = (Ruleset) dicRow;
			
			// A tag type without a ruleset bean claims no Ruleset row.
			if (parent.getRulesetBean() != null) {
				if (parent.getRulesetBean().getRulesetRecno() == ruleset.getRulesetRecno()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
			
		} else {
			return super.isChild(parentDicBean, dicRow);
		}
	}


	@Override
	protected void addChild(DicBean parentDicBean, DicBean childDicBean) {
		TagTypeBean parent = (TagTypeBean) parentDicBean;
		
		if (childDicBean instanceof RulesetBean) {
			RulesetBean rulesetBean = (RulesetBean) childDicBean;
			// Replaces whatever ruleset bean is present, such as the placeholder made by
			// fromDicRow or clearChildren.
			parent.setRulesetBean(rulesetBean);
		} else {
			super.addChild(parentDicBean, childDicBean);
		}
	}
	
////////////////////////////////////////
// From/To DicRow
////////////////////////////////////////
	
	@Override
	protected void fromDicRow(DicBean dicBean, DicRow dicRow) {
		TagTypeBean dest = (TagTypeBean) dicBean;
		TagType src = (TagType) dicRow;

		dest.setTagTypeno(src.getTagTypeno());
		dest.setTagType(src.getTagType());
		dest.setEntType(src.getEntType());
		// Only "Y", in any letter case, gives true; "N" or any other text gives false, and a null
		// value throws NullPointerException.
		dest.setUseRelated(src.getUseRelated().equalsIgnoreCase("Y") ? true : false);
		// A record number of 0 means no ruleset and leaves the bean's ruleset null. For example, 5
		// yields a new RulesetBean with recno 5 and nothing else set here.
		if (src.getRulesetRecno() == 0) {
			// leave it null
		} else {
			RulesetBean rulesetBean = new RulesetBean();
			rulesetBean.setRulesetRecno(src.getRulesetRecno());
			dest.setRulesetBean(rulesetBean);
		}

		super.fromDicRow(dicBean, dicRow);
	}
	
	@Override
	protected void toDicRow(DicBean dicBean, DicRow dicRow) {
		TagTypeBean src = (TagTypeBean) dicBean;
		TagType dest = (TagType) dicRow;
		
		dest.setTagTypeno(getPersistRecno(src));
		dest.setTagType(src.getTagType());
		dest.setEntType(src.getEntType());
		dest.setUseRelated(src.isUseRelated() ? "Y" : "N");
		
		// Mirrors fromDicRow: a missing ruleset bean is written as 0. Otherwise the row gets the
		// ruleset's persisted record number, the same value RulesetBeanMapper.toDicRow writes into
		// the Ruleset row itself.
		if (src.getRulesetBean() == null) {
			dest.setRulesetRecno(0);
		} else {
			RulesetBean rulesetBean = src.getRulesetBean();
			dest.setRulesetRecno(getPersistRecno(rulesetBean));
		}
		
		super.toDicRow(src, dest);
		
	}

}
