package com.cyrelor.hub.history.orm.executor;

import com.cyrelor.hub.history.RelLinkHistory;

import java.util.List;

import madison.mpi.RelLink;

/**
 * History queries of the history service; HistoryServiceMapper extends it to supply the implementation.
 */
public interface HistoryServiceExecutor {

    /** @return the members linked to the entity at audRecno through current links */
    List<Long> getMemRecnosForCurEntRecno(String entType, long audRecno, long entRecno);

    /** @return the members linked to the entity at audRecno through links since changed */
    List<Long> getMemRecnosForPrevEntRecno(String entType, long audRecno, long entRecno);

    /** @return the historized links of the entities as they stood at maudRecno */
    List<RelLinkHistory> getRelLinkHistory(int relTypeno, String dirType, List<Long> entRecnos, long maudRecno);

    /** @return the current links of the entities not changed after maudRecno */
    List<RelLink> getRelLinks(int relTypeno, String dirType, List<Long> entRecnos, long maudRecno);
}
