/*
 * Scheduled task that, on each run, reads the pool's current active connection count from its
 * statistics and passes it to the pool info's periodic record. It logs the data source id when the
 * message level is enabled. It keeps no state besides the pool, so each run is independent of
 * earlier ones.
 */
package jeus.jdbc.helper;

import jeus.connector.pool.ConnectionPoolInfo;
import jeus.connector.stats.ConnectionPoolStatistics;
import jeus.jdbc.connectionpool.ConnectionPoolImpl;
import jeus.util.ScheduleTask;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public class PeriodicConnectionPoolStatisticsChecker extends ScheduleTask {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jdbc.connection");

	private final ConnectionPoolImpl pool;

	public PeriodicConnectionPoolStatisticsChecker(ConnectionPoolImpl pool) {
		this.pool = pool;
	}

	public void run() {
		ConnectionPoolStatistics connectionPoolStatistics = pool.getConnectionPoolStatistics();

		int activeConnectionNumber = connectionPoolStatistics.getActiveConnectionNumber();

		if (logger.isLoggable(JeusMessage_JDBC._394_LEVEL)) {
			logger.log(JeusMessage_JDBC._394_LEVEL, JeusMessage_JDBC._394, pool.getDataSourceId());
		}

		ConnectionPoolInfo connectionPoolInfo = pool.getPoolInfo();
		connectionPoolInfo.periodicallyRecordActiveConnectionNumber(activeConnectionNumber);
	}
}
