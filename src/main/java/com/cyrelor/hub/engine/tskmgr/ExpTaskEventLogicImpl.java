/*
 * Marks expired tasks by setting their status to the configured ExpTskStat value. execute reads
 * every task type from the metadata cache, sorts them by kind into member, identity and entity
 * lists, and hands each list to its own processor in that order. Each processor turns a type's
 * expiration days into a cutoff date and searches for task rows of that type last modified before
 * it. It collects the rows not yet in the expired status for a batched put. Entity tasks are
 * searched and written once per entity type.
 */
package com.cyrelor.hub.engine.tskmgr;

import com.cyrelor.hub.metadata.MetadataCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import madison.mpi.Context;
import madison.mpi.DicRow;
import madison.mpi.EntType;
import madison.mpi.EntXtsk;
import madison.mpi.ErrCode;
import madison.mpi.IdtXtsk;
import madison.mpi.IxnTskPut;
import madison.mpi.IxnTskSearch;
import madison.mpi.MemRow;
import madison.mpi.MemRowList;
import madison.mpi.MemXtsk;
import madison.mpi.PutType;
import madison.mpi.RowInd;
import madison.mpi.RowIterator;
import madison.mpi.TskType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is the implementation for Automated Expired Tasks TaskEventLogic
 */
public class ExpTaskEventLogicImpl extends BaseTaskEventLogicImpl implements TaskEventLogic {

    private final static Log log = LogFactory.getLog(ExpTaskEventLogicImpl.class);

    /**
     * Status number written to expired tasks; 0 means unset, and execute then logs an error and
     * does nothing else.
     */
    private int m_expTskStat = 0;

    public void setExpTskStat(int expTskStat) {
        m_expTskStat = expTskStat;
    }

    public int getExpTskStat() {
        return m_expTskStat;
    }

    @Override
    public void execute(Context ctx) throws Exception {
        // Called before the ExpTskStat check, so even a run that stops for a missing status
        // restarts the interval timer.
        super.execute(ctx);

        if (m_expTskStat == 0) {
            log.error("Property ExpTskStat not specified.  Unable to process expired tasks.");
            return;
        }
        
        log.trace("Task Expired Logic Event Processing Started...");
        
        Calendar dateNow = Calendar.getInstance();
        
        List<TskType> memTskTypes = new ArrayList<TskType>();
        List<TskType> idtTskTypes = new ArrayList<TskType>();
        List<TskType> entTskTypes = new ArrayList<TskType>();
        
        List<String>segCodes = new ArrayList<String>();
        // The dictionary segment code is the simple class name, so this asks the cache for all
        // TskType rows.
        segCodes.add(TskType.class.getSimpleName());
        
        List<DicRow> tskTypeRows = getMetadataCache().getDicRows(segCodes);
    
        for (DicRow tskTypeRow : tskTypeRows) {
            TskType tskType = (TskType) tskTypeRow;
            if (tskType.getTskKind().compareToIgnoreCase("M") == 0) {
                memTskTypes.add(tskType);
            } else if (tskType.getTskKind().compareToIgnoreCase("I") == 0) {
                idtTskTypes.add(tskType);
            } else if (tskType.getTskKind().compareToIgnoreCase("E") == 0) {
                entTskTypes.add(tskType);
            }
        }
        
        // The || short-circuits, so a failure in member processing skips identity and entity
        // processing, and an identity failure skips entity processing; whatever an earlier step
        // already wrote stays written.
        if (!procMemTsks(ctx, memTskTypes, dateNow) || 
            !procIdtTsks(ctx, idtTskTypes, dateNow) ||
            !procEntTsks(ctx, entTskTypes, dateNow)) {
            log.error("Expiration task processing failed.");
        }
        
        log.trace("Task Expired Logic Event Processing Finshed.");
    }

    protected boolean procMemTsks(Context ctx, List<TskType> tskTypes, Calendar dateNow) {
        // One search object serves every task type; only its input and output lists are reset
        // between types.
        IxnTskSearch ixnTskSearch = new IxnTskSearch(ctx);
        
        // The filter returns member header rows alongside the task rows, which is why the loop
        // below keeps only MemXtsk rows.
        ixnTskSearch.setSegCodeFilter("MEMHEAD,MEMXTSK");
        
        MemRowList inpRows = new MemRowList();
        MemRowList outRows = new MemRowList();
        MemRowList updRows = new MemRowList();
        
        for (TskType tskType : tskTypes) {
            int expDays = tskType.getExpDays();
            
            // Zero expiration days means tasks of this type never expire, so no search is made for
            // it.
            if (expDays == 0) {
                continue;
            }
            
            // Copies now and steps back expDays days, keeping the time of day: with now at 10
            // March 14:00 and expDays 7 the cutoff is 3 March 14:00, and only tasks last modified
            // before it are returned.
            Calendar dateExp = Calendar.getInstance();
            dateExp.setTime(dateNow.getTime());
            dateExp.add(Calendar.DAY_OF_MONTH, -expDays);
            
            MemXtsk memXtsk = new MemXtsk();
            memXtsk.setTskTypeno(tskType.getTskTypeno());
            memXtsk.setRecMtimeBefore(dateExp.getTime());
            
            inpRows.addRow(memXtsk);
            // ENOREC means nothing matched, which is not an error; any other failed search ends
            // the member step before anything is written.
            if (!ixnTskSearch.execute(inpRows, outRows) &&
                ixnTskSearch.getErrCode() != ErrCode.ENOREC) {
                log.error("MemXtsk expiration processing failed during search. Error Text:" + ixnTskSearch.getErrText());
                return false;
            }
            
            RowIterator rowIter = outRows.rows();
            
            while (rowIter.hasMoreRows()) {
                MemRow memRow = (MemRow) rowIter.nextRow();

                if (memRow.getRowSegCode().compareToIgnoreCase(MemXtsk.class.getSimpleName()) == 0) {
                    MemXtsk tskRow = (MemXtsk) memRow;

                    // Rows already at the expired status are skipped, so a rerun does not rewrite
                    // them.
                    if (tskRow.getTskStatno() != m_expTskStat) {
                        tskRow.setTskStatno(m_expTskStat);
                        tskRow.setRowInd(RowInd.UPDATE);
                        updRows.addRow(tskRow);
                    }
                }
            }

            // Clearing both lists keeps each search to the current type's criterion and stops an
            // earlier type's results from being walked again.
            inpRows.removeAllRows();
            outRows.removeAllRows();
        }
        
        // All member updates across all types go out in one put, and only when at least one row
        // changed.
        if (updRows.size() > 0) {
            log.trace("Found " + updRows.size() + " " + MemXtsk.class.getSimpleName() + " rows to update.");

            IxnTskPut ixnTskPut = new IxnTskPut(ctx);

            // INSERT_UPDATE with each row marked UPDATE stores the new status on the found rows; a
            // failed put makes the method return false.
            if (!ixnTskPut.execute(updRows, PutType.INSERT_UPDATE)) {
                log.error("MemXtsk expiration processing failed during update. Error Text:" + ixnTskPut.getErrText());
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Same steps as procMemTsks, applied to identity-level IdtXtsk rows.
     */
    protected boolean procIdtTsks(Context ctx, List<TskType> tskTypes, Calendar dateNow) {
        IxnTskSearch ixnTskSearch = new IxnTskSearch(ctx);
        
        // Header rows come back with the IdtXtsk rows and are skipped below by segment code.
        ixnTskSearch.setSegCodeFilter("MEMHEAD,IDTXTSK");
        
        MemRowList inpRows = new MemRowList();
        MemRowList outRows = new MemRowList();
        MemRowList updRows = new MemRowList();
        
        for (TskType tskType : tskTypes) {
            int expDays = tskType.getExpDays();
            
            if (expDays == 0) {
                continue;
            }
            
            Calendar dateExp = Calendar.getInstance();
            dateExp.setTime(dateNow.getTime());
            
            dateExp.add(Calendar.DAY_OF_MONTH, -expDays);
            
            IdtXtsk idtXtsk = new IdtXtsk();
            idtXtsk.setTskTypeno(tskType.getTskTypeno());
            idtXtsk.setRecMtimeBefore(dateExp.getTime());

            inpRows.addRow(idtXtsk);
            // As in the member step, no records is not a failure; any other search error stops the
            // identity step with nothing written.
            if (!ixnTskSearch.execute(inpRows, outRows) &&
                ixnTskSearch.getErrCode() != ErrCode.ENOREC) {
                log.error("IdtXtsk expiration processing failed during search. Error Text:" + ixnTskSearch.getErrText());
                return false;
            }
            
            RowIterator rowIter = outRows.rows();

            while (rowIter.hasMoreRows()) {
                MemRow memRow = (MemRow) rowIter.nextRow();
                
                if (memRow.getRowSegCode().compareToIgnoreCase(IdtXtsk.class.getSimpleName()) == 0) {
                    IdtXtsk tskRow = (IdtXtsk) memRow;

                    if (tskRow.getTskStatno() != m_expTskStat) {
                        tskRow.setTskStatno(m_expTskStat);
                        tskRow.setRowInd(RowInd.UPDATE);
                        updRows.addRow(tskRow);
                    }
                }
            }

            // Reset per type so searches and results do not carry over from one type to the next.
            inpRows.removeAllRows();
            outRows.removeAllRows();
        }
        
        if (updRows.size() > 0) {
            log.trace("Found " + updRows.size() + " " + IdtXtsk.class.getSimpleName() + " rows to update.");
            
            IxnTskPut ixnTskPut = new IxnTskPut(ctx);
            
            if (!ixnTskPut.execute(updRows, PutType.INSERT_UPDATE)) {
                log.error("IdtXtsk expiration processing failed during update. Error Text:" + ixnTskPut.getErrText());
                return false;
            }
        }
        
        return true;
    }

    protected boolean procEntTsks(Context ctx, List<TskType> tskTypes, Calendar dateNow) {
        // Entity task rows are handled per entity type, so every entity type in the cache gets its
        // own search and its own put.
        MetadataCache cache = getMetadataCache();

        List<String>segCodes = new ArrayList<String>();
        segCodes.add(EntType.class.getSimpleName());
        
        List<DicRow> entTypeRows = cache.getDicRows(segCodes);

        for (DicRow entTypeRow : entTypeRows) {
            EntType entType = (EntType) entTypeRow;
            
            IxnTskSearch ixnTskSearch = new IxnTskSearch(ctx);
            
            // Scopes this search to the current entity type; a new search object is made for each
            // type.
            ixnTskSearch.setEntType(entType.getEntType());
            
            ixnTskSearch.setSegCodeFilter("MEMHEAD,ENTXTSK");
            
            MemRowList inpRows = new MemRowList();
            MemRowList outRows = new MemRowList();
            // Updates are batched per entity type, so a put failure for one entity type returns
            // false after earlier entity types were already written, and later ones are never
            // searched.
            MemRowList updRows = new MemRowList();
            
            for (TskType tskType : tskTypes) {
                int expDays = tskType.getExpDays();

                if (expDays == 0) {
                    continue;
                }

                Calendar dateExp = Calendar.getInstance();

                dateExp.setTime(dateNow.getTime());
                // Subtracting from DAY_OF_YEAR moves back whole days just as DAY_OF_MONTH does in
                // the other processors, crossing month and year boundaries the same way.
                dateExp.add(Calendar.DAY_OF_YEAR, -expDays);

                EntXtsk entXtsk = new EntXtsk();

                entXtsk.setTskTypeno(tskType.getTskTypeno());
                entXtsk.setRecMtimeBefore(dateExp.getTime());

                inpRows.addRow(entXtsk);
                // A search error other than no records stops all entity processing, including the
                // entity types after this one.
                if (!ixnTskSearch.execute(inpRows, outRows) &&
                    ixnTskSearch.getErrCode() != ErrCode.ENOREC) {
                    log.error("EntXtsk expiration processing failed during search. Error Text:" + ixnTskSearch.getErrText());
                    return false;
                }

                RowIterator rowIter = outRows.rows();

                while (rowIter.hasMoreRows()) {
                    MemRow memRow = (MemRow) rowIter.nextRow();

                    if (memRow.getRowSegCode().compareToIgnoreCase(EntXtsk.class.getSimpleName()) == 0) {
                        EntXtsk tskRow = (EntXtsk) memRow;

                        // Only rows not yet expired are changed and queued.
                        if (tskRow.getTskStatno() != m_expTskStat) {
                            tskRow.setTskStatno(m_expTskStat);
                            tskRow.setRowInd(RowInd.UPDATE);
                            updRows.addRow(tskRow);
                        }
                    }
                }

                inpRows.removeAllRows();
                outRows.removeAllRows();
            }

            if (updRows.size() > 0) {
                log.trace("Found " + updRows.size() + " " + EntXtsk.class.getSimpleName() + " (" + entType.getEntType() + ") rows to update.");

                IxnTskPut ixnTskPut = new IxnTskPut(ctx);

                // The put is scoped to the same entity type as the search that found these rows.
                ixnTskPut.setEntType(entType.getEntType());
                
                if (!ixnTskPut.execute(updRows, PutType.INSERT_UPDATE)) {
                    log.error("EntXtsk expiration processing failed during update. Error Text:" + ixnTskPut.getErrText());
                    return false;
                }
            }
        }
        
        return true;
    }
}
