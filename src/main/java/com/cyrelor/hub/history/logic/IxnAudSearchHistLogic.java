/*
 * Searches audit history for a member, an entity or a relationship and returns the matching audit
 * heads as an AudRowList, highest audit recno first. search validates the criteria, records audit
 * data when auditing is on, and then calls getAudHeads, which picks a reader by history type. Each
 * reader returns several separate lists of AudHead, one from each runtime or history query made
 * through the persistence executor. search merges those lists with a descending comparator, trims
 * the result to maxResults, and fills in the row indicator and interaction code. doExecute is the
 * engine entry point: it takes the criteria out of the interaction arguments and sets the row list
 * as the interaction result.
 */
package com.cyrelor.hub.history.logic;

import com.cyrelor.api.util.RowListHelper;
import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.engine.logic.ServiceData;
import com.cyrelor.hub.engine.logic.base.BaseLogic;
import com.cyrelor.hub.history.RelLinkHistory;
import com.cyrelor.hub.history.orm.executor.CompositeAudHead;
import com.cyrelor.hub.history.orm.executor.IxnAudSearchHistLogicExecutor;
import com.cyrelor.hub.history.service.HistoryService;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.util.CollectionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import madison.mpi.AudHead;
import madison.mpi.AudRowList;
import madison.mpi.AudSearchHistCriteria;
import madison.mpi.EntType;
import madison.mpi.EntXeia;
import madison.mpi.ErrCode;
import madison.mpi.HistType;
import madison.mpi.IxnHead;
import madison.mpi.MemHead;
import madison.mpi.Meta;
import madison.mpi.RelLink;
import madison.mpi.RelType;
import madison.mpi.RowInd;
import madison.mpi.SegAttr;
import madison.mpi.SegDef;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Interaction logic for searching audit history, using in-clauses for
 * lists of record numbers.
 */
public class IxnAudSearchHistLogic extends IxnHistoryBaseLogic {
    /**
     * Shared by the outer class and its inner classes. Every debug and trace message is built only
     * after a level check, so the string building costs nothing when those levels are off.
     */
    private static final Log log = LogFactory.getLog(IxnAudSearchHistLogic.class);

    /**
     * Searches the audit heads matching the given criteria.
     * 
     * @param criteria the input search criteria
     * @param serviceData the service data
     * @return AudRowList search results
     */
    public AudRowList search(AudSearchHistCriteria criteria, ServiceData serviceData) {
        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder().append("criteria [").append(criteria).append("]").toString());
        }
        
        // Validation must come first. Every later switch calls criteria.getHistType().toInt(), and
        // validateCriteria is what rejects a null or unknown history type before those switches
        // run.
        try {
            validateCriteria(serviceData.getCache(), serviceData.getLocale(), criteria);
        } catch (EngineLogicException e) {
            // Only a short line is logged at error level. The same exception is rethrown, so the
            // caller still gets the original error code and message arguments.
            log.error("Invalid criteria. Enable DEBUG logging for more details.");
            throw e;
        }
        
        // The audit string comes from getAuditData. It is safe to build here because validation
        // has already confirmed that the history type is set.
        if (isAuditEnabled()) {
            serviceData.addAuditData(null, getAuditData(serviceData.getCache(), criteria));
        }
        
        /**
         * Sort results.
         */
        Comparator<AudHead> c = new Comparator<AudHead>() {
            // The ascending Long comparison is negated so that larger audit recnos sort first. For
            // example, comparing 30 with 12 gives a positive value, and negating it puts 30 ahead
            // of 12.
            public int compare(AudHead o1, AudHead o2) {
                return -Long.valueOf(o1.getAudRecno()).compareTo((o2.getAudRecno()));
            }
        };
        // getAudHeads returns one list per query or chunk. mergeSortedLists combines them into a
        // single list ordered by the comparator above, so runtime and history rows from different
        // queries are interleaved by audit recno.
        List<AudHead> audHeads = CollectionUtils.mergeSortedLists(getAudHeads(serviceData, criteria), c, true);
        
        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder().append(audHeads.size()).append(" merged results").toString());
        }
        
        /**
         * Apply maxResults filter.
         */
        int maxResults = criteria.getMaxResults();
        // A maxResults of 0 means no limit; negative values never get this far because
        // validateCriteria rejects them. Each query is already capped at maxResults, but several
        // capped lists can together exceed it. For example, two lists of 100 with maxResults 100
        // merge to 200 rows, of which the 100 highest recnos are kept.
        if (maxResults > 0 && audHeads.size() > maxResults) {
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder().append("apply maxResults [").append(maxResults).append("] filter").toString());
            }
            
            // subList returns a view of the merged list. The later steps only read the view or
            // change its elements, and neither depends on a separate copy.
            audHeads = audHeads.subList(0, maxResults);
        }

        //
        // Apply AudHead values that are not backed by database columns.
        //
        applyNonDBFieldValues(serviceData.getCache(), audHeads);

        AudRowList result = RowListHelper.convertListToAudRowList(audHeads);

        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder().append(result.size()).append(" results").toString());
        }
        
        if (log.isTraceEnabled()) {
            RowListHelper.traceRowList("doExecute results", log, result.rows(), 100);
        }
        
        return result;
    }
    
    /**
     * Engine entry point. It unpacks the criteria with initArgs, wraps the interaction service as
     * ServiceData so that search can reach the cache, locale and group heads, and runs the search.
     */
    protected void doExecute(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {
        Args args = initArgs(ixnSvc);
        AudSearchHistCriteria criteria = args.getAudSearchHistCriteria();
        ServiceData serviceData = new EngineLogicData(ixnSvc);
        AudRowList result = search(criteria, serviceData);
        
        if (isTimerEnabled()) {
            // The timer data records only the number of audit heads returned, for example
            // "AUDHEADS=42".
            ixnSvc.setTimerData(new StringBuilder().append("AUDHEADS=").append(result.size()).toString());
        }
        
        ixnSvc.setResultArgsExt(result);
    }
    
    
    
    /**
     * Accepts an entity recno for history types 1, 3, 4 and 5, and not for 2. Type 2 is routed to
     * getMemAttrAudHeads, which reads a single member found by member recno or by source code and
     * member id, and never by entity.
     */
    @Override
    protected boolean isEntrecnoValidForHistType(HistType histType) {
        switch (histType.toInt()) {
            case 1: 
            case 3:
            case 4:
            case 5:
                return true;
        }
        return false;
    }
    
    /**
     * The checks run in a fixed order: date range, maxResults, presence of a history type, then
     * checks specific to that type. The first failure throws an EngineLogicException with
     * ErrCode.EINVAL and a message number.
     */
    protected void validateCriteria(MetadataCache cache, Locale locale, AudSearchHistCriteria criteria)
                                    throws EngineLogicException {
        
        // The begin date must be strictly before the end date when both are given. Equal dates
        // fail as well, because before() is false for equal instants. A missing begin or end skips
        // this check.
        if (criteria.getBegin() != null && criteria.getEnd() != null && 
            !criteria.getBegin().before(criteria.getEnd())) {
            
            throw new EngineLogicException(locale, 
                                         ErrCode.EINVAL,
                                         8634,
                                         new Object[] {criteria.getBegin().toString(), 
                                                       criteria.getEnd().toString()});
        }

        // Only negative values are rejected. Zero passes and later means no limit.
        if (criteria.getMaxResults() < 0) {
            throw new EngineLogicException(locale, 
                                         ErrCode.EINVAL,
                                         8635,
                                         new Object[] {String.valueOf(criteria.getMaxResults())});
        }

        // A null history type is reported with an empty-string argument, because there is no value
        // to show.
        if (criteria.getHistType() == null) {
            throw new EngineLogicException(locale, 
                                         ErrCode.EINVAL,
                                         8631,
                                         new Object[] {""});
        }

        // Types 1 to 3 are checked as member criteria and types 4 and 5 as relationship criteria.
        // Any other value reuses message 8631, but passes the rejected history type as its
        // argument.
        switch (criteria.getHistType().toInt()) {
            case 1:
            case 2:
            case 3:
                validateMemberCriteria(cache,
                                       locale,
                                       criteria.getHistType(),
                                       null,
                                       criteria.getEntType(),
                                       null,
                                       criteria.getEntRecno(),
                                       criteria.getMemRecno(),
                                       criteria.getSrcCode(),
                                       criteria.getMemIdnum());
                break;
            case 4:
            case 5:
                validateRelationshipCriteria(cache,
                                             locale,
                                             criteria.getRelTypeno(),
                                             criteria.getRelLinkno(),
                                             criteria.getEntType(),
                                             criteria.getEntRecno(),
                                             criteria.getDirType());
                break;
            default:
                throw new EngineLogicException(locale, 
                                             ErrCode.EINVAL, 
                                             8631,
                                             new Object[] {criteria.getHistType()});
        }
    }
    
    /**
     * Builds the text passed to addAuditData. It is only reached after validation, so the history
     * type is between 1 and 5. The switch has no default, so any other value would produce an
     * empty string.
     */
    protected String getAuditData(MetadataCache cache, AudSearchHistCriteria criteria) {
        StringBuilder data = new StringBuilder();
        
        switch (criteria.getHistType().toInt()) {
            case 1:
            case 2:
            case 3:
                data = getMemberAuditData(data, criteria.getHistType(),
                                          null,
                                          criteria.getEntType(),
                                          null,
                                          criteria.getEntRecno(),
                                          criteria.getMemRecno(),
                                          criteria.getSrcCode(),
                                          criteria.getMemIdnum());
                break;
            case 4:
            case 5:
                // For relationship types the history type is written here. For member types,
                // getMemberAuditData receives the history type as a parameter instead.
                data.append("histType=").append(criteria.getHistType()).append(", ");
                data = getRelationshipAuditData(data, cache, 
                                                criteria.getRelTypeno(),
                                                criteria.getRelLinkno(),
                                                criteria.getEntType(),
                                                criteria.getEntRecno(),
                                                criteria.getDirType());
                break;
        }
        
        return data.toString();
    }
    
    /**
     * Sets args.
     * 
     * @param ixnSvc the EngineLogicIxnSvc instance
     * @return Args inner class args object
     */
    protected Args initArgs(EngineLogicIxnSvc ixnSvc) {
        // The interaction arguments are expected to be an Object array with the criteria at index
        // 0. Any other shape fails with a ClassCastException or ArrayIndexOutOfBoundsException
        // before the search starts.
        Object[] argsExt = (Object[])ixnSvc.getArgsExt();
        Args args = new Args();
        args.setAudSearchHistCriteria((AudSearchHistCriteria)argsExt[0]);
        return args;
    }
    
    /**
     * Inner class wrapping the inputs.
     */
    protected static class Args {
        /**
         * Holds the criteria from initArgs until doExecute reads it. It is null until the setter
         * is called.
         */
        private AudSearchHistCriteria criteria = null;

        public AudSearchHistCriteria getAudSearchHistCriteria() {
            return criteria;
        }

        public void setAudSearchHistCriteria(AudSearchHistCriteria criteria) {
            this.criteria = criteria;
        }
    }
    
    /**
     * Apply explicit AudHead values that are not backed by persistent
     * columns: the row indicator and the interaction code.
     * 
     * @param cache MetadataCache
     * @param audHeads Collection of AudHead objects
     */
    public void applyNonDBFieldValues(MetadataCache cache, Collection<AudHead> audHeads) {
        // Every returned head is marked RowInd.IGNORE. Its interaction code is copied from the
        // cached IxnHead for its ixnRecno. An unknown ixnRecno is only logged; that head keeps
        // whatever interaction code it already had, and the search continues.
        for (AudHead audHead : audHeads) {
            audHead.setRowInd(RowInd.IGNORE);
            
            IxnHead ixnHead = cache.getIxnHead(audHead.getIxnRecno());
            if (ixnHead != null) {
                audHead.setIxnCode(ixnHead.getIxnCode());
            } else {
                log.error(new StringBuilder().append("applyNonDBFieldValues: Unknown IxnRecno '").append(audHead.getIxnRecno()).append("'").toString());
            }
        }
    }
    
    /**
     * Reads the audit heads for the history type given in the criteria.
     * 
     * @param serviceData the service data
     * @param criteria AudSearchHistCriteria object instance.
     * @return Collection of AudHead lists
     */
    public Collection<List<AudHead>> getAudHeads(ServiceData serviceData, 
                                                 AudSearchHistCriteria criteria) {
        Collection<List<AudHead>> audHeads = null;
        // Dispatches on the history type. Type 1 reads member heads, 2 member attributes, 3 entity
        // links, 4 relationship links and 5 relationship attributes. Each reader returns a
        // collection of lists, which search then merges.
        switch (criteria.getHistType().toInt()) {
            case 1:
                audHeads = getMemHeadAudHeads(serviceData, criteria);
                break;
            case 2:
                audHeads = getMemAttrAudHeads(serviceData, criteria);
                break;
            case 3:
                audHeads = getEntityAudHeads(serviceData, criteria);
                break;
            case 4:
                audHeads = getRelLinkAudHeads(serviceData, criteria);
                break;
            case 5:
                audHeads = getRelAttrAudHeads(serviceData, criteria);
                break;
            default:
                // This branch is reachable only when the method is called without validateCriteria
                // first, because validation already rejects types outside 1 to 5.
                throw new EngineLogicException(new RuntimeException( 
                        new StringBuilder().append("Invalid HistType '")
                        .append(criteria.getHistType()).append("'").toString()));
        }
        
        return audHeads;
    }
    
    /**
     * Converts an entity type code into the member type number the lookups need. It goes through
     * the cached EntType's entity type number.
     */
    protected int getMemTypeno(MetadataCache cache, String entType) {
        EntType entTypeObj = cache.getEntType(entType);
        return cache.getMemTypenoForEntTypeno(entTypeObj.getEntTypeno());
    }
    
    /**
     * Reads the member head audit heads, either for the members of an
     * entity or for a single member.
     *
     * @param serviceData
     * @param criteria AudSearchHistCriteria object instance.
     * @return Collection of AudHead lists
     */
    protected Collection<List<AudHead>> getMemHeadAudHeads(ServiceData serviceData,
                                                           AudSearchHistCriteria criteria) {
        // With an entity recno, the entity's audit heads are read first and included in the
        // result, and the members linked to the entity as of its newest audit recno are then
        // searched. Without one, a single member is found by member recno or by source code and
        // member id. In both cases the member recnos end up in getAudHeadsByRecno, which adds a
        // runtime list and a history list for each chunk.
        Collection<List<AudHead>> audHeads = new ArrayList<List<AudHead>>();
        int memTypeno = getMemTypeno(serviceData.getCache(), criteria.getEntType());
        List<Long> memRecnos = new ArrayList<Long>();
        if (criteria.getEntRecno() != 0) {
            // getEntityAudHeads returns at most one list, so only the first list is read. When
            // that method returns an empty collection, because the entity has no validated
            // members, the list is empty and reported below.
            Collection<List<AudHead>> entityAudHeadLists = getEntityAudHeads(serviceData, criteria);
            List<AudHead> entityAudHeads = entityAudHeadLists.isEmpty() ? new ArrayList<AudHead>() : entityAudHeadLists.iterator().next();
            if (entityAudHeads.isEmpty()) {
                log.error(new StringBuilder().append("Entity AudHead rows not found for input criteria: ").append(criteria).toString());
                // The formatter is created only on this error path. A missing begin or end is
                // passed as an empty string, so the message always receives three arguments.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                throw new EngineLogicException(serviceData.getLocale(),
                        ErrCode.EINVAL,
                        8676,
                        new Object[] {String.valueOf(criteria.getEntRecno()),
                        criteria.getBegin() == null ? "" : sdf.format(criteria.getBegin()),
                        criteria.getEnd() == null ? "" : sdf.format(criteria.getEnd())});
            }
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder().append("getMemHeadAudHeads: ")
                        .append(entityAudHeads.size())
                        .append(" entity audHead results").toString());
            }
            audHeads.add(entityAudHeads);
            // Index 0 holds the highest audit recno, because getEntityAudHeads orders its list in
            // descending order. The list is not empty here, because an empty list throws above.
            AudHead entAudHead = entityAudHeads.get(0);
            long audRecno = entAudHead.getAudRecno();
            // Asks HistoryService which member recnos belonged to the entity at that audit recno,
            // so members linked to the entity at that point are included.
            List<Long> memRecnosForEntRecno = getHistoryService().getMemRecnosForEntRecno(
                    serviceData, criteria.getEntType(), audRecno, criteria.getEntRecno());
            // Only the recnos of the member heads returned by the validation step are searched.
            // This can be fewer than the recnos passed in.
            List<MemHead> memHeads = findAndValidateMemHeads(serviceData, memTypeno, criteria.getEntType(), audRecno, memRecnosForEntRecno);
            for (MemHead mh : memHeads) {
                memRecnos.add(mh.getMemRecno());
            }
        } else {
            // 0 is passed as the entity recno, so the member is found by member recno or by source
            // code and member id.
            MemHead mh = findAndValidateMemHead(serviceData, 
                                                memTypeno, 
                                                criteria.getEntType(), 
                                                0, 
                                                criteria.getMemRecno(), 
                                                criteria.getSrcCode(), 
                                                criteria.getMemIdnum());
            memRecnos.add(mh.getMemRecno());
        }
        audHeads.addAll(getAudHeadsByRecno(serviceData, criteria, memRecnos));
        return audHeads;
    }
    
    /**
     * Reads the member attribute audit heads for a single member.
     * 
     * @param serviceData
     * @param criteria AudSearchHistCriteria object instance.
     * @return Collection of AudHead lists
     */
    protected Collection<List<AudHead>> getMemAttrAudHeads(ServiceData serviceData, 
                                                           AudSearchHistCriteria criteria) {
        // Reads history for one member only. A blank segment attribute filter falls back to
        // "MEMATTRALL". The resulting attribute codes, together with the member's source recno, go
        // to getAudHeadsForAttrsByRecno for the readability check and the queries.
        int memTypeno = getMemTypeno(serviceData.getCache(), criteria.getEntType());
        MemHead mh = findAndValidateMemHead(serviceData, memTypeno, criteria.getEntType(), 
                                            0, criteria.getMemRecno(), criteria.getSrcCode(),
                                            criteria.getMemIdnum());
        String segAttrFilter = StringUtils.isBlank(criteria.getSegAttrFilter()) ? 
                                    "MEMATTRALL" :
                                    criteria.getSegAttrFilter();
        Set<String> attrCodes = getHistorizedMemAttrCodes(serviceData, memTypeno, segAttrFilter);
        return getAudHeadsForAttrsByRecno(serviceData, 
                                                                        criteria,
                                                                        mh.getMemRecno(), 
                                                                        attrCodes, 
                                                                        mh.getSrcRecno());
    }
    
    /**
     * Checks that a relationship link exists and has the requested type. A relationship type of 0
     * stands for "not found" at each step. The current link is checked first; if it is absent, the
     * link's history is read with an audit recno of 0. For example, if link 77 is currently of
     * type 3 and the criteria ask for type 5, the method throws message 8646 with "77" and the
     * name of type 3.
     */
    protected void findAndValidateRelLink(ServiceData serviceData,
                                          long relLinkno,
                                          int relTypeno) {
        int actualRelTypeno = 0;
        List<Long> relLinknoList = new ArrayList<Long>();
        relLinknoList.add(relLinkno);
        List<RelLink> currentRelLinks = getRelService().getRelLinks(relLinknoList);
        if (!currentRelLinks.isEmpty()) {
            actualRelTypeno = currentRelLinks.get(0).getRelTypeno();
        }
        // Reached when no current link was found. This lets links that now exist only in history
        // still be searched.
        if (actualRelTypeno == 0) {
            RelLinkHistory rlHistory = getHistoryService().getRelLinkHistory(serviceData, 
                                                                             relLinkno, 
                                                                             0L);
            if (rlHistory != null) {
                actualRelTypeno = rlHistory.getRelTypeno();
            }
        }
        if (actualRelTypeno == 0) {
            throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 
                    8645, new Object[] {String.valueOf(relLinkno)});
        }
        if (actualRelTypeno != relTypeno) {
            RelType relType = serviceData.getCache().getRelType(actualRelTypeno);
            throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 
                    8646, new Object[] {String.valueOf(relLinkno),
                    relType.getRelType()});
        }
    }
    
    /**
     * With a relationship link number, that link is validated and used as the only record number.
     * Otherwise the entity recno is used, and getAudHeadsByRecno then narrows the search by
     * relationship type and direction. The empty list created first is always replaced.
     */
    protected Collection<List<AudHead>> getRelLinkAudHeads(ServiceData serviceData, 
                                                           AudSearchHistCriteria criteria) {
        Collection<List<AudHead>> audHeads = new ArrayList<List<AudHead>>();
        long recno = 0;
        if (criteria.getRelLinkno() != 0) {
            findAndValidateRelLink(serviceData, criteria.getRelLinkno(), criteria.getRelTypeno());
            recno = criteria.getRelLinkno();
        } else {
            recno = criteria.getEntRecno();
        }
        // A one-element list, so the in-clause logic handles it as a single range of one recno.
        audHeads = getAudHeadsByRecno(serviceData, criteria, Arrays.asList(new Long[] {recno}));
        return audHeads;
    }
    
    /**
     * Like getRelLinkAudHeads, but reads attribute history for the link or entity. A blank filter
     * falls back to "RELATTRALL". The attribute codes are resolved before the link is validated. A
     * source recno of 0 is passed because the relationship readability check takes no source.
     */
    protected Collection<List<AudHead>> getRelAttrAudHeads(ServiceData serviceData, 
                                                           AudSearchHistCriteria criteria) {
        Collection<List<AudHead>> audHeads = new ArrayList<List<AudHead>>();
        String segAttrFilter = StringUtils.isBlank(criteria.getSegAttrFilter()) ? 
                                    "RELATTRALL" :
                                    criteria.getSegAttrFilter();
        Set<String> attrCodes = getHistorizedRelAttrCodes(serviceData, 
                                                          criteria.getRelTypeno(), 
                                                          segAttrFilter);
        long recno = 0;
        if (criteria.getRelLinkno() != 0) {
            findAndValidateRelLink(serviceData, criteria.getRelLinkno(), criteria.getRelTypeno());
            recno = criteria.getRelLinkno();
        } else {
            recno = criteria.getEntRecno();
        }
        
        audHeads = getAudHeadsForAttrsByRecno(serviceData, criteria, recno, attrCodes, 0);
        return audHeads;
    }
    
    /**
     * Reads the runtime and history audit heads for member heads or
     * relationship links by record number, in chunks that fit into an
     * "in" clause.
     * 
     * @param serviceData the service data
     * @param criteria the search criteria
     * @param finalRecnos List of record numbers
     * @return Collection of AudHead lists
     */
    protected Collection<List<AudHead>> getAudHeadsByRecno(final ServiceData serviceData,
                                                           final AudSearchHistCriteria criteria,
                                                           final List<Long> finalRecnos) {
        // Filled by the anonymous callback below; it is final so the callback can capture it. For
        // each chunk, a runtime list and then a history list are appended, so k chunks give 2k
        // lists.
        final List<List<AudHead>> audHeads = new ArrayList<List<AudHead>>();
        final IxnAudSearchHistLogicExecutor executor = 
                    getPersistenceExecutor(IxnAudSearchHistLogicExecutor.class);
        
        /* define the logic to execute for a subset of the final recnos that fit into an "in" clause */
        BaseLogic.InClauseLogic memRecnosInClauseLogic = new BaseLogic.InClauseLogic() {

            @Override
            public void execute(int startIndex, int endIndex) {

                GetAudHeadLogic runtimeLogic = null;
                GetAudHeadLogic historyLogic = null;
                // A view of the recnos in [startIndex, endIndex). Each chunk is queried
                // separately, which keeps every in-clause within the size that
                // doCriteriaWithInClause allows.
                List<Long> recnos = finalRecnos.subList(startIndex, endIndex);
                // Only types 1 and 4 are handled. These are the types of the two callers in this
                // class, getMemHeadAudHeads and getRelLinkAudHeads.
                switch (criteria.getHistType().toInt()) {
                case 1:
                    runtimeLogic = new GetMemHeadAudLogic(executor, recnos, criteria.getBegin(), criteria.getEnd(), false);
                    historyLogic = new GetMemHeadAudLogic(executor, recnos, criteria.getBegin(), criteria.getEnd(), true);
                    break;
                case 4:
                    int relTypeno = 0;
                    String dirType = null;
                    // When a specific link is searched, relTypeno stays 0 and dirType stays null,
                    // because the link already fixes both. When searching by entity, the
                    // criteria's relationship type and direction narrow the links.
                    if (criteria.getRelLinkno() == 0) {
                        relTypeno = criteria.getRelTypeno();
                        dirType = criteria.getDirType();
                    }
                    runtimeLogic = new GetRelLinkAudLogic(executor,relTypeno, dirType, recnos, criteria.getBegin(), criteria.getEnd(),
                                                          criteria.getRelLinkno() != 0, false);
                    historyLogic = new GetRelLinkAudLogic(executor, relTypeno, dirType, recnos, criteria.getBegin(), criteria.getEnd(),
                                                          criteria.getRelLinkno() != 0, true);
                    break;
                }
                
                List<AudHead> subAudHeads = null;
                // Each query is capped at maxResults on its own. search merges the lists and trims
                // them again.
                subAudHeads = runtimeLogic.getAudHeads(criteria.getMaxResults());
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuilder().append(subAudHeads.size()).append(" runtime results").toString());
                }
                audHeads.add(subAudHeads);

                subAudHeads = historyLogic.getAudHeads(criteria.getMaxResults());
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuilder().append(subAudHeads.size()).append(" history results").toString());
                }
                audHeads.add(subAudHeads);
            }
        };
        // Drives execute over index ranges that together cover every position of finalRecnos. The
        // number of calls depends on the chunk size set in the base logic.
        doCriteriaWithInClause(memRecnosInClauseLogic, finalRecnos.size());
        return audHeads;
    }
    
    /**
     * Like getAudHeadsByRecno, but reads the member or relationship
     * attribute audit heads of one record for each readable attribute code.
     * 
     * @param recno
     * @param attrCodes
     * @return Collection of AudHead lists
     */
    protected Collection<List<AudHead>> getAudHeadsForAttrsByRecno(ServiceData serviceData, 
                                                                   AudSearchHistCriteria criteria, 
                                                                   long recno,
                                                                   Set<String> attrCodes, 
                                                                   int srcRecno) {
        // For each attribute code the caller may read, one runtime query and one history query are
        // made on the single record. Unreadable codes are skipped and add no lists. For example,
        // three codes with one unreadable give four lists.
        List<List<AudHead>> audHeads = new ArrayList<List<AudHead>>();
        Meta meta = Meta.getInstance();
        MetadataCache cache = serviceData.getCache();
        
        int relTypeno = 0;
        String dirType = null;
        // Relationship type and direction are only used for relationship attribute history
        // searched by entity. For member attributes, or for a specific link, they stay 0 and null.
        if ((criteria.getHistType() == HistType.RELATTRS) && (criteria.getRelLinkno() == 0)) {
            relTypeno = criteria.getRelTypeno();
            dirType = criteria.getDirType();
        }
        
        final IxnAudSearchHistLogicExecutor executor = getPersistenceExecutor(IxnAudSearchHistLogicExecutor.class);
        for (String attrCode : attrCodes) {
            GetAudHeadLogic runtimeLogic = null;
            GetAudHeadLogic historyLogic = null;
            switch (criteria.getHistType().toInt()) {
                case 2:
                    // The cache maps the attribute code to its SegAttr. The segment definition
                    // then comes from the Meta singleton by segment code, which supplies the
                    // segment recno for the permission check.
                    SegAttr segAttr = cache.getSegAttrForAttrCode(attrCode);
                    SegDef segDef = meta.getSegDefByCode(segAttr.getSegCode());
                    String segCode = segDef.getSegCode();
                    int attrRecno = segAttr.getAttrRecno();
                    int segRecno = segDef.getSegRecno();
                    
                    //
                    // Filter out un-readable attributes
                    //
                    if (!isSegSrcAttrReadable(serviceData.getGrpHeads(), cache, segRecno, 
                                              srcRecno, attrRecno)) {
                        if (log.isTraceEnabled()) {
                            log.trace(new StringBuilder().append("getAudHeadsForAttrsByRecno: no read permission, filtering attrCode [").append(attrCode).append("]").toString());
                        }
                        continue;
                    }
                    
                    runtimeLogic = new GetMemAttrAudLogic(executor, segCode, 
                                                          attrRecno, Arrays.asList(new Long[] {recno}), 
                                                          criteria.getBegin(),
                                                          criteria.getEnd(),
                                                          false);
                    historyLogic = new GetMemAttrAudLogic(executor, segCode, 
                                                          attrRecno, Arrays.asList(new Long[] {recno}),
                                                          criteria.getBegin(),
                                                          criteria.getEnd(),
                                                          true);
                    break;
                case 5:
                    // Relationship attributes are resolved through the cache from code to
                    // attribute recno, then to segment code, then to segment recno. Their
                    // permission check takes no source recno.
                    int relAttrRecno = cache.getRelAttrRecnoForRelAttrCode(attrCode);
                    String relSegCode = cache.getSegCodeForRelAttrRecno(relAttrRecno);
                    int relSegRecno = cache.getSegRecnoForSegCode(relSegCode);
                    
                    if (!isAttributeReadable(serviceData.getGrpHeads(), cache, relSegRecno, relAttrRecno)) {
                        if (log.isTraceEnabled()) {
                            log.trace(new StringBuilder().append("getAudHeadsForAttrsByRecno: no read permission, filtering relAttrCode [").append(attrCode).append("]").toString());
                        }
                        continue;
                    }
                    
                    runtimeLogic = new GetRelAttrAudLogic(executor, relSegCode, relAttrRecno,
                                                          relTypeno, dirType, 
                                                          Arrays.asList(new Long[] {recno}), 
                                                          criteria.getBegin(),
                                                          criteria.getEnd(), 
                                                          criteria.getRelLinkno() != 0, false); 
                    
                    historyLogic = new GetRelAttrAudLogic(executor, relSegCode, relAttrRecno,
                                                          relTypeno, dirType, 
                                                          Arrays.asList(new Long[] {recno}),
                                                          criteria.getBegin(),
                                                          criteria.getEnd(),
                                                          criteria.getRelLinkno() != 0, true);
                    break;
            }
            // The switch has no default. The only callers in this class pass type 2 from
            // getMemAttrAudHeads or type 5 from getRelAttrAudHeads, and both reach one of the
            // branches above.
            List<AudHead> subAudHeads = runtimeLogic.getAudHeads(criteria.getMaxResults());
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder().append(subAudHeads.size()).append(" runtime results").toString());
            }
            audHeads.add(subAudHeads);
            
            subAudHeads = historyLogic.getAudHeads(criteria.getMaxResults());
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder().append(subAudHeads.size()).append(" history results").toString());
            }
            audHeads.add(subAudHeads);
        }
        return audHeads;
    }
    
    /**
     * Collects the audit heads of the given entity Xeias into the map and
     * keeps track of the members belonging to the entity before the
     * search range: a member is added when a Xeia's previous entRecno is
     * the entRecno, and removed when it is not.
     * 
     * @param allMemRecnos
     * @param results entity Xeias with their audit heads
     * @param entRecno
     * @param end end date criteria
     * @param audRecnoToAudHead map receiving the audit heads
     * @param initialMemRecnos member recnos of the entity, updated in place
     */
    protected void getAudHeadsFromEntXeias(Set<Long> allMemRecnos,
                                           List<CompositeAudHead> results,
                                           long entRecno,
                                           Date end,
                                           Map<Long, AudHead> audRecnoToAudHead,
                                           Set<Long> initialMemRecnos) {
        
        // Processes the Xeias in list order. When a member has several Xeias, the last one
        // processed decides whether it stays in initialMemRecnos. For example, with entRecno 42:
        // member 9 in the set and prevEntRecno 17 is removed; member 11 not in the set and
        // prevEntRecno 42 is added.
        for (CompositeAudHead compositeAudHead : results) {
            EntXeia entXeia = compositeAudHead.getEntXeia();
            AudHead audHead = compositeAudHead.getAudHead();
            long memRecno = entXeia.getMemRecno();
            // The end bound is exclusive here: an audit head whose ctime equals end is not
            // collected. The begin bound is not applied in this method; the caller passes begin to
            // the Xeia query instead.
            if ((end == null) || end.after(audHead.getAudCtime())) {
                audRecnoToAudHead.put(audHead.getAudRecno(), audHead);
            }
            if (initialMemRecnos.contains(memRecno)) {
                if (entXeia.getPrevEntRecno() != entRecno) {
                    initialMemRecnos.remove(memRecno);
                }
            } else {
                if (entXeia.getPrevEntRecno() == entRecno) {
                    initialMemRecnos.add(memRecno);
                }
            }
        }
    }
    
    /**
     * Reads entity-link audit heads for one member, or for every member an entity has ever had.
     * When members are in the entity at the start of the range, their own caud audit heads are
     * also added if they fall in the date range. The result is returned as one list or, when the
     * entity has no validated members, as an empty collection.
     */
    protected Collection<List<AudHead>> getEntityAudHeads(ServiceData serviceData, 
                                                          AudSearchHistCriteria criteria) {
        /*
         * Returns a single list of entity audit heads, ordered by descending
         * aud recno, for either a member or an entity.
         */
        ArrayList<List<AudHead>> ret = new ArrayList<List<AudHead>>();
        
        List<AudHead> results = new ArrayList<AudHead>();
        HistoryService historySvc = getHistoryService();
        String entType = criteria.getEntType();
        int memTypeno = getMemTypeno(serviceData.getCache(), entType);
        Date begin = criteria.getBegin();
        Date end = criteria.getEnd();
        // Negating the natural order sorts keys from high to low. Used as the TreeMap comparator,
        // it also makes duplicate audit recnos collapse into one entry, so an audit head reached
        // through several members appears once.
        Comparator<Long> reverseLongComparator = new Comparator<Long>() {
            public int compare(Long left, Long right) {
                return -left.compareTo(right);
            }
        };
        /*
         * Map, to sort by descending aud recno.
         */
        Map<Long, AudHead> audRecnoToAudHead = new TreeMap<Long, AudHead>(reverseLongComparator);
        List<Long> memberCaudRecnos = new ArrayList<Long>();
        // Member branch. The member's Xeia audit heads are collected, and its caud recno is queued
        // for the date-filtered lookup below.
        if (criteria.getEntRecno() == 0) {
            MemHead mh = findAndValidateMemHead(serviceData,
                                                memTypeno,
                                                entType,
                                                0,
                                                criteria.getMemRecno(),
                                                criteria.getSrcCode(), 
                                                criteria.getMemIdnum());
            List<AudHead> audHeads = getPersistenceExecutor(IxnAudSearchHistLogicExecutor.class).getAudHeadsForMemRecnoXeias(entType, mh.getMemRecno(), begin, end);
            for (AudHead audHead : audHeads) {
                audRecnoToAudHead.put(audHead.getAudRecno(), audHead);
            }
            memberCaudRecnos.add(Long.valueOf(mh.getCaudRecno()));
        } else {
            // Entity branch. It has to consider both current and former members, because a member
            // that left the entity during the range still carries audit rows for it.
            final Long entRecno = criteria.getEntRecno();
            Set<Long> curMemRecnos = new HashSet<Long>();
            Set<Long> allMemRecnos = new HashSet<Long>();
            /*
             * Get the member recordnumbers for this entRecno.
             * curMemRecnos are the recnos currently used by this entity.
             * allMemRecnos are all recnos that have ever been used by this entity.
             */
            historySvc.getMemRecnosForEntRecno(serviceData, criteria.getEntType(), 0, criteria.getEntRecno(), curMemRecnos, allMemRecnos);
            // An entity that has never had members is reported as an error with message 8601
            // rather than returning an empty result.
            if ((allMemRecnos == null) || allMemRecnos.isEmpty()) {
                throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 
                        8601, new Object[] {String.valueOf(criteria.getEntRecno())});
            }
            /*
             * Validate the member recnos touched by this entity.
             */
            List<MemHead> memHeads = findAndValidateMemHeads(serviceData,
                                                             memTypeno,
                                                             entType,
                                                             0,
                                                             new ArrayList<Long>(allMemRecnos));
            // If validation dropped some members, both sets are narrowed to the validated ones.
            // For example, all {1, 2, 3} and current {2, 3}, with only 1 and 3 validating, become
            // all {1, 3} and current {3}.
            if (memHeads.size() < allMemRecnos.size()) {
                allMemRecnos.clear();
                for (MemHead memHead : memHeads) {
                    allMemRecnos.add(memHead.getMemRecno());
                }
                curMemRecnos.retainAll(allMemRecnos);
            }
            if (allMemRecnos.isEmpty()) {
                // Entity has no validated members, return no audit records.
                return ret;
            }
            // A copy of the current members that getAudHeadsFromEntXeias updates while each
            // chunk's Xeias are processed. It is final so the callback can capture it.
            final Set<Long> initialMemRecnos = new HashSet<Long>(curMemRecnos);
            final List<Long> allMemRecnosList = new ArrayList<Long>(allMemRecnos);
            /* define the logic to execute for a subset of member recnos that fit into an "in" clause */
            BaseLogic.InClauseLogic getEntXeiasLogic = new BaseLogic.InClauseLogic() {
                @Override
                public void execute(int startIndex, int endIndex) {
                    Set<Long> memRecnoSubSet = new HashSet<Long>(allMemRecnosList.subList(startIndex, endIndex));
                    // Each chunk queries the Xeias of its members for this entity, passing begin.
                    // The end bound is applied in memory by getAudHeadsFromEntXeias.
                    List<CompositeAudHead> results = getPersistenceExecutor(IxnAudSearchHistLogicExecutor.class).getEntXeiasForMemRecnos(entType, entRecno, memRecnoSubSet, begin);
                    getAudHeadsFromEntXeias(memRecnoSubSet, results, entRecno, end, audRecnoToAudHead, initialMemRecnos);
                }
            };
            doCriteriaWithInClause(getEntXeiasLogic, allMemRecnosList.size());
            // Only members still in initialMemRecnos after every chunk has run contribute their
            // caud recno.
            if (!initialMemRecnos.isEmpty()) {
                for (MemHead memHead : memHeads) {
                    if (initialMemRecnos.contains(memHead.getMemRecno())) {
                        memberCaudRecnos.add(Long.valueOf(memHead.getCaudRecno()));
                    }
                }
            }
        }
        if (!memberCaudRecnos.isEmpty()) {
            // Here both bounds are inclusive: an audit head is kept when begin <= ctime <= end,
            // and a missing bound is ignored. These heads are merged into the same descending map,
            // so an audit recno already collected is stored only once.
            Map<Long, AudHead> memberCaudRecnoToAudHead = getAudHeads(memberCaudRecnos);
            for (AudHead audHead : memberCaudRecnoToAudHead.values()) {
                if (((begin == null) || (!begin.after(audHead.getAudCtime()))) && 
                    ((end == null) || (!end.before(audHead.getAudCtime())))) {
                    audRecnoToAudHead.put(audHead.getAudRecno(), audHead);
                }
            }
        }
        // The map's values come out in descending audit recno order, as the comparator set them.
        results.addAll(audRecnoToAudHead.values());
        // Apply maxResults filter
        int maxResults = criteria.getMaxResults();
        // Trims the entity list on its own, because getMemHeadAudHeads uses this list directly,
        // and its first element must still be the newest.
        if (maxResults > 0 && maxResults < results.size()) {
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder().append("apply maxResults [").append(maxResults).append("] filter").toString());
            }
            results = results.subList(0, maxResults);
        }
        ret.add(results);
        return ret;
    }
    
    
    /*====================================================================================*
     * Internal methods and classes
     *====================================================================================*/

    /**
     * Base class for reading audit heads from runtime or history data.
     */
    abstract protected static class GetAudHeadLogic {
        /** the executor */
        protected IxnAudSearchHistLogicExecutor executor;
        
        /** the record numbers */
        protected List<Long> recordNumbers;
        
        /** whether the audit data (true) or runtime data (false) */
        protected boolean isHistory;
        
        /** begin date */
        protected Date begin;
        
        /** end date */
        protected Date end;

        /**
         * Stores the arguments without copying. recordNumbers may be a subList view of the
         * caller's list, and it is only read while that list is unchanged.
         */
        public GetAudHeadLogic(IxnAudSearchHistLogicExecutor executor, List<Long> recordNumbers,
                                Date begin, Date end,
                                boolean isHistory) {
            this.executor = executor;
            this.recordNumbers = recordNumbers;
            this.isHistory = isHistory;
            this.begin = begin;
            this.end = end;
        }
        
        /**
         * Each subclass forwards to one executor query with its stored arguments. maxResults is
         * passed straight through, so each runtime or history query is capped on its own.
         */
        public abstract List<AudHead> getAudHeads(int maxResults);
    }
    
    /**
     * GetAudHeadLogic implementation for a memhead get.
     */
    protected class GetMemHeadAudLogic extends GetAudHeadLogic {

        /**
         * Member head audit heads for a group of member recnos. It adds no state beyond the base
         * class.
         */
        public GetMemHeadAudLogic(IxnAudSearchHistLogicExecutor executor, List<Long> recordNumbers,
                                  Date begin, Date end, boolean isHistory) {
            super(executor, recordNumbers, begin, end, isHistory);
        }

        @Override
        public List<AudHead> getAudHeads(int maxResults) {
            return executor.getAudHeadsByRecnoUsingMemHead(recordNumbers, begin, end, isHistory, maxResults);
        }
    };
    
    /**
     * GetAudHeadLogic implementation for a memAttr get.
     */
    protected class GetMemAttrAudLogic extends GetAudHeadLogic {
        /** segment code */
        private String segCode;
        
        /** attribute recno */
        private int attrRecno;

        /**
         * Adds the segment code and attribute recno that identify which member attribute's audit
         * rows to read.
         */
        public GetMemAttrAudLogic(IxnAudSearchHistLogicExecutor executor, String segCode,
                                  int attrRecno, List<Long> recordNumbers,
                                  Date begin, Date end, boolean isHistory) {
            super(executor, recordNumbers, begin, end, isHistory);
            this.segCode = segCode;
            this.attrRecno = attrRecno;
        }

        @Override
        public List<AudHead> getAudHeads(int maxResults) {
            // Queries runtime or history member attribute audit rows for the stored record
            // numbers, segment and attribute, within the stored dates.
            return executor.getAudHeadsByRecnoUsingMemAttr(segCode, attrRecno, recordNumbers, begin, end, isHistory,
                                                           maxResults);
        }
    };
    
    /**
     * GetAudHeadLogic implementation for a relLink get.
     */
    protected class GetRelLinkAudLogic extends GetAudHeadLogic {
        /** relationship type number */
        private int relTypeno;
        
        /** direction type */
        private String dirType;
        
        /** whether to use relLinkno */
        private boolean useRelLinkno;

        /**
         * relTypeno and dirType are 0 and null when a specific link is searched. useRelLinkno then
         * tells the executor that the record numbers are link numbers rather than entity recnos.
         */
        public GetRelLinkAudLogic(IxnAudSearchHistLogicExecutor executor, int relTypeno,
                                  String dirType, List<Long> recordNumbers,
                                  Date begin, Date end, boolean useRelLinkno, boolean isHistory) {
            super(executor, recordNumbers, begin, end, isHistory);
            this.relTypeno = relTypeno;
            this.dirType = dirType;
            this.useRelLinkno = useRelLinkno;
        }

        @Override
        public List<AudHead> getAudHeads(int maxResults) {
            // Passes recordNumbers for both of the executor's record number list parameters.
            return executor.getAudHeadsByRecnoUsingRelLink(relTypeno, dirType, recordNumbers, recordNumbers, begin, end, isHistory, useRelLinkno, maxResults);
        }
    };
        
    /**
     * GetAudHeadLogic implementation for a relAttr get.
     */
    protected class GetRelAttrAudLogic extends GetAudHeadLogic {
        
        /** relationship type number */
        private int relTypeno;
        
        /** direction type */
        private String dirType;
        
        /** whether to use relLinkno */
        private boolean useRelLinkno;
        
        /** attribute record number */
        private int attrRecno;
        
        /** segment code */
        private String segCode;

        /**
         * Combines the attribute fields of GetMemAttrAudLogic with the relationship type,
         * direction and link flag of GetRelLinkAudLogic.
         */
        public GetRelAttrAudLogic(IxnAudSearchHistLogicExecutor executor, String segCode,
                                  int attrRecno, int relTypeno, String dirType,
                                  List<Long> recordNumbers,
                                  Date begin, Date end,
                                  boolean useRelLinkno,
                                  boolean isHistory) {
            super(executor, recordNumbers, begin, end, isHistory);
            this.relTypeno = relTypeno;
            this.dirType = dirType;
            this.useRelLinkno = useRelLinkno;
            this.attrRecno = attrRecno;
            this.segCode = segCode;
        }

        @Override
        public List<AudHead> getAudHeads(int maxResults) {
            // Like GetRelLinkAudLogic, passes recordNumbers for both record number list
            // parameters, and adds the segment code and attribute recno.
            return executor.getAudHeadsByRecnoUsingRelAttr(segCode, attrRecno, relTypeno, dirType, recordNumbers, recordNumbers, begin, end, isHistory, useRelLinkno, maxResults);
        }
    };
    
    
}
