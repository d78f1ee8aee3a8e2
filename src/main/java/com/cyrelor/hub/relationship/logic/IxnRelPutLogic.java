package com.cyrelor.hub.relationship.logic;

import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.model.RelationshipSide;
import com.cyrelor.hub.model.RelationshipType;
import com.cyrelor.hub.relationship.RelLinkWrapper;
import com.cyrelor.hub.relationship.RelationshipLink;
import com.cyrelor.orm.exception.ConstraintViolationException;
import com.cyrelor.orm.exception.PersistenceException;
import com.cyrelor.orm.executor.RelLinkExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import madison.mpi.AuditableBean;
import madison.mpi.ErrCode;
import madison.mpi.RelLink;
import madison.mpi.RelXtsk;

/**
 * This logic will save or update the relationship links passed in. New relationship links
 * are validated, processed together with the existing links of their relationship type and
 * any applicable tasks are created. Existing relationship links are checked against the
 * stored version and then saved.
 */
public class IxnRelPutLogic extends IxnRelBaseLogic
{
    public static final String copyright = 
        "Licensed Materials -- Property of Example Software\n(c) Copyright Example Software 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software.";

    /**
     * {@inheritDoc}
     * Audit logging for this logic is true.
     */
    @Override
    protected boolean doLogAudit()
    {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doExecute(EngineLogicIxnSvc ixnSvc) throws EngineLogicException
    {
        Args args = initArgs(ixnSvc);
        doExecute(ixnSvc, args);
    }

    /**
     * Attempt to save the relationship links that were passed in. This will
     * add a rules fault task, if necessary, to the transaction results.
     *
     * @param ixnSvc engine transaction service
     * @param args (Args)
     * @throws EngineLogicException if a relationship link is invalid or already exists
     */
    public void doExecute(EngineLogicIxnSvc ixnSvc, Args args) throws EngineLogicException
    {
        // Make a list of what we audit for later logging.
        List<AuditableBean> newAuditableList = new ArrayList<AuditableBean>();
        List<AuditableBean> existingAuditableList = new ArrayList<AuditableBean>();
        List<RelXtsk> tasks = new ArrayList<RelXtsk>();

        // relLinks with the relationship type as the map key.
        Map<RelationshipType, List<RelLink>> typeToLinks = 
            getRelationshipTypeToRelLinksMap(ixnSvc, args.getRelLinkList());

        // engine data
        EngineLogicData engData = new EngineLogicData(ixnSvc, newAuditableList, existingAuditableList);

        // holds the right entRecno of the relationship link being processed.
        List<Long> loopEntRecnoList = new ArrayList<Long>();
        // link counts collected by processRelationship for the multi-side relationship tasks.
        Map<RelationshipType, Map<Long, Integer>> relTypeLinkCounts = new HashMap<RelationshipType, Map<Long, Integer>>();

        // Fetched once and reused for every existing link in the loop below.
        RelLinkExecutor relLinkExecutor = getPersistenceExecutor(RelLinkExecutor.class);
        RelLink relLink;

        for ( Map.Entry<RelationshipType, List<RelLink>> e : typeToLinks.entrySet() ) {
            RelationshipType relType = e.getKey();
            // Tasks need both enabled tasks on the type and at least one rule.
            boolean hasRules = relType.getRules().isEmpty()?false:true;

            for ( RelLink rl : e.getValue() ) {
                // A reserved relLinkno marks a link not yet stored, which takes the new-link path.
                // Any other relLinkno must match a stored link.
                if ( rl.isReservedBigRecno(rl.getRelLinkno()) ) {
                    long entRecno = rl.getEntRecnoRight();
                    // The list is reused for every new link and must hold only the right entRecno
                    // of the link being processed.
                    loopEntRecnoList.clear();
                    loopEntRecnoList.add(Long.valueOf(entRecno));

                    // Existing links of this type on the right side of that entity, used both for
                    // the duplicate check and by processRelationship.
                    List<RelLink> existingLinks = getRelService().getExistingLinks(engData, relType, RelationshipSide.RIGHT, loopEntRecnoList);
                    RelLinkWrapper newLightLink = new RelLinkWrapper(relType, rl);
                    Set<RelationshipLink> newLinks = getRelService().getLightweightRelLinks(relType, existingLinks);

                    // Duplicates are found by equality of the lightweight link, not by relLinkno,
                    // which is still the reserved value here.
                    if (newLinks.contains(newLightLink)) {
                        throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EEXISTS, 8208, new Object[] {rl.toString()});
                    }

                    // A peer relationship may not link an entity to itself.
                    if ( relType.getIsPeerType() ) {
                        // The right entRecno is compared with the left one, so a peer link from an
                        // entity to itself is rejected.
                        if ( rl.getEntRecnoLeft()  == entRecno ) {
                            throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL, 8209, new Object[] {rl.toString()});
                        }
                        // before adding this new link we need to verify that the symmetrical link doesn't already exist
                        List<RelationshipLink> existingPeerLinks = getRelService().getExistingPeerLinks(engData, relType, RelationshipSide.RIGHT, loopEntRecnoList);
                        // A peer link stored in the other direction counts as the same link.
                        if (existingPeerLinks.contains(newLightLink)) {
                            throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EEXISTS, 8208, new Object[] {rl.toString()});
                        }
                    }

                    // Need to clear relTypeLinkCounts before each call to processRelationship.
                    relTypeLinkCounts.clear();

                    // The task is added before processRelationship runs, so it precedes any tasks
                    // that call appends to the same list.
                    if ('Y'==relType.getEnableTasks() && hasRules) {
                        RelXtsk relXtsk = getRelService().newCreationRuleViolationTask(engData, rl, relType, RelationshipSide.RIGHT);
                        tasks.add(relXtsk);
                    }

                    // The new link joins the set only after the duplicate checks, so
                    // processRelationship sees it together with the existing links.
                    newLinks.add(newLightLink);
                    getRelService().processRelationship(engData, null, loopEntRecnoList, null, newLinks, existingLinks, relType, RelationshipSide.RIGHT, tasks,
                                                        relTypeLinkCounts, true);

                    // Add any multi-side relationship tasks.
                    addMultiSideRelationshipTasks(engData, relType, entRecno, relTypeLinkCounts, tasks);
                }
                else {
                    // The lookup uses only relLinkno, and the stored copy replaces the probe
                    // object.
                    relLink = new RelLink();
                    relLink.setRelLinkno(rl.getRelLinkno());
                    relLink = relLinkExecutor.get(relLink);
                    if (relLink != null) {
                        // Casting both sides to long compares the type numbers by value. An
                        // existing link cannot move to another type.
                        if ((long) relLink.getRelTypeno() != (long) rl.getRelTypeno()) {
                            throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL, 8205, new Object[] {rl.toString()});
                        }
                        // Neither end of an existing link may change. Only its other fields are
                        // updated by the save.
                        if (relLink.getEntRecnoLeft() != rl.getEntRecnoLeft() || relLink.getEntRecnoRight() != rl.getEntRecnoRight()) {
                            throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL, 8206, new Object[] {rl.toString()});
                        }
                    }
                    else {
                        // A non-reserved relLinkno with no stored link is rejected rather than
                        // inserted.
                        throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL, 8207, new Object[] {rl.toString()});
                    }
                    // Reached only after every check on this link passes. An exception on a later
                    // link stops the loop, and the tasks below are never saved.
                    getRelService().saveRelLink(engData, rl);
                }
            }
        }

        // Save the new lifecycle tasks.
        getRelService().saveNewTasks(engData, tasks);

        // Log the new or existing audit info.
        setNewAuditableInfo(ixnSvc, newAuditableList);
        // Both lists are filled through engData during the loop, so they are read only after all
        // links are processed.
        setExistingAuditableInfo(engData, existingAuditableList);

        if ( isTimerEnabled() ) {
            ixnSvc.setTimerData( new StringBuilder("RELLINKS+RELATTRBEANS=")
                .append((newAuditableList.size()+existingAuditableList.size()))
                .append(", RELXTSKS=")
                .append(tasks.size()).toString() );
        }

        // The result is the input list as passed in.
        ixnSvc.setResultArgsExt(args.getRelLinkList());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleCommitException(PersistenceException e, Locale locale) throws EngineLogicException
    {
        if ( (Object) e instanceof ConstraintViolationException ) {
            // A constraint violation at commit is reported as an existing link. The cause's
            // message is used when there is a cause, otherwise the exception's own message.
            throw new EngineLogicException(locale, ErrCode.EEXISTS, 8201, new Object[] {(e.getCause()!=null?e.getCause().getMessage():e.getMessage())});
        }
        // Every other persistence failure goes to the base handling.
        super.handleCommitException(e, locale);
    }

    /**
     * Reads the arguments passed into this logic.
     */
    @SuppressWarnings("unchecked")
    protected Args initArgs(EngineLogicIxnSvc ixnSvc)
    {
        Object[] argsExt =  (Object[])ixnSvc.getArgsExt();

        Args args = new Args();
        List<RelLink> relLinkList = (List<RelLink>)argsExt[0];
        args.setRelLinkList(relLinkList);

        return args;
    }

    /**
     * The arguments passed into this logic.
     */
    protected static class Args
    {
        private List<RelLink> relLinkList = null;

        /**
         * Gets the relLinkList
         * @return the relLinkList
         */
        public List<RelLink> getRelLinkList()
        {
            return this.relLinkList;
        }

        /**
         * Sets the relLinkList
         * @param relLinkList the relLinkList to set
         */
        public void setRelLinkList(List<RelLink> relLinkList)
        {
            this.relLinkList = relLinkList;
        }

        /**
         * {@inheritDoc}
         */
        public String toString()
        {
            StringBuilder sb = new StringBuilder()
                .append(getClass().getSimpleName())
                .append(": ")
                .append(" [relLinkList ");
            // A null list still yields the closing bracket, e.g. "Args:  [relLinkList ]".
            if ( relLinkList != null ) {
                for ( RelLink relLink : relLinkList ) {
                    sb.append("[").append(relLink).append("]");
                }
            }
            sb.append("]");
            return sb.toString();
        }
    }
}
