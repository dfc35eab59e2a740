package jeus.connector.work;

import javax.resource.spi.work.ExecutionContext;
import javax.resource.spi.work.Work;
import javax.resource.spi.work.WorkException;
import javax.resource.spi.work.WorkListener;
import javax.resource.spi.work.WorkRejectedException;

import jeus.management.j2ee.statistics.BoundedRangeStatisticImpl;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.JCAWorkManagerStatsImpl;
import jeus.management.j2ee.statistics.RangeStatisticImpl;
import jeus.management.j2ee.statistics.TimeStatisticImpl;
import jeus.transaction.ConnectorXATerminator;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA1;
import jeus.xml.binding.connectorHelper.WorkerPoolDescriptor;
import jeus.xml.binding.jeusDD.WorkerPoolType;

/**
 * Manages the execution of the work instances
 * 
 */

public class WorkManager implements javax.resource.spi.work.WorkManager {		
	/**
	 * The logger instance which JCA uses
	 */
	private JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.connector");
	
	/**	 
	 * it is xaTerminator
	 */
	private ConnectorXATerminator xaResource;
	
	/**	 
	 * it executes the source adapter's work
	 */
	private WorkExecutor workerExecutor;
	
	/**
	 * the queue for handling Work instances for each source adapter
	 */
	private WorkQueue msgPool;
	
	/**
	 * the maximum number of worker threads
	 */
	private int max;
	
	/**
	 * the minimum number of worker threads
	 */
	private int min;
	
	/**
	 * the number of worker threads increased in response to a submitted work.
	 */
	private int step;
	
	/**
	 * the time for shrinking the worker threads to the minimum when there are no works to execute
	 */
	private long keepAliveTime;	
	
	/**
	 * the time for waiting an available worker thread
	 */
	private long releaseTimeout;
	
	/**
	 * the time for waiting a work accepted by the queue
	 */
	private long rejectTimeout;
	
	/**
	 * the time for shutting down the worker executor
	 */
	private long shutdownTimeout;
	
	/**
	 * It allocate the worker threads when it initialized
	 */
	private boolean warmup;
	
	/**
	 * indicates that the WorkManager is running
	 */
	protected boolean running;

	/**
	 * These statistics stay null until one of the init methods runs; only
	 * init(JCAWorkManagerStatsImpl) registers them with workStats.
	 */
	protected TimeStatisticImpl acceptTime;	
	protected TimeStatisticImpl rejectTime;	
	protected TimeStatisticImpl startTime;	
	protected TimeStatisticImpl completeTime;	
	protected TimeStatisticImpl useTime;	
	protected CountStatisticImpl createCount;	
	protected CountStatisticImpl shrinkCount;
	protected CountStatisticImpl acquireFailCount;
	protected BoundedRangeStatisticImpl freeThreads;	
	protected BoundedRangeStatisticImpl pooledThreads;
	protected RangeStatisticImpl waitingThreadCount;	
	protected JCAWorkManagerStatsImpl workStats;

	/**
	 * reads the worker pool settings from the descriptor
	 * @param inbound
	 */
	public WorkManager(WorkerPoolDescriptor inbound) {
		if(logger.isLoggable(JeusMessage_JCA1._1901_LEVEL)){
			logger.logp(JeusMessage_JCA1._1901_LEVEL, "WorkManager", "<init>",JeusMessage_JCA1._1901);
		}

		// registers xaresource that handles the transaction of xaResource
		xaResource = ConnectorXATerminator.getXATerminatorImpl();
        // creates message pool for executing message
        msgPool = new WorkQueue();

        // Only the pool settings are copied here. No executor or worker thread exists until init
        // runs, and running stays false until then, so addWork rejects every work before init.
        WorkerPoolType desc = inbound.getThreadPoolType();
            
        this.min             = desc.getMin();
        this.max             = desc.getMax();
        this.step            = desc.getStep();
        this.warmup          = desc.isPreAllocation();
        // The descriptor's pooled timeout becomes keepAliveTime, and its submit timeout below is
        // stored as rejectTimeout.
        this.keepAliveTime   = desc.getPooledTimeout();
        this.releaseTimeout  = desc.getReleaseTimeout();		
        this.rejectTimeout   = desc.getSubmitTimeout();	
        this.shutdownTimeout = desc.getShutdownTimeout();
        
        if(logger.isLoggable(JeusMessage_JCA1._1902_LEVEL)){
        	logger.logp(JeusMessage_JCA1._1902_LEVEL, "WorkManager", "<init>",JeusMessage_JCA1._1902, this);
        }
	} // end constructor
	
	/**
	 * Must run once after construction and before any work is submitted. It creates the executor
	 * and sets running only at the end, so a submission made earlier is rejected instead of
	 * reaching a null executor.
	 */
	public void init(JCAWorkManagerStatsImpl workStats) {	
		if(logger.isLoggable(JeusMessage_JCA1._1903_LEVEL)){
			logger.logp(JeusMessage_JCA1._1903_LEVEL, "WorkManager", "init",JeusMessage_JCA1._1903);
		}
		
		this.workStats = workStats;
		
		acceptTime = 
			new TimeStatisticImpl("AcceptTime", "millisecond", "the time spent waiting for accepting requested work");

		rejectTime = 
			new TimeStatisticImpl("RejectTime", "millisecond", "the time interval from request issued to work rejected");
		
		startTime = 
			new TimeStatisticImpl("StartTime", "millisecond", "the time spent waiting for starting requested work");
		
		completeTime = 
			new TimeStatisticImpl("CompleteTime", "millisecond", "the time spent for completing requested work");
		
		useTime = 
			new TimeStatisticImpl("UseTime", "millisecond", "the time spent using a worker");
		
		createCount =
			new CountStatisticImpl("CreateCount", "workers", "the number of created workers");
		
		shrinkCount = 
			new CountStatisticImpl("ShrinkCount", "workers", "the number of shrinked workers by pooled timeout");
		
		acquireFailCount = 
			new CountStatisticImpl("AcquireFailCount", "count", "the number of failure of acquirng worker");
		
		// The bounds use the max known at this point; a later setMax does not change them.
		freeThreads =
			new BoundedRangeStatisticImpl("FreeThreads", "workers", "the number of free workers in the pool", max, 0L);
		
		pooledThreads =
			new BoundedRangeStatisticImpl("PooledThreads", "workers", "the size of the worker pool", max, 0L);
		
		waitingThreadCount =
			new RangeStatisticImpl("WaitingThreadCount", "workers", "the number of threads waiting for a worker");
		
		freeThreads.set(0L);
		pooledThreads.set(0L);			
		
		workStats.setStatistic(acceptTime);
		workStats.setStatistic(rejectTime);
		workStats.setStatistic(startTime);
		workStats.setStatistic(completeTime);
		workStats.setStatistic(useTime);
		workStats.setStatistic(createCount);
		workStats.setStatistic(shrinkCount);
		workStats.setStatistic(acquireFailCount);		
		workStats.setStatistic(waitingThreadCount);
		workStats.setStatistic(pooledThreads);
		workStats.setStatistic(freeThreads);		
		
		if(logger.isLoggable(JeusMessage_JCA1._1904_LEVEL)){
			logger.logp(JeusMessage_JCA1._1904_LEVEL, "WorkManager", "init",JeusMessage_JCA1._1904);
		}
			
		// The executor is handed freeThreads and pooledThreads, so both must be created before
		// this line.
		workerExecutor = new WorkExecutor(this, msgPool, max, step, freeThreads, pooledThreads);
		workerExecutor.setMinimumPoolSize(min);
		workerExecutor.setKeepAliveTime(keepAliveTime);

		if (warmup) {
			if(logger.isLoggable(JeusMessage_JCA1._1905_LEVEL)){
				logger.logp(JeusMessage_JCA1._1905_LEVEL, "WorkManager", "init",JeusMessage_JCA1._1905, String.valueOf(min));
			}
			// Warmup starts min threads and then pauses 2000 ms; an interrupt only ends the pause
			// early.
			workerExecutor.createThreads(min);

			try {
				Thread.sleep(2000);
			} catch (InterruptedException ie) {
			}
		}

		// Set last, so addWork accepts work only once the executor is fully configured.
		running = true;
		logger.dev(toString());
		if(logger.isLoggable(JeusMessage_JCA1._1906_LEVEL)){
			logger.logp(JeusMessage_JCA1._1906_LEVEL, "WorkManager", "init", JeusMessage_JCA1._1906, this);
		}
	} // end init()
	
	/**
	 * Same setup, but without registering statistics and without setting workStats, so
	 * getWorkStats returns null unless init(JCAWorkManagerStatsImpl) ran. Warmup here always
	 * creates 5 threads, whatever min is.
	 */
	public void init() {
		acceptTime = 
			new TimeStatisticImpl("AcceptTime", "millisecond", "the time spent waiting for accepting requested work");

		rejectTime = 
			new TimeStatisticImpl("RejectTime", "millisecond", "the time interval from request issued to work rejected");
		
		startTime = 
			new TimeStatisticImpl("StartTime", "millisecond", "the time spent waiting for starting requested work");
		
		completeTime = 
			new TimeStatisticImpl("CompleteTime", "millisecond", "the time spent for completing requested work");
		
		useTime = 
			new TimeStatisticImpl("UseTime", "millisecond", "the time spent using a worker");
		
		createCount =
			new CountStatisticImpl("CreateCount", "workers", "the number of created workers");
		
		shrinkCount = 
			new CountStatisticImpl("ShrinkCount", "workers", "the number of shrinked workers by pooled timeout");
		
		acquireFailCount = 
			new CountStatisticImpl("AcquireFailCount", "count", "the number of failure of acquirng worker");
		
		freeThreads =
			new BoundedRangeStatisticImpl("FreeThreads", "workers", "the number of free workers in the pool", max, 0L);
		
		pooledThreads =
			new BoundedRangeStatisticImpl("PooledThreads", "workers", "the size of the worker pool", max, 0L);
		
		waitingThreadCount =
			new RangeStatisticImpl("WaitingThreadCount", "workers", "the number of threads waiting for a worker");
		
		freeThreads.set(0L);
		pooledThreads.set(0L);			

		workerExecutor = new WorkExecutor(this, msgPool, max, step, freeThreads, pooledThreads);
		workerExecutor.setMinimumPoolSize(min);
		workerExecutor.setKeepAliveTime(keepAliveTime);

		if (warmup) {
			workerExecutor.createThreads(5);
		}
		running = true;
		if(logger.isLoggable(JeusLevel.DEV)){
			logger.dev(toString());
		}
	} // end init()
	
	/**
	 * It is called by a source adapter. 
	 * It hands off a request (Work instance) to the WorkManager 
	 * to be executed by a thread allocated from the thread pool.
	 * 
	 * @param Work work
	 * @throws WorkException
	 */
	public void doWork(Work work) throws WorkException {
		if(logger.isLoggable(JeusMessage_JCA1._1907_LEVEL)){
			logger.logp(JeusMessage_JCA1._1907_LEVEL, "WorkManager", "doWork",JeusMessage_JCA1._1907, work);
		}
		
		// No start timeout, execution context or listener.
		doWork(work, 0, null, null);
		
		if(logger.isLoggable(JeusMessage_JCA1._1908_LEVEL)){
			logger.logp(JeusMessage_JCA1._1908_LEVEL, "WorkManager", "doWork",JeusMessage_JCA1._1908);
		}
	} // end doWork()
	
	/**
	 * It is called by a source adapter.
	 * It hands off a request (Work instance) to the WorkManager
	 * to be executed by a thread allocated from the thread pool.
	 * 
	 * @param work : work
	 * @param startTimeout : startTimeout
	 * @param executionContext : sEC
	 * @param workListener : workListener
	 * @throws WorkException
	 */
	public void doWork(Work work, long startTimeout, ExecutionContext sEC, WorkListener workListener)
	throws WorkException {
		if(logger.isLoggable(JeusMessage_JCA1._1909_LEVEL)){
			logger.logp(JeusMessage_JCA1._1909_LEVEL, "WorkManager", "doWork",JeusMessage_JCA1._1909, new Object[]{work, String.valueOf(startTimeout)});
		}
		// The three submit styles differ only in the state awaited after addWork: doWork waits for
		// 4 (completed), startWork for 3 (started) and scheduleWork for 1 (accepted), the codes
		// WorkState.toString reports.
		WorkWrapper state = addWork(work, startTimeout, sEC, workListener);
		// wait until the work is completed
		state.waitState(4);
		if(logger.isLoggable(JeusMessage_JCA1._1910_LEVEL)){
			logger.logp(JeusMessage_JCA1._1910_LEVEL, "WorkManager", "doWork",JeusMessage_JCA1._1910);
		}
	} // end doWork()
	
	/**
	 * sends the work back to WorkExecutor 
	 * 
	 * @param work
	 * @return startElapsed
	 * @throws WorkException
	 */
	public long startWork(Work work) throws WorkException {
		if(logger.isLoggable(JeusMessage_JCA1._1911_LEVEL)){
			logger.logp(JeusMessage_JCA1._1911_LEVEL, "WorkManager", "startWork",JeusMessage_JCA1._1911, work);
		}
		long startTime = startWork(work, 0, null, null);
		if(logger.isLoggable(JeusMessage_JCA1._1912_LEVEL)){
			logger.logp(JeusMessage_JCA1._1912_LEVEL, "WorkManager", "startWork",JeusMessage_JCA1._1912, String.valueOf(startTime));
		}
		return startTime;
	} // end startWork()
	
	/**
	 * sends the work back to WorkExecutor	
	 * 
	 * @param work : work
	 * @param startTimeout : startTimeout
	 * @param executionContext : sEC
	 * @param workListener : workListener
	 * @return startElapsed
	 * @throws WorkException
	 */
	public long startWork(Work work, long startTimeout, ExecutionContext sEC, WorkListener workListener)
	throws WorkException {
		if(logger.isLoggable(JeusMessage_JCA1._1913_LEVEL)){
			logger.logp(JeusMessage_JCA1._1913_LEVEL, "WorkManager", "startWork",JeusMessage_JCA1._1913, new Object[]{work, String.valueOf(startTimeout)});
		}
		WorkWrapper state = addWork(work, startTimeout, sEC, workListener);
		// wait until the work is started
		state.waitState(3);

		// startElapsed is startTime minus acceptTime, so it counts from acceptance, not from the
		// request; accepted at 1000 and started at 1250 gives 250.
		long startTime = state.getStartElapsed();
		if(logger.isLoggable(JeusMessage_JCA1._1914_LEVEL)){
			logger.logp(JeusMessage_JCA1._1914_LEVEL, "WorkManager", "startWork",JeusMessage_JCA1._1914, String.valueOf(startTime));
		}
		
		return startTime;
	} // end startWork()
	
	/**
	 * schedules the work to WorkExecutor. 
	 * This method will return immediately after WorkExecutor accept the work. 
	 * Connectors-Server do not need wait.
	 * @param work
	 * @throws WorkException
	 */
	public void scheduleWork(Work work) throws WorkException {
		if(logger.isLoggable(JeusMessage_JCA1._1915_LEVEL)){
			logger.logp(JeusMessage_JCA1._1915_LEVEL, "WorkManager", "scheduleWork",JeusMessage_JCA1._1915, work);
		}
		scheduleWork(work, 0, null, null);
		if(logger.isLoggable(JeusMessage_JCA1._1916_LEVEL)){
			logger.logp(JeusMessage_JCA1._1916_LEVEL, "WorkManager", "scheduleWork",JeusMessage_JCA1._1916);
		}
	} // end scheduleWork()
	
	/**
	 * schedules the work to WorkExecutor.
	 * 
	 * @param work : work
	 * @param startTimeout : startTimeout
	 * @param executionContext : sEC
	 * @param workListener : workListener
	 * @throws WorkException
	 */
	public void scheduleWork(Work work, long startTimeout, ExecutionContext sEC, WorkListener workListener)
	throws WorkException {
		if(logger.isLoggable(JeusMessage_JCA1._1917_LEVEL)){
			logger.logp(JeusMessage_JCA1._1917_LEVEL, "WorkManager", "scheduleWork",JeusMessage_JCA1._1917, new Object[]{work, String.valueOf(startTimeout)});
		}
		WorkWrapper state = addWork(work, startTimeout, sEC, workListener);
		// wait until the work is accepted
		state.waitState(1);
		if(logger.isLoggable(JeusMessage_JCA1._1918_LEVEL)){
			logger.logp(JeusMessage_JCA1._1918_LEVEL, "WorkManager", "scheduleWork",JeusMessage_JCA1._1918);
		}
	} // end scheduleWork()
	
	/**
	 * Throws WorkRejectedException before init and after shutdown clears running. A negative start
	 * timeout is treated as 0. releaseTimeout and rejectTimeout are read on each call, so setter
	 * changes affect only later submissions.
	 */
	private WorkWrapper addWork(Work work, long startTimeout, ExecutionContext sEC, WorkListener workListener)
	throws WorkException {
		
		if (!running) {
			if(logger.isLoggable(JeusMessage_JCA1._1919_LEVEL)){
				logger.logp(JeusMessage_JCA1._1919_LEVEL, "WorkManager", "addWork",JeusMessage_JCA1._1919);
			}
			throw new WorkRejectedException("Work Manager is not runnning");
		}

		if (startTimeout < 0)
			startTimeout = 0;

		WorkWrapper state 
			= new WorkWrapper(this, xaResource, work, startTimeout, releaseTimeout, sEC, workListener);

		// The hand-off to the executor may wait up to rejectTimeout ms for the work to be taken.
		workerExecutor.execute(state, rejectTimeout);

		return state;
	} // end addWork()
	
	/**
	 * returns a reference to the global transaction domain-related XA-resource
	 * 
	 * @return XAResource : XAResource
	 */
	public ConnectorXATerminator getXaResource() {
		if(logger.isLoggable(JeusMessage_JCA1._1920_LEVEL)){
			logger.logp(JeusMessage_JCA1._1920_LEVEL, "WorkManager", "getXaResource",JeusMessage_JCA1._1920);
		}
		return xaResource;
	}
	
	public void shutdown() {
		if(logger.isLoggable(JeusMessage_JCA1._1921_LEVEL)){
			logger.logp(JeusMessage_JCA1._1921_LEVEL, "WorkManager", "shutdown",JeusMessage_JCA1._1921, String.valueOf(shutdownTimeout));
		}
		// Cleared first, so new submissions are rejected while the executor is shutting down.
		running = false;
		
		boolean shutdowned = workerExecutor.shutdown();

		if (!shutdowned) {
			try {
				if(logger.isLoggable(JeusMessage_JCA1._1922_LEVEL)){
					logger.logp(JeusMessage_JCA1._1922_LEVEL, "WorkManager", "shutdown",JeusMessage_JCA1._1922);
				}
				// Waits at most shutdownTimeout. Any Throwable is swallowed and leaves shutdowned
				// false, so the finally block then interrupts every worker.
				shutdowned = workerExecutor.awaitTerminationAfterShutdown(shutdownTimeout);
				
			} catch (Throwable t) {
				// do nothing
			} finally 			
			{
				if (!shutdowned) {
					if(logger.isLoggable(JeusMessage_JCA1._1923_LEVEL)){
						logger.logp(JeusMessage_JCA1._1923_LEVEL, "WorkManager", "shutdown",JeusMessage_JCA1._1923);
					}
					workerExecutor.interruptAll();
				}
			}
		}		

		if(logger.isLoggable(JeusMessage_JCA1._1924_LEVEL)){
			logger.logp(JeusMessage_JCA1._1924_LEVEL, "WorkManager", "shutdown",JeusMessage_JCA1._1924);
		}
	} // end shutdown()

	/**
	 * returns a string with max, min, step, keepAliveTime,
	 * releaseTimeout, rejectTimeout and warmup
	 * @return msg
	 */
	public String toString() {
		
		return 	"WorkManager{"
		+"max="            +max
		+", min="          +min
		+", step="         +step
		+", keepAliveTime="+keepAliveTime
		+", releaseTimeout="+releaseTimeout
		+", rejectTimeout=" +rejectTimeout
		+", warmup="  +warmup
		+"}";	
	}

	public JCAWorkManagerStatsImpl getWorkStats() {
		return workStats;
	}
	
	/**
	 * Each setter updates the executor before the field, so if the executor throws, the stored
	 * value stays unchanged. All of them need init to have created workerExecutor.
	 */
	public void setMin(int min) throws Exception {		
		workerExecutor.setMinimumPoolSize(min);
		this.min = min;
	}
	
	public void setMax(int max) throws Exception {
		workerExecutor.setMaximumPoolSize(max);
		this.max = max;
	}
	
	public void setStep(int step) throws Exception {
		workerExecutor.setIncreaseStepSize(step);	
		this.step = step;
	}
	
	public void setKeepAliveTime(long time) throws Exception {
		workerExecutor.setKeepAliveTime(time);
		this.keepAliveTime = time;
	}

	public int getMax() {
		return max;
	}

	public int getMin() {
		return min;
	}

	public int getStep() {
		return step;
	}

	public long getKeepAliveTime() {
		return keepAliveTime;
	}

	public long getReleaseTimeout() {
		return releaseTimeout;
	}

	/**
	 * Read by addWork for each new work; a work already created keeps the value it was given.
	 */
	public void setReleaseTimeout(long releaseTimeout) {
		this.releaseTimeout = releaseTimeout;
	}

	public long getRejectTimeout() {
		return rejectTimeout;
	}

	public void setRejectTimeout(long rejectTimeout) {
		this.rejectTimeout = rejectTimeout;
	}
	
}
