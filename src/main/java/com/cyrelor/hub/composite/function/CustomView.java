/*
 * Stands in for a view named by a function string, forwarding init and applyView to the
 * IMemAttrRowView that setView looks up under that name. setView must run before the other calls:
 * until it finds a view, init silently does nothing and applyView throws.
 */
package com.cyrelor.hub.composite.function;

import com.cyrelor.hub.composite.CompositeException;
import com.cyrelor.hub.composite.meta.IMetadata;

import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.MemAttrRow;

public class CustomView implements IMemAttrRowView {
	public static final String copyright = "Licensed Materials -- Property of Example Corp.\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	protected String function;
	protected IMemAttrRowView view;

	public CustomView(String function) {
		this.function = function;
	}

	/**
	 * A null map, or a map with no entry for function, leaves view null, so later applyView calls
	 * fail.
	 */
	public void setView(Map<String, IMemAttrRowView> functionToViewMap) {
		if ( functionToViewMap == null )
			view = null;
		else
			view = functionToViewMap.get(function);
	}

	@Override
	public void init(IMetadata meta, String attrCode, String args, Set<Integer> srcrecnos, boolean useSrcTime) throws CompositeException {
		if ( view != null )
			view.init(meta, attrCode, args, srcrecnos, useSrcTime);
	}

	@Override
	public List<MemAttrRow> applyView(List<MemAttrRow> memRowList) throws CompositeException {
		if ( view != null )
			return view.applyView(memRowList);
		else
			throw new CompositeException("Function not deployed: " + function);
	}
}
