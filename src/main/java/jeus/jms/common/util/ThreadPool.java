/*
 * Runs Runnable tasks on worker threads that take them from one shared BlockingQueue, and reads
 * typed settings from system properties with fallbacks. execute queues each task and, when no
 * worker looks free, starts more workers, up to maximum_size. Past that limit it can start an
 * extra thread that runs just the given task. Each worker dequeues and runs tasks until has_closed
 * is set; a worker whose dequeue returns null leaves once pool_size is above initial_thread_count.
 * pool_size changes under the pool queue's monitor, and threadList tracks live workers until close
 * sets it to null.
 */
package jeus.jms.common.util;

import java.util.LinkedList;

import jeus.util.Logger;

public class ThreadPool{
  /**
   * Returns the opposite of defaultValue only when the property equals exactly the opposite word,
   * compared case-sensitively; e.g. with default true, "false" gives false but "FALSE" gives true.
   * A missing property or an exception while reading it gives defaultValue.
   */
  public static boolean getBooleanParamValue(String _targetValue, boolean defaultValue){
    String targetValue = null;

    try{
      targetValue = System.getProperty(_targetValue);
    }catch(Exception ex){
      return defaultValue;
    }

    if(targetValue != null && targetValue.equals(defaultValue ? "false" : "true"))
      return !defaultValue;
    return defaultValue;
  }

  /**
   * A missing property, an exception while reading it, or text Integer.valueOf rejects ("abc",
   * "3e4", "99999999999") all give defaultValue.
   */
  public static int getIntParamValue(String _targetValue, int defaultValue){
    String targetValue = null;

    try{
      targetValue = System.getProperty(_targetValue);
    }catch(Exception ex){
      return defaultValue;
    }

    if(targetValue == null)
      return defaultValue;

    try{
      return Integer.valueOf(targetValue).intValue();
    }catch(Exception ex){
      return defaultValue;
    }
  }

  /**
   * Follows the same rules as getIntParamValue, parsing with Long.valueOf instead.
   */
  public static long getLongParamValue(String _targetValue, long defaultValue){
    String targetValue = null;

    try{
      targetValue = System.getProperty(_targetValue);
    }catch(Exception ex){
      return defaultValue;
    }

    if(targetValue == null)
      return defaultValue;

    try{
      return Long.valueOf(targetValue).longValue();
    }catch(Exception ex){
      return defaultValue;
    }
  }

  /**
   * Shared task queue that workers dequeue from; its monitor also guards every change to
   * pool_size.
   */
  public final BlockingQueue pool = new BlockingQueue();
  public int maximum_size;
  /**
   * Number of workers started and not yet exited. The constructor and execute raise it, and an
   * exiting worker lowers it.
   */
  public int pool_size;
  public int initial_thread_count;
  /**
   * Tasks submitted but not yet finished: execute adds one and a worker subtracts one after
   * running a task.
   */
  public int worksTodo;
  boolean has_closed = false;
  /**
   * Static, so the numbering in thread names runs across all pools.
   */
  public static int thread_id = 0;
  private boolean isDaemon;
  private boolean allowIncrease;
  private boolean reserveExcess;
  private boolean prepareInitial;
  private int increaseFactor;
  /**
   * Live workers. close sets it to null, so code that adds or removes threads checks for null
   * first.
   */
  private LinkedList threadList = new LinkedList();

  public String poolName;

  public ObjectPool objectPool;

  /**
   * Idle waits in milliseconds handed to workers; 0 makes a worker use the untimed dequeue.
   */
  public long idleTime_forNotInitial;
  public long idleTime_forInitial;

  public static boolean DEBUG = ThreadPool.getBooleanParamValue("jeus.jms.threadpool.debug", false);
  
  /**
   * Worker thread. It first runs an optional firstTarget, then loops over the shared queue, and
   * finally removes itself from the pool's counts.
   */
  private static class Pooled_thread extends Thread {
    long lastIdleStartingTime;
    boolean toBeDestroyed;
    long idleTime;
    Runnable firstTarget;
	private final ThreadPool threadPool;

    public Pooled_thread(ThreadPool threadPool, boolean _isDaemon, long _idleTime) {
      super("[JMS] "+threadPool.poolName+" PTh-"+ ThreadPool.thread_id ++);
      this.threadPool = threadPool;
      lastIdleStartingTime = Long.MIN_VALUE;
      toBeDestroyed = false;
      firstTarget = null;
      setDaemon(_isDaemon);
      idleTime = _idleTime;
    }

    public final void setFirstTarget(Runnable _firstTarget){
      firstTarget = _firstTarget;
    }
    
    public final void run(){
      try {       
        // firstTarget is set only on the overflow path of execute, where the task is handed over
        // directly instead of being queued.
        if(firstTarget != null){
          try{
            firstTarget.run();
          }catch(RuntimeException ex){
            Logger.directLog("[JMS] ThreadPool RuntimeException while running "+firstTarget+" by "+getName(), ex);
          }
          firstTarget = null;
          threadPool.worksTodo--;
        }
        
        while(!threadPool.has_closed){
          lastIdleStartingTime = System.currentTimeMillis();
          Runnable runable;
          if(idleTime == 0){
            runable = (Runnable)threadPool.pool.dequeue();
          }
          else{
        	  runable = (Runnable)threadPool.pool.dequeue(idleTime);
          }
          // A null from dequeue counts as idle. For example, with initial_thread_count 2 and
          // pool_size 5 the worker quits, but at pool_size 2 it keeps waiting.
          if(runable == null){
            if(threadPool.pool_size > threadPool.initial_thread_count)
              break;
          }
          else{
            try{
              runable.run();
            }catch(RuntimeException ex){
              Logger.directLog("[JMS] ThreadPool RuntimeException while running "+runable+" by "+getName(), ex);
            }

            // The finished Runnable is returned to objectPool for reuse when a pool was given.
            if(threadPool.objectPool != null)
            	threadPool.objectPool.putToPool(runable);

            threadPool.worksTodo--;
            // An overflow worker with toBeDestroyed set exits after the first queued task it
            // completes.
            if(toBeDestroyed)
              break;
          }
        }
      }catch(InterruptedException ex){
      }catch(ClosedException e){
      }catch(Throwable e){
      }
      
      // Any loop exit lands here, including InterruptedException or ClosedException from dequeue.
      // Counts are updated only while the pool is open.
      if(!threadPool.has_closed) {
	      // Same lock execute holds when it compares pool_size against maximum_size.
	      synchronized(threadPool.pool){
		      threadPool.pool_size--;
	      }
	      if(threadPool.threadList != null) {
			synchronized(threadPool.threadList) {
				if(threadPool.threadList != null)
					threadPool.threadList.remove(this);
			}
	      }
	      else {
	    	  // threadList being null here means close ran after the earlier check.
	    	  if (DEBUG) {
	    		  try {
	    			  System.out.println("[JMS] ThreadPool is assumed to be destroyed, toBeDestroyed:"+toBeDestroyed);
	    			  System.out.println("[JMS] ThreadPool information:"+threadPool.toString());
	    		  }
	    		  catch(Exception e) {
	    			  // for debugging...
	    			  e.printStackTrace();
	    		  }
	    	  }
	      }
      }
    }
  }

  /**
   * Requires 0 <= initial <= maximum and maximum > 0; e.g. initial 5 with maximum 3 throws. With
   * prepareInitial all initial workers start at once, using idleTime_forInitial; otherwise
   * pool_size starts at 0 and workers are created on demand.
   */
  public ThreadPool(String _name, int _initial_thread_count, int maximum_thread_count, boolean _isDaemon,
                     boolean _allowIncrease, boolean _reserveExcess, int _increaseFactor, boolean _prepareInitial,
                     long _idleTime_forNotInitial, long _idleTime_forInitial, ObjectPool _objectPool){
    if(_initial_thread_count > maximum_thread_count)
      throw new IllegalArgumentException("initial_thread_count should be equal to or less than maximun_size");
    if(_initial_thread_count < 0 || maximum_thread_count <= 0)
      throw new IllegalArgumentException("initial_thread_count should be equal to or greater than 0 and maximum_size should be greater than 0");

    this.poolName = _name;
    this.isDaemon = _isDaemon;
    this.allowIncrease = _allowIncrease;
    this.reserveExcess = _reserveExcess;
    this.increaseFactor = _increaseFactor;
    this.prepareInitial = _prepareInitial;
    this.initial_thread_count = _initial_thread_count;
    this.idleTime_forNotInitial = _idleTime_forNotInitial;
    this.idleTime_forInitial = _idleTime_forInitial;
    this.maximum_size = maximum_thread_count;

    if(prepareInitial){
      pool_size = initial_thread_count;
      for(int i = 0; i < pool_size; i ++){
        Pooled_thread pthr = new Pooled_thread(this, isDaemon, idleTime_forInitial);
  	    synchronized(threadList){
  		  if(threadList != null)
  		    threadList.addLast(pthr);
  	    }
        pthr.start();
      }
    }
    else{
      pool_size = 0;
    }

    this.objectPool = _objectPool;
  }

  public ThreadPool(String _name, int _initial_thread_count, int maximum_thread_count, boolean _isDaemon,
                     boolean _allowIncrease, boolean _reserveExcess, int _increaseFactor, boolean _prepareInitial,
                     long _idleTime_forNotInitial, long _idleTime_forInitial){
    this(_name, _initial_thread_count, maximum_thread_count, _isDaemon, _allowIncrease, _reserveExcess, _increaseFactor,
         _prepareInitial, _idleTime_forNotInitial, _idleTime_forInitial, null);
  }

  /**
   * Always allows the overflow thread, whatever allowIncrease was configured to.
   */
  public final synchronized void execute2(Runnable action) throws ClosedException{
    execute(action, true);
  }

  public final synchronized void execute(Runnable action) throws ClosedException{
    execute(action, allowIncrease);
  }

  /**
   * Counts the task in worksTodo before choosing a branch, so the growth test below includes this
   * task.
   */
  private final void execute(Runnable action, boolean _allowIncrease) throws ClosedException{
    if(has_closed)
      throw new ClosedException("Tried to execute operation on a closed ThreadPool");

    worksTodo ++;

    Pooled_thread pth;
    synchronized(pool){
      // Reads as pool_size == 0 || (queue empty && worksTodo >= pool_size), because && binds
      // tighter than ||. For example, with pool_size 2 and an empty queue, worksTodo going from 2
      // to 3 triggers growth.
      if(pool_size < maximum_size && (pool_size == 0 || pool.is_empty() && worksTodo >= pool_size)){
        // Keeps pool_size within maximum_size; e.g. increaseFactor 3, maximum 10, pool_size 9
        // gives 1 new worker.
        int increase = Math.min(increaseFactor, maximum_size - pool_size);

        for(int i = 0; i < increase; i ++){
          // pool_size is read before its increment, so workers filling slots below
          // initial_thread_count get idleTime_forInitial.
          pth = new Pooled_thread(this, isDaemon, pool_size < initial_thread_count ? idleTime_forInitial : idleTime_forNotInitial);

          pool_size ++;

      	  synchronized(threadList){
  	        if(threadList != null)
  		      threadList.addLast(pth);
          }
          
          pth.start();
        }

        // The task is queued after the workers start; any worker, old or new, may take it.
        pool.enqueue(action);
      }
      else if(pool_size >= maximum_size && _allowIncrease && pool.is_empty()){
        // Reached at or past maximum_size, with growth allowed and an empty queue. The task goes
        // straight to a new thread as firstTarget and is never queued.
        pth = new Pooled_thread(this, isDaemon, idleTime_forNotInitial);
        pth.setFirstTarget(action);

        pool_size ++;

        // With reserveExcess, maximum_size rises by one (10 becomes 11) and the thread stays as a
        // regular tracked worker. Otherwise it is flagged to leave after one more task and is not
        // added to threadList.
        if(reserveExcess){
          maximum_size ++;

          synchronized(threadList){
  	        if(threadList != null)
  		      threadList.addLast(pth);
          }
        }
        else
          pth.toBeDestroyed = true;
        
        pth.start();
      }
      else
        pool.enqueue(action);
    }
  }

  /**
   * After this, workers leave at their next loop check and skip the pool_size update; new execute
   * calls throw ClosedException.
   */
  public final synchronized void close(){
    has_closed = true;
    pool.close();
    synchronized(threadList){
      threadList = null;
    }
  }
  
  /**
   * Also printed by workers in DEBUG mode when threadList is already gone.
   */
  public synchronized String toString(){
	  String content = null;	  
	  content =  "\t poolName : " + poolName + "\t isDaemon: " + isDaemon + "\n" +
	  			"\t allowIncrease: " + allowIncrease + "\t reserveExcess: " + reserveExcess + "\n" +
	  			"\t increaseFactor: "+ increaseFactor + "\t prepareInitial: " + prepareInitial + "\n" +
	  			"\t initial_thread_count: " + initial_thread_count + "\n" +
	  			"\t idleTime_forNotInitial: " + idleTime_forNotInitial + "\t idleTime_forInitial: " + idleTime_forInitial + "\n" +
	  			"\t maximum_size: " + maximum_size + "\t threadId: " + thread_id + "\n" +
	  			"\t pool_size: " + pool_size + "\t worksTodo: " + worksTodo;
			  
	  return content;
  }
}
