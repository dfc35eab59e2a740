/*
 * Runs tasks on a dl.util.concurrent PooledExecutor whose hand-off queue accepts a task only while
 * a worker is blocked waiting to take one. Otherwise execute grows the pool up to maxPoolSize, and
 * past that limit the blocked handler enqueues the task for the next free worker. A counter
 * wrapped around getTask tracks idle workers to report busy and idle counts. Worker exits are
 * forwarded to an optional server session pool listener.
 */
package jeus.jms.common.util;

import jeus.jms.common.pool.ManagedServerSessionPool;
import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedInt;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

public class JMSPooledExecutor extends PooledExecutor {
  
  private ManagedServerSessionPool pool;

  /** Workers now waiting in getTask for a task. */
  private final SynchronizedInt waiting = new SynchronizedInt(0);
  
  public JMSPooledExecutor(String prefix, int maxPoolSize, boolean daemon) {
    super(new LinkedQueue() {
      // Checking waitingForTake_ under putLock_ makes the offer fail when no worker waits, which
      // pushes execute toward creating a thread.
      public boolean offer(Object x, long msecs) throws InterruptedException {
        synchronized (putLock_) {
          return waitingForTake_ > 0 && super.offer(x, msecs);
        }
      }
    }, maxPoolSize);
    setThreadFactory(new JMSThreadFactory(prefix, daemon));
    setBlockedExecutionHandler(new BlockedHandler());
  }
  
  /**
   * Starts initPoolSize worker threads immediately.
   */
  public void setInitPoolSize(int initPoolSize) {
    createThreads(initPoolSize);
  }
  
  public void shutdown() {
    shutdownNow();
  }
  
  /**
   * For example, with 5 threads of which 2 are waiting in getTask, this reports 3 running.
   */
  public int getRunningThreadCount() {
    return getPoolSize() - getWaitingCount();
  }
  
  public int getTotalThreadCount() {
    return getPoolSize();
  }
  
  public int getWaitingCount() {
    return waiting.get();
  }

  /**
   * True when no idle thread waits for a task.
   */
  public boolean isEmpty() {
    return getWaitingCount() == 0;
  }

  protected Runnable getTask() throws InterruptedException {
    // The counter is decremented in finally, so it stays correct when getTask is interrupted or
    // times out.
    waiting.increment();
    try {
      return super.getTask();
    } finally {
      waiting.decrement();
    }
  }

  /**
   * Notifies the listener after the library has removed the worker.
   */
  protected void workerDone(Worker worker) {
    super.workerDone(worker);
    notifyEvent();
  }
  
  private void notifyEvent() {
    if (pool == null) return ;
    pool.threadRemoved();
  }
  
  public void setEventListener(ManagedServerSessionPool pool) {
    this.pool = pool;
  }
  
  private class JMSThreadFactory implements ThreadFactory {
    
    private SynchronizedInt sequencer;
    private String prefix;
    private boolean daemon;
    
    public JMSThreadFactory(String prefix, boolean daemon) {
      this.prefix = prefix;
      this.daemon = daemon;
      this.sequencer = new SynchronizedInt(0);
    }
    
    /**
     * Names threads prefix-1, prefix-2 and so on, because the sequencer returns the value after
     * incrementing.
     */
    public Thread newThread(Runnable command) {
      Thread thread = new Thread(command, 
        new StringBuffer().append(prefix).append("-").append(sequencer.increment()).toString());
      thread.setDaemon(daemon);
      return thread;
    }
    
  }
  
  private class BlockedHandler implements BlockedExecutionHandler {
    /**
     * Once the pool is at its maximum size, the command is queued instead of rejected, and true
     * tells execute that it was handled.
     */
    public boolean blockedAction(Runnable command) throws InterruptedException {
      handOff_.put(command);
      return true;
    }
  }
  
}
