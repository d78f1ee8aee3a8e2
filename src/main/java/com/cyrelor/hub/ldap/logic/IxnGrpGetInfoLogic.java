/*
 * Answers a request for one group's dictionary rows. It requires exactly one GrpHead in the input,
 * swaps it for the cached GrpHead with the same name, then gathers rows for each requested segment
 * code that survives the groups' GrpXSeg filtering. For USRHEAD it asks the WebSphere user
 * registry for the group's members and maps them to cached UsrHead rows. Every gathered row then
 * passes through the record-status filter before being set as the output list.
 */
package com.cyrelor.hub.ldap.logic;

import com.cyrelor.common.util.StringUtils;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.engine.logic.base.IxnBaseLogic;
import com.cyrelor.hub.ldap.LdapUtils;
import com.cyrelor.hub.metadata.MetadataCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import madison.mpi.DicRow;
import madison.mpi.DicRowList;
import madison.mpi.ErrCode;
import madison.mpi.GrpHead;
import madison.mpi.RowIterator;
import madison.util.ClassTest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IxnGrpGetInfoLogic extends IxnBaseLogic {
	
	public static final String copyright = "Licensed Materials -- Property "
			+ "of Acme\n(c) Copyright Acme Inc. 2013, 2014\nUS "
			+ "Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with "
			+ "Acme Inc.";
	
	private static Log log = LogFactory.getLog(IxnGrpGetInfoLogic.class);
	
	// override the base class to require client row lists
	protected boolean decodeClientRowLists() {
		return true;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void doExecute(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {

		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder("segCodeFilter ").append(ixnSvc.getSegCodeFilter()).toString());
		}

		// get the reference to the metadata cache
		MetadataCache cache = ixnSvc.getCache();

		// first get the list of segment codes that was passed in
		Collection<String> inpSegCodes = StringUtils.getStrings(ixnSvc.getSegCodeFilter().toUpperCase(), ",", false);
		// filter the segment codes by the groups' GrpXSeg rows
		Collection<String> segCodes = getFilteredSegCodes(cache, ixnSvc.getGrpHeads(), inpSegCodes);
		// Logs only when GrpXSeg filtering actually removed codes, detected by the size drop.
		if (log.isDebugEnabled() && (segCodes.size() != inpSegCodes.size())) {
			log.debug(new StringBuilder("GrpXSeg-filtered segCodes to ").append(segCodes).toString());
		}
		
		GrpHead inpGrpHead = null;

		// make sure the input DicRowList has only one GrpHead and take that GrpHead
		GrpHead grpHead = null;
		int grpHeadCount = 0;
		DicRowList inpDicRows = ixnSvc.getInpDicRowList();
		// The ClassTest restricts iteration to GrpHead rows, so other row types in the input are
		// ignored.
		RowIterator rowIt = inpDicRows.rows(new ClassTest(new GrpHead()));
		// Counts all GrpHead rows and keeps the last one, which is used only when the count is
		// exactly one.
		while (rowIt.hasMoreRows()) {
			grpHeadCount ++;
			inpGrpHead = (GrpHead) rowIt.nextRow();
		}
		// For example, zero or two input GrpHeads raise error 1701, with the count passed as text.
		if (grpHeadCount != 1) {
			throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL, 1701, new Object[] {""+grpHeadCount});
		}
		
		//Now we have the inpGrpHead and check if there exists a GrpHead with the same group name in the database cache
		grpHead = cache.getGrpHeadForGrpName(inpGrpHead.getGrpName());
		// Only the group name is taken from the input row; an unknown name raises error 1702 with
		// that name.
		if (grpHead == null) {
			throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL, 1702, new Object[] {inpGrpHead.getGrpName()});
		}
		
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder("grpName '").append(grpHead.getGrpName()).append("'").toString());
		}
		
		List<DicRow> unfilteredDicRows = new ArrayList<DicRow>();

		// The codes were upper-cased above, so these matches are case-insensitive; the order of
		// these checks sets the order of the output rows.
		if (segCodes.contains("GRPHEAD")) {
			unfilteredDicRows.add(grpHead);
		}

		if (segCodes.contains("GRPXAPP")) {
			List<? extends DicRow> grpXList = cache.getGrpXappForGrpRecno(grpHead.getGrpRecno());
			// A null list from the cache means the group has no such rows, so nothing is added.
			if (grpXList != null) unfilteredDicRows.addAll(grpXList);
		}
		
		if (segCodes.contains("GRPXCVW")) {
			List<? extends DicRow> grpXList = cache.getGrpXcvwForGrpRecno(grpHead.getGrpRecno());
			if (grpXList != null) unfilteredDicRows.addAll(grpXList);
		}
		
		if (segCodes.contains("GRPXIXN")) {
			List<? extends DicRow> grpXList = cache.getGrpXixnForGrpRecno(grpHead.getGrpRecno());
			if (grpXList != null) unfilteredDicRows.addAll(grpXList);
		}

		if (segCodes.contains("GRPXSEG")) {
			List<? extends DicRow> grpXList = cache.getGrpXsegForGrpRecno(grpHead.getGrpRecno());
			if (grpXList != null) unfilteredDicRows.addAll(grpXList);
		}

		if (segCodes.contains("USRHEAD")) {
			
			List<String> userNames = new ArrayList<String>();
			// Any registry failure is swallowed and logged only at trace level, so USRHEAD then
			// adds no rows instead of failing the request.
			try {
				// Registry names come back shortened, e.g. "cn=user1,o=org,c=us" becomes "user1",
				// and are matched against cached login names.
				userNames.addAll(LdapUtils.getInitiateGroupUsers(grpHead.getGrpName()));
			} catch (Exception e) {
				// Exception happened, log and continue
				if (log.isTraceEnabled()) {
					log.trace(new StringBuilder("Exception happened when getting users from groupName '").append(grpHead.getGrpName()).append("'.").toString(), e);				
				}
			}

			for (String userName:userNames) {
				Object usrHead = cache.getUsrHeadForUsrLogin(userName);
				// Members without a cached UsrHead are dropped.
				if (usrHead != null) {
					unfilteredDicRows.add((DicRow) usrHead);
				}
				else {
					if (log.isTraceEnabled()) {
						log.trace(new StringBuilder("No UsrHead found corresponding to userName '").append(userName).append("'.").toString());
					}
				}
			}
		}
		
		// now, the final trickiness: filter the output dic rows by rec stat
		DicRowList outDicRows = new DicRowList();
		// get the rec stat filter
		String recStatFilter = ixnSvc.getRecStatFilter();
		for (DicRow dicRow: unfilteredDicRows) {
			// Only rows accepted by the inherited record-status check are copied to the output.
			if (filterDicRowByRecStat(recStatFilter, dicRow)) {
				outDicRows.addRow(dicRow);
			}
			else if (log.isTraceEnabled()) {
				log.trace(new StringBuilder("recStatFilter '").
						append(recStatFilter).append("', skipping ").
						append(dicRow).toString());
			}
		}		
		// The output list is set even when empty.
		ixnSvc.setOutDicRowList(outDicRows);

		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(""+outDicRows.size()).
					append(" DicRow(s) returned").toString());
		}
	}
}
