package jeus.jdbc.connectionpool;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs the check query on the connection; without a query it asks the driver whether the
 * connection is still valid.
 */
public class DefaultConnectionChecker implements JEUSConnectionChecker {
	private String query;

	public void setQueryString(String query) {
		this.query = query;
	}

	public void checkConnection(Connection con) throws SQLException {
		if (query == null || query.equals("")) {
			if (!con.isValid(0))
				throw new SQLException("the connection is not valid");
			return;
		}
		Statement stmt = con.createStatement();
		try {
			stmt.execute(query);
		} finally {
			stmt.close();
		}
	}
}
