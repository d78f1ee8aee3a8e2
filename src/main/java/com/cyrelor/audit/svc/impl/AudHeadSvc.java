/*
 * Fetches audit header records for a set of audit record numbers and returns them keyed by record
 * number. getAudHeads calls getAudHeadRowList, which checks its arguments, wraps each number in an
 * AudHead row, borrows a Context from the injected ContextManager, runs an IxnAudGet limited to
 * the AUDHEAD segment code and hands the context back before returning the output rows.
 * getAudHeads then walks those rows into a HashMap. setContextManager must be called before any
 * lookup, because the context is taken from that field.
 */
package com.cyrelor.audit.svc.impl;

import com.cyrelor.api.util.ContextManager;
import com.cyrelor.api.util.IxnException;
import com.cyrelor.api.util.RowListHelper;
import com.cyrelor.audit.svc.IAudHeadSvc;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import madison.mpi.AudHead;
import madison.mpi.AudRowList;
import madison.mpi.Context;
import madison.mpi.IxnAudGet;
import madison.mpi.RowIterator;
import madison.mpi.UsrHead;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Retrieves AudHeads associated with the AudRecno Keys passed in;
 * 
 * 
 */
public class AudHeadSvc implements IAudHeadSvc {
    
    /** Copyright notice. */
    public static final String copyright
            = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor Inc. 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Inc.";

    /** the logger */
    private static Log LOGGER = LogFactory.getLog(AudHeadSvc.class);
    /**
     * Both flags are read once when the class loads, so a log level changed later does not switch
     * these debug and trace blocks on or off.
     */
    private static boolean DEBUG = LOGGER.isDebugEnabled();
    private static boolean TRACE = LOGGER.isTraceEnabled();

    /** the SegCodeFilter */
    protected static final String SEGCODE_AUDHEAD = "AUDHEAD";

    /**
     * the context manager that supplies the contexts.
     */
    private ContextManager contextManager = null;

    /**
     * {@inheritDoc}
     */
    public void setContextManager(ContextManager contextManager) {
        this.contextManager = contextManager;
    }

    /**
     * @param usr : the user executing the interaction.
     * @param audRecnos : the audit record numbers to retrieve.
     * @throws IxnException ;
     * @return AudRowList;
     */
    private AudRowList getAudHeadRowList(UsrHead usr, Set<Long> audRecnos)
            throws IxnException {
        if (DEBUG) {
            LOGGER.debug("getAudHeadRowList() entered.");
        }

        //Validation of the input parameters.
        if (usr == null) {
            throw new IllegalArgumentException("user parameter cannot be null!");
        }
        if (audRecnos == null) {
            throw new IllegalArgumentException(
                    "audRecnos parameter cannot be null!");
        }
        if (DEBUG) {
            LOGGER.debug(new StringBuilder().append(audRecnos.size()).append(
                    " audRecnos passed in.  They are: ").append(audRecnos)
                    .toString());
        }
        //Set up the input row
        AudRowList inputRows = new AudRowList();
        //Set up the outputRows
        AudRowList outputRows = new AudRowList();

        //Add the audrecnos that we care about to an AudHead
        AudHead audHead = null;
        // Each record number becomes one input row that holds only its key; an empty set gives an
        // empty input list and the interaction still runs.
        for (Long audRecno : audRecnos) {
            audHead = new AudHead();
            audHead.setAudRecno(audRecno);
            inputRows.addRow(audHead);
        }

        //Execute the ixn.
        Context ctx = contextManager.getContext();
        try {
            IxnAudGet ixn = new IxnAudGet(ctx);
			// Limits the rows the interaction returns to the AUDHEAD segment.
			ixn.setSegCodeFilter(SEGCODE_AUDHEAD);
            
            // A false result is turned into an IxnException built from the interaction, logged and
            // thrown; the finally block still releases the context.
            if (!ixn.execute(usr, inputRows, outputRows)) {
                IxnException ex = new IxnException(ixn);
                LOGGER.error(this, ex);
                throw ex;
            }
        } finally {
            // Runs on both success and failure, so the borrowed context goes back to the manager
            // exactly once per call.
            contextManager.releaseContext(ctx);
        }

        if (DEBUG) {
            LOGGER.debug(new StringBuilder().append(outputRows.size())
                    .append(
                            " AudHeads retrieved.  Printing out first 20 AudHeads.").toString());
            // Debug level prints at most the first 20 rows, while the trace block below passes 0
            // as the row limit to the same helper.
            RowListHelper.debugRowList("getAudHeadRowList() returning: ",
                    LOGGER, outputRows.rows(),
                    20);
        }
        if (TRACE) {
            RowListHelper.debugRowList("getAudHeadRowList() returning: ",
                    LOGGER, outputRows.rows(), 0);
        }
        return outputRows;
    }

    @SuppressWarnings("unchecked")
    public Map<Long, AudHead> getAudHeads(UsrHead usr, Set<Long> audRecnos)
            throws IxnException {
        if (DEBUG) {
            LOGGER.debug("getAudHeads() entered.");
        }
        Map<Long, AudHead> audHeadMap = new HashMap<Long, AudHead>();

        AudRowList audRowList = getAudHeadRowList(usr, audRecnos);

        if (audRowList != null && !audRowList.isEmpty()) {
            RowIterator rowIt = audRowList.rows();
            AudHead audHead = null;
            Long audRecno = null;
            // Record numbers with no matching row are simply absent from the map, and a later row
            // with the same record number replaces an earlier one through put. For example, input
            // {5, 9} with a returned row only for 5 gives a one-entry map keyed by 5.
            while (rowIt.hasMoreRows()) {
                audHead = (AudHead) rowIt.nextRow();

                audRecno = audHead.getAudRecno();

                audHeadMap.put(audRecno, audHead);
            }
        }

        if (DEBUG) {
            LOGGER.debug(new StringBuilder().append("getAudHeads() returning: ")
                    .append(audHeadMap).toString());
        }
        return audHeadMap;

    }
}
