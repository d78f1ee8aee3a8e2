/*
 * Implements the event work manager operations on top of persistence executors obtained through
 * getPersistenceExecutor from BaseLogic. Each query builds a SegmentValueCriteria named by the
 * record class's simple name, adds column conditions, and hands it to an executor. EvtXmsg and
 * EntLink calls pass the entity type, and SysProp calls do not. The suspend flag is kept as one
 * SysProp row under a shared property name, written as the text true or false and read back by the
 * getter. Failures inside each try are logged rather than thrown, so callers see false, null or a
 * partial list instead of an exception.
 */
package com.cyrelor.hub.event.work.manager;

import com.cyrelor.hub.engine.logic.base.BaseLogic;
import com.cyrelor.orm.criteria.Operator;
import com.cyrelor.orm.criteria.SegmentValueCriteria;
import com.cyrelor.orm.executor.EntLinkExecutor;
import com.cyrelor.orm.executor.EvtXmsgExecutor;
import com.cyrelor.orm.executor.SysPropExecutor;

import java.util.ArrayList;
import java.util.List;

import madison.mpi.EntLink;
import madison.mpi.EvtXmsg;
import madison.mpi.SysProp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EvtWrkMgrServiceImpl extends BaseLogic implements EvtWrkMgrService {
    
    public static final String copyright = "Licensed Materials -- Property of IBM\n(c) Copyright IBM Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    private static final Log log = LogFactory.getLog(EvtWrkMgrServiceImpl.class);
    
    /**
     * The setter and the getter both look up this one property name, so a flag that has been
     * written is found again on the next read.
     */
    private final static String suspendProp = "eventManager.suspend";
    
    public boolean addEvtXmsg(String entType, EvtXmsg evtXmsg){
        boolean result = true;
        try {
            
            if (log.isTraceEnabled()) {
                log.trace(new StringBuilder().append("entType [").append(entType).append("], ")
                		.append("inserting EvtXmsg record.").toString());
            }
            
            EvtXmsgExecutor executor = getPersistenceExecutor(EvtXmsgExecutor.class, false);
            // Create is skipped when exists reports the record, so a record that is already there
            // still returns true. False comes only from an exception in the lookup or the insert.
            if (!executor.exists(entType, evtXmsg)) {
               executor.create(entType, evtXmsg);
            }
        } catch (Exception e) {
            log.error(new StringBuilder().append("entType [").append(entType).append("], ")
            		.append("unable to insert EvtXmsg record.").toString(), e);
            result = false;
        }
        
        return result;
    }
    
    public List<EvtXmsg> getEvtXmsgs(String entType, int evtTypeno, int evtDestno, long checksum){
        // This stays null if the query throws, so callers must check for null before using the
        // result.
        List<EvtXmsg> evtXmsgs = null;
        try {
            SegmentValueCriteria criteria = new SegmentValueCriteria(EvtXmsg.class.getSimpleName());
            criteria.addConjunction("evttypeno", Operator.EQ, Integer.valueOf(evtTypeno));
            criteria.addConjunction("evtdestno", Operator.EQ, Integer.valueOf(evtDestno));
            criteria.addConjunction("checksum", Operator.EQ, checksum);
            
            EvtXmsgExecutor executor = getPersistenceExecutor(EvtXmsgExecutor.class, false);
            evtXmsgs = executor.list(entType, criteria);
        } catch (Exception e) {
            log.error(new StringBuilder().append("entType [").append(entType).append("], ")
            		.append("load EvtXmsgs(java.lang.String, int, int, long) failed.").toString(), e);
        }
        
        return evtXmsgs;
    } 
    
    public List<EvtXmsg> getEvtXmsgs(String entType, int evtDestno, List<Long> memRecnos){
        // Declared final so the anonymous callback can append to it. Rows from every batch
        // accumulate here. If a later batch throws, the rows already read are still returned, and
        // the result is never null.
        final List<EvtXmsg> evtXmsgs = new ArrayList<>();
        // Obtained outside the try, so a failure here reaches the caller instead of being logged.
        final EvtXmsgExecutor executor = getPersistenceExecutor(EvtXmsgExecutor.class, false);
        
        try {
            InClauseLogic logic = new InClauseLogic() {
                // The callback receives index bounds into memRecnos. subList treats endIndex as
                // exclusive, so each call queries positions startIndex through endIndex - 1.
                public void execute(int startIndex, int endIndex) {
                    List<Long> memRecnosSublist = memRecnos.subList(startIndex, endIndex);
                    SegmentValueCriteria criteria = new SegmentValueCriteria(EvtXmsg.class.getSimpleName());
                    criteria.addConjunction("memrecno", memRecnosSublist);
                    criteria.addConjunction("evtdestno", Operator.EQ, Integer.valueOf(evtDestno));
                    evtXmsgs.addAll(executor.list(entType, criteria));
                }
            };
            // A null memRecnos throws on size() inside the try, which is logged and leaves an
            // empty result.
            doCriteriaWithInClause(logic, memRecnos.size());
        } catch (Exception e) {
            log.error(new StringBuilder().append("entType [").append(entType).append("], ")
            		.append("load EvtXmsgs(java.lang.String, int, List<Long>) failed.").toString(), e);
        }
        
        return evtXmsgs;
    } 
    
    public List<EvtXmsg> getEvtXmsgs(String entType, int evtTypeno, int evtDestno, long memRecno, long audRecno, String wrkCode){
        // As with the checksum lookup, this is null when the query fails.
        List<EvtXmsg> evtXmsgs = null;
        try {
            SegmentValueCriteria criteria = new SegmentValueCriteria(EvtXmsg.class.getSimpleName());
            // All five values must match. audRecno is compared against the caudrecno column.
            criteria.addConjunction("memrecno", Operator.EQ, memRecno);
            criteria.addConjunction("caudrecno", Operator.EQ, audRecno);
            criteria.addConjunction("evttypeno", Operator.EQ, evtTypeno);
            criteria.addConjunction("evtdestno", Operator.EQ, Integer.valueOf(evtDestno));
            criteria.addConjunction("wrkcode", Operator.EQ, wrkCode);

            EvtXmsgExecutor executor = getPersistenceExecutor(EvtXmsgExecutor.class, false);
            evtXmsgs = executor.list(entType, criteria);
        } catch (Exception e) {
            log.error(new StringBuilder().append("entType [").append(entType).append("], ")
            		.append("load getEvtXmsgs(java.lang.String, int, int, long, java.lang.String) failed.").toString(), e);
        }
        
        return evtXmsgs;
    } 
 
	/**
	 * Updates the existing flag row in place, or creates one when none is found. Returns false
	 * only when the lookup, the update or the create throws.
	 */
	public boolean setEventNotificationSuspendFlag(boolean suspendFlag){
	    boolean result = true;
	    try {
	        if (log.isTraceEnabled()) {
	            log.trace(new StringBuilder().append("propVal for ").append(suspendProp).append(" [").append(suspendFlag)
	            		.append("], ").append("updating SysProp record.").toString());
	        }
				      
	        //update flag in SYSPROP..
	        SegmentValueCriteria criteria = new SegmentValueCriteria(SysProp.class.getSimpleName());
	        criteria.addConjunction("propname", Operator.EQ, suspendProp);
	        final SysPropExecutor executor = getPersistenceExecutor(SysPropExecutor.class);
	            
	        List<SysProp> sysProps = executor.list(criteria);
	        // If several rows share the property name, only the first one returned is changed.
	        if (sysProps != null && sysProps.size() > 0) {
	            SysProp sysProp = sysProps.get(0);
	            // update   
	            if(suspendFlag){
	                sysProp.setPropVal("true");
	            }else{
	                sysProp.setPropVal("false");
	            }
	            executor.update(sysProp);
	        }else{
	            // create
	            SysProp sysProp = new SysProp();			
								
	            // A new row gets fixed audit numbers of 1, active status A, and zero segment and
	            // record numbers before its name and value are set.
	            sysProp.setCaudRecno(1);
	            sysProp.setMaudRecno(1);
	            sysProp.setRecStat("A");
	            sysProp.setSegRecno(0);
	            sysProp.setTheRecno(0);
				        
	            sysProp.setPropName(suspendProp);
	            if(suspendFlag){
	                sysProp.setPropVal("true");
	            }else{
	                sysProp.setPropVal("false");
	            }
	            executor.create(sysProp);
	        }
        
	    } catch (Exception e) {
	        log.error(new StringBuilder().append("propVal for ").append(suspendProp).append(" [").append(suspendFlag).
	        		append("], ").append("unable to update SysProp record.").toString(), e);
	        result = false;
	    }
	    
	    return result;
	}
	
	/**
	 * Returns true only when the first matching row holds exactly true. A missing row, any other
	 * value, or a failed lookup all give false. A null value makes equals throw inside the try,
	 * which is logged and also yields false.
	 */
	public boolean getEventNotificationSuspendFlag(){
	    boolean result = false;
	    List<SysProp> sysProps = null;
	    SysProp sysProp = null; 
	    try {
	        SegmentValueCriteria criteria = new SegmentValueCriteria(SysProp.class.getSimpleName());
	        criteria.addConjunction("propname", Operator.EQ, suspendProp);

	        SysPropExecutor executor = getPersistenceExecutor(SysPropExecutor.class);
	        sysProps = executor.list(criteria);
	        
	        if (sysProps != null && sysProps.size() > 0) {
	            sysProp = sysProps.get(0);	            
	            if (sysProp.getPropVal().equals("true")){
	                result = true;
	            }
	        }
	    } catch (Exception e) {
	        log.error(new StringBuilder().append("propName [").append(suspendProp).append("], ")
	        		.append("load SysProps failed.").toString(), e);
	    }
	    return result;
	}

	/**
	 * Counts the EntLink rows of the entity type whose curentrecno equals entRecno, and any
	 * positive count means the entity exists. A failed count is logged and returned as false,
	 * which callers cannot tell apart from an absent entity.
	 */
	public boolean getEntityExists(String entType, long entRecno){
       boolean result = false;
	    
	    try {
	    
	        SegmentValueCriteria criteria = new SegmentValueCriteria(EntLink.class.getSimpleName());
	        criteria.addConjunction("curentrecno", Operator.EQ, Long.valueOf(entRecno));
	        
	        EntLinkExecutor executor = getPersistenceExecutor(EntLinkExecutor.class, false);
	        
	        if (executor.countWithCriteria(entType, criteria) > 0) {
	            result = true;
	        }
	        
	    } catch (Exception e) {
	        log.error(new StringBuilder().append("entType [").append(entType).append("], ")
	        		.append("load getEvtXmsgs(java.lang.String, int, int, long, java.lang.String) failed.").toString(), e);
	    }
	    
	    return result;
	}
   
}
