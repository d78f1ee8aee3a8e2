/*
 * Decodes a native engine message into an output row list, then runs the injected
 * relationship-linking logic for each ENTIQUE row, retrying up to retryCount times with
 * retryInterval pauses. After a successful attempt it runs the post-link callback and writes timer
 * and performance log lines. The attempt number and limit reach SyncRelLinkerLogicImpl through a
 * thread-local that is set before each attempt and cleared in finally. executeSyncIxn uses the
 * injected cache, logic and callback directly, so the setters are called before native code calls
 * it; init registers this instance with the native side.
 */
package com.cyrelor.hub.relationship;

import com.ibm.mdm.mds.log.PerformanceLog;
import com.ibm.mdm.mds.log.TimerLog;
import com.cyrelor.hub.engine.context.MetadataContext;
import com.cyrelor.hub.engine.service.BaseIxnSvcExt;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.relationship.handler.PostCallbackLogic;
import com.cyrelor.hub.system.MPIJNI;

import java.net.InetAddress;
import java.net.UnknownHostException;

import madison.mpi.AudHead;
import madison.mpi.Context;
import madison.mpi.EntIque;
import madison.mpi.EntType;
import madison.mpi.IxnHead;
import madison.mpi.IxnType;
import madison.mpi.MemRow;
import madison.mpi.MemRowList;
import madison.mpi.RowIterator;
import madison.mpi.UsrHead;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SyncRelLinker {
    public final static String copyright =
        "Licensed Materials -- Property of Northwind Software\n" +
        "(c) Copyright Northwind Software 2013, 2014\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by "+
        "GSA ADP Schedule Contract with Northwind Software.";

    private static Log log = LogFactory.getLog(RelLinker.class);
    private MetadataCache metadataCache;
    private RelLinkerLogic relLinkerLogic;
    /**
     * Number of attempts per ENTIQUE row; with zero or less the attempt loop never runs, the row
     * is skipped and the method still returns true.
     */
    private int retryCount;
    /**
     * Pause between attempts, in milliseconds, passed straight to Thread.sleep.
     */
    private int retryInterval;
    private PostCallbackLogic postCallbackLogic; 
    /**
     * Written as the first field of each performance record; it becomes "<unknown>" when the local
     * host name cannot be resolved.
     */
    private String m_hostName = "";  
    
    public void setMetadataCache(MetadataCache metadataCache) {
        this.metadataCache = metadataCache;
    }

    public void setRelLinkerLogic(RelLinkerLogic relLinkerLogic) {
        this.relLinkerLogic = relLinkerLogic;
    }
    
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }
    
    public void setPostCallbackLogic(PostCallbackLogic pcl){
        this.postCallbackLogic = pcl;
    }
    
    public SyncRelLinker() {
    	//get the host name for the logging output 
    	try {
    		m_hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			m_hostName = "<unknown>";
		} // try
    }
    
    /**
     * Hands this instance to the native layer, which later calls executeSyncIxn with its own
     * context and message handles.
     */
    public void init() {
    	MPIJNI.initRelLinker(this);
    } // init
    
    /**
     * Returns false only when the last attempt throws, and it then stops without handling later
     * rows. It returns true otherwise, including when every attempt only recorded a throwable. An
     * exception from the timer or performance logging also takes the retry path and runs the logic
     * again.
     */
    public boolean executeSyncIxn(long ctxP, long msgP) {

        Context ctx = new MetadataContext();
        MemRowList memRowList;
        EntIque entIque = null;

        BaseIxnSvcExt ixnSvc = new BaseIxnSvcExt(ctx, IxnType.ENTMNGMEM);
        byte[] outMsgByteArray = MPIJNI.getMsgBytes(msgP);
        ixnSvc.decodeServerIxn(outMsgByteArray, true);

        memRowList = ixnSvc.getOutMemRowList();

        RowIterator rowIter = memRowList.rows();
        MemRow row;
        while (rowIter.hasMoreRows()) {
            row = (MemRow)rowIter.nextRow();
            // Only ENTIQUE rows, matched case-insensitively, are linked; every other row in the
            // decoded list is passed over.
            if (row.getRowSegCode().compareToIgnoreCase("ENTIQUE") == 0) {
                entIque = (EntIque) row;
                if (log.isTraceEnabled()) {
                    log.trace("executeSyncIxn: entIque="+entIque);
                }

                // Looked up once per row and reused by every attempt; the key is the ENTMNGMEM
                // interaction type name, not RELLINKER.
                IxnHead ixnHead = metadataCache.getIxnHead(ixnSvc.getIxnType().toString());
                String entityType = null;
                EntType entType = metadataCache.getEntType(entIque.getEntTypeno());

                // entityType stays null when the type number is not in the cache, and is then
                // logged and formatted as "null".
                if (entType != null) {
                    entityType = entType.getEntType();
                }

                int retry = 1;
                while (retry <= retryCount) {

                    long start = System.currentTimeMillis();
                    
                    // A fresh RelLinkerData per attempt, so link counts, task counts and handler
                    // data from a failed attempt do not carry into the next one.
                    RelLinkerData relLinkerData = new RelLinkerData();
                    relLinkerData.setUsrHead(new UsrHead(entIque.getUsrRecno()));
                    relLinkerData.setCache(metadataCache);
                    relLinkerData.setCtxP(ctxP);
                    relLinkerData.setEntityType(entityType);
                    relLinkerData.setEntIque(entIque);
                    // This is the same list the outer loop is iterating, so the performance count
                    // below counts its rows after the logic has run.
                    relLinkerData.setEntOutRowList(ixnSvc.getOutMemRowList());
                    relLinkerData.setIxnHead(ixnHead);
                    
                    AudHead audHead = null;
                    // An audit header is built only for a nonzero audit level; at level 0 the
                    // logic gets a null AudHead.
                    if (relLinkerData.getIxnHead().getAudLevel() != 0) {
                        audHead = new AudHead();
                        audHead.setAudRecno(relLinkerData.getEntIque().getAudRecno());
                    }        
                    relLinkerData.setAudHead(audHead);

                    SyncRelLinkerLogicImpl.SyncRelLinkerLogicData logicData =
                        new SyncRelLinkerLogicImpl.SyncRelLinkerLogicData();

                    logicData.setRetry(retry);
                    logicData.setRetryCount(retryCount);
                    // Must be set before execute, because SyncRelLinkerLogicImpl reads it when it
                    // catches an exception to decide whether to rethrow.
                    SyncRelLinkerLogicImpl.setSyncRelLinkerLogicData(logicData);

                    if (log.isTraceEnabled()) {
                        log.trace("sync rellinker attempt "+retry+" of "+retryCount+" attempts");
                    }

                    try {
                        this.relLinkerLogic.execute(relLinkerData);

                        // A non-null throwable means the logic swallowed a failure because
                        // attempts remain. For example, with retryCount 3, attempts 1 and 2 are
                        // recorded and followed by a sleep. Attempt 3 rethrows into the catch
                        // below, which returns false.
                        Throwable throwable = logicData.getThrowable();
                        if (throwable != null) {
                            log.trace("entType [" + entityType + "], sync rellinker failed on retry " + retry, throwable);
                            retry++;
                            sleep(retryInterval);
                        } else {
                            if (log.isTraceEnabled()) {
                                log.trace("sync rellinker executed successfully on retry after "+retry+" attempts.");
                            }

                            try {
                                // A callback failure is only logged; it neither retries the link
                                // nor changes the result.
                                postCallbackLogic.executePostRelLinkerCallback(relLinkerData);
                            } catch (Throwable t) {
                                log.error("entType [" + entType + "], error during post-relLinker "
                                         + "callback execution", t);
                            }

                            // Covers this attempt only, from its own start, including the
                            // callback.
                            long elapsed = System.currentTimeMillis() - start;
                            if (TimerLog.isTimerEnabled()) {
                                // Milliseconds are shown as seconds, e.g. 1500 ms prints
                                // "elapsed=1.5 seconds."
                                TimerLog.timer("IXN="+IxnType.RELLINKER+", NEWLINKS="+relLinkerData.getNewLinkCnt()+
                                               ", TASKS="+relLinkerData.getTaskCnt()+", elapsed="+(elapsed/1000.0)+" seconds.");
                            }
                            
                            if (PerformanceLog.isPerfEnabled()) {
                            	//calculate the ENTXEIA count and Total rows count to allow use of informational stats
                            	long entXeiaCnt = 0;
                            	long totRowCnt = 0; 
                            	MemRowList outRowList = relLinkerData.getEntOutRowList();
                            	MemRow memRow;
                            	
                                RowIterator iter = outRowList.rows();
                                
                                while (iter.hasMoreRows()) {
                                    memRow = (MemRow) iter.nextRow();
                                    if (memRow.getRowSegCode().compareToIgnoreCase("ENTXEIA") == 0) {
                                        entXeiaCnt++;
                                    } // if  ENTXEIA
                                    totRowCnt++;
                                } // while loop through rows	                    	

                                // Pipe-delimited record with 31 positional fields and a leading
                                // "|". The zero and empty-string placeholders keep every value at
                                // its fixed column.
                                String perfLogString = String.format("|%s|%d|%d|%s|%s|%d|%d|%d|%d|%s|%s|%s|%s|%s|%s|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d",
                                        m_hostName,
                                        MPIJNI.getEnvNo(relLinkerData.getCtxP()),
                                        0, // Database Session Id
                                        IxnType.RELLINKER.toString(),
                                        relLinkerData.getUsrHead().getUsrLogin(),
                                        0, // Calling ID - not available in synchronus interaction handler.
                                        0, // App ID - not available in synchronous interaction handler.
                                        elapsed,
                                        1,
                                        "", //Org Data
                                        "", //Ent Data
                                        "", //Cont Data
                                        "", //Corp Data
                                        "", //Add Data
                                        relLinkerData.getEntityType(), // Relationship Name
                                        0, // Relationship Data
                                        0, // Any Metadata
                                        0, // Any Rules
                                        entXeiaCnt, 
                                        totRowCnt, // Total row count
                                        0, //Queue Cnt
                                        relLinkerData.getHandlerRowBeanData().size(),                                
                                        0, //Queue Discard
                                        0, //Un Used
                                        0, //Not Used
                                        relLinkerData.getOldLinkCnt(), //Relationship links
                                        relLinkerData.getNewLinkCnt(), //Relationship links
                                        relLinkerData.getTaskCnt(),
                                        0, //Not Used
                                        0, //Not Used
                                        0  //Not Used
                                        ); // perfLogString
                                
                                PerformanceLog.perf(perfLogString);
                                
                            } // if performance log enabled

                            // Success ends the attempt loop, and the outer loop moves on to the
                            // next row.
                            break;
                        }

                    } catch (Throwable t) {
                        // While attempts remain an exception is retried like a recorded failure;
                        // on the last attempt it is logged and the whole call fails.
                        if (retry < retryCount) {
                            log.trace("entType [" + entityType + "], sync rellinker failed on retry " + 
                                     retry + " during the commit", t);
                            retry++;
                            sleep(retryInterval);
                        } else {
                            log.error("Unable to execute sync rellinker after "+logicData.getRetry()+" attempts", t);
                            return false;
                        }                    
                    } finally {
                        // Runs after every attempt, so a thread reused for a later call never sees
                        // the previous attempt's state.
                        SyncRelLinkerLogicImpl.clear();
                    }
                } 
            } // For ENTIQUE
        } // for rows

        return true;
    }

    /**
     * An interrupt is rethrown as RuntimeException. After a recorded failure it is caught by that
     * attempt's Throwable handler. From the catch block it leaves executeSyncIxn.
     */
    private void sleep(int interval) {
        try {
            Thread.sleep(interval);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
