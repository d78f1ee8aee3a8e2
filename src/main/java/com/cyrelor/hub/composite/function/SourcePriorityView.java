/*
 * Keeps, for each asaidxno, only the rows whose source has the highest priority found in
 * SrcXentMeta, in one pass over the rows. init captures the SrcXentMeta before running the base
 * init; applyView checks segments, buckets rows by asaidxno in first-appearance order and flattens
 * the buckets.
 */
package com.cyrelor.hub.composite.function;

import com.cyrelor.hub.composite.CompositeException;
import com.cyrelor.hub.composite.meta.IMetadata;
import com.cyrelor.hub.composite.meta.SrcXentMeta;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.MemAttrRow;
import madison.mpi.MemHead;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SourcePriorityView extends MemAttrRowViewBase implements
		IMemAttrRowView {
	private static Log _log = LogFactory.getLog(SourcePriorityView.class);

	private SrcXentMeta _srcXentMeta = null;

	@Override
	public void init(IMetadata metaStore, String attrCode, String args,
			Set<Integer> srcRecnos, boolean useSrcTime)
			throws CompositeException {
		_srcXentMeta = metaStore.getSrcXentMeta();
		super.init(metaStore, attrCode, args, srcRecnos, useSrcTime);
	}

	@Override
	public List<MemAttrRow> applyView(List<MemAttrRow> memAttrRows)
			throws CompositeException {
		if (_log.isDebugEnabled())
			_log.debug("applyView begin: size=" + memAttrRows.size());
		if (_log.isTraceEnabled())
			_log.trace("applyView begin: " + memAttrRows);

		if (memAttrRows.isEmpty())
			return memAttrRows;

		validateMemAttrRows(memAttrRows);

		Map<Integer, List<MemAttrRow>> asaidxno2data = new LinkedHashMap<Integer, List<MemAttrRow>>();
		SrcXentMeta srcXentMeta = _srcXentMeta;
		// highest source priority seen so far for each asaidxno
		Map<Integer, Integer> asaidxno2srcprior = new HashMap<Integer, Integer>();
		// Stays 0 for every row when no SrcXentMeta was loaded, so all rows tie and are all kept;
		// a source unknown to SrcXentMeta also counts as 0.
		int srcPrior = 0;
		for (MemAttrRow memAttrRow : memAttrRows) {
			int asaidxno = memAttrRow.getAsaIdxno();
			List<MemAttrRow> retList = addOrGetAsaIdxnoList(asaidxno2data,
					asaidxno);
			MemHead memHead = memAttrRow.getMemHead();
			int srcRecno = memHead.getSrcRecno();
			if (srcXentMeta != null) {
				srcPrior = srcXentMeta.hasSrc(srcRecno) ? srcXentMeta
						.getSrcPrior(srcRecno) : 0;
			}
			// Trace for one asaidxno with priorities 5, 3, 5, 7: the first row starts the list at
			// 5, the 3 is skipped, the second 5 ties and is appended, and the 7 clears the list
			// and leaves only that row.
			if (!asaidxno2srcprior.containsKey(asaidxno)) {
				asaidxno2srcprior.put(asaidxno, srcPrior);
				retList.add(memAttrRow);
			} else {
				int existingSrcPrior = asaidxno2srcprior.get(asaidxno);
				if (existingSrcPrior > srcPrior) {
					// do nothing; skip this one
				} else {
					// Ties are appended, so several rows can survive per asaidxno, in input order.
					boolean reset = srcPrior > existingSrcPrior;
					if (reset) {
						asaidxno2srcprior.put(asaidxno, srcPrior);
						// if this source priority is strictly greater than the existing one,
						// clear out the existing list so only this row is kept for the asaidxno
						retList.clear(); 
					}
					retList.add(memAttrRow);
				}
			}
		}

		List<MemAttrRow> ret = getMemAttrRows(asaidxno2data);

		if (_log.isDebugEnabled())
			_log.debug("applyView end: size=" + ret.size());
		if (_log.isTraceEnabled())
			_log.trace("applyView end: " + ret);

		return ret;
	}
}
