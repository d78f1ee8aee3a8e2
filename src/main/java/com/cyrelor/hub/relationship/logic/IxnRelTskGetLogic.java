/*
 * Loads relationship task records for a list of task record numbers and returns them as the
 * extended result. initArgs takes that list from the first extension argument. doExecute then runs
 * the query in slices through the anonymous callback, which appends every slice's matches to one
 * list it shares with doExecute. That list is registered as existing auditable data before it is
 * returned.
 */
package com.cyrelor.hub.relationship.logic;

import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.engine.logic.base.BaseLogic;
import com.cyrelor.hub.engine.logic.base.IxnBaseLogic;
import com.cyrelor.orm.criteria.SegmentValueCriteria;
import com.cyrelor.orm.executor.RelXtskExecutor;

import java.util.ArrayList;
import java.util.List;

import madison.mpi.RelXtsk;

public class IxnRelTskGetLogic extends IxnBaseLogic {

	protected void doExecute(EngineLogicIxnSvc ixnSvc)
			throws EngineLogicException {

		final Args args = initArgs(ixnSvc);
		final List<RelXtsk> auditableRelXtsks = new ArrayList<RelXtsk>();

		RelXtskExecutor executor = getPersistenceExecutor(RelXtskExecutor.class);

		// Loads the tasks in chunks so that each IN clause stays within its size limit
		BaseLogic.InClauseLogic logic = new BaseLogic.InClauseLogic() {

			public void execute(int startIndex, int endIndex) {
				// subList is a view with an inclusive start and an exclusive end, so a callback
				// for 0 and 500 queries elements 0 through 499.
				List<Long> tskRecnoSubList = args.getTskRecnos().subList(
						startIndex, endIndex);
				SegmentValueCriteria criteria = new SegmentValueCriteria(
						RelXtsk.class.getSimpleName());
				criteria.addConjunction("tskRecno", tskRecnoSubList);
				// Each slice appends to the same list, so results follow slice order and hold the
				// matches of every slice.
				auditableRelXtsks.addAll(executor.list(criteria));
			}
		};

		// The total count sets the range the callback's start and end indexes are taken from.
		doCriteriaWithInClause(logic, args.getTskRecnos().size());

		EngineLogicData engineLogicData = new EngineLogicData(ixnSvc);
		setExistingAuditableInfo(engineLogicData, auditableRelXtsks);

		if (isTimerEnabled()) {
			// With 3 records found, the timer text is "RELXTSKS=3".
			ixnSvc.setTimerData(new StringBuilder("RELXTSKS=").append(
					auditableRelXtsks.size()).toString());
		}

		ixnSvc.setResultArgsExt(auditableRelXtsks);

	}

	protected Args initArgs(EngineLogicIxnSvc ixnSvc) {

		Object[] argsExt = (Object[]) ixnSvc.getArgsExt();

		Args args = new Args();

		// The raw cast does not check the element type, so a list holding non-Long values is not
		// rejected here.
		args.setTskRecnos((List) argsExt[0]);

		return args;
	}

	protected static class Args {

		private List<Long> tskRecnos = null;

		public List<Long> getTskRecnos() {
			return tskRecnos;
		}

		public void setTskRecnos(List<Long> tskRecnos) {
			this.tskRecnos = tskRecnos;
		}

	}

}
