/*
 * Removes the tags whose record numbers arrive as the first extended argument. doExecute loads
 * those tags in batches through an in-clause callback, then splits them: a tag with status "A" is
 * kept, switched to "X" and saved, and every other tag is deleted by record number through the tag
 * service. A record number that matches no stored tag is neither saved nor deleted. The timer data
 * counts both groups together.
 */
package com.cyrelor.hub.tag.logic;

import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;
import com.cyrelor.hub.engine.logic.base.BaseLogic;
import com.cyrelor.orm.criteria.SegmentValueCriteria;
import com.cyrelor.orm.executor.TagExecutor;

import java.util.ArrayList;
import java.util.List;

import madison.mpi.Tag;

/**
 * Interaction is used to delete tags.
 */
public class IxnTagDeleteLogic extends IxnTagBaseLogic {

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

    	final List<Tag> tags = new ArrayList<Tag>();

    	final TagExecutor executor = getPersistenceExecutor(TagExecutor.class, true);

    	// The callback appends each batch's rows to the shared tags list; the end index is
    	// exclusive, so start 0 and end 2 query only the first two record numbers.
    	final BaseLogic.InClauseLogic logic = new BaseLogic.InClauseLogic() {

    		public void execute(int startIndex, int endIndex) {
   				final List<Long> tagRecnoSubList = args.getTagRecnoList().subList(startIndex, endIndex);

   				final SegmentValueCriteria criteria =
    				new SegmentValueCriteria(Tag.class.getSimpleName());

    			criteria.addConjunction("tagrecno", tagRecnoSubList);

    			tags.addAll(executor.list(criteria));
    		}
    	};

    	// The list size sets the range the helper splits into batches; a null first argument fails
    	// here with a NullPointerException.
    	doCriteriaWithInClause(logic, args.getTagRecnoList().size());

		final List<Tag> tagsToUpdate = new ArrayList<Tag>();
    	final List<Long> tagRecnosToDelete = new ArrayList<Long>();

		// tags with status "A" are marked "X" instead of being deleted
		for (Tag tag : tags) {

    		// Comparing from the literal keeps a null status from throwing; such a tag goes to the
    		// delete branch.
    		if ("A".equals(tag.getTagStat())) {

				tag.setTagStat("X");

				tagsToUpdate.add(tag);

    		} else {
    			tagRecnosToDelete.add(tag.getTagRecno());
    		}
    	}

    	final EngineLogicData engineLogicData = new EngineLogicData(ixnSvc);

    	// Both guards skip the service call for an empty group, so input that matches no tags
    	// saves and deletes nothing.
    	if (!tagsToUpdate.isEmpty()) {
    		getTagService().saveTags(engineLogicData, tagsToUpdate);
    	}

    	if (!tagRecnosToDelete.isEmpty()) {
    		getTagService().deleteTags(engineLogicData, tagRecnosToDelete);
    	}

        // With two tags marked and three deleted, the timer data reads "TAGS=5".
        if (isTimerEnabled()) {
        	ixnSvc.setTimerData(new StringBuilder("TAGS=").append(
        			tagsToUpdate.size() + tagRecnosToDelete.size()).toString());
        }
    }

    protected static class Args {

    	private List<Long> tagRecnoList = null;

		public List<Long> getTagRecnoList() {
			return tagRecnoList;
		}
		public void setTagRecnoList(List<Long> tagRecnoList) {
			this.tagRecnoList = tagRecnoList;
		}
    }

    /**
     * The cast to List of Long is unchecked, so wrong element types only fail later, where the
     * values are used.
     */
    protected Args initArgs(EngineLogicIxnSvc ixnSvc) {

        final Object[] argsExt = (Object[]) ixnSvc.getArgsExt();

        final Args args = new Args();

        args.setTagRecnoList((List<Long>) argsExt[0]);

    	return args;
    }
}
