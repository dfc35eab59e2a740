package jeus.jdbc.connectionpool;

import java.util.concurrent.CountDownLatch;

import jeus.server.work.Work;

/**
 * Destroys one data source's pool on a pool thread and counts the latch down when done.
 */
public class JDBCConnectionPoolDestroyer implements Work {
	private final String dataSourceId;
	private final CountDownLatch waiter;

	public JDBCConnectionPoolDestroyer(String dataSourceId, CountDownLatch waiter) {
		this.dataSourceId = dataSourceId;
		this.waiter = waiter;
	}

	public void run() {
		try {
			ConnectionPoolManager.removeConnectionPool(dataSourceId);
		} finally {
			waiter.countDown();
		}
	}

	public String getName() {
		return "JDBCConnectionPoolDestroyer-" + dataSourceId;
	}

	public void release() {
	}
}
