/*
 * Static helpers shared by the dictionary bean service. One loads every bean of a single class
 * through an IDicBeanSvc and keeps only the requested recnos. The other turns a list of beans into
 * DicRows through each bean class's mapper, giving changed beans their previously stored state. In
 * DicBeanSvc the first helper's results become the existing-state map that the second helper
 * consumes.
 */
package com.cyrelor.dictionary.svc;

import com.cyrelor.api.util.IxnException;
import com.cyrelor.dictionary.bean.DicBean;
import com.cyrelor.dictionary.mapping.DicBeanMapper;
import com.cyrelor.dictionary.mapping.DicRowMappingType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.DicRowList;
import madison.mpi.UsrHead;

/**
 * static helpers for retrieving DicBeans and converting them into DicRows.
 */
public class DicBeanSvcHelper
{
   public static final String copyright = "Licensed Materials -- Property of Example Corp.\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

   /**
    * retrieve a map of existing DicBean objects.
    */
   public static Map<Integer, DicBean> getDicBeans(IDicBeanSvc svc, UsrHead usrHead, Class<?> dicBeanClass, Set<Integer> recnos) throws IxnException
   {
      // The service takes a set of classes, so a one-element set is built here. The service
      // returns every bean of that class, and narrowing to the requested recnos happens
      // afterwards, in memory.
      Set<Class<?>> dicBeanClasses = new HashSet<Class<?>>();
      dicBeanClasses.add(dicBeanClass);
      List<DicBean> allDicBeans = svc.getDicBeans(usrHead, dicBeanClasses);

      // Keyed by recno. A requested recno that no loaded bean carries is simply absent from the
      // result, and an empty recnos set yields an empty map.
      Map<Integer, DicBean> ret = new HashMap<Integer, DicBean>();
      for (DicBean dicBean : allDicBeans)
      {
         if (recnos.contains(dicBean.getRecno()))
         {
            ret.put(dicBean.getRecno(), dicBean);
         }
      }
      return ret;
   }

   /**
    * build a list of DicRows from a collection of DicBeans
    */
   public static DicRowList buildDicRows(List<DicBean> dicBeans, Map<Class<?>, Map<Integer, DicBean>> existingBeans)
   {
      // Every mapper appends to this one shared list, so rows are grouped bean by bean in the
      // order of the input list.
      DicRowList dicRowList = new DicRowList();
      for (DicBean dicBean : dicBeans)
      {
         Class<?> dicBeanClass = dicBean.getClass();
         DicRowMappingType mapping = DicRowMappingType.fromDicBeanClass(dicBeanClass);
         DicBeanMapper mapper = mapping.getDicBeanMapper();

         // A new bean has no stored state, so null is passed as its old state.
         if (dicBean.isNew())
         {
            mapper.toDicRows(dicBean, null, dicRowList);
         }
         else
         {
            // previously existing DicBean, pass in old state
            DicBean existingDicBean = null;
            // A missing class entry and a missing recno both leave existingDicBean null, so the
            // mapper then gets the same null it would get for a new bean.
            Map<Integer, DicBean> existingDicBeansForClass = existingBeans.get(dicBeanClass);
            if (existingDicBeansForClass != null)
            {
               existingDicBean = existingDicBeansForClass.get(dicBean.getRecno());
            }
            mapper.toDicRows(dicBean, existingDicBean, dicRowList);
         }
      }
      return dicRowList;
   }
}
