package com.cyrelor.hub.relationship.orm.executor;

import java.util.List;

/**
 * Queries of the RELPATHTOROOT interaction.
 */
public interface IxnRelPathToRootLogicExecutor {

    /** Left entities of the links of the type whose right end is entRecno. */
    List<Long> getLeftEntRecnos(int relTypeno, long entRecno);
}
