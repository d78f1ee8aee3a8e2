package com.cyrelor.hub.queue.orm.executor;

import com.cyrelor.orm.criteria.SegmentValueCriteria;

/**
 * Bulk owner changes on the entity input and output queues of one entity type.
 */
public interface QueueMgrServiceLogicExecutor
{
  /**
   * Sets wrkowner to wrkOwner on the ique rows of entityType that match criteria.
   * @return the number of rows changed
   */
  int updateIQueWrkOwner(String entityType, String wrkOwner, SegmentValueCriteria criteria);

  /**
   * Sets wrkowner to wrkOwner on the oque rows of entityType that match criteria.
   * @return the number of rows changed
   */
  int updateOQueWrkOwner(String entityType, String wrkOwner, SegmentValueCriteria criteria);
}
