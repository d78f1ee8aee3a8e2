package com.cyrelor.hub.engine.logic.base;

import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.engine.logic.ServiceData;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.util.AuditableRowProxy;
import com.cyrelor.orm.criteria.Operator;
import com.cyrelor.orm.criteria.SegmentValueCriteria;
import com.cyrelor.orm.executor.AudHeadExecutor;
import com.cyrelor.orm.executor.UsrHeadExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.AudHead;
import madison.mpi.AudMode;
import madison.mpi.Auditable;
import madison.mpi.DicRow;
import madison.mpi.ErrCode;
import madison.mpi.GrpHead;
import madison.mpi.GrpXseg;
import madison.mpi.IxnHead;
import madison.mpi.IxnType;
import madison.mpi.Row;
import madison.mpi.UsrHead;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Concrete extension of {@link AbstractEngineLogic} implementing common "service" logic behavior that is not specific to
 * any one "service" implementation. Subclasses will implement the required template methods to produce concrete
 * "service" implementations in Java.
 */
public abstract class IxnBaseLogic extends AbstractEngineLogic {
    public static final String copyright = "Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    private static final Log log = LogFactory.getLog(IxnBaseLogic.class);

    /**
     * This method always returns the {@link IxnType} of the given {@code ixnSvc}.
     */
    public IxnType getDelegateIxnType(EngineLogicIxnSvc ixnSvc) {
        return ixnSvc.getIxnType();
    }

    /**
     * {@inheritDoc}
     * 
     * This method always returns {@code true}.
     * 
     * @see AbstractEngineLogic#doLogTimer()
     */
    @Override
    protected boolean doLogTimer() {
        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * This method always returns {@code false}.
     * 
     * @see AbstractEngineLogic#doLogAudit()
     */
    @Override
    protected boolean doLogAudit() {
        return false;
    }

    /**
     * Whether the {@link madison.mpi.RowList} definitions of the request {@literal IXN} message payload are decoded.
     * This implementation always returns {@code false}.
     */
    protected boolean decodeClientRowLists() {
        return false;
    }

    /**
     * Helper method to get the {@link UsrHead} instance associated with the given {@code usrLogin}.
     * 
     * @param usrLogin
     *            the user's login.
     * @return the associated {@link UsrHead} instance or {@code null}.
     */
    protected UsrHead getUsrHead(String usrLogin) {
        // get the usrHead for the given usrLogin
        SegmentValueCriteria criteria = new SegmentValueCriteria(UsrHead.class.getSimpleName());
        // The login must match exactly, and the executor result is returned as is, so callers get
        // null when no user has this login.
        criteria.addConjunction("usrLogin", Operator.EQ, usrLogin);
        UsrHead usrHead = getPersistenceExecutor(UsrHeadExecutor.class).getWithCriteria(criteria);

        // The guard stops the message from being built when trace logging is off.
        if (log.isTraceEnabled()) {
            log.trace(new StringBuilder("user [").append(usrLogin).append("], ").append(usrHead).toString());
        }

        return usrHead;
    }

    /**
     * Helper method for the {@link BaseLogic.InClauseLogic} anonymous inner classes.
     * 
     * @param audRecnos
     *            Long audRecnos whose respective AudHead rows are to be found.
     * @return a Map of Long {@code audRecno} to {@link AudHead} instances.
     */
    private Map<Long, AudHead> getAudHeadsForInClauseLogic(Collection<Long> audRecnos) {
        Map<Long, AudHead> results = new HashMap<Long, AudHead>();

        // An empty batch returns at once, so no query runs with an empty IN list.
        if (audRecnos.isEmpty()) {
            return results;
        }

        // create the criteria and get the matching AudHead rows
        SegmentValueCriteria criteria = new SegmentValueCriteria(AudHead.class.getSimpleName());
        // All recnos of the batch go into one IN condition. Recnos with no AUD_HEAD row are simply
        // absent from the returned map.
        criteria.addConjunction("audRecno", audRecnos);

        List<AudHead> audHeadList = getPersistenceExecutor(AudHeadExecutor.class).list(criteria);
        for (AudHead audHead : audHeadList) {
            results.put(audHead.getAudRecno(), audHead);
        }

        return results;

    }

    /**
     * Get the {@link AudHead} instances corresponding to the {@code audRecno} values in the given {@code audRecnoList}.
     * 
     * @param audRecnoList
     *            List of Long audRecnos whose respective AudHead rows are to be found.
     * @return a Map of Long {@code audRecno} to {@link AudHead} instances.
     */
    protected Map<Long, AudHead> getAudHeads(List<Long> audRecnoList) {

        // The sublists below are views of the caller's list, so the list must not change while
        // this runs. A null list fails at size().
        final List<Long> audRecnos = audRecnoList;
        final Map<Long, AudHead> results = new HashMap<Long, AudHead>();

        // The index ranges come from doCriteriaWithInClause. Each range is one query, and all
        // results merge into one map keyed by audRecno.
        BaseLogic.InClauseLogic logic = new BaseLogic.InClauseLogic() {
            @Override
            public void execute(int fromIndex, int toIndex) {
                List<Long> audRecnoSubList = audRecnos.subList(fromIndex, toIndex);
                results.putAll(getAudHeadsForInClauseLogic(audRecnoSubList));
            }
        };

        doCriteriaWithInClause(logic, audRecnos.size());

        return results;

    }

    /**
     * Helper method to set the new audit trail information on the given {@code auditableList} to the current AUD_HEAD
     * values from the given {@link EngineLogicIxnSvc} instance. NO SQL will be performed. If the {@link AudMode} of the
     * given {@code ixnSvc} is not {@link AudMode#AUDHEAD} then no action is performed.
     * 
     * @param ixnSvc
     *            the {@link EngineLogicIxnSvc} instance. must not be {@code null}.
     * @param auditableList
     *            the {@link Auditable} objects to update. may be {@code null} or empty.
     */
    protected void setNewAuditableInfo(EngineLogicIxnSvc ixnSvc, List<? extends Auditable> auditableList) {

        if (ixnSvc.getAudMode() == AudMode.AUDHEAD) {

            if (auditableList == null || auditableList.isEmpty()) {
                return;
            }

            AudHead audHead = ixnSvc.getAudHead();

            for (Auditable auditable : auditableList) {
                // New rows take both their create and modify times from the current AudHead.
                // REC_CTIME and REC_MTIME come from its audCtime, and SRC_FTIME and SRC_LTIME from
                // its evtCtime.
                auditable.setRecCtime(audHead.getAudCtime());
                auditable.setSrcFtime(audHead.getEvtCtime());
                auditable.setRecMtime(audHead.getAudCtime());
                auditable.setSrcLtime(audHead.getEvtCtime());
            }
        }

    }

    /**
     * Helper method to set the existing audit trail information of the given {@code auditableList} from the AUD_HEAD
     * rows of their {@code cAudRecno} and {@code mAudRecno} values. The rows are read from the database in IN clause
     * batches; if auditing is enabled, the current AUD_HEAD instance of the given {@code serviceData} is used for its
     * own {@code audRecno} instead of being read.
     * <p>
     * If the {@link AudMode} of the given {@code serviceData} is not {@link AudMode#AUDHEAD} then no action is performed.
     * </p>
     * 
     * @param serviceData
     *            the {@link ServiceData}. must not be {@code null}.
     * @param auditableList
     *            the {@link Auditable} objects to update. may be {@code null} or empty.
     */
    protected void setExistingAuditableInfo(final ServiceData serviceData, final List<? extends Auditable> auditableList) {

        if (serviceData.getAudMode() == AudMode.AUDHEAD) {

            if (auditableList == null || auditableList.isEmpty()) {
                return;
            }

            final IxnHead ixnHead = serviceData.getIxnHead();
            final AudHead currentAudHead = serviceData.getAudHead();

            BaseLogic.InClauseLogic logic = new BaseLogic.InClauseLogic() {
                @Override
                public void execute(int fromIndex, int toIndex) {

                    List<? extends Auditable> audSubList = auditableList.subList(fromIndex, toIndex);

                    // A set is used so that a recno shared by several rows, or by the cAud and
                    // mAud of one row, is queried only once per batch.
                    Set<Long> audRecnoSet = new HashSet<Long>();

                    for (Auditable auditable : audSubList) {
                        audRecnoSet.add(auditable.getCaudRecno());
                        if (auditable.getMaudRecno() != auditable.getCaudRecno()) {
                            audRecnoSet.add(auditable.getMaudRecno());
                        }
                    }

                    Map<Long, AudHead> recnoMap = new HashMap<Long, AudHead>();
                    // The current AudHead is only saved in doEpilogExecution, after execution.
                    // When the audit level is non-zero it is therefore taken from memory and
                    // removed from the set instead of being read. At level 0 it is never saved,
                    // and its recno is left to the query.
                    if (ixnHead.getAudLevel() != 0 && audRecnoSet.remove(currentAudHead.getAudRecno())) {
                        recnoMap.put(currentAudHead.getAudRecno(), currentAudHead);
                    }

                    recnoMap.putAll(getAudHeadsForInClauseLogic(audRecnoSet));

                    // Rows whose recno matched no AUD_HEAD keep their current times.
                    for (Auditable auditable : audSubList) {
                        AudHead audHead = recnoMap.get(auditable.getCaudRecno());
                        if (audHead != null) {
                            auditable.setRecCtime(audHead.getAudCtime());
                            auditable.setSrcFtime(audHead.getEvtCtime());
                        }

                        // When mAudRecno equals cAudRecno, the same AudHead also supplies the
                        // modify times, so the create and modify times end up equal.
                        if (auditable.getMaudRecno() != auditable.getCaudRecno()) {
                            audHead = recnoMap.get(auditable.getMaudRecno());
                            if (audHead != null) {
                                auditable.setRecMtime(audHead.getAudCtime());
                                auditable.setSrcLtime(audHead.getEvtCtime());
                            }
                        }
                        else if (audHead != null) {
                            auditable.setRecMtime(audHead.getAudCtime());
                            auditable.setSrcLtime(audHead.getEvtCtime());
                        }
                    }
                }
            };

            // Batches are ranges over the auditable list, not over recnos, so one batch of n rows
            // may query up to 2n recnos.
            doCriteriaWithInClause(logic, auditableList.size());

        }

    }

    /**
     * Helper method to set the existing audit trail information of those given {@code rows} whose segment has a
     * {@code cAudRecno} field, as done by {@link #setExistingAuditableInfo(ServiceData, List)}.
     * <p>
     * If the {@link AudMode} of the given {@code serviceData} is not {@link AudMode#AUDHEAD} then no action is performed.
     * </p>
     * 
     * @param serviceData
     *            the {@link ServiceData}. must not be {@code null}.
     * @param rows
     *            the {@link Row} objects to update. must not be {@code null}.
     */
    protected void setExistingAuditableInfoOnRows(ServiceData serviceData, final List<? extends Row> rows) {

        // shortcut to avoid building auditableList when we don't need to
        if (serviceData.getAudMode() != AudMode.AUDHEAD) {
            return;
        }

        List<AuditableRowProxy> auditableList = new ArrayList<AuditableRowProxy>();
        for (Row row : rows) {
            // Only rows whose segment defines a cAudRecno field are wrapped. Other rows are left
            // unchanged.
            if (row.getSegDef().getFldDefByName("cAudRecno") != null) {
                auditableList.add(new AuditableRowProxy(row));
            }
        }

        setExistingAuditableInfo(serviceData, auditableList);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation decodes the given {@code ixnSvc}, decoding the {@link madison.mpi.RowList} definitions of the
     * request {@literal IXN} message payload as controlled by the {@link #decodeClientRowLists()} method.
     * </p>
     */
    @Override
    protected void doClientMsgDecoding(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {
        // A failed message decode is reported as EINTERNAL 8013, and an empty message body as
        // EINTERNAL 8014.
        if (!ixnSvc.decodeClientMsg(ixnSvc.getMsgP())) {
            throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINTERNAL, 8013, new Object[0]);
        }

        byte[] msgBytes = ixnSvc.getMsgBytes(ixnSvc.getMsgP());
        if (msgBytes.length == 0) {
            throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINTERNAL, 8014, new Object[0]);
        }

        // Row lists are decoded only when decodeClientRowLists() says so, which here is false
        // unless a subclass overrides it.
        ixnSvc.decodeClientIxn(msgBytes, decodeClientRowLists());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doPrologExecution(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {
        // setup audit information ...
        AudHead audHead = newAudHead(ixnSvc.getCtxP(), ixnSvc.getUsrHead(), ixnSvc.getIxnHead());
        // The AudHead is attached before the super prolog, so every later step sees the same
        // instance. This includes the auditable helpers and doEpilogExecution.
        ixnSvc.setAudHead(audHead);

        super.doPrologExecution(ixnSvc);
    }

    /**
     * {@inheritDoc}
     * <p>
     * If an {@code ixnSvc} has been decoded that has an unknown AUD_MODE, then set to default AUD_HEAD mode.
     * </p>
     */
    @Override
    protected void doPreExecute(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {
        // UNKNOWN is treated as AUDHEAD, so the audit helpers in this class act unless the request
        // chose another mode.
        if (ixnSvc.getAudMode() == AudMode.UNKNOWN) {
            ixnSvc.setAudMode(AudMode.AUDHEAD);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected abstract void doExecute(EngineLogicIxnSvc ixnSvc) throws EngineLogicException;

    /**
     * {@inheritDoc}
     * <p>
     * This implementation updates the client's {@literal IXN_DIC_VERNO} value from the request's context.
     * </p>
     */
    @Override
    protected void doPostExecute(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {
        ixnSvc.updateIxnDicVernoFromCtx();
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation saves the auditing information of the current {@literal IXN} message, unless the audit level
     * of its {@link IxnHead} is {@code 0}.
     * </p>
     */
    @Override
    protected void doEpilogExecution(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {
        // persist audit information ...
        IxnHead ixnHead = ixnSvc.getIxnHead();
        AudHead audHead = ixnSvc.getAudHead();
        // At audit level 0 the AudHead built in doPrologExecution is discarded. Any other level
        // inserts it as a new row.
        switch (ixnHead.getAudLevel()) {
        case 0:
            break;
        default:
            if (log.isTraceEnabled()) {
                log.trace(new StringBuilder("save audit info ").append(audHead).toString());
            }
            getPersistenceExecutor(AudHeadExecutor.class).create(audHead);
            break;
        }

        super.doEpilogExecution(ixnSvc);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doServerMsgEncoding(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {
        byte[] msgBytes = ixnSvc.encodeServerIxn();
        // A failed write of the encoded reply into the return message is reported as EINTERNAL
        // 8020.
        if (!ixnSvc.setMsgBytes(ixnSvc.getRetMsgP(), msgBytes)) {
            throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINTERNAL, 8020, new Object[0]);
        }
    }

    /**
     * Method to filter the given segCodes using security rules: If one of the user's groups has all read access, then
     * the original list is returned. Otherwise the list is filtered so that only the segments that the user's groups can
     * access are returned.
     */
    protected Collection<String> getFilteredSegCodes(MetadataCache metadataCache, Collection<GrpHead> grpHeads, Collection<String> segCodes) {
        // If a security group has read access to all segments, no filtering is needed.
        // Else, map the requested segCodes to segRecnos, keep those the groups can access,
        // and map them back to segCodes.

        for (GrpHead grpHead : grpHeads) {
            // Does the security group have read access to all segCodes ?
            if (grpHead.hasReadAllAccess()) {
                // With read-all access, the caller's own collection is returned, unfiltered and
                // with any duplicates. Every other path returns a new set.
                return segCodes;
            }
        }

        // Codes whose recno is 0 are dropped here.
        Collection<Integer> segRecnos = getSegRecnosForSegCodes(metadataCache, segCodes);
        if (log.isTraceEnabled()) {
            log.trace(new StringBuilder("getFilteredSetCodes: segCodes=").append(segCodes).append(", segRecnos=").append(segRecnos)
                    .toString());
        }

        // A recno is kept if any one group grants it. With no groups the result is empty.
        segRecnos = filterSegRecnosForUser(metadataCache, grpHeads, segRecnos);
        if (log.isTraceEnabled()) {
            log.trace(new StringBuilder("getFilteredSetCodes: filteredSegRecnos=").append(segRecnos).toString());
        }

        return getSegCodesForSegRecnos(metadataCache, segRecnos);
    }

    protected Collection<Integer> getSegRecnosForSegCodes(MetadataCache metadataCache, Collection<String> segCodes) {
        Set<Integer> segRecnos = new HashSet<Integer>();
        for (String segCode : segCodes) {
            int segRecno = metadataCache.getSegRecnoForSegCode(segCode);
            if (segRecno != 0) {
                segRecnos.add(segRecno);
            }
        }
        return segRecnos;
    }

    protected Collection<String> getSegCodesForSegRecnos(MetadataCache metadataCache, Collection<Integer> segRecnos) {
        Set<String> segCodes = new HashSet<String>();
        for (Integer segRecno : segRecnos) {
            String segCode = metadataCache.getSegCodeForSegRecno(segRecno);
            // Recnos with no code in the cache are dropped.
            if (segCode != null) {
                segCodes.add(segCode);
            }
        }
        return segCodes;
    }

    private Collection<Integer> filterSegRecnosForUser(MetadataCache metadataCache, Collection<GrpHead> grpHeads,
            Collection<Integer> segRecnos) {
        Set<Integer> allowedSegRecnos = new HashSet<Integer>();
        for (GrpHead grpHead : grpHeads) {
            List<GrpXseg> grpXsegs = metadataCache.getGrpXsegForGrpRecno(grpHead.getGrpRecno());

            // A group with no GrpXseg list in the cache grants no segments.
            if (grpXsegs != null) {
                for (GrpXseg grpXseg : grpXsegs) {
                    if (segRecnos.contains(grpXseg.getSegRecno())) {
                        allowedSegRecnos.add(grpXseg.getSegRecno());
                    }
                }
            }
        }
        return allowedSegRecnos;
    }

    /**
     * The filter is matched as a substring, so a filter of "AI" accepts a recStat of "A" or of
     * "I". A null filter throws.
     */
    protected boolean filterDicRowByRecStat(String recStatFilter, DicRow dicRow) {
        // true if recStat is in recStatFilter
        return recStatFilter.contains(dicRow.getRecStat());
    }

    protected boolean isDirTypeValid(String location) {
        // Only the exact, case-sensitive codes L, R and B are valid. Null, empty and blank
        // locations are not.
        return StringUtils.isBlank(location) ? false : "L".equals(location) || "R".equals(location) || "B".equals(location);
    }
}
