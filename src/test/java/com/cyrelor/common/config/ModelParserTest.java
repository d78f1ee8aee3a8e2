/*
 * Runs the example model through ModelParserExample into a temporary directory and checks the text
 * of the load files it writes, along with the filters and entity list it fills in. Each load file
 * is compared whole, as pipe-separated rows that each end in a newline.
 */
package com.cyrelor.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyrelor.examples.ModelParserExample;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The example model XML through the converters: one load file per segment, the HCA view, roles, strings, filters. */
class ModelParserTest {

    @Test
    void exampleModelBecomesLoadFiles(@TempDir File dir) throws Exception {
        Map<String, List<String>> filters = new HashMap<String, List<String>>();
        List<String> entities = new ArrayList<String>();
        // run fills the filters map and the entities list passed in, and returns the file contents
        // keyed by file name.
        Map<String, String> files = ModelParserExample.run(dir, filters, entities);

        // The key set is the failure message, so a wrong count shows which file names were
        // produced.
        assertEquals(9, files.size(), files.keySet().toString());
        assertEquals("1|1|A|1|PERSON|Y|\n", files.get("mpi_memtype.unl"));
        assertEquals("1|11|N|\n2|12|Y|\n", files.get("mpi_srcattr.unl"));
        assertEquals("1|1|A|3|PERSON-ALL|M|A|||1|1|0|\n1|1|A|4|HCA-1|M|A|||1|1|0|\n", files.get("mpi_cvwhead.unl"));
        assertEquals("1|1|A|4|11|1|||\n", files.get("mpi_cvwxseg.unl"));
        assertEquals("PERDVD|10001|LGLNAME|onmlast|10001|\nPERDVD|10002|HOMEPHON|phnumber|10002|\n", files.get("mpi_dvdxstd.unl"));
        assertEquals("PERDVD|10001|10001|10001|\nPERDVD|10002|10002|10002|\n", files.get("mpi_dvdxqry.unl"));
        assertEquals("1|ROBERT|BOB|\n2|WILLIAM|BILL|\n", files.get("mpi_strnick.unl"));
        // String.valueOf lets a missing memhead entry show as null instead of throwing.
        assertEquals("[memtypeno = 1]", String.valueOf(filters.get("memhead")));
        assertEquals("[id]", entities.toString());
    }
}
