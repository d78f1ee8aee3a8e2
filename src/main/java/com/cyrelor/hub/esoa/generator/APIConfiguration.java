/*
 * Holds an in-memory model of a generated API: a package name, beans with their attributes,
 * entities and sources, attribute types with fields, relationships with attributes, information
 * sources, and enumerated types with values. Builders register children through add methods. These
 * set each child's back-reference to its owner, so an attribute can later resolve its type name
 * through the owner chain to this object's findType. validateConfiguration walks the finished tree
 * and throws on the first case-insensitive name clash. Static helpers turn raw names into Java
 * identifiers and map hub column type names to Java type names.
 */
package com.cyrelor.hub.esoa.generator;

import com.cyrelor.hub.util.messages.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class APIConfiguration {
	public static final String copyright = "Licensed Materials -- Property of Sample Vendor\n" //$NON-NLS-1$
			+ "(c) Copyright Sample Vendor Ltd. 2013, 2014\n" //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd."; //$NON-NLS-1$
	/**
	 * Used only by prettyName in this file, to report rejected and stripped characters.
	 */
	private static Log log = LogFactory.getLog(APIConfiguration.class);
	
	private String mPackage;
	private String mMemStat;
	private String mRecStat;
	/**
	 * Beans keep insertion order, and addBean never checks for repeats, so clashes surface only in
	 * validateConfiguration.
	 */
	private List<BeanConfiguration> mBeans = new ArrayList<BeanConfiguration>();
	/**
	 * Keyed by exact type name, so adding a second type with the same name replaces the first;
	 * findType and getTypes then see only the last one. Names that differ only in case are kept
	 * apart here and are caught later by validateConfiguration.
	 */
	private Map<String, AttributeTypeConfiguration> mTypeMap = new HashMap<String, AttributeTypeConfiguration>();
	/**
	 * Keyed by entity type number and filled only through putEntity; it is not linked to the
	 * entities held in each bean's list.
	 */
	private Map<Integer, EntityConfiguration> mEntityTypeMap = new HashMap<Integer, EntityConfiguration>();
    /**
     * addRelationship does not call setAPI on the relationship, so that link has to be set
     * separately before the relationship's attributes can resolve their types.
     */
    private List<RelationshipConfiguration> mRelationships = new ArrayList<RelationshipConfiguration>();
    /**
     * Sources added here get no bean back-reference, unlike those added through
     * BeanConfiguration.addSource.
     */
    private List<SourceConfiguration> mInfoSources = new ArrayList<SourceConfiguration>();
    /**
     * Keyed by enum type code, while validateConfiguration checks enum type names; a second type
     * with the same code replaces the first.
     */
    private Map<String, EnumTypeConfiguration> mEnumTypeMap = new HashMap<String, EnumTypeConfiguration>();
    private String mASModelPackage;
    private String mBaseService;    
	
	public APIConfiguration setPackage(String name) {
		mPackage = name;
		return this;
	}
	
	public String getPackage() {
		return mPackage;
	}

	public APIConfiguration setASModelPackage(String name) {
		mASModelPackage = name;
		return this;
	}
	
	public String getASModelPackage() {
		return mASModelPackage;
	}

	public String getMemStat() {
		return mMemStat;
	}

	public void setMemStat(String memStat) {
		mMemStat = memStat;
	}

	public String getRecStat() {
		return mRecStat;
	}

	public void setRecStat(String recStat) {
		mRecStat = recStat;
	}

	/**
	 * Sets the bean's API link before storing it. Member attributes reach findType through that
	 * link, so a bean must be added here before its attributes' getType is called.
	 */
	public APIConfiguration addBean(BeanConfiguration bean) {
		bean.setAPI(this);
		mBeans.add(bean);
		return this;
	}

	/**
	 * Returns the live list, so callers see later additions.
	 */
	public Iterable<BeanConfiguration> getBeans() {
		return mBeans;
	}
	
	public APIConfiguration addType(AttributeTypeConfiguration type) {
		type.setAPI(this);
		mTypeMap.put(type.getName(), type);
		return this;
	}

	/**
	 * Iteration follows HashMap order, not insertion order, which also fixes the order in which
	 * toString and validateConfiguration visit types.
	 */
	public Iterable<AttributeTypeConfiguration> getTypes() {
		return mTypeMap.values();
	}
	
	/**
	 * Returns null when no type of exactly that name was added; the match is case-sensitive.
	 */
	public AttributeTypeConfiguration findType(String name) {
		return mTypeMap.get(name);
	}
	
	/**
	 * Autoboxes the number and returns null when nothing was put under it.
	 */
	public EntityConfiguration getEntity (int enttypeno){
		return mEntityTypeMap.get(enttypeno);
	}

	public void putEntity (int enttypeno, EntityConfiguration entityConfiguration){
		mEntityTypeMap.put(enttypeno, entityConfiguration);
	}
	
	public Iterable<RelationshipConfiguration> getRelationships() {
	    return mRelationships;
	}

	public void addRelationship(RelationshipConfiguration relationshipConfiguration) {
	    mRelationships.add(relationshipConfiguration);
	  }

	public Iterable<SourceConfiguration> getInfoSources() {
	    return mInfoSources;
	}
	
	public void addInfoSource(SourceConfiguration sourceConfiguration) {
		mInfoSources.add(sourceConfiguration);
	  }
	
	public Iterable<EnumTypeConfiguration> getEnumTypes() {
		return mEnumTypeMap.values();
	  }
	
	public APIConfiguration addEnumType(EnumTypeConfiguration enumType) {
		enumType.setAPI(this);
		mEnumTypeMap.put(enumType.getCode(), enumType);
		return this;
	  }

	/**
	 * Looks up by code, not by name.
	 */
	public EnumTypeConfiguration findEnumType(String code) {
		return mEnumTypeMap.get(code);
	} 
	
	/**
	 * Compares names case-insensitively by storing the lower-cased form, using the default locale.
	 * Set.add returns false when that form is already present, and the exception then carries the
	 * caller's original spelling. Example: after "Person" is added, adding "PERSON" throws with
	 * name "PERSON".
	 */
	private void addAndCheckForDuplicates(String category, Set<String> set, String name) throws DuplicateIdentifierException {
		String s = name.toLowerCase();
		if (!set.add(s)) {
			throw new DuplicateIdentifierException(category, name);
		}
	}

	public String getBaseService() {
		return mBaseService;
	}

	public void setBaseService(String baseService) {
		mBaseService = baseService;
	}	

	/**
	 * Checks the fully built model and stops at the first clash; every name it checks must be set,
	 * since each one is lower-cased. One set covers class-level names across beans, relationships,
	 * attribute types and enum types, so a bean and an enum type both named "Status" clash. Entity
	 * names are checked across all beans. Attribute, definitional source, field and enum value
	 * names are checked only within their owner, whose name prefixes the category label.
	 */
	public void validateConfiguration() throws DuplicateIdentifierException {
		// Category labels come from the message bundle and only appear in the exception text.
		final String CLASS = Messages.format("APIConfiguration.category_class"); //$NON-NLS-1$
		final String ENTITY = Messages.format("APIConfiguration.category_entity"); //$NON-NLS-1$
		final String MEM_ATTRIBUTE = Messages.format("APIConfiguration.category_record_attribute"); //$NON-NLS-1$
		final String REL_ATTRIBUTE = Messages.format("APIConfiguration.category_rel_attribute"); //$NON-NLS-1$
		final String FIELD = Messages.format("APIConfiguration.category_field"); //$NON-NLS-1$
		final String DEFINITIONAL_SOURCE = Messages.format("APIConfiguration.category_def_source"); //$NON-NLS-1$
		final String INFO_SOURCE = Messages.format("APIConfiguration.category_info_source"); //$NON-NLS-1$
		final String ENUM_DATA_VALUES = Messages.format("APIConfiguration.category_enum_data_value"); //$NON-NLS-1$
		
		{
			Set<String> names = new HashSet<String>();
			Set<String> entities = new HashSet<String>();
			// Beans are visited first, so on a clash between a bean and a type the exception names
			// the type, the later of the two.
			for (APIConfiguration.BeanConfiguration beanCfg : this.getBeans()) {
				addAndCheckForDuplicates(CLASS, names, beanCfg.getName());
				for (APIConfiguration.EntityConfiguration entityCfg : beanCfg.getEntities()) {
					addAndCheckForDuplicates(ENTITY, entities, entityCfg.getName());
				}
				// A fresh set per bean, so two beans may each have an attribute called "id".
				Set<String> beanAttrs = new HashSet<String>();
				for (APIConfiguration.MemAttributeConfiguration memAttrCfg : beanCfg.getAttributes()) {
					addAndCheckForDuplicates(beanCfg.getName() + " " + MEM_ATTRIBUTE, beanAttrs, memAttrCfg.getName()); //$NON-NLS-1$
				}
				Set<String> sourceAttrs = new HashSet<String>();
				for (APIConfiguration.SourceConfiguration sourceCfg : beanCfg.getSources()) {
					addAndCheckForDuplicates(beanCfg.getName() + " " + DEFINITIONAL_SOURCE, sourceAttrs, sourceCfg.getName()); //$NON-NLS-1$
				}
			}
			// Relationship names share the class-level set, so a relationship may not share a name
			// with any bean.
			for (APIConfiguration.RelationshipConfiguration relationshipCfg : this.getRelationships()) {
				addAndCheckForDuplicates(CLASS, names, relationshipCfg.getName());
				Set<String> relAttrs = new HashSet<String>();
				for (APIConfiguration.RelAttributeConfiguration relAttrCfg : relationshipCfg.getAttributes()) {
					addAndCheckForDuplicates(relationshipCfg.getName() + " " + REL_ATTRIBUTE, relAttrs, relAttrCfg.getName()); //$NON-NLS-1$
				}
			}
			// Types and enum types are visited in HashMap order, so which of two clashing names is
			// reported can vary.
			for (APIConfiguration.AttributeTypeConfiguration attrTypeCfg : this.getTypes()) {
				addAndCheckForDuplicates(CLASS, names, attrTypeCfg.getName());
				Set<String> fields = new HashSet<String>();
				for (APIConfiguration.FieldConfiguration fldCfg : attrTypeCfg.getFields()) {
					addAndCheckForDuplicates(attrTypeCfg.getName() + " " + FIELD, fields, fldCfg.getName()); //$NON-NLS-1$
				}
			}
			// Information sources share one set across the whole API, separate from each bean's
			// definitional sources, so the same name may appear in both.
			Set<String> sourceAttrs = new HashSet<String>();
			for (APIConfiguration.SourceConfiguration sourceCfg : this.getInfoSources()) {
				addAndCheckForDuplicates(INFO_SOURCE, sourceAttrs, sourceCfg.getName());
			}
			for (APIConfiguration.EnumTypeConfiguration enumTypeCfg : this.getEnumTypes()) {
				addAndCheckForDuplicates(CLASS, names, enumTypeCfg.getName());
				Set<String> dataValues = new HashSet<String>();
				// Enum values are checked by value, not description, and case-insensitively, so
				// "a" and "A" clash.
				for (APIConfiguration.EnumDataValueConfiguration dataValueCfg : enumTypeCfg.getDataValues()) {
					addAndCheckForDuplicates(enumTypeCfg.getName() + " " + ENUM_DATA_VALUES, dataValues, dataValueCfg.getValue()); //$NON-NLS-1$
				}
			}
		}
		
	}
	
	/**
	 * Dumps the package, attribute types and beans with their nested parts; relationships,
	 * information sources and enum types are left out.
	 */
	@Override
	public String toString() {
	String newLine = "\n"; //$NON-NLS-1$
	
		StringBuilder sb = new StringBuilder();
		sb
		.append(this.getClass().getSimpleName())
		.append(" package [").append(getPackage()).append("]")
		.append(newLine)
		.append("---Attribute Types Start--- ").append(newLine); //$NON-NLS-1$
		
		for (AttributeTypeConfiguration cfg: this.getTypes()) {
			sb.append(cfg.toString()).append(newLine);
		}
		
		sb
		.append("---Attribute Types End--- ").append(newLine) //$NON-NLS-1$
		.append("---Beans Start--- ").append(newLine); //$NON-NLS-1$ 
		
		for (BeanConfiguration cfg: this.getBeans()) {
			sb.append(cfg.toString()).append(newLine);
		}
		
		sb
		.append("---Beans End--- "); //$NON-NLS-1$
		
		return sb.toString();		
	}
	
	/**
	 * Builds a Java identifier from a raw name and capitalises its first letter. The first
	 * character must be a legal identifier start, or the method logs and throws. Later characters
	 * that are not legal identifier parts are logged and dropped. Example: "order-line" keeps o,
	 * r, d, e, r, drops '-', then keeps l, i, n, e, giving "Orderline"; "1abc" throws on '1'.
	 */
	public static String prettyName(String name) throws InvalidJavaIdentifierException {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// result is empty only before the first character, because a bad first character
			// throws instead of being stripped.
			if (result.length() == 0 && !Character.isJavaIdentifierStart(c)) {
				log.error("invalid starting character '" + c + "' found in identifier '" + name + "'");
				throw new InvalidJavaIdentifierException(c, name);
			} else if (!Character.isJavaIdentifierPart(c)) {
				log.info("stripping invalid character '" + c + "' found in identifier '" + name + "'");
				continue;
			}
			result.append(c);
		}
		// Only the first character is upper-cased; the rest keep their case.
		result.setCharAt(0, Character.toUpperCase(result.charAt(0)));
		return result.toString();
	}

	/**
	 * Runs prettyName, then lower-cases everything after the first character. Example:
	 * "ORDER_LINE" passes prettyName unchanged, since '_' is a legal part, and becomes
	 * "Order_line".
	 */
	public static String prettyNameForAttributeType(String name) throws InvalidJavaIdentifierException {
		name = prettyName(name);
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (i == 0) {
				result.append(c);
			} else {
				result.append(Character.toLowerCase(c));
			}
		}
		return result.toString();
	}

	/**
	 * Lower-cases only the first character and does no identifier checks. Example: "OrderLine"
	 * becomes "orderLine"; an empty name returns an empty string.
	 */
	public static String prettyNameForAttribute(String name) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (i == 0) {
				result.append(Character.toLowerCase(c));
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	
	/**
	 * Maps a hub column type name to a Java type name, ignoring case and stripping an optional
	 * "MAD_" prefix. Example: "mad_sdword" becomes "SDWORD" and maps to "Integer". UWORD maps like
	 * SWORD and UDWORD like SDWORD, and any name not listed falls back to "String".
	 */
	public static String getJavaType(String hubType) {
		hubType = hubType.toUpperCase();
		// Runs after upper-casing, so a lower-case "mad_" prefix is stripped too.
		if (hubType.startsWith("MAD_")) {
			hubType = hubType.substring(4);
		}
		if (hubType.equals("CHAR") || hubType.equals("VARCHAR")) {
			return "String";
		} else if (hubType.equals("SWORD") || hubType.equals("UWORD")) {
			return "Short";
		} else if (hubType.equals("SDWORD") || hubType.equals("UDWORD")) {
			return "Integer";
		} else if (hubType.equals("SQWORD")) {
			return "Long";
		} else if (hubType.equals("FLOAT")) {
			return "Float";
		} else if (hubType.equals("DOUBLE")) {
			return "Double";
		} else if (hubType.equals("DATE") || hubType.equals("TIME") || hubType.equals("DTTM")) {
			return "java.util.Date";
		} else {
			return "String";
		}
	}
	
//-------------------------------------------------------------------------------------
//  BeanConfiguration
//-------------------------------------------------------------------------------------
	
	public static class BeanConfiguration {
		/**
		 * Set by APIConfiguration.addBean. Attributes resolve their types through it, so it stays
		 * null until the bean is added.
		 */
		private APIConfiguration mAPI;
		private String mName;
		private String mCode;
		private List<MemAttributeConfiguration> mAttributes;
		private List<EntityConfiguration> mEntities;
		private List<SourceConfiguration> mSources;
		
		/**
		 * Child lists start empty; children join through add methods, which set their
		 * back-reference to this bean.
		 */
		public BeanConfiguration(String name) {
			mName = name;
			mAttributes = new ArrayList<MemAttributeConfiguration>();
			mEntities = new ArrayList<EntityConfiguration>();
			mSources = new ArrayList<SourceConfiguration>();
		}
		
		public BeanConfiguration setAPI(APIConfiguration api) {
			mAPI = api;
			return this;
		}
		
		public APIConfiguration getAPI() {
			return mAPI;
		}
		
		/**
		 * Sets the attribute's bean link first; the attribute's getAPI goes through it.
		 */
		public BeanConfiguration addAttribute(MemAttributeConfiguration attr) {
			attr.setBean(this);
			mAttributes.add(attr);
			return this;
		}

		public String getName() {
			return mName;
		}
		
		public BeanConfiguration setName(String name) {
			mName = name;
			return this;
		}
		
		public Iterable<MemAttributeConfiguration> getAttributes() {
			return mAttributes;
		}
		
		/**
		 * Resolves each attribute's type name through the API on every call, so the bean must
		 * already be added to an API. Attributes naming the same type get the same object from
		 * findType, so that type appears once; an unknown type name adds null.
		 */
		public Iterable<AttributeTypeConfiguration> getAttributeTypes() {
			Set<AttributeTypeConfiguration> types = new HashSet<AttributeTypeConfiguration>();
			for (MemAttributeConfiguration attr : mAttributes) {
				types.add(attr.getType());
			}
			return types;
		}
		
		public BeanConfiguration addEntity(EntityConfiguration entity) {
			entity.setBean(this);
			mEntities.add(entity);
			return this;
		}
		
		public Iterable<EntityConfiguration> getEntities() {
			return mEntities;
		}

		public BeanConfiguration setCode(String code) {
			mCode = code;
			return this;
		}
		
		public String getCode() {
			return mCode;
		}
		
		public BeanConfiguration addSource(SourceConfiguration src) {
			src.setBean(this);
			mSources.add(src);
			return this;
		}
		
		public Iterable<SourceConfiguration> getSources() {
			return mSources;
		}
		
		/**
		 * Lists attributes, entities and sources in insertion order, each group between start and
		 * end markers.
		 */
		@Override
		public String toString() {
		String newLine = "\n"; //$NON-NLS-1$
			
			StringBuilder sb = new StringBuilder();
			sb
			.append(this.getClass().getSimpleName())
			.append(" code [").append(getCode()).append("]")
			.append(" name [").append(getName()).append("]")
			.append(newLine)
			.append("--Bean.Attributes Start--").append(newLine); //$NON-NLS-1$
			
			for (MemAttributeConfiguration cfg: this.getAttributes()) {
				sb.append(cfg.toString()).append(newLine);
			}
			
			sb
			.append("--Bean.Attributes End--").append(newLine) //$NON-NLS-1$
			.append("--Bean.Entities Start--").append(newLine); //$NON-NLS-1$ 
			
			for (EntityConfiguration cfg: this.getEntities()) {
				sb.append(cfg.toString()).append(newLine);
			}
			
			sb
			.append("--Bean.Entities End--").append(newLine) //$NON-NLS-1$
			.append("--Bean.Sources Start--").append(newLine); //$NON-NLS-1$ 
			
			for (SourceConfiguration cfg: this.getSources()) {
				sb.append(cfg.toString()).append(newLine);
			}
			
			sb
			.append("--Bean.Sources End--"); //$NON-NLS-1$
			
			return sb.toString();		
		}
	}

//-------------------------------------------------------------------------------------
//  MemAttributeConfiguration
//-------------------------------------------------------------------------------------
	
	public static class MemAttributeConfiguration extends AttributeConfiguration<MemAttributeConfiguration> {
		/**
		 * Set by BeanConfiguration.addAttribute. getAPI dereferences it, so the attribute must be
		 * added to a bean before getType or toString is called.
		 */
		private BeanConfiguration mBean;
		
		public MemAttributeConfiguration(String name) {
			super(name);
		}
		
		public MemAttributeConfiguration setBean(BeanConfiguration bean) {
			this.mBean = bean;
			return this;
		}
		
		public BeanConfiguration getBean() {
			return mBean;
		}

		@Override
		protected APIConfiguration getAPI() {
			// Takes two hops: first this attribute's bean, then that bean's API, which addBean
			// set.
			return this.mBean.getAPI(); 
		}		
	}
	
//-------------------------------------------------------------------------------------
//  RelAttributeConfiguration
//-------------------------------------------------------------------------------------

	public static class RelAttributeConfiguration extends AttributeConfiguration<RelAttributeConfiguration> {
		/**
		 * Set by RelationshipConfiguration.addAttribute.
		 */
		private RelationshipConfiguration m_relationship;
		
		public RelAttributeConfiguration(String name) {
			super(name);
		}
		
		public RelationshipConfiguration getRelationship() {
			return this.m_relationship;
		}
		
		public void setRelationship(RelationshipConfiguration relationship) {
			this.m_relationship = relationship;
		}

		@Override
		protected APIConfiguration getAPI() {
			// Needs both the relationship link and that relationship's own API link, which only
			// RelationshipConfiguration.setAPI sets.
			return this.m_relationship.getAPI(); 
		}		
	}

//-------------------------------------------------------------------------------------
//  AttributeConfiguration
//-------------------------------------------------------------------------------------
	
	public static abstract class AttributeConfiguration<T> {
		private String mName;
		/**
		 * Stays 0 until setRecno is called.
		 */
		private int mRecno;
		private String mCode;
		/**
		 * Holds the type's name, not the object; getType looks it up again on each call.
		 */
		private String mType;
	    private String mEdtCode;
		private boolean mSearchable = false;
		private String  mLabel;
		
		public AttributeConfiguration(String name) {
			mName = name;
		}
		
		/**
		 * Each subclass supplies the owning API through its own parent link, and getType depends
		 * on it.
		 */
		protected abstract APIConfiguration getAPI();
		
		/**
		 * Subclasses pass themselves as T, as in MemAttributeConfiguration extends
		 * AttributeConfiguration<MemAttributeConfiguration>. The unchecked cast therefore lets
		 * chained setters keep the subclass type, as in new
		 * MemAttributeConfiguration("x").setCode("c").setSearchable(true).
		 */
		@SuppressWarnings("unchecked")
		public T setTypeName(String name) {
			mType = name;
			return (T)this;
		}
		
		public String getName() {
			return mName;
		}
		
		@SuppressWarnings("unchecked")
		public T setName(String name) {
			mName = name;
			return (T)this;
		}
		
		public int getRecno() {
			return mRecno;
		}
		
		@SuppressWarnings("unchecked")
		public T setRecno(int recno) {
			mRecno = recno;
			return (T)this;
		}

		@SuppressWarnings("unchecked")
		public T setCode(String code) {
			mCode = code;
			return (T)this;
		}
		
		public String getCode() {
			return mCode;
		}
		
		public String getTypeName() {
			return mType;
		}
		
		/**
		 * Returns null when no type was registered under this name in the owning API.
		 */
		public AttributeTypeConfiguration getType() {
			return this.getAPI().findType(mType);
		}

		@SuppressWarnings("unchecked")
		public T setEdtCode(String edtCode) {
			mEdtCode = edtCode;
			return (T)this;
		}
		
		public String getEdtCode() {
			return mEdtCode;
		}
		
		@SuppressWarnings("unchecked")
		public T setSearchable(boolean searchable) {
			mSearchable = searchable;
			return (T)this;
		}
		
		public boolean isSearchable() {
			return mSearchable;
		}
		
		@SuppressWarnings("unchecked")
		public T setLabel(String label) {
			mLabel = label;
			return (T)this;
		}
		
		public String getLabel() {
			return mLabel;
		}
		
		/**
		 * Calls getType twice, so the owner chain must be in place; an unresolved type prints as
		 * __null__.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb
			.append(this.getClass().getSimpleName())
			.append(" code [").append(getCode()).append("]")
			.append(" name [").append(getName()).append("]")
			.append(" type.code [").append(getType() == null ? "__null__" : getType().getCode()).append("]");
			
			return sb.toString();
		}
	}

//-------------------------------------------------------------------------------------
//  AttributeTypeConfiguration  
//-------------------------------------------------------------------------------------
	
	public static class AttributeTypeConfiguration {
		/**
		 * Set by APIConfiguration.addType.
		 */
		private APIConfiguration mAPI;
		private String mName;
		private String mCode;
		private List<FieldConfiguration> mFields;
		private boolean m_relationshipAttributeType;
		
		{
			// Runs before the constructor body. The flag starts false, the same as the field
			// default, until setRelationshipAttributeType changes it.
			m_relationshipAttributeType = false;
		}
		
		public AttributeTypeConfiguration(String name) {
			mName = name;
			mFields = new ArrayList<FieldConfiguration>();
		}
		
		public AttributeTypeConfiguration setAPI(APIConfiguration api) {
			mAPI = api;
			return this;
		}
		
		public APIConfiguration getAPI() {
			return mAPI;
		}
		
		public String getName() {
			return mName;
		}
		
		public AttributeTypeConfiguration setName(String name) {
			mName = name;
			return this;
		}

		public AttributeTypeConfiguration setCode(String code) {
			mCode = code;
			return this;
		}
		
		public String getCode() {
			return mCode;
		}
		
		/**
		 * Sets the field's back-link to this type before storing it.
		 */
		public AttributeTypeConfiguration addField(FieldConfiguration field) {
			field.setAttributeType(this);
			mFields.add(field);
			return this;
		}
		
		public Iterable<FieldConfiguration> getFields() {
			return mFields;
		}
		
		/**
		 * Returns the same list as getFields; fields added straight to it get no back-reference to
		 * this type, unlike with addField.
		 */
		public List<FieldConfiguration> getFieldList() {
			return mFields;
		}
		
		public boolean isRelationshipAttributeType() {
			return this.m_relationshipAttributeType;
		}
		
		public AttributeTypeConfiguration setRelationshipAttributeType(boolean relationshipAttributeType) {
			this.m_relationshipAttributeType = relationshipAttributeType;
			return this;
		}
		
		/**
		 * Hashes by name, so the name must be non-null while the type sits in a hash-based set.
		 */
		@Override
		public int hashCode() {
			return this.mName.hashCode();
		}
		
		public boolean equals(AttributeTypeConfiguration that) {
			return this.mName.equals(that.mName);
		}
		
		@Override
		public String toString() {
			String newLine = "\n"; //$NON-NLS-1$
			
			StringBuilder sb = new StringBuilder();
			sb
			.append(this.getClass().getSimpleName())
			.append(" code [").append(getCode()).append("]")
			.append(" name [").append(getName()).append("]")
			.append(newLine)
			.append("--AttributeType.Fields Start--").append(newLine); //$NON-NLS-1$

			for (FieldConfiguration cfg: this.getFields()) {
				sb.append(cfg.toString()).append(newLine);
			}
			
			sb
			.append("--AttributeType.Fields End--"); //$NON-NLS-1$
			
			return sb.toString();		
		}
	}

//-------------------------------------------------------------------------------------
//  FieldConfiguration
//-------------------------------------------------------------------------------------
	
	public static class FieldConfiguration {
		/**
		 * Owning attribute type, set by AttributeTypeConfiguration.addField.
		 */
		private AttributeTypeConfiguration mType;
		private String mFldName;
		private int mFldSeqno;
		/**
		 * Separate from mFldName: validateConfiguration checks this name, while toString prints
		 * both.
		 */
		private String mName;
		/**
		 * Holds whatever setJavaType was given; this class does not fill it from the static
		 * getJavaType.
		 */
		private String mJavaType;
		private String mLabel;
		
		public FieldConfiguration(String name) {
			mName = name;
		}
		
		public String getFldName() {
			return mFldName;
		}

		public FieldConfiguration setFldName(String fldName) {
			mFldName = fldName;
			return this;
		}

		public int getFldSeqno() {
			return mFldSeqno;
		}

		public FieldConfiguration setFldSeqno(int fldSeqno) {
			mFldSeqno = fldSeqno;
			return this;
		}

		public String getName() {
			return mName;
		}
		
		public FieldConfiguration setName(String name) {
			mName = name;
			return this;
		}
		
		public String getLabel() {
			return mLabel;
		}
		
		public FieldConfiguration setLabel(String label) {
			mLabel = label;
			return this;
		}
		
		public FieldConfiguration setAttributeType(AttributeTypeConfiguration type) {
			mType = type;
			return this;
		}
		
		public AttributeTypeConfiguration getAttributeType() {
			return mType;
		}
		
		public FieldConfiguration setJavaType(String type) {
			mJavaType = type;
			return this;
		}
		
		public String getJavaType() {
			return mJavaType;
		}
		
		/**
		 * Leaves out the label and sequence number.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb
			.append(this.getClass().getSimpleName())
			.append(" fldName [").append(getFldName()).append("]")
			.append(" name [").append(getName()).append("]")
			.append(" javaType [").append(getJavaType()).append("]");
			
			return sb.toString();
		}
	}

//-------------------------------------------------------------------------------------
//  EntityConfiguration
//-------------------------------------------------------------------------------------
	
	public static class EntityConfiguration {
		/**
		 * Set by BeanConfiguration.addEntity.
		 */
		private BeanConfiguration mBean;
		private String mName;
		private String mCode;
		/**
		 * Stored as given. APIConfiguration.putEntity takes its number as a separate argument and
		 * does not read this field.
		 */
		private int mTypeno;
		
		public EntityConfiguration(String name) {
			mName = name;
		}
		
		public String getName() {
			return mName;
		}
		
		public EntityConfiguration setName(String name) {
			mName = name;
			return this;
		}
		
		public EntityConfiguration setBean(BeanConfiguration bean) {
			this.mBean = bean;
			return this;
		}
		
		public BeanConfiguration getBean() {
			return mBean;
		}

		public EntityConfiguration setCode(String code) {
			mCode = code;
			return this;
		}
		
		public String getCode() {
			return mCode;
		}
		
		public int getTypeno() {
			return mTypeno;
		}
		
		public EntityConfiguration setTypeno(int typeno) {
			mTypeno = typeno;
			return this;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb
			.append(this.getClass().getSimpleName())
			.append(" code [").append(getCode()).append("]")
			.append(" name [").append(getName()).append("]");
			
			return sb.toString();		
		}
	}

//-------------------------------------------------------------------------------------
//  SourceConfiguration  
//-------------------------------------------------------------------------------------
	
	public static class SourceConfiguration {
		/**
		 * Set by BeanConfiguration.addSource; stays null for sources added through addInfoSource.
		 */
		private BeanConfiguration mBean;
		private String mName;
		private String mCode;
		private int mRecno;
		
		/**
		 * Code and recno are fixed here, having no setters; only the name can change later.
		 */
		public SourceConfiguration(String name, String code, int recno) {
			mName = name;
			mCode = code;
			mRecno = recno;
		}
		
		public SourceConfiguration setBean(BeanConfiguration bean) {
			this.mBean = bean;
			return this;
		}
		
		public BeanConfiguration getBean() {
			return mBean;
		}
		
		public SourceConfiguration setName(String name) {
			mName = name;
			return this;
		}
		
		public String getName() {
			return mName;
		}
		
		public String getCode() {
			return mCode;
		}
		
		public int getRecno() {
			return mRecno;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb
			.append(this.getClass().getSimpleName())
			.append(" code [").append(getCode()).append("]")
			.append(" name [").append(getName()).append("]")
			.append(" recno [").append(getRecno()).append("]");
			
			return sb.toString();		
		}
	}

//-------------------------------------------------------------------------------------
//  RelationshipConfiguration
//-------------------------------------------------------------------------------------

    public static class RelationshipConfiguration {
		/**
		 * No constructor sets anything, so each field starts null or 0 until its setter runs.
		 * setName must run before validateConfiguration, which lower-cases the name.
		 */
		private APIConfiguration m_API;
		private int m_relTypeno;
		private String m_name;
		private String m_code;
		private EntityConfiguration m_leftEntity;
		private EntityConfiguration m_rightEntity;
		private List<RelAttributeConfiguration> m_attributes;
		
		{
			// The instance initializer creates the list, since the class has no constructor to do
			// it.
			m_attributes = new ArrayList<RelAttributeConfiguration>();
		}
		
		public APIConfiguration getAPI() {
			return this.m_API;
		}

		public void setAPI(APIConfiguration API) {
			this.m_API = API;
		}

		public int getRelTypeno() {
			return m_relTypeno;
		}

		public void setRelTypeno(int relTypeno) {
			this.m_relTypeno = relTypeno;
		}

		public String getName() {
			return m_name;
		}

		public void setName(String name) {
			this.m_name = name;
		}

		public String getCode() {
			return m_code;
		}

		public void setCode(String code) {
			this.m_code = code;
		}

		public EntityConfiguration getLeftEntity() {
			return m_leftEntity;
		}

		public void setLeftEntity(EntityConfiguration leftEntity) {
			this.m_leftEntity = leftEntity;
		}

		public EntityConfiguration getRightEntity() {
			return m_rightEntity;
		}

		public void setRightEntity(EntityConfiguration rightEntity) {
			this.m_rightEntity = rightEntity;
		}

		/**
		 * Sets the attribute's back-link first, so its getType can then go through this
		 * relationship's API.
		 */
		public void addAttribute(RelAttributeConfiguration attribute) {
			attribute.setRelationship(this);
			m_attributes.add(attribute);
		}

		public List<RelAttributeConfiguration> getAttributes() {
			return m_attributes;
		}

		/**
		 * Return a Set of the AttributeTypeConfiguration objects associated with
		 * the attributes of this relationship.
		 * 
		 * @return A Set of AttributeTypeConfiguration objects for the
		 *         relationship's attributes
		 */
		public Set<AttributeTypeConfiguration> getAttributeTypes() {
			// Needs the API link from setAPI, since each attribute resolves its type through it.
			// Attributes naming the same type share one object, and unknown type names add null.
			Set<AttributeTypeConfiguration> types = new HashSet<AttributeTypeConfiguration>();
			for (AttributeConfiguration<?> attr : m_attributes) {
				types.add(attr.getType());
			}
			return types;
		}
	}

    
//-------------------------------------------------------------------------------------
//  EnumTypeConfiguration
//-------------------------------------------------------------------------------------

    public static class EnumTypeConfiguration {
		/**
		 * Set by APIConfiguration.addEnumType.
		 */
		private APIConfiguration   mAPI;
		private String             mName;
		private String             mCode;
		private List<EnumDataValueConfiguration> mValues;
		
		public EnumTypeConfiguration(String name) {
			mName = name;
			mValues = new ArrayList<EnumDataValueConfiguration>();
		}
		
		public EnumTypeConfiguration setAPI(APIConfiguration api) {
			mAPI = api;
			return this;
		}
		
		public APIConfiguration getAPI() {
			return mAPI;
		}
		
		public String getName() {
			return mName;
		}
		
		public EnumTypeConfiguration setName(String name) {
			mName = name;
			return this;
		}

		public EnumTypeConfiguration setCode(String code) {
			mCode = code;
			return this;
		}
		
		public String getCode() {
			return mCode;
		}
		
		/**
		 * Sets the value's enum-type link, but not the value's own API link.
		 */
		public EnumTypeConfiguration addDataValue(EnumDataValueConfiguration value) {
			value.setEnumType(this);
			mValues.add(value);
			return this;
		}

		public Iterable<EnumDataValueConfiguration> getDataValues() {
			return mValues;
		}
		
		@Override
		public int hashCode() {
			// Hashes by name, so the name must be non-null while the type sits in a hash-based
			// set.
			return this.mName.hashCode();
		}
		
		public boolean equals(EnumTypeConfiguration that) {
			return this.mName.equals(that.mName);
		}
		
		@Override
		public String toString() {
			String newLine = "\n"; //$NON-NLS-1$
			
			StringBuilder sb = new StringBuilder();
			sb
			.append(this.getClass().getSimpleName())
			.append(" code [").append(getCode()).append("]")
			.append(" name [").append(getName()).append("]")
			.append(newLine)
			.append("--EnumeratedType.Values Start--").append(newLine); //$NON-NLS-1$
			
			for (EnumDataValueConfiguration cfg: this.getDataValues()) {
				sb.append(cfg.toString()).append(newLine);
			}
			
			sb
			.append("--EnumeratedType.Values End--"); //$NON-NLS-1$
			
			return sb.toString();		
		}
    }
    
//-------------------------------------------------------------------------------------
//  EnumDataValueConfiguration
//-------------------------------------------------------------------------------------

	public static class EnumDataValueConfiguration {
		private APIConfiguration   mAPI;
		private String             mValue;
		private String             mDesc;
		private EnumTypeConfiguration mType;
		
		/**
		 * Arguments come value first, then description.
		 */
		public EnumDataValueConfiguration(String value, String desc) {
		    mDesc = desc;
			mValue = value;
		}
		
		public EnumDataValueConfiguration setAPI(APIConfiguration api) {
			mAPI = api;
			return this;
		}
		
		public APIConfiguration getAPI() {
			return mAPI;
		}
		
		public String getValue() {
			return mValue;
		}
		
		public EnumDataValueConfiguration setValue(String value) {
		    mValue = value;
			return this;
		}

		public EnumDataValueConfiguration setDescription(String desc) {
			mDesc = desc;
			return this;
		}
		
		public String getDescription() {
			return mDesc;
		}
		
		public EnumDataValueConfiguration setEnumType(EnumTypeConfiguration type) {
			mType = type;
			return this;
		}
		
		public EnumTypeConfiguration getEnumType() {
			return mType;
		}
		
		@Override
		public int hashCode() {
			// Hashes by value, so the value must be non-null while it sits in a hash-based set.
			return this.mValue.hashCode();
		}
		
		public boolean equals(EnumDataValueConfiguration that) {
			return this.mValue.equals(that.mValue);
		}
		
		/**
		 * Ends with a newline, and EnumTypeConfiguration.toString appends another after each
		 * value, so values print with a blank line between them.
		 */
		@Override
		public String toString() {
			String newLine = "\n"; //$NON-NLS-1$
			
			StringBuilder sb = new StringBuilder();
			sb
			.append(this.getClass().getSimpleName())
			.append(" value [").append(getValue()).append("]")
			.append(" desc [").append(getDescription()).append("]")
			.append(newLine);

			return sb.toString();
		}
    }

}
