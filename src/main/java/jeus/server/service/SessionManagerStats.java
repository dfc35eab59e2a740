/*
 * Statistics a session manager exposes: session memory total, peak, and 1-, 5- and 15-minute
 * figures, plus passivated and total session counts.
 */
package jeus.server.service;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;

public interface SessionManagerStats
extends Stats {
	public CountStatistic getTotalSessionMemory();
	public CountStatistic getSessionPeakMemory();

	public CountStatistic getMemory1MinuteAverage();
	public CountStatistic getMemory5MinuteAverage();
	public CountStatistic getMemory15MinuteAverage();
	
	public CountStatistic getPassivatedSessionCount();
	public CountStatistic getTotalSessionCount();
}
