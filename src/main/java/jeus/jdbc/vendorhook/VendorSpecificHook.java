package jeus.jdbc.vendorhook;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import jeus.jdbc.info.ConnectionPoolInfo;

/**
 * What a pool does differently for one database vendor's driver.
 */
public interface VendorSpecificHook {
	/**
	 * Called once with the pool's data source and settings, before any connection is handed out.
	 */
	void initializeHook(DataSource ds, ConnectionPoolInfo info);

	/**
	 * Prepares each connection before it is handed to the application.
	 */
	Connection beforeReturnConnection(Connection con) throws SQLException;
}
