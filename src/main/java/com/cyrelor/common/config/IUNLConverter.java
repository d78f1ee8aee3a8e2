package com.cyrelor.common.config;

import java.io.File;
import java.util.Map;

import madison.mpi.MetaBase;

import org.w3c.dom.NodeList;

/**
 * Converts configuration XML rows into UNL load-file rows ("v|v|" per row), one output per segment.
 */
public interface IUNLConverter {
    /** Row terminator of a UNL file. */
    String SEPERATOR = "\n";

    /**
     * Converts the rows in memory.
     *
     * @param input the XML rows.
     * @param meta the segment metadata.
     * @return Map the UNL text keyed by segment name.
     * @throws Exception thrown on failure.
     */
    Map<String, String> convert(NodeList input, MetaBase meta) throws Exception;

    /**
     * Converts the rows, appending to the files mpi_&lt;segment&gt;.unl in dir.
     *
     * @param input the XML rows.
     * @param dir the output dir.
     * @param meta the segment metadata.
     * @throws Exception thrown on failure.
     */
    void convert(NodeList input, File dir, MetaBase meta) throws Exception;
}
