/*
 * Rebuilds a DB2 data source from a Reference written by DB2DataSourceWrapper. It loads the
 * factory class named in the nested reference, asks that factory for the data source, and then
 * sets the user and password on it by reflection. Any failure along the way is logged and rethrown
 * as a JeusException.
 */
package jeus.jdbc.driver.db2;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import jeus.jdbc.datasource.DBDSBinder;
import jeus.util.JeusException;
import jeus.util.JeusRootClassLoader;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;

public final class DB2DataSourceWrapperFactory implements ObjectFactory {
	private static final JeusLogger logger =
		(JeusLogger) JeusLogger.getLogger("jeus.jdbc");
		
	public DB2DataSourceWrapperFactory() {}
		
	public Object getObjectInstance(Object obj, Name name, Context ctx, Hashtable env) throws Exception {
		Reference ref = (Reference)obj;

		// Slot 0 holds the nested data source Reference, because the wrapper stores it at that
		// position.
		Reference db2Ref = (Reference) ref.get(0).getContent();
		String classurl  = db2Ref.getFactoryClassLocation();
		String classname = db2Ref.getFactoryClassName();

		try {
			Class factorycl;
			// With no factory location, the class comes from the server root loader; otherwise
			// each call builds a new URLClassLoader over that one URL.
			if (classurl == null) {
				factorycl = JeusRootClassLoader.loader.loadClass(classname);
			} else {
				URL[] srcURL = new URL[1];
				srcURL[0] = new URL(classurl);
				factorycl = new URLClassLoader(srcURL).loadClass(classname);
			}
			ObjectFactory factory = (ObjectFactory) factorycl.newInstance();
			// Passing null name, context and environment leaves the nested factory with only the
			// Reference to work from.
			Object db2src = factory.getObjectInstance(db2Ref, null, null, null);

			// The setters are looked up on the class named in the nested reference, loaded through
			// DBDSBinder's loader.
			Class cl = DBDSBinder.getDSClassLoader().loadClass(db2Ref.getClassName());
			String username = (String) ref.get(1).getContent();
			String password = (String) ref.get(2).getContent();

			// stringClass is filled on first use and reused on later calls.
			Class[] argTypes = {(stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String"))};
			Object[] args = new Object[1];

			// An empty user name or password is skipped, so the data source keeps its own value; a
			// null one throws NullPointerException, which the catch wraps.
			if (!username.equals("")) {
				args[0] = username;
				DBDSBinder.invokeMethod(cl, "setUser", argTypes, db2src, args);
			}
			if (!password.equals("")) {
				args[0] = password;
				DBDSBinder.invokeMethod(cl, "setPassword", argTypes, db2src, args);
			}
			
			return db2src;
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_JDBC._64_LEVEL)) {
				logger.logp(JeusMessage_JDBC._64_LEVEL, "DB2DataSourceWrapperFactory", "getObjectInstance", JeusMessage_JDBC._64);
			}
			throw new JeusException(JeusMessage_JDBC._64, ex);
		}
	}

	static Class stringClass;
	/**
	 * A missing class surfaces as NoClassDefFoundError, with the ClassNotFoundException as its
	 * cause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
