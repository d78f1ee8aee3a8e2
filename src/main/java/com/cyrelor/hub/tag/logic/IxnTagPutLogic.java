/*
 * Saves the tags given as the first extended argument and returns that same list as the result.
 * doExecute builds EngineLogicData around two empty lists, calls the tag service to save, and only
 * then hands those lists to the new- and existing-auditable hooks, so the save must come first.
 * handleCommitException turns a constraint violation at commit into an EEXISTS engine error and
 * passes any other persistence failure to the superclass.
 */
package com.cyrelor.hub.tag.logic;

import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.orm.exception.ConstraintViolationException;
import com.cyrelor.orm.exception.PersistenceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import madison.mpi.AuditableBean;
import madison.mpi.ErrCode;
import madison.mpi.Tag;

/**
 * Interaction is used to save tags.
 */
public class IxnTagPutLogic extends IxnTagBaseLogic {

    public static final String copyright = "Licensed Materials -- Property of Example Corp.\n" +
    "(c) Copyright Example Corp. 2013, 2014\n" +
    "US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted " +
    "by GSA ADP Schedule Contract with Example Corp.";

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

    	// Both lists are local and reach nothing but the EngineLogicData constructor, so whatever
    	// they hold after saveTags was added through that object during the save.
    	final List<AuditableBean> newAuditableList = new ArrayList<AuditableBean>();
    	final List<AuditableBean> existingAuditableList = new ArrayList<AuditableBean>();

    	final EngineLogicData engineLogicData =
    		new EngineLogicData(ixnSvc, newAuditableList, existingAuditableList);

    	getTagService().saveTags(engineLogicData, args.getTagList());

    	setNewAuditableInfo(ixnSvc, newAuditableList);
    	setExistingAuditableInfo(engineLogicData, existingAuditableList);

        if (isTimerEnabled()) {
        	// The count is the size of the whole input list, whether each tag was new or already
        	// stored.
        	ixnSvc.setTimerData(new StringBuilder("TAGS=").append(args.getTagList().size()).toString());
        }

        ixnSvc.setResultArgsExt(args.getTagList());
    }

    /**
     * Handle unique constraint violations.
     *
     * @param e PersistenceException
     * @param locale Locale
     * @throws EngineLogicException
     */
    @Override
    public void handleCommitException(PersistenceException e, Locale locale)
    		throws EngineLogicException {

    	// The error message argument is the cause's message when there is a cause, otherwise the
    	// exception's own message.
    	if (e instanceof ConstraintViolationException) {
	    	final EngineLogicException exception =
				new EngineLogicException(locale,
											 ErrCode.EEXISTS,
											 8403,
											 new Object[]{e.getCause() != null ?
													          e.getCause().getMessage() :
													          e.getMessage()});
	    	throw exception;
	    } else {
	    	super.handleCommitException(e, locale);
	    }
    }

	protected Args initArgs(EngineLogicIxnSvc ixnSvc) {
		final Object[] argsExt = (Object[]) ixnSvc.getArgsExt();

        final Args args = new Args();

        // The unchecked cast means the list's element types are not checked until the tags are
        // used.
        args.setTagList((List<Tag>) argsExt[0]);

        return args;
	}

	protected static class Args {

		private List<Tag> tagList = null;

		public List<Tag> getTagList() {
			return tagList;
		}
		public void setTagList(List<Tag> tagList) {
			this.tagList = tagList;
		}
	}
}
