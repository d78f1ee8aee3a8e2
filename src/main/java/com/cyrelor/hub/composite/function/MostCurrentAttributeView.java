/*
 * Reorders one member's attribute rows of a single segment: rows are grouped by asaidxno, each
 * group is sorted with a MemAttrRowComparator on maudrecno, and the groups are joined back in the
 * order their asaidxno first appeared. No row is dropped, so the output size equals the input
 * size.
 */
package com.cyrelor.hub.composite.function;

import com.cyrelor.api.util.MemAttrRowComparator;
import com.cyrelor.hub.composite.CompositeException;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import madison.mpi.MemAttrRow;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MostCurrentAttributeView extends MemAttrRowViewBase
		implements IMemAttrRowView {
	private static Log _log = LogFactory.getLog(MostCurrentAttributeView.class);

	@Override
	public List<MemAttrRow> applyView(List<MemAttrRow> memAttrRows)
			throws CompositeException {
		if (_log.isDebugEnabled())
			_log.debug("applyView begin: size=" + memAttrRows.size());
		if (_log.isTraceEnabled())
			_log.trace("applyView begin: " + memAttrRows);

		// Empty input is returned unchanged; without this, getSegDef could return null when no
		// attrCode was given.
		if (memAttrRows.isEmpty()) {
			return memAttrRows;
		}

		validateMemAttrRows(memAttrRows);

		// LinkedHashMap keeps groups in first-appearance order, which getMemAttrRows then
		// preserves.
		Map<Integer, List<MemAttrRow>> asaidxno2data = new LinkedHashMap<Integer, List<MemAttrRow>>();
		for (MemAttrRow memAttrRow : memAttrRows) {
			int asaidxno = memAttrRow.getAsaIdxno();
			List<MemAttrRow> retList = addOrGetAsaIdxnoList(asaidxno2data,
					asaidxno);
			retList.add(memAttrRow);
		}

		// sort each asaidxno group by maudrecno
		Comparator<MemAttrRow> comparator = new MemAttrRowComparator(
				getSegDef(memAttrRows), "maudrecno", false);
		sortMemAttrRows(asaidxno2data, comparator);

		List<MemAttrRow> ret = getMemAttrRows(asaidxno2data);

		if (_log.isDebugEnabled())
			_log.debug("applyView end: size=" + ret.size());
		if (_log.isTraceEnabled())
			_log.trace("applyView end: " + ret);

		return ret;
	}
}
