/*
 * Adapts a WebConnector's pipeline to the engine's ThreadPoolManager interface. The thread and
 * queue figures are read from the connector's pipeline on each call, and thread states from the
 * connector's active processor tasks. The pool-building methods do nothing, since the pipeline
 * makes and removes its own threads. After destroy drops the connector, every figure falls back to
 * zero, or for the maximum to the superclass value.
 */
package jeus.servlet.connector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jeus.management.j2ee.servlet.ThreadPoolStatsImpl;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.servlet.common.ThreadStateInfo;
import jeus.servlet.connector.pipeline.Pipeline;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ThreadPoolManager;

/**
 * The thread pool of a web connector as the engine manages and monitors it. The worker threads
 * belong to the connector's pipeline, so the figures come from there, and the thread states from
 * the processor tasks serving requests.
 */
public class WebThreadPoolManager extends ThreadPoolManager {
	private WebConnector connector;

	public WebThreadPoolManager(WebConnector connector, ContextGroup ctxgrp, ConnectionDescriptor desc) {
		super(ctxgrp, desc);
		this.connector = connector;
		// The pool takes the listener's id as its own.
		threadPoolId = desc.getListenerId();
	}

	/** The pipeline makes its threads itself. */
	public void createPool() throws StartingException {
	}

	public int createThreads() {
		return 0;
	}

	public void checkThreadPool() {
	}

	public void deleteAllThreads() {
	}

	private Pipeline pipeline() {
		// Read once into a local, since destroy may clear the field between the null check and the
		// call.
		WebConnector c = connector;
		return c == null ? null : c.getProcessorPipeline();
	}

	public int getCurrentThreadNum() {
		Pipeline p = pipeline();
		return p == null ? 0 : p.getCurrentThreadCount();
	}

	public int getPoolSize() {
		return getCurrentThreadNum();
	}

	public int getMaxThreadNum() {
		Pipeline p = pipeline();
		// Without a pipeline the maximum comes from the superclass.
		return p == null ? super.getMaxThreadNum() : p.getMaxThreads();
	}

	public int getWaitQueueCount() {
		Pipeline p = pipeline();
		return p == null ? 0 : p.getQueueSize();
	}

	public int getActiveThreadCount() {
		Pipeline p = pipeline();
		return p == null ? 0 : p.getCurrentThreadsBusy();
	}

	/**
	 * The states of the processor tasks serving requests now, in thread id order.
	 */
	public Vector getThreadState(int mode) {
		List infos = new ArrayList();
		WebConnector c = connector;
		if (c != null) {
			for (Iterator it = c.getActiveProcessorTasks().iterator(); it.hasNext();) {
				Object task = it.next();
				if (task instanceof ProcessorTask) {
					ThreadStateInfo info = ((ProcessorTask) task).getThreadState(mode);
					// A task without a thread id has no request running now and is left out.
					if (info.getThreadId() != null) {
						infos.add(info);
					}
				}
			}
		}
		// Sorting by thread id keeps the order the same across repeated calls.
		Collections.sort(infos, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((ThreadStateInfo) o1).getThreadId().compareTo(((ThreadStateInfo) o2).getThreadId());
			}
		});
		return new Vector(infos);
	}

	/**
	 * The pipeline has no figure for blocked threads, so that count is always set to 0; the other
	 * counts are read fresh from the pipeline through the getters above.
	 */
	public ThreadPoolStatsImpl updateStats(ThreadPoolStatsImpl stats) {
		((CountStatisticImpl) stats.getActiveThreadCount()).setValue(getActiveThreadCount());
		((CountStatisticImpl) stats.getBlockThreadCount()).setValue(0);
		((CountStatisticImpl) stats.getAllThreadCount()).setValue(getCurrentThreadNum());
		((CountStatisticImpl) stats.getMaxThreadCount()).setValue(getMaxThreadNum());
		((CountStatisticImpl) stats.getWaitQueueCount()).setValue(getWaitQueueCount());
		return stats;
	}

	public synchronized void destroy() {
		super.destroy();
		// Later calls find no connector and report an empty pool.
		connector = null;
	}
}
