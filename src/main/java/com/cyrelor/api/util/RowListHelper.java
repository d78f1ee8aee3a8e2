/*
 * Copies Java lists of rows into the matching row list types through one generic fill loop, and
 * writes a numbered, optionally capped dump of a row iterator to a commons-logging log.
 */
package com.cyrelor.api.util;

import java.util.List;
import madison.mpi.AudHead;
import madison.mpi.AudRowList;
import madison.mpi.DicRow;
import madison.mpi.DicRowList;
import madison.mpi.MemRow;
import madison.mpi.MemRowList;
import madison.mpi.Row;
import madison.mpi.RowIterator;
import madison.mpi.RowList;
import org.apache.commons.logging.Log;

/**
 * Builds row lists from Java lists and logs their rows.
 */
public final class RowListHelper {

    private RowListHelper() {
    }

    public static MemRowList convertListToMemRowList(List<? extends MemRow> rows) {
        return fill(new MemRowList(), rows);
    }

    public static AudRowList convertListToAudRowList(List<AudHead> rows) {
        return fill(new AudRowList(), rows);
    }

    public static DicRowList convertListToDicRowList(List<DicRow> rows) {
        return fill(new DicRowList(), rows);
    }

    /**
     * Adds the rows in list order and returns the same list object, typed as the caller's concrete
     * row list.
     */
    private static <L extends RowList> L fill(L rowList, List<? extends Row> rows) {
        for (Row row : rows) {
            rowList.addRow(row);
        }
        return rowList;
    }

    /** Logs at debug level one line per row, at most maxRows rows (0 means all). */
    public static void debugRowList(String prefix, Log log, RowIterator rows, int maxRows) {
        // The level check comes first because format consumes the iterator; when debug is off, the
        // rows stay unread.
        if (log.isDebugEnabled()) {
            log.debug(format(prefix, rows, maxRows));
        }
    }

    /** Logs at trace level one line per row, at most maxRows rows (0 means all). */
    public static void traceRowList(String prefix, Log log, RowIterator rows, int maxRows) {
        if (log.isTraceEnabled()) {
            log.trace(format(prefix, rows, maxRows));
        }
    }

    private static String format(String prefix, RowIterator rows, int maxRows) {
        StringBuilder sb = new StringBuilder(prefix);
        int count = 0;
        // Walks every row, even past the cap, so that the number of skipped rows is known; a
        // negative maxRows acts like 0.
        while (rows.hasMoreRows()) {
            Row row = rows.nextRow();
            if (maxRows <= 0 || count < maxRows) {
                sb.append('\n').append(count).append(": ").append(row);
            }
            count++;
        }
        if (maxRows > 0 && count > maxRows) {
            sb.append("\n... ").append(count - maxRows).append(" more rows");
        }
        return sb.toString();
    }
}
