package com.cyrelor.hub.relationship.service.impl;

import com.cyrelor.common.database.Database;
import com.cyrelor.common.database.DatabaseUtils;
import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.ServiceData;
import com.cyrelor.hub.engine.logic.base.BaseLogic;
import com.cyrelor.hub.history.service.HistoryService;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.model.AttributeType;
import com.cyrelor.hub.model.EntityType;
import com.cyrelor.hub.model.RelationshipRule;
import com.cyrelor.hub.model.RelationshipSide;
import com.cyrelor.hub.model.RelationshipType;
import com.cyrelor.hub.model.Source;
import com.cyrelor.hub.model.StandardizationSpecification;
import com.cyrelor.hub.relationship.RelLinkerCache;
import com.cyrelor.hub.relationship.RelLinkerData;
import com.cyrelor.hub.relationship.RelationshipLink;
import com.cyrelor.hub.relationship.RelationshipService;
import com.cyrelor.hub.relationship.orm.executor.RelationshipServiceExecutor;
import com.cyrelor.hub.system.MPIJNI;
import com.cyrelor.hub.util.CollectionUtils;
import com.cyrelor.hub.util.MapUtils;
import com.cyrelor.orm.criteria.Operator;
import com.cyrelor.orm.criteria.SegmentValueCriteria;
import com.cyrelor.orm.executor.EntLinkExecutor;
import com.cyrelor.orm.executor.EntOqueExecutor;
import com.cyrelor.orm.executor.RelAttrExecutor;
import com.cyrelor.orm.executor.RelLinkExecutor;
import com.cyrelor.orm.executor.RelXtskExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.AudHead;
import madison.mpi.EntLink;
import madison.mpi.EntOque;
import madison.mpi.EntQueRow;
import madison.mpi.ErrCode;
import madison.mpi.RelAttrBean;
import madison.mpi.RelLink;
import madison.mpi.RelSegAttr;
import madison.mpi.RelType;
import madison.mpi.RelXtsk;
import madison.mpi.RowBeanData;
import madison.mpi.RowInd;
import madison.util.TrackingList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Standard relationship logic handler.
 */
public class RelationshipServiceImpl extends BaseLogic implements RelationshipService
{
    /**
     * define the copyright constant
     */
    public static final String copyright = "Licensed Materials -- Property of Example Vendor\n"
            + "(c) Copyright Example Vendor 2013, 2014\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
            "GSA ADP Schedule Contract with Example Vendor.";

    /** logging target for this class and subclasses */
    private static Log log = LogFactory.getLog(RelationshipService.class);

    //--logging constants----------------------------------------------------------------------------

    /**
     * constant string for RelLink commands
     */
    private static final String RELLINK = "RELLINK";

    /**
     * constant string for RelLink collection commands
     */
    private static final String RELLINKS = "RELLINKS";

    /**
     * constant string for RelAttrBean commands
     */
    private static final String RELATTRBEAN = "RELATTRBEAN";

    /**
     * constant string for RelXtsk commands
     */
    private static final String RELXTSK = "RELXTSK";

    /**
     * constant string for RelXtsk collection commands
     */
    private static final String RELXTSKS = "RELXTSKS";

    /** the history service used to handle record history for relationships */
    private HistoryService historyService;

    //-----------------------------------------------------------------------------------------------
    // Relationship services
    //-----------------------------------------------------------------------------------------------

    /**
     * set the value of historyService to the parameter passed in
     * @param historyService to use
     */
    public void setHistoryService(HistoryService historyService)
    {
        this.historyService = historyService;
    }

    /**
     * get the historyService value
     * @return historyService if it has already been set, else null
     */
    public HistoryService getHistoryService()
    {
        return historyService;
    }

    /**
     * Save the information in the relLink object into the RelLink table. If the RelLinkno is a reserved
     * value the RelLink is created, otherwise the existing record is updated.
     * Save all the associated RelAttrBeans into the RelAttr_ table based on the Segment the RelAttrBean
     * belongs to. RelAttrBeans removed from the tracking list are deleted.
     * Populate the callout bean arrays with the RelLinks and RelAttrBeans (including those deleted) processed.
     * @param serviceData standard serviceData object used for engine logic
     * @param relLink the RelLink object to be created or updated
     * @throws EngineLogicException exception thrown if there is an error
     */
    public void saveRelLink(ServiceData serviceData, RelLink relLink) throws EngineLogicException
    {
        // The single link goes through the same list path as a batch, so its validation, audit,
        // history and callout handling are the same as in saveRelLinks.
        List<RelLink> relLinkList = new ArrayList<RelLink>();
        relLinkList.add(relLink);
        saveRelLinks(serviceData, relLinkList);
    }

    /**
     * Get the list of EntRecno => MemRecno, SrcRecno map
     * @param entityType entity type of entity type left or right
     * @param entRecnos list entRecno value
     * @return entRecnoMemRecnoSrcRecnoList list
     */

    protected List<EntLink> getEntLinksList(final EntityType entityType, final List<Long> entRecnos)
    {
        // Builds an EntLink list for the given entRecnos by querying the EntLink segment of this
        // entity type, one query per chunk that doCriteriaWithInClause hands to execute.
        final String entity = entityType.getEntityType();
        final List<EntLink> entRecnoMemRecnoSrcRecnoList = new ArrayList<EntLink>();
        final EntLinkExecutor executor = getPersistenceExecutor(EntLinkExecutor.class);

        InClauseLogic logic = new InClauseLogic()
        {
            @Override
            public void execute(int startIndex, int endIndex)
            {
                // startIndex is inclusive and endIndex exclusive, as subList requires, so
                // consecutive chunks neither overlap nor skip an entRecno.
                List<Long> entRecnoSubList = entRecnos.subList(startIndex, endIndex);
                SegmentValueCriteria criteria = new SegmentValueCriteria(EntLink.class.getSimpleName());
                // A one-element chunk is queried with an equality test rather than a one-value
                // list, so both query forms have to return the same rows.
                if (entRecnoSubList.size() == 1)
                {
                    criteria.addConjunction("curEntRecno", Operator.EQ, entRecnoSubList.iterator().next());
                }
                else
                {
                    criteria.addConjunction("curEntRecno", entRecnoSubList);
                }
                // Results of every chunk go into one list in chunk order; entRecnos with no
                // EntLink rows add nothing, and no deduplication is done.
                entRecnoMemRecnoSrcRecnoList.addAll(executor.list(entity, criteria));
            }
        };
        doCriteriaWithInClause(logic, entRecnos.size());
        return entRecnoMemRecnoSrcRecnoList;
    }

/**
 * Helper method to save a list of relLinks. An EngineLogicException is thrown as soon as a relLink or one of
 * its RelAttrBeans is invalid.
 * @param serviceData standard serviceData object used for engine logic
 * @param relLinkList the list of RelLinks to save (create or update existing ones)
 * @throws EngineLogicException exception thrown if it fails
 */

    private void saveRelLinks(ServiceData serviceData, List<RelLink> relLinkList) throws EngineLogicException
    {
        // cache boolean variables

        boolean addCalloutDataBean = serviceData.collectHandlerData();
        // Both flags are read once per call, so every link and attribute bean in relLinkList is
        // handled under the same callout and audit settings.
        boolean audit = serviceData.isAuditEnabled();

        // get the executors
        RelLinkExecutor relLinkExecutor = getPersistenceExecutor(RelLinkExecutor.class);
        RelAttrExecutor relAttrExecutor = getPersistenceExecutor(RelAttrExecutor.class);

        // One metadata cache serves the relationship type, attribute and segment lookups for the
        // whole batch.
        MetadataCache cache = serviceData.getCache();

        // Links are written one after another with no rollback here; an exception thrown for a
        // later link leaves the links before it already written by this call.
        for (RelLink relLink : relLinkList)
        {
            if (log.isTraceEnabled())
            {
                log.trace(serviceData + ", save [" + relLink + "]");
            }

            // The relationship type must be known to the cache; otherwise error 8204 is raised
            // before anything is written for this link.
            RelType relType = cache.getRelType(relLink.getRelTypeno());
            if (relType == null)
            {
                throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 8204,
                        new Object[]{String.valueOf(relLink.getRelTypeno())});
            }

            // if the RelFlag is not a valid Y/N value, set it to the default of the relationship type

            defaultRelFlag(relLink, relType);

            // check if this RelLink instance will require an insert to the database

            if (relLink.isReservedBigRecno(relLink.getRelLinkno()))
            {
                // get the new RelLinkno from MPI and set it in the bean

                relLink.setRelLinkno(MPIJNI.getNextRelLinkno(serviceData.getCtxP()));

                // Audit record numbers are set only when the interaction audit level is non-zero;
                // otherwise they stay as they were and the trace shows audRecno 0.
                long audRecno = 0;
                if (serviceData.getIxnHead().getAudLevel() != 0)
                {
                    audRecno = serviceData.getAudHead().getAudRecno();
                    relLink.setCaudRecno(audRecno);
                    relLink.setMaudRecno(audRecno);
                }
                if (log.isTraceEnabled())
                {
                    log.trace(serviceData + ", save new relLink, relLinkno [" + relLink.getRelLinkno() + "], audRecno [" + audRecno + "]");
                }
                // The new RelLinkno taken from MPIJNI above must be in the bean before create,
                // because the attribute beans further down copy it as their RelLinkno.
                relLinkExecutor.create(relLink);



                // For a new link, EntOque work rows are queued only when serviceData is
                // EngineLogicData; the update path below queues them for every ServiceData.
                if (serviceData instanceof EngineLogicData)
                {
                    insertEntOQueRecords(serviceData, relLink, EntQueRow.WRKCODE_REL_CREATE);
                }

                // The auditable bean collections are optional; a null collection means the caller
                // does not collect them.
                if (serviceData.getNewAuditableBeans() != null)
                {
                    serviceData.getNewAuditableBeans().add(relLink);
                }

                // Callout beans are tagged INSERT here and UPDATE or DELETE elsewhere so record
                // handlers can tell what happened to each row.
                if (addCalloutDataBean)
                {
                    // add the RelationshipLink to the callout beans collection

                    RowBeanData dataBean = new RowBeanData(RowInd.INSERT, relLink);
                    serviceData.addHandlerRowBeanData(dataBean);
                }

                if (audit)
                {
                    // add the RelationshipLink to the AuditData

                    serviceData.addAuditData("RELLINK created", relLink);
                }
            }
            else
            {
                // Update path: only the modifying audit recno changes, and the creating audit
                // recno already in the bean is kept.
                long audRecno = 0;

                if (serviceData.getIxnHead().getAudLevel() != 0)
                {
                    // set the audit recno's if needed

                    audRecno = serviceData.getAudHead().getAudRecno();
                    relLink.setMaudRecno(audRecno);
                }
                if (log.isTraceEnabled())
                {
                    log.trace(serviceData + ", update existing relLink, relLinkno [" + relLink.getRelLinkno() + "] , audRecno [" + audRecno + "]");
                }

                // checks whether to save the history record or not based on history constraints

                historyService.historizeUpdate(serviceData, relLink);

                // execute the update
                relLinkExecutor.update(relLink);
                // Both entities of the link get an update work row, one for the left side and one
                // for the right.
                insertEntOQueRecords(serviceData, relLink, EntQueRow.WRKCODE_REL_UPDATE);


                //--add the information to the callout collections as needed--------------------------

                if (serviceData.getExistingAuditableBeans() != null)
                {
                    serviceData.getExistingAuditableBeans().add(relLink);
                }

                if (addCalloutDataBean)
                {
                    // add the RelationshipLink to the callout beans collection

                    RowBeanData dataBean = new RowBeanData(RowInd.UPDATE, relLink);
                    serviceData.addHandlerRowBeanData(dataBean);
                }

                if (audit)
                {
                    // add the RelationshipLink to the AuditData

                    serviceData.addAuditData("RELLINK updated", relLink);
                }
            }

            // go through each relAttrCode of the relLink, and get the corresponding relAttrRecno to be used to
            // set up the relAttr
            Set<String> attrCodes = relLink.getRelAttrCodes();
            // Every attribute code on the link is checked against the relationship type before any
            // of its beans are deleted or saved; a mismatch raises error 8076.
            for (String attrCode : attrCodes)
            {
                if (log.isTraceEnabled())
                {
                    log.trace(serviceData + ", relAttrBean attrCode [" + attrCode + "]");
                }

                // The attribute recno and segment code come from the cache by attribute code, not
                // from the bean, so the bean must belong to the segment the cache names.
                int attrRecno = cache.getRelAttrRecnoForRelAttrCode(attrCode);
                int relTypeno = relLink.getRelTypeno();
                if (!cache.isValidRelTypenoForRelAttrRecno(relTypeno, attrRecno))
                {
                    throw new EngineLogicException(serviceData.getLocale(), ErrCode.EINVAL, 8076,
                            new Object[]{relLink.toString(), String.valueOf(relTypeno), String.valueOf(attrRecno)});
                }

                // source the segcode from the corresponding attrRecno from the cache

                String segCode = cache.getSegCodeForRelAttrCode(attrCode);

                // get the RelAttrBeans for the particular attribute code

                TrackingList attrBeans = (TrackingList) relLink.getRelAttrBeans(attrCode);

                // only go into this block if you have values for the particular attrCode

                if (attrBeans != null)
                {
                    // delete the RelAttrBeans removed from the tracking list
                    for (Iterator<?> deleteIterator = attrBeans.getRemoveList().iterator(); deleteIterator.hasNext(); )
                    {
                        // Removed beans are deleted before the remaining beans are created or
                        // updated, so a bean removed and re-added under one key is deleted first.
                        RelAttrBean attrBean = (RelAttrBean) deleteIterator.next();

                        if (log.isTraceEnabled())
                        {
                            log.trace(serviceData + ", delete [" + attrBean + "]");
                        }

                        // check if user has permission to delete this attribute

                        int segRecno = cache.getSegRecnoForSegCode(segCode);
                        // Deleting needs write permission on the attribute's segment; error 8009
                        // aborts the whole save, including the links after this one.
                        if (!isAttributeWritable(serviceData.getGrpHeads(), cache, segRecno, attrRecno))
                        {
                            throw new EngineLogicException(serviceData.getLocale(), ErrCode.EPERM, 8009, new Object[]{attrBean.toString()});
                        }

                        // check if the segcode in the attrbean corresponds to the one from the cache obtained from the attrcode
                        if (checkSegCode(serviceData, attrBean, segCode, relTypeno))
                        {
                            // delete the relAttrBean

                            historyService.historizeDelete(serviceData, attrBean);
                            // The history record of the attribute is written before its row is
                            // deleted.
                            relAttrExecutor.delete(segCode, attrBean);

                            if (addCalloutDataBean)
                            {
                                // add the deleted RelAttrBean to the callout beans collection

                                RowBeanData dataBean = new RowBeanData(RowInd.DELETE, attrBean);
                                serviceData.addHandlerRowBeanData(dataBean);
                            }

                            if (audit)
                            {
                                // add the RelAttrBean to the AuditData

                                serviceData.addAuditData("RELATTRBEAN deleted", attrBean);
                            }
                        }
                    }

                    // create or update the remaining RelAttrBeans
                    for (Iterator<?> saveIterator = attrBeans.iterator(); saveIterator.hasNext(); )
                    {
                        // Iterating the tracking list yields only beans still present; removed
                        // ones were handled by the delete loop above.
                        RelAttrBean attrBean = (RelAttrBean) saveIterator.next();

                        if (log.isTraceEnabled())
                        {
                            log.trace(serviceData + ", save [" + attrBean + "]");
                        }

                        // check if user has permission to save this attribute

                        int segRecno = cache.getSegRecnoForSegCode(segCode);
                        // Creating or updating also needs write permission, checked per bean with
                        // the same error 8009 as for deletes.
                        if (!isAttributeWritable(serviceData.getGrpHeads(), cache, segRecno, attrRecno))
                        {
                            throw new EngineLogicException(serviceData.getLocale(), ErrCode.EPERM, 8009, new Object[]{attrBean.toString()});
                        }

                        // check if the segcode set in the attrbean corresponds to the one that the relattrbean belongs to, by using the
                        // attrcode
                        if (checkSegCode(serviceData, attrBean, segCode, relTypeno))
                        {
                            // set the attrRecno in the attrBean

                            attrBean.setRelAttrRecno(attrRecno);

                            // set the relLinkno in the relAttrBean from the relLink bean
                            attrBean.setRelLinkno(relLink.getRelLinkno());

                            // isAdd tells new beans from loaded ones; a bean that was read and
                            // then changed takes the update branch.
                            if (attrBeans.isAdd(attrBean))
                            {
                                // the RelAttrBean is being added

                                if (log.isTraceEnabled())
                                {
                                    log.trace(serviceData + ", save new relAttrBean, relLinkno [" + attrBean.getRelLinkno() + "]");
                                }

                                // A new attribute bean must carry a non-zero RelSeqno; zero raises
                                // error 8202 and nothing is written for this bean.
                                if (attrBean.getRelSeqno() == 0)
                                {
                                    throw new EngineLogicException(serviceData.getLocale(),
                                            ErrCode.EINVAL,
                                            8202,
                                            new Object[]{attrBean.toString()});
                                }
                                else
                                {
                                    // As for links, a new bean gets both the creating and the
                                    // modifying audit recno, and an updated bean only the
                                    // modifying one.
                                    if (serviceData.getIxnHead().getAudLevel() != 0)
                                    {
                                        // set the audit recno's if needed

                                        attrBean.setCaudRecno(serviceData.getAudHead().getAudRecno());
                                        attrBean.setMaudRecno(serviceData.getAudHead().getAudRecno());
                                    }

                                    // create the new relAttrBean
                                    relAttrExecutor.create(segCode, attrBean);

                                    if (serviceData.getNewAuditableBeans() != null)
                                    {
                                        serviceData.getNewAuditableBeans().add(attrBean);
                                    }

                                    if (addCalloutDataBean)
                                    {
                                        // add the new RelAttrBean to the callout beans collection

                                        RowBeanData dataBean = new RowBeanData(RowInd.INSERT, attrBean);

                                        serviceData.addHandlerRowBeanData(dataBean);
                                    }

                                    if (audit)
                                    {
                                        // add the RelAttrBean to the AuditData

                                        serviceData.addAuditData("RELATTRBEAN created", attrBean);
                                    }
                                }
                            }
                            else
                            {
                                // the RelAttrBean already exists

                                if (log.isTraceEnabled())
                                {
                                    log.trace(serviceData + ", update existing relAttrBean, relLinkno [" + attrBean.getRelLinkno() + "]");
                                }

                                if (serviceData.getIxnHead().getAudLevel() != 0)
                                {
                                    // set the audit recno's if needed

                                    attrBean.setMaudRecno(serviceData.getAudHead().getAudRecno());
                                }
                                // checks whether to save the history record or not based on history constraints

                                historyService.historizeUpdate(serviceData, attrBean);
                                relAttrExecutor.update(segCode, attrBean);

                                if (serviceData.getExistingAuditableBeans() != null)
                                {
                                    serviceData.getExistingAuditableBeans().add(attrBean);
                                }

                                if (addCalloutDataBean)
                                {
                                    // add the RelAttrBean to the callout beans collection

                                    RowBeanData dataBean = new RowBeanData(RowInd.UPDATE, attrBean);

                                    serviceData.addHandlerRowBeanData(dataBean);
                                }

                                if (audit)
                                {
                                    // add the RelAttrBean to the AuditData

                                    serviceData.addAuditData("RELATTRBEAN updated", attrBean);
                                }
                            }
                        }
                    }
                }
            }

            // reset the RelLink

            relLink.reset();
        }
    }

    /**
     * helper method to check the segcode
     *
     * @param serviceData
     * @param attrBean    relAttrBean to be check for segcode
     * @param segCode     segcode passed
     * @param relTypeno
     * @return true if the given attrBean has segCode same as segCode
     * @throws EngineLogicException if the segcodes differ
     */

    protected boolean checkSegCode(ServiceData serviceData, RelAttrBean attrBean, String segCode, int relTypeno)
    {
        // Returns true when the bean's segment code equals segCode and throws error 8203
        // otherwise, so callers never see false.
        boolean status = false;
        String beanSegCode = attrBean.getSegDef().getSegCode();

        // segCode is the receiver of equals, so segCode must not be null; a null segment code in
        // the bean just fails the comparison.
        if (segCode.equals(beanSegCode))
        {
            status = true;
        }
        else
        {
            throw new EngineLogicException(serviceData.getLocale(),
                    ErrCode.EINVAL,
                    8203,
                    new Object[]{attrBean.toString(), segCode, String.valueOf(relTypeno)});
        }
        return status;
    }

    /**
     * helper method to verify and assign default value to Rel Flag
     *
     * @param relLink
     * @param relType
     */
    protected void defaultRelFlag(RelLink relLink, RelType relType)
    {
        // Only a RelFlag that fails the Y/N check is replaced; a valid value set by the caller is
        // kept.
        if (!validateYesNoField(relLink.getRelFlag()))
        {
            // default the flag based on origin of the link
            if (relLink.isCreatedByUser())
            {
                relLink.setRelFlag(relType.getRelUsrFlag());
            }
            else
            {
                relLink.setRelFlag(relType.getRelEngFlag());
            }
        }
    }


    /**
     * Delete the RelLink entry corresponding to the RelLinkno and delete all RelAttrBean entries
     * value from the RelLink_ and RelAttr table.
     * Populate the HandlerDataBean array list with the RelLink and all its RelAttrBeans processed
     *
     * @param serviceData  standard serviceData object used for engine logic
     * @param relLinknoList list of relLinknos corresponding to the RelLink to delete
     * @throws EngineLogicException exception returned if there is any problem
     */
    public void deleteRelLinks(final ServiceData serviceData, final List<Long> relLinknoList) throws EngineLogicException
    {
        // Attribute rows are deleted before the links they belong to, so no attribute row is left
        // pointing at a link this call deletes.
        final MetadataCache cache = serviceData.getCache();

        // get the RelAttrBeans for the relLinknoList given
        List<RelAttrBean> relAttrBeans = getRelAttrBeans(cache, relLinknoList);

        final boolean addCalloutDataBean = serviceData.collectHandlerData();
        boolean audit = serviceData.isAuditEnabled();

        // get the executors
        RelAttrExecutor relAttrExecutor = getPersistenceExecutor(RelAttrExecutor.class);

        // Each bean is processed fully (checks, history, delete, callout, audit) before the next
        // one; an exception stops the rest, including every link delete.
        for (RelAttrBean bean : relAttrBeans)
        {
            //--delete all the RelAttrBeans corresponding to the relLinknoList-------------------------

            if (log.isTraceEnabled())
            {
                log.trace(serviceData + ", delete [" + bean + "]");
            }

            int relAttrRecno = bean.getRelAttrRecno();
            String segCode = cache.getSegCodeForRelAttrRecno(relAttrRecno);
            // An attribute recno with no segment code in the cache cannot be mapped to a table, so
            // error 8251 is raised.
            if (segCode == null)
            {
                throw new EngineLogicException(serviceData.getLocale(),
                                               ErrCode.EINVAL,
                                               8251,
                                               new Object[]{bean.toString(), segCode, String.valueOf(bean.getRelAttrRecno())});
            }

            // check if user has permission to delete this attribute

            int segRecno = cache.getSegRecnoForSegCode(segCode);
            // Deleting a link's attributes needs write permission on each of them; one unwritable
            // attribute aborts the deletion of every link in the list.
            if (!isAttributeWritable(serviceData.getGrpHeads(), cache, segRecno, relAttrRecno))
            {
                throw new EngineLogicException(serviceData.getLocale(), ErrCode.EPERM, 8009, new Object[] { bean.toString() });
            }
            // History is written before the row is removed.
            historyService.historizeDelete(serviceData, bean);
            relAttrExecutor.delete(segCode, bean);
            if (addCalloutDataBean)
            {
                // add the deleted RelAttrBean to the callout beans collection

                RowBeanData dataBean = new RowBeanData(RowInd.DELETE, bean);

                serviceData.addHandlerRowBeanData(dataBean);
            }

            if (audit)
            {
                // add the RelAttrBean to the AuditData

                serviceData.addAuditData("RELATTRBEAN deleted", bean);
            }
        }

        //--delete all the RelLinks corresponding to the relLinknoList-----------------------------

        final RelLinkExecutor executor = getPersistenceExecutor(RelLinkExecutor.class, true);

        InClauseLogic relLinkDeleteLogic = new InClauseLogic()
        {
            @Override
            public void execute(int startIndex, int endIndex)
            {
                List<Long> relLinknoSubList = relLinknoList.subList(startIndex, endIndex);
                SegmentValueCriteria criteria = new SegmentValueCriteria(RelLink.class.getSimpleName(), false);
                criteria.addConjunction("relLinkno", relLinknoSubList);
                
                // Links are read before deletion only when history, DELETE callout beans or
                // EntOque work rows need them.
                if (historyService.isAnyRelTypeHistoryEnabled() || addCalloutDataBean
                    || serviceData instanceof EngineLogicData)
                {
                    List<RelLink> relLinks = executor.list(criteria);

                    for (RelLink relLink : relLinks)
                    {
                        historyService.historizeDelete(serviceData, relLink);

                        if (addCalloutDataBean)
                        {
                            // add the RelLink to the callout beans collection
                            RowBeanData dataBean = new RowBeanData(RowInd.DELETE, relLink);

                            serviceData.addHandlerRowBeanData(dataBean);
                        }

                        // EntOque delete work rows are queued only for EngineLogicData.
                        if (serviceData instanceof EngineLogicData)
                        {
                            insertEntOQueRecords(serviceData, relLink, EntQueRow.WRKCODE_REL_DELETE);
                        }
                    }
                }
                // The criteria delete runs for every chunk whether or not the rows were read
                // first.
                executor.deleteWithCriteria(criteria);
            }
        };
        doCriteriaWithInClause(relLinkDeleteLogic, relLinknoList.size());

        // Audit records only the relLinkno list, cut to the audit limit, not the deleted link
        // beans.
        if (audit)
        {
            // add the RelLinks to the AuditData

            serviceData.addAuditData("RELLINKS deleted", new StringBuilder("relLinknos=").append(CollectionUtils.toStringWithLimit(relLinknoList, getAuditLimit())).toString());
        }
    }

    //-----------------------------------------------------------------------------------------------
    // helper methods
    //-----------------------------------------------------------------------------------------------

    protected List<RelAttrBean> getRelAttrBeans(final MetadataCache cache, final List<Long> relLinknoList)
    {
        // Returns attribute beans of the given links from every relationship attribute segment;
        // the list is empty when the cache has no relationship segment attributes.
        final List<RelAttrBean> relAttrBeans = new ArrayList<RelAttrBean>();
        if (!cache.hasRelSegAttrs())
        {
            return relAttrBeans; // an empty list
        }

        // only go into this block if you have values for the segcode corresponding to the relAttibute

        final Collection<RelSegAttr> relSegAttrs = cache.getAllRelSegAttrs();
        final RelAttrExecutor executor = getPersistenceExecutor(RelAttrExecutor.class);

        InClauseLogic relAttrBeanGetLogic = new InClauseLogic()
        {

            @Override
            public void execute(int startIndex, int endIndex)
            {
                List<Long> relLinknoSubList = relLinknoList.subList(startIndex, endIndex);
                // One query per RelSegAttr per chunk: with 3 RelSegAttrs and 1,200 relLinknos
                // split into 2 chunks this issues 6 queries.
                for (RelSegAttr relSegAttr : relSegAttrs)
                {
                    SegmentValueCriteria relCriteria = new SegmentValueCriteria(relSegAttr.getSegCode());
                    // Each query filters on the segment's own attribute recno, so a segment shared
                    // by several attributes is read once per attribute.
                    relCriteria.addConjunction("relAttrRecno", Operator.EQ, Integer.valueOf(relSegAttr.getRelAttrRecno()));
                    relCriteria.addConjunction("relLinkno", relLinknoSubList);
                    relAttrBeans.addAll(executor.list(relSegAttr.getSegCode(), relCriteria));
                }
            }
        };
        // Beans come back grouped by chunk and then by RelSegAttr, not by relLinkno.
        doCriteriaWithInClause(relAttrBeanGetLogic, relLinknoList.size());
        return relAttrBeans;
    }

    /**
     * Read RelAttrBeans for a set of RelLinks and add them to the given relLinks by matching the
     * relLinknos and adding to the corresponding relLink. Any RelAttrBeans for which the user does
     * not have permissions will be ignored. Return a list of RelAttrBeans added to the RelLinks so
     * that they can be used for audit purposes.
     *
     * @param serviceData context information for this service request
     * @param relLinkMap map where the key is the relLinkno and the value is the RelLink
     * @return RelAttrBeans read for the relLinks and not ignored by user permissions
     */

    public List<RelAttrBean> associateRelAttrBeans(ServiceData serviceData, Map<Long,RelLink> relLinkMap)
    {
        // The map keys are copied into a list because the chunked reader needs index ranges.
        List<RelAttrBean> relAttrBeans = getRelAttrBeans(serviceData.getCache(), new ArrayList<Long>(relLinkMap.keySet()));
        return associateRelAttrBeans(serviceData, relLinkMap, relAttrBeans);
    }

    /**
     * Add the given relAttrBeans to the given relLinks by matching the
     * relLinknos and adding to the corresponding relLink. Any RelAttrBeans for which the user does
     * not have permissions will be ignored. Return a list of RelAttrBeans added to the RelLinks so
     * that they can be used for audit purposes.
     *
     * @param serviceData context information for this service request
     * @param relLinkMap map where the key is the relLinkno and the value is the RelLink
     * @param relAttrBeans RelAttrBeans to be added to the specified RelLinks
     * @return RelAttrBeans read for the relLinks and not ignored by user permissions
     */

    public List<RelAttrBean> associateRelAttrBeans(ServiceData serviceData, Map<Long,RelLink> relLinkMap, List<RelAttrBean> relAttrBeans)
    {
        // Returns only the beans attached to a link; beans the user may not read are dropped
        // without error.
        List<RelAttrBean> auditableRelAttrBeans = new ArrayList<RelAttrBean>();
        for (RelAttrBean bean : relAttrBeans)
        {
            // segCode is not checked for null here, unlike in deleteRelLinks.
            MetadataCache cache = serviceData.getCache();

            int relAttrRecno = bean.getRelAttrRecno();

            String segCode = cache.getSegCodeForRelAttrRecno(relAttrRecno);
            int segRecno = cache.getSegRecnoForSegCode(segCode);
            if (isAttributeReadable(serviceData.getGrpHeads(), cache, segRecno, relAttrRecno))
            {
                // this block applies for attributes that the user has permission 'R' for the read operation

                RelLink relLink = relLinkMap.get(bean.getRelLinkno());
                // Every bean's relLinkno must be a key of relLinkMap; with the first overload this
                // holds because the beans were read for those keys.
                if (cache.isValidRelTypenoForRelAttrRecno(relLink.getRelTypeno(), relAttrRecno))
                {
                    String attrCode = cache.getRelAttrCodeForRelAttrRecno(relAttrRecno);
                    // The bean is filed under the attribute code derived from its attribute recno,
                    // the same code saveRelLinks uses to find it again.
                    relLink.addRelAttrBean(attrCode, bean);
                    auditableRelAttrBeans.add(bean);
                }
                else
                {
                    // A readable bean whose attribute does not belong to the link's relationship
                    // type stops the whole association with error 8076.
                    throw new EngineLogicException(serviceData.getLocale(),
                                                   ErrCode.EINVAL,
                                                   8076,
                                                   new Object[]{relLink.toString(), String.valueOf(relLink.getRelTypeno()), String.valueOf(relAttrRecno)});
                }
            }
            else
            {
                if (log.isTraceEnabled())
                {
                    log.trace(serviceData + ", no read permission, filtering [" + bean + "]");
                }
            }
        }

        // Links are reset only when at least one bean was attached; otherwise they are left as
        // they were and an empty list is returned.
        if (!auditableRelAttrBeans.isEmpty())
        {
            // reset the RelLinks

            for (RelLink relLink : relLinkMap.values())
            {
                relLink.reset();
            }
            return auditableRelAttrBeans;
        }
        else
        {
            return auditableRelAttrBeans;
        }
    }

    //-----------------------------------------------------------------------------------------------
    // Relationship Tasks services
    //-----------------------------------------------------------------------------------------------

    /*
    * -----------------------------------------------------------------------------------------------
    * saveRelXtsk - save the specified relationship task in the database.
    *
    * This version of the method is used for saving a single relationship task.  For saving multiple
    * tasks in a single service call, the saveRelXtsks version should be used.
    * -----------------------------------------------------------------------------------------------
    */
    private void saveRelXtsk(ServiceData serviceData, RelXtsk relXtsk) throws EngineLogicException
    {
        // Single-task wrapper so saveNewTasks can save each task through the batch path.
        List<RelXtsk> relXtskList = new ArrayList<RelXtsk>();
        relXtskList.add(relXtsk);
        saveRelXtsks(serviceData, relXtskList);
    }

    /**
     * Saves the task(s) in the database. New tasks are created, existing ones are updated.
     * @param serviceData standard serviceData object
     * @param relXtskList list of creation and/or updated relXtsk beans
     * @throws EngineLogicException exception that could be thrown during this batch service
     */
    public void saveRelXtsks(ServiceData serviceData, List<RelXtsk> relXtskList) throws EngineLogicException
    {
        // Tasks follow the same create-or-update rule as links: a reserved recno means create.
        boolean addCalloutDataBean = serviceData.collectHandlerData();
        boolean audit = serviceData.isAuditEnabled();

        // get the executors
        RelXtskExecutor executor = getPersistenceExecutor(RelXtskExecutor.class);

        for (RelXtsk relXtsk : relXtskList)
        {
            if (log.isTraceEnabled())
            {
                log.trace(serviceData + ", save [" + relXtsk + "]");
            }

            // A reserved task recno is replaced by a new one from MPIJNI before create, so the
            // bean afterwards carries its database recno.
            if (relXtsk.isReservedBigRecno(relXtsk.getTskRecno()))
            {
                // this is a new record

                relXtsk.setTskRecno(MPIJNI.getNextTskRecno(serviceData.getCtxP()));
                if (log.isTraceEnabled())
                {
                    log.trace(serviceData + ", save new relXtsk, tskRecno [" + relXtsk.getTskRecno() + "]");
                }

                // Audit recnos are set only when the interaction audit level is non-zero.
                if (serviceData.getIxnHead().getAudLevel() != 0)
                {
                    // if audit is enabled, set up the audit information

                    relXtsk.setCaudRecno(serviceData.getAudHead().getAudRecno());
                    relXtsk.setMaudRecno(serviceData.getAudHead().getAudRecno());
                }

                // execute the create
                executor.create(relXtsk);

                if (serviceData.getNewAuditableBeans() != null)
                {
                    // add this record to the auditable bean collection if necessary

                    serviceData.getNewAuditableBeans().add(relXtsk);
                }

                if (addCalloutDataBean)
                {
                    // add the bean to the callout bean collection as necessary

                    RowBeanData dataBean = new RowBeanData(RowInd.INSERT, relXtsk);
                    serviceData.addHandlerRowBeanData(dataBean);
                }

                if (audit)
                {
                    // Add the RelXtsk task to the audit data

                    serviceData.addAuditData("RELXTSK created", relXtsk);
                }
            }
            else
            {
                // this is an update to an existing record

                if (log.isTraceEnabled())
                {
                    log.trace(serviceData + ", update existing relXtsk, tskRecno [" + relXtsk.getTskRecno() + "]");
                }

                // An updated task keeps its creating audit recno and gets only a new modifying
                // one.
                if (serviceData.getIxnHead().getAudLevel() != 0)
                {
                    // if audit is enabled, update the audit information

                    relXtsk.setMaudRecno(serviceData.getAudHead().getAudRecno());
                }

                executor.update(relXtsk);

                if (serviceData.getExistingAuditableBeans() != null)
                {
                    // add this record to existing beans collection if needed

                    serviceData.getExistingAuditableBeans().add(relXtsk);
                }

                if (addCalloutDataBean)
                {
                    // add the bean to the callout beans collection if needed

                    RowBeanData dataBean = new RowBeanData(RowInd.UPDATE, relXtsk);
                    serviceData.addHandlerRowBeanData(dataBean);
                }
                if (audit)
                {

                    // Add the RelXtsk task to the audit data

                    serviceData.addAuditData("RELXTSK updated", relXtsk);
                }
            }
        }
    }

    /**
     * This service method will delete a set of relationship tasks which are specified by the tskRecno value provided.
     * If audit is being used the deleted relationship tasks are audited as well.
     * @param serviceData standard serviceData object
     * @param tskRecnoList list of task row identifiers for the record(s) to delete
     * @throws EngineLogicException exception which could be thrown during this service
     */
    public void deleteRelXtsks(final ServiceData serviceData, final List<Long> tskRecnoList) throws EngineLogicException
    {
        // Tasks are deleted by criteria in chunks of tskRecnoList, not one by one through beans.
        final boolean addCalloutDataBean = serviceData.collectHandlerData();

        final RelXtskExecutor executor = getPersistenceExecutor(RelXtskExecutor.class, true);

        InClauseLogic relXtskDeleteLogic = new InClauseLogic()
        {

            @Override
            public void execute(int startIndex, int endIndex)
            {
                List<Long> relXtsknoSubList = tskRecnoList.subList(startIndex, endIndex);
                SegmentValueCriteria criteria = new SegmentValueCriteria(RelXtsk.class.getSimpleName(), false);
                criteria.addConjunction("tskRecno", relXtsknoSubList);
                
                // Tasks are read before deletion only when callout beans are collected, because
                // the DELETE callout needs the full rows.
                if (addCalloutDataBean)
                {
                    List<RelXtsk> relXtsks = executor.list(criteria);
                    for (RelXtsk relXtsk : relXtsks)
                    {
                        // If the serviceData being used indicates that record handlers should be executed,
                        // add the data bean.

                        RowBeanData dataBean = new RowBeanData(RowInd.DELETE, relXtsk);

                        serviceData.addHandlerRowBeanData(dataBean);
                    }
                }
                // The criteria delete runs for every chunk whether or not the rows were read
                // first.
                executor.deleteWithCriteria(criteria);
            }
        };
        doCriteriaWithInClause(relXtskDeleteLogic, tskRecnoList.size());
        // Audit records only the tskRecno list, cut to the audit limit.
        if (serviceData.isAuditEnabled())
        {
            // Add the relationship tasks to be deleted as audit data if necessary.  Only add as many as the
            // audit limit permits.

            serviceData.addAuditData("RELXTSKS deleted", new StringBuilder("tskRecnos=").
                    append(CollectionUtils.toStringWithLimit(tskRecnoList, getAuditLimit())).toString());
        }
    }

    //-----------------------------------------------------------------------------------------------
    // Relationship Processing services
    //-----------------------------------------------------------------------------------------------

    /**
     * Return a logging prefix for messages at API operation invocation.
     * @param serviceData context information for this service request
     * @param relType the relationship type
     * @param side the side being processed
     * @return the logging prefix
     */
    protected String logPrefix(ServiceData serviceData, RelationshipType relType, RelationshipSide side)
    {
        // Shared trace prefix; the buffer size of 100 is only an initial capacity, longer text
        // still fits.
        return new StringBuilder(100)
            .append(serviceData)
            .append(", relType [").append(relType.getRelationshipName()).append("]")
            .append(", side [").append(side).append("], ")
            .toString();
    }

    /**
     * Return a logging prefix for messages at API operation invocation.
     * @param serviceData context information for this service request
     * @param relType the relationship type
     * @param side the side being processed
     * @return the logging prefix
     */
    protected String logPrefix(ServiceData serviceData, RelationshipType relType, String side)
    {
        return new StringBuilder(100)
            .append(serviceData)
            .append(", relType [").append(relType.getRelationshipName()).append("]")
            .append(", side [").append(side).append("], ")
            .toString();
    }

    /**
     * Return a logging prefix for messages at API operation invocation.
     * @param serviceData context information for this service request
     * @param relType the relationship type
     * @return the logging prefix
     */
    protected String logPrefix(ServiceData serviceData, RelationshipType relType)
    {
        return new StringBuilder(100)
            .append(serviceData)
            .append(", relType [").append(relType.getRelationshipName()).append("]")
            .append(", ")
            .toString();
    }

    public List<RelLink> getExistingLinks(ServiceData serviceData, final RelationshipType relationship, final RelationshipSide side,
        final List<Long> entRecnoList)
    {
        // Reads the stored links of one relationship type whose entity on the given side is in
        // entRecnoList.
        final List<RelLink> links = new ArrayList<RelLink>();
        final RelLinkExecutor executor = getPersistenceExecutor(RelLinkExecutor.class);

        InClauseLogic logic = new InClauseLogic()
        {
            @Override
            public void execute(int startIndex, int endIndex)
            {
                // The column is entRecnoLeft or entRecnoRight; any other side leaves the plain
                // entRecno field name.
                String entityRecnoField = "entRecno";
                switch (side)
                {
                    case LEFT: entityRecnoField += "Left"; break;
                    case RIGHT: entityRecnoField += "Right"; break;
                    default: break;
                }

                List<Long> entRecnoSubList = entRecnoList.subList(startIndex, endIndex);
                SegmentValueCriteria criteria = new SegmentValueCriteria(RelLink.class.getSimpleName());

                criteria.addConjunction("relTypeno", Operator.EQ, relationship.getRelationshipNumber());
                criteria.addConjunction(entityRecnoField, entRecnoSubList);
                links.addAll(executor.list(criteria));
            }
        };
        doCriteriaWithInClause(logic, entRecnoList.size());

        if (log.isTraceEnabled())
        {
            log.trace(new StringBuilder(100)
                .append(logPrefix(serviceData, relationship, side))
                .append("existing links, count [").append(links.size()).append("], ").append(links)
                .toString());
        }
        return links;
    }

    public List<RelationshipLink> getExistingPeerLinks(ServiceData serviceData, final RelationshipType relationship, final RelationshipSide side,
        final List<Long> entRecnoList)
    {
        // The peer-link query itself belongs to the executor; this method only chunks the input
        // and wraps each result.
        final List<RelLink> results = new ArrayList<RelLink>();

        final RelationshipServiceExecutor executor = getPersistenceExecutor(RelationshipServiceExecutor.class);

        InClauseLogic logic = new InClauseLogic()
        {
            @Override
            public void execute(int startIndex, int endIndex) throws EngineLogicException
            {
                List<Long> entRecnoSubList = entRecnoList.subList(startIndex, endIndex);
                results.addAll(executor.getExistingPeerLinks(relationship.getRelationshipNumber(),
                                                             side, entRecnoSubList));
            }
        };
        doCriteriaWithInClause(logic, entRecnoList.size());

        //convert the list of returned data to suitable relationship links
        List<RelationshipLink> links = new ArrayList<RelationshipLink>();
        // Each stored RelLink is wrapped with its relationship type so it can be compared with the
        // candidate links in newLinks.
        for (RelLink relLink : results)
        {
            links.add(new RelationshipLink(relationship, relLink));
        }

        if (log.isTraceEnabled())
        {
            log.trace(new StringBuilder(100)
                .append(logPrefix(serviceData, relationship, side))
                .append("existing peer links, count [").append(links.size()).append("], ").append(links)
                .toString());
        }
        return links;
    }

    /**
     * Gets a list of 'real' relationship links for the given list of relationship link numbers.
     * @param relLinknos the list of relationship link numbers used to find the matching links
     * @return the list of relationship links
     */
    public List<RelLink> getRelLinks(final List<Long> relLinknos)
    {
        // Loads stored links by relLinkno in chunks; relLinknos not found add nothing to the
        // result.
        final List<RelLink> relLinks = new ArrayList<RelLink>();

        final RelLinkExecutor executor = getPersistenceExecutor(RelLinkExecutor.class);

        InClauseLogic logic = new InClauseLogic()
        {
            @Override
            public void execute(int startIndex, int endIndex)
            {
                List<Long> relLinknoSubList = relLinknos.subList(startIndex, endIndex);
                SegmentValueCriteria criteria = new SegmentValueCriteria(RelLink.class.getSimpleName());
                criteria.addConjunction("relLinkno", relLinknoSubList);
                relLinks.addAll(executor.list(criteria));
            }
        };
        doCriteriaWithInClause(logic, relLinknos.size());

        return relLinks;
    }
    
    /**
     * Return an existing 'real' relationship link for the specified relationship type between
     * the specified entities.
     */

    public RelLink getExistingRelLink(int relTypeno, long entRecnoLeft, long entRecnoRight)
    {
        // Exact match on type and both entities; the result is whatever the executor's single-row
        // lookup returns.
        SegmentValueCriteria criteria = new SegmentValueCriteria(RelLink.class.getSimpleName());
        criteria.addConjunction("relTypeno", Operator.EQ, relTypeno);
        criteria.addConjunction("entRecnoLeft", Operator.EQ, entRecnoLeft);
        criteria.addConjunction("entRecnoRight", Operator.EQ, entRecnoRight);
        RelLinkExecutor executor = getPersistenceExecutor(RelLinkExecutor.class);
        return executor.getWithCriteria(criteria);
    }
    
    /**
     * Return a count of relationship links for the specified relationship type and side from 
     * the specified entity.
     */

    public int getRelLinkCount(RelationshipSide side, int relTypeno, long entRecno)
    {
        // The count is taken in the database by relationship type, side and entity.
        RelationshipServiceExecutor executor = getPersistenceExecutor(RelationshipServiceExecutor.class);
        return executor.getRelLinkCount(relTypeno, side, entRecno);
    }

    public Set<RelationshipLink> getLightweightRelLinks(RelationshipType relType,
        List<RelLink> relLinks)
    {
        // A set, so stored links that wrap to equal RelationshipLink values appear once.
        Set<RelationshipLink> links = new HashSet<RelationshipLink>();
        for (RelLink relLink : relLinks)
        {
            links.add(new RelationshipLink(relType, relLink));
        }
        return links;
    }

    public boolean processRelationship(ServiceData serviceData, RelLinkerCache rlCache,
        List<Long> currentEntRecnoList, List<Long> oldEntRecnoList, Set<RelationshipLink> newLinks,
        List<RelLink> existingLinks, RelationshipType relationship, RelationshipSide side,
        List<RelXtsk> tasks, Map<RelationshipType, Map<Long, Integer>> relTypeLinkCounts,
        boolean ignoreRemovableFlag)
    {
        // Reconciles one side of one relationship type: drops stored peer links and links already
        // present from newLinks, deletes stored links no longer produced, saves the rest of
        // newLinks and collects tasks. Returns true when links were saved or tasks deleted;
        // deleting links alone does not set it.
        boolean result = false;

        if (log.isTraceEnabled())
        {
            log.trace(new StringBuilder(100)
                .append(logPrefix(serviceData, relationship, side))
                .append("currentEntRecnos ").append(currentEntRecnoList)
                .toString());
            log.trace(new StringBuilder(100)
                .append(logPrefix(serviceData, relationship, side))
                .append("oldEntRecnos ").append(oldEntRecnoList)
                .toString());
            log.trace(new StringBuilder(100)
                .append(logPrefix(serviceData, relationship, side))
                .append("newLinks ").append(newLinks)
                .toString());
            log.trace(new StringBuilder(100)
                .append(logPrefix(serviceData, relationship, side))
                .append("existingLinks ").append(existingLinks)
                .toString());
        }

        // use isRequiredType when searching for required hierarchy relationships
        boolean requiredHierarchy = relationship.getIsRequiredType();
        boolean isPeerRelationship = relationship.getIsPeerType();
        boolean isCoupleRelationship = relationship.getIsCoupleType();
        // Tasks are generated only when the relationship type's enable-tasks flag is exactly 'Y'.
        boolean enableTasks = ('Y' == relationship.getEnableTasks());

        if (log.isTraceEnabled())
        {
            log.trace(new StringBuilder(100)
                .append(logPrefix(serviceData, relationship, side))
                .append("requiredHierarchy [")
                .append(requiredHierarchy)
                .append("]")
                .toString());
            log.trace(new StringBuilder(100)
                .append(logPrefix(serviceData, relationship, side))
                .append("isPeerRelationship [")
                .append(isPeerRelationship)
                .append("]")
                .toString());
            log.trace(new StringBuilder(100)
                .append(logPrefix(serviceData, relationship, side))
                .append("isCoupleRelationship [")
                .append(isCoupleRelationship)
                .append("]")
                .toString());
            log.trace(new StringBuilder(100)
                .append(logPrefix(serviceData, relationship, side))
                .append("enableTasks [")
                .append(enableTasks)
                .append("]")
                .toString());
        }

        List<Long> entRecnoList = null;
        // entRecnoList is every entity touched, current and old; the HashSet removes duplicates
        // and loses the input order, e.g. current [5, 7] and old [7, 9] give 5, 7 and 9 in any
        // order.
        if ((oldEntRecnoList == null) || oldEntRecnoList.isEmpty())
        {
            entRecnoList = new ArrayList<Long>(currentEntRecnoList);
        }
        else
        {
            HashSet<Long> entRecnoHashSet = new HashSet<Long>();
            entRecnoHashSet.addAll(currentEntRecnoList);
            entRecnoHashSet.addAll(oldEntRecnoList);
            entRecnoList = new ArrayList<Long>(entRecnoHashSet);
        }

        // For peer relationships a candidate already stored as a peer link is removed from
        // newLinks, so it is neither created again nor counted as new below.
        if (isPeerRelationship)
        {
            //get any existing peer links and drop any new link matches

            List<RelationshipLink> existingPeers = getExistingPeerLinks(serviceData, relationship,
                side, entRecnoList);
            for (RelationshipLink peer : existingPeers)
            {
                // newLinks is the caller's set and is changed in place; matches depend on
                // RelationshipLink equality.
                if (newLinks.remove(peer))
                {
                    if (log.isTraceEnabled())
                    {
                        log.trace(new StringBuilder(100)
                            .append(logPrefix(serviceData, relationship, side))
                            .append("remove redundant peer link [").append(peer).append("]")
                            .toString());
                    }
                }
            }
        }

        Set<Long> oldValidEntRecnos = null;
        // Old entRecnos are checked only when there are any; oldValidEntRecnos stays null
        // otherwise, which selects the simpler valid set at 1321.
        if (!((oldEntRecnoList == null) || oldEntRecnoList.isEmpty()))
        {
            oldValidEntRecnos = getValidEntRecnos(serviceData, relationship, side, oldEntRecnoList);
            List<Long> invalidEntRecnos = new ArrayList<Long>();
            for (long entRecno : oldEntRecnoList)
            {
                if (!oldValidEntRecnos.contains(entRecno))
                {
                    invalidEntRecnos.add(entRecno);
                }
            }
            if (!invalidEntRecnos.isEmpty())
            {
                List<String> sides = new ArrayList<String>();
                // When both sides have the same entity type an entity can sit on either side, so
                // tasks for left, right and both roles are deleted.
                if (relationship.getEntityTypeLeft().getEntityTypeNumber() ==
                    relationship.getEntityTypeRight().getEntityTypeNumber())
                {
                    //delete rel tasks for left, right, and both roles
                    sides.add("L");
                    sides.add("R");
                    sides.add("B");
                }
                else if (side == RelationshipSide.LEFT)
                {
                    //delete rel tasks for left role
                    sides.add("L");
                }
                else if (side == RelationshipSide.RIGHT)
                {
                    //delete rel tasks for right role
                    sides.add("R");
                }
                if (log.isTraceEnabled())
                {
                    log.trace(new StringBuilder(100)
                        .append(logPrefix(serviceData, relationship, side))
                        .append("deleting rel tasks for invalid entRecnos ").append(invalidEntRecnos)
                        .toString());
                }
                // Deleting tasks for entities no longer valid counts as a change for the return
                // value.
                result |= deleteEntityRelXtsks(serviceData, invalidEntRecnos, relationship, sides);
            }
        }

        //check existing links against new links (if any) and collect links to be deleted
        List<RelLink> deleteLinkList = new ArrayList<RelLink>(existingLinks.size());
        // Links are collected first and deleted in one call below, so the counts and task checks
        // after that can see which links went away.
        if (!existingLinks.isEmpty())
        {
            Set<Long> validEntRecnos = null;
            // With old entRecnos present only those still valid join the current ones; without
            // them every touched entRecno is treated as valid.
            if (oldValidEntRecnos != null)
            {
                validEntRecnos = new HashSet<Long>(currentEntRecnoList);
                validEntRecnos.addAll(oldValidEntRecnos);
            }
            else
            {
                validEntRecnos = new HashSet<Long>(entRecnoList);
            }
            // A relationship type with no rules that is not implicit keeps no link to an invalid
            // entity, even a link also produced by this run.
            boolean noRules =
                (relationship.getIsImplicit() == 'N') && relationship.getRules().isEmpty();

            // One probe object is reused for all stored links; only its two entRecnos change each
            // time.
            RelationshipLink linkTest = new RelationshipLink(relationship);
            for (RelLink link : existingLinks)
            {
                linkTest.setEntRecnoLeft(link.getEntRecnoLeft());
                linkTest.setEntRecnoRight(link.getEntRecnoRight());
                boolean deleteLink = false;
                // A stored link that is also in newLinks is kept and removed from newLinks, so
                // newLinks ends up holding only links still to be created.
                if (!newLinks.remove(linkTest))
                {
                    //link does not match any new link
                    if (ignoreRemovableFlag || link.isRemovableByLinker())
                    {
                        deleteLink = true;
                    }
                    else
                    {
                        // A link not removable by the linker is still deleted when its entity on
                        // this side is no longer valid.
                        if (!validEntRecnos.contains(getEntRecno(link, side)))
                        {
                            //don't preserve link involving invalidated member
                            if (log.isTraceEnabled())
                            {
                                log.trace(new StringBuilder(100)
                                    .append(logPrefix(serviceData, relationship, side))
                                    .append("override removable flag for invalid entRecno [")
                                    .append(getEntRecno(link, side)).append("]")
                                    .toString());
                            }
                            deleteLink = true; 
                        }
                        else
                        {
                            if (log.isTraceEnabled())
                            {
                                log.trace(new StringBuilder(100)
                                    .append(logPrefix(serviceData, relationship, side))
                                    .append("cannot delete link, not removable by linker [")
                                    .append(link).append("]")
                                    .toString());
                            }
                            // A kept link that no rule produces becomes a creation rule violation
                            // task when tasks are enabled.
                            if (enableTasks)
                            {
                                tasks.add(newCreationRuleViolationTask(serviceData, link, relationship, side));
                            }
                        }
                    }
                }
                else if (noRules && !validEntRecnos.contains(getEntRecno(link, side)))
                {
                    //don't preserve link for relationship with no rules involving invalidated member
                    if (log.isTraceEnabled())
                    {
                        if (!link.isRemovableByLinker())
                        {
                            log.trace(new StringBuilder(100)
                                .append(logPrefix(serviceData, relationship, side))
                                .append("override removable flag for relationship with no rules for invalid entRecno [")
                                .append(getEntRecno(link, side)).append("]")
                                .toString());
                        }
                        log.trace(new StringBuilder(100)
                            .append(logPrefix(serviceData, relationship, side))
                            .append("delete link for relationship with no rules for invalid entRecno [")
                            .append(getEntRecno(link, side)).append("]")
                            .toString());
                    }
                    // Applies only to links that matched a new link, so here the match was removed
                    // from newLinks and the stored link is deleted as well.
                    deleteLink = true;
                }
                if (deleteLink)
                {
                    if (log.isTraceEnabled())
                    {
                        log.trace(new StringBuilder(100)
                            .append(logPrefix(serviceData, relationship, side))
                            .append("delete existing link [").append(link).append("]")
                            .toString());
                    }
                    deleteLinkList.add(link);
                }
            }
        }

        // deleteRelLinks also deletes the links' attribute rows and needs write permission on
        // them.
        if (!deleteLinkList.isEmpty())
        {
            List<Long> relLinknoList = new ArrayList<Long>(deleteLinkList.size());
            for (RelLink link : deleteLinkList)
            {
                relLinknoList.add(link.getRelLinkno());
            }
            if (log.isTraceEnabled())
            {
                log.trace(new StringBuilder(100)
                    .append(logPrefix(serviceData, relationship, side))
                    .append("deleting links ").append(deleteLinkList)
                    .toString());
            }
            deleteRelLinks(serviceData, relLinknoList);
        }

        Map<Long, Integer> linkCounts = new HashMap<Long, Integer>();

        // With several entRecnos, each one's count is new links plus stored links minus deleted
        // links on this side, e.g. entRecno 5 with 2 new, 3 stored and 1 deleted gives 4; an
        // entRecno with no links gets no entry.
        if (entRecnoList.size() != 1)
        {
            //gather link counts for each entRecno
            for (RelationshipLink link : newLinks)
            {
                MapUtils.add(linkCounts, getEntRecno(link, side), 1);
            }
            for (RelLink link : existingLinks)
            {
                MapUtils.add(linkCounts, getEntRecno(link, side), 1);
            }

            //adjust link counts for deleted links
            for (RelLink link : deleteLinkList)
            {
                MapUtils.subtract(linkCounts, getEntRecno(link, side), 1);
            }
        }
        else
        {
            //single entRecno: count directly
            int count = newLinks.size() + existingLinks.size() - deleteLinkList.size();
            // With one entRecno every link belongs to it, so the count is taken from the list
            // sizes: 2 new + 3 stored - 1 deleted = 4.
            linkCounts.put(entRecnoList.get(0), count);
        }
        if (log.isTraceEnabled())
        {
            log.trace(new StringBuilder(100)
                .append(logPrefix(serviceData, relationship, side))
                .append("linkCounts ").append(linkCounts)
                .toString());
        }

        // newLinks now holds only links not already stored.
        if (!newLinks.isEmpty())
        {
            List<RelLink> relLinkList = new ArrayList<RelLink>();
            for (RelationshipLink link : newLinks)
            {
                RelLink relLink = link.getRelLink();
                // A RelationshipLink without a stored RelLink gets a new bean with a zero
                // RelLinkno and the rule sequence number as its RuleRecno.
                if (relLink == null)
                {
                    //synthetic relationship link
                    relLink = new RelLink();
                    relLink.setRelTypeno(relationship.getRelationshipNumber());
                    relLink.setEntRecnoLeft(link.getEntRecnoLeft());
                    relLink.setEntRecnoRight(link.getEntRecnoRight());
                    relLink.setRuleRecno(link.getRuleSeqno());
                }

                if (log.isTraceEnabled())
                {
                    log.trace(new StringBuilder(100)
                        .append(logPrefix(serviceData, relationship, side))
                        .append("create link [").append(relLink).append("]")
                        .toString());
                }
                relLinkList.add(relLink);
            }

            List<RelLink> multiplicityViolations =
                new ArrayList<RelLink>();
            // Multiplicity is checked only with tasks enabled; otherwise links are saved without
            // any marking.
            if (enableTasks)
            {
                for (RelLink relLink : relLinkList)
                {
                    long entRecno = getEntRecno(relLink, side);
                    Integer count = linkCounts.get(entRecno);
                    if (count != null)
                    {
                        // A count above 1 means this entity would hold more than one link of the
                        // type after this run.
                        if (count > 1)
                        {
                            switch (side)
                            {
                                case LEFT:
                                    // From the left side only 1-to-1 limits the number of links
                                    // per entity; the RuleRecno is negated to mark the link before
                                    // it is saved.
                                    if (relationship.getMultiplicity() == MULTIPLICITY_1_TO_1)
                                    {
                                        //mark creation
                                        relLink.setRuleRecno(-relLink.getRuleRecno());
                                        //track violation
                                        multiplicityViolations.add(relLink);
                                    }
                                    break;

                                case RIGHT:
                                    // From the right side both 1-to-1 and 1-to-many allow one link
                                    // per entity.
                                    if (relationship.getMultiplicity() == MULTIPLICITY_1_TO_1 ||
                                        relationship.getMultiplicity() == MULTIPLICITY_1_TO_MANY)
                                    {
                                        //mark creation
                                        relLink.setRuleRecno(-relLink.getRuleRecno());
                                        //track violation
                                        multiplicityViolations.add(relLink);
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                }
            }
            // Links are saved after the multiplicity check so the negated RuleRecno is what gets
            // written.
            saveRelLinks(serviceData, relLinkList);
            
            if (enableTasks && !multiplicityViolations.isEmpty())
            {
                List<Long> entRecnoLoopList = new ArrayList<Long>();
                // At most one multiplicity task per entRecno: with 3 violating links on entRecnos
                // 5, 5, 9, tasks go to 5 and 9 only.
                int size = entRecnoList.size();
                for (RelLink relLink : multiplicityViolations)
                {
                    // Once every touched entRecno has a task no further violation can add one, so
                    // the loop stops early.
                    if (entRecnoLoopList.size() == size)
                    {
                        break; //quit after processing all entRecnos once
                    }
                    long entRecno = getEntRecno(relLink, side);
                    if (!entRecnoLoopList.contains(entRecno))
                    {
                        tasks.add(newMultiplicityViolationTask(serviceData, entRecno, relationship,
                            side.getName()));
                        entRecnoLoopList.add(entRecno);
                    }
                }
            }

            // result becomes true whenever new links were saved, whatever tasks were added.
            result = true;
        }

        // For required hierarchy and couple types, counts are summed per entRecno across calls for
        // both sides in relTypeLinkCounts and judged later in addMultiSideRelationshipTasks.
        if (enableTasks && (requiredHierarchy || isCoupleRelationship))
        {
            Map<Long, Integer> globalLinkCounts = null;
            globalLinkCounts = relTypeLinkCounts.get(relationship);
            if (globalLinkCounts == null)
            {
                globalLinkCounts = new HashMap<Long, Integer>();
                relTypeLinkCounts.put(relationship, globalLinkCounts);
            }

            //accumulate link count for each affected entRecno for relationship type
            for (long entRecno : entRecnoList)
            {
                Integer newCount = linkCounts.get(entRecno);
                if (newCount == null)
                {
                    newCount = 0;
                }
                // An entRecno without links adds 0 so it still gets an entry; e.g. 0 from the left
                // call and 1 from the right call add up to 1, so no missing-link task follows.
                MapUtils.add(globalLinkCounts, entRecno, newCount);
            }
        }

        if (enableTasks)
        {
            switch (side)
            {
                case LEFT :
                    // Processing left entities: when each left entity needs a right link, left
                    // entRecnos whose link count here is null or 0 get missing relationship tasks.
                    if (!requiredHierarchy && !isPeerRelationship &&
                        (relationship.getRequiredRight() == 'Y'))
                    {
                        if (log.isTraceEnabled())
                        {
                            log.trace(new StringBuilder(100)
                                .append(logPrefix(serviceData, relationship, side))
                                .append("requiredRight")
                                .toString());
                        }
                        //add tasks for left entRecnos missing right links as requiredRight is 'Y'
                        addMissingRelationshipViolationTasks(serviceData, 
                            entRecnoList, relationship, side, linkCounts, tasks);
                    }
                    // Deleting links can leave right entities without any link; those are checked
                    // only when links were deleted.
                    if ((requiredHierarchy || (!isPeerRelationship && (relationship.getRequiredLeft() == 'Y')))
                        && !deleteLinkList.isEmpty())
                    {
                        if (log.isTraceEnabled())
                        {
                            log.trace(new StringBuilder(100)
                                .append(logPrefix(serviceData, relationship, side))
                                .append("check required").append(requiredHierarchy ? "Hierarchy" : "Left")
                                .toString());
                        }
                        //right entRecnos of deleted links that are left without links
                        List<Long> missingEntRecnos = getMissingRelationships(relationship, side,
                            deleteLinkList, requiredHierarchy);
                        addMissingRelationshipViolationTasks(serviceData,
                            missingEntRecnos, relationship, RelationshipSide.RIGHT, tasks);
                    }
                    // New left links can break a 1-to-1 or 1-to-many limit on the right entities,
                    // so stored links over the limit are looked up.
                    if ((relationship.getMultiplicity() == MULTIPLICITY_1_TO_1 ||
                         relationship.getMultiplicity() == MULTIPLICITY_1_TO_MANY) &&
                         newLinks.size() > 0)
                    {
                        if (log.isTraceEnabled())
                        {
                            log.trace(new StringBuilder(100)
                                .append(logPrefix(serviceData, relationship, side))
                                .append("check potential multiplicity from right")
                                .toString());
                        }
                        List<RelLink> invalidLinks = getInvalidRelLinks(relationship,
                            side, isPeerRelationship, serviceData.getAudHead());
                        addMultiplicityViolationTasksOtherSide(serviceData,
                            relationship, side, tasks, invalidLinks);
                        // Invalid links are re-read and re-marked by updateInvalidLinks, not taken
                        // from the list fetched above.
                        if (invalidLinks.size() > 0)
                        {
                            updateInvalidLinks(serviceData, 
                                relationship, side, isPeerRelationship);
                        }
                    }

                    //check right side member for invalid references now that it may have been
                    //unlinked
                    if (!deleteLinkList.isEmpty())
                    {
                        if (log.isTraceEnabled())
                        {
                         log.trace(new StringBuilder(100)
                            .append(logPrefix(serviceData, relationship, side))
                            .append("check potential invalid ref from right")
                            .toString());
                        }
                        List<Long> entRecnoListRight = new ArrayList<Long>(deleteLinkList.size());
                        for (RelLink link : deleteLinkList)
                        {
                            entRecnoListRight.add(link.getEntRecnoRight());
                        }
                        // The cache is filled for all right entities in one call before
                        // getNewLinks reads them.
                        if (rlCache != null)
                        {
                            //pre-process entity data fetch
                            rlCache.fillCacheForEntities(
                                relationship.getEntityTypeRight().getEntityTypeNumber(), entRecnoListRight);
                        }
                        // With newLinks null, getNewLinks only checks invalid references for the
                        // right entities whose links were deleted and adds tasks.
                        getNewLinks(serviceData, rlCache, relationship, RelationshipSide.RIGHT,
                                entRecnoListRight, null, tasks);
                    }

                    break;
                case RIGHT :
                    // Mirror of the left case with the sides swapped.
                    if (!requiredHierarchy && !isPeerRelationship &&
                        (relationship.getRequiredLeft() == 'Y'))
                    {
                        if (log.isTraceEnabled())
                        {
                            log.trace(new StringBuilder(100)
                                .append(logPrefix(serviceData, relationship, side))
                                .append("requiredLeft")
                                .toString());
                        }
                        //add tasks for right entRecnos missing left links as requiredLeft is 'Y'
                        addMissingRelationshipViolationTasks(serviceData,
                            entRecnoList, relationship, side, linkCounts, tasks);
                    }
                    if ((requiredHierarchy || (!isPeerRelationship &&
                        (relationship.getRequiredRight() == 'Y'))) && !deleteLinkList.isEmpty())
                    {
                        if (log.isTraceEnabled())
                        {
                            log.trace(new StringBuilder(100)
                                .append(logPrefix(serviceData, relationship, side))
                                .append("check required").append(requiredHierarchy ? "Hierarchy" : "Right")
                                .toString());
                        }
                        //left entRecnos of deleted links that are left without links
                        List<Long> missingEntRecnos = getMissingRelationships(relationship, side,
                            deleteLinkList, requiredHierarchy);
                        addMissingRelationshipViolationTasks(serviceData,
                            missingEntRecnos, relationship, RelationshipSide.LEFT, tasks);
                    }
                    // From the right side only 1-to-1 limits the left entities, matching the rule
                    // used when marking new links.
                    if (relationship.getMultiplicity() == MULTIPLICITY_1_TO_1 && newLinks.size() > 0)
                    {
                        if (log.isTraceEnabled())
                        {
                            log.trace(new StringBuilder(100)
                                .append(logPrefix(serviceData, relationship, side))
                                .append("check potential multiplicity from left")
                                .toString());
                        }
                        List<RelLink> invalidLinks =
                            getInvalidRelLinks(relationship, side, isPeerRelationship, serviceData.getAudHead());
                        addMultiplicityViolationTasksOtherSide(serviceData,
                            relationship, side, tasks, invalidLinks);
                        if (invalidLinks.size() > 0)
                        {
                            updateInvalidLinks(serviceData,
                                relationship, side, isPeerRelationship);
                        }
                    }

                    //check left side member for invalid references now that it may have been
                    //unlinked
                    if (!deleteLinkList.isEmpty())
                    {
                        if (log.isTraceEnabled())
                        {
                         log.trace(new StringBuilder(100)
                            .append(logPrefix(serviceData, relationship, side))
                            .append("check potential invalid ref from left")
                            .toString());
                        }
                        List<Long> entRecnoListLeft = new ArrayList<Long>(deleteLinkList.size());
                        for (RelLink link : deleteLinkList)
                        {
                            entRecnoListLeft.add(link.getEntRecnoLeft());
                        }
                        if (rlCache != null)
                        {
                            //pre-process entity data fetch
                            rlCache.fillCacheForEntities(
                                relationship.getEntityTypeLeft().getEntityTypeNumber(), entRecnoListLeft);
                        }
                        // Check-only pass for the left entities of the deleted links.
                        getNewLinks(serviceData, rlCache, relationship, RelationshipSide.LEFT,
                                entRecnoListLeft, null, tasks);
                    }

                    break;
                default :
                    break;
            }
        }

        return result;
    }

    /**
     * returns the valid entRecnos of the given side
     *
     * @param serviceData
     * @param relationship
     * @param side
     * @param entRecnos
     * @return a set of valid entity record numbers
     */
    
    protected Set<Long> getValidEntRecnos(ServiceData serviceData,
                                               RelationshipType relationship,
                                               final RelationshipSide side,
                                               final List<Long> entRecnos)
    {
        //----------------------------------------------------------------------------------------

        EntityType entityType = null;
        // side must be LEFT or RIGHT; any other value leaves entityType null and the next line
        // throws NullPointerException.
        switch (side)
        {
            case LEFT:  entityType = relationship.getEntityTypeLeft(); break;
            case RIGHT: entityType = relationship.getEntityTypeRight(); break;
            default: break; //ignore
        }
        final String entType = entityType.getEntityType();
        final Set<Long> validEntRecnos = new HashSet<Long>();

        final RelationshipServiceExecutor executor = getPersistenceExecutor(RelationshipServiceExecutor.class);

        InClauseLogic logic = new InClauseLogic()
        {
            @Override
            public void execute(int startIndex, int endIndex) throws EngineLogicException
            {
                List<Long> entRecnoSubList = entRecnos.subList(startIndex, endIndex);
                // Only entRecnos the executor reports as valid for this entity type are returned;
                // invalid ones are absent, not flagged.
                validEntRecnos.addAll(executor.getValidEntRecnos(entType,
                                                                 entRecnoSubList));
            }
        };
        doCriteriaWithInClause(logic, entRecnos.size());

        return validEntRecnos;
    }

    /**
     * This method implements the primary relationship processing functionality of the automatic
     * linker.  It does this by matching the rules for the given relationship type to the content
     * of the specified entities to determine which links should exist between those entities.
     *
     * The relationship processing implementation will vary depending on whether the relationship
     * is 'implicit' or 'explicit'.  Links for implicit relationships are generated by matching
     * one or more attribute characteristics in the left and right entities.  Links for explicit
     * relationships are generated by matching rule definitions against the entities.
     *
     * If newLinks is null, only invalid references are checked for rules that reference the
     * other side, and invalid reference tasks are generated if tasks are enabled.
     *
     * @param serviceData context information for this service request
     * @param rlCache cache used for lookup of data in support of link generation
     * @param relationship relationship type being processed
     * @param side side of the relationship being processed
     * @param entRecnoList entities to be processed
     * @param newLinks if not null, the set to which the new links found are added
     * @param tasks collection to which any tasks generated during processing are added
     */
    public void getNewLinks(ServiceData serviceData,
        RelLinkerCache rlCache,
        RelationshipType relationship, //relationship to be processed
        RelationshipSide side, //processing entities from this side
        List<Long> entRecnoList, //processing only these entities
        Set<RelationshipLink> newLinks, //null to only check invalid references
        List<RelXtsk> tasks) //tasks generated are added to this collection
    {
        // An explicit type without rules produces no links; newLinks stays as passed, so stored
        // links are later judged without candidates.
        if (!relationship.isImplicit() && relationship.getRules().isEmpty())
        {
            //there are no rules, so ignore this relationship type, and any newLinks will need to
            //be deleted later if they exist
            return;
        }
        final EntityType entityTypeThisSide = relationship.getEntityType(side);
        final EntityType entityTypeOtherSide = relationship.getEntityType(side.getOtherSide());
        if (log.isTraceEnabled())
        {
            log.trace(new StringBuilder(100)
                .append(logPrefix(serviceData, relationship, side))
                .append("entTypeLeft [").append(relationship.getEntityTypeLeft().getEntityType()).append("]")
                .append(", entTypeRight [").append(relationship.getEntityTypeRight().getEntityType()).append("]")
                .toString());
        }

        // A cache is created when none is passed, so rlCache is never null below.
        if (rlCache == null)
        {
            rlCache = new RelLinkerCache(serviceData.getCache(), this);
        }
        // A null newLinks switches the method to checking invalid references only.
        boolean justCheckInvalidReferences = (newLinks == null);
        boolean generateNewLinks = !justCheckInvalidReferences;

        if (relationship.isImplicit())
        {
            // Implicit types have no rules that could reference the other side, so check-only mode
            // has nothing to do.
            if (justCheckInvalidReferences)
            {
                return; //no rules, so can't be invalid references to check
            }

            // All implicit links share rule sequence number 1.
            int ruleSeqno = 1;
            ImplicitLinkFinder finder = new ImplicitLinkFinder(rlCache, this,
                    relationship, side, entityTypeThisSide, entityTypeOtherSide);
            Set<LinkFinder.Link> links = finder.findAllImplicitLinks(entRecnoList);
            for (LinkFinder.Link link : links)
            {
                RelationshipLink relLink = new RelationshipLink(relationship, ruleSeqno,
                        link.entRecnoLeft, link.entRecnoRight);
                // add returns false for a link already in the set, so duplicates from several
                // rules or finds are traced and dropped.
                if (!newLinks.add(relLink) && log.isTraceEnabled())
                {
                    log.trace(new StringBuilder(100)
                        .append(logPrefix(serviceData, relationship, side))
                        .append("ruleSeqno [").append(ruleSeqno).append("], redundant link [")
                        .append(link).append("]")
                        .toString());
                }
            }
            if (log.isTraceEnabled())
            {
                log.trace(new StringBuilder(100)
                    .append(logPrefix(serviceData, relationship, side))
                    .append("new links, count [").append(newLinks.size()).append("], ").append(newLinks)
                    .toString());
            }
        }
        else
        {
            //rules-based relationship

            if (!justCheckInvalidReferences || relationship.tasksEnabled())
            {
                // Without tasks, check-only mode could only produce tasks, so all rule processing
                // is skipped.
                int skipCount = 0; //by rules/source filter
                int ruleSeqno = 0;
                for (RelationshipRule rule : relationship.getRules())
                {
                    // In check-only mode only rules that reference the other side can produce
                    // invalid reference tasks.
                    if (justCheckInvalidReferences && !rule.isRef(side.getOtherSide()))
                    {
                        continue; //no invalid references possible from this rule
                    }

                    // Numbers start at 1 and count only rules past the filter above; rules skipped
                    // by the source filter below still use up a number.
                    ruleSeqno++; //rules are numbered in order
                    if (log.isTraceEnabled())
                    {
                        Source ruleSrcLeft = rule.getSourceLeft();
                        AttributeType ruleAttrLeft = rule.getAttributeLeft();
                        Source ruleSrcRight = rule.getSourceRight();
                        AttributeType ruleAttrRight = rule.getAttributeRight();
                        log.trace(new StringBuilder(100)
                            .append(logPrefix(serviceData, relationship, side))
                            .append("rule ruleSeqno [").append(ruleSeqno)
                            .append("] left [")
                                .append(ruleSrcLeft == null ? "null" : ruleSrcLeft.getSourceCode())
                                .append(":")
                                .append(ruleAttrLeft == null ? "null" : ruleAttrLeft.getAttributeCode())
                                .append(":")
                                .append(rule.getFieldLeft()).append("], ")
                            .append("right [")
                                .append(ruleSrcRight == null ? "null" : ruleSrcRight.getSourceCode())
                                .append(":")
                                .append(ruleAttrRight == null ? "null" : ruleAttrRight.getAttributeCode())
                                .append(":")
                                .append(rule.getFieldRight()).append("]")
                            .toString());
                    }

                    if (rlCache != null)
                    {
                        //this processing is done to prepare for entity data fetches (if needed)
                        int cacheEntTypeno = entityTypeThisSide.getEntityTypeNumber();
                        int cacheSrcRecno = (rule.getSource(side) == null) ? 0 : rule.getSource(side).getSourceNumber();
                        // A rule whose source has no member among these entities cannot produce
                        // links for them and is skipped.
                        if (!rlCache.hasMemberFromSource(cacheEntTypeno, entRecnoList, cacheSrcRecno))
                        {
                            //this rule doesn't match the specified entity ids or specified source
                            skipCount++;
                            if (log.isTraceEnabled())
                            {
                                log.trace(new StringBuilder(100)
                                    .append(logPrefix(serviceData, relationship, side))
                                    .append("skipping ruleSeqno [").append(ruleSeqno)
                                    .append("], ")
                                    .append("srcRecno [").append(cacheSrcRecno)
                                    .append("] not represented in entRecnoList [")
                                    .append(entRecnoList).append("]")
                                    .toString());
                            }
                            continue;
                        }
                    }

                    //default source recnos to 0 if unspecified
                    Source sourceThisSide = rule.getSource(side);
                    // A rule without a source on a side uses source number 0 for that side.
                    int sourceNumberThisSide =
                        (sourceThisSide == null) ? 0 : sourceThisSide.getSourceNumber();
                    AttributeType attributeThisSide = rule.getAttribute(side);
                    String attributeFieldThisSide = rule.getField(side);
                    // Without an attribute the query role is 0, meaning no specific role.
                    int queryRoleThisSide = attributeThisSide == null ? 0 :
                        getQueryRole(attributeThisSide, attributeFieldThisSide);

                     Source sourceOtherSide = rule.getSource(side.getOtherSide());
                    int sourceNumberOtherSide =
                        (sourceOtherSide == null) ? 0 : sourceOtherSide.getSourceNumber();
                    AttributeType attributeOtherSide = rule.getAttribute(side.getOtherSide());
                    String attributeFieldOtherSide = rule.getField(side.getOtherSide());
                    int queryRoleOtherSide = attributeOtherSide == null ? 0 :
                        getQueryRole(attributeOtherSide, attributeFieldOtherSide);

                    RuleLinkFinder finder = new RuleLinkFinder(rlCache, this,
                        relationship, side, rule, entityTypeThisSide, entityTypeOtherSide,
                        sourceNumberThisSide, sourceNumberOtherSide,
                        queryRoleThisSide, queryRoleOtherSide);
                    // Entities with invalid references are collected only when the type has tasks
                    // enabled; a null set tells the finder not to collect.
                    Set<Long> badMembers = relationship.tasksEnabled() ? new HashSet<Long>() : null;
                    Set<LinkFinder.Link> links = finder.findAllLinksFromRule(entRecnoList, badMembers);

                    // In check-only mode the links found are discarded and only badMembers are
                    // used.
                    if (generateNewLinks)
                    {
                        for (LinkFinder.Link link : links)
                        {
                            RelationshipLink relLink = new RelationshipLink(relationship, ruleSeqno,
                                link.entRecnoLeft, link.entRecnoRight);
                            if (!newLinks.add(relLink) && log.isTraceEnabled())
                            {
                                log.trace(new StringBuilder(100)
                                    .append(logPrefix(serviceData, relationship, side))
                                    .append("ruleSeqno [").append(ruleSeqno).append("], redundant link [")
                                    .append(link).append("]")
                                    .toString());
                            }
                        }
                        if (log.isTraceEnabled())
                        {
                            log.trace(new StringBuilder(100)
                                .append(logPrefix(serviceData, relationship, side))
                                .append("new links, count [").append(newLinks.size()).append("], ").append(newLinks)
                                .toString());
                        }
                    }

                    if (badMembers != null)
                    {
                        //use "B" as side for invalid reference tasks for peer relationships
                        String sideName = side.getName();
                        // A peer relationship whose rule uses the same attribute on both sides
                        // files invalid reference tasks under side "B".
                        if (relationship.getIsPeerType() && rule.getIsSameAttributeRule())
                        {
                            sideName = "B";
                        }
                        for (Long memrecno : badMembers)
                        {
                            tasks.add(newInvalidReferenceTask(serviceData, memrecno, relationship, sideName));
                        }
                    }

                }

                // The skip count is only traced; it does not change the result.
                if (skipCount > 0)
                {
                    if (log.isTraceEnabled())
                    {
                        log.trace(new StringBuilder(100)
                            .append(logPrefix(serviceData, relationship, side))
                            .append("skipped [").append(skipCount).append("] of [")
                            .append(relationship.getRules().size()).append("] rules")
                            .toString());
                    }
                }
            }
        }
    }

    /**
     * Determine the query role to specify for a new link search being run against the specifed
     * attribute and field name.
     * @param attributeType the attribute being searched
     * @param fieldName the name of the field within the related member type
     * @return the query role to specify for the search, or 0 if cannot determine
     */
    protected static int getQueryRole(AttributeType attributeType, String fieldName)
    {
        // Returns the first output role above 10000 of a standardization spec for this same
        // attribute whose field arguments equal fieldName, or 0 if none matches.
        if (attributeType != null)
        {
            Iterator<?> specIterator =
                attributeType.getMemberType()
                             .getDerivationStrategy()
                             .getStandardizationSpecification()
                             .iterator();
            while (specIterator.hasNext())
            {
                StandardizationSpecification spec = (StandardizationSpecification) specIterator.next();
                // fieldName must not be null once a spec passes the first two tests, because
                // equals is called on it.
                if (spec.getOutputRole1() > RESERVED_ROLE &&
                    spec.getAttributeType().getAttributeNumber() == attributeType.getAttributeNumber() &&
                    fieldName.equals(spec.getFieldArguments()))
                {
                    return spec.getOutputRole1();
                }
            }
        }
        return 0;
    }

    //----------------------------------------------------------------------------------------

    protected List<Long> getMissingRelationships(RelationshipType relationship, RelationshipSide side,
        List<RelLink> deleteLinkList, boolean requiredHierarchy)
    {
        // side must be LEFT or RIGHT; otherwise otherSide stays null.
        RelationshipSide otherSide = null;
        switch (side)
        {
        case LEFT:
            otherSide = RelationshipSide.RIGHT;
            break;
        case RIGHT:
            otherSide = RelationshipSide.LEFT;
            break;
        default:
            break;
        }

        //gather other side entRecnos from deleted links
        Set<Long> entRecnos = new HashSet<Long>();
        // Collected as a set, so an entity on the other side of several deleted links is checked
        // once.
        for (RelLink link : deleteLinkList)
        {
            entRecnos.add(getEntRecno(link, otherSide));
        }

        //filter any entRecnos still used by another link from the other side
        List<Long> validEntRecnos = getEntRecnosWithLinksParsed(relationship, otherSide, entRecnos);

        // For required hierarchies an entity counts as linked if it has a link from either side.
        if (requiredHierarchy)
        {
            //filter any entRecnos used by other links for any reason
            validEntRecnos.addAll(getEntRecnosWithLinksParsed(relationship, side, entRecnos));
        }

        //hold onto invalid entRecnos and don't save the order from the query
        List<Long> missingEntRecnos = new ArrayList<Long>();
        // Missing entRecnos come out in set order, not the order of the deleted links or the
        // query.
        for (long entRecno : entRecnos)
        {
            if (!validEntRecnos.contains(entRecno))
            {
                missingEntRecnos.add(entRecno);
            }
        }
        return missingEntRecnos;
    }

    /**
     * Returns the given entRecnos that still have links of this type on the given side.
     */
    protected List<Long> getEntRecnosWithLinks(RelationshipType relationship, RelationshipSide side,
        Set<Long> entRecnos)
    {
        RelationshipServiceExecutor executor = getPersistenceExecutor(RelationshipServiceExecutor.class);
        return executor.getEntRecnosWithLinks(relationship.getRelationshipNumber(), side, entRecnos);
    }

    /**
     * Do a get entity record numbers with links query in chunks of 500 entity record numbers
     * @param relTypeno relationship to check links for
     * @param side side to check links from
     * @param entRecnos collection of entity record numbers being checked for links
     * @return list of entity record numbers of the requested entities that have links
     */

    protected List<Long> getEntRecnosWithLinksParsed(RelationshipType relTypeno, RelationshipSide side, Collection<Long> entRecnos)
    {
        // Runs the query in chunks of 500: 1,234 entRecnos give ranges 0-500, 500-1000 and
        // 1000-1234.
        List<Long> validEntRecnos = new ArrayList<Long>();
        List<Long> entrecnoList = new ArrayList<Long>(entRecnos);
        int size = entrecnoList.size();

        for (int startIndex = 0; startIndex < size; startIndex += MAX_IN_CLAUSE_ITEMS)
        {
            // The last chunk is cut to the list size so subList stays in range.
            int endIndex = startIndex + MAX_IN_CLAUSE_ITEMS;
            if (endIndex > size)
            {
                endIndex = size;
            }

            List<Long> entrecnoSublist = entrecnoList.subList(startIndex, endIndex);
            Set<Long> entrecnoSet = new HashSet<Long>(entrecnoSublist);
            validEntRecnos.addAll(getEntRecnosWithLinks(relTypeno, side, entrecnoSet));
        }
        return validEntRecnos;
    }

    protected List<RelLink> getInvalidRelLinks(RelationshipType relationship, 
        RelationshipSide side, boolean isPeerRelationship, AudHead audHead)
    {
        // Without an audit head, audit recno 0 is passed to the query.
        long audRecno = 0;
        if (audHead != null)
        {
            audRecno = audHead.getAudRecno();
        }

        RelationshipServiceExecutor executor = getPersistenceExecutor(RelationshipServiceExecutor.class);
        return executor.getInvalidRelLinks(relationship.getRelationshipNumber(), audRecno, side, isPeerRelationship);
    }

    protected int updateInvalidLinks(ServiceData serviceData,
        RelationshipType relationship, RelationshipSide side, boolean isPeerRelationship)
    {
        AudHead audHead = serviceData.getAudHead();
        int ret = 0;
        
        boolean addCalloutDataBean = serviceData.collectHandlerData();

        long audRecno = 0;
        if (audHead != null)
        {
            audRecno = audHead.getAudRecno();
        }

        // On Informix, or when callout beans are needed, invalid links are updated one by one
        // through the bean; otherwise a single bulk update is used.
        if (DatabaseUtils.getDatabase() == Database.INFORMIX || addCalloutDataBean)
        {
            RelLinkExecutor executor = getPersistenceExecutor(RelLinkExecutor.class);
            List<RelLink> relLinks = getInvalidRelLinks(relationship, side,
                                                        isPeerRelationship, serviceData.getAudHead());
            for (RelLink relLink : relLinks)
            {
                // The RuleRecno sign is flipped the same way as when new links are marked at 1519.
                relLink.setRuleRecno(-relLink.getRuleRecno());
                executor.update(relLink);

                if (addCalloutDataBean)
                {
                    // add the RelationshipLink to the callout beans collection

                    RowBeanData dataBean = new RowBeanData(RowInd.UPDATE, relLink);
                    serviceData.addHandlerRowBeanData(dataBean);
                }
                // ret counts updated rows on both paths: beans updated here, or the count the bulk
                // update returns.
                ret++;
            }
        }
        else
        {
            RelationshipServiceExecutor executor = getPersistenceExecutor(
                                                       RelationshipServiceExecutor.class, true);
            ret = executor.updateInvalidRelLinksBulk(relationship.getRelationshipNumber(),
                audRecno, side, isPeerRelationship);
        }
        return ret;
    }

    protected long getEntRecno(RelLink link, RelationshipSide side)
    {
        // Any side other than LEFT reads the right entity.
        return (side == RelationshipSide.LEFT) ?
            link.getEntRecnoLeft() : link.getEntRecnoRight();
    }

    protected long getEntRecno(RelationshipLink link, RelationshipSide side)
    {
        return (side == RelationshipSide.LEFT) ?
            link.getEntRecnoLeft() : link.getEntRecnoRight();
    }

    protected int getEntTypeno(ServiceData serviceData, RelLink link, RelationshipSide side)
    {
        int relTypeno = link.getRelTypeno();
        // The relationship type must be in the cache; otherwise this throws NullPointerException.
        RelType relType = serviceData.getCache().getRelType(relTypeno);
        return (side == RelationshipSide.LEFT) ?
            relType.getEntTypenoLeft() : relType.getEntTypenoRight();
    }

    protected String getEntType(ServiceData serviceData, RelLink link, RelationshipSide side)
    {
        // Entity type name used to choose the EntOque table for this entity.
        int entTypeno = getEntTypeno(serviceData, link, side);
        return serviceData.getCache().getEntType(entTypeno).getEntType();
    }

    protected void addMultiplicityViolationTasksOtherSide(ServiceData serviceData,
                                                          RelationshipType relationship,
                                                          RelationshipSide side,
                                                          List<RelXtsk> tasks,
                                                          List<RelLink> invalidLinks)
    {
        // side must be LEFT or RIGHT; otherwise otherSide stays null and the loops below throw.
        RelationshipSide otherSide = null;
        switch (side)
        {
        case LEFT:
            otherSide = RelationshipSide.RIGHT;
            break;
        case RIGHT:
            otherSide = RelationshipSide.LEFT;
            break;
        default:
            break;
        }

        // Non-peer: one multiplicity task per distinct entity on the other side of the invalid
        // links.
        if (!relationship.getIsPeerType())
        {
            Set<Long> distinct = new HashSet<Long>();
            for (RelLink link : invalidLinks)
            {
                long entRecno = getEntRecno(link, otherSide);
                if (!distinct.contains(entRecno))
                {
                    tasks.add(newMultiplicityViolationTask(serviceData, entRecno,
                        relationship, otherSide.getName()));
                    distinct.add(entRecno);
                }
            }
        }
        else
        {
            // Peer: an entity on the other side of two or more invalid links gets a task, as does
            // one also found on this side; newMultiplicityViolationTask files both under "B".
            Map<Long, Integer> otherSideMap = new HashMap<Long, Integer>();
            Set<Long> thisSideSet = new HashSet<Long>();
            for (RelLink link : invalidLinks)
            {
                MapUtils.add(otherSideMap, getEntRecno(link, otherSide), 1);
                thisSideSet.add(getEntRecno(link, side));
            }
            for (Map.Entry<Long,Integer> entry : otherSideMap.entrySet())
            {
                // E.g. links (1,9) and (2,9) give entity 9 a count of 2 and one task; link (9,3)
                // with 9 also on this side gives a task as well.
                if (entry.getValue() > 1)
                {
                    //other side members have multiple links
                    tasks.add(newMultiplicityViolationTask(serviceData, entry.getKey(),
                        relationship, otherSide.getName()));
                }
                else if (thisSideSet.contains(entry.getKey()))
                {
                    //other side member linked to single member on this side
                    tasks.add(newMultiplicityViolationTask(serviceData, entry.getKey(),
                        relationship, side.getName()));
                }
            }
        }
    }

     protected void addMissingRelationshipViolationTasks(ServiceData serviceData,
                                                         List<Long> entRecnoList,
                                                         RelationshipType relationship,
                                                         RelationshipSide side, 
                                                         List<RelXtsk> tasks)
     {
         // Every listed entRecno gets a task, with no check of link counts.
         for (long entRecno : entRecnoList)
         {
             tasks.add(newMissingRelationshipViolationTask(serviceData, entRecno, relationship,
                 side.getName()));
         }
     }

     protected void addMissingRelationshipViolationTasks(ServiceData serviceData,
                                                         List<Long> entRecnoList,
                                                         RelationshipType relationship,
                                                         RelationshipSide side,
                                                         Map<Long, Integer> linkCounts,
                                                         List<RelXtsk> tasks)
     {
         for (long entRecno : entRecnoList)
         {
             //only entRecnos without any link are missing the relationship
             Integer count = linkCounts.get(entRecno);
             // An entRecno with no count entry and one with count 0 both get a task.
             if (count == null || count == 0)
             {
                 tasks.add(newMissingRelationshipViolationTask(serviceData, entRecno, relationship,
                     side.getName()));
             }
         }
     }

    /**
     * Generate the tasks that depend on the accumulated link counts of an entity across all sides
     * of a relationship type: missing relationship tasks for required hierarchy relationships
     * where an entity has no links, and multiplicity tasks for couple relationships where an
     * entity has more than one link.
     *
     * @param serviceData processing context
     * @param relTypenoEntRecnoMap map of link counts per entRecno, keyed by relationship type
     * @param tasks collection to which any tasks generated are added
     */
    public void addMultiSideRelationshipTasks(ServiceData serviceData,
        Map<RelationshipType, Map<Long, Integer>> relTypenoEntRecnoMap, List<RelXtsk> tasks)
    {
        // Counts were summed over all sides by processRelationship; each relationship type's map
        // is judged once here.
        if (!relTypenoEntRecnoMap.isEmpty())
        {
            for (Map.Entry<RelationshipType, Map<Long, Integer>> relTypeEntry :
                relTypenoEntRecnoMap.entrySet())
            {
                RelationshipType relType = relTypeEntry.getKey();
                if ('Y' == relType.getEnableTasks())
                {
                    Map<Long, Integer> countMap = relTypeEntry.getValue();
                    boolean requiredHierarchy = relType.getIsRequiredType();
                    boolean isCoupleRelationship = relType.getIsCoupleType();

                    if (log.isTraceEnabled())
                    {
                        log.trace(serviceData + ", relType [" + relType.getRelationshipName() + "], " +
                                "processing multi side relationship tasks, countMap " + countMap);
                        log.trace(serviceData + ", relType [" + relType.getRelationshipName() + "], " +
                                "requiredHierarchy [" + requiredHierarchy + "]");
                        log.trace(serviceData + ", relType [" + relType.getRelationshipName() + "], " +
                                "isCoupleRelationship [" + isCoupleRelationship + "]");
                    }

                    for (Map.Entry<Long, Integer> countEntry : countMap.entrySet())
                    {
                        long entRecno = countEntry.getKey();
                        int count = countEntry.getValue();
                        // 0 means no link of the type on either side.
                        if (requiredHierarchy && (count == 0))
                        {
                            tasks.add(newMissingRelationshipViolationTask(serviceData, entRecno, relType, "B"));
                        }
                        // A couple type allows one link per entity; 2 or more gives a multiplicity
                        // task.
                        if (isCoupleRelationship && (count > 1))
                        {
                            tasks.add(newMultiplicityViolationTask(serviceData, entRecno, relType, "B"));
                        }
                    }
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------

    protected RelXtsk newRelXtsk(ServiceData serviceData, RelationshipType relationship,
        String side)
    {
        // Disabled tasks are only logged as an error; the task is still built and returned.
        if (relationship.getEnableTasks() != 'Y')
        {
            log.error(new StringBuilder(100)
                .append(logPrefix(serviceData, relationship, side))
                .append("tasks are not enabled for this relationship type")
                .toString());
        }

        RelXtsk task = new RelXtsk();
        // Task status and user come from the cache and the current user head; new tasks start as
        // "Unexamined".
        task.setTskStatno(serviceData.getCache().getTskStatnoForTskStat("Unexamined"));
        task.setUsrRecno(serviceData.getUsrHead().getUsrRecno());
        task.setRelTypeno(relationship.getRelationshipNumber());
        task.setSide(side);
        return task;
    }

    /**
     * Create a relationship creation rule violation task; the side is "B" for peer relationships.
     */
    public RelXtsk newCreationRuleViolationTask(ServiceData serviceData, RelLink link,
        RelationshipType relationship, RelationshipSide side)
    {
        // The entity recorded is the link's entity on the processed side.
        RelXtsk task = newRelXtsk(serviceData, relationship,
            relationship.getIsPeerType() ? "B" : side.getName());
        task.setTskTypeno(serviceData.getCache().getTskTypenoForTskType("Relationship Creation"));
        task.setRecno(getEntRecno(link, side));
        if (log.isTraceEnabled())
        {
            log.trace(new StringBuilder(100)
                .append(logPrefix(serviceData, relationship, side))
                .append("new CreationRuleViolation task [").append(task).append("]")
                .toString());
        }
        return task;
    }

    /**
     * Create a multiplicity violation task; the side is "B" for peer relationships.
     */
    protected RelXtsk newMultiplicityViolationTask(ServiceData serviceData,
        long entRecno, RelationshipType relationship, String side)
    {
        // Peer types always use side "B", whatever side is passed.
        RelXtsk task = newRelXtsk(serviceData, relationship,
            relationship.getIsPeerType() ? "B" : side);
        task.setTskTypeno(serviceData.getCache().getTskTypenoForTskType("Multiplicity Relationship"));
        task.setRecno(entRecno);
        if (log.isTraceEnabled())
        {
            log.trace(new StringBuilder(100)
                .append(logPrefix(serviceData, relationship, side))
                .append("new MultiplicityViolation task [").append(task).append("]")
                .toString());
        }
        return task;
    }

    /**
     * Create a missing relationship task; the side is "B" for required hierarchy and peer relationships.
     */
    protected RelXtsk newMissingRelationshipViolationTask(ServiceData serviceData, long entRecno,
        RelationshipType relationship, String side)
    {
        // Required hierarchy and peer types use side "B"; other types keep the given side.
        RelXtsk task = newRelXtsk(serviceData, relationship,
            ((!relationship.getIsRequiredType() && !relationship.getIsPeerType()) ? side : "B"));
        task.setTskTypeno(serviceData.getCache().getTskTypenoForTskType("Missing Relationship"));
        task.setRecno(entRecno);
        if (log.isTraceEnabled())
        {
            log.trace(new StringBuilder(100)
                .append(logPrefix(serviceData, relationship, side))
                .append("new MissingRelationshipViolation task [").append(task).append("]")
                .toString());
        }
        return task;
    }

    /**
     * Create an invalid reference task for the given member.
     */
    protected RelXtsk newInvalidReferenceTask(ServiceData serviceData, long memRecno,
        RelationshipType relationship, String side)
    {
        // The side is used as given; callers choose "B" for peer same-attribute rules.
        RelXtsk task = newRelXtsk(serviceData, relationship, side);
        task.setTskTypeno(serviceData.getCache().getTskTypenoForTskType("Invalid Reference"));
        task.setRecno(memRecno);
        if (log.isTraceEnabled())
        {
            log.trace(new StringBuilder(100)
                .append(logPrefix(serviceData, relationship, side))
                .append("new InvalidReference task [").append(task).append("]")
                .toString());
        }
        return task;
    }

    /**
     * Check newRelXtsks against existing relationship tasks.  If a newRelXtsk's field values matches that of a
     * pre-existing unresolved relXtsk it is not saved to the database.
     */
    public boolean saveNewTasks(ServiceData serviceData, List<RelXtsk> tasks)
    {
        // Returns true if at least one task was saved.
        boolean result = false;
        if (!tasks.isEmpty())
        {
            if (log.isTraceEnabled())
            {
                log.trace(serviceData + ", save [" + tasks.size() + "] relationship task(s)");
            }
            RelXtskExecutor executor = getPersistenceExecutor(RelXtskExecutor.class);
            for (RelXtsk task : tasks)
            {
                SegmentValueCriteria criteria = new SegmentValueCriteria(RelXtsk.class.getSimpleName());
                // A task counts as present when an unresolved task matches type, relationship
                // type, side and recno; resolved tasks do not block a new one.
                criteria.addConjunction("tskStatno", Operator.NOT, serviceData.getCache().getTskStatnosForTskIsResolved("Y"));  //the existing task is not resolved
                criteria.addConjunction("tskTypeno", Operator.EQ, task.getTskTypeno());
                criteria.addConjunction("relTypeno", Operator.EQ, task.getRelTypeno());
                criteria.addConjunction("side", Operator.EQ, task.getSide());
                criteria.addConjunction("recno", Operator.EQ, task.getRecno());
                boolean exists = executor.existsWithCriteria(criteria);

                if (!exists)
                {
                    // Tasks are checked and saved one at a time, so the check for a later task in
                    // the list runs after earlier ones were saved.
                    saveRelXtsk(serviceData, task);
                    result = true;
                }
                else if (log.isTraceEnabled())
                {
                    log.trace(serviceData + ", task already exists [" + task + "]");
                }
            }
        }
        return result;
    }

    public boolean deleteMemberRelXtsks(ServiceData serviceData, long memRecno, RelationshipType relationship)
    {
        // Only task types of kind "S" are deleted here.
        List<Integer> tskTypenos = serviceData.getCache().getTskTypenosForTskKind("S");
        List<Long> tskRecnoList = null;

        RelationshipServiceExecutor executor = getPersistenceExecutor(RelationshipServiceExecutor.class);
        tskRecnoList = executor.getMemberRelXtsks(relationship.getRelationshipNumber(),
            tskTypenos, memRecno);

        // Returns true only when tasks were found and deleted; a null result from the executor
        // counts as none.
        if (tskRecnoList != null && !tskRecnoList.isEmpty())
        {
            if (log.isTraceEnabled())
            {
                log.trace(new StringBuilder(100)
                    .append(logPrefix(serviceData, relationship))
                    .append("deleteMemberRelXtsks: tskRecnos ").append(tskRecnoList)
                    .toString());
            }
            deleteRelXtsks(serviceData, tskRecnoList);
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean deleteEntityRelXtsks(ServiceData serviceData, final List<Long> entRecnoList, final RelationshipType relationship,
                                        final Collection<String> sides)
    {
        // Only task types of kind "R", limited to the given sides, are deleted here.
        final List<Integer> tskTypenos = serviceData.getCache().getTskTypenosForTskKind("R");
        final List<Long> tskRecnoList = new ArrayList<Long>();

        final RelationshipServiceExecutor executor = getPersistenceExecutor(RelationshipServiceExecutor.class);

        InClauseLogic relXtskLogic = new InClauseLogic()
        {
            @Override
            public void execute(int startIndex, int endIndex)
            {
                List<Long> entRecnoSubList = entRecnoList.subList(startIndex, endIndex);
                tskRecnoList.addAll(executor.getEntityRelXtsks(
                    relationship.getRelationshipNumber(), tskTypenos, sides, entRecnoSubList));
            }
        };
        doCriteriaWithInClause(relXtskLogic, entRecnoList.size());
        
        // Returns true only when at least one task was found and deleted.
        if (tskRecnoList.isEmpty())
        {
            return false;
        }
        else
        {
            if (log.isTraceEnabled())
            {
                log.trace(new StringBuilder(100)
                    .append(logPrefix(serviceData, relationship))
                    .append("deleteEntityRelXtsks: tskRecnos ").append(tskRecnoList)
                    .toString());
            }
            deleteRelXtsks(serviceData, tskRecnoList);
            return true;
        }
    }

    /**
     * Get the list of EntityRecno for provided MemRecno
     * 
     * @param entityType
     * @param memRecno
     * @return entRecnoList list
     */

    public List<Long> getEntityRecnoList(EntityType entityType, long memRecno)
    {
        RelationshipServiceExecutor executor = getPersistenceExecutor(RelationshipServiceExecutor.class);
        List<Long> entRecnos = null;
        entRecnos = executor.getEntityRecnoList(entityType.getEntityType(), memRecno);
        return entRecnos;
    }
    
    //----------------------------------------------------------------------------------------
    // EntOQue
    //----------------------------------------------------------------------------------------

    private void insertEntOQueRecords(ServiceData serviceData, RelLink link, String wrkCode)
    {
        // Every link change queues one work row for each of its two entities.
        insertEntOQueRecord(serviceData, link, RelationshipSide.LEFT, wrkCode);
        insertEntOQueRecord(serviceData, link, RelationshipSide.RIGHT, wrkCode);
    }

    private void insertEntOQueRecord(ServiceData serviceData, RelLink link, RelationshipSide side, String wrkCode)
    {
        long entRecno = getEntRecno(link, side);
        int entTypeno = getEntTypeno(serviceData, link, side);
        // srcRecno is taken from the input queue row only for RelLinkerData; other ServiceData
        // give 0.
        int srcRecno = (serviceData instanceof RelLinkerData) ?
            ((RelLinkerData)serviceData).getEntIque().getSrcRecno() : 0;
        String entType = getEntType(serviceData, link, side);
        // The current audit recno is used for create, update and delete work rows alike, and 0
        // when the audit level is 0.
        long audRecno = (serviceData.getIxnHead().getAudLevel() != 0) ? serviceData.getAudHead().getAudRecno() : 0;
        int usrRecno = serviceData.getUsrHead().getUsrRecno();
        String wrkOwner = new String(EntOque.DEFAULT_WRKOWNER);
        short wrkPrior = EntOque.RELATIONSHIP_WRKPRIOR;

        // The constructor gets the negated entRecno while setEntRecno below gets the positive
        // value; both are kept as they stand.
        EntOque entoqueObj = new EntOque(-entRecno);
        entoqueObj.setSrcRecno(srcRecno);
        entoqueObj.setUsrRecno(usrRecno);
        entoqueObj.setAudRecno(audRecno);
        entoqueObj.setWrkOwner(wrkOwner);
        entoqueObj.setWrkCode(wrkCode);
        entoqueObj.setWrkPrior(wrkPrior);
        entoqueObj.setEntTypeno(entTypeno);
        entoqueObj.setEntRecno(entRecno);

        if (log.isTraceEnabled())
        {
            log.trace("Inserting record in EntOque_" + entType + " memRecno = " + entRecno +
                      ", srcRecno = " + srcRecno + ", audRecno = " + audRecno +", usrRecno = " +
                      usrRecno + ", wrkOwner = " + wrkOwner + ", wrkCode = " + wrkCode +
                      ", wrkPrior = " + wrkPrior);
        }

        EntOqueExecutor executor = getPersistenceExecutor(EntOqueExecutor.class);
        // A row alike (memRecno, audRecno, wrkCode), queued for another link of the entity in this call,
        // is the same piece of work: it is queued once.
        if (!executor.exists(entType, entoqueObj))
        {
            executor.create(entType, entoqueObj);
        }
    }
}
