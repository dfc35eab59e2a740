package jeus.servlet.common;

import jeus.jdbc.pool.DBPoolManager;

/**
 *   주기적으로 DB Connection Pool 들을 검사한다.
 */
public class DBConnectionPoolMonitor extends Monitor {

	private DBPoolManager dbPoolManager;

	/**
	 * 생성자
	 */
	DBConnectionPoolMonitor(DBPoolManager dbPoolManager) {
		super("DBPoolMonitor");
		this.dbPoolManager = dbPoolManager;
	}

	/**
	 * The monitor runs only with a positive period and a non-null pool manager, so doJob never
	 * sees a null manager.
	 */
	protected boolean isEnabled() {
		return ((this.period > 0) && (dbPoolManager != null));
	}

	/**
	 * DB connection pool 모니터에게 지정된 일을 수행하게 한다.
	 */
	protected void doJob() {
		dbPoolManager.checkDBConnectionPools();
	}
}
