package jeus.management.j2ee.servlet;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;

/**
 * The threads and request queue of a web listener's thread pool. Version 1 (blocking) gives the
 * thread counts and the wait queue count, version 2 (NIO) also the queue figures.
 */
public interface ThreadPoolStats extends Stats {
	int getStatisticVersion();

	CountStatistic getActiveThreadCount();

	CountStatistic getBlockThreadCount();

	CountStatistic getMinThreadCount();

	CountStatistic getMaxThreadCount();

	CountStatistic getWaitQueueCount();

	CountStatistic getAllThreadCount();

	CountStatistic getTotalConnectionCount();

	CountStatistic getMaxQueueCount();

	CountStatistic getCurrentQueueCount();

	CountStatistic getRemainQueueCount();

	CountStatistic getPeakQueueCount();

	CountStatistic getTotalQueueCount();

	CountStatistic getDifferenceQueue1MCount();

	CountStatistic getDifferenceQueue5MCount();

	CountStatistic getDifferenceQueue15MCount();

	CountStatistic getOverflowCount();

	CountStatistic getQueueWaitTimeAverage();
}
