package jeus.jdbc.info;

import java.io.Serializable;

import javax.sql.DataSource;

/**
 * The settings a JDBC pool's connection preparers read: the pool type (1 connection pool, 2 XA,
 * 3 local XA), its vendor data source and the auto-commit, fetch size and statement cache of its
 * connections.
 */
public class ConnectionPoolInfo implements Serializable {
	private String exportName;
	private String driverVendorName = "";
	private int poolType;
	private transient DataSource dataSource;
	private boolean autoCommit;
	private boolean useAutoCommit = true;
	private int fetchSize = -1;
	private int stmtCachingSize = -1;

	public String getExportName() {
		return exportName;
	}

	public void setExportName(String exportName) {
		this.exportName = exportName;
	}

	public String getDriverVendorName() {
		return driverVendorName;
	}

	public void setDriverVendorName(String driverVendorName) {
		this.driverVendorName = driverVendorName;
	}

	public int getPoolType() {
		return poolType;
	}

	public void setPoolType(int poolType) {
		this.poolType = poolType;
	}

	/**
	 * The vendor's data source; it is also its ConnectionPoolDataSource or XADataSource.
	 */
	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * The auto-commit value connections get.
	 */
	public boolean isAutoCommit() {
		return autoCommit;
	}

	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	/**
	 * Whether the pool sets auto-commit on its connections at all.
	 */
	public boolean isUseAutoCommit() {
		return useAutoCommit;
	}

	public void setUseAutoCommit(boolean useAutoCommit) {
		this.useAutoCommit = useAutoCommit;
	}

	public int getFetchSize() {
		return fetchSize;
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	/**
	 * A fetch size of 0 or less leaves the driver's default.
	 */
	public boolean isEnableFetchSize() {
		return fetchSize > 0;
	}

	public int getStmtCachingSize() {
		return stmtCachingSize;
	}

	public void setStmtCachingSize(int stmtCachingSize) {
		this.stmtCachingSize = stmtCachingSize;
	}
}
