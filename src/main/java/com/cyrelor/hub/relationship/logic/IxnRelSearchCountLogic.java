package com.cyrelor.hub.relationship.logic;

import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.engine.logic.base.BaseLogic;
import com.cyrelor.hub.relationship.orm.executor.CompositeRelLinkCount;
import com.cyrelor.hub.relationship.orm.executor.IxnRelSearchCountLogicExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This logic retrieves the relationship link counts for a Relationship Type ID 
 * given a set of entity ID's and to filter by children or parents or both.
 * 
 */
public class IxnRelSearchCountLogic extends IxnRelSearchBaseLogic
{
    public static final String copyright = "Licensed Materials -- Property of Example Software\n(c) Copyright Example Software 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software.";

    /**
     * {@inheritDoc}
     */
    @Override
    public void doExecute(EngineLogicIxnSvc ixnSvc) throws EngineLogicException
    {
        final Args args = initArgs(ixnSvc);
        
        // Validation happens before any query, so a bad direction or element type fails before the
        // database is read.
        validateCriteria(ixnSvc.getLocale(), args.getDirType(), args.getEntRecnoList());

        final List<CompositeRelLinkCount> countList 
                = new ArrayList<CompositeRelLinkCount>();
        
        final IxnRelSearchCountLogicExecutor executor = getPersistenceExecutor(
            IxnRelSearchCountLogicExecutor.class);

        /**
         * Get all the needed counts in groups of entRecnos.
         */
        BaseLogic.InClauseLogic logic = new BaseLogic.InClauseLogic()
        {
            @Override
            public void execute(int startIndex, int endIndex)
            {
                // A view over the caller's list covering only the current group of indexes.
                List<Long> entRecnoSubList = args.getEntRecnoList()
                        .subList(startIndex, endIndex);
                // "B" runs both queries, so an entity's count sums its left and right links.
                if ("L".equals(args.getDirType()) || "B".equals(args.getDirType()))
                {
                    countList.addAll(executor.getCountForLeftEntRecno(args
                            .getRelTypeno(), entRecnoSubList));
                }
                if ("R".equals(args.getDirType()) || "B".equals(args.getDirType()))
                {
                    countList.addAll(executor.getCountForRightEntRecno(args
                            .getRelTypeno(), entRecnoSubList));
                }
            }
        };
        // The queries run once per group of indexes, with the group bounds set by
        // doCriteriaWithInClause.
        doCriteriaWithInClause(logic, args.getEntRecnoList().size());

        // Algo:
        // Once all the counts are fetched
        // 1. Create a map with entrecno being the key and value as count.
        // 2. For each count row from the queried list, add its count to the
        //    entity's counter.
        // 3. Once all the count rows are processed, we iterate through the
        //    supplied entrecno list and add a 0 for each entrecno which is not
        //    present in the result map.
        // 
        // We don't check for duplicate counts here.
        Map<Long, Long> results = new HashMap<Long, Long>();


        for(CompositeRelLinkCount countRow : countList)
        {
            long entRecno = countRow.getEntRecno();
            long count = countRow.getCount();
            // An entRecno can appear in several rows (from both directions or from several
            // groups), so counts are summed, not replaced.
            addCount(results, entRecno, count);
        }

        // Every requested entRecno gets an entry. For example, entRecnos [1, 2] with "B" and rows
        // (1, 3) and (1, 2) give {1=5, 2=0}.
        for (long entRecno : args.getEntRecnoList())
        {
            if (!results.containsKey(entRecno))
            {
                results.put(entRecno, 0L);
            }
        }
        
        if ( isTimerEnabled() )
        {
            // This is the number of distinct entRecnos, not the number of count rows.
            ixnSvc.setTimerData("ENTRECNOS=" + results.size());
        }

        ixnSvc.setResultArgsExt(results);
    }
    /*
     * Helper method
     */
    private void addCount(Map<Long, Long> results, long entRecno, long count)
    {
        // Removing then putting adds the new count to any earlier total. The first row for an
        // entRecno stores its count as is.
        Long oldCount = results.remove(entRecno);
        if (oldCount == null)
        {
            results.put(entRecno, count);
        }
        else
        {
            results.put(entRecno, oldCount + count);
        }
    }

}
