/*
 * Serves one end of a network connection for an MPI engine and publishes the engine's interaction
 * statistics as JMX beans. A caller first reads a short protocol name with parseProtocol and
 * answers it with handleProtocol, then passes each binary request to handleBinary. handleBinary
 * reads a 12-byte header and the body, optionally records them, runs them through the Engine and
 * writes back the reply. init creates the Engine from the injected EngineManager and pool size, so
 * both setters must run before init, and handleProtocol and handleBinary both need the Engine that
 * init creates. Statistics are pulled on demand: the inner beans' getters and getLastUpdateTime
 * call refresh, which reloads at most once per five seconds into a map guarded by this object's
 * lock.
 */
package com.cyrelor.hub.mpinet.impl;

import com.ibm.mdm.mds.jmx.MBeanRegistrar;
import com.cyrelor.hub.engine.Engine;
import com.cyrelor.hub.engine.EngineManager;
import com.cyrelor.hub.interceptor.IxnLogFile;
import com.cyrelor.hub.interceptor.recorder.Recorder;
import com.cyrelor.hub.jmx.ObjectNameHelper;
import com.cyrelor.hub.mpinet.MPINetProtocolLogic;
import com.cyrelor.hub.mpinet.jmx.IxnStatsMBean;
import com.cyrelor.hub.mpinet.jmx.MpiNetMBean;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.management.StandardMBean;

import madison.mpi.Context;
import madison.mpi.DicRow;
import madison.mpi.DicRowList;
import madison.mpi.IxnHead;
import madison.mpi.IxnNetGetInfo;
import madison.mpi.IxnStat;
import madison.mpi.RowIterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds one Engine and at most one Recorder per instance; the recording settings can change
 * through the setters between messages, and handleBinary picks them up on the next message it
 * reads.
 */
public class MPINetProtocolLogicImpl implements MpiNetMBean, MPINetProtocolLogic {
    public static final String copyright =
        "Licensed Materials -- Property of Acme Software Ltd\n"
        + "(c) Copyright Acme Software Ltd. 2013, 2014\n"
        + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software Ltd.";

    private static final Log log = LogFactory.getLog(MPINetProtocolLogicImpl.class);

    /**
     * Together with a zero version, these two values in the size and message-number slots of a
     * header mark a connection check rather than a real message.
     */
    private static final int ISCONNEC_INT_1 = 0x4953434f; // "ISCO"
    private static final int ISCONNEC_INT_2 = 0x4e4e4543; // "NNEC"
    /**
     * Minimum gap between two statistics reloads; reads inside this window get the values held
     * from the last successful reload.
     */
    private static final int REFRESH_MILLIS = 5000;
    /**
     * Three big-endian ints: message size, message number and version.
     */
    private static final int HEADER_SIZE = 12;
    /**
     * Largest piece read from the stream at once, so the buffer grows with bytes actually received
     * rather than with the size the header claims.
     */
    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * Pads the hour in per-hour bean names to three digits, e.g. hour 7 becomes 007.
     */
    private static final DecimalFormat DECIMALFORMAT = new DecimalFormat("000");
    /**
     * Shared by all instances and not safe for concurrent use, so getLastUpdateTime locks on it
     * while formatting.
     */
    private static final DateFormat DATEFORMAT = new SimpleDateFormat("MM/dd/yyyy kk.mm.ss");

    /**
     * Read only by init to create the Engine; cleared by shutdown.
     */
    private EngineManager m_engineManager = null;

    // engine config
    private int m_contextPoolSize;

    /**
     * Created by init and set to null by shutdown; the protocol handlers and refreshIxnStats
     * dereference it.
     */
    private Engine m_engine = null;
    // record interactions, default to not recording
    private Recorder m_rec = null;
    /**
     * Checked on each message by handleBinary; turning it off through setLogIxn also drops m_rec.
     */
    private boolean m_logIxn = false;
    private String m_logFileName = null;
    private String m_logIxnTypes = null;
    /**
     * Holds cumulative entries keyed by interaction code and hourly entries keyed by code plus
     * hour number. Each entry is added and its bean registered once, then only updated in place.
     * Only touched inside the synchronized refreshIxnStats.
     */
    private Map<String, IxnStats> m_ixnStats = new HashMap<String, IxnStats>();
    /**
     * Time of the last successful reload; zero means none yet, so the first refresh always
     * reloads.
     */
    private long m_lastUpdate = 0;

    /**
     * Must run after setEngineManager and setContextPoolSize, since it reads both fields.
     */
    public void init() {
        m_engine = m_engineManager.createEngine(m_contextPoolSize, false, ObjectNameHelper
            .getMpiNetCategory());
        m_engine.init();
    }

    /**
     * Can be called more than once; on later calls the null check skips the engine and only the
     * manager is cleared again.
     */
    public void shutdown() {
        if (m_engine != null) {
            m_engine.shutdown();
            m_engine = null;
        }
        m_engineManager = null;
    }

    public void setEngineManager(EngineManager engineManager) {
        this.m_engineManager = engineManager;
    }

    public void setContextPoolSize(int contextPoolSize) {
        this.m_contextPoolSize = contextPoolSize;
    }

    /**
     * Turning logging off closes the streams of the file currently named, so the file name should
     * be set before this is called, and drops the Recorder that wrote to them.
     */
    public void setLogIxn(boolean logIxn) {
        this.m_logIxn = logIxn;

        if (!logIxn) {
            log.debug("Record File Name " + m_logFileName);
            // With the Recorder gone, handleBinary builds a fresh one from the current file name
            // and types if logging is turned on again.
            m_rec = null;
            try {
                IxnLogFile.closeStreams(this.m_logFileName);
            } catch (FileNotFoundException fnfe) {
                log.error("Record File " + this.m_logFileName + " not Found " + fnfe.getMessage());
            } catch (IOException ioe) {
                log.error("Resources associated with " + this.m_logFileName
                    + " cannot be released " + ioe.getMessage());
            }
        }

    }

    public boolean getLogIxn() {
        return this.m_logIxn;
    }

    public void setLogFileName(String logFileName) {
        this.m_logFileName = logFileName;
    }

    public String getLogFileName() {
        return this.m_logFileName;
    }

    public void setLogIxnTypes(String logIxnTypes) {
        this.m_logIxnTypes = logIxnTypes;
    }

    public String getLogIxnTypes() {
        return this.m_logIxnTypes;
    }
    
    /**
     * Triggers a reload if the last one is older than five seconds, then formats the time of the
     * last successful reload; if none has ever succeeded, the time formatted is the epoch.
     */
    public String getLastUpdateTime() { 
        refresh();
        synchronized (DATEFORMAT) {
            return DATEFORMAT.format(new Date(m_lastUpdate));
        }
    }
    
    /**
     * Called by every stats getter. The lock on this object serializes it with refreshIxnStats, so
     * concurrent readers cause at most one reload per interval. Example: with the last reload at
     * 10,000 ms, a call at 14,000 returns at once and a call at 15,001 reloads.
     */
    protected synchronized void refresh() {
        if ((System.currentTimeMillis() - m_lastUpdate) > REFRESH_MILLIS) {
            refreshIxnStats();
        }               
    }
    
    /**
     * Reloads all interaction rows with record status A from the engine and merges them into
     * m_ixnStats. Any failure, including one from the engine or from bean registration, is logged
     * and swallowed, and m_lastUpdate is then left alone so the next refresh tries again. A
     * context, once obtained, is disconnected in finally.
     */
    public synchronized void refreshIxnStats() {        
        Context context = null;
        try {
            // create a context to get the interaction statistics
            context = m_engine.getAdminUserContext();
            
            IxnNetGetInfo netGet = new IxnNetGetInfo(context);
            DicRowList drlStats = new DicRowList();
            // Asks only for header and per-hour statistic segments.
            netGet.setSegCodeFilter("IXNHEAD,IXNSTAT");
            netGet.setRecStatFilter("A");

            if (netGet.execute(drlStats)) {
                RowIterator ixnHeadRowIter = drlStats.rows();
                while (ixnHeadRowIter.hasMoreRows()) {
                    DicRow dicRow = (DicRow) ixnHeadRowIter.nextRow();
                    // Only header rows start an entry; statistic rows are matched to their header
                    // by the inner scan below.
                    if ("IxnHead".equals(dicRow.getRowSegCode())) {
                        IxnHead ixnHead = (IxnHead) dicRow;
                        String ixnCode = ixnHead.getIxnCode();
                        
                        // check if we already have an entry for this ixnhead
                        String ixnHeadKey = ixnCode;
                        IxnStats ixnHeadStats = m_ixnStats.get(ixnHeadKey);
                        // First sight of this code: create the cumulative entry and expose it as a
                        // JMX bean named by its code with interval=Cumulative.
                        if (ixnHeadStats == null) {
                            ixnHeadStats = new IxnStats(ixnHead);                      
                            m_ixnStats.put(ixnHeadKey, ixnHeadStats);
                            
                            // also register the mbean
                            MBeanRegistrar.registerMBean(new StandardMBean(ixnHeadStats,
                                IxnStatsMBean.class), ObjectNameHelper.getMpiNetRoot()
                                    + ",subcategory=Interactions,ixn=" + ixnCode
                                    + ",interval=Cumulative");
                        } else {
                            ixnHeadStats.update(ixnHead);  
                        }
                                                
                        // Scans the full row list again for each header and pairs statistic rows
                        // with it by interaction record number, so the work grows with headers
                        // times rows.
                        RowIterator ixnStatRowIter = drlStats.rows();
                        while (ixnStatRowIter.hasMoreRows()) {
                            dicRow = (DicRow) ixnStatRowIter.nextRow();
                            if ("IxnStat".equals(dicRow.getRowSegCode())) {
                                IxnStat ixnStat = (IxnStat) dicRow;
                                
                                // the ixnstat may not be for this ixnhead..
                                if (ixnHead.getIxnRecno() != ixnStat.getIxnRecno())
                                    continue;
                                
                                // check if we already have an entry for this ixnstat                                
                                String ixnStatKey = ixnCode + ixnStat.getIdxHour();
                                IxnStats ixnStats = m_ixnStats.get(ixnStatKey);
                                if (ixnStats == null) {
                                    ixnStats = new IxnStats(ixnStat);                                    
                                    m_ixnStats.put(ixnStatKey, ixnStats);
                                    
                                    // also register the mbean
                                    MBeanRegistrar.registerMBean(new StandardMBean(ixnStats,
                                        IxnStatsMBean.class), ObjectNameHelper.getMpiNetRoot()
                                            + ",subcategory=Interactions,ixn=" + ixnCode
                                            + ",interval=hour - "
                                            + DECIMALFORMAT.format(ixnStat.getIdxHour()));
                                } else {
                                    ixnStats.update(ixnStat);
                                }
                            }
                        }
                    }
                }
            }        
            // Reached only when nothing threw, so a failed reload leaves the timestamp unchanged.
            m_lastUpdate = System.currentTimeMillis();
        } catch (Throwable t) {
            log.error("Unable to refresh interaction statistics", t);
        } finally {
            if (context != null) {
                context.disconnect();
            }
        }
    }

    /**
     * Reads the protocol name that opens a connection. At most eight bytes are consumed, and
     * skipped bytes count toward that limit. Example: the bytes |ping\r\n take seven reads and
     * yield PING. ABCDEFGHIJ yields ABCDEFGH and leaves IJ unread. The result is empty if the
     * first byte is a newline or the stream ends at once; output is not written.
     */
    public String parseProtocol(Hashtable<String, Object> control, DataInputStream input,
        DataOutputStream output) throws IOException {
        
        if (log.isDebugEnabled()) {
            log.debug("Initial connection from '" + getConnectionId(control) + "'");
        }

        // read up to 8 bytes of protocol name, skipping '|' and '\r', stopping at '\n'
        int protoCnt = 1;
        byte[] protocolBytes = new byte[8];
        for (int index = 0; index < 8; index++) {
            byte b;
            try {
                b = input.readByte();
            } catch (EOFException eof) {
                if (log.isDebugEnabled()) {
                    log.debug("Protocol EOF.");
                }
                // End of stream ends the name early; the bytes kept so far are still returned.
                break;
            }
            if (b == '\n') {
                break;
            }
            if (b == '|' || b == '\r') {
                continue;
            }
            protocolBytes[protoCnt - 1] = b;
            protoCnt++;
        }

        // Decodes with the platform default charset; upper-casing lets handleProtocol match names
        // regardless of case.
        String protocol = new String(protocolBytes, 0, protoCnt - 1).toUpperCase();
        if (log.isDebugEnabled()) {
            if (protocol.length() == 0) {
                log.debug("Protocol received was empty.");
            } else {
                log.debug("Protocol received was " + protocol);
            }
        }
        return protocol;
    }

    /**
     * Expects the upper-cased name from parseProtocol. PING and PINGDB write the engine's reply
     * and return true. BINARY and SENDDDL write the engine DDL and return true only if it is
     * non-empty. Any other name, or an empty DDL, writes nothing and returns false.
     */
    public boolean handleProtocol(Hashtable<String, Object> control, DataInputStream input,
        DataOutputStream output, String protocol) throws IOException {
        if ("PING".equals(protocol)) {
            output.write(m_engine.ping());
            return true;
        }

        if ("PINGDB".equals(protocol)) {
            output.write(m_engine.pingDB());
            return true;
        }

        if ("BINARY".equals(protocol) || "SENDDDL".equals(protocol)) {
            byte[] ddlBytes = m_engine.getDDL();
            if (ddlBytes.length > 0) {
                output.write(ddlBytes);
                return true;
            }        	
        
            // Reached only when the DDL is empty; falls through to return false.
            log.error("Initial connection failed for '" + getConnectionId(control) + "'");
        } else if (log.isDebugEnabled()) {
            log.debug("Invalid Protocol received: " + protocol);
        }
        
        return false;
    }

    /**
     * Serves one binary request. A connection-check header is answered with a ping and nothing
     * more is read. Returns false only when the engine gives an empty result. Bad input throws
     * IOException, including EOFException if the stream ends inside the header or body.
     */
    public boolean handleBinary(Hashtable<String, Object> control, DataInputStream input,
        DataOutputStream output) throws IOException {
        
        String connectionId = getConnectionId(control);
        if (log.isDebugEnabled()) {
            log.debug("Reading input from '" + connectionId + "'");
        }

        // Look for the connection check: "ISCO", "NNEC" and version 0 in the header
        int size = input.readInt();
        int msgNo = input.readInt();
        int version = input.readInt();

        if (version == 0 && size == ISCONNEC_INT_1 && msgNo == ISCONNEC_INT_2) {
            if (log.isDebugEnabled()) {
                log.debug("got ISCONNEC request.");
            }
            output.write(m_engine.ping());
            return true;
        }

        // Rejects negative sizes and sizes that would overflow an int once the 12 header bytes are
        // added.
        if (size < 0 || size > Integer.MAX_VALUE - HEADER_SIZE) {
            throw new IOException("Invalid message size " + size + " from '" + connectionId + "'");
        }

        // re-create the header+message for engine invocation
        byte[] header = new byte[HEADER_SIZE];
        // putInt writes big-endian, matching readInt, so these bytes equal the ones read off the
        // stream.
        putInt(header, 0, size);
        putInt(header, 4, msgNo);
        putInt(header, 8, version);
        // The engine receives header and body as one array of 12 + size bytes.
        byte[] msg = readMessage(input, header, size);

        // m_logIxn may have been changed since the Impl was constructed
        // so if true, check that Recorder was instantiated properly
        // and its info hasn't changed since
        if (m_logIxn) {
            // A new Recorder is built when none exists, or when its file name or type list is not
            // the same String object as the current field, so calling a setter can cause a rebuild
            // on the next message.
            if (m_rec == null || m_rec.getLogFileName() != m_logFileName
                || m_rec.getLogIxnTypes() != m_logIxnTypes) {
                m_rec = new Recorder(m_logFileName, m_logIxnTypes);
                m_rec.setUpRecord();
            }
            if (log.isDebugEnabled()) {
                log.debug("Record message");
            }
            m_rec.record(msg);
        }

        if (log.isDebugEnabled()) {
            log.debug("Invoking engine for '" + connectionId + "'");
        }
        // The caller's name and roles come from the control table; a value of another type there
        // fails the cast with ClassCastException.
        byte[] result = m_engine.execute((String) control.get("requester_name"),
            (String[]) control.get("user_role"), msg);

        // do not write an empty result back to the client
        if (result.length == 0) {
            log.error("Engine invocation failed for '" + connectionId + "'");
            // only return false if the engine invocation failed
            return false;
        }

        if (log.isDebugEnabled()) {
            log.debug("Writing output to '" + connectionId + "'");
        }
        output.write(result);

        return true;
    }

    /**
     * Returns the header followed by exactly size bytes from input, read in pieces of at most 8192
     * bytes; e.g. size 20000 is read as 8192, 8192 and 3616. Size zero returns the header bytes
     * alone. readFully throws EOFException if the stream ends before size bytes arrive.
     */
    public static byte[] readMessage(DataInputStream input, byte[] header, int size)
        throws IOException {
        int chunkSize = Math.min(size, READ_CHUNK_SIZE);
        // Starts small and grows as data arrives, so a large size in a header does not allocate
        // memory before the bytes are actually sent.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(header.length + chunkSize);
        buffer.write(header);
        byte[] chunk = new byte[chunkSize];
        int remaining = size;
        while (remaining > 0) {
            int count = Math.min(remaining, chunk.length);
            input.readFully(chunk, 0, count);
            buffer.write(chunk, 0, count);
            remaining -= count;
        }
        return buffer.toByteArray();
    }

    /**
     * Writes i into the four bytes at pos, most significant first; e.g. 20000 becomes 00 00 4E 20.
     * Only the local copy of pos advances.
     */
    private static void putInt(byte[] byteArray, int pos, int i) {
        byteArray[pos++] = (byte) ((i >>> 24) & 255);
        byteArray[pos++] = (byte) ((i >>> 16) & 255);
        byteArray[pos++] = (byte) ((i >>> 8) & 255);
        byteArray[pos++] = (byte) ((i >>> 0) & 255);
    }

    /**
     * Returns the request_id entry, which is null when absent. unknown comes back only when the
     * lookup throws, e.g. for a null table or a non-String value.
     */
    private String getConnectionId(Hashtable<String, Object> control) {
        String connectionId = "unknown";
        try {
            connectionId = (String) control.get("request_id");
        } catch (Throwable t) {
        }
        return connectionId;
    }
    
    /**
     * Holds a snapshot of one row's figures for JMX. As an inner class, every getter calls the
     * outer refresh first, so reading any attribute may reload all entries under the outer
     * object's lock.
     */
    private class IxnStats implements IxnStatsMBean {

        private int m_totExecs = 0;
        private int m_totGood = 0;
        private int m_totTicks = 0;
        private int m_minTicks = 0;
        private int m_maxTicks = 0;
        private int m_avgTicks = 0;

        private int m_totSndSize = 0;
        private int m_minSndSize = 0;
        private int m_maxSndSize = 0;
        private int m_avgSndSize = 0;

        private int m_totRcvSize = 0;
        private int m_minRcvSize = 0;
        private int m_maxRcvSize = 0;
        private int m_avgRcvSize = 0;

        private int m_totBktSrchs = 0;
        private long m_totBktCands = 0;
        private int m_maxBktCands = 0;
        private int m_avgBktCands = 0;            
        
        /**
         * Both constructors and both update methods copy the same eighteen values from the row.
         */
        public IxnStats(IxnHead ixnhead) {            
            ixnhead.getIxnRecno();             
            m_totExecs = ixnhead.getTotExecs();
            m_totGood = ixnhead.getTotGood();
            m_totTicks = ixnhead.getTotTicks();
            m_minTicks = ixnhead.getMinTicks();
            m_maxTicks = ixnhead.getMaxTicks();
            m_avgTicks = ixnhead.getAvgTicks(); 
            m_totSndSize = ixnhead.getTotSndSize();
            m_minSndSize = ixnhead.getMinSndSize();
            m_maxSndSize = ixnhead.getMaxSndSize();
            m_avgSndSize = ixnhead.getAvgSndSize();    
            m_totRcvSize = ixnhead.getTotRcvSize();
            m_minRcvSize = ixnhead.getMinRcvSize();
            m_maxRcvSize = ixnhead.getMaxRcvSize();
            m_avgRcvSize = ixnhead.getAvgRcvSize();
            m_totBktSrchs = ixnhead.getTotBktSrchs();
            m_totBktCands = ixnhead.getTotBktCands();
            m_maxBktCands = ixnhead.getMaxBktCands();
            m_avgBktCands = ixnhead.getAvgBktCands();            
        }
        
        public IxnStats(IxnStat ixnstat) {            
            ixnstat.getIxnRecno();            
            m_totExecs = ixnstat.getTotExecs();
            m_totGood = ixnstat.getTotGood();
            m_totTicks = ixnstat.getTotTicks();
            m_minTicks = ixnstat.getMinTicks();
            m_maxTicks = ixnstat.getMaxTicks();
            m_avgTicks = ixnstat.getAvgTicks(); 
            m_totSndSize = ixnstat.getTotSndSize();
            m_minSndSize = ixnstat.getMinSndSize();
            m_maxSndSize = ixnstat.getMaxSndSize();
            m_avgSndSize = ixnstat.getAvgSndSize();    
            m_totRcvSize = ixnstat.getTotRcvSize();
            m_minRcvSize = ixnstat.getMinRcvSize();
            m_maxRcvSize = ixnstat.getMaxRcvSize();
            m_avgRcvSize = ixnstat.getAvgRcvSize();
            m_totBktSrchs = ixnstat.getTotBktSrchs();
            m_totBktCands = ixnstat.getTotBktCands();
            m_maxBktCands = ixnstat.getMaxBktCands();
            m_avgBktCands = ixnstat.getAvgBktCands();            
        }
        
        /**
         * Overwrites every field with the row's current values, so the bean mirrors the latest
         * reload rather than summing reloads.
         */
        public void update(IxnHead ixnhead) {    
            m_totExecs = ixnhead.getTotExecs();
            m_totGood = ixnhead.getTotGood();
            m_totTicks = ixnhead.getTotTicks();
            m_minTicks = ixnhead.getMinTicks();
            m_maxTicks = ixnhead.getMaxTicks();
            m_avgTicks = ixnhead.getAvgTicks(); 
            m_totSndSize = ixnhead.getTotSndSize();
            m_minSndSize = ixnhead.getMinSndSize();
            m_maxSndSize = ixnhead.getMaxSndSize();
            m_avgSndSize = ixnhead.getAvgSndSize();    
            m_totRcvSize = ixnhead.getTotRcvSize();
            m_minRcvSize = ixnhead.getMinRcvSize();
            m_maxRcvSize = ixnhead.getMaxRcvSize();
            m_avgRcvSize = ixnhead.getAvgRcvSize();
            m_totBktSrchs = ixnhead.getTotBktSrchs();
            m_totBktCands = ixnhead.getTotBktCands();
            m_maxBktCands = ixnhead.getMaxBktCands();
            m_avgBktCands = ixnhead.getAvgBktCands();
        }

        public void update(IxnStat ixnstat) {        
            m_totExecs = ixnstat.getTotExecs();
            m_totGood = ixnstat.getTotGood();
            m_totTicks = ixnstat.getTotTicks();
            m_minTicks = ixnstat.getMinTicks();
            m_maxTicks = ixnstat.getMaxTicks();
            m_avgTicks = ixnstat.getAvgTicks(); 
            m_totSndSize = ixnstat.getTotSndSize();
            m_minSndSize = ixnstat.getMinSndSize();
            m_maxSndSize = ixnstat.getMaxSndSize();
            m_avgSndSize = ixnstat.getAvgSndSize();    
            m_totRcvSize = ixnstat.getTotRcvSize();
            m_minRcvSize = ixnstat.getMinRcvSize();
            m_maxRcvSize = ixnstat.getMaxRcvSize();
            m_avgRcvSize = ixnstat.getAvgRcvSize();
            m_totBktSrchs = ixnstat.getTotBktSrchs();
            m_totBktCands = ixnstat.getTotBktCands();
            m_maxBktCands = ixnstat.getMaxBktCands();
            m_avgBktCands = ixnstat.getAvgBktCands();
        }

        /**
         * Each getter refreshes first, so a JMX read after the interval has passed reloads all
         * entries before returning this one.
         */
        public int getTotExecs() { 
            refresh();
            return m_totExecs; 
        }
        public int getTotGood() { 
            refresh();
            return m_totGood; 
        }
        public int getTotTicks() { 
            refresh();
            return m_totTicks; 
        }
        public int getMinTicks() { 
            refresh();
            return m_minTicks; 
        }
        public int getMaxTicks() { 
            refresh();
            return m_maxTicks; 
        }
        public int getAvgTicks() { 
            refresh();
            return m_avgTicks; 
        }
        public int getTotSndSize() { 
            refresh();
            return m_totSndSize; 
        }
        public int getMinSndSize() { 
            refresh();
            return m_minSndSize; 
        }
        public int getMaxSndSize() { 
            refresh();
            return m_maxSndSize; 
        }
        public int getAvgSndSize() { 
            refresh();
            return m_avgSndSize; 
        }
        public int getTotRcvSize() { 
            refresh();
            return m_totRcvSize; 
        }
        public int getMinRcvSize() { 
            refresh();
            return m_minRcvSize; 
        }
        public int getMaxRcvSize() { 
            refresh();
            return m_maxRcvSize; 
        }
        public int getAvgRcvSize() { 
            refresh();
            return m_avgRcvSize; 
        }
        public int getTotBktSrchs() { 
            refresh();
            return m_totBktSrchs; 
        }
        public long getTotBktCands() { 
            refresh();
            return m_totBktCands; 
        }
        public int getAvgBktCands() { 
            refresh();
            return m_avgBktCands; 
        }
        public int getMaxBktCands() { 
            refresh();
            return m_maxBktCands; 
        }
    }
}
