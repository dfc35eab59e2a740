/*
 * Keeps a pool of worker threads for one context group, each tied to a WebtoB HTH listener, and
 * manages their lifecycle. The constructor derives the address, port, registration id, path
 * directory and IPC base port from the descriptor. createPool starts the minimum number of
 * workers, and createThreads adds up to the changing rate at a time. registryConnection opens a
 * socket and runs the registration handshake; the reply sets the pool-wide flags that gate
 * queue-size-driven growth, getWaitQueueCount, suspend and resume. checkThreadPool prunes dead,
 * idle and overlong workers, can notify or restart the engine, and refills to the minimum, reusing
 * parked socket infos before making new ones.
 */
package jeus.servlet.engine;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import jeus.servlet.common.WebContainerManager;
import jeus.servlet.connection.WebtobConnector;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.io.WebtobHeader;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.util.CUtility;
import jeus.util.ErrorMsgManager;
import jeus.util.cnet.NetUtil;
import jeus.util.message.JeusMessage_WebContainer2;
import jeus.util.net.JeusNetUtil;
import jeus.util.net.PipeSocket;
import jeus.util.net.WinIPCSocket;

/**
 * 
 * <code>WebtobThreadPoolManager</code> handles Webtob socket Pool.
 */
public class WebtobThreadPoolManager extends ThreadPoolManager implements WebtobHeader {
	/**
	 * Fallback IPC base port, used only when neither the descriptor nor the WEBTOB_IPCBASEPORT
	 * environment variable yields a positive value.
	 */
	private static final int DFLT_IPC_BASE_PORT = 6666;
	
	/**
	 * Receives alarmConnectionUnavailable(hthId) once no worker in this pool holds a usable
	 * connection.
	 */
	private WebtobConnector connector;
	
	// properties for connection
    private int hthId                      = 0;
    /**
     * The initializer is always replaced in the constructor by the descriptor port plus hthId, so
     * each HTH index gets its own port.
     */
    private int hthPort                    = 9900;
    private String webtobAddress                = "127.0.0.1";
    /**
     * Sent in bytes 68..83 of the registration header, truncated to 15 bytes.
     */
    private String registerId;
    
    /**
     * When true, registration asks for servlet-side queueing through the SERVLET_SIDE_QUEUEING
     * flag.
     */
    private boolean requestQueueing      = true;
    private boolean disablePipe          = false;
    /**
     * Directory ending in "path" plus a separator under the configured WebtoB home, or null when
     * no home is set; passed to JeusNetUtil to pick the socket kind.
     */
    private String webtobPathDir          = null;
	
	/**
	 * Set for the duration of createPool; checkThreadPool returns at once while it is true.
	 */
	private boolean processingCreatePool	= false;

	/**
	 * Socket infos taken from removed workers, reused front-first before any new WebtobSocketInfo
	 * is made, so thread ids are recycled rather than always incremented.
	 */
	private ArrayList idleSocketInfos;
	
    /**
     * Set from the QSIZE_REQUEST bit of the latest registration reply; each successful
     * registration overwrites it for the whole pool.
     */
    private boolean qsizeAvailable    = false;
    /**
     * Set from the SPR_SUSPEND_RESUME_REQ bit of the latest registration reply; suspend and resume
     * do nothing while it is false.
     */
    private boolean suspendSupported= false;
    /**
     * Last wait-queue count passed to createThreads(int); getWaitQueueCount reports it only when
     * qsizeAvailable is true.
     */
    private int queueCount   = 0;
    /**
     * Guards createThreads(int) so a second queue-size report does not start another expansion
     * while one is running.
     */
    private boolean qsizeCheckScheduled = false;
    
    /**
     * Only ever set to true, so alarmReconnectFail alarms the connector at most once for this
     * pool.
     */
    private boolean connectionUnavailable= false;
    
    private int webtobIpcbaseport      = DFLT_IPC_BASE_PORT;
	
	/**
	 * WebtobThreadPoolManager Constructor
	 * 
	 * @param ctxgrp the group of context which WebtobThreadPoolManager manages
	 * @param desc ConnectionDescriptor instance
	 */
	public WebtobThreadPoolManager(
		ContextGroup ctxgrp, WebtobConnector connector,
		ConnectionDescriptor desc, int hthId) {
	    
		// The superclass call must come first; the constructor then reads contextGroup and
		// tpoolDesc-related state that it sets up.
		super(ctxgrp, desc);
		
		this.connector = connector;
		this.hthId      = hthId;
		// For example, a descriptor port of 9900 and hthId 2 give hthPort 9902.
		this.hthPort    = desc.getPort() + hthId;
		this.webtobAddress   = desc.getWebServerAddress();
		this.registerId = desc.getRegistrationId();

		// A null id or any case of "default" falls back to the context group name.
		if (registerId == null || registerId.equalsIgnoreCase("default")) {
			registerId = contextGroup.getGroupName();
		}

		this.threadPoolId = desc.getListenerId() + "-hth" + hthId + "("+ webtobAddress +":" + hthPort + ")";

		requestQueueing = desc.getRequestPrefetch();
		disablePipe        = desc.getDisablePipe();
		
		String webtobHome = desc.getWebtobHome();
		// "/opt/wt" and "/opt/wt/" both become "/opt/wt/path/", because the separator is added
		// only when missing.
		if (webtobHome != null && webtobHome.length() > 0) {
			if (webtobHome.endsWith(File.separator)) {
				webtobPathDir = webtobHome + "path"+ File.separator;
			} else {
				webtobPathDir = webtobHome + File.separator+"path"+ File.separator;
			}
		} else {
			webtobPathDir = null;
		}
		
		// The descriptor value wins when positive, then a positive environment value, else the
		// default; an unparsable environment value is ignored and leaves tmpport2 at -1.
		int tmpport = desc.getWebtobIpcbasePort();
		String tmpportStr = CUtility.getenv("WEBTOB_IPCBASEPORT");
		int tmpport2 = -1;
		if(tmpportStr != null) {
			try {
				tmpport2 = Integer.parseInt(tmpportStr);
			} catch (Exception e) {
			}
		}
		if(tmpport > 0) {
			webtobIpcbaseport = tmpport;
		} else if (tmpport2 > 0) {
			webtobIpcbaseport = tmpport2;
		}
		idleSocketInfos = new ArrayList();
	}
	
	/**
	 *  prepares threads for client's request.
	 */
	public synchronized void createPool() throws StartingException{
		// A destroyed pool starts no workers.
		if( isDestroyed ) return;
        int minThreadNum = tpoolDesc.getMinThreadNum();
        try {
			processingCreatePool = true;
            for (int i = 0; i < minThreadNum; i++) {
				// Each worker gets a fresh socket info with a new thread id; idle infos are not
				// reused here.
				WebtobSocketInfo info = new WebtobSocketInfo(getAndIncrementThreadId());
				WebtobRequestProcessor proc = new WebtobRequestProcessor(this, contextGroup, info);
                threadPool.addElement( proc );
                proc.start();
			}

        } catch (Exception ioe) {
			// Any failure becomes StartingException 2363; workers already started stay in the
			// pool.
			throw new StartingException(2363, new String[] {ioe.getMessage()});
        } finally {

			// Cleared in finally so that a failed start does not leave checkThreadPool disabled.
			processingCreatePool = false;
        }
	}
  
    /**
     * Expand threads to suit the state of webtob.
     */
    void createThreads(int qcount) {
        // The count is stored even when no expansion follows, so getWaitQueueCount always reports
        // the latest value.
        queueCount = qcount;
        // Expansion runs only when the reported queue has reached getMaxWaitQueue, WebtoB reported
        // queue sizes, and no expansion from this path is in progress. For example, a limit of 5
        // with qcount 4 returns at once.
        if (tpoolDesc.getMaxWaitQueue() > qcount || !qsizeAvailable || qsizeCheckScheduled)
            return;
        try {
            qsizeCheckScheduled = true;
            createThreads();
        } finally {
            // Reset in finally so an exception from createThreads cannot leave further expansion
            // blocked.
            qsizeCheckScheduled = false;
        }
    }
    
	/**
	 * Expands threads for client's request.
	 */
	public synchronized int createThreads() {
		if( isDestroyed ) return 0;
        int diff = tpoolDesc.getMaxThreadNum() - threadPool.size();
        int changingRate = tpoolDesc.getChangingRate();
        // Returns zero or a negative gap when the pool is already at or above the maximum.
        if (diff <= 0) return diff;
        // Growth is capped at the changing rate: max 10, size 7 and rate 2 give diff 3, capped to
        // 2 new workers.
        if (diff >= changingRate) diff = changingRate;
        diff = tpoolDesc.getMaxThreadNum() - threadPool.size();
        if (diff <= 0) return diff;
        if (diff >= changingRate) diff = changingRate;

		for (int i = 0; i < diff; i++) {
			WebtobSocketInfo info = null;
            int size2 = idleSocketInfos.size();
            if (size2 > 0) {
			    // Reuses the oldest parked socket info first.
			    info = (WebtobSocketInfo)(idleSocketInfos.remove(0));
            } else {
			    info = new WebtobSocketInfo(getAndIncrementThreadId());
		    }
		    WebtobRequestProcessor worker = new WebtobRequestProcessor(this, contextGroup, info);
			threadPool.addElement( worker );
            worker.start();
		}
		// Returns the number of workers started, or zero or less when none were.
		return diff;
	}

    public void deleteAllThreads() {
    }
    
    public synchronized void alarmReconnectFail() {
		// Once the connector has been alarmed, later calls do nothing.
		if( connectionUnavailable ) return;
        int size = threadPool.size();
        WebtobRequestProcessor rp = null;
		boolean connectionAvailable = false;
        for (int i = 0; i < size; i++) {
            try {
                rp = (WebtobRequestProcessor)threadPool.get(i);
                // A worker that is not reconnecting or is still running counts as a live
                // connection; one such worker is enough to skip the alarm. An empty pool always
                // triggers it.
                if (!rp.reconnecting || rp.running) {
					connectionAvailable = true;
					break;
				}
            } catch(ArrayIndexOutOfBoundsException e) {
                break;
            }
        }
		if (!connectionAvailable) {
			connectionUnavailable = true;
			connector.alarmConnectionUnavailable(hthId);
		}
    }

	/**
	 * Checks idle threads and remove them.
	 */
	public synchronized void checkThreadPool() {
		if( isDestroyed ) return;
		// Skips the check while createPool is starting workers.
		if( processingCreatePool ) return;
		int minThreadNum = tpoolDesc.getMinThreadNum();
		int maxThreadNum = tpoolDesc.getMaxThreadNum();
		// Caps how many idle workers one check may remove; each removal decrements it, and idle
		// checking stops when it reaches zero.
		int deleteCount = tpoolDesc.getChangingRate();
		long maxIdleTime = tpoolDesc.getMaxIdleTime();
		// Zero disables the overlong-active check when no thread state notification descriptor is
		// set.
		long maxThreadActiveTime = tsnDesc == null ? 0: tsnDesc.getMaxThreadActiveTime();

		boolean moreIdleCheck = true;
		long idleTime, activeTime;
		int numActiveDeleted = 0, numDead = 0, numCreated = 0;
		int blockedThreads, i, size = threadPool.size();
		WebtobRequestProcessor worker;
		
		// A non-positive maximum idle time turns idle pruning off entirely.
		if (maxIdleTime <= 0) moreIdleCheck = false;
		
		if (tsnDesc != null) {
			// Walks backwards so removeElementAt(i) does not shift workers that are still to be
			// visited.
			for (i = size - 1; i >= 0; i--) {
				worker = (WebtobRequestProcessor) threadPool.elementAt(i);

				// A dead worker that was not deleted is dropped and its socket info parked for
				// reuse.
				if (!worker.isAlive() && !worker.isDeleted()) {
					numDead++;
					threadPool.removeElementAt(i);
					idleSocketInfos.add(worker.removeSocketInfo());
					if (logger.isLoggable(JeusMessage_WebContainer2._3373_LEVEL)) {
						logger.log(JeusMessage_WebContainer2._3373_LEVEL, JeusMessage_WebContainer2._3373, new String[] {threadPoolId, String.valueOf(threadPool.size()),String.valueOf(blockedThreadPool.size()),worker.getThreadId(), worker.getRequestURI()});
					}
				} else if (worker.active && !worker.reconnecting && maxThreadActiveTime > 0) {
					// A positive result is the active time that went past the limit.
					activeTime = worker.checkIdleTime(maxThreadActiveTime);
					if (activeTime > 0) {
					// blocked thread
		
					threadPool.removeElementAt(i);
					worker.blocked = true;
					// The worker moves to the front of the blocked pool and gives up its socket
					// info, so a replacement can reuse it before being interrupted.
					blockedThreadPool.insertElementAt(worker, 0);
					idleSocketInfos.add(worker.removeSocketInfo());
					numActiveDeleted ++;

					if (logger.isLoggable(JeusMessage_WebContainer2._3374_LEVEL)) {
						logger.log(JeusMessage_WebContainer2._3374_LEVEL, JeusMessage_WebContainer2._3374, new String[] {threadPoolId, String.valueOf(threadPool.size()),String.valueOf(blockedThreadPool.size()),worker.getThreadId(), String.valueOf(activeTime), worker.getRequestURI(), String.valueOf(worker.isAlive())});
					}

					// The interrupt comes after the move, so the worker is already out of
					// threadPool when it reacts.
					worker.interrupt();
				}

				} else if (!worker.active && !worker.reconnecting && moreIdleCheck && threadPool.size() > minThreadNum) {
					idleTime = worker.checkIdleTime(maxIdleTime);
					if (idleTime > 0) {
					// too long idle, delete it
						
					threadPool.removeElementAt(i);
					idleSocketInfos.add(worker.removeSocketInfo());

					// Terminates only after the socket info has been taken back for reuse.
					worker.terminate();

					if( -- deleteCount == 0) moreIdleCheck = false;

					if (logger.isLoggable(JeusMessage_WebContainer2._3383_LEVEL)) {
						logger.log(JeusMessage_WebContainer2._3383_LEVEL, JeusMessage_WebContainer2._3383, new String[] {threadPoolId, String.valueOf(threadPool.size()),String.valueOf(blockedThreadPool.size()),worker.getThreadId(), String.valueOf(idleTime)});
					}
				
				}

				}

				}

				// Collects one line per still-blocked worker, used in the notification and restart
				// messages.
				String msg = "";
				blockedThreads = 0;
				int numBlocked = blockedThreadPool.size();

				if (numBlocked > 0) {

				// Walks backwards because a recovered worker is removed from the blocked pool
				// inside the loop.
				for (i = numBlocked - 1; i >= 0; i--) {

				worker = (WebtobRequestProcessor) blockedThreadPool.elementAt(i);
				if (!worker.isDeleted() && !worker.isAlive()) {
				numDead ++;

				if (logger.isLoggable(JeusMessage_WebContainer2._3375_LEVEL)) {
				logger.log(JeusMessage_WebContainer2._3375_LEVEL, JeusMessage_WebContainer2._3375, new String[] {threadPoolId, String.valueOf(threadPool.size()),String.valueOf(blockedThreadPool.size()),worker.getThreadId(), worker.getRequestURI()});
				}

				// A dead blocked worker is cleared, but its state is still checked below.
				worker.clearing();
				}

				// A non-null state means the worker is still blocked and is counted; null means it
				// recovered, so it is unflagged and dropped from the blocked pool.
				String state = worker.checkBlockedThreadState();
				if (state != null) {
					msg = msg + state + "\n";
					blockedThreads ++;
					if (logger.isLoggable(JeusMessage_WebContainer2._3376_LEVEL)) {
						logger.log(
								JeusMessage_WebContainer2._3376_LEVEL,
								JeusMessage_WebContainer2._3376,
								new String[] {
									threadPoolId,
									String.valueOf(threadPool.size()),
									String.valueOf(blockedThreadPool.size()),
									worker.getThreadId(),
									worker.getRequestURI(),
									String.valueOf(worker.isAlive())});
					}
				} else {
					worker.blocked = false;
					blockedThreadPool.removeElement(worker);
				}
			}
		}

		/**
		 * notification program begins running
		 */
		if (tsnDesc != null) {
			// needNotify decides from the blocked count and the maximum thread count whether to
			// send the notification email.
			if (tsnDesc.needNotify(blockedThreads, maxThreadNum)) {
				WebContainerManager manager = contextGroup.getContainerManager();
				String engineName = manager.ENGINE_NAME;
				if (logger.isLoggable(JeusMessage_WebContainer2._3319_LEVEL)) {
					logger.sendEmailNotification(
						JeusMessage_WebContainer2._3319_LEVEL,
						tsnDesc.getNotifySubject(),
						ErrorMsgManager.getLocalizedString(
							JeusMessage_WebContainer2._3319,
							new String[] {
								engineName,
								threadPoolId,
								msg }));
				}

			}

			/**
			 * restart engine begins
			 */
			if (tsnDesc.needRestart(blockedThreads, maxThreadNum)) {
				WebContainerManager manager = contextGroup.getContainerManager();
				String engineName = manager.ENGINE_NAME;
				// The restart message is always logged before the engine restart, and is also
				// mailed when the level is loggable.
				String restartMsg = ErrorMsgManager.getLocalizedString(
						JeusMessage_WebContainer2._3320,
						new String[] {
							engineName,
								threadPoolId,
								msg });
				logger.log(JeusMessage_WebContainer2._3320_LEVEL, restartMsg);
				if (logger.isLoggable(JeusMessage_WebContainer2._3320_LEVEL)) {
					logger.sendEmailNotification(
							JeusMessage_WebContainer2._3320_LEVEL,
							tsnDesc.getRestartSubject(),
							restartMsg);
				}

				// Restarts the engine for this context group by name.
				manager.restartEngine(contextGroup.getGroupName());
			}
		}
	
		/**
		 * notification or restart engine ends
		 */
	}
	else {

			// Same dead-worker and idle pruning as above, without any blocked-thread handling.
			for (i = size - 1; i >= 0; i--) {
				worker = (WebtobRequestProcessor) threadPool.elementAt(i);

				if (!worker.isAlive() && !worker.isDeleted()) {
					numDead++;
					threadPool.removeElementAt(i);
	 				idleSocketInfos.add(worker.removeSocketInfo());

					// this is dead thread, we do not have to clearing()
					if (logger.isLoggable(JeusMessage_WebContainer2._3373_LEVEL)) {
						logger.log(JeusMessage_WebContainer2._3373_LEVEL, JeusMessage_WebContainer2._3373, new String[] {threadPoolId, String.valueOf(threadPool.size()),String.valueOf(blockedThreadPool.size()),worker.getThreadId(), worker.getRequestURI()});
					}
				} else if (!worker.active && !worker.reconnecting && moreIdleCheck && threadPool.size() > minThreadNum) {
					idleTime = worker.checkIdleTime(maxIdleTime);
					if (idleTime > 0) {
						// too long idle, delete it

						threadPool.removeElementAt(i);
   						idleSocketInfos.add(worker.removeSocketInfo());
						worker.terminate();

						if( -- deleteCount == 0) moreIdleCheck = false;

						if (logger.isLoggable(JeusMessage_WebContainer2._3383_LEVEL)) {
							logger.log(JeusMessage_WebContainer2._3383_LEVEL, JeusMessage_WebContainer2._3383, new String[] {threadPoolId, String.valueOf(threadPool.size()),String.valueOf(blockedThreadPool.size()),worker.getThreadId(), String.valueOf(idleTime)});
						}
					}
				}
			}
		}

		/**
		 *  creates INCREASED MIN THREAD NUM if needed.
		 */
		size = threadPool.size();
		// Refills to the minimum after pruning, reusing parked socket infos first, just as
		// createThreads does.
		if (size < minThreadNum) {
			int diff = minThreadNum - size;
			for (i = 0; i < diff; i++) {

				int size2 = idleSocketInfos.size();

                try {
					WebtobSocketInfo info = null;
		            if (size2 > 0) {
					    info = (WebtobSocketInfo)(idleSocketInfos.remove(0));
                    }else{
					    info = new WebtobSocketInfo(getAndIncrementThreadId());
				    }
					worker = new WebtobRequestProcessor(this, contextGroup, info);
                    // Here the worker starts before it is added to the pool, the reverse of the
                    // order in createThreads.
                    worker.start();

                    threadPool.addElement( worker );
					numCreated ++;

                    if (logger.isLoggable(JeusMessage_WebContainer2._3379_LEVEL))
                        logger.log(JeusMessage_WebContainer2._3379_LEVEL, JeusMessage_WebContainer2._3379, new String[] {threadPoolId, String.valueOf(threadPool.size()),String.valueOf(blockedThreadPool.size()),worker.getThreadId()});
                } catch(Throwable ioe) {
                    if (logger.isLoggable(JeusMessage_WebContainer2._3380_LEVEL))
                        logger.log(JeusMessage_WebContainer2._3380_LEVEL, JeusMessage_WebContainer2._3380, new String[] {String.valueOf(hthPort)}, ioe);
                }
            }
        }

		if (logger.isLoggable(JeusMessage_WebContainer2._3381_LEVEL)) {
			logger.log(JeusMessage_WebContainer2._3381_LEVEL, JeusMessage_WebContainer2._3381, new String[] {threadPoolId, String.valueOf(threadPool.size()),String.valueOf(blockedThreadPool.size()), String.valueOf(numActiveDeleted), String.valueOf(numDead), String.valueOf(numCreated)});
		}
	}

	public String getConnectionInfo() {
        // The live connection count is the current threadPool size; blocked workers are not
        // included.
        return getThreadPoolId() +" [port: "+ hthPort + "] live connections = " + threadPool.size(); 
    }
    public int getWaitQueueCount() {
        // -1 signals that WebtoB did not report queue sizes at registration.
        if (qsizeAvailable) 
            return queueCount;
        else 
            return -1;
    }
    @Override
	public synchronized void destroy() {
        // Set before terminating workers, so createPool, createThreads and checkThreadPool become
        // no-ops.
        isDestroyed = true;
        // Only workers still in threadPool are terminated; the blocked pool is left alone.
        Enumeration e = threadPool.elements();
        WebtobRequestProcessor worker;
        while (e.hasMoreElements()) {
            worker = (WebtobRequestProcessor)e.nextElement();
            worker.terminate();
        }
        threadPoolMo.destroyMBean();
	}
    
    public void suspend() throws IOException {
        WebProperties props = PropertyUtil.getContextProperties();
	    // Uses the configured WEBTOB_SUSPEND_COMMAND_TIMEOUT as the wait limit.
	    suspend(props.WEBTOB_SUSPEND_COMMAND_TIMEOUT.value);
    }
    public synchronized void suspend(long timeout) throws IOException {
        if (!suspendSupported)
            return;

        IOException e = null;
        Enumeration elements = threadPool.elements();
        WebtobRequestProcessor proc = null;
        Vector suspendedThreads = new Vector();
        WebtobSuspendMonitor monitor = new WebtobSuspendMonitor();

        while (elements.hasMoreElements()) {
            proc = (WebtobRequestProcessor)elements.nextElement();
            try {
                // Only workers whose suspendWork returns true are waited for.
                if (proc.suspendWork(monitor))
                    suspendedThreads.add(proc);
            }catch(IOException ioe) {
                // Every worker is tried; only the last IOException is kept and rethrown, before
                // any waiting starts.
                e = ioe;
            }
        }
        if (e != null) throw e;

        // waitSuspended returns how many collected workers did not confirm within the timeout; a
        // positive count is only logged.
        int notSuspended = monitor.waitSuspended(suspendedThreads, timeout);
        if (notSuspended > 0 && logger.isLoggable(JeusMessage_WebContainer2._3706_LEVEL)) 
            logger.log(JeusMessage_WebContainer2._3706_LEVEL, JeusMessage_WebContainer2._3706, String.valueOf(notSuspended));
    }
    public synchronized void resume() throws IOException {
        if (!suspendSupported)
            return;

        IOException e = null;
        Enumeration elements = threadPool.elements();
        WebtobRequestProcessor proc = null;
        while (elements.hasMoreElements()) {
            proc = (WebtobRequestProcessor)elements.nextElement();
            try {
                // As in suspend, every worker is tried, and the last IOException is rethrown
                // afterwards.
                proc.resumeWork();
            }catch(IOException ioe) {
                e = ioe;
            }
        }
        if (e != null) throw e;
    }

    // WebtobSocketInfo contians socket instance, and webtob socket-realted variables

    public void registryConnection(WebtobSocketInfo info) throws IOException {
        // Validates the socket info before any socket is opened.
        info.validate();
        Socket socket = connectSocket();
        // resumeMode false makes registerWebtob wait for and check the registration reply.
        registerWebtob(info, socket, false);
    }
    
	/**
	 * Method connectSocket.
	 * @return Socket
	 * @throws IOException
	 */
	private Socket connectSocket() throws IOException {
		Socket socket = null;
		// JeusNetUtil chooses the socket kind from the path directory, the disablePipe flag, the
		// HTH index and the IPC base port.
		socket = JeusNetUtil.getWebtobSocket(webtobPathDir, webtobAddress, hthPort, hthId, disablePipe, webtobIpcbaseport);
        try {
            // A failure to set TCP_NODELAY is ignored; the socket is returned regardless.
            socket.setTcpNoDelay(true);
        } catch (Exception e) {}

        return socket;
	}
	
    public void registerWebtob(WebtobSocketInfo info, Socket socket, boolean resumeMode) throws IOException {
		boolean isPipeSocket = socket instanceof PipeSocket;
		boolean isWinIPCSocket = ((Object) socket instanceof WinIPCSocket);
		boolean little;
        String nodeId = null;

	    if (isPipeSocket || isWinIPCSocket) {
			// Pipe and WinIPC sockets write little-endian outside resume mode: WinIPC always,
			// pipes only when PipeSocket.BIG_ENDIAN is false. TCP and any resume-mode write are
			// always big-endian.
			little = (!PipeSocket.BIG_ENDIAN && !resumeMode) || (isWinIPCSocket && !resumeMode) ;
		} else {
			little = false; // TCP
		}

		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();

		/*********************************************************
		// Step1 of handshaking : 
		//   send Register Information to Webtob
		**********************************************************/
        byte[] engineName = makeSessionRoutingEngineInfo();
        int engineNameLen = (null == engineName)? 0: engineName.length;
		// 96 byte header, followed by the session routing info
		byte[] header = new byte[96 + engineNameLen];
		// Uses the platform default charset, as do the session routing bytes.
		byte[] id = registerId.getBytes();

		// Header layout: magic at 0, socket type at 8, message type at 16, svri at 20, clid at 24,
		// thread id at 28, registration id at 68, routing length at 84, flags at 88, spri at 92,
		// then routing data from 96.
		NetUtil.writeInt(header, 0, MAGIC_NUMBER, little); // magic
		NetUtil.writeInt(header, 16, TM_HTTP_REG, little); // register request
		NetUtil.writeInt(header, 28, info.getThreadId(), little);

		//------------------------------------------------
		// type of socket
		//------------------------------------------------
		if (isPipeSocket || isWinIPCSocket) {
			// Value 3 at offset 8 marks a pipe or WinIPC connection; TCP leaves it zero.
			NetUtil.writeInt(
					header,
					8,
					3,
					little);
		}
		
		//------------------------------------------------
		// service flag
		//------------------------------------------------
		int svciflags = 0;
        
        if(requestQueueing)
            svciflags |= SERVLET_SIDE_QUEUEING;
            
        // WebtoB may echo these requests back in the reply flags; the reply decides nodeId,
        // qsizeAvailable and suspendSupported.
        svciflags |= QSIZE_REQUEST; // qsize
		svciflags |= DISCONNECT_REQUEST;
		svciflags |= NODEID_REQUEST; // node address
		svciflags |= SPR_SUSPEND_RESUME_REQ; // suspend

		NetUtil.writeInt(header, 88, svciflags, little);
		//------------------------------------------------
		// service index/svci, clid, token
		//------------------------------------------------
		NetUtil.writeInt(header, 20, info.getSvri(), little);
		NetUtil.writeInt(header, 24, info.getClid(), little);
		NetUtil.writeInt(header, 92, info.getSpri(), little);

		//------------------------------------------------
		// registration id
		//------------------------------------------------
		int idLen = Math.min(id.length, 15);
		// At most 15 id bytes fit, so byte 68 + idLen holds the terminator; a 20-byte id keeps its
		// first 15 bytes, with a zero at 83.
		System.arraycopy(id, 0, header, 68, idLen);
		
		// set NULL at the end 
		header[68 + idLen] = 0;
 
		//------------------------------------------------
		// session routing info
		//------------------------------------------------
        if (engineNameLen > 0)
        {
            // Routing data follows the fixed 96-byte header, and its length goes at 84 so WebtoB
            // knows how much to read.
            System.arraycopy(engineName, 0, header, 96, engineNameLen);
            
            // set the length of Engine name
            NetUtil.writeInt(header, 84, engineNameLen, little);
        }

		/**********************************************************
		 // Step2
		 // 1. send header
		 // 2. receive header
		 // 3. check magic
		 // 4. check type
		 // 5. calculates nodeid
		 // 6. Socket type
		 // 7. queue enable state
		 ***********************************************************/
		out.write(header, 0, 96 + engineNameLen);
		// In resume mode the method returns right after this flush and leaves the socket info
		// unchanged.
		out.flush();

		if (resumeMode) {
		    return; // no reply is read in resume mode
        }
		
		try {
			// Bounds the wait for the reply to 30 seconds; the read timeout replaces it further
			// down.
			socket.setSoTimeout(30000);
			in.readFully(header, 0, 96);
		} catch(Exception e) {
			socket.close();

			// Non-IO failures become an IOException with message 3368, so callers see one
			// exception type.
			if (e instanceof IOException)
			    throw (IOException)e;
			else 
				throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3368));
		}
		// Reply fields are read with NetUtil.readInt's default byte order, whatever order was used
		// for writing.
		int l_Magic = NetUtil.readInt(header, 0);
		int l_Type = NetUtil.readInt(header, 16);
		int l_msglen = NetUtil.readInt(header, 84);
		int l_svri = NetUtil.readInt(header, 20);
		int l_clid = NetUtil.readInt(header, 24);
		int l_spri = NetUtil.readInt(header, 92);
		int l_flag = NetUtil.readInt(header, 88);

        if(l_msglen > 0) {
			// Reads the trailing data so the stream is past the whole reply before request traffic
			// starts.
			byte[] data = new byte[l_msglen+1]; // +1 for \0
			try {
				in.readFully(data, 0, l_msglen);
			} catch(Exception e) {
				socket.close();
				throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3368));
			}
		}
		
		// A non-positive read timeout sets 0, which means no timeout. This runs before the magic
		// and type checks.
		int readTimeout = getReadTimeout();
        try {
			if (readTimeout > 0)
				socket.setSoTimeout(readTimeout);
		    else
				socket.setSoTimeout(0);
		} catch(Exception e) {}

		// A wrong magic or reply type closes the socket and throws, so the socket info gets no
		// socket.
		if (l_Magic != MAGIC_NUMBER) {
			socket.close();
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3369, String.valueOf(l_Magic)));
        }
		
		if (l_Type != TM_HTTP_REG_REPLY) { // register reply
			socket.close();
			throw new IOException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3370, String.valueOf(l_Type)));
		}

		if ((l_flag & NODEID_REQUEST) != NODEID_REQUEST) {
			nodeId = null;
		} else {
		    // node number and hth number from the client id
			int nodenum = l_clid >> 21;
			int hthnum = (l_clid & 0x1FC000) >> 14;
			DecimalFormat fmt1 = new DecimalFormat("0000");
			DecimalFormat fmt2 = new DecimalFormat("000");
			nodeId = fmt1.format(nodenum) + fmt2.format(hthnum);
		}
		
		// Flags from this reply override the pool-wide state left by any earlier registration.
		qsizeAvailable = ((l_flag & QSIZE_REQUEST) == QSIZE_REQUEST);
		suspendSupported = ((l_flag & SPR_SUSPEND_RESUME_REQ) == SPR_SUSPEND_RESUME_REQ);

        // for log info
        String sinfo = isPipeSocket?
                        socket.toString():
                        "Socket[" + webtobAddress + ":" + hthPort + "]";
        if (logger.isLoggable(JeusMessage_WebContainer2._3384_LEVEL)) {
            logger.log(JeusMessage_WebContainer2._3384_LEVEL, JeusMessage_WebContainer2._3384, sinfo);
        }
        // Stores the socket and the ids WebtoB returned in the worker's socket info.
        info.setSocketInfo(socket, isPipeSocket, nodeId, l_svri, l_clid, l_spri, sinfo);
	}
    
    /**
     * Makes up the session routing information: the byte length of the id,
     * right-justified in 4 digits, then 'E', the id and "0000".
     *
     * @return session routing information to be sent to WebtoB
     */
    private byte[] makeSessionRoutingEngineInfo() {
        
        // assign name for this engine
        String id = "JENGINEID\t" + contextGroup.getSessionRoutingEngineName();

        byte[] idbyte = id.getBytes();
        // The "0000" prefix holds space for the length, which is written over it below.
        String result = "0000E" + id + "0000";
        
        // calc the byte length
        int len = idbyte.length;
        // The length counts id bytes only, without the 'E' marker or the trailing "0000".
        byte[] lenstr = String.valueOf(len).getBytes();
        byte[]resultByte = result.getBytes();
        
        // right-justified
        System.arraycopy(lenstr, 0, resultByte, 4 - lenstr.length, lenstr.length);

        // For example, engine name "eng1" gives the 14-byte id "JENGINEID\teng1", and the result
        // is "0014EJENGINEID\teng10000".
        return resultByte;
    }
}
