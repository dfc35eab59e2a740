package jeus.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;

import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.descriptor.DBConnectionPoolDescriptor;
import jeus.servlet.util.Debugger;

/**
 * Pool that keeps no connections. Each request opens a new connection through the driver, and put,
 * close and check do nothing; release deregisters the pool's DummyDriver.
 */
public class DummyDBConnectionPool extends DBConnectionPool {

	private DummyDriver dummyDriver;

	DummyDBConnectionPool() {
	}

	public DummyDBConnectionPool(DBConnectionPoolDescriptor desc, WebContainerManager containerManager) {
		super(desc, containerManager);
		Debugger.debug("DummyDBPool", "init start : id = " + connectionPoolID +
					   ", url = " + connectionURL);

		// register a DummyDriver for this pool id
		dummyDriver = new DummyDriver(connectionPoolID);
	}

	/**
	 * Only loads the driver class and re-registers this pool under its id. It always returns true;
	 * failures surface as exceptions, which DBPoolManager.init logs.
	 */
	public boolean init() throws Exception {
		// instantiate driver class
		driver = 
		(java.sql.Driver)Class.forName(driverClassName).newInstance();

		// add me to db pool manager
		poolManager.addDBConnectionPool(connectionPoolID, this);
		Debugger.debug("DummyDBPool", "driver class instantiated : " + driverClassName);

		return true;
	}

	public Connection getConnection() throws SQLException {
		// get conn by using default conn timeout
		return getConnection(defaultConnectionTimeOut);
	}

	/**
	 * timeOut is not used; the call waits as long as the driver's connect does.
	 */
	public Connection getConnection(long timeOut)
		throws SQLException {
		Debugger.debug("DummyDBPool", "getConnection called : url = " + connectionURL +
					   ", props = " + connectionArgs);
		// just connect by driver since no control for db connection
		return driver.connect(connectionURL, connectionArgs);
	}

	public boolean putConnection(DBConnection conn) {
		// nothing to do
		return true;
	}

	void closeConnection(DBConnection conn, boolean forced) throws SQLException {
		// no need to call conn.reallyClose()
	}

	public void checkDBConnectionPool() {
	}

	public DBConnectionPoolInfo getDBConnectionPoolInfo() {
		// dbInfo is returned as it is; no counts are updated here.
		return dbInfo;
	}
	
	public void release() {
		if (dummyDriver != null) {
			try {
				java.sql.DriverManager.deregisterDriver(dummyDriver);
			} catch (SQLException e) {
				Debugger.debug("DummyDBPool", "driver deregistration failed : id = " + connectionPoolID);
			}
			dummyDriver = null;
		}
	}
}
