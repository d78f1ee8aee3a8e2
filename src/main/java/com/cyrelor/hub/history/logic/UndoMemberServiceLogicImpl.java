/*
 * Supplies UndoPut with the member history it needs, through two setter-injected logic components
 * that must both be set before use. One lists a member head's audit records. The other rebuilds
 * the member as it stood at a given audit number.
 */
package com.cyrelor.hub.history.logic;

import com.cyrelor.hub.engine.logic.EngineLogicData;
import com.cyrelor.hub.engine.logic.base.BaseLogic;

import madison.mpi.AudRowList;
import madison.mpi.AudSearchHistCriteria;
import madison.mpi.GetType;
import madison.mpi.HistType;
import madison.mpi.MemGetHistCriteria;
import madison.mpi.MemHead;
import madison.mpi.MemRowList;

public class UndoMemberServiceLogicImpl extends BaseLogic implements UndoMemberServiceLogic {

    public static final String copyright = "Licensed Materials -- Property of Example Corp.\n(c) Copyright Example Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private IxnMemGetHistLogic ixnMemGetHistLogic;

    private IxnAudSearchHistLogic ixnAudSearchHistLogic;

    public UndoMemberServiceLogicImpl() {
    }

    /**
     * Builds a per-member history query with GetType.ASMEMBER, every attribute segment
     * (MEMATTRALL) and the given entity type. The query is limited to the state at audRecno and
     * passed to the member-history search.
     */
    @Override
    public MemRowList getMemberHistory(MemHead memHead, String entType,
        EngineLogicData engineLogicData, long audRecno) {
        MemRowList memRowList;

        final MemGetHistCriteria getCriteria = new MemGetHistCriteria();
        getCriteria.setGetType(GetType.ASMEMBER);
        getCriteria.setEntType(entType);
        getCriteria.setMemRecno(memHead.getMemRecno());
        getCriteria.setSegAttrFilter("MEMATTRALL");
        getCriteria.setAudRecno(audRecno);

        memRowList = ixnMemGetHistLogic.search(getCriteria, engineLogicData);

        return memRowList;
    }

    /**
     * Retrieve the audit records associated with a member record.
     */
    @Override
    public AudRowList getAuditHistory(MemHead memHead, String entType,
        EngineLogicData engineLogicData) {
        // Queries MEMHEAD-level audit history for the single member record. The row order UndoPut
        // relies on comes from the search component.
        final AudSearchHistCriteria searchCriteria = new AudSearchHistCriteria();
        searchCriteria.setHistType(HistType.MEMHEAD);
        searchCriteria.setEntType(entType);
        searchCriteria.setMemRecno(memHead.getMemRecno());

        return ixnAudSearchHistLogic.search(searchCriteria, engineLogicData);
    }

    public void setIxnMemGetHistLogic(IxnMemGetHistLogic ixnMemGetHistLogic) {
        this.ixnMemGetHistLogic = ixnMemGetHistLogic;
    }

    public void setIxnAudSearchHistLogic(IxnAudSearchHistLogic ixnAudSearchHistLogic) {
        this.ixnAudSearchHistLogic = ixnAudSearchHistLogic;
    }

}
