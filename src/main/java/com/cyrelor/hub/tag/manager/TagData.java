package com.cyrelor.hub.tag.manager;

import com.cyrelor.dictionary.bean.TagTypeBean;
import com.cyrelor.hub.engine.logic.ServiceData;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.rule.evaluator.RulesetEvaluator;
import com.cyrelor.hub.rule.evaluator.context.TaskWrapper;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import madison.mpi.AudHead;
import madison.mpi.AudMode;
import madison.mpi.AuditableBean;
import madison.mpi.Context;
import madison.mpi.GrpHead;
import madison.mpi.IxnHead;
import madison.mpi.RowBeanData;

/**
 * Carries the context, headers, cache, tasks and filter settings for one tag type through
 * ServiceData. Every field is filled by its setter after the no-argument constructor, and several
 * ServiceData methods return null or throw.
 */
public class TagData extends TagAuditData implements ServiceData {

	public static final String copyright = "Licensed Materials -- Property of Example Corp.\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	public TagData() {
		// keep this empty!
	}
	
	@Override
	public Context getContext() {
		return context;
	}
	
	/**
	 * @param context the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	
	@Override
	public IxnHead getIxnHead() {
		return ixnHead;
	}
	
	/**
	 * @param ixnHead the ixnHead to set
	 */
	public void setIxnHead(IxnHead ixnHead) {
		this.ixnHead = ixnHead;
	}
	
	@Override
	public AudHead getAudHead() {
		return audHead;
	}
	
	/**
	 * @param audHead the audHead to set
	 */
	public void setAudHead(AudHead audHead) {
		this.audHead = audHead;
	}
	
	@Override
	public MetadataCache getCache() {
		return cache;
	}
	
	/**
	 * @param cache the cache to set
	 */
	public void setCache(MetadataCache cache) {
		this.cache = cache;
	}
	
	/**
	 * @return the tasks
	 */
	public List<TaskWrapper<?>> getTasks() {
		return tasks;
	}
	
	/**
	 * @param tasks the tasks to set
	 */
	public void setTasks(List<TaskWrapper<?>> tasks) {
		this.tasks = tasks;
	}
	
	/**
	 * @return the tagType
	 */
	public TagTypeBean getTagType() {
		return tagType;
	}
	
	/**
	 * @param tagType the tagType to set
	 */
	public void setTagType(TagTypeBean tagType) {
		this.tagType = tagType;
	}
	
	/**
	 * @return the entTypeno
	 */
	public int getEntTypeno() {
		return entTypeno;
	}
	
	/**
	 * @param entTypeno the entTypeno to set
	 */
	public void setEntTypeno(int entTypeno) {
		this.entTypeno = entTypeno;
	}
	
	public RulesetEvaluator getRulesetEvaluator() {
		return rulesetEvaluator;
	}
	
	/**
	 * @param rulesetEvaluator the rulesetEvaluator to set
	 */
	public void setRulesetEvaluator(RulesetEvaluator rulesetEvaluator) {
		this.rulesetEvaluator = rulesetEvaluator;
	}
	
	/**
	 * @return the hasMemberAttributeRules
	 */
	public boolean isHasMemberAttributeRules() {
		return hasMemberAttributeRules;
	}
	
	/**
	 * @param hasMemberAttributeRules the hasMemberAttributeRules to set
	 */
	public void setHasMemberAttributeRules(boolean hasMemberAttributeRules) {
		this.hasMemberAttributeRules = hasMemberAttributeRules;
	}
	
	/**
	 * @return the hasTskSrcRules
	 */
	public boolean isHasTskSrcRules() {
		return hasTskSrcRules;
	}
	
	/**
	 * @param hasTskSrcRules the hasTskSrcRules to set
	 */
	public void setHasTskSrcRules(boolean hasTskSrcRules) {
		this.hasTskSrcRules = hasTskSrcRules;
	}
	
	/**
	 * @return the segCodeFilter
	 */
	public String getSegCodeFilter() {
		return segCodeFilter;
	}
	
	/**
	 * @param segCodeFilter the segCodeFilter to set
	 */
	public void setSegCodeFilter(String segCodeFilter) {
		this.segCodeFilter = segCodeFilter;
	}
	
	/**
	 * @return the segAttrFilter
	 */
	public String getSegAttrFilter() {
		return segAttrFilter;
	}
	
	/**
	 * @param segAttrFilter the segAttrFilter to set
	 */
	public void setSegAttrFilter(String segAttrFilter) {
		this.segAttrFilter = segAttrFilter;
	}
	
	/**
	 * @return the recStatFilter
	 */
	public String getRecStatFilter() {
		return recStatFilter;
	}
	
	/**
	 * @param recStatFilter the recStatFilter to set
	 */
	public void setRecStatFilter(String recStatFilter) {
		this.recStatFilter = recStatFilter;
	}
	
	@Override
	public long getCtxP() {
		// There is no context pointer here, so any call throws UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean collectHandlerData() {
		// Handler data collection is not supported here, so calling this throws.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void addHandlerRowBeanData(RowBeanData dataBean) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public List<AuditableBean> getNewAuditableBeans() {
		// Returns null, not an empty list, so callers must check for null before iterating.
		return null;
	}
	
	@Override
	public List<AuditableBean> getExistingAuditableBeans() {
		// Same null result as getNewAuditableBeans.
		return null;
	}
	
	/**
	 * Group heads are not kept here, so calling this throws.
	 */
	@Override
	public Set<GrpHead> getGrpHeads() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Locale getLocale() {
		return locale;
	}
	
	public String toString() {
		// tagType must be set before this is called, because its getTagType() is read without a
		// null check. The three filters are appended only when hasMemberAttributeRules is true;
		// otherwise the text ends after "hasMemberAttributeRules [false]".
		return (new StringBuilder("tagType [")
			.append(this.tagType.getTagType()).append("], hasMemberAttributeRules [")
			.append(this.hasMemberAttributeRules).append("]")
			.append(this.hasMemberAttributeRules ? 
				(new StringBuilder(", segCodeFilter [")
					.append(this.segCodeFilter).append("], segAttrFilter [")
					.append(this.segAttrFilter).append("], recStatFilter [")
					.append(this.recStatFilter).append("]")
				) .toString()
			: "")
		).toString();
	}

	@Override
	public AudMode getAudMode() {
		// Always null, since this data carries no audit mode.
		return null;
	}

	private Context context;
	
	private IxnHead ixnHead;
	
	private AudHead audHead;

	private MetadataCache cache;
	private List<TaskWrapper<?>> tasks;
	private TagTypeBean tagType;
	/**
	 * As a primitive this reads 0 until setEntTypeno is called, and both flags below read false
	 * until set.
	 */
	private int entTypeno;
	private RulesetEvaluator rulesetEvaluator;
	/**
	 * This flag also decides whether toString prints the filters.
	 */
	private boolean hasMemberAttributeRules;
	private boolean hasTskSrcRules;
	private String segCodeFilter;
	private String segAttrFilter;
	private String recStatFilter;

	/**
	 * There is no setter, so getLocale always returns en_US.
	 */
	private Locale locale = new Locale("en", "US");
}
