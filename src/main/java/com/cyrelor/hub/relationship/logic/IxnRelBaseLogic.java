package com.cyrelor.hub.relationship.logic;

import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.engine.logic.base.IxnBaseLogic;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.model.RelationshipSide;
import com.cyrelor.hub.model.RelationshipType;
import com.cyrelor.hub.relationship.RelationshipService;
import com.cyrelor.hub.util.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import madison.mpi.ErrCode;
import madison.mpi.RelLink;
import madison.mpi.RelType;
import madison.mpi.RelXtsk;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for relationship logic "delegate" classes.
 * <p>
 * This class contains utilities for relationship delegate classes.
 * 
 */
public abstract class IxnRelBaseLogic
	extends IxnBaseLogic {

	/**
	 * This notice string is kept as a public constant and plays no part in the relationship logic.
	 */
	@SuppressWarnings("nls")
	public static final String copyright =
		"Licensed Materials -- Property of Example Vendor" + '\n'
		+ "(c) Copyright Example Vendor 2013, 2014" + '\n' + "US Government Users Restricted Rights - "
		+ "Use, duplication or disclosure restricted" + " by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

	private static final Log log = LogFactory.getLog(IxnRelBaseLogic.class);

	/**
	 * Stays null until setRelService is called, and every method below that calls getRelService
	 * needs it to have been set.
	 */
	private RelationshipService m_relService = null;

	/**
	 * Sets the relationship service.
	 * 
	 * @param relationshipService
	 *            Relationship service.
	 */
	public void setRelService(RelationshipService relationshipService) {
		m_relService = relationshipService;
	}

	/**
	 * 
	 * @return The relationship service.
	 */
	protected RelationshipService getRelService() {
		return m_relService;
	}

	/**
	 * Get the Map of Relationship types to lists of their relationship links.
	 * 
	 * @param ixnSvc
	 *            Engine logic interaction service.
	 * @param relLinks
	 *            RelLink list.
	 * 
	 * @return The Map or Relationship types to their respective relationship links.
	 * 
	 * @throws EngineLogicException
	 *             If a Relationship type cannot be determined by relationship type code.
	 */
	@SuppressWarnings("nls")
	protected Map<RelationshipType, List<RelLink>> getRelationshipTypeToRelLinksMap(EngineLogicIxnSvc ixnSvc,
		List<RelLink> relLinks)
		throws EngineLogicException {

		// Links are grouped under equal RelationshipType keys, and each type's list keeps the
		// input order. An empty input gives an empty map.
		final Map<RelationshipType, List<RelLink>> typeToLinks = new HashMap<RelationshipType, List<RelLink>>();

		for (final RelLink relLink : relLinks) {
			final RelationshipType relType =
				ixnSvc.getCache().getRelationshipType(relLink.getRelTypeno());
			// The first link with an unknown type number aborts the whole grouping, and no partial
			// map is returned.
			if (relType == null) {
				throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL,
					8204,
					new Object[] { String.valueOf(relLink.getRelTypeno()) });
			}
			List<RelLink> links = typeToLinks.get(relType);
			if (links == null) {
				links = new ArrayList<RelLink>();
				typeToLinks.put(relType, links);
			}
			links.add(relLink);
		}

		return typeToLinks;
	}

	/**
	 * Runs only when tasks are enabled for the type and some counts were collected. It adds the
	 * entity's current left-side link count into its entry, then lets the service build the tasks
	 * from all counts.
	 */
	protected void addMultiSideRelationshipTasks(EngineLogicData engineLogicData, RelationshipType relType, long entRecno,
		Map<RelationshipType, Map<Long, Integer>> relTypeLinkCounts, List<RelXtsk> tasks) {
		if (('Y' == relType.getEnableTasks()) && !relTypeLinkCounts.isEmpty()) {
			final Map<Long, Integer> counts = relTypeLinkCounts.get(relType);
			if (counts != null && counts.containsKey(entRecno)) {
				final int leftCount =
					getRelService().getRelLinkCount(RelationshipSide.LEFT, relType.getRelationshipNumber(), entRecno);
				MapUtils.add(counts, entRecno, leftCount);
				getRelService().addMultiSideRelationshipTasks(engineLogicData, relTypeLinkCounts, tasks);
			} else {
				// The entity has no counts entry, so no multi-side task is produced for it. This
				// is only logged.
				log.warn("relTypeLinkCounts missing entry for entRecno [" + entRecno + "]");
			}
		}

	}

	/**
	 * Get the relationship links by their numbers, or, when no numbers are given, build a single relationship link
	 * from the relationship type and the entities on both sides.
	 * 
	 * @param relLinknoList
	 *            List of relationship link numbers.
	 * @param relTypeno
	 *            Relationship type number.
	 * @param leftEntRecno
	 *            Entity record number on relationship left side.
	 * @param rightEntRecno
	 *            Entity record number on relationship right side.
	 * 
	 * @return List of RelLinks, or <code>null</code> if neither link numbers nor a relationship type are given.
	 */
	protected List<RelLink> getRelLinks(List<Long> relLinknoList, Integer relTypeno, Long leftEntRecno, Long rightEntRecno) {
		List<RelLink> relLinks = null;

		if ((relLinknoList != null) && !relLinknoList.isEmpty()) {
			relLinks = getRelService().getRelLinks(relLinknoList);
		} else if ((relTypeno != null) && (relTypeno.intValue() != 0)) {
			relLinks = new ArrayList<RelLink>();
			final RelLink relLink = new RelLink();
			relLink.setRelTypeno(relTypeno);
			relLink.setEntRecnoLeft(leftEntRecno);
			relLink.setEntRecnoRight(rightEntRecno);
			relLinks.add(relLink);
		}
		return relLinks;
	}

	/**
	 * Maps each type number to its type from the metadata cache. Unknown type numbers are skipped
	 * without error, and repeated types collapse to one entry.
	 */
	protected Map<Integer, String> getRelTypenoToRelTypes(MetadataCache cache, List<RelLink> relLinks) {
		final Map<Integer, String> relTypenoToRelType = new HashMap<Integer, String>();
		for (final RelLink relLink : relLinks) {
			final RelType relType = cache.getRelType(relLink.getRelTypeno());
			if (relType != null) {
				relTypenoToRelType.put(relType.getRelTypeno(), relType.getRelType());
			}
		}
		return relTypenoToRelType;
	}
}
