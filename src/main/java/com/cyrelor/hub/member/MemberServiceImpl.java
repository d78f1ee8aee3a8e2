package com.cyrelor.hub.member;

import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.ServiceData;
import com.cyrelor.hub.engine.logic.base.BaseLogic;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.orm.criteria.Operator;
import com.cyrelor.orm.criteria.SegmentValueCriteria;
import com.cyrelor.orm.executor.MemHeadExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import madison.mpi.EntLink;
import madison.mpi.GetType;
import madison.mpi.MemAttrRow;
import madison.mpi.MemHead;
import madison.mpi.MemRow;
import madison.mpi.RowInd;
import madison.mpi.SegAttr;
import madison.mpi.SegDef;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Member Service. Use this class to construct MPI criteria used in searches against the MPI database.
 */
public class MemberServiceImpl extends BaseLogic implements MemberService {
	public static final String copyright = "Licensed Materials -- Property of IBM\n" +
			"(c) Copyright IBM Corp. 2013, 2014\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private static final Log log = LogFactory.getLog(MemberServiceImpl.class);

	/** Metadata cache */
	private MetadataCache cache;

	public void setMetadataCache(MetadataCache cache) {
		this.cache = cache;
	}

	public MetadataCache getMetadataCache() {
		return cache;
	}

	/**
	 * Apply non-DB field values to input beans.
	 * <p>
	 * @param getType get flavor
	 * @param memRows collection of mem rows
	 */
	public void applyNonDBFieldValues(GetType getType, Collection<MemRow> memRows) {
		// The cache must be set through setMetadataCache before this call. Otherwise the first
		// MemHead or MemAttrRow in the collection throws a NullPointerException.
		MetadataCache memberCache = getMetadataCache();

		for (MemRow memRow : memRows) {
			// Every row is marked IGNORE, whatever its type or get flavor.
			memRow.setRowInd(RowInd.IGNORE);
			if (getType == GetType.ASMEMBER) {
				// For ASMEMBER the entity link is cleared, so each row carries an entRecno of
				// zero.
				memRow.setEntRecno(0L);
			}
			// The MemHead and MemAttrRow checks are separate ifs, not else-if, so a row matching
			// both types gets both lookups.
			if (memRow instanceof MemHead) {
				MemHead memHead = (MemHead) memRow;
				memHead.setSrcCode(memberCache.getSrcCodeForSrcRecno(memHead.getSrcRecno()));
			}
			if (memRow instanceof MemAttrRow) {
				MemAttrRow memAttrRow = (MemAttrRow) memRow;
				SegAttr segAttr = memberCache.getSegAttrForAttrRecno(memAttrRow.getAttrRecno());
				// An unknown attrRecno is only logged. The row keeps its existing code and label,
				// and the loop goes on to the next row.
				if (segAttr != null) {
					memAttrRow.setAttrCode(segAttr.getAttrCode());
					memAttrRow.setAttrLabel(segAttr.getAttrLabel());
				} else {
					log.error("applyNonDBFieldValues: Unknown AttrRecno '" + memAttrRow.getAttrRecno() + "'");
				}
			}
		}
	}

	/**
	 * Add memRecno criteria to input SegmentValueCriteria.
	 * <p>
	 * @param result input criteria
	 * @param memRecno mem recno
	 * @return SegmentValueCriteria
	 */
	public SegmentValueCriteria addMemRecnoCriteria(SegmentValueCriteria result, long memRecno) {
		// A single recno is wrapped in a list so it goes through the same path, where a
		// one-element list becomes an EQ test.
		List<Long> memRecnos = new ArrayList<Long>();
		memRecnos.add(Long.valueOf(memRecno));
		return addMemRecnosCriteria(result, memRecnos);
	}

	/**
	 * Add list of memRecno's criteria to input SegmentValueCriteria.
	 * <p>
	 * @param result input criteria
	 * @param memRecnos list of mem recno's
	 * @return SegmentValueCriteria
	 */
	public SegmentValueCriteria addMemRecnosCriteria(SegmentValueCriteria result, List<Long> memRecnos) {
		// Exactly one recno produces an EQ conjunction; zero or several use the list form.
		// memRecnos must not be null, because size() is called on it.
		if (memRecnos.size() == 1) {
			result.addConjunction("memRecno", Operator.EQ, memRecnos.get(0));
		} else {
			result.addConjunction("memRecno", memRecnos);
		}
		return result;
	}

	/*
	 * Utility method to create SegmentValueCriteria for srcRecno/memIdnum combination.
	 */
	protected SegmentValueCriteria getMemHeadSrcIdCriteria(SegmentValueCriteria crit, int srcRecno, String memIdnum) {
		// Both conditions are added as conjunctions, so a row must match the source and the
		// identifier together.
		crit.addConjunction("srcRecno", Operator.EQ, Integer.valueOf(srcRecno));
		crit.addConjunction("memIdnum", Operator.EQ, memIdnum);
		return crit;
	}

	/**
	 * Get a member record for an input memRecno (or a combination of srcCode and memIdnum)
	 * If memRecno is non-zero, it is used, else srcCode and memIdnum are used.  If no record is found,
	 * null is returned.
	 * <p>
	 * @param serviceData service data
	 * @param memRecno member recno
	 * @param srcCode source system
	 * @param memIdnum member identifier
	 * @return MemHead bean
	 * @throws EngineLogicException
	 */
	public MemHead getMemHead(ServiceData serviceData, long memRecno, String srcCode, String memIdnum) throws EngineLogicException {

		SegmentValueCriteria crit = new SegmentValueCriteria(MemHead.class.getSimpleName());

		// A recno of zero means none was given, so the lookup falls back to srcCode and memIdnum.
		if (memRecno != 0) {
			crit = addMemRecnoCriteria(crit, memRecno);
		} else {
			// srcCode is resolved through the cache on serviceData, not through this class's
			// metadata cache.
			int srcRecno = serviceData.getCache().getSrcRecno(srcCode);
			crit = getMemHeadSrcIdCriteria(crit, srcRecno, memIdnum);
		}

		List<MemHead> results = getPersistenceExecutor(MemHeadExecutor.class).list(crit);

		if (results.isEmpty()) {
			return null;
		}

		// If several rows match, only the first is returned; the criteria set no ordering.
		return results.get(0);
	}

	/**
	 * get a list of MemHead records.
	 * The recnos are queried in batches through doCriteriaWithInClause.
	 * <p>
	 * @param serviceData service data
	 * @param memRecnos Member recno's
	 * @return list of mem head
	 * @throws EngineLogicException
	 */
	public List<MemHead> getMemHeads(ServiceData serviceData, final List<Long> memRecnos) throws EngineLogicException {
		final List<MemHead> results = new ArrayList<MemHead>();

		final MemHeadExecutor executor = getPersistenceExecutor(MemHeadExecutor.class);

		InClauseLogic memHeadGetLogic = new InClauseLogic() {

			public void execute(int start, int end) {
				// subList is a view backed by the caller's list, so that list must not change size
				// while batches run. start is inclusive and end is exclusive.
				List<Long> memRecnoSubList = memRecnos.subList(start, end);

				SegmentValueCriteria criteria = new SegmentValueCriteria(MemHead.class.getSimpleName());
				criteria = addMemRecnosCriteria(criteria, memRecnoSubList);
				if (log.isTraceEnabled()) {
					log.trace("MemHead.criteria=" + criteria.toString());
				}
				List<MemHead> list = executor.list(criteria);
				// Each batch appends to the shared results list, so rows arrive in batch order.
				results.addAll(list);
			}
		};

		// The full size is passed, and the batch boundaries come back as the start and end
		// arguments to execute.
		doCriteriaWithInClause(memHeadGetLogic, memRecnos.size());

		return results;
	}

	/**
	 * Build a criteria for the attribute rows of the given segment, restricted to the given member recnos
	 * and attribute recno.
	 * <p>
	 * @param serviceData service data
	 * @param segDef seg def
	 * @param memRecnos Member recno's
	 * @param attrRecno attr recno
	 * @return criteria
	 */
	public SegmentValueCriteria getMemAttrRowsCriteria(ServiceData serviceData, SegDef segDef, List<Long> memRecnos, int attrRecno) {
		SegmentValueCriteria result = new SegmentValueCriteria(segDef);
		result = addMemRecnosCriteria(result, memRecnos);
		// The attrRecno test is ANDed with the member recno restriction, so only rows that meet
		// both are selected.
		result.addConjunction("attrRecno", Operator.EQ, Integer.valueOf(attrRecno));

		return result;
	}

	public SegmentValueCriteria getEntRowsCriteria(ServiceData serviceData, String entType, String segCode, List<Long> memRecnos) {
		SegmentValueCriteria result = new SegmentValueCriteria(segCode);
		result = addMemRecnosCriteria(result, memRecnos);
		return result;
	}

	/**
	 * Get a criteria to find all EntLinks whose current ent recno is the given one.
	 * 
	 * @param serviceData gateway service data
	 * @param entType entity type
	 * @param entRecno ent recno to match against curEntRecno
	 * @return criteria
	 */
	public SegmentValueCriteria getEntLinksCriteria(ServiceData serviceData, String entType, long entRecno) {
		SegmentValueCriteria result = new SegmentValueCriteria(EntLink.class.getSimpleName());
		result.addConjunction("curEntRecno", Operator.EQ, Long.valueOf(entRecno));
		return result;
	}
}
