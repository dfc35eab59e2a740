package jeus.jdbc.connectionpool;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Checks that a connection still works before the pool hands it out. An implementation named in
 * the check-query-class setting needs a public no-argument constructor.
 */
public interface JEUSConnectionChecker {
	/**
	 * Sets the query the check runs; a checker may keep its own query when none is set.
	 */
	void setQueryString(String query);

	/**
	 * Throws when the connection is broken.
	 */
	void checkConnection(Connection con) throws SQLException;
}
