package com.cyrelor.dictionary.mapping;

import com.cyrelor.dictionary.bean.DicBean;

import java.util.List;
import java.util.Set;

import madison.mpi.DicRow;
import madison.mpi.DicRowList;

/**
 * Maps a tree of {@link DicBean}s to and from dictionary rows.
 */
public interface DicBeanMapper
{
  /** Mapping types of the child rows this mapper reads and writes. */
  Set<DicRowMappingType> getChildMappingTypes();

  /** The beans of the tree that have not been saved yet, or null when there are none. */
  List<DicBean> getNewDicBeans(DicBean dicBean);

  /** The children of the given mapping type, or null. */
  List<DicBean> getChildDicBeans(DicRowMappingType mapping, DicBean dicBean);

  /** Sets the parent's key into a child row. */
  void assignParentInfo(DicRowMappingType mapping, DicBean parentDicBean, DicRow childDicRow);

  /** Builds the bean of a row, with its children taken from the list. */
  DicBean fromDicRows(DicRow dicRow, DicRowList dicRowList);

  /** Writes the rows of a bean tree into the list, against the existing tree (or null); returns the bean's row. */
  DicRow toDicRows(DicBean dicBean, DicBean existingDicBean, DicRowList dicRowList);
}
