/*
 * Converts the model XML resource examples/engine-core-config.xml into .unl load files in an
 * output directory and prints each file. meta() describes the segments that exist only for
 * loading. parser() maps model paths to converters in a LinkedHashMap, so they keep the order in
 * which they were put. run() clears old .unl files, hands the XML, the metadata and the caller's
 * filters and entities collections to ModelParser.convert, then reads back every file in the
 * directory. main passes empty collections and prints them afterwards.
 */
package com.cyrelor.examples;

import com.cyrelor.common.config.DefaultUNLConverter;
import com.cyrelor.common.config.IUNLConverter;
import com.cyrelor.common.config.ModelAttributeSourceUNLConverter;
import com.cyrelor.common.config.ModelParser;
import com.cyrelor.common.config.ModelRelQryRoleUNLConverter;
import com.cyrelor.common.config.ModelRelStdRoleUNLConverter;
import com.cyrelor.common.config.ModelStringTableUNLConverter;
import com.cyrelor.common.config.ModelUNLConverter;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.TreeMap;

import madison.mpi.FldDef;
import madison.mpi.FldType;
import madison.mpi.MetaBase;
import madison.mpi.SegDef;

/**
 * Example of the model-XML converters (001 common.config): examples/engine-core-config.xml to
 * mpi_&lt;segment&gt;.unl load files. Usage: ModelParserExample [outDir]
 */
public class ModelParserExample {

    /**
     * The segment metadata: the dictionary segments (memtype, segattr, enttype, cvwhead, cvwxseg)
     * come from their row classes; the load-only segments are added here.
     */
    public static MetaBase meta() {
        // Only these four load segments are described here.
        MetaBase meta = new MetaBase();
        // For example, "isexternal:1" becomes an optional string field of size 1, and "srcrecno"
        // becomes a required int field of width 11.
        meta.addSegDef(segDef("srcattr", "srcrecno", "attrrecno", "isexternal:1"));
        meta.addSegDef(segDef("dvdxstd", "dvdcode:16", "dvdseqno", "attrcode:16", "fldargs:64", "stdrole1"));
        meta.addSegDef(segDef("dvdxqry", "dvdcode:16", "dvdseqno", "stdrole", "qryrole"));
        meta.addSegDef(segDef("strnick", "strrecno"));
        return meta;
    }

    /** A segment of fields "name" (required int) or "name:size" (optional string). */
    private static SegDef segDef(String code, String... fields) {
        List<FldDef> fldDefs = new ArrayList<FldDef>();
        for (String f : fields) {
            String[] p = f.split(":");
            // A name without a colon yields an INT field of width 11; with a colon the number
            // after it is the string size, so "dvdcode:16" gives a 16-character STRING field.
            fldDefs.add(p.length == 1 ? new FldDef(p[0], FldType.INT, 11, false, false)
                : new FldDef(p[0], FldType.STRING, Integer.parseInt(p[1]), false, true));
        }
        return new SegDef(code, 0, null, fldDefs);
    }

    /** The parser with one converter per kind of model row, in the order they must run. */
    public static ModelParser parser() {
        // The same defaults go to the plain, model and attribute-source converters; the
        // relationship and string-table converters get none.
        Properties defaults = new Properties();
        defaults.setProperty("caudrecno", "1");
        defaults.setProperty("maudrecno", "1");
        defaults.setProperty("recstat", "A");
        defaults.setProperty("nsactive", "1");
        DefaultUNLConverter plain = new DefaultUNLConverter();
        ModelUNLConverter model = new ModelUNLConverter();
        plain.setDefaultFieldValues(defaults);
        model.setDefaultFieldValues(defaults);
        ModelAttributeSourceUNLConverter sources = new ModelAttributeSourceUNLConverter();
        sources.setDefaultFieldValues(defaults);

        // Insertion order is kept by the LinkedHashMap, so the order of the put calls below is the
        // order the parser sees.
        Map<String, IUNLConverter> converters = new LinkedHashMap<String, IUNLConverter>();
        converters.put("/engine-core-config/members/memtype-row", plain);
        converters.put("/engine-core-config/members/*/entities/enttype-row", plain);
        converters.put("/engine-core-config/members/*/attributes/segattr", model);
        converters.put("/engine-core-config/members/*/compositeViews/cvwhead", model);
        converters.put("/engine-core-config/members/*/attributes/*/sources/srcattr-row", sources);
        // Relrule rows appear twice: under the rules path with the standard-role converter and
        // under the "//" descendant path with the query-role converter.
        converters.put("/engine-core-config/relationships/*/rules/relrule-row", new ModelRelStdRoleUNLConverter());
        converters.put("//relrule-row", new ModelRelQryRoleUNLConverter());
        converters.put("/engine-core-config/strings/str-row", new ModelStringTableUNLConverter());
        ModelParser parser = new ModelParser();
        parser.setConverters(converters);
        // Member elements at any position under members are mapped to the segment list
        // "memhead,memattr".
        parser.setContainedSegmentMap(Collections.singletonMap("/engine-core-config/members/*", "memhead,memattr"));
        return parser;
    }

    /** Converts the example model into dir (its old .unl files removed first); returns the file contents by name. */
    public static Map<String, String> run(File dir, Map<String, List<String>> filters, List<String> entities) throws Exception {
        dir.mkdirs();
        // Only .unl files are removed; any other file in the directory stays and also appears in
        // the map returned below.
        for (File f : dir.listFiles()) {
            if (f.getName().endsWith(".unl")) {
                f.delete();
            }
        }
        InputStream in = ModelParserExample.class.getResourceAsStream("/examples/engine-core-config.xml");
        // The "\A" delimiter matches only at the start of input, so the single token is the whole
        // resource text.
        String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // The caller's filters and entities collections are passed through to convert; main prints
        // them once it returns.
        parser().convert(xml, dir, filters, entities, meta());
        // The TreeMap orders the files by name, which fixes the print order in main.
        Map<String, String> files = new TreeMap<String, String>();
        for (File f : dir.listFiles()) {
            files.put(f.getName(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        return files;
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "target/example-unl");
        Map<String, List<String>> filters = new TreeMap<String, List<String>>();
        List<String> entities = new ArrayList<String>();
        for (Map.Entry<String, String> e : run(dir, filters, entities).entrySet()) {
            System.out.print(new File(dir, e.getKey()) + ":\n" + e.getValue());
        }
        // The count covers every entry in the directory, not only the files this run wrote.
        System.out.println("filters: " + filters + "  entities: " + entities + "  (" + dir.list().length + " files)");
    }
}
