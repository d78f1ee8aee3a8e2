package com.cyrelor.hub.history.logic;

import com.cyrelor.hub.engine.logic.EngineLogicData;

import madison.mpi.AudRowList;
import madison.mpi.MemHead;
import madison.mpi.MemRowList;

/**
 * The history reads {@link UndoMemberService} needs to undo a member put.
 */
public interface UndoMemberServiceLogic {

    /** @return the member and its attributes as they stood at audRecno */
    MemRowList getMemberHistory(MemHead memHead, String entType, EngineLogicData engineLogicData, long audRecno);

    /** @return the audit records of the member, newest first */
    AudRowList getAuditHistory(MemHead memHead, String entType, EngineLogicData engineLogicData);
}
