/*
 * Turns an APIConfiguration into the Java source of a typed JAX-WS service layer and registers
 * each class as a file through the inherited addFile. generateAPI walks the beans with their
 * entities, the attribute types and the relationships, then adds the service class, the web
 * service interface and the implementation. Each generator builds one class with ClassGenerator,
 * or a block of members with CodeWriter, whose define calls bind template words such as Foo to
 * configured names. The service class and the interface come from the same member generators,
 * called with isInterface false and true, so their signatures match.
 */
package com.cyrelor.hub.esoa.generator;

import com.cyrelor.hub.esoa.generator.APIConfiguration.AttributeConfiguration;
import com.cyrelor.hub.esoa.generator.APIConfiguration.AttributeTypeConfiguration;
import com.cyrelor.hub.esoa.generator.APIConfiguration.BeanConfiguration;
import com.cyrelor.hub.esoa.generator.APIConfiguration.EntityConfiguration;
import com.cyrelor.hub.esoa.generator.APIConfiguration.FieldConfiguration;
import com.cyrelor.hub.esoa.generator.APIConfiguration.MemAttributeConfiguration;
import com.cyrelor.hub.esoa.generator.APIConfiguration.RelAttributeConfiguration;
import com.cyrelor.hub.esoa.generator.APIConfiguration.RelationshipConfiguration;
import com.cyrelor.hub.esoa.generator.APIConfiguration.SourceConfiguration;

/**
 * API Generator for the Java server Web Service APIs using JAX-WS.
 */
public class APIGeneratorJava extends APIGenerator {

  public static final String copyright = 
      "Licensed Materials -- Property of Example Corp.\n" +
      "(c) Copyright Example Corp. 2013, 2014\n" +
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Wildcard-imported into nearly every generated class. For some, such as the ID classes, it is
   * the only import besides the generated package itself.
   */
  protected static final String INTERNAL_PKG = "com.initiate.client.internal";
  /**
   * Only the web service interface imports this package. That interface also extends the
   * MasterDataWebService in it by its full name.
   */
  protected static final String INTERNAL_WEB_PKG = "com.initiate.client.web";
  
  /**
   * Adds the ".java" suffix; the name must be the class name, since Java requires the file name to
   * match the public class.
   */
  private void addJavaFile(String packageName, String name, String content) {
    // For example, a bean named X with the suffix Mapper registers a file named XMapper.java under
    // the API package; the suffix is appended here and nowhere else, so callers pass bare class
    // names only.
    addFile(packageName, name + ".java", content);
  }

  /**
   * Returns this generator itself so calls can be chained. Each generate method only builds and
   * returns a string, so the order of the calls below decides only the order in which files are
   * registered, not what any file contains.
   */
  @Override
  public APIGenerator generateAPI(APIConfiguration api) {
    
    // Each bean yields 13 classes, plus 6 for each of its entities. For example, one bean with two
    // entities gives 13 + 2 × 6 = 25 files. All files share one package, so every generated class
    // name must be unique across the API.
    for (BeanConfiguration bean : api.getBeans()) {
      // The record class takes the bare bean name. Its base class is parameterized by the XId
      // class generated on the next line, so the two files only compile together in the same
      // package.
      addJavaFile(api.getPackage(), bean.getName()                       , generateBean(bean));
      addJavaFile(api.getPackage(), bean.getName() + "Id"                , generateBeanId(bean));
      addJavaFile(api.getPackage(), bean.getName() + "Mapper"            , generateBeanMapper(bean));
      // These three search result classes are, in this order after the record and its ID, the type
      // arguments of the bean mapper generated just above: search result, text search hit result
      // and text search result.
      addJavaFile(api.getPackage(), bean.getName() + "SearchResult"      , generateBeanSearchResult(bean));
      addJavaFile(api.getPackage(), bean.getName() + "TextSearchHitResult"   , generateBeanTextSearchHitResult(bean));
      addJavaFile(api.getPackage(), bean.getName() + "TextSearchResult"   , generateBeanTextSearchResult(bean));
      // XTask is the base class of XRecordTask, XCustomTask and each YEntityTask; its @XmlSeeAlso
      // list is built from the same bean and entity names, so the task files generated here and in
      // the entity loop must agree with it.
      addJavaFile(api.getPackage(), bean.getName() + "Task"              , generateBaseTask(bean));
      addJavaFile(api.getPackage(), bean.getName() + "RecordTask"        , generateRecordTask(bean));
      addJavaFile(api.getPackage(), bean.getName() + "CustomTask"        , generateCustomTask(bean));
      // XTaskId is the one task ID type for this bean. The record, custom and entity task mappers
      // all create it in createTaskId, so record tasks and entity tasks share it.
      addJavaFile(api.getPackage(), bean.getName() + "TaskId"            , generateTaskId(bean));
      // XTaskMapper is constructed from the record and custom task mappers generated on the next
      // two lines, and each of those wraps the bean mapper XMapper generated above.
      addJavaFile(api.getPackage(), bean.getName() + "TaskMapper"        , generateTaskMapper(bean));
      addJavaFile(api.getPackage(), bean.getName() + "RecordTaskMapper"  , generateRecordTaskMapper(bean));
      // XCustomTaskMapper is the last bean-level file; each entity of the bean then adds six more
      // files, all named from the entity name alone.
      addJavaFile(api.getPackage(), bean.getName() + "CustomTaskMapper"  , generateCustomTaskMapper(bean));
      // Entity names are used without the bean name in class names. Two beans with an entity of
      // the same name would therefore produce the same file name.
      for (EntityConfiguration entity : bean.getEntities()) {
        // Entity classes use the entity name plus a fixed suffix. The entity ID and entity search
        // result generated next are type arguments of this class and of the IEntityMapper
        // interface implemented by the entity mapper.
        addJavaFile(api.getPackage(), entity.getName() + "Entity"           , generateEntity(entity));
        // YEntityId is also the last type argument of the entity task mapper and of every
        // relationship whose left or right side is this entity.
        addJavaFile(api.getPackage(), entity.getName() + "EntityId"         , generateEntityId(entity));
        addJavaFile(api.getPackage(), entity.getName() + "EntityMapper"     , generateEntityMapper(entity));
        addJavaFile(api.getPackage(), entity.getName() + "EntitySearchResult", generateEntitySearchResult(entity));
        // The entity task extends the owning bean's XTask and uses its XTaskId, which is why the
        // entity generators reach the bean through entity.getBean().
        addJavaFile(api.getPackage(), entity.getName() + "EntityTask"       , generateEntityTask(entity));
        addJavaFile(api.getPackage(), entity.getName() + "EntityTaskMapper" , generateEntityTaskMapper(entity));
      }
    }
    
    // Attribute type names are used bare as class names. They must not collide with bean names or
    // any other generated name.
    for (AttributeTypeConfiguration type : api.getTypes()) {
      // The type class is named exactly by the type name, the name that attribute lists, mapper
      // casts and createAttribute in the generated mappers use when they refer to the attribute
      // type.
      addJavaFile(api.getPackage(), type.getName(), generateType(type));
    }

    for (RelationshipConfiguration rel : api.getRelationships()) {
      // A relationship yields three files whose type parameters name the YEntityId classes of its
      // left and right entities, so both entities must belong to beans of the same API for the
      // output to compile.
      addJavaFile(api.getPackage(), rel.getName() + "Relationship"      , generateRelationship(rel));
      addJavaFile(api.getPackage(), rel.getName() + "RelationshipId"    , generateRelationshipId(rel));
      addJavaFile(api.getPackage(), rel.getName() + "RelationshipMapper", generateRelationshipMapper(rel));
    }

    // The three service files have fixed names, so one package holds exactly one service API.
    addJavaFile(api.getPackage(), "MasterDataService"            , generateService(api));
    // The interface comes from the same per-bean, per-entity and per-relationship generators as
    // MasterDataService, called with the interface flag set, so each service method has a matching
    // declaration.
    addJavaFile(api.getPackage(), "MasterDataWebService"         , generateWebServiceInterface(api));
    // The implementation class extends MasterDataService and implements MasterDataWebService, so
    // both files registered just above must land in the same package, which they do since every
    // call passes api.getPackage().
    addJavaFile(api.getPackage(), "MasterDataWebServiceImpl"     , generateWebServiceImplementation(api));
    return this;
  }
  
  /**
   * Builds the record class for a bean. The class extends Record keyed by the bean's own ID class
   * and carries one list property per member attribute.
   */
  private String generateBean(BeanConfiguration bean) {
    
    // The class name given to ClassGenerator equals the bean name, matching the file name that
    // generateAPI registers for it.
    ClassGenerator gen = new ClassGenerator(bean.getName());
    gen.setPackage(bean.getAPI().getPackage());
    // java.util supplies List for the attribute list properties and the list factories; the JAXB
    // annotation package supplies @XmlRootElement and the @XmlElementWrapper and @XmlElement
    // annotations on the attribute setters.
    gen.addImport("java.util.*");
    gen.addImport("javax.xml.bind.annotation.*");
    gen.addImport("madison.mpi.search.*");
    // GenericRecord and ServiceMetaData appear only in the parameter lists of the static factories
    // emitted by generateGenericFactory.
    gen.addImport("com.initiate.client.generic.GenericRecord");
    gen.addImport("com.initiate.client.generic.metadata.ServiceMetaData");
    // The internal package supplies Record, the base class named in setExtends below, along with
    // the other runtime types the generated members use.
    gen.addImport(INTERNAL_PKG + ".*");
    // Marks the record as a JAXB root element, so JAXB can marshal an instance of it as a
    // top-level document as well as nested inside other generated classes.
    gen.addClassAnnotation("@XmlRootElement");
    // Record is parameterized with the bean's own ID class, so the inherited getRecordId and
    // setRecordId work with XId and the typed accessors from generateIdAttribute can return it
    // directly.
    gen.setExtends("Record<" + bean.getName() + "Id>");
    gen.setJavaDoc("The " + bean.getName() + " record type.");

    // Members appear in the generated class in the order added: static factories, the typed ID
    // accessors, one list property per attribute, the two nested enums and finally toString.
    gen.addMember(generateGenericFactory(bean));
    gen.addMember(generateIdAttribute(bean));
    // Each member attribute becomes a private list field with a setter and getter; the attribute
    // enum built below lists the same attributes in the same order, and the mapper's attribute map
    // uses the same getter names.
    for (MemAttributeConfiguration attr : bean.getAttributes()) {
      gen.addMember(generateAttribute(attr));
    }
    // The source and attribute enums are nested in the record class. The mappers and service
    // methods refer to them as X.XSource and X.XAttribute.
    gen.addMember(generateDefSourceEnum(bean));
    gen.addMember(generateAttributeEnum(bean));
    // The Iterable overload of generateOverridedOperations emits only toString, unlike the
    // AttributeTypeConfiguration overload used for attribute type classes, which also emits the
    // property map methods.
    gen.addMember(generateOverridedOperations(bean.getAttributes()));
    
    return gen.toString();
  }
  
  /**
   * Static factories that turn generic records and search results into this bean type. Each builds
   * a fresh mapper and sets the metadata before mapping, so nothing is shared between calls.
   */
  private String generateGenericFactory(BeanConfiguration bean) {
    // One writer collects all four factory methods, and the whole text is returned to generateBean
    // as a single member block.
    CodeWriter out = new CodeWriter();
    // Foo is bound to the bean name, so for a bean X the text FooMapper in the templates below
    // comes out as XMapper and the return type Foo as X.
    out.define("Foo", bean.getName());
    // Bar and Baz are fixed type names, not derived from the bean; only Foo varies per bean.
    out.define("Bar", "MemTermSearchResult");
    out.define("Baz", "MemTextSearchResult");
    // The indent places the generated members one level inside the class body; the matching
    // outdent is the last call before the return.
    out.indent();
    
    
    out.javadocStart();
    out.javadocLine("Create a Foo from a GenericRecord.");
    out.javadocParam("record", "the record data to use");
    out.javadocParam("metaData", "required metaData");
    out.javadocReturn("a Foo");
    out.javadocEnd();
    // Builds one typed record from one generic record, using a fresh bean mapper that has been
    // handed the caller's metadata before it maps anything.
    out.println("public static Foo fromGenericRecord(GenericRecord record, ServiceMetaData metaData) {");
    out.indent();
    out.println("FooMapper mapper = new FooMapper();");
    out.println("mapper.setServiceMetaData(metaData);");
    // toRecord is the same bean mapper method the entity mapper calls to build its combined record
    // from a generic record.
    out.println("return mapper.toRecord(record);");
    out.outdent();
    out.println("}");
    out.println();
    
    out.javadocStart();
    out.javadocLine("Create Foos from GenericRecords.");
    out.javadocParam("records", "the record data to use");
    out.javadocParam("metaData", "required metaData");
    out.javadocReturn("Foos");
    out.javadocEnd();
    // List form of the factory above; the whole list goes to toRecords on one mapper, so a single
    // metadata object serves every element of the list.
    out.println("public static List<Foo> fromGenericRecords(List<GenericRecord> records, ServiceMetaData metaData) {");
    out.indent();
    out.println("FooMapper mapper = new FooMapper();");
    out.println("mapper.setServiceMetaData(metaData);");
    out.println("return mapper.toRecords(records);");
    out.outdent();
    out.println("}");
    out.println();

    out.javadocStart();
    out.javadocLine("Create Bars from TextSearchResults.");
    out.javadocParam("tsrList", "the list of terms to use");
    out.javadocParam("metaData", "required metaData");
    out.javadocReturn("Bars");
    out.javadocEnd();
    // With Bar bound to MemTermSearchResult, this emits a method returning
    // List<MemTermSearchResult> whose body calls mapper.toMemTermSearchResultList, so the base
    // record mapper must provide a method of exactly that name.
    out.println("public static List<Bar> fromTermSearchResult(List<TermSearchResult> tsrList, ServiceMetaData metaData) {");
    out.indent();
    out.println("FooMapper mapper = new FooMapper();");
    out.println("mapper.setServiceMetaData(metaData);");
    out.println("return mapper.toBarList(tsrList);");
    out.outdent();
    out.println("}");
    out.println();

    out.javadocStart();
    out.javadocLine("Create Baz from FooTextSearchResult.");
    out.javadocParam("result", "the result to use");
    out.javadocParam("metaData", "required metaData");
    out.javadocReturn("Baz");
    out.javadocEnd();
    // For a bean X this reads fromXTextSearchResult(XTextSearchResult result, ServiceMetaData
    // metaData) and returns a MemTextSearchResult produced by mapper.toMemTextSearchResult.
    out.println("public static Baz fromFooTextSearchResult(FooTextSearchResult result, ServiceMetaData metaData) {");
    out.indent();
    out.println("FooMapper mapper = new FooMapper();");
    out.println("mapper.setServiceMetaData(metaData);");
    out.println("return mapper.toBaz(result);");
    out.outdent();
    out.println("}");
    // Balances the indent at the top, so the writer ends at the level it started and the returned
    // block sits at member depth.
    out.outdent();
    return out.toString();
  }

  /**
   * Typed accessors over the inherited record ID, so callers see XId rather than the generic ID
   * type.
   */
  private String generateIdAttribute(BeanConfiguration bean) {
    
    CodeWriter out = new CodeWriter();
    out.define("Foo", bean.getName());
    out.indent();
      
    out.javadocStart();
    out.javadocLine("Get the Foo record ID.");
    out.javadocReturn("the Foo record ID");
    out.javadocEnd();
    // For a bean X this prints getXId and setXId. The getter returns the inherited record ID
    // without a cast because Record is parameterized with XId in generateBean.
    out.println("public FooId getFooId(){ return getRecordId(); }");
    out.javadocStart();
    out.javadocLine("Set the Foo record ID.");
    out.javadocParam("id", "the Foo record ID");
    out.javadocEnd();
    // The setter stores the ID through the inherited setRecordId, so getXId and the generic record
    // ID accessors always read the same value.
    out.println("public void setFooId( FooId id){ setRecordId( id);}");
    out.println();
    
    return out.toString();
  }

  /**
   * Shared by record and relationship classes. Each attribute becomes a private list field with a
   * setter and getter.
   */
  private String generateAttribute(AttributeConfiguration<?> attr) {
    
    CodeWriter out = new CodeWriter();
    // Type is the attribute type class name, the class that generateType writes under the same
    // name in this package, so the list is typed by a generated class.
    out.define("Type", attr.getType().getName());
    out.define("Foo", attr.getName());
    out.indent();

    // The field has no initializer, so it stays null until a setter call; that is the null the
    // getter Javadoc describes for an attribute with zero values.
    out.println("private List<Type> mFooList;");
    
    out.javadocStart();
    out.javadocLine("Set the list of Foo attributes.");
    out.javadocParam("list", "the list of attributes");
    out.javadocEnd();
    // The list is wrapped in an element named after the attribute plus "List", one child element
    // per value. For example, an attribute "A" gives <AList><A>…</A></AList>. JAXB reads these
    // annotations from the setter of the property pair.
    out.println("@XmlElementWrapper(name = \"FooList\")");
    out.println("@XmlElement(name = \"Foo\")");
    // The setter keeps the reference it is given without copying, so the getter returns that same
    // list object afterwards.
    out.println("public void setFooList( List<Type> list){ mFooList = list;}");

    out.javadocStart();
    out.javadocLine("Get the list of Foo attributes.");
    out.javadocReturn("the list of attributes, null for zero values");
    out.javadocEnd();
    out.println("public List<Type> getFooList(){ return mFooList;}");
    out.println();
    return out.toString();
  }

  /**
   * Emits one int constant per informational source, named after the source plus "Source" and
   * holding its record number.
   */
  private String generateSourceConstant(SourceConfiguration source) {

    CodeWriter out = new CodeWriter();
    out.define("Name" , source.getName());
    // String.valueOf turns the record number into the literal text that appears after the equals
    // sign of the int constant declaration.
    out.define("Recno", String.valueOf(source.getRecno()));
    out.indent();

    out.javadocStart();
    out.javadocLine("Source record number for the Name informational source.");
    out.javadocEnd();
    // For a source named A with record number 5 this prints public static final int ASource = 5;.
    // The source name becomes part of an identifier, so it must be valid in one.
    out.println("public static final int NameSource = Recno;");
    out.println();
    return out.toString();
  }

  /**
   * One enum constant per definition source, named exactly as the source, so names must be unique,
   * valid Java identifiers.
   */
  private String generateDefSourceEnum(BeanConfiguration bean) {
    
    CodeWriter out = new CodeWriter();      
    out.define("Foo", bean.getName());
    out.indent();

    out.javadocStart();
    out.javadocLine("Enumeration of definition source for the Foo record type.");
    out.javadocEnd();
    // For a bean X this emits public static enum XSource nested inside class X. Nested enums are
    // implicitly static in Java, so the keyword only restates that.
    out.println("public static enum FooSource {");
    out.indent();
    
    // The enum constants follow bean.getSources() order. getSourceCode in the mapper switches over
    // the same list by constant name, so the order affects only ordinal values, not the code
    // lookup.
    for (SourceConfiguration source : bean.getSources()) {
      out.javadocStart();
      out.javadocLine("The " + source.getName() + " source code.");
      out.javadocEnd();
      // Java allows a trailing comma after the last constant, so every constant can be printed the
      // same way. An empty source list gives an empty but valid enum.
      out.println(source.getName() + ",");
    }
    out.outdent();
    out.println("}");
    out.println();
    
    return out.toString();
  }
  
  /**
   * One constant per member attribute, in attribute order. getAttrCode maps each constant back to
   * its attribute code by name, not by position.
   */
  private String generateAttributeEnum(BeanConfiguration bean) {
    
    CodeWriter out = new CodeWriter();      
    out.define("Foo", bean.getName());
    out.indent();

    out.javadocStart();
    out.javadocLine("Enumeration of attribute filter codes for the Foo record type.");
    out.javadocEnd();
    // For a bean X this emits the nested enum XAttribute, the element type of the attribute filter
    // arrays in the generated service methods.
    out.println("public static enum FooAttribute {");
    out.indent();
    
    // Each constant uses the attribute name as is, the same name used for the list property and
    // the getAttrCode case labels, so attribute names must be unique within the bean.
    for (MemAttributeConfiguration attr : bean.getAttributes()) {
      out.javadocStart();
      out.javadocLine("The " + attr.getName() + " attribute filter code.");
      out.javadocEnd();
      out.println(attr.getName() + ",");
    }
    out.outdent();
    out.println("}");
    out.println();
    
    return out.toString();
  }
  
  /**
   * Builds an attribute type class. The base class depends on whether the type belongs to
   * relationships or records.
   */
  private String generateType(AttributeTypeConfiguration type) {
    
    // The class takes the bare type name, the same name that generateAttribute and the mapper
    // generators use for List<TypeName> and new TypeName().
    ClassGenerator gen = new ClassGenerator(type.getName());
    gen.setPackage(type.getAPI().getPackage());
    // java.util.Map is the only java.util import because the only collection type the generated
    // type class uses is the Map parameter of getProperties and setProperties.
    gen.addImport("java.util.Map");
    gen.addImport(INTERNAL_PKG + ".*");
    // The Javadoc wording and the base class chosen below both come from
    // isRelationshipAttributeType, so a type is described and built either as a relationship
    // attribute type or as a record attribute type.
    gen.setJavaDoc("The " + type.getName() + " " + 
        (type.isRelationshipAttributeType() ? "relationship" : "record") + 
        " attribute type.");
    // A relationship attribute type extends BaseRelationshipAttribute and any other extends
    // BaseRecordAttribute; the relationship and record mappers declare their attribute maps with
    // the same two base classes.
    gen.setExtends("Base" + (type.isRelationshipAttributeType() ? "Relationship" : "Record") + "Attribute");
    
    //--- generate informational source constants

    if ("MEMIDENT".equalsIgnoreCase(type.getCode())) {
      for (SourceConfiguration source : type.getAPI().getInfoSources()) {
        gen.addMember(generateSourceConstant(source));
      }
    }

    // One private field with getter and setter per configured field; toString and the property map
    // methods emitted next iterate the same field list, so every accessor they call is generated
    // here.
    for (FieldConfiguration field : type.getFields()) {
      gen.addMember(generateField(field));
    }
    // The field accessors are added before the overridden operations, so the generated class lists
    // fields and accessors first and toString, the property methods and getSegmentCode last.
    gen.addMember(generateOverridedOperations(type));
    
    return gen.toString();
  }

  /**
   * Emits toString, the property map accessors and the segment code for an attribute type. All
   * three loop over the same field list, in the same order.
   */
  private String generateOverridedOperations(AttributeTypeConfiguration type) {
    // All four methods are written into one writer and added to the type class as a single member
    // block.
    CodeWriter out = new CodeWriter();
    out.indent();

    out.println("@Override");
    out.println("public String toString() {");
    out.indent();
    // The generated toString starts from the superclass text and then chains one append group per
    // field onto the same builder statement.
    out.println("StringBuilder builder = new StringBuilder();");
    out.println("builder.append(super.toString())");
    out.indent();
    for (FieldConfiguration field : type.getFields()) {
      // Each field adds one chained append on its own line. The statement is closed by the lone
      // ";" below, so a type with no fields still yields the valid
      // "builder.append(super.toString());".
      out.println(".append(\" [" + field.getName() + " \").append(get" + field.getName() + "()).append(']')");
    }
    // The closing ";" must stay after the loop. Moving it into the loop would end the chain after
    // the first field.
    out.println(";");
    out.outdent();
    // For fields A and B holding 1 and 2, the generated toString returns the superclass text
    // followed by " [A 1] [B 2]".
    out.println("return builder.toString();");
    out.outdent();
    out.println("}");
    
    out.println("");
    // getProperties fills the map the caller passes in and returns nothing; it adds one entry per
    // field and does not remove entries that are already there.
    out.println("protected void getProperties(Map<String, Object> values) {");
    out.indent();
    for (FieldConfiguration field : type.getFields()) {
      // Property keys are the field's FldName in lower case. For example, a FldName of "ABC" is
      // stored under "abc". setProperties below must build the same key.
      out.println("values.put(\"" + field.getFldName().toLowerCase() + "\", get" + field.getName() + "());");
    }
    out.outdent();
    out.println("}");
    
    out.println("");
    // setProperties reads each field back under the same lower-case key that getProperties writes,
    // so a map filled by one can be handed to the other to copy every field.
    out.println("protected void setProperties(Map<String, Object> values) {");
    out.indent();
    for (FieldConfiguration field : type.getFields()) {
      // The value is cast to the field's Java type. A map value of another type fails with
      // ClassCastException in the generated code, and a missing key sets the field to null.
      out.println("set" + field.getName() + "((" + field.getJavaType() + ")values.get(\"" + field.getFldName().toLowerCase() + "\"));");
    }
    out.outdent();
    out.println("}");
    
    out.println("");
    // The segment code is the attribute type code placed verbatim inside a string literal, so it
    // must not contain a quote or backslash.
    out.println("protected String getSegmentCode() { return \"" + type.getCode() + "\";}");
    out.println();
    
    return out.toString();
  }

  /**
   * A field becomes a private member with a plain getter and setter of its configured Java type.
   */
  private String generateField(FieldConfiguration field) {
    CodeWriter out = new CodeWriter();
    out.define("Foo", field.getName());
    // FooType is the configured Java type text, inserted verbatim, so it must resolve with the
    // type class imports, java.util.Map and the internal package, or be written fully qualified.
    out.define("FooType", field.getJavaType());
    out.indent();
    
    // For a field A of type T this prints private T mA; plus setA and getA, the names that
    // toString and the property map methods call.
    out.println("private FooType mFoo;");
    out.javadocStart();
    out.javadocLine("Set the Foo field.");
    out.javadocParam("value", "the field value");
    out.javadocEnd();
    out.println("public void setFoo( FooType value){ mFoo = value;}");
    out.javadocStart();
    out.javadocLine("Get the Foo field.");
    out.javadocReturn("the field value");
    out.javadocEnd();
    out.println("public FooType getFoo(){ return mFoo;}");
    out.println();
    return out.toString();
  }

  /**
   * The ID class only adds typed constructors; storage and behaviour come from RecordId.
   */
  private String generateBeanId(BeanConfiguration bean) {
    // The class name is the bean name plus Id, the type argument of Record in the record class, of
    // the bean mapper and of the entity class.
    ClassGenerator gen = new ClassGenerator(bean.getName() + "Id");
    gen.setPackage(bean.getAPI().getPackage());
    gen.addImport(INTERNAL_PKG + ".*");
    // Storage is inherited from RecordId; the subclass gives each bean a distinct ID type, so
    // typed service signatures such as deleteX(XId) cannot take another bean's ID.
    gen.setExtends("RecordId");
    gen.setJavaDoc("Identifier class for the " + bean.getName() + " record.");
    // A separate writer builds both constructors, and its text is added to the class as one member
    // just before the class is rendered.
    CodeWriter out = new CodeWriter();
    out.define("Foo", bean.getName());
    out.indent();
    
    out.javadocStart();
    out.javadocLine("Create an empty Foo record ID.");
    out.javadocEnd();
    // The no-arg constructor delegates to the two-string form with empty strings. JAXB needs a
    // no-arg constructor to create instances.
    out.println("public FooId( ) { this(\"\", \"\"); }");
    out.javadocStart();
    out.javadocLine("Create a Foo record ID with the specified source code and record number.");
    out.javadocParam("srccode", "the source code");
    out.javadocParam("memidnum", "the record number");
    out.javadocEnd();
    // The two-string constructor passes the source code and the record number straight to
    // RecordId, source code first, the same order createRecordId uses in the bean mapper.
    out.println("public FooId( String srccode, String memidnum){ super( srccode, memidnum); }");
    out.println();
    gen.addMember(out.toString());

    return gen.toString();
  }
  
  /**
   * The bean mapper is package-private, so generated mappers are reached only through the record
   * factories and the generated service.
   */
  private String generateBeanMapper(BeanConfiguration bean) {
    
    // The mapper is named bean plus Mapper, the name that the record factories, the service
    // methods and the entity mapper's extends clause all refer to.
    ClassGenerator gen = new ClassGenerator(bean.getName() + "Mapper");
    gen.setPackage(bean.getAPI().getPackage());
    gen.setIsPublic(false);
    gen.addImport("java.util.*");
    gen.addImport(INTERNAL_PKG + ".*");
    // The five type arguments are the record, its ID, the search result, the text search hit
    // result and the text search result, in that order; IRecordMapper below takes the identical
    // list.
    gen.setExtends("BaseRecordMapper<" + bean.getName() + ", " + 
        bean.getName() + "Id, " +
        bean.getName() + "SearchResult, " +
        bean.getName() + "TextSearchHitResult, " +
        bean.getName() + "TextSearchResult>" );
    // The mapper both extends the base mapper and implements the interface with the same
    // arguments, so the service can pass it wherever either type is expected.
    gen.addImplements("IRecordMapper<" + 
        bean.getName() + ", " + 
        bean.getName() + "Id, " +
        bean.getName() + "SearchResult, " +
        bean.getName() + "TextSearchHitResult, " +
        bean.getName() + "TextSearchResult>" );

    // Hub type codes come first; the factory methods below let the generic base mapper create
    // bean-specific objects.
    gen.addMember(generateGetHubTypes(bean));

    // Each factory is a one-line member built by its own chained CodeWriter; define, indent and
    // println return the writer, so toString can end each chain.
    gen.addMember(new CodeWriter().define("Foo", bean.getName())
        .indent()
        .println("public FooId createRecordId(String srcCode, String memIdnum){ return new FooId(srcCode, memIdnum); }")
        .toString());

    // None of the members that generateBean adds is a constructor, so this factory depends on the
    // record class having a usable no-arg constructor by default.
    gen.addMember(new CodeWriter().define("Foo", bean.getName())
        .indent()
        .println("public Foo createRecord(){ return new Foo(); }")
        .toString());
    
    // The three search result factories call the no-arg constructors of the wrapper classes
    // produced by generateBeanSearchResult and its two text search siblings, none of which
    // declares a constructor.
    gen.addMember(new CodeWriter().define("Foo", bean.getName())
        .indent()
        .println("public FooSearchResult createSearchResult(){ return new FooSearchResult(); }")
        .toString());

    gen.addMember(new CodeWriter().define("Foo", bean.getName())
        .indent()
        .println("public FooTextSearchResult createTextSearchResult(){ return new FooTextSearchResult(); }")
        .toString());
    
    gen.addMember(new CodeWriter().define("Foo", bean.getName())
        .indent()
        .println("public FooTextSearchHitResult createTextSearchHitResult(){ return new FooTextSearchHitResult(); }")
        .toString());

    // Record mappers work with BaseRecordAttribute values, relationship mappers with
    // BaseRelationshipAttribute, so the attribute base type is passed in.
    gen.addMember(generateMapperOverridedOperations(bean.getName(), "BaseRecordAttribute", bean.getAttributes()));

    return gen.toString();
  }
  
  /**
   * Search result wrappers expose the generic result under a typed name. The text search classes
   * below follow the same pattern.
   */
  private String generateBeanSearchResult(BeanConfiguration bean) {
    
    final String className = bean.getName() + "SearchResult";
    ClassGenerator gen = new ClassGenerator(className);
    gen.setPackage(bean.getAPI().getPackage());
    // Makes the public modifier explicit, unlike the mappers, which are generated package-private
    // with setIsPublic(false).
    gen.setIsPublic(true);
    gen.addImport("javax.xml.bind.annotation.*");
    gen.addImport(INTERNAL_PKG + ".*");
    gen.addClassAnnotation("@XmlRootElement");
    gen.setJavaDoc("Search result for the " + bean.getName() + " record.");
    // SearchResult is parameterized by the record class, so the inherited getResult returns X and
    // the typed accessors below need no cast.
    gen.setExtends("SearchResult<" + bean.getName() + ">");

    // For a bean X the accessors read getX and setX and delegate to the inherited result
    // accessors, so both names reach the same record.
    gen.addMember(new CodeWriter().define("Foo", bean.getName())
        .indent()
        .println("public Foo getFoo(){ return getResult(); }")
        .println("public void setFoo(Foo result){ setResult(result); }")
        .toString());
    
    return gen.toString();
  }

  /**
   * Same shape as the search result class but extending TextSearchHitResult; XTextSearchResult
   * below holds a list of these hits and names this class as its second type argument.
   */
  private String generateBeanTextSearchHitResult(BeanConfiguration bean) {
    
    final String className = bean.getName() + "TextSearchHitResult";
    ClassGenerator gen = new ClassGenerator(className);
    gen.setPackage(bean.getAPI().getPackage());
    gen.setIsPublic(true);
    gen.addImport("javax.xml.bind.annotation.*");
    gen.addImport(INTERNAL_PKG + ".*");
    gen.addClassAnnotation("@XmlRootElement");
    gen.setJavaDoc("Full text search hit result for the " + bean.getName() + " record.");
    gen.setExtends("TextSearchHitResult<" + bean.getName() + ">");

    gen.addMember(new CodeWriter().define("Foo", bean.getName())
        .indent()
        .println("public Foo getFoo(){ return getResult(); }")
        .println("public void setFoo(Foo result){ setResult(result); }")
        .toString());
    
    return gen.toString();
  }

  /**
   * Text search results wrap a list of hit results; both type arguments name classes generated for
   * the same bean in generateAPI.
   */
  private String generateBeanTextSearchResult(BeanConfiguration bean) {
    
    final String className = bean.getName() + "TextSearchResult";
    ClassGenerator gen = new ClassGenerator(className);
    gen.setPackage(bean.getAPI().getPackage());
    gen.setIsPublic(true);
    // java.util is imported only for the List in the getResults and setResults overrides added
    // below.
    gen.addImport("java.util.*");
    gen.addImport("javax.xml.bind.annotation.*");
    gen.addImport(INTERNAL_PKG + ".*");
    gen.addClassAnnotation("@XmlRootElement");
    
    gen.setJavaDoc("Full text search result for the " + bean.getName() + " record.");
    // For a bean X this reads TextSearchResult<X, XTextSearchHitResult>, tying the result to the
    // hit class generated just before it.
    gen.setExtends("TextSearchResult<" + bean.getName() + ", " + bean.getName() + "TextSearchHitResult>");

    // The override returns the same list as the superclass but declares the concrete hit type, so
    // JAXB binds the elements as that class.
    gen.addMember(new CodeWriter().define("Foo", bean.getName())
        .indent()
        .println("@XmlElement")
        .println("public List<FooTextSearchHitResult> getResults(){ return super.getResults(); }")
        .println("public void setResults(List<FooTextSearchHitResult> results){ super.setResults(results); }")
        .toString());
    
    return gen.toString();
  }

  /**
   * The bean task mapper dispatches among the record, custom and entity task mappers passed to its
   * constructor.
   */
  private String generateTaskMapper(BeanConfiguration bean) {
    
    // Named bean plus TaskMapper; the service builds a new one in every task operation, sometimes
    // without entity task mappers and sometimes with a filled map.
    ClassGenerator gen = new ClassGenerator(bean.getName() + "TaskMapper");
    gen.setPackage(bean.getAPI().getPackage());
    // Package-private like the other mappers, so only classes in the generated package, chiefly
    // the service, can construct it.
    gen.setIsPublic(false);
    gen.addImport("java.util.*");
    gen.addImport(INTERNAL_PKG + ".*");
    // Type arguments in order are task ID, record ID, record and base task; the record, custom and
    // entity task mappers use the same first four, which lets them be combined here.
    gen.setExtends("TaskMapper<" 
        + bean.getName() + "TaskId, "
        + bean.getName() + "Id, "
        + bean.getName() + ", " 
        + bean.getName() + "Task" + ">");

    // The entity mapper map may be null. getXTask and searchForXTaskByXIds pass null, and only the
    // credential search and update build it.
    gen.addMember(new CodeWriter().define("MemType", bean.getName())
        .indent()
        .println("public MemTypeTaskMapper(MemTypeRecordTaskMapper recordTaskMapper, MemTypeCustomTaskMapper customTaskMapper, Map<Integer, ITaskMapper<MemTypeTaskId, MemTypeId, MemType, MemTypeTask>> entityTaskMappers){ super(recordTaskMapper, customTaskMapper, entityTaskMappers); }")
        .toString());

    return gen.toString();
  }
  
  /**
   * Record and custom task mappers differ only in the task class they create; both wrap the bean
   * mapper.
   */
  private String generateRecordTaskMapper(BeanConfiguration bean) {
    
    ClassGenerator gen = new ClassGenerator(bean.getName() + "RecordTaskMapper");
    gen.setPackage(bean.getAPI().getPackage());
    gen.setIsPublic(false);
    gen.addImport("java.util.*");
    gen.addImport(INTERNAL_PKG + ".*");
    // BaseRecordTaskMapper gets the same four type arguments as TaskMapper, so the bean task
    // mapper can accept this class as its record task mapper.
    gen.setExtends("BaseRecordTaskMapper<" 
        + bean.getName() + "TaskId, "
        + bean.getName() + "Id, "
        + bean.getName() + ", " 
        + bean.getName() + "Task" + ">");

    // The constructor takes the bean mapper; the service creates one bean mapper per operation and
    // passes it to both the record and the custom task mapper.
    gen.addMember(new CodeWriter().define("MemType", bean.getName())
        .indent()
        .println("public MemTypeRecordTaskMapper(MemTypeMapper mapper){ super(mapper); }")
        .toString());

    // createTask returns the XRecordTask subclass, while the custom task mapper below returns
    // XCustomTask; the two classes differ in the task object they create.
    gen.addMember(new CodeWriter().define("TaskType", bean.getName() + "RecordTask").indent()
        .println("public TaskType createTask(){ return new TaskType(); }")
        .toString());

    // createTaskId wraps a long task number in the bean's XTaskId, through the long constructor
    // emitted by generateTaskId.
    gen.addMember(new CodeWriter().define("TaskIdType", bean.getName() + "TaskId").indent()
        .println("public TaskIdType createTaskId(long id){ return new TaskIdType(id); }")
        .toString());

    return gen.toString();
  }

  /**
   * Mirror of generateRecordTaskMapper with BaseCustomTaskMapper and XCustomTask in place of the
   * record variants; a change to one usually belongs in the other.
   */
  private String generateCustomTaskMapper(BeanConfiguration bean) {
    
    ClassGenerator gen = new ClassGenerator(bean.getName() + "CustomTaskMapper");
    gen.setPackage(bean.getAPI().getPackage());
    gen.setIsPublic(false);
    gen.addImport("java.util.*");
    gen.addImport(INTERNAL_PKG + ".*");
    gen.setExtends("BaseCustomTaskMapper<" 
        + bean.getName() + "TaskId, "
        + bean.getName() + "Id, "
        + bean.getName() + ", " 
        + bean.getName() + "Task" + ">");

    gen.addMember(new CodeWriter().define("MemType", bean.getName())
        .indent()
        .println("public MemTypeCustomTaskMapper(MemTypeMapper mapper){ super(mapper); }")
        .toString());

    gen.addMember(new CodeWriter().define("TaskType", bean.getName() + "CustomTask").indent()
        .println("public TaskType createTask(){ return new TaskType(); }")
        .toString());

    gen.addMember(new CodeWriter().define("TaskIdType", bean.getName() + "TaskId").indent()
        .println("public TaskIdType createTaskId(long id){ return new TaskIdType(id); }")
        .toString());

    return gen.toString();
  }

  /**
   * Entity task mappers reuse the bean's task ID type, so entity tasks and record tasks share one
   * ID space per bean.
   */
  private String generateEntityTaskMapper(EntityConfiguration entity) {
    
    // The owning bean supplies the package and every type argument except the last one, the entity
    // ID class.
    BeanConfiguration bean = entity.getBean();
    ClassGenerator gen = new ClassGenerator(entity.getName() + "EntityTaskMapper");
    gen.setPackage(bean.getAPI().getPackage());
    gen.setIsPublic(false);
    gen.addImport("java.util.*");
    gen.addImport(INTERNAL_PKG + ".*");
    // The fifth type argument, YEntityId, is the only one not shared with the bean task mappers,
    // so the service can still hold this mapper as an ITaskMapper over the bean types.
    gen.setExtends("BaseEntityTaskMapper<" 
        + bean.getName() + "TaskId, "
        + bean.getName() + "Id" + ", "
        + bean.getName() + ", " 
        + bean.getName() + "Task, "
        + entity.getName() + "EntityId>");

    // For an entity Y the constructor takes YEntityMapper; the service passes a freshly built one
    // each time it creates this mapper.
    gen.addMember(new CodeWriter().define("EntType", entity.getName())
        .indent()
        .println("public EntTypeEntityTaskMapper(EntTypeEntityMapper mapper){ super(mapper); }")
        .toString());

    // createTask returns YEntityTask, which extends the bean's XTask and so fits the task type of
    // the bean's task mapper interface.
    gen.addMember(new CodeWriter().define("TaskType", entity.getName() + "EntityTask").indent()
        .println("public TaskType createTask(){ return new TaskType(); }")
        .toString());

    gen.addMember(new CodeWriter().define("TaskIdType", bean.getName() + "TaskId").indent()
        .println("public TaskIdType createTaskId(long id){ return new TaskIdType(id); }")
        .toString());

    return gen.toString();
  }

  /**
   * Base task class for the bean. Record, custom and entity tasks all extend it.
   */
  private String generateBaseTask(BeanConfiguration bean) {
    
    ClassGenerator gen = new ClassGenerator(bean.getName() + "Task");
    gen.setPackage(bean.getAPI().getPackage());
    gen.addImport("java.util.*");
    gen.addImport("javax.xml.bind.annotation.*");
    gen.addImport(INTERNAL_PKG + ".*");
    // For a bean X with one entity Y this gives "XRecordTask.class,XCustomTask.class,
    // YEntityTask.class".
    String subClasses = bean.getName() + "RecordTask.class," + bean.getName() + "CustomTask.class";
    // Appends one YEntityTask.class entry per entity of this bean, in bean entity order, after the
    // record and custom task classes.
    for (EntityConfiguration entity : bean.getEntities()) {
      subClasses += (", " + entity.getName() + "EntityTask.class");
    }
    // @XmlSeeAlso tells JAXB about the concrete subclasses when it binds the base task type. Every
    // task subclass generated in generateAPI must be listed here.
    gen.addClassAnnotation("@XmlSeeAlso({" + subClasses + "})");
    // Task is parameterized by the bean's task ID and record classes, so the accessors from
    // generateTaskMembers return XTaskId and X from the inherited getters without casts.
    gen.setExtends("Task<" + bean.getName() + "TaskId," + bean.getName() + ">");
    gen.setJavaDoc("The " + bean.getName() + " base task type.");
    
    // All typed accessors for the base task go in as one member block; the subclasses add their
    // own members on top.
    gen.addMember(generateTaskMembers(bean));

    return gen.toString();
  }

  private String generateRecordTask(BeanConfiguration bean) {
    
    ClassGenerator gen = new ClassGenerator(bean.getName() + "RecordTask");
    gen.setPackage(bean.getAPI().getPackage());
    gen.addImport("java.util.*");
    gen.addImport("javax.xml.bind.annotation.*");
    gen.addImport(INTERNAL_PKG + ".*");
    gen.addClassAnnotation("@XmlRootElement");
    // The record task adds only the superseding record; everything else is inherited.
    gen.setExtends(bean.getName() + "Task");
    gen.setJavaDoc("The " + bean.getName() + " record task type.");
    
    gen.addMember(generateRecordTaskMembers(bean));

    return gen.toString();
  }

  /**
   * The custom task adds no members; everything comes from the bean's base task.
   */
  private String generateCustomTask(BeanConfiguration bean) {
    
    ClassGenerator gen = new ClassGenerator(bean.getName() + "CustomTask");
    gen.setPackage(bean.getAPI().getPackage());
    gen.addImport("java.util.*");
    gen.addImport("javax.xml.bind.annotation.*");
    gen.addImport(INTERNAL_PKG + ".*");
    gen.addClassAnnotation("@XmlRootElement");
    gen.setExtends(bean.getName() + "Task");
    gen.setJavaDoc("The " + bean.getName() + " custom task type.");
    

    return gen.toString();
  }

  /**
   * The entity task declares no constructor of its own; YEntityTaskMapper.createTask calls its
   * no-arg constructor.
   */
  private String generateEntityTask(EntityConfiguration entity) {
    
    BeanConfiguration bean = entity.getBean();
    ClassGenerator gen = new ClassGenerator(entity.getName() + "EntityTask");
    // Reads the package through the owning bean, the same path that the local bean variable above
    // gives.
    gen.setPackage(entity.getBean().getAPI().getPackage());
    gen.addImport("java.util.*");
    gen.addImport("javax.xml.bind.annotation.*");
    gen.addImport(INTERNAL_PKG + ".*");
    gen.addClassAnnotation("@XmlRootElement");
    gen.setExtends(bean.getName() + "Task");
    gen.setJavaDoc("The " + entity.getName() + " entity task type.");
    
    gen.addMember(generateEntityTaskMembers(entity));

    return gen.toString();
  }
  
  /**
   * Typed accessors over the generic task fields: task ID, main record and related records.
   */
  private String generateTaskMembers(BeanConfiguration bean) {
    
    // MemType is bound to the bean name; every accessor below works through the inherited Task
    // accessors, typed by the bean classes given in generateBaseTask.
    CodeWriter out = new CodeWriter();      
    out.define("MemType", bean.getName());
    out.indent();

    out.javadocStart();
    out.javadocLine("Get the MemType task ID.");
    out.javadocReturn("the MemType task ID");
    out.javadocEnd();
    out.println("@XmlElement");
    // For a bean X this prints getXTaskId, returning the inherited task ID already typed as
    // XTaskId because of the Task type arguments.
    out.println("public MemTypeTaskId getMemTypeTaskId(){ return super.getTaskId(); }");
    out.javadocStart();
    out.javadocLine("Set the MemType task ID.");
    out.javadocParam("id", "the Foo entity record ID");
    out.javadocEnd();
    out.println("public void setMemTypeTaskId( MemTypeTaskId id){ super.setTaskId( id); }");
    out.println();

    out.javadocStart();
    out.javadocLine("Get the MemType corresponding to the task.");
    out.javadocReturn("MemType record");
    out.javadocEnd();
    out.println("@XmlElement");
    // getX returns the task's main record through the inherited getRecord, and setX stores it
    // through setRecord.
    out.println("public MemType getMemType(){ return super.getRecord(); }");
    out.javadocStart();
    out.javadocLine("Set the MemType record corresponding to the task.");
    out.javadocParam("record", "the MemType record");
    out.javadocEnd();
    out.println("public void setMemType( MemType record){ super.setRecord(record); }");
    out.println();
    
    out.javadocStart();
    out.javadocLine("Get the list of MemType record(s) related to the task.");
    out.javadocReturn("the list of MemType record(s)");
    out.javadocEnd();
    // The related records serialize as a "RelatedXList" wrapper holding one "RelatedX" element per
    // record.
    out.println("@XmlElementWrapper(name = \"RelatedMemTypeList\")");
    out.println("@XmlElement(name = \"RelatedMemType\")");
    // The getter and setter delegate to getRelatedRecords and setRelatedRecords and keep no list
    // of their own in the task class.
    out.println("public List<MemType> getRelatedMemTypeList(){ return super.getRelatedRecords(); }");
    out.javadocStart();
    out.javadocLine("Set the list of MemType record realted to this task.");
    out.javadocParam("recordList", "the list of MemType record)");
    out.javadocEnd();
    out.println("public void setRelatedMemTypeList( List<MemType> recordList){ super.setRelatedRecords(recordList); }");
    out.println();

    return out.toString();
  }

  /**
   * Accessors for the record task's sup record, delegating to getSupRecord and setSupRecord of the
   * inherited task.
   */
  private String generateRecordTaskMembers(BeanConfiguration bean) {
    
    CodeWriter out = new CodeWriter();      
    out.define("MemType", bean.getName());
    out.indent();

    out.javadocStart();
    out.javadocLine("Get the supceeding MemType record.");
    out.javadocReturn("the MemType record");
    out.javadocEnd();
    out.println("@XmlElement");
    out.println("public MemType getSupMemType(){ return super.getSupRecord(); }");
    out.javadocStart();
    out.javadocLine("Set the supceeding MemType record");
    out.javadocParam("record", "the MemType record");
    out.javadocEnd();
    out.println("public void setSupMemType( MemType record){ super.setSupRecord(record); }");
    out.println();

    return out.toString();
  }

  /**
   * The superclass returns an untyped entity, so the getter casts it to this entity class. Setting
   * an entity of another class makes that cast fail on the next get.
   */
  private String generateEntityTaskMembers(EntityConfiguration entity) {
    
    CodeWriter out = new CodeWriter();      
    out.define("EntType", entity.getName());
    out.indent();

    out.javadocStart();
    out.javadocLine("Get the supceeding EntType entity.");
    out.javadocReturn("the EntType entity");
    out.javadocEnd();
    out.println("@XmlElement");
    // For entity Y this prints getSupYEntity returning YEntity, and setSupYEntity taking only a
    // YEntity.
    out.println("public EntTypeEntity getSupEntTypeEntity(){ return (EntTypeEntity) super.getSupEntity(); }");
    out.javadocStart();
    out.javadocLine("Set the supceeding EntType entity.");
    out.javadocParam("entity", "the EntType entity");
    out.javadocEnd();
    out.println("public void setSupEntTypeEntity( EntTypeEntity entity){ super.setSupEntity(entity); }");
    out.println();

    return out.toString();
  }

  /**
   * The no-arg constructor is for JAXB; the long form sets the task number.
   */
  private String generateTaskId(BeanConfiguration bean) {
    
    ClassGenerator gen = new ClassGenerator(bean.getName() + "TaskId");
    gen.setPackage(bean.getAPI().getPackage());
    gen.addImport("java.util.*");
    gen.addImport("javax.xml.bind.annotation.*");
    gen.addImport(INTERNAL_PKG + ".*");
    // Unlike the base task class, the task ID class is a JAXB root element.
    gen.addClassAnnotation("@XmlRootElement");
    gen.setExtends("TaskId");
    gen.setJavaDoc("The " + bean.getName() + "task identifier type.");
    
    // For a bean X this prints an empty no-arg constructor and XTaskId(long) delegating to TaskId,
    // the constructor createTaskId uses in every task mapper.
    gen.addMember(new CodeWriter().define("MemType", bean.getName())
        .indent()
        .println("public MemTypeTaskId(){}")
        .println("public MemTypeTaskId(long id){ super(id); }")
        .toString());

    return gen.toString();
  }

  /**
   * getMemType returns the bean code. getEntTypes lists every entity code of the bean, in
   * configuration order.
   */
  private String generateGetHubTypes(BeanConfiguration bean) {
    
    // Foo is bound to the bean name for the two enum switches, which cast to X.XSource and
    // X.XAttribute.
    CodeWriter out = new CodeWriter();
    out.define("Foo", bean.getName());
    out.indent();
      
    // The bean code is placed in a string literal without escaping, like the entity, source and
    // attribute codes emitted below.
    out.println("public String getMemType(){ return \"" + bean.getCode() + "\"; }");
    out.println();
    
    // The generated getEntTypes builds a new array on each call, listing the entity codes in bean
    // entity order.
    out.println("public String[] getEntTypes(){");
    out.indent();
    // print starts the return line; the codes and the closing brace are appended to it with nprint
    // and nprintln, giving one generated line such as return new String[]{ "A","B"}; for two
    // entities.
    out.print("return new String[]{ ");
    boolean first = true;
    // The flag puts commas only between codes. With no entities the generated line is "return new
    // String[]{ };", which is still valid.
    for (EntityConfiguration entity : bean.getEntities()) {
      if (first) {
        first = false;
      } else {
        out.nprint(",");
      }
      out.nprint("\"" + entity.getCode() + "\"");
    }
    out.nprintln("};");
    out.outdent();
    out.println("}");
    out.println();
    
    // The generated getEntType returns the first entity code in bean entity order, so it needs the
    // bean to have at least one entity.
    out.println("public String getEntType(){ return getEntTypes()[0]; }");
    out.println();
    
    // getSourceCode maps a source enum constant back to its configured code; its case labels come
    // from the same bean.getSources() list the enum was built from.
    out.println("public String getSourceCode(Enum<?> source) {");
    out.indent();
    // The Class.cast throws ClassCastException for an enum of another type. A null source reaches
    // the switch and throws NullPointerException there.
    out.println("switch (Foo.FooSource.class.cast(source)) { ");
    out.indent();
    for (SourceConfiguration source : bean.getSources()) {
      // Java requires the bare constant name as a case label of an enum switch, not X.XSource.A,
      // so the source name is printed alone.
      out.println("case " + source.getName() + ":");
      out.indent();
      // Source and attribute codes are inserted inside string literals without escaping, so they
      // must not contain quotes or backslashes.
      out.println("return \"" + source.getCode() + "\";");
      out.outdent();
    }
    // Enum values without a case, which is none while the enum and the switch come from the same
    // source list, return null.
    out.println("default: return null;");
    out.outdent();
    out.println("}");
    out.outdent();
    out.println("}");
    out.println();
    
    // getAttrCode is the attribute counterpart, returning the configured attribute code for an
    // XAttribute constant, with the same cast and null-return behaviour as getSourceCode.
    out.println("public String getAttrCode(Enum<?> attribute) {");
    out.indent();
    out.println("switch (Foo.FooAttribute.class.cast(attribute)) { ");
    out.indent();
    for (MemAttributeConfiguration attr : bean.getAttributes()) {
      out.println("case " + attr.getName() + ":");
      out.indent();
      out.println("return \"" + attr.getCode() + "\";");
      out.outdent();      
    }
    out.println("default: return null;");
    out.outdent();
    out.println("}");
    out.outdent();
    out.println("}");
    out.println();
    
    return out.toString();
  }
  
  /**
   * The entity class carries the combined record plus the list of member record IDs.
   */
  private String generateEntity(EntityConfiguration entity) {
    
    // The entity class is named after the entity plus Entity; its ID, mapper, search result and
    // task classes add further suffixes to that name.
    final String className = entity.getName() + "Entity";
    
    ClassGenerator gen = new ClassGenerator(className);
    gen.setPackage(entity.getBean().getAPI().getPackage());
    gen.addImport("java.util.*");
    gen.addImport(INTERNAL_PKG + ".*");
    gen.addImport("javax.xml.bind.annotation.*");
    gen.addImport("com.initiate.client.generic.GenericEntity");
    gen.addImport("com.initiate.client.generic.metadata.ServiceMetaData");
    gen.addClassAnnotation("@XmlRootElement");
    // Entity is parameterized by the bean record, the bean record ID and the entity ID, for
    // example Entity<X, XId, YEntityId> for entity Y of bean X.
    gen.setExtends("Entity<" + entity.getBean().getName() + ", " 
        + entity.getBean().getName() + "Id, " 
        + className + "Id>");
    gen.setJavaDoc("The " + entity.getName() + " entity type.");

    gen.addMember(generateEntityMembers(entity, className));

    return gen.toString();
  }
  
  /**
   * Besides the static factories, the accessors rename the generic entity fields to typed
   * XEntityId and XId names for XML.
   */
  private String generateEntityMembers(EntityConfiguration entity, String className) {
    
    CodeWriter out = new CodeWriter();      
    // Three bindings: Foo is the entity name, EntType the entity class name and MemType the owning
    // bean name, so FooEntity and EntType both come out as YEntity.
    out.define("Foo", entity.getName());
    out.define("EntType", className);
    out.define("MemType", entity.getBean().getName());
    out.indent();
    
    out.javadocStart();
    out.javadocLine("Create a Foo from a GenericEntity.");
    out.javadocParam("entity", "the entity data to use");
    out.javadocParam("metaData", "required metadata");
    out.javadocReturn("a Foo");
    out.javadocEnd();
    // For entity Y this prints fromGenericEntity returning YEntity, built by a fresh YEntityMapper
    // that receives the caller's metadata first.
    out.println("public static FooEntity fromGenericEntity(GenericEntity entity, ServiceMetaData metaData) {");
    out.indent();
    out.println("FooEntityMapper mapper = new FooEntityMapper();");
    out.println("mapper.setServiceMetaData(metaData);");
    out.println("return mapper.toEntity(entity);");
    out.outdent();
    out.println("}");
    out.println();
    
    out.javadocStart();
    out.javadocLine("Create Foos from a GenericEntities.");
    out.javadocParam("entities", "the entity data to use");
    out.javadocParam("metaData", "required metadata");
    out.javadocReturn("Foos");
    out.javadocEnd();
    // The list factory maps every generic entity with one mapper; the generic toEntities overload
    // it calls returns null for a null list and an empty list for an empty one.
    out.println("public static List<FooEntity> fromGenericEntities(List<GenericEntity> entities, ServiceMetaData metaData) {");
    out.indent();
    out.println("FooEntityMapper mapper = new FooEntityMapper();");
    out.println("mapper.setServiceMetaData(metaData);");
    out.println("return mapper.toEntities(entities);");
    out.outdent();
    out.println("}");
    out.println();

    out.javadocStart();
    out.javadocLine("Get the Foo entity record ID.");
    out.javadocReturn("the Foo entity record ID");
    out.javadocEnd();
    out.println("@XmlElement");
    // The override returns the entity ID typed as YEntityId and carries @XmlElement, so JAXB binds
    // the ID through these typed accessors.
    out.println("public EntTypeId getEntityId(){ return super.getEntityId(); }");
    out.javadocStart();
    out.javadocLine("Set the Foo entity record ID.");
    out.javadocParam("id", "the Foo entity record ID");
    out.javadocEnd();
    out.println("public void setEntityId( EntTypeId id){ super.setEntityId( id); }");
    out.println();
    
    out.javadocStart();
    out.javadocLine("Get the list of MemType record ID(s) corresponding to all the records in this entity.");
    out.javadocReturn("the list of MemType record ID(s)");
    out.javadocEnd();
    out.println("@XmlElementWrapper(name = \"MemTypeIdList\")");
    out.println("@XmlElement(name = \"MemTypeId\")");
    // The member record ID list serializes as an XIdList wrapper with one XId element per member
    // record of the entity.
    out.println("public List<MemTypeId> getMemTypeIdList(){ return super.getRecordIdList(); }");
    out.javadocStart();
    out.javadocLine("Set the list of MemType record ID(s) corresponding to all the records in this entity.");
    out.javadocParam("idList", "the list of MemType record ID(s)");
    out.javadocEnd();
    out.println("public void setMemTypeIdList( List<MemTypeId> idList){ super.setRecordIdList( idList); }");
    out.println();
    
    out.javadocStart();
    out.javadocLine("Get the MemType record populated with all the attributes from each record in this entity.");
    out.javadocReturn("the MemType record");
    out.javadocEnd();
    out.println("@XmlElement");
    // getX returns the combined record through the inherited getRecord; the entity mapper fills it
    // with setX in both toEntity methods.
    out.println("public MemType getMemType(){ return getRecord(); }");
    out.javadocStart();
    out.javadocLine("Set the MemType record populated with all the attributes from each record in this entity.");
    out.javadocParam("obj", "the MemType record");
    out.javadocEnd();
    out.println("public void setMemType( MemType obj){ setRecord( obj); }");
    
    return out.toString();
  }
  
  /**
   * Entity ID classes hold an entity record number plus the fixed entity type code.
   */
  private String generateEntityId(EntityConfiguration entity) {
    
    String className = entity.getName() + "EntityId";
    
    ClassGenerator gen = new ClassGenerator(className);
    gen.setPackage(entity.getBean().getAPI().getPackage());
    gen.addImport(INTERNAL_PKG + ".*");
    // EntityId holds the entity record number; this subclass adds the fixed type code, giving each
    // entity its own ID type.
    gen.setExtends("EntityId");
    gen.setJavaDoc("Identifier class for the " + entity.getName() + " entity.");

    gen.addMember(generateEntityIdMembers(entity, className));

    return gen.toString();
  }
  
  private String generateEntityIdMembers(EntityConfiguration entity, String className) {
    
    CodeWriter out = new CodeWriter();      
    out.define("Foo", className);
    out.define("Bar", entity.getName());
    // EntCode is the entity code, placed inside the string literal of getStaticEntType and inside
    // the Javadoc text of both getters.
    out.define("EntCode", entity.getCode());
    out.indent();
    
    out.javadocStart();
    out.javadocLine("Create an empty Bar entity record ID.");
    out.javadocEnd();
    // The no-arg form delegates with entity number 0 rather than leaving the ID unset.
    out.println("public Foo(){ this(0); }");
    out.javadocStart();
    out.javadocLine("Create a Bar entity record ID with the specified entity record number.");
    out.javadocParam("id", "the entity record number");
    out.javadocEnd();
    // The long constructor passes the entity record number to EntityId unchanged; createEntityId
    // in the entity mapper calls it.
    out.println("public Foo( long id){ super( id); }");
    out.javadocStart();
    out.javadocLine("Get the entity type code.");
    // "&quot;" keeps the quotes around the code from ending the Javadoc text early and renders as
    // a quote mark.
    out.javadocReturn("the Bar entity type code &quot;EntCode&quot;");
    out.javadocEnd();
    // Both methods return the same literal; the instance form delegates to the static one, so the
    // code appears in the generated class only once.
    out.println("public String getEntType(){ return getStaticEntType(); }");
    out.javadocStart();
    out.javadocLine("Get the entity type code.");
    out.javadocReturn("the Bar entity type code &quot;EntCode&quot;");
    out.javadocEnd();
    // A static twin of getEntType, so service code can get the entity code from the class without
    // an instance.
    out.println("public static String getStaticEntType(){ return \"EntCode\"; }");
    
    return out.toString();
  }

  /**
   * The entity mapper extends the bean mapper, so it inherits record mapping, createRecordId and
   * toRecord, which the generated toEntity methods use.
   */
  private String generateEntityMapper(EntityConfiguration entity) {
    
    String className = entity.getName() + "EntityMapper";
    
    ClassGenerator gen = new ClassGenerator(className);
    gen.setPackage(entity.getBean().getAPI().getPackage());
    // Package-private like the bean mapper; it is reached through the YEntity factories and the
    // generated service.
    gen.setIsPublic(false);
    // The row list, head, row and iterator classes and the row test classes are used by
    // toEntity(MemRowList), toEntitySearchResult and toEntities.
    gen.addImport("madison.mpi.MemRowList");
    gen.addImport("madison.mpi.MemHead");
    gen.addImport("madison.mpi.MemRow");
    gen.addImport("madison.mpi.RowIterator");
    gen.addImport("madison.util.Testable");
    gen.addImport("madison.util.ClassTest");
    gen.addImport("java.util.ArrayList");
    gen.addImport("java.util.List");
    gen.addImport("java.util.Map");
    // LinkedHashMap and Map.Entry serve the grouping of rows by entity number in the row form of
    // toEntities.
    gen.addImport("java.util.LinkedHashMap");
    gen.addImport("java.util.Map.Entry");
    gen.addImport(INTERNAL_PKG + ".*");
    gen.addImport("com.initiate.client.generic.GenericEntity");
    gen.addImport("com.initiate.client.generic.GenericRecordId");
    // Because of this inheritance an entity mapper can be passed wherever the bean mapper is
    // expected, as searchForRootList does.
    gen.setExtends(entity.getBean().getName() + "Mapper");
    // IEntityMapper takes eight type arguments: record, record ID, entity, entity ID, record
    // search result, entity search result, text search hit result and text search result.
    gen.addImplements("IEntityMapper<" + entity.getBean().getName() + ", " 
        + entity.getBean().getName() + "Id, " + entity.getName() + "Entity, " 
        + entity.getName() + "EntityId, " + entity.getBean().getName() + "SearchResult, "
        + entity.getName() + "EntitySearchResult, " + entity.getBean().getName() + "TextSearchHitResult, " + entity.getBean().getName() + "TextSearchResult" + 
        ">");

    gen.addMember(generateEntityMapperMembers(entity, className));
    
    return gen.toString();
  }
  
  private String generateEntityMapperMembers(EntityConfiguration entity, String className) {
    
    CodeWriter out = new CodeWriter();
    // Foo is the entity class name and Baz the bean name, so FooId becomes YEntityId, BazId
    // becomes XId and setBaz becomes setX.
    out.define("Foo", entity.getName() + "Entity");
    out.define("EntCode", entity.getCode());
    out.define("Baz", entity.getBean().getName());
    out.indent();
    
    // The entity code is placed inside a string literal and must not contain quotes or
    // backslashes.
    out.println("public String getEntType(){ return \"EntCode\"; }");
    // createEntityId wraps a long entity number in YEntityId; both toEntity methods build the
    // entity ID through it.
    out.println("public FooId createEntityId(long id){ return new FooId(id); }");
    out.println();
    
    // The row form of toEntity builds one entity from all rows in the list it is given, so
    // toEntities passes it one group of rows per entity.
    out.println("public Foo toEntity( MemRowList memRL){");
    out.indent();

    // The combined record starts empty and is then filled from the whole row list by the inherited
    // copytoAttributes.
    out.println("Baz bean = new Baz();");
    // Attributes from every row in the list are gathered into the one record, which is why it is
    // later cleared of a single record ID.
    out.println("copytoAttributes( bean, memRL);");
    // The combined record is built from every row of the entity, so it gets no single record ID.
    // The member IDs go into the ID list set below instead.
    out.println("bean.setBazId( null);");
    out.println();
    
    out.println("Foo result = new Foo();");
    
    // The first head row supplies the entity number; when the list has none, the null check below
    // skips setting the entity ID.
    out.println("MemHead memHead = getFirstMemHead(memRL);");
    // The entity ID is set only when the row list has a MemHead. Otherwise the entity keeps
    // whatever ID its constructor gives.
    out.println("if (memHead != null){");
    out.indent();
    // For a head row with entity number 42, this builds YEntityId(42) and sets it on the result.
    out.println("FooId id = createEntityId(memHead.getEntRecno());");    
    out.println("result.setEntityId( id);");
    out.outdent();
    out.println("}");
    // The entity gets the combined record and, on the next line, the member record IDs converted
    // from the same row list by the inherited convertRecordIds.
    out.println("result.setBaz( bean);");
    out.println("result.setBazIdList( convertRecordIds( memRL));");

    out.println();
    out.println("return result;");
    out.outdent();
    out.println("}");
    out.println();

    // The generic form builds the same three parts as the row form, entity ID, member record ID
    // list and combined record, from a generic entity instead of rows.
    out.println("public Foo toEntity( GenericEntity genericEntity) {");
    out.indent();
    // For generic input the entity ID comes from the enterprise ID of the generic entity ID, not
    // from a MemHead.
    out.println("FooId entityId = createEntityId(genericEntity.getGenericEntityId().getEnterpriseId());");
    out.println();
    // beanIds holds one XId per generic record ID, in the order getGenericRecordIdList returns
    // them.
    out.println("List<BazId> beanIds = new ArrayList<BazId>();");
    out.println("for (GenericRecordId recordId : genericEntity.getGenericRecordIdList()) {");
    out.indent();
    // Record IDs are rebuilt with the inherited createRecordId, so each keeps its own source code
    // and member ID number.
    out.println("beanIds.add(createRecordId(recordId.getSrcCode(), recordId.getMemIdnum()));");
    out.outdent();
    out.println("}");
    out.println();
    // Unlike the row form, the entity ID here is computed before the result exists, so it is set
    // on every call.
    out.println("Foo result = new Foo();");
    out.println("result.setEntityId(entityId);");
    out.println("result.setBazIdList(beanIds);");
    // The combined record comes from the inherited toRecord; unlike the row form, no setXId(null)
    // follows it.
    out.println("result.setBaz(toRecord(genericEntity.getGenericRecord()));");
    out.println();
    out.println("return result;");
    out.outdent();
    out.println("}");
    out.println();
    
    // The whole row list is treated as one entity, so each call yields one search result holding
    // one entity and one score.
    out.println("public FooSearchResult toEntitySearchResult(MemRowList memRL) {");
    out.indent();
    out.println("FooSearchResult result = new FooSearchResult();");
    out.println("result.setFoo(toEntity(memRL));");
    out.println("short score = 0;");
    // ClassTest with a MemHead sample limits the iterator to MemHead rows, so the cast on the next
    // generated line holds.
    out.println("Testable testable = new ClassTest(new MemHead());");
    // toEntities below uses the untested rows() form instead and casts every row to MemRow.
    out.println("RowIterator rowIt = memRL.rows(testable);");
    out.println("while (rowIt.hasMoreRows()) {");
    out.indent();
    out.println("MemHead memHead = (MemHead)rowIt.nextRow();");
    // The entity score is the highest match score among the MemHead rows. For example, heads
    // scoring 12, 40 and 25 give 40. With no MemHead rows the score stays 0. The result is
    // narrowed to short before setScore.
    out.println("score = (short) Math.max(score, memHead.getMatchScore());");
    out.outdent();
    out.println("}");
    out.println("result.setScore(score);");
    out.println("return result;");
    out.outdent();
    out.println("}");
    out.println();
    // The row form of toEntities splits a row list holding several entities into one entity per
    // entity record number.
    out.println("public List<Foo> toEntities(MemRowList memRL) {");
    out.indent();
    // The generated method returns null, not an empty list, when memRL is null or has no entities.
    // Callers of toEntities must check for null.
    out.println("List<Foo> results = null;");
    // The && short-circuits, so getEntityCount is not called when the list is null.
    out.println("if ((memRL != null) && (memRL.getEntityCount() > 0))");
    out.println("{");
    out.indent();
    out.println("results = new ArrayList<Foo>();");
    // Groups the flat row list by entity record number. LinkedHashMap keeps the order in which
    // each entity number first appears, so results follow the first row of each entity. For
    // example, rows with numbers 7, 3, 7 give two entities, 7 with two rows and then 3 with one.
    out.println("Map<Long, MemRowList> entities = new LinkedHashMap<Long, MemRowList>();");
    // rows() is called without a test here, so every row in the list is grouped, not only head
    // rows.
    out.println("RowIterator itr = memRL.rows();");
    out.println();
    out.println("while (itr.hasMoreRows())");
    out.println("{");
    out.indent();
    // Every row is cast to MemRow, so a row of another class in the list would make the generated
    // loop throw ClassCastException.
    out.println("MemRow row = (MemRow)itr.nextRow();");
    out.println("Long ern = row.getEntRecno();");
    out.println("MemRowList entity = entities.get(ern);");
    out.println();
    out.println("if (entity == null)");
    out.println("{");
    out.indent();
    out.println("entity = new MemRowList();");
    out.outdent();
    out.println("}");
    out.println();
    // Rows are appended in input order, so within each entity the rows keep their original
    // relative order.
    out.println("entity.addRow(row);");
    // The put is only needed when a new MemRowList was just created. For an entity already in the
    // map it stores the same list again.
    out.println("entities.put(ern, entity);");
    out.outdent();
    out.println("}");
    out.println();
    // Entries come back in first-appearance order, so the results follow the order in which
    // entities first occur in the input rows.
    out.println("for  (Entry<Long, MemRowList> entity : entities.entrySet())");
    out.println("{");
    out.indent();
    // Each group goes to the row form of toEntity, which builds the combined record and the ID
    // list for that entity alone.
    out.println("results.add(toEntity(entity.getValue()));");
    out.outdent();
    out.println("}");
    out.outdent();
    out.println("}");
    out.println();
    out.println("return results;");
    out.outdent();
    out.println("}");
    out.println();
    // The generic overload keeps one result per input entity with no grouping, since each generic
    // entity is already complete.
    out.println("public List<Foo> toEntities(List<GenericEntity> genericEntities) {");
    out.indent();
    // A null input gives null and an empty input gives an empty list. Each generic entity maps to
    // one result, in input order.
    out.println("List<Foo> results = null;");
    out.println();
    out.println("if (genericEntities != null) {");
    out.indent();
    out.println("results = new ArrayList<Foo>();");
    out.println("for (GenericEntity genericEntity : genericEntities) {");
    out.indent();
    out.println("results.add(toEntity(genericEntity));");
    out.outdent();
    out.println("}");
    out.outdent();
    out.println("}");
    out.println();
    out.println("return results;");
    
    out.outdent();
    out.println("}");
    out.println();
    
    return out.toString();
  }
  
  /**
   * The entity search result wraps one entity and takes the score that toEntitySearchResult
   * computes.
   */
  private String generateEntitySearchResult(EntityConfiguration entity) {
    
    String className = entity.getName() + "EntitySearchResult";
    
    ClassGenerator gen = new ClassGenerator(className);
    gen.setPackage(entity.getBean().getAPI().getPackage());
    gen.setIsPublic(true);
    gen.addImport("javax.xml.bind.annotation.*");
    gen.addImport(INTERNAL_PKG + ".*");
    gen.setJavaDoc("Search result for the " + entity.getName() + " entity.");
    gen.addClassAnnotation("@XmlRootElement");
    // SearchResult is parameterized by the entity class, so the inherited getResult returns
    // YEntity without a cast.
    gen.setExtends("SearchResult<" + entity.getName() + "Entity>");
    
    // For entity Y the accessors read getYEntity and setYEntity; toEntitySearchResult stores its
    // entity through setYEntity.
    gen.addMember(new CodeWriter().define("Foo", entity.getName() + "Entity")
        .indent()
        .println("public Foo getFoo(){ return getResult(); }")
        .println("public void setFoo(Foo result){ setResult(result); }")
        .toString());
    
    return gen.toString();
  }

  /**
   * The relationship class is typed by its own ID class and the entity ID classes of both sides.
   */
  private String generateRelationship(RelationshipConfiguration rel) {
    
    String className = rel.getName() + "Relationship";
    
    ClassGenerator gen = new ClassGenerator(className);
    gen.setPackage(rel.getAPI().getPackage());
    gen.addImport("javax.xml.bind.annotation.*");
    gen.addImport(INTERNAL_PKG + ".*");
    // Relationship takes the relationship ID class and the left and right entity ID classes, for
    // example Relationship<RRelationshipId, AEntityId, BEntityId> for relationship R from A to B.
    gen.setExtends("Relationship<" + className + "Id, " 
        + rel.getLeftEntity().getName() + "EntityId, " 
        + rel.getRightEntity().getName() + "EntityId>");
    // setJavaDoc takes several lines here: a summary and one line each naming the left and right
    // entity types.
    gen.setJavaDoc("The " + rel.getName() + " relationship type.",
        "The left side of the relationship is the " + rel.getLeftEntity().getName() + " entity type.",
        "The right side of the relationship is the " + rel.getRightEntity().getName() + " entity type." );
    gen.addClassAnnotation("@XmlRootElement");
    
    // The ID accessors come first, then one attribute list per relationship attribute, then
    // toString.
    gen.addMember(generateRelationshipMembers(rel, className));
    boolean haveAttributes = false;
    // Each relationship attribute becomes a list property through the same generateAttribute used
    // for record attributes, so the XML layout is the same for both.
    for (RelAttributeConfiguration attr : rel.getAttributes()) {
      gen.addMember(generateAttribute(attr));
      haveAttributes = true;
    }
    // java.util is imported only when attribute lists exist. Without attributes the relationship
    // class uses no java.util type.
    if (haveAttributes) {
      gen.addImport("java.util.*");
    }
    // toString appends every non-null attribute list after the superclass text, in the same way as
    // for records.
    gen.addMember(generateOverridedOperations(rel.getAttributes()));
    
    return gen.toString();
  }
  
  /**
   * The accessor names contain both the entity class name and the side. For example, a left entity
   * "A" gives getAEntityIdLeft.
   */
  private String generateRelationshipMembers(RelationshipConfiguration rel, String className) {
    
    CodeWriter out = new CodeWriter();
    out.define("Foo", rel.getName());
    out.define("RelType", className);
    out.define("EntTypeLeft", rel.getLeftEntity().getName() + "Entity");
    out.define("EntLeftShort", rel.getLeftEntity().getName());
    out.define("EntTypeRight", rel.getRightEntity().getName() + "Entity");
    out.define("EntRightShort", rel.getRightEntity().getName());
    out.indent();
    
    out.javadocStart();
    out.javadocLine("Get the Foo relationship ID.");
    out.javadocReturn("the Foo relationship ID");
    out.javadocEnd();
    out.println("@XmlElement");
    // getLinkId exposes the relationship ID typed as the relationship's own RRelationshipId,
    // delegating to the inherited getRelationshipId.
    out.println("public RelTypeId getLinkId(){ return getRelationshipId(); }");
    out.javadocStart();
    out.javadocLine("Set the Foo relationship ID.");
    out.javadocParam("id", "the Foo relationship ID");
    out.javadocEnd();
    out.println("public void setLinkId( RelTypeId id){ setRelationshipId( id); }");
    out.println();

    out.javadocStart();
    out.javadocLine("Get the left side EntLeftShort entity record ID.");
    out.javadocReturn("the left side EntLeftShort entity record ID");
    out.javadocEnd();
    out.println("@XmlElement");
    out.println("public EntTypeLeftId getEntTypeLeftIdLeft(){ return getLeftEntityId(); }");
    out.javadocStart();
    out.javadocLine("Set the left side EntLeftShort entity record ID.");
    out.javadocParam("id", "the left side EntLeftShort entity record ID");
    out.javadocEnd();
    out.println("public void setEntTypeLeftIdLeft( EntTypeLeftId id){ setLeftEntityId( id ); }");
    out.println();
    
    out.javadocStart();
    out.javadocLine("Get the right side EntRightShort entity record ID.");
    out.javadocReturn("the right side EntRightShort entity record ID");
    out.javadocEnd();
    out.println("@XmlElement");
    out.println("public EntTypeRightId getEntTypeRightIdRight(){ return getRightEntityId(); }");
    out.javadocStart();
    out.javadocLine("Set the right side EntRightShort entity record ID.");
    out.javadocParam("id", "the right side EntRightShort entity record ID");
    out.javadocEnd();
    out.println("public void setEntTypeRightIdRight( EntTypeRightId id){ setRightEntityId( id ); }");
    out.println();
    
    return out.toString();
  }

  /**
   * Relationship ID classes hold the relationship number; the type number is a class-level
   * constant.
   */
  private String generateRelationshipId(RelationshipConfiguration rel) {
    
    String className = rel.getName() + "RelationshipId";
    
    ClassGenerator gen = new ClassGenerator(className);
    gen.setPackage(rel.getAPI().getPackage());
    gen.addImport(INTERNAL_PKG + ".*");
    // RelationshipId holds the relationship number; the relationship type number is exposed
    // through the static method emitted by generateRelationshipIdMembers.
    gen.setExtends("RelationshipId");
    gen.setJavaDoc("Identifier class for the " + rel.getName() + " relationship.");

    gen.addMember(generateRelationshipIdMembers(rel, className));

    return gen.toString();
  }
  
  private String generateRelationshipIdMembers(RelationshipConfiguration rel, String className) {

    CodeWriter out = new CodeWriter();
    out.define("Foo", className);
    out.define("Bar", rel.getName());
    // The mapper generator binds RelType to the same getRelTypeno value, so the static getter here
    // and the instance getter on the mapper return equal numbers.
    out.define("RelType", String.valueOf(rel.getRelTypeno()));
    out.indent();
      
    out.javadocStart();
    out.javadocLine("Create an empty Bar relationship ID.");
    out.javadocEnd();
    // The no-arg constructor delegates with relationship number 0, the same pattern as the entity
    // ID classes.
    out.println("public Foo(){ this(0); }");
    out.javadocStart();
    out.javadocLine("Create a Bar relationship ID with the specified relationship number.");
    out.javadocParam("id", "the relationship type number");
    out.javadocEnd();
    out.println("public Foo( long id){ super( id); }");
    out.javadocStart();
    out.javadocLine("Get the Bar relationship type number.");
    out.javadocReturn("the relationship type number &quot;RelType&quot;");
    out.javadocEnd();
    // The type number is printed as a bare int literal, so getRelTypeno must give a value that
    // fits an int.
    out.println("public static int getRelationshipType(){ return RelType; }");
      
    return out.toString();
  }

  /**
   * The relationship mapper reuses the shared attribute operations with BaseRelationshipAttribute
   * as the attribute base.
   */
  private String generateRelationshipMapper(RelationshipConfiguration rel) {
    
    // Both names derive from the relationship name: the relationship class, used as a type
    // argument, and the mapper class being generated.
    final String relationshipName = rel.getName() + "Relationship";
    final String className = rel.getName() + "RelationshipMapper";
    
    ClassGenerator gen = new ClassGenerator(className);
    gen.setPackage(rel.getAPI().getPackage());
    gen.setIsPublic(false);
    gen.addImport("java.util.*");
    gen.addImport(INTERNAL_PKG + ".*");
    // Type arguments in order: relationship class, its ID class, then the left and right entity ID
    // classes.
    gen.setExtends("BaseRelationshipMapper<" + relationshipName + ", " + relationshipName + "Id, " +
        rel.getLeftEntity().getName() + "EntityId, " +
        rel.getRightEntity().getName() + "EntityId>");
    // IRelationshipMapper takes only the relationship class as its type argument.
    gen.addImplements("IRelationshipMapper<" + relationshipName + ">");

    gen.addMember(generateRelationshipMapperMembers(rel, className));
    // The attribute operations use BaseRelationshipAttribute, the base class generateType gives
    // relationship attribute types, so the casts in setAttributes hold.
    gen.addMember(generateMapperOverridedOperations(relationshipName, "BaseRelationshipAttribute", rel.getAttributes()));
    
    return gen.toString();
  }
  
  private String generateRelationshipMapperMembers(RelationshipConfiguration rel, String className) {
    
    CodeWriter out = new CodeWriter();
    out.define("Foo", rel.getName() + "Relationship");
    out.define("EntTypeLeft", rel.getLeftEntity().getName() + "Entity");
    out.define("EntTypeRight", rel.getRightEntity().getName() + "Entity");
    out.define("RelType", String.valueOf(rel.getRelTypeno()));
    out.indent();
    
    // The instance method returns the same number as the static one on the relationship ID class.
    out.println("public int getRelationshipType(){ return RelType; }");
    out.println();

    // These four factories give the base mapper empty instances of each generated class, each
    // through that class's no-arg constructor.
    out.println("protected EntTypeLeftId createLeftEntityId(){ return new EntTypeLeftId(); }");
    out.println("protected EntTypeRightId createRightEntityId(){ return new EntTypeRightId(); }");
    out.println("protected FooId createRelationshipId(){ return new FooId(); }");
    out.println("protected Foo createRelationship(){ return new Foo(); }");
    out.println();
    
    return out.toString();
  }

  /**
   * Builds the attribute map accessors and factory shared by record and relationship mappers.
   * objName is the class that owns the attribute lists.
   */
  private String generateMapperOverridedOperations(final String objName, final String attributeType, Iterable<? extends AttributeConfiguration<?>> attributes) {
    CodeWriter out = new CodeWriter();
    // Foo is the class that owns the attribute lists, the record or relationship class, and Bar
    // the attribute base class named by the caller.
    out.define("Foo", objName);
    out.define("Bar", attributeType);
    out.indent();

    // generate getAttributes operation
    out.println("protected void getAttributes(Foo object, Map<String, List<? extends Bar>> values) {");
    out.indent();
    // The Iterable is walked by three loops and once more through iterator() below, so it must
    // allow repeated iteration.
    for (AttributeConfiguration<?> attr : attributes) {
      // Attribute lists are keyed by attribute code. getAttributes and setAttributes must use the
      // same key for the round trip to work.
      out.println("values.put(\"" + attr.getCode() + "\", object.get" + attr.getName() + "List());");
    }
    out.outdent();
    out.println("}");
    out.println();

    // generate setAttributes operation
    if (attributes.iterator().hasNext()) {
      out.println("@SuppressWarnings(\"unchecked\")");
    }
    // setAttributes reads each list back by attribute code; a code missing from the map sets that
    // list to null through the setter.
    out.println("protected void setAttributes(Foo object, Map<String, List<Bar>> values) {");
    out.indent();
    for (AttributeConfiguration<?> attr : attributes) {
      // The cast goes through List<?> because Java does not allow a direct cast from List<Bar> to
      // a list of the concrete attribute type. The map key must be the same attribute code that
      // getAttributes writes.
      out.println("object.set" + attr.getName() + "List( (List<" + attr.getType().getName() + ">)(List<?>) values.get(\"" + attr.getCode() + "\"));");
    }
    out.outdent();
    out.println("}");
    out.println();

    // generate createAttribute operation
    out.println("protected Bar createAttribute(int attrRecno){");
    out.indent();
    // The switch is emitted even with no attributes; then it holds only the default branch and
    // always returns null.
    out.println("switch (attrRecno) {");
    out.indent();
    for (AttributeConfiguration<?> attr : attributes) {
      // Maps an attribute record number to a new attribute object. Two attributes with the same
      // record number would emit duplicate case labels, and the generated class would not compile.
      // Unknown numbers return null.
      out.println("case " + attr.getRecno() + ": return new " + attr.getType().getName() + "();");
    }
    out.println("default: return null;");
    out.outdent();
    out.println("}");
    out.outdent();
    out.println("}");
    out.println();

    return out.toString();
  }

  /**
   * Emits toString for records and relationships. Only non-null attribute lists are appended.
   */
  private String generateOverridedOperations(Iterable<? extends AttributeConfiguration<?>> attributes) {
    CodeWriter out = new CodeWriter();
    out.indent();

    out.println("@Override");
    out.println("public String toString() {");
    out.indent();
    out.println("StringBuilder builder = new StringBuilder();");
    // The superclass text comes first, followed by the attribute lists in attribute order.
    out.println("builder.append(super.toString());");
    for (AttributeConfiguration<?> attr : attributes) {
      // In this Java literal "\\n\\t" becomes "\n\t" in the generated source, so each non-null
      // attribute list prints on a new tab-indented line. Null lists are left out entirely.
      out.println("if (get" + attr.getName() + "List()!=null) builder.append(\"\\n\\t[" + attr.getName() + " \").append(get" + attr.getName() + "List()).append(']');");
    }
    out.println("return builder.toString();");
    out.outdent();
    out.println("}");
    out.println("");
    
    return out.toString();
  }

  /**
   * The concrete service class extends the configured base service and holds one method group per
   * bean, entity and relationship.
   */
  private String generateService(APIConfiguration api) {
    
    // The class name is fixed; generateAPI registers it under the same name and the implementation
    // class extends it.
    final String className = "MasterDataService";    
    ClassGenerator gen = new ClassGenerator(className);
    gen.setPackage(api.getPackage());
    gen.addImport("java.util.*");
    gen.addImport(INTERNAL_PKG + ".*");
    // Commons Logging supplies the Log type and LogFactory used by the log field that
    // generateServiceConfig emits.
    gen.addImport("org.apache.commons.logging.Log");
    gen.addImport("org.apache.commons.logging.LogFactory");
    gen.addImport("com.initiate.client.generic.GenericRecordMapper");
    // Single-type imports take precedence over on-demand imports, so AuditData and
    // TermSearchResult resolve to the internal package even if another wildcard import offered the
    // same simple names.
    gen.addImport(INTERNAL_PKG + ".AuditData");
    gen.addImport(INTERNAL_PKG + ".TermSearchResult");
    // The base service class name comes from the configuration; the generated method bodies call
    // its methods such as getRecordList and updateRecord.
    gen.setExtends(api.getBaseService());
    gen.setJavaDoc("Perform interactions with the Master Data Service.");
    
    gen.addMember(generateServiceConfig(api));
    // The class and the interface must call each generator in the same order with matching flags,
    // false here and true there, so their signatures line up.
    gen.addMember(generateNonMemberServices(false));
    
    for (BeanConfiguration bean : api.getBeans()) {
      // The one-argument overload forwards with isInterface false, so the service class gets
      // method bodies.
      gen.addMember(generateMemberServices(bean));
      for (EntityConfiguration entity : bean.getEntities()) {
        // Entity methods follow the methods of their bean, in the same nesting as in the interface
        // below, so the two files list operations in the same order.
        gen.addMember(generateEntityServices(entity));
      }
    }
    for (RelationshipConfiguration rel : api.getRelationships()) {
      gen.addMember(generateRelationshipServices(rel, false));
    }

    return gen.toString();
  }
  
  private String generateWebServiceInterface(APIConfiguration api) {
    
    final String className = "MasterDataWebService";
    // The second argument is true here and false for the implementation class; it is the only
    // ClassGenerator call in this class passed true.
    ClassGenerator gen = new ClassGenerator(className, true);
    gen.setPackage(api.getPackage());
    gen.addImport("java.util.*");
    // javax.jws supplies @WebService, @WebMethod, @WebResult and @WebParam used on the interface
    // methods.
    gen.addImport("javax.jws.*");
    gen.addImport(INTERNAL_PKG + ".*");
    gen.addImport(INTERNAL_WEB_PKG + ".*");
    gen.addClassAnnotation("@WebService");
    // The base interface has the same simple name as the interface being generated, so it must be
    // written with its full name; the simple name would refer to the generated interface itself.
    gen.setExtends("com.initiate.client.web.MasterDataWebService");
    
    // Each member generator is called with true, in the same order as in generateService.
    gen.addMember(generateNonMemberServices(true));

    for (BeanConfiguration bean : api.getBeans()) {
      gen.addMember(generateMemberServices(bean, true));
      for (EntityConfiguration entity : bean.getEntities()) {
        gen.addMember(generateEntityServices(entity, true));
      }
    }
    for (RelationshipConfiguration rel : api.getRelationships()) {
      gen.addMember(generateRelationshipServices(rel, true));
    }
    
    return gen.toString();
  }
  
  /**
   * The implementation adds no service methods of its own. It inherits them from MasterDataService
   * and only adds injected container fields and accessors.
   */
  private String generateWebServiceImplementation(APIConfiguration api) {
    
    ClassGenerator gen = new ClassGenerator("MasterDataWebServiceImpl", false);
    gen.setPackage(api.getPackage());
    gen.addImport("javax.jws.*");
    // javax.xml.ws supplies WebServiceContext for the injected field.
    gen.addImport("javax.xml.ws.*");
    gen.addImport("org.apache.commons.logging.*");
    gen.addImport("javax.annotation.Resource");
    gen.addImport("javax.servlet.http.HttpServletRequest");
    gen.addImport("javax.ws.rs.core.Context");
    // endpointInterface must name the generated interface by its fully qualified name. It is built
    // from the same API package, so the two stay in step.
    gen.addClassAnnotation("@WebService( endpointInterface=\"" + api.getPackage() + ".MasterDataWebService\", serviceName=\"MasterDataWebService\")");
    // Every method the interface declares is inherited from MasterDataService, so this class adds
    // only fields, a constructor and accessors.
    gen.addImplements("MasterDataWebService");
    gen.setExtends("MasterDataService");
    // Fields, the constructor and the accessors are added in that order.
    gen.addMember(generateWebServiceImplementationFields());
    gen.addMember(generateInitialization());
    gen.addMember(generateWebServiceImplementationAccessors());
    
    return gen.toString();
  }
  
  /**
   * Member and record status filters are fixed per API and embedded as string literals.
   */
  private String generateServiceConfig(APIConfiguration api) {

    CodeWriter out = new CodeWriter();
    out.indent();
      
    // Each generated service class has its own logger, passed to logServiceBegin and
    // logServiceEnd.
    out.println("private static Log log = LogFactory.getLog( MasterDataService.class);");
    out.println();

    // Both status getters return values fixed as literals when the code is generated; changing the
    // configuration needs a new generation run.
    out.println("protected String getMemStat() {");
    out.indent();
    // The member status filter is placed in a string literal without escaping, like the record
    // status filter below.
    out.println("return \"" + api.getMemStat() + "\";");
    out.outdent();
    out.println("}");
    out.println();

    out.println("protected String getRecStat() {");
    out.indent();
    out.println("return \"" + api.getRecStat() + "\";");
    out.outdent();
    out.println("}");

    return out.toString();
  }
  
  /**
   * Service class form; the interface calls the two-argument overload with true.
   */
  private String generateMemberServices(BeanConfiguration bean) {
    return generateMemberServices(bean, false);
  }
  
  /**
   * Emits record operations for one bean, either as interface declarations or as implementations,
   * depending on isInterface.
   */
  private String generateMemberServices(BeanConfiguration bean, boolean isInterface) {
    
    CodeWriter out = new CodeWriter();
    // Foo is bound to the bean name, so each method name below contains it, for example getXList
    // or createX for a bean X.
    out.define("Foo", bean.getName());
    out.indent();
      
    out.javadocStart();
    out.javadocLine("Get the Foo record(s) that correspond to the specified input record ID(s).");
    out.javadocLine("Optionally specify a composite view and/or attribute filters.");
    out.javadocParam("idList", "list of Foo record ID(s) to get");
    out.javadocParam("cvwName", "composite view name, null for no view");
    out.javadocParam("sources", "array of definition sources to return, null for all sources");
    out.javadocParam("attributes", "array of attribute types to return, null for all attributes");
    out.javadocReturn("list of Foo record(s) that correspond to the specified input record ID(s)");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    // Only the interface carries @WebResult and @WebParam; the class versions emitted with
    // isInterface false are plain Java signatures.
    if ( isInterface ) out.println("@WebResult(name=\"Foo\")");
    // The @WebParam names become the SOAP element names and part of the published contract. They
    // differ from the Java names on purpose, for example idList is "id" and sources is "source".
    // Renaming one changes the WSDL.
    out.println("public List<Foo> getFooList( " + 
      ( isInterface ? "@WebParam(name=\"id\") " : "" ) + 
      "List<FooId> idList, " + 
      ( isInterface ? "@WebParam(name=\"cvwName\") " : "" ) + 
      "String cvwName, " + 
      ( isInterface ? "@WebParam(name=\"source\") " : "" ) + 
      "Foo.FooSource[] sources, " + 
      ( isInterface ? "@WebParam(name=\"attribute\") " : "" ) + 
      "Foo.FooAttribute[] attributes) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    // The implementation body is emitted only for the class. The interface gets the same signature
    // ended by ";", so both calls for a bean must stay parameter for parameter identical.
    if ( ! isInterface ) {
      out.indent();
      // initUserCredentials comes before anything else in each implementation body and
      // cleanUserCredentials just before the return; with no try/finally, a thrown exception skips
      // logServiceEnd and cleanUserCredentials.
      out.println("initUserCredentials();");
      // The operation name logged at begin and end must match the method name, so log entries pair
      // up.
      out.println("logServiceBegin(log, \"getFooList\");");
      // A fresh mapper is built per call; the service keeps no mappers in fields.
      out.println("FooMapper mapper = new FooMapper();");
      // getRecordList receives the filters as given, so null sources or attributes reach it
      // unchanged.
      out.println("List<Foo> ret = getRecordList( mapper, idList, cvwName, sources, attributes);");
      out.println("logServiceEnd(log, \"getFooList\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
      
    out.javadocStart();
    out.javadocLine("Create the specified Foo record.  The operation will fail if a Foo record with the");
    out.javadocLine("identical record ID already exists.");
    out.javadocParam("bean", "Foo record to create");
    out.javadocParam("mode", "style of attribute data specified on the input Foo record");
    out.javadocReturn("Foo record that was created containing the record ID and audit information, or null if a change request is created");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    // The two-argument form carries no @WebMethod, so its operation name defaults to the method
    // name, createX.
    if ( isInterface ) out.println("@WebResult(name=\"Foo\")");
    out.println("public Foo createFoo( " + 
      ( isInterface ? "@WebParam(name=\"bean\") " : "" ) + 
      "Foo bean, " + 
      ( isInterface ? "@WebParam(name=\"mode\") " : "" ) + 
      "MasterDataService.UpdateMode mode) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      // The two-argument form delegates with null options, so logging and credential handling
      // happen only once, in the options overload.
      out.println("return createFoo(bean, mode, null);");
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Create the specified Foo record.  The operation will fail if a Foo record with the");
    out.javadocLine("identical record ID already exists.");
    out.javadocParam("bean", "Foo record to create");
    out.javadocParam("mode", "style of attribute data specified on the input Foo record");
    out.javadocParam("createUpdateOptions", "Additional advanced options to use for the Foo record");
    out.javadocReturn("Foo record that was created containing the record ID and audit information, or null if a change request is created");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) {
      // SOAP operations cannot be overloaded in a WSDL. The overload that takes options therefore
      // gets its own operation name, and the same applies to every "WithOptions" method below.
      out.println("@WebMethod(operationName=\"createFooWithOptions\")");
      out.println("@WebResult(name=\"Foo\")");
    }
    out.println("public Foo createFoo( " + 
      ( isInterface ? "@WebParam(name=\"bean\") " : "" ) + 
      "Foo bean, " + 
      ( isInterface ? "@WebParam(name=\"mode\") " : "" ) + 
      "MasterDataService.UpdateMode mode, " + 
      ( isInterface ? "@WebParam(name=\"createUpdateOptions\") " : "" ) + 
      "CreateUpdateOptions createUpdateOptions) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"createFoo\");");
      out.println("FooMapper mapper = new FooMapper();");
      // InsertOnly: creating an existing record ID fails. getFirst returns the first updated
      // record, or null when a change request is created instead.
      out.println("Foo ret = (Foo)getFirst( updateRecord( mapper, bean, null, UpdateType.InsertOnly, mode, createUpdateOptions));");
      // Every implementation method follows the same order: set up credentials, log begin, call,
      // log end, clean up credentials.
      out.println("logServiceEnd(log, \"createFoo\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Update the specified Foo record.  The operation will fail if a Foo record with the");
    out.javadocLine("identical record ID does not already exist.");
    out.javadocParam("bean", "Foo record to update");
    out.javadocParam("mode", "style of attribute data specified on the input Foo record");
    out.javadocReturn("Foo record that was updated containing the record ID and audit information, or null if a change request is created");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) out.println("@WebResult(name=\"Foo\")");
    // Same two-overload pattern as createX: the short form delegates with null options and only
    // the long form does the work.
    out.println("public Foo updateFoo( " + 
      ( isInterface ? "@WebParam(name=\"bean\") " : "" ) + 
      "Foo bean, " + 
      ( isInterface ? "@WebParam(name=\"mode\") " : "" ) + 
      "MasterDataService.UpdateMode mode) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      // Delegates with null options, as createX does, so logging and credential handling happen
      // once.
      out.println("return updateFoo(bean, mode, null);");
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Update the specified Foo record.  The operation will fail if a Foo record with the");
    out.javadocLine("identical record ID does not already exist.");
    out.javadocParam("bean", "Foo record to update");
    out.javadocParam("mode", "style of attribute data specified on the input Foo record");
    out.javadocParam("createUpdateOptions", "Additional advanced options to use for updating the Foo record");
    out.javadocReturn("Foo record that was updated containing the record ID and audit information, or null if a change request is created");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) {
      out.println("@WebMethod(operationName=\"updateFooWithOptions\")");
      out.println("@WebResult(name=\"Foo\")");
    }
    out.println("public Foo updateFoo( " + 
      ( isInterface ? "@WebParam(name=\"bean\") " : "" ) + 
      "Foo bean, " + 
      ( isInterface ? "@WebParam(name=\"mode\") " : "" ) + 
      "MasterDataService.UpdateMode mode, " + 
      ( isInterface ? "@WebParam(name=\"createUpdateOptions\") " : "" ) + 
      "CreateUpdateOptions createUpdateOptions) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"updateFoo\");");
      out.println("FooMapper mapper = new FooMapper();");
      // UpdateOnly is the mirror of createFoo: it fails if the record ID does not exist yet.
      out.println("Foo ret = (Foo)getFirst( updateRecord( mapper, bean, null, UpdateType.UpdateOnly, mode, createUpdateOptions));");
      out.println("logServiceEnd(log, \"updateFoo\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Update the specified Foo record with the identical record ID if it already exists,");
    out.javadocLine("otherwise create the Foo record.");
    out.javadocParam("bean", "Foo record to create or update");
    out.javadocParam("mode", "style of attribute data specified on the input Foo record");
    out.javadocReturn("Foo record that was created or updated containing the record ID and audit information, or null if a change request is created");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) out.println("@WebResult(name=\"Foo\")");
    // createOrUpdateX follows the same pair of overloads, with InsertUpdate in the long form.
    out.println("public Foo createOrUpdateFoo( " + 
      ( isInterface ? "@WebParam(name=\"bean\") " : "" ) + 
      "Foo bean, " + 
      ( isInterface ? "@WebParam(name=\"mode\") " : "" ) + 
      "MasterDataService.UpdateMode mode) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("return createOrUpdateFoo(bean, mode, null);");
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Update the specified Foo record with the identical record ID if it already exists,");
    out.javadocLine("otherwise create the Foo record.");
    out.javadocParam("bean", "Foo record to create or update");
    out.javadocParam("mode", "style of attribute data specified on the input Foo record");
    out.javadocParam("createUpdateOptions", "Additional advanced options to use for creating or updating the Foo record");
    out.javadocReturn("Foo record that was created or updated containing the record ID and audit information, or null if a change request is created");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if (isInterface) {
      out.println("@WebMethod(operationName=\"createOrUpdateFooWithOptions\")");
      out.println("@WebResult(name=\"Foo\")");
    }
    out.println("public Foo createOrUpdateFoo( " + 
      ( isInterface ? "@WebParam(name=\"bean\") " : "" ) + 
      "Foo bean, " + 
      ( isInterface ? "@WebParam(name=\"mode\") " : "" ) + 
      "MasterDataService.UpdateMode mode, " + 
      ( isInterface ? "@WebParam(name=\"createUpdateOptions\") " : "" ) + 
      "CreateUpdateOptions createUpdateOptions) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"createOrUpdateFoo\");");
      out.println("FooMapper mapper = new FooMapper();");
      // InsertUpdate accepts either case, so the caller need not know whether the record exists.
      out.println("Foo ret = (Foo)getFirst( updateRecord( mapper, bean, null, UpdateType.InsertUpdate, mode, createUpdateOptions));");
      out.println("logServiceEnd(log, \"createOrUpdateFoo\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Delete the specified Foo record.");
    out.javadocParam("beanId", "Foo record ID to delete");
    out.javadocReturn("true if the Foo record was deleted");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    // Delete, undelete and drop return a boolean and carry no @WebResult in the interface.
    out.println("public boolean deleteFoo( " + 
      ( isInterface ? "@WebParam(name=\"beanId\") " : "" ) + 
      "FooId beanId) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"deleteFoo\");");
      out.println("FooMapper mapper = new FooMapper();");
      // deleteRecord takes the bean mapper and the ID; undeleteX and dropX below differ only in
      // the base method called.
      out.println("boolean ret = deleteRecord( mapper, beanId);");
      out.println("logServiceEnd(log, \"deleteFoo\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Undelete the specified Foo record.  This record must have been previously deleted.");
    out.javadocParam("beanId", "Foo record ID to undelete");
    out.javadocReturn("true if the Foo record was undeleted");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    out.println("public boolean undeleteFoo( " + 
      ( isInterface ? "@WebParam(name=\"beanId\") " : "" ) + 
      "FooId beanId) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"undeleteFoo\");");
      out.println("FooMapper mapper = new FooMapper();");
      // undeleteRecord takes the same mapper and ID arguments as deleteRecord.
      out.println("boolean ret = undeleteRecord( mapper, beanId);");
      out.println("logServiceEnd(log, \"undeleteFoo\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Drop (completely remove) the specified Foo record.");
    out.javadocParam("beanId", "Foo record ID to drop");
    out.javadocReturn("true if the Foo record was dropped");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    out.println("public boolean dropFoo( " + 
      ( isInterface ? "@WebParam(name=\"beanId\") " : "" ) + 
      "FooId beanId) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"dropFoo\");");
      out.println("FooMapper mapper = new FooMapper();");
      // dropRecord takes the same mapper and ID arguments as deleteRecord.
      out.println("boolean ret = dropRecord( mapper, beanId);");
      out.println("logServiceEnd(log, \"dropFoo\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();

    out.javadocStart();
    out.javadocLine("Merge Foo record specified by obsoleteId into Foo record specified by survivorId.");
    out.javadocParam("survivorId", "Surviving Foo record ID ");
    out.javadocParam("obsoleteId", "Obsoleted Foo record ID ");
    out.javadocReturn("true if the record was merged");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    // Both IDs are of this bean's XId type; merge takes the survivor first and the obsolete record
    // second.
    out.println("public boolean mergeFoo( " + 
      ( isInterface ? "@WebParam(name=\"survivorId\") " : "" ) + 
      "FooId survivorId, " + 
      ( isInterface ? "@WebParam(name=\"obsoleteId\") " : "" ) + 
      "FooId obsoleteId) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"mergeFoo\");");
      out.println("FooMapper mapper = new FooMapper();");
      // mergeRecords receives the IDs in the same survivor-then-obsolete order as the method
      // parameters.
      out.println("boolean ret = mergeRecords( mapper, survivorId, obsoleteId);");
      out.println("logServiceEnd(log, \"mergeFoo\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Unmerge Foo records specified by a collection of Foo record ID(s).");
    out.javadocParam("recordIds", "Collection of Foo record ID(s) being unmerged");
    out.javadocReturn("true if the records were unmerged");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    out.println("public boolean unmergeFoo( " + 
      ( isInterface ? "@WebParam(name=\"recordId\") " : "" ) + 
      "Collection<FooId> recordIds) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"unmergeFoo\");");
      out.println("FooMapper mapper = new FooMapper();");
      // unmergeRecords receives the whole collection in one call.
      out.println("boolean ret = unmergeRecords( mapper, recordIds);");
      out.println("logServiceEnd(log, \"unmergeFoo\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Undo the related operation for the specified Foo record.");
    out.javadocParam("auditData", "The audit data");
    out.javadocReturn("true if the operation related to the audit record number on the Foo record was undone");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    // Undo has no record ID parameter; the audit data alone identifies the operation.
    out.println("public boolean undoFooRecordOperation( " + 
      ( isInterface ? "@WebParam(name=\"auditData\") " : "" ) + 
      "AuditData auditData) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"undoFooRecordOperation\");");
      // Undo works from audit data alone, so no bean mapper is built here.
      out.println("boolean ret = undoRecordOperation(auditData);");
      out.println("logServiceEnd(log, \"undoFooRecordOperation\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Get the task based on task identifier.");
    out.javadocParam("taskId", "Foo task identifier");
    out.javadocParam("attributes", "array of attribute types to return, null for all attributes");
    out.javadocReturn("Foo task");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) {
      // The operation name equals the Java method name; it is stated explicitly like the other
      // task operations.
      out.println("@WebMethod(operationName=\"getFooTask\")");
      out.println("@WebResult(name=\"FooTask\")");
    }
    out.println("public FooTask getFooTask( " + 
      ( isInterface ? "@WebParam(name=\"taskId\") " : "" ) + 
      "FooTaskId taskId," + 
      ( isInterface ? "@WebParam(name=\"attributes\") " : "" ) + 
      "Foo.FooAttribute[] attributes)" + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"getFooTask\");");
      out.println("FooMapper recordMapper = new FooMapper();");
      // Both task mappers wrap the same bean mapper instance.
      out.println("FooRecordTaskMapper recordTaskMapper = new FooRecordTaskMapper(recordMapper);");
      out.println("FooCustomTaskMapper customTaskMapper = new FooCustomTaskMapper(recordMapper);");
      // The entity task mapper map is null here. Entity tasks are fetched by the separate entity
      // getters below instead.
      out.println("FooTaskMapper taskMapper = new FooTaskMapper(recordTaskMapper,customTaskMapper,null);");
      // getTask returns the common task type, so the result is cast to XTask; the attribute array
      // first passes through convertAttributesEnumArray with the task mapper.
      out.println("FooTask ret = (FooTask) getTask(taskMapper,convertAttributesEnumArray(taskMapper,attributes),taskId);");
      // getFooTask tries the record and custom task mappers first, then each entity task getter in
      // bean entity order. The first non-null result wins, and later getters are not called.
      for (EntityConfiguration entity : bean.getEntities()) {
        // Each call reuses the same taskId and attributes; the getYEntityTask methods it names are
        // emitted for this bean's entities by generateEntityServices.
        out.println("if (ret == null) { ret = get" + entity.getName() + "EntityTask(taskId,attributes);}");
      }
      out.println("logServiceEnd(log, \"getFooTask\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Search for tasks based on record identifier.");
    out.javadocParam("recordIds", "Collection of Foo record identifier");
    out.javadocParam("attributes", "array of attribute types to return, null for all attributes");
    out.javadocReturn("List of Foo task");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) {
      out.println("@WebMethod(operationName=\"searchForFooTaskByFooIds\")");
      out.println("@WebResult(name=\"FooTask\")");
    }
    out.println("public List<FooTask> searchForFooTaskByFooIds( " + 
      ( isInterface ? "@WebParam(name=\"recordIds\") " : "" ) + 
      "Collection<FooId> recordIds, " + 
      ( isInterface ? "@WebParam(name=\"attributes\") " : "" ) + 
      "Foo.FooAttribute[] attributes)" + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"searchForFooTaskByFooIds\");");
      out.println("FooMapper recordMapper = new FooMapper();");
      out.println("FooRecordTaskMapper recordTaskMapper = new FooRecordTaskMapper(recordMapper);");
      out.println("FooCustomTaskMapper customTaskMapper = new FooCustomTaskMapper(recordMapper);");
      out.println("FooTaskMapper taskMapper = new FooTaskMapper(recordTaskMapper,customTaskMapper,null);");
      // Record and custom tasks for the IDs come from the bean task mapper, built without entity
      // task mappers.
      out.println("List<FooTask> ret = searchForTaskListByRecordIds(taskMapper,convertAttributesEnumArray(taskMapper,attributes),recordIds);");
      // With no entities the loop below emits nothing, so ret holds only the record and custom
      // tasks.
      out.println("List<FooTask> taskList = null;");
      // One variable is reused for each entity's task mapper. Its generic type matches the bean
      // task mapper, so entity task mappers must implement the same ITaskMapper signature.
      out.println("ITaskMapper<FooTaskId, FooId, Foo, FooTask> mapper = null;");
      for (EntityConfiguration entity : bean.getEntities()) {
        String entityName = entity.getName() + "Entity";
        // Tasks for the records are collected first, then every entity's tasks for the same IDs
        // are appended. The list therefore holds record tasks followed by entity tasks in bean
        // entity order.
        out.println("mapper = new " + entityName + "TaskMapper(" + "new " + entityName + "Mapper()" + ");");
        out.println("taskList = searchForTaskListByRecordIds(mapper, convertAttributesEnumArray(mapper,attributes),recordIds);");
        out.println("ret.addAll(taskList);");
      }
      out.println("logServiceEnd(log, \"searchForFooTaskByFooIds\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Search for tasks based on credential identifier.");
    out.javadocParam("credentialIds", "Collection of credential identifier");
    out.javadocParam("maxResults", "the maximum number of results to return. 0 means unlimited.");
    out.javadocParam("attributes", "array of attribute types to return, null for all attributes");
    out.javadocReturn("List of Foo task");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) {
      out.println("@WebMethod(operationName=\"searchForFooTaskByCredentialIds\")");
      out.println("@WebResult(name=\"FooTask\")");
    }
    out.println("public List<FooTask> searchForFooTaskByCredentialIds( " + 
      ( isInterface ? "@WebParam(name=\"credentialIds\") " : "" ) + 
      "Collection<CredentialId> credentialIds, " + 
      ( isInterface ? "@WebParam(name=\"maxResults\") " : "" ) + 
      "int maxResults, " + 
      ( isInterface ? "@WebParam(name=\"attributes\") " : "" ) + 
      "Foo.FooAttribute[] attributes)" + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"searchForFooTaskByCredentialIds\");");
      out.println("FooMapper recordMapper = new FooMapper();");
      out.println("FooRecordTaskMapper recordTaskMapper = new FooRecordTaskMapper(recordMapper);");
      out.println("FooCustomTaskMapper customTaskMapper = new FooCustomTaskMapper(recordMapper);");
      // A HashMap keyed by entity type number; the bean task mapper receives it together with the
      // record and custom task mappers.
      out.println("Map<Integer, ITaskMapper<FooTaskId, FooId, Foo, FooTask>> entityTaskMappers = new HashMap<Integer, ITaskMapper<FooTaskId, FooId, Foo, FooTask>>();");
      for (EntityConfiguration entity : bean.getEntities()) {
        String entityName = entity.getName() + "Entity";
        // Entity task mappers are keyed by the entity type number, written as an int literal and
        // autoboxed to Integer. Two entities with the same type number would leave only the last
        // mapper in the map.
        out.println("entityTaskMappers.put(" + entity.getTypeno() + ",new " + entityName + "TaskMapper(" + "new " + entityName + "Mapper()" + ")" + ");");
      }
      out.println("FooTaskMapper taskMapper = new FooTaskMapper(recordTaskMapper,customTaskMapper,entityTaskMappers);");
      // maxResults is passed to the base search unchanged; its Javadoc gives 0 as unlimited.
      out.println("List<FooTask> ret = searchForTaskListByCredentialIds(taskMapper,convertAttributesEnumArray(taskMapper,attributes),maxResults,credentialIds);");
      out.println("logServiceEnd(log, \"searchForFooTaskByCredentialIds\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();

    out.javadocStart();
    out.javadocLine("Update the task for the specified task identifier.");
    out.javadocParam("taskId", "task ID to update task");
    out.javadocParam("status", "new task status to set, null to skip");
    out.javadocParam("credentialId", "new task status to set, null to skip");
    out.javadocReturn("List of Foo task");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) {
      out.println("@WebMethod(operationName=\"updateFooTask\")");
      out.println("@WebResult(name=\"FooTask\")");
    }
    out.println("public List<FooTask> updateFooTask( " + 
      ( isInterface ? "@WebParam(name=\"taskId\") " : "" ) + 
      "FooTaskId taskId, " + 
      ( isInterface ? "@WebParam(name=\"status\") " : "" ) + 
      "String status, " + 
      ( isInterface ? "@WebParam(name=\"credentialId\") " : "" ) + 
      "CredentialId credentialId) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"updateFooTask\");");
      out.println("FooMapper recordMapper = new FooMapper();");
      out.println("FooRecordTaskMapper recordTaskMapper = new FooRecordTaskMapper(recordMapper);");
      out.println("FooCustomTaskMapper customTaskMapper = new FooCustomTaskMapper(recordMapper);");
      out.println("Map<Integer, ITaskMapper<FooTaskId, FooId, Foo, FooTask>> entityTaskMappers = new HashMap<Integer, ITaskMapper<FooTaskId, FooId, Foo, FooTask>>();");
      for (EntityConfiguration entity : bean.getEntities()) {
        String entityName = entity.getName() + "Entity";
        // Same map as in the credential search. The task mapper needs it so an update can resolve
        // tasks of any entity type of this bean.
        out.println("entityTaskMappers.put(" + entity.getTypeno() + ",new " + entityName + "TaskMapper(" + "new " + entityName + "Mapper()" + ")" + ");");
      }
      out.println("FooTaskMapper taskMapper = new FooTaskMapper(recordTaskMapper,customTaskMapper,entityTaskMappers);");
      // updateTask receives status and credentialId as given; the Javadoc marks null status as
      // skip.
      out.println("List<FooTask> ret = updateTask(taskMapper,taskId,status,credentialId);");
      out.println("logServiceEnd(log, \"updateFooTask\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Create a new custom task for the record.");
    out.javadocParam("recordId", "Foo identifier to be marked with the new custom task");
    out.javadocParam("taskType", "task type");
    out.javadocParam("description", "task task description");
    out.javadocReturn("task identifier of the new task");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) {
      out.println("@WebMethod(operationName=\"createCustomFooTask\")");
      out.println("@WebResult(name=\"FooTaskId\")");
    }
    out.println("public FooTaskId createCustomFooTask( " + 
      ( isInterface ? "@WebParam(name=\"recordId\") " : "" ) + 
      "FooId recordId, " + 
      ( isInterface ? "@WebParam(name=\"taskType\") " : "" ) + 
      "String taskType, " + 
      ( isInterface ? "@WebParam(name=\"description\") " : "" ) + 
      "String description) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"createCustomFooTask\");");
      out.println("FooMapper recordMapper = new FooMapper();");
      // Creating a custom task needs only the custom task mapper over the bean mapper.
      out.println("FooCustomTaskMapper mapper = new FooCustomTaskMapper(recordMapper);");
      out.println("FooTaskId ret = createCustomTask(mapper,recordId,taskType,description);");
      out.println("logServiceEnd(log, \"createCustomFooTask\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();

    return out.toString();
  }

  /**
   * Operations not tied to any bean. Term search works on the generic mapper.
   */
  private String generateNonMemberServices(boolean isInterface) {
    CodeWriter out = new CodeWriter();
    out.indent();
    
    out.javadocStart();
    out.javadocLine("Uses the specified inputs to search for matching terms in a configured full text index");
    out.javadocParam("fieldName", "the name of the field to examine for terms.");
    out.javadocParam("prefix", "a full or partial word to match terms against.");
    out.javadocParam("maxResults", "the maximum number of results to return. defaults to 1000.");
    out.javadocReturn("list of <code>TermSearchResult</code> instances matching the input criteria.");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    // Emitted into both the service class and the interface, like every generator with an
    // isInterface flag.
    out.println("public List<TermSearchResult> textSearchForTermList( " + 
      ( isInterface ? "@WebParam(name=\"fieldName\") " : "" ) + 
      "String fieldName, " + 
      ( isInterface ? "@WebParam(name=\"prefix\") " : "" ) + 
      "String prefix, " + 
      ( isInterface ? "@WebParam(name=\"maxResults\") " : "" ) + 
      "int maxResults) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"textSearchForTermList\");");
      // Term search has no bean type, so the generic record mapper is used.
      out.println("GenericRecordMapper mapper = new GenericRecordMapper();");
      // This call passes four arguments, the mapper first, so it resolves to the inherited method
      // and not back to this three-argument one.
      out.println("List<TermSearchResult> ret = textSearchForTermList(mapper, fieldName, prefix, maxResults);");
      out.println("logServiceEnd(log, \"textSearchForTermList\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    return out.toString();
  }

  /**
   * Service class form; the interface uses the two-argument overload with true.
   */
  private String generateEntityServices(EntityConfiguration entity) {
    return generateEntityServices(entity, false);
  }
  
  /**
   * Emits the entity-level operations. Foo is the entity class, Root the bare entity name and Baz
   * the owning bean.
   */
  private String generateEntityServices(EntityConfiguration entity, boolean isInterface) {
    
    CodeWriter out = new CodeWriter();
    out.define("Foo", entity.getName() + "Entity");
    out.define("Root", entity.getName());
    out.define("Baz", entity.getBean().getName());
    out.indent();
      
    out.javadocStart();
    out.javadocLine("Get the Root entity record(s) that correspond to the specified input Baz record ID(s).");
    out.javadocLine("Optionally specify a composite view and/or attribute filters.");
    out.javadocParam("idList", "list of Baz record ID(s) to get");
    out.javadocParam("cvwName", "composite view name, null for no view");
    out.javadocParam("sources", "array of definition sources to return, null for all sources");
    out.javadocParam("attributes", "array of attribute types to return, null for all attributes");
    out.javadocReturn("list of Root entity record(s) that correspond to the specified input record ID(s)");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) out.println("@WebResult(name=\"Foo\")");
    // For entity Y of bean X this prints getYEntityList taking XId values, while the next method
    // takes YEntityId values.
    out.println("public List<Foo> getFooList( " + 
        ( isInterface ? "@WebParam(name=\"id\") " : "" ) + 
        "List<BazId> idList, " + 
        ( isInterface ? "@WebParam(name=\"cvwName\") " : "" ) + 
        "String cvwName, " + 
        ( isInterface ? "@WebParam(name=\"source\") " : "" ) + 
        "Baz.BazSource[] sources, " + 
        ( isInterface ? "@WebParam(name=\"attribute\") " : "" ) + 
        "Baz.BazAttribute[] attributes) " + 
        "throws MasterDataServiceException " +
        ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"getFooList\");");
      out.println("FooMapper mapper = new FooMapper();");
      // Looks up entities through the bean's record IDs; the next method looks them up by entity
      // IDs.
      out.println("List<Foo> ret = getEntityList( mapper, idList, cvwName, sources, attributes);");
      out.println("logServiceEnd(log, \"getFooList\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
      
    out.javadocStart();
    out.javadocLine("Get the Root entity record(s) that correspond to the specified input Root entity ID(s).");
    out.javadocLine("Optionally specify a composite view and/or attribute filters.");
    out.javadocParam("idList", "list of Root entity ID(s) to get");
    out.javadocParam("cvwName", "composite view name, null for no view");
    out.javadocParam("sources", "array of definition sources to return, null for all sources");
    out.javadocParam("attributes", "array of attribute types to return, null for all attributes");
    out.javadocReturn("list of Root entity record(s) that correspond to the specified input entity ID(s)");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) out.println("@WebResult(name=\"Foo\")");
    out.println("public List<Foo> getFooListByFooIds( " + 
        ( isInterface ? "@WebParam(name=\"id\") " : "" ) + 
        "List<FooId> idList, " + 
        ( isInterface ? "@WebParam(name=\"cvwName\") " : "" ) + 
        "String cvwName, " + 
        ( isInterface ? "@WebParam(name=\"source\") " : "" ) + 
        "Baz.BazSource[] sources, " + 
        ( isInterface ? "@WebParam(name=\"attribute\") " : "" ) + 
        "Baz.BazAttribute[] attributes) " + 
        "throws MasterDataServiceException " +
        ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"getFooListByFooIds\");");
      out.println("FooMapper mapper = new FooMapper();");
      // getEntityListByEntityIds takes entity IDs; the filters are the bean's source and attribute
      // enums, as in the method above.
      out.println("List<Foo> ret = getEntityListByEntityIds( mapper, idList, cvwName, sources, attributes);");
      out.println("logServiceEnd(log, \"getFooListByFooIds\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
      
    out.javadocStart();
    out.javadocLine("Search for Baz record(s) that match the attributes specified on the input Baz record");
    out.javadocLine("using the Root entity algorithm.");
    out.javadocLine("Optionally specify a minimum score, maximum results, composite view and/or attribute filters.");
    out.javadocParam("bean", "Baz record populated with attribute data that represents the search criteria");
    out.javadocParam("minScore", "minimum score required between the Baz record criteria and each possible result record, zero to return all matching records regardless of score");
    out.javadocParam("maxResults", "maximum number of Baz records to return, zero to return all results");
    out.javadocParam("cvwName", "composite view name, null for no view");
    out.javadocParam("sources", "array of definition sources to return, null for all sources");
    out.javadocParam("attributes", "array of attribute types to return, null for all attributes");
    out.javadocReturn("list of search results containing Baz record(s) and scores that match the input Baz record criteria for Root entity algorithm");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) out.println("@WebResult(name=\"BazSearchResult\")");
    // Root is the bare entity name, so for entity Y of bean X this prints searchXListAsY,
    // returning record results, not entities.
    out.println("public List<BazSearchResult> searchBazListAsRoot( " +
        ( isInterface ? "@WebParam(name=\"bean\") " : "" ) + 
        "Baz bean, " +
        ( isInterface ? "@WebParam(name=\"minScore\") " : "" ) + 
        "short minScore, " +
        ( isInterface ? "@WebParam(name=\"maxResults\") " : "" ) + 
        "int maxResults, " +
        ( isInterface ? "@WebParam(name=\"cvwName\") " : "" ) + 
        "String cvwName, " + 
        ( isInterface ? "@WebParam(name=\"source\") " : "" ) + 
        "Baz.BazSource[] sources,  " + 
        ( isInterface ? "@WebParam(name=\"attribute\") " : "" ) + 
        "Baz.BazAttribute[] attributes) " + 
        "throws MasterDataServiceException " +
        ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"searchBazListAsRoot\");");
      // Record results need the bean mapper, not the entity mapper used by most methods here.
      out.println("BazMapper mapper = new BazMapper();");
      // The static entity type lets the service pass the entity code without creating an entity
      // ID.
      out.println("List<BazSearchResult> ret = searchForRecordList( mapper, bean, FooId.getStaticEntType(), minScore, maxResults, cvwName, sources, attributes);");
      out.println("logServiceEnd(log, \"searchBazListAsRoot\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
      
    out.javadocStart();
    out.javadocLine("Search for Root entity record(s) that match the attributes specified on the input Baz record");
    out.javadocLine("using the Root entity algorithm.");
    out.javadocLine("Optionally specify a minimum score, maximum results, composite view and/or attribute filters.");
    out.javadocParam("bean", "Baz record populated with attribute data that represents the search criteria");
    out.javadocParam("minScore", "minimum score required between the Baz record criteria and each possible result record, zero to return all matching records regardless of score");
    out.javadocParam("maxResults", "maximum number of Root entity records to return, zero to return all results");
    out.javadocParam("cvwName", "composite view name, null for no view");
    out.javadocParam("sources", "array of definition sources to return, null for all sources");
    out.javadocParam("attributes", "array of attribute types to return, null for all attributes");
    out.javadocReturn("list of search results containing Root entity record(s) and scores that match the input Baz record criteria for Root entity algorithm");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) out.println("@WebResult(name=\"FooSearchResult\")");
    // searchForYList returns entity search results; the entity mapper supplies both record mapping
    // and toEntitySearchResult.
    out.println("public List<FooSearchResult> searchForRootList( " + 
        ( isInterface ? "@WebParam(name=\"bean\") " : "" ) + 
        "Baz bean, " + 
        ( isInterface ? "@WebParam(name=\"minScore\") " : "" ) + 
        "short minScore, " + 
        ( isInterface ? "@WebParam(name=\"maxResults\") " : "" ) + 
        "int maxResults, " + 
        ( isInterface ? "@WebParam(name=\"cvwName\") " : "" ) + 
        "String cvwName, " + 
        ( isInterface ? "@WebParam(name=\"source\") " : "" ) + 
        "Baz.BazSource[] sources, " + 
        ( isInterface ? "@WebParam(name=\"attribute\") " : "" ) + 
        "Baz.BazAttribute[] attributes) " + 
        "throws MasterDataServiceException " +
        ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"searchForRootList\");");
      out.println("FooMapper mapper = new FooMapper();");
      // Unlike searchForRecordList above, no entity type argument is passed; the entity mapper
      // carries the code in its own getEntType.
      out.println("List<FooSearchResult> ret = searchForEntityList( mapper, bean, minScore, maxResults, cvwName, sources, attributes);");
      out.println("logServiceEnd(log, \"searchForRootList\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
      
    out.javadocStart();
    out.javadocLine("Search for Baz record(s) that match the input full text query string using the Root entity algorithm.");
    out.javadocLine("Optionally specify a maximum results, composite view, source and attribute filters.");
    out.javadocParam("query", "the full text query string.");
    out.javadocParam("maxResults", "the maximum number of results to return. defaults to 1000.");
    out.javadocParam("cvwName", "composite view name, null for no view.");
    out.javadocParam("sources", "array of definition sources to return, null for all sources.");
    out.javadocParam("attributes", "array of attribute types to return, null for all attributes.");
    out.javadocParam("memStatFilter", "member status filter.");
    out.javadocParam("recStatFilter", "record status filter.");
    out.javadocParam("brief", "return memhead information only, default (false) is to return attributes.");
    out.javadocReturn("<code>BazTextSearchResult</code> containing the result of the search.");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) out.println("@WebResult(name=\"BazTextSearchResult\")");
    // The record text search takes a query string instead of a record and returns one
    // XTextSearchResult rather than a list.
    out.println("public BazTextSearchResult textSearchBazListAsRoot( " + 
        ( isInterface ? "@WebParam(name=\"query\") " : "" ) + 
        "String query, " + 
        ( isInterface ? "@WebParam(name=\"maxResults\") " : "" ) + 
        "int maxResults, " + 
        ( isInterface ? "@WebParam(name=\"cvwName\") " : "" ) + 
        "String cvwName, " + 
        ( isInterface ? "@WebParam(name=\"source\") " : "" ) + 
        "Baz.BazSource[] sources, " + 
        ( isInterface ? "@WebParam(name=\"attribute\") " : "" ) + 
        "Baz.BazAttribute[] attributes, " + 
        ( isInterface ? "@WebParam(name=\"memStatFilter\") " : "" ) + 
        "String memStatFilter, " + 
        ( isInterface ? "@WebParam(name=\"recStatFilter\") " : "" ) + 
        "String recStatFilter, " + 
        ( isInterface ? "@WebParam(name=\"brief\") " : "" ) + 
        "boolean brief) " + 
        "throws MasterDataServiceException " +
        ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"textSearchBazListAsRoot\");");
      out.println("BazMapper mapper = new BazMapper();");
      // The three status and brief filters travel together as one SearchGetOptions object.
      out.println("BazTextSearchResult ret = textSearchForRecordList(mapper, query, FooId.getStaticEntType(), maxResults, cvwName, sources, attributes, new SearchGetOptions(memStatFilter, recStatFilter, brief));");
      out.println("logServiceEnd(log, \"textSearchBazListAsRoot\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
      
    out.javadocStart();
    out.javadocLine("Search for Root entity record(s) that match the input full text query string using the Root entity algorithm.");
    out.javadocLine("Optionally specify a maximum results, composite view, source and attribute filters.");
    out.javadocParam("query", "the full text query string.");
    out.javadocParam("maxResults", "the maximum number of results to return. defaults to 1000.");
    out.javadocParam("cvwName", "composite view name, null for no view.");
    out.javadocParam("sources", "array of definition sources to return, null for all sources.");
    out.javadocParam("attributes", "array of attribute types to return, null for all attributes.");
    out.javadocParam("memStatFilter", "member status filter.");
    out.javadocParam("recStatFilter", "record status filter.");
    out.javadocParam("brief", "return memhead information only, default (false) is to return attributes.");
    out.javadocReturn("<code>List<FooSearchResult></code> containing the result of the search.");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) out.println("@WebResult(name=\"FooSearchResult\")");
    out.println("public List<FooSearchResult> textSearchForRootList( " + 
        ( isInterface ? "@WebParam(name=\"query\") " : "" ) + 
        "String query, " + 
        ( isInterface ? "@WebParam(name=\"maxResults\") " : "" ) + 
        "int maxResults, " + 
        ( isInterface ? "@WebParam(name=\"cvwName\") " : "" ) + 
        "String cvwName, " + 
        ( isInterface ? "@WebParam(name=\"source\") " : "" ) + 
        "Baz.BazSource[] sources, " + 
        ( isInterface ? "@WebParam(name=\"attribute\") " : "" ) + 
        "Baz.BazAttribute[] attributes, " + 
        ( isInterface ? "@WebParam(name=\"memStatFilter\") " : "" ) + 
        "String memStatFilter, " + 
        ( isInterface ? "@WebParam(name=\"recStatFilter\") " : "" ) + 
        "String recStatFilter, " + 
        ( isInterface ? "@WebParam(name=\"brief\") " : "" ) + 
        "boolean brief) " + 
        "throws MasterDataServiceException " +
        ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"textSearchForRootList\");");
      out.println("FooMapper mapper = new FooMapper();");
      // Same options object as the record text search, but with the entity mapper and the entity
      // list search.
      out.println("List<FooSearchResult> ret = textSearchForEntityList(mapper, query, maxResults, cvwName, sources, attributes, new SearchGetOptions(memStatFilter, recStatFilter, brief));");
      out.println("logServiceEnd(log, \"textSearchForRootList\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
      
    out.javadocStart();
    out.javadocLine("Calculate the comparison score between the two specified Baz records using the Root entity algorithm.");
    out.javadocParam("id1", "Baz record ID");
    out.javadocParam("id2", "Baz record ID");
    out.javadocReturn("comparison score between the two Baz records");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    // Comparison is between two bean record IDs, using the entity mapper, which extends the bean
    // mapper.
    out.println("public short compareBazAsRoot( " + 
        ( isInterface ? "@WebParam(name=\"id1\") " : "" ) + 
        "BazId id1, " + 
        ( isInterface ? "@WebParam(name=\"id2\") " : "" ) + 
        "BazId id2) " + 
        "throws MasterDataServiceException " +
        ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"compareBazAsRoot\");");
      out.println("FooMapper mapper = new FooMapper();");
      out.println("short ret = compareRecords( mapper, id1, id2);");
      out.println("logServiceEnd(log, \"compareBazAsRoot\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Find the comparison score between the target Baz record and each Baz record in the list using the Root entity algorithm.");
    out.javadocParam("target", "Baz record to score");
    out.javadocParam("recordList", "list of Baz records to compare against the target");
    out.javadocReturn("array of comparison scores, where the score at index(i) corresponds to the comparison between the target Baz record and the Baz record at index(i) in the list");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    // The scores form an array parallel to recordList, by its Javadoc; the SOAP part for the list
    // is named record.
    out.println("public short[] scoreBazAsRoot( " + 
      ( isInterface ? "@WebParam(name=\"target\") " : "" ) + 
      "Baz target, " + 
      ( isInterface ? "@WebParam(name=\"record\") " : "" ) + 
      "List<Baz> recordList) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"scoreBazAsRoot\");");
      out.println("FooMapper mapper = new FooMapper();");
      out.println("short[] ret = scoreRecords( mapper, target, recordList);");
      out.println("logServiceEnd(log, \"scoreBazAsRoot\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();

    out.javadocStart();
    out.javadocLine("Update the record that most closely matches the input Baz record, otherwise create");
    out.javadocLine("the Baz record if no matches are found.  The defaultWinner flag determines the behavior");
    out.javadocLine("in the case when more than one record is found that closely matches the input Baz record.");
    out.javadocParam("bean", "Baz record to create or update, the Baz source code must be specified");
    out.javadocParam("mode", "style of attribute data specified on the input Baz record");
    out.javadocParam("defaultWinner", "true indicates that when more than one record is found that shares the same highest score, pick the record with the lowest record number as the match, otherwise no record will be updated and the possible matches are returned");
    out.javadocReturn("Baz record that was created or updated containing the record ID and audit information, or an empty list if a change request is created");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) out.println("@WebResult(name=\"Baz\")");
    // Two overloads as with createX: this one delegates with null options.
    out.println("public List<Baz> updateQualifiedRoot( " + 
      ( isInterface ? "@WebParam(name=\"bean\") " : "" ) + 
      "Baz bean, " + 
      ( isInterface ? "@WebParam(name=\"mode\") " : "" ) + 
      "MasterDataService.UpdateMode mode, " + 
      ( isInterface ? "@WebParam(name=\"defaultWinner\") " : "" ) + 
      "boolean defaultWinner) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("return updateQualifiedRoot(bean, mode, defaultWinner, null);");
      out.outdent();
      out.println("}");
    }
    out.println();

    out.javadocStart();
    out.javadocLine("Update the record that most closely matches the input Baz record, otherwise create");
    out.javadocLine("the Baz record if no matches are found.  The defaultWinner flag determines the behavior");
    out.javadocLine("in the case when more than one record is found that closely matches the input Baz record.");
    out.javadocParam("bean", "Baz record to create or update, the Baz source code must be specified");
    out.javadocParam("mode", "style of attribute data specified on the input Baz record");
    out.javadocParam("defaultWinner", "true indicates that when more than one record is found that shares the same highest score, pick the record with the lowest record number as the match, otherwise no record will be updated and the possible matches are returned");
    out.javadocReturn("Baz record that was created or updated containing the record ID and audit information, or an empty list if a change request is created");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) {
      out.println("@WebMethod(operationName=\"updateQualifiedRootWithOptions\")");
      out.println("@WebResult(name=\"Baz\")");
    }
    out.println("public List<Baz> updateQualifiedRoot( " + 
      ( isInterface ? "@WebParam(name=\"bean\") " : "" ) + 
      "Baz bean, " + 
      ( isInterface ? "@WebParam(name=\"mode\") " : "" ) + 
      "MasterDataService.UpdateMode mode, " + 
      ( isInterface ? "@WebParam(name=\"defaultWinner\") " : "" ) + 
      "boolean defaultWinner, " + 
      ( isInterface ? "@WebParam(name=\"createUpdateOptions\") " : "" ) + 
      "CreateUpdateOptions createUpdateOptions) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"updateQualifiedRoot\");");
      // The bean mapper is used because the result is a list of bean records.
      out.println("BazMapper mapper = new BazMapper();");
      // When defaultWinner is true several records tying for the top score resolve to one winner.
      // When it is false, nothing is updated and the possible matches are returned.
      out.println("List<Baz> ret = updateRecord( mapper, bean, FooId.getStaticEntType(), defaultWinner ? UpdateType.DefaultWinner : UpdateType.UnclearWinner, mode, createUpdateOptions);");
      out.println("logServiceEnd(log, \"updateQualifiedRoot\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Update the Root entity record based on the specified strategy.");
    out.javadocParam("bean", "Root entity record to update");
    out.javadocParam("modifySource", "the modify source code");
    out.javadocParam("updateEntityType", "strategy to use when updating the Identity entity");
    out.javadocParam("updateMode", "the update mode to use when updating the entity");
    out.javadocReturn("Baz record in the Root entity that was updated containing the record ID and audit information, or null if a change request is created");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    // For entity Y this prints updateYEntity, taking the entity itself and returning a bean
    // record.
    out.println("public Baz updateFoo( " +
      ( isInterface ? "@WebParam(name=\"bean\") " : "" ) + 
      "Foo bean, " + 
      ( isInterface ? "@WebParam(name=\"modifySource\") " : "" ) + 
      "String modifySource, " + 
      ( isInterface ? "@WebParam(name=\"mode\") " : "" ) + 
      "MasterDataService.UpdateEntityType updateEntityType, " + 
      ( isInterface ? "@WebParam(name=\"updateMode\") " : "" ) + 
      "MasterDataService.UpdateMode updateMode) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("return updateFoo(bean, modifySource, updateEntityType, updateMode, null);");
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Update the Root entity record based on the specified strategy.");
    out.javadocParam("bean", "Root entity record to update");
    out.javadocParam("modifySource", "the modify source code");
    out.javadocParam("updateEntityType", "strategy to use when updating the Identity entity");
    out.javadocParam("updateMode", "the update mode to use when updating the entity");
    out.javadocParam("createUpdateOptions", "Additional advanced options to use for updating the Foo record");
    out.javadocReturn("Baz record in the Root entity that was updated containing the record ID and audit information, or null if a change request is created");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    // The operation name includes the entity class name, so it cannot clash with
    // updateXWithOptions generated for the bean itself.
    if ( isInterface ) out.println("@WebMethod(operationName=\"updateFooWithOptions\")");
    out.println("public Baz updateFoo( " +
      ( isInterface ? "@WebParam(name=\"bean\") " : "" ) + 
      "Foo bean, " + 
      ( isInterface ? "@WebParam(name=\"modifySource\") " : "" ) + 
      "String modifySource, " + 
      ( isInterface ? "@WebParam(name=\"updateEntityType\") " : "" ) + 
      "MasterDataService.UpdateEntityType updateEntityType, " + 
      ( isInterface ? "@WebParam(name=\"updateMode\") " : "" ) + 
      "MasterDataService.UpdateMode updateMode, " + 
      ( isInterface ? "@WebParam(name=\"createUpdateOptions\") " : "" ) + 
      "CreateUpdateOptions createUpdateOptions) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"updateFoo\");");
      // updateEntity receives the entity mapper and all parameters in declaration order.
      out.println("FooMapper mapper = new FooMapper();");
      out.println("Baz ret = updateEntity( mapper, bean, modifySource, updateEntityType, updateMode, createUpdateOptions);");
      out.println("logServiceEnd(log, \"updateFoo\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Get the entity task based on task identifier.");
    out.javadocParam("taskId", "Baz task identifier");
    out.javadocParam("attributes", "array of attribute types to return, null for all attributes");
    out.javadocReturn("Root entity task");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) {
      // Naming the operation after the entity task class keeps it apart from the bean's own
      // getXTask operation.
      out.println("@WebMethod(operationName=\"getFooTask\")");
      out.println("@WebResult(name=\"FooTask\")");
    }
    // For entity Y this prints getYEntityTask taking the bean's XTaskId, the name the bean's
    // getXTask calls for each entity.
    out.println("public FooTask getFooTask( " + 
      ( isInterface ? "@WebParam(name=\"taskId\") " : "" ) + 
      "BazTaskId taskId, " + 
      ( isInterface ? "@WebParam(name=\"attributes\") " : "" ) + 
      "Baz.BazAttribute[] attributes)" + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"getFooTask\");");
      out.println("FooMapper entityMapper = new FooMapper();");
      // Entity task mappers take only the entity mapper, unlike bean task mappers, which also take
      // record and custom task mappers.
      out.println("FooTaskMapper taskMapper = new FooTaskMapper(entityMapper);");
      out.println("FooTask ret = (FooTask) getTask(taskMapper,convertAttributesEnumArray(taskMapper,attributes),taskId);");
      out.println("logServiceEnd(log, \"getFooTask\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Link the record into specific enity.");
    out.javadocParam("recordId", "Baz record identifier to be linked");
    out.javadocParam("entityId", "Foo entity identifier to be linked into");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) {
      out.println("@WebMethod(operationName=\"linkBazToFoo\")");
    }
    // linkXToYEntity returns nothing; failures are reported through MasterDataServiceException.
    out.println("public void linkBazToFoo( " + 
      ( isInterface ? "@WebParam(name=\"recordId\") " : "" ) + 
      "BazId recordId, " + 
      ( isInterface ? "@WebParam(name=\"entityIdId\") " : "" ) + 
      "FooId entityId) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"linkBazToFoo\");");
      out.println("FooMapper mapper = new FooMapper();");
      out.println("linkRecord(mapper, recordId, entityId);");
      out.println("logServiceEnd(log, \"linkBazToFoo\");");
      // cleanUserCredentials is the last statement; the void method emits no return.
      out.println("cleanUserCredentials();");
      out.outdent();
      out.println("}");
    }
    out.println();
    out.javadocStart();
    out.javadocLine("Unlink the record from current Root entity.");
    out.javadocParam("recordId", "Baz record identifier to be unlinked");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) {
      out.println("@WebMethod(operationName=\"unlinkBazFromFoo\")");
    }
    // Unlinking needs only the record ID; the entity it leaves is not passed.
    out.println("public void unlinkBazFromFoo( " + 
      ( isInterface ? "@WebParam(name=\"recordId\") " : "" ) + 
      "BazId recordId) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"unlinkBazFromFoo\");");
      out.println("FooMapper mapper = new FooMapper();");
      out.println("unlinkRecord(mapper, recordId);");
      out.println("logServiceEnd(log, \"unlinkBazFromFoo\");");
      out.println("cleanUserCredentials();");
      out.outdent();
      out.println("}");
    }
    out.println();

    out.javadocStart();
    out.javadocLine("Create a new task to mark the record should be part of the enity.");
    out.javadocParam("recordId", "Baz record identifier to be marked");
    out.javadocParam("entityId", "Foo entity identifier to be marked");
    out.javadocReturn("task identifier of the new task");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) {
      out.println("@WebMethod(operationName=\"markFooLink\")");
      out.println("@WebResult(name=\"BazTaskId\")");
    }
    // markYEntityLink creates an entity task and returns its ID instead of linking at once.
    out.println("public BazTaskId markFooLink( " + 
      ( isInterface ? "@WebParam(name=\"recordId\") " : "" ) + 
      "BazId recordId, " + 
      ( isInterface ? "@WebParam(name=\"entityIdId\") " : "" ) + 
      "FooId entityId) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"markFooLink\");");
      out.println("FooMapper entityMapper = new FooMapper();");
      // The entity task mapper is built from the entity mapper, as in getYEntityTask.
      out.println("FooTaskMapper mapper = new FooTaskMapper(entityMapper);");
      // The new task is an entity task on the bean's task ID type, returned as XTaskId.
      out.println("BazTaskId ret = createEntityTask(mapper, recordId, entityId);");
      out.println("logServiceEnd(log, \"markFooLink\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    return out.toString();
  }

  /**
   * Gives the implementation class its own logger and a constructor that only logs at debug level.
   */
  private String generateInitialization() {
    CodeWriter out = new CodeWriter();
    out.indent();
    
    // Private static fields are not visible to subclasses, so this logger is separate from the one
    // in MasterDataService, which the inherited service methods keep using.
    out.println("private static Log log = LogFactory.getLog( MasterDataWebServiceImpl.class);");
    out.println();
    out.println("public MasterDataWebServiceImpl(){");
    out.indent();
    // The constructor only logs at debug level, so the container can create the endpoint with no
    // arguments.
    out.println("log.debug(\"MasterDataWebServiceImpl constructed\");");
    out.outdent();
    out.println("}");
    out.println();
    
    return out.toString();
  }

  /**
   * Emits get, create-or-update, delete and the directional searches for one relationship type.
   */
  private String generateRelationshipServices(RelationshipConfiguration relationship, boolean isInterface) {
    
    CodeWriter out = new CodeWriter();
    // Foo is the relationship class, Bar the bare relationship name, and the EntLeft and EntRight
    // pairs give each side's entity class and bare name.
    out.define("Foo", relationship.getName() + "Relationship");
    out.define("Bar", relationship.getName());
    out.define("EntLeft", relationship.getLeftEntity().getName() + "Entity");
    out.define("EntLeftShort", relationship.getLeftEntity().getName());
    out.define("EntRight", relationship.getRightEntity().getName() + "Entity");
    out.define("EntRightShort", relationship.getRightEntity().getName());
    out.indent();

    out.javadocStart();
    out.javadocLine("Get the Bar relationship(s) that correspond to the specified input relationship ID(s).");
    out.javadocLine("Each returned relationship will contain all of its relationship attributes.");
    out.javadocParam("idList", "list of Bar relationship ID(s) to get");
    out.javadocReturn("list of Bar relationship(s) that correspond to the specified input relationship ID(s)");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) {
      out.println("@WebResult(name=\"Foo\")");
    }
    // For relationship R this prints getRRelationship taking a list of RRelationshipId.
    out.println("public List<Foo> getFoo( " + 
      ( isInterface ? "@WebParam(name=\"id\") " : "" ) + 
      "List<FooId> idList) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"getFoo\");");
      out.println("FooMapper mapper = new FooMapper();");
      out.println("List<Foo> ret = getRelationship( mapper, idList);");
      out.println("logServiceEnd(log, \"getFoo\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("For each specified Bar relationship in the list, update the relationship with the identical");
    out.javadocLine("relationship ID if it already exists, otherwise create the relationship.");
    out.javadocParam("linkList", "list of Bar relationship(s) to create or update");
    out.javadocReturn("list of Bar relationship(s) that were updated or created, each containing the relationship ID and all of its relationship attributes, or null if a change request is created");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) {
      out.println("@WebResult(name=\"Foo\")");
    }
    // Creates or updates a batch of relationships in one call; the base method receives the
    // relationship mapper and the whole list.
    out.println("public List<Foo> createOrUpdateFoo( " + 
      ( isInterface ? "@WebParam(name=\"link\") " : "" ) + 
      "List<Foo> linkList) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"createOrUpdateFoo\");");
      out.println("FooMapper mapper = new FooMapper();");
      out.println("List<Foo> ret = createOrUpdateRelationship( mapper, linkList);");
      out.println("logServiceEnd(log, \"createOrUpdateFoo\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
      
    out.javadocStart();
    out.javadocLine("Delete all of the specified Bar relationship(s)");
    out.javadocParam("idList", "list of Bar relationship ID(s) to delete");
    out.javadocReturn("true if all of the Bar relationship(s) were deleted");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    // The ID list is passed whole to deleteRelationshipInternal.
    out.println("public boolean deleteFoo( " + 
      ( isInterface ? "@WebParam(name=\"id\") " : "" ) + 
      "List<FooId> idList) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"deleteFoo\");");
      // Delete works on IDs alone, so no relationship mapper is built.
      out.println("boolean ret = deleteRelationshipInternal( idList);");
      out.println("logServiceEnd(log, \"deleteFoo\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Search for Bar relationships that reference the specified EntLeftShort entity ID(s) from the left side of the relationship.");
    out.javadocLine("The returned array of relationships for a given EntLeftShort entity ID will be null if no Bar relationships are found for that entity ID.");
    out.javadocLine("Each returned relationship will contain all of its relationship attributes.");
    out.javadocParam("idList", "list of EntLeftShort entity ID(s) to search for");
    out.javadocReturn("list of Bar relationship array(s), where the array of relationship(s) at index(i) corresponds to the specified input EntLeftShort entity ID at index(i) in the idList");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) {
      out.println("@WebResult(name=\"FooArray\")");
    }
    // For relationship R with left entity A this takes List<AEntityId> and returns one array of
    // relationships per input ID.
    out.println("public List<Foo[]> searchFooFromLeft( " +
      ( isInterface ? "@WebParam(name=\"id\") " : "" ) + 
      "List<EntLeftId> idList) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"searchFooFromLeft\");");
      out.println("FooMapper mapper = new FooMapper();");
      // Results follow idList: entry i holds the relationships for input ID i, or null when none
      // are found.
      out.println("List<Foo[]> ret = searchRelationship( mapper, idList, RelationshipDirection.Left);");
      out.println("logServiceEnd(log, \"searchFooFromLeft\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    out.javadocStart();
    out.javadocLine("Search for Bar relationships that reference the specified EntRightShort entity ID(s) from the right side of the relationship.");
    out.javadocLine("The returned array of relationships for a given EntRightShort entity ID will be null if no Bar relationships are found for that entity ID.");
    out.javadocLine("Each returned relationship will contain all of its relationship attributes.");
    out.javadocParam("idList", "list of EntRightShort entity ID(s) to search for");
    out.javadocReturn("list of Bar relationship array(s), where the array of relationship(s) at index(i) corresponds to the specified input EntRightShort entity ID at index(i) in the idList");
    out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
    out.javadocEnd();
    if ( isInterface ) {
      out.println("@WebResult(name=\"FooArray\")");
    }
    out.println("public List<Foo[]> searchFooFromRight( " + 
      ( isInterface ? "@WebParam(name=\"id\") " : "" ) + 
      "List<EntRightId> idList) " + 
      "throws MasterDataServiceException " +
      ( isInterface ? ";" : "{" ));
    if ( ! isInterface ) {
      out.indent();
      out.println("initUserCredentials();");
      out.println("logServiceBegin(log, \"searchFooFromRight\");");
      out.println("FooMapper mapper = new FooMapper();");
      // The right-side search differs from the left only in the direction constant and the ID
      // type.
      out.println("List<Foo[]> ret = searchRelationship( mapper, idList, RelationshipDirection.Right);");
      out.println("logServiceEnd(log, \"searchFooFromRight\");");
      out.println("cleanUserCredentials();");
      out.println("return ret;" );
      out.outdent();
      out.println("}");
    }
    out.println();
    
    // This is an identity check on the configuration objects, not equals. The either-side search
    // is generated only when both sides of the relationship are the very same entity
    // configuration, because only then do left and right IDs share one type.
    if (relationship.getLeftEntity() == relationship.getRightEntity()) {
      out.javadocStart();
      out.javadocLine("Search for Bar relationships that reference the specified EntLeftShort entity ID(s) from either the");
      out.javadocLine("left or right side of the relationship.");
      out.javadocLine("The returned array of relationships for a given EntLeftShort entity ID will be null if no Bar relationships are found for that entity ID.");
      out.javadocLine("Each returned relationship will contain all of its relationship attributes.");
      out.javadocParam("idList", "list of EntLeftShort entity ID(s) to search for");
      out.javadocReturn("list of Bar relationship array(s), where the array of relationship(s) at index(i) corresponds to the specified input EntLeftShort entity ID at index(i) in the idList");
      out.javadocThrows("MasterDataServiceException", "if an error occurred while executing the interaction with the Master Data Service");
      out.javadocEnd();
      if ( isInterface ) {
        out.println("@WebResult(name=\"FooArray\")");
      }
      // idList uses the left ID type, which is also the right ID type here because both sides are
      // the same entity.
      out.println("public List<Foo[]> searchFooFromBoth( " + 
        ( isInterface ? "@WebParam(name=\"id\") " : "" ) + 
        "List<EntLeftId> idList) " + 
        "throws MasterDataServiceException " +
        ( isInterface ? ";" : "{" ));
      if ( ! isInterface ) {
        out.indent();
        out.println("initUserCredentials();");
        out.println("logServiceBegin(log, \"searchFooFromBoth\");");
        out.println("FooMapper mapper = new FooMapper();");
        out.println("List<Foo[]> ret = searchRelationship( mapper, idList, RelationshipDirection.Both);");
        out.println("logServiceEnd(log, \"searchFooFromBoth\");");
        out.println("cleanUserCredentials();");
        out.println("return ret;" );
        out.outdent();
        out.println("}");
      }
      out.println();
    }
    
    return out.toString();
  }
  
  /**
   * Fields filled by the container, not by the generated service code.
   */
  private String generateWebServiceImplementationFields() {
    CodeWriter out = new CodeWriter();
    out.indent();

    // The JAX-WS container injects the web service context into this field.
    out.println("@Resource");
    // Declared private with no setter; the container fills it and the accessor below reads it.
    out.println("private WebServiceContext webServiceContext;");
    out.println();
    
    // @Context is the JAX-RS injection annotation. The field is filled only when the class runs
    // under a JAX-RS runtime.
    out.println("@Context");
    out.println("private HttpServletRequest servletRequest;");
    out.println();

    return out.toString();
  }
  
  /**
   * Public accessors let the inherited service code reach the request and context.
   */
  private String generateWebServiceImplementationAccessors() {
    CodeWriter out = new CodeWriter();
    out.indent();

    // Excluded from the web service so these container accessors are not published as SOAP
    // operations.
    out.println("@WebMethod(exclude = true)");
    // Returns null when the field was not injected.
    out.println("public HttpServletRequest getHttpServletRequest() { return this.servletRequest; }");
    out.println();

    out.println("@WebMethod(exclude = true)");
    // Returns the injected JAX-WS context, with the same exclusion from the published operations.
    out.println("public WebServiceContext getWebServiceContext() { return this.webServiceContext; }");
    out.println();

    return out.toString();
  }
}
