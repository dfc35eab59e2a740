package jeus.servlet.engine;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

/**
 * The Ajp13ThreadPoolManager is used in JEUS WebContainer. <br>
 * This manages the pool of AJP13 Threads.
 */

public class Ajp13ThreadPoolManager extends ThreadPoolManager {
	private Object poolSync = new Object();

	/**
	 * this active pool contains threads that is handling the request. <br>
	 * This is always created internally.
	 */
	private Vector activePool;

	/**
	 * this idle pool contains threads that is no handling the request. <br>
	 * This is always referring to "threadPool" variable defined in the
	 * parent class.
	 */
	private Vector idlePool;
	
	/**
	 * Constructor.
	 */
	public Ajp13ThreadPoolManager(ContextGroup ctxgrp, ConnectionDescriptor desc) {
		super(ctxgrp, desc);
		threadPoolId = desc.getListenerId();

		activePool = new Vector();
		idlePool = threadPool;
	}

	/**
	 * Starts minThreadNum workers. Each is added to the idle pool before it starts. Does nothing
	 * once destroyed, and wraps any failure in StartingException.
	 */
	public void createPool() throws StartingException {
		synchronized (poolSync) {
			if (isDestroyed)
				return;

			int minThreadNum = tpoolDesc.getMinThreadNum();

			try {
				for (int i = 0; i < minThreadNum; i++) {
					Ajp13RequestProcessor worker = new Ajp13RequestProcessor(this, contextGroup);
					idlePool.addElement(worker);
					worker.start();
				}

				if (logger.isLoggable(JeusMessage_WebContainer2._3250_LEVEL))
					logger.log(JeusMessage_WebContainer2._3250_LEVEL, JeusMessage_WebContainer2._3250, threadPoolId);

				if (logger.isLoggable(JeusMessage_WebContainer2._3251_LEVEL))
					logger.log(JeusMessage_WebContainer2._3251_LEVEL, JeusMessage_WebContainer2._3251, new String[] { String.valueOf(tpoolDesc.getMinThreadNum()), String.valueOf(tpoolDesc.getMaxThreadNum()),
							String.valueOf(tpoolDesc.getChangingRate()), String.valueOf(tpoolDesc.getMaxIdleTime()) });
			} catch (Exception e) {
				throw new StartingException(JeusMessage_WebContainer2._3404, e);
			}
		}
	}

	/**
	 * Get an idle RequestProcessor from the idle pool. <br>
	 * This RequestProcessor will be used to handle a request.
	 * 
	 * @return Ajp13RequestProcessor RequestProcessor An idle RequestProcessor
	 * @return null if no idle RequestProcessor is found.
	 */
	public Ajp13RequestProcessor getProcessor() {
		// Takes the most recently idled worker (LIFO) and moves it to the active pool, so setIdle
		// can later move it back.
		synchronized (poolSync) {
			int size = idlePool.size();
			if (size > 0) {
				Ajp13RequestProcessor proc = (Ajp13RequestProcessor) idlePool.remove(size - 1);
				activePool.add(proc);
				return proc;
			}

			/*
			 * The size of the idle pool is equal to "0". Create new
			 * RequestProcessors until the CurrentThreadNum is equal to
			 * MaxThreadNum with the changing rate.
			 */
			int c = createThreads();
			// At most changingRate workers are added. A result of zero or less means the pool is
			// at max or destroyed, and the caller gets null.
			if (c <= 0)
				return null;

			size = idlePool.size();
			if (size > 0) {
				Ajp13RequestProcessor proc = (Ajp13RequestProcessor) idlePool.remove(size - 1);
				activePool.add(proc);
				return proc;
			}
		}
		return null;
	}

	public void setIdle(Ajp13RequestProcessor proc) {
		synchronized (poolSync) {
			// Only workers still in the active pool return to idle. Workers moved to the blocked
			// pool or already removed are never re-added here.
			if (activePool.remove(proc)) {
				idlePool.add(proc);
			}
		}
	}

	public int createThreads() {
		synchronized (poolSync) {
			if (isDestroyed)
				return 0;

			// Example: max 100, idle 5 and active 93 gives diff 2, so 2 workers are created even
			// with changingRate 10. If current already exceeds max, the negative diff is returned
			// unchanged.
			int diff = tpoolDesc.getMaxThreadNum() - (idlePool.size() + activePool.size());
			int changingRate = tpoolDesc.getChangingRate();

			if (diff > 0) {
				/*
				 * MaxThreadNum is bigger than CurrentThreadNum
				 * CurrentThreadNum = idlePool.size() + activePool.size()
				 */
				if (diff >= changingRate)
					diff = changingRate;

				for (int i = 0; i < diff; i++) {
					Ajp13RequestProcessor worker = new Ajp13RequestProcessor(this, contextGroup);
					idlePool.addElement(worker);
					worker.start();
				}
			}
			return diff;
		}
	}

	/**
	 * Same as createThreads(), but capped by numCount instead of changingRate. Example: max 100,
	 * current 95, numCount 10 creates 5.
	 */
	private int createThreads(int numCount) {
		synchronized (poolSync) {
			if (isDestroyed)
				return 0;

			int diff = tpoolDesc.getMaxThreadNum() - (idlePool.size() + activePool.size());

			if (diff > numCount)
				diff = numCount;

			if (diff > 0) {
				for (int i = 0; i < diff; i++) {
					Ajp13RequestProcessor worker = new Ajp13RequestProcessor(this, contextGroup);
					idlePool.addElement(worker);
					worker.start();
					if (logger.isLoggable(JeusMessage_WebContainer2._3252_LEVEL))
						logger.log(JeusMessage_WebContainer2._3252_LEVEL, JeusMessage_WebContainer2._3252, new String[] { threadPoolId, worker.getThreadId(), String.valueOf(activePool.size()),
								String.valueOf(idlePool.size()), String.valueOf(blockedThreadPool.size()) });
				}
			}

			return diff;
		}
	}

	/**
	 * Idle workers are destroyed. Active workers are moved to the front of the blocked pool and
	 * interrupted. Blocked workers whose state check returns null are released. The pool is then
	 * refilled to minThreadNum outside poolSync, because createThreads takes the lock itself.
	 */
	public void deleteAllThreads() {
		int deletedSize = 0;
		synchronized (poolSync) {
			// destroy all the threads in the idle pool.
			int size = idlePool.size();
			for (int i = size - 1; i >= 0; i--) {
				Ajp13RequestProcessor proc = (Ajp13RequestProcessor) idlePool.remove(i);
				proc.destroy();
			}
			deletedSize += size;

			// move all the threads in the active pool to blocked pool.
			size = activePool.size();
			RequestProcessor worker;
			for (int i = size - 1; i >= 0; i--) {
				worker = (Ajp13RequestProcessor) activePool.elementAt(i);
				activePool.removeElementAt(i);

				worker.blocked = true;
				blockedThreadPool.insertElementAt(worker, 0);
				worker.interrupt();
			}

			// try to destroy/interrupt all the threads in the blocked pool.
			// A thread will be removed from this if it is terminated.
			int numBlocked = blockedThreadPool.size();
			if (numBlocked > 0) {
				// Walks backwards so removing an entry does not shift the ones not yet visited.
				for (int i = numBlocked - 1; i >= 0; i--) {
					worker = (RequestProcessor) blockedThreadPool.elementAt(i);
					String state = worker.checkBlockedThreadState();
					if (state != null) {
						if (logger.isLoggable(JeusMessage_WebContainer2._3253_LEVEL))
							logger.log(JeusMessage_WebContainer2._3253_LEVEL, JeusMessage_WebContainer2._3253, new String[] { threadPoolId, worker.getThreadId(), worker.getRequestURI(), String.valueOf(activePool.size()),
									String.valueOf(idlePool.size()), String.valueOf(blockedThreadPool.size()) });
					} else {
						worker.blocked = false;
						blockedThreadPool.removeElement(worker);
					}
				}
			}
		}

		if (logger.isLoggable(JeusMessage_WebContainer2._3254_LEVEL))
			logger.log(JeusMessage_WebContainer2._3254_LEVEL, JeusMessage_WebContainer2._3254, new String[] { threadPoolId, String.valueOf(deletedSize), String.valueOf(blockedThreadPool.size()) });

		createThreads(tpoolDesc.getMinThreadNum());

		if (logger.isLoggable(JeusMessage_WebContainer2._3255_LEVEL))
			logger.log(JeusMessage_WebContainer2._3255_LEVEL, JeusMessage_WebContainer2._3255, new String[] { threadPoolId, String.valueOf(activePool.size()), String.valueOf(idlePool.size()), String.valueOf(blockedThreadPool.size()) });
	}

	/**
	 * @return int the number of removed thread in the active pool.
	 */
	private int checkActivePool() {
		int deleted = 0;

		// A maxThreadActiveTime of 0, or no tsnDesc, disables this check.
		long maxThreadActiveTime = (tsnDesc == null) ? 0 : tsnDesc.getMaxThreadActiveTime();
		if (maxThreadActiveTime == 0)
			return 0;

		synchronized (poolSync) {
			int size = activePool.size();

			if (size > 0) {
				try {
					for (int i = size - 1; i >= 0; i--) {
						RequestProcessor worker = (RequestProcessor) activePool.get(i);
						// Workers active longer than maxThreadActiveTime are moved to the blocked
						// pool and interrupted. The returned count lets checkThreadPool create
						// replacements.
						if (worker.active) {
							long activeTime = worker.checkIdleTime(maxThreadActiveTime);
							if (activeTime > 0) {
								// If a thread is still in the active pool, then
								// it is treated as a blocked thread.
								activePool.remove(worker);

								worker.blocked = true;
								blockedThreadPool.insertElementAt(worker, 0);
								++deleted;
								if (logger.isLoggable(JeusMessage_WebContainer2._3256_LEVEL))
									logger.log(JeusMessage_WebContainer2._3256_LEVEL, JeusMessage_WebContainer2._3256, new String[] { threadPoolId, worker.getThreadId(), String.valueOf(activeTime), worker.getRequestURI(),
											String.valueOf(activePool.size()), String.valueOf(idlePool.size()), String.valueOf(blockedThreadPool.size()) });

								worker.interrupt();
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return deleted;
	}

	/**
	 * @return int the number of removed thread in the idle pool
	 */
	private int checkIdlePool() {
		// A maxIdleTime of 0 or less keeps idle workers forever. Otherwise at most changingRate
		// workers are removed per call, and the total never drops below minThreadNum. Example: min
		// 10, active 4, idle 9, rate 5 removes at most 3.
		long maxIdleTime = tpoolDesc.getMaxIdleTime();
		if (maxIdleTime <= 0)
			return 0; // reuse request processor in idle pool

		int minThreadNum = tpoolDesc.getMinThreadNum();
		int deleteCount = tpoolDesc.getChangingRate();
		int activeSize = activePool.size();
		int idleSize = idlePool.size();
		int deleted = 0;

		// A fast path outside the lock. The same bound is checked again inside the loop.
		if (activeSize + idleSize <= minThreadNum)
			return deleted;

		synchronized (poolSync) {
			// If the size of the active and idle pool is smaller than the
			// minThreadNum, the iteration must be stopped.
			Iterator it = idlePool.iterator();
			while (it.hasNext()) {
				activeSize = activePool.size();
				idleSize = idlePool.size();
				if (activeSize + idleSize <= minThreadNum) {
					break;
				}

				Ajp13RequestProcessor worker = (Ajp13RequestProcessor) it.next();
				long idleTime = worker.checkIdleTime(maxIdleTime);

				if (idleTime > 0) {
					// idle time is more than maxIdleTime
					it.remove();
					worker.interrupt();

					deleted++;
					if (logger.isLoggable(JeusMessage_WebContainer2._3257_LEVEL))
						logger.log(JeusMessage_WebContainer2._3257_LEVEL, JeusMessage_WebContainer2._3257,
								new String[] { threadPoolId, worker.getThreadId(), String.valueOf(idleTime), String.valueOf(activePool.size()), String.valueOf(idlePool.size()),
										String.valueOf(blockedThreadPool.size()) });

					if (--deleteCount == 0)
						break;
				}
			} // while (it.hasNext())
		}
		return deleted;
	}

	/**
	 * Appends the state of each still-blocked worker to sb. Workers whose state is null are
	 * released and dropped. The returned count drives the notify and restart thresholds.
	 */
	private int checkBlockedPool(StringBuffer sb) {
		int blockedThreads = 0;
		synchronized (poolSync) {
		Iterator it = blockedThreadPool.iterator();
		try {
			while (it.hasNext()) {
				RequestProcessor worker = (RequestProcessor) it.next();
				String state = worker.checkBlockedThreadState();
				if (state != null) {
					sb.append(state + "\n");
					blockedThreads++;
					if (logger.isLoggable(JeusMessage_WebContainer2._3253_LEVEL))
						logger.log(JeusMessage_WebContainer2._3253_LEVEL, JeusMessage_WebContainer2._3253, new String[] { threadPoolId, worker.getThreadId(), worker.getRequestURI(), String.valueOf(activePool.size()),
								String.valueOf(idlePool.size()), String.valueOf(blockedThreadPool.size()) });
				} else {
					worker.blocked = false;
					it.remove();
				}
			}
		} catch (Exception e) {
		}
		}
		return blockedThreads;
	}

	/**
	 * Check the status of the pools. <br>
	 */
	public void checkThreadPool() {
		// With tsnDesc set, active and blocked workers are checked too, and blocked counts against
		// maxThreadNum may trigger a notification or an engine restart. In every case the pool is
		// then refilled toward minThreadNum, and timed-out active workers are replaced.
		if (isDestroyed)
			return;

		int minThreadNum = tpoolDesc.getMinThreadNum();
		int maxThreadNum = tpoolDesc.getMaxThreadNum();

		int numActiveDeleted = 0;
		int numIdleDeleted = 0;
		int numCreated = 0;

		// If this pool does not use temporal suspension mode, then clean only
		// by idleMaxTime.
		if (tsnDesc != null) {
			numActiveDeleted = checkActivePool();
			numIdleDeleted = checkIdlePool();

			StringBuffer msg = new StringBuffer();
			int blockedThreads = checkBlockedPool(msg);

			if ((tsnDesc != null) && tsnDesc.needNotify(blockedThreads, maxThreadNum)) {
				WebContainerManager manager = contextGroup.getContainerManager();
				String engineName = manager.ENGINE_NAME;

				if (logger.isLoggable(JeusMessage_WebContainer2._3319_LEVEL)) {
					logger.sendEmailNotification(JeusMessage_WebContainer2._3319_LEVEL, tsnDesc.getNotifySubject(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3319, new String[] { engineName, threadPoolId, msg.toString() }));
				}
			}

			if ((tsnDesc != null) && tsnDesc.needRestart(blockedThreads, maxThreadNum)) {
				WebContainerManager manager = contextGroup.getContainerManager();
				String engineName = manager.ENGINE_NAME;

				String restartMsg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3320, new String[] { engineName, threadPoolId, msg.toString() });
				logger.log(JeusMessage_WebContainer2._3320_LEVEL, restartMsg);

				if (logger.isLoggable(JeusMessage_WebContainer2._3320_LEVEL))
					logger.sendEmailNotification(JeusMessage_WebContainer2._3320_LEVEL, tsnDesc.getRestartSubject(), restartMsg);

				manager.restartEngine(contextGroup.getGroupName());
			}
		} else {
			numIdleDeleted = checkIdlePool();
		}

		int activeSize = activePool.size();
		int idleSize = idlePool.size();
		int size = activeSize + idleSize;
		if (size < minThreadNum) {
			int diff = minThreadNum - size;

			if (diff > 0) {
				numCreated = createThreads(diff);
			}
		}

		if (numActiveDeleted > 0) {
			createThreads(numActiveDeleted);
		}

		if (logger.isLoggable(JeusMessage_WebContainer2._3258_LEVEL))
			logger.log(JeusMessage_WebContainer2._3258_LEVEL, JeusMessage_WebContainer2._3258, new String[] { threadPoolId, String.valueOf(numActiveDeleted), String.valueOf(numIdleDeleted), String.valueOf(numCreated),
					String.valueOf(activePool.size()), String.valueOf(idlePool.size()), String.valueOf(blockedThreadPool.size()) });
	}

	/**
	 * Only active workers are terminated here. Setting isDestroyed turns createPool, createThreads
	 * and removeProcessorInActivePool into no-ops.
	 */
	public void destroy() {
		synchronized (poolSync) {
			isDestroyed = true;
			Enumeration e = activePool.elements();
			while (e.hasMoreElements()) {
				RequestProcessor worker = (RequestProcessor) e.nextElement();
				worker.terminate();
			}
		}
	}

	/**
	 * Get the state of the threads in the active, idle and blocked pools.
	 */
	public Vector getThreadState(int mode) {
		// A snapshot copied without taking poolSync.
		Vector allWorkersCopy = new Vector();
		allWorkersCopy.addAll(activePool);
		allWorkersCopy.addAll(idlePool);
		allWorkersCopy.addAll(blockedThreadPool);

		return getThreadState(allWorkersCopy, mode);
	}

	public void removeProcessorInActivePool(Ajp13RequestProcessor processor) {
		synchronized (poolSync) {
			if (isDestroyed)
				return;

			int size = activePool.size();
			if (size > 0) {
				try {
					for (int i = 0; i < size; i++) {
						RequestProcessor worker = (RequestProcessor) activePool.get(i);

						// Matches by identity and stops after the first match.
						if (worker == processor) {
							activePool.remove(worker);
							return;
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
