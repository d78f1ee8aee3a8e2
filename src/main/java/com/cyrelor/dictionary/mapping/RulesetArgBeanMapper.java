/*
 * Supplies ArgBeanMapper with ruleset-argument objects: a new RulesetArgBean for each row read,
 * whatever the row holds, and a new RulesetArg row for each bean written.
 */
package com.cyrelor.dictionary.mapping;

import com.cyrelor.dictionary.bean.DicBean;
import com.cyrelor.dictionary.bean.RulesetArgBean;

import madison.mpi.DicRow;
import madison.mpi.RulesetArg;

/**
 * Maps a RulesetArgBean to and from a RulesetArg row.
 */
public class RulesetArgBeanMapper extends ArgBeanMapper
{
  @Override
  protected DicBean createDicBeanInstance(DicRow dicRow)
  {
    return new RulesetArgBean();
  }

  @Override
  protected DicRow createDicRowInstance()
  {
    return new RulesetArg();
  }
}
