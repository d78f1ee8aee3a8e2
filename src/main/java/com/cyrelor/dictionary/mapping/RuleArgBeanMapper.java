package com.cyrelor.dictionary.mapping;

import com.cyrelor.dictionary.bean.DicBean;
import com.cyrelor.dictionary.bean.RuleArgBean;

import madison.mpi.DicRow;
import madison.mpi.RuleArg;

/**
 * Maps a RuleArgBean to and from a RuleArg row.
 */
public class RuleArgBeanMapper extends ArgBeanMapper
{
  @Override
  protected DicBean createDicBeanInstance(DicRow dicRow)
  {
    return new RuleArgBean();
  }

  @Override
  protected DicRow createDicRowInstance()
  {
    return new RuleArg();
  }
}
