/*
 * Runs the rules of one tag type as a Callable, one run per call. init() must be called first: it
 * builds the TagData with the ruleset evaluator, the entity type number, the header for user
 * record 1 and the TAGENGINE interaction header. It also derives the segment, attribute and
 * record-status filters from the attribute rules. call() hands the daemon itself to
 * TagDaemonLogic.execute, which can report a count through setWorkDone. shouldRun then uses that
 * count and lastRunTime to decide whether another run is due.
 */
package com.cyrelor.hub.tag.manager;

import com.ibm.mdm.mds.log.TimerLog;
import com.cyrelor.api.rule.RuleType;
import com.cyrelor.dictionary.bean.AttributeRuleBean;
import com.cyrelor.dictionary.bean.RuleBean;
import com.cyrelor.dictionary.bean.TagTypeBean;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.rule.RuleException;
import com.cyrelor.hub.rule.evaluator.RuleEvaluatorFactory;
import com.cyrelor.hub.rule.evaluator.RulesetEvaluator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import madison.mpi.Context;
import madison.mpi.EntType;
import madison.mpi.IxnHead;
import madison.mpi.IxnType;
import madison.mpi.UsrHead;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A TagDaemon represents a specific TagType.
 * It will process the Rules associated with the TagType and will also process Attribute Rules
 * whose AttrCode is a member of the TagType's EntType.
 */
public class TagDaemon implements Callable<Integer> {
	public static final String copyright = "Licensed Materials -- Property of Sample Vendor\n" +
											"(c) Copyright Sample Vendor 2013, 2014\n" +
											"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	private static final Log log = LogFactory.getLog(TagDaemon.class);
	private MetadataCache metadataCache;
	private TagTypeBean tagType;
	private TagDaemonLogic tagDaemonLogic;
	private Context context;
	private TagData tagData;

	/**
	 * Idle interval in milliseconds; once the last run found no work, shouldRun waits until more
	 * than this much time has passed since lastRunTime.
	 */
	private long inactiveSleep = 10000;
	private long lastRunTime = 0;
	/**
	 * Starts nonzero, so shouldRun returns true before the first call regardless of the clock.
	 */
	private int workDone = 1;
	private int chunkSize = 500;

	public TagDaemon(MetadataCache metadataCache, TagTypeBean tagType, TagDaemonLogic tagDaemonLogic, Context context, int chunkSize, long inactiveSleep) {
		this.metadataCache = metadataCache;
		this.tagType = tagType;
		this.tagDaemonLogic = tagDaemonLogic;
		this.context = context;
		this.chunkSize = chunkSize;
		this.inactiveSleep = inactiveSleep;
	}

	/**
	 * Until this runs, getTagData returns null. It throws RuleException when the tag type names an
	 * entity type the cache does not know.
	 */
	public void init() throws RuleException {
		log.debug("chunkSize=" + chunkSize);
		tagData = new TagData();
		tagData.setCache(metadataCache);
		tagData.setTagType(tagType);
		tagData.setContext(context);

		// Build ruleset evaluator
		RulesetEvaluator rulesetEvaluator = RuleEvaluatorFactory.getRulesetEvaluator(metadataCache, tagType.getRulesetBean());
		tagData.setRulesetEvaluator(rulesetEvaluator);

		Set<String> segCodeFilterSet = new HashSet<String>();
		Set<String> segAttrFilterSet = new HashSet<String>();
		Set<String> recStatFilterSet = new HashSet<String>();

		// Get EntType
		EntType entType = metadataCache.getEntType(tagType.getEntType());
		if (entType == null) {
			throw new RuleException("Invalid EntType: " + tagType.getEntType());
		}
		tagData.setEntTypeno(entType.getEntTypeno());

		// Get usrHead for user recno 1
		UsrHead usrHead = metadataCache.getUsrHeadForUsrRecno(1);
		tagData.setUsrHead(usrHead);

		// Get TagEngine IxnHead
		IxnHead ixnHead = metadataCache.getIxnHead(IxnType.TAGENGINE.toString());
		tagData.setIxnHead(ixnHead);

		// Set filters.
		// Note: these filters do not apply to the Ruleset rules.  They only apply to the Attribute rules whose AttrCode
		// is a member of the EntType being handled by this TagDaemon.
		for (RuleBean ruleBean : tagType.getRulesetBean().getRules()) {

			if (ruleBean instanceof AttributeRuleBean) {
				AttributeRuleBean attrRuleBean = (AttributeRuleBean) ruleBean;
				tagData.setHasMemberAttributeRules(true);

				// Update segCodeFilterSet
				String attrCode = attrRuleBean.getAttrCode();
				// Set.add returns false for an attribute code already seen, so the segment code is
				// looked up once per distinct code; codes sharing a segment collapse into one
				// entry.
				if (segAttrFilterSet.add(attrCode)) {
					segCodeFilterSet.add(metadataCache.getSegCodeForAttrCode(attrCode));
				}

				// Update recStatFilterSet
				String recStatFilter = attrRuleBean.getRecStatFilter();
				// The filters of all attribute rules are merged; for example, rules with "AI" and
				// "ID" give the set {A, I, D}.
				if (recStatFilter.contains("A")) recStatFilterSet.add("A");
				if (recStatFilter.contains("I")) recStatFilterSet.add("I");
				if (recStatFilter.contains("S")) recStatFilterSet.add("S");
				if (recStatFilter.contains("D")) recStatFilterSet.add("D");
			} else {
				// For non-attribute rules, only the TASK_SRC type is recorded.
				if (ruleBean.getRuleType().equals(RuleType.TASK_SRC)) {
					tagData.setHasTskSrcRules(true);
				}
			}

		}

		// If any attribute (member) rules, build the filter
		if (tagData.isHasMemberAttributeRules()) {
			// The attribute rule that set the flag guarantees both sets are non-empty here; for
			// example, segment set {X} becomes "MEMHEAD,X". Order within the list follows HashSet
			// iteration and is not fixed.
			tagData.setSegCodeFilter("MEMHEAD," + toCSV(segCodeFilterSet));
			tagData.setSegAttrFilter(toCSV(segAttrFilterSet));
			tagData.setRecStatFilter(toCSV(recStatFilterSet));
		}

		if (log.isDebugEnabled()) {
			log.debug(tagData);
		}
	}

	/**
	 * Joins with commas, e.g. {"A","I"} gives "A,I" or "I,A"; an empty collection gives "" and
	 * null gives null.
	 */
	private String toCSV(Collection<String> strings) {
		if (strings == null) return null;
		StringBuilder sb = new StringBuilder();

		for (String s : strings) {
			sb.append(s).append(",");
		}
		// Drop the trailing separator, if any
		if (sb.length() > 0) {
			sb.setLength(sb.length()-1);
		}
		return sb.toString();
	}

	public TagTypeBean getTagType() {
		return tagType;
	}

	public TagData getTagData() {
		return tagData;
	}

	public void setWorkDone(int workDone) {
		this.workDone = workDone;
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.Callable#call()
	 */
	@Override
	public Integer call() throws Exception {
		long start = 0;
		boolean isTimerEnabled = TimerLog.isTimerEnabled();
		if (isTimerEnabled) {
			start = System.currentTimeMillis();
		}

		try {
			tagDaemonLogic.execute(this);
		}
		catch (Throwable t) {
			// Any Throwable is logged and absorbed, so call itself returns normally. Setting
			// WORK_NONE makes shouldRun wait the full inactiveSleep before retrying.
			log.error("call: Caught Throwable", t);
			// Update workDone so that we don't get saturated with retries
			setWorkDone(WORK_NONE);
		} finally {
			// Only runs that report positive work are timed; for example, 2500 ms prints as
			// elapsed=2.5 seconds.
			if (isTimerEnabled && workDone > 0) {
				double time = (double)(System.currentTimeMillis()-start) / 1000;
				TimerLog.timer("IXN=" + IxnType.TAGENGINE + ", TagType = " + tagType + ", TAGS=" + workDone + ", elapsed=" + time + " seconds.");
			}
		}

		// Updated after both successful and failed runs, which restarts the inactive interval.
		lastRunTime = System.currentTimeMillis();
		return workDone;
	}

	public boolean shouldRun(long timeNow) {
		// With workDone 0 and inactiveSleep 10000, a last run 5 s ago gives false and one 12 s ago
		// gives true; any nonzero workDone gives true at once.
		boolean ret = (workDone != WORK_NONE
				|| ( (timeNow - lastRunTime) > inactiveSleep));
		if (ret && log.isTraceEnabled()) {
			log.trace("shouldRun=true, tagType '" + tagType.getTagType() + "': " + (workDone != WORK_NONE ? "workDone=" + workDone : "inactiveTime=" + (timeNow - lastRunTime) + "[ms]" ));
		}
		return ret;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("TagDaemon:");
		sb.append(" [tagType " + tagType.getTagType() + "]");
		sb.append(" [workDone " + workDone + "]");
		// Zero is the initial value, meaning call has not completed yet.
		if (lastRunTime == 0) {
			sb.append(" [lastRunTime (never)]");
		}
		else {
			Date lastRunTimeAsDate = new Date(lastRunTime);
			// Formats in the default time zone, showing only the time of day.
			DateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			sb.append(" [lastRunTime " + sdf.format(lastRunTimeAsDate) + "]");
		}
		return sb.toString();
	}

	public int getChunkSize() {
		return chunkSize;
	}

	///////////////////////////////////////////////////////////////////////////
	// Static Members
	///////////////////////////////////////////////////////////////////////////

	public static final int PARAM_FIRST_SYSTEM_TSKTYPENO_VALUE = 9;
	/**
	 * Work count meaning a run found nothing to do; shouldRun then falls back to the inactive
	 * interval.
	 */
	public static final int WORK_NONE = 0;
}
