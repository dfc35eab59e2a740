/*
 * Packs a DB2 data source and a user name and password into a JNDI Reference that
 * DB2DataSourceWrapperFactory rebuilds. Slot 0 holds the data source's own Reference, and slots 1
 * and 2 hold the credentials, which the factory reads by those positions.
 */
package jeus.jdbc.driver.db2;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

import jeus.jndi.objectfactory.ReferenceRefAddr;

public final class DB2DataSourceWrapper implements Referenceable {
	private Object db2src;
	private String username;
	private String password;
	
	public DB2DataSourceWrapper(String username, String password, Object db2src) {
		this.username = username;
		this.password = password;
		this.db2src = db2src;
	}
	
	public Reference getReference() throws NamingException {
		Reference ref = new Reference("jeus.jdbc.driver.db2.DB2DataSourceWrapper", "jeus.jdbc.driver.db2.DB2DataSourceWrapperFactory", null);
	
		// The cast needs db2src to implement Referenceable; otherwise it throws
		// ClassCastException.
		ref.add(0, new ReferenceRefAddr("DATASOURCE", ((Referenceable) db2src).getReference()));
		ref.add(1, new StringRefAddr("UserName", username));
		ref.add(2, new StringRefAddr("Password", password));

		return ref;
	}
}
