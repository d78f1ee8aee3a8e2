/*
 * Declares lookups over dictionary metadata held in memory: segments, attributes, relationship
 * types, composite views, tasks, events, users, groups, tags, sources and cluster configuration,
 * found by code, name or record number. Metadata and MetadataMetaStore call getDicRows with
 * segment codes, convert the result to a DicRowList and pick rows by class themselves. Listeners
 * are added and removed together with an options map. Users and groups can also be added through
 * addUsrHead and addGrpHead.
 */
package com.cyrelor.hub.metadata;

import com.cyrelor.dictionary.bean.TagTypeBean;
import com.cyrelor.hub.composite.CvwMeta;
import com.cyrelor.hub.model.Group;
import com.cyrelor.hub.model.MemberType;
import com.cyrelor.hub.model.RelationshipType;
import com.cyrelor.hub.model.Segment;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.handler.CallbackType;
import madison.mpi.ClusterCfg;
import madison.mpi.CvwHead;
import madison.mpi.DicRow;
import madison.mpi.EntType;
import madison.mpi.EvtDest;
import madison.mpi.EvtList;
import madison.mpi.EvtType;
import madison.mpi.GrpHead;
import madison.mpi.GrpXapp;
import madison.mpi.GrpXcvw;
import madison.mpi.GrpXixn;
import madison.mpi.GrpXseg;
import madison.mpi.IxnHead;
import madison.mpi.IxnType;
import madison.mpi.MemType;
import madison.mpi.NodeType;
import madison.mpi.RelSegAttr;
import madison.mpi.RelType;
import madison.mpi.SegAttr;
import madison.mpi.SegHead;
import madison.mpi.SrcHead;
import madison.mpi.UsrHead;

/**
 * The metadata cache.
 */
public interface MetadataCache
{
	public static final String copyright = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	/**
	 * The options map is only passed through here; its keys are not defined by this interface.
	 */
	void addUpdateListener(MetadataCacheUpdateListener listener, Map<String, String> options);

	void removeUpdateListener(MetadataCacheUpdateListener listener, Map<String, String> options);

	List<Class<?>> getDicClasses();
	
	/**
	 * Use this method to refresh the cache.
	 */
	void refresh();
	
	/**
	 * Metadata.init asks for SegAttr and SrcXent, MetadataMetaStore.init for CvwHead, CvwXseg and
	 * SegAttr; both filter the result by row class, so they expect one list mixing several row
	 * types.
	 */
	List<DicRow> getDicRows(List<String> segCodes);

	SegHead getSegHead(String segCode);
	
	/**
	 * Pairs of lookups by code and by record number recur through this interface, as for SegHead,
	 * RelType, EntType, IxnHead and ClusterCfg.
	 */
	SegHead getSegHead(int segRecno);
	
	boolean isCacheCurrent(Set<Integer> recnos);

	String getSegCodeForAttrCode(String attrCode);

	/**
	 * Get the list of SegAttr rows for the memtype. <b>Warning!</b> The calling
	 * method must not modify it.
	 */
	List<SegAttr> getSegAttrsForMemTypeno(int memtypeno);

	SegAttr getSegAttrForAttrRecno(int attrRecno);

	SegAttr getSegAttrForAttrCode(String attrCode);

	int getRelAttrRecnoForRelAttrCode(String relAttrCode);

	String getRelAttrCodeForRelAttrRecno(int relAttrRecno);
    
    boolean isValidRelTypenoForRelAttrRecno(int relTypeno, int relAttrRecno);

	String getSegCodeForRelAttrCode(String relAttrCode);
    
    String getSegCodeForRelAttrRecno(int relAttrRecno);
    
    boolean hasRelSegAttrs();

	Collection<RelSegAttr> getAllRelSegAttrs();
	
    List<RelSegAttr> getRelSegAttrsForRelTypeno(int relTypeno);

    RelSegAttr getRelSegAttrForRelAttrCode(String relAttrCode);

	List<RelType> getAllRelTypes();

	RelType getRelType(int relTypeno);
	
	RelType getRelType(String relTypeCode);
	
	boolean isAnyRelTypeHistoryEnabled();

	List<CvwHead> getAllCvwHeads();

	CvwHead getCvwHead(String cvwName);

	CvwHead getCvwHeadForCvwRecno(final int cvwRecno);

	/**
	 * Returned as a Set, so each entity type number appears at most once.
	 */
	Set<Integer> getCvwEnttypenos(String cvwName);
	
	String getTskTypeForTskTypeno(int tskTypeno);
	
	String getTskKindForTskTypeno(int tskTypeno);
	
	int getTskTypenoForTskType(String tskType);

	List<Integer> getTskTypenosForTskKind(String tskKind);
	
	int getTskStatnoForTskStat(String tskStat);
	
	String getTskStatForTskStatno(int tskStatno);

	/**
	 * The resolved flag is passed as a String rather than a boolean.
	 */
	List<Integer> getTskStatnosForTskIsResolved(String isResolved);

	MemType getMemTypeForMemTypeno(int memTypeno);

	EntType getEntType(String entTypeCode);

	EntType getEntType(int entTypeno);

	EvtDest getEvtDest(int evtDestRecno);

	List<EvtDest> getAllEvtDests();
	
	List<EvtList> getAllEvtLists();
	
	/**
	 * EvtList rows can be read all at once, by entity type, or by entity type together with event type.
	 */
	List<EvtList> getEvtLists(int entTypeno, int evtTypeno);
	
	List<EvtList> getEvtLists(int entTypeno);
	
	EvtType getEvtTypeForEvtTypeno(int evtTypeno);

	EvtType getEvtTypeForEvtType(String evtType);
	
	/**
	 * Returns a boxed Integer, unlike the int lookups around it; unboxing a null result would
	 * throw NullPointerException.
	 */
	Integer getMemTypenoForEntTypeno(int entTypeno);

	IxnHead getIxnHead(String ixnCode);
	
	IxnHead getIxnHead(int ixnRecno);
    
    List<MemberType> getMemberTypes();

    Map<String,Segment> getSegments();

    int getSegRecnoForSegCode(String segCode);
    
    /**
     * Takes a boxed Integer while getSegRecnoForSegCode returns a plain int, so passing null is
     * possible here.
     */
    String getSegCodeForSegRecno(Integer segRecno);
    
    RelationshipType getRelationshipType(int relTypeno);
    
    /**
     * Unlike getCvwMeta in MetadataMetaStore, this one also takes an entity type code.
     */
    CvwMeta getCvwMeta(String cvwName, String entTypeCode);

    UsrHead getUsrHeadForUsrLogin(String userId);

    UsrHead getUsrHeadForUsrRecno(int usrRecno);

    GrpHead getGrpHeadForGrpName(String groupName);
    
    GrpHead getGrpHeadForGrpRecno(int grpRecno);
    
    List<GrpXapp> getGrpXappForGrpRecno(int grpRecno);

    List<GrpXcvw> getGrpXcvwForGrpRecno(int grpRecno);

    List<GrpXixn> getGrpXixnForGrpRecno(int grpRecno);

    List<GrpXseg> getGrpXsegForGrpRecno(int grpRecno);
    
    /**
     * The login is passed as a separate key next to the row itself; addGrpHead does the same with
     * the group name.
     */
    void addUsrHead(String usrLogin, UsrHead usrHead);
    
    void addGrpHead(String grpName, GrpHead grpHead);
    
    Group getGroupForGrpRecno(int grpRecno);

	/**
	 * The final modifiers only stop an implementation from reassigning the parameters.
	 */
	boolean isHandlerRegistered(final CallbackType callbackType, final IxnType ixnType);

	TagTypeBean getTagTypeBean(int tagTypeno);

	Collection<TagTypeBean> getTagTypeBeans(); 
	
	SrcHead getSrcHead(int srcRecno);
	
	int getSrcRecno(String srcCode);
	
    String getSrcCodeForSrcRecno(int srcRecno);
	
	ClusterCfg getClusterCfg(int clusterCfgno);
	
	ClusterCfg getClusterCfg(String clusterCfgName);
	
	/**
	 * Returns a list for one node type, while the two other ClusterCfg lookups return a single
	 * row.
	 */
	List<ClusterCfg> getClusterCfgListByType(NodeType nodeType);

}
