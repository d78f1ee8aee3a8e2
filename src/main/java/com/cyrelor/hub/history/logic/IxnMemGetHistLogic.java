/*
 * Answers a member history request as of one audit record number (audRecno). It validates the
 * criteria, then collects MEMHEAD rows for either one member or every member of an entity, and
 * finally appends historized attribute rows filtered by segment codes and record status. doExecute
 * takes the criteria from the interaction's argument array and may switch the audit mode to
 * AUDHEAD for an audited composite view. It then calls search and stores the resulting MemRowList
 * as the result args. Around encoding and the pre/post handlers, that list is moved into and back
 * out of the interaction's out member row list.
 */
package com.cyrelor.hub.history.logic;

import com.cyrelor.api.util.RowListHelper;
import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.engine.logic.ServiceData;
import com.cyrelor.hub.history.MemAttrRowHistory;
import com.cyrelor.hub.history.MemHeadHistory;
import com.cyrelor.hub.history.RecnoSeqnoKey;
import com.cyrelor.hub.history.service.HistoryService;
import com.cyrelor.hub.metadata.MetadataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import madison.mpi.AudMode;
import madison.mpi.CvwHead;
import madison.mpi.EntType;
import madison.mpi.ErrCode;
import madison.mpi.GetType;
import madison.mpi.MemAttrRow;
import madison.mpi.MemGetHistCriteria;
import madison.mpi.MemHead;
import madison.mpi.MemRow;
import madison.mpi.MemRowList;
import madison.mpi.SrcHead;
import madison.util.GetterException;
import madison.util.SetterException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service handler for invoking the Service Orchestration Engine to get member-level
 * history.  Configure for: MEMGETHIST.
 */
public class IxnMemGetHistLogic extends IxnHistoryBaseLogic {
    
    public static final String copyright = "Licensed Materials -- Property of IBM\n" + "(c) Copyright IBM Corp. 2013, 2014\n" + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    private static final Log log = LogFactory.getLog(IxnMemGetHistLogic.class);
    
    /**
     * Execute a search based on the given criteria; return a MemRowList.
     */
    public MemRowList search(MemGetHistCriteria criteria, ServiceData serviceData) {
        // The guard keeps the criteria string from being built unless debug logging is on.
        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder("criteria [").append(criteria).append("]").toString());
        }
        
        // validate the criteria
        try {
            validateCriteria(
                serviceData.getCache(), 
                serviceData.getLocale(), 
                criteria);
        } catch (EngineLogicException e) {
            // Only a generic message is logged here; the same EngineLogicException is rethrown to
            // the caller unchanged.
            log.error("Invalid criteria. Enable DEBUG logging for more details.");
            throw e;
        }
        
        // audit data
        if (isAuditEnabled()) {
            // The audit text starts with audRecno and then has the member criteria appended by
            // getAuditData; it is only built when auditing is enabled.
            serviceData.addAuditData(null, getAuditData(
                serviceData.getCache(), 
                criteria));
        }
        
        // The entity type code is resolved to its cached EntType and then to the member type
        // number. Every later head lookup and attribute-code lookup depends on that number.
        EntType entTypeObj = serviceData.getCache().getEntType(criteria.getEntType());
        int memTypeno = serviceData.getCache().getMemTypenoForEntTypeno(entTypeObj.getEntTypeno());
        // Heads are added first and attribute rows are appended after them.
        // getAttributesForMembers casts every row already in this list to MemHead, so nothing else
        // may be added before it runs.
        List<MemRow> memRows = new ArrayList<MemRow>();
        
        // get the history for the member tables
        if (criteria.getGetType() == GetType.ASMEMBER) {
             // Adds at most one head. If getType is neither ASMEMBER nor ASENTITY, the list stays
             // empty, the attribute step returns at once, and an empty MemRowList is returned.
             getMemberHistory(serviceData, criteria, memTypeno, memRows);
        } else if (criteria.getGetType() == GetType.ASENTITY) {
            getEntityHistory(serviceData, criteria, memTypeno, memRows);
        }
        
        // get history for n-level attribute tables
        getAttributesForMembers(
            serviceData, 
            memTypeno, 
            criteria.getAudRecno(), 
            criteria.getSegAttrFilter(),
            criteria.getRecStatFilter(),
            memRows);
        
        // apply non-db field values
        getMemService().applyNonDBFieldValues(criteria.getGetType(), memRows);

        // set existing auditable info on the rows
        setExistingAuditableInfoOnRows(serviceData, memRows);
     
        // return what ever was found, possibly an empty list
        MemRowList result = RowListHelper.convertListToMemRowList(memRows);
        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder("")
                .append(result.size())
                .append(" results")
                .toString());
        }
        if (log.isTraceEnabled()) {
            RowListHelper.traceRowList("doExecute results", log, result.rows(), 100);
        }
        
        return result;
    }

    /**
     * Entry point for MEMGETHIST. It builds the criteria, adjusts the audit mode, runs search and
     * publishes its result as the interaction's result args.
     */
    protected void doExecute(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {
        // get the custom logic arg object
        Args args = initArgs(ixnSvc);
        // initArgs takes the criteria from the first element of the argument array.
        MemGetHistCriteria criteria = args.getMemGetHistCriteria();
        
        // Switch auditmode to audhead if applicable
        String cvwName = criteria.getCvwName();
        // A null or empty view name leaves the view name and audit mode of the interaction
        // untouched.
        if (cvwName!=null && cvwName.length()>0) {
            ixnSvc.setCvwName(criteria.getCvwName());
            CvwHead cvwHead = ixnSvc.getCache().getCvwHead(cvwName);
            // The switch happens only when the view is found in the cache, has a non-zero audit
            // level and the mode is not already AUDHEAD. It is done before the EngineLogicData
            // wrapper is created and search runs.
            if (cvwHead != null && cvwHead.getAudLevel()!=0 && ixnSvc.getAudMode() != AudMode.AUDHEAD) {
                ixnSvc.setAudMode(AudMode.AUDHEAD);
            }
        }
        
        ServiceData serviceData = new EngineLogicData(ixnSvc);
        
        // delegate to search method
        MemRowList result = search(criteria, serviceData);
        
        // set perf info
        if (isTimerEnabled()) {
            // Records the row count for timing, for example "MEMROWS=7" when seven heads and
            // attribute rows were returned.
            ixnSvc.setTimerData(new StringBuilder("MEMROWS=")
                .append(result.size())
                .toString());
        }
        
        // set API result object
        ixnSvc.setResultArgsExt(result);
    } 
    
    /**
     * Add a convenience method to validate the criteria. 
     */
    protected void validateCriteria(MetadataCache cache, Locale locale, MemGetHistCriteria criteria) 
    throws EngineLogicException {
        // Member criteria are checked first, with null for the first argument. Then the recstat
        // filter is checked, and last audRecno.
        validateMemberCriteria(
            cache, 
            locale, 
            null, 
            criteria.getGetType(), 
            criteria.getEntType(), 
            criteria.getCvwName(), 
            criteria.getEntRecno(),
            criteria.getMemRecno(), 
            criteria.getSrcCode(), 
            criteria.getMemIdnum());
        validateRecStatFilter(
            locale, 
            criteria.getRecStatFilter());
        // audRecno must be positive. For example, 0 or -5 fails with error 8600 carrying the given
        // value.
        if (criteria.getAudRecno() <= 0) {
            throw new EngineLogicException(
                locale, 
                ErrCode.EINVAL, 
                8600, 
                new Object[] { criteria.getAudRecno() });
        }
    }
    
    /**
     * Validate the recstat filter. 
     */
    protected void validateRecStatFilter(Locale locale, String recStatFilter) {
        // A null result means every status is accepted, so the loop is skipped.
        Set<String> recStats = this.getRecStats(recStatFilter);
        if(recStats != null) {
            for(String recstat : recStats) {
                // A token passes when it occurs within the text "A,I,D,S", so the single codes A,
                // I, D and S pass. For example, "A,X" fails on "X".
                if("A,I,D,S".contains(recstat)){
                    continue;
                }
                // The first unaccepted token throws error 8647, which names the whole filter
                // string, not the token.
                throw new EngineLogicException(
                    locale, 
                    ErrCode.EINVAL, 
                    8647, 
                    new Object[] { recStatFilter });
            }
        }
    }
    
    /**
     * Get the set of recstats. Return null if filter is null, empty
     * or is 'A,I,D,S'
     */
    protected Set<String> getRecStats(String recStatFilter) {
        // The full list "A,I,D,S" is treated like no filter. A different order such as "D,A,I,S"
        // still goes through the split and yields the same four codes.
        if(recStatFilter == null || recStatFilter.length() == 0 || recStatFilter.equals("A,I,D,S")){
            return null;
        }
        
        Set<String> recStats = new HashSet<String>();
        // Tokens are split on commas without trimming, so "A, I" yields "A" and " I". Duplicate
        // tokens collapse in the set.
        String[] recStatArray = recStatFilter.split(",");
        for(String recStat : recStatArray){
            recStats.add(recStat);
        }
        
        return recStats;
    }
    
    protected String getAuditData(MetadataCache cache, MemGetHistCriteria criteria){
        StringBuilder data = new StringBuilder();
        // For example, audRecno 42 starts the text with "audRecno=42, ", and getMemberAuditData
        // appends the member fields to the same builder.
        data.append("audRecno=").append(criteria.getAudRecno()).append(", ");
        data = this.getMemberAuditData(
            data, 
            null, 
            criteria.getGetType(), 
            criteria.getEntType(), 
            criteria.getCvwName(),
            criteria.getEntRecno(), 
            criteria.getMemRecno(), 
            criteria.getSrcCode(),
            criteria.getMemIdnum());
        return data.toString();
    }

    protected Args initArgs(EngineLogicIxnSvc ixnSvc) {
        // The argument object must be an Object array whose first element is the
        // MemGetHistCriteria.
        Object[] argsExt = (Object[]) ixnSvc.getArgsExt();
        Args args = new Args();
        args.setMemGetHistCriteria((MemGetHistCriteria) argsExt[0]);
        return args;
    }
    
    /**
     * Holder for the decoded interaction arguments; only the criteria are carried.
     */
    protected static class Args {
        private MemGetHistCriteria criteria = null;
        public MemGetHistCriteria getMemGetHistCriteria(){
            return criteria;
        }
        public void setMemGetHistCriteria(MemGetHistCriteria criteria){
            this.criteria = criteria;
        }
    }
    
    /**
     * Get the history for MEMHEAD. Find the member by member recno, or by source code and id number,
     * and add its MEMHEAD as of audRecno to memRows.
     */
    protected void getMemberHistory(ServiceData serviceData, MemGetHistCriteria criteria, int memTypeno, List<MemRow> memRows) 
    throws EngineLogicException {
        // findAndValidateMemHead locates the member's head from memRecno, or from source code and
        // id number. The head returned is then compared against audRecno.
        String entType = criteria.getEntType();
        long audRecno = criteria.getAudRecno();
        
        // need to find the memhead bean
        MemHead mh = findAndValidateMemHead(
            serviceData, 
            memTypeno, 
            entType, 
            audRecno, 
            criteria.getMemRecno(), 
            criteria.getSrcCode(), 
            criteria.getMemIdnum());
        
        HistoryService historySvc = getHistoryService();
        // A head modified after audRecno must be replaced by its historical image. For example,
        // maudRecno 120 with audRecno 100 fetches history as of 100, while maudRecno 90 keeps the
        // head as found.
        if (mh.getMaudRecno() > audRecno) {
            MemHeadHistory mhh = historySvc.getMemHead(
                serviceData, 
                audRecno, 
                mh.getMemRecno());
            if (mhh == null) {
                // Which error is raised depends on how the member was identified: 8621 carries
                // audRecno and memRecno, and 8622 carries only audRecno when source code and id
                // number were used.
                if (criteria.getMemRecno() != 0) {
                    // we searched with a memRecno that does not have history older than audRecno
                    throw new EngineLogicException(
                        serviceData.getLocale(), 
                        ErrCode.EINVAL, 
                        8621, 
                        new Object[] { String.valueOf(criteria.getAudRecno()), String.valueOf(criteria.getMemRecno()) });
                } else {
                    if (log.isTraceEnabled()) {
                        log.trace(new StringBuilder("At audRecno ")
                            .append(criteria.getAudRecno())
                            .append(", Member not found for SrcCode ")
                            .append(criteria.getSrcCode())
                            .append(" and MemIdnum ")
                            .append(criteria.getMemIdnum()));
                    }
                    throw new EngineLogicException(
                        serviceData.getLocale(), 
                        ErrCode.EINVAL, 
                        8622, 
                        new Object[] { String.valueOf(criteria.getAudRecno()) });
                }
            } 
            mh = mhh.toApiBean();
        }
        // Exactly one head is added on success.
        memRows.add(mh);
    }
    
    /**
     * Get the history for ENTITIES. Either retrieve by entity recno or 
     * use a search filter on the member tables to find the entity. 
     */
    protected void getEntityHistory(ServiceData serviceData, MemGetHistCriteria criteria, int memTypeno, List<MemRow> memRows) 
    throws EngineLogicException {
        String entType = criteria.getEntType();
        long audRecno = criteria.getAudRecno();
        // A non-zero entRecno in the criteria is used directly, and the member lookup is skipped.
        long entRecno = criteria.getEntRecno();
        
        // Get the ENTRECNO if it wasn't provided
        if (entRecno == 0) {
            // need to find entrecno
            MemHead mh = this.findAndValidateMemHead(
                serviceData, 
                memTypeno, 
                entType, 
                audRecno, 
                criteria.getMemRecno(), 
                criteria.getSrcCode(), 
                criteria.getMemIdnum());
            // The member's entity is resolved as of audRecno, not from the current head. A result
            // of 0 means no entity was found at that point.
            entRecno = this.getEntRecnoForMember(
                serviceData, 
                entType, 
                audRecno, 
                mh.getMemRecno());
            // As in getMemberHistory, error 8628 is raised for a memRecno search and 8629 for a
            // source code and id number search.
            if (entRecno == 0) {
                if (criteria.getMemRecno() != 0) {
                    // we searched with a memRecno that does not have history older than audRecno
                    throw new EngineLogicException(
                        serviceData.getLocale(), 
                        ErrCode.EINVAL, 
                        8628, 
                        new Object[] { String.valueOf(audRecno), String.valueOf(criteria.getMemRecno()) });
                } else {
                    if (log.isTraceEnabled()) {
                        log.trace(new StringBuilder("At audRecno ")
                            .append(audRecno)
                            .append(", EntRecno not found for SrcCode ")
                            .append(criteria.getSrcCode())
                            .append(" and MemIdnum ")
                            .append(criteria.getMemIdnum()));
                    }
                    throw new EngineLogicException(
                        serviceData.getLocale(), 
                        ErrCode.EINVAL, 
                        8629, 
                        new Object[] { String.valueOf(audRecno) });
                }
            } 
        }

        // Given the ENTRECNO, we must find all matching MEMRECNO's
        List<Long> memRecnos = this.getHistoryService().getMemRecnosForEntRecno(
            serviceData, 
            entType, 
            audRecno, 
            entRecno);
        // An entity with no members at audRecno fails with 8630 rather than returning an empty
        // list.
        if (memRecnos.isEmpty()) {
            // no members found for the entity at audRecno
            throw new EngineLogicException(
                serviceData.getLocale(), 
                ErrCode.EINVAL, 
                8630, 
                new Object[] { String.valueOf(audRecno), String.valueOf(entRecno) });
        } else {
            // The current heads for the entity's members are loaded first, so that only the
            // members changed since audRecno need a history lookup.
            List<MemHead> memHeads = findAndValidateMemHeads(
                serviceData, 
                memTypeno, 
                entType, 
                audRecno, 
                memRecnos);
            List<Long> historyMemRecnos = new ArrayList<Long>();
            for (MemHead memHead : memHeads) {
                // Heads last modified at or before audRecno are used as they are. The rest are
                // collected so their history can be fetched in one batch. Every added head gets
                // the resolved entRecno set explicitly.
                if (memHead.getMaudRecno() <= audRecno) {
                    memHead.setEntRecno(entRecno);
                    memRows.add(memHead);
                } else {
                    historyMemRecnos.add(memHead.getMemRecno());
                }
            }
            
            // get any history for memheads updated after the auditable in the query
            if (!historyMemRecnos.isEmpty()) {
                // Only heads returned by this batch call are added; each is converted to an API
                // bean and tagged with entRecno.
                List<MemHeadHistory> historyMemHeads = this.getHistoryService().getMemHeads(
                    serviceData, 
                    audRecno, 
                    historyMemRecnos);
                for(MemHeadHistory mhh: historyMemHeads){
                    MemHead memHead = mhh.toApiBean();
                    memHead.setEntRecno(entRecno);
                    memRows.add(memHead);
                }
            }
        }
    }
    
    /**
     * Delegate to the history service to get ENTRECNO. 
     */
    protected long getEntRecnoForMember(ServiceData serviceData, String entType, long audRecno, long memRecno) {
        // Thin delegate to the history service; it is kept as a separate method so it can be
        // overridden.
        HistoryService historySvc = getHistoryService();
        return historySvc.getEntRecnoForMember(serviceData, entType, audRecno, memRecno);
    }
    
    /**
     * Get the attribute history for the list of members. Filter on the member attribute's 
     * recstat, if set.
     */
    protected void getAttributesForMembers(ServiceData serviceData, int memTypeno, long audRecno, String segAttrFilter, String recStatFilter,  List<MemRow> memRows ) {
        // With no heads there is nothing to attach attributes to.
        if (memRows.isEmpty()) {
            return;
        }
        Set<String> attrCodes = null;
        // A blank segment filter leaves attrCodes null, so no attribute rows are added at all. The
        // same happens when the filter resolves to no historized codes.
        if (!StringUtils.isBlank(segAttrFilter)) {
            attrCodes = getHistorizedMemAttrCodes(serviceData, memTypeno, segAttrFilter);
        }
        if(attrCodes != null && !attrCodes.isEmpty()){
            
            HistoryService historySvc = getHistoryService();
            
            // map each member recno to its source recno and entity recno
            Map<Long, Integer> memRecnoToSrcRecno = new HashMap<Long, Integer>();
            Map<Long, Long> memRecnoToEntRecno = new HashMap<Long, Long>();
            // Both maps are keyed by memRecno. The source map scopes the attribute queries, and
            // the entity map later stamps entRecno onto each attribute row.
            for (MemRow memRow : memRows) {
                memRecnoToSrcRecno.put(
                    memRow.getMemRecno(), 
                    ((MemHead) memRow).getSrcRecno());
                memRecnoToEntRecno.put(
                    memRow.getMemRecno(), 
                    memRow.getEntRecno());
            }
            
            // get all of the MEMATTRROW rows for the given memRecnos
            Map<Integer, Set<RecnoSeqnoKey>> attrRecnoToKeys = new HashMap<Integer, Set<RecnoSeqnoKey>>();
            // Loads the attribute rows for these members as of audRecno, limited to the historized
            // codes.
            List<MemAttrRow> memAttrRows = historySvc.getMemAttrRows(
                serviceData, 
                audRecno, 
                memRecnoToSrcRecno, 
                attrCodes);
            if (!memAttrRows.isEmpty()) {
                // Keys are taken from the current rows before the recstat filter is applied, so
                // the history lookup sees every row's key whatever its status.
                historySvc.populateMemAttrRecnoToKeys(
                    memAttrRows, 
                    attrRecnoToKeys);
            }
            
            // filter on recstat, if set
            Set<String> recStats = this.getRecStats(recStatFilter);
            // The filter is applied separately to the current rows here and to the history rows
            // below, because the key map was already built from the unfiltered rows.
            if(recStats != null){
                List<MemAttrRow> filteredMemAttrRows = new ArrayList<MemAttrRow>();
                for(MemAttrRow memAttrRow : memAttrRows){
                    if(recStats.contains(memAttrRow.getRecStat())){
                        filteredMemAttrRows.add(memAttrRow);
                    }
                }
                // A new list replaces the original, so the rows dropped by the filter are gone
                // before history rows are appended.
                memAttrRows = filteredMemAttrRows;
            }
            
            // add the attribute rows from history
            List<MemAttrRowHistory> historyRows = historySvc.getMemAttrRowHistory(
                serviceData, 
                audRecno, 
                attrRecnoToKeys, 
                memRecnoToSrcRecno,
                attrCodes); 
            // History rows get the same recstat filter as the current rows before being converted
            // and appended.
            for (MemAttrRowHistory historyRow : historyRows) {
                if(recStats != null && !recStats.contains(historyRow.getRecStat())){
                    continue;
                }
                memAttrRows.add(historyRow.toApiBean());
            }
            
            try {
                for (MemAttrRow memAttrRow : memAttrRows) {
                    // Each attribute row takes the entRecno of its owning head, looked up by
                    // memRecno.
                    memAttrRow.setEntRecno(
                        memRecnoToEntRecno.get(
                            memAttrRow.getMemRecno()));
                    
                    //MEMAPPT, MEMIDENT return infSrcCode which is a virtual field that points to src.srccode
                    String infSrcRecnoFldName = null;
                    String virtualSrcCodeFldName = null;
                    // Only memident and memappt rows carry a source recno field whose code is
                    // copied into a virtual issuer field. Segment codes are compared without
                    // regard to case.
                    if(memAttrRow.getRowSegCode().equalsIgnoreCase("memident")){
                        infSrcRecnoFldName = "idsrcrecno";
                        virtualSrcCodeFldName = "idissuer";
                    }else 
                    if(memAttrRow.getRowSegCode().equalsIgnoreCase("memappt")){
                        infSrcRecnoFldName = "apsrcrecno";
                        virtualSrcCodeFldName = "apissuer";
                    }
                    
                    //For MEMAPPT, MEMIDENT set the virtual issuer field to the source code
                    //of the source recno stored in either idsrcrecno or apsrcrecno
                    if(infSrcRecnoFldName != null){
                        int srcRecno = memAttrRow.getInt(infSrcRecnoFldName);
                        // If the source recno is not in the cache, the issuer field is left as
                        // read.
                        SrcHead infSrcHead = serviceData.getCache().getSrcHead(srcRecno);
                        if(infSrcHead != null){
                            memAttrRow.setString(virtualSrcCodeFldName,infSrcHead.getSrcCode());
                        }
                    }
                }
            } catch (GetterException ex) {
                // Field access failures are logged and rethrown as unchecked exceptions, which
                // ends the whole search.
                log.error(ex);
                throw new RuntimeException(ex);
            } catch (SetterException ex) {
                log.error(ex);
                throw new RuntimeException(ex);
            }
            // Attribute rows go after all heads in the returned list.
            memRows.addAll(memAttrRows);
        }
    }
    
    /**
     * Set the out memrowlist from the result args when a view name is set,
     * before encoding.
     */
    @Override
    protected void doServerMsgEncoding(final EngineLogicIxnSvc ixnSvc) throws EngineLogicException {
        // The result is copied into the out member row list only when a non-empty view name is
        // set, before the superclass encodes it.
        if( (ixnSvc.getViewName() != null) && (ixnSvc.getViewName().length() > 0) ) {
            ixnSvc.setOutMemRowList((MemRowList) ixnSvc.getResultArgsExt());   
        } 
        super.doServerMsgEncoding(ixnSvc);
    }
    
    /**
     * Move the out memrowlist back into the result args and reset it.
     */
    @Override
    protected void doPostPrePostHandlerExecution(final EngineLogicIxnSvc ixnSvc) throws EngineLogicException {
        // Runs whether or not a view name is set. The out list becomes the result again and is
        // replaced by a new empty list, so the next use starts clean.
        ixnSvc.setResultArgsExt(ixnSvc.getOutMemRowList());
        ixnSvc.setOutMemRowList(new MemRowList());
        super.doPostPrePostHandlerExecution(ixnSvc);
    }
}
