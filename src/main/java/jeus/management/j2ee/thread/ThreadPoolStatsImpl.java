package jeus.management.j2ee.thread;

import java.util.Hashtable;

import jeus.management.j2ee.statistics.StatsImpl;

/**
 * Statistics of a thread pool: the running and waiting times of its tasks and the size of its
 * queue, keyed by the names the pool gives them.
 */
public class ThreadPoolStatsImpl extends StatsImpl {
	private static final long serialVersionUID = 8312826457337227457L;

	public ThreadPoolStatsImpl() {
	}

	public ThreadPoolStatsImpl(Hashtable<String, javax.management.j2ee.statistics.Statistic> statMap) {
		super(statMap);
	}
}
