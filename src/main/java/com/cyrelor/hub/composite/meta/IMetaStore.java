package com.cyrelor.hub.composite.meta;

import com.cyrelor.hub.composite.CompositeException;
import com.cyrelor.hub.composite.CvwMeta;

/**
 * {@link IMetadata} that also holds composite-view metadata.
 */
public interface IMetaStore extends IMetadata {

	/** @return the metadata of the named composite view, or null when not loaded */
	CvwMeta getCvwMeta(String cvwName) throws CompositeException;
}
