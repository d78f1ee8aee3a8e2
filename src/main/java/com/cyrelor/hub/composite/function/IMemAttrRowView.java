package com.cyrelor.hub.composite.function;

import com.cyrelor.hub.composite.CompositeException;
import com.cyrelor.hub.composite.meta.IMetadata;

import java.util.List;
import java.util.Set;

import madison.mpi.MemAttrRow;

/**
 * A composite-view function: reduces the rows of one attribute of one member or entity.
 */
public interface IMemAttrRowView {

	/** sets the view up for an attribute (null: any attribute) with the function's arguments */
	void init(IMetadata meta, String attrCode, String args, Set<Integer> srcRecnos, boolean useSrcTime) throws CompositeException;

	/** @return the rows the view keeps, in view order */
	List<MemAttrRow> applyView(List<MemAttrRow> memAttrRows) throws CompositeException;
}
