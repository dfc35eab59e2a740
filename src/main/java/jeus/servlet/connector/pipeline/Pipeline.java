package jeus.servlet.connector.pipeline;

import java.io.IOException;

import jeus.servlet.connector.Task;

/**
 * A queue of tasks and the worker threads that run them. A WebConnector configures its pipeline
 * with the setters, then calls initPipeline, startPipeline, and at the end stopPipeline and
 * finishPipeline.
 */
public interface Pipeline {

	public void initPipeline() throws IOException;

	public void startPipeline();

	public void stopPipeline();

	public void finishPipeline();

	/**
	 * Queues the task for a worker thread; a task that does not fit in the queue is cancelled.
	 */
	public void addTask(Task task);

	/**
	 * Interrupts the worker thread of this pipeline with the given id (Thread.getId()); false if
	 * there is none.
	 */
	public boolean interruptThread(long threadID);

	/**
	 * Interrupts the worker thread of this pipeline with the given name; false if there is none.
	 */
	public boolean interruptThread(String threadName);

	public void setPipelineStatistic(PipelineStatistic pipelineStat);

	public PipelineStatistic getPipelineStatistic();

	public void setMaxThreads(int maxThreads);

	public int getMaxThreads();

	public void setMinThreads(int minThreads);

	public void setName(String name);

	public String getName();

	public void setPort(int port);

	public void setPriority(int priority);

	public void setMaxQueueSize(int maxQueueSize);

	public void setThreadsIncrement(int threadsIncrement);

	public void setThreadsTimeout(long threadsTimeout);

	public void setThreadPrefix(String threadPrefix);

	/** The worker threads that exist now. */
	public int getCurrentThreadCount();

	/** The worker threads running a task now. */
	public int getCurrentThreadsBusy();

	/** The tasks waiting for a worker thread. */
	public int getQueueSize();
}
