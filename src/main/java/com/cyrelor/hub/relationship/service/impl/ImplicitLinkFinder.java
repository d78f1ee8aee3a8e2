package com.cyrelor.hub.relationship.service.impl;

import com.cyrelor.hub.engine.logic.base.BaseLogic;
import com.cyrelor.hub.model.EntityType;
import com.cyrelor.hub.model.RelationshipSide;
import com.cyrelor.hub.model.RelationshipType;
import com.cyrelor.hub.relationship.RelLinkerCache;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds implicit links: an entity on this side is linked to every entity on
 * the other side that one of its members also belongs to.
 */
class ImplicitLinkFinder extends LinkFinder {

	public ImplicitLinkFinder(
			RelLinkerCache relLinkerCache,
			BaseLogic baseLogic,
			RelationshipType relationship,
			RelationshipSide side,
			EntityType entityTypeThisSide,
			EntityType entityTypeOtherSide) {
		super(
			relLinkerCache,
			baseLogic,
			relationship,
			side,
			entityTypeThisSide,
			entityTypeOtherSide);
	}

	/**
	 * Find all implicit links that result from this relationship.
	 */
	public Set<Link> findAllImplicitLinks(Collection<Long> entrecnos) {
		// Links are equal on their left and right numbers, so a pair found from several entities
		// is kept once.
		Set<Link> result = new HashSet<Link>();
		for(Long entrecno: entrecnos) {
			result.addAll(findImplicitLinks(entrecno));
		}
		return result;
	}

	/**
	 * Find the implicit link that results from the given entity on this side.
	 */
	private Set<Link> findImplicitLinks(long entrecno) {
		Set<Link> result = new HashSet<Link>();

		// get members in this side entity
		Set<Long> memrecnos = getMembersInEntity(
			entityTypeThisSide.getEntityTypeNumber(),
			entrecno);

		// An entity with no members links to nothing; return before the other side lookup.
		if (memrecnos.isEmpty()) {
			return result;
		}

		// Find all entities in other side that these members map to.
		for(Long entRecnoOtherSide: getEntitiesForMembers(
			entityTypeOtherSide.getEntityTypeNumber(), memrecnos)) {
			// Members of this entity that share one other side entity give a single link, since
			// the lookup returns a set.
			result.add(new Link(entrecno, entRecnoOtherSide));
		}

		return result;
	}

}
