package com.cyrelor.hub.engine.logic;

import java.util.Set;
import madison.mpi.GrpHead;
import madison.mpi.UsrHead;

/**
 * An authorized user and its groups.
 */
public interface AuthData {

    UsrHead getUsrHead();

    Set<GrpHead> getGrpHeads();
}
