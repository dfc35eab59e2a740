/*
 * Counts accepted connections and pipeline tasks, but only between start and stop. The counters
 * are never reset, so after a restart they go on from their old values. toString adds the live
 * thread and queue figures of the pipeline given by setProcessorPipeline, until finish drops it.
 */
package jeus.servlet.connector.pipeline;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the connections a connector accepts and the tasks its pipeline takes while started, and
 * reports them with the pipeline's thread and queue figures.
 */
public class PipelineStatistic {
	private final int port;
	private final String threadPoolId;
	private Pipeline processorPipeline;

	private volatile boolean started;
	private long startTime;
	private final AtomicLong totalAcceptCount = new AtomicLong();
	private final AtomicLong totalTaskCount = new AtomicLong();

	public PipelineStatistic(int port, String threadPoolId) {
		this.port = port;
		this.threadPoolId = threadPoolId;
	}

	public void setProcessorPipeline(Pipeline processorPipeline) {
		this.processorPipeline = processorPipeline;
	}

	public void start() {
		// startTime is written before the volatile started flag, so a thread that sees started
		// true also sees this start time.
		startTime = System.currentTimeMillis();
		started = true;
	}

	public void stop() {
		started = false;
	}

	public void finish() {
		stop();
		processorPipeline = null;
	}

	public void incrementTotalAcceptCount() {
		// Calls made while stopped are dropped.
		if (started) {
			totalAcceptCount.incrementAndGet();
		}
	}

	public void incrementTotalTaskCount() {
		if (started) {
			totalTaskCount.incrementAndGet();
		}
	}

	public long getTotalAcceptCount() {
		return totalAcceptCount.get();
	}

	public long getTotalTaskCount() {
		return totalTaskCount.get();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("pipeline statistic of ").append(threadPoolId).append(" (port ").append(port).append(")");
		if (started) {
			buf.append(", running ").append(System.currentTimeMillis() - startTime).append(" ms");
		}
		buf.append(", accepted ").append(totalAcceptCount.get()).append(", tasks ").append(totalTaskCount.get());
		Pipeline p = processorPipeline;
		// After finish only the counters are reported.
		if (p != null) {
			buf.append(", threads ").append(p.getCurrentThreadCount()).append(" (busy ").append(p.getCurrentThreadsBusy())
					.append(", max ").append(p.getMaxThreads()).append("), queued ").append(p.getQueueSize());
		}
		return buf.toString();
	}
}
