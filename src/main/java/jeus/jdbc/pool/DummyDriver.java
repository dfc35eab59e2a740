/*
 * A java.sql.Driver that registers itself with DriverManager as soon as it is constructed. It
 * accepts only the one URL it was built with, which is a pool id. connect opens no database
 * session of its own; it hands the request to the shared DBPoolManager, so code that goes through
 * DriverManager receives a pooled connection. The pool id and timeout come from the URL or from
 * connection properties.
 */
package jeus.jdbc.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import jeus.servlet.util.Debugger;
import jeus.util.ErrorMsgManager;

/****************************************************
    DummyDriver implements java.sql.Driver.
 ****************************************************/
public class DummyDriver implements java.sql.Driver {
	// driver version
	private static final int MAJOR_VERSION = 1;
	private static final int MINOR_VERSION = 0;

	// parameters for connecting
	private String dbURL;
	private DBPoolManager dbPoolManager;
	
	/*****************************
	    constructor
     *****************************/
	public DummyDriver(String url) {
		// The singleton is fetched at construction, so if none exists yet it is created here
		// without a logger.
		dbPoolManager = DBPoolManager.getDBPoolManager();
		dbURL = url;
		Debugger.debug("DummyDriver", "init. url = " + url);
		try {
			// Each instance stays visible to DriverManager until someone deregisters it; a
			// registration failure is only printed.
			java.sql.DriverManager.registerDriver(this);
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.out);
		}
	}

  public Connection connect(String url) throws SQLException {
    return connect(url, null);
  }
  
  /*****************************
    connect with any properties
   *****************************/
	public Connection connect(String url, Properties props)
		throws SQLException {
		
		// The URL itself is the default pool id, which matches acceptsURL comparing against the id
		// given to the constructor.
		String connectionPoolID = url;
		// -2000 means "use the pool's default timeout"
		int connectionTimeOut = -2000;

		// just return connection from DBPoolManager

		Debugger.debug("DummyDriver", "connect called. url = " + 
					   url + ", props = " + props);

		if( url == null ) throw new SQLException(ErrorMsgManager.getLocalizedString(9706, url));

		// Properties may override the pool id; a missing property keeps the URL as the id.
		if( props != null ) {
			// connection pool id
			String poolID = props.getProperty("jeus.jdbc.pool.ConnectionPoolID");
			if( poolID != null )
				connectionPoolID = poolID;

			// connection timeout
			String timeOut = props.getProperty("jeus.jdbc.pool.ConnectionTimeOut");
			// A missing property reaches parseInt(null), which throws NumberFormatException, so
			// absent and non-numeric values both fall back. For example, "5000" gives 5000, while
			// "abc" or no entry gives -2000.
			try {
				connectionTimeOut = Integer.parseInt(timeOut);;
			} catch( NumberFormatException nfe ) {
				connectionTimeOut = -2000;
			}
		}

		if( connectionPoolID == null ) throw new SQLException(
			ErrorMsgManager.getLocalizedString(9707));

		// An unregistered pool id comes back as a SQLException from the manager.
		return dbPoolManager.getConnection(connectionPoolID, connectionTimeOut);
	}
  
	/*****************************
	   check if url is accepted
     *****************************/
	public boolean acceptsURL(String url) throws SQLException {
		// is url accepted?
		Debugger.debug("DummyDriver", "acceptsURL: " + url.equals(dbURL));
		// Exact, case-sensitive comparison with the id given to the constructor.
		return ( url.equals(dbURL) );
	}
  
	public int getMajorVersion() {
		return MAJOR_VERSION;
	}
  
  public int getMinorVersion() {
    return MINOR_VERSION;
  }


	/*****************************
		get property information
     *****************************/
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties props)
		throws SQLException {
		// The driver describes no configurable properties.
		return new DriverPropertyInfo[0];
	}
  
	public boolean jdbcCompliant() {
		return false;
	}
  

	// JDBC 4.1: this driver logs to the "jeus.jdbc" logger.
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return Logger.getLogger("jeus.jdbc");
	}
}
