package jeus.jdbc.driver.mssql;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Rebuilds an MSSQLDataSource or MSSQLConnectionPoolDataSource from its reference; the "Type"
 * address says which.
 */
public class MSSQLDataSourceFactory implements ObjectFactory {
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable env) throws Exception {
		if (!(obj instanceof Reference))
			return null;
		Reference ref = (Reference) obj;
		if ("ConnectionPool".equals(ref.get(0).getContent()))
			return new MSSQLConnectionPoolDataSource(ref);
		return new MSSQLDataSource(ref);
	}
}
