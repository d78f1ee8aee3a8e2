package com.cyrelor.hub.relationship.logic;

import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.model.RelationshipSide;
import com.cyrelor.hub.model.RelationshipType;
import com.cyrelor.hub.relationship.RelLinkWrapper;
import com.cyrelor.hub.relationship.RelationshipLink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.ErrCode;
import madison.mpi.RelLink;
import madison.mpi.RelType;
import madison.mpi.RelXtsk;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements the MPI Transaction Server EIS request interaction for relationship link delete.
 * <p>
 * Relationship link(s) can be specified by RelLink numbers in one list, or as a relationship type and entity record
 * numbers for left and right sides.
 * 
 */
public class IxnRelDeleteLogic
	extends IxnRelBaseLogic {
	@SuppressWarnings("nls")
	public static final String copyright =
		"Licensed Materials -- Property of Example Vendor" + '\n'
		+ "(c) Copyright Example Vendor 2013, 2014" + '\n' + "US Government Users Restricted Rights - "
		+ "Use, duplication or disclosure restricted" + " by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

	private static final Log log = LogFactory.getLog(IxnRelDeleteLogic.class);

	/**
	 * Tells caller to audit this Interaction.
	 */
	@Override
	protected boolean doLogAudit() {
		return true;
	}

	/**
	 * Execute the Interaction logic.
	 * 
	 * @param ixnSvc
	 *            Reference to the Interaction service.
	 */
	@SuppressWarnings("nls")
	@Override
	public void doExecute(EngineLogicIxnSvc ixnSvc)
		throws EngineLogicException {

		final Args args = initArgs(ixnSvc);
		if (log.isDebugEnabled()) {
			log.debug("doExecute: " + args);
		}
		doExecute(ixnSvc, args);
	}	
	
	/**
	 * The move interaction also calls this entry point directly with its own Args, so the result
	 * set here can be overwritten by that caller.
	 */
	public void doExecute(EngineLogicIxnSvc ixnSvc, Args args)
		throws EngineLogicException {

		final List<RelXtsk> tasks = new ArrayList<RelXtsk>();
		List<RelLink> relLinks = null;
		final List<Long> deletedRelLinknoList;
		// A non-null list, even an empty one, takes this branch, and the type and entity arguments
		// are then ignored.
		if (args.getRelLinknoList() != null) {
			// only existing relationship links can be deleted
			relLinks = getRelService().getRelLinks(args.getRelLinknoList());

			// throw exception if not all relationship links exist
			final List<Long> existList = new ArrayList<Long>(args.getRelLinknoList());
			for (final RelLink relLink : relLinks) {
				existList.remove(relLink.getRelLinkno());
			}
			if (!existList.isEmpty()) {
				throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL,
					8252,
					new Object[] { existList.toString() });
			}
			
			// The result echoes the requested numbers. They all exist at this point.
			deletedRelLinknoList = new ArrayList<Long>(args.getRelLinknoList());
		} else {

			// verify the specified relationship type exists
			final RelType relType = ixnSvc.getCache().getRelType(args.getRelTypeno());
			if (relType == null) {
				throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL,
					8674,
					new Object[] { String.valueOf(args.getRelTypeno()) });
			}

			// only existing relationship links can be deleted
			RelLink relLink =
				getRelService().getExistingRelLink(args.getRelTypeno(), args.getLeftEntRecno(), args.getRightEntRecno());
			
			// Support undirected relationship types where an entity
			// is paired with another entity of the same type.
			// For example 1:E to 2:F where 1 and 2 are EntTypenos
			// and E and F are EntRecnos
			// In this case 2:F to 1:E is also accepted.
			if (relLink == null && !relType.isDirected()) {
				// The reversed lookup only applies when both sides share one entity type. Example:
				// a request for E to F also matches a stored F to E.
				if (relType.getEntTypenoLeft() == relType.getEntTypenoRight()) {
					relLink = getRelService().getExistingRelLink(args.getRelTypeno(),
						args.getRightEntRecno(), args.getLeftEntRecno());
				}
			}

			if (relLink == null) {
				throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL,
					8675,
					new Object[] { String.valueOf(args.getRelTypeno()), String.valueOf(args.getLeftEntRecno()),
						String.valueOf(args.getRightEntRecno()) });
			}
			
			relLinks = new ArrayList<RelLink>();
			relLinks.add(relLink);
			
			// Only the stored link's number is returned. With a reversed match it can differ in
			// side order from the request.
			deletedRelLinknoList = Arrays.asList(relLink.getRelLinkno());
		}

		// separate the relationship links by relationship type
		final Map<RelationshipType, List<RelLink>> typeToLinks = getRelationshipTypeToRelLinksMap(ixnSvc, relLinks);

		final EngineLogicData engineLogicData = new EngineLogicData(ixnSvc);

		final List<Long> loopEntRecnoList = new ArrayList<Long>();
		// relationship types to map of entity to relationship link counts, for multi-side relationship tasks
		final Map<RelationshipType, Map<Long, Integer>> relTypeLinkCounts =
			new HashMap<RelationshipType, Map<Long, Integer>>();

		// process each relationship type separately
		for (final Map.Entry<RelationshipType, List<RelLink>> e : typeToLinks.entrySet()) {
			final RelationshipType relType = e.getKey();

			final boolean hasRules = !relType.getRules().isEmpty();

			// process each relationship link separately, from its right side
			for (final RelLink relLink : e.getValue()) {
				// Each deletion is evaluated from the right-side entity, against the links that
				// entity has for this type.
				final long entRecno = relLink.getEntRecnoRight();

				// Both scratch collections are reused for every link and are reset here, so counts
				// and entities never carry over from one link to the next.
				loopEntRecnoList.clear();
				loopEntRecnoList.add(entRecno);

				relTypeLinkCounts.clear();

				final List<RelLink> existingLinks =
					getRelService().getExistingLinks(engineLogicData, relType, RelationshipSide.RIGHT, loopEntRecnoList);

				// the remaining relationship links are the existing ones without the deleted one
				final RelLinkWrapper relLinkWrapper = new RelLinkWrapper(relType, relLink);
				final Set<RelationshipLink> newLinks = getRelService().getLightweightRelLinks(relType, existingLinks);
				// newLinks is the state to keep: the existing links minus the one being deleted.
				newLinks.remove(relLinkWrapper);

				// A rule violation task is added only when tasks are enabled, the type has rules,
				// and the link was not created by a user.
				if (('Y' == relType.getEnableTasks()) && hasRules && !relLink.isCreatedByUser()) {
					// relationship links created by a user get no rule violation task
					tasks.add(getRelService()
						.newCreationRuleViolationTask(engineLogicData, relLink, relType, RelationshipSide.RIGHT));
				}

				getRelService().processRelationship(engineLogicData,
					null,
					loopEntRecnoList,
					null,
					newLinks,
					existingLinks,
					relType,
					RelationshipSide.RIGHT,
					tasks,
					relTypeLinkCounts,
					true);// delete operation

				// relTypeLinkCounts is filled by processRelationship just above, so this call must
				// come after it.
				addMultiSideRelationshipTasks(engineLogicData, relType, entRecno, relTypeLinkCounts, tasks);
			}
		}

		// Tasks gathered from every type and link are saved together in one call, after all
		// processing is done.
		getRelService().saveNewTasks(engineLogicData, tasks);

		// append some key counts to the timer data
		if (isTimerEnabled()) {
			// A request by type and entities always counts as one link.
			ixnSvc.setTimerData("RELLINKS="
				+ ((args.getRelLinknoList() != null) ? args.getRelLinknoList().size() : 1) + ", RELXTSKS="
				+ tasks.size());
		}
		ixnSvc.setResultArgsExt(deletedRelLinknoList);
	}

	/**
	 * Initialize the Interaction arguments.
	 * 
	 * @param ixnSvc
	 *            Engine logic interaction service.
	 * 
	 * @return The Args object.
	 */
	@SuppressWarnings("unchecked")
	protected Args initArgs(EngineLogicIxnSvc ixnSvc) {
		// Positional contract: link number list, type number, left entity, right entity. Any
		// element may be null.
		final Object[] argsExt = (Object[]) ixnSvc.getArgsExt();
		final Args args = new Args();

		int argIndex = 0;
		final List<Long> relLinknoList = (List<Long>) argsExt[argIndex++];
		args.setRelLinknoList(relLinknoList);
		args.setRelTypeno((Integer) argsExt[argIndex++]);
		args.setLeftEntRecno((Long) argsExt[argIndex++]);
		args.setRightEntRecno((Long) argsExt[argIndex++]);

		return args;
	}

	/**
	 * Inner class for arguments to the relationship delete Interaction.
	 */
	protected static class Args {
		private List<Long> relLinknoList = null;
		private Integer relTypeno = null;
		private Long leftEntRecno = null;
		private Long rightEntRecno = null;

		/**
		 * 
		 * @return The RelLink number list, or <code>null</code> if not set.
		 */
		public List<Long> getRelLinknoList() {
			return relLinknoList;
		}

		/**
		 * Sets the RelLink number list.
		 * 
		 * @param relLinknoList
		 *            List of RelLink numbers.
		 */
		public void setRelLinknoList(List<Long> relLinknoList) {
			this.relLinknoList = relLinknoList;
		}

		/**
		 * 
		 * @return The relationship type number.
		 */

		public Integer getRelTypeno() {
			return relTypeno;
		}

		/**
		 * Sets the relationship type number.
		 * 
		 * @param relTypeno
		 *            Relationship type number.
		 */
		public void setRelTypeno(Integer relTypeno) {
			this.relTypeno = relTypeno;
		}

		/**
		 * 
		 * @return The left side entity record number.
		 */
		public Long getLeftEntRecno() {
			return leftEntRecno;
		}

		/**
		 * Sets the left side entity record number.
		 * 
		 * @param leftEntRecno
		 *            Left side entity record number.
		 */
		public void setLeftEntRecno(Long leftEntRecno) {
			this.leftEntRecno = leftEntRecno;
		}

		/**
		 * 
		 * @return The right side entity record number.
		 */
		public Long getRightEntRecno() {
			return rightEntRecno;
		}

		/**
		 * Sets the right side entity record number.
		 * 
		 * @param rightEntRecno
		 *            Right side entity record number.
		 */
		public void setRightEntRecno(Long rightEntRecno) {
			this.rightEntRecno = rightEntRecno;
		}

		/**
		 * 
		 * @return The arguments as a descriptive String.
		 */
		@SuppressWarnings("nls")
		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append(": ");
			sb.append(" [relLinknoList ").append(relLinknoList).append("]");
			sb.append(" [relTypeno ").append(relTypeno).append("]");
			sb.append(" [leftEntRecno ").append(leftEntRecno).append("]");
			sb.append(" [rightEntRecno ").append(rightEntRecno).append("]");
			return sb.toString();
		}
	}
}
