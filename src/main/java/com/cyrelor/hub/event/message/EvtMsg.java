/*
 * Builds one outbound event message for a changed entity and computes a checksum for it. The
 * constructor takes the event definition flags and a clone of the queue row. Setters then supply
 * members, view rows, task rows, relationship links and the trigger work code. createMessage fills
 * an EvtMsgObj with event, entity, member, task, view and relationship sections, choosing them by
 * the event type label, and appends selected values to a running string that it hashes with
 * FNV-1a. getMessage renders that filled object, so the setters must run before createMessage and
 * createMessage before getMessage.
 */
package com.cyrelor.hub.event.message;

import com.cyrelor.hub.metadata.MetadataCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import madison.mpi.CvwHead;
import madison.mpi.EntQueRow;
import madison.mpi.EntXtsk;
import madison.mpi.EvtDest;
import madison.mpi.EvtList;
import madison.mpi.EvtType;
import madison.mpi.FldDef;
import madison.mpi.IdtXtsk;
import madison.mpi.MemAttrRow;
import madison.mpi.MemHead;
import madison.mpi.MemRow;
import madison.mpi.MemRowList;
import madison.mpi.MemXtsk;
import madison.mpi.Row;
import madison.mpi.RowIterator;
import madison.mpi.SegDef;
import madison.mpi.TskNote;
import madison.util.GetterException;
import madison.util.StrHash;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class will be used for managing the event messages
 *
 */
public class EvtMsg {
    public static final String copyright = "Licensed Materials -- Property of Sample Vendor\n" +
    "(c) Copyright Sample Vendor 2013, 2018\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
    
    /**
     * Used for the checksum debug line in createMessage and for unknown field types in processCvw.
     */
    private static final Log log = LogFactory.getLog(EvtMsg.class);

    private String          m_evtCDateTime            = null;        // Date Time
    private int             m_evtTypeno               = 0;           // Event Type No
    private int             m_entTypeno               = 0;           // Entity Type No
    private long            m_entRecno                = 0L;          // Entity Record No
    /**
     * Its audit record number filters view rows when only changes are wanted, and its user, member
     * and audit numbers fill the trigger fields of the event section.
     */
    private EntQueRow       m_entOque                 = null;        // entque row for this event
    private MemHead         m_triggerMemHead          = null;        // Trigger Member Record (MemHead)
    private MemRowList      m_memHeads                = null;        // Members of the entity generating event
    private MemHead         m_targetMemHead           = null;        // Target Member Record (MemHead)
    private long            m_supMemRecno             = 0L;          // Superseding member record
    private String          m_supMemIdnum             = null;        // Superseding member ID
    private String          m_supSrcCode              = null;        // Superseding member Source Code
    private String          m_memType                 = null;        // Member Member Type
    private boolean         m_populateMems            = false;       // YN flag indicating whether members in mem-list
    private boolean         m_onlyChanged             = false;       // YN flag to capture only seg-rec changed due to this event
    /**
     * Starts empty and is only appended to by setView, so repeated calls accumulate rows rather
     * than replace them.
     */
    private MemRowList      m_cvwMemRowList           = new MemRowList();     // View data
    private int             m_cvwRecno                = 0;           // View number
    private CvwHead         m_cvwHead                 = null;        // View Header
    /**
     * Starts empty and is only appended to by setTask; createMessage scans it only for labels
     * starting with TASK.
     */
    private MemRowList      m_taskRows                = new MemRowList();
    /**
     * Running concatenation of identifying values. createMessage, processCvw and
     * processRelationships all append to it and it is never reset, so each call to createMessage
     * adds to what earlier calls left.
     */
    private String          m_msgCheckSumString       = new String();
    /**
     * Stays 0 until createMessage hashes the checksum string.
     */
    private long            m_msgCheckSum             = 0L;
    private List<EvtRelLinkExt>  m_relLinkList        = new ArrayList<EvtRelLinkExt>();
    /**
     * Stays empty when the cache has no event type for the trigger work code.
     */
    private String          m_triggerEvtLabel         = "";
    /**
     * Source of the event type, entity type, user and view header lookups; a null result from any
     * lookup in createMessage throws NullPointerException when dereferenced.
     */
    private MetadataCache   m_cache;                                 // injected dependency
    private EvtList         m_evtList;
    private String          m_triggerEvtWrkCode;
    private boolean         m_includeRelationship     = false;       // Include Relationship elements
    private boolean         m_groupingEnabled         = false;       // Group builder enabled on system
    /**
     * Relationship create, update and delete work codes. A trigger in this set drops the trigger
     * id and recno from the event section, adds the work code to the checksum, and keeps change
     * filtering on in processCvw.
     */
    private Set<String>     relEvtTypes = new HashSet<String>(Arrays.asList(EntQueRow.WRKCODE_REL_CREATE, EntQueRow.WRKCODE_REL_UPDATE, EntQueRow.WRKCODE_REL_DELETE));
    /**
     * Filled section by section by createMessage and its helpers, then read by getMessage to
     * render the text.
     */
    private EvtMsgObj       m_evtMsgObj = new EvtMsgObj();
    private EvtDest         m_evtDest;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean         m_publishedFlag = false;
    private boolean         m_inclFullCVOnEIDChange = false;
    
    public EvtMsg(String evtCDateTime, long entRecno, EvtList evtList,
                                  EntQueRow entQueRow, MemRow memHead,
                                  MetadataCache cache) {
        // The event definition supplies the type numbers, the view number and the Y/N flags; the
        // entity record number comes from the caller.
        m_evtCDateTime  = evtCDateTime;
        m_evtTypeno     = evtList.getEvtTypeno();
        m_entTypeno     = evtList.getEntTypeno();
        m_entRecno      = entRecno;
        m_entOque       = new EntQueRow(entQueRow.getSegCode());
        // The stored row is the clone, so getEntQueRow returns this copy rather than the caller's
        // object.
        m_entOque       = (EntQueRow)entQueRow.clone();
        m_evtList       = evtList;
        m_triggerMemHead = (MemHead)memHead;

        // Each flag is true only for "Y" in any letter case; any other value gives false, and a
        // null value throws NullPointerException.
        m_populateMems  = evtList.getHasMemList().equalsIgnoreCase("Y") ? true : false;
        m_onlyChanged   = evtList.getOnlyChanged().equalsIgnoreCase("Y") ? true : false;
        m_cvwRecno      = evtList.getCvwRecno();
        m_includeRelationship = evtList.getHasRelationship().equalsIgnoreCase("Y") ? true : false;
        m_cache         = cache;
    }

    /**
     * Sets the members
     *
     * @param memType  Type of member
     * @param memHeads MemHead objects to be added to the message
     */
    public void setMembers(String memType, MemRowList memHeads, HashMap<String, Long> prevEntRecnoMap) {
        // The member list is kept by reference. memType labels the member, task and view headers.
        // The map is consulted with keys of the form source code, colon, member id, the same form
        // createMessage builds for memberId.
        m_memType  = memType;
        m_memHeads = memHeads;
        m_evtMsgObj.setPrevEntRecnoMap(prevEntRecnoMap);
    }

    /**
     * Sets the view
     *
     * @param cvwMemRowList view object   View for member
     */
    public void setView(MemRowList cvwMemRowList) {
        // Rows are appended, not replaced. They are used only when the view number is above 0, the
        // cache returns a view header and the list holds at least one member.
        m_cvwMemRowList.addRows(cvwMemRowList);
    }

    /**
     * Returns the View
     *
     * @return cvwMemRowList Projected view data
     */
    public MemRowList getView() {
        return m_cvwMemRowList;
    }

    /**
     * Returns member MemRowList
     *
     * @return memHeads List of member rows
     */
    public MemRowList getMemHeads() {
        // Null until setMembers has been called.
        return m_memHeads;
    }

    /**
     * Sets the target member
     *
     * @param targetMemHead MemHead object to be added to the message
     */
    public void setTargetMember(MemRow targetMemHead) {
        // The cast means any MemRow that is not a MemHead throws ClassCastException here.
        m_targetMemHead = (MemHead)targetMemHead;
    }

    public void setM_supMemRecno(long m_supMemRecno) {
        // The three superseding values reach the member and task headers only when this recno is
        // above 0 and both strings are non-null.
        this.m_supMemRecno = m_supMemRecno;
    }

    public void setM_supMemIdnum(String m_supMemIdnum) {
        this.m_supMemIdnum = m_supMemIdnum;
    }

    public void setM_supSrcCode(String m_supSrcCode) {
        this.m_supSrcCode = m_supSrcCode;
    }

    public void setTask(MemRowList taskRows) {
        // Appends the rows; in createMessage only task, identity-task, entity-task and note
        // segments are read.
        m_taskRows.addRows(taskRows);
    }

    public void setRelLinksList(List<EvtRelLinkExt> reLinkExtList) {
        // Appended links are turned into relationship sections only when the event definition's
        // relationship flag is Y.
        m_relLinkList.addAll(reLinkExtList);
    }
    
    public void setTriggerEvtWrkCode(String wrkCode) {
        // Must be set before createMessage. It drives the trigger label, the relationship checks,
        // the view filter and the XML rendering in getMessage.
        m_triggerEvtWrkCode = wrkCode;
    }
    
    public void setTriggerEvtLabel(String wrkCode) {
        // When the cache has no type for the code, the label keeps its previous value, which
        // starts as the empty string.
        EvtType evtTypeRec = m_cache.getEvtTypeForEvtType(wrkCode);
        if (evtTypeRec != null)
            m_triggerEvtLabel = evtTypeRec.getEvtTypeLabel();
    } 
    
    public void setEvtDest(EvtDest evtDest){
    	m_evtDest = evtDest;
    }
    
    public EvtDest getEvtDest(){
    	return m_evtDest;
    }
    
    public EvtList getEvtList() {
        return m_evtList;
    }
    
    /**
     * Set Group builder enabled flag
     *
     * @param groupingEnabled  true if group builder is enabled, else false
     */
    public void setGroupingEnabled(boolean groupingEnabled) {
        // Passed to the XML renderer in getMessage.
        m_groupingEnabled  = groupingEnabled;
    }
    
    /**
     * Returns the message checksum
     *
     * @return m_msgCheckSum Checksum calculated for a given event
     */
    public long getMessageCheckSum() {
        // 0 until createMessage has run.
        return m_msgCheckSum;
    }
    
    /**
     * Set the flag indicating whether this message has been published to an
     * output queue before
     *
     * @param publishedFlag true if the message has been published
     */
    public void setPublishedFlag(boolean publishedFlag) {
    	m_publishedFlag = publishedFlag;
    }    
    
    /**
     * Return the flag indicating whether this message has been published to an
     * output queue before
     *
     * @return Value of the publishedFlag
     */
    public boolean getPublishedFlag() {
    	return m_publishedFlag;
    }
    
    /**
     * Set the flag indicating whether to send full contents of CV if EID change event
     *
     * @param inclFullCVOnEIDChange true to send the full CV on EID change
     */
    public void setInclFullCVOnEIDChange(boolean inclFullCVOnEIDChange) {
    	// Read by processCvw to decide whether to send every view row instead of only rows changed
    	// by this event.
    	m_inclFullCVOnEIDChange = inclFullCVOnEIDChange;
    }
    
    /**
     * Return the flag indicating whether to send full contents of CV if EID change event
     *
     * @return Value of the m_inclFullCVOnEIDChange
     */
    public boolean getInclFullCVOnEIDChange() {
    	return m_inclFullCVOnEIDChange;
    }
    
    /**
     * Build the event message object and compute its checksum.
     *
     * @return the message checksum
     */
    public long createMessage() throws GetterException {
        // get the Trigger Event Label.
        setTriggerEvtLabel(m_triggerEvtWrkCode);
        // create the event message object
        EvtMsgObj.EventObj eventObj = m_evtMsgObj.new EventObj();
        // The event section is attached first; the sections below hang off the same EvtMsgObj.
        m_evtMsgObj.eventObj = eventObj; 
        
        // The label found here chooses the sections below by case-insensitive prefix and is also
        // the first value added to the checksum.
        String eventType = m_cache.getEvtTypeForEvtTypeno(m_evtTypeno).getEvtTypeLabel();
        String entityType = m_cache.getEntType(m_entTypeno).getEntType();
        String triggerUsrName = m_cache.getUsrHeadForUsrRecno(m_entOque.getUsrRecno()).getUsrLogin();
        int memCount = 0;
        String memId = null;
        ArrayList<String> memIdList = null;

        // Member ids are source code, colon, member id; for example source A with id 123 gives
        // "A:123". With no members the list stays null, and that null later reaches the task
        // section.
        if (m_memHeads != null) {
            memCount = m_memHeads.getMemberCount();
            if (memCount > 0) {
                memIdList = new ArrayList<String>();
                for (RowIterator i = m_memHeads.rows(); i.hasMoreRows(); ) {
                    MemHead memHead = (MemHead)i.nextRow();
                    memId = memHead.getSrcCode() + ":" + memHead.getMemIdnum();
                    memIdList.add(memId);
                }
            }
        }


        // start create the event message
        eventObj.setEntityType(entityType);
        eventObj.setEvtType(eventType);
        eventObj.setEvtCreateDateTime(m_evtCDateTime);
        // Relationship triggers carry no trigger id or member recno. Otherwise, with no trigger
        // member, the id is empty and the recno falls back to the queue row's member recno.
        if(!relEvtTypes.contains(m_triggerEvtWrkCode)){         
            eventObj.setTriggerId(m_triggerMemHead == null ? "" : m_triggerMemHead.getSrcCode() + ":" + m_triggerMemHead.getMemIdnum());
            eventObj.setTriggerMemRecno(m_triggerMemHead == null ? Long.toString(m_entOque.getMemRecno()) : Long.toString(m_triggerMemHead.getMemRecno()));
        }
        eventObj.setTriggerAudRecno(Long.toString(m_entOque.getAudRecno()));
        eventObj.setTriggerUserName(triggerUsrName);
        eventObj.setTriggerEvtWrkCode(m_triggerEvtWrkCode);
        eventObj.setTriggerEvtLabel(m_triggerEvtLabel);
        m_msgCheckSumString += eventType;

        // Create entity header.
        if (eventType.toUpperCase().startsWith("ENTITY")) {
            // Built for labels starting with ENTITY. The header keys keep insertion order because
            // a LinkedHashMap is used.
            EvtMsgObj.EntityObj entityObj = m_evtMsgObj.new EntityObj();
            LinkedHashMap<String,String> entityHeader = new LinkedHashMap<String, String>();
            entityHeader.put("entType", entityType);
            entityHeader.put("entRecno", Long.toString(m_entRecno));
            entityHeader.put("memCount", Integer.toString(memCount));
            entityObj.setHeader(entityHeader);
            // The checksum gets the entity recno, then the member count only when members are
            // published, then every member id in sorted order.
            m_msgCheckSumString += Long.toString(m_entRecno);
            if( m_populateMems && (memCount > 0) ) {
                entityObj.setMemIdList(memIdList);
                m_msgCheckSumString += Long.toString(memCount);
            }

            if (memIdList != null) {
                if (memCount > 0) {
                    // Sorting makes the checksum independent of row order: ids "B:2" and "A:1" are
                    // appended as "A:1B:2" whichever order the rows came in.
                    Collections.sort(memIdList);
                    for(String s : memIdList)
                        m_msgCheckSumString += s;
                }
            }
            m_evtMsgObj.entity = entityObj;
        }

        // Create member.
        if( eventType.toUpperCase().startsWith("MEMBER") && !eventType.toUpperCase().startsWith("MEMBER DROP")){
            // Built for labels starting with MEMBER except those starting with MEMBER DROP.
            EvtMsgObj.MemberObj memberObj = m_evtMsgObj.new MemberObj();
            LinkedHashMap<String,String> memberHeader = new LinkedHashMap<String, String>();
            String memberID =  m_targetMemHead == null ? "" : m_targetMemHead.getSrcCode() + ":" + m_targetMemHead.getMemIdnum();

            memberHeader.put("memType", m_memType);
            memberHeader.put("memberId", memberID);
            memberHeader.put("memRecno", m_targetMemHead == null ? "" : Long.toString(m_targetMemHead.getMemRecno()));
            memberHeader.put("entType", entityType);
            memberHeader.put("entRecno", Long.toString(m_entRecno));
            memberHeader.put("memStat", m_targetMemHead == null ? "" : m_targetMemHead.getMemStat());

            // prevEntRecno is added only when the map is non-empty, the target member is known and
            // the stored value is neither absent nor 0.
            if (m_evtMsgObj.m_prevEntRecnoMap.size() > 0 && !memberID.equals("")) {
                Long prevEntRecno = m_evtMsgObj.m_prevEntRecnoMap.get(memberID);
                if (prevEntRecno != null && prevEntRecno != 0) {
                    memberHeader.put("prevEntRecno", prevEntRecno.toString());
                }
            }

            if(m_supMemRecno > 0 && m_supMemIdnum != null && m_supSrcCode != null ) {
                memberHeader.put("supMemRecno", Long.toString(m_supMemRecno));
                memberHeader.put("supMemIdnum", m_supMemIdnum);
                memberHeader.put("supSrcCode",m_supSrcCode);
            }

            // Each timestamp is the empty string when the target member or that timestamp is
            // missing.
            memberHeader.put("mdsCTime", m_targetMemHead == null ? "" : m_targetMemHead.getRecCtime() == null ? "" : m_targetMemHead.getRecCtime().toString());
            memberHeader.put("mdsMTime", m_targetMemHead == null ? "" : m_targetMemHead.getRecMtime() == null ? "" : m_targetMemHead.getRecMtime().toString());
            memberHeader.put("srcCTime", m_targetMemHead == null ? "" : m_targetMemHead.getSrcFtime() == null ? "" : m_targetMemHead.getSrcFtime().toString());
            memberHeader.put("srcMTime", m_targetMemHead == null ? "" : m_targetMemHead.getSrcLtime() == null ? "" : m_targetMemHead.getSrcLtime().toString());

            memberObj.setHeader(memberHeader);

            m_evtMsgObj.member = memberObj;
            if (m_cvwRecno == 0){ // if there is a view-no then do not process target attributes
                // Without a view, the target recno and status stand for the member in the
                // checksum; with a view, processCvw adds the attribute values instead.
                m_msgCheckSumString += m_targetMemHead == null ? "" : Long.toString(m_targetMemHead.getMemRecno());
                m_msgCheckSumString += m_targetMemHead == null ? "" : m_targetMemHead.getMemStat();
            }

        }

        // Create task.
        if( eventType.toUpperCase().startsWith("TASK") ){
            // Built for labels starting with TASK; nothing it adds goes into the checksum.
            EvtMsgObj.TaskObj taskObj = m_evtMsgObj.new TaskObj();
            LinkedHashMap<String,String> taskHeader = new LinkedHashMap<String, String>();

            String memberID =  m_targetMemHead == null ? "" :  m_targetMemHead.getSrcCode() + ":" + m_targetMemHead.getMemIdnum(); 
            ArrayList<String> tskNotes = null;
            // With a non-empty map, entity fields appear only under supEntRecno and prevEntRecno
            // when the member has a non-zero previous entity; with an empty map the plain entRecno
            // is written. Member identity fields are written whenever the target is known.
            if(!memberID.equals("")){
                if (m_evtMsgObj.m_prevEntRecnoMap.size() > 0) {
                    Long prevEntRecno = m_evtMsgObj.m_prevEntRecnoMap.get(memberID);
                    if (prevEntRecno != null && prevEntRecno != 0) {
                        taskHeader.put("entType", entityType);
                        taskHeader.put("supEntRecno", Long.toString(m_entRecno));
                        taskHeader.put("prevEntRecno", prevEntRecno.toString());
                    }
                }
                else {
                    taskHeader.put("entType", entityType);
                    taskHeader.put("entRecno", Long.toString(m_entRecno));
                }
                taskHeader.put("memType", m_memType);
                taskHeader.put("memberId", memberID);
                taskHeader.put("memRecno", m_targetMemHead == null ? "" : Long.toString(m_targetMemHead.getMemRecno()));                

            }

            if(m_supMemRecno > 0 && m_supMemIdnum != null && m_supSrcCode != null ) {
                taskHeader.put("supMemRecno", Long.toString(m_supMemRecno));
                taskHeader.put("supMemIdnum", m_supMemIdnum);
                taskHeader.put("supSrcCode", m_supSrcCode);
            }

           // With a trigger member, only task rows with its recno are read; without one, every row
           // is read. Each task segment overwrites the same header keys, so the last matching task
           // row wins, while notes accumulate in row order.
           RowIterator rowIt = m_taskRows.rows();  
           while(m_taskRows != null && rowIt.hasMoreRows()){
                MemRow memRow = (MemRow)rowIt.nextRow();
                if( m_triggerMemHead == null ||  ( m_triggerMemHead != null && memRow.getMemRecno() == m_triggerMemHead.getMemRecno() )){
                    if( memRow.getRowSegCode().compareToIgnoreCase("MEMXTSK") == 0){
                        MemXtsk memXtsk = (MemXtsk) memRow;
                        taskHeader.put("tskType", memXtsk.getTskType());
                        taskHeader.put("tskRecno", memXtsk.getTskRecno()+"");
                        taskHeader.put("tskStat", memXtsk.getTskStat());
                        taskHeader.put("mdsCTime", memXtsk.getRecCtime().toString());
                        taskHeader.put("mdsMTime", memXtsk.getRecMtime().toString());
                    }else if( memRow.getRowSegCode().compareToIgnoreCase("IDTXTSK") == 0){
                        IdtXtsk idtXtsk = (IdtXtsk)memRow;
                        taskHeader.put("tskType", idtXtsk.getTskType());
                        taskHeader.put("tskRecno", idtXtsk.getTskRecno()+"");
                        taskHeader.put("tskStat", idtXtsk.getTskStat());
                        taskHeader.put("mdsCTime", idtXtsk.getRecCtime().toString());
                        taskHeader.put("mdsMTime", idtXtsk.getRecMtime().toString());
                    }else if( memRow.getRowSegCode().compareToIgnoreCase("ENTXTSK") == 0){
                        EntXtsk entXtsk = (EntXtsk)memRow;
                        taskHeader.put("tskType", entXtsk.getTskType());
                        taskHeader.put("tskRecno", entXtsk.getTskRecno()+"");
                        taskHeader.put("tskStat", entXtsk.getTskStat());
                        taskHeader.put("mdsCTime", entXtsk.getRecCtime().toString());
                        taskHeader.put("mdsMTime", entXtsk.getRecMtime().toString());
                    }else if( memRow.getRowSegCode().compareToIgnoreCase("TSKNOTE") == 0){
                        // The notes list is created on the first note, so it stays null when there
                        // are none.
                        if( tskNotes == null ) tskNotes = new ArrayList<String>();
                        TskNote tskNote = (TskNote)memRow;
                        tskNotes.add(tskNote.getTheNote());
                    }
                }

            }

            taskObj.setHeader(taskHeader);
            // Shares the member id list with the entity section; it is null when the entity had no
            // members.
            taskObj.setMemIdList(memIdList);
            taskObj.setTskNotes(tskNotes);
            m_evtMsgObj.task = taskObj;
        }
        // setting the view
        if(m_cvwRecno >0)m_cvwHead = m_cache.getCvwHeadForCvwRecno(m_cvwRecno);
        // The view is built before the relationships, so its checksum parts come before the link
        // numbers.
        if(m_cvwHead != null && m_cvwMemRowList != null && m_cvwMemRowList.getMemberCount() > 0 )
            m_evtMsgObj.view = processCvw();
        // Create relationship
        if (m_includeRelationship){
            // A relationship trigger adds its work code to the checksum, so otherwise identical
            // create, update and delete messages hash differently.
            if(relEvtTypes.contains(m_triggerEvtWrkCode)){
               m_msgCheckSumString += m_triggerEvtWrkCode;
            }
            // Relationship sections are built only when at least one link was supplied through
            // setRelLinksList.
            if(m_relLinkList.size() > 0)
                m_evtMsgObj.relationshipList = processRelationships(m_relLinkList);
        }
        
        // create the message checksum
        m_msgCheckSum =  StrHash.hashFNV1a(m_msgCheckSumString);
        // The checksum depends on every appended part and its order, so changing the order of the
        // sections above changes every checksum.
        if (log.isDebugEnabled())
            log.debug("m_msgCheckSumString=\""+ m_msgCheckSumString + "\", m_msgCheckSum=" + m_msgCheckSum);
        // Add event msg checksum to the event header
        eventObj.setMsgCheckSum(Long.toString(m_msgCheckSum));
        // return the messagecheckSum
        return m_msgCheckSum;
    }

    /**
     * Makes two passes over the view rows. The first maps member recno to source code and member
     * id from the MemHead rows. The second turns each MemAttrRow into an attribute with a header
     * and field data, adding its values to the checksum. Other row types are skipped.
     */
    private EvtMsgObj.ViewObj processCvw() throws GetterException{

        EvtMsgObj.ViewObj viewObj =  m_evtMsgObj.new ViewObj();
        LinkedHashMap<String,String> viewHeader = new LinkedHashMap<String, String>();
        viewHeader.put("viewName", m_cvwHead.getCvwName());
        viewHeader.put("viewKind", m_cvwHead.getCvwKind());
        viewHeader.put("memType", m_memType);
        viewObj.setHeader(viewHeader);

        ArrayList<EvtMsgObj.AttributeObj> attrList = new ArrayList<EvtMsgObj.AttributeObj>();
        // we need to retrieve the member id's for the members in the list
        HashMap<Long,String> recnoMemId = new HashMap<Long,String>();
        // Member heads may follow their attributes in the list, so ids are collected in a full
        // pass before any attribute is built.
        RowIterator rowIt = m_cvwMemRowList.rows();
        while(rowIt.hasMoreRows()){
            Row row = rowIt.nextRow();
            if(row instanceof MemHead){
                MemHead memHead = (MemHead)row;
                recnoMemId.put(memHead.getMemRecno(), memHead.getSrcCode() + ":" + memHead.getMemIdnum() );
            }
        }

        EvtMsgObj.AttributeObj attrObj = null;
        rowIt = m_cvwMemRowList.rows();
        while(rowIt.hasMoreRows()){
            Row row = rowIt.nextRow();
            if(row instanceof MemHead) continue;
            if(row instanceof MemAttrRow){
                MemAttrRow memAttrRow = (MemAttrRow)row;
                SegDef segDef = memAttrRow.getSegDef();
                // skip rows not changed by this event, unless the full view is wanted for this trigger
                if(m_onlyChanged)
                   if (!(m_inclFullCVOnEIDChange) || (m_inclFullCVOnEIDChange && (relEvtTypes.contains(m_triggerEvtWrkCode) || m_triggerEvtWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_MEM_UPDATE) || m_triggerEvtWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_REPROCESS) || m_triggerEvtWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_TSK_CREATED) || m_triggerEvtWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_TSK_UPDATED) || m_triggerEvtWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_TSK_RESOLVED) || m_triggerEvtWrkCode.equalsIgnoreCase(EntQueRow.WRKCODE_TSK_DELETED)))) {
                       // When only changes are wanted, a row survives only if its modifying audit
                       // recno equals the queue row's. The check is skipped, and every row kept,
                       // only when full CV on EID change is on and the trigger is none of the
                       // relationship, member update, reprocess or task codes.
                       if (memAttrRow.getMaudRecno() != m_entOque.getAudRecno()) continue;
                }

                attrObj =  m_evtMsgObj.new AttributeObj();
                LinkedHashMap<String,String> attrHeader = new LinkedHashMap<String, String>();
                attrHeader.put("attrCode", memAttrRow.getAttrCode());
                // The id is empty when the attribute's member has no head row in the view.
                attrHeader.put("memberId", recnoMemId.get(memAttrRow.getMemRecno()) == null ? "" : recnoMemId.get(memAttrRow.getMemRecno()));
                attrHeader.put("memRecno", Long.toString(memAttrRow.getMemRecno()));
                attrHeader.put("memSeqno", Integer.toString(memAttrRow.getMemSeqno()));
                attrHeader.put("asaIdxno", Integer.toString(memAttrRow.getAsaIdxno()));
                attrHeader.put("recStat", memAttrRow.getRecStat());
                attrHeader.put("mdsCTime", memAttrRow.getRecCtime() == null ? "" : memAttrRow.getRecCtime().toString());
                attrHeader.put("mdsMTime", memAttrRow.getRecMtime() == null ? "" : memAttrRow.getRecMtime().toString());
                attrHeader.put("srcCtime", memAttrRow.getSrcFtime() == null ? "" : memAttrRow.getSrcFtime().toString());
                attrHeader.put("srcMtime", memAttrRow.getSrcLtime() == null ? "" : memAttrRow.getSrcLtime().toString());

                attrObj.setHeader(attrHeader);
                // Each attribute adds its member recno and status to the checksum, then its field
                // values in field definition order.
                m_msgCheckSumString += Long.toString(memAttrRow.getMemRecno());
                m_msgCheckSumString += memAttrRow.getRecStat();
                LinkedHashMap<String,String> attrData = new LinkedHashMap<String, String>();
                for (int i = 0 ; i < segDef.getFldDefCnt() ; i++) {
                    FldDef fldDef = segDef.getFldDefByNo(i);
                    // Fields already in the header (memrecno, memseqno, asaidxno, recstat), the
                    // audit, attribute and source record numbers, non-database fields and the row
                    // indicator are left out of both data and checksum.
                    if (!fldDef.isNONDB() && fldDef != segDef.getFldDef_ROWIND() &&
                        !(fldDef.getFldName().equalsIgnoreCase("caudrecno")) &&
                        !(fldDef.getFldName().equalsIgnoreCase("maudrecno")) &&
                        !(fldDef.getFldName().equalsIgnoreCase("attrrecno")) &&
                        !(fldDef.getFldName().equalsIgnoreCase("asaidxno")) &&
                        !(fldDef.getFldName().equalsIgnoreCase("srcrecno")) &&
                        !(fldDef.getFldName().equalsIgnoreCase("memrecno")) &&
                        !(fldDef.getFldName().equalsIgnoreCase("memseqno")) &&
                        !(fldDef.getFldName().equalsIgnoreCase("recstat"))
                        ) {
                        // The field type number chooses the getter. A type not listed is logged
                        // and left out of both the data and the checksum.
                        switch (fldDef.getFldType().toInt()) {
                        case 4: // date/time field
                          String dateStr = memAttrRow.getDateAsDT(fldDef);
                          attrData.put(fldDef.getFldName(), dateStr);
                          m_msgCheckSumString += dateStr;
                          break;
                        case 1: // string field
                          String fldValue = memAttrRow.getString(fldDef);
                          attrData.put(fldDef.getFldName(), fldValue);
                          m_msgCheckSumString += fldValue;
                          break;
                        case 3: // int field
                           String intStr = Integer.toString(memAttrRow.getInt(fldDef));
                           attrData.put(fldDef.getFldName(), intStr);
                           m_msgCheckSumString += intStr;
                           break;
                        case 2: // short field
                           String shortStr = Short.toString(memAttrRow.getShort(fldDef));
                           attrData.put(fldDef.getFldName(), shortStr);
                           m_msgCheckSumString += shortStr;
                          break;
                        case 5: // long field
                            String longStr = Long.toString(memAttrRow.getLong(fldDef));
                            attrData.put(fldDef.getFldName(), longStr);
                            m_msgCheckSumString += longStr;
                           break;
                        default:
                            log.error("Unknown FldType" + fldDef.getFldType().toString());
                        }
                    }
                }
                attrObj.setData(attrData);
                attrList.add(attrObj);
            }
        }


        // The list is set even when empty, for example when change filtering dropped every
        // attribute.
        viewObj.setAttributes(attrList);
        return viewObj;
    }

    /**
     * For each link, the left and right entity recnos and the link number go into the checksum,
     * then a relationship object is built from it. An empty input gives an empty list, and calling
     * this after createMessage changes the string but not the stored checksum.
     */
    public ArrayList<EvtMsgObj.RelationshipObj> processRelationships(List<EvtRelLinkExt> evtRelLinkExtList){

        List<EvtMsgObj.RelationshipObj> relationshipsList = new ArrayList<EvtMsgObj.RelationshipObj>();
        if (!evtRelLinkExtList.isEmpty()){
            for(Iterator<EvtRelLinkExt> it = evtRelLinkExtList.iterator(); it.hasNext(); ){
                EvtRelLinkExt relLinkExtObj = it.next();
                m_msgCheckSumString += Long.toString(relLinkExtObj.getEntRecnoLeft());
                m_msgCheckSumString += Long.toString(relLinkExtObj.getEntRecnoRight());
                m_msgCheckSumString += Long.toString(relLinkExtObj.getRelLinkno());
                // The header is set before the data is processed for each relationship object.
                EvtMsgObj.RelationshipObj evtRelObj = m_evtMsgObj. new RelationshipObj(relLinkExtObj);
                evtRelObj.setRelationshipHeader();
                evtRelObj.processRelationshipData();
                relationshipsList.add(evtRelObj);
            }
        }
        return (ArrayList<EvtMsgObj.RelationshipObj>) relationshipsList;
    }

    /**
     * Get the message based on the format.
     *
     * @return String evtMsg representation of the event message in the configured format
     */
    public String getMessage() {
        // XML is always rendered first. A BPM message format, in any case, wraps that XML together
        // with the destination; any other format returns the XML as is.
        String evtMsg = "";
        String xmlEvtMsgStr = "";
        xmlEvtMsgStr = new XmlEvtMsg(m_evtMsgObj,m_triggerEvtWrkCode).getMessage(m_groupingEnabled);

        evtMsg = m_evtList.getMsgFormat().equalsIgnoreCase("BPM") ? new BPMEvtMsg(xmlEvtMsgStr, m_evtDest).getMessage() :  xmlEvtMsgStr;

        return evtMsg;
    }
    
    /**
     * Get the group message based on in input event message string.
     *
     * @return String Group Message
     */
    public static String getGroupMessage(String groupMsg) {
        // Only delegates to the XML renderer's static group builder; no instance state is used.
        return XmlEvtMsg.getGroupMessage(groupMsg);
    }    
    
    public EntQueRow getEntQueRow() {
        // Returns the clone held by this message, not the row passed to the constructor.
        return m_entOque;
    }

}
