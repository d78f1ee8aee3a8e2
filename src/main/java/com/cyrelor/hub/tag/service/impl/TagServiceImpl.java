/*
 * Validates, creates, updates, deletes and queries tag rows for a service request, working through
 * persistence executors obtained from the base logic. saveTags checks each tag against the request
 * cache, fills in its defaults, then creates or updates it one tag at a time. Tags can be deleted
 * by record number, in chunks of IN clauses, or by tag type number in a single statement. getTags
 * drops empty key sets before it queries. Each write appends an audit entry when the request has
 * auditing enabled.
 */
package com.cyrelor.hub.tag.service.impl;

import com.cyrelor.dictionary.bean.TagTypeBean;
import com.cyrelor.hub.engine.logic.AuditData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.ServiceData;
import com.cyrelor.hub.engine.logic.base.BaseLogic;
import com.cyrelor.hub.system.MPIJNI;
import com.cyrelor.hub.tag.orm.executor.TagServiceExecutor;
import com.cyrelor.hub.tag.service.TagService;
import com.cyrelor.hub.util.CollectionUtils;
import com.cyrelor.orm.criteria.SegmentValueCriteria;
import com.cyrelor.orm.executor.TagExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.EntType;
import madison.mpi.ErrCode;
import madison.mpi.Tag;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The implementation of serialized data store retrieval for TAG.
 */
public class TagServiceImpl extends BaseLogic implements TagService {
	
	private static Log log = LogFactory.getLog(TagServiceImpl.class);
    private static final String TAG = "TAG";
    /**
     * Prefix of the audit entry written by both delete methods.
     */
    private static final String TAGS = "TAGS";

	
	/*
	 * (non-Javadoc)
	 * @see com.cyrelor.hub.tag.service.TagService#saveTags(com.cyrelor.hub.engine.logic.ServiceData, java.util.List)
	 */
	@Override
	public void saveTags(final ServiceData serviceData, List<Tag> tags) 
			throws EngineLogicException {

		// The guard keeps the tag list from being turned into a string unless trace logging is on.
		if (log.isTraceEnabled())
			log.trace(tags.size() + " tags to be saved: " + tags);

		/* save each tag */
        final TagExecutor executor = getPersistenceExecutor(TagExecutor.class);

		// Read once, so the audit setting at entry applies to every tag in this call.
		final boolean audit = serviceData.isAuditEnabled();
		for (Tag tag : tags) {

			if (log.isTraceEnabled())
				log.trace(serviceData + ", save [" + tag + "]");

			/* validate values */
			/* verify that tagTypeno refers to legit tag type */
			TagTypeBean tagTypeBean = serviceData.getCache().getTagTypeBean(tag.getTagTypeno());
			// An unknown tag type stops the whole call, but tags earlier in the list have already
			// been written, because each tag is written before the next one is checked.
			if (tagTypeBean == null)
				throw new EngineLogicException(serviceData.getLocale(),
										ErrCode.EINVAL, 
										8401, 
										new Object[] { String.valueOf(tag.getTagTypeno()) });

			/* if entTypeno is given, it must be legit */
			if (tag.getEntTypeno() != 0) {
				// Zero means no entity type is given, so only a nonzero value is looked up.
				EntType entType = serviceData.getCache().getEntType(tag.getEntTypeno());
				if (entType == null)
					throw new EngineLogicException(serviceData.getLocale(),
											ErrCode.EINVAL, 
											8402, 
											new Object[] { String.valueOf(tag.getEntTypeno()) });
			}

			/* default tagStat */
			if (tag.getTagStat() == null || "".equals(tag.getTagStat()))
				tag.setTagStat("M");

			/* if no recno given, it must be a new tag */
			if (tag.isReservedBigRecno(tag.getTagRecno())) {

				/* set tag audit recnos, if required */
				if (serviceData.getIxnHead().getAudLevel() != 0) {
					// A new tag gets the same audit record number as both its creating and its
					// modifying audit.
					tag.setCaudRecno(serviceData.getAudHead().getAudRecno());
					tag.setMaudRecno(serviceData.getAudHead().getAudRecno());
				}

				/* generate new recno and set tag's recno */
				tag.setTagRecno(MPIJNI.getNextSeqNum(0L, "tagrecno"));

				// The record number is assigned before create, so the tag added to the new-beans
				// list already carries its final number.
				executor.create(tag);
				if (serviceData.getNewAuditableBeans() != null)
					serviceData.getNewAuditableBeans().add(tag);
				if (audit)
					serviceData.addAuditData("TAG created", tag);
			}

			/* otherwise it's an existing tag */
			else {

				/* set tag audit recno, if required */
				if (serviceData.getIxnHead().getAudLevel() != 0) {
					// Only the modifying audit number changes, and the creating one stored on the
					// tag is kept.
					tag.setMaudRecno(serviceData.getAudHead().getAudRecno());
				}

				// Existing tags go into a separate list from new ones, so later audit handling can
				// tell creates from updates.
				if (serviceData.getExistingAuditableBeans() != null)
					serviceData.getExistingAuditableBeans().add(tag);
				if (audit)
					serviceData.addAuditData("TAG updated", tag);
				executor.update(tag);
			}
		}
	}
	

	/* (non-Javadoc)
	 * @see com.cyrelor.hub.tag.service.TagService#deleteTags(com.cyrelor.hub.engine.logic.ServiceData, java.util.List)
	 */
	@Override
	public void deleteTags(final ServiceData serviceData, final List<Long> tagRecnos) {
		if (log.isTraceEnabled()) {
			log.trace("Tags to be deleted (tagRecnos): " + tagRecnos);
		}

		final TagExecutor executor = getPersistenceExecutor(TagExecutor.class,
																	true);

		BaseLogic.InClauseLogic logic = new BaseLogic.InClauseLogic() {
			@Override
			public void execute(int startIndex, int endIndex) {
				// subList is a view over the caller's list, and endIndex is exclusive, so each
				// chunk deletes only the rows for indices startIndex to endIndex minus one.
				List<Long> tagRecnoSubList = tagRecnos.subList(startIndex, endIndex);
				SegmentValueCriteria criteria = new SegmentValueCriteria(Tag.class.getSimpleName(), false);
				criteria.addConjunction("tagrecno", tagRecnoSubList);
				int count = executor.deleteWithCriteria(criteria);
				if (log.isTraceEnabled())
					log.trace(serviceData + ", " + count + " tag rows deleted (index " + startIndex + " to " + endIndex + ")");
			}
		};
		/* delete the tagRecnos in chunks of IN clauses */
		doCriteriaWithInClause(logic, tagRecnos.size());

		// The logged record numbers are cut off at the audit limit, so a long delete list does not
		// produce an oversized audit entry.
		if (serviceData.isAuditEnabled())
			serviceData.addAuditData(TAGS + " deleted", "tagRecnos=" + CollectionUtils.toStringWithLimit(tagRecnos, getAuditLimit()));
		
	}


	/**
	 * Get tag info for a given tagTypeno and tskkeyNos and tskRecnos pairs.
	 * 
	 * @param tagTypeno
	 * @param tskKeyMap
	 * @param tskRecnoList
	 * @param tagStatFilter
	 * @return List<Tag>
	 */
	@Override
	public List<Tag> getTags(ServiceData serviceData, 
						  int tagTypeno, 
						  Map<Integer,? extends Collection<Long>> tskKeyMap,
						  Collection<Long> tskRecnoList,
						  Set<String> tagStatFilter) {

		TagServiceExecutor executor = getPersistenceExecutor(TagServiceExecutor.class); 
		int count = 0;
		// Only key numbers with a non-null, non-empty key collection are kept, and count totals
		// those entries plus the number of record numbers. For example, {1:[5,6], 2:[]} with a
		// null record list gives count 1, and only key 1 is queried.
		Map<Integer, Collection<Long>> requiredTskKeyMap = new HashMap<Integer, Collection<Long>>();
		for(Map.Entry<Integer, ? extends Collection<Long>> e : tskKeyMap.entrySet()) {
			Collection<Long> tskKeys = e.getValue();
			if(tskKeys != null && !tskKeys.isEmpty()) {
				requiredTskKeyMap.put(e.getKey(), tskKeys);
				count++;
			}
		}
		count = tskRecnoList != null ? count + tskRecnoList.size() : count;
		/* if there aren't any candidate tskKeyNos */
		if (count == 0) {
			log.info(serviceData + ", no tskKeys specified");
			// With nothing to match, the method returns an empty list without querying.
			return new ArrayList<Tag>();
		}

		/* use the given map of tskKeyNos to values and the tskRecnos */
		List<Tag> tagList = executor.getTags(tagTypeno, requiredTskKeyMap.entrySet(), tskRecnoList, tagStatFilter);
		if (log.isTraceEnabled()) {
			log.trace("Tags retrieved = " + tagList); 
		}
		return tagList;
	}
	
    /* (non-Javadoc)
     * @see com.cyrelor.hub.tag.service.TagService#deleteTags(com.cyrelor.hub.engine.logic.AuditData, java.util.Collection)
     */
    @Override
    public void deleteTags(final AuditData auditData, final Collection<Integer> tagTypenos) {
    	if (log.isDebugEnabled())
    		log.debug("Deleting instances for tagTypenos: " + tagTypenos);

    	/* This may get called with no tagTypes being provided. */
    	if (tagTypenos.isEmpty()) {
    		return;
    	}

        final TagExecutor executor = getPersistenceExecutor(TagExecutor.class,
                                                                true);
    	SegmentValueCriteria criteria = new SegmentValueCriteria(Tag.class.getSimpleName(), false);
    	// Every tag row of the given types is deleted in one statement, with no chunking as in the
    	// record-number delete.
    	criteria.addConjunction("tagtypeno", tagTypenos);
        int count = executor.deleteWithCriteria(criteria);
    	if (log.isDebugEnabled())
			log.debug(count + " tag rows deleted");

		// The audit entry goes to the AuditData passed in, not to a ServiceData as in the other
		// delete.
		if (auditData.isAuditEnabled())
			auditData.addAuditData(TAGS + " deleted", "tagTypenos=" + CollectionUtils.toStringWithLimit(tagTypenos, getAuditLimit()));
    }

}
