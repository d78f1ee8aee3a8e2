/*
 * Deletes every tag of the given tag type numbers and clears their monitor records. doExecute
 * locks the TagMon segment table, deletes the tags through the tag service, then loads the
 * TagMonitor rows for those types. On each row it sets six audit record number fields to zero,
 * sets the row's own audit record to the current audit head when auditing is on, and updates the
 * row. Type numbers that have no monitor row are logged as an error rather than thrown.
 */
package com.cyrelor.hub.tag.logic;

import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.model.TagMonitor;
import com.cyrelor.hub.tag.orm.executor.TagMonitorExecutor;
import com.cyrelor.orm.PersistenceUtils;
import com.cyrelor.orm.criteria.DefaultValueCriteria;
import com.cyrelor.orm.executor.DatabaseCommonExecutor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Interaction is used to delete the tags of the given tag types
 * and reset their tag monitor records.
 */
public class IxnTagResetLogic extends IxnTagBaseLogic {

	public static final String copyright = "Licensed Materials -- Property of Example Corp.\n" +
    "(c) Copyright Example Corp. 2013, 2014\n" +
    "US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted " +
    "by GSA ADP Schedule Contract with Example Corp.";

    private static final Log log = LogFactory.getLog(IxnTagResetLogic.class);

    @Override
    protected boolean doLogAudit() {
    	return true;
    }

	/* (non-Javadoc)
	 * @see com.cyrelor.hub.engine.logic.base.BaseLogic#doExecute(com.cyrelor.hub.engine.logic.EngineLogicIxnSvc)
	 */
	@Override
	protected void doExecute(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {

		final Args args = initArgs(ixnSvc);
		
	   	// The lock is taken before the delete and before any monitor row is read, so both steps
	   	// run while it is held.
	   	final DatabaseCommonExecutor dbExecutor = getPersistenceExecutor(DatabaseCommonExecutor.class, true);
	   	
	   	// lock the tag monitor table
	   	dbExecutor.lockTable(PersistenceUtils.getSegmentTableName("TagMon"));

		// call service and delete the tags
		getTagService().deleteTags(ixnSvc, args.getTagTypenos());

		// reset the tag monitor records

		final TagMonitorExecutor executor =
			getPersistenceExecutor(TagMonitorExecutor.class);

		// find the tag monitor records by tag type
		final List<Integer> inputTagTypenos = new ArrayList<Integer>(args.getTagTypenos());
		// The copy serves both as the query value and as a list of types still unmatched, and
		// removing from it leaves the caller's list unchanged.
		final DefaultValueCriteria criteria = new DefaultValueCriteria(TagMonitor.class);
		criteria.addConjunction("tagtypeno", inputTagTypenos);
		
		final List<TagMonitor> tagMonitors = executor.list(criteria);

		for (TagMonitor tagMonitor : tagMonitors) {
			
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder("reset TagMonitor for tagTypeno '")
						.append(tagMonitor.getTagTypeno())
						.append("'").toString());
			}
			
			// Integer.valueOf selects remove(Object) rather than remove(int): for the list [7, 3]
			// and type 3 it removes the value 3, where remove(3) would treat 3 as an index and
			// throw. Only the first match is removed, so a type given twice stays in the list once
			// and is reported as not found.
			inputTagTypenos.remove(Integer.valueOf(tagMonitor.getTagTypeno()));

			tagMonitor.setMemTskMaudRecno(0L);
			tagMonitor.setMemMemMaudRecno(0L);
			tagMonitor.setEntTskMaudRecno(0L);
			tagMonitor.setEntMemMaudRecno(0L);
			tagMonitor.setIdtMemMaudRecno(0L);
			tagMonitor.setIdtTskMaudRecno(0L);

			// When the audit level is 0 the row keeps the audit record it was loaded with.
			if (ixnSvc.getIxnHead().getAudLevel() != 0) {
				tagMonitor.setMaudRecno(ixnSvc.getAudHead().getAudRecno());
			}

			executor.update(tagMonitor);
		}

		// For the input [5, 9] with only a row for type 5, this logs [9].
		if (!inputTagTypenos.isEmpty()) {
			log.error(new StringBuilder(
				"tagMonitors not found for tagTypenos ").append(inputTagTypenos).toString());
		}

        // The count is the input size, which includes duplicates and types that had no monitor
        // row.
        if (isTimerEnabled()) {
        	ixnSvc.setTimerData(new StringBuilder("TAGTYPES=").append(
        			args.getTagTypenos().size()).toString());
        }
	}

	protected Args initArgs(EngineLogicIxnSvc ixnSvc) {

		final Object[] argsExt = (Object[]) ixnSvc.getArgsExt();

		final Args args = new Args();

		// The cast is unchecked, so a list of other element types fails only when its values are
		// used.
		args.setTagTypenos((List<Integer>) argsExt[0]);

		return args;
	}

	protected static class Args {

		private List<Integer> tagTypenos = null;

		public List<Integer> getTagTypenos() {
			return tagTypenos;
		}
		public void setTagTypenos(List<Integer> tagTypenos) {
			this.tagTypenos = tagTypenos;
		}
	}
}
