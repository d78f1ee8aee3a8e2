/*
 * Base for the link finders: it wraps the relationship linker cache's member and entity lookups
 * and defines Link, which stores an entity pair in left/right order chosen by the relationship
 * side. Finders gather Links in HashSets, so Link's equals and hashCode decide which pairs count
 * as duplicates.
 */
package com.cyrelor.hub.relationship.service.impl;

import com.cyrelor.hub.engine.logic.base.BaseLogic;
import com.cyrelor.hub.model.EntityType;
import com.cyrelor.hub.model.RelationshipSide;
import com.cyrelor.hub.model.RelationshipType;
import com.cyrelor.hub.relationship.RelLinkerCache;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class LinkFinder {

	protected BaseLogic baseLogic;
	private RelLinkerCache relLinkerCache;
	protected RelationshipType relationship;
	protected RelationshipSide side;
	protected EntityType entityTypeThisSide;
	protected EntityType entityTypeOtherSide;

	protected LinkFinder(
				RelLinkerCache relLinkerCache,
				BaseLogic baseLogic,
				RelationshipType relationship,
				RelationshipSide side,
				EntityType entityTypeThisSide,
				EntityType entityTypeOtherSide) {
		this.relLinkerCache = relLinkerCache;
		this.baseLogic = baseLogic;
		this.relationship = relationship;
		this.side = side;
		this.entityTypeThisSide = entityTypeThisSide;
		this.entityTypeOtherSide = entityTypeOtherSide;
	}

	protected Set<Long> getMembersInEntity(int enttypeno, long entrecno) {
		return relLinkerCache.getMembersInEntity(enttypeno, entrecno);
	}
	
	/**
	 * Keeps only those members of the entity whose source record number, as reported by the cache,
	 * equals srcrecno; the result is empty when none match.
	 */
	protected Set<Long> getMembersInEntityFromSource(int enttypeno, long entrecno, int srcrecno) {
		Set<Long> memrecnos = new HashSet<Long>();
		
		for(Long memrecno: getMembersInEntity(enttypeno, entrecno)) {
			if (relLinkerCache.getSrcRecno(memrecno) == srcrecno) {
				memrecnos.add(memrecno);
			}
		}
		
		return memrecnos;
	}


	
	/**
	 * Members with no entity of type enttypeno are skipped, and members sharing one entity
	 * collapse into a single entry, so the result can be smaller than memRecnos.
	 */
	protected Set<Long> getEntitiesForMembers(int enttypeno, Collection<Long> memRecnos) {
		Set<Long> entrecnos = new HashSet<Long>();
		for(Long memrecno: memRecnos) {
			Long entrecno = relLinkerCache.getEntityForMember(enttypeno, memrecno);
			if (entrecno != null) {
				entrecnos.add(entrecno);
			}
		}
		return entrecnos;
	}
	
	protected Long getEntityForMember(int enttypeno, long memrecno) {
		return relLinkerCache.getEntityForMember(enttypeno, memrecno);
	}
	
	public class Link {
		public long entRecnoLeft;
		public long entRecnoRight;
		
		/**
		 * With side LEFT, Link(5, 9) stores left 5 and right 9; from any other side the same call
		 * stores left 9 and right 5, so finders run from either side produce equal Links for the
		 * same pair.
		 */
		public Link(long entThisSide, long entOtherSide) {
			if (side.equals(RelationshipSide.LEFT)) {
				entRecnoLeft = entThisSide;
				entRecnoRight = entOtherSide;
			} else {
				entRecnoLeft = entOtherSide;
				entRecnoRight = entThisSide;
			}			
		}

		@Override
		public boolean equals(Object that) {
			if (that != null && 
				that instanceof Link && 
				equals(Link.class.cast(that))) {
				return true;
			}
			return false;
		}
		
		public boolean equals(Link that) {
			if (this.entRecnoLeft == that.entRecnoLeft &&
				this.entRecnoRight == that.entRecnoRight) {
				return true;
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			// Sums both record numbers and truncates to int; (3,7) and (7,3) share hash 10, yet
			// equals compares each position, so they remain distinct links.
			return (int)(entRecnoLeft + entRecnoRight);
		}

	}

}
