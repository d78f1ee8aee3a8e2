/*
 * Fetches the tags for a list of task keys and returns them grouped by key. doExecute sorts the
 * keys by kind: "M" and "E" keys add their member record number to a list under their entity type
 * number, "I" keys add their task record number to a set, and keys of other kinds are ignored.
 * Those collections and the status set from getTagStatFilter go to the tag service in one call.
 * Each returned tag is then filed under a TskKey rebuilt from its own fields, with the kind looked
 * up in the cache by tag type number, and that map becomes the result.
 */
package com.cyrelor.hub.tag.logic;

import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.logic.EngineLogicIxnSvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.Tag;
import madison.mpi.TskKey;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Interaction is used to get tags.
 */
public class IxnTagGetLogic extends IxnTagBaseLogic {

    public static final String copyright = "Licensed Materials -- Property of Example Corp.\n" +
    "(c) Copyright Example Corp. 2013, 2014\n" +
    "US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted " +
    "by GSA ADP Schedule Contract with Example Corp.";

    private static final Log log = LogFactory.getLog(IxnTagGetLogic.class);

    /*
     * (non-Javadoc)
     * @see com.cyrelor.hub.engine.logic.base.BaseLogic#doExecute(com.cyrelor.hub.engine.logic.EngineLogicIxnSvc)
     */
    @Override
    protected void doExecute(EngineLogicIxnSvc ixnSvc) throws EngineLogicException {

    	final Args args = initArgs(ixnSvc);

    	final List<TskKey> tskKeys = args.getTskKeys();

    	final Set<Long> idtXtskRecnoList = new HashSet<Long>();

    	final Set<String> tagStatFilter = getTagStatFilter(args.getTagStatFilter());
    	
		final Map<Integer, List<Long>> keyMap = new HashMap<Integer, List<Long>>();
		
    	for (TskKey key : tskKeys) {

    		// A key with a null kind throws a NullPointerException here, because equals is called
    		// on the kind itself.
    		if (key.getTskKind().equals("M") ||
    				key.getTskKind().equals("E")) {
    			// Member record numbers are kept in a list, so a repeated key adds its number
    			// twice, while the "I" record numbers go into a set and collapse.
    			List<Long> memRecnos = keyMap.get(key.getEntTypeno());
    			if (memRecnos == null) {
    				memRecnos = new ArrayList<Long>();
    				keyMap.put(key.getEntTypeno(), memRecnos);
    			}
    			memRecnos.add(key.getMemRecno());
    		} else if (key.getTskKind().equals("I")) {
				idtXtskRecnoList.add(key.getTskRecno());
    		}
    	}

    	final EngineLogicData engineLogicData = new EngineLogicData(ixnSvc);

    	// get the tags from the database
    	final List<Tag> tags = getTagService().getTags(
    			engineLogicData, -1, keyMap, idtXtskRecnoList, tagStatFilter);

    	final Map<TskKey, List<Tag>> tagMap = new HashMap<TskKey, List<Tag>>();

    	for (Tag tag : tags) {

    		 // get the proper task kind
    		final TskKey tskKey = new TskKey(tag.getMemRecno(),
    				    	         tag.getEntTypeno(), tag.getTskRecno(),
    					         ixnSvc.getCache().getTskKindForTskTypeno(tag.getTskTypeno()));

    		// Two tags share a list only when their rebuilt keys are equal under TskKey's equals
    		// and hashCode; the keys need not be the same objects as the input keys.
    		List<Tag> loopTags = tagMap.get(tskKey);

    		if (loopTags == null) {
    			loopTags = new ArrayList<Tag>();
    			tagMap.put(tskKey, loopTags);
    		}

    		loopTags.add(tag);
    	}

    	// It receives every fetched tag, before the grouped map is set as the result.
    	setExistingAuditableInfo(engineLogicData, tags);

        if (isTimerEnabled()) {
        	ixnSvc.setTimerData(new StringBuilder("TAGS=").append(tags.size()).toString());
        }

        ixnSvc.setResultArgsExt(tagMap);
    }

    /**
     * @param tagStatFilter string containing letters that represents the
     * tag statuses to return. Default is "AM".
     *
     * @return Set of tag status codes
     */
    protected Set<String> getTagStatFilter(String tagStatFilter) {

		// Each letter becomes its own one-character code after upper-casing, and other characters
		// are dropped: "am1" gives {"A", "M"}.
		final Set<String> tagStatFilterSet = new HashSet<String>();

    	if (tagStatFilter != null) {

    		for (char c : tagStatFilter.toUpperCase().toCharArray()) {
    			if (Character.isLetter(c)) {
    				tagStatFilterSet.add(Character.toString(c));
    			}
    		}
    	}

    	// Null, empty or letter-free input, such as "12", falls back to the set {"A", "M"}.
    	if (tagStatFilterSet.isEmpty()) {
			tagStatFilterSet.add("A");
			tagStatFilterSet.add("M");
    	}

    	if (log.isDebugEnabled()) {
    		log.debug(new StringBuilder("tagStatFilter ").append(tagStatFilterSet).toString());
    	}

    	return tagStatFilterSet;
    }

	/**
	 * The extended argument array needs at least two entries: index 0 holds the task keys and
	 * index 1 the filter string, which may be null.
	 */
	protected Args initArgs(EngineLogicIxnSvc ixnSvc) {
		final Object[] argsExt = (Object[]) ixnSvc.getArgsExt();

        final Args args = new Args();

        args.setTskKeys((List<TskKey>) argsExt[0]);

        args.setTagStatFilter((String) argsExt[1]);

        return args;
	}

	protected static class Args {

		private List<TskKey> tskKeys = null;
		private String tagStatFilter = null;

		public List<TskKey> getTskKeys() {
			return tskKeys;
		}
		public void setTskKeys(List<TskKey> tskKeys) {
			this.tskKeys = tskKeys;
		}
		public String getTagStatFilter() {
			return tagStatFilter;
		}
		public void setTagStatFilter(String tagStatFilter) {
			this.tagStatFilter = tagStatFilter;
		}
	}
}
