/*
 * Copies an argument's name and value between an ArgBean and the "argName" and "argValue" string
 * fields of a DicRow, in both directions, then lets the base class copy the audit record numbers.
 * Getter and setter failures are rethrown unchecked, and subclasses still supply the bean and row
 * instances.
 */
package com.cyrelor.dictionary.mapping;

import com.cyrelor.dictionary.bean.ArgBean;
import com.cyrelor.dictionary.bean.DicBean;

import madison.mpi.DicRow;
import madison.util.GetterException;
import madison.util.SetterException;

public abstract class ArgBeanMapper extends DicBeanMapperBase
{
  public static final String copyright =
    "Licensed Materials -- Property of Sample Vendor\n" +
    "(c) Copyright Sample Vendor Ltd. 2013, 2014\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.";


  @Override
  protected void fromDicRow(DicBean dicBean, DicRow src)
  {
    ArgBean dest = (ArgBean)dicBean;
    try
    {
      dest.setArgName(src.getString("argName"));
      dest.setArgValue(src.getString("argValue"));
    }
    catch (GetterException ex)
    {
      throw new RuntimeException(ex);
    }

    super.fromDicRow(dicBean, src);
  }

  @Override
  protected void toDicRow(DicBean dicBean, DicRow dest)
  {
    ArgBean src = (ArgBean)dicBean;
    try
    {
      dest.setString("argName", src.getArgName());
      dest.setString("argValue", src.getArgValue());
    }
    catch (SetterException ex)
    {
      throw new RuntimeException(ex);
    }

    // The base call marks the row active with record status "A" and copies the change-audit record
    // numbers.
    super.toDicRow(src, dest);
  }
}
