package jeus.jdbc.driver.mssql;

import java.sql.Connection;
import java.sql.SQLException;

import jeus.jdbc.common.JeusConnectionImpl;

/**
 * The logical connection of an MSSQLPooledConnection: closing it tells the pooled connection's
 * listener instead of closing the physical connection.
 */
public class MSSQLConnection extends JeusConnectionImpl {
	private final MSSQLPooledConnection pcon;

	public MSSQLConnection(Connection con, MSSQLPooledConnection pcon) {
		super(con);
		this.pcon = pcon;
	}

	public void close() throws SQLException {
		if (closed)
			return;
		closed = true;
		pcon.innerClosed();
	}
}
