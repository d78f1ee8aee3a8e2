/*
 * Replays recorded client interactions from a log file against a server. main connects with
 * command-line settings and reuses one service wrapper for every record. For each record it resets
 * that wrapper, lets readMsg decode the next logged message into it, and executes it. The loop
 * stops when readMsg reports no further message. The log streams are closed whether the run ends
 * normally or fails.
 */
package com.cyrelor.hub.interceptor.replayer;

import com.cyrelor.hub.interceptor.IxnLogFile;
import com.cyrelor.hub.interceptor.IxnSvcWrapper;
import com.cyrelor.hub.interceptor.MPINetMsg;

import madison.mpi.AudRowList;
import madison.mpi.Context;
import madison.mpi.DicRowList;
import madison.mpi.IxnSvc;
import madison.mpi.IxnType;
import madison.mpi.MemRowList;
import madison.mpi.Msg;
import madison.mpi.UsrHead;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Replayer {
   
        public static final String copyright = "Licensed Materials -- Property of IBM\n"
            + "(c) Copyright IBM Corp. 2013, 2014\n"
            + "US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by GSA ADP "
            + "Schedule Contract with IBM Corp.";
       
        /* Log Services */
        private final static Log _log = LogFactory.getLog(Replayer.class);
        
        /**
         * Expects six arguments in order: host, port, user name, password, log file name and start
         * line.
         */
        public static void main(String args []) throws Exception {
           

                String host = args[0];
                String portVal = args[1];
                String userName = args[2];
                String password = args[3];
                String fileName = args[4];
                String startLineVal = args[5];
                int startLine = 0;
                int lastLine = 0;
                
         
                try {
                        
                        startLine = (startLineVal != null && startLineVal.length() > 0) ? Integer.parseInt(startLineVal) : 1;
                        if(startLine < 0) {
                              throw new Exception ("Negative start line number: " + startLine + " invalid");
                        }
                        IxnLogFile ixnFile = IxnLogFile.instance(fileName, startLine);
                        
                        Context ctx = new Context(host,
                                                  Integer.parseInt(portVal),
                                                  userName,
                                                  password);
                        // The wrapper is created once with an unknown type; each decoded message
                        // sets the real interaction type.
                        IxnSvcWrapper ixnSvc = new IxnSvcWrapper(ctx, IxnType.UNKNOWN);
                        boolean continueFlag = true; 
                        while (continueFlag ) {

                                // Clearing the wrapper and giving it fresh input row lists keeps
                                // rows from the previous record out of the next one.
                                ixnSvc.clear();
                                ixnSvc.setInpMemRowList(new MemRowList());
                                ixnSvc.setInpAudRowList(new AudRowList());           
                                ixnSvc.setInpDicRowList (new DicRowList());
                                continueFlag = readMsg (ixnSvc, ixnFile);
                                if(continueFlag) {
                                   // The login and password come from the wrapper after decoding,
                                   // not from the command-line credentials.
                                   UsrHead user = new UsrHead(ixnSvc.getUsrLogin(),
                                                              ixnSvc.getUsrPass());
                                   boolean status = ixnSvc.execute(user);
                                   
                                   _log.info("Done Replaying ixn..." + ixnSvc.getIxnType() + ", Status..." + status + ",ErrCode..." + ixnSvc.getErrCode());
                
                                   // lastLine counts executed records, so the line logged below is
                                   // startLine+lastLine-1; for example, start 10 with three
                                   // records executed gives 12.
                                   lastLine++;
                                   _log.info("Last line processed: " + (startLine+lastLine-1));
                                }
                        } 
                     
                
                } catch(Exception e) {
                   // If the failure happens before any record executes, this logs startLine-1,
                   // e.g. 9 for start 10.
                   _log.info("Last line processed: " + (startLine+lastLine-1));
                   dumpStack(e);
                   throw e;
                } finally {  
                   IxnLogFile.closeStreams(fileName);
                   
                }
        } 
        
        /**
         * Returns false once the file yields no message, which ends the replay loop; otherwise it
         * fills ixnSvc and returns true.
         */
        private static boolean readMsg(IxnSvc ixnSvc, IxnLogFile ixnFile) throws Exception {
              MPINetMsg netMsg = ixnFile.readMsg();
              if(netMsg == null)
                return false;
              
              Msg msg = new Msg();
              // Only the first getMsgSize bytes are copied, and the position is rewound so
              // decoding starts at the message's first byte.
              msg.putBinBytes(netMsg.getByteArray(), 0, netMsg.getMsgSize());
              msg.setPos(0);
              msg.getCltIxn(ixnSvc);
              return true;
        }
          
        /**
         * Logs the exception class and message, then every stack frame at error level.
         */
        public static void dumpStack(Exception e) {
           StackTraceElement err[] = e.getStackTrace();
           _log.error(e.getClass() + ":" + e.getMessage());
           _log.error("BEGIN stack trace...");
           for(int count = 0; count < err.length; count++)
              _log.error(err[count].toString());
           _log.error("END stack trace...");
        }
          
}
