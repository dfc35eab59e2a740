/*
 * Runs the worker threads for one HTTP listener. The constructor attaches a StandardQueue for
 * incoming connections, sized by the descriptor's max wait queue. createPool starts the minimum
 * number of workers, and the createThreads variants add more up to the maximum. Each worker comes
 * from HttpProcessorFactory, is appended to threadPool and started. checkThreadPool removes idle
 * workers, moves workers that have been active too long into blockedThreadPool, may send a
 * notification or restart the engine, and tops the pool back up to the minimum. deleteAllThreads
 * blocks and interrupts every worker, then refills the pool.
 */
package jeus.servlet.engine;

import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.util.StandardQueue;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer2;

public class HttpThreadPoolManager extends ThreadPoolManager
{
  public HttpThreadPoolManager(ContextGroup ctxgrp, ConnectionDescriptor desc)
  {
    super(ctxgrp, desc);
    // The same queue object is registered on tpoolDesc, so the descriptor and this manager share
    // one connection queue.
    connQueue = new StandardQueue(this);
    tpoolDesc.setConnectionQueue(connQueue);
    connQueue.setMaxWaitQueueSize(tpoolDesc.getMaxWaitQueue());
    // threadPoolId is the listener id and is the first argument of every log message here.
    threadPoolId = desc.getListenerId();
  }

/**
 * create thread when thread pool is initialized
 *
 */
  public synchronized void createPool()
  throws StartingException {
    // Once the pool is destroyed, no workers are created and no exception is raised.
    if (isDestroyed) return;

    int minThreadNum = tpoolDesc.getMinThreadNum();
    try {
      // If the factory or start fails partway, the workers already added stay in threadPool and
      // keep running, and the failure is rethrown as StartingException.
      for (int i=0; i<minThreadNum; i++) {
        RequestProcessor worker = HttpProcessorFactory.getInstance().getProcessor(connDesc, this, contextGroup);
        threadPool.addElement(worker);
        worker.start();
      }
      if(logger.isLoggable(JeusMessage_WebContainer2._3250_LEVEL))
        logger.log(JeusMessage_WebContainer2._3250_LEVEL, JeusMessage_WebContainer2._3250, threadPoolId);
      if(logger.isLoggable(JeusMessage_WebContainer2._3251_LEVEL))
        logger.log(JeusMessage_WebContainer2._3251_LEVEL, JeusMessage_WebContainer2._3251, new String[] { String.valueOf(minThreadNum),
                    String.valueOf(tpoolDesc.getMaxThreadNum()),
                    String.valueOf(tpoolDesc.getChangingRate()),
                    String.valueOf(tpoolDesc.getMaxIdleTime()) });
    }
    catch (Exception e) {
      if(logger.isLoggable(JeusMessage_WebContainer2._3058_LEVEL))
        logger.log(JeusMessage_WebContainer2._3058_LEVEL, JeusMessage_WebContainer2._3058, e);
      throw new StartingException(JeusMessage_WebContainer2._3058, e);
    }
  }

/**
 * create thread as many as changing rate in current work load
 *
 */
  public synchronized int createThreads() {
    if (isDestroyed) return 0;

    // The headroom below the maximum is capped at the changing rate. With max 100 and rate 10:
    // size 95 gives 5 new workers, and size 80 gives 10.
    int diff = tpoolDesc.getMaxThreadNum() - threadPool.size();
    int changingRate = tpoolDesc.getChangingRate();
    if (diff > 0) {
      if (diff >= changingRate)
        diff = changingRate;

      // This lock on threadPool is taken in addition to the method's lock on the manager.
      synchronized(threadPool) {
        for (int i=0; i<diff; i++) {
          RequestProcessor worker = HttpProcessorFactory.getInstance().getProcessor(connDesc, this, contextGroup);
          threadPool.addElement(worker);
          worker.start();
        }
      }
    }
    // The return value is the number of workers created when it is positive. A zero or negative
    // headroom is returned unchanged with nothing created; for example, size 102 with max 100
    // returns -2.
    return diff;
  }

/**
 * create up to the given amount of threads, bounded by the max thread number
 * @param numCount the amount of thread created
 */
  public synchronized void createThreads(int numCount) {
    if (isDestroyed) return;

    // The result is the smaller of numCount and the remaining headroom. For example, max 50, size
    // 45 and numCount 10 give 5 new workers. A zero or negative result creates nothing.
    int diff = tpoolDesc.getMaxThreadNum() - threadPool.size();
    if (numCount < diff)
      diff = numCount;

    if (diff > 0) {
      for (int i=0; i<diff; i++) {
        RequestProcessor worker = HttpProcessorFactory.getInstance().getProcessor(connDesc, this, contextGroup);
        threadPool.addElement(worker);
        worker.start();
      }
    }
  }

/**
 * delete all threads in the thread pool
 *
 */
  public synchronized void deleteAllThreads() {
    // size is taken before any removal, so the completion log reports how many workers were taken
    // out of the pool.
    int size = threadPool.size();
    // Walking backwards keeps removeElementAt from shifting the indices that are still to be
    // visited.
    for (int i=size-1; i >= 0; i--) {
      RequestProcessor worker = (RequestProcessor) threadPool.elementAt(i);
      threadPool.removeElementAt(i);
      // Each worker is flagged blocked, put at the front of blockedThreadPool and interrupted, so
      // it leaves the live pool before it is woken.
      worker.blocked = true;
      blockedThreadPool.insertElementAt(worker, 0);
      worker.interrupt();
    }
    int numBlocked = blockedThreadPool.size();
    if (numBlocked > 0) {
      // This pass rechecks every blocked worker, including ones blocked by earlier checks. A null
      // state drops the worker from the blocked list. Any other state keeps it there and logs it.
      for (int i=numBlocked - 1; i >= 0; i--) {
        RequestProcessor worker = (RequestProcessor)blockedThreadPool.elementAt(i);
        String state = worker.checkBlockedThreadState();
        if (state != null) {
          if(logger.isLoggable(JeusMessage_WebContainer2._3314_LEVEL))
            logger.log(JeusMessage_WebContainer2._3314_LEVEL, JeusMessage_WebContainer2._3314, new String[] {
                                       threadPoolId,
                                       String.valueOf(threadPool.size()),
                                       String.valueOf(blockedThreadPool.size()),
                                       worker.getThreadId(),
                                       worker.getRequestURI() });
        }
        else
          blockedThreadPool.removeElement(worker);
      }
    }
    if(logger.isLoggable(JeusMessage_WebContainer2._3330_LEVEL))
      logger.log(JeusMessage_WebContainer2._3330_LEVEL, JeusMessage_WebContainer2._3330, new String[] { threadPoolId,
                                                              String.valueOf(threadPool.size()),
                                                              String.valueOf(blockedThreadPool.size()),
                                                              String.valueOf(size)
                                                              });
    // threadPool is empty at this point, so this creates min workers, bounded by max. It does
    // nothing if the pool is destroyed.
    createThreads(tpoolDesc.getMinThreadNum());
    if(logger.isLoggable(JeusMessage_WebContainer2._3331_LEVEL))
      logger.log(JeusMessage_WebContainer2._3331_LEVEL, JeusMessage_WebContainer2._3331, new String[] { threadPoolId,
                                                              String.valueOf(threadPool.size()),
                                                              String.valueOf(blockedThreadPool.size()),
                                                              String.valueOf(threadPool.size())
                                                              });
  }

/**
 * check idle and abnormal state of threads in the thread pool
 */
  public synchronized void checkThreadPool() {
    if (isDestroyed) return;

    int minThreadNum = tpoolDesc.getMinThreadNum();
    int maxThreadNum = tpoolDesc.getMaxThreadNum();
    int deleteCount = tpoolDesc.getChangingRate();
    long maxIdleTime = tpoolDesc.getMaxIdleTime();
    // Without a thread state notifier the active-time limit is 0, which skips the active-time
    // check.
    long maxThreadActiveTime = (tsnDesc == null ? 0 : tsnDesc.getMaxThreadActiveTime());
    boolean moreIdleCheck = true;
    int numActiveDeleted = 0, numIdleDeleted = 0, numCreated = 0;
    int size = threadPool.size();

    // A max idle time of zero or less turns idle trimming off.
    if (maxIdleTime <= 0 ) moreIdleCheck = false;

    if (tsnDesc == null) { // no thread state notify: only idle threads are checked
      // With no notifier and idle trimming off there is nothing to check, and this return also
      // skips the refill to the minimum at the end.
      if (!moreIdleCheck) return;
      for (int i=size-1; i >= 0; i--) {
        RequestProcessor worker = (HttpRequestProcessor) threadPool.elementAt(i);
        // Trimming stops as soon as the pool is down to minThreadNum, so idle removal never takes
        // the pool below the minimum.
        if (!moreIdleCheck || threadPool.size() <= minThreadNum) break;

        // A positive result counts as exceeding maxIdleTime and is logged as the idle time.
        long idleTime = worker.checkIdleTime(maxIdleTime);
        if (idleTime > 0) {
          threadPool.removeElementAt(i);
          worker.interrupt();
          numIdleDeleted++;
          if(logger.isLoggable(JeusMessage_WebContainer2._3333_LEVEL))
            logger.log(JeusMessage_WebContainer2._3333_LEVEL, JeusMessage_WebContainer2._3333, new String[]{
                                       threadPoolId,
                                       String.valueOf(threadPool.size()),
                                       String.valueOf(blockedThreadPool.size()),
                                       worker.getThreadId(),
                                       String.valueOf(idleTime) });
          // At most changingRate idle workers are removed per call. For example, rate 2, min 5 and
          // size 10 with 4 idle workers removes 2. If the rate is 0 or less, the counter never
          // hits 0, so only the minimum limits removals.
          deleteCount--;
          if (deleteCount == 0) {
            moreIdleCheck = false;
            break;
          }
        }
      }
    }
    else {
    // With a notifier, both active-time and idle checks run in one backward pass over the pool.
    for (int i=size-1; i >= 0; i--) {
      RequestProcessor worker = (RequestProcessor) threadPool.elementAt(i);
      // checkIdleTime is reused with the active-time limit. A worker active past it is moved to
      // the front of blockedThreadPool, flagged and interrupted. It then no longer counts toward
      // threadPool's size.
      if (worker.active && (maxThreadActiveTime > 0)) {
        long activeTime = worker.checkIdleTime(maxThreadActiveTime);
        if (activeTime > 0) {
          threadPool.removeElementAt(i);
          worker.blocked = true;
          blockedThreadPool.insertElementAt(worker, 0);
          numActiveDeleted ++;
          if(logger.isLoggable(JeusMessage_WebContainer2._3332_LEVEL))
            logger.log(JeusMessage_WebContainer2._3332_LEVEL, JeusMessage_WebContainer2._3332, new String[]{
                                       threadPoolId,
                                       String.valueOf(threadPool.size()),
                                       String.valueOf(blockedThreadPool.size()),
                                       worker.getThreadId(),
                                       String.valueOf(activeTime),
                                       worker.getRequestURI() });
          worker.interrupt();
        }
      }
      else if (!worker.active && moreIdleCheck && threadPool.size() > minThreadNum) {
        long idleTime = worker.checkIdleTime(maxIdleTime);
        if (idleTime > 0) {
          threadPool.removeElementAt(i);
          worker.interrupt();
          numIdleDeleted++;
          deleteCount--;
          // Running out of the idle budget only turns off idle trimming; the loop still finishes
          // the active-time checks for the remaining workers.
          if (deleteCount == 0) moreIdleCheck = false;
          if(logger.isLoggable(JeusMessage_WebContainer2._3333_LEVEL))
            logger.log(JeusMessage_WebContainer2._3333_LEVEL, JeusMessage_WebContainer2._3333, new String[]{
                                        threadPoolId,
                                        String.valueOf(threadPool.size()),
                                        String.valueOf(blockedThreadPool.size()),
                                        worker.getThreadId(),
                                        String.valueOf(idleTime) });
        }
      }
    }

    // msg collects the state text of every worker that is still blocked, for the notification and
    // restart messages.
    String msg = "";
    int blockedThreads = 0;
    int numBlocked = blockedThreadPool.size();
    if (numBlocked > 0) {
      // Each blocked worker is rechecked. A null state means it is no longer blocked, so its flag
      // is cleared and it leaves the blocked list.
      for (int i=numBlocked - 1; i >= 0; i--) {
        RequestProcessor worker = (RequestProcessor)blockedThreadPool.elementAt(i);
        String state = worker.checkBlockedThreadState();
        if (state != null) {
          msg += (state + "\n");
          blockedThreads++;
          if(logger.isLoggable(JeusMessage_WebContainer2._3329_LEVEL))
            logger.log(JeusMessage_WebContainer2._3329_LEVEL, JeusMessage_WebContainer2._3329, new String[]{
                                       threadPoolId,
                                       String.valueOf(threadPool.size()),
                                       String.valueOf(blockedThreadPool.size()),
                                       worker.getThreadId(),
                                       worker.getRequestURI() });
        }
        else {
          worker.blocked = false;
          blockedThreadPool.removeElement(worker);
        }
      }
    }

    // The notifier decides, from the still-blocked count and the max thread number, whether to
    // send a notification. The email is sent only if its log level is enabled.
    if (tsnDesc != null && tsnDesc.needNotify(blockedThreads, maxThreadNum)) {
      WebContainerManager manager = contextGroup.getContainerManager();
      String engineName = manager.ENGINE_NAME;
      if (logger.isLoggable(JeusMessage_WebContainer2._3319_LEVEL)) {
        logger.sendEmailNotification(JeusMessage_WebContainer2._3319_LEVEL, tsnDesc.getNotifySubject(), ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3319, new String[]{ engineName, threadPoolId, msg }));
      }
    }

    // When a restart is required, the message is logged, emailed if the level is enabled, and then
    // the engine for this context group is restarted. The method then continues to the refill.
    if (tsnDesc != null && tsnDesc.needRestart(blockedThreads, maxThreadNum)) {
      WebContainerManager manager = contextGroup.getContainerManager();
      String engineName = manager.ENGINE_NAME;
      String restartMsg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3320, new String[] { engineName, threadPoolId, msg });
      logger.log(JeusMessage_WebContainer2._3320_LEVEL, restartMsg);
      if (logger.isLoggable(JeusMessage_WebContainer2._3320_LEVEL)) {
        logger.sendEmailNotification(JeusMessage_WebContainer2._3320_LEVEL, tsnDesc.getRestartSubject(), restartMsg);
      }

      manager.restartEngine(contextGroup.getGroupName());
    }
    }

    // Workers removed or moved to blocked are replaced up to minThreadNum. For example, with min
    // 10, two workers moved to blocked leave size 8, so 2 new workers start.
    size = threadPool.size();
    if (size < minThreadNum) {
      int diff = minThreadNum - size;
      for (int i=0; i< diff; i++) {
        RequestProcessor worker = HttpProcessorFactory.getInstance().getProcessor(connDesc, this, contextGroup);
        threadPool.addElement(worker);
        worker.start();
        numCreated++;
      }
    }
    if(logger.isLoggable(JeusMessage_WebContainer2._3321_LEVEL))
      logger.log(JeusMessage_WebContainer2._3321_LEVEL, JeusMessage_WebContainer2._3321, new String[]{threadPoolId,
                                 String.valueOf(threadPool.size()),
                                 String.valueOf(blockedThreadPool.size()),
                                 String.valueOf(numActiveDeleted),
                                 String.valueOf(numIdleDeleted),
                                 String.valueOf(numCreated) });

  }
}
