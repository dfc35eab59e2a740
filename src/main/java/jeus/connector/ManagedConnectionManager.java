/*
 * Hands out connection handles from one managed connection pool, on behalf of a resource adapter.
 * allocateConnection and associateConnection both go through acquireConnectionHandler. That method
 * checks the factory, may check that the caller belongs to the pool's application, builds a
 * container-managed Subject and then asks ConnectionHandlerAcquirer for a handler. Sharing scope
 * and authentication mode are read once from the reference properties in the constructor and stay
 * fixed for the instance. Lazy enlistment and the closing of dissociated handles go straight to
 * the pool. Every field is final except the static Class cache used for the JMX proxy lookup.
 */
package jeus.connector;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LazyAssociatableConnectionManager;
import javax.resource.spi.LazyEnlistableConnectionManager;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.ResourceAllocationException;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEApplication;
import jeus.management.j2ee.J2EEDeployedObjectMBean;
import jeus.security.resource.PrincipalImpl;
import jeus.server.enginecontainer.EngineContainer;
import jeus.util.ErrorMsgManager;
import jeus.util.ExecutionContextStack;
import jeus.util.JeusRuntimeException;
import jeus.util.VirtualDNS;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA1;

public final class ManagedConnectionManager implements ConnectionManager,
		LazyEnlistableConnectionManager, LazyAssociatableConnectionManager {

	/**
	 * Reference property keys; values are compared with String.equals, so matching is case
	 * sensitive.
	 */
	private static final String SHARING_SCOPE_PROPERTY_NAME = "res-sharing-scope";
	private static final String AUTH_PROPERTY_NAME = "res-auth";
	/**
	 * Only this exact value turns sharing off; any other value, or a missing property, leaves the
	 * connection shareable.
	 */
	private static final String NOT_SHARABLE_PROPERTY_VALUE = "not-sharable";
	/**
	 * Only this exact value makes the application supply its own credentials; any other value
	 * means container authentication.
	 */
	private static final String APP_AUTH_PROPERTY_VALUE = "application";
	private static final boolean SHAREABLE_DEFAULT_VALUE = true;
	private static final boolean APP_AUTH_DEFAULT_VALUE = false;

	private final static JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus.connector");

	/**
	 * Source of the factory, pool info, user name, password and handlers; every acquisition and
	 * the lazy calls go through it.
	 */
	private final ManagedConnectionPool mcp;
	/**
	 * Taken from the pool info at construction; a null value means the pool is not bound to an
	 * application, and isDedicated then skips the application check.
	 */
	private final String appName;
	/**
	 * When false and appName is non-null, every acquisition checks the calling application against
	 * appName.
	 */
	private final boolean standalone;
	/**
	 * Passed unchanged to ConnectionHandlerAcquirer on every acquisition.
	 */
	private final boolean shareable;
	/**
	 * When true, getSubject returns null instead of building a Subject from the pool's user name.
	 */
	private final boolean appAuth;

	/**
	 * mcp must be non-null because its pool info is read at once; props may be null, and the two
	 * flags then take their defaults.
	 */
	public ManagedConnectionManager(ManagedConnectionPool mcp,
			boolean standalone, Properties props) {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.dev("[ManagedConnectionManager.ManagedConnectionManager][IN ] "
					+ mcp + ", " + standalone + ", " + props);
		this.mcp = mcp;
		this.appName = mcp.getPoolInfo().getAppName();
		this.standalone = standalone;
		this.shareable = fetchShareable(props);
		this.appAuth = fetchAppAuth(props);

		if (logger.isLoggable(JeusMessage_JCA1._1601_LEVEL))
			logger.logp(JeusMessage_JCA1._1601_LEVEL, "ManagedConnectionManager",
					"<init>", JeusMessage_JCA1._1601, String
							.valueOf(shareable));

		if (logger.isLoggable(JeusLevel.DEV))
			logger.dev("[ManagedConnectionManager.ManagedConnectionManager][OUT] "
					+ this);
	}

	/**
	 * Standalone is true here, so isDedicated is always false; null properties give shareable true
	 * and appAuth false.
	 */
	public ManagedConnectionManager(ManagedConnectionPool mcp) {
		this(mcp, true, null);
	}

	// -----[ LazyEnlistableConnectionManager ]------------------------

	public final void lazyEnlist(ManagedConnection mc) throws ResourceException {
		if (logger.isLoggable(JeusMessage_JCA1._1602_LEVEL))
			logger.logp(JeusMessage_JCA1._1602_LEVEL, "ManagedConnectionManager",
					"lazyEnlist", JeusMessage_JCA1._1602, String.valueOf(mc
							.hashCode()));

		// Only logs the handle's hash code; the enlistment itself is done by the pool.
		mcp.lazyEnlist(mc);
	}

	// -----[ LazyAssociatableConnectionManager ]------------------------
	public final void associateConnection(Object con,
			ManagedConnectionFactory mcf, ConnectionRequestInfo cxRequestInfo)
			throws ResourceException {
		if (logger.isLoggable(JeusMessage_JCA1._1603_LEVEL))
			logger.logp(JeusMessage_JCA1._1603_LEVEL, "ManagedConnectionManager",
					"associateConnection", JeusMessage_JCA1._1603, String
							.valueOf(con.hashCode()));

		// Acquires a handler with the same checks as allocateConnection, then rebinds the existing
		// handle con to it instead of creating a new handle.
		ManagedConnectionHandler mch = acquireConnectionHandler(mcf,
				cxRequestInfo);
		mch.associateConnection(con);
	}

	/**
	 * JCA 1.6: the application closed a handle that was dissociated from its managed connection;
	 * the pool forgets the handle.
	 */
	public final void inactiveConnectionClosed(Object connection,
			ManagedConnectionFactory mcf) {
		mcp.unregisterConnection(connection);
	}

	// -----[ ConnectionManager ]------------------------
	public final Object allocateConnection(ManagedConnectionFactory mcf,
			ConnectionRequestInfo cxRequestInfo) throws ResourceException {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.dev("[ManagedConnectionManager.allocateConnection][IN ] "
					+ mcf + ", " + cxRequestInfo);
		if (logger.isLoggable(JeusMessage_JCA1._1604_LEVEL))
			logger.logp(JeusMessage_JCA1._1604_LEVEL, "ManagedConnectionManager",
					"allocateConnection", JeusMessage_JCA1._1604, new Object[] {
							mcf, cxRequestInfo });

		ManagedConnectionHandler mch = acquireConnectionHandler(mcf,
				cxRequestInfo);
		// The handler produces the application-level handle that goes back to the adapter's
		// connection factory.
		Object connection = mch.getConnection();

		if (logger.isLoggable(JeusLevel.DEV))
			logger.dev("[ManagedConnectionManager.allocateConnection][OUT] "
					+ connection);

		return connection;
	}

	/**
	 * The order matters: a wrong factory fails before any JMX lookup or Subject is built, and the
	 * application check runs before credentials are created. The Subject passed on may be null.
	 */
	private ManagedConnectionHandler acquireConnectionHandler(
			ManagedConnectionFactory mcf, ConnectionRequestInfo cxRequestInfo)
			throws ResourceException {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.dev("[ManagedConnectionManager.forcedGetConnectionHandler][IN ] "
					+ mcf + ", " + cxRequestInfo);
		checkManagedConnectionFactory(mcf);

		if (isDedicated()) {
			checkAppContext();
		}

		Subject subject = getSubject(mcf);

		ManagedConnectionHandler result = ConnectionHandlerAcquirer.acquire(mcp,
				cxRequestInfo, subject, shareable);

		if (logger.isLoggable(JeusLevel.DEV))
			logger.dev("[ManagedConnectionManager.forcedGetConnectionHandler][OUT] "
					+ result);

		return result;
	}

	private void checkManagedConnectionFactory(ManagedConnectionFactory mcf)
			throws ResourceAdapterInternalException {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.dev("[ManagedConnectionManager.checkManagedConnectionFactory][IN ] "
					+ mcf);

		// The factory must be equal to the pool's own factory; one from another pool fails here
		// with a ResourceAdapterInternalException that has no message.
		if (!mcp.getManagedConnectionFactory().equals(mcf)) {
			if (logger.isLoggable(JeusMessage_JCA1._1605_LEVEL))
				logger.logp(JeusMessage_JCA1._1605_LEVEL,
						"ManagedConnectionManager", "getConnection",
						JeusMessage_JCA1._1605);

			if (logger.isLoggable(JeusLevel.DEV))
				logger
						.dev("[ManagedConnectionManager.checkManagedConnectionFactory][OUT] wrong ManagedConnectionFactory; throws ResourceAdapterInternalException");

			throw new ResourceAdapterInternalException();
		}

		if (logger.isLoggable(JeusLevel.DEV))
			logger.dev("[ManagedConnectionManager.checkManagedConnectionFactory][OUT]");
	}

	private boolean isDedicated() {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.dev("[ManagedConnectionManager.isDedicated][IN ]");

		// Example: standalone false and appName "A" gives true; standalone true gives false
		// whatever appName is.
		boolean result = !standalone && appName != null;

		if (logger.isLoggable(JeusLevel.DEV))
			logger.dev("[ManagedConnectionManager.isDedicated][OUT] " + result);

		return result;
	}

	/**
	 * Compares current application context and application context set when
	 * <code>jeus.connector.ConnectorComponent</code> instance managed the
	 * <code>jeus.connector.ManagedConnection</code> which is being used by this
	 * <code>jeus.connector.ManagedConnectionManager</code> instance. If
	 * application contexts are not same, this method fails with a
	 * <code>javax.resource.spi.ResourceAllocationException</code> which means
	 * that <code>jeus.connector.ConnectorComponent</code> instance binded the
	 * <code>jeus.connector.ManagedConnection</code> to wrong application.
	 * 
	 * @throws JeusRuntimeException
	 *             wrapping a <code>ResourceAllocationException</code> if
	 *             current application context is different with the
	 *             application context of this instance, or wrapping any other
	 *             exception raised while looking up the deployed objects.
	 */
	private void checkAppContext() {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.dev("[ManagedConnectionManager.checkAppContext][IN ]");

		try {
			// The name of the application on whose behalf the current thread is running, taken
			// from the execution context.
			String currentAppName = (String) ExecutionContextStack
					.get("ApplicationName");
			if (logger.isLoggable(JeusLevel.DEV))
				logger
						.dev("[ManagedConnectionManager.checkAppContext] current application name is "
								+ currentAppName);

			MBeanServer server = JMXManager.getMbeanServer();
			// Looks up the deployed objects of the current application in this engine container on
			// the local server.
			ObjectName[] deployedObjectNames = JMXUtility
					.queryJ2EEDeployedObjects(server,
							VirtualDNS.LOCAL_VIRTUALNAME,
							EngineContainer.containerName, null,
							currentAppName);
			// The proxy interface class is loaded on first use and kept in the static field for
			// later calls.
			J2EEDeployedObjectMBean[] mbeans = (J2EEDeployedObjectMBean[]) JMXUtility.getProxy(
							server, deployedObjectNames,
							j2eeDeployedObjectMBeanClass == null ? (j2eeDeployedObjectMBeanClass = loadClass("jeus.management.j2ee.J2EEDeployedObjectMBean")) : j2eeDeployedObjectMBeanClass, false);

			// Every deployed object of the current application must carry a J2EEApplication key
			// equal to appName; one missing or different key fails the whole check. With no
			// deployed objects the loop does nothing and the check passes.
			for (int i = 0; i < mbeans.length; i++) {
				J2EEDeployedObjectMBean mbean = mbeans[i];
				ObjectName name = mbean.getObjectName();
				String earAppName = name
						.getKeyProperty(J2EEApplication.J2EE_TYPE);
				// Example: appName "A", and the caller's module is registered with
				// J2EEApplication=B; "B" is not equal to "A", so allocation is refused.
				if (earAppName == null || !earAppName.equals(appName)) {
					if (logger.isLoggable(JeusMessage_JCA1._1607_LEVEL))
						logger
								.logp(JeusMessage_JCA1._1607_LEVEL,
										"ManagedConnectionManager",
										"getConnection",
										JeusMessage_JCA1._1607, new Object[] {
												appName, currentAppName });

					if (logger.isLoggable(JeusLevel.DEV))
						logger
								.dev("[ManagedConnectionManager.checkAppContext][OUT] wrong application context; throw ResourceAllocationException");

					throw new ResourceAllocationException();
				}
			}
		} catch (Exception e) {
			// Because this catch also takes the ResourceAllocationException thrown above, callers
			// of acquireConnectionHandler receive an unchecked exception, not a ResourceException.
			if (logger.isLoggable(JeusLevel.DEV))
				logger.dev("[ManagedConnectionManager.checkAppContext][OUT] " + e
						+ " has been occurred; throw JeusRuntimeException");

			throw new JeusRuntimeException(e);
		}

		if (logger.isLoggable(JeusLevel.DEV))
			logger.dev("[ManagedConnectionManager.checkAppContext][OUT]");
	}

	/**
	 * Builds a container-managed <code>Subject</code> from the pool's user name
	 * and password. Returns null when the application authenticates itself or
	 * no user name is configured.
	 * 
	 * @throws javax.resource.spi.SecurityException
	 *             if the subject cannot be built.
	 */
	private Subject getSubject(ManagedConnectionFactory mcf)
			throws javax.resource.spi.SecurityException {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.dev("[ManagedConnectionManager.getSubject][IN ] " + mcf);

		if (appAuth) {
			if (logger.isLoggable(JeusLevel.DEV))
				logger.dev("[ManagedConnectionManager.getSubject][OUT] appAuth is true; return null");

			return null;
		}

		// The name and password come from the pool's configuration, not from the caller.
		String username = mcp.getPoolInfo().getUsername();
		if (username == null) {
			if (logger.isLoggable(JeusLevel.DEV))
				logger.dev("[ManagedConnectionManager.getSubject][OUT] username is null; return null");

			return null;
		}

		// A null password makes toCharArray throw below, and the catch turns that into a
		// SecurityException.
		String password = mcp.getPoolInfo().getPassword();

		try {
			// The password is masked in the log message.
			if (logger.isLoggable(JeusMessage_JCA1._1609_LEVEL))
				logger.logp(JeusMessage_JCA1._1609_LEVEL,
						"ManagedConnectionManager", "getSubject",
						JeusMessage_JCA1._1609, new Object[] { username,
								"****" });

			Set principals = new HashSet();
			principals.add(new PrincipalImpl(username));
			PasswordCredential credential = new PasswordCredential(username,
					password.toCharArray());
			// Ties the credential to this factory, so the adapter can tell which factory the
			// credential is for.
			credential.setManagedConnectionFactory(mcf);

			Set privCredentials = new HashSet();
			privCredentials.add(credential);
			// A read-only Subject: its principal and credential sets cannot be changed after this,
			// and it has no public credentials.
			Subject subject = new Subject(true, principals, new HashSet(),
					privCredentials);
			if (logger.isLoggable(JeusMessage_JCA1._1610_LEVEL))
				logger.logp(JeusMessage_JCA1._1610_LEVEL,
						"ManagedConnectionManager", "getSubject",
						JeusMessage_JCA1._1610, subject);

			if (logger.isLoggable(JeusLevel.DEV))
				logger.dev("[ManagedConnectionManager.getSubject][OUT] " + subject);

			return subject;
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_JCA1._1611_LEVEL))
				logger.logp(JeusMessage_JCA1._1611_LEVEL,
						"ManagedConnectionManager", "getSubject",
						JeusMessage_JCA1._1611, new Object[] { username,
								"****" });

			// The original throwable is logged here because the SecurityException below carries
			// only a localized message, not the cause.
			logger.directLog(t);

			if (logger.isLoggable(JeusLevel.DEV))
				logger.dev("[ManagedConnectionManager.getSubject][OUT] unexpected throwable <"
						+ t + "> has been occurred; throw SecurityException");

			throw new javax.resource.spi.SecurityException(
					ErrorMsgManager.getLocalizedString(14015));
		}
	}

	/**
	 * Static because the constructor calls it before the instance is fully set up; it reads
	 * nothing but props.
	 */
	private static boolean fetchShareable(Properties props) {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.dev("[ManagedConnectionManager.fetchShareable][IN ] " + props);

		if (props == null) {
			if (logger.isLoggable(JeusLevel.DEV))
				logger
						.dev("[ManagedConnectionManager.fetchShareable][OUT] props is null; return default value true");

			return SHAREABLE_DEFAULT_VALUE;
		}

		final String value = props.getProperty(SHARING_SCOPE_PROPERTY_NAME);
		// Examples: "not-sharable" gives false; "shareable" gives true; a missing property gives
		// null, which also gives true.
		final boolean result = !NOT_SHARABLE_PROPERTY_VALUE.equals(value);

		if (logger.isLoggable(JeusLevel.DEV))
			logger.dev("[ManagedConnectionManager.fetchShareable][OUT] property is "
					+ value + "; return " + result);

		return result;
	}

	private static boolean fetchAppAuth(Properties props) {
		if (logger.isLoggable(JeusLevel.DEV))
			logger.dev("[ManagedConnectionManager.fetchAppAuth][IN ] " + props);

		if (props == null) {
			if (logger.isLoggable(JeusLevel.DEV))
				logger
						.dev("[ManagedConnectionManager.fetchAppAuth][OUT] props is null; return default value false");

			return APP_AUTH_DEFAULT_VALUE;
		}

		final String auth = props.getProperty(AUTH_PROPERTY_NAME);
		// Examples: "application" gives true; "container" or a missing property gives false.
		final boolean result = APP_AUTH_PROPERTY_VALUE.equals(auth);

		if (logger.isLoggable(JeusLevel.DEV))
			logger.dev("[ManagedConnectionManager.fetchAppAuth][OUT] property is "
					+ auth + "; return " + result);

		return result;
	}

	public String toString() {
		// Used by the constructor's DEV log; it also includes the pool's own string form.
		final StringBuffer buf = new StringBuffer(
				"ManagedConnectionManager");
		buf.append("{");
		buf.append("mcp=").append(mcp);
		buf.append(", appName=").append(appName);
		buf.append(", standalone=").append(standalone);
		buf.append(", shareable=").append(shareable);
		buf.append(", appAuth=").append(appAuth);
		buf.append("}");

		return buf.toString();
	}
/** Loads a class by name, rethrowing any failure unchecked. */
static Class loadClass(String className) {
try {
try {
// Resolves the name through Class.forName and returns the loaded class.
return Class.forName(className);
} catch (ClassNotFoundException e) {
// A checked ClassNotFoundException is turned into a NoClassDefFoundError that keeps the original
// as its cause.
throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
}
} catch (Throwable e) {throw rethrow(e);}
}
/**
 * The cast to the type parameter is unchecked, so any throwable, checked ones included, propagates
 * unchanged without being declared. The RuntimeException return type only lets callers write
 * "throw rethrow(e)".
 */
private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t; }

/**
 * Null until checkAppContext first needs the proxy interface; after that it holds the loaded
 * class.
 */
static Class j2eeDeployedObjectMBeanClass;
}
