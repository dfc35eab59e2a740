package jeus.jdbc.connectionpool;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * <code>CPObjectFactory</code> create ConnectionPool instance by using
 * ConnectionPoolManager.
 *
 */

public class CPObjectFactory implements ObjectFactory {

	/**
	 * Assumes obj is a Reference; any other object fails with ClassCastException. name and ctx are
	 * not used.
	 */
	public Object getObjectInstance(Object obj, Name name, Context ctx, 
				Hashtable env) throws Exception {
		
		// initialize connection pool with Reference object
		return ConnectionPoolManager.createConnectionPool((Reference)obj, env);
	}

}
