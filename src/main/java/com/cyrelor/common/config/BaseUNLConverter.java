package com.cyrelor.common.config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import madison.mpi.MetaBase;
import madison.mpi.SegDef;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This abstract class serves as a base class for all UNLConverter.
 * Its main job is to create the Writers used for output and
 * control how writers are reused.
 *
 *
 */
public abstract class BaseUNLConverter implements IUNLConverter {
    /** Copyright notice. */
    public static final String copyright
            = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor Inc. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Inc.";

    /** {@inheritDoc} */
    public Map<String, String> convert(NodeList input, MetaBase meta)
    throws Exception {
        // Each call has its own writers. With a null dir, getOutput creates in-memory
        // StringWriters keyed by segment name.
        Map<String, Writer> outputMap = new HashMap<String, Writer>();
        Map<String, String> outputStringMap = new HashMap<String, String>();

        convert(input, null, meta, outputMap);

        if (!outputMap.isEmpty()) {
            for (Map.Entry<String, Writer> entry : outputMap.entrySet()) {
                // The writers were already closed by convert. Closing a StringWriter has no
                // effect, so its contents can still be read here.
                outputStringMap.put(entry.getKey(), entry.getValue().toString());
            }
            return outputStringMap;
        }

        return outputStringMap;
    }

    /** {@inheritDoc} */
    public void convert(NodeList input, File dir, MetaBase meta)
    throws Exception {
        // A fresh map per call, so writers are never shared between calls and are all closed
        // before this returns.
        convert(input, dir, meta, new HashMap<String, Writer>());
    }

    /**
     * This method manages the looping across rows and execution
     * up conversion of individual rows.
     *
     * @param input the XML nodes to convert.
     * @param dir the output dir.
     * @param meta the MetaBase.
     * @param outputMap local map of output writers.
     * @throws Exception thrown on failure.
     */
    protected void convert(
            NodeList input, File dir, MetaBase meta, Map<String, Writer> outputMap)
    throws Exception {
        try {
        // Loop the DOM.
        for (int i=0; i<input.getLength(); i++) {
            // Get the first item.
            Element row = (Element) input.item(i);
            // Every node in the list must be an Element, or the cast fails.
            convertRow(row, meta, outputMap, dir);
        } // end for dom items.
        } finally {

        // Close all the streams.
        for (Map.Entry<String, Writer> file : outputMap.entrySet()) {
            // Closing flushes the buffered file writers. Without it, the tail of each file may
            // never be written.
            file.getValue().close();
        } // end for output map.
        }
    }

    /**
     * Convert a single row.
     *
     * @param row the row to convert.
     * @param meta the MetaBase.
     * @param outputMap local map of output writers.
     * @param dir the output dir.
     * @throws Exception thrown on failure.
     */
    protected void convertRow(
            Element row, MetaBase meta, Map<String, Writer> outputMap, File dir)
    throws Exception {
        // Get the segment.
        String segmentName = getSegmentName(row);
        // May be null for an unknown code. The subclass decides what a null SegDef means.
        SegDef segDef = meta.getSegDefByCode(segmentName);

        // Get the output writer.
        Writer output = getOutput(segmentName, outputMap, dir);

        // Convert the row.
        convertRow(row, output, segDef);
    }

    /**
     * Get an output writer.
     *
     * @param segmentName the name of the segment.
     * @param outputMap local map of output writers.
     * @param dir the output dir.
     * @return Writer the output writer.
     * @throws IOException on file open errors.
     */
    protected Writer getOutput(
            String segmentName, Map<String, Writer> outputMap, File dir)
    throws IOException {
        // Get the output.
        Writer output = outputMap.get(segmentName);
        // One writer per segment name, so later rows of the same segment go to the same writer.
        if (output == null) {
            // Create the file/outputstream.
            String fileName = getFileName(segmentName);

            if (dir != null) {
                File outputFile = new File(dir, fileName);

                // Create the output file if it doesn't exist.
                if (!outputFile.exists()) outputFile.createNewFile();

                // Opened in append mode, so running twice against the same dir adds to existing
                // files instead of replacing them.
                Writer writer = new BufferedWriter(
                        new OutputStreamWriter(
                                new FileOutputStream(outputFile, true), "UTF-8"));
                // Auto-flush applies only to println, printf and format, not to append, so file
                // output depends on the close in convert.
                output = new PrintWriter(writer, true);
            } else {
                output = new StringWriter();
            }
            outputMap.put(segmentName, output);
        } // end if output == null.
        return output;
    }

    /**
     * This method converts the actual row.
     *
     * @param row the row to convert.
     * @param writer the output.
     * @param segment the segment def.
     * @throws Exception thrown on failure.
     */
    protected abstract void convertRow(Element row, Writer writer, SegDef segment)
    throws Exception;

    /**
     * Find the segment name based on the row tag.
     * @param tag the tag to get the name from.
     * @return String the segment name.
     */
    protected String getSegmentName(Element tag) {
        String segmentName = tag.getTagName();
        // The segment is the tag name up to the first dash: "srcattr-row" gives "srcattr". A name
        // with no dash is used whole.
        int dashIndex = segmentName.indexOf('-');
        if (dashIndex >= 0) {
            segmentName = segmentName.substring(0, dashIndex);
        } // end if.
        return segmentName;
    }

    /**
     * Create the name of the file to load based on the segment name.
     * @param segmentName the segment name.
     * @return String the file name.
     */
    protected String getFileName(String segmentName) {
        // "SRCATTR" gives "mpi_srcattr.unl".
        return new StringBuilder()
        .append("mpi_").append(segmentName.toLowerCase()).append(".unl")
        .toString();
    }
}
