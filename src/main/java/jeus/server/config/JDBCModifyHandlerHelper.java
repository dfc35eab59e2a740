package jeus.server.config;

import java.util.HashMap;
import java.util.Map;

import jeus.connector.pool.ConnectionPoolException;
import jeus.jdbc.management.JDBCResourceInternal;

/**
 * Helps the data source handlers apply a property to a pool that may not exist yet.
 */
public class JDBCModifyHandlerHelper {
	/**
	 * Applies the property to the data source's pool if it has been made meanwhile; a pool made
	 * later takes it from the runtime configuration, which the handler has updated.
	 */
	public static void setProperty(String dataSourceId, String name, Object value) {
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put(name, String.valueOf(value));
		try {
			JDBCResourceInternal.getInstance().updateCP(dataSourceId, properties);
		} catch (ConnectionPoolException e) {
			// no pool yet
		}
	}
}
