package com.cyrelor.common.config;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import madison.mpi.MetaBase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This class loads an XML containing configuration information for the MPI
 * and converts it into UNL content using the configured converters.
 *
 *
 */
public class ModelParser {
	/** Copyright notice. */
	public static final String copyright = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor Inc. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Inc.";

	/**
	 * XPath used to find all entities indicated in the metadata.
	 */
	public static final String ENTITY_XPATH = "/engine-core-config/members/*/entities/enttype-row";

	/** The name of the enttype attribute, used to find an entity. */
    public static final String ENTITY_TYPE = "enttype";

	/** The name of the filter attribute. */
	public static final String FILTER = "filter";

	/**
	 * XML attribute containing the code of the segment indicated in the XML
	 * configuration file.
	 */
	public static final String SEGMENT_CODE = "segcode";

	/**
	 * XML attribute containing the name of the segment indicated in the XML
	 * configuration file.
	 */
	public static final String SEGMENT_NAME = "segname";

	/**
	 * XML attribute containing the objcode of the element whose XML content is
	 * displayed; used when the entity whose XML content is displayed does not
	 * conform to the segcode and segname attributes.
	 */
	public static final String SEGMENT_OBJCODE = "objcode";

	/**
	 * XML attrbute containing the name of the field indicated in the XML
	 * configuration file.
	 */
	public static final String FIELD_NAME = "fldname";

	/**
	 * XML attrbute containing the type of the field indicated in the XML
	 * configuration file.
	 */
	public static final String FIELD_TYPE = "fldtype";

	/**
	 * XML attrbute containing the label of the field indicated in the XML
	 * configuration file.
	 */
	public static final String FIELD_LABEL = "fldlabel";

	/**
	 * XML attribute contained by fld-row tags that is used to determine the
	 * size of char and string fields
	 */
	public static final String FIELD_LENGTH = "fldlength";

	/**
	 * XML attribute contained by fld-row tags that defines whether the value
	 * of a field may be NULL
	 */
	public static final String FIELD_ISREQUIRED = "isrequired";

	/** Name of the Infomix DDL file. */
	public static final String IDS_FILE = "IDS.ddl";

	/** The unl file encoding. */
	public static final String UNLFILE_ENCODING = "UTF-8";

	/**
	 * Factory used to create DocumentBuilder instances.
	 */
	protected DocumentBuilderFactory m_documentBuilderFactory = DocumentBuilderFactory
			.newInstance();

	/**
	 * Factory used to create XPath instances.
	 */
	protected XPathFactory m_XPathFactory = XPathFactory.newInstance();

	/** Indicates whether or not to exclude static member/attribute row segment definitions */
	protected boolean m_excludeStaticMemAttrRowSegDefs;

	/** The collection of XML to UNL converter objects. */
	protected Map<String, IUNLConverter> m_converters;

	/** 
	 * Maps containing XPath expressions to contained members/attributes and the
	 * segments of the contained members/attributes
	 **/
	protected Map<String, String> m_containedSegmentMap;

	/** 
	 * Override mapping of UNL input files for the direct loader.
	 **/
	protected Map<String, String> m_unlDirectLoaderOverrideMap;

	/**
	 * @return m_excludeStaticMemAttrRowSegDefs
	 */
	public boolean getExcludeStaticMemAttrRowSegDefs() {
		return m_excludeStaticMemAttrRowSegDefs;
	}

	/**
	 * @param excludeStaticMemAttrRowSegDefs
	 */
	public void setExcludeStaticMemAttrRowSegDefs(
			boolean excludeStaticMemAttrRowSegDefs) {
		m_excludeStaticMemAttrRowSegDefs = excludeStaticMemAttrRowSegDefs;
	}

	/**
	 * @return m_converters
	 */
	public Map<String, IUNLConverter> getConverters() {
		return m_converters;
	}

	/**
	 * @param converters
	 */
	public void setConverters(Map<String, IUNLConverter> converters) {
		m_converters = converters;
	}

	/**
	 * Get unlDirectLoaderOverrideMap.
	 *
	 * @return unlDirectLoaderOverrideMap.
	 */
	public Map<String, String> getUnlDirectLoaderOverrideMap() {
		return m_unlDirectLoaderOverrideMap;
	}

	/**
	 * Sets unlDirectLoaderOverrideMap.
	 *
	 * @param unlDirectLoaderOverrideMap the unlDirectLoaderOverrideMap to set.
	 */
	public void setUnlDirectLoaderOverrideMap(Map<String, String> unlDirectLoaderOverrideMap) {
		m_unlDirectLoaderOverrideMap = unlDirectLoaderOverrideMap;
	}

	/**
	 * Get containedSegmentMap.
	 *
	 * @return containedSegmentMap.
	 */
	public Map<String, String> getContainedSegmentMap() {
		return m_containedSegmentMap;
	}

	/**
	 * Sets containedSegmentMap.
	 *
	 * @param containedSegmentMap the containedSegmentMap to set.
	 */
	public void setContainedSegmentMap(Map<String, String> containedSegmentMap) {
		m_containedSegmentMap = containedSegmentMap;
	}

	/**
	 * This function will read the input XML string, which contains all of the
	 * metadata and diverts each object to a specific conversion.
	 * 
	 * @param configXML
	 *            String representation of an XML configuration string.
	 * @param dir
	 *            the output directory.
	 * @param filters
	 *            map of filters.
	 * @param entities
	 *            the list of entities defined in the mpi-config.xml.
	 * @param meta
	 *            : the MetaBase object that is used to pull the meta-data for
	 *            the MPI broker.
	 * @throws Exception
	 *             thrown on error.
	 */
	public void convert(String configXML, File dir,
			Map<String, List<String>> filters, List<String> entities,
			MetaBase meta) throws Exception {
		// Conversion runs before filtering, so the filters are computed from the same DOM that the
		// converters have already read.
		Document xmlDoc = parseConfigurationXML(configXML);

		// Do the conversion.
		for (Map.Entry<IUNLConverter, List<NodeList>> conversioNodeEntry : getConversionNodes(
				xmlDoc).entrySet()) {
			IUNLConverter converter = conversioNodeEntry.getKey();
			for (NodeList input : conversioNodeEntry.getValue()) {
				// Each call closes its own writers, but files are opened for append, so node lists
				// that share a segment accumulate in one file.
				converter.convert(input, dir, meta);
			} // end for the nodes.
		} // end for the converters.

		// Do the filtering.
		doConversionFiltering(xmlDoc, filters, entities, meta);
	}

	/**
	 * This function will read the input XML stream, which contains all of the
	 * metadata and diverts each object to a specific conversion.
	 * 
	 * @param configXML
	 *            the XML configuration as an InputStream.
	 * @param filters
	 *            map of filters.
	 * @param entities
	 *            the list of entities defined in the mpi-config.xml.
	 * @param meta
	 *            : the MetaBase object that is used to pull the meta-data for
	 *            the MPI broker.
	 * @return Map the UNL contents keyed by segment name.
	 * @throws Exception
	 *             thrown on error.
	 */
	public Map<String, String> convert(InputStream configXML,
			Map<String, List<String>> filters, List<String> entities,
			MetaBase meta) throws Exception {
		Map<String, String> converted = new HashMap<String, String>();

		Document xmlDoc = parseConfigurationXML(configXML);

		// Do the conversion.
		for (Map.Entry<IUNLConverter, List<NodeList>> conversioNodeEntry : getConversionNodes(
				xmlDoc).entrySet()) {
			IUNLConverter converter = conversioNodeEntry.getKey();
			for (NodeList input : conversioNodeEntry.getValue()) {
				// Unlike the file path, a segment produced by two node lists keeps only the later
				// contents, because putAll replaces existing keys.
				converted.putAll(converter.convert(input, meta));
			} // end for the nodes.
		} // end for the converters.

		// Do the filtering.
		doConversionFiltering(xmlDoc, filters, entities, meta);

		return converted;
	}

	/**
	 * This converts the entire dom structure into blocks to be processed
	 * on a converter by converter basis.
	 *
	 * @param xmlDoc The XML dom.
	 * @return Map the converters mapped to the individual blocks.
	 * @throws Exception ;
	 */
	private Map<IUNLConverter, List<NodeList>>
	getConversionNodes(Document xmlDoc) throws Exception
	{
		// Keeps converters in the order they first appear in the configured map, so conversion
		// runs in that order.
		Map<IUNLConverter, List<NodeList>> conversionNodes =
			new LinkedHashMap<IUNLConverter, List<NodeList>>();

		// Execute the XPath.
		XPath xPath = getXPathFactory().newXPath();
		
		// Execute all the transformations.
		for (Map.Entry<String, IUNLConverter> task : getConverters().entrySet()) {
			String xPathString = task.getKey();
			IUNLConverter converter = task.getValue();


			// Run the xpath.
			NodeList input = (NodeList)xPath.evaluate(
					xPathString, xmlDoc, XPathConstants.NODESET);

			// The same converter registered under several XPaths gets one entry holding all of its
			// node lists, which are then processed back to back.
			List<NodeList> nodes = conversionNodes.get(converter);
			if (nodes == null) {
				nodes = new ArrayList<NodeList>();
			} // end if.
			nodes.add(input);
			conversionNodes.put(converter, nodes);
		}

		return conversionNodes;
	}

	/**
	 * This method uses the contained segment map and the entities from
	 * the xml file to populate the filters and the entity list.
	 *
	 * @param xmlDoc the XML DOM to use as a reference.
	 * @param filters the map of filters for the rows.
	 * @param entities the list of entities.
	 * @param meta the MPI metabase.
	 * @throws Exception thrown on failure.
	 */
	protected void doConversionFiltering(Document xmlDoc, Map<String, List<String>> filters, List<String> entities, MetaBase meta) throws Exception {
		// Create the XPath evaluator.
		XPath xPath = getXPathFactory().newXPath();

		/*
		 * Add filters for any contained entity types
		 */
		if (filters != null)  {
			// Requires the contained segment map to be set whenever filters are requested.
			for (String contentContainerExpression : getContainedSegmentMap().keySet()) {
				String containedSegmentList = getContainedSegmentMap().get(contentContainerExpression);

				// Get rows via XPath.
				NodeList filterList = (NodeList) xPath.evaluate(contentContainerExpression, xmlDoc, XPathConstants.NODESET);
				for (int i = 0; i < filterList.getLength(); i++)  {
					Element filter = (Element) filterList.item(i);
					// Comma separated with empty tokens skipped and no trimming: "x,,y" gives x
					// and y, while "x, y" gives x and " y".
					StringTokenizer segmentTokenizer = new StringTokenizer(containedSegmentList, ",");
					while (segmentTokenizer.hasMoreElements()) { 
						String segment = segmentTokenizer.nextToken();

						// Insert the filter expression.
						List<String> filterExpressionList = filters.get(segment);
						if (filterExpressionList == null) {
							filterExpressionList = new ArrayList<String>();
							filters.put(segment, filterExpressionList);
						} // end if.
						// An element without a filter attribute adds "". Repeated expressions are
						// added again, not merged.
						filterExpressionList.add(filter.getAttribute(FILTER));
					} // end for all the segments.
				} // end for.
			} // end for all content container expressions.
		}

		// Results are appended to the caller's list without removing entries already there.
		if (entities != null) { // do we need the entities?
			// Get the entities via XPath.
			NodeList newEntityList = (NodeList) xPath
					.evaluate(
							"/engine-core-config/members/*/entities/enttype-row",
							xmlDoc, XPathConstants.NODESET);
			// Add the entities.
			for (int i = 0; i < newEntityList.getLength(); i++) {
				// The expression above is the same as ENTITY_XPATH, and the two must match.
				entities.add(((Element) newEntityList.item(i))
						.getAttribute(ENTITY_TYPE));
			} // end for entitys.
		}
	}

	/**
	 * Use JAXP to build a Document representation of an XML file
	 * using a String.
	 *
	 * @param configXML the XML as a String.
	 * @return Document the DOM representation of the XML.
	 * @throws Exception throw on failure.
	 */
	private Document parseConfigurationXML(String configXML) throws Exception {
		// Get a document builder.
		DocumentBuilder builder = disableExternalEntities(getDocumentBuilderFactory())
				.newDocumentBuilder();
		
		InputSource xmlSource = new InputSource(new StringReader(configXML));
		// Has no effect here. SAX ignores the encoding when a character stream is supplied,
		// because the Reader already provides decoded characters.
		xmlSource.setEncoding(UNLFILE_ENCODING);

		// Return the document.
		return builder.parse(xmlSource);
	}

	/**
	 * Use JPAX to build a Document representation of an XML file
	 * using a InputStream.
	 *
	 * @param configXML the XML as an InputStream.
	 * @return Document the DOM representation of the XML.
	 * @throws Exception throw on failure.
	 */
	private Document parseConfigurationXML(InputStream configXML) throws Exception {
		// Get a document builder.
		DocumentBuilder builder = disableExternalEntities(getDocumentBuilderFactory())
				.newDocumentBuilder();

		// Return the document.
		return builder.parse(configXML, UNLFILE_ENCODING);
	}

	/**
	 * Turn off resolving of external entities and DTDs on the factory.
	 *
	 * @param factory the factory to configure.
	 * @return DocumentBuilderFactory the same factory.
	 * @throws Exception thrown if a feature is not supported.
	 */
	private static DocumentBuilderFactory disableExternalEntities(DocumentBuilderFactory factory) throws Exception {
		// These settings stop the parser from reading any file or URL named by external entities
		// or an external DTD. The last feature is parser specific, and setFeature throws if the
		// parser does not support it.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory;
	}

	/**
	 * Get the documentBuilderFactory.
	 *
	 * @return the documentBuilderFactory.
	 */
	public DocumentBuilderFactory getDocumentBuilderFactory() {
		// This is the shared factory. The features set at parse time stay on it for every later
		// caller.
		return m_documentBuilderFactory;
	}

	/**
	 * Get the XPathFactory.
	 *
	 * @return the XPathFactory.
	 */
	protected XPathFactory getXPathFactory() {
		return m_XPathFactory;
	}
}
