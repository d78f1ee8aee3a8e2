package com.cyrelor.hub.ldap.logic;

import com.cyrelor.common.util.StringUtils;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.engine.logic.base.IxnBaseLogic;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.orm.executor.UsrHeadExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import madison.mpi.DicRow;
import madison.mpi.DicRowList;
import madison.mpi.ErrCode;
import madison.mpi.GrpHead;
import madison.mpi.RowIterator;
import madison.mpi.UsrHead;
import madison.util.ClassTest;
import madison.util.IxnArgsUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>The USR_GET_INFO_IXN base logic.</p>
 */
public class IxnUsrGetInfoLogic extends IxnBaseLogic {

	public static final String copyright = "Licensed Materials -- Property "
			+ "of Acme\n(c) Copyright Acme Inc. 2013, 2014\nUS "
			+ "Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with "
			+ "Acme Inc.";

	private static Log log = LogFactory.getLog(IxnUsrGetInfoLogic.class);

	/** Whether to maintain the last login time for each user. */
	private boolean updateLogin;

	public void setUpdateLogin(boolean updateLogin) {
		this.updateLogin = updateLogin;
	}

	public boolean getUpdateLogin() {
		return updateLogin;
	}
	
	// override the base class to require client row lists
	protected boolean decodeClientRowLists() {
		return true;
	}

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
		if (log.isDebugEnabled() && (segCodes.size() != inpSegCodes.size())) {
			log.debug(new StringBuilder("GrpXSeg-filtered segCodes to ").append(segCodes).toString());
		}
		
		UsrHead usrHead = null;


		// make sure the input DicRowList has at most one UsrHead; without one the caller's UsrHead is used
		DicRowList inpDicRows = ixnSvc.getInpDicRowList();
		RowIterator rowIt = inpDicRows.rows(new ClassTest(new UsrHead()));
		if(!rowIt.hasMoreRows()) {
			usrHead = ixnSvc.getUsrHead();
		}
		else {
			UsrHead inpUsrHead = (UsrHead) rowIt.nextRow();
			if (rowIt.hasMoreRows()) {
				int usrHeadCount = 1;
				while (rowIt.hasMoreRows()) {
					usrHeadCount ++;
					rowIt.nextRow();
				}
				throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL, 1501, new Object[] {""+usrHeadCount});
			}
		
			//Now we have the inpUsrHead and check if there exists a UsrHead with the same usrLogin ID in the database cache
			usrHead = cache.getUsrHeadForUsrLogin(inpUsrHead.getUsrLogin());	
			if (usrHead == null) {
				throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL, 1502, new Object[] {inpUsrHead.getUsrLogin()});
			}
		}
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder("ixnUsrLogin '").append(ixnSvc.getUsrLogin()).append("', usrLogin '").append(usrHead.getUsrLogin()).append("'").toString());
		}
		
		List<DicRow> unfilteredDicRows = new ArrayList<DicRow>();

		if (segCodes.contains("USRHEAD")) {
			unfilteredDicRows.add(usrHead);
		}

		for (GrpHead grpHead:ixnSvc.getGrpHeads()) {
			
			if (segCodes.contains("GRPHEAD")) {
				unfilteredDicRows.add(grpHead);
			}

			if (segCodes.contains("GRPXAPP")) {
				List<? extends DicRow> grpXList = cache.getGrpXappForGrpRecno(grpHead.getGrpRecno());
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
		}		
		
		// now, the final trickiness: filter the output dic rows by rec stat
		DicRowList outDicRows = new DicRowList();
		// get the rec stat filter
		String recStatFilter = ixnSvc.getRecStatFilter();
		for (DicRow dicRow: unfilteredDicRows) {
			if (filterDicRowByRecStat(recStatFilter, dicRow)) {
				outDicRows.addRow(dicRow);
			}
			else if (log.isTraceEnabled()) {
				log.trace(new StringBuilder("recStatFilter '").
						append(recStatFilter).append("', skipping ").
						append(dicRow).toString());
			}
		}		
		ixnSvc.setOutDicRowList(outDicRows);

		
		if (!getUpdateLogin()) {
			log.debug("Last login date/time tracking disabled");
		}
		else {
			// record the login time only when the LOGIN argument was passed
			String argsStr = ixnSvc.getArgs();
			if (IxnArgsUtil.parseArgs(argsStr).containsKey("LOGIN")) {
				if (!ixnSvc.getUsrLogin().equals(usrHead.getUsrLogin())) 
					usrHead = ixnSvc.getUsrHead();
				usrHead.setLastLogin(new Date(System.currentTimeMillis()));
				
				// trim the login name before saving
				String usrLogin = usrHead.getUsrLogin();
				if(usrLogin!=null){
					usrLogin = usrLogin.trim();
					usrHead.setUsrLogin(usrLogin);
				}
				UsrHeadExecutor executor = getPersistenceExecutor(UsrHeadExecutor.class);
				executor.update(usrHead);
				updateSegVernoForSegment("USRHEAD", ixnSvc.getLocale());
				ixnSvc.setDicDirty(true);
				if (log.isDebugEnabled()) {
					log.debug(new StringBuilder(String.valueOf(usrHead.getUsrLogin())).append("'s lastLogin time is now ").append(usrHead.getLastLogin()).toString());
				}
			}
		}
		
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(""+outDicRows.size()).
					append(" DicRow(s) returned").toString());
		}
	}
}
