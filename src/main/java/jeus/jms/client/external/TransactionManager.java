/*
 * Finds the server's transaction manager by reflection once, in the static initializer, and caches
 * a constructor that wraps an XAResource. If any lookup fails, manager is left null, so
 * getTransaction and suspendTransaction return null and beginTransaction throws
 * NotSupportedException. getResourceWrapper returns null when the constructor is missing or
 * construction fails.
 */
package jeus.jms.client.external;

import java.lang.reflect.Constructor;

import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

public class TransactionManager {
	private static javax.transaction.TransactionManager manager;
	private static Constructor con;
	
	/**
	 * Caches the XAResource Class object; it is filled lazily the first time it is needed.
	 */
	static Class xaResourceClass;

	static {
		try {
			Class cls  = Class.forName("jeus.transaction.TransactionManagerImpl");
			Class rcls = Class.forName("jeus.transaction.resources.XAResourceWrapper");
			manager = (javax.transaction.TransactionManager) cls.getField("txManager").get(null);
			// Looks up the wrapper's constructor that takes a single XAResource argument.
			con = rcls.getConstructor( new Class[] { xaResourceClass == null ? (xaResourceClass = classForName("javax.transaction.xa.XAResource")) : xaResourceClass } );
		} catch ( Exception e ) { manager = null; }
	}
	
	/**
	 * If static setup failed, con is null and the resulting NullPointerException is caught, so the
	 * method returns null.
	 */
	public static XAResource getResourceWrapper(XAResource xa) {
		try {
			return (XAResource) con.newInstance(new Object[] { xa });
		} catch ( Exception e ) {
			return null;
		}
	}

	public static Transaction getTransaction() {
		try { return manager == null ? null : manager.getTransaction(); } catch ( Exception e ) { return null; }
	}

	public static Transaction beginTransaction() throws NotSupportedException, SystemException {
		if ( manager == null ) throw new NotSupportedException();
		// A failed begin leaves the caller's transaction on the thread and reaches the caller as is.
		manager.begin();
		// If the new transaction cannot be read back, it is suspended so it does not stay bound to
		// the thread, and the failure is rethrown as NotSupportedException with the original
		// cause.
		try {
			return manager.getTransaction();
		} catch ( Exception e ) { manager.suspend(); throw (NotSupportedException) new NotSupportedException().initCause(e); }
	}

	public static Transaction suspendTransaction() {
		try { return manager == null ? null : manager.suspend(); } catch ( Exception e ) { return null; }
	}

	/**
	 * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the
	 * cause.
	 */
	static Class classForName(String name) {
		try { return Class.forName(name); } catch ( ClassNotFoundException cnfe ) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe); }
	}


}
