/*
 * Wraps a native engine reached through MPIJNI and exposes it both as an Engine and as a JMX bean
 * that reports context usage. start() creates the native server handle on a helper thread and
 * publishes it in m_server. Callers that need the handle go through getServer(), which blocks
 * until start() has run, and stop() clears the handle and shuts the native server down. execute()
 * drives one client interaction: it borrows a native context, decodes and authorizes the message,
 * runs the selected EngineLogic, then turns the outcome into reply bytes while releasing native
 * resources. Many other methods just forward a context or message pointer to the matching native
 * call.
 */
package com.cyrelor.hub.engine.impl;

import com.ibm.mdm.mds.jmx.MBeanRegistrar;
import com.ibm.mdm.mds.log.TimerLog;
import com.cyrelor.hub.engine.Engine;
import com.cyrelor.hub.engine.EngineManager;
import com.cyrelor.hub.engine.auth.EngineAuthData;
import com.cyrelor.hub.engine.auth.EngineAuthPersistenceLogic;
import com.cyrelor.hub.engine.context.EngineContext;
import com.cyrelor.hub.engine.executor.EngineLogicExecutor;
import com.cyrelor.hub.engine.jmx.EngineMBean;
import com.cyrelor.hub.engine.logic.AuthData;
import com.cyrelor.hub.engine.logic.EngineLogic;
import com.cyrelor.hub.engine.logic.EngineLogicException;
import com.cyrelor.hub.engine.service.EngineLogicIxnSvcImpl;
import com.cyrelor.hub.jmx.ObjectNameHelper;
import com.cyrelor.hub.metadata.MetadataCache;
import com.cyrelor.hub.system.MPIJNI;
import com.cyrelor.orm.exception.ExceptionFactory;
import com.cyrelor.orm.exception.PersistenceException;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.InstanceNotFoundException;
import javax.management.StandardMBean;

import madison.mpi.Context;
import madison.mpi.ErrCode;
import madison.mpi.GrpHead;
import madison.mpi.IxnHead;
import madison.mpi.IxnType;
import madison.mpi.UsrHead;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EngineImpl implements Engine, EngineMBean {
	public static final String copyright = "Licensed Materials -- Property of IBM\n"
			+ "(c) Copyright IBM Corp. 2013, 2014"
			+ "\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private static final Log log = LogFactory.getLog(EngineImpl.class);
	/**
	 * Native server handle, where 0 means not started; getServer() waits for it to become non-zero
	 * and stop() swaps it back to 0 atomically.
	 */
	private final AtomicLong m_server = new AtomicLong(0L);

	private MetadataCache m_metadataCache;
	private EngineManager m_engineManager;
	private EngineAuthPersistenceLogic m_engineAuthPersistenceLogic;
	private EngineLogicExecutor m_engineLogicExecutor;
	private String m_name;
	private int m_contextPoolSize;
	private boolean m_callout;
	/**
	 * High-water mark of m_currentContexts, which counts calls in flight.
	 */
	private int m_maxContexts;
	private int m_currentContexts;

	public EngineImpl(MetadataCache metadataCache,
			EngineManager engineManager,
			EngineAuthPersistenceLogic engineAuthPersistenceLogic,
			EngineLogicExecutor engineLogicExecutor,
			int contextPoolSize,
			boolean useCallouts,
			String name) {
		m_metadataCache = metadataCache;
		m_engineManager = engineManager;
		m_engineAuthPersistenceLogic = engineAuthPersistenceLogic;
		m_engineLogicExecutor = engineLogicExecutor;
		m_contextPoolSize = contextPoolSize;
		m_callout = useCallouts;
		m_name = name;
	}

	@Override
	public void init() {
		start();
	}

	@Override
	public synchronized void start() {
		// Instantiate the JNI engine on a new thread.

		final long[] server = new long[1];
		// get() blocks until initServer finishes on the helper thread. A failure there surfaces as
		// an ExecutionException and is rethrown unchecked, leaving m_server at 0.
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		try {
			executorService.submit(new Runnable() {

				@Override
				public void run() {
					if (log.isDebugEnabled()) {
						log.debug("Starting JNI engine...");
					}

					server[0] = MPIJNI.initServer(m_contextPoolSize, m_callout);
					if (log.isDebugEnabled()) {
						log.debug("JNI engine ("
								+ server[0]
								+ ") started"
								+ (m_callout ? " for callout processing" : ""));
					}
				}
			}).get();
		} catch (Exception e) {
			log.error("Error starting JNI engine", e);
			throw new RuntimeException(e);
		} finally {
			// The helper thread is released whether or not initialization succeeded.
			executorService.shutdown();
		}

		// A registration failure is only logged, so the engine still starts without JMX.
		try {
			MBeanRegistrar.registerMBean(new StandardMBean(this,
					EngineMBean.class), ObjectNameHelper.getEngineRoot(m_name));
		} catch (Throwable t) {
			log.error("Error registering EngineStats MBean", t);
		}

		// The handle is published last, and notifyAll() wakes threads blocked in getServer(); that
		// call is legal only because start() holds the monitor.
		m_server.set(server[0]);
		notifyAll();
	}

	@Override
	public synchronized void stop() {
		// A missing registration is ignored silently; any other unregister error is only warned
		// about.
		try {
			MBeanRegistrar.unregisterMBean(ObjectNameHelper
					.getEngineRoot(m_name));
		} catch (InstanceNotFoundException e) {

		} catch (Throwable t) {
			log.warn("Error unregistering EngineStats MBean", t);
		}
		// getAndSet(0) means the native shutdown runs at most once per published handle, and later
		// getServer() callers block until start() runs again.
		long server = m_server.getAndSet(0L);
		if (server != 0L) {
			if (log.isDebugEnabled()) {
				log.debug("Stopping JNI engine (" + server + ")...");
			}

			MPIJNI.shutdownServer(server);
			if (log.isDebugEnabled()) {
				log.debug("JNI engine (" + server + ") stopped");
			}
		}
	}

	@Override
	public void shutdown() {
		stop();
	}

	@Override
	public boolean isStarted() {
		if (m_server.get() != 0L) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public byte[] ping() {
		byte[] result = null;
		// The call counts as an in-use context for the JMX statistics, and the finally block
		// undoes the count even if getServer() or the native call throws.
		this.incrementContext();
		try {
			result = MPIJNI.ping(getServer());
		} finally {
			this.decrementContext();
		}

		return result;
	}

	@Override
	public byte[] pingDB() {
		byte[] result = null;
		this.incrementContext();
		try {
			result = MPIJNI.pingDB(getServer());
		} finally {
			this.decrementContext();
		}

		return result;
	}

	@Override
	public byte[] getDDL() {
		return getDDL(0l);
	}

	@Override
	public byte[] getDDL(long context) {
		byte[] result = null;
		this.incrementContext();
		try {
			result = MPIJNI.getDDLMessage(getServer(), context);
		} finally {
			this.decrementContext();
		}

		return result;
	}

	/**
	 * These context-pointer delegates call MPIJNI directly and never touch the context counters;
	 * only getDvdInfo and encodeServerMsg wait for the server, through getServer().
	 */
	@Override
	public boolean applyPostIxnCvw(long ctxP, long retMsg, String cvwName) {
		return MPIJNI.applyPostIxnCvw(ctxP, retMsg, cvwName);
	}

	@Override
	public AuthData authorizeUser(long ctxP, String usrLogin, String[] usrGroups) {
		AuthData authData = null;
		UsrHead usrHead = null;
		Set<GrpHead> grpHeads = null;

		// A null login throws NullPointerException here. persistAuthData receives the trimmed
		// login but the untrimmed group array.
		usrLogin = usrLogin.trim();

		usrHead = m_metadataCache.getUsrHeadForUsrLogin(usrLogin);
		// An unknown user has the login and all groups persisted together, then the cache is
		// reloaded and the interaction dictionary is flagged dirty.
		if (usrHead == null) {
			authData = m_engineAuthPersistenceLogic.persistAuthData(usrLogin,
					usrGroups, m_metadataCache, this, ctxP);

			m_metadataCache.refresh();
			setIxnDicDirty(ctxP);
		} else {
			grpHeads = new HashSet<GrpHead>();
			GrpHead grpHead = null;

			// With a known user and null groups, grpHeads stays empty and the native call gets a
			// zero-length array.
			if (usrGroups != null) {
				for (String usrGroup : usrGroups) {
					usrGroup = usrGroup.trim();

					grpHead = m_metadataCache.getGrpHeadForGrpName(usrGroup);
					// The first group missing from the cache triggers the same persist-and-refresh
					// path for the whole list and ends the loop; heads gathered so far are
					// replaced below.
					if (grpHead == null) {
						authData = m_engineAuthPersistenceLogic
								.persistAuthData(usrLogin, usrGroups,
										m_metadataCache, this, ctxP);

						m_metadataCache.refresh();
						setIxnDicDirty(ctxP);
						break;
					}
					grpHeads.add(grpHead);
				}
			}
		}
		// authData is non-null only when something was persisted, and in that case its heads
		// replace the cached ones.
		if (authData == null) {
			authData = new EngineAuthData(usrHead, grpHeads);
		} else {
			usrHead = authData.getUsrHead();
			grpHeads = authData.getGrpHeads();
		}

		int i = 0;
		// Record numbers follow the set's iteration order, so two known groups give a two-element
		// array.
		int[] grpRecnos = new int[grpHeads.size()];
		for (GrpHead grpHead : grpHeads) {
			grpRecnos[i] = grpHead.getGrpRecno();
			i++;
		}

		MPIJNI.ixnAuthorizeUser(ctxP, usrHead.getUsrLogin(), grpRecnos);

		return authData;
	}

	@Override
	public boolean checkIxnInfo(long ctxP) {
		return MPIJNI.checkIxnInfo(ctxP);
	}

	@Override
	public void envStatUpdate(long ctxP, long numTicks) {
		MPIJNI.envStatUpdate(ctxP, numTicks);
	}

	@Override
	public void ixnLogInfo(long ctxP) {
		MPIJNI.ixnLogInfo(ctxP);
	}

	@Override
	public void updateIxnDicVernoFromCtx(long ctxP) {
		MPIJNI.updateIxnDicVernoFromCtx(ctxP);
	}

	@Override
	public boolean getDicDirty(long ctxP) {
		return MPIJNI.getDicDirty(ctxP);
	}

	@Override
	public void setDicDirty(long ctxP, boolean dirty) {
		MPIJNI.setDicDirty(ctxP, dirty);
	}

	@Override
	public void setIxnDicDirty(long ctxP) {
		MPIJNI.setIxnDicDirty(ctxP);
	}

	@Override
	public long getNextSeqNum(long ctxP, String seqName) {
		return MPIJNI.getNextSeqNum(ctxP, seqName);
	}

	@Override
	public int getIxnErrCode(long ctxP) {
		return MPIJNI.getIxnErrCode(ctxP);
	}

	@Override
	public byte[] getMsgBytes(long msgP) {
		return MPIJNI.getMsgBytes(msgP);
	}

	@Override
	public boolean setMsgBytes(long msgP, byte[] byteArray) {
		return MPIJNI.setMsgBytes(msgP, byteArray);
	}

	@Override
	public boolean decodeClientMsg(long ctxP, long msgP) {
		return MPIJNI.decodeClientMsg(ctxP, msgP);
	}

	public Object[] getDvdInfo(long[] memRecnos, boolean reBktOnly,
			boolean dbUpdate) {
		return MPIJNI.getDvdInfo(getServer(), memRecnos, reBktOnly, dbUpdate);
	}

	@Override
	public String getIxnCode(long ctxP) {
		return MPIJNI.getIxnCode(ctxP);
	}

	@Override
	public boolean isHandlerCvw(long ctxP) {
		return MPIJNI.isHandlerCvw(ctxP);
	}

	@Override
	public boolean encodeServerMsg(long ctxP, long retMsgP) {
		return MPIJNI.encodeServerMsg(getServer(), ctxP, retMsgP);
	}

	@Override
	public boolean executePreHandler(long ctxP, long msgP) {
		return MPIJNI.executePreHandler(ctxP, msgP);
	}

	@Override
	public boolean executeMessage(long ctxP) {
		return MPIJNI.executeMessage(ctxP);
	}

	@Override
	public boolean executePostHandler(long ctxP, long msgP, long retMsgP) {
		return MPIJNI.executePostHandler(ctxP, msgP, retMsgP);
	}

	@Override
	public byte[] execute(String usrLogin, String[] usrGroups, byte[] byteArray) {
		Context context = null;
		EngineLogicIxnSvcImpl ixnSvc = null;
		EngineLogic logic = null;
		byte[] result = null;

		// This blocks until the server is started, before the counter is incremented.
		long srvP = getServer();
		long msgP = 0L;
		long retMsgP = 0L;
		long ctxP = 0L;

		this.incrementContext();

		try {
			if (log.isTraceEnabled()) {
				log.trace("execute ixn, start");
			}

			// Obtain the context used to process this message

			ctxP = MPIJNI.getCtx(srvP);
			// With no free context the caller gets an empty array; the finally block still runs,
			// but its assignment to result cannot replace a value already being returned.
			if (ctxP == 0L) {
				log.fatal("Server panic! Unable to get an engine context.");
				return new byte[0];
			}

			// Allocate a message as a container for the return message

			retMsgP = MPIJNI.initMsg();
			if (retMsgP == 0L) {
				log.fatal("Server panic! Unable to allocate resource for return message.");
				return new byte[0];
			}

			// Pre-process the client message

			usrLogin = usrLogin.trim();

			context = new EngineContext(usrLogin, usrGroups, this, ctxP);
			ixnSvc = new EngineLogicIxnSvcImpl(context);

			// Perform the initial decode in order to set the basic ixn content

			ixnSvc.decodeClientIxn(byteArray, false);

			// The login in the message must match the caller's trimmed login ignoring case
			// ("Admin" against "admin " passes); otherwise error 8717 reports both. The caller's
			// value then overrides the message's.
			if (!ixnSvc.getUsrLogin().trim().equalsIgnoreCase(usrLogin)) {
				throw new EngineLogicException(ixnSvc.getLocale(),
						ErrCode.EINVAL,
						8717,
						new Object[] { usrLogin, ixnSvc.getUsrLogin() });
			}

			ixnSvc.setUsrLogin(usrLogin);
			ixnSvc.setUsrGroups(usrGroups);

			// The request bytes are copied into a second native message, version-checked and fully
			// decoded; the earlier decodeClientIxn pass only set the basic content.
			msgP = MPIJNI.initMsg();
			if (msgP == 0L) {
				throw new EngineLogicException(ixnSvc.getLocale(),
						ErrCode.ENOMEM, 1090, new Object[] {});
			}

			if (!MPIJNI.setMsgBytes(msgP, byteArray)) {
				throw new EngineLogicException(ixnSvc.getLocale(),
						ErrCode.EINTERNAL,
						23,
						new Object[] {});
			}

			if (!MPIJNI.checkVersionNumber(ctxP, msgP)) {
				throw new EngineLogicException();
			}

			ixnSvc.setMsgP(msgP);
			ixnSvc.setRetMsgP(retMsgP);
			ixnSvc.setCache(m_metadataCache);

			if (!MPIJNI.decodeClientMsg(ctxP, msgP)) {
				throw new EngineLogicException(ixnSvc.getLocale(),
						ErrCode.EINTERNAL,
						8013,
						new Object[] {});
			}

			// The head is found by the interaction type's string form and attached before
			// authorizeUser() runs.
			IxnHead ixnHead = ixnSvc.getCache().getIxnHead(
					ixnSvc.getIxnType().toString());

			ixnSvc.setIxnHead(ixnHead);

			// Perform authorization checks

			ixnSvc.authorizeUser();

			if (!MPIJNI.envUpdCtx(ctxP)) {
				throw new EngineLogicException(ixnSvc.getLocale(),
						ErrCode.EINTERNAL,
						1203, new Object[] {});
			}

			// Select and retrieve the EngineLogic instance to process this
			// interaction.

			logic = m_engineManager.getEngineLogic(ixnSvc);

			// The reply is marked native only when the delegate type is NATIVE.
			MPIJNI.setMsgNative(retMsgP,
					(ixnSvc.getDelegateIxnType() == IxnType.NATIVE));

			if (log.isDebugEnabled()) {
				log.debug("execute ixnType [" + ixnSvc.getIxnType() + "]");
			}

			long start = 0;
			boolean isTimerEnabled = logic.isTimerEnabled();
			// Timing starts only when the logic enables it, and the finally block logs even if
			// execution throws; 1500 ms is written as "elapsed=1.5 seconds".
			if (isTimerEnabled) {
				start = System.currentTimeMillis();
			}

			try {
				m_engineLogicExecutor.execute(logic, ixnSvc);
			} finally {
				if (isTimerEnabled) {
					Object data = ixnSvc.getTimerData();

					double time = ((double) (System.currentTimeMillis() - start)) / 1000d;
					StringBuilder sb = new StringBuilder();
					sb.append("IXN=").append(ixnSvc.getIxnType()).append(", ");
					sb.append("USR=").append(ixnSvc.getUsrLogin());

					if (data != null) {
						sb.append(", ").append(data);
					}

					sb.append(", elapsed=").append(time).append(" seconds.");

					TimerLog.timer(sb.toString());
				}
			}

			// A dirty dictionary or a DICPUT interaction forces a context update and a cache
			// reload. The context-level dirty flag is first handed to the interaction and then
			// cleared.
			if (MPIJNI.getDicDirty(ctxP)
					|| ixnSvc.getIxnType() == IxnType.DICPUT) {

				if (MPIJNI.getDicDirty(ctxP)) {
					MPIJNI.setIxnDicDirty(ctxP);
					MPIJNI.setDicDirty(ctxP, false);
				}

				if (!MPIJNI.envUpdCtx(ctxP)) {
					throw new EngineLogicException(ixnSvc.getLocale(),
							ErrCode.EINTERNAL,
							1203,
							new Object[] {});
				}

				ixnSvc.getCache().refresh();
			}
		} catch (Throwable t) {
			// Errors are recorded on the interaction through setIxnError; only the
			// non-EngineLogicException branches below log them.
			if (t instanceof EngineLogicException) {
				// Record the error on the interaction without logging it

				EngineLogicException ele = (EngineLogicException) t;
				MPIJNI.setIxnError(ctxP, ele.getErrCode(), ele.getSmtCode(),
						ele.getSmtMessage());
			} else {

				// Attempt to isolate and handle any PersistenceExceptions
				// that may have occurred during the commit or rollback
				// of the database transaction

				PersistenceException pe = ExceptionFactory
						.findExceptionTypeInStack(PersistenceException.class, t);
				// The cause chain of t is searched for a PersistenceException.
				if (pe != null) {
					log.error(
							"Persistence exception during transaction commit or rollback",
							pe);

					// Before any logic is selected, database error 8003 is recorded. Afterwards
					// the logic handles the exception itself, and only an EngineLogicException it
					// throws is recorded here.
					if (logic == null) {
						MPIJNI.setIxnError(ctxP, ErrCode.EODBC.toInt(),
								8003, pe.getMessage());
					} else {
						try {
							logic.handleCommitException(pe, ixnSvc.getLocale());
						} catch (EngineLogicException ele) {
							MPIJNI.setIxnError(ctxP, ele.getErrCode(),
									ele.getSmtCode(), ele.getSmtMessage());
						}
					}
				} else {
					log.error(
							"Exception during transaction commit or rollback",
							t);
					MPIJNI.setIxnError(ctxP, ErrCode.EINTERNAL.toInt(),
							8004, t.getMessage());
				}
			}

			// Each failure path ends by encoding the recorded error into the reply message.
			MPIJNI.encodeServerMsg(srvP, ctxP, retMsgP);
		} finally {
			// Reply bytes are copied out before retMsgP is destroyed below. Cleanup then
			// disconnects the context, frees the messages, returns the native context and lowers
			// the counter, skipping pointers still at 0.
			MPIJNI.setIxnSndSizeFromMsg(ctxP, retMsgP);

			result = MPIJNI.getMsgBytes(retMsgP);

			if (context != null) {
				context.disconnect();
			}

			if (msgP != 0L) {
				MPIJNI.destroyMsg(msgP);
			}
			if (retMsgP != 0L) {
				MPIJNI.destroyMsg(retMsgP);
			}

			if (ctxP != 0L) {
				MPIJNI.returnCtx(ctxP);
			}

			this.decrementContext();
		}

		if (log.isTraceEnabled()) {
			log.trace("execute ixn, end");
		}

		return result;
	}

	@Override
	public long getServer() {
		try {
			synchronized (this) {
				// wait() loops until start() publishes a non-zero handle and calls notifyAll(). An
				// interrupt is re-asserted on the thread and rethrown unchecked.
				while (!isStarted()) {
					wait();
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}
		return m_server.get();
	}

	@Override
	public Context getContext(String usrLogin, String[] usrGroups) {
		// Unlike the context execute() creates, this one is built without a native context
		// pointer.
		return new EngineContext(usrLogin, usrGroups, this);
	}

	@Override
	public Context getAdminUserContext() {
		// Uses the user with record number 1 and the group with record number 1.
		return this.getContext(
				m_metadataCache.getUsrHeadForUsrRecno(1).getUsrLogin(),
				new String[] { m_metadataCache.getGrpHeadForGrpRecno(1)
						.getGrpName() });
	}

	@Override
	public int getContextPoolSize() {
		return m_contextPoolSize;
	}

	@Override
	public int getMaxContexts() {
		return m_maxContexts;
	}

	@Override
	public int getCurrentContexts() {
		return m_currentContexts;
	}

	/**
	 * Three overlapping calls give current 3 and max 3; after they finish, current returns to 0
	 * while max stays 3.
	 */
	private synchronized void incrementContext() {
		m_currentContexts++;
		if (m_currentContexts > m_maxContexts) {
			m_maxContexts = m_currentContexts;
		}
	}

	private synchronized void decrementContext() {
		m_currentContexts--;
	}

}
