package com.cyrelor.hub.member;

import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.ServiceData;
import com.cyrelor.orm.criteria.SegmentValueCriteria;

import java.util.Collection;
import java.util.List;

import madison.mpi.GetType;
import madison.mpi.MemHead;
import madison.mpi.MemRow;
import madison.mpi.SegDef;

/**
 * Member Service.
 */
public interface MemberService {
	public static final String copyright = "Licensed Materials -- Property of IBM\n" +
			"(c) Copyright IBM Corp. 2013, 2014\n" +
			"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Apply non-DB field values to input beans.
	 * <p>
	 * @param getType get flavor
	 * @param memRows collection of mem rows
	 */
	void applyNonDBFieldValues(GetType getType, Collection<MemRow> memRows);


	/**
	 * Add memRecno criteria to input SegmentValueCriteria.
	 * <p>
	 * @param result input criteria
	 * @param memRecno mem recno
	 * @return SegmentValueCriteria
	 */
	SegmentValueCriteria addMemRecnoCriteria(SegmentValueCriteria result, long memRecno);


	/**
	 * Add list of memRecno's criteria to input SegmentValueCriteria.
	 * <p>
	 * @param result input criteria
	 * @param memRecnos list of mem recno's
	 * @return SegmentValueCriteria
	 */
	SegmentValueCriteria addMemRecnosCriteria(SegmentValueCriteria result, List<Long> memRecnos);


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
	MemHead getMemHead(ServiceData serviceData, long memRecno, String srcCode, String memIdnum) throws EngineLogicException;


	/**
	 * get a list of MemHead records.
	 * <p>
	 * @param serviceData service data
	 * @param memRecnos Member recno's
	 * @return list of mem head
	 * @throws EngineLogicException
	 */
	List<MemHead> getMemHeads(ServiceData serviceData, List<Long> memRecnos) throws EngineLogicException;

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
	SegmentValueCriteria getMemAttrRowsCriteria(ServiceData serviceData, SegDef segDef, List<Long> memRecnos, int attrRecno);

	/**
	 * The shown implementation builds the criteria on the segment named by segCode and restricts
	 * it to the given member recnos; one recno becomes an equality test, several become a list
	 * test.
	 */
	SegmentValueCriteria getEntRowsCriteria(ServiceData serviceData, String entType, String segCode, List<Long> memRecnos);

	/**
	 * The shown implementation matches EntLink rows whose curEntRecno equals entRecno and adds no
	 * other condition.
	 */
	SegmentValueCriteria getEntLinksCriteria(ServiceData serviceData, String entType, long entRecno);


}
