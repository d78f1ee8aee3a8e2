package com.cyrelor.hub.relationship.logic;

import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;

import java.util.ArrayList;
import java.util.List;

import madison.mpi.ErrCode;
import madison.mpi.RelLink;
import madison.mpi.RelType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements the MPI Transaction Server RelLink interactions for move relationship link.
 * <p>
 * An existing relationship link is deleted and replaced by a new one. The new relationship uses the same relationship
 * type as the existing relationship, keeps one entity record number of the existing relationship and puts the target
 * entity record number on the side given by the direction type.
 * <p>
 * The relationship to be moved can be specified by a RelLink number, or as a relationship type and entity record
 * numbers for left and right sides.
 * 
 */
public class IxnRelMoveLogic
	extends IxnRelBaseLogic {
	@SuppressWarnings("nls")
	public static final String copyright =
		"Licensed Materials -- Property of Example Vendor" + '\n'
		+ "(c) Copyright Example Vendor 2013, 2014" + '\n' + "US Government Users Restricted Rights - "
		+ "Use, duplication or disclosure restricted" + " by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

	private static final Log log = LogFactory.getLog(IxnRelMoveLogic.class);

	/**
	 * Both delegates must be set before doExecute runs, since they are dereferenced without a
	 * check.
	 */
	private IxnRelDeleteLogic m_delegateRelDelete;
	private IxnRelPutLogic m_delegateRelPut;

	public void setDelegateRelDelete(IxnRelDeleteLogic delegateRelDelete) {
		m_delegateRelDelete = delegateRelDelete;
	}

	public void setDelegateRelPut(IxnRelPutLogic delegateRelPut) {
		m_delegateRelPut = delegateRelPut;
	}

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
	protected void doExecute(EngineLogicIxnSvc ixnSvc)
		throws EngineLogicException {

		final Args args = initArgs(ixnSvc);
		if (log.isDebugEnabled()) {
			log.debug("doExecute: " + args);
		}

		final List<Long> relLinknos = new ArrayList<Long>();

		List<RelLink> relLinkList = new ArrayList<RelLink>();
		RelLink oldRelLink = null;
		// Set when the stored link has the requested left and right entities in swapped order, so
		// the sides are read reversed when the new link is built.
		boolean foundInverted = false;
		
		// A given link number takes precedence, and the type and entity arguments are then
		// ignored.
		if (args.getRelLinkno() != null) {
			relLinknos.add(args.getRelLinkno());

			// only existing relationship links can be moved
			relLinkList.addAll(getRelService().getRelLinks(relLinknos));
			if (relLinkList.isEmpty()) {
				throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL,
					8207, new Object[] { relLinknos });
			}

			// Only one number was requested, so the first returned link is the one to move.
			oldRelLink = relLinkList.get(0);
		} else {
			// verify the specified relationship type exists
			final RelType relType = ixnSvc.getCache().getRelType(args.getRelTypeno());
			if (relType == null) {
				throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL,
					8674,
					new Object[] { String.valueOf(args.getRelTypeno()) });
			}

			// only existing relationship links can be moved
			oldRelLink =
				getRelService().getExistingRelLink(args.getRelTypeno(), args.getLeftEntRecno(), args.getRightEntRecno());

			// Support undirected relationship types where an entity is paired with another entity of the same type.
			// For example 1:E to 2:F where 1 and 2 are EntTypenos and E and F are EntRecnos
			// In this case 2:F to 1:E is also accepted.
			if (oldRelLink == null) {
				if (!relType.isDirected()) {
					if (relType.getEntTypenoLeft() == relType.getEntTypenoRight()) {
						oldRelLink = getRelService()
							.getExistingRelLink(args.getRelTypeno(), args.getRightEntRecno(), args.getLeftEntRecno());

						// Set even if the reversed lookup also fails, but the null check below
						// then throws, so the flag is never used in that case.
						foundInverted = true;
					}
				}
			}

			if (oldRelLink == null) {
				throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL,
					8675, new Object[] {
						String.valueOf(args.getRelTypeno()), String.valueOf(args.getLeftEntRecno()),
						String.valueOf(args.getRightEntRecno()) });
			}

			relLinknos.add(oldRelLink.getRelLinkno());
		}

		// call the relationship delete interaction delegate
		final IxnRelDeleteLogic.Args deleteArgs = new IxnRelDeleteLogic.Args();
		deleteArgs.setRelLinknoList(relLinknos);
		m_delegateRelDelete.doExecute(ixnSvc, deleteArgs);

		// create the new relationship
		relLinkList.clear();
		final RelLink newRelLink = new RelLink();
		// The new link keeps the old link's type. Only the entity on one side changes.
		newRelLink.setRelTypeno(oldRelLink.getRelTypeno());
		relLinkList.add(newRelLink);

		final String dirType = args.getDirType();
		final Long targetEntRecno = args.getTargetEntRecno();

		// For "L" the left entity is kept and the target goes on the right, and for "R" the
		// reverse. With a swapped match, the kept entity is still the caller's: a request for E to
		// F that matched a stored F to E keeps E on the left for "L". Any other value, including
		// null, throws here, after the delete delegate has already run.
		if ("L".equals(dirType)) {
			newRelLink.setEntRecnoLeft((foundInverted ? oldRelLink.getEntRecnoRight() : oldRelLink.getEntRecnoLeft()));
			newRelLink.setEntRecnoRight(targetEntRecno);
		} else if ("R".equals(dirType)) {
			newRelLink.setEntRecnoLeft(targetEntRecno);
			newRelLink.setEntRecnoRight((foundInverted ? oldRelLink.getEntRecnoLeft() : oldRelLink.getEntRecnoRight()));
		} else {
			throw new EngineLogicException(ixnSvc.getLocale(), ErrCode.EINVAL,
				8210, new Object[] { dirType });
		}

		final IxnRelPutLogic.Args putArgs = new IxnRelPutLogic.Args();
		putArgs.setRelLinkList(relLinkList);

		// Stays null if the put delegate throws or returns no links.
		RelLink resultRelLink = null;
		try {
			m_delegateRelPut.doExecute(ixnSvc, putArgs);

			@SuppressWarnings("unchecked")
			final List<RelLink> resultArgsExt = (List<RelLink>) ixnSvc.getResultArgsExt();
			relLinkList = resultArgsExt;
			if (!relLinkList.isEmpty()) {
				resultRelLink = relLinkList.get(0); // Just get first element
			}
		} finally {
			// Always replaces whatever result the delete and put delegates set with a single link,
			// or null.
			ixnSvc.setResultArgsExt(resultRelLink);
		}

		if (isTimerEnabled()) {
			// A move always handles exactly one link.
			ixnSvc.setTimerData("RELLINKS=" + 1);
		}
	}

	/**
	 * Initialize the Interaction arguments.
	 * 
	 * @param ixnSvc
	 *            Engine logic interaction service.
	 * 
	 * @return The Arguments object.
	 */
	@SuppressWarnings("unchecked")
	protected Args initArgs(EngineLogicIxnSvc ixnSvc) {
		// Positional contract, in a different order from the delete interaction: left entity,
		// right entity, type number, link number, direction, target entity.
		final Object[] argsExt = (Object[]) ixnSvc.getArgsExt();
		final Args args = new Args();

		// RelLink 'from' information to identify RelLink
		int argIndex = 0;
		args.setLeftEntRecno((Long) argsExt[argIndex++]);
		args.setRightEntRecno((Long) argsExt[argIndex++]);
		args.setRelTypeno((Integer) argsExt[argIndex++]);
		args.setRelLinkno((Long) argsExt[argIndex++]);

		// RelLink 'to' information: the side to move and the target entity
		args.setDirType((String) argsExt[argIndex++]);
		args.setTargetEntRecno((Long) argsExt[argIndex++]);

		return args;
	}

	/**
	 * Inner class for arguments to the relationship move Interaction.
	 */
	protected static class Args {
		private Long leftEntRecno = null;
		private Long rightEntRecno = null;
		private Integer relTypeno = null;
		private Long relLinkno = null;
		private String dirType = null;
		private Long targetEntRecno = null;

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
		 * Returns the relationship type number.
		 * 
		 * @return Relationship type number.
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
		 * Returns the relLinkno.
		 * 
		 * @return the relLinkno
		 */
		public Long getRelLinkno() {
			return relLinkno;
		}

		/**
		 * Sets the relLinkno.
		 * 
		 * @param relLinkno
		 *            the relLinkno to set
		 */
		public void setRelLinkno(Long relLinkno) {
			this.relLinkno = relLinkno;
		}

		/**
		 * Returns the dirType.
		 * 
		 * @return the dirType
		 */
		public String getDirType() {
			return dirType;
		}

		/**
		 * Sets the dirType.
		 * 
		 * @param dirType
		 *            the dirType to set
		 */
		public void setDirType(String dirType) {
			this.dirType = dirType;
		}

		/**
		 * Returns the targetEntRecno.
		 * 
		 * @return the targetEntRecno
		 */
		public Long getTargetEntRecno() {
			return targetEntRecno;
		}

		/**
		 * Sets the targetEntRecno.
		 * 
		 * @param targetEntRecno
		 *            the targetEntRecno to set
		 */
		public void setTargetEntRecno(Long targetEntRecno) {
			this.targetEntRecno = targetEntRecno;
		}

		/**
		 * 
		 * @return The arguments as a descriptive String.
		 */
		@SuppressWarnings("nls")
		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append(": ");

			sb.append(" [leftEntRecno ").append(leftEntRecno).append("]");
			sb.append(" [rightEntRecno ").append(rightEntRecno).append("]");
			sb.append(" [relTypeno ").append(relTypeno).append("]");
			sb.append(" [relLinkno ").append(relLinkno).append("]");
			sb.append(" [dirType ").append(dirType).append("]");
			sb.append(" [targetEntRecno ").append(targetEntRecno).append("]");

			return sb.toString();
		}
	}
}
