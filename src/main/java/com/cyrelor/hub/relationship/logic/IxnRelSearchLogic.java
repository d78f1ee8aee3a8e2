package com.cyrelor.hub.relationship.logic;

import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.engine.logic.base.BaseLogic;
import com.cyrelor.hub.relationship.orm.executor.IxnRelSearchLogicExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import madison.mpi.AuditableBean;
import madison.mpi.RelAttrBean;
import madison.mpi.RelLink;

/**
 * This logic retrieves a list of relationship links given a list of entity id's, a 
 * directional filter (i.e.: parent, children, both), and a relationship type id. The 
 * directional type should be set according to framework direction type property list.
 * 
 */
public class IxnRelSearchLogic extends IxnRelSearchBaseLogic
{
    public static final String copyright = "Licensed Materials -- Property of Example Software\n(c) Copyright Example Software 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software.";

    /**
     * {@inheritDoc}
     */
    @Override
    public void doExecute(EngineLogicIxnSvc ixnSvc)
            throws EngineLogicException
    {
        final Args args = initArgs(ixnSvc);
        validateCriteria(ixnSvc.getLocale(), args.getDirType(), args
                .getEntRecnoList());
        
        // Keyed by relLinkno, so a link returned by more than one group, or for both ends, is kept
        // once.
        final Map<Long, RelLink> auditableRelLinkMap = new HashMap<Long, RelLink>();
        
        final IxnRelSearchLogicExecutor executor = getPersistenceExecutor(
            IxnRelSearchLogicExecutor.class);

        /**
         * Get all the needed links in groups of entRecnos.
         */
        BaseLogic.InClauseLogic logic = new BaseLogic.InClauseLogic()
        {
            @Override
            public void execute(int startIndex, int endIndex)
            {
                List<Long> entRecnoSubList = args.getEntRecnoList().subList(
                        startIndex,
                        endIndex);
                List<RelLink> relLinks = 
                    executor.getRelLinks(
                        args.getRelTypeno(),
                        args.getDirType(),
                        entRecnoSubList);
                for(RelLink relLink : relLinks)
                {
                    auditableRelLinkMap.put(relLink.getRelLinkno(), relLink);
                }
            }
        };
        // The callback fills auditableRelLinkMap, which must be complete before the grouping below
        // reads it.
        doCriteriaWithInClause(logic, args.getEntRecnoList().size());
        
        List<RelLink> auditableRelLinks = new ArrayList<RelLink>(auditableRelLinkMap.values());
        
        // this IPC result is a map of lists, where the key is the entity identifier 
        // and the list is a list of relationships have the entity at either side 
        // (depending on the direction type).
        Map<Long, List<RelLink>> results = new HashMap<Long, List<RelLink>>();
        // for bulk query of associated relationship attributes
        Map<Long, RelLink> relLinkMap = new HashMap<Long, RelLink>();

        for(RelLink relLink : auditableRelLinks)
        {
            // the direction type comes in as a string ("L", "R", "B") and we are responsible for 
            // matching it on the way out with a long value (the entity identifier)
            if ( "L".equals(args.getDirType()) )
            {
                addRelLink(results, relLinkMap, relLink.getEntRecnoLeft(), relLink);
            }
            else if ( "R".equals(args.getDirType()) ) 
            {
                addRelLink(results, relLinkMap, relLink.getEntRecnoRight(), relLink);
            }
            else if ( "B".equals(args.getDirType()) )
            {
                // For "B" the link is filed under each end that was requested. A link between two
                // requested entities appears under both.
                if ( args.getEntRecnoList().contains(relLink.getEntRecnoLeft()) )
                {
                    addRelLink(results, relLinkMap, relLink.getEntRecnoLeft(), relLink);
                }
                if ( args.getEntRecnoList().contains(relLink.getEntRecnoRight()) )
                {
                    addRelLink(results, relLinkMap, relLink.getEntRecnoRight(), relLink);
                }
            }
        }
        
        // Get the rel attrs for all of the returned rel links.
        final EngineLogicData engData = new EngineLogicData(ixnSvc);
        // Only links placed in results are in relLinkMap, so attributes are fetched just for
        // those.
        List<RelAttrBean> auditableRelAttrBeans =  getRelService().associateRelAttrBeans(engData, relLinkMap);
        
        // make sure we're auditing the db read
        List<AuditableBean> auditableList = new ArrayList<AuditableBean>();
        auditableList.addAll(auditableRelLinks);
        auditableList.addAll(auditableRelAttrBeans);
        // The links and their attributes are recorded as read, even though nothing is written.
        setExistingAuditableInfo(engData, auditableList);
        
        if ( isTimerEnabled() )
        {
            ixnSvc.setTimerData("RELLINKS="+ auditableRelLinks.size() + ", RELATTRS=" + auditableRelAttrBeans.size());
        }
        
        ixnSvc.setResultArgsExt(results);
    }
    
    /*
     * Helper method to make it easier to populate the results map with the proper list of rel links.
     */
    private void addRelLink(Map<Long, List<RelLink>> results, Map<Long, RelLink> relLinkMap, long entRecno, RelLink relLink)
    {
        // Creates the list for an entRecno on its first link.
        List<RelLink> relLinks = results.get(entRecno);
        if ( relLinks == null )
        {
            relLinks = new ArrayList<RelLink>();
            results.put(Long.valueOf(entRecno), relLinks);
        }
        relLinks.add(relLink);
        // A link filed under both ends is put twice with the same key, so it stays a single entry
        // for the attribute query.
        relLinkMap.put(relLink.getRelLinkno(), relLink);
    }

}
