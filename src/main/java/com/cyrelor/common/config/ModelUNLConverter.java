package com.cyrelor.common.config;

import java.util.Locale;

import org.w3c.dom.Element;

/**
 * Converts rows of the model XML (engine-core-config). Model rows may carry their segment in upper
 * case (e.g. SRCATTR-row); the segment name is lower-cased so that rows of one segment share one
 * writer and one mpi_&lt;segment&gt;.unl file.
 */
public class ModelUNLConverter extends DefaultUNLConverter {

    /** {@inheritDoc} */
    @Override
    protected String getSegmentName(Element tag) {
        return super.getSegmentName(tag).toLowerCase(Locale.ENGLISH);
    }
}
