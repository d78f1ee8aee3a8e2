/*
 * Reverses one audited member interaction, identified by its audit record number. undo loads the
 * AUDHEAD row and resolves its interaction type and IXNHEAD settings. It gathers the affected
 * members from AUDXMEM, checks them, and hands them to the Undoable registered for that type.
 * Deletes are reversed by an undelete and merges by an unmerge. A put is reversed by dropping a
 * member it created, or by rewriting an updated member from its history at the audit before. Every
 * kernel request is a KernelIxnSvc sent through doKernelIxn's fixed native MPIJNI message
 * sequence, then destroyed in a finally block.
 */
package com.cyrelor.hub.history.logic;

import com.ibm.mdm.mds.log.AuditLog;
import com.cyrelor.api.util.RowListHelper;
import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.engine.logic.ServiceData;
import com.cyrelor.hub.engine.service.EngineLogicIxnSvcImpl;
import com.cyrelor.hub.history.service.HistoryService;
import com.cyrelor.hub.member.MemberServiceImpl;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.model.EntityType;
import com.cyrelor.hub.model.MemberType;
import com.cyrelor.hub.system.MPIJNI;
import com.cyrelor.orm.criteria.Operator;
import com.cyrelor.orm.criteria.SegmentValueCriteria;
import com.cyrelor.orm.executor.AudHeadExecutor;
import com.cyrelor.orm.executor.AudXmemExecutor;
import com.cyrelor.orm.executor.IxnHeadExecutor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import madison.mpi.AudHead;
import madison.mpi.AudRowList;
import madison.mpi.AudXmem;
import madison.mpi.Context;
import madison.mpi.ErrCode;
import madison.mpi.GetType;
import madison.mpi.IxnHead;
import madison.mpi.IxnType;
import madison.mpi.KeyType;
import madison.mpi.MatchMode;
import madison.mpi.MemAttrRow;
import madison.mpi.MemHead;
import madison.mpi.MemMode;
import madison.mpi.MemRow;
import madison.mpi.MemRowList;
import madison.mpi.PutType;
import madison.mpi.RowInd;
import madison.mpi.SegAttr;
import madison.mpi.SegHead;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Persistence executors, member heads and the metadata cache are reached through methods of the
 * superclass chain (getPersistenceExecutor, getMemHeads, setMetadataCache).
 */
public class UndoMemberService extends MemberServiceImpl {

    public static final String copyright = "Licensed Materials -- Property of Example Corp.\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private static final Log log = LogFactory.getLog(UndoMemberService.class);

    /**
     * Being static, this registry is shared by every instance, and each constructor call puts the
     * same five keys again. Undoable is a non-static inner class, so the stored strategies are
     * bound to the most recently constructed service and call that instance's
     * getUndoMemberServiceLogic.
     */
    private static final Map<IxnType, Undoable> undoables = new HashMap<IxnType, Undoable>();

    private HistoryService historyService;

    /**
     * Supplies the audit and member history that UndoPut needs, so it must be injected before any
     * put-type interaction is undone.
     */
    private UndoMemberServiceLogic undoMemberServiceLogic;

    public UndoMemberService() {
        // All three put variants share one UndoPut object. Any interaction type not registered
        // here is rejected by undo with an unsupported-type error.
        final Undoable undoPut = new UndoPut();

        undoables.put(IxnType.MEMDELETE, new UndoDelete());
        undoables.put(IxnType.MEMMERGE, new UndoMerge());
        undoables.put(IxnType.MEMPUT, undoPut);
        undoables.put(IxnType.MEMPUTBULK, undoPut);
        undoables.put(IxnType.MEMPUTQUAL, undoPut);
    }

    public void setHistoryService(HistoryService historyService) {
        this.historyService = historyService;
    }

    protected HistoryService getHistoryService() {
        return this.historyService;
    }

    public void setUndoMemberServiceLogic(UndoMemberServiceLogic undoMemberServiceLogic) {
        this.undoMemberServiceLogic = undoMemberServiceLogic;
    }

    public UndoMemberServiceLogic getUndoMemberServiceLogic() {
        return this.undoMemberServiceLogic;
    }

    /**
     * The checks run in this order: the audit row exists, the interaction type is known in
     * IXNHEAD, an Undoable is registered, the audit level is at least 2, AUDXMEM rows exist,
     * member heads are found, and no member has status "O". Each failure logs and throws
     * EngineLogicException with ErrCode.EINVAL before any member is touched.
     */
    public void undo(long audRecno, ServiceData serviceData) {
        // Installs the request's metadata cache on this service before any lookup below runs.
        setMetadataCache(serviceData.getCache());

        final AudHead audHead = new AudHead();
        audHead.setAudRecno(audRecno);

        AudHeadExecutor executor = getPersistenceExecutor(AudHeadExecutor.class);
        AudHead tempAudHead = executor.get(audHead);
        if (tempAudHead == null) {
            final String errorMessage = new StringBuilder("No AUDHEAD record found for audRecno=")
                    .append(audRecno).toString();

            log.error(errorMessage);

            throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 8600, new Object[] {
                audRecno});
        }

        // The interaction type is taken from the audit row's ixnRecno and mapped to the enum by
        // IxnType.fromInt. Its int form is then the key for the IXNHEAD lookup.
        final IxnType ixnType = IxnType.fromInt(tempAudHead.getIxnRecno());

        final IxnHeadExecutor ixnHeadExecutor =
            getPersistenceExecutor(IxnHeadExecutor.class);
        IxnHead ixnHead = ixnHeadExecutor.get(new IxnHead(ixnType.toInt()));
        if (ixnHead == null) {
            final String errorMessage = new StringBuilder("Unknown ixnCode=").append(ixnType.toString())
                    .toString();

            log.error(errorMessage);

            throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 1021, new Object[] {
                ixnType.toString()});
        }

        // A null result means the type has no reversal strategy. The error arguments include the
        // registered entries so the message can list what is supported.
        final Undoable undoable = undoables.get(ixnType);
        if (undoable == null) {
            final StringBuilder sb = new StringBuilder("Unsupported interaction type ").append(
                    ixnType.toString());

            log.error(sb.toString());

            throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 8670, new Object[] {
                ixnType.toString(), undoables.entrySet()});
        }

        // Audit level must be at least 2
        if (ixnHead.getAudLevel() < 2) {
            final StringBuilder sb = new StringBuilder(
                    "Audit level must be greater than 1 in order to execute a MEMUNDO operation.");

            log.error(sb.toString());

            throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 8665, new Object[] {
                ixnHead.getIxnCode()});
        }

        // Get the member records that were affected by the interaction
        SegmentValueCriteria criteria = new SegmentValueCriteria(AudXmem.class.getSimpleName());
        criteria.addConjunction("audRecno", Operator.EQ, audRecno);

        final AudXmemExecutor audXmemExecutor =
            getPersistenceExecutor(AudXmemExecutor.class);
        @SuppressWarnings("unchecked")
        List<AudXmem> audXmemList = audXmemExecutor.list(criteria);

        if (audXmemList == null || audXmemList.isEmpty()) {
            final String errorMessage = new StringBuilder("No AUDXMEM records found for audRecno=")
                    .append(audRecno).toString();

            log.error(errorMessage);

            throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 8666, new Object[] {
                audRecno});
        }

        // The set removes duplicates when several AUDXMEM rows name the same member. For example,
        // rows for members 5, 5 and 9 produce a lookup of 5 and 9, in no defined order.
        final Set<Long> memRecnoSet = new HashSet<Long>();
        for (AudXmem audXmem : audXmemList) {
            memRecnoSet.add(audXmem.getMemRecno());
        }

        List<MemHead> memHeadList = getMemHeads(serviceData, new LinkedList<Long>(memRecnoSet));

        // Only an empty result is rejected. If some member numbers have no head, the undo
        // continues with the heads that were found.
        if (memHeadList.isEmpty()) {
            final String errorMessage = new StringBuilder(
                    "No member records found for audRecno=").append(audRecno).append(
                    ". Unable to continue MEMUNDO.").toString();

            log.error(errorMessage);

            throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 8667, new Object[] {
                audRecno});
        }

        // A single member with status "O" aborts the whole undo before any change is made.
        for (final MemHead memHead : memHeadList) {
            if ("O".equals(memHead.getMemStat())) {
                throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 6406,
                    new Object[] {"MEMUNDO", "O"});
            }
        }

        // The heads are passed to the strategy as a kernel row list, and the strategy reads them
        // back as MemHead rows.
        MemRowList memRowList = RowListHelper.convertListToMemRowList(memHeadList);

        // Undo the original request for each of the affected members.
        undoable.undo(memRowList, serviceData, audRecno);

        // Calling get(0) cannot fail here because an empty head list was rejected above. For
        // example, heads 5 and 9 produce "memRecnos=[5,9]".
        if (AuditLog.isAuditEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("MEMUNDO completed: audRecno=");
            sb.append(audRecno);
            sb.append(", ixnType=");
            sb.append(ixnHead.getIxnCode());
            sb.append(", memRecnos=[");
            MemHead memHead = memHeadList.get(0);
            sb.append(memHead.getMemRecno());
            for (int i = 1; i < memHeadList.size(); i++) {
                memHead = memHeadList.get(i);
                sb.append(",");
                sb.append(memHead.getMemRecno());
            }
            sb.append("]");

            serviceData.addAuditData("MEMUNDO", sb.toString());
        }

        return;
    }

    /**
     * Finds the member type whose sources include srcRecno and returns the entity type code of the
     * first entity it lists. The first element is whatever the list's iterator yields first.
     */
    private String getDefaultEntType(int srcRecno, ServiceData serviceData) {
        final MetadataCache cache = serviceData.getCache();
        final List<MemberType> memberTypeList = cache.getMemberTypes();

        final MemberType memberType = getMemberType(srcRecno, memberTypeList);

        List entVals = memberType.getEntities();
        EntityType entType = (EntityType) entVals.iterator().next();
        return entType.getEntityType();
    }

    /**
     * Linear scan in which the first member type containing the source wins. Returns null when no
     * type matches.
     */
    private MemberType getMemberType(int srcRecno, List<MemberType> memberTypeList) {
        for (final MemberType memberType : memberTypeList) {
            if (memberType.containsSource(srcRecno)) {
                return memberType;
            }
        }
        return null;
    }

    /**
     * A reversal strategy for one interaction type. Subclasses build KernelIxnSvc requests and run
     * each one through doKernelIxn.
     */
    private abstract class Undoable {

        protected abstract void
                undo(MemRowList memRowList, ServiceData serviceData, long audRecno);

        /**
         * Drives one kernel request through the native steps in order: encode the request, set the
         * bytes, decode, pre-handler, execute, encode the reply, read it back, post-handler. Each
         * MPIJNI call returns a boolean, and false logs the step and throws with
         * ErrCode.EINTERNAL. The only exception is the handle check, which uses ErrCode.ENOMEM.
         */
        public void doKernelIxn(KernelIxnSvc kIxnSvc, ServiceData serviceData) {
            // Make sure that we have a valid msgP and retMsgP
            if (kIxnSvc.getMsgP() == 0 || kIxnSvc.getRetMsgP() == 0) {
                final String errorMessage = "MPIJNI.initMsg failed";
                log.error(errorMessage);

                throw new EngineLogicException(serviceData.getLocale(), ErrCode.ENOMEM, 1090,
                    new Object[0]);
            }

            // The request fields set on kIxnSvc are encoded into bytes and copied into the native
            // request message.
            byte[] msgBytes = kIxnSvc.encodeClientIxn();

            boolean success = MPIJNI.setMsgBytes(kIxnSvc.getMsgP(), msgBytes);
            if (!success) {
                final String errorMessage = "MPIJNI.setMsgBytes failed.";
                log.error(errorMessage);

                throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINTERNAL, 23,
                    new Object[0]);
            }

            // Decode client message
            success = MPIJNI.decodeClientMsg(kIxnSvc.getCtxP(), kIxnSvc.getMsgP());
            if (!success) {
                final String errorMessage = "MPIJNI.decodeClientMsg failed.";
                log.error(errorMessage);

                throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINTERNAL, 8013,
                    new Object[0]);
            }

            // Execute pre-handler for the message
            success = MPIJNI.executePreHandler(kIxnSvc.getCtxP(), kIxnSvc.getMsgP());
            if (!success) {
                final String errorMessage = "MPIJNI.executePreHandler failed.";
                log.error(errorMessage);

                throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINTERNAL, 8017,
                    new Object[0]);
            }

            // Execute message
            success = MPIJNI.executeMessage(kIxnSvc.getCtxP());
            if (!success) {
                final String errorMessage = "MPIJNI.executeMessage failed.";
                log.error(errorMessage);

                throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINTERNAL, 8024,
                    new Object[0]);
            }

            // The kernel's reply is encoded into the separate reply handle, so the request message
            // stays intact for the post-handler.
            success = MPIJNI.encodeServerMsg(kIxnSvc.getServer(), kIxnSvc.getCtxP(), kIxnSvc.getRetMsgP());
            if (!success) {
                final String errorMessage = "MPIJNI.encodeServerMsg failed.";
                log.error(errorMessage);

                throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINTERNAL, 8020,
                    new Object[0]);
            }

            // The reply bytes are decoded back into kIxnSvc, with true as the flag, before the
            // post-handler runs. Callers read output row lists from kIxnSvc after this method
            // returns.
            msgBytes = MPIJNI.getMsgBytes(kIxnSvc.getRetMsgP());
            kIxnSvc.decodeServerIxn(msgBytes, true);

            // The post-handler gets the context, the request handle and the reply handle.
            success = MPIJNI.executePostHandler(kIxnSvc.getCtxP(), kIxnSvc.getMsgP(), kIxnSvc.getRetMsgP());

            if (!success) {
                final String errorMessage = "MPIJNI.executePostHandler failed.";
                log.error(errorMessage);

                throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINTERNAL, 8019,
                    new Object[0]);
            }
        }

    }

    /**
     * Undeletes all affected members in one MEMUNDELETE request keyed by MEMIDNUM.
     */
    private class UndoDelete extends Undoable {

        @Override
        protected void
                undo(MemRowList memRowList, ServiceData serviceData, long audRecno) {
            // Undelete the member
            final KernelIxnSvc kIxnSvc = new KernelIxnSvc(serviceData.getContext(), serviceData.getUsrHead().getUsrLogin());
            kIxnSvc.setIxnType(IxnType.MEMUNDELETE);
            kIxnSvc.setKeyType(KeyType.MEMIDNUM);
            kIxnSvc.setInpMemRowList(memRowList);

            // The finally block frees both native message handles even when a step in doKernelIxn
            // throws.
            try {
                doKernelIxn(kIxnSvc, serviceData);
            } finally {
                if (kIxnSvc != null) {
                    kIxnSvc.destroy();
                }
            }
        }
    }

    /**
     * Unmerges all affected members in one MEMUNMERGE request; no key type is set on it.
     */
    private class UndoMerge extends Undoable {

        @Override
        protected void
                undo(MemRowList memRowList, ServiceData serviceData, long audRecno) {
            final KernelIxnSvc kIxnSvc = new KernelIxnSvc(serviceData.getContext(), serviceData.getUsrHead().getUsrLogin());
            kIxnSvc.setIxnType(IxnType.MEMUNMERGE);
            kIxnSvc.setInpMemRowList(memRowList);

            try {
                doKernelIxn(kIxnSvc, serviceData);
            } finally {
                if (kIxnSvc != null) {
                    kIxnSvc.destroy();
                }
            }
        }
    }

    /**
     * Handles each member separately. A member whose last change was its creation is dropped. A
     * member updated by this audit is rewritten from its history at the audit before it.
     */
    private class UndoPut extends Undoable {

        @Override
        protected void
                undo(MemRowList memRowList, ServiceData serviceData, long audRecno) {
            // The rows come from undo as MemHead objects, which is why each one is cast below.
            int numRows = memRowList.size();
            for (int i = 0; i < numRows; i++) {
                MemHead memHead = (MemHead) memRowList.rowAt(i);
                // Equal creation and last-change audit numbers mean the member has not been
                // changed since it was created. Such a member is dropped on its own by record
                // number with FORCE. For example, caudRecno=120 and maudRecno=120 lead to MEMDROP,
                // and the loop moves to the next member.
                if (memHead.getCaudRecno() == memHead.getMaudRecno()) {
                    // Member was created with the interaction - drop it.
                    MemRowList inpMemRowList = new MemRowList();
                    inpMemRowList.addRow(memHead);

                    final KernelIxnSvc kIxnSvc = new KernelIxnSvc(serviceData.getContext(), serviceData.getUsrHead().getUsrLogin());
                    kIxnSvc.setIxnType(IxnType.MEMDROP);
                    kIxnSvc.setKeyType(KeyType.MEMRECNO);
                    kIxnSvc.setArgs("FORCE");
                    kIxnSvc.setInpMemRowList(inpMemRowList);

                    try {
                        doKernelIxn(kIxnSvc, serviceData);
                    } finally {
                        if (kIxnSvc != null) {
                            kIxnSvc.destroy();
                        }
                    }

                    continue;
                }

                // The member was updated with the interaction
                if (memHead.getMaudRecno() != audRecno) {
                    // Hmm. Something strange has happened.
                    throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 8668,
                        new Object[] {audRecno});
                }

                AudRowList audRowList = null;
                MemRowList inpMemRowList = new MemRowList();
                MemRowList outMemRowList = new MemRowList();

                inpMemRowList.addRow(memHead);
                // Reads the member's current active head and all of its attributes by record
                // number.
                final KernelIxnSvc kIxnSvc = new KernelIxnSvc(serviceData.getContext(), serviceData.getUsrHead().getUsrLogin());
                kIxnSvc.setIxnType(IxnType.MEMGET);
                kIxnSvc.setRecStatFilter("A");
                kIxnSvc.setSegCodeFilter("MEMHEAD,MEMATTRALL");
                kIxnSvc.setInpMemRowList(inpMemRowList);
                kIxnSvc.setOutMemRowList(outMemRowList);
                kIxnSvc.setGetType(GetType.ASMEMBER);
                kIxnSvc.setKeyType(KeyType.MEMRECNO);
                try {
                    doKernelIxn(kIxnSvc, serviceData);
                    // The output list is read back from the service after decoding instead of
                    // relying on the list object passed in.
                    outMemRowList = kIxnSvc.getOutMemRowList();
                } finally {
                    if (kIxnSvc != null) {
                        kIxnSvc.destroy();
                    }
                }

                // Collects attribute rows both inserted and last modified by this audit, marked
                // "D". They are appended to the restore request later.
                final MemRowList delMemList = getMemAttrforDel(serviceData, outMemRowList, audRecno);
                // Falls back to Locale.US so the SMT code below is always of the form
                // language_country, for example "en_US".
                Locale locale = serviceData.getLocale();
                if (locale == null) {
                    locale = Locale.US;
                }

                // Get audits associated with the updated member
                final EngineLogicIxnSvc ixnSvc = new EngineLogicIxnSvcImpl(serviceData.getContext());
                ixnSvc.setCache(serviceData.getCache());
                ixnSvc.setSmtCode(new StringBuilder(locale.getLanguage())
                    .append("_").append(locale.getCountry()).toString());

                final EngineLogicData historyServiceData = new EngineLogicData(ixnSvc);

                // The history lookups are scoped to the default entity type of the member's
                // source.
                String entType = getDefaultEntType(memHead.getSrcRecno(), serviceData);
                audRowList =
                    getUndoMemberServiceLogic().getAuditHistory(memHead, entType, historyServiceData);

                // Row 0 must be the audit that last changed the member. If it is not, undo stops
                // with EINVAL. The cast goes through Object because the list's row type is
                // declared differently.
                AudHead audHead = (AudHead) (Object) audRowList.rowAt(0);

                if (audHead.getAudRecno() != memHead.getMaudRecno()) {
                    // Hmm. Something strange has happened.
                    throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 8668,
                        new Object[] {audHead.getAudRecno()});
                }

                // Now use the previous audRecno to retrieve the member record before the change
                audHead = (AudHead) (Object) audRowList.rowAt(1);
                // Get member changes upto this audit number
                inpMemRowList =
                    getUndoMemberServiceLogic().getMemberHistory(memHead,
                        entType, historyServiceData, audHead.getAudRecno());

                // Turns the historical snapshot into update rows at the current version and
                // appends the attributes to be deleted.
                inpMemRowList = getUpdatedInpMemRowList(delMemList, inpMemRowList, memHead);

                // Now reset the record to what it was before.
                if (log.isDebugEnabled()) {
                    RowListHelper.debugRowList("Updating member record to previous state", log,
                        inpMemRowList.rows(), inpMemRowList.size());
                }

                // Writes the restored state with INSERT_UPDATE, EXPLICIT member mode and IMMEDIATE
                // matching.
                outMemRowList = new MemRowList();
                final KernelIxnSvc kIxnSvc2 = new KernelIxnSvc(serviceData.getContext(), serviceData.getUsrHead().getUsrLogin());
                kIxnSvc2.setIxnType(IxnType.MEMPUT);
                kIxnSvc2.setInpMemRowList(inpMemRowList);
                kIxnSvc2.setOutMemRowList(outMemRowList);
                kIxnSvc2.setPutType(PutType.INSERT_UPDATE);
                kIxnSvc2.setMemMode(MemMode.EXPLICIT);
                kIxnSvc2.setMatchMode(MatchMode.IMMEDIATE);

                try {
                    doKernelIxn(kIxnSvc2, serviceData);
                } finally {
                    if (kIxnSvc2 != null) {
                        kIxnSvc2.destroy();
                    }
                }
            }
        }

        /**
         * Collects the attribute rows that were created by the given interaction and
         * marks them as deleted.
         */
        private MemRowList getMemAttrforDel(ServiceData serviceData,
            MemRowList inpMemRowList, long audRecno) {
            final MetadataCache cache = serviceData.getCache();
            final MemRowList delMemRowList = new MemRowList();

            int numRows = inpMemRowList.size();
            for (int i = 0; i < numRows; i++) {
                final MemRow memRow = inpMemRowList.rowAt(i);
                // Head rows are skipped because only attribute rows can be marked for deletion
                // here.
                if (memRow instanceof MemHead) {
                    continue;
                }

                MemAttrRow memAttrRow = (MemAttrRow) memRow;
                // Only rows both created and last changed by this audit qualify. For example,
                // caud=120, maud=120 with audRecno=120 qualifies. caud=100, maud=120 is skipped
                // because that row was updated, not inserted.
                if (memAttrRow.getCaudRecno() != memAttrRow.getMaudRecno()) { // Was inserted by some other
                                                                              // audit
                    continue;
                }

                if (memAttrRow.getMaudRecno() != audRecno) { // Update was not done with this interaction
                    continue;
                }

                // A qualifying attribute whose nsActive is not 1 aborts the undo with EINVAL.
                SegAttr segAttr = cache.getSegAttrForAttrRecno(memAttrRow.getAttrRecno());
                if (segAttr.getNsActive() != 1) {
                    throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL,
                        8669, new Object[] {memAttrRow.getAttrCode()});
                }

                SegHead segHead = cache.getSegHead(segAttr.getSegCode());

                // The row object is changed in place to status "D". Rows in segments without
                // history only log a warning and are left out, so they stay on the member.
                if ("Y".equals(segHead.getHasHistory())) {
                    memAttrRow.setRecStat("D"); // Mark the row as deleted
                    delMemRowList.addRow(memAttrRow);
                    continue;
                }

                final StringBuilder sb = new StringBuilder(
                        "History disabled for segment=").append(segHead.getSegCode());
                sb.append(", attribute=");
                sb.append(memAttrRow.getAttrCode());
                sb.append(
                        ". MEMUNDO cannot be done for this attribute");

                log.warn(sb.toString());
            }

            return delMemRowList;
        }

        /**
         * Marks every historical row as UPDATE and gives each head row the current memVerno from
         * memHead, so the put applies against the member's present version. The deleted attribute
         * rows are then appended as UPDATE rows. The passed-in list is changed and returned.
         */
        private MemRowList getUpdatedInpMemRowList(MemRowList delMemList,
            MemRowList inpMemRowList, MemHead
                    memHead) {
            // Fix the rowInd
            int numRows = inpMemRowList.size();
            for (int i = 0; i < numRows; i++) {
                MemRow memRow = inpMemRowList.rowAt(i);
                memRow.setRowInd(RowInd.UPDATE);
                if (memRow instanceof MemHead) {
                    MemHead memHeadUpdate = (MemHead) memRow;
                    memHeadUpdate.setMemVerno(memHead.getMemVerno());
                }
            }
            numRows = delMemList.size();
            for (int i = 0; i < numRows; i++) {
                MemAttrRow memAttrRow = (MemAttrRow) delMemList.rowAt(i);
                memAttrRow.setRowInd(RowInd.UPDATE);
                inpMemRowList.addRow(memAttrRow);
            }

            return inpMemRowList;
        }
    }

    /**
     * Kernel request that allocates a native request message and a native reply message on
     * construction. Call destroy exactly once after use to free them.
     */
    private static class KernelIxnSvc extends EngineLogicIxnSvcImpl {

        public KernelIxnSvc(Context context, String usrLogin) {
            super(context);
            setUsrLogin(usrLogin);
            final long msgP = MPIJNI.initMsg();
            setMsgP(msgP);

            final long retMsgP = MPIJNI.initMsg();
            setRetMsgP(retMsgP);

        }

        /**
         * Frees only handles greater than zero, so a failed allocation that returned zero is never
         * passed to destroyMsg.
         */
        public void destroy() {
            if (getMsgP() > 0) {
                MPIJNI.destroyMsg(getMsgP());
            }

            if (getRetMsgP() > 0) {
                MPIJNI.destroyMsg(getRetMsgP());
            }
        }
    }
}
