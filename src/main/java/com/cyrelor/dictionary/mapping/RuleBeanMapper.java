/*
 * Maps Rule rows to rule beans and back, with RuleArg rows as the one child type. Reading picks
 * the bean class from the row's rule type and copies the fields, then the base class clears the
 * bean's children and attaches each RuleArg row with a matching rule record number. Writing fills
 * a Rule row, then the base class maps each argument bean through the RuleArg mapper, and
 * assignParentInfo stamps the rule's record number on each child row.
 */
package com.cyrelor.dictionary.mapping;

import com.cyrelor.api.rule.FunctionType;
import com.cyrelor.api.rule.RuleType;
import com.cyrelor.dictionary.bean.ArgBean;
import com.cyrelor.dictionary.bean.DicBean;
import com.cyrelor.dictionary.bean.RuleArgBean;
import com.cyrelor.dictionary.bean.RuleBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import madison.mpi.DicRow;
import madison.mpi.Rule;
import madison.mpi.RuleArg;

public class RuleBeanMapper extends DicBeanMapperBase
{
  public static final String copyright =
    "Licensed Materials -- Property of Sample Vendor\n" +
    "(c) Copyright Sample Vendor Ltd. 2013, 2014\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.";


  /**
   * RuleArg is the only child type, so validateChildMappingType rejects any other mapping.
   */
  private static Set<DicRowMappingType> childMappingTypes = new HashSet<DicRowMappingType>();

  static
  {
    childMappingTypes.add(DicRowMappingType.RuleArg);
  }

  @Override
  protected DicBean createDicBeanInstance(DicRow dicRow)
  {
    DicBean ret = null;

    // The rule type read from the Rule row decides which bean class is built.
    RuleType ruleType = RuleType.fromString(((Rule)dicRow).getRuleType());
    ret = RuleType.createRuleBean(ruleType);

    return ret;
  }

  @Override
  protected DicRow createDicRowInstance()
  {
    return new Rule();
  }

  @Override
  public Set<DicRowMappingType> getChildMappingTypes()
  {
    return childMappingTypes;
  }

  @Override
  public List<DicBean> getChildDicBeans(DicRowMappingType mapping, DicBean dicBean)
  {
    validateChildMappingType(mapping);
    List<DicBean> childDicBeans = null;

    RuleBean parent = (RuleBean)dicBean;
    switch (mapping)
    {
      case RuleArg:
      {
        // With no arguments the result stays null, which the base class treats as no children; two
        // arguments give a new list of two.
        List<ArgBean> allArgBeans = new ArrayList<ArgBean>(parent.getArgBeans());
        if (!allArgBeans.isEmpty())
        {
          //  For each child
          for (ArgBean child : allArgBeans)
          {
            childDicBeans = appendOrCreateDicBeanList(childDicBeans, child);
          }
        }
        break;
      }
      default:
        throw new RuntimeException("Unexpected DicRowMappingType: " + mapping);
    }

    return childDicBeans;
  }

  @Override
  public void assignParentInfo(DicRowMappingType mapping, DicBean parentDicBean, DicRow childDicRow)
  {
    validateChildMappingType(mapping);
    RuleBean parent = (RuleBean)parentDicBean;
    // A bean not yet stored reports its new record number, so its argument rows point at the
    // number the rule row is written with.
    int recno = getPersistRecno(parent);

    switch (mapping)
    {
      case RuleArg:
      {
        RuleArg ruleArg = (RuleArg)childDicRow;
        ruleArg.setRuleRecno(recno);
        break;
      }
      default:
        super.assignParentInfo(mapping, parentDicBean, childDicRow);
    }
  }

  @Override
  protected void clearChildren(DicBean dicBean)
  {
    RuleBean parent = (RuleBean)dicBean;

    // Both the right-hand operand and the argument list are reset before child rows are
    // reattached, so reading the same rows again does not add the arguments twice.
    parent.setRHSOperand(null);
    parent.clearArgBeans();

    super.clearChildren(dicBean);
  }

  @Override
  protected boolean isChild(DicBean parentDicBean, DicRow dicRow)
  {
    RuleBean parent = (RuleBean)parentDicBean;
    if (dicRow instanceof RuleArg)
    {
      RuleArg ruleArg = (RuleArg)dicRow;
      // Rows match on rule record number alone: for rule 17, an argument row carrying 17 is
      // attached and one carrying 18 is skipped.
      if (parent.getRuleRecno() == ruleArg.getRuleRecno())
        return true;
      else
        return false;
    }
    else
    { return super.isChild(parentDicBean, dicRow); }
  }

  @Override
  protected void addChild(DicBean parentDicBean, DicBean childDicBean)
  {
    RuleBean parent = (RuleBean)parentDicBean;
    // Only RuleArgBean children are accepted here; any other bean falls to the base method, which
    // throws.
    if (childDicBean instanceof RuleArgBean)
    {
      ArgBean argBean = (RuleArgBean)childDicBean;
      parent.addArgBean(argBean);
    }
    else
    { super.addChild(parentDicBean, childDicBean); }
  }

  @Override
  protected void fromDicRow(DicBean dicBean, DicRow dicRow)
  {
    RuleBean dest = (RuleBean)dicBean;
    Rule src = (Rule)dicRow;

    dest.setRuleRecno(src.getRuleRecno());
    dest.setRuleType(RuleType.fromString(src.getRuleType()));
    dest.setFunctionType(FunctionType.fromString(src.getFunctionType()));
    // Only exactly "Y" reads as true, and toDicRow writes "Y" or "N", so the flag survives a round
    // trip.
    dest.setInvert(src.getInvert().equals("Y"));

    super.fromDicRow(dicBean, dicRow);
  }

  @Override
  protected void toDicRow(DicBean dicBean, DicRow dicRow)
  {
    RuleBean src = (RuleBean)dicBean;
    Rule dest = (Rule)dicRow;

    dest.setRuleRecno(getPersistRecno(src));
    dest.setRuleType(src.getRuleType().toString());
    dest.setFunctionType(src.getFunctionType().toString());
    dest.setInvert(src.isInvert() ? "Y" : "N");

    super.toDicRow(src, dest);
  }
}
