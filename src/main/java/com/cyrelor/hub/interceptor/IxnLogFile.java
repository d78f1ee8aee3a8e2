/*
 * Appends intercepted messages as pipe-delimited text lines to a log file and reads them back one
 * line at a time, keeping one shared instance per file name in a static map. The factory opens a
 * writer, a reader moved to a start line, and a channel on a separate lock file. writeMsg and
 * readMsg each take a JVM-wide guard and then an exclusive lock on that channel around their
 * single line of I/O. closeStreams drops the instance from the map and closes its streams; after
 * that, writeMsg does nothing.
 */
package com.cyrelor.hub.interceptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IxnLogFile {
	
	public static final String copyright = "Licensed Materials -- Property of Example Systems\n" 
		+ "(c) Copyright Example Systems 2013, 2014\n" 
		+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Systems.";
	
	private static final Log log = LogFactory.getLog(IxnLogFile.class); 

	/**
	 * Open instances keyed by the exact file name string; only static synchronized methods touch
	 * it, so access is serialized on the class.
	 */
	private static Map<String, IxnLogFile> fileLoggers = new HashMap<String, IxnLogFile>();

	/**
	 * File locks are held per JVM, so all instances take them one at a time.
	 */
	private static final Object channelLockGuard = new Object();

	private File lckFile;
	private PrintWriter writer;
	/**
	 * Channel on the lock file, not on the log file; locking it coordinates with other processes
	 * that use the same lock file path.
	 */
	private FileChannel channel;
	private LineNumberReader reader;
	
	public static synchronized IxnLogFile instance(String logFileName)
		throws FileNotFoundException, IOException {
		return instance(logFileName, 1);
	}

	/**
	 * An existing instance is returned as is, so startLine only matters on first creation; a later
	 * caller gets the shared reader at its current position.
	 */
	public static synchronized IxnLogFile instance(String logFileName, int startLine)
		throws FileNotFoundException, IOException {
		IxnLogFile fileLogger = fileLoggers.get(logFileName);
		if (fileLogger == null) {
			fileLogger = new IxnLogFile(logFileName, startLine);
			fileLoggers.put(logFileName, fileLogger);
		}
		return fileLogger;
	}

	private IxnLogFile(String fileName, int startLine) throws FileNotFoundException, IOException {
		// Append mode with autoflush, so each println reaches the file while the lock is still
		// held.
		writer = new PrintWriter(new FileWriter(fileName, true), true);
		reader = new LineNumberReader(new FileReader(fileName));

		String lckFilename = System.getProperty("interceptor.lckfile");
		// Falls back to the default name when the system property is unset or empty.
		lckFilename = (lckFilename == null || lckFilename.length() == 0) ? "interceptor.lckfile" : lckFilename;
		lckFile = new File(lckFilename);
		FileOutputStream os = new FileOutputStream(lckFile, true);
		channel = os.getChannel();

		// Skips startLine - 1 lines so the next readMsg returns line startLine; startLine 3 skips
		// two lines, 1 or less skips none, and a short file just leaves the reader at end.
		for (int i = 0; i < startLine - 1; i ++) {
			reader.readLine();
		}
	}
	
	public synchronized void writeMsg(MPINetMsg msg) throws IOException { 
		// Line layout is millis|size|number|funcID|hex payload|ixn type|user|member ids; readMsg
		// restores only fields 1 to 4.
		StringBuffer buffer = new StringBuffer();
		buffer.append(System.currentTimeMillis());
		buffer.append("|");
		buffer.append(msg.getMsgSize());
		buffer.append("|");
		buffer.append(msg.getMsgNo());
		buffer.append("|");
		buffer.append(msg.getFuncID());
		buffer.append("|");
		buffer.append(HexEncoder.encode(msg.getByteArray()));
		buffer.append("|");
		buffer.append(msg.getIxnType());
		buffer.append("|");
		buffer.append(msg.getUserId());
		buffer.append("|");
		buffer.append(msg.getSrcMemIdCode());
		if (channel != null && writer != null) {
			synchronized (channelLockGuard) {
				FileLock lock = channel.lock();
				writer.println(buffer.toString());
				lock.release();
			}
		}
	}

	public synchronized MPINetMsg readMsg() throws IOException {
		String message;
		synchronized (channelLockGuard) {
			FileLock lock = channel.lock();
			message = reader.readLine();
			lock.release();
		}
		// Null marks end of file, meaning no further line has been appended yet.
		if (message == null) {
			return null;
		}
		
		MPINetMsg mpiMsg = new MPINetMsg();
		// For example "<millis>|12|3|5|0A0B|..." gives size 12, number 3, funcID 5 and the payload
		// decoded from field 4.
		String[] fields = message.split("\\|");
		mpiMsg.setMsgSize(new Integer(fields[1]));
		mpiMsg.setMsgNo(new Integer(fields[2]));
		mpiMsg.setFuncID(new Integer(fields[3]));
		mpiMsg.setByteArray(HexDecoder.decode(fields[4]));
		return mpiMsg;
	}

	public static synchronized void closeStreams(String logFileName) throws IOException {
		IxnLogFile fileLogger = fileLoggers.get(logFileName);
		if (fileLogger != null) {
			fileLoggers.remove(logFileName);
			fileLogger.release();
		}
	}

	private void release() throws IOException {
		writer.close();
		channel.close();
		reader.close();
		// The lock file is kept, since other instances or processes may share its path.
		writer = null;
		channel = null;
		reader = null;
		log.debug("Resources Released");
	}

}
