/*
 * Searches relationship task records matching a RelXtskCriteria taken from the first extension
 * argument. When the criteria's key type is known, the requested task type numbers are narrowed to
 * those the cache lists for kind "S". ENTRECNO keys are also narrowed for kind "R". With an
 * UNKNOWN key, both narrowed lists stay null. The executor receives the criteria, both lists and
 * the entity type, and its results are registered as existing auditable data and returned.
 */
package com.cyrelor.hub.relationship.logic;

import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.engine.logic.base.IxnBaseLogic;
import com.cyrelor.hub.relationship.orm.executor.IxnRelTskSearchLogicExecutor;

import java.util.ArrayList;
import java.util.List;

import madison.mpi.KeyType;
import madison.mpi.RelXtsk;
import madison.mpi.RelXtskCriteria;

public class IxnRelTskSearchLogic extends IxnBaseLogic {

	@Override
	protected void doExecute(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {

		Args args = initArgs(ixnSvc);

		RelXtskCriteria relXtskCriteria = args.getCriteria();

		KeyType keyType = KeyType.fromInt(relXtskCriteria.getKeyType());
		// A key type number that maps to UNKNOWN leaves hasKey false, so no task type filtering is
		// done.
		boolean hasKey = keyType != KeyType.UNKNOWN;

		List<RelXtsk> auditableRelXtsks = new ArrayList<RelXtsk>();
		
		List<Integer> memTskTypenos = null;
		List<Integer> entTskTypenos = null;

		List<Integer> tskTypenos = relXtskCriteria.getTskTypenos();
		
		if (hasKey) {
			memTskTypenos = filterTskTypenos(ixnSvc, tskTypenos, "S");
			if (keyType == KeyType.ENTRECNO) {
				entTskTypenos = filterTskTypenos(ixnSvc, tskTypenos, "R");
			}
		}

		// entTskTypenos is non-null only for ENTRECNO keys, and memTskTypenos only when some key
		// is set.
		auditableRelXtsks.addAll(getPersistenceExecutor(IxnRelTskSearchLogicExecutor.class).getRelXtsks(relXtskCriteria, entTskTypenos, 
				relXtskCriteria.getEntType(), memTskTypenos));

		EngineLogicData engineLogicData = new EngineLogicData(ixnSvc);
		setExistingAuditableInfo(engineLogicData, auditableRelXtsks);

		if (isTimerEnabled()) {
			ixnSvc.setTimerData(new StringBuilder("RELXTSKS=").append(auditableRelXtsks.size()).toString());
		}

		ixnSvc.setResultArgsExt(auditableRelXtsks);

	}
	
	// Keeps the requested task types that belong to the given kind; an empty request means all of that kind
	protected List<Integer> filterTskTypenos(EngineLogicIxnSvc ixnSvc, List<Integer> tskTypenos, String tskKind) {
		
		List<Integer> filterTskTypenos = null;
		
		List<Integer> allTskTypenos = ixnSvc.getCache().getTskTypenosForTskKind(tskKind);
		
		// tskTypenos must not be null. For a request of 1, 2 and 5 with cached kind types 2, 5 and
		// 7, the result is 2 and 5.
		if (!tskTypenos.isEmpty()) {
			filterTskTypenos = new ArrayList<Integer>();
			// Request order is kept, and a number repeated in the request is added each time.
			for (int i : tskTypenos) {
				if (allTskTypenos.contains(i))
					filterTskTypenos.add(i);
			}
		} else {
			// An empty request returns the cache's own list object rather than a copy.
			filterTskTypenos = allTskTypenos;
		}
		
		return filterTskTypenos;
	}

	protected Args initArgs(EngineLogicIxnSvc ixnSvc) {

		Object[] argsExt = (Object[]) ixnSvc.getArgsExt();

		Args args = new Args();

		args.setCriteria((RelXtskCriteria) argsExt[0]);

		return args;
	}

	protected static class Args {

		private RelXtskCriteria criteria = null;

		public RelXtskCriteria getCriteria() {
			return criteria;
		}

		public void setCriteria(RelXtskCriteria criteria) {
			this.criteria = criteria;
		}

	}
}
