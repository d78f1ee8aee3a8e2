package com.cyrelor.hub.util;

import java.util.Date;

import madison.mpi.Auditable;
import madison.mpi.Row;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A proxy class to encapsulate Auditable behavior for an MPI Row.
 */

public class AuditableRowProxy implements Auditable
{
    public static final String copyright = "Licensed Materials -- Property of Acme Software Ltd.\n" +
            "(c) Copyright Acme Software Ltd. 2013, 2014\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software Ltd.";

    private static final Log log = LogFactory.getLog(AuditableRowProxy.class);
    
    /**
     * Every accessor below catches any Exception from the row, logs it and carries on. A failed
     * getter returns 0 or null, and a failed setter leaves the value unwritten. Callers cannot
     * tell a failed read from a stored 0 or null.
     */
    private Row m_row;

    public AuditableRowProxy(Row row)
    {
        // The row is not checked for null. A null row makes every later call log a
        // NullPointerException and fall back to the default.
        m_row = row;
    }

    /**
     * Returns <code>cAudRecno</code>
     * 
     * @return <code>long</code>
     */
    public long getCaudRecno()
    {
    	long ret = 0L;
    	try {
    		// Column names are passed as literal strings with a lower-case first letter and
    		// capital A (cAudRecno, not caudRecno). They must match the row's field names exactly,
    		// or every call only logs an error.
    		return m_row.getLong("cAudRecno");
    	} catch (Exception ex) {
    		log.error(ex);	
    	}
        return ret;
    }

    /**
     * Returns <code>mAudRecno</code>
     * 
     * @return <code>long</code>
     */
    public long getMaudRecno()
    {
     	long ret = 0L;
	    	try {
	    		ret = m_row.getLong("mAudRecno");
	    	} catch (Exception ex) {
	    		log.error(ex);	
	    	}
        return ret;
    }

    /**
     * Returns <code>recCtime</code>.
     * 
     * @return <code>java.util.Date</code>
     */
    public java.util.Date getRecCtime()
    {
     	Date ret = null;
    	try {
    		ret = m_row.getDate("recCtime");
    	} catch (Exception ex) {
    		log.error(ex);	
    	}
        return ret;
    }

    /**
     * Returns <code>recMtime</code>.
     * 
     * @return <code>java.util.Date</code>
     */
    public java.util.Date getRecMtime()
    {
       	Date ret = null;
    	try {
    		ret = m_row.getDate("recMtime");
    	} catch (Exception ex) {
    		log.error(ex);	
    	}
        return ret;
    }

    /**
     * Returns <code>srcFtime</code>.
     * 
     * @return <code>java.util.Date</code>
     */
    public java.util.Date getSrcFtime()
    {
       	Date ret = null;
    	try {
    		ret = m_row.getDate("srcFtime");
    	} catch (Exception ex) {
    		log.error(ex);	
    	}
        return ret;
    }

    /**
     * Returns <code>srcLtime</code>.
     * 
     * @return <code>java.util.Date</code>
     */
    public java.util.Date getSrcLtime()
    {
       	Date ret = null;
    	try {
    		ret = m_row.getDate("srcLtime");
    	} catch (Exception ex) {
    		log.error(ex);	
    	}
        return ret;
    }

    /**
     * Modifies the value of <code>cAudRecno</code>.
     * 
     * @param param The new value
     */
    public void setCaudRecno(long param)
    {
    	try {
    		 m_row.setLong("cAudRecno", param);
    	} catch (Exception ex) {
    		log.error(ex);	
    	}    }

    /**
     * Modifies the value of <code>mAudRecno</code>.
     * 
     * @param param The new value
     */
    public void setMaudRecno(long param)
    {
    	try {
    		 m_row.setLong("mAudRecno", param);
    	} catch (Exception ex) {
    		log.error(ex);	
    	}
    }

    /**
     * Modifies the value of <code>recCtime</code>.
     * 
     * @param param The new value
     */
    public void setRecCtime(java.util.Date param)
    {
    	try {
    		m_row.setDate("recCtime", param);
    	} catch (Exception ex) {
    		log.error(ex);	
    	}
    }

    /**
     * Modifies the value of <code>recMtime</code>.
     * 
     * @param param The new value
     */
    public void setRecMtime(java.util.Date param)
    {
    	try {
    		m_row.setDate("recMtime", param);
    	} catch (Exception ex) {
    		log.error(ex);	
    	}
    }

    /**
     * Modifies the value of <code>srcFtime</code>.
     * 
     * @param param The new value
     */
    public void setSrcFtime(java.util.Date param)
    {
    	try {
    		m_row.setDate("srcFtime", param);
    	} catch (Exception ex) {
    		log.error(ex);	
    	}
    }

    /**
     * Modifies the value of <code>srcLtime</code>.
     * 
     * @param param The new value
     */
    public void setSrcLtime(java.util.Date param)
    {
    	try {
    		m_row.setDate("srcLtime", param);
    	} catch (Exception ex) {
    		log.error(ex);	
    	}
    }
}
