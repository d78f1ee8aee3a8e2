package com.cyrelor.hub.relationship.logic;

import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;

import java.util.List;

/**
 * Deletes the relationship tasks with the given task recnos.
 */
public class IxnRelTskDeleteLogic extends IxnRelBaseLogic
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
        // Deletions are always audited.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doExecute(EngineLogicIxnSvc ixnSvc)
    throws EngineLogicException
    {
        Args args = initArgs(ixnSvc);
        EngineLogicData data = new EngineLogicData(ixnSvc);
        getRelService().deleteRelXtsks(data, args.getTskRecnos());

        if ( isTimerEnabled() ) {
            // The count is the number of recnos requested, not the number actually deleted.
            ixnSvc.setTimerData("RELXTSKS="+args.getTskRecnos().size());
        }
    }

    /**
     * Reads the arguments passed into this logic.
     */
    @SuppressWarnings("unchecked")
    protected Args initArgs(EngineLogicIxnSvc ixnSvc)
    {
        Object[] argsExt = (Object[])ixnSvc.getArgsExt();

        Args args = new Args();
        // An unchecked cast. The element types are not checked before the delete.
        args.setTskRecnos((List<Long>)argsExt[0]);

        return args;
    }

    /**
     * The arguments passed into this logic.
     */
    protected static class Args
    {
        private List<Long> tskRecnos = null;

        /**
         * Gets the tskRecnos
         * @return the tskRecnos
         */
        public List<Long> getTskRecnos()
        {
            return this.tskRecnos;
        }

        /**
         * Sets the tskRecnos
         * @param tskRecnos the tskRecnos to set
         */
        public void setTskRecnos(List<Long> tskRecnos)
        {
            this.tskRecnos = tskRecnos;
        }
    }
}
