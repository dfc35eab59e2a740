/*
 * Prepares a JEUS server process before its services start. init checks that every JEUS property
 * class loads and reports missing bootstrap properties. It then installs the server-side
 * connection pool initializers and, when enabled, a JeusSecurityManager. Last it logs the listen
 * address and sets the CORBA and RMI system properties, with the RMI socket factory bound to the
 * current server context's listen address. startTransportServers is a separate entry point: it
 * binds and starts one transport server per configured listener and registers an observer for
 * listener changes in the domain configuration.
 */
package jeus.server;

import com.tmax.jce.provider.TmaxProvider;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.rmi.server.RMISocketFactory;
import java.security.Policy;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import jeus.descriptor.JEUSServerDescriptor;
import jeus.ejb.util.EJBRMISocketFactory;
import jeus.jdbc.connectionpool.ClusterDataSourceManager;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.jdbc.connectionpool.ServerSideClusteredConnectionPoolInitializer;
import jeus.jdbc.connectionpool.ServerSideConnectionPoolInitializer;
import jeus.security.resource.JeusSecurityManager;
import jeus.server.config.ListenerTypeHandler;
import jeus.server.config.ListenersObserver;
import jeus.server.config.ObserverFactory;
import jeus.server.config.TransportConfigHelper;
import jeus.server.service.internal.ConfigurationManagerAgentService;
import jeus.transport.TransportConfig;
import jeus.transport.TransportFactory;
import jeus.transport.TransportServer;
import jeus.util.HostInfo;
import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.JeusProperties;
import jeus.util.XmlUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Server;
import jeus.util.message.JeusMessage_Server1;
import jeus.util.properties.JeusAppProperties;
import jeus.util.properties.JeusClientProperties;
import jeus.util.properties.JeusClusteringProperties;
import jeus.util.properties.JeusDeprecatedProperties;
import jeus.util.properties.JeusEJBProperties;
import jeus.util.properties.JeusJDBCProperties;
import jeus.util.properties.JeusJNDIProperties;
import jeus.util.properties.JeusManagerPropertyValues;
import jeus.util.properties.JeusPersistenceProperties;
import jeus.util.properties.JeusPropertyValues;
import jeus.util.properties.JeusRMIProperties;
import jeus.util.properties.JeusSecurityProperties;
import jeus.util.properties.JeusServerProperties;
import jeus.util.properties.JeusSessionManagerProperties;
import jeus.util.properties.JeusSnmpProperties;
import jeus.util.properties.JeusSslProperties;
import jeus.util.properties.JeusTMProperties;
import jeus.util.properties.JeusWebServicesProperties;
import jeus.xml.binding.jeusDD.ListenerType;
import jeus.xml.binding.jeusDD.ListenersType;
import jeus.xml.binding.jeusDD.ServerType;

public class CommonProcessInitializer {
	private static final JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus.server");
	/**
	 * Created once when the class is initialized and shared as a public constant, so every caller
	 * uses the same provider instance.
	 */
	public static final TmaxProvider PROVIDER = new TmaxProvider();

	/**
	 * The steps run in a fixed order. Property checks come first because the later steps read
	 * flags such as ENABLE_JEUSSECURITY_MANAGER from the property classes. The RMI step needs the
	 * current server context's listen address. A failure in the RMI step surfaces as a
	 * JeusServerException.
	 */
	public static void init(JEUSServerDescriptor serverDescriptor)
			throws Exception {

		// Its own exceptions are logged, not thrown, so init goes on even if a property class
		// fails to load.
		checkSystemProperties();

		// Both pool managers get server-side initializers here, before any data source can be
		// created in this process.
		ConnectionPoolManager
				.setPoolInitializer(new ServerSideConnectionPoolInitializer());

		ClusterDataSourceManager
				.setPoolInitializer(new ServerSideClusteredConnectionPoolInitializer());

		if (JeusServerProperties.ENABLE_JEUSSECURITY_MANAGER) {
			SecurityManager securityManager = System.getSecurityManager();
			// Only when no manager exists yet is the policy replaced, so the new manager checks
			// against AllPermissionPolicy. An existing manager keeps the current policy and is
			// passed to the JeusSecurityManager constructor.
			if (securityManager == null) {
				Policy.setPolicy(new AllPermissionPolicy());
			}
			JeusSecurityManager jsm = new JeusSecurityManager(securityManager);
			System.setSecurityManager(jsm);
		}

		//Network Configuration
		printNetworkConfiguration(serverDescriptor);

		// Corba & RMI
		setCorbaSystemProperties();
		// Runs last; it reads the current server context and replaces the process-wide
		// RMISocketFactory, which can be set only once per JVM.
		setRMISystemProperties();
	}

	private static void setRMISystemProperties() throws JeusServerException {
		try {
			InetAddress bindingAddress = JeusEnvironment.currentServerContext()
					.getListenInetAddress();
			if (System.getProperty("java.rmi.server.hostname") == null)
				System.setProperty("java.rmi.server.hostname", bindingAddress
						.getHostAddress());
			RMISocketFactory factory;
			// A configured class name is loaded through Server's class loader and must have a
			// public no-argument constructor. Otherwise the default factory binds to the listen
			// address.
			if (JeusEJBProperties.RMI_SOCKET_FACTORY_CLASS != null)
				factory = (RMISocketFactory) Server.class.getClassLoader()
						.loadClass(JeusEJBProperties.RMI_SOCKET_FACTORY_CLASS)
						.newInstance();
			else
				factory = new EJBRMISocketFactory(bindingAddress);

			RMISocketFactory.setSocketFactory(factory);
			if (logger.isLoggable(JeusMessage_Server1._561_LEVEL))
				logger.log(JeusMessage_Server1._561_LEVEL, JeusMessage_Server1._561,
						JeusManagerPropertyValues.getDefaultRMIPort(), bindingAddress);
		} catch (Throwable ex) {
			// Any failure, including a bad factory class name or a failing cast, is wrapped with
			// MGR_53 so callers see one exception type.
			throw new JeusServerException(JeusMessage_Server.MGR_53, ex);
		}
	}

	/**
	 * Makes JORB the active ORB and keeps the ORB the user chose in jeus.CORBA.ORBClass. Example:
	 * ORBClass=X becomes ORBClass=JORB and jeus.CORBA.ORBClass=X. If ORBClass is unset but
	 * jeus.CORBA.ORBClass=Y, only ORBClass is set to JORB. If both are unset, or ORBClass is
	 * already JORB, nothing changes.
	 */
	private static void setCorbaSystemProperties() {
		String defaultORBClassName = System
				.getProperty("org.omg.CORBA.ORBClass");
		if (defaultORBClassName != null
				&& !defaultORBClassName.equals("jeus.transaction.ots.JORB")) {
			System.setProperty("org.omg.CORBA.ORBClass",
					"jeus.transaction.ots.JORB");
			System.setProperty("jeus.CORBA.ORBClass", defaultORBClassName);
		} else if (defaultORBClassName == null) {
			defaultORBClassName = System.getProperty("jeus.CORBA.ORBClass");
			if (defaultORBClassName != null
					&& !defaultORBClassName
							.equals("jeus.transaction.ots.JORB"))
				System.setProperty("org.omg.CORBA.ORBClass",
						"jeus.transaction.ots.JORB");
		}

	}

	private static void printNetworkConfiguration(
			JEUSServerDescriptor serverDescriptor) {
		// The address is composed from the descriptor's listen address and the context's listen
		// port, and is logged with the local host name and IP.
		ServerContext runtimecontext = JeusEnvironment.currentServerContext();
		if (logger.isLoggable(JeusMessage_Server1._568_LEVEL)) {
			logger.log(JeusMessage_Server1._568_LEVEL, JeusMessage_Server1._568, new Object[] {
					HostInfo.composeServerAddress(serverDescriptor
							.getListenAddress(), runtimecontext
							.getListenPort()),
					runtimecontext.getLocalHostName(), runtimecontext
							.getLocalInetAddress().getHostAddress() });
		}
	}

	//Reflection을 이용하여 jeus system property가 정상적으로 설정되었는지 확인.
	public static void checkSystemProperties() {
		// Creating an instance forces each class to load and run its static initializers. Classes
		// reached only by name are loaded with Class.forName, and WebProperties is set up through
		// its static initSystemProperty method. The first failure skips all the classes after it,
		// including the deprecated-properties step.
		try {
			JeusProperties.class.newInstance();
			JeusClientProperties.class.newInstance();
			JeusEJBProperties.class.newInstance();
			JeusJDBCProperties.class.newInstance();
			Class.forName("jeus.util.properties.JeusJMSProperties").newInstance();
			Class.forName("jeus.jms.server.cluster.JMSClusterProperties")
					.newInstance();
			JeusJNDIProperties.class.newInstance();
			JeusServerProperties.class.newInstance();
			JeusClusteringProperties.class.newInstance();
			JeusPropertyValues.class.newInstance();
			JeusRMIProperties.class.newInstance();
			JeusSecurityProperties.class.newInstance();
			JeusSessionManagerProperties.class.newInstance();
			JeusSnmpProperties.class.newInstance();
			JeusSslProperties.class.newInstance();
			JeusTMProperties.class.newInstance();
			JeusPersistenceProperties.class.newInstance();
			Method initSystemProperties = Class.forName(
					"jeus.servlet.property.WebProperties").getMethod(
					"initSystemProperty");
			initSystemProperties.invoke(null);

			JeusWebServicesProperties.class.newInstance();
			JeusAppProperties.class.newInstance();

			// should occur finally
			JeusDeprecatedProperties.class.newInstance();
		} catch (Exception ex) {
			// The failure is only logged, so the missing-property report and optional dump below
			// still run.
			logger.log(Level.SEVERE, "Internal Exception", ex);
		}

		//
		// check missing properties
		//
		Set<String> missingProperties = JeusBootstrapPropertyValues
				.getMissingProperties();
		// An empty set logs a single message 571; otherwise message 570 is logged once per missing
		// property name.
		if (missingProperties.isEmpty()) {
			logger.log(JeusMessage_Server1._571_LEVEL, JeusMessage_Server1._571);
		} else {
			for (String missingProperty : missingProperties) {
				logger.log(JeusMessage_Server1._570_LEVEL, JeusMessage_Server1._570, missingProperty);
			}
		}

		// When forcing to show system properties
		if (logger.isLoggable(Level.SEVERE)
				&& (JeusProperties.PRINT_SYSTEM_PROPERTIES || JeusProperties.PRINT_SYSTEM_PROPERTIES_SINCE_7)) {
			// The dump needs SEVERE to be loggable and either print flag set. Each entry is
			// written raw with the "[sysprop] key = value" prefix.
			for (Map.Entry property : System.getProperties().entrySet()) {
				logger.directLog("[sysprop] " + property.getKey() + " = "
						+ property.getValue());
			}

			// also print environment variables
			if (JeusProperties.PRINT_SYSTEM_PROPERTIES_SINCE_7) {
				// Environment variables are printed only under the newer flag, never under the
				// older one alone.
				Map<String, String> envMap = System.getenv();

				for (String key : envMap.keySet()) {
					logger.directLog("[env] " + key + " = " + envMap.get(key));
				}
			}
		}
	}

	/**
	 * Starts a transport server for each listener of the given server.
	 * The server of the base listener is put first in the returned list.
	 *
	 * @param s
	 * @throws IOException
	 */
	public static List<TransportServer> startTransportServers(ServerType s)
			throws IOException {
		// make observers
		ListenersObserver observer = new ListenersObserver(s.getName());
		// The observer is registered before any listener is bound, so changes made to this
		// server's listeners in the domain configuration are routed through ListenerTypeHandler.
		observer.register(ObserverFactory.getObserver(new ListenerTypeHandler()));
		ConfigurationManagerAgentService.addDomainListener(observer);

		// A missing listeners element is replaced by an empty one, and XmlUtils.fillDefault fills
		// in the defaults either way.
		ListenersType ls = XmlUtils.fillDefault(s.getListeners() != null ?
				s.getListeners() : new ListenersType());

		List<TransportServer> transportServers = new LinkedList<TransportServer>();
		TransportServer baseTransportServer = null;
		TransportFactory factory = TransportFactory
				.getTransportFactory("unification");
		for (ListenerType ltt : ls.getListener()) {
			TransportConfig transConf = TransportConfigHelper
					.createTransportConfig(ltt);
			// Each listener is bound and started in turn. An exception ends the loop, and servers
			// started before it are not stopped here.
			TransportServer server = factory.bind(transConf);
			try {
				server.start();
				// The base is matched by exact name. Example: listeners A, B, C with base B are
				// collected as A, C, and B is inserted at the front.
				if (ltt.getName().equals(ls.getBase())) {
					baseTransportServer = server;
				} else {
					transportServers.add(server);
				}
			} catch (Throwable e) {
				if (e instanceof IOException) {
					throw (IOException) e;
				} else {
					// Non-IO failures are wrapped so the method declares only IOException.
					throw new IOException(e);
				}
			}
		}
		// A named base that matches no listener is treated as a configuration error.
		if (ls.getBase() != null && baseTransportServer == null) {
			throw new IOException("Invalid base listener name. check domain.xml");
		}
		// Putting the base server at index 0 lets callers take element 0 as the base listener.
		transportServers.add(0, baseTransportServer);
		return transportServers;
	}
}
