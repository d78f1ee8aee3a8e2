/*
 * Runs the relationship linker for one queued entity row and reports the outcome as a return code.
 * execute packs the incoming work rows, the queue row, and header objects built from the metadata
 * cache into a RelLinkerData. It passes that object to the RelLinkerLogic and appends any task
 * rows it produces onto the caller's list. When the linker returns true, the same RelLinkerData
 * goes to the PostCallbackLogic and is then read for timer and performance log lines. Both logic
 * objects arrive through setters and are used directly by execute.
 */
package com.cyrelor.hub.entity.work.manager;

import com.ibm.mdm.mds.log.PerformanceLog;
import com.ibm.mdm.mds.log.TimerLog;
import com.cyrelor.hub.queue.work.manager.WrkMgr;
import com.cyrelor.hub.queue.work.manager.WrkMgrBase;
import com.cyrelor.hub.relationship.RelLinkerData;
import com.cyrelor.hub.relationship.RelLinkerLogic;
import com.cyrelor.hub.relationship.handler.PostCallbackLogic;
import com.cyrelor.hub.system.MPIJNI;
import com.cyrelor.orm.exception.ConcurrencyFailureException;
import com.cyrelor.orm.exception.ConstraintViolationException;
import com.cyrelor.orm.exception.ExceptionFactory;
import com.cyrelor.orm.exception.PersistenceException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import madison.mpi.AudHead;
import madison.mpi.EntIque;
import madison.mpi.EntQueRow;
import madison.mpi.IxnHead;
import madison.mpi.IxnType;
import madison.mpi.MemRow;
import madison.mpi.MemRowList;
import madison.mpi.Row;
import madison.mpi.RowBeanData;
import madison.mpi.RowIterator;
import madison.mpi.SegDefBean;
import madison.mpi.UsrHead;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.osgi.framework.BundleContext;

public class RelWrkMgr extends WrkMgrBase implements WrkMgr
{
    public static final String copyright = "Licensed Materials -- Property of Acme\n" + "(c) Copyright Acme Corp." + " 2013, 2014" + "\n" + "US Government Users Restricted Rights - Use, duplication or disclosure " + "restricted by GSA ADP Schedule Contract with Acme Corp." ;
    
    private static final Log log = LogFactory.getLog( RelWrkMgr.class );

    /**
     * Supplies the linker that execute runs; it is set only through setRelLinkerLogic.
     */
    private RelLinkerLogic relLinkerLogic;

    public void setRelLinkerLogic(RelLinkerLogic relLinkerLogic)
    {
        this.relLinkerLogic = relLinkerLogic;
    }

    protected RelLinkerLogic getRelLinkerLogic()
    {
        return this.relLinkerLogic;
    }
    
    /**
     * Receives the RelLinkerData after a successful link; it is set only through
     * setPostCallbackLogic.
     */
    private PostCallbackLogic postCallbackLogic;
    public void setPostCallbackLogic(PostCallbackLogic postCallbackLogic)
    {
        this.postCallbackLogic = postCallbackLogic;
    }
    protected PostCallbackLogic getPostCallbackLogic()
    {
        return this.postCallbackLogic;
    }
    
    /**
     * Resolved once in the constructor and written as the first field of every performance log
     * line; it falls back to "<unknown>" when the local host name cannot be resolved.
     */
    private String m_hostName = "";
    
    public RelWrkMgr( BundleContext context )
    {
        super( context );
        
        try
        {
            m_hostName = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            m_hostName = "<unknown>";
        }
    }

    /**
     * Runs the relationship linker for the queued row, appends new task rows to wrkRowList
     * and, on success, runs the post-relLinker callback.
     */
    public RetCode execute( long ctxP , String entType , EntQueRow entQueRow , List<SegDefBean> wrkRowList ) 
    {        
        RetCode retCode = RetCode.SUCCESS;
        // Timing starts before the rows are copied, so elapsed covers copying, linking and the
        // post callback.
        long start = System.currentTimeMillis();
        
        // Only a true return from relLinkerLogic.execute sets this; it gates the callback and all
        // logging below, and an exception thrown by the linker leaves it false.
        boolean relLinkerSuccess = false;
        
        // put the incoming rows into RelLinkerData.entOutRowList
        MemRowList entOutRowList = new MemRowList();
        // Each incoming bean is cast to Row; this loop is outside the try, so a bean that is not a
        // Row makes execute throw instead of returning a code.
        for(SegDefBean segDefBean : wrkRowList)
        {
            entOutRowList.addRow((Row)segDefBean);
        }
        
        // Created outside the try so the callback and log blocks below can still read it after
        // linking.
        RelLinkerData relLinkerData = new RelLinkerData();
        try 
        {
            EntIque entIque = new EntIque( entQueRow.getMemRecno(), entQueRow.getEntRecno() );
            entIque.setSrcRecno( entQueRow.getSrcRecno() );
            entIque.setEntTypeno( entQueRow.getEntTypeno() );
            entIque.setAudRecno( entQueRow.getAudRecno() );
            entIque.setUsrRecno( entQueRow.getUsrRecno() );
            entIque.setWrkCode( entQueRow.getWrkCode() );
            entIque.setWrkOwner( entQueRow.getWrkOwner() );
            entIque.setRowInd( entQueRow.getRowInd() );
            
            UsrHead usrHead = new UsrHead(entIque.getUsrRecno());
            IxnHead ixnHead = getMetadataCache().getIxnHead(IxnType.RELLINKER.toString());
            // An audit header is created only when the RELLINKER interaction's audit level in the
            // metadata cache is nonzero; otherwise RelLinkerData gets null.
            AudHead audHead = (ixnHead.getAudLevel() != 0) ? new AudHead() : null;
            if (audHead != null){
                audHead.setAudRecno(entIque.getAudRecno());
            }
            // populate the RelLinkerData
            relLinkerData.setCtxP(ctxP);
            relLinkerData.setUsrHead(usrHead);
            relLinkerData.setIxnHead(ixnHead);
            relLinkerData.setAudHead(audHead);
            relLinkerData.setCache(getMetadataCache());
            relLinkerData.setEntityType(entType);
            relLinkerData.setEntIque(entIque);
            relLinkerData.setEntOutRowList(entOutRowList);

            relLinkerSuccess = relLinkerLogic.execute(relLinkerData);
            // Only handler row beans are appended back to the caller's list; the copied input rows
            // are not added again.
            if (relLinkerData.hasNewTasks())
            {
                for (RowBeanData data : relLinkerData.getHandlerRowBeanData())
                {
                    wrkRowList.add(data.getRowBean());
                }
            }
        }
        catch (Throwable t)
        {
            // Default for any failure; it becomes recoverable only for the two persistence cases
            // checked next.
            retCode = RetCode.ERROR_UNRECOVERABLE;
            
            // The PersistenceException is looked up through ExceptionFactory rather than by
            // testing t itself; a constraint violation or concurrency failure yields
            // ERROR_RECOVERABLE with an info log instead of an error log.
            PersistenceException pe = ExceptionFactory.findExceptionTypeInStack(PersistenceException.class, t);
            if (pe != null && (pe instanceof ConstraintViolationException || pe instanceof ConcurrencyFailureException))
            {
                Throwable cause = pe.getCause();
                
                // The info line names the exception class, adds " during transaction commit" when
                // isCommit() is true and adds the cause message when one exists; the stack trace
                // goes only to trace level.
                log.info( new StringBuilder()
                              .append( "entType [" ).append( entType ).append( "], " )
                              .append( "retry RelLinker processing due to " ).append( pe.getClass().getSimpleName() )
                              .append( pe.isCommit() ? " during transaction commit" : "" )
                              .append( (cause != null) ? (" - " + cause.getMessage()) : "" )
                              .toString());
                log.trace( new StringBuilder().append( "entType [" ).append( entType ).append( "], " ).append( "retry scenario stack trace" ).toString(), pe );
                
                retCode = RetCode.ERROR_RECOVERABLE;
            }
            else
            {
                log.error( new StringBuilder().append("entType [").append(entType).append("], ").append("error during relLinker execution").toString(), t );
            }
        }
        
        // on relLinker success, run the post-relLinker callback and timing/performance logging
        if ( relLinkerSuccess )
        {
            // A callback failure is logged but leaves retCode as set above.
            try 
            {
                postCallbackLogic.executePostRelLinkerCallback(relLinkerData);
            }
            catch (Throwable t) 
            {
                log.error( new StringBuilder().append("entType [").append(entType).append("], ").append("error during post-relLinker callback execution").toString(), t );
            }
            
            long elapsed = System.currentTimeMillis() - start;
            
            // elapsed is in milliseconds and the timer line shows seconds, so 2500 ms is written
            // as "elapsed=2.5 seconds.".
            if (TimerLog.isTimerEnabled())
            {
                TimerLog.timer( new StringBuilder()
                                    .append("IXN=").append(IxnType.RELLINKER).append(", ")
                                    .append("NEWLINKS=").append(relLinkerData.getNewLinkCnt()).append(", ")
                                    .append("TASKS=").append(relLinkerData.getTaskCnt()).append(", ")
                                    .append("elapsed=").append(elapsed/1000.0).append(" seconds.")
                                    .toString());
            }
            
            // The row scan and the format below run only when performance logging is enabled.
            if ( PerformanceLog.isPerfEnabled() )
            {
                // Counts every row of the list RelLinkerData holds at this point, which was seeded
                // with the caller's incoming rows; a row counts as ENTXEIA when its segment code
                // matches ignoring case, e.g. "entxeia".
                long entXeiaCnt = 0;
                long totRowCnt = 0;
                
                MemRowList outRowList = relLinkerData.getEntOutRowList();
                RowIterator rowIter = outRowList.rows();
                while (rowIter.hasMoreRows()) 
                {
                    MemRow row = (MemRow) rowIter.nextRow();

                    // Count ENTXEIA rows
                    if (row.getRowSegCode().compareToIgnoreCase("ENTXEIA") == 0)
                    {
                        entXeiaCnt++;
                    }
                    totRowCnt++;
                }
                
                // Builds one pipe-delimited line of 31 fields: host name, environment number from
                // the native context, interaction name, user login, elapsed milliseconds and a
                // success flag that is always 1 inside this branch. These are followed by the
                // entity type, ENTXEIA and total row counts, handler row count, old and new link
                // counts and task count, with empty strings and fixed zeros in the remaining
                // positions.
                String perfLogString = String.format(
                        "|%s|%d|%d|%s|%s|%d|%d|%d|%d|" +
                        "%s|%s|%s|%s|" + 
                        "%s|%s|" + 
                        "%d|%d|%d|%d|%d|" + 
                        "%d|%d|%d|%d|" + 
                        "%d|%d|%d|%d|" + 
                        "%d|%d|%d",
                        
                        m_hostName,
                        MPIJNI.getEnvNo(relLinkerData.getCtxP()),
                        0,
                        IxnType.RELLINKER.toString(),
                        relLinkerData.getUsrHead().getUsrLogin(),
                        0,
                        0,
                        elapsed,
                        (relLinkerSuccess ? 1 : 0),
                        
                        "",
                        "",
                        "",
                        "",
                        "",
                        
                        relLinkerData.getEntityType(),
                        0,
                        0,
                        0,
                        entXeiaCnt,
                        totRowCnt,
                        
                        0,
                        relLinkerData.getHandlerRowBeanData().size(),
                        0,
                        0,
                        
                        0,
                        relLinkerData.getOldLinkCnt(),
                        relLinkerData.getNewLinkCnt(),
                        relLinkerData.getTaskCnt(),
                        
                        0,
                        0,
                        0 );
                    
                    PerformanceLog.perf( perfLogString );
            }
        }
        // Differs from SUCCESS only when the catch block ran; a false linker result without an
        // exception still returns SUCCESS, with no callback or logging.
        return retCode;
    }
}
