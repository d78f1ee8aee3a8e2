/*
 * Declares the operations for storing and querying EvtXmsg records within an entity type, for
 * testing whether an entity record number is present, and for writing and reading a single suspend
 * flag for event notification.
 */
package com.cyrelor.hub.event.work.manager;

import java.util.List;

import madison.mpi.EvtXmsg;

public interface EvtWrkMgrService {
    
    public static final String copyright = "Licensed Materials -- Property of IBM\n(c) Copyright IBM Corp. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    public boolean addEvtXmsg(String entType, EvtXmsg evtXmsg);
    
    public List<EvtXmsg> getEvtXmsgs(String entType, int evtTypeno, int evtDestno, long checksum);
    
    /**
     * Unlike the other two lookups, this one selects by a list of member record numbers rather
     * than by single values, together with the destination number.
     */
    public List<EvtXmsg> getEvtXmsgs(String entType, int evtDestno, List<Long> memRecnos);

    public List<EvtXmsg> getEvtXmsgs(String entType, int evtTypeno, int evtDestno, long memRecno, long audRecno, String wrkCode);

    /**
     * The implementation matches entRecno against the curentrecno column.
     */
    public boolean getEntityExists(String entType, long entRecno);

    public boolean setEventNotificationSuspendFlag(boolean suspendFlag);

    public boolean getEventNotificationSuspendFlag();

}
