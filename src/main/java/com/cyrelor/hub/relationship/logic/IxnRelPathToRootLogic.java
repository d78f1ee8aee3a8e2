package com.cyrelor.hub.relationship.logic;

import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.relationship.orm.executor.IxnRelPathToRootLogicExecutor;

import java.util.ArrayList;
import java.util.List;

import madison.mpi.ErrCode;

/**
 * This logic retrieves a unique path of associated relationship links from a child node given two criteria
 * entRecno (long) and relTypeno (int)
 * It will walk all of the entRecnos at the left end of the relationship type until it reaches the end of the path.
 * The next entRecno is calculated by retrieving the left relLink(s) for the current entRecno.
 * If there are more than one relLink retrieved an Exception will be thrown. This logic does not support multi-headed paths.
 * This logic will throw an EngineLogicException with ErrCode.EINVAL if a loop is detected.
 */
public class IxnRelPathToRootLogic extends IxnRelBaseLogic 
{
    public static final String copyright = 
        "Licensed Materials -- Property of Example Software\n(c) Copyright Example Software 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software.";

    /**
     * ExtArgs = (Object[])
     * [0] - Long(entRecno)
     * [1] - Integer(relTypeno)
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void doExecute(EngineLogicIxnSvc ixnSvc)
    throws EngineLogicException
    {
        Object[] argsExt =  (Object[])ixnSvc.getArgsExt();
        Long entRecno = (Long) argsExt[0];
        Integer relTypeno = (Integer) argsExt[1];

        // Ordered from the starting entRecno to the root. For example, child 5 with parent 3 and
        // root 1 gives [5, 3, 1] and DEPTH=3.
        List<Long> pathToRoot = new ArrayList<Long>(10);
        // The result is set before the walk and then filled in place, so the caller gets the same
        // list object this loop fills.
        ixnSvc.setResultArgsExt(pathToRoot);

        while ( entRecno != null ) {
            // A repeated entRecno means the left links form a cycle, which would otherwise walk
            // forever. The contains check is linear, so detection costs grow with the square of
            // the depth.
            if ( pathToRoot.contains(entRecno) ) {
                throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL, 8276,
                        new Object[] {entRecno.toString(), relTypeno.toString()});
            }
            else { 
                // Added before the lookup, so a left link back to any visited node, including the
                // start, is caught on the next pass.
                pathToRoot.add(entRecno);
            }
            List<Long> entRecnoList = getPersistenceExecutor(IxnRelPathToRootLogicExecutor.class)
                                      .getLeftEntRecnos(relTypeno, entRecno);

            // No left link means the root has been reached, and the null ends the loop.
            if ( entRecnoList.size() == 0 ) {
                entRecno = null;
            }
            else if ( entRecnoList.size() == 1 ) {
                entRecno = entRecnoList.get(0);
            }
            else {
                // More than one left link means the path has more than one head, which this walk
                // cannot follow.
                throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL, 8277,
                        new Object[] {entRecno.toString(), relTypeno.toString()});
            }
        }
        if ( isTimerEnabled() ) {
            ixnSvc.setTimerData("DEPTH="+pathToRoot.size());
        }
    }
}
