/*
 * Customises the example API model from properties, validates it, generates a zip, and checks its
 * entries and one generated source file. It then adds an attribute named HOMEphone to the first
 * bean and expects validation to throw DuplicateIdentifierException. The message names the bean
 * Customer, so the rename from the properties still applies at that point.
 */
package com.cyrelor.hub.esoa.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyrelor.examples.ApiGeneratorExample;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The example model, customised, validated and generated; a name differing only in case is refused. */
class APIGeneratorTest {

    @Test
    void customisedModelGeneratesZipAndDuplicateIsRefused(@TempDir File dir) throws Exception {
        APIConfiguration api = ApiGeneratorExample.model();
        Properties props = new Properties();
        // The package name sets the entry paths, e.g. com/example/client/MasterDataService.java.
        props.setProperty("service.packagename", "com.example.client");
        // Renames the PERSON record class to Customer, which shows up in Customer.java, in the
        // search method name and in the duplicate message.
        props.setProperty("RECORD.PERSON.CLASSNAME", "Customer");
        // A blank class name for SPOUSE leaves its default, since SpouseRelationship.java is still
        // generated.
        props.setProperty("relationship.SPOUSE.classname", " ");
        APICustomizer.customizeAPI(props, api);
        api.validateConfiguration();
        File zip = new File(dir, "api.zip");
        APIGenerator.generate(api, zip);

        List<String> names = new ArrayList<String>();
        String service;
        try (ZipFile zf = new ZipFile(zip)) {
            zf.stream().forEach(e -> names.add(e.getName()));
            // The \A delimiter makes next() return the whole entry as one string.
            service = new Scanner(zf.getInputStream(zf.getEntry("com/example/client/MasterDataService.java")), "UTF-8").useDelimiter("\\A").next();
        }
        // the operation logged at begin and end is the generated method's name
        assertTrue(service.contains("logServiceEnd(log, \"searchForCustomerTaskByCustomerIds\")"));
        // There are 27 entries in all, but containsAll checks only four of them by name.
        assertEquals(27, names.size());
        assertTrue(names.containsAll(java.util.Arrays.asList("com/example/client/Customer.java",
            "com/example/client/HouseholdEntityMapper.java", "com/example/client/SpouseRelationship.java",
            "com/example/client/MasterDataWebServiceImpl.java")), names.toString());
        assertEquals("A,O", api.getMemStat());

        // The attribute goes onto the first bean of getBeans(), which the expected message shows
        // is the Customer record.
        api.getBeans().iterator().next().addAttribute(new APIConfiguration.MemAttributeConfiguration("HOMEphone"));
        DuplicateIdentifierException e = assertThrows(DuplicateIdentifierException.class, api::validateConfiguration);
        assertEquals("Duplicate Customer record attribute identifier: HOMEphone", e.getMessage());
    }
}
