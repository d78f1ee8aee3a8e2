/*
 * Turns raw client interaction bytes into log records and appends the selected ones to a shared
 * interaction log file. setUpRecord must run first: it obtains the IxnLogFile for the configured
 * name and parses the comma-separated type filter. Until that succeeds, record returns without
 * writing. record decodes each byte array with convMPINetMsg, which reads the frame header, copies
 * the payload and decodes it through an IxnSvcWrapper to get the interaction type, login and
 * member identifiers. Failures in both steps are logged, not thrown.
 */
package com.cyrelor.hub.interceptor.recorder;

import com.cyrelor.hub.interceptor.IxnLogFile;
import com.cyrelor.hub.interceptor.IxnSvcWrapper;
import com.cyrelor.hub.interceptor.MPINetMsg;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import madison.mpi.AudRowList;
import madison.mpi.Context;
import madison.mpi.DicRowList;
import madison.mpi.MemHead;
import madison.mpi.MemRow;
import madison.mpi.MemRowList;
import madison.mpi.Msg;
import madison.mpi.RowIterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Recorder {

	public static final String copyright = "Licensed Materials -- Property of Example Systems\n"
			+ "(c) Copyright Example Systems 2013, 2014\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Systems.";

	private static final Log log = LogFactory.getLog(Recorder.class);

	private String logFileName = null;
	private String logIxnTypes = null;

	private IxnLogFile fileLogger = null; 

	private Set<String> setIxnTypes = new HashSet<String>();

	private static final int ISCONNEC_INT_1 = 0x4953434F; // "ISCO"
	private static final int ISCONNEC_INT_2 = 0x4E4E4543; // "NNEC"


	public Recorder(String logFileName, String logIxnTypes) {
		this.logFileName = logFileName;
		this.logIxnTypes = logIxnTypes;
	}

	public String getLogFileName() {
		return logFileName;
	}

	public String getLogIxnTypes() {
		return logIxnTypes;
	}

	public void setUpRecord() {
		try {
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder("Setting up the record log file ").append(logFileName).toString());
			}
			fileLogger = IxnLogFile.instance(logFileName);
			if(logIxnTypes.length() != 0) {
				// StringTokenizer drops empty tokens but does not trim, so "A,,B" gives A and B
				// while "A, B" gives A and " B" with its leading space.
				StringTokenizer st = new StringTokenizer(logIxnTypes, ",");
				while (st.hasMoreTokens()) {
					setIxnTypes.add(st.nextToken());
				}
			}
		} catch (IOException e) {
			log.error(new StringBuilder("Failed to initialize record log file...").append(e.getMessage()).toString());
		}

	}

	public void record(byte[] byteArray) {
		try {
			
			MPINetMsg sendMsg = convMPINetMsg(byteArray);
			if (sendMsg == null || fileLogger == null) {
				return;
			}
			String ixnType = sendMsg.getIxnType();

			// An empty filter records every type; otherwise the type string must equal a
			// configured token exactly, case included.
			if (logIxnTypes.length() == 0) {
				log.debug(new StringBuilder("Recording ixn [").append(ixnType).append("]").toString());
				fileLogger.writeMsg(sendMsg);
			} else if (setIxnTypes.contains(ixnType)) {
				log.debug(new StringBuilder("Recording ixn [").append(ixnType).append("]").toString());
				fileLogger.writeMsg(sendMsg);
			} else {
				log.debug(new StringBuilder("Not recording ixn [").append(ixnType).append("]").toString());
			}
		} catch (IOException e) {
			log.error(new StringBuilder("Recording Failed").append(e.getMessage()).toString());
		}
	}

	protected MPINetMsg convMPINetMsg(byte[] byteArray) {
		// The header is three big-endian ints, 12 bytes in all; a shorter array throws
		// EOFException and yields null.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(byteArray));
		Msg sdkMsg = new Msg();
		MPINetMsg msg = new MPINetMsg();
		try {
			msg.setMsgSize(in.readInt());
			msg.setMsgNo(in.readInt());
			msg.setFuncID(in.readInt());
			if (msg.getFuncID() == 0
				&& msg.getMsgSize() == ISCONNEC_INT_1
				&& msg.getMsgNo() == ISCONNEC_INT_2) { // "ISCONNEC" marker carries no payload
				msg.setByteArray(new byte[0]);
			} else {
				int msgSize = msg.getMsgSize();
				// The size must fit in the bytes left after the header: a 20-byte array leaves 8,
				// so size 8 passes and 9 fails. Bytes past the payload are ignored.
				if (msgSize < 0 || msgSize > in.available()) {
					throw new IOException(new StringBuilder("Invalid message size ").append(msgSize).toString());
				}
				msg.setByteArray(new byte[msgSize]);
			}

			in.readFully(msg.getByteArray());

			// Context with an empty host and port 0; it only backs the wrapper that decodes the
			// payload here.
			Context ctx = new Context("", 0, null, null);

			// Construct a Client Interaction Service
			IxnSvcWrapper ixnSvc = new IxnSvcWrapper(ctx);

			// Empty input lists go in before decoding, and member rows are read back from the
			// input member list afterwards.
			ixnSvc.setInpMemRowList(new MemRowList());
			ixnSvc.setInpAudRowList(new AudRowList());
			ixnSvc.setInpDicRowList(new DicRowList());
			sdkMsg.putBinBytes(msg.getByteArray(), 0, msg.getByteArray().length);
			sdkMsg.setPos(0);
			sdkMsg.getCltIxn(ixnSvc);
			MemRowList memRowList = ixnSvc.getInpMemRowList();
			RowIterator itr= memRowList.rows();
			StringBuffer buffer = new StringBuffer();
			// Each MEMHEAD row, matched ignoring case, adds "[source:idnum] " with a trailing
			// space, so two heads give "[A:1] [B:2] " and none gives "[]".
			while (itr != null && itr.hasMoreRows()) {
				MemRow row = (MemRow)itr.nextRow();
				if ("MEMHEAD".equalsIgnoreCase(row.getRowSegCode())) {
					buffer.append("[");
					MemHead memHead = (MemHead)row;
					buffer.append(memHead.getSrcCode());
					buffer.append(":");
					buffer.append(memHead.getMemIdnum());
					buffer.append("]");
					buffer.append(" ");
				}
			}
			if ("".equals(buffer.toString())) {
				buffer.append("[]");
			}
			msg.setIxnType(ixnSvc.getIxnType().toString());
			msg.setUserId(ixnSvc.getUsrLogin());
			msg.setSrcMemIdCode(buffer.toString());
		} catch (IOException e) {
			// No message is returned when decoding fails, so nothing partial gets recorded.
			log.error(new StringBuilder("Record: Obtaining Msg Byte failed ").append(e.getMessage()).toString());
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				log.error(new StringBuilder("Record: Obtaining Msg Byte failed").append(e.getMessage()).toString());
			}
		}

		return msg;
	}

}
