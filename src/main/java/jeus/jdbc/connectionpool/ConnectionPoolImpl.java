/*
 * Builds a connection pool from a JDBCConnectionPoolInfo. toBindInfo copies the configuration into
 * a DBDSBindInfo, which the superclass constructor takes. initialize then reads the pool settings
 * back through getReference(), so a setting not copied in toBindInfo never reaches the pool.
 * ConnectionPoolManager.getCommonConnectionPool creates pools this way and keys them by data
 * source id. The export name is the connection pool id, which getDataSourceId and the control
 * connection's name reuse.
 */
package jeus.jdbc.connectionpool;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NamingException;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

import jeus.connector.pool.ConnectionPoolInfo;
import jeus.connector.stats.ConnectionPoolStatistics;
import jeus.descriptor.jeusserver.ConnectorProperty;
import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;

/**
 * The pool of a data source configured by id (JDBCConnectionPoolInfo) rather than bound by export
 * name: the same pool, built from that configuration.
 */
public class ConnectionPoolImpl extends ConnectionPool {
	private JDBCConnectionPoolInfo poolInfo;

	/**
	 * Lets the class be instantiated reflectively and initialized later from a Reference; poolInfo
	 * then stays null, so getPoolInfo returns null.
	 */
	public ConnectionPoolImpl() {
	}

	public ConnectionPoolImpl(JDBCConnectionPoolInfo info, Hashtable env) throws ConnectionPoolException {
		super(toBindInfo(info));
		this.poolInfo = info;
		try {
			// This has to run after super(...) because getReference is built from the bind info
			// passed there; a null env becomes an empty table.
			initialize(getReference(), env == null ? new Hashtable() : env);
		} catch (NamingException e) {
			throw new ConnectionPoolException("cannot initialize the connection pool " + info.getConnectionPoolId(), e);
		}
	}

	private static DBDSBindInfo toBindInfo(JDBCConnectionPoolInfo info) {
		DBDSBindInfo bind = new DBDSBindInfo();
		bind.setExportName(info.getConnectionPoolId());
		bind.setVendor(info.getVendor());
		bind.setDataSourceClassName(info.getDataSourceClassName());
		bind.setDataSourceType(info.getDataSourceType());
		bind.setMin(info.getMinPoolSize());
		bind.setMax(info.getMaxPoolSize());
		bind.setStep(info.getPoolSizeStep());
		bind.setResizingPeriod(info.getPoolPeriod());
		bind.setWaiting(info.shouldWaitForConnection());
		bind.setWaitingTime(info.getWaitTimeoutInMillis());
		bind.setMaxUseCount(info.getMaxUseCount());
		bind.setCheckQuery(info.getCheckQuery());
		bind.setCheckQueryPeriod(info.getConnectionValidationPeriod());
		bind.setStmtCachingSize(info.getStmtCachingSize());
		bind.setFetchSize(info.getFetchSize());
		bind.setAutoCommitValue(info.isAutoCommit());
		bind.setUser(info.getUserName());
		// Each configured property becomes a ConnectorProperty; with no properties the pool gets
		// an empty Vector, not null.
		Vector props = new Vector();
		if (info.getProperties() != null) {
			for (Iterator it = info.getProperties().iterator(); it.hasNext();) {
				ResourceConfigurationProperty p = (ResourceConfigurationProperty) it.next();
				ConnectorProperty cp = new ConnectorProperty();
				cp.setName(p.getName());
				cp.setType(p.getType());
				cp.setValue(p.getValue());
				props.add(cp);
			}
		}
		bind.properties = props;
		return bind;
	}

	public String getDataSourceId() {
		return getExportName();
	}

	public ConnectionPoolInfo getPoolInfo() {
		return poolInfo;
	}

	public ConnectionPoolStatistics getConnectionPoolStatistics() {
		CPInfo info = getCPInfo();
		// In use is total minus idle: a size of 10 with 3 idle reports 7 in use and 3 idle.
		return new ConnectionPoolStatistics(info.getSize() - info.getIdle(), info.getIdle());
	}

	/**
	 * A connection to finish a transaction branch on; with disposableOnly a new one outside the
	 * pool.
	 */
	public JDBCPhysicalConnection getXAControlConnection(boolean disposableOnly) throws SQLException {
		XAConnection con;
		// With disposableOnly, a new connection is opened directly on the vendor's XA data source;
		// otherwise the pool's control connection is borrowed.
		if (disposableOnly)
			con = new XAControlConnection(((XADataSource) datasrc).getXAConnection(), true);
		else
			con = getControlConnection();
		return new JDBCPhysicalConnection(con, getExportName() + "-control", 0);
	}

	public void closeXAControlConnection(JDBCPhysicalConnection con) {
		// Unwraps the physical connection so its pooled connection goes back to
		// closeControlConnection.
		closeControlConnection(con.getPooledConnection());
	}

	/**
	 * The stack trace of where a connection was taken, for the console.
	 */
	public static String getConnectionTraceAsString(Throwable trace) {
		StringWriter out = new StringWriter();
		trace.printStackTrace(new PrintWriter(out));
		return out.toString();
	}
}
