package com.cyrelor.hub.engine.auth;

import com.cyrelor.hub.engine.Engine;
import com.cyrelor.hub.engine.logic.AuthData;
import com.cyrelor.hub.engine.orm.executor.BaseLogicExecutor;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.system.MPIJNI;
import com.cyrelor.orm.BasePersistenceLogic;
import com.cyrelor.orm.criteria.Operator;
import com.cyrelor.orm.criteria.SegmentValueCriteria;
import com.cyrelor.orm.executor.AudHeadExecutor;
import com.cyrelor.orm.executor.GrpHeadExecutor;
import com.cyrelor.orm.executor.UsrHeadExecutor;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import madison.mpi.AudHead;
import madison.mpi.GrpHead;
import madison.mpi.IxnType;
import madison.mpi.UsrHead;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

public class EngineAuthPersistenceLogic extends BasePersistenceLogic<SqlSessionFactory, SqlSession> {

  public static final String copyright = "Licensed Materials -- Property of IBM\n" + "(c) Copyright IBM Corp. 2013, 2014\n" +
      "US Government Users Restricted Rights - Use, duplication " + "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  private static final Log log = LogFactory.getLog( EngineAuthPersistenceLogic.class );

  /**
   * 
   * given a usrlogin and groups[], return the corresponding usrhead and grphead records from the metadata cache
   * or the usrhead and grphead tables.  If the user does not exist, create a usrhead record for it.
   * Groups that cannot be found are left out.
   * The segment version is incremented if a usrhead record was created.
   * 
   * @param authUsrLogin user login
   * @param authUsrGroups user groups
   * @param metadataCache metadata cache
   * @param engine engine
   * @param ctxP ctxP
   * @return a completed AuthData
   */  
  public AuthData persistAuthData(String authUsrLogin, String[] authUsrGroups, MetadataCache metadataCache, Engine engine, long ctxP) {

    boolean createdUsrHead = false;
    boolean createdGrpHead = false;
    AudHead audHead = null;
    // A null login throws NullPointerException here. Only the trimmed login is looked up and
    // stored, so " bob" and "bob" resolve to the same usrhead record.
    authUsrLogin = authUsrLogin.trim();
    UsrHead usrHead = metadataCache.getUsrHeadForUsrLogin(authUsrLogin);
    if (usrHead != null) {
    	if (log.isTraceEnabled()) 
    		log.trace("User " + authUsrLogin + " found in the metadata cache");
    }
    else {
    	// get the usrhead table
    	UsrHeadExecutor usrHeadExecutor = this.getPersistenceExecutor(UsrHeadExecutor.class);
    	// get the user's usrhead record
    	SegmentValueCriteria usrHeadCriteria = new SegmentValueCriteria( UsrHead.class.getSimpleName( ) );
    	usrHeadCriteria.addConjunction("usrLogin", Operator.EQ,  authUsrLogin);
    	usrHead = usrHeadExecutor.getWithCriteria(usrHeadCriteria);

    	if (usrHead == null) {
    		if (log.isTraceEnabled()) 
    			log.trace("Attempting to add new usrhead table entry " + authUsrLogin);
    		// The audit header is only built when a record must be created, so a user found in the
    		// cache or table writes no audit row.
    		if (audHead == null)
    			audHead = newAudHead(engine, ctxP);
    		usrHead = new UsrHead();
    		usrHead.setCaudRecno(audHead.getAudRecno());
    		usrHead.setMaudRecno(audHead.getAudRecno());
    		usrHead.setRecStat("A");
    		// The long sequence value is cast to int, so only its low 32 bits are kept.
    		usrHead.setUsrRecno((int) engine.getNextSeqNum(ctxP, "usrrecno"));
    		usrHead.setUsrLogin(authUsrLogin);
    		// Users created on this path are marked external.
    		usrHead.setIsExternal("Y");
    		usrHeadExecutor.create(usrHead);
    		createdUsrHead = true;
    		if (log.isTraceEnabled()) 
    			log.trace("Successfully added new usrhead table entry " + authUsrLogin + ". usrRecno=" + usrHead.getUsrRecno());
    	}
    	else {
    		if (log.isTraceEnabled())
    			log.trace("User " + authUsrLogin + " found in the usrhead table");
    	}
    }
    
    // get the user's groups
    Set<GrpHead> grpHeadList = new HashSet<GrpHead>(); 
    if (authUsrGroups != null) {
    	for (String usrGroup : authUsrGroups) {
    		// A null entry in the groups array throws NullPointerException.
    		usrGroup = usrGroup.trim();
    		// find the group in the metadata cache first
    		GrpHead grpHead = metadataCache.getGrpHeadForGrpName(usrGroup);
        if (grpHead != null) {
        	if (log.isTraceEnabled())
        		log.trace("Group " + grpHead.getGrpName() + " found in the metadata cache");
        }
        else {
        	// get the grphead table
        	SegmentValueCriteria grpHeadCriteria = new SegmentValueCriteria( GrpHead.class.getSimpleName( ) );
        	grpHeadCriteria.addConjunction("grpName", Operator.EQ,  usrGroup);
        	// find the group in the grphead table
        	GrpHeadExecutor grpHeadExecutor = this.getPersistenceExecutor(GrpHeadExecutor.class);
        	grpHead = grpHeadExecutor.getWithCriteria(grpHeadCriteria);
        	if (grpHead != null) {
        		if (log.isTraceEnabled())
        			log.trace("Group " + grpHead.getGrpName() + " found in the grphead table");
        	}
        }
        // Groups found neither in the cache nor in the grphead table are dropped without error.
        // The result may therefore be an empty set.
        if (grpHead != null)
        	// add the valid groups to the list of groups to return
        	grpHeadList.add(grpHead);
    	}
    }
    // if anything new was created, increment their version numbers
    if (createdUsrHead || createdGrpHead) {
    	// The audit row is written after the usrhead record so it can carry the new user's
    	// usrRecno.
    	if (audHead != null) {
    		audHead.setUsrRecno(usrHead.getUsrRecno());
    		AudHeadExecutor audHeadExecutor = this.getPersistenceExecutor(AudHeadExecutor.class);
    		audHeadExecutor.create(audHead);
    	}
      // The USRHEAD segment version is raised only when a user record was created in this call.
      if (createdUsrHead)
      	this.getPersistenceExecutor(BaseLogicExecutor.class).incrementSegVernoForSegment(metadataCache.getSegRecnoForSegCode("USRHEAD"));
      if (createdGrpHead)
      	this.getPersistenceExecutor(BaseLogicExecutor.class).incrementSegVernoForSegment(metadataCache.getSegRecnoForSegCode("GRPHEAD"));
    }
    // usrHead is never null here: it was found or has just been created.
    return new EngineAuthData(usrHead, grpHeadList);
  }

  // the audHead is used to track any new User and Group creations during external authentication processing.
  private AudHead newAudHead(Engine engine, long ctxP) {
  	// Audit time and event time share one timestamp.
  	Date now = new Date(System.currentTimeMillis());
  	AudHead audHead = new AudHead();
  	// Audit record numbers come from MPIJNI using ctxP, not from getNextSeqNum.
  	audHead.setAudRecno(MPIJNI.getNextAudRecno(ctxP));
  	audHead.setAudSeqno(0);
  	// The audit row is recorded under the DICPUT interaction number.
  	audHead.setIxnRecno(IxnType.DICPUT.toInt());
  	audHead.setAudCtime(now);
  	audHead.setEvtCtime(now);
  	audHead.setEvtTypeno(0);
  	audHead.setEvtInitiator(null);
  	audHead.setEvtLocation(null);
  	return audHead;
	}

}
