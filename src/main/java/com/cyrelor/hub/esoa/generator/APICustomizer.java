/*
 * Renames parts of an APIConfiguration from a set of properties, keeping each current name as the
 * default when no non-empty property matches. setProperties stores a copy of the properties with
 * lower-cased keys, and customize then builds a dotted key from fixed prefixes and each item's
 * code for every item it visits. It covers the service settings, the beans with their attributes,
 * entities and sources, the relationships with their attributes, the info sources, and the
 * attribute types with their fields. Every lookup reads mProps, so setProperties must run before
 * customize, and customizeAPI calls them in that order.
 */
package com.cyrelor.hub.esoa.generator;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to customize the specified {@link APIConfiguration}
 * using the specified properties.
 */
public class APICustomizer
{
	public final static String copyright = "Licensed Materials -- Property of Acme\n(c) Copyright Acme Ltd. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Ltd."; //$NON-NLS-1$
   private static Log log = LogFactory.getLog(APICustomizer.class);
	/**
	 * Stays null until setProperties is called.
	 */
	private Properties mProps;	
	
	
	/**
	 * Key segments, joined with item codes and trailing dots, e.g. record.<bean
	 * code>.attribute.<attribute code>.propertyname.
	 */
	static final String sPrefixService = "service.";
	static final String sPrefixRecord = "record.";
	static final String sPrefixEntity = "entity.";
	static final String sPrefixRelationship = "relationship.";
	static final String sPrefixAttr = "attribute.";
	static final String sPrefixSource = "source.";
	static final String sPrefixAttrType = "attributetype.";
	static final String sPrefixField = "field.";
	static final String sPrefixASModel = "asmodel.";

	/**
	 * Last key segment; the service keys use the first four, classname renames beans, entities,
	 * relationships and attribute types, and propertyname renames attributes, sources and fields.
	 */
	static final String sPropPackageName = "packagename";
	static final String sPropBaseService = "baseservice";
	static final String sPropMemStat = "memstat";
	static final String sPropRecStat = "recstat";
	static final String sPropClassName = "classname";
	static final String sPropPropertyName = "propertyname";
	
	/**
	 * Static helper function for applying the provided properties to the
	 * specified APIConfiguration object.
	 * @param props properties to apply
	 * @param api APIConfiguration object to customize
	 */
	public static void customizeAPI(Properties props, APIConfiguration api)
	{
		APICustomizer custom = new APICustomizer();
		custom.setProperties(props);
		custom.customize(api);
	}
	
	/**
	 * This method makes a copy of the property keys in the case-insensitive manner
	 * @param props properties to apply
	 */	
	public void setProperties(Properties props)
	{
		// A fresh map on each call, so nothing from an earlier call lingers. Keys are lower-cased
		// so lookups ignore case, which lets two keys differing only in case collapse into one
		// entry; values are stored trimmed.
		mProps = new Properties();
		for (Enumeration<?> en=props.propertyNames(); en.hasMoreElements();)
		{
			String key = (String)en.nextElement();
			String value = props.getProperty(key).trim();
			mProps.setProperty(key.toLowerCase(), value);
		}
	}
	
	private String getPropertyFromPrefix(String prefix, String key, String defaultval)
	{
		String propName = prefix + key;
		// The full key is lower-cased to match setProperties, e.g. prefix record.Person. with key
		// classname looks up record.person.classname.
		String ret = mProps.getProperty(propName.toLowerCase(), defaultval);
		// A value that was all blanks is stored empty and counts as absent here, so a blank
		// property never erases a name.
		if (ret != null && ret.length() == 0)
			ret = defaultval;
		if (log.isTraceEnabled() && ret != null && !ret.equals(defaultval))
			log.trace("property found for "+ prefix + key+": "+ret);
		return ret;
	}
			
	/**
	 * Apply properties to the specified APIConfiguration object 
	 * @param api APIConfiguration object to apply the properties to
	 */	
	public void customize(APIConfiguration api)
	{
		
		String prefix, mname, propname, reccode, code;
		String apiBefore = api.toString();

		if (log.isDebugEnabled()) log.debug("customize: before applying properties: "+apiBefore);
		
		// Service-level properties
		api.setPackage(getPropertyFromPrefix(sPrefixService, sPropPackageName, "com.ibm.mdm.esoa.client"));
		api.setBaseService(getPropertyFromPrefix(sPrefixService, sPropBaseService, "BaseMasterDataService"));
		api.setMemStat(getPropertyFromPrefix(sPrefixService, sPropMemStat, "A,O"));
		api.setRecStat(getPropertyFromPrefix(sPrefixService, sPropRecStat, "A"));
		
		// Record-level properties
		prefix = sPrefixRecord;
		for (APIConfiguration.BeanConfiguration bean : api.getBeans())
		{
			// The per-bean prefix is reused for the bean's class name and for its nested
			// attribute, entity and source keys.
			propname = prefix + (bean.getCode()) +".";
			reccode = getPropertyFromPrefix(propname, sPropClassName, bean.getName());
			bean.setName(reccode);
			// Attribute-level properties
			customizeAttribute(propname, bean.getAttributes());
			
			// Entity-level properties
			for (APIConfiguration.EntityConfiguration e :bean.getEntities())
			{
				mname = propname + sPrefixEntity + e.getCode() +".";
				code =  getPropertyFromPrefix(mname, sPropClassName, e.getName());
				e.setName(code);
			}

			// Source-level properties
			for (APIConfiguration.SourceConfiguration s :bean.getSources())
			{
				mname = propname + sPrefixSource + s.getCode() +".";
				code = getPropertyFromPrefix(mname, sPropPropertyName, s.getName());
				s.setName(code);
			}
		}
		// Relationship-level properties
		prefix = sPrefixRelationship;
		for (APIConfiguration.RelationshipConfiguration r : api.getRelationships())
		{
			propname = prefix + (r.getCode()) +".";
			reccode = getPropertyFromPrefix(propname, sPropClassName, r.getName());
			r.setName(reccode);
			customizeAttribute(propname, r.getAttributes());
		}

		// Source list-level properties
		for (APIConfiguration.SourceConfiguration s :api.getInfoSources())
		{
			// Unlike bean sources, info sources are keyed from the top level as
			// source.<code>.propertyname, with no record prefix.
			mname = sPrefixSource + s.getCode() +".";
			propname = getPropertyFromPrefix(mname, sPropPropertyName, s.getName());
			s.setName(propname);
		}
		
		// Attribute type-level properties
		prefix = sPrefixAttrType;
		for (APIConfiguration.AttributeTypeConfiguration t : api.getTypes())
		{
			propname = prefix + (t.getCode()) +".";
			reccode = getPropertyFromPrefix(propname, sPropClassName, t.getName());
			t.setName(reccode);
			
			// Field-level properties
			for (APIConfiguration.FieldConfiguration f :t.getFields())
			{
				// Fields are keyed by getFldName instead of a code, e.g. attributetype.<type
				// code>.field.<field name>.propertyname.
				mname = propname + sPrefixField + f.getFldName() +".";
				code = getPropertyFromPrefix(mname, sPropPropertyName, f.getName());
				f.setName(code);
			}
		}

		String apiAfter = api.toString();
		if (log.isDebugEnabled()) {
			if (apiBefore.equals(apiAfter))
				log.debug("customize: No changes to APIConfiguration");
			else
				log.debug("customize: after applying properties: "+apiAfter);
		}
	}
	
	/**
	 * Shared by beans and relationships: the caller's prefix is extended with attribute.<code>.,
	 * and each attribute takes the propertyname value or keeps its name.
	 */
	protected void customizeAttribute(String prefix, Iterable<? extends APIConfiguration.AttributeConfiguration<?>> attrList)
	{
		String mname, propname;
		for (APIConfiguration.AttributeConfiguration<?> a : attrList)
		{
			mname = prefix + sPrefixAttr + (a.getCode()) +".";
			propname = getPropertyFromPrefix(mname, sPropPropertyName, a.getName());
			a.setName(propname);
		}
	}
	
}
