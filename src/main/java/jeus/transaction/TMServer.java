/*
 * Runs the server-side transaction manager as static state: init configures the network link,
 * names this manager through a TMInfo from the link, starts the recovery log and launches recovery
 * on its own thread. Transaction work flows through create for new root transactions and
 * processPropagation for contexts arriving from other managers, and both wait on the log manager
 * until recovery has ended. Coordinators and the thread-to-transaction association live in
 * ThreadContexts, and most query methods delegate to logManager, so init must run before them.
 * Local resources whose commit or rollback failed are queued and retried by a daemon thread until
 * each reaches a decision.
 */
package jeus.transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.xa.Xid;

import jeus.connector.ManagedConnectionHandler;
import jeus.descriptor.jeusserver.TransactionManagerDescriptor;
import jeus.management.j2ee.J2EEServer;
import jeus.management.j2ee.JTAResource;
import jeus.management.j2ee.transaction.ReferenceInfo;
import jeus.server.enginecontainer.EngineContainer;
import jeus.transaction.comm.TMLinkManager;
import jeus.transaction.info.IncompletedTransactionInfo;
import jeus.transaction.info.TransactionInfo;
import jeus.transaction.info.XAResourceInfo;
import jeus.transaction.logging.HowlLogManager;
import jeus.transaction.logging.IncompletedTx;
import jeus.transaction.logging.LogManager;
import jeus.transaction.logging.NullLogManager;
import jeus.transaction.logging.XAResourceFactory;
import jeus.transaction.logging.XidInfo;
import jeus.transaction.resources.LocalResource;
import jeus.transaction.root.RootCoordinator;
import jeus.transaction.sub.RootCoordinatorDelegate;
import jeus.transaction.sub.SubCoordinator;
import jeus.util.ByteUtil;
import jeus.util.ErrorMsgManager;
import java.util.concurrent.atomic.AtomicLong;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;
import jeus.util.message.JeusMessage_TM3;
import jeus.util.properties.JeusNetPropertyValues;
import jeus.util.properties.JeusPropertyValues;
import jeus.util.properties.JeusTMProperties;
import jeus.util.properties.JeusTMPropertyValues;

public final class TMServer {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction");
	
	private static final String _CLASS_NAME = "TMServer";
	
	/**
	 * Set by init and used to build RootCoordinatorDelegate instances for transactions whose root
	 * lives in another manager; shutdown unexports it.
	 */
	public static TMLinkManager linkManager;
	
	/** TM port number */
	private static int port;
	
	/**
	 * JEUS meaning the container id.
	 * If negative, the id is not defined.
	 */
	private static int conId = -1;
	
	/** TMServer's socket identifier */
	private static TMInfo tmServer;
	
	/** Log manager */
	private static LogManager logManager;
	
	/**
	 * BQ basic structure:
	 * BQ_MAGIC followed by tmServer's TMInfo bytes.
	 */
	public static byte[] bqbase;
	
	/**
	 * Set only at the end of a successful init and cleared by shutdown, so a failed init leaves it
	 * false and init can be called again.
	 */
	private static boolean initialized;
	
	/**
	 * Source of local transaction ids handed to new root transactions; getAndIncrement makes the
	 * first id 0, and the counter is never reset by shutdown or a second init.
	 */
	private static final AtomicLong localHandlerIDs = new AtomicLong(0);
	/**
	 * Volatile so that the flag written by suspend or init is seen by threads reading isSuspend
	 * without locking.
	 */
	private static volatile boolean isSuspend;

	// static information for Context convert
	private static final byte[] BQ_MAGIC = ByteUtil.convertToByte(-1416153395);
	/**
	 * One leading byte of every branch qualifier holds the sequence number passed to makeBQ,
	 * before the magic bytes.
	 */
	private static final int BQ_SEQ_SIZE = 1;
    /**
     * Offset of that sequence byte; the magic begins right after it, which isJeusBQ relies on.
     */
    public static final int BQ_SEQ_INDEX = 0;
	/** this is the length of the BQ byte[] before GlobalTransactionId. */
	private static int BQ_PRE_GTID_LENGTH;

	static {
		// Runs once at class load, before any init call, so TMConfig is prepared before
		// configure(desc) applies the descriptor.
		TMConfig.initialize();
	}

	/**
	 * Synchronized together with shutdown so the two cannot interleave; a second call after
	 * success returns at once. Any failure inside the try is wrapped in a TMException with message
	 * 5411, and the link is unexported if it had already been started.
	 */
	public static synchronized void init(final TransactionManagerDescriptor desc, boolean isServerVM) throws TMException {
		if (initialized)
			return;

		// Each successful start begins unsuspended, even if suspend was called before a shutdown.
		isSuspend = false;

		if (logger.isLoggable(JeusMessage_TM3._5401_LEVEL)) {
			logger.logp(JeusMessage_TM3._5401_LEVEL, _CLASS_NAME, "init",
                JeusMessage_TM3._5401);
		}

		//--- read environments
		TMConfig.configure(desc);
		// Marks this JVM as hosting a server transaction manager rather than a client one.
		JeusTMPropertyValues.isClientTM = false;
		boolean linkStarted = false;
		try {
			// The raw bytes of the local address are passed to the link manager and become part of
			// this manager's TMInfo.
			final byte[] ipaddr = JeusNetPropertyValues.getLocalInetAddress().getAddress();
			if (logger.isLoggable(JeusMessage_TM3._5415_LEVEL)) {
				logger.logp(JeusMessage_TM3._5415_LEVEL, _CLASS_NAME, "getEnvironments",
                    JeusMessage_TM3._5415, Utility.getDump(ipaddr));
			}

			// With category 0 the port comes only from the jeus.tm.port system property and stays
			// at its earlier value (0 on first use) if it is unset; otherwise the engine container
			// supplies both the base port and the container id, which is otherwise left at -1. A
			// non-numeric property value throws NumberFormatException, which becomes the
			// TMException below.
			if (JeusPropertyValues.JEUS_CATEGORY == 0) {
				final String s = System.getProperty("jeus.tm.port");
				if (s != null) {
					port = Integer.valueOf(s).intValue();
					if (logger.isLoggable(JeusMessage_TM3._5416_LEVEL)) {
						logger.logp(JeusMessage_TM3._5416_LEVEL, _CLASS_NAME, "getEnvironments",
                        JeusMessage_TM3._5416, String.valueOf(port));
					}
				}
			} else {
				port = EngineContainer.getBasePort();
				conId = EngineContainer.getContainerID();
				if (logger.isLoggable(JeusMessage_TM3._5557_LEVEL)) {
					logger.logp(JeusMessage_TM3._5557_LEVEL, _CLASS_NAME, "getEnvironments",
                    JeusMessage_TM3._5557, String.valueOf(port));
				}
			}

			//--- initialize
			linkManager = new TMLinkManager(TMConfig.nonBlocking, isServerVM);
			//  compute start time
			final long originalStartTime = System.currentTimeMillis();
            // The remainder keeps the start time within int range; for example 1700000000123 %
            // 2147483647 is 1357680806, and this value is handed to the link manager as part of
            // this manager's identity.
            final int starttime = (int) (originalStartTime % Integer.MAX_VALUE);
            // Each pool setting comes from the descriptor when one is given and from
            // JeusTMProperties otherwise.
            int tmMin = desc != null?desc.getTMMin():JeusTMProperties.tmMin;
            int tmMax = desc != null?desc.getTMMax():JeusTMProperties.tmMax;
            long tmResizingPeriod = desc != null?desc.getTMResizingPeriod():JeusTMProperties.tmResizingPeriod;
            int tmCapacity = desc != null?desc.getTMCapacity():JeusTMProperties.tmCapacity;

            // Thread contexts are sized before the link starts, so incoming requests find their
            // coordinator tables ready.
            ThreadContexts.initContexts(tmCapacity);

            createJTAResource();
			
			if (logger.isLoggable(JeusMessage_TM3._5404_LEVEL)) {
				logger.logp(JeusMessage_TM3._5404_LEVEL, _CLASS_NAME, "init",
                JeusMessage_TM3._5404);
			}
			// The link manager may choose a different port than requested, so the returned port
			// replaces the configured one.
			port = linkManager.init(ipaddr, port, starttime, conId,
					tmMin, tmMax, tmResizingPeriod);
			// Recorded so the catch block only unexports a link that was actually started.
			linkStarted = true;
			// The TMInfo must be known before the log manager, IncompletedTx and the branch
			// qualifier base are built, because each embeds or refers to it.
			tmServer = linkManager.getMyInfo();
			IncompletedTx.setTMInfo(tmServer);

			if (logger.isLoggable(JeusMessage_TM3._5405_LEVEL)) {
				logger.logp(JeusMessage_TM3._5405_LEVEL, _CLASS_NAME, "init",
                JeusMessage_TM3._5405);
			}
			// With NO_LOGGING set, a NullLogManager replaces the HOWL recovery log; without a
			// descriptor the HOWL manager gets a null recovery-log descriptor.
			if (JeusTMProperties.NO_LOGGING) {
				logManager = new NullLogManager();
			} else {
				logManager = new HowlLogManager(desc != null?desc.getRecoveryLogDesc():null);
			}

			// The base is sized as 4 bytes for the magic plus the TMInfo bytes, with the TMInfo
			// written right after the magic.
			bqbase = new byte[4 + tmServer.getByteLength()];
			System.arraycopy(BQ_MAGIC, 0, bqbase, 0, BQ_MAGIC.length);
			tmServer.toBytes(bqbase, BQ_MAGIC.length);
			// Worked example: with a 10-byte TMInfo, bqbase is 14 bytes and BQ_PRE_GTID_LENGTH is
			// 1 + 14 = 15, so makeBQ writes the GTID starting at offset 15.
			BQ_PRE_GTID_LENGTH = BQ_SEQ_SIZE + bqbase.length;

			if (logger.isLoggable(JeusMessage_TM3._5408_LEVEL)) {
				logger.logp(JeusMessage_TM3._5408_LEVEL, _CLASS_NAME, "init",
                JeusMessage_TM3._5408);
			}
			// The log is started with the full millisecond start time, not the truncated int given
			// to the link manager.
			logManager.start(tmServer, originalStartTime);

			ContextSenderReceiver.setContextSenderReceiver(new ServerContextSenderReceiver());

			if (logger.isLoggable(JeusMessage_TM3._5409_LEVEL)) {
				logger.logp(JeusMessage_TM3._5409_LEVEL, _CLASS_NAME, "init",
                JeusMessage_TM3._5409);
			}

			// do recovery asynchronously
			final Thread t = new RecoveryThread();
			// Recovery runs in the background so init can return; create and processPropagation
			// block in checkForRecoveryEnd until it finishes.
			t.start();
			if (logger.isLoggable(JeusMessage_TM3._5410_LEVEL)) {
				logger.logp(JeusMessage_TM3._5410_LEVEL, _CLASS_NAME, "init",
                JeusMessage_TM3._5410);
			}
			// Only reached when every step above succeeded.
			initialized = true;
		} catch (final Throwable ex) {
			// Errors from unexport are swallowed so the original failure is the one reported.
			if (linkStarted) {
				try {
					linkManager.unexport();
				} catch (final Throwable unexportEx) {
					// the original failure is reported below
				}
			}
			throw new TMException(JeusMessage_TM3._5411, ex);
		}

		if (logger.isLoggable(JeusMessage_TM3._5412_LEVEL)) {
			logger.logp(JeusMessage_TM3._5412_LEVEL, _CLASS_NAME, "init",
                JeusMessage_TM3._5412, tmServer);
		}
	}

	/**
	 * Builds a branch qualifier laid out as the sequence byte, then bqbase (magic and TMInfo),
	 * then the GTID bytes. It needs bqbase and BQ_PRE_GTID_LENGTH, which init fills in.
	 */
	static byte[] makeBQ(final GTID gtid, final byte seq) {
		final byte[] bq = new byte[BQ_PRE_GTID_LENGTH + gtid.getByteLength()];
		bq[BQ_SEQ_INDEX] = seq;
		System.arraycopy(bqbase, 0, bq, BQ_SEQ_SIZE, bqbase.length);
		gtid.toBytes(bq, BQ_PRE_GTID_LENGTH);
		return bq;
	}

    /**
     * Registers a JTA resource MBean under the container's name with the server MBean as parent
     * and hands it to the statistics provider; returns null and registers nothing when no server
     * MBean exists.
     */
    private static ObjectName createJTAResource() throws InstanceAlreadyExistsException {
        final J2EEServer parent = EngineContainer.serverMBean;
        if(parent != null) {
            final JTAResource resource = JTAResource.createMBean(EngineContainer.containerName, parent.getObjectName());
            JTAStatisticsProvider.update(resource);
            return resource.getObjectName();
        }
        return null;
    }

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Returns once the recovery started by init has ended.
	 */
	public static void waitForRecovery() {
		// Tolerates a null log manager, returning at once if init never got that far.
		if (logManager != null)
			logManager.checkForRecoveryEnd();
	}

	/**
	 * Needs logManager to have been set by init or setLogManager.
	 */
	public static boolean inRecovery() {
		return logManager.inRecovery();
	}

	/**
	 * Closes the log before unexporting the link; a failure while closing is only logged, so the
	 * link is still unexported. The flag is cleared in finally, so even a failed shutdown lets
	 * init run again.
	 */
	public static synchronized void shutdown() {
		if (!initialized)
			return;

		if (logger.isLoggable(JeusMessage_TM3._5445_LEVEL)) {
			logger.logp(JeusMessage_TM3._5445_LEVEL, _CLASS_NAME, "shutdown",
                JeusMessage_TM3._5445);
		}
		try {
			if (logger.isLoggable(JeusMessage_TM3._5447_LEVEL)) {
				logger.logp(JeusMessage_TM3._5447_LEVEL, _CLASS_NAME, "shutdown",
                JeusMessage_TM3._5447);
			}
			try {
				logManager.close();
			} catch (final Throwable ex) {
				if (logger.isLoggable(JeusMessage_TM3._5449_LEVEL)) {
					logger.logp(JeusMessage_TM3._5449_LEVEL, _CLASS_NAME, "shutdown",
	                JeusMessage_TM3._5449, ex);
				}
			}
			if (logger.isLoggable(JeusMessage_TM3._5446_LEVEL)) {
				logger.logp(JeusMessage_TM3._5446_LEVEL, _CLASS_NAME, "shutdown",
                JeusMessage_TM3._5446);
			}
			linkManager.unexport();
			if (logger.isLoggable(JeusMessage_TM3._5448_LEVEL)) {
				logger.logp(JeusMessage_TM3._5448_LEVEL, _CLASS_NAME, "shutdown",
                JeusMessage_TM3._5448);
			}
		} catch (final Throwable ex) {
			if (logger.isLoggable(JeusMessage_TM3._5449_LEVEL)) {
				logger.logp(JeusMessage_TM3._5449_LEVEL, _CLASS_NAME, "shutdown",
                JeusMessage_TM3._5449, ex);
			}
		} finally {
			initialized = false;
		}
		if (logger.isLoggable(JeusMessage_TM3._5450_LEVEL)) {
			logger.logp(JeusMessage_TM3._5450_LEVEL, _CLASS_NAME, "shutdown",
                JeusMessage_TM3._5450);
		}
	}

	public static void resyncXAResources(final Map dslist) {
		logManager.resyncXAResources(dslist);
	}

	/**
	 * Handles a context that names no transaction: the thread's current association is dropped and
	 * a fresh root transaction is started in its place.
	 */
	static void unspecifiedContextPropagated(final byte[] ctx) throws TMNotAvailableException {
		if (logger.isLoggable(Level.FINE)) {
			if (logger.isLoggable(JeusMessage_TM3._5506_LEVEL)) {
				logger.logp(JeusMessage_TM3._5506_LEVEL, _CLASS_NAME, "unspecifiedContextPropagated",
                JeusMessage_TM3._5506);
			}
			if (logger.isLoggable(JeusMessage_TM3._5556_LEVEL)) {
				logger.logp(JeusMessage_TM3._5556_LEVEL, _CLASS_NAME, "unspecifiedContextPropagated",
                JeusMessage_TM3._5556, Thread.currentThread());
			}
		}
		// Dropping the association first is required, because create refuses to start while a
		// valid GTID is associated with the thread.
		ThreadContexts.dissociateTransactionID();
		
		// use 4 bytes to read int timeout
		final int time = ByteUtil.convertToInt(ctx, BQ_SEQ_SIZE);
		// The timeout is the int read from the four bytes after the sequence byte, widened to
		// long. A NotSupportedException, thrown when the thread has local transactions running, is
		// logged and the thread is left with no transaction.
		try {
			// create will associate itself with thread
			create(time);
		} catch (final NotSupportedException e) {
			if (logger.isLoggable(JeusMessage_TM3._5507_LEVEL)) {
				logger.logp(JeusMessage_TM3._5507_LEVEL, _CLASS_NAME, "unspecifiedContextPropagated",
                JeusMessage_TM3._5507, e);
			}
		}
	}

	/**
	 * Starts a root transaction with no external Xid.
	 */
	static Coordinator create(final long timeout) throws NotSupportedException, TMNotAvailableException {
		return create(null, timeout);
	}

	/**
	 * Precondition checks run in order: wait for recovery, reject when a local transaction is
	 * running on this thread, reject when a valid global transaction is already associated. An
	 * associated GTID that isInvalid does not block creation.
	 */
	static Coordinator create(final Xid xid, final long timeout)
			throws NotSupportedException, TMNotAvailableException {
		if (logger.isLoggable(JeusMessage_TM3._5508_LEVEL)) {
			logger.logp(JeusMessage_TM3._5508_LEVEL, _CLASS_NAME, "create",
                JeusMessage_TM3._5508, String.valueOf(timeout));
		}

		// confirm recovery end 
		logManager.checkForRecoveryEnd();

		// already running a local transaction?
		if (ThreadContexts.getOnGoingLocalTxNum() != 0) {
			if (logger.isLoggable(JeusMessage_TM3._5510_LEVEL)) {
				logger.logp(JeusMessage_TM3._5510_LEVEL, _CLASS_NAME, "create",
					JeusMessage_TM3._5510);
			}

			throw new NotSupportedException(ErrorMsgManager.getLocalizedString(
					JeusMessage_TM3._5510));
		}


		// already transacting?
		GTID gtid = ThreadContexts.getAssociatedTransactionID();
		if (gtid != null && !gtid.isInvalid()) {
			// already inside a global transaction; nested transactions are not supported
			if (logger.isLoggable(JeusMessage_TM3._5511_LEVEL)) {
				logger.logp(JeusMessage_TM3._5511_LEVEL, _CLASS_NAME, "create",
					JeusMessage_TM3._5511);
			}
			throw new NotSupportedException(ErrorMsgManager.getLocalizedString(
					JeusMessage_TM3._5511));
		}
		// create a new transaction, increase the local transaction handler id
		final long ltid = localHandlerIDs.getAndIncrement();
		// The GTID combines this manager's TMInfo, the new local id and the optional external Xid,
		// and is marked local because its root is here.
		gtid = new GTID(tmServer, ltid, xid);
		gtid.setLocal();

		// make root coordinator (not yet associated with thread)
		final Coordinator coord = new RootCoordinator(gtid, logManager, timeout);
		// The coordinator is stored under its local id before the thread is associated, so lookups
		// by id succeed as soon as the association exists.
		ThreadContexts.putCoordinator(ltid, coord);
		// associate transaction id with the current thread
		if (logger.isLoggable(JeusMessage_TM3._5555_LEVEL)) {
			logger.logp(JeusMessage_TM3._5555_LEVEL, _CLASS_NAME, "create",
                JeusMessage_TM3._5555, new Object[]{gtid, Thread.currentThread()});
		}
		ThreadContexts.associateTransactionID(gtid);

		if (logger.isLoggable(JeusMessage_TM3._5512_LEVEL)) {
			logger.logp(JeusMessage_TM3._5512_LEVEL, _CLASS_NAME, "create",
                JeusMessage_TM3._5512);
		}

		// Counted as active only after the coordinator is registered and associated.
		JTAStatisticsProvider.incrementActiveCount();

		return coord;
	}

	static boolean contextPropagated(final PropagationContext ctx) throws TMNotAvailableException {
		final long timeout = ctx.getTimeout();
		final GTID gtid = ctx.getGTID();

		return processPropagation(gtid, timeout);
	}

	/**
	 * Binds the calling thread to a transaction received from elsewhere. The result tells the
	 * caller whether registration must be checked: always false when the root is this manager,
	 * otherwise the subordinate coordinator's isRegCheckRequired.
	 */
	public static boolean processPropagation(final GTID gtid, final long timeout) throws TMNotAvailableException {
		if (logger.isLoggable(JeusMessage_TM3._5513_LEVEL)) {
			logger.logp(JeusMessage_TM3._5513_LEVEL, _CLASS_NAME, "contextPropagated",
                JeusMessage_TM3._5513, new Object[]{gtid, new Long(timeout)});
		}
		// Propagated work also waits for recovery, so it never meets coordinators that are still
		// being restored.
		logManager.checkForRecoveryEnd();

		final boolean result;
		// A GTID carrying this manager's own TMInfo belongs to a root coordinator here, so only
		// the thread association is needed and no subordinate is created.
		if (gtid.getTMInfo().equals(tmServer)) {
			// there are several cases
			// 1. if this is a local coordinator then just associate the thread with it
			// 2. if it is not a local coordinator the locally, the remote coordinator must have rolledback the transaction,
			//    so in this case, this association is ineffective.
			//  and besides if sub-transaction is using local-optimization, it must be dealt by isLocal attribute
			if (logger.isLoggable(JeusMessage_TM3._5515_LEVEL)) {
				logger.logp(JeusMessage_TM3._5515_LEVEL, _CLASS_NAME, "contextPropagated",
                JeusMessage_TM3._5515, gtid);
			}
			gtid.setLocal();
			if (logger.isLoggable(JeusMessage_TM3._5555_LEVEL)) {
				logger.logp(JeusMessage_TM3._5555_LEVEL, _CLASS_NAME, "contextPropagated",
                JeusMessage_TM3._5555, new Object[]{gtid, Thread.currentThread()});
			}
			ThreadContexts.associateTransactionID(gtid);
			result = false;
		} else {
			// confirm there is sub-coordinator
			SubCoordinator coord = (SubCoordinator) ThreadContexts
					.getCoordinator(gtid);
			// No subordinate exists yet for this GTID: one is created with a delegate that reaches
			// the remote root through the link manager, stored, and associated with the thread.
			if (coord == null) {
				if (logger.isLoggable(JeusMessage_TM3._5516_LEVEL)) {
					logger.logp(JeusMessage_TM3._5516_LEVEL, _CLASS_NAME, "contextPropagated",
                    JeusMessage_TM3._5516, gtid);
				}
				// make a new subordinate coordinator 
				// (remote creation, but NOT registered yet)
				final RootCoordinatorDelegate root = new RootCoordinatorDelegate(
						gtid.getTMInfo(), gtid.getLTID(), linkManager);
				coord = new SubCoordinator(root, gtid, timeout);
				ThreadContexts.putCoordinator(gtid, coord);
				// associate thread with transaction id
				if (logger.isLoggable(JeusMessage_TM3._5555_LEVEL)) {
					logger.logp(JeusMessage_TM3._5555_LEVEL, _CLASS_NAME, "contextPropagated",
                    JeusMessage_TM3._5555, new Object[]{gtid, Thread.currentThread()});
				}
				ThreadContexts.associateTransactionID(gtid);

				// according to the following switch, it decides register to root now,
				// or register to root upon commit/prepare.
				if (JeusTMProperties.forcedRegister)
				{
					if (logger.isLoggable(JeusMessage_TM3._5517_LEVEL)) {
						logger.logp(JeusMessage_TM3._5517_LEVEL, _CLASS_NAME, "contextPropagated",
                        JeusMessage_TM3._5517, gtid);
					}
					coord.registerToRootCoordinator();
				}
			} else {
				if (logger.isLoggable(JeusMessage_TM3._5518_LEVEL)) {
					logger.logp(JeusMessage_TM3._5518_LEVEL, _CLASS_NAME, "contextPropagated",
                    JeusMessage_TM3._5518, gtid);
				}
				if (logger.isLoggable(JeusMessage_TM3._5555_LEVEL)) {
					logger.logp(JeusMessage_TM3._5555_LEVEL, _CLASS_NAME, "contextPropagated",
                    JeusMessage_TM3._5555, new Object[]{gtid, Thread.currentThread()});
				}
				ThreadContexts.associateTransactionID(gtid);
			}
			// Read from the subordinate in both branches, whether it was just created or already
			// existed.
			result = coord.isRegCheckRequired();
		}
		return result;
	}

	/**
	 * Only removes the thread's association; the coordinator stays stored in ThreadContexts.
	 */
	public static void disconnectContext() {
		if (logger.isLoggable(JeusMessage_TM3._5519_LEVEL)) {
			logger.logp(JeusMessage_TM3._5519_LEVEL, _CLASS_NAME, "disconnectContext",
                JeusMessage_TM3._5519);
		}
		ThreadContexts.dissociateTransactionID();
	}

	public static Vector getLocalCoordinatorList() {
		return ThreadContexts.getLocalCoordinatorList();
	}

	/**
	 * Overloads remove by GTID (subordinates) or by local id (roots), matching the two keys used
	 * by putCoordinator.
	 */
	public static void removeCoordinator(final GTID gtid) {
		ThreadContexts.removeCoordinator(gtid);
	}

	public static void removeCoordinator(final long ltid) {
		ThreadContexts.removeCoordinator(ltid);
	}
	
	public static SubCoordinator getSubCoordinator(final GTID gtid) {
	    return (SubCoordinator) ThreadContexts.getCoordinator(gtid);
	}
	
	public static RootCoordinator getRootCoordinator(final long ltid) {
	    return ThreadContexts.getCoordinator(ltid);
	}

	static void associateThread(final GTID gtid) {
		ThreadContexts.associateTransactionID(gtid);
	}

	/**
	 * Returns the coordinator associated with the calling thread, as ThreadContexts resolves it.
	 */
	public static Coordinator getCoordinator() throws InvalidTransactionException {
		return ThreadContexts.getCurrentCoordinator();
	}

	/**
	 * Returns the coordinator the thread was bound to while removing that binding.
	 */
	static Coordinator dissociateThread() {
		return ThreadContexts.dissociateFromThread();
	}

	/**
	 * Records the XA resource factory in the recovery log under its export name; a failure is
	 * logged and not thrown, and with no log manager yet only a message is written.
	 */
	public static void registerXAResourceReference(final XAResourceFactory factory, final String exportName) {
		if (logManager != null) {
			if (logger.isLoggable(JeusMessage_TM3._5537_LEVEL)) {
				logger.logp(JeusMessage_TM3._5537_LEVEL, _CLASS_NAME, "registerDataSource",
                JeusMessage_TM3._5537, new Object[]{factory, exportName});
			}
			try {
				logManager.logXAResourceReference(exportName, factory);
			} catch (final Exception e) {
				if (logger.isLoggable(JeusMessage_TM3._5817_LEVEL)) {
					logger.logp(JeusMessage_TM3._5817_LEVEL, _CLASS_NAME, "localResourceRetrial",
                    JeusMessage_TM3._5817, factory, e);
				}
			}
		} else {
			if (logger.isLoggable(JeusMessage_TM3._5538_LEVEL)) {
				logger.logp(JeusMessage_TM3._5538_LEVEL, _CLASS_NAME, "registerDataSource",
                JeusMessage_TM3._5538);
			}
		}
	}

	/**
	 * Maps each failed local resource to the phase byte it failed in; the retrial thread and
	 * readers synchronize on this map for multi-step work.
	 */
	private static final Map failedLocalResources = Collections.synchronizedMap(new HashMap());
	/**
	 * How often each queued resource has failed, for the console's list of retried resources.
	 */
	private static final Map failCounts = Collections.synchronizedMap(new HashMap());
	/**
	 * Read and written only while holding the failedLocalResources lock, which keeps at most one
	 * retrial thread started at a time.
	 */
	private static boolean retrialThreadRunning = false;
	/**
	 * Queues a failed resource for retry with the phase it failed in: 0 prepare, 1 commit, 2
	 * rollback, 3 one-phase commit.
	 */
	public static void addFailedLocalResource(final LocalResource localRsc, final byte phase) {
		if (logger.isLoggable(JeusMessage_TM3._5818_LEVEL)) {
			logger.logp(JeusMessage_TM3._5818_LEVEL, _CLASS_NAME, "localResourceRetrial",
            JeusMessage_TM3._5818, localRsc);
		}
		synchronized (failedLocalResources) {
			// A resource already queued is ignored, so its stored phase and its count stay as they
			// were.
			if (failedLocalResources.get(localRsc) == null) {
				failedLocalResources.put(localRsc, new Byte(phase));
				failCounts.put(localRsc, new Integer(1));
				if (logger.isLoggable(JeusMessage_TM3._5820_LEVEL)) {
					logger.logp(JeusMessage_TM3._5820_LEVEL, _CLASS_NAME, "localResourceRetrial",
                    JeusMessage_TM3._5820, new Integer(failedLocalResources.size()));
				}
				// Starts the retrial thread only when none is running; the thread clears this flag
				// under the same lock before exiting, so a later failure starts a new one.
				if (!retrialThreadRunning) {
					if (logger.isLoggable(JeusMessage_TM3._5819_LEVEL)) {
						logger.logp(JeusMessage_TM3._5819_LEVEL, _CLASS_NAME, "localResourceRetrial",
                        JeusMessage_TM3._5819);
					}
					retrialThreadRunning = true;
					final Thread retrialThread = new Thread(
							new LocalResourceRetrialThread(),
							"LocalResource Rertrial");
					// A daemon thread, so it does not keep the JVM alive.
					retrialThread.setDaemon(true);
					retrialThread.start();
				}
			}
		}
	}

	static void enlistLocalTransaction(final ManagedConnectionHandler mch){
		ThreadContexts.associateLocalTransaction(mch);
	}

	static void delistLocalTransaction(final ManagedConnectionHandler mch){
		ThreadContexts.dissociateLocalTransaction(mch);
	}

	/**
	 * Rolls back local transactions pushed on this thread since the caller recorded the stack
	 * height. A null list or a height at or below the recorded one returns without action.
	 */
	static void clearLocalTx(final int recordedStackHeight) throws TMException {
		if (logger.isLoggable(JeusMessage_TM3._5541_LEVEL)) {
			logger.logp(JeusMessage_TM3._5541_LEVEL, _CLASS_NAME, "clearLocalTx",
            JeusMessage_TM3._5541, Thread.currentThread());
		}
		final List list = ThreadContexts.getAssociatedLocalTransactions();
		if (list == null)
			return;
		final int currentHeight = list.size();
		// Worked example: recorded height 2 and current height 5 remove indexes 4, 3 and 2 from
		// the top down, roll back each of the three, then throw, so the caller always learns that
		// leftover local transactions were found.
		if (currentHeight > recordedStackHeight) {
			if (logger.isLoggable(JeusMessage_TM3._5542_LEVEL)) {
				logger.logp(JeusMessage_TM3._5542_LEVEL, _CLASS_NAME, "clearLocalTx",
                JeusMessage_TM3._5542, new Object[]{String.valueOf(currentHeight -
                        recordedStackHeight), Thread.currentThread()});
			}
			// pop them out
			// (do not touch the previous pushed local transactions)
			for (int i = currentHeight - 1; i >= recordedStackHeight; i--) {
				final ManagedConnectionHandler localTx = (ManagedConnectionHandler) list
						.remove(i);
				localTx.rollbackLocalTx();
			}
            // if there are only local transactions, then TM can push/pop the
            // invalid local transactions
            // but in case of mixed local and global transactions, TM should not
            // mingle the bundle and throw an exception.

            throw new TMException(JeusMessage_TM3._5543);
		}
	}

	/**
	 * Runs doRecover once; any error is printed and the thread ends, and init does not wait for
	 * it.
	 */
	private static final class RecoveryThread extends Thread {
		public RecoveryThread() {
            super(TMServer.class.getName() + "$RecoveryThread");
		}

		public final void run() {
			try {
				TMServer.logManager.doRecover();
			} catch (final Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Asks the log for the decision on an incomplete transaction identified by local id and time.
	 */
	public static byte getDecisionForUncompletedTx(final long ltid,
			final int time) {
		return logManager.getDecisionForIncompletedTx(ltid, time);
	}

	public static void setGlobalDecisionForUncompletedExternalTransaction(Xid xid, boolean isCommit) 
	  throws TMException {
		logManager.setGlobalDecisionForIncompletedExternalTransaction(
				xid, isCommit);
	}

	public static int getStartTime() {
		return tmServer.getTime();
	}

    public static Xid[] getIncompleteExternalXids() {
        return logManager.getIncompleteExternalXids();
    }

	public static void forgetIncompleteTx(final Xid xid) throws TMException {
		logManager.forgetIncompleteTx(xid);
	}

    public static ReferenceInfo[] getRecoveredXAResourceInfo() {
		return logManager.getRecoveredXAResourceInfo();
	}

    public static ReferenceInfo[] getCurrentXAResourceInfo() {
        return logManager.getCurrentXAResourceInfo();
    }

    public static void removeXAResourceInfo(final ReferenceInfo ref) {
        logManager.removeRecoveredReferenceInfo(ref, false);
    }
	
	/**
	 * The running transactions of this transaction manager, root and subordinate.
	 */
	public static TransactionInfo[] getTransactionInfos() {
		// Before init, or after shutdown, returns an empty array.
		if (!initialized)
			return new TransactionInfo[0];
		final Vector coords = ThreadContexts.getLocalCoordinatorList();
		// Root coordinators come first in the result, followed by subordinate coordinators.
		coords.addAll(ThreadContexts.getSubCoordinatorList());
		final List infos = new ArrayList();
		for (int i = 0; i < coords.size(); i++)
			infos.add(((Coordinator) coords.elementAt(i)).getTransactionInfo());
		return (TransactionInfo[]) infos.toArray(new TransactionInfo[infos.size()]);
	}

	/**
	 * The transactions whose logged decision some resource has not completed yet.
	 */
	public static IncompletedTransactionInfo[] getIncompletedTransactionInfos() {
		if (!initialized)
			return new IncompletedTransactionInfo[0];
		// Before init, or after shutdown, returns an empty array; otherwise each logged incomplete
		// transaction becomes one info entry carrying its child Xids.
		final IncompletedTx[] txs = logManager.getAllIncompletedTx();
		final IncompletedTransactionInfo[] infos = new IncompletedTransactionInfo[txs.length];
		for (int i = 0; i < txs.length; i++) {
			final List children = txs[i].getChildXids();
			final Xid[] childXids = new Xid[children.size()];
			for (int j = 0; j < childXids.length; j++)
				childXids[j] = ((XidInfo) children.get(j)).getXid();
			// Decision byte 0 reads as commit, 1 as rollback and any other value as undecided.
			final byte decision = txs[i].getDecision();
			infos[i] = new IncompletedTransactionInfo(txs[i].getGTID().getXidFormat(), txs[i].getExternalXid(),
					String.valueOf(txs[i].getGTID().getTMInfo()), txs[i].isRecovered() ? "recovered" : "incomplete",
					decision == 0 ? "commit" : decision == 1 ? "rollback" : "undecided", childXids);
		}
		return infos;
	}

	/**
	 * The resources whose commit or rollback failed and is being retried.
	 */
	public static XAResourceInfo[] getRetryingXAResourceInfos() {
		final List infos = new ArrayList();
		// Held for the whole loop so the phase map and the fail counts are read as one snapshot.
		synchronized (failedLocalResources) {
			for (final Iterator i = failedLocalResources.entrySet().iterator(); i.hasNext();) {
				final Map.Entry entry = (Map.Entry) i.next();
				final LocalResource rsc = (LocalResource) entry.getKey();
				// Phase 0 shows as prepare, 1 as commit, 2 as rollback and any other value as
				// 1-phase commit; the intended outcome is commit for phases 1 and 3 and rollback
				// otherwise.
				final byte phase = ((Byte) entry.getValue()).byteValue();
				final Integer count = (Integer) failCounts.get(rsc);
				// A missing count is shown as 1.
				infos.add(new XAResourceInfo(rsc.getXid(), rsc.toString(), count == null ? 1 : count.intValue(),
						phase == 0 ? "prepare" : phase == 1 ? "commit" : phase == 2 ? "rollback" : "1-phase commit",
						phase == 1 || phase == 3 ? "commit" : "rollback"));
			}
		}
		return (XAResourceInfo[]) infos.toArray(new XAResourceInfo[infos.size()]);
	}

	public static IncompletedTx[] getAllincompletedTx() {
		return logManager.getAllIncompletedTx();
	}
	
	public static void addIncompleteSubTx(final SubCoordinator coord) {
		logManager.addIncompletedSubTX(coord);
	}

	public static Xid[] getSubXids(final TMInfo socketID) throws TMException {
		return logManager.getSubXids(socketID);
	}

	public static void setGlobalDecisionForSubXids(final Xid xid, final boolean commit)
			throws TMException {
		logManager.setGlobalDecisionForSubXids(xid, commit);
	}
	
	public static void removeIncompleteSubTx(final SubCoordinator coord) {
		logManager.removeIncompleteSubTx(coord);
	}
	
	public static boolean checkExternalXidIncompleted(final Xid xid) {
		return logManager.getIncompletedExternalTx(xid) != null;
	}
	
	public static void suspend() {
		isSuspend = true;
	}

	public static boolean isSuspend() {
		return isSuspend;
	}
	
	/**
	 * Replaces the log manager used by every delegating method, including create and
	 * processPropagation.
	 */
	public static void setLogManager(final LogManager manager) {
		logManager = manager;
	}
	
	public static boolean completeRecoveredSubCoordinator(final GTID gtid, final boolean isCommit) throws TMException {
		return logManager.completeRecoveredSubCoordinator(gtid, isCommit);
	}
	
	public static TMInfo getTMInfo() {
		return tmServer;
	}
	
	/**
	 * Recognises a branch qualifier built by makeBQ by comparing the bytes after the sequence byte
	 * with the magic; the TMInfo and GTID parts are not checked.
	 */
	public static boolean isJeusBQ(final byte[] bq) {
		// too short to hold the sequence byte and the magic
		if (bq == null || bq.length < BQ_SEQ_SIZE + BQ_MAGIC.length)
			return false;
		for(int i = 0; i < BQ_MAGIC.length; i++) {
			// shift one byte for sequence number
			if(bq[i + BQ_SEQ_SIZE] != BQ_MAGIC[i])
				return false;
		}
		return true;
	}
	
	public static LogManager getLogManager() {
		return logManager;
	}

	/**
	 * Every two minutes retries each queued resource in its phase, drops the ones that reach a
	 * decision, and exits once the queue is empty.
	 */
	private static final class LocalResourceRetrialThread implements Runnable {
		public void run() {
			while (true) {
				try {
					// An interrupt only ends the wait early; the retry pass runs anyway.
					Thread.sleep(120000L);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
				// The whole pass holds the map lock, so addFailedLocalResource and
				// getRetryingXAResourceInfos wait while resources are being retried.
				synchronized (failedLocalResources) {
					final Set rscSet = failedLocalResources.keySet();
					for (final Iterator rscIter = rscSet.iterator(); rscIter
							.hasNext();) {
						final LocalResource localRsc = (LocalResource) rscIter
								.next();
						final byte phase = ((Byte) failedLocalResources
								.get(localRsc)).byteValue();
						// 4 marks a retry with no decision; it is kept for phases outside 0 to 3,
						// so such resources stay queued and their count rises every pass.
						byte decision = 4;
						switch (phase) {
						case 1:
							if (logger.isLoggable(JeusMessage_TM3._5822_LEVEL)) {
								logger.logp(JeusMessage_TM3._5822_LEVEL,_CLASS_NAME, "localResourceRetrial",
                                JeusMessage_TM3._5822, new Object[]{"commit",
                                        localRsc});
							}
							decision = localRsc.commit();
							break;
						// Phases 0 and 2 both end in rollback, because a branch that failed while
						// preparing cannot be committed.
						case 0:
						case 2:
							if (logger.isLoggable(JeusMessage_TM3._5822_LEVEL)) {
								logger.logp(JeusMessage_TM3._5822_LEVEL,_CLASS_NAME, "localResourceRetrial",
                                JeusMessage_TM3._5822, new Object[]{"rollback",
                                        localRsc});
							}
							decision = localRsc
									.rollback((byte) 1);
							break;
						case 3:
							if (logger.isLoggable(JeusMessage_TM3._5822_LEVEL)) {
								logger.logp(JeusMessage_TM3._5822_LEVEL,_CLASS_NAME, "localResourceRetrial",
                                JeusMessage_TM3._5822, new Object[]{
                                        "1-phase commit", localRsc});
							}
							decision = localRsc.onePhaseCommit();
							break;
						default:
							break;
						}
						// The iterator's remove is used so the map can change while it is being
						// walked; a resource that still returns 4 stays queued with its count
						// increased.
						if (decision != 4) {
							rscIter.remove();
							failCounts.remove(localRsc);
						} else {
							failCounts.put(localRsc, new Integer(((Integer) failCounts.get(localRsc)).intValue() + 1));
							if (logger.isLoggable(JeusMessage_TM3._5823_LEVEL)) {
								logger.logp(JeusMessage_TM3._5823_LEVEL,_CLASS_NAME, "localResourceRetrial",
                                JeusMessage_TM3._5823, localRsc);
							}
						}
					} // for loop
					if (logger.isLoggable(JeusMessage_TM3._5824_LEVEL)) {
						logger.logp(JeusMessage_TM3._5824_LEVEL,_CLASS_NAME, "localResourceRetrial",
                        JeusMessage_TM3._5824, new Integer(failedLocalResources.size()));
					}
					// The flag is cleared inside the lock before exiting, so a resource added
					// afterwards starts a fresh thread instead of being left unretried.
					if (failedLocalResources.size() == 0) {
						retrialThreadRunning = false;
						break;
					}
				}
			}
		}
	}
}
