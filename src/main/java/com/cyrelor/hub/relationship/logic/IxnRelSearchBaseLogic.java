package com.cyrelor.hub.relationship.logic;

import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import madison.mpi.ErrCode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Common criteria validation and argument handling for the relationship search logics.
 */
public abstract class IxnRelSearchBaseLogic extends IxnRelBaseLogic
{
    public static final String copyright = 
        "Licensed Materials -- Property of Example Software\n(c) Copyright Example Software 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software.";
    
    /**
     * Reference to the Common Logging API.
     */
    private static final Log log = LogFactory.getLog(IxnRelSearchBaseLogic.class);
    
    /**
     * Validate that the criteria passed into these search logics is on point.
     * @param locale the locale to use.
     * @param dirType the direction type (e.g. L)
     * @param entRecnos list of entity ids to search against
     */
    protected void validateCriteria(Locale locale, String dirType, List<?> entRecnos)
    {
        // Rejected with 8618. The accepted values are decided by isDirTypeValid.
        if ( !isDirTypeValid(dirType) )
        {
            throw new EngineLogicException(locale,
                                           ErrCode.EINVAL,
                                           8618,
                                           new Object[] { dirType});
        }
        // Runs only after the direction type passes.
        validateEntRecnosType(locale, entRecnos);
    }    
     
    /**
     * Checks that every element of entRecnos is a Long or an Integer and throws 8601 on the first
     * element that is not. A null or empty list passes.
     */
    protected void validateEntRecnosType(Locale locale, List<?> entRecnos)
        throws EngineLogicException
    {
        if (entRecnos != null && entRecnos.size() > 0)
        {
            for(Object entRecno : entRecnos)
            {
                // Integer elements are accepted here as well as Long.
                if ( (entRecno instanceof Long) || (entRecno instanceof Integer) )
                {
                    // ok
                }
                else
                {
                    log.error("Entrecno was of the wrong data type: ("
                              + entRecno.getClass().getSimpleName() + ") "
                              + entRecno);
                    throw new EngineLogicException(locale,
                                                   ErrCode.EINVAL,
                                                   8601,
                                                   new Object[] { entRecno});
                }
            }
        }
    }    
    
    /**
     * Reads the arguments passed into this logic.
     */
    protected Args initArgs(EngineLogicIxnSvc ixnSvc)
    {
        Object[] argsExt =  (Object[])ixnSvc.getArgsExt();
         
        Args args = new Args();
        // The element types are checked by validateCriteria; Integer entity numbers, which it
        // accepts, are read as Long so that the searches and counts match them.
        List<Object> entRecnos = argsExt[0] == null ? null : new ArrayList<Object>((List<?>) argsExt[0]);
        for (int i = 0; entRecnos != null && i < entRecnos.size(); i++)
        {
            if (entRecnos.get(i) instanceof Integer)
            {
                entRecnos.set(i, Long.valueOf((Integer) entRecnos.get(i)));
            }
        }
        args.setEntRecnoList((List) entRecnos);
        args.setDirType((String) argsExt[1]);
        // The Integer is unboxed into an int, so a null relTypeno fails here.
        args.setRelTypeno((Integer)argsExt[2]);
        
        return args;
    }
    
    /**
     * This class simply contains the arguments passed into this logic class.
     */
    protected static class Args
    {
        
        /**
         * EntRecnos    
         */
        private List<Long> entRecnoList = null;
        
        /**
         * Directionality type.
         */
        private String dirType = null;
        
        /**
         * Relationship Type ID 
         */
        private int relTypeno = -1;
                
        /**
         * Gets the entRecnoList
         * @return Returns the entRecnoList.
         */
        public List<Long> getEntRecnoList()
        {
            return entRecnoList;
        }

        /**
         * Sets the entRecnoList
         * @param entRecnoList The entRecnoList to set.
         */
        public void setEntRecnoList(List<Long> entRecnoList)
        {
            this.entRecnoList = entRecnoList;
        }

        /**
         * Gets the dirType
         * @return Returns the dirType.
         */
        public String getDirType()
        {
            return dirType;
        }

        /**
         * Sets the dirType
         * @param dirType The dirType to set.
         */
        public void setDirType(String dirType)
        {
            this.dirType = dirType;
        }

        /**
         * Gets the relTypeno
         * @return Returns the relTypeno.
         */
        public int getRelTypeno()
        {
            return relTypeno;
        }

        /**
         * Sets the relTypeno
         * @param relTypeno The relTypeno to set.
         */
        public void setRelTypeno(int relTypeno)
        {
            this.relTypeno = relTypeno;
        }

    }
}
