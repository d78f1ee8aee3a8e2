/*
 * Holds a user row and the set of its group rows for the AuthData interface. Both references are
 * stored as given, so the set is shared with whoever built it.
 */
package com.cyrelor.hub.engine.auth;

import com.cyrelor.hub.engine.logic.AuthData;
import java.util.Set;
import madison.mpi.GrpHead;
import madison.mpi.UsrHead;

/**
 * The authorized user and its groups.
 */
public class EngineAuthData implements AuthData {

    private final UsrHead m_usrHead;
    private final Set<GrpHead> m_grpHeads;

    public EngineAuthData(UsrHead usrHead, Set<GrpHead> grpHeads) {
        m_usrHead = usrHead;
        m_grpHeads = grpHeads;
    }

    @Override
    public UsrHead getUsrHead() {
        return m_usrHead;
    }

    @Override
    public Set<GrpHead> getGrpHeads() {
        return m_grpHeads;
    }
}
