/*
 * Shared helpers for the row views: init stores the segment definition and arguments, and
 * applyView implementations use the helpers to check that rows share one segment, bucket them by
 * asaidxno, reorder the buckets and flatten them back into one list.
 */
package com.cyrelor.hub.composite.function;

import com.cyrelor.hub.composite.CompositeException;
import com.cyrelor.hub.composite.meta.IMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.MemAttrRow;
import madison.mpi.SegDef;

public class MemAttrRowViewBase {
	public static final String copyright = "Licensed Materials -- Property of Example Corp.\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private SegDef _segDef;
	protected String _attrCode;
	protected String _args;
	protected Set<Integer> _srcRecnos;
	protected boolean _useSrcTime = false;

	public void init(IMetadata metaStore, String attrCode, String args, Set<Integer> srcRecnos, boolean useSrcTime) throws CompositeException {
		_segDef = (attrCode == null) ? null : metaStore.getSegDef(attrCode);
		_attrCode = attrCode;
		_args = args;
		_srcRecnos = srcRecnos;
		_useSrcTime = useSrcTime;
	}

	/**
	 * Prefers the SegDef resolved in init; with no attrCode it falls back to the first row's
	 * SegDef, and returns null for an empty list.
	 */
	protected SegDef getSegDef(List<MemAttrRow> memAttrRows) {
		if ( _segDef != null ) {
			return _segDef;
		} else if ( memAttrRows.isEmpty() ) {
			return null;
		} else {
			return memAttrRows.get(0).getSegDef();
		}
	}

	/**
	 * Throws IllegalArgumentException naming the first row whose segRecno differs from the
	 * expected one.
	 */
	protected void validateMemAttrRows(List<MemAttrRow> memAttrRows) {
		if ( memAttrRows.isEmpty() )
			return;
		int expectedSegRecno = getSegDef(memAttrRows).getSegRecno();
		for ( MemAttrRow memAttrRow : memAttrRows ) {
			if ( memAttrRow.getSegDef().getSegRecno() != expectedSegRecno ) {
				throw new IllegalArgumentException("segRecno "
						+ memAttrRow.getSegDef().getSegRecno());
			}
		}
	}

	public List<MemAttrRow> addOrGetAsaIdxnoList(Map<Integer, List<MemAttrRow>> asaidxno2data, int asaidxno) {
		List<MemAttrRow> ret = asaidxno2data.get(asaidxno);
		if ( ret == null ) {
			ret = new ArrayList<MemAttrRow>();
			asaidxno2data.put(asaidxno, ret);
		}
		return ret;
	}

	/**
	 * Sorts each bucket in place, so the map's lists are reordered rather than replaced;
	 * Arrays.sort on objects is stable, so rows the comparator ranks equal keep their order.
	 */
	public void sortMemAttrRows(Map<Integer, List<MemAttrRow>> asaidxno2data, Comparator<MemAttrRow> comparator) {
		for ( List<MemAttrRow> dataList : asaidxno2data.values() ) {
			MemAttrRow[] dataArray = dataList.toArray(new MemAttrRow[dataList.size()]);
			Arrays.sort(dataArray, comparator);
			dataList.clear();
			dataList.addAll(Arrays.asList(dataArray));
		}
	}

	/**
	 * With exactly one bucket the stored list itself is returned; otherwise buckets are
	 * concatenated in map iteration order, e.g. groups 3:[a,b] and 7:[c] give [a,b,c], and an
	 * empty map gives an empty list.
	 */
	public List<MemAttrRow> getMemAttrRows(Map<Integer, List<MemAttrRow>> asaidxno2data) {
		if ( asaidxno2data.size() == 1 ) {
			return asaidxno2data.values().iterator().next();
		} else {
			List<MemAttrRow> ret = new ArrayList<MemAttrRow>();
			for ( List<MemAttrRow> retList : asaidxno2data.values() ) {
				ret.addAll(retList);
			}
			return ret;
		}
	}
}
