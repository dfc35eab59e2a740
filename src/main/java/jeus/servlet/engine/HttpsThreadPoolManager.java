/*
 * Runs a pool of HttpsRequestProcessor worker threads for one listener, sized between the pool
 * descriptor's minimum and maximum thread counts. createPool starts the minimum set, and the
 * createThreads overloads add more workers without going past the maximum. checkThreadPool retires
 * idle workers above the minimum and moves overlong active workers into blockedThreadPool. It also
 * drops blocked workers once they report no blocked state, and may send an email or restart the
 * engine. Every public method is synchronized on the manager, and all of them share threadPool,
 * blockedThreadPool and the isDestroyed flag.
 */
package jeus.servlet.engine;

import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.util.StandardQueue;
import jeus.util.ErrorMsgManager;

public class HttpsThreadPoolManager extends ThreadPoolManager {

	public HttpsThreadPoolManager(ContextGroup ctxgrp, ConnectionDescriptor desc) {
		super(ctxgrp, desc);
		// The new queue is registered with the pool descriptor, and its wait-queue limit comes
		// from the descriptor's maximum wait queue.
		connQueue = new StandardQueue(this);
		tpoolDesc.setConnectionQueue(connQueue);
		connQueue.setMaxWaitQueueSize(tpoolDesc.getMaxWaitQueue());
		threadPoolId = desc.getListenerId();
	}

	/**
	 * Starts exactly the minimum number of workers, or none when the pool is destroyed. Any
	 * exception is logged and rethrown as StartingException, and workers started before the
	 * failure stay in threadPool.
	 */
	public synchronized void createPool() throws StartingException {
		if (isDestroyed) return;
		int worker_num = tpoolDesc.getMinThreadNum();

		try {
			for (int i = 0; i < worker_num; i++) {
				RequestProcessor worker =
					(RequestProcessor) new HttpsRequestProcessor(this, contextGroup);
				threadPool.addElement(worker);
				worker.start();
			}
			logger.log(2327, threadPoolId, 0);
			logger.log(2328, new String[] {
				String.valueOf(worker_num),
				String.valueOf(tpoolDesc.getMaxThreadNum()),
				String.valueOf(tpoolDesc.getChangingRate()),
				String.valueOf(tpoolDesc.getMaxIdleTime())}, 0);
		} catch (Exception e) {
			logger.log(2058, e, 0);
			throw new StartingException(2058, e);
		}
	}

	public synchronized int createThreads() {
		if (isDestroyed) return 0;
		// curnt_num is the remaining room below the maximum. Example: max 10, size 8, rate 5 gives
		// room 2, so 2 workers start and 2 is returned. With size 12 the room is -2, no worker
		// starts, and -2 is returned.
		int curnt_num = tpoolDesc.getMaxThreadNum() - threadPool.size();
		int rate_num = tpoolDesc.getChangingRate();
		int worker_num;

		if (curnt_num > 0) {
			if (curnt_num < rate_num)
				worker_num = curnt_num;
			else
				worker_num = rate_num;

			// Besides the manager lock held by the method, this also locks the threadPool object
			// while workers are added.
			synchronized (threadPool) {
				for (int i = 0; i < worker_num; i++) {
					RequestProcessor worker =
						(RequestProcessor) new HttpsRequestProcessor(
							this,
							contextGroup);
					threadPool.addElement(worker);
					worker.start();
				}
			}
		} else {
			worker_num = curnt_num;
		}
		return worker_num;
	}

	public synchronized void createThreads(int numCount) {
		if (isDestroyed) return;
		// Starts min(numCount, room below max) workers, and none if either is zero or negative.
		// Example: max 10, size 7, numCount 5 starts 3.
		int curnt_num = tpoolDesc.getMaxThreadNum() - threadPool.size();
		int worker_num;

		if (numCount < curnt_num)
			worker_num = numCount;
		else
			worker_num = curnt_num;

		if (worker_num > 0) {
			for (int i = 0; i < worker_num; i++) {
				RequestProcessor worker =
					(RequestProcessor) new HttpsRequestProcessor(this, contextGroup);
				threadPool.addElement(worker);
				worker.start();
			}
		}
	}

	/**
	 * Unlike the other methods this runs even after isDestroyed is set. Every worker is flagged
	 * blocked, pushed to the front of blockedThreadPool and interrupted, and then the blocked pool
	 * is rechecked before the pool is refilled.
	 */
	public synchronized void deleteAllThreads() {
		int size, numBlocked;
		RequestProcessor worker;

		// Active thread 파악
		for (int i = (size = threadPool.size()) - 1; i >= 0; i--) {
			worker = (RequestProcessor) threadPool.elementAt(i);

			// Active thread deleting..
			threadPool.removeElementAt(i);

			// thread를 interrupt 한후에 blockedThreadPool에 넣는다.
			worker.blocked = true;
			blockedThreadPool.insertElementAt(worker, 0);
			worker.interrupt();
		}

		// blocked pool의 thread 파악
		if ((numBlocked = blockedThreadPool.size()) > 0) {

			// 종료된 thread들은 blocked pool에서 빼낸다.
			for (int i = numBlocked - 1; i >= 0; i--) {
				worker = (RequestProcessor) blockedThreadPool.elementAt(i);

				// A non-null state means the worker is still blocked, so it is kept and logged.
				// Null means it has finished, so its flag is cleared and it leaves the blocked
				// pool. Walking backward keeps the remaining indices valid during removal.
				if (worker.checkBlockedThreadState() != null) {
					logger.log(2314, new String[] {
						threadPoolId,
						String.valueOf(threadPool.size()),
						String.valueOf(blockedThreadPool.size()),
						worker.getThreadId(),
						worker.getRequestURI()}, 2);
				} else {
					worker.blocked = false;
					blockedThreadPool.removeElement(worker);
				}
			}
		}

		logger.log(2330, new String[] {
					threadPoolId,
					String.valueOf(threadPool.size()),
					String.valueOf(blockedThreadPool.size()),
					String.valueOf(size)}, 2);
		
		// threadPool is empty at this point, so this starts the minimum count, capped by the room
		// below the maximum.
		createThreads(tpoolDesc.getMinThreadNum());

		logger.log(2331, new String[] {
					threadPoolId,
					String.valueOf(threadPool.size()),
					String.valueOf(blockedThreadPool.size()),
					String.valueOf(threadPool.size())}, 2);
	}

	/**
	 * Active한 thread나 Hang된 thread를 체크하고 필요에 따라 삭제한다.
	 */
	public synchronized void checkThreadPool() {
		// Takes one of two paths. With tsnDesc, overlong active workers are parked in
		// blockedThreadPool and blocked workers drive notification and restart. Without it, only
		// the idle-time check applies. Both paths end by refilling to the minimum.
		if (isDestroyed) return;
		
		int minThreadCount = tpoolDesc.getMinThreadNum();
		int maxThreadCount = tpoolDesc.getMaxThreadNum();

		int changingRate = tpoolDesc.getChangingRate();
		long maxIdleTime = tpoolDesc.getMaxIdleTime();
		// Without tsnDesc the active-time limit is 0, and a limit of 0 or less turns off the
		// active-worker check in the first branch.
		long maxActiveTime =
			(tsnDesc == null) ? 0 : tsnDesc.getMaxThreadActiveTime();

		int remIdle = 0, remActive = 0, addIdle = 0;
		int size;
		boolean isPerformIdleCheck = true;
		long idleTime;

		RequestProcessor worker;
		String blockedList = "";
		int blockedNum = 0;

		size = threadPool.size();

		// A maximum idle time of 0 or less turns off idle retirement for this pass.
		if (maxIdleTime <= 0)
			isPerformIdleCheck = false;

		if (tsnDesc != null) {
			for(int i = size - 1; i >= 0 ; i--) {
				worker = (HttpsRequestProcessor) threadPool.elementAt(i);

				if (worker.active) {
					// A positive result from checkIdleTime triggers removal and is logged as
					// idleTime.
					if (maxActiveTime > 0 && (idleTime = worker.checkIdleTime(maxActiveTime)) > 0) {
						// Active thread deleting..
						threadPool.removeElementAt(i);

						// thread를 interrupt 한후에 blockedThreadPool에 넣는다.
						worker.blocked = true;
						blockedThreadPool.insertElementAt(worker, 0);
						remActive++;

						logger.log(2332, new String[] {
							threadPoolId,
							String.valueOf(threadPool.size()),
							String.valueOf(blockedThreadPool.size()),
							worker.getThreadId(),
							String.valueOf(idleTime),
							worker.getRequestURI()}, 2);
						worker.interrupt();
					}
				} else if (isPerformIdleCheck && threadPool.size() > minThreadCount) {
					if ((idleTime = worker.checkIdleTime(maxIdleTime)) > 0) {
						// Idle thread deleting..
						threadPool.removeElementAt(i);

						//interrupt thread
						worker.interrupt();
						remIdle++;

						// The changing rate caps idle removals per pass. With a rate of 2, checks
						// stop after the second removal. A rate of 0 or less never reaches zero,
						// so there is no cap.
						if (--changingRate == 0)
							isPerformIdleCheck = false;

						logger.log(2333, new String[] {
							threadPoolId,
							String.valueOf(threadPool.size()),
							String.valueOf(blockedThreadPool.size()),
							worker.getThreadId(),
							String.valueOf(idleTime)}, 2);
					}
				}
			}

			// blocked pool 의 thread 파악
			if ((size = blockedThreadPool.size()) > 0) {
				// 종료된 thread들은 blocked pool에서 빼낸다.
				for (int i = size - 1; i >= 0; i--) {
					worker = (RequestProcessor) blockedThreadPool.elementAt(i);

					String traces = worker.checkBlockedThreadState();
					if (traces != null) {
						// Collects the trace of each still-blocked worker, one per line, for the
						// notification and restart messages, and blockedNum counts them.
						blockedList += traces + "\n";
						blockedNum ++; 

						logger.log(2329, new String[] {
							threadPoolId,
							String.valueOf(threadPool.size()),
							String.valueOf(blockedThreadPool.size()),
							worker.getThreadId(),
							worker.getRequestURI()}, 2);
					} else {
						worker.blocked = false;
						blockedThreadPool.removeElement(worker);
					}
				}
			}

			// e-mail notification
			if (tsnDesc != null) {
				// Whether to email is decided from the number of still-blocked workers and the
				// maximum thread count.
				if (tsnDesc.needNotify(blockedNum, maxThreadCount)) {
					WebContainerManager conMgr = contextGroup.getContainerManager();
					String engineName = conMgr.ENGINE_NAME;
					logger.sendEmailNotification(tsnDesc.getNotifySubject(),
						ErrorMsgManager.getLocalizedString(2334, new String[] {
								engineName,
								threadPoolId,
								blockedList}));
				}
			}

			// engine restart
			if (tsnDesc != null) {
				// A restart is logged, emailed and then requested for this context group by name.
				if (tsnDesc.needRestart(blockedNum, maxThreadCount)) {
					// Engine restart
					WebContainerManager conMgr = contextGroup.getContainerManager();
					String engineName = conMgr.ENGINE_NAME;

					String msg = ErrorMsgManager.getLocalizedString(2335, new String[] {
								engineName,
								threadPoolId,
								blockedList});

					logger.log(msg, 0);
					logger.sendEmailNotification(
						tsnDesc.getRestartSubject(), msg);

					// servlet engine restart
					conMgr.restartEngine(contextGroup.getGroupName());
				}
			}
		} else {
			// When idle checks are off, the method returns before the minimum refill and the
			// summary log.
			if (!isPerformIdleCheck)
				return;

			for (int i = size - 1; i >= 0; i--) {
				worker = (HttpsRequestProcessor) threadPool.elementAt(i);

				if (worker.active) {
					// This branch has no active-time limit, so active workers are measured against
					// maxIdleTime.
					if ((idleTime = worker.checkIdleTime(maxIdleTime)) > 0) {
						// Active thread deleting..
						threadPool.removeElementAt(i);

						worker.blocked = true;
						remActive++;

						logger.log(2332, new String[] {
							threadPoolId,
							String.valueOf(threadPool.size()),
							String.valueOf(blockedThreadPool.size()),
							worker.getThreadId(),
							String.valueOf(idleTime),
							worker.getRequestURI()}, 2);
						worker.interrupt();
					}
				} else if (isPerformIdleCheck && threadPool.size() > minThreadCount) {
					if ((idleTime = worker.checkIdleTime(maxIdleTime)) > 0) {
						// Idle thread deleting..
						threadPool.removeElementAt(i);

						// thread를 interrupt 한다.
						worker.interrupt();
						remIdle++;

						if (--changingRate == 0)
							isPerformIdleCheck = false;

						logger.log(2333, new String[] {
							threadPoolId,
							String.valueOf(threadPool.size()),
							String.valueOf(blockedThreadPool.size()),
							worker.getThreadId(),
							String.valueOf(idleTime)}, 2);
					}
				}
			}
		}
		// 전체 thread의 수가 minThreadCount보다 작으면 thread 생성
		size = threadPool.size();
		// Refills up to the minimum without checking the maximum. Example: minimum 5 and 3
		// remaining starts 2 workers, counted in addIdle.
		if (size < minThreadCount) {
			for (int count = minThreadCount - size, i = 0; i < count; i++) {
				worker = (RequestProcessor) new HttpsRequestProcessor(this, contextGroup);
				threadPool.addElement(worker);
				worker.start();
				addIdle++;
			}
		}

		// Summary of this pass: pool sizes plus removed active, removed idle and added workers.
		logger.log(2336, new String[] {
			threadPoolId,
			String.valueOf(threadPool.size()),
			String.valueOf(blockedThreadPool.size()),
			String.valueOf(remActive),
			String.valueOf(remIdle),
			String.valueOf(addIdle)
		}, 2);
	}
}
