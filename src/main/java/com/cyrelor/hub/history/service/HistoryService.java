package com.cyrelor.hub.history.service;

import com.cyrelor.hub.engine.logic.ServiceData;
import com.cyrelor.hub.history.MemAttrRowHistory;
import com.cyrelor.hub.history.MemHeadHistory;
import com.cyrelor.hub.history.RecnoSeqnoKey;
import com.cyrelor.hub.history.RelAttrBeanHistory;
import com.cyrelor.hub.history.RelLinkHistory;
import com.cyrelor.hub.util.RecnoPairKey;
import com.cyrelor.orm.criteria.SegmentValueCriteria;

import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.EntXeia;
import madison.mpi.MemAttrRow;
import madison.mpi.RelAttrBean;
import madison.mpi.RelLink;
import madison.mpi.SegDef;
import madison.mpi.SegDefBean;

/**
 * Represents the Hub Server API for historization of Hub data. This interface
 * declares methods to retrieve historical Bean objects
 * from the history tables for the <code>MemHead</code>, <code>MemAttrRow</code>,
 * <code>RelLink</code>, and <code>RelAttrBean</code> objects.
 *
 * For all methods in this class, the transaction seqno specifies the starting point
 * in time for the requested history data. Object that are historized have an
 * <code>eff_beg_seqno</code> field less than the transaction seqno and an
 * <code>eff_end_seqno</code> field of 0 (current), or greater than the current
 * transaction seqno. All objects that pass this test are included in the resulting
 * data set.
 */
public interface HistoryService {

	/**
	 * Fields in an interface are implicitly public static final, so this String is a compile-time
	 * constant. It is inlined into every class that reads it and is visible through every
	 * implementation.
	 */
	static final String copyright = "Licensed Materials -- Property of IBM\n(c) Copyright IBM Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	

	/**
	 * Constant order fixes ordinal() values, so reordering changes any ordinal-based comparison or
	 * storage.
	 */
	enum ACTION {
		/**
		 * UPDATE specifies that the corresponding Bean object should be
		 * historized with a History Action of U.
		 */
		UPDATE,

		/**
		 * DELETE specifies that the corresponding Bean object should be
		 * historized with a History Action of D.
		 */
		DELETE
	}
	
	/**
	 * These checks take no ServiceData or seqno, unlike the retrieval methods below.
	 */
	public boolean isMemberTypeHistoryEnabled(int memberType);
	
	public boolean isAnyRelTypeHistoryEnabled();
	
	public boolean isRelTypeHistoryEnabled(int relTypeno);
	
	/**
	 * Overloads are chosen at compile time. A bare null argument matches both String and SegDef
	 * and needs a cast to compile.
	 */
	public boolean isHistoryEnabled(String segCode);
	
	public boolean isHistoryEnabled(SegDef segDef);
	

	/**
	 * Copies the argument object be associated with the specified transaction.
	 * Sets the <code>eff_beg_seqno</code> for the new object to be the 
	 * transaction <code>seqno</code>. Sets the <code>eff_end_seqno</code> for
	 * the argument object to be the transaction <code>seqno</code>. The state
	 * in the hub tables was historized due to a Hub API update or complex 
	 * update operation.
	 * 
	 * @param segDef the Bean object to copy to history
	 */
	public void historizeUpdate(ServiceData serviceData, SegDefBean segDef);
	
	/**
	 * Copies the argument object be associated with the specified transaction.
	 * Sets the <code>eff_beg_seqno</code> for the new object to be the 
	 * transaction <code>seqno</code>. Sets the <code>eff_end_seqno</code> for
	 * the argument object to be the transaction <code>seqno</code>. The state
	 * in the hub tables was historized due to a Hub API delete or complex 
	 * delete operation.
	 * 
	 * @param segDef the Bean object to copy to history
	 */
	public void historizeDelete(ServiceData serviceData, SegDefBean segDef);
	

	/**
	 * Retrieves the historical <code>MemHead</code> Bean object that represents
	 * the state of the specified member at the specified seqno.
	 * 
	 * @param memRecno the record number of the member for which the history
	 *            object is retrieved
	 * @return a <code>MemHead</code> history object or null if no history
	 *         object is present
	 */
	public MemHeadHistory getMemHead(ServiceData serviceData, long audRecno, long memRecno);
	
	
	/**
	 * Unlike getMemHead, several members are fetched in one call.
	 */
	public List<MemHeadHistory> getMemHeads(ServiceData serviceData, long audRecno, List<Long> memRecnos);

	
	/**
	 * Retrieves the historical <code>MemAttrRow</code> Bean objects that represent
	 * the state of the specified member at the specified seqno.
	 * 
	 * The returned list is in descending history date order so that the
	 * first element with a matching history effective date is the
	 * "current" value.
	 * 
	 * @param memRecnoToSrcRecno the record numbers of the members for which the history
	 *            objects are retrieved, each mapped to its source record number
	 * @return a list of <code>MemAttrRow</code> history object or an empty list 
	 *         if no history object(s) are present
	 */
	public List<MemAttrRow> getMemAttrRows(ServiceData serviceData, long audRecno, Map<Long,Integer> memRecnoToSrcRecno, Set<String> attrCodes);
	

	/**
	 * Fills the caller's map rather than returning one. Its type matches the attrRecnoToKeys
	 * parameter of getMemAttrRowHistory, so the filled map can be passed straight there.
	 */
	public void populateMemAttrRecnoToKeys(List<MemAttrRow> memAttrRows, Map<Integer, Set<RecnoSeqnoKey>> recnoToKeys);
	
	
	/**
	 * Fills the caller's map in place. Its type matches the attrRecnoToKeys parameter of
	 * getRelAttrBeanHistory.
	 */
	public void populateRelAttrRecnoToKeys(List<RelAttrBean> relAttrBeans, Map<Integer, Set<RecnoSeqnoKey>> recnoToKeys);
	

	/**
	 * Returns a list of key fields from a history MemAttrRow based on the
	 * specified parameters. This method can be called prior to actually getting
	 * history data and then by passing the returned criteria object in to
	 * getMemAttrRowHistory(*), the retrieval of that data can be optimized.
	 * 
	 * @param segCode the segment code to determine what key fields to return in
	 *            the criteria object.
	 * @param audRecno the audit record number to limit the selection by
	 * @param memRecnos the list of member record numbers to limit the selection by
	 * @param attrRecno the attribute record number to limit the selection by
	 * @return the criteria object listing key fields matching the specified
	 *         parameters
	 */
	public SegmentValueCriteria getMemAttrRowHistory(String segCode, long audRecno, List<Long> memRecnos, int attrRecno);	

	/**
	 * Retrieves the historical <code>MemAttrRow</code> Bean objects that
	 * represent the state of the specified member at the specified seqno and a
	 * list of recno's.
	 * 
	 * The returned list is in descending history date order so that the first
	 * element with a matching history effective date is the "current" value.
	 * 
	 * @param memRecnoToSrcRecno the record numbers of the members for which the history
	 *            objects are retrieved, each mapped to its source record number
	 * @return a list of <code>MemAttrRow</code> history objects
	 */
	public List<MemAttrRowHistory> getMemAttrRowHistory(ServiceData serviceData, long audRecno, Map<Integer, Set<RecnoSeqnoKey>> attrRecnoToKeys, Map<Long,Integer> memRecnoToSrcRecno, Set<String> attrCodes);
	
	
	/**
	 * The return type is a primitive long, so a missing member cannot be reported as null.
	 */
	public long getEntRecnoForMember(ServiceData serviceData, String entType, long audRecno, long memRecno);

	/**
	 * The return type is void, so results come back only through curMemRecnos and allMemRecnos.
	 * The caller must pass non-null, mutable sets and owns their contents. Being sets, each recno
	 * is held at most once.
	 */
	public void getMemRecnosForEntRecno(ServiceData serviceData, String entType, long audRecno, long entRecno, Set<Long> curMemRecnos, Set<Long> allMemRecnos);
	
	/**
	 * Unlike the void overload, this returns a List, which can hold the same recno more than once.
	 */
	public List<Long> getMemRecnosForEntRecno(ServiceData serviceData, String entType, long audRecno, long entRecno);
	
	/**
	 * Works only on the collections passed in. It takes no ServiceData or transaction time.
	 */
	public List<Long> removeMemRecnosForEntRecno(Set<Long> curMemRecnos, int totalMemRecnos, List<EntXeia> entXeias, long entRecno);	
	
	
	/**
	 * Retrieves the historical <code>RelLink</code> Bean objects that represent
	 * the state of the specified relationship instance at the specified seqno.
	 * 
	 * @param relLinkno the link number of the relationship instance for which
	 *            the history object is retrieved
	 * @return a <code>RelLink</code> history object or null if no history
	 *         object is present
	 */
	public RelLinkHistory getRelLinkHistory(ServiceData serviceData, long relLinkno, long audRecno);

	/**
	 * Returns RelLink objects rather than RelLinkHistory.
	 */
	public List<RelLink> getRelLinks(ServiceData serviceData, long entRecno, long audRecno, int relTypeno, String dirType);

	/**
	 * Unlike the single-relLinkno overload, which returns one object or null, this form returns a
	 * list. It is narrowed by recnoPairs as well as entRecno, audRecno and the relationship type.
	 */
	public List<RelLinkHistory> getRelLinkHistory(ServiceData serviceData, Set<RecnoPairKey> recnoPairs, long entRecno, long audRecno, int relTypeno, String dirType);
	

	/**
	 * Retrieves the historical <code>RelAttrBean</code> Bean objects that
	 * represent the state of the specified relationship instance at the
	 * specified seqno.
	 * 
	 * The returned list is in descending history date order so that the first
	 * element with a matching history effective date is the "current" value.
	 * 
	 * @param relLinknos the link numbers of the relationship instances for which
	 *            the history objects are retrieved
	 * @return a list of <code>RelAttrBean</code> history object or an empty
	 *         list if no history object(s) are present
	 */
	public List<RelAttrBean> getRelAttrBeans(ServiceData serviceData, long audRecno, List<Long> relLinknos, Set<String> relAttrCodes);

	/**
	 * Retrieves the historical <code>RelAttrBean</code> Bean objects that
	 * represent the state of the specified relationship instance at the
	 * specified seqno and a list of recno's.
	 * 
	 * The returned list is in descending history date order so that the first
	 * element with a matching history effective date is the "current" value.
	 * 
	 * @param relLinknos the link numbers of the relationship instances for which
	 *            the history objects are retrieved
	 * @return a list of <code>RelAttrBean</code> history object or an empty
	 *         list if no history object(s) are present
	 */
	public List<RelAttrBeanHistory> getRelAttrBeanHistory(ServiceData serviceData, long audRecno, Map<Integer, Set<RecnoSeqnoKey>> attrRecnoToKeys, List<Long> relLinknos, Set<String> relAttrCodes);
}
