/*
 * Supplies JNDI contexts as dynamic proxies that all share one static map, so a name bound through
 * one InitialContext is visible to every later one in the JVM. bind and rebind store a
 * Referenceable's Reference instead of the object itself. lookup turns a stored Reference back
 * into an object through NamingManager with the context's environment, and returns anything else
 * as stored. The proxy supports only bind, rebind, lookup, unbind, close and getEnvironment, and
 * throws OperationNotSupportedException for every other method.
 */
package jeus.jdbc.connectionpool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.NamingManager;

/**
 * A naming service for the tests, kept in memory: like the server's, it stores the reference of a
 * Referenceable and builds the object from it with the reference's factory on each lookup.
 */
public class MemoryContextFactory implements InitialContextFactory {
	/**
	 * This map is static, so its bindings outlive each context and each test in the JVM.
	 */
	static final Map<String, Object> BINDINGS = new ConcurrentHashMap<String, Object>();

	public Context getInitialContext(final Hashtable<?, ?> env) {
		return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Context.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
						String op = m.getName();
						if (op.equals("bind") || op.equals("rebind")) {
							// bind and rebind behave the same here: a name already bound is
							// overwritten without an error.
							Object obj = args[1];
							BINDINGS.put(args[0].toString(), obj instanceof Referenceable
									? ((Referenceable) obj).getReference() : obj);
							return null;
						}
						if (op.equals("lookup")) {
							Object obj = BINDINGS.get(args[0].toString());
							// An unbound name fails with NameNotFoundException, which
							// JDBCResourceBindingTest expects for a data source that was not
							// bound.
							if (obj == null)
								throw new NameNotFoundException(args[0].toString());
							return obj instanceof Reference
									? NamingManager.getObjectInstance(obj, null, null, env) : obj;
						}
						if (op.equals("unbind")) {
							BINDINGS.remove(args[0].toString());
							return null;
						}
						if (op.equals("close"))
							return null;
						if (op.equals("getEnvironment"))
							return env;
						throw new OperationNotSupportedException(op);
					}
				});
	}
}
