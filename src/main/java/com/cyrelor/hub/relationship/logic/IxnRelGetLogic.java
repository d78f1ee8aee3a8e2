package com.cyrelor.hub.relationship.logic;

import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import madison.mpi.AuditableBean;
import madison.mpi.RelAttrBean;
import madison.mpi.RelLink;

/**
 * Implements the MPI Transaction Server RelLink interactions for read.
 * <p>
 * Relationship link(s) can be specified by RelLink numbers in one list.
 * 
 */
public class IxnRelGetLogic
	extends IxnRelBaseLogic {

	@SuppressWarnings("nls")
	public static final String copyright =
		"Licensed Materials -- Property of Example Vendor" + '\n'
		+ "(c) Copyright Example Vendor 2013, 2014" + '\n' + "US Government Users Restricted Rights - "
		+ "Use, duplication or disclosure restricted" + " by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

	/**
	 * Executes the logic for this interaction service.
	 * 
	 * @param ixnSvc
	 *            The EngineIxnService class provides access to input arguments and modifiable data.
	 */
	@Override
	protected void doExecute(EngineLogicIxnSvc ixnSvc)
		throws EngineLogicException {

		final Args args = initArgs(ixnSvc);

		// Link numbers that do not exist are simply absent from the result, and no error is raised
		// here.
		final List<RelLink> auditableRelLinks = getRelService().getRelLinks(args.getRelLinknos());

		// Keyed by link number so the service can attach attribute beans to their links. Repeated
		// numbers collapse to one entry.
		final Map<Long, RelLink> relLinkMap = new HashMap<Long, RelLink>();
		for (final RelLink relLink : auditableRelLinks) {
			relLinkMap.put(relLink.getRelLinkno(), relLink);
		}

		final EngineLogicData engineLogicData = new EngineLogicData(ixnSvc);
		final List<RelAttrBean> auditableRelAttrBeans =
			getRelService().associateRelAttrBeans(engineLogicData, relLinkMap);

		// Existing-audit info is set on links and attributes together. Only the links are returned
		// as the result.
		final List<AuditableBean> auditableList = new ArrayList<AuditableBean>();
		auditableList.addAll(auditableRelLinks);
		auditableList.addAll(auditableRelAttrBeans);

		setExistingAuditableInfo(engineLogicData, auditableList);

		if (isTimerEnabled()) {
			ixnSvc.setTimerData("RELLINKS=" + auditableRelLinks.size() + //$NON-NLS-1$
				", RELATTRS=" + auditableRelAttrBeans.size()); //$NON-NLS-1$
		}

		ixnSvc.setResultArgsExt(auditableRelLinks);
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
		final Object[] argsExt = (Object[]) ixnSvc.getArgsExt();
		final Args args = new Args();

		args.setRelLinknos((List<Long>) argsExt[0]);

		return args;
	}

	/**
	 * Inner class for arguments to the relationship get Interaction.
	 */
	protected static class Args {
		private List<Long> relLinknos = null;

		/**
		 * 
		 * @return The relationship link numbers.
		 */
		public List<Long> getRelLinknos() {
			return relLinknos;
		}

		/**
		 * Sets the RelLink numbers.
		 * 
		 * @param relLinknos
		 *            List of RelLink numbers.
		 */
		public void setRelLinknos(List<Long> relLinknos) {
			this.relLinknos = relLinknos;
		}
	}
}
