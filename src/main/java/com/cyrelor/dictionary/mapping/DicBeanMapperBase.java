package com.cyrelor.dictionary.mapping;

import com.cyrelor.dictionary.bean.DicBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import madison.mpi.DicRow;
import madison.mpi.DicRowList;
import madison.mpi.RowInd;
import madison.mpi.RowIterator;
import madison.util.ClassTest;

/**
 * Performs mapping between {@link DicBean}s and {@link DicRow}s.
 * <p>
 * This is an abstract base class for {@link DicBean}-to-{@link DicRow} mapping.
 * {@link DicBeanMapper}s which extend this class should provide "directional" conversion methods:
 * <ul>
 *   <li><b>fromDicRow</b>(<i>DicBean</i>, <i>DicRow</i>): Map
 *       from the {@link DicRow} to the specified {@link DicBean}</li>
 *   <li><b>toDicRow</b>(<i>DicBean</i>, <i>DicRow</i>): Map
 *       from the specified {@link DicBean} to the specified {@link DicRow}</li>
 * </ul></p>
 * <p>
 * {@link DicBeanMapper}s which extend this class should implement the following abstract methods:
 * <ul>
 *   <li><b>createDicBeanInstance</b>(<i>DicRow</i>): Create
 *       a new instance of {@link DicBean} appropriate for the specified {@link DicRow}</li>
 *   <li><b>createDicRowInstance</b>(): Create a new instance of
 *       {@link DicRow} appropriate for this {@link DicBeanMapper}</li>
 * </ul></p>
 * <p>
 * {@link DicBeanMapper}s which extend this class should override <b>getChildMappingTypes()</b>
 * if the underling Entity supports (or may contain) child persistent Entities.  Likewise they
 * should override the following methods which support child Entity mapping:
 * <ul>
 *   <li><b>clearChildren</b>: removes all children from a parent bean</li>
 *   <li><b>isChild</b>: tells whether a row belongs to a parent bean</li>
 *   <li><b>addChild</b>: adds a child bean to a parent bean</li>
 * </ul></p>
 */
public abstract class DicBeanMapperBase implements DicBeanMapper
{
  /** Default child {@link DicRowMappingType}s; specifies an empty set. <b>OVERRIDE</b> */
  private static Set<DicRowMappingType> emptyChildMappingTypes = new HashSet<DicRowMappingType>();

  //////////////////////////////////////////////////////////////////////////////////////////////////
  // DicBeanMapperBase Methods

  @Override
  public Set<DicRowMappingType> getChildMappingTypes()
  {
    // Every mapper that does not override this shares this one set. It is empty, so child loops
    // run zero times and validateChildMappingType rejects every mapping.
    return emptyChildMappingTypes;
  }

  /**
   * A bean that is not yet persisted is written with its new record number, so its child rows can
   * point at a parent row inserted in the same list.
   */
  protected int getPersistRecno(DicBean dicBean)
  {
    return dicBean.isNew() ? dicBean.getNewRecno() : dicBean.getRecno();
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////
  // DicBeanMapper Methods

  /**
   * {@inheritDoc}
   * This implementation first adds the specified {@link DicBean} to the
   * returned list if it's isNew() method returns <b>true</b>.  Then it
   * iterates over all applicable child {@link DicBean}s and calls
   * <b>getNewDicBeans</b> on each child, concatenating the results and
   * returning the aggregated list.  <b>OVERRIDE</b> only if necessary.
   */
  @Override
  public List<DicBean> getNewDicBeans(DicBean dicBean)
  {
    // This stays null until a bean is added, so a tree with no new beans returns null rather than
    // an empty list.
    List<DicBean> newDicBeans = null;
    List<DicBean> childDicBeans = null;

    //  This Bean
    if (dicBean.isNew())
    {
      newDicBeans = appendOrCreateDicBeanList(newDicBeans, dicBean);
    }


    //  Child Beans
    for (DicRowMappingType mapping : getChildMappingTypes())
    {
      // Null means no children of this type. The base implementation always returns null.
      childDicBeans = getChildDicBeans(mapping, dicBean);
      if (childDicBeans != null)
      {
        DicBeanMapper mapper = mapping.getDicBeanMapper();
        for (DicBean childDicBean : childDicBeans)
        {
          //  Recursive call
          List<DicBean> newChildDicBeans = mapper.getNewDicBeans(childDicBean);
          // A child subtree with no new beans returns null, which leaves the list unchanged. While
          // newDicBeans is still null, it takes the child's list object itself rather than a copy.
          newDicBeans = appendOrCreateDicBeanList(newDicBeans, newChildDicBeans);
        }
      }
    }

    return newDicBeans;
  }

  /**
   * {@inheritDoc}
   * This implementation simply returns <b>null</b>. <b>OVERRIDE</b>
   */
  @Override
  public List<DicBean> getChildDicBeans(DicRowMappingType mapping, DicBean dicBean)
  {
    return null;
  }

  /**
   * {@inheritDoc}
   * This implementation simply throws a RuntimeException.
   * <b>OVERRIDE</b>
   */
  @Override
  public void assignParentInfo(DicRowMappingType mapping, DicBean parentDicBean, DicRow childDicRow)
  {
    // Reached when a mapper declares a child mapping type but has no case for it. The message
    // names the mapping, the parent bean class and the child row class.
    throw new RuntimeException(mapping.toString() + ", " + parentDicBean.getClass().getName() + ", " + childDicRow.getClass().getName());
  }

  /**
   * Validates that the specified {@link DicRowMappingType}s are valid for this {@link DicBeanMapper}.
   * Throws a RuntimeException if the {@link DicRowMappingType} is not included in the set returned
   * by <b>getChildMappingTypes()</b>.
   *
   * @param mapping the child mapping type to validate
   */
  protected void validateChildMappingType(DicRowMappingType mapping)
  {
    // Checks against the set from the possibly overridden getChildMappingTypes, so the base
    // version rejects every mapping.
    if (!getChildMappingTypes().contains(mapping))
    {
      throw new RuntimeException("Mapping " + mapping + " not valid for Mapper " + getClass().getName());
    }
  }

  /**
   * Creates a new list with the specified initial {@link DicBean} and returns the list.
   * If the specified input list is non-null, then the initial {@link DicBean} is appended
   * to that list.<br>
   *
   * @param input   the list to which the {@link DicBean} will be appended, or <b>null</b> if a new list should be created
   * @param dicBean the initial {@link DicBean} which will be added to returned list
   *
   * @return a new list containing the initial {@link DicBean}; may be a new list or the original list.
   */
  protected List<DicBean> appendOrCreateDicBeanList(List<DicBean> input, DicBean dicBean)
  {
    // A null input gets a fresh list. Otherwise the caller's list is changed in place and
    // returned.
    if (input == null)
    {
      input = new ArrayList<DicBean>();
    }
    input.add(dicBean);
    return input;
  }

  /**
   * Creates a new list with the elements of the appended list and returns the list.
   * If the specified input list is non-null, then the appended list is added to
   * that list.  If however the specified input list is <b>null</b>, then the input
   * list <i>becomes</i> appended list rather than a new list being created.<br>
   *
   * @param input  the list to which the {@link DicBean}s will be appended, or <b>null</b>
   *               if the appended list should be used as the result
   * @param append the list of {@link DicBean}s which will be added to the returned list
   *
   * @return a (possibly new) list containing the elements of the appended list
   */
  protected List<DicBean> appendOrCreateDicBeanList(List<DicBean> input, List<DicBean> append)
  {
    // With a null input, the append list itself is returned, so both names refer to one list. If
    // both are null, the result is null.
    if (input == null)
    {
      input = append;
    }
    else if (append != null)
    {
      //  Add all elements from appended list
      input.addAll(append);
    }
    return input;
  }
  
  /**
   * Creates a new instance of {@link DicBean} appropriate for the specified {@link DicRow}.
   * <b>ASSIGN</b> by implementing in final mapper.
   *  
   * @param dicRow the {@link DicRow} upon which the new {@link DicBean} should be based.
   * 
   * @return A new {@link DicBean} appropriate for the {@link DicRow}.
   */
  protected abstract DicBean createDicBeanInstance(DicRow dicRow);

  /**
   * Creates a new instance of {@link DicRow} appropriate for this {@link DicBeanMapper}.
   * <b>ASSIGN</b> by implementing in final mapper.
   * 
   * @return A new {@link DicRow} appropriate for this {@link DicBeanMapper}.
   */
  protected abstract DicRow createDicRowInstance();

  /**
   * Removes/clears all child {@link DicBean}s from the specified parent {@link DicBean}.
   * <b>OVERRIDE</b> This implementation is a no-op; mappers with children should override it.
   * 
   * @param dicBean the parent {@link DicBean} which is to be cleared of child {@link DicBean}s.
   */
  protected void clearChildren(DicBean dicBean) {}

  /**
   * Determines if the specified {@link DicRow} is considered a child {@link DicRow} of
   * the specified parent {@link DicBean}.
   * <b>OVERRIDE</b> This implementation throws a RuntimeException, indicating that the
   * method must be appropriately overridden.
   * 
   * @param parentDicBean the parent {@link DicBean} which may or may not contain
   *                      the {@link DicRow} as a child.
   * @param dicRow        the {@link DicRow} to check if it's a child
   *  
   * @return <b>true</b> if the DicRow is a child {@link DicRow}, otherwise <b>false</b>.
   */
  protected boolean isChild(DicBean parentDicBean, DicRow dicRow)
  {
    throw new RuntimeException(dicRow.getClass().getName());
  }

  /**
   * Adds the specified child {@link DicBean} to the parent {@link DicBean}.
   * <b>OVERRIDE</b> This implementation throws a RuntimeException, indicating that the
   * method must be appropriately overridden.
   * 
   * @param parentDicBean The parent {@link DicBean} to which the child should be added.
   * @param childDicBean  The child {@link DicBean} to add to the parent.
   */
  protected void addChild(DicBean parentDicBean, DicBean childDicBean)
  {
    throw new RuntimeException(childDicBean.getClass().getName());
  }

  /**
   * Looks for the specified child {@link DicBean} within the collection of existing
   * {@link DicBean}s.  The search is by key only, <b>not</b> by value.  Thus, if a
   * {@link DicBean} with the same keys is encountered, then the the search is
   * considered a success and the match is removed from the collection.
   * 
   * 
   * @param dicBeanInput  The {@link DicBean} which to look for in the list.
   * @param dicBeans      The collection of existing {@link DicBean}s within which
   *                      to search for the specified {@link DicBean}.
   * 
   * @return the matching {@link DicBean} that was removed, or <b>null</b> if none matched
   */
  protected final DicBean removeKeyEquals(DicBean dicBeanInput, Collection<DicBean> dicBeans)
  {
    // Only the first key match is removed. A second bean with the same key stays in the collection
    // for a later call.
    DicBean found = null;

    //  Iterate over all child DicBeans
    for (DicBean dicBean : dicBeans)
    {
      //  Has the same key values; we have a match
      if (dicBeanInput.keyEquals(dicBean))
      {
        found = dicBean;
        break;
      }
    }

    //  If found, then remove the child being updated
    //  from the collection of existing children.
    if (found != null)
    {
      // The removal happens after the loop, because removing inside the for-each would throw
      // ConcurrentModificationException on the next iteration.
      dicBeans.remove(found);
    }

    return found;
  }

  /**
   * Maps the child {@link DicBean}s of the parent to {@link DicRow}s and adds them to the list.
   * Existing children which are no longer present in the parent are added as DELETE rows.
   * 
   * @param parentDicBean     the parent {@link DicBean} whose children are mapped
   * @param existingDicBean   the existing version of the parent, or <b>null</b> if there is none
   * @param dicRowList        the list to which the child {@link DicRow}s are added
   */
  protected final void childrenToDicRows(DicBean parentDicBean, DicBean existingDicBean, DicRowList dicRowList)
  {
    DicRow childDicRow = null;

    for (DicRowMappingType mapping : getChildMappingTypes())
    {
      DicBeanMapper mapper = mapping.getDicBeanMapper();

      //  Get the full list of child DicBeans
      List<DicBean> childDicBeans = getChildDicBeans(mapping, parentDicBean);

      //  Get the full list of EXISTING child DicBeans
      List<DicBean> existingChildDicBeans = existingDicBean == null ? null :
                                            getChildDicBeans(mapping, existingDicBean);

      // New children must be processed before the delete check. removeKeyEquals strips each
      // matched child from existingChildDicBeans, so whatever remains is absent from the updated
      // parent. This also means the list returned for the existing parent must allow removal.
      if (childDicBeans != null)
      {
        //  Add new Child DicRows
        for (DicBean childDicBean : childDicBeans)
        {
          // A matched existing child makes its row an UPDATE that keeps the audit numbers. No
          // match makes it an INSERT.
          DicBean existingChild = existingChildDicBeans == null ? null : removeKeyEquals(childDicBean, existingChildDicBeans);
          childDicRow = mapper.toDicRows(childDicBean, existingChild, dicRowList);

          //  Assign Parent information
          assignParentInfo(mapping, parentDicBean, childDicRow);
        }
      }

      //  Are there any existing children which are not specified in the updated DicBean?
      if (existingChildDicBeans != null && !existingChildDicBeans.isEmpty())
      {
        // Deleted rows are collected apart so that the DELETE indicator reaches only them.
        // toDicRows also recurses into their own children, so grandchildren land here and are
        // deleted too.
        DicRowList dicRowListToDelete = new DicRowList();

        //  Send the missing children through the Mapper so they may be mapped as DELETE rows
        for (DicBean existingDicBeanX : existingChildDicBeans)
        {
          //  Publish additional DicRows
          childDicRow = mapper.toDicRows(existingDicBeanX, null, dicRowListToDelete);

          //  Assign Parent information
          assignParentInfo(mapping, parentDicBean, childDicRow);
        }

        //  Now mark all the child DicRows as DELETE
        RowIterator rowIt = dicRowListToDelete.rows();
        while (rowIt.hasMoreRows())
        {
          DicRow existingChildDicRow = (DicRow)rowIt.nextRow();
          // This overwrites the INSERT that toDicRows set, because these rows had no existing bean
          // passed in.
          existingChildDicRow.setRowInd(RowInd.DELETE);
        }

        //  Append all the missing children
        dicRowList.addRows(dicRowListToDelete);
      }
    }
  }


  @Override
  public DicBean fromDicRows(DicRow dicRow, DicRowList dicRowList)
  {
    // The row is passed in so a subclass can choose the bean type. For example, RuleBeanMapper
    // chooses by rule type.
    DicBean dicBean = createDicBeanInstance(dicRow);
    fromDicRow(dicBean, dicRow);
    // Children are read after fromDicRow because isChild compares against fields set from the row,
    // such as the rule record number.
    childrenFromDicRows(dicBean, dicRowList);
    return dicBean;
  }

  @Override
  public DicRow toDicRows(DicBean dicBean, DicBean existingDicBean, DicRowList dicRowList)
  {
    //  Assign changeAudit data if existing known
    if (existingDicBean != null)
    {
      // Copied before toDicRow, which writes these audit numbers into the row.
      dicBean.setCaudRecno(existingDicBean.getCaudRecno());
      dicBean.setMaudRecno(existingDicBean.getMaudRecno());
    }

    //  Create DicRow and convert
    DicRow dicRow = createDicRowInstance();
    toDicRow(dicBean, dicRow);

    //  Set the RowInd
    dicRow.setRowInd(existingDicBean==null ? RowInd.INSERT : RowInd.UPDATE);

    //  Add to list
    dicRowList.addRow(dicRow);

    //  Iterate over all child mappings and publish
    childrenToDicRows(dicBean, existingDicBean, dicRowList);

    //  Return new child Row
    return dicRow;
  }


  //////////////////////////////////////////////////////////////////////////////////////////////////
  // Member Methods

  protected void fromDicRow(DicBean dest, DicRow src)
  {
    dest.setCaudRecno(src.getCaudRecno());
    dest.setMaudRecno(src.getMaudRecno());
  }

  protected void toDicRow(DicBean src, DicRow dest)
  {
    dest.setRecStat("A");
    dest.setCaudRecno(src.getCaudRecno());
    dest.setMaudRecno(src.getMaudRecno());
  }

  protected void childrenFromDicRows(DicBean parent, DicRowList dicRowList)
  {
    // Clearing first keeps a repeated read from duplicating children already on the bean.
    clearChildren(parent);

    //  Iterate over all child mappings
    Set<DicRowMappingType> childMappingTypes = getChildMappingTypes();
    for (DicRowMappingType mappingType : childMappingTypes)
    {
      //  Iterate over all child DicRows
      ClassTest classTest = mappingType.getDicRowClassTest();
      DicBeanMapper mapper = mappingType.getDicBeanMapper();
      // Only rows matching the mapping's row class are visited. Each child mapper searches the
      // same whole list for its own children.
      RowIterator rowIt = dicRowList.rows(classTest);
      while (rowIt.hasMoreRows())
      {
        DicRow dicRow = (DicRow)rowIt.nextRow();

        //  Is it a child of the parent?  If so, build a new Bean and add it
        if (isChild(parent, dicRow))
        {
          DicBean child = mapper.fromDicRows(dicRow, dicRowList);
          addChild(parent, child);
        }
      }
    }
  }
}
