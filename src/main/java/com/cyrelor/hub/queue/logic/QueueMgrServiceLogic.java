/*
 * Declares the maintenance operations for two work queues, EntIque and EntOque, each scoped by an
 * entity type. The operations are a bulk owner reset, claiming a batch of rows for a new owner,
 * and a single-row owner update or delete.
 */
package com.cyrelor.hub.queue.logic;

import java.util.List;

import madison.mpi.EntIque;
import madison.mpi.EntOque;

public interface QueueMgrServiceLogic
{
  public static final String copyright = "Licensed Materials -- Property of IBM\n(c) Copyright IBM Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  public boolean resetEntIques(String entityType, String currentWrkOwner, String newWrkOwner);

  /**
   * Returns the claimed rows. rowsToGet caps the batch size, and wrkPriorFlag together with
   * wrkPrior controls priority ordering and an optional minimum priority.
   */
  public List<EntIque> getEntIques(String entityType, String currentWrkOwner, String newWrkOwner,
                                   int rowsToGet, boolean wrkPriorFlag, int wrkPrior);

  public boolean updateEntIque(String entityType, EntIque entIque);

  public boolean deleteEntIque(String entityType, EntIque entIque);

  public boolean resetEntOques(String entityType, String currentWrkOwner, String newWrkOwner);

  public List<EntOque> getEntOques(String entityType, String currentWrkOwner, String newWrkOwner,
                                   int rowsToGet, boolean wrkPriorFlag, int wrkPrior);

  public boolean updateEntOque(String entityType, EntOque entOque);

  public boolean deleteEntOque(String entityType, EntOque entOque);
}
