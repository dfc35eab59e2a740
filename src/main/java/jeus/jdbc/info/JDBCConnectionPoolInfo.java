/*
 * Adds the JDBC settings to the connector's pool settings, each as a plain field with a getter and
 * a setter. validate passes the inherited numeric settings to validateNumerics and rethrows any
 * DBDataSourceException as a DomainDescriptorException, keeping its message and cause.
 */
package jeus.jdbc.info;

import jeus.connector.pool.ConnectionPoolInfo;
import jeus.descriptor.DomainDescriptorException;
import jeus.jdbc.datasource.DBDataSourceException;

/**
 * A configured JDBC data source: its vendor data source class and properties, the kind of pool
 * (1 connection pool, 2 XA, 3 local XA), and the pool settings of ConnectionPoolInfo.
 */
public class JDBCConnectionPoolInfo extends ConnectionPoolInfo {
	private String dataSourceClassName;
	private String vendor = "";
	/**
	 * Starts at 1, so a data source configured without a type gets a plain connection pool.
	 */
	private int dataSourceType = 1;
	private String userName;
	/**
	 * Auto-commit is on unless the configuration turns it off.
	 */
	private boolean autoCommit = true;
	private String checkQuery;
	private int stmtCachingSize = -1;
	private int fetchSize = -1;

	public String getDataSourceClassName() {
		return dataSourceClassName;
	}

	public void setDataSourceClassName(String dataSourceClassName) {
		this.dataSourceClassName = dataSourceClassName;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public int getDataSourceType() {
		return dataSourceType;
	}

	public void setDataSourceType(int dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isAutoCommit() {
		return autoCommit;
	}

	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	public String getCheckQuery() {
		return checkQuery;
	}

	public void setCheckQuery(String checkQuery) {
		this.checkQuery = checkQuery;
	}

	public int getStmtCachingSize() {
		return stmtCachingSize;
	}

	public void setStmtCachingSize(int stmtCachingSize) {
		this.stmtCachingSize = stmtCachingSize;
	}

	public int getFetchSize() {
		return fetchSize;
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	/**
	 * Checks the pool sizes, waiting and checking periods.
	 */
	public void validate() throws DomainDescriptorException {
		// Only the inherited pool numbers are checked here; the class name, vendor, type and check
		// query are not. The arguments must follow validateNumerics' parameter order, because
		// several are ints and a swapped pair would still compile.
		try {
			validateNumerics(getConnectionPoolId(), getMinPoolSize(), getMaxPoolSize(), getPoolSizeStep(),
					shouldWaitForConnection(), getWaitTimeoutInMillis(), getPoolPeriod(), getMaxUseCount(),
					getConnectionValidationPeriod());
		} catch (DBDataSourceException e) {
			throw new DomainDescriptorException(e.getMessage(), e);
		}
	}
}
