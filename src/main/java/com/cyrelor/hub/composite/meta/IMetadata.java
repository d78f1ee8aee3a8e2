package com.cyrelor.hub.composite.meta;

import com.cyrelor.hub.composite.CompositeException;

import madison.mpi.SegAttr;
import madison.mpi.SegDef;

/**
 * Metadata of one member type as the composite views need it.
 */
public interface IMetadata {

	/** @return the segment definition of the attribute; throws for an unknown attribute */
	SegDef getSegDef(String attrCode) throws CompositeException;

	/** @return the attribute, or null when unknown */
	SegAttr getSegAttr(String attrCode);

	/** @return the source priorities of the entity type, or null when none was chosen */
	SrcXentMeta getSrcXentMeta() throws CompositeException;
}
