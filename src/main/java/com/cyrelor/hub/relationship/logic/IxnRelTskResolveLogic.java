/*
 * Saves a batch of relationship task records through the relationship service and returns that
 * same batch. EngineLogicData is built around two empty lists, one for new and one for existing
 * auditable beans, and is passed to saveRelXtsks. Whatever the save leaves in those lists is then
 * recorded through setNewAuditableInfo and setExistingAuditableInfo, so both calls must follow the
 * save.
 */
package com.cyrelor.hub.relationship.logic;

import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;

import java.util.ArrayList;
import java.util.List;

import madison.mpi.AuditableBean;
import madison.mpi.RelXtsk;

public class IxnRelTskResolveLogic extends IxnRelBaseLogic {

	/**
	 * Returns true, turning on the base class's audit logging for this interaction.
	 */
	@Override
	protected boolean doLogAudit() {
		return true;
	}
	
	public void doExecute(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {
		
		final Args args = initArgs(ixnSvc);
		
		List<AuditableBean> newAuditableList = new ArrayList<AuditableBean>();
		List<AuditableBean> existingAuditableList = new ArrayList<AuditableBean>();
		
		EngineLogicData engineLogicData = new EngineLogicData(ixnSvc, newAuditableList, existingAuditableList);
		
		getRelService().saveRelXtsks(engineLogicData, args.getRelXtsks());
		
		setNewAuditableInfo(ixnSvc, newAuditableList);
		setExistingAuditableInfo(engineLogicData, existingAuditableList);
	
		// The result is the same list object that came in as the first argument, not a new list.
		ixnSvc.setResultArgsExt(args.getRelXtsks());

		if (isTimerEnabled()) {
			// With 4 records, the timer text is "RELXTSKS=4".
			ixnSvc.setTimerData(new StringBuilder("RELXTSKS=").append(args.getRelXtsks().size()).toString());
		}

	}

	protected Args initArgs(EngineLogicIxnSvc ixnSvc) {

		Object[] argsExt = (Object[]) ixnSvc.getArgsExt();

		Args args = new Args();

		args.setRelXtsks((List) argsExt[0]);

		return args;

	}

	protected static class Args {

		private List<RelXtsk> relXtsks = null;

		public List<RelXtsk> getRelXtsks() {
			return relXtsks;
		}

		public void setRelXtsks(List<RelXtsk> relXtsks) {
			this.relXtsks = relXtsks;
		}

	}
}
