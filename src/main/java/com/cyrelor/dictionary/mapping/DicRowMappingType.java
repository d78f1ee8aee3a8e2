/*
 * Lists each dictionary row type the mappers handle, pairing its DicRow class with the bean
 * classes it maps to, its mapper class, a top-level flag and a record-number field name. Once the
 * constants exist, the static block fills lookup maps from row class and from bean class to
 * constant, plus the set of top-level row classes. DicBeanMapperBase walks a mapper's child types,
 * and for each one it uses the shared mapper from getDicBeanMapper and the ClassTest to pick that
 * type's rows out of a DicRowList.
 */
package com.cyrelor.dictionary.mapping;

import com.cyrelor.dictionary.bean.AttributeFieldRuleBean;
import com.cyrelor.dictionary.bean.AttributePresentRuleBean;
import com.cyrelor.dictionary.bean.RuleArgBean;
import com.cyrelor.dictionary.bean.RuleBean;
import com.cyrelor.dictionary.bean.RulesetArgBean;
import com.cyrelor.dictionary.bean.RulesetBean;
import com.cyrelor.dictionary.bean.TagTypeBean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import madison.mpi.Rule;
import madison.mpi.RuleArg;
import madison.mpi.Ruleset;
import madison.mpi.RulesetArg;
import madison.mpi.TagType;
import madison.util.ClassTest;

public enum DicRowMappingType
{
  TagType        (TagType.class,        new HashSet<Class<?>>(Arrays.asList(TagTypeBean.class)),        TagTypeBeanMapper.class,        true,  "tagtypeno"),
  Ruleset        (Ruleset.class,        new HashSet<Class<?>>(Arrays.asList(RulesetBean.class)),        RulesetBeanMapper.class,        false, "rulesetrecno"),
  RulesetArg     (RulesetArg.class,     new HashSet<Class<?>>(Arrays.asList(RulesetArgBean.class)),     RulesetArgBeanMapper.class,     false, null),
  /**
   * Three bean classes share the Rule row type and mapper, so fromDicBeanClass returns Rule for
   * any of them.
   */
  Rule           (Rule.class,           new HashSet<Class<?>>(Arrays.asList(RuleBean.class, AttributePresentRuleBean.class, AttributeFieldRuleBean.class)),           RuleBeanMapper.class,           false, "rulerecno"),
  RuleArg        (RuleArg.class,        new HashSet<Class<?>>(Arrays.asList(RuleArgBean.class)),        RuleArgBeanMapper.class,        false, null);


  Class<?>        dicRowClass;
  Set<Class<?>>   dicBeanClasses;
  Class<?>        dicBeanMapperClass;
  DicBeanMapper   dicBeanMapper = null;
  boolean         topLevelClass;
  /**
   * Null for RulesetArg and RuleArg, the two types given no record-number field.
   */
  String          recnoFieldName;
  ClassTest       dicRowClassTest;


  DicRowMappingType(Class<?> dicRowClass, Set<Class<?>> dicBeanClasses, Class<?> dicBeanMapperClass, boolean topLevelClass, String recnoFieldName)
  {
    this.dicRowClass = dicRowClass;
    this.dicBeanClasses = dicBeanClasses;
    this.dicBeanMapperClass = dicBeanMapperClass;
    this.topLevelClass = topLevelClass;
    this.recnoFieldName = recnoFieldName;

    // A throwaway instance of the row class seeds the ClassTest, so every row class needs a public
    // no-argument constructor. If creation fails, the RuntimeException surfaces while the enum
    // itself is being initialised.
    this.dicRowClassTest = new ClassTest(createInstance(this.dicRowClass));
  }

  /*******************************************************************************************
   * Static Methods and Maps
   ******************************************************************************************/

  public static DicRowMappingType fromDicRowClass(Class<?> dicRowClass)
  {
    // Lookup is by exact class through a HashMap, so a subclass of a listed row class, or an
    // unlisted class, yields null.
    return dicRowClassToDicRowMappingType.get(dicRowClass);
  }

  public static DicRowMappingType fromDicBeanClass(Class<?> dicBeanClass)
  {
    return dicBeanClassToDicRowMappingType.get(dicBeanClass);
  }

  static Map<Class<?>, DicRowMappingType> dicRowClassToDicRowMappingType = new HashMap<Class<?>, DicRowMappingType>();
  static Map<Class<?>, DicRowMappingType> dicBeanClassToDicRowMappingType = new HashMap<Class<?>, DicRowMappingType>();
  static Set<Class<?>> topLevelDicRowClasses = new HashSet<Class<?>>();
  /**
   * Runs after all constants and the three collections above are built, so the maps are ready
   * before any lookup. If two constants listed the same bean class, the later one would win.
   */
  static
  {
    for (DicRowMappingType mappingType : DicRowMappingType.values())
    {
      //  Build Map of DicRow classes to mapping types
      dicRowClassToDicRowMappingType.put(mappingType.getDicRowClass(), mappingType);

      //  Build Map of DicBean classes to mapping types
      for (Class<?> dicBeanClass : mappingType.getDicBeanClasses())
      {
        dicBeanClassToDicRowMappingType.put(dicBeanClass, mappingType);
      }

      if (mappingType.isTopLevelClass())
      {
        topLevelDicRowClasses.add(mappingType.getDicRowClass());
      }
    }
  }


  /*******************************************************************************************
   * Member Methods
   ******************************************************************************************/

  public Class<?> getDicRowClass()
  {
    return dicRowClass;
  }

  public Set<Class<?>> getDicBeanClasses()
  {
    return dicBeanClasses;
  }

  public DicBeanMapper getDicBeanMapper()
  {
    // The mapper is created on first use, and the same instance is returned afterwards, so one
    // mapper per constant is shared by every caller.
    if (dicBeanMapper == null)
    {
      dicBeanMapper = (DicBeanMapper)createInstance(dicBeanMapperClass);
    }
    return dicBeanMapper;
  }

  public boolean isTopLevelClass()
  {
    return topLevelClass;
  }

  public String getRecnoFieldName()
  {
    return recnoFieldName;
  }

  public ClassTest getDicRowClassTest()
  {
    return dicRowClassTest;
  }

  private Object createInstance(Class<?> clazz)
  {
    try
    {
      return clazz.newInstance();
    }
    catch (InstantiationException ex)
    {
      throw new RuntimeException(ex);
    }
    catch (IllegalAccessException ex)
    {
      throw new RuntimeException(ex);
    }
  }
}
