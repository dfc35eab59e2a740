package jeus.jdbc.common;

import java.sql.Connection;

/**
 * The connection a pool hands out when it sets a default row prefetch (fetch size) on its
 * connections.
 */
public class JeusConnection extends JeusConnectionImpl {
	public JeusConnection(Connection actual) {
		super(actual);
	}
}
