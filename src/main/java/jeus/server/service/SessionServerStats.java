/*
 * Session server statistics interface with a single count: the number of connections.
 */
package jeus.server.service;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Stats;

public interface SessionServerStats extends Stats {
	public CountStatistic getConnectionCount();
}
