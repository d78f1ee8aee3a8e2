/*
 * Turns queued entity work rows into event messages and publishes them through registered event
 * handlers. execute() wraps each queue row in a new MessageProcessor. The processor picks the
 * configured event lists for the row's work code, loads the member and entity composition through
 * member and task get interactions, builds each message with EvtMsg and hands it to broadcastMsg.
 * Handlers arrive through addIEventHandler and are bound to metadata destinations in per-handler
 * wrappers; ready() reports true once every configured destination number has a bound wrapper. An
 * in-memory list of messages in flight, together with persisted message records compared by
 * checksum, keeps the same message from being sent twice.
 */
package com.cyrelor.hub.event.work.manager;

import com.cyrelor.hub.engine.event.handler.EventHandlerBase;
import com.cyrelor.hub.event.handler.IEventHandler;
import com.cyrelor.hub.event.message.EvtMsg;
import com.cyrelor.hub.event.message.EvtRelLinkExt;
import com.cyrelor.hub.metadata.MetadataCacheUpdateListener;
import com.cyrelor.hub.queue.work.manager.WrkMgr;
import com.cyrelor.hub.queue.work.manager.WrkMgrBase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import madison.mpi.AudRowList;
import madison.mpi.Context;
import madison.mpi.CvwHead;
import madison.mpi.EntQueRow;
import madison.mpi.EntType;
import madison.mpi.EntXeia;
import madison.mpi.EntXtsk;
import madison.mpi.ErrCode;
import madison.mpi.EvtDest;
import madison.mpi.EvtList;
import madison.mpi.EvtType;
import madison.mpi.EvtXmsg;
import madison.mpi.GetType;
import madison.mpi.IdtXtsk;
import madison.mpi.IxnMemGet;
import madison.mpi.IxnRelPathToRoot;
import madison.mpi.IxnRelSearch;
import madison.mpi.IxnTskGet;
import madison.mpi.KeyType;
import madison.mpi.MemHead;
import madison.mpi.MemRow;
import madison.mpi.MemRowList;
import madison.mpi.MemXeia;
import madison.mpi.MemXtsk;
import madison.mpi.RelLink;
import madison.mpi.RelType;
import madison.mpi.RowIterator;
import madison.mpi.SegDefBean;
import madison.util.ClassTest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.osgi.framework.BundleContext;

/**
 * The event worker manager implementation
 */
public class EvtWrkMgr extends WrkMgrBase implements WrkMgr, MetadataCacheUpdateListener {

    public static final String copyright =
            "Licensed Materials -- Property of Example Corp\n" +
            "(c) Copyright Example Corp. 2013, 2019\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure " +
            "restricted by GSA ADP Schedule Contract with Example Corp.";

    private final static Log log = LogFactory.getLog(EvtWrkMgr.class);

    /**
     * Keys are the "handlerName" service property, while broadcastMessage and
     * updateHandlerRegistration look handlers up by an EvtDest pub name, so a destination reaches
     * a handler only when its pub name equals the registered name exactly. Compound reads and
     * updates also lock this map so they line up with changes to the wrapper cache.
     */
    private final ConcurrentHashMap<String, IEventHandler> m_allEvtHandlers;
        //Hashmap of <handlerName, IEventHandler>

    private final ConcurrentHashMap<String, HandlerDestinationsWrapper> m_HandlerWrapperCache;
        //Hashmap of <handlerName, HandlerDestinationsWrapper>

    private final ArrayList<Integer> uniqueEvtDestnos;

    /**
     * A service component object.
     */
    protected EvtWrkMgrService evtWrkMgrService;

    /**
     * A boolean flag to tell whether or not suspension/resumption of event
     * notification processing is supported.
     */
    private boolean enableAutoSuspension;

    /**
     * A boolean to indicate whether or not to include the full composite view
     * when an EID changes.
     */
    private boolean inclFullCVOnEIDChange;

    /**
     * A boolean flag to indicate whether or not the event staging flag is enabled.
     */
    private boolean enableEntityEventStaging;

    /* Staging wait period in seconds */
    private float stagingWaitSeconds;   

    /**
     * Segment codes are passed as comma-separated filters to the member and task get interactions,
     * and returned rows are matched against them case-insensitively through getRowSegCode.
     */
    private static final String SEG_MEMHEAD = "MEMHEAD";
    private static final String SEG_ENTXEIA = "ENTXEIA";
    private static final String SEG_MEMXEIA = "MEMXEIA";
    private static final String SEG_MEMHEAD_ENTXEIA = "MEMHEAD,ENTXEIA";
    private static final String SEG_MEMHEAD_MEMXEIA = "MEMHEAD,MEMXEIA";
    private static final String SEG_MEMXTSK = "MEMXTSK";
    private static final String SEG_ENTXTSK = "ENTXTSK";
    private static final String SEG_IDTXTSK = "IDTXTSK";
    private static final String SEG_MEMHEAD_MEMXTSK_ENTXTSK_IDTXTSK = "MEMHEAD,MEMXTSK,ENTXTSK,IDTXTSK";
        
    /**
     * SimpleDateFormat is not thread-safe, so generateEvent formats under a lock on this shared
     * instance; the pattern gives times like 2020/01/31 13:05:09.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    //valid events for members, entities and tasks (relationships)
    private HashMap<String, ArrayList<String>> m_allPossibleEvents = new HashMap<String, ArrayList<String>>();  
    
    //valid event types for relationships
    private Set<String> relEvtTypes  = new HashSet<String>(Arrays.asList(new String[]{EntQueRow.WRKCODE_REL_CREATE,
            EntQueRow.WRKCODE_REL_UPDATE, EntQueRow.WRKCODE_REL_DELETE}));

    /**
     * Holds one EvtXmsg key per message that a worker is checking or sending. addMsgInternal adds
     * it, and delMsgInternal removes it after success, failure or a detected duplicate. Both
     * methods iterate under an explicit lock on the list, because iterating a synchronized list is
     * not atomic by itself.
     */
    private List<EvtXmsg> evtXmsgsBeingProcessed = Collections.synchronizedList(new ArrayList<EvtXmsg>());

    /**
     * @param evtWrkMgrService
     *            the evtWrkMgrService to set
     */
    public void setEvtWrkMgrService(EvtWrkMgrService evtWrkMgrService) {
      this.evtWrkMgrService = evtWrkMgrService;
    }

    /**
     * @return the evtWrkMgrService
     */
    public EvtWrkMgrService getEvtWrkMgrService() {
      return evtWrkMgrService;
    }

    /**
     * @param enableAutoSuspension the enableAutoSuspension to set
     */
    public void setEnableAutoSuspension(boolean enableAutoSuspension) {
      // When this is false, suspend() does nothing and isSuspended() always answers false, so
      // execute never stops for suspension.
      this.enableAutoSuspension = enableAutoSuspension;
    }

    /**
     * @return the enableAutoSuspension setting
     */
    public boolean getEnableAutoSuspension() {
      return enableAutoSuspension;
    }

    /**
      * @param inclFullCVOnEIDChange
      *            the inclFullCVOnEIDChange to set
      */
     public void setInclFullCVOnEIDChange(boolean inclFullCVOnEIDChange) {
       this.inclFullCVOnEIDChange = inclFullCVOnEIDChange;
     }

     /**
      * @return the inclFullCVOnEIDChange setting
      */
     public boolean getInclFullCVOnEIDChange() {
       return inclFullCVOnEIDChange;
     }

     
    /**
     * Set the event staging  flag, indicating whether or not we should
     * use event staging functionality
     */
    public void setEnableEntityEventStaging(boolean enableEntityEventStaging) {
        // When true, broadcastMsg routes every publish through the entity event stager, so a
        // stager must be set before the first event is broadcast.
        this.enableEntityEventStaging = enableEntityEventStaging;
    }
        
    /**
     * Get the event staging  flag, indicating whether or not we should
     * use event staging functionality
     */
    public boolean getEnableEntityEventStaging() {
        return enableEntityEventStaging;
    }
        
    /**
     * Set the maximum time period we need to wait.
     * 
     * @param stagingWaitSeconds The maximum staging period (in seconds). 
     */
    public void setStagingWaitSeconds(float stagingWaitSeconds) {
        // Passed unchanged to the stager's stage call for each staged broadcast; the constructor
        // leaves it at the float default of 0.
        this.stagingWaitSeconds = stagingWaitSeconds;
    }
    
    
    /**
     * Return the maximum time period that needs to wait.
     *
     * @return The maximum staging period (in seconds).
     */
    public float getStagingWaitSeconds() {
        return stagingWaitSeconds;
    }
 
    /** 
     * The event stager
     */       
    private IEntEvtStager entityEventStager=null;
    
    /** 
     * @param entityEventStager
     *            the entityEventStager to set
     */    
    public void setEntityEventStager (IEntEvtStager entityEventStager){
        this.entityEventStager = entityEventStager;
    }

    /**
     * @return the entityEventStager setting
     */    
    public IEntEvtStager getEntityEventStager (){
        return this.entityEventStager;
    }    
    
    /**
     * ready() sets this to true once all of its checks pass and from then on returns it without
     * checking again, even if handlers are later removed.
     */
    boolean m_bInitialStateReady = false;

    /**
     * Constructor.
     */
    public EvtWrkMgr(BundleContext context) {
      // The staging flag and the staging wait keep their Java defaults, false and 0, until their
      // setters are called.
      super(context);

      //Defaulting these to false until they are set
      enableAutoSuspension = false;
      inclFullCVOnEIDChange = false;
      m_allEvtHandlers = new ConcurrentHashMap<String, IEventHandler>();
      m_HandlerWrapperCache = new ConcurrentHashMap<String, HandlerDestinationsWrapper>();
      // Starts empty; ready() fills it lazily from the metadata event lists the first time a cache
      // is available.
      uniqueEvtDestnos = new ArrayList<Integer>(0);
    }

    /**
     * Check if the event worker manager is ready to listen for events.
     */
    public boolean ready() {
      // A latched true returns at once. Otherwise readiness needs a metadata cache, a bound
      // destination for every distinct destination number used by an event list, and at least one
      // registered handler.
      boolean bReady = getInitialReadyState();
      if (!bReady && getMetadataCache() != null) {
          //check if each of the evt destination nos has associated a handler(wrapper)

          //initialize uniqueEvtDestnos
          if (uniqueEvtDestnos.size() == 0) {
              // Collects the distinct destination numbers once; for example event lists on
              // destinations 5, 5 and 7 give [5, 7]. If the metadata has no event lists the list
              // stays empty and is rebuilt on each call.
              List<EvtList> evtLists = getMetadataCache().getAllEvtLists();
              for (EvtList evtList : evtLists) {
                  if (!uniqueEvtDestnos.contains(evtList.getEvtDestno())) {
                      uniqueEvtDestnos.add(evtList.getEvtDestno());
                  }
              }
          }

          // Each destination number must be found in some wrapper; the first one with no bound
          // wrapper makes ready() return false.
          for (Integer evtDestNo : uniqueEvtDestnos) {
              boolean bDestHandlerFound = false;
              //go through the handlerWrapperCache to see if the destination is found
              for (Map.Entry<String, HandlerDestinationsWrapper> entry : m_HandlerWrapperCache.entrySet()) {
                  HandlerDestinationsWrapper hdw = entry.getValue();
                  if (hdw == null) {
                      continue;
                  }
                  // The flag is overwritten for each wrapper and the scan stops at the first
                  // wrapper that holds the destination.
                  bDestHandlerFound = hdw.isDestReady(evtDestNo);
                  if (bDestHandlerFound) {
                      break;
                  }
              }

              if (!bDestHandlerFound) {
                  //no destination found for evtDestNo
                  return false;
              }
          }

          // When there are no destination numbers the loop above passes trivially, so readiness
          // then depends only on at least one handler being registered.
          synchronized (m_allEvtHandlers) {
              bReady = m_allEvtHandlers.size() > 0;
              if (bReady) {
                  setInitialReadyState(bReady);
              }
              return bReady;
          }
      }

      return bReady;
    }

    /**
     * These accessors lock this manager instance, not m_allEvtHandlers, so the latch can be read
     * while a handler registration holds the map lock.
     */
    synchronized void setInitialReadyState(boolean bReady) {
        m_bInitialStateReady = bReady;
    }

    synchronized boolean getInitialReadyState() {
        return m_bInitialStateReady;
    }


    /**
     * Execute and process an event notification.
     *
     * @param ctxP Common area pointer.
     * @param entType Entity type
     * @param entQueRow Queue row to process
     * @param wrkRowList Work rows
     */
    public RetCode execute(long ctxP, String entType, EntQueRow entQueRow, List<SegDefBean> wrkRowList) {
      // A suspended manager returns ERROR_SUSPEND_OPERATION before any work, and any Throwable
      // escaping the processor becomes ERROR_UNRECOVERABLE.
      RetCode retCode = RetCode.SUCCESS;

      try {
          if (isSuspended()) {
              // Event notifications are suspended. Exit message processing.
              return RetCode.ERROR_SUSPEND_OPERATION;
          }

          // A new processor per row keeps each row's composition, views and event maps apart when
          // several workers call execute at the same time.
          MessageProcessor msgProcessor = new MessageProcessor(entType, entQueRow);
          if (msgProcessor != null) {
              retCode = msgProcessor.process();
              //check whether we processed an error but need to proceed further
              if (msgProcessor.getErrorButProccedFlag()) {
                  retCode = RetCode.ERROR_BUT_PROCEED;
              }
          }
      } catch (Throwable t) {
          log.error("Exception caught during execute:" + t.getMessage(), t);
          retCode = RetCode.ERROR_UNRECOVERABLE;
      }
      return retCode;
    }

    /**
     * Initialize the mapping of work codes to possible events
     */
    public void init() {
      // Builds m_allPossibleEvents, the map from a queue work code to the event work codes checked
      // for it; super.init() runs only after the map is filled.
      if (log.isTraceEnabled()) {
        log.trace("Begin");
      }

      //init the list of valid events
      ArrayList<String> memCreateEvents = new ArrayList<String>();
      memCreateEvents.add(EntQueRow.WRKCODE_MEM_CREATE);
      memCreateEvents.add(EntQueRow.WRKCODE_ENT_CREATE);

      ArrayList<String> memLinkEvents = new ArrayList<String>();
      memLinkEvents.add(EntQueRow.WRKCODE_MEM_LINK);
      memLinkEvents.add(EntQueRow.WRKCODE_ENT_DELETE);
      memLinkEvents.add(EntQueRow.WRKCODE_ENT_UPDATE);

      ArrayList<String> memUnLinkEvents = new ArrayList<String>();
      memUnLinkEvents.add(EntQueRow.WRKCODE_MEM_UNLINK);
      memUnLinkEvents.add(EntQueRow.WRKCODE_ENT_CREATE);
      memUnLinkEvents.add(EntQueRow.WRKCODE_ENT_UPDATE);

      ArrayList<String> memDeleteEvents = new ArrayList<String>();
      memDeleteEvents.add(EntQueRow.WRKCODE_MEM_DELETE);
      memDeleteEvents.add(EntQueRow.WRKCODE_ENT_DELETE);

      ArrayList<String> memUnDeleteEvents = new ArrayList<String>();
      memUnDeleteEvents.add(EntQueRow.WRKCODE_MEM_UNDELETE);
      memUnDeleteEvents.add(EntQueRow.WRKCODE_ENT_CREATE);

      ArrayList<String> memUpdateEvents = new ArrayList<String>();
      memUpdateEvents.add(EntQueRow.WRKCODE_MEM_UPDATE);
      memUpdateEvents.add(EntQueRow.WRKCODE_ENT_UPDATE);

      ArrayList<String> memMergedEvents = new ArrayList<String>();
      memMergedEvents.add(EntQueRow.WRKCODE_MEM_MERGE);

      ArrayList<String> memUnMergedEvents = new ArrayList<String>();
      memUnMergedEvents.add(EntQueRow.WRKCODE_MEM_UNMERGE);

      ArrayList<String> memReProcessedEvents = new ArrayList<String>();
      memReProcessedEvents.add(EntQueRow.WRKCODE_REPROCESS);

      ArrayList<String> memNoLinkEvents = new ArrayList<String>();
      memNoLinkEvents.add(EntQueRow.WRKCODE_MEM_CREATE);
      memNoLinkEvents.add(EntQueRow.WRKCODE_ENT_CREATE);

      ArrayList<String> memProcessedEvents = new ArrayList<String>();
      memProcessedEvents.add(EntQueRow.WRKCODE_MEM_CREATE);
      memProcessedEvents.add(EntQueRow.WRKCODE_ENT_CREATE);

      ArrayList<String> taskCreatedEvents = new ArrayList<String>();
      taskCreatedEvents.add(EntQueRow.WRKCODE_TSK_CREATED);

      ArrayList<String> taskUpdatedEvents = new ArrayList<String>();
      taskUpdatedEvents.add(EntQueRow.WRKCODE_TSK_UPDATED);

      ArrayList<String> taskResolvedEvents = new ArrayList<String>();
      taskResolvedEvents.add(EntQueRow.WRKCODE_TSK_RESOLVED);

      ArrayList<String> taskDeletedEvents = new ArrayList<String>();
      taskDeletedEvents.add(EntQueRow.WRKCODE_TSK_DELETED);

      ArrayList<String> relCreatedEvents = new ArrayList<String>();
      relCreatedEvents.add(EntQueRow.WRKCODE_REL_CREATE);

      ArrayList<String> relUpdatedEvents = new ArrayList<String>();
      relUpdatedEvents.add(EntQueRow.WRKCODE_REL_UPDATE);

      ArrayList<String> relDeletedEvents = new ArrayList<String>();
      relDeletedEvents.add(EntQueRow.WRKCODE_REL_DELETE);

      // Queue work codes missing from this map make process() return SUCCESS without events. For
      // example, a MEM_LINK row looks at member link, entity delete and entity update event lists.
      m_allPossibleEvents.put(EntQueRow.WRKCODE_MEM_CREATE, memCreateEvents);
      m_allPossibleEvents.put(EntQueRow.WRKCODE_MEM_LINK, memLinkEvents);
      m_allPossibleEvents.put(EntQueRow.WRKCODE_MEM_UNLINK, memUnLinkEvents);
      m_allPossibleEvents.put(EntQueRow.WRKCODE_MEM_DELETE, memDeleteEvents);
      m_allPossibleEvents.put(EntQueRow.WRKCODE_MEM_UNDELETE, memUnDeleteEvents);
      m_allPossibleEvents.put(EntQueRow.WRKCODE_MEM_UPDATE, memUpdateEvents);
      m_allPossibleEvents.put(EntQueRow.WRKCODE_MEM_MERGE, memMergedEvents);
      m_allPossibleEvents.put(EntQueRow.WRKCODE_MEM_UNMERGE, memUnMergedEvents);
      m_allPossibleEvents.put(EntQueRow.WRKCODE_REPROCESS, memReProcessedEvents);  
      
      m_allPossibleEvents.put(EntQueRow.WRKCODE_TSK_CREATED, taskCreatedEvents);
      m_allPossibleEvents.put(EntQueRow.WRKCODE_TSK_UPDATED, taskUpdatedEvents);
      m_allPossibleEvents.put(EntQueRow.WRKCODE_TSK_RESOLVED, taskResolvedEvents);
      m_allPossibleEvents.put(EntQueRow.WRKCODE_TSK_DELETED, taskDeletedEvents);
      m_allPossibleEvents.put(EntQueRow.WRKCODE_REL_CREATE, relCreatedEvents);
      m_allPossibleEvents.put(EntQueRow.WRKCODE_REL_UPDATE, relUpdatedEvents);
      m_allPossibleEvents.put(EntQueRow.WRKCODE_REL_DELETE, relDeletedEvents);
      
      if (log.isTraceEnabled()) {
        log.trace("End");
      }
      // Called last so the event map is complete before the base class finishes initialising.
      super.init();
    }

    /**
     * Shut down the worker manager by closing all event handlers.
     */
    public void shutdown() {
       // The base shutdown runs first, then every handler is shut down and both handler caches are
       // emptied.
       super.shutdown();
      if (log.isTraceEnabled()) {
        log.trace("Begin");
      }

      shutdownHandlers();

      if (log.isTraceEnabled()) {
        log.trace("End");
      }
    }

    /**
     * With staging off, the message is published directly. With staging on, the stager extracts
     * entity events from the text, checks them in and stages them, and publishes only when both
     * steps return worker ids. An empty result returns SUCCESS without publishing, and checked-in
     * ids are checked out in the finally block.
     */
    public RetCode broadcastMsg(EvtDest evtDest, String msgText) {
    	if (log.isDebugEnabled()) {
    	      log.debug("EvtWrkMgr.broadcastMsg()");
        }
    	RetCode retCode = RetCode.SUCCESS;

        if (getEnableEntityEventStaging()) {

            Map checkINWorkerIds = new HashMap();
            Map stageWorkerIds =new HashMap();
            List entityEvts=new ArrayList();

            IEntEvtStager objEntEvtStager = getEntityEventStager();

            // The stager is given the current metadata cache on every call, so cache refreshes
            // reach it.
            objEntEvtStager.setMetadataCache(this.getMetadataCache());

            boolean isStageExeption = false;
            try {
                //get the entity event list
                entityEvts = objEntEvtStager.getEntityEvtList(msgText);
                
                // An empty entity event list means staging does not apply to this message; it
                // falls through to an unstaged publish.
                if (entityEvts.size()>0) {
                    
                    //check in Event in event staging repository and get worker Ids
                    checkINWorkerIds = objEntEvtStager.checkIn(entityEvts, 
                            evtDest.getEvtDestno(), msgText);                
                    
                    // No checked-in ids returns SUCCESS without publishing, and the finally block
                    // skips checkout because the map is empty.
                    if (checkINWorkerIds.size() == 0) {
                        return RetCode.SUCCESS;
                    }
                    //staging event
                    stageWorkerIds = objEntEvtStager.stage(checkINWorkerIds, 
                            getStagingWaitSeconds(), msgText);
                    // Staging returned no ids, so nothing is published, but the ids from checkIn
                    // are still checked out in the finally block.
                    if (stageWorkerIds.size() == 0) {
                        return RetCode.SUCCESS;
                    }
                }
                //if logic reaches here either entityEvts size = 0 meaning entity 
                //staging is not applicable OR checkin and stage process succeeded.

                retCode = broadcastMessage(evtDest, msgText);
                
            } catch (Throwable t) {
                // The flag records that the try block already failed. If checkout then also
                // throws, ERROR_UNRECOVERABLE stays the result. A checkout failure after a normal
                // try returns ERROR_BUT_PROCEED instead of the publish result.
                log.error("Exception caught during broadcastMsg:" + t.getMessage(), t);
                isStageExeption = true;
                return RetCode.ERROR_UNRECOVERABLE;
            } finally {
                try {
                    // Checkout runs whether the publish succeeded, failed or threw, releasing
                    // every id that checkIn returned.
                    if (checkINWorkerIds.size() > 0) {
                        objEntEvtStager.checkout(checkINWorkerIds);
                    }
                } catch (Throwable t) {
                    log.error("Exception caught during broadcastMsg finally phase:" 
                            + t.getMessage(), t);
                    if (!isStageExeption) {
                        return RetCode.ERROR_BUT_PROCEED;
                    }
                }
            } //finally
        }
        else {
            retCode = broadcastMessage(evtDest, msgText);
        }
        
    	return retCode;
    }
    
  /**
   * Finds the handler by the destination's pub name and maps its publish result: zero or negative
   * stays SUCCESS, 1 becomes ERROR_RECOVERABLE, 2 ERROR_UNRECOVERABLE, 3 ERROR_BUT_PROCEED, and
   * any other positive value SUCCESS. A missing handler gives ERROR_RECOVERABLE and a thrown error
   * ERROR_UNRECOVERABLE.
   */
  private RetCode broadcastMessage(EvtDest evtDest, String msgText) {
    if (log.isDebugEnabled()) {
      log.debug("EvtWrkMgr.broadcastMsg()");
    }
    RetCode retCode = RetCode.SUCCESS;

    try {
      IEventHandler h = null;
      // The lookup takes the same lock as registration and removal, so it does not interleave with
      // their compound updates.
      synchronized (m_allEvtHandlers) {
        h = m_allEvtHandlers.get(evtDest.getPubName());
      }
      if (h != null) {
          int nPulishResult = h.publish(evtDest.getEvtDestName(), msgText); 
 
          // For example, a publish that returns 3 yields ERROR_BUT_PROCEED, which generateEvent
          // turns into the processor's error-but-proceed flag.
          if(nPulishResult > 0){
          // map the handler's publish result to a work manager return code
          switch (nPulishResult) { 
          case 1: 
              retCode = RetCode.ERROR_RECOVERABLE; 
              break;

          case 2: 
              retCode = RetCode.ERROR_UNRECOVERABLE; 
              break;

          case 3: 
              retCode = RetCode.ERROR_BUT_PROCEED;
              break;

          default: 
              retCode = RetCode.SUCCESS; 
              break; 
      	  }          
          }
      } else {
        log.info("EvtWrkMgr.broadcastMsg:IEventHandler(evtHandler) is NULL:");
        retCode = RetCode.ERROR_RECOVERABLE;
      }
    } catch (Throwable t) {
        log.error("Exception caught during broadcastMsg:" + t.getMessage(), t);
    	retCode = RetCode.ERROR_UNRECOVERABLE;
    }
    
    return retCode;
  }


    /**
     * Shuts down each non-null handler and then clears both caches. A throw from one handler ends
     * the loop before the caches are cleared, and the error is only logged. The ready latch is
     * left as it is.
     */
    public void shutdownHandlers() {
      if (log.isTraceEnabled()) {
        log.trace("Begin");
      }

      try {
        for (Map.Entry<String,IEventHandler> entry : m_allEvtHandlers.entrySet()) {
          IEventHandler h = entry.getValue();
          if (h != null) {
            h.shutdown();
          }
        }

        //empty the caches
        m_HandlerWrapperCache.clear();
        // The wrapper cache is cleared first, so the handler map is never emptied while wrappers
        // still point at its handlers.
        m_allEvtHandlers.clear();
      }
      catch (Throwable t) {
          log.error("Exception caught during shutdownHandlers:" + t.getMessage(), t);
      }

      if (log.isTraceEnabled()) {
        log.trace("End");
      }
    }

    /**
     * Update the Hashmap of evt handler <handlerName, evthandler> whenever an
     * event handler service is registered.
     *
     * @param evtHandler Event handler
     * @param properties Service properties
     */
    public void addIEventHandler(IEventHandler evtHandler, Map<String, ?> properties) {
      // A service without a "handlerName" property is ignored: it is neither initialised nor
      // stored. A second handler under an existing name replaces the map entry but reuses the old
      // wrapper, which calls addDestination on the new handler only for destinations whose
      // arguments changed.
      if (log.isDebugEnabled()) {
        log.debug("eventHandler=" + evtHandler);
      }

      Object handlerNameProp = properties.get("handlerName");
      String handlerName = handlerNameProp != null ? handlerNameProp.toString() : null;
      if (handlerName != null) {
        if (log.isDebugEnabled()) {
          log.debug("addIEventHandler: handlerName=" + handlerName);
        }

        // Initialize the event handler then put in the allEvtHandlers map.
        initEventHandler(evtHandler, handlerName);
        // The handler is initialised before it is stored, so a broadcast can never reach a handler
        // that has not been initialised.
        synchronized (m_allEvtHandlers) {
          m_allEvtHandlers.put(handlerName, evtHandler);
        }

        //Now that the handler is registered, need to update the handlerWrapperCache
        updateHandlerRegistration();
      }

      if (log.isDebugEnabled()) {
        log.debug("end");
      }
    }

    /**
     * Remove handler from managed services when UnRegister
     *
     * @param evtHandler
     * @param properties
     */
    public void removeIEventHandler(IEventHandler evtHandler, Map<String, ?> properties) {
      if (log.isDebugEnabled()) {
        log.debug("eventHandler=" + evtHandler);
      }

      // The map entry is removed only when it still holds this very handler, so a replacement
      // registered under the same name survives. The wrapper for the name is dropped and this
      // handler is shut down in either case. A missing "handlerName" property throws, which is
      // caught and logged.
      if (evtHandler != null) {
        try {
          String handlerName = properties.get("handlerName").toString();
          if (log.isDebugEnabled()) {
            log.debug("handlerName=" + handlerName);
          }

          //first remove the handler from the allEvtHandlers map
          synchronized (m_allEvtHandlers) {
            if (m_allEvtHandlers.containsKey(handlerName)
                    && (m_allEvtHandlers.get(handlerName)).equals(evtHandler)) {
              m_allEvtHandlers.remove(handlerName);
              if (log.isDebugEnabled()) {
                log.debug("handler removed - " + handlerName);
              }
             }
          }

          //remove from wrapper
          synchronized (m_HandlerWrapperCache) {
            // After the wrapper is dropped, a later registration under this name builds a new
            // wrapper and pushes every matching destination to the new handler.
            m_HandlerWrapperCache.remove(handlerName);
          }

          evtHandler.shutdown();
         } catch (Throwable t) {
            log.error("Exception caught during removeIEventHandler:" + t.getMessage(), t);
          }
    }
  }

    /**
     * This function initializes the first time a EventHandler implementor and
     * places it in the list of registered Event Handlers
     *
     */
    public void initEventHandler(IEventHandler evtHandler, String handlerName) {
      // When the manager is disabled, no handler is initialised, but addIEventHandler still stores
      // it. Errors are logged and not rethrown, so registration goes on even after a failed init.
      if (log.isTraceEnabled()) {
        log.trace("Begin");
      }
      log.info("Going to init Event Handler - " + handlerName);

      try {
        // if evtWrkMgr is disabled, don't init handlers
        if (!getEnabledFlag()){
          return;
        }
        // Handlers derived from EventHandlerBase are initialised with the engine; any other
        // handler gets the no-argument init.
        if (evtHandler instanceof EventHandlerBase) {
            ((EventHandlerBase)evtHandler).init(this.getEngine());
        } else if (evtHandler != null) {
            evtHandler.init();
        }
        else {
            log.error("evtHandler is null:");
        }
      }
	  catch (Throwable t) {
	    log.error("Exception caught during initEventHandler:" + t.getMessage(), t);
	  }

      if (log.isTraceEnabled()) {
        log.trace("End");
      }
    }

    /**
     * EvtXmsg are added to this List before we do the lookup in to DB. This is done to avoid duplication of same message
     *
     * @param evtTypeno
     * @param evtDestno
     * @param checksum
     * @param entQueRow
     * @return true: if message is added successfully to list, false: duplicate. Do not process
     */
    public boolean addMsgInternal(int evtTypeno, int evtDestno, long checksum, EntQueRow entQueRow) {
      // Reserves an in-flight slot and returns false when an equal key is already held. For event
      // types 1010, 1011 and 1012 the key is the entity recno; for all others it is the member
      // recno; type, destination and checksum are always part of the key. For example, two rows
      // for entity 42 with type 1011, destination 3 and checksum 99 collide even when their
      // members differ.
      EvtXmsg evtXmsg = new EvtXmsg();

      synchronized (evtXmsgsBeingProcessed) {
        Iterator<EvtXmsg> iterator = evtXmsgsBeingProcessed.iterator();
        while (iterator.hasNext()) {
          EvtXmsg evtXmsgInList = iterator.next();
          // The type test is repeated for every list entry, but it depends only on the arguments,
          // so every entry is compared on the same field.
          if (evtTypeno == 1010 || evtTypeno == 1011 || evtTypeno == 1012)
           {
            if (evtXmsgInList.getEntRecno() == entQueRow.getEntRecno() &&
                    evtXmsgInList.getEvtTypeno() == evtTypeno && evtXmsgInList.getEvtDestno() == evtDestno &&
                    evtXmsgInList.getChecksum() == checksum) {
              return false;
            }
          } else {
            if (evtXmsgInList.getMemRecno() == entQueRow.getMemRecno() &&
                            evtXmsgInList.getEvtTypeno() == evtTypeno && evtXmsgInList.getEvtDestno() == evtDestno &&
                            evtXmsgInList.getChecksum() == checksum) {
              return false;
            }
          }
        }

        //evtXmsg is not present in the list. Add it.
        evtXmsg.setMemRecno(entQueRow.getMemRecno());
        // The entity recno is stored even when the member recno chose the key, because
        // delMsgInternal matches on both fields.
        evtXmsg.setEntRecno(entQueRow.getEntRecno());
        evtXmsg.setSrcRecno(entQueRow.getSrcRecno());
        evtXmsg.setUsrRecno(entQueRow.getUsrRecno());
        evtXmsg.setEvtTypeno(evtTypeno);
        evtXmsg.setEvtDestno(evtDestno);
        evtXmsg.setChecksum(checksum);

        evtXmsgsBeingProcessed.add(evtXmsg);
        return true;
      }
    }


    /**
     * If message failed or succeeded, EvtXmsg records are removed from InternalList
     *
     * @param evtTypeno
     * @param evtDestno
     * @param checksum
     * @param entQueRow
     */
    public void delMsgInternal(int evtTypeno, int evtDestno, long checksum, EntQueRow entQueRow) {
      // Removes every entry whose entity recno, member recno, type, destination and checksum all
      // match, whatever type decided the key at insertion. The row's recnos must therefore be the
      // same as when addMsgInternal ran.
      synchronized (evtXmsgsBeingProcessed) {
        if (!evtXmsgsBeingProcessed.isEmpty()) {
          Iterator<EvtXmsg> iterator = evtXmsgsBeingProcessed.iterator();
          while (iterator.hasNext()) {
            EvtXmsg evtXmsg = iterator.next();
            // A row can release only the entries whose member and entity recnos both equal its
            // own.
            if (evtXmsg.getEntRecno() == entQueRow.getEntRecno() &&
                            evtXmsg.getMemRecno() == entQueRow.getMemRecno() &&
                                    evtXmsg.getEvtTypeno() == evtTypeno && evtXmsg.getEvtDestno() == evtDestno &&
                                            evtXmsg.getChecksum() == checksum) {
              iterator.remove();
            }
          }
        }
      }
    }


    /**
     * Is duplicate message?
     *
     * @param entType
     * @param memberRowList
     * @param evtTypeno
     * @param evtDestno
     * @param checksum
     * @param audRecno
     * @param triggerWrkCode
     * @param entQueRow
     * @return
     */
    public boolean isMsgDuplicate
            (String entType, MemRowList memberRowList, int evtTypeno, int evtDestno, long checksum, long audRecno, String triggerWrkCode, EntQueRow entQueRow) {
      //check out Internal List
      if (!addMsgInternal(evtTypeno, evtDestno, checksum, entQueRow)) {
        //this message is being processed
        return true;
      }

      // A true result from the in-flight check skips the database. A false result keeps the slot
      // reserved, and the caller must later call logMsgSuccess or logMsgFail to free it. A
      // duplicate found in the database frees the slot here. A RuntimeException or Error frees it
      // before being rethrown.
      try {
      //now check evtXmsg record from database
      List<EvtXmsg> evtXmsgs = evtWrkMgrService.getEvtXmsgs(entType, evtTypeno, evtDestno, checksum);
      //no logged message with this checksum, so it is not a duplicate
      if (evtXmsgs == null || evtXmsgs.size() == 0) {
        return false;
      } else {
        boolean hasMatch = false;
        //Entity audit rec is checked
        List<Long> memRecnos = new ArrayList<Long>();
        RowIterator iter = memberRowList.rows();

        //collect the member recnos and check whether any logged message belongs to one of them
        while (iter.hasMoreRows()) {
          // members found. check each member for a possible duplicate message
          MemRow r = (MemRow) iter.nextRow();
          // Only MEMHEAD rows count as members; other segments in a composite view are skipped.
          if (r.getRowSegCode().equalsIgnoreCase(SEG_MEMHEAD)) {
            //hasMatch is set when a logged message exists for the current member
            if (!hasMatch) {
              // Once one logged message matches a member, this scan is skipped for the remaining
              // rows, but their member recnos are still collected for the second query.
              int numRows = evtXmsgs.size();
              for (int i = 0; i < numRows; i++) {
                EvtXmsg evtXmsg = evtXmsgs.get(i);
                if (evtXmsg.getMemRecno() == r.getMemRecno()) {
                  hasMatch = true;
                }
              } //for
            } //hasMatch

            memRecnos.add(r.getMemRecno());
          }
        } //while (iter.hasMoreRows())

        if (hasMatch) {
          // For event type 1012 triggered by an unlink, the queue row's own member is added to the
          // set searched in the second query.
          if (evtTypeno == 1012 && triggerWrkCode.compareToIgnoreCase(EntQueRow.WRKCODE_MEM_UNLINK) == 0) {
            memRecnos.add(entQueRow.getMemRecno());
          }
        } else {
          return false;
        }

        // This second lookup reads the messages logged at this destination for all the collected
        // members, whatever their checksum.
        evtXmsgs = evtWrkMgrService.getEvtXmsgs(entType, evtDestno, memRecnos);
        EvtXmsg maxEvtXmsg = null;
        int numRows = evtXmsgs.size();
        for (int i = 0; i < numRows; i++) {
          EvtXmsg evtXmsg = evtXmsgs.get(i);
          // For types 1012 and 1002 only messages of the same type compete to be the latest; for
          // other types a message of any type can be the latest.
          if ((evtTypeno == 1012 || evtTypeno == 1002)    &&  evtXmsg.getEvtTypeno() != evtTypeno) {
            continue;
          }

          // The latest message has the highest modify audit recno. On a tie, a message of the same
          // type as the current latest replaces it when its checksum equals the new one. For
          // example, at audit 500, checksums 77 and 88 of one type, and new checksum 88, the match
          // wins. A duplicate is reported only when the latest checksum equals the new one.
          if (maxEvtXmsg == null) {
            maxEvtXmsg = evtXmsg;
          } else if (evtXmsg.getMaudRecno() > maxEvtXmsg.getMaudRecno()) {
            maxEvtXmsg = evtXmsg;
          } else if (evtXmsg.getMaudRecno() == maxEvtXmsg.getMaudRecno() && (evtXmsg.getEvtTypeno() == maxEvtXmsg.getEvtTypeno() && evtXmsg.getChecksum() == checksum)) {
            maxEvtXmsg = evtXmsg;
          }
        } //for

        //maxEvtXmsg will be NULL only if the message fails to write a EvtXmsg record
        if ((maxEvtXmsg != null) && (maxEvtXmsg.getChecksum() == checksum)) {
          // Message is duplicate, removed from Internal List
          delMsgInternal(evtTypeno, evtDestno, checksum, entQueRow);

          return true;
        }
        return false;
      }
      } catch (RuntimeException e) {
        // Frees the slot reserved by addMsgInternal so a failed lookup does not block this key for
        // later rows.
        delMsgInternal(evtTypeno, evtDestno, checksum, entQueRow);
        throw e;
      } catch (Error e) {
        delMsgInternal(evtTypeno, evtDestno, checksum, entQueRow);
        throw e;
      }
    }

    /**
     * Persists the sent message with both its create and modify audit recnos set to the queue
     * row's audit recno; isMsgDuplicate later orders by that modify recno. The entity recno is not
     * set on the stored record.
     */
    public boolean logMsgSuccess(String entType, int evtTypeno, int evtDestno, long checksum, EntQueRow entQueRow) {
      boolean result = false;

      Calendar cal = Calendar.getInstance();
      Date date = cal.getTime();

      EvtXmsg evtXmsg = new EvtXmsg();
      evtXmsg.setMemRecno(entQueRow.getMemRecno());
      evtXmsg.setSrcRecno(entQueRow.getSrcRecno());
      evtXmsg.setCaudRecno(entQueRow.getAudRecno());
      evtXmsg.setMaudRecno(entQueRow.getAudRecno());
      evtXmsg.setRecCtime(date);
      evtXmsg.setRecMtime(date);
      evtXmsg.setUsrRecno(entQueRow.getUsrRecno());
      evtXmsg.setWrkCode(entQueRow.getWrkCode());
      evtXmsg.setEvtTypeno(evtTypeno);
      evtXmsg.setEvtDestno(evtDestno);
      evtXmsg.setChecksum(checksum);

      // A failed insert is logged and yields false, but the in-flight slot below is freed either
      // way.
      try {
        result = evtWrkMgrService.addEvtXmsg(entType, evtXmsg);
      }
      catch (Throwable t) {
          if(log.isErrorEnabled()) {
              log.error("Exception: " + t.getMessage(), t);
          }
      }

      // Message succeeded for that worker, removed from Internal List
      delMsgInternal(evtTypeno, evtDestno, checksum, entQueRow);

      return result;
    }

    /**
     * Nothing is persisted on failure, so a later row with the same checksum is not treated as a
     * duplicate by the database check.
     */
    public void logMsgFail(String entType, int evtTypeno, int evtDestno, long checksum, EntQueRow entQueRow) {
      delMsgInternal(evtTypeno, evtDestno, checksum, entQueRow);
    }


  /**
   * Sets the shared suspend flag through the service only when auto-suspension is enabled;
   * otherwise the call has no effect.
   */
  public void suspend() {
      if (log.isDebugEnabled()) {
          log.debug("EvtWrkMgr.suspend()");
      }
      if (this.getEnableAutoSuspension()) {
          evtWrkMgrService.setEventNotificationSuspendFlag(true);
      }
  }

   /**
    * @return true if the event notification processing is suspended.
    */
   public boolean isSuspended() {
       // The flag is read through the service on every call, and execute calls this for each queue
       // row before processing it.
       boolean eventNotificationSuspended = false;

       if (this.getEnableAutoSuspension()) {
           eventNotificationSuspended = evtWrkMgrService.getEventNotificationSuspendFlag();
       }

       return eventNotificationSuspended;
   }

  /*
   * Implements MetadataCacheUpdateListener.
   * Called to notify us that there
   * have been updates to the MetadataCache
   *
   * @see com.cyrelor.hub.metadata.MetadataCacheUpdateListener#metadataCacheUpdated()
   */
  public void metadataCacheUpdated() {
      // Metadata changes rebind destinations: new ones are added to handlers and ones with changed
      // arguments are re-added. Destinations deleted from metadata stay in the wrappers.
      updateHandlerRegistration();
  }

  /*
   * This method should be called every time a new handler is registered
   * or a change could be made to the EvtDest table in the database
   */
  private void updateHandlerRegistration() {
      // Under the handler-map lock, each metadata destination whose pub name names a registered
      // handler is passed to that handler's wrapper, which is created on first use. Destinations
      // with no registered handler are skipped and get bound when that handler registers later.
      if (log.isTraceEnabled()) {
          log.trace("Begin");
      }

      if (getMetadataCache() != null) {
          synchronized (m_allEvtHandlers) {
              List<EvtDest> evtDests = getMetadataCache().getAllEvtDests();

              for (EvtDest evtDest: evtDests) {
                  // A handler registered under a name that differs in case from the pub name is
                  // not found here, because the map lookup is exact.
                  IEventHandler h = m_allEvtHandlers.get(evtDest.getPubName());
                  if (h != null) {
                      HandlerDestinationsWrapper hdw = m_HandlerWrapperCache.get(evtDest.getPubName());
                      if (hdw == null) {
                          //create wrapper
                          hdw = new HandlerDestinationsWrapper(evtDest.getPubName());
                          m_HandlerWrapperCache.put(evtDest.getPubName(), hdw);
                      }
                      //create destination
                      hdw.addDestination(h, evtDest);
                  }
              }
          } //synchronized (m_allEvtHandlers)
      } else {
          if (log.isDebugEnabled()) {
              log.debug("getMetadataCache() returned null");
          }
      }

      if (log.isTraceEnabled()) {
          log.trace("End");
      }
  }

    /**
     * Keeps, for one handler name, its own copies of the destinations already pushed to the
     * handler, so later metadata changes can be found by comparing pub arguments.
     */
    private class HandlerDestinationsWrapper {
        String m_handlerName;
        ArrayList<EvtDest> m_handlerDestinations;

        HandlerDestinationsWrapper(String handlerName) {
            m_handlerDestinations = new ArrayList<EvtDest>(0);
            m_handlerName = handlerName;
        }

        /**
         * Linear scan under the list lock; the Integer argument is unboxed for the comparison with
         * the int destination number.
         */
        boolean isDestReady(Integer evtDestNo) {
            synchronized (m_handlerDestinations) {
                for (EvtDest evtDest : m_handlerDestinations) {
                    if (evtDest.getEvtDestno() == evtDestNo) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * A destination whose pub name differs from this wrapper's name, ignoring case, is
         * dropped. A known destination number is re-sent to the handler only when its arguments
         * changed. An unknown one is copied into a new EvtDest and sent.
         */
        protected void addDestination(IEventHandler h, EvtDest evtDest) {
            boolean bAddNewHandlerDestination = true;

            //check to make sure handler is correct type
            if (!evtDest.getPubName().equalsIgnoreCase(m_handlerName)) {
                //destination doesn't match handler
                return;
            }

            synchronized (m_handlerDestinations) {

                // Destination numbers are unique in the list, so at most one cached entry is
                // updated for each incoming destination.
                for (EvtDest handlerDest : m_handlerDestinations) {
                    if (handlerDest.getEvtDestno() == evtDest.getEvtDestno()) {
                        //we already have a destination here.
                        bAddNewHandlerDestination = false;
                        //if the args have changed, update the handler destination.
                        if (!handlerDest.getPubArgs().equals(evtDest.getPubArgs())) {
                            h.addDestination(evtDest.getEvtDestName(), evtDest.getPubArgs());
                            handlerDest.setPubArgs(evtDest.getPubArgs());
                        }
                    }
                }

                // The copy is stored rather than the metadata object, so the next comparison
                // checks the arguments last sent to the handler.
                if (bAddNewHandlerDestination) {
                    //Create a handlerDest and add to both the Destination cache and the handler
                    EvtDest handlerDest = new EvtDest();
                    handlerDest.setEvtDestno(evtDest.getEvtDestno());
                    handlerDest.setPubName(evtDest.getPubName());
                    handlerDest.setEvtDestName(evtDest.getEvtDestName());
                    handlerDest.setPubArgs(evtDest.getPubArgs());

                    m_handlerDestinations.add(handlerDest);
                    h.addDestination(evtDest.getEvtDestName(), evtDest.getPubArgs());
                }
            }
        }
    }

    /**
     * Encapsulate the processing for a queue record. This allows multiple
     * proxies to be executing with multiple queue records.
     */
    protected class MessageProcessor {
      /**
       * Entity type code from execute; used for metadata lookups and as the entity type of every
       * get and log call.
       */
      protected String m_entityType = "";

      /**
       * Filled from the entity type record in process(); stays empty when the entity type is not
       * found.
       */
      protected String m_memType = "";

      /**
       * Queue row work code, captured once; it selects the possible events and the branch taken in
       * generateEntityEvents and getEntityComposition.
       */
      protected String m_entOQueWrkCode = "";

      /**
       * Entity recno of the message being built; set by the member, entity and task generators
       * before generateEvent passes it to EvtMsg.
       */
      protected long m_entRecno = 0L;

      protected EntQueRow m_entQueRow = null;

      /**
       * Set by getEntityComposition when trigger rows are requested. For a link it is the linked
       * member with the highest modify audit recno; otherwise it is the queued member. EvtMsg
       * receives it for every event type except 1000.
       */
      protected MemRow m_triggerMemRow = null;

      /**
       * The MEMHEAD of the queue row's own member, or null if the composition did not return it;
       * EvtMsg receives it for event type 1000 and as the target member.
       */
      protected MemRow m_targetMemRow = null;
      
      protected EntType m_entTypRec = null;

      /**
       * Filled by the most recent getMembersInEntity call or task get. Each get clears it first,
       * so a later get, such as the previous entity's composition in a link, replaces the rows
       * earlier steps read.
       */
      protected MemRowList m_participatingMembersList = new MemRowList();

      /**
       * Composite view rows for the current event list, replaced by each getCompositeViewRowList
       * call and given to EvtMsg as the view.
       */
      protected MemRowList m_cViewRowList = new MemRowList();
      
      /**
       * Task rows from doTaskGet; a non-empty list is attached to every message built afterwards.
       */
      protected MemRowList m_tskDataList = new MemRowList();
      
      /**
       * The maps below map an event work code to its configured event lists; process() fills them
       * once, by category, and the generators read them.
       */
      protected HashMap<String, List<EvtList>> memConfiguredEvents = new HashMap<String, List<EvtList>>();
      
      protected HashMap<String, List<EvtList>> entConfiguredEvents = new HashMap<String, List<EvtList>>();
      
      protected HashMap<String, List<EvtList>> tskConfiguredEvents = new HashMap<String, List<EvtList>>();

      protected HashMap<String, List<EvtList>> unConfiguredEvents = new HashMap<String, List<EvtList>>();

      /**
       * Relationship links for the current event list; getRelationships clears and refills it
       * before each entity message.
       */
      protected List<EvtRelLinkExt> m_relLinkExtList = new ArrayList<EvtRelLinkExt>();

      /**
       * Starts at 0 and holds the last root found by doRelPathToRoot; each link built by
       * generateRelLinksExtList is stamped with it.
       */
      protected long m_entRecnoRoot = 0;

      protected long m_bulkPutGlueMemRecno = 0L;
      
      /**
       * Set by generateEvent when a broadcast returns ERROR_BUT_PROCEED; execute reads it after
       * process().
       */
      protected boolean m_bErrorButProceed;

      /**
       * The merge survivor's member recno, id number and source code, set by getMemHeadsForXML and
       * passed to EvtMsg only for merge rows.
       */
      protected long m_supMemRecno = 0;
      protected String m_supMemIdnum = null;
      protected String m_supSrcCode = null;

      /**
       * Admin user context taken at construction and shared by every get, task, relationship
       * search and path-to-root interaction of this row.
       */
      Context m_context;

      public boolean getErrorButProccedFlag() {
          return m_bErrorButProceed;
      }

      public void setErrorButProceedFlag(boolean bErrorButProcced) {
          this.m_bErrorButProceed = bErrorButProcced;
      }
      
      public Context getWorkerContext() {
          return this.m_context;
      }
      
      /**
       * The work code is read once here, so later changes that getEntityComposition makes to the
       * queue row's entity recno do not affect it.
       */
      public MessageProcessor(String entType, EntQueRow entQueRow) {
        m_entityType = entType;
        m_entQueRow = entQueRow;
        m_entOQueWrkCode = m_entQueRow.getWrkCode();
        this.m_context = EvtWrkMgr.this.getEngine().getAdminUserContext();
        this.m_bErrorButProceed=false;
      }

      public  RetCode process() {
        // Sorts the possible events into member, entity and task maps, loads the composition once,
        // then runs the member, entity and task generators in that order. ERROR_BUT_PROCEED lets
        // processing continue; any other failure returns at once; a Throwable becomes
        // ERROR_UNRECOVERABLE.
        RetCode retCode = RetCode.SUCCESS;
        int evtTypeNo = 0, entTypeNo = 0;
        try {
            // An unknown entity type leaves entTypeNo at 0, so either the null event-list check
            // returns or every event is skipped by the entTypeNo test below.
            m_entTypRec = getMetadataCache().getEntType(m_entityType);
            if (m_entTypRec != null) {
                entTypeNo = m_entTypRec.getEntTypeno();
                m_memType = m_entTypRec.getMemType();
            }

            long memRecno = m_entQueRow.getMemRecno();
            // Go out and get the list of all event mappings for this entity
            if (getMetadataCache().getEvtLists(entTypeNo) == null) {
                if (log.isDebugEnabled()) {
                    log.debug("execute: no events configured for entType:" + m_entityType);
                }
                return retCode;
            }

          // For example, a MEM_UNLINK row checks the member unlink, entity create and entity
          // update events.
          ArrayList<String> possibleEvents = m_allPossibleEvents.get(m_entOQueWrkCode);
          if (possibleEvents == null) {
            if (log.isDebugEnabled()) {
              log.debug("execute: no possible events for entQueRow:" + m_entQueRow);
            }
            return retCode;
          }

          // Relationship codes are swapped for ENT_UPDATE, so a REL_CREATE row's lists come from
          // the entity update event and are stored under ENT_UPDATE.
          for (String evtType : possibleEvents) {

            //if the evtType (from queue) is relation, then event type is ENT_UPDATE
            if(relEvtTypes.contains(evtType)){
              evtType = EntQueRow.WRKCODE_ENT_UPDATE;
            }

            EvtType evtTypRec = getMetadataCache().getEvtTypeForEvtType(evtType);
            if(evtTypRec != null) {
                evtTypeNo = evtTypRec.getEvtTypeno();
                // Event types whose metadata number is missing or not positive are skipped, as are
                // all events when the entity type number is 0.
                if (evtTypeNo <= 0 || entTypeNo <= 0) {
                    continue;
                }
                List<EvtList> evtLists = getMetadataCache().getEvtLists(entTypeNo, evtTypeNo);
                if (evtLists == null) {
                  continue;
                }

                // A member create event list is kept only when the row itself is a member create;
                // otherwise the event is dropped.
                if (evtType.compareToIgnoreCase(EntQueRow.WRKCODE_MEM_CREATE) == 0) {
                  if (m_entOQueWrkCode.equals(EntQueRow.WRKCODE_MEM_CREATE))
                    memConfiguredEvents.put(evtType, evtLists);
                  continue;
                }

                // The remaining member work codes are stored under their own code; for example a
                // MEM_LINK row puts its link lists here and its entity delete and update lists in
                // the entity map.
                if (evtType.compareToIgnoreCase(EntQueRow.WRKCODE_MEM_LINK) == 0 || evtType.compareToIgnoreCase(EntQueRow.WRKCODE_MEM_DELETE) == 0 || evtType.compareToIgnoreCase(EntQueRow.WRKCODE_MEM_UNDELETE) == 0 || evtType.compareToIgnoreCase(EntQueRow.WRKCODE_MEM_UNLINK) == 0 || evtType.compareToIgnoreCase(EntQueRow.WRKCODE_MEM_UPDATE) == 0 || evtType.compareToIgnoreCase(EntQueRow.WRKCODE_MEM_MERGE) == 0 || evtType.compareToIgnoreCase(EntQueRow.WRKCODE_MEM_UNMERGE) == 0 || evtType.compareToIgnoreCase(EntQueRow.WRKCODE_REPROCESS) == 0) {
                  memConfiguredEvents.put(evtType, evtLists);
                  continue;
                }

                if (evtType.compareToIgnoreCase(EntQueRow.WRKCODE_ENT_CREATE) == 0 || evtType.compareToIgnoreCase(EntQueRow.WRKCODE_ENT_DELETE) == 0 || evtType.compareToIgnoreCase(EntQueRow.WRKCODE_ENT_UPDATE) == 0) {
                  entConfiguredEvents.put(evtType, evtLists);
                  continue;
                }

                if (evtType.compareToIgnoreCase(EntQueRow.WRKCODE_TSK_CREATED) == 0 || evtType.compareToIgnoreCase(EntQueRow.WRKCODE_TSK_UPDATED) == 0 || evtType.compareToIgnoreCase(EntQueRow.WRKCODE_TSK_RESOLVED) == 0 || evtType.compareToIgnoreCase(EntQueRow.WRKCODE_TSK_DELETED) == 0) {
                  tskConfiguredEvents.put(evtType, evtLists);
                  continue;
                }
            }
          } //for


          // The composition is loaded with the queued member as key and trigger rows resolved.
          // Every generator reads the participating members and the trigger and target rows, so
          // this runs before any of them.
          if (!memConfiguredEvents.isEmpty() || !entConfiguredEvents.isEmpty() || !tskConfiguredEvents.isEmpty()) {
            /*
             * This call returns the member and entity composition for the triggering
             * member, including the segments needed for the queued operation.
             */
            retCode = getEntityComposition(memRecno, 0, true);

            if (retCode != RetCode.SUCCESS) {
                return retCode;
            }

          }

          // Member events come first; ERROR_BUT_PROCEED still lets entity and task events run.
          if (!memConfiguredEvents.isEmpty()) {
            retCode = generateMemberEvents();
            if (retCode != RetCode.SUCCESS  && retCode != RetCode.ERROR_BUT_PROCEED) {
              return retCode;
            }
          }

          if (!entConfiguredEvents.isEmpty()) {
            retCode = generateEntityEvents();
            if (retCode != RetCode.SUCCESS  && retCode != RetCode.ERROR_BUT_PROCEED) {
              return retCode;
            }
          }

          if (!tskConfiguredEvents.isEmpty()) {
            retCode = generateTaskEvents();
            if (retCode != RetCode.SUCCESS && retCode != RetCode.ERROR_BUT_PROCEED) {
              return retCode;
            }
          }

        } catch (Throwable t) {
          retCode = RetCode.ERROR_UNRECOVERABLE;
          log.error("Exception caught:" + t.getMessage(), t);
        }
        return retCode;
      }


      public RetCode generateMemberEvents() throws Throwable {
        // Every event list of every configured member event is generated; the first hard failure
        // is logged and returned. The order between event codes follows HashMap iteration and is
        // not fixed.
        RetCode retCode = RetCode.SUCCESS;

        Iterator<Map.Entry<String, List<EvtList>>> it = memConfiguredEvents.entrySet().iterator();
        while (it.hasNext()) {

          Map.Entry<String, List<EvtList>> pair = it.next();
          String key = pair.getKey();
          List<EvtList> evtLists = pair.getValue();

          Iterator<EvtList> iterator2 = evtLists.iterator();
          while (iterator2.hasNext()) {
            EvtList evtList = iterator2.next();
            retCode = generateMemberEvent(evtList);
            if (retCode != RetCode.SUCCESS && retCode != RetCode.ERROR_BUT_PROCEED) {
              log.info("Unable to generate or broadcast Member event for:" + evtList);
              return retCode;

            }
          }
        }
        return retCode;
      }

      public RetCode generateEntityEvents() throws Throwable {
        // Collects the queued member's ENTXEIA rows written at the queue audit recno and finds its
        // MEMHEAD, then branches on the queue work code. For relationship rows the queue member
        // recno, sign dropped, is used as the entity to update. Any Throwable is rethrown wrapped
        // in a RuntimeException.
        RetCode retCode = RetCode.SUCCESS;
        try {
          RowIterator iter = null;
          MemHead memHead = null;
          MemRowList entxEiaRows = new MemRowList();
          //Add all the ENTXEIA records into a MemRowList to enable iterating through them
          iter = m_participatingMembersList.rows();
          // For a member delete, type-10 rows are added even when their create audit recno differs
          // from the queue row's.
          while ((iter.hasMoreRows())) {
            MemRow r = (MemRow) iter.nextRow();
            if (r.getRowSegCode().compareToIgnoreCase("ENTXEIA") == 0) {
              EntXeia entXeiaObj = (EntXeia) r;
              // Only the queued member's own ENTXEIA rows are kept; rows of other members in the
              // composition are ignored.
              if (entXeiaObj.getMemRecno() == m_entQueRow.getMemRecno()) {
                //only add the rows whose caudRecno matches the audRecno of the queue row
                if (entXeiaObj.getCaudRecno() == m_entQueRow.getAudRecno()) {
                  entxEiaRows.addRow(r);
                }
                //For a member delete, entxeia rows that have eiatype = 10 also need to be added
                if (m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_DELETE) && entXeiaObj.getEiaTypeno() == 10){
                  entxEiaRows.addRow(r);
                }                
              }
            }
            // memHead stays null when the queued member's MEMHEAD is not among the participating
            // rows.
            if (r.getRowSegCode().compareToIgnoreCase("MEMHEAD") == 0) {
              MemHead memHeadObj = (MemHead) r;
              if (memHeadObj.getMemRecno() == m_entQueRow.getMemRecno()) {
                memHead = memHeadObj;
              }
            }
          }

          // The branches below read only the filtered ENTXEIA rows, not the full composition.
          iter = entxEiaRows.rows();

          // The first type-13 row decides the outcome: ENT_CREATE is sent if its superseding
          // entity is the queue row's entity, and the method returns either way. With no type-13
          // row it falls through to SUCCESS.
          if (m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_CREATE)) {
              while (iter.hasMoreRows()) {
                EntXeia entXeiaObj = (EntXeia) iter.nextRow();
                int EiaLinkTypeno = entXeiaObj.getEiaTypeno();
                if(EiaLinkTypeno == 13) { //Only EIA type 13 should trigger Entity create events
                  if (entXeiaObj.getSupEntRecno() == m_entQueRow.getEntRecno()) {
                    retCode = generateEntityEvent(EntQueRow.WRKCODE_ENT_CREATE, 0, entXeiaObj.getSupEntRecno(), KeyType.ENTRECNO);
                  }
                  return retCode;
                }
                
              }
          } else if (m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_UNDELETE)) {

              // Same rule as the create branch, but keyed on type-10 rows.
              while (iter.hasMoreRows()) {
                EntXeia entXeiaObj = (EntXeia) iter.nextRow();
                int EiaLinkTypeno = entXeiaObj.getEiaTypeno();
                if(EiaLinkTypeno == 10){ //Only EIA type 10 should trigger Entity create events
                  if (entXeiaObj.getSupEntRecno() == m_entQueRow.getEntRecno()) {
                    retCode = generateEntityEvent(EntQueRow.WRKCODE_ENT_CREATE, 0, entXeiaObj.getSupEntRecno(), KeyType.ENTRECNO);
                    }
                  return retCode;
                }

              }
          } else if (m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_UPDATE)) {
            //the trigger member is required to find the entity to update
            if (m_triggerMemRow == null) {
              // The trigger row is null when the composition did not return the queued member.
              log.info("triggerMemRow is null, member or entity no longer exists");
              return retCode;
            }
            retCode = generateEntityEvent(EntQueRow.WRKCODE_ENT_UPDATE, 0, m_triggerMemRow.getEntRecno(), KeyType.ENTRECNO);
            return retCode;
          } else if (m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_LINK)) {
            // The first row of type 1, 2, 4 or 5 gives the entity joined and the one left. For
            // example, member 7 moving from entity 20 into 30 sends ENT_UPDATE for 30, then
            // ENT_DELETE for 20 if it no longer exists, else ENT_UPDATE for 20. With no such row
            // both recnos stay 0.
            long supEntRecno = 0, prevEntRecno = 0;
            int eiaTypeno = 0;
            while (iter.hasMoreRows()) {
              EntXeia entXeiaObj = (EntXeia) iter.nextRow();
              eiaTypeno = entXeiaObj.getEiaTypeno();
              if(eiaTypeno == 1 || eiaTypeno == 2 ||
                eiaTypeno == 4 || eiaTypeno == 5){
                prevEntRecno = entXeiaObj.getPrevEntRecno();
                supEntRecno = entXeiaObj.getSupEntRecno();
                break;
              }

            }

            // Existence is checked before any event is sent, so the later choice between delete
            // and update is not affected by the first event.
            boolean prevEntityExists = false;
              prevEntityExists = evtWrkMgrService.getEntityExists(m_entityType, prevEntRecno);
            retCode = generateEntityEvent(EntQueRow.WRKCODE_ENT_UPDATE, 0, supEntRecno, KeyType.ENTRECNO);
            if (retCode != RetCode.SUCCESS && retCode != RetCode.ERROR_BUT_PROCEED) {
                return retCode;
            }
            if (!prevEntityExists) {
              retCode = generateEntityEvent(EntQueRow.WRKCODE_ENT_DELETE, 0, prevEntRecno, KeyType.ENTRECNO);
              if (retCode != RetCode.SUCCESS && retCode != RetCode.ERROR_BUT_PROCEED) {
                  return retCode;
              }
            }

            if (prevEntityExists) {
                  // Replaces the participating members with the previous entity's MEMHEAD rows;
                  // trigger and target rows are kept because false is passed.
                  retCode = getEntityComposition(0, prevEntRecno, false);
                  if (retCode != RetCode.SUCCESS) {
                      return retCode;
                  }
                  retCode = generateEntityEvent(EntQueRow.WRKCODE_ENT_UPDATE, 0, prevEntRecno, KeyType.ENTRECNO);
                  if (retCode != RetCode.SUCCESS && retCode != RetCode.ERROR_BUT_PROCEED) {
                      return retCode;
                  }
            }

            return retCode;
          } else if (m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_UNLINK)) {

              // For each type 3 or 6 row, ENT_CREATE goes to its superseding entity when the
              // member is not deleted ("D") and that entity is the queue row's entity. The
              // previous entity's composition is then reloaded and sent an ENT_UPDATE.
              while (iter.hasMoreRows()) {
                EntXeia entXeiaObj = (EntXeia) iter.nextRow();
                int EiaLinkTypeno = entXeiaObj.getEiaTypeno();
                if(EiaLinkTypeno == 3 || EiaLinkTypeno == 6 ){
                   // For example, member 5 unlinked from entity 20 into new entity 33, with the
                   // queue row's entity 33: ENT_CREATE for 33, then ENT_UPDATE for 20.
                   if (!memHead.getMemStat().equalsIgnoreCase("D") && (m_entQueRow.getEntRecno() == entXeiaObj.getSupEntRecno())) {
                     retCode = generateEntityEvent(EntQueRow.WRKCODE_ENT_CREATE, 0, entXeiaObj.getSupEntRecno(), KeyType.ENTRECNO);
                     if (retCode != RetCode.SUCCESS && retCode != RetCode.ERROR_BUT_PROCEED) {
                          return retCode;
                     }
                   }
                   retCode = getEntityComposition(0, entXeiaObj.getPrevEntRecno(), false);
                   if (retCode != RetCode.SUCCESS) {
                      return retCode;
                   }
                   retCode = generateEntityEvent(EntQueRow.WRKCODE_ENT_UPDATE, 0, entXeiaObj.getPrevEntRecno(), KeyType.ENTRECNO);
                   if (retCode != RetCode.SUCCESS && retCode != RetCode.ERROR_BUT_PROCEED) {
                         return retCode;
                   }
                }
              }
              return retCode;
          } else if (m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_REL_CREATE) || 
                     m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_REL_DELETE) || 
                     m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_REL_UPDATE)) {
              //For relationship opertions, generate entity update event
            retCode = generateEntityEvent(EntQueRow.WRKCODE_ENT_UPDATE, 0, Math.abs(m_entQueRow.getMemRecno()), KeyType.ENTRECNO);
            // This branch does not return directly; after the update event succeeds, control
            // reaches the method's final return.
            if (retCode != RetCode.SUCCESS && retCode != RetCode.ERROR_BUT_PROCEED) {
                return retCode;
            }
          } else if (m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_DELETE)) {
            // The first type-3 row's superseding entity is used when present.
            long entRecno = 0;
            while (iter.hasMoreRows()) {
              EntXeia entXeiaObj = (EntXeia) iter.nextRow();
              int EiaLinkTypeno = entXeiaObj.getEiaTypeno();
                if(EiaLinkTypeno == 3){
                  entRecno = entXeiaObj.getSupEntRecno();
                  break;
                }
            }
          // Without a type-3 row, the previous entity comes from the type-10 row with the smallest
          // create audit recno above the queue audit recno. For example, with queue audit 100 and
          // rows at 105 (previous 40) and 103 (previous 41), it picks 41.
          if(entRecno == 0) {
              long minCaudRecno = 0;
              // The iterator was used up by the type-3 search, so it is reset to scan the same
              // rows again.
              iter.reset();
              while (iter.hasMoreRows())
              {
                EntXeia entXeiaObj = (EntXeia) iter.nextRow();
                int EiaLinkTypeno = entXeiaObj.getEiaTypeno();
                long eiaCaudRecno = entXeiaObj.getCaudRecno();
                if(EiaLinkTypeno == 10 && eiaCaudRecno > m_entQueRow.getAudRecno())
                {
                  if(minCaudRecno == 0 || minCaudRecno > eiaCaudRecno)
                  {
                    entRecno = entXeiaObj.getPrevEntRecno();
                    minCaudRecno = eiaCaudRecno;
                  }
                }
              }
            }
            // When neither rule finds an entity, the queue row's entity recno is used, as
            // getEntityComposition set it.
            if(entRecno== 0){
              entRecno = m_entQueRow.getEntRecno();
            }

            retCode = generateEntityEvent(EntQueRow.WRKCODE_ENT_DELETE, 0, entRecno, KeyType.ENTRECNO);
            return retCode;
          }
        } catch(Throwable t){
          retCode = RetCode.ERROR_UNRECOVERABLE;
          throw new RuntimeException("Exception caught during generateEntityEvents", t);
        }
        return retCode;
      }

      public RetCode generateTaskEvents() throws Throwable {

        // Every event list of every configured task event is generated; the first hard failure is
        // logged and returned.
        RetCode retCode = RetCode.SUCCESS;

        Iterator<Map.Entry<String, List<EvtList>>> it = tskConfiguredEvents.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry<String, List<EvtList>> pair = it.next();
          List<EvtList> evtLists = pair.getValue();
          Iterator<EvtList> iterator = evtLists.iterator();
          while (iterator.hasNext()) {
            EvtList evtList = iterator.next();
            retCode = generateTaskEvent(evtList);
            if (retCode != RetCode.SUCCESS && retCode != RetCode.ERROR_BUT_PROCEED) {
                log.info("Unable to generate or broadcast Task event for:" + evtList);
                return retCode;
            }
          }
        }
        return retCode;
      }

      public RetCode generateMemberEvent(EvtList evtList) throws Throwable {
        RetCode retCode = RetCode.SUCCESS;
        // m_entRecno comes from the target row; when the target is null it keeps whatever an
        // earlier generator left.
        long memRecno = m_entQueRow.getMemRecno();
        if(m_targetMemRow != null)
          m_entRecno = m_targetMemRow.getEntRecno();

        String cvwName = null;        
        GetType getType = GetType.ASMEMBER;
        // Without a view header the view name stays null, so doMemGet sets no view; a view of kind
        // "E" is read as an entity, anything else as a member.
        CvwHead cvwHead = getMetadataCache().getCvwHeadForCvwRecno(evtList.getCvwRecno());
        if (cvwHead != null) {
            cvwName = cvwHead.getCvwName();
            if (cvwHead.getCvwKind().equalsIgnoreCase("E")) {
                getType = GetType.ASENTITY;
            }

        }

        retCode = getCompositeViewRowList(cvwName, memRecno, 0, "MEMHEAD,MEMATTRALL", getType, KeyType.MEMRECNO);

        if (retCode != RetCode.SUCCESS) {
            return retCode;
        }

        // For event type 1000 the message is built as a member create. For example, a MEM_LINK row
        // with a type-1000 list produces a MEM_CREATE message.
        String wrkCode = (evtList.getEvtTypeno() == 1000) ? EntQueRow.WRKCODE_MEM_CREATE : m_entOQueWrkCode;

        retCode = generateEvent(wrkCode, evtList);

        return retCode;
      }

      public RetCode generateEntityEvent(String wrkCode, long memRecno, long entRecno, KeyType keyType) throws Throwable {
        // Sends wrkCode's configured entity event lists for entRecno. Lists are skipped when a
        // relationship row's list lacks relationships, or when a type-1011 list fails
        // hasMsgCreated. Each sent list fetches the composite view and relationships first. A work
        // code with no configured lists returns SUCCESS without sending anything.
        RetCode retCode = RetCode.SUCCESS;

        m_entRecno = entRecno;

        List<EvtList> evtLists = entConfiguredEvents.get(wrkCode);

        if (evtLists != null) {
          Iterator<EvtList> iterator2 = evtLists.iterator();
          while (iterator2.hasNext()) {
            EvtList evtList = iterator2.next();

             //For relationship work, skip event lists that do not include relationships
             if(relEvtTypes.contains(m_entOQueWrkCode)) {
                // Relationship rows send only through event lists that carry relationships, since
                // nothing else in their message changes.
                if (!includeRelationships(evtList)) {
                    continue;
                }
            }
            String cvwName = null;
            GetType getType = GetType.ASENTITY;
            // Entity views are the default here; a view of kind "M" is read as a member.
            CvwHead cvwHead = getMetadataCache().getCvwHeadForCvwRecno(evtList.getCvwRecno());
            if (cvwHead != null) {
                cvwName = cvwHead.getCvwName();
                if (cvwHead.getCvwKind().equalsIgnoreCase("M"))
                    getType = GetType.ASMEMBER;

            }

            // A type-1011 list is sent only when hasMsgCreated finds the required earlier message
            // or decides none is needed.
            if (evtList.getEvtTypeno() == 1011) {
              if (!hasMsgCreated(evtList.getEvtDestno(), entRecno, m_entQueRow.getMemRecno(), m_entQueRow.getAudRecno())) {
                continue;
              }
            }

            // The composite view is fetched through the entity key, because every caller in this
            // class passes 0 as memRecno.
            retCode = getCompositeViewRowList(cvwName, memRecno, entRecno, "MEMHEAD,MEMATTRALL", getType, keyType);

            if (retCode != RetCode.SUCCESS) {
              return retCode;
            }

            // Relationships are loaded for m_entRecno after the view and before the message, so
            // EvtMsg sees links for this entity only.
            retCode = getRelationships(m_entRecno, wrkCode, evtList);
            if(retCode != RetCode.SUCCESS) {
              return retCode;
            }

            // A hard failure of generateEvent stops this loop and is returned; ERROR_BUT_PROCEED
            // is still carried by the processor's flag.
            retCode = generateEvent(wrkCode, evtList);
            if (retCode != RetCode.SUCCESS && retCode != RetCode.ERROR_BUT_PROCEED) {
              return retCode;
            }
          }
        }
        return retCode;
      }

      public RetCode generateTaskEvent(EvtList evtList) throws Throwable {
        // Uses the queue row's entity. The last task segment row whose modify audit recno equals
        // the queue audit recno picks the filter. For example, an ENTXTSK row at audit 900 on a
        // row at 900 gives "MEMHEAD,ENTXTSK". Without one, no task get runs and the message uses
        // the current state.
        RetCode retCode = RetCode.SUCCESS;
        long memRecno= m_entQueRow.getMemRecno();
        String segCodeFilters = "";
        m_entRecno = m_entQueRow.getEntRecno();

        // Rows from other audit recnos are skipped, so only the task changed by this queue row
        // decides the filter.
        RowIterator r = m_participatingMembersList.rows();
         while (r.hasMoreRows()) {
            MemRow mr = (MemRow)r.nextRow();
            if (mr.getRowSegCode().compareToIgnoreCase(SEG_MEMXTSK) == 0) {
                MemXtsk mXtsk = (MemXtsk) mr;
                if (mXtsk.getMaudRecno() != m_entQueRow.getAudRecno())
                    continue;
                segCodeFilters = SEG_MEMHEAD + "," + SEG_MEMXTSK;
            }
            else if (mr.getRowSegCode().compareToIgnoreCase(SEG_ENTXTSK) == 0) {
                EntXtsk entXtsk = (EntXtsk)mr;
                if (entXtsk.getMaudRecno() != m_entQueRow.getAudRecno())
                    continue;
                segCodeFilters = SEG_MEMHEAD + "," + SEG_ENTXTSK;
            }
            else if (mr.getRowSegCode().compareToIgnoreCase(SEG_IDTXTSK) == 0) {
                IdtXtsk idtXtsk = (IdtXtsk)mr;
                if (idtXtsk.getMaudRecno() != m_entQueRow.getAudRecno())
                    continue;
                segCodeFilters = SEG_MEMHEAD + "," + SEG_IDTXTSK;
            }

        }
        if (!segCodeFilters.isEmpty()) { 
	        ErrCode errCode = doTaskGet(memRecno, m_entityType, segCodeFilters, GetType.ASMEMBER, KeyType.MEMRECNO, m_tskDataList);
	        // ENOREC is accepted; the task list is then empty and no task data is attached to the
	        // message.
	        if ((errCode != ErrCode.OK) && (errCode != ErrCode.ENOREC))
	            return RetCode.ERROR_RECOVERABLE;
	
	        //Get the latest task row into participating members list
	        m_participatingMembersList.removeAllRows();
	        // Participating members are replaced by the MEMHEAD rows from the task get, so
	        // getMemHeadsForXML lists only those members.
	        for (RowIterator m = m_tskDataList.rows(); m.hasMoreRows(); ) 
	        {
	            MemRow memRow = (MemRow)m.nextRow();
	            if (memRow.getRowSegCode().compareToIgnoreCase(SEG_MEMHEAD) == 0)
	               m_participatingMembersList.addRow(memRow);  
	        } 
	        String cvwName = null;
	            
	        GetType getType = GetType.ASMEMBER;
	        CvwHead cvwHead = getMetadataCache().getCvwHeadForCvwRecno(evtList.getCvwRecno());
	        if (cvwHead != null) {
	            cvwName = cvwHead.getCvwName();
	        }
	        
	        retCode = getCompositeViewRowList(cvwName, memRecno, 0, "MEMHEAD,MEMATTRALL", getType, KeyType.MEMRECNO);
	
	        if (retCode != RetCode.SUCCESS) {
	            return retCode;
	        }
        }
        String wrkCode = m_entOQueWrkCode;
        retCode = generateEvent(wrkCode, evtList);
        return retCode;
      }


    public RetCode getMembersInEntity(long memRecno, long entRecno, MemRowList memRowList, String segCodeFilter, GetType getType, KeyType keyType) {
      // A null list writes into the participating members. OK and ENOREC both return SUCCESS;
      // after ENOREC the list is empty because doMemGet clears it first. Other codes give
      // ERROR_RECOVERABLE and a Throwable gives ERROR_UNRECOVERABLE.
      RetCode retCode = RetCode.SUCCESS;
      try {

          AudRowList outAudRows = new AudRowList();
          ErrCode errCode;

           errCode = doMemGet(memRecno, entRecno, m_memType, m_entityType, segCodeFilter, null, getType, keyType, (memRowList == null) ? m_participatingMembersList : memRowList, outAudRows);
          
            if (errCode == ErrCode.OK || errCode == ErrCode.ENOREC) {
              return retCode;

            } 
            else {
              return RetCode.ERROR_RECOVERABLE;

            }

      }catch (Throwable t) {
        retCode = RetCode.ERROR_UNRECOVERABLE;
        log.error("Exception caught:" + t.getMessage(), t);
      }
      return retCode;

    }

    /**
     * Checks whether the entity exists.
     *
     * @param entRecno
     * @return true if the entity was found
     * @throws Throwable
     */
    public boolean checkIfEntityExists(long entRecno) throws Throwable {
      // Reads into a private list, so the participating members are left alone; only ErrCode.OK
      // counts as existing, and ENOREC or EINVAL return false.
      boolean retCode = false;

      AudRowList outAudRows = new AudRowList();
      MemRowList memRowList = new MemRowList();

      ErrCode errCode = doMemGet(0, entRecno, m_memType, m_entityType, SEG_MEMHEAD_ENTXEIA, null, GetType.ASENTITY, KeyType.ENTRECNO, memRowList, outAudRows);
      if (errCode == ErrCode.OK) {
        retCode = true;
      }
      return retCode;
    }

      public RetCode generateEvent(String wrkCode, EvtList evtList) throws Throwable {
      // A missing destination is logged and returns SUCCESS without sending. Otherwise the message
      // is built, its checksum is checked for duplicates, and it is broadcast. Success is
      // persisted; failure only frees the in-flight slot. Any Throwable is rethrown as a
      // RuntimeException, which process() turns into ERROR_UNRECOVERABLE.
      RetCode retCode = RetCode.SUCCESS;
      try {
        String msgText = null;
        EvtDest evtDest = getMetadataCache().getEvtDest(evtList.getEvtDestno());

        // Publish each event to queue
        if (evtDest != null) {
          //get set of MemHeads to send in the XML (should not include xeia history)
          MemRowList memHeads = new MemRowList();
          // Filled by getMemHeadsForXML with previous entity recnos keyed
          // "sourceCode:memberIdnum", for EvtMsg to report members that moved.
          HashMap<String, Long> prevEntRecnoMap = new HashMap<String, Long>();
          getMemHeadsForXML(memHeads, wrkCode, prevEntRecnoMap);

          Date date = new Date();
          String eventCreateTime;
          // Formatting locks the shared formatter, because SimpleDateFormat keeps internal state
          // between calls.
          synchronized (dateFormat) {
            eventCreateTime = dateFormat.format(date);
          }
          // Event type 1000 messages use the target (queued) member; every other type uses the
          // trigger member.
          EvtMsg msgGenerator = new EvtMsg(eventCreateTime, m_entRecno, evtList, m_entQueRow, (evtList.getEvtTypeno() == 1000) ? m_targetMemRow : m_triggerMemRow, EvtWrkMgr.this.getMetadataCache());

          if (msgGenerator != null) {
            msgGenerator.setMembers(m_memType, memHeads, prevEntRecnoMap);
            msgGenerator.setView(m_cViewRowList);
            msgGenerator.setTargetMember(m_targetMemRow);
            // The merge survivor fields come from getMemHeadsForXML above, so they must be read
            // after that call.
            if(m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_MERGE)){
              msgGenerator.setM_supMemRecno(m_supMemRecno);
              msgGenerator.setM_supMemIdnum(m_supMemIdnum);
              msgGenerator.setM_supSrcCode(m_supSrcCode);  
            }
            // A link row sending a type-1000 event reports MEM_CREATE as its trigger work code,
            // matching the work code generateMemberEvent chose.
            if(m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_LINK) && (evtList.getEvtTypeno() == 1000))
                msgGenerator.setTriggerEvtWrkCode(EntQueRow.WRKCODE_MEM_CREATE);
            else
                msgGenerator.setTriggerEvtWrkCode(m_entOQueWrkCode);
            msgGenerator.setEvtDest(evtDest);
            msgGenerator.setInclFullCVOnEIDChange(EvtWrkMgr.this.getInclFullCVOnEIDChange());
            if(m_tskDataList.size()>0)
                msgGenerator.setTask(m_tskDataList);
     
           if(includeRelationships(evtList))
            msgGenerator.setRelLinksList( this.m_relLinkExtList);
          }          
          
          // The checksum is computed before the text is produced and is the duplicate key for both
          // the in-flight list and the logged records.
          long checkSum = msgGenerator.createMessage();

          // Lists marked "N" skip duplicate checking and are always sent. Otherwise the check
          // compares the composite view rows when the list has a view, or the member heads when it
          // does not.
          if (evtList.getIsChanged().equalsIgnoreCase("N") ||
                  !EvtWrkMgr.this.isMsgDuplicate(m_entityType, (evtList.getCvwRecno() > 0 ? m_cViewRowList : memHeads), evtList.getEvtTypeno(),
                          evtList.getEvtDestno(), checkSum, m_entQueRow.getAudRecno(), m_entOQueWrkCode, m_entQueRow)) {

            try {
              // A failure to render the text frees the in-flight slot before rethrowing, so the
              // key is not left reserved.
              msgText = msgGenerator.getMessage();
            } catch (Throwable e) {
              EvtWrkMgr.this.logMsgFail(m_entityType, evtList.getEvtTypeno(), evtList.getEvtDestno(), checkSum, m_entQueRow);
              throw e;
            }
            if (log.isDebugEnabled()) {
              log.debug("event XML msg=" + msgText);
            }
            // Only SUCCESS is logged as sent; every other result frees the slot so the same
            // checksum can be sent by a later attempt.
            retCode = EvtWrkMgr.this.broadcastMsg(evtDest, msgText);
            if (retCode == RetCode.SUCCESS) {
              EvtWrkMgr.this.logMsgSuccess(m_entityType, evtList.getEvtTypeno(), evtList.getEvtDestno(), checkSum, m_entQueRow);
            } else {
              EvtWrkMgr.this.logMsgFail(m_entityType, evtList.getEvtTypeno(), evtList.getEvtDestno(), checkSum, m_entQueRow);
                //check to see whether it is already proceed with error
                if (retCode == RetCode.ERROR_BUT_PROCEED) {
                    // The flag keeps the partial failure visible to execute even if a later event
                    // for this row succeeds.
                    setErrorButProceedFlag(true);
                }
              log.error("EvtWrkMgr.this.broadcastMsg returned: " + retCode);
            }
          } else {
            if (log.isDebugEnabled()) {
              log.debug(
                      "duplicate message detected for entity " + m_entityType + ", checksum " + checkSum + ".");
            }
          }
        } else {
          log.error("EvtDest specified in Event List does not exist");
        }
      } catch (Throwable t) {
            retCode = RetCode.ERROR_UNRECOVERABLE;
            log.error("Exception caught:" + t.getMessage(), t);
            throw new RuntimeException("Failed during generateEvent", t);
      }
      return retCode;
    }

    public RetCode getCompositeViewRowList
            (String cvwName, long memRecno, long entRecno, String segCodeFilter, GetType getType, KeyType keyType) {
      // Replaces m_cViewRowList with the view's rows. OK, ENOREC and EINVAL all count as SUCCESS,
      // and an empty view is only logged; other codes give ERROR_RECOVERABLE.
      RetCode retCode = RetCode.SUCCESS;
      try {
          AudRowList outAudRows = new AudRowList();
          ErrCode errCode;

          errCode = doMemGet(memRecno, entRecno, m_memType, m_entityType, segCodeFilter, cvwName, getType, keyType, m_cViewRowList, outAudRows);
          
          if (errCode == ErrCode.OK || errCode == ErrCode.ENOREC || errCode == ErrCode.EINVAL) {
              if (m_cViewRowList.size() < 1) {
                if (log.isDebugEnabled()) {
                  log.debug("composite view is empty");
                }
              }
          } else {
              return RetCode.ERROR_RECOVERABLE;
          }
      } catch (Throwable t){
            retCode = RetCode.ERROR_UNRECOVERABLE;
            log.error("Exception caught:" + t.getMessage(), t);
      }
      return retCode;
    }


    /**
     * Get Entity Composite
     *
     * @param memRecno
     * @param entityRecno
     * @param getTriggerMemRow
     * @return
     */
    public RetCode getEntityComposition(long memRecno, long entityRecno, boolean getTriggerMemRow) throws Throwable {
      // Chooses segments, key and view kind from the work code and fills the participating
      // members. Then copies the queued member's current entity recno onto the queue row and, if
      // asked, resolves trigger and target rows. Work codes without a branch skip the get and keep
      // the current rows. Any Throwable is wrapped in a RuntimeException.
      RetCode retCode = RetCode.SUCCESS;
      try {
        // A positive entity recno loads only the MEMHEAD rows of that entity; generateEntityEvents
        // uses this for previous entities.
        if (entityRecno > 0) {
          retCode = getMembersInEntity(memRecno, entityRecno, null, SEG_MEMHEAD, GetType.ASENTITY, KeyType.ENTRECNO);
        } else if (m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_CREATE) || m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_MERGE) || m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_UNMERGE)) {
            retCode = getMembersInEntity(memRecno, entityRecno, null, SEG_MEMHEAD_ENTXEIA, GetType.ASENTITY, KeyType.MEMRECNO);
        } else if (m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_UPDATE)) {
            retCode = getMembersInEntity(memRecno, entityRecno, null, SEG_MEMHEAD_ENTXEIA, GetType.ASENTITY, KeyType.MEMRECNO);
        } else if (m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_DELETE) || m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_UNDELETE)) {
            retCode = getMembersInEntity(memRecno, entityRecno, null, SEG_MEMHEAD_ENTXEIA, GetType.ASMEMBER, KeyType.MEMRECNO);
        } else if (m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_LINK) || m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_UNLINK)) {
            retCode = getMembersInEntity(memRecno, entityRecno, null, SEG_MEMHEAD_ENTXEIA, GetType.ASENTITY, KeyType.MEMRECNO);
        } else if (m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_TSK_CREATED) || m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_TSK_UPDATED) || m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_TSK_RESOLVED) || m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_TSK_DELETED)) {
            // Task rows load the task segments and ENTXEIA for the member alone, so
            // generateTaskEvent can match task rows by audit recno.
            retCode = getMembersInEntity(memRecno, entityRecno, null, SEG_MEMHEAD_MEMXTSK_ENTXTSK_IDTXTSK + "," + SEG_ENTXEIA, GetType.ASMEMBER, KeyType.MEMRECNO);
        }

        // Iterates only rows whose class is MemHead, so later resets revisit the same MEMHEAD
        // rows.
        ClassTest classTestName = new ClassTest("madison.mpi.MemHead");
        RowIterator mHeadIter = m_participatingMembersList.rows(classTestName);

        while (mHeadIter.hasMoreRows()) {
            MemHead mh = (MemHead) mHeadIter.nextRow();
            // This changes the queue row itself, so later entity comparisons and in-flight keys
            // use the member's current entity recno.
            if (mh.getMemRecno() == m_entQueRow.getMemRecno()) {
                m_entQueRow.setEntRecno(mh.getEntRecno());
            }
        }
        /* For a link, the trigger member is the linked member with the
         * highest audit record number.
         */
        if (getTriggerMemRow) { // We need to maintain the original trigger mem
            // Without a link both the trigger and the target are the queued member.
            long triggerMemRecNo = m_entQueRow.getMemRecno();
            long targetMemRecNo  = m_entQueRow.getMemRecno();
            long trigMaxAudRecno = 0;
            // For a link, the trigger is picked among members with an ENTXEIA row at the queue
            // audit recno whose MEMHEAD modify recno is at least that recno. For example, members
            // 5 and 9 at audit 300 with MEMHEAD modify recnos 300 and 310 give trigger 9.
            if (m_entOQueWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_LINK)) {
                RowIterator ir = m_participatingMembersList.rows();
                mHeadIter.reset();
                while (ir.hasMoreRows()) {
                    MemRow r = (MemRow) ir.nextRow();
                    if (r.getRowSegCode().compareToIgnoreCase(SEG_ENTXEIA) == 0) {
                        EntXeia xeia = (EntXeia)r;
                        if (xeia.getCaudRecno() == m_entQueRow.getAudRecno()) {
                            // mHeadIter is not reset between ENTXEIA rows, so each search resumes
                            // after the last MEMHEAD examined.
                            while (mHeadIter.hasMoreRows()) {
                              MemHead mh = (MemHead) mHeadIter.nextRow();
                              if (mh.getMemRecno() == xeia.getMemRecno()) { // Member found
                                  if (mh.getMaudRecno() >= xeia.getCaudRecno() &&
                                          mh.getMaudRecno() > trigMaxAudRecno ) {
                                      // Member is a now a candidate for trigger record
                                      trigMaxAudRecno = mh.getMaudRecno();
                                      triggerMemRecNo= mh.getMemRecno(); // Candidate
                                  }
                                  break;
                              }
                            }
                        }
                    }
                }
            }
            // A member not found leaves the field holding its previous value, which is null on the
            // first call.
            mHeadIter.reset();
            while (mHeadIter.hasMoreRows()) {
              MemHead h = (MemHead) mHeadIter.nextRow();
              if (h.getMemRecno() == triggerMemRecNo)
                  m_triggerMemRow = h;

              if(h.getMemRecno() == targetMemRecNo) {
                  m_targetMemRow = h;
              }
            }
         }
      } catch (Throwable t) {
        throw new RuntimeException("Excepetion thrown during getEntityComposition", t);
      }
      return retCode;
    }

    /**
     * Add only members that have been actively linked at the appropriate audrecno.
     * This prevents sending evtText for merged members that have lost their link
     * to the entRecno because of unlink event.
     *
     * @param memRowList
     * @param wrkCode
     * @param prevEntrecnoMap - Map of prevEntRecno for member
     */
    public void getMemHeadsForXML(MemRowList memRowList, String wrkCode, HashMap<String, Long> prevEntrecnoMap) throws Throwable {
      // Every MEMHEAD row is appended at the end of its scan. For ENT_DELETE a head is also
      // appended for each ENTXEIA row at the queue audit recno whose previous entity matches the
      // queued member's. Merges also look up the survivor, and other work codes record previous
      // entities for members that moved.
      try {
          long lPrevEntRecno = 0;
          RowIterator iter = m_participatingMembersList.rows();

          // The previous entity comes from the queued member's ENTXEIA row created at the queue
          // audit recno; it stays 0 when no such row exists.
          if (wrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_ENT_DELETE)) {
             //populate and get the latest prev entRecno
             while (iter.hasMoreRows()) {
                 MemRow r = (MemRow) iter.nextRow();
                 if (r.getRowSegCode().compareToIgnoreCase(SEG_ENTXEIA) == 0) {
                    EntXeia eia = (EntXeia) r;

                    if (eia.getMemRecno() == m_entQueRow.getMemRecno())
                    {
                       if (eia.getCaudRecno() == m_entQueRow.getAudRecno()) {
                            lPrevEntRecno = eia.getPrevEntRecno();
                            break;
                        }
                    }
                }
              }
            }
            // For merges, each ENTXEIA row of type 7, 1 or 4 leads to that member's MEMXEIA
            // history. Types 7 and 4 there give the survivor recno, whose MEMHEAD supplies the id
            // number and source code; the last match wins.
            if (wrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_MERGE)) {
                while (iter.hasMoreRows()) {
                    MemRow r = (MemRow) iter.nextRow();
                    if (r.getRowSegCode().compareToIgnoreCase(SEG_ENTXEIA) == 0) {
                        EntXeia eia = (EntXeia) r;
                        if (eia.getEiaTypeno() != 7 && eia.getEiaTypeno() != 1 && eia.getEiaTypeno() != 4){
                            continue;
                        }
                        AudRowList outAudRows = new AudRowList();
                        MemRowList memRowList1 = new MemRowList();
                        ErrCode errCode = doMemGet(eia.getMemRecno(), eia.getEntRecno(), m_memType, m_entityType, SEG_MEMHEAD_MEMXEIA, null, GetType.ASMEMBER, KeyType.MEMRECNO, memRowList1, outAudRows);
                        if (errCode == ErrCode.OK && memRowList1 != null && memRowList1.size() > 0){
                            RowIterator iter1 = memRowList1.rows();
                            while ((iter1.hasMoreRows())) {
                                MemRow r1 = (MemRow) iter1.nextRow();
                                if (r1.getRowSegCode().compareToIgnoreCase(SEG_MEMXEIA) == 0) {
                                    MemXeia meia = (MemXeia) r1;
                                    if (meia.getEiaTypeno() != 7  && meia.getEiaTypeno() != 4){
                                        continue;
                                    }
                                    // Look up the MEMHEAD of the supMemRecno
                                    m_supMemRecno = meia.getSupMemRecno();
                                    // The survivor's MEMHEAD is read into a private list, so the
                                    // participating members are left untouched.
                                    AudRowList outAudRows1 = new AudRowList();
                                    MemRowList memRowList2 = new MemRowList();
                                    errCode = doMemGet(m_supMemRecno, meia.getEntRecno(), m_memType, m_entityType, SEG_MEMHEAD, null, GetType.ASMEMBER, KeyType.MEMRECNO, memRowList2, outAudRows1);
                                    if (errCode == ErrCode.OK && memRowList2 != null && memRowList2.size() > 0){
                                        RowIterator iter2 = memRowList2.rows();
                                        while ((iter2.hasMoreRows())) {
                                          MemRow r2 = (MemRow) iter2.nextRow();
                                          if (r2.getRowSegCode().compareToIgnoreCase(SEG_MEMHEAD) == 0) {
                                            MemHead mhead = (MemHead) r2;
                                            if (mhead != null) {
                                              m_supMemIdnum = mhead.getMemIdnum();
                                              m_supSrcCode = mhead.getSrcCode();
                                            }
                                          }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A fresh iterator, because the earlier scans may have used up the shared one.
            iter = m_participatingMembersList.rows();
            while ((iter.hasMoreRows())) {
                MemRow h = (MemRow) iter.nextRow();
                if (h.getRowSegCode().compareToIgnoreCase(SEG_MEMHEAD) == 0) {
                    RowIterator iter2 = m_participatingMembersList.rows();
                    while ((iter2.hasMoreRows())) {
                        MemRow r = (MemRow) iter2.nextRow();
                        // Every row of the same member is examined, including rows that come
                        // before its MEMHEAD.
                        if (h.getMemRecno() == r.getMemRecno()) {
                            if (r.getRowSegCode().compareToIgnoreCase(SEG_ENTXEIA) == 0) {
                                EntXeia eia = (EntXeia) r;

                                if (wrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_ENT_DELETE)) {
                                    if (eia.getCaudRecno() == m_entQueRow.getAudRecno() && eia.getPrevEntRecno() == lPrevEntRecno) {
                                            memRowList.addRow(h);
                                    }
                                } else if (!wrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_CREATE) &&
                                        eia.getPrevEntRecno() != eia.getSupEntRecno() &&
                                        eia.getCaudRecno() >= m_entQueRow.getAudRecno())
                                {


                                    // Other work codes record moves only when the entity actually
                                    // changed and the row is at or after the queue audit recno.
                                    // The first value is kept when the member now sits in the
                                    // superseding entity; types 3, 10 and 13 always overwrite. For
                                    // example, type 3 with previous entity 40 stores 40 under
                                    // "SRC:123".
                                    if (h.getEntRecno() == eia.getSupEntRecno() && prevEntrecnoMap.get(eia.getSrcCode() + ":" + eia.getMemIdnum()) == null) {
                                        prevEntrecnoMap.put(eia.getSrcCode() + ":" + eia.getMemIdnum(), eia.getPrevEntRecno());
                                    }

                                    // set the previous EntRecno for the member for EIA types 3, 10 and 13
                                    if (eia.getEiaTypeno() == 3  ||
                                            eia.getEiaTypeno() == 10 ||
                                            eia.getEiaTypeno() == 13) {
                                        prevEntrecnoMap.put(eia.getSrcCode() + ":" + eia.getMemIdnum(), eia.getPrevEntRecno());
                                    }
                                }
                            }
                        }
                    }
                    // The head is appended once per MEMHEAD row, after all of its ENTXEIA rows
                    // were checked.
                    memRowList.addRow(h);
                }
            }
      } catch (Throwable t) {
            log.error("Exception caught:" + t.getMessage(), t);
            throw new RuntimeException("Failed during setMemHeadsForXML", t);
      }
    }


  /**
   * Executes a member get operation.
   *
   * @param memRecno Member record number
   * @param entRecno Entity record number
   * @param memType Member type code
   * @param entType Entity type code
   * @param segCodeFilters A comma separated list of segment codes.
   * @param cvwName View name.
   * @param getType Specifies the view output.
   * @param keyType How IxnMemGet should use member record number and entity record number.
   * @param outMemRows The MemRows returned from the get.
   * @param outAudRows The AudRows affected or returned from the get.
   * @return
   * @throws Throwable
   */
        public ErrCode doMemGet(long memRecno, long entRecno, String memType, String entType, String segCodeFilters,
            String cvwName, GetType getType, KeyType keyType, MemRowList outMemRows, AudRowList outAudRows)
            throws Throwable {
          // Sends one MEMHEAD carrying both recnos, and keyType tells the interaction which one to
          // use. A failed execute returns the interaction's code: ENOREC is logged at debug,
          // EINVAL at info, anything else at error.
          ErrCode errCode = ErrCode.OK;
          MemRowList inpMemRows = new MemRowList();
          MemHead memHead = new MemHead(memRecno, entRecno);
          inpMemRows.addRow(memHead);
          IxnMemGet memGet = new IxnMemGet(getWorkerContext());
          memGet.setSegCodeFilter(segCodeFilters);
          // Record statuses A, I, D and S and member statuses A, D, M and O are requested, so
          // deleted and merged members appear too.
          memGet.setRecStatFilter("A,I,D,S");
          memGet.setMemStatFilter("A,D,M,O");
          memGet.setMemType(memType);
          memGet.setEntType(entType);
          if (cvwName != null) {
            memGet.setCvwName(cvwName);
          }
          // The output is cleared before execute, which is why each get replaces the caller's
          // earlier rows.
          outMemRows.removeAllRows();

          if (memGet.execute(inpMemRows, outMemRows, getType, keyType, outAudRows) == false) {
            errCode = memGet.getErrCode();
            if (errCode == ErrCode.ENOREC || errCode == ErrCode.EINVAL) {
              if(errCode == ErrCode.EINVAL) {
                log.info("memGet.execute errorcode:" + memGet.getErrCode().toString()
                        + ", error msg:" + memGet.getErrText());
              }
              else {
                if (log.isDebugEnabled()) {
                    log.debug("memGet.execute errorcode:" + memGet.getErrCode().toString()
                        + ", error msg:" + memGet.getErrText());
                }
              }
            } else {
              log.error("memGet.execute errorcode:" + memGet.getErrCode().toString()
                      + ", error msg:" + memGet.getErrText());
            }
          }

          return errCode;
        }

    public ErrCode doTaskGet(long memRecno, String entType, String segCodeFilters, GetType getType, KeyType keyType, MemRowList outMemRows)
              throws Throwable
           {
                // Same pattern as doMemGet, with a member recno key only, no status filters and no
                // view; ENOREC and EINVAL are logged below error level.
                ErrCode errCode = ErrCode.OK;

                IxnTskGet tskGet = new IxnTskGet(getWorkerContext());

                // Only the member recno is set on the key row, so an entity key type has no entity
                // recno to use.
                MemHead memHead = new MemHead();
                memHead.setMemRecno(memRecno);

                MemRowList inpMemRows = new MemRowList();
                inpMemRows.addRow(memHead);

                tskGet.setEntType(entType);
                tskGet.setSegCodeFilter(segCodeFilters);
                outMemRows.removeAllRows();

                if (tskGet.execute(inpMemRows, outMemRows, getType, keyType) == false) {
                    errCode = tskGet.getErrCode();
                    if (errCode == ErrCode.ENOREC || errCode == ErrCode.EINVAL) {
                      if(errCode == ErrCode.EINVAL) {
                        log.info("tskGet.execute errorcode:" + tskGet.getErrCode().toString()
                                + ", error msg:" + tskGet.getErrText());
                      }
                      else {
                        if (log.isDebugEnabled()) {
                            log.debug("tskGet.execute errorcode:" + tskGet.getErrCode().toString()
                                + ", error msg:" + tskGet.getErrText());
                        }
                      }
                    } else {
                      log.error("tskGet.execute errorcode:" + tskGet.getErrCode().toString()
                              + ", error msg:" + tskGet.getErrText());
                    }
                  }
                  
                return errCode;
             }
    
    /**
     * With every entity event message to destinations,
     * all relationships + rootNode on which event is invoked is included
     * @param entrecno
     * @param wrkCode
     * @param evtList
     * @return
     */
    private RetCode  getRelationships(long entrecno, String wrkCode, EvtList evtList){
        // Clears the links first so each event list starts empty. Links load only when the list
        // includes relationships, the entity recno is at least 1 and the work code is ENT_UPDATE.
        // A single 0 in the list's types means every type, otherwise only the listed ones. The
        // first failing type's result is returned.
        RetCode retCode = RetCode.SUCCESS;

        //Initialize to empty
        m_relLinkExtList.clear();
        
        //check if Relationship is included or not (related to set the flag "hasRelationship" in evtlist
        boolean includeRelationship =   includeRelationships(evtList);
        // new Boolean only builds the debug text and has no effect on the result.
        if(log.isDebugEnabled()){
             log.debug("getRelationships:Reading includeRelationship... Value is  = " +   new Boolean(includeRelationship).toString());
        }
         //If Set to "N" return. Do not check for Root node
        if(!includeRelationship){
            return retCode;
        }

        //check for root node setting
        boolean includeRootNode = evtList.getHasRootNode().equalsIgnoreCase("Y") ? true : false;
        if(log.isDebugEnabled()){
            log.debug("getRelationships:Reading includeRootNode... Value is  = " +   new Boolean(includeRootNode).toString());
        }
                 
        // An entity recno below 1 returns SUCCESS with no links.
        if (entrecno < 1) {
           if(log.isDebugEnabled()){
               log.debug("getRelationships: passed entRecno is null");   
           }
            return retCode;
        }

        if(wrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_ENT_UPDATE)){
            //get associated relTypeList in evtList
            List<Integer> relTypesList =  evtList.getRelTypesList(); 
            if(relTypesList.size() > 0){
                // For example, [0] searches every relationship type in metadata and [3, 8]
                // searches types 3 and 8; an empty list searches none.
                if(relTypesList.size()== 1 && relTypesList.get(0) == 0){
                   //all types allowed, need to fecth all relationships on which the entity event is generated
                    List<RelType> relTypeObjList = getMetadataCache().getAllRelTypes();
                    for (RelType relType : relTypeObjList) {
                        // The first relationship type that fails ends the search and its result
                        // is returned.
                        retCode = fetchRelationshipData(entrecno, relType,  includeRootNode);
                        if (retCode != RetCode.SUCCESS) {
                            return retCode;
                        }
                    }
                }
                else{
                  //relTypesList has one or more relationship types, fetch only those
                  for (Integer relTypeNoObj : relTypesList) {
                      // Each number is resolved through the metadata cache before the search.
                      int relTypeNo = relTypeNoObj.intValue();
                      if(log.isDebugEnabled()){
                          log.debug("getRelationships:Currently processing RelType #:  " + relTypeNo);
                          }
                      RelType relType = getMetadataCache().getRelType(relTypeNo);
                      retCode = fetchRelationshipData(entrecno, relType,  includeRootNode);
                      if (retCode != RetCode.SUCCESS) {
                          return retCode;
                      }
                   }

               }
             }
         }   
        
        if(m_relLinkExtList.size() > 0 && log.isDebugEnabled()){
            log.debug("Number of  RelLinkExt links " + m_relLinkExtList + " for entrecno: " + entrecno );
        }
        return retCode;
    }
	

	 /**
     * Does a rel search with the specified entRecno.
     * @param entRecno An entity record number.
     * @param direction One of, L=Left, R=Right, B=Both.
     * @param relTypeno
     * @param isRelHierarchical boolean flag to check if a relationship is hierarchical
     * @param includeRootNode boolean flag (to check if root node is required)
     * @return
     * @throws Throwable
     */
        public ErrCode doRelSearch(long entRecno, String direction, int relTypeno, boolean isRelHierarchical, boolean includeRootNode)
           throws Throwable
        {
             // Searches one entity for one type and direction and appends its links to
             // m_relLinkExtList, so the L and R searches accumulate. A hierarchical type with root
             // lookup requested finds the root first. A failed root lookup returns its code and
             // adds no links.
             ErrCode errCode = ErrCode.OK;
             List<RelLink> relLinksList =  new ArrayList<RelLink>();
             List<Long> entRecnoList = new ArrayList<Long>();

             IxnRelSearch  relSearch = new IxnRelSearch(getWorkerContext());
             entRecnoList.add(new Long(entRecno));

             // A failed search returns the interaction's code; ENOREC and EINVAL are logged below
             // error level.
             boolean status = relSearch.execute(entRecnoList, direction, relTypeno);
             if (status) {
                    Map<Long, List<RelLink>> relResult =  relSearch.getResult();
                    relLinksList = relResult.get(entRecno);
                    // The result map is keyed by Long; entRecno is autoboxed for the lookup, and a
                    // missing key or empty list adds nothing.
                    if (relLinksList != null && relLinksList.size() >= 1) {
                        if (isRelHierarchical && includeRootNode) {
                            //Invoke rel path to root only is configured to do so
                            errCode = doRelPathToRoot(entRecno, relTypeno);
                            if (errCode != ErrCode.OK) {
                                return errCode;
                            }
                        }
                        //Generate RelLinkExt objects from RelLinks
                        m_relLinkExtList.addAll(generateRelLinksExtList(relLinksList, m_entRecnoRoot));
                    }
                    else {
                        if (log.isDebugEnabled()) {
                            log.debug("doRelSearch : There are no RelLinks for entRecno = "
                                    +entRecno +"for reltype: " + relTypeno
                                    + " and direction " + direction);
                        }
                    }
            } 
            else {
                errCode = relSearch.getErrCode();
                if (errCode == ErrCode.ENOREC || errCode == ErrCode.EINVAL) {
                  if(errCode == ErrCode.EINVAL) {
                    log.info("relSearch.execute errorcode:" + relSearch.getErrCode().toString() + ", error msg:" + relSearch.getErrText());
                  }
                  else {
                      if (log.isDebugEnabled()) {
                          log.debug("relSearch.execute errorcode:" + relSearch.getErrCode().toString() + ", error msg:" + relSearch.getErrText());
                      }
                  }
                } else {
                  log.error("relSearch.execute errorcode:" + relSearch.getErrCode().toString() + ", error msg:" + relSearch.getErrText());
                }
            }

             return errCode;
        }

        /**
         * Does rel Path To Root with specified entRecno
         * @param entRecno
         * @param relTypeno
         * @return
         */
        private ErrCode doRelPathToRoot(long entRecno, int relTypeno) {
         // The path runs from the entity to the root, so the root is the last entry; for example
         // [12, 7, 3] gives root 3. An empty path keeps the previous root value.
         ErrCode errCode = ErrCode.OK;

         IxnRelPathToRoot relPtr = new IxnRelPathToRoot(getWorkerContext());
         
         // The RelPathToRoot call gets the List of Entity record numbers
         // from the entity to the root. Only the root is needed, which is
         // taken as the last entry of the list.
         boolean status = relPtr.execute(entRecno, relTypeno);

         // Only success with a non-empty path changes m_entRecnoRoot; errors are returned to
         // doRelSearch.
         if (status) {
           List<Long> entRecnoList = relPtr.getResult();
           if ((entRecnoList == null) || (entRecnoList.isEmpty())){
              if (log.isDebugEnabled()) {
                  log.debug("doRelPathToRoot:entRecno list after RelPathToRoot interaction is empty " );
              }
           } else {
               if (log.isDebugEnabled()) {
                   log.debug(" doRelPathToRoot:Size of entRecno list after RelPathToRoot interaction: " + entRecnoList.size());
               }
               m_entRecnoRoot = entRecnoList.get(entRecnoList.size() -1);
           }
         } else {
            errCode = relPtr.getErrCode();
            if (errCode == ErrCode.ENOREC || errCode == ErrCode.EINVAL) {
              if(errCode == ErrCode.EINVAL) {
                log.info("errorcode:" + errCode.toString() + ", error msg:" + relPtr.getErrText());
              }
              else {
                  if (log.isDebugEnabled()) {
                      log.debug("errorcode:" + relPtr.getErrCode().toString() + ", error msg:" + relPtr.getErrText());
                  }
              }
            } else {
                log.error("errorcode:" + errCode.toString() + ", error msg:" + relPtr.getErrText());
            }
         }
         return errCode;
        }

        /**
         * Fetch relationship data for given relationship
         * @param entrecno
         * @param relType
         * @param includeRootNode
         * @return
         */
        public RetCode fetchRelationshipData(long entrecno, RelType relType, boolean includeRootNode){
            
            // Only case 2 sets the hierarchy flag, so the root lookup can happen only for directed
            // hierarchical types. In case 3 "R" is used when the right side is required, even if
            // the left is too. An undirected type whose two entity types differ falls to the last
            // branch and searches "L" only.
            RetCode retCode = RetCode.SUCCESS;
            boolean isRelHierarchical = false;
            
            /*
            1.Bi-directed && EntTypenoLeft == EntTypenoRight --> 1 query
            2.Directed && required heirarchical --> 2 query, one each for Direction "L" and "R"
            3.Directed && !heirarchical && (required Right || required Left) --> 1 query with 
               direction parameter as required side
            4.Directed && !heirarchical && !required Right && !required Left --> 2 query
            5.Uni-directed && nil directional specification --> 1 query with direction parameter as "L"
            
            **first we set the hierarchical flag
            **then we fecth the relationship data and insert into EvtRelLinkExt
            ** then copy all these EvtRelLinkExt to a big list.
            */
            
            int relTypeNo = relType.getRelTypeno();
            
            if(!relType.isDirected() && 
                    (relType.getEntTypenoLeft() == relType.getEntTypenoRight())){
               //Case 1, Bi-directed && same entTypes
               if(log.isDebugEnabled()){
                   log.debug("RelType " + relTypeNo + " not directed type and EntTypenoLeft = EntTypenoRight. ");
                }
               retCode = executeRelQuery(entrecno, "B", relTypeNo, isRelHierarchical, includeRootNode);
            
            } else  if(relType.isDirected()) {
                //Dealing with directed relationships
                
                if(relType.isRequiredHierarchy()){
                    //Case 2, directed, hierarchical 
                    if(log.isDebugEnabled()){
                        log.debug("RelType " + relTypeNo + " directed and heirarchical");   
                     }
                    isRelHierarchical = true;
                    retCode = executeRelQueries(entrecno, relTypeNo, isRelHierarchical, includeRootNode);
                        
                }else if(!relType.isRequiredRight() && !relType.isRequiredLeft()){
                    //Case 4, Directed, not hiearchical && !required Right && !required Left 
                    if(log.isDebugEnabled()){
                        log.debug("RelType " + relTypeNo + " directed but not heirarchical");   
                     }
                    retCode = executeRelQueries(entrecno, relTypeNo, isRelHierarchical, includeRootNode);
                                        
                } else{
                    //Case 3, Directed, not hiearchical && (required Right || required Left)
                    retCode = executeRelQuery(entrecno, relType.isRequiredRight() ? "R" : "L",
                            relTypeNo, isRelHierarchical, includeRootNode);                    
                }            
                
            } 
            else{
                //case 5, uni-directed && nil directional specification also requires hierarchical to
                // be false.
                if(log.isDebugEnabled()){
                    log.debug("RelType " + relTypeNo + " not directed type");   
                 }
                // This branch is reached only for undirected types whose left and right entity
                // types differ.
                retCode = executeRelQuery(entrecno, "L", relTypeNo, isRelHierarchical, includeRootNode);
            }            
            
            return retCode;
        }

        /**
         * Return includeRelationship value configured in EvtList
         * @param evtList
         * @return
         */
        private boolean includeRelationships(EvtList evtList){

            // Only "Y", in any case, enables relationships; every other value disables them.
            return  evtList.getHasRelationship().equalsIgnoreCase("Y") ? true : false;
            
        }

        /**
         * Method to execute only one RelSearch
         * @param entrecno
         * @param direction
         * @param relTypeno
         * @param isRelHierarchical
         * @param includeRootNode
         * @return
         */
        private RetCode executeRelQuery(long entrecno, String direction, int relTypeno,
                boolean isRelHierarchical, boolean includeRootNode){
                // OK, ENOREC and EINVAL give SUCCESS, any other code ERROR_RECOVERABLE, and a
                // Throwable ERROR_UNRECOVERABLE. The emptiness log checks the whole accumulated
                // list, not this query alone.
                RetCode retCode = RetCode.SUCCESS;
                try {
                    ErrCode errCode = doRelSearch(entrecno, direction, relTypeno, isRelHierarchical, includeRootNode);
                    if (errCode == ErrCode.OK || errCode == ErrCode.ENOREC || errCode == ErrCode.EINVAL) {
                        if (m_relLinkExtList.size() < 1) {
                            if (log.isDebugEnabled()) {
                                log.debug("No Rellinks exist for entrecno " + entrecno  +" for relType: " + relTypeno
                                        + " and direction " + direction);
                            }
                         
                      }
                  } else {
                      return RetCode.ERROR_RECOVERABLE;
                  }
              } catch (Throwable t){
                    retCode = RetCode.ERROR_UNRECOVERABLE;
                    log.error("Exception caught:" + t.getMessage(), t);
              }

              return retCode;
        }
        

        /**
         * Method to execute two queries with Left and Right directions
         * @param entrecno
         * @param relTypeno
         * @param isRelHierarchical
         * @param includeRootNode
         * @return
         */
        private RetCode executeRelQueries(long entrecno, int relTypeno, 
                boolean isRelHierarchical, boolean includeRootNode){
            // The right-side search runs only when the left-side one returned SUCCESS, and its
            // result is returned as is.
            RetCode retCode = RetCode.SUCCESS;

            // check left part of relationship
            retCode =  executeRelQuery( entrecno, "L", relTypeno,  isRelHierarchical,  includeRootNode);            
            if(retCode != RetCode.SUCCESS){
               return retCode;
            }

            // now check right part of relationship
            retCode =  executeRelQuery( entrecno, "R", relTypeno,  isRelHierarchical,  includeRootNode);
            
            return retCode;
        }    

        
        /**
         * Generate List of <EvtRelLinkExt> from List<RelLink>
         * @param linksList 
         * @param entRecnoRoot - entRecno of root node
         * @return
         */
        private List<EvtRelLinkExt> generateRelLinksExtList(List<RelLink> linksList, long entRecnoRoot){
            
            // Every link gets the same root recno, which is 0 when no path-to-root lookup has
            // found one.
            List<EvtRelLinkExt> tempList =  new ArrayList<EvtRelLinkExt>();
            EvtRelLinkExt relLinkExtObj = null;

            if(log.isDebugEnabled()){
                log.debug("generateRelLinksExtList: Number of RelLinks after Rel search " + linksList.size());   
            }
            for (RelLink relLinkObj: linksList){
                //construct EvtRelLinkExt from RelLink and root
               relLinkExtObj = new EvtRelLinkExt(relLinkObj, getMetadataCache());
               relLinkExtObj.setEntRecnoRoot(entRecnoRoot);
               tempList.add(relLinkExtObj);
            }       
            return tempList;            
        }
            
        public boolean hasMsgCreated(int evtDestno, long entRecno, long memRecno, long audRecno) {
          // Uses the first ENTXEIA row linking the member into the entity. Types 3, 10 and 13 map
          // to unlink, undelete and create work codes. When that row's audit recno is at least the
          // queue audit recno, a logged type-1010 message with that work code must exist. No row
          // or another type returns true.
          RowIterator iter = m_participatingMembersList.rows();
          long eiaAudRecno = 0; int eiaTypeno = 0;

          while ((iter.hasMoreRows())) {
            MemRow r = (MemRow) iter.nextRow();
            if (r.getRowSegCode().compareToIgnoreCase("ENTXEIA") != 0) {
              continue;
            }

            EntXeia entXeiaObj = (EntXeia) r;
            // With no matching row, the type stays 0 and the method returns true, so the type-1011
            // list is not held back.
            if (entXeiaObj.getMemRecno() == memRecno && entXeiaObj.getSupEntRecno() == entRecno) {
               eiaAudRecno = entXeiaObj.getCaudRecno();
               eiaTypeno = entXeiaObj.getEiaTypeno();
               break;
            }
          }
          // For example, a type-13 row at audit 500 on a row at 480 needs a logged type-1010
          // MEM_CREATE message at audit 500; if none is logged, the entity list is skipped.
          if(eiaTypeno == 3 || eiaTypeno == 10 || eiaTypeno == 13)
          {
            int evtTypeno = 1010;
            String wrkCode = "";
            if(eiaTypeno == 3)
            {
              wrkCode = EntQueRow.WRKCODE_MEM_UNLINK;
            }
            else if(eiaTypeno == 10)
            {
              wrkCode = EntQueRow.WRKCODE_MEM_UNDELETE;
            }
            else if(eiaTypeno == 13)
            {
              wrkCode = EntQueRow.WRKCODE_MEM_CREATE;
            }
            //Enter this path only if EIA audRecno is not older than the processing audRecno of queue
            if(eiaAudRecno >= audRecno)
            {
              // Rows older than the queue audit recnos skip this lookup and return true.
              List<EvtXmsg> evtXmsgs = evtWrkMgrService.getEvtXmsgs(this.m_entityType, evtTypeno, evtDestno, memRecno, eiaAudRecno, wrkCode);
              if (evtXmsgs == null || evtXmsgs.isEmpty()) {
                return false;
              }
            }
          }
          return true;
        }
    }
}
