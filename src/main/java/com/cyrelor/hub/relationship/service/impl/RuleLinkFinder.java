package com.cyrelor.hub.relationship.service.impl;

import com.cyrelor.hub.engine.logic.base.BaseLogic;
import com.cyrelor.hub.model.EntityType;
import com.cyrelor.hub.model.RelationshipRule;
import com.cyrelor.hub.model.RelationshipSide;
import com.cyrelor.hub.model.RelationshipType;
import com.cyrelor.hub.relationship.RelLinkerCache;
import com.cyrelor.hub.relationship.orm.executor.RelationshipServiceExecutor;
import com.cyrelor.orm.criteria.Operator;
import com.cyrelor.orm.criteria.SegmentValueCriteria;
import com.cyrelor.orm.executor.MemHeadExecutor;
import com.cyrelor.orm.executor.MemQrydExecutor;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import madison.mpi.MemHead;
import madison.mpi.MemQryd;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Determine which entities in the HUB database are linked by this rule.
 * 
 * There are three strategies, chosen by which query roles have been specified:
 * 
 * <b>queryRoleThisSide == 0.</b>
 * The member id numbers of this side's members are matched against the query
 * values of the other side's members.
 * 
 * <b>queryRoleOtherSide == 0.</b>
 * The query values of this side's members are matched against the member id
 * numbers of the other side's members.
 *
 * <b>Both query roles set.</b>
 * The linked members of this side's members are looked up through the
 * RelationshipServiceExecutor.
 * 
 * Reference side members that don't resolve to a member on the other side are
 * reported by adding their memrecno to the badMembers set.
 */
class RuleLinkFinder extends LinkFinder {
	private static Log log = LogFactory.getLog(RuleLinkFinder.class);
	
	private RelationshipRule rule;
	private int srcRecnoThisSide;
	private int srcRecnoOtherSide;
	/**
	 * A query role of 0 marks that side as having no role and selects the strategy used.
	 */
	private int queryRoleThisSide;
	private int queryRoleOtherSide;
	
	/**
	 * Collects reference side members that have query values but don't
	 * resolve to a member on the other side. May be null.
	 */
	private Set<Long> badMembers;
	

	/**
	 * The source numbers limit which members are used on each side; the query roles pick the
	 * strategy.
	 */
	public RuleLinkFinder(RelLinkerCache relLinkerCache, 
				BaseLogic baseLogic,
				RelationshipType relationship,
				RelationshipSide side,
				RelationshipRule rule,
				EntityType entityTypeThisSide,
				EntityType entityTypeOtherSide,
				int srcRecnoThisSide,
				int srcRecnoOtherSide,
				int queryRoleThisSide,
				int queryRoleOtherSide) {		
		super(relLinkerCache, baseLogic, relationship, side, entityTypeThisSide,
			entityTypeOtherSide);
		this.rule = rule;
		this.srcRecnoThisSide = srcRecnoThisSide;
		this.srcRecnoOtherSide = srcRecnoOtherSide;
		this.queryRoleThisSide = queryRoleThisSide;
		this.queryRoleOtherSide = queryRoleOtherSide;
	}


	/**
	 * Find all links resulting from the given list of
	 * entities, based on this rule.
	 */
	public Set<Link> findAllLinksFromRule(Collection<Long> entrecnos, Set<Long> badMembers) {
		Set<Link> result = new HashSet<Link>();
		// Held on the instance for the whole call, so each call replaces the previous set; null
		// turns reporting off.
		this.badMembers = badMembers;

		for(Long entrecno: entrecnos) {
			result.addAll(findLinksFromRule(entrecno));
		}

		return result;
	}

	/**
	 * Picks one of three strategies for each entity; the trace text is built only when trace
	 * logging is on.
	 */
	private Set<Link> findLinksFromRule(long entrecno) {
		if (log.isTraceEnabled()) {
			log.trace(new StringBuilder()
				.append("findLinksFromRule: relationship='")
				.append(relationship.getRelationshipName())
				.append("' rule=")
				.append(rule)
				.append(" side=")
				.append(side)
				.append(" entrecno=")
				.append(entrecno)
				.toString());
		}
		
		// pick the strategy by the query roles that are set
		if (queryRoleThisSide == 0) {
			// Checked first, so when both roles are 0 this strategy runs with queryRoleOtherSide
			// 0.
			return findLinksFromOtherSideQueryValues(entrecno);
		} else if (queryRoleOtherSide == 0) {
			return findLinksFromThisSideQueryValues(entrecno);
		} else {
			return findLinksFromBothSidesQueryValues(entrecno);
		}
		
	}

	/**
	 * Matches id numbers of this side's members from srcRecnoThisSide against query values of
	 * other side members from srcRecnoOtherSide.
	 */
	private Set<Link> findLinksFromOtherSideQueryValues(long entrecno) {
		Set<Link> result = new HashSet<Link>();
		if (log.isTraceEnabled()) {
			log.trace("findLinksFromOtherSideQueryValues");
		}
		
		// for all this side source members, get all other side members
		for(Long memrecnoThisSide: getMembersInEntityFromSource(
			entityTypeThisSide.getEntityTypeNumber(), 
			entrecno,
			srcRecnoThisSide)) {
	
			// get member id number
			String memidnum = getMemIdnumForMember(memrecnoThisSide);
			// A member with no MEMHEAD row has no id number to match and is skipped.
			if (memidnum == null) {
				continue;
			}
			if (log.isTraceEnabled()) {
				log.trace(new StringBuilder()
					.append("memrecnoThisSide=")
					.append(memrecnoThisSide)
					.append(" memidnum=")
					.append(memidnum)
					.toString());
			}
			
			// now find all other side members matching that query value and source
			Set<Long> memrecnosOtherSide =
				getMembersForQueryValue(
					memidnum, 
					queryRoleOtherSide, 
					srcRecnoOtherSide);
			for(Long memrecnoOtherSide: memrecnosOtherSide) {
				if (log.isTraceEnabled()) {
					log.trace(new StringBuilder()
						.append("found memrecnoOtherSide=")
						.append(memrecnoOtherSide)
						.append(" memidnum=")
						.append(getMemIdnumForMember(memrecnoOtherSide))
						.toString());
				}
				
				// get entity of that member
				Long entRecnoOtherSide =
					getEntityForMember(
						entityTypeOtherSide.getEntityTypeNumber(),
						memrecnoOtherSide);
				// A matching member in no entity of the other type gives no link.
				if (entRecnoOtherSide == null) {
					// no link found
					continue;
				}
				
				// Link orders the pair by side; repeats from several members collapse in the set.
				result.add(new Link(entrecno, entRecnoOtherSide));
			}
		}
		
		return result;
	}

	/**
	 * Resolves each query value of this side's members to an other side member by id number within
	 * srcRecnoOtherSide.
	 */
	private Set<Link> findLinksFromThisSideQueryValues(long entrecno) {
		Set<Link> result = new HashSet<Link>();
		if (log.isTraceEnabled()) {
			log.trace("findLinksFromThisSideQueryValues");
		}

		// get all members for this entity linked from this source
		for(Long memrecnoThisSide: getMembersInEntityFromSource(
				entityTypeThisSide.getEntityTypeNumber(),
				entrecno,
				srcRecnoThisSide)) {

			// get query values for the given member
			Set<String> qryVals =
				getQueryValuesForMember(
					memrecnoThisSide,
					queryRoleThisSide);

			// Null only when the executor gives no list; an empty result gives an empty set, so
			// nothing is linked or reported.
			if (qryVals == null) {
				// nothing found - can't be hooked up to anything
				continue;
			}

			for(String qryVal: qryVals) {
				if (log.isTraceEnabled()) {
					log.trace(new StringBuilder()
						.append("memrecnoThisSide=")
						.append(memrecnoThisSide)
						.append(" memidnum=")
						.append(getMemIdnumForMember(memrecnoThisSide))
						.append(" qryval=")
						.append(qryVal)
						.toString());
				}
				
				// dereference the qryVal into a member
				Long memrecnoOtherSide =
					getMemberByMemIdnum(
						qryVal,
						srcRecnoOtherSide);

				// A value that names no member in srcRecnoOtherSide yields no link.
				if (memrecnoOtherSide == null) {

					// bad member if this side is the ref side of the relationship
					if (rule.isRef(side)) {
						addBadMember(memrecnoThisSide);
					}
					
					continue;
				}
				
				if (log.isTraceEnabled()) {
					log.trace(new StringBuilder()
						.append("found memrecnoOtherSide=")
						.append(memrecnoOtherSide)
						.append(" memidnum=")
						.append(getMemIdnumForMember(memrecnoOtherSide))
						.toString());
				}

				// dereference the memrecno into an entRecno
				Long entrecnoOtherSide =
					getEntityForMember(
						entityTypeOtherSide.getEntityTypeNumber(),
						memrecnoOtherSide);

				if (entrecnoOtherSide == null) {
					// no link found
					continue;
				}

				result.add(new Link(entrecno, entrecnoOtherSide));

			}
		}

		return result;
	}

	/**
	 * Follows member links stored for the two query roles; for a peer relationship it drops links
	 * to the member itself and to its own entity.
	 */
	private Set<Link> findLinksFromBothSidesQueryValues(
		long entrecno) {
		Set<Link> result = new HashSet<Link>();
		if (log.isTraceEnabled()) {
			log.trace("findLinksFromBothSidesQueryValues");
		}

		// get all members for this entity linked from this source
		for(Long memrecnoThisSide: getMembersInEntityFromSource(
			entityTypeThisSide.getEntityTypeNumber(), 
			entrecno,
			srcRecnoThisSide)) {
			
			if (log.isTraceEnabled()) {
				log.trace(new StringBuilder()
					.append("memrecnoThisSide=")
					.append(memrecnoThisSide)
					.append(" memidnum=")
					.append(getMemIdnumForMember(memrecnoThisSide))
					.toString());
			}

			// get the other side members for this member
			RelationshipServiceExecutor candRelExecutor =
				baseLogic
				.getPersistenceExecutor(RelationshipServiceExecutor.class);
			// The executor is looked up for each member; the list is copied into a set to drop
			// repeats and allow removal.
			List<Long> memrecnoList = candRelExecutor.getMemberLinks(memrecnoThisSide, queryRoleThisSide,
				queryRoleOtherSide, srcRecnoOtherSide);
			Set<Long> memrecnosOtherSide = new HashSet(memrecnoList);

			// remove the member itself if peer
			if (relationship.getIsPeerType()) {
				// A peer lookup can return the member itself, which would link it to itself.
				memrecnosOtherSide.remove(memrecnoThisSide);
			}
			
			if (log.isTraceEnabled()) {
				for (Long mrn : memrecnosOtherSide) {
					log.trace(new StringBuilder()
						.append("Found linked member memrecno=")
						.append(mrn)
						.append(" memidnim=")
						.append(getMemIdnumForMember(mrn))
						.toString());
				}
			}

			// Also reached when the only linked member was the member itself. The query value
			// lookup runs only after rule.isRef(side) passes.
			if (memrecnosOtherSide.isEmpty()) {

				/*
				 * bad member if this side is the ref side of relationship and
				 * the member had query values
				 */ 
				if (rule.isRef(side)) {
					Set<String> qryValsThisSide = getQueryValuesForMember(memrecnoThisSide, queryRoleThisSide);
					if (qryValsThisSide != null && !qryValsThisSide.isEmpty()) {
						addBadMember(memrecnoThisSide);
					}
				}
				
				continue;
			}
			
			// for each other side member
			for(Long memrecnoOtherSide: memrecnosOtherSide) {
				// get the entity
				Long entRecnoOtherSide =
					getEntityForMember(
						entityTypeOtherSide.getEntityTypeNumber(), 
						memrecnoOtherSide);
				if (entRecnoOtherSide == null) {
					// no link found
					continue;
				}

				// if peer, only add if we are looking at different entities,
				// otherwise we would have a self ref link
				if (relationship.getIsPeerType() && 
					entrecno == entRecnoOtherSide.longValue()) {
					continue;
				}

				result.add(new Link(entrecno, entRecnoOtherSide));
			}

		}


		return result;
	}

	/**
	 * Add the passed member id to the list of bad members
	 */
	private void addBadMember(long memrecno) {
		// A null set means the caller does not collect bad members.
		if (badMembers != null) {
			badMembers.add(memrecno);
		}
	}

	/**
	 * Returns null only when the executor gives no list; otherwise the member's values for
	 * qryrole, possibly empty, with repeats merged.
	 */
	private Set<String> getQueryValuesForMember(
        long memrecno, 
        int qryrole) {
        MemQrydExecutor memQrydExecutor = baseLogic.getPersistenceExecutor(MemQrydExecutor.class);
        SegmentValueCriteria criteria = new SegmentValueCriteria("MEMQRYD");
        criteria.addConjunction("memrecno", Operator.EQ, memrecno);
        criteria.addConjunction("qryrole", Operator.EQ, qryrole);
        List<MemQryd> memQryds = memQrydExecutor.list(criteria);
        if (memQryds == null){
        	return null;
        }

        Set<String> qryVals = new HashSet<>();
        for (MemQryd qryd: memQryds){
        	qryVals.add(qryd.getQryVal());
        }
        
        return qryVals;
	}

	/**
	 * All members of srcrecno that carry qryval under qryrole; an unmatched value gives an empty
	 * set.
	 */
	private Set<Long> getMembersForQueryValue(String qryval, int qryrole, int srcrecno) {
        MemQrydExecutor memQrydExecutor = baseLogic.getPersistenceExecutor(MemQrydExecutor.class);
        SegmentValueCriteria criteria = new SegmentValueCriteria("MEMQRYD");
        criteria.addConjunction("qryval", Operator.EQ, qryval);
        criteria.addConjunction("qryrole", Operator.EQ, qryrole);
        criteria.addConjunction("srcrecno", Operator.EQ, srcrecno);
        Set<Long> memrecnos = new HashSet<Long>();
        for (MemQryd memQryd: memQrydExecutor.list(criteria)){
        	memrecnos.add(memQryd.getMemRecno());
        }

        return memrecnos;
	}

	/**
	 * Null when memrecno has no MEMHEAD row.
	 */
	private String getMemIdnumForMember(long memrecno) {
        MemHeadExecutor memHeadExecutor = baseLogic.getPersistenceExecutor(MemHeadExecutor.class);
        SegmentValueCriteria criteria = new SegmentValueCriteria("MEMHEAD");
        criteria.addConjunction("memrecno", Operator.EQ, memrecno);
        MemHead memHead = memHeadExecutor.getWithCriteria(criteria);
        if (memHead == null){
        	return null;
        }
        return memHead.getMemIdnum();		
	}

	/**
	 * Id numbers are looked up within one source; null when none matches.
	 */
	private Long getMemberByMemIdnum(String memidnum, int srcrecno) {
        MemHeadExecutor memHeadExecutor = baseLogic.getPersistenceExecutor(MemHeadExecutor.class);
        SegmentValueCriteria criteria = new SegmentValueCriteria("MEMHEAD");
        criteria.addConjunction("srcrecno", Operator.EQ, srcrecno);
        criteria.addConjunction("memidnum", Operator.EQ, memidnum);
        MemHead memHead = memHeadExecutor.getWithCriteria(criteria);
        if (memHead == null){
        	return null;
        }
        return memHead.getMemRecno();
	}
	
}
