/*
 * Manages the worker threads (ApacheRequestProcessor) for one listener, using the inherited
 * threadPool and blockedThreadPool lists and the thread-pool descriptor settings. The constructor
 * wires a StandardQueue to this manager and, when a max queue size is set, starts a message sender
 * for that queue; createPool then starts the minimum number of workers. createThreads grows the
 * pool within MaxThreadNum, deleteAllThreads moves every worker to the blocked list and refills to
 * the minimum, and checkThreadPool retires idle or over-long active workers, reports the
 * still-blocked ones and may send a notice or restart the engine. All pool-changing methods are
 * synchronized on this manager, so both lists change under one lock.
 */
package jeus.servlet.engine;

import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.util.StandardQueue;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

/**
 * The Class ApacheThreadPoolManager.
 */
public class ApacheThreadPoolManager extends ThreadPoolManager
{
	
	/**
	 * Instantiates a new apache thread pool manager.
	 * 
	 * @param ctxgrp
	 *            the ctxgrp
	 * @param desc
	 *            the desc
	 */
	public ApacheThreadPoolManager(ContextGroup ctxgrp, ConnectionDescriptor desc)
	{
		super(ctxgrp, desc);

		// The queue is given this manager and registered on the descriptor before its limits are
		// set; the wait-queue size is always applied, the queue size only when positive.
		connQueue = new StandardQueue(this);
		tpoolDesc.setConnectionQueue(connQueue);
		connQueue.setMaxWaitQueueSize(tpoolDesc.getMaxWaitQueue());
		threadPoolId = desc.getListenerId();

		int maxQueue = tpoolDesc.getMaxQueue();
		// A max queue of zero or less leaves the queue size unset, and no message sender is
		// created or started.
		if (maxQueue > 0)
		{
			connQueue.setMaxQueueSize(maxQueue);

			MessageSender ms = new ApacheMessageSender(contextGroup, desc.getBusyNotifyPage());
			ms.setName(threadPoolId + "-message-sender");
			connQueue.setMessageSender(ms);
			ms.start();

			if (logger.isLoggable(JeusMessage_WebContainer2._3310_LEVEL))
				logger.log(JeusMessage_WebContainer2._3310_LEVEL, JeusMessage_WebContainer2._3310, new String[] { String.valueOf(maxQueue),
						desc.getBusyNotifyPage() });
		}

	}
	
	
	/**
	 * Creates the pool.
	 * 
	 * @throws StartingException
	 *             the starting exception
	 */
	public synchronized void createPool() throws StartingException
	{
		// Once destroyed the call does nothing, so no workers start for a destroyed pool.
		if (isDestroyed)
			return;

		// Create threads according to MinThreadNum
		int minThreadNum = tpoolDesc.getMinThreadNum();
		try
		{
			ApacheRequestProcessor t;
			// Each worker is added to threadPool before it is started, so the list already holds
			// it when it begins running.
			for (int i = 0; i < minThreadNum; i++)
			{
				t = new ApacheRequestProcessor(this, contextGroup);
				threadPool.addElement(t);
				t.start();
			}
			if (logger.isLoggable(JeusMessage_WebContainer2._3250_LEVEL))
				logger.log(JeusMessage_WebContainer2._3250_LEVEL, JeusMessage_WebContainer2._3250, threadPoolId);
			if (logger.isLoggable(JeusMessage_WebContainer2._3251_LEVEL))
				logger.log(JeusMessage_WebContainer2._3251_LEVEL, JeusMessage_WebContainer2._3251, new String[] {
						String.valueOf(tpoolDesc.getMinThreadNum()), String.valueOf(tpoolDesc.getMaxThreadNum()),
						String.valueOf(tpoolDesc.getChangingRate()), String.valueOf(tpoolDesc.getMaxIdleTime()) });
		}
		catch (Exception ex)
		{
			// Any exception while creating or starting workers becomes a StartingException;
			// workers started before the failure stay in threadPool.
			throw new StartingException(JeusMessage_WebContainer2._3404, ex);
		}
	}
	
	
	/**
	 * 현재 Pool Size와 Descriptor Setting 값들을 고려하여 Creatable한 Thread 개수를
	 * 계산한 후, 실제 Thread를 생성한다.
	 * 
	 * @return the int
	 */
	public synchronized int createThreads()
	{
		// Returning 0 here tells the caller that nothing was created.
		if (isDestroyed)
			return 0;

		// ThreadPool의 Creatable Size를 계산한다.
		int diff = tpoolDesc.getMaxThreadNum() - threadPool.size();

		// ChangingRate 값과 비교하여 ChangingRate 보다 크면
		// ChangingRate만큼 생성하도록 한다.
		int changingRate = tpoolDesc.getChangingRate();

		// MaxThreadNum 설정값이 ThreadPool의 Thread 개수보다
		// 크면(즉, 아직 MaxThreadPool Size 까지 Thread 생성이 가능한 경우)
		if (diff > 0)
		{
			// The gap to MaxThreadNum is capped at ChangingRate: with max 50 and rate 10, a pool
			// of 45 gets 5 threads and a pool of 20 gets 10.
			if (diff >= changingRate)
				diff = changingRate;
			for (int i = 0; i < diff; i++)
			{
				ApacheRequestProcessor t = new ApacheRequestProcessor(this, contextGroup);
				threadPool.addElement(t);
				t.start();
			}
		}

		// The return is the number of threads created when positive; when the pool is at or above
		// MaxThreadNum the unclamped gap is returned instead, e.g. max 10 and size 12 gives -2.
		return diff;
	}
	
	
	/**
	 * 주어진 개수만큼 Thread를 생성한다.
	 * 
	 * @param numCount
	 *            the num count
	 */
	public synchronized void createThreads(int numCount)
	{
		if (isDestroyed)
			return;

		int diff = tpoolDesc.getMaxThreadNum() - threadPool.size();

		// Creates min(numCount, MaxThreadNum − size) threads; e.g. max 20, size 18 and numCount 5
		// create 2, and a zero or negative result creates none.
		if (diff > numCount)
			diff = numCount;

		if (diff > 0)
		{
			for (int i = 0; i < diff; i++)
			{
				ApacheRequestProcessor t = new ApacheRequestProcessor(this, contextGroup);
				threadPool.addElement(t);
				t.start();
				if (logger.isLoggable(JeusMessage_WebContainer2._3313_LEVEL))
					logger.log(JeusMessage_WebContainer2._3313_LEVEL, JeusMessage_WebContainer2._3313, new String[] { threadPoolId,
							String.valueOf(threadPool.size()), String.valueOf(blockedThreadPool.size()), t.getThreadId() });
			}
		}
	}
	
	
	/**
	 * 모든 Thread를 Blocked Thread로 옮기고 interrupt한 후, 더 이상 멈춘 상태가 아닌
	 * Thread는 Blocked 목록에서 제거한다. 이후 MinThreadNum만큼 Thread를 새로 생성한다.
	 */
	public synchronized void deleteAllThreads()
	{
		ApacheRequestProcessor t;

		// move every worker thread to the blocked pool and interrupt it
		int lastNum = threadPool.size();
		int i;
		// Walking from the end keeps the remaining indices valid while elements are removed, and
		// inserting at 0 keeps the workers in their original order at the front of
		// blockedThreadPool.
		for (i = lastNum - 1; i >= 0; i--)
		{
			t = (ApacheRequestProcessor) threadPool.elementAt(i);
			threadPool.removeElementAt(i);
			// The flag is set before the interrupt, so the worker is already marked blocked when
			// the interrupt reaches it.
			t.blocked = true;
			blockedThreadPool.insertElementAt(t, 0);
			t.interrupt();
		}

		// drop threads that are no longer blocked
		int blockedNum = blockedThreadPool.size();
		if (blockedNum > 0)
		{
			RequestProcessor thd;
			for (i = blockedNum - 1; i >= 0; i--)
			{
				thd = (RequestProcessor) blockedThreadPool.elementAt(i);
				// A null result means the thread is no longer stuck: it is unmarked and dropped
				// from the blocked list. Otherwise it stays there and is logged.
				String blockedObj = thd.checkBlockedThreadState();
				if (blockedObj == null)
				{
					thd.blocked = false;
					blockedThreadPool.removeElement(thd);
					continue;
				}
				if (logger.isLoggable(JeusMessage_WebContainer2._3314_LEVEL))
					logger.log(JeusMessage_WebContainer2._3314_LEVEL, JeusMessage_WebContainer2._3314, new String[] { threadPoolId,
							String.valueOf(threadPool.size()), String.valueOf(blockedThreadPool.size()), thd.getThreadId(),
							thd.getRequestURI() });
			}
		}

		// threadPool is empty at this point, so the call below refills it to MinThreadNum, capped
		// by MaxThreadNum; createThreads checks isDestroyed, so a destroyed pool is emptied but
		// not refilled.
		if (logger.isLoggable(JeusMessage_WebContainer2._3315_LEVEL))
			logger.log(JeusMessage_WebContainer2._3315_LEVEL, JeusMessage_WebContainer2._3315, new String[] { threadPoolId,
					String.valueOf(threadPool.size()), String.valueOf(blockedThreadPool.size()), String.valueOf(lastNum) });

		// create
		createThreads(tpoolDesc.getMinThreadNum());
		if (logger.isLoggable(JeusMessage_WebContainer2._3316_LEVEL))
			logger.log(JeusMessage_WebContainer2._3316_LEVEL, JeusMessage_WebContainer2._3316, new String[] { threadPoolId,
					String.valueOf(threadPool.size()), String.valueOf(blockedThreadPool.size()), String.valueOf(threadPool.size()) });
	}
	
	
	/**
	 * Check thread pool.
	 */
	public synchronized void checkThreadPool()
	{
		if (isDestroyed)
			return;

		// Get ThreadPool Tuning Information
		int minThreadNum = tpoolDesc.getMinThreadNum();
		int maxThreadNum = tpoolDesc.getMaxThreadNum();
		int deleteCount = tpoolDesc.getChangingRate();
		long maxIdleTime = tpoolDesc.getMaxIdleTime();
		// Without a tsnDesc there is no active-time limit, and only idle threads are trimmed.
		long maxThreadActiveTime = (tsnDesc == null) ? 0 : tsnDesc.getMaxThreadActiveTime();

		// count delete / create threads
		ApacheRequestProcessor t;
		boolean moreIdleCheck = true;
		int ADel = 0, IDel = 0, C = 0, lastNum;
		int size = threadPool.size();

		// skip the idle check when maxIdleTime is not set
		if (maxIdleTime <= 0)
			moreIdleCheck = false;

		// Check All Active Thread and Idle Thread
		long idleTime;
		if (tsnDesc == null)
		{
			// With neither a tsnDesc nor an idle limit, the method returns here, before the refill
			// to MinThreadNum and before the summary log.
			if (moreIdleCheck == false)
				return;

			for (int i = size - 1; i >= 0; i--)
			{
				t = (ApacheRequestProcessor) threadPool.elementAt(i);
				// The scan stops at the first thread reached once the pool is down to
				// MinThreadNum; e.g. min 5, size 12 and rate 3 remove at most 3. A ChangingRate of
				// zero or less never counts down to zero, so removals are then bounded only by
				// MinThreadNum.
				if (moreIdleCheck && (threadPool.size() > minThreadNum))
				{
					idleTime = t.checkIdleTime(maxIdleTime);
					if (idleTime > 0)
					{
						// Idle threads are removed and interrupted without being put on the
						// blocked list.
						threadPool.removeElementAt(i);
						t.interrupt();

						IDel++;
						if (logger.isLoggable(JeusMessage_WebContainer2._3318_LEVEL))
							logger.log(JeusMessage_WebContainer2._3318_LEVEL, JeusMessage_WebContainer2._3318, new String[] {
									threadPoolId, String.valueOf(threadPool.size()), String.valueOf(blockedThreadPool.size()),
									t.getThreadId(), String.valueOf(idleTime) });

						deleteCount--;
						if (deleteCount == 0)
						{
							moreIdleCheck = false;
							break;
						}
					}
				}
				else
					break;
			}
		}
		else
		{
			for (int i = size - 1; i >= 0; i--)
			{
				t = (ApacheRequestProcessor) threadPool.elementAt(i);

				// An active worker past MaxThreadActiveTime is treated as stuck: it is moved to
				// the front of blockedThreadPool, interrupted, and counted in ADel so that it is
				// replaced later.
				if (t.active && maxThreadActiveTime > 0)
				{
					idleTime = t.checkIdleTime(maxThreadActiveTime);
					if (idleTime > 0)
					{
						threadPool.removeElementAt(i);
						t.blocked = true;
						blockedThreadPool.insertElementAt(t, 0);

						// increment active delete thread count
						ADel++;
						if (logger.isLoggable(JeusMessage_WebContainer2._3317_LEVEL))
							logger.log(JeusMessage_WebContainer2._3317_LEVEL, JeusMessage_WebContainer2._3317, new String[] {
									threadPoolId, String.valueOf(threadPool.size()), String.valueOf(blockedThreadPool.size()),
									t.getThreadId(), String.valueOf(idleTime), t.getRequestURI() });
						t.interrupt();
					}
				}
				else if (!t.active && moreIdleCheck && (threadPool.size() > minThreadNum))
				{
					// Unlike the branch without a tsnDesc, reaching the idle cap here does not
					// break the loop, so the remaining threads are still checked for active-time
					// overruns.
					idleTime = t.checkIdleTime(maxIdleTime);
					if (idleTime > 0)
					{
						threadPool.removeElementAt(i);
						t.interrupt();

						// increment idle delete thread count
						IDel++;
						deleteCount--;
						if (deleteCount == 0)
							moreIdleCheck = false;

						if (logger.isLoggable(JeusMessage_WebContainer2._3318_LEVEL))
							logger.log(JeusMessage_WebContainer2._3318_LEVEL, JeusMessage_WebContainer2._3318, new String[] {
									threadPoolId, String.valueOf(threadPool.size()), String.valueOf(blockedThreadPool.size()),
									t.getThreadId(), String.valueOf(idleTime) });
					}
				}
			}

			// Check Blocked Thread (message 를 모아서 한번만 날린다)
			String msg = "";
			// The text of each still-stuck thread is appended to msg, one per line, so that one
			// notice and one restart message carry all of them.
			int blockCount = 0;
			lastNum = blockedThreadPool.size();
			if (lastNum > 0)
			{
				RequestProcessor thd;
				for (int i = lastNum - 1; i >= 0; i--)
				{
					thd = (RequestProcessor) blockedThreadPool.elementAt(i);
					String blockedObj = thd.checkBlockedThreadState();
					if (blockedObj == null)
					{
						thd.blocked = false;
						blockedThreadPool.removeElement(thd);
					}
					else
					{
						msg = msg + blockedObj + "\n";
						blockCount++;
						if (logger.isLoggable(JeusMessage_WebContainer2._3314_LEVEL))
							logger.log(JeusMessage_WebContainer2._3314_LEVEL, JeusMessage_WebContainer2._3314, new String[] { threadPoolId,
									String.valueOf(threadPool.size()), String.valueOf(blockedThreadPool.size()), thd.getThreadId(),
									thd.getRequestURI() });
					}
				}
			}

			// Check the Blocked Count, and Send Message
			if ((tsnDesc != null) && (tsnDesc.needNotify(blockCount, maxThreadNum)))
			{
				// needNotify and needRestart receive the same stuck count and MaxThreadNum, so
				// both may fire in one call, and the notice is sent before the restart.
				WebContainerManager manager = contextGroup.getContainerManager();
				String engineName = manager.ENGINE_NAME;
				if (logger.isLoggable(JeusMessage_WebContainer2._3319_LEVEL))
					logger.sendEmailNotification(JeusMessage_WebContainer2._3319_LEVEL, tsnDesc.getNotifySubject(),
							ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3319, new String[] { engineName,
									threadPoolId, msg }));
			}

			// Check the Blocked Count, and Send Message and Restart Engine
			if ((tsnDesc != null) && tsnDesc.needRestart(blockCount, maxThreadNum))
			{
				WebContainerManager manager = contextGroup.getContainerManager();

				String engineName = manager.ENGINE_NAME;
				String restartMsg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3320, new String[] { engineName,
						threadPoolId, msg });

				// The restart message is logged without a level check, while the email goes out
				// only when that level is loggable.
				logger.log(JeusMessage_WebContainer2._3319_LEVEL, restartMsg);

				if (logger.isLoggable(JeusMessage_WebContainer2._3319_LEVEL))
					logger.sendEmailNotification(JeusMessage_WebContainer2._3319_LEVEL, tsnDesc.getRestartSubject(), restartMsg);

				// Restart
				manager.restartEngine(contextGroup.getGroupName());
			}
		}

		// MinThreadNum보다 적다면 더 만들어줌
		size = threadPool.size();
		// The refill to the minimum runs here rather than through createThreads, so it ignores
		// ChangingRate; e.g. min 10 and a trimmed size of 7 start 3 threads, counted in C.
		if (size < minThreadNum)
		{
			int diff = minThreadNum - size;

			for (int i = 0; i < diff; i++)
			{
				t = new ApacheRequestProcessor(this, contextGroup);
				threadPool.addElement(t);
				t.start();

				C++;
			}
		}

		// Each worker moved to the blocked list for overrunning its active time gets a
		// replacement, limited by the room left under MaxThreadNum.
		if (ADel > 0)
			createThreads(ADel);

		if (logger.isLoggable(JeusMessage_WebContainer2._3321_LEVEL))
			logger.log(JeusMessage_WebContainer2._3321_LEVEL, JeusMessage_WebContainer2._3321, new String[] { threadPoolId,
					String.valueOf(threadPool.size()), String.valueOf(blockedThreadPool.size()), String.valueOf(ADel),
					String.valueOf(IDel), String.valueOf(C) });
	}
}
