/*
 * Builds a small API generator model in code, applies property overrides with APICustomizer,
 * validates it, generates the API into a ZIP file and lists its entries. It then shows validation
 * refusing a clashing name. The model has two attribute types, one bean that uses both, one
 * source, one entity, and a relationship from that entity to itself; main works on this one model
 * object throughout.
 */
package com.cyrelor.examples;

import com.cyrelor.hub.esoa.generator.APIConfiguration;
import com.cyrelor.hub.esoa.generator.APIConfiguration.AttributeTypeConfiguration;
import com.cyrelor.hub.esoa.generator.APIConfiguration.BeanConfiguration;
import com.cyrelor.hub.esoa.generator.APIConfiguration.EntityConfiguration;
import com.cyrelor.hub.esoa.generator.APIConfiguration.FieldConfiguration;
import com.cyrelor.hub.esoa.generator.APIConfiguration.MemAttributeConfiguration;
import com.cyrelor.hub.esoa.generator.APIConfiguration.RelationshipConfiguration;
import com.cyrelor.hub.esoa.generator.APIConfiguration.SourceConfiguration;
import com.cyrelor.hub.esoa.generator.APICustomizer;
import com.cyrelor.hub.esoa.generator.APIGenerator;
import com.cyrelor.hub.esoa.generator.DuplicateIdentifierException;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Example of the API generator (011): a small model, customised, validated and generated to a ZIP.
 * Usage: ApiGeneratorExample [out.zip]
 */
public class ApiGeneratorExample {

    /** A person bean with a name and a phone attribute, one source, one entity and a household relationship. */
    public static APIConfiguration model() {
        APIConfiguration api = new APIConfiguration();
        // Each field pairs a Java property name with a field name and a Java type looked up by the
        // SQL type name VARCHAR.
        api.addType(new AttributeTypeConfiguration("PersonName").setCode("MEMNAME")
            .addField(new FieldConfiguration("lastName").setFldName("onmlast").setJavaType(APIConfiguration.getJavaType("VARCHAR")))
            .addField(new FieldConfiguration("firstName").setFldName("onmfirst").setJavaType(APIConfiguration.getJavaType("VARCHAR"))));
        api.addType(new AttributeTypeConfiguration("Phone").setCode("MEMPHONE")
            .addField(new FieldConfiguration("number").setFldName("phnumber").setJavaType(APIConfiguration.getJavaType("VARCHAR"))));
        EntityConfiguration household = new EntityConfiguration("Household").setCode("hh").setTypeno(1);
        BeanConfiguration person = new BeanConfiguration("Person").setCode("PERSON");
        api.addBean(person);
        // The attributes refer to the types added above by their names, PersonName and Phone.
        person.addAttribute(new MemAttributeConfiguration("legalName").setCode("LGLNAME").setRecno(1).setTypeName("PersonName"))
            .addAttribute(new MemAttributeConfiguration("homePhone").setCode("HOMEPHON").setRecno(2).setTypeName("Phone"))
            .addSource(new SourceConfiguration("registry", "REG", 1))
            .addEntity(household);
        // The relationship gets its API set directly and is joined to the household entity on both
        // sides.
        RelationshipConfiguration rel = new RelationshipConfiguration();
        rel.setAPI(api);
        rel.setRelTypeno(1);
        rel.setCode("SPOUSE");
        rel.setName("Spouse");
        rel.setLeftEntity(household);
        rel.setRightEntity(household);
        api.addRelationship(rel);
        return api;
    }

    public static void main(String[] args) throws Exception {
        File zip = new File(args.length > 0 ? args[0] : "target/example-api.zip");
        APIConfiguration api = model();
        Properties props = new Properties();
        props.setProperty("service.packagename", "com.example.mdm.client");
        props.setProperty("record.PERSON.classname", "Customer");
        props.setProperty("Record.Person.Attribute.LGLNAME.PropertyName", "PrimaryName");
        props.setProperty("relationship.SPOUSE.classname", "Partner");
        // Customisation runs on the model before validation and generation, which both work on the
        // same api object.
        APICustomizer.customizeAPI(props, api);
        api.validateConfiguration();
        System.out.println("configuration valid: package " + api.getPackage() + ", base service " + api.getBaseService());

        // getParentFile is null for a bare file name such as out.zip, and then no directory is
        // created.
        if (zip.getParentFile() != null) {
            zip.getParentFile().mkdirs();
        }
        APIGenerator.generate(api, zip);
        // Opens the written ZIP again to print its entry count and each entry's name and size; the
        // file is closed after the loop.
        ZipFile zf = new ZipFile(zip);
        System.out.println(zf.size() + " entries in " + zip + ":");
        for (Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements();) {
            ZipEntry e = en.nextElement();
            System.out.println("  " + e.getName() + " (" + e.getSize() + " bytes)");
        }
        zf.close();

        // This attribute is added after the ZIP is written, so the generated output is unaffected.
        // Its name PRIMARYNAME differs only in case from PrimaryName, the property name the
        // customizer was given for LGLNAME.
        api.getBeans().iterator().next().addAttribute(new MemAttributeConfiguration("PRIMARYNAME").setCode("ALTNAME").setTypeName("PersonName"));
        // Only DuplicateIdentifierException is caught and printed; any other failure ends main.
        try {
            api.validateConfiguration();
        } catch (DuplicateIdentifierException e) {
            System.out.println("refused: " + e.getMessage());
        }
    }
}
