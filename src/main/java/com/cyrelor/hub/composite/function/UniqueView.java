/*
 * Removes duplicate attribute rows within each asaidxno group, keeping the first of each set of
 * rows the comparator ranks equal and preserving input order. Equality is judged by a
 * MemAttrRowComparator over the segment's fields from 14 up to its field count.
 */
package com.cyrelor.hub.composite.function;

import com.cyrelor.api.util.MemAttrRowComparator;
import com.cyrelor.hub.composite.CompositeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import madison.mpi.MemAttrRow;
import madison.mpi.SegDef;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UniqueView extends MemAttrRowViewBase implements IMemAttrRowView {
	private static Log _log = LogFactory.getLog(UniqueView.class);

	@Override
	public List<MemAttrRow> applyView(List<MemAttrRow> memAttrRows)
			throws CompositeException {
		if (_log.isDebugEnabled())
			_log.debug("applyView begin: size=" + memAttrRows.size());
		if (_log.isTraceEnabled())
			_log.trace("applyView begin: " + memAttrRows);

		if (memAttrRows.isEmpty()) {
			return memAttrRows;
		}

		// Runs before the one-row shortcut, so even a single row is checked against the SegDef
		// from init.
		validateMemAttrRows(memAttrRows);

		// if only one, it must be unique
		if (memAttrRows.size() == 1) {
			return memAttrRows;
		}

		SegDef segDef = getSegDef(memAttrRows);

		Map<Integer, List<MemAttrRow>> asaidxno2data = new LinkedHashMap<Integer, List<MemAttrRow>>();

		// compare every field from field number 14 on
		int fldDefCnt = segDef.getFldDefCnt();
		Collection<Integer> fldNos = new ArrayList<Integer>();
		for (int fldNo = 14; fldNo < fldDefCnt; fldNo++)
			fldNos.add(fldNo);
		Comparator<MemAttrRow> comparator = new MemAttrRowComparator(segDef,
				fldNos, true);

		// 0 disables the per-group cap tested in the loop below; a positive value would stop
		// adding rows to a group once it held that many.
		int maxCount = 0; // no upper bound

		List<MemAttrRow> retList;
		for (MemAttrRow memAttrRow : memAttrRows) {
			boolean isEqual;
			retList = addOrGetAsaIdxnoList(asaidxno2data, memAttrRow
					.getAsaIdxno());
            if (maxCount == 0 || retList.size() < maxCount) {
                isEqual = false;
                // Each new row is compared with every row already kept in its group, so cost grows
                // with the square of the group size.
                for (MemAttrRow compareRow : retList) {
                    isEqual = comparator.compare(memAttrRow, compareRow) == 0;
                    if (isEqual)
                        break;
                }
                if (!isEqual) {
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
