package com.cyrelor.hub.relationship;

import com.cyrelor.hub.engine.logic.base.BaseLogic;
import com.cyrelor.hub.model.EntityType;
import com.cyrelor.hub.model.MemberType;
import com.cyrelor.hub.model.RelationshipSide;
import com.cyrelor.hub.model.RelationshipType;
import com.cyrelor.hub.relationship.orm.executor.CompositeMember;
import com.cyrelor.hub.relationship.orm.executor.RelationshipServiceExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.EntXeia;
import madison.mpi.MemRow;
import madison.mpi.MemRowList;
import madison.mpi.RelLink;
import madison.mpi.RelXtsk;
import madison.mpi.RowIterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Works out relationship links and tasks for one entity queue record, or clears them when the work
 * code is a drop.
 */
public class RelLinker extends BaseLogic
{
	public static final String copyright = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	
	/**
	 *  Logging facility
	 */
	private static Log log = LogFactory.getLog(RelLinker.class);

	private RelationshipService m_relService = null;
	
	/**
	 * Setter to set relationship service 
	 * 
	 * @param relService
	 */
	
	public void setRelService(RelationshipService relService)
	{
		m_relService = relService;
	}
	
	/**
	 * Getter to get relationship service 
	 * 
	 * @return RelationshipService
	 */
	
	protected RelationshipService getRelService()
	{
		return m_relService;
	}
	
	/**
	 *  Obtain member type given source record number.
	 * 
	 * @param memberTypeList
	 * @param srcRecno
	 * 
	 * @return member type, or null if none contains the source
	 */
		
	protected MemberType getMemberType(List<MemberType> memberTypeList, int srcRecno)
	{
		// The first member type in list order that contains the source wins.
		for (MemberType memberType : memberTypeList) {
			if (memberType.containsSource(srcRecno))
				return memberType;
		}
		return null;
	}
	
	/**
	 * Process entity queue record.
	 * 
	 * @param relLinkerData
	 * 
	 * @return true if linking completed successfully
	 */
	public boolean execute(
			RelLinkerData relLinkerData )
		{
		
		// Stays false if any step below throws; the audit in the finally block is still logged.
		boolean success = false;
		
		List<MemberType> memberTypeList = relLinkerData.getCache().getMemberTypes();
		String entity = relLinkerData.getEntityType();
		long memRecno = relLinkerData.getEntIque().getMemRecno();
		int srcRecno = relLinkerData.getEntIque().getSrcRecno();
		MemberType memberType = getMemberType(memberTypeList, srcRecno);
		EntityType entityType = memberType.getEntityType(entity);
        boolean result = false;
        List<RelXtsk> tasks = new ArrayList<RelXtsk>();
        Map<RelationshipType, Map<Long, Integer>> relTypeLinkCounts = new HashMap<RelationshipType, Map<Long, Integer>>();
        RelLinkerCache rlCache = new RelLinkerCache(relLinkerData.getCache(), this);
        if(log.isTraceEnabled()) {
        	log.trace(new StringBuilder("---------------- RelLinker entered memrecno=").append(memRecno).toString());
        	log.trace(new StringBuilder("Processing work code ").append(relLinkerData.getEntIque().getWrkCode()).toString());
        }
        try {
			List<CompositeMember> memRecnoSrcRecnoList;
	        // The work code must be non-empty. A first character of 'X' marks a drop; anything
	        // else is a normal update.
	        if (relLinkerData.getEntIque().getWrkCode().charAt(0) != 'X')
	        {
	        	
	        	// Not a drop: process the queued member only.
	    		memRecnoSrcRecnoList = new ArrayList<CompositeMember>();
	    		memRecnoSrcRecnoList.add(new CompositeMember(srcRecno, memRecno));
	    		// store entity with the most current record for this member in cache
	    		if(rlCache!=null) {
	    			List<Long> cacheCurrentEntRecnoList = rlCache.getEntRecnoList(entityType.getEntityTypeNumber(), memRecno);
		    		// Also include the previous entities of members that moved.
		    		List<Long> cacheOldEntRecnoList = getOldEntityRecnoList(entityType, relLinkerData);
		    		// A new list, so the old recnos are appended without altering the list the
		    		// cache returned.
		    		List<Long> cacheEntRecnoList = new ArrayList<Long>(cacheCurrentEntRecnoList);
		    		if(cacheOldEntRecnoList!=null && !cacheOldEntRecnoList.isEmpty())
		    			cacheEntRecnoList.addAll(cacheOldEntRecnoList);
		    		
		    		// Load the cache for records with these entity recnos.
		    		rlCache.fillCacheForEntities(entityType.getEntityTypeNumber(), cacheEntRecnoList);
	    		}
	        }
			// Drop processing.
	        else
	        {
	        	long entRecno = relLinkerData.getEntIque().getEntRecno();
	        	
	        	// Lookup the list of members that are still active.
	        	memRecnoSrcRecnoList = getMemRecnoSrcRecnoList(relLinkerData, entityType, entRecno);
	        	
	        	// 1 - Delete the member's tasks for each relationship of the entity type;
	        	// with no active members left, the entity drop is processed as well.
	    		boolean processEntDrop = memRecnoSrcRecnoList.isEmpty();
	    		// Results are OR-ed, so one step reporting true makes the whole run report true.
	    		result |= processWrkCodeMemDrop(relLinkerData, entityType, entRecno, memRecno, srcRecno, processEntDrop);
	    		
	    		// 2 - We now update the work code to U on the work queue.
	    		relLinkerData.getEntIque().setWrkCode("U");
	    		
	    		// 3 - Clear the list so no rule processing follows for the drop.
	    		memRecnoSrcRecnoList.clear();
	        }

	        // Update the memrecno and srcrecno being processed on the queue record.
			for (CompositeMember memRecnoSrcRecno : memRecnoSrcRecnoList) {
				// The queue record is updated before rule processing because getNewEntityRecnoList
				// reads the member recno from it to skip that member's own rows.
				memRecno = memRecnoSrcRecno.getMemRecno();
				srcRecno = memRecnoSrcRecno.getSrcRecno();
				relLinkerData.getEntIque().setMemRecno(memRecno);
				relLinkerData.getEntIque().setSrcRecno(srcRecno);
				if(log.isTraceEnabled()) {
	        		log.trace(new StringBuilder("entType [").append(entity).
	        				append("], memRecno [").
	        				append(memRecno).
	        				append("], srcRecno [").
	        				append(srcRecno).
	        				append("], process LEFT").
	        				toString());
	        	}
				// LEFT runs before RIGHT. Both sides, and every member in the loop, share the same
				// tasks list and link-count map.
				for(Object relationship:entityType.getRelationshipLeft())
					result |= processRules(relLinkerData, rlCache, memRecno, (RelationshipType)relationship, RelationshipSide.LEFT, tasks, relTypeLinkCounts);
	        	if(log.isTraceEnabled()) {
	        		log.trace(new StringBuilder("entType [").append(entity).
	        				append("], memRecno [").
	        				append(memRecno).
	        				append("], srcRecno [").
	        				append(srcRecno).
	        				append("], process RIGHT").
	        				toString());
	        	}
				for(Object relationship:entityType.getRelationshipRight())
					result |= processRules(relLinkerData, rlCache, memRecno, (RelationshipType)relationship, RelationshipSide.RIGHT, tasks, relTypeLinkCounts);
				// Multi-side tasks are added only after both sides have filled the link counts,
				// and before the tasks are saved.
				getRelService().addMultiSideRelationshipTasks(relLinkerData, relTypeLinkCounts, tasks);
				relLinkerData.addTaskCnt(tasks.size());
				result |= getRelService().saveNewTasks(relLinkerData, tasks);
			}
			
			relLinkerData.setNewTasks(result);
			success = true;
        } finally {
        	logAudit(relLinkerData);
        }
		
    	return success;
    	
	}

	/**
	 * Drop processing for work code X.
	 * Deletes the member's tasks for each relationship of the entity type and,
	 * when processEntDrop is set, processes the entity drop for each of those
	 * relationships on the side(s) the entity type takes part in.
	 */
	protected boolean processWrkCodeMemDrop(RelLinkerData relLinkerData, 
			EntityType entityType, 
			long entRecno, 
			long memRecno, 
			int srcRecno, 
			boolean processEntDrop) {
		boolean result = false;
		// A set, so a relationship type listed on both sides has its member tasks deleted only
		// once.
		Set<RelationshipType> relationshipTypes = new HashSet<RelationshipType>();
		for(Object relationship:entityType.getRelationshipLeft())
			relationshipTypes.add((RelationshipType)relationship);
		for(Object relationship:entityType.getRelationshipRight())
			relationshipTypes.add((RelationshipType)relationship);
		for(RelationshipType relationshipType:relationshipTypes)
			result |= processMemDrop(relLinkerData, memRecno, relationshipType);
		if (processEntDrop)
		{
			for(RelationshipType relationshipType:relationshipTypes) {
				// Determine which side of the relationship we are on.
				List<String> sides = new ArrayList<String>();
				// When both ends have the same entity type, the dropped entity may sit on either
				// side, so all of L, R and B are passed. If neither end matches, sides stays empty
				// and no links are looked up.
				if (relationshipType.getEntityTypeLeft().getEntityTypeNumber() ==
					relationshipType.getEntityTypeRight().getEntityTypeNumber())
				{
					sides.add("L");
					sides.add("R");
					sides.add("B");
				}
				else if (relationshipType.getEntityTypeLeft().getEntityTypeNumber() ==
						entityType.getEntityTypeNumber())
				{
					sides.add("L");
				}
				else if (relationshipType.getEntityTypeRight().getEntityTypeNumber() ==
						entityType.getEntityTypeNumber())
				{
					sides.add("R");
				}
				result |= processEntDrop(relLinkerData, entRecno, relationshipType, sides);
			}
			return result;
		}
        return result;
	}
		
	/**
	 * Process rules for a given relationship type and side
	 */
	protected boolean processRules(
			RelLinkerData relLinkerData,
			RelLinkerCache rlCache,
			long memRecno, 
			RelationshipType relationship, 
			RelationshipSide side,
			List<RelXtsk> tasks,
			Map<RelationshipType, Map<Long, Integer>> relTypeLinkCounts) {
		// The entity type is taken from the side being processed, not from the queued record.
		EntityType entityType = side==RelationshipSide.LEFT?relationship.getEntityTypeLeft():relationship.getEntityTypeRight();
		List<Long> currentEntRecnoList = rlCache.getEntRecnoList(entityType.getEntityTypeNumber(), memRecno);
		if(log.isTraceEnabled()) {
			log.trace(relLinkerData + ", memRecno [" + memRecno + "], currentEntRecnos " + currentEntRecnoList);
		}
		List<Long> newEntRecnoList = getNewEntityRecnoList(entityType, relLinkerData);
		List<Long> oldEntRecnoList = getOldEntityRecnoList(entityType, relLinkerData);
		// New recnos go into the current list itself, so processRelationship sees current plus
		// new. Old recnos go only into entRecnoList, which is used to look up existing links.
		if(newEntRecnoList!=null && !newEntRecnoList.isEmpty())
			currentEntRecnoList.addAll(newEntRecnoList);
		List<Long> entRecnoList = new ArrayList<Long>(currentEntRecnoList);
		if(oldEntRecnoList!=null && !oldEntRecnoList.isEmpty())
			entRecnoList.addAll(oldEntRecnoList);
		List<RelLink> oldLinkList = getRelService().getExistingLinks(relLinkerData, relationship, side, entRecnoList);
		relLinkerData.addOldLinkCnt(oldLinkList.size());
		Set<RelationshipLink> newLinks = null;
		// A relationship with implicit flag 'N' and no rules keeps its existing links as the new
		// set. Otherwise getNewLinks rebuilds the set from the rules and may add tasks.
		if(relationship.getIsImplicit()=='N' && relationship.getRules().isEmpty()) {
			// Just pour the old into the new
			newLinks = getRelService().getLightweightRelLinks(relationship, oldLinkList);
		} else {
			newLinks = new HashSet<RelationshipLink>();
			getRelService().getNewLinks(relLinkerData, rlCache, relationship, side, entRecnoList, newLinks, tasks);
		}
		boolean result = getRelService().processRelationship(relLinkerData, rlCache, currentEntRecnoList, oldEntRecnoList, newLinks, oldLinkList, relationship, side, tasks, relTypeLinkCounts, false);
		// Counted after processRelationship, which receives the same set.
		relLinkerData.addNewLinkCnt(newLinks.size());
		return result;
	}
		
	/**
	 * Retrieve the entity recno list for entities added during the process.
	 * The method will check the return rows to determine if there is a member
	 * that is now associated with a different entity.
	 * The current entity for this member is added to the list.
	 */
	protected List<Long> getNewEntityRecnoList(
			EntityType entityType, 
			RelLinkerData relLinkerData) {
		List<Long> newEntRecnoList = new ArrayList<Long>();
		long memRecno = relLinkerData.getEntIque().getMemRecno();
		MemRowList memRowList = relLinkerData.getEntOutRowList();
		RowIterator rowIter = memRowList.rows();
		while (rowIter.hasMoreRows())
		{
			MemRow row = (MemRow) (rowIter.nextRow());
			// Only ENTXEIA rows carry member-to-entity assignments. The match ignores case.
			if (row.getRowSegCode().compareToIgnoreCase("ENTXEIA")==0)
			{
				EntXeia entXeia = (EntXeia)row;
				long xeiaMemRecno = entXeia.getMemRecno();
				long xeiaEntRecno = entXeia.getSupEntRecno();
				// Skips duplicates and the queued member's own rows. Example: queued member 10
				// with rows (mem 10, ent 100), (mem 11, ent 200), (mem 12, ent 200) gives [200].
				if (!newEntRecnoList.contains(xeiaEntRecno))
					if(memRecno!=xeiaMemRecno)
						newEntRecnoList.add(xeiaEntRecno);
			}
		}
		return newEntRecnoList;
	}
	
	/**
	 * Retrieve the entity recno list for entities deleted during the process.
	 * The method will check the return rows to determine if there is a member
	 * that is now associated with a different entity.
	 * The previous entity for this member is added to the list.
	 */
	protected List<Long> getOldEntityRecnoList(
			EntityType entityType, 
			RelLinkerData relLinkerData) {
		List<Long> oldEntRecnoList = new ArrayList<Long>();
		MemRowList memRowList = relLinkerData.getEntOutRowList();
		RowIterator rowIter = memRowList.rows();
		while (rowIter.hasMoreRows())
		{
			MemRow row = (MemRow) (rowIter.nextRow());
			if (row.getRowSegCode().compareToIgnoreCase("ENTXEIA")==0)
			{
				EntXeia entXeia = (EntXeia)row;
				long xeiaPrevEntRecno = entXeia.getPrevEntRecno();
				// A previous recno of 0 means no earlier entity and is left out. Unlike the new
				// list, rows for the queued member are included.
				if (xeiaPrevEntRecno!=0 && !oldEntRecnoList.contains(xeiaPrevEntRecno))
						oldEntRecnoList.add(xeiaPrevEntRecno);
			}
		}
		return oldEntRecnoList;
	}
	/**
	 * Find the members (srcrecno, memrecno) still belonging to this entity recno.
	 * This method is used during drop processing.
	 */
	protected List<CompositeMember> getMemRecnoSrcRecnoList(
			RelLinkerData data, EntityType entityType, long entRecno
			) {
		// Takes the entity type name, not its number.
		return getPersistenceExecutor(RelationshipServiceExecutor.class).
			getMemRecnoSrcRecnoList(entityType.getEntityType(), entRecno);
	}
		
	/**
	 * Process the drop of a member
	 * 
     * Deletes tasks for a given relationship and dropped member memrecno.
	 */
	protected boolean processMemDrop(RelLinkerData relLinkerData, long memRecno, RelationshipType relationship) {
		if (log.isTraceEnabled())
			log.trace(new StringBuilder("processMemDrop: memRecno [").
					append(memRecno).
					append("], relType [").
					append(relationship.getRelationshipType()).
					append("]").
					toString());
		
		return getRelService().deleteMemberRelXtsks(relLinkerData, memRecno, relationship);
	}
		
	/**
	 * Process the drop of an entity
	 * 
     * Deletes tasks for a given relationship and dropped entity recno,
     * then deletes the existing RelLinks of that entity on the given sides.
	 */
	protected boolean processEntDrop(RelLinkerData relLinkerData, long entRecno, RelationshipType relationship, Collection<String> sides) {
    	// Always returns true, whether or not any links were deleted.
    	if (log.isTraceEnabled())
    		log.trace(new StringBuilder("processEntDrop: entRecno [").
    				append(entRecno).
    				append("], relType [").
    				append(relationship.getRelationshipType()).
    				append("], sides ").
    				append(sides).toString());
    	
    	// delete the obsolete tasks
    	List<Long> entRecnoList = new ArrayList<Long>();
    	// Single-element list because the service calls take lists of recnos.
    	entRecnoList.add(entRecno);
    	RelationshipService relService = getRelService();
    	// Tasks are deleted before the links they may refer to.
    	relService.deleteEntityRelXtsks(relLinkerData, entRecnoList, relationship, sides);
    	
    	// delete the orphaned entity-entity links
    	
    	// collect the candidate links
    	List<RelLink> relLinks = new ArrayList<RelLink>();
    	// "B" asks for both sides, so either check accepts it.
    	if (sides.contains("L") || sides.contains("B"))
    		relLinks.addAll(relService.getExistingLinks(relLinkerData, relationship, RelationshipSide.LEFT, entRecnoList));
    	if (sides.contains("R") || sides.contains("B"))
    		relLinks.addAll(relService.getExistingLinks(relLinkerData, relationship, RelationshipSide.RIGHT, entRecnoList));
    	if(!relLinks.isEmpty()) {
    		List<Long> deleteLinkList = new ArrayList<Long>();
    		for(RelLink relLink:relLinks)
    			deleteLinkList.add(relLink.getRelLinkno());
    		if(log.isTraceEnabled()) {
    			log.trace(new StringBuilder("processEntDrop: relationship [").
    				append(relationship.getRelationshipName()).
    				append("], sides ").
    				append(sides).
    				append(", deleting relLinknos ").
    				append(deleteLinkList).
    				toString());
    		}
    		relService.deleteRelLinks(relLinkerData, deleteLinkList);
    		return true;
    	}
    	return true;
	}
}
