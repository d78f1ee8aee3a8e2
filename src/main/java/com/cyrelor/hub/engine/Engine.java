/*
 * Declares the operations a hub engine offers on top of Lifecycle: a byte-level execute entry
 * point that takes an authenticated login, groups and an encoded message, plus finer steps for
 * handlers, message encoding, dictionary state, sequence numbers, contexts and user authorization.
 * Most methods take a long ctxP and some take msgP or retMsgP, all passed as plain numbers.
 */
package com.cyrelor.hub.engine;

import com.ibm.mdm.mds.lifecycle.Lifecycle;
import com.cyrelor.hub.engine.logic.AuthData;

import madison.mpi.Context;

public interface Engine extends Lifecycle {

  String copyright = "Licensed Materials -- Property of IBM\n" +
    "(c) Copyright IBM Corp. 2013, 2014\n" +
    "US Government Users Restricted Rights - Use, duplication " +
    "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * EngineContext calls this with the serialized outgoing message and reads the returned bytes as
   * the reply; an empty array is mapped there to EINVAL.
   */
  byte[] execute(String authUsrLogin, String[] authUsrGroups, byte[] msgBytes);

  boolean executeMessage(long ctxP);
  boolean executePreHandler(long ctxP, long msgP);
  boolean executePostHandler(long ctxP, long msgP, long retMsgP);
  boolean checkIxnInfo(long ctxP);
  boolean isHandlerCvw(long ctxP);
  boolean applyPostIxnCvw(long ctxP, long retMsgP, String cvwName);
  boolean decodeClientMsg(long ctxP, long msgP);
  boolean encodeServerMsg(long ctxP, long retMsgP);
  boolean setMsgBytes(long msgP, byte[] msgBytes);
  byte[] getMsgBytes(long msgP);
  void envStatUpdate(long ctxP, long numTicks);
  void ixnLogInfo(long ctxP);
  String getIxnCode(long ctxP);
  int getIxnErrCode(long ctxP);
  void setDicDirty(long ctxP, boolean dirty);
  void setIxnDicDirty(long ctxP);
  void updateIxnDicVernoFromCtx(long ctxP); 
  boolean getDicDirty(long ctxP);
  byte[] getDDL();
  byte[] getDDL(long ctxP);
  byte[] ping();
  byte[] pingDB();

  /**
   * EngineAuthPersistenceLogic calls this with "usrrecno" and casts the result to int for a new
   * usrhead record number.
   */
  long getNextSeqNum(long ctxP, String seqName);

  long getServer();
  Context getAdminUserContext();
  Context getContext(String usrLogin, String[] usrGroups);
  AuthData authorizeUser(long ctxP, String authUsrLogin, String[] authUsrGroups);
}
