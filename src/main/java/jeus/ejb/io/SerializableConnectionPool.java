/*
 * Serializes a connection pool by keeping only its export name. createObject later looks the pool
 * up again by that name through ConnectionPoolManager.
 */
package jeus.ejb.io;

import java.io.IOException;

import jeus.jdbc.connectionpool.ConnectionPool;
import jeus.jdbc.connectionpool.ConnectionPoolManager;

public class SerializableConnectionPool implements SerializableObjectFactory {
	private String exportName;

	public SerializableConnectionPool(ConnectionPool pool) {
		exportName = pool.getExportName();
	}

	@Override
	public Object createObject() throws IOException {
		return ConnectionPoolManager.getConnectionPool(exportName);
	}

}
