/*
 * Starts and stops one JMS engine in this VM and gives static entry points to it. main checks that
 * one of the STANDARD, DEVELOPER or ACADEMIC runner checks passes, then builds the engine. The
 * constructor logs in, creates the resource and engine MBean, and starts the resource. Only after
 * that does it publish itself in the static server field and bind a remote controller in JNDI.
 * shutdown runs once and undoes these steps. The static methods read through to the broker, thread
 * pool, destination, subscription and connection-factory registries. The admin methods turn JMS
 * failures into RemoteException.
 */
package jeus.jms.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import javax.jms.JMSException;
import javax.management.ObjectName;
import javax.naming.InitialContext;

import jeus.descriptor.jms.ConnectionFactoryDescriptor;
import jeus.descriptor.jms.LoggerDescriptor;
import jeus.jms.common.DestinationConstant;
import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.common.util.JMSPooledExecutor;
import jeus.jms.common.util.ServerFlag;
import jeus.jms.server.comm.JMSServerManager;
import jeus.jms.server.config.ConnectionFactoryUtil;
import jeus.jms.server.manager.ConnectionManager;
import jeus.jms.server.manager.DestinationManager;
import jeus.jms.server.manager.DestinationUtil;
import jeus.jms.server.manager.DurableTopicSubscriptionManager;
import jeus.jms.server.manager.SubscriptionUtil;
import jeus.jms.server.manager.ThreadPoolManager;
import jeus.jms.server.mbean.JMSConnectionFactoryResource;
import jeus.jms.server.mbean.JMSEngineMo;
import jeus.jms.server.mbean.JMSResource;
import jeus.security.spi.LoginService;
import jeus.security.spi.SecurityInstaller;
import jeus.server.enginecontainer.EngineContainer;
import jeus.tool.common.StatusMonitorValue;
import jeus.util.JeusProperties;
import jeus.util.Runner;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS;

public final class JMSServer {

	private static final String STANDALONE_PROPERTY_NAME = "jeus.jms.server.standalone";
	
	/**
	 * Set only in main: true when the system property is "true" and the DEVELOPER check also
	 * passes.
	 */
	private static boolean STANDALONE;

	/** the running engine, which the static calls of the engine controller reach */
	private static JMSServer server;

	private static final JeusLogger jmsLogger = (JeusLogger) JeusLogger.getLogger("jeus.jms");

	/**
	 * Guards shutdown so that its body runs at most once.
	 */
	private SynchronizedBoolean shutdown = new SynchronizedBoolean(false, this);
	private JMSResource resource;
	private JMSEngineMo engine;
	private String engineName;
	private JMSServerControllerImpl controller;

	public static  boolean isStandalone() {
		return STANDALONE;
	}
	
	private JMSServer(String optionString) throws JMSException {

		try {
			// In standalone mode, security is disabled before the code-subject login.
			if (isStandalone())
				SecurityInstaller.disableSecurity();

			LoginService.loginCodeSubject();

			// parentName is null when standalone, so both MBeans are created without a parent.
			resource = new JMSResource(optionString, parentName());			
			engine = JMSEngineMo.createMBean(optionString, parentName(), this);
				
			resource.start();
		} catch (Exception ex) {
			// Any failure tears down what was built so far. shutdown skips a null resource, engine
			// or controller, so a partial start is handled. The failure is then rethrown as a
			// JMSException.
			shutdown();
			throw JMSExceptionFactory.createJMSException("failed to start JMS server", ex);
		} finally {
			// Logout always runs, and its own exceptions are swallowed so they do not replace the
			// start outcome.
			try{
			LoginService.logout();
			} catch(Exception e) {
			}
		}

		// These steps come only after a successful start, so a failed constructor never sets the
		// static server field.
		ServerFlag.ON_VM = true;
		server = this;
		engineName = optionString;
		bindController();
	}

	/**
	 * Binds the engine controller under the engine's name, where the JMS monitors look it up. A
	 * failure (4008) leaves the engine running without it.
	 */
	private void bindController() {
		try {
			controller = new JMSServerControllerImpl();
			// The controller is exported on an anonymous port before being bound. rebind replaces
			// any earlier binding under the same engine name.
			UnicastRemoteObject.exportObject(controller, 0);
			new InitialContext().rebind(engineName, controller);
		} catch (Throwable t) {
			jmsLogger.log(4008, t, 1);
		}
	}

	private ObjectName parentName() {
		if (isStandalone())
			return null;
		else
			return EngineContainer.serverMBean.getObjectName();
	}

	public static void main(String[] args) throws JMSException {
		
		// Boolean.getBoolean is true only when the system property equals "true", ignoring case.
		STANDALONE = Boolean.getBoolean(STANDALONE_PROPERTY_NAME) && Runner.check(Runner.DEVELOPER);

		if (!(Runner.check(Runner.STANDARD)
				|| Runner.check(Runner.DEVELOPER)
				|| Runner.check(Runner.ACADEMIC))) {
			throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._4006);
		}

		JeusLogger parent = (JeusLogger) JeusLogger.getLogger("jeus.jms");
		parent.setUseParentHandlers(false);

		// The first argument is the engine name, so a call with no arguments fails here with an
		// index error.
		new JMSServer(args[0]);
	}	

	public synchronized void shutdown() {

		// commit succeeds only for the first caller to move the flag from false to true, so later
		// calls return at once.
		if (!shutdown.commit(false, true)) return;

		// The static field is cleared only when it still points at this engine.
		if (server == this) server = null;
		if (controller != null) {
			// Unbind and unexport errors are ignored so that the resource and the MBean are still
			// shut down.
			try {
				new InitialContext().unbind(engineName);
			} catch (Throwable t) {
			}
			try {
				UnicastRemoteObject.unexportObject(controller, true);
			} catch (Throwable t) {
			}
		}

		if (resource != null) {
			resource.shutdown();
		}

		if (engine != null) {
			engine.destroyMBean();
		}
	}

	/*
	 * The engine as its controller (JMSServerControllerImpl) and the first broker generation call
	 * it: static members that reach the running engine and its registries.
	 */

	public static void down() {
		// Reading the field once means a concurrent shutdown that clears it cannot cause a null
		// dereference between the check and the call.
		JMSServer s = server;
		if (s != null) s.shutdown();
	}

	private static JMSResource runningResource() throws JMSException {
		JMSServer s = server;
		// The admin methods below all go through this check, so with no engine running they fail
		// with this message wrapped in a RemoteException.
		if (s == null) throw new JMSException("JMS server is not running");
		return s.resource;
	}

	public static int getMaxPeakClients() {
		return JMSServerManager.getBroker().getMaxClients();
	}

	/** the client channels connected now */
	public static Object[] getJMSClientEntry() {
		return JMSServerManager.getBroker().getClientChannels();
	}

	public static JMSClientEntry getJMSClientEntry(int entryID) {
		Object entry = JMSServerManager.getBroker().findClientChannel(entryID);
		// A channel that is not a JMSClientEntry, or one that is not found, yields null.
		return entry instanceof JMSClientEntry ? (JMSClientEntry) entry : null;
	}

	public static int getCurrentThreadNumber() {
		return ((JMSPooledExecutor) ThreadPoolManager.getThreadPool()).getTotalThreadCount();
	}

	public static int getRunningThreads() {
		return ((JMSPooledExecutor) ThreadPoolManager.getThreadPool()).getRunningThreadCount();
	}

	public static String getThreadInfo() {
		JMSPooledExecutor pool = (JMSPooledExecutor) ThreadPoolManager.getThreadPool();
		// The result reads, for example, "min=2, max=10, created=5, running=3".
		return "min=" + pool.getMinimumPoolSize() + ", max=" + pool.getMaximumPoolSize()
			+ ", created=" + pool.getTotalThreadCount() + ", running=" + pool.getRunningThreadCount();
	}

	/** the destinations (JeusDestination) of this engine */
	public static Enumeration getDestinations() {
		Vector destinations = new Vector();
		// A new snapshot of the destinations is built on each call.
		for (Iterator it = DestinationUtil.getDestinationManagers().iterator(); it.hasNext();)
			destinations.add(((DestinationManager) it.next()).getDestination());
		return destinations.elements();
	}

	public static DestinationManager getDestinationManager(String name) {
		return DestinationUtil.findLocalDestinationManager(name);
	}

	/** a descriptor of each connection factory */
	public static ArrayList getConnectionFactory() {
		ArrayList result = new ArrayList();
		for (Iterator it = ConnectionFactoryUtil.getConnectionFactoryResources().iterator(); it.hasNext();)
			result.add(toDescriptor((JMSConnectionFactoryResource) it.next()));
		return result;
	}

	public static ConnectionFactoryDescriptor getConnectionFactoryDescriptor(String name) {
		try {
			// An unknown name raises a JMSException, which becomes null here.
			return toDescriptor(ConnectionFactoryUtil.getConnectionFactoryResource(name));
		} catch (JMSException e) {
			return null;
		}
	}

	private static ConnectionFactoryDescriptor toDescriptor(JMSConnectionFactoryResource factory) {
		ConnectionFactoryDescriptor descriptor = new ConnectionFactoryDescriptor();
		// If the type lookup fails, the type stays unset while the other fields are still filled.
		try {
			// 1 is queue and 2 topic in both codings; the XA kinds 3 to 5 count as their plain kinds
			descriptor.setType(ConnectionFactoryUtil.getType(factory.getFactoryType()) % 3);
		} catch (JMSException e) {
		}
		descriptor.setName(factory.getFactoryName());
		descriptor.setJNDIName(factory.getExportName());
		descriptor.setClientID(factory.getClientID());
		descriptor.setMaxSessionThread(factory.getMaxSessionThread());
		descriptor.setLoggerDescriptor(getLoggerDescriptor());
		return descriptor;
	}

	/** the durable subscriptions (DurableTopicSubscriptionManager) of this engine */
	public static ArrayList getDurableSubscriptionList() {
		return new ArrayList(SubscriptionUtil.getDurableSubscriptions());
	}

	public static DurableTopicSubscriptionManager getDurableSubscriptionManager(String topicName, String clientID, String name) {
		DurableTopicSubscriptionManager manager = SubscriptionUtil.findDurableSubscription(clientID, name);
		// The subscription must also belong to the given topic; a match on client id and name
		// under another topic gives null.
		return manager != null && manager.getDestinationName().equals(topicName) ? manager : null;
	}

	public static boolean isClientIDActive(String clientID) {
		return ConnectionManager.isClientIDActive(clientID);
	}

	/** The error level of the engine's log, in the numbers of setErrorLog (0 fatal .. 3 debug). */
	public static LoggerDescriptor getLoggerDescriptor() {
		LoggerDescriptor descriptor = new LoggerDescriptor();
		Level level = jmsLogger.getLevel();
		// A logger with no level of its own is read as INFORMATION. A level at or above FATAL
		// gives 0, and anything below INFORMATION gives 3.
		int value = level == null ? JeusLevel.INFORMATION.intValue() : level.intValue();
		descriptor.setErrorLevel(value >= JeusLevel.FATAL.intValue() ? 0 : value >= JeusLevel.NOTICE.intValue() ? 1
				: value >= JeusLevel.INFORMATION.intValue() ? 2 : 3);
		return descriptor;
	}

	public static void setErrorLog(int level) {
		jmsLogger.setLogLevel(level);
	}

	/** The type is 1 for a queue and 2 for a topic connection factory. */
	public static void addConnectionFactory(int destinationType, String clientID, String factoryName, String jndiName, int maxThreadNumber) throws RemoteException {
		try {
			// The int type is turned into the factory-type string. A JMSException, including "not
			// running", is rethrown as a RemoteException with the same message and cause.
			runningResource().addConnectionFactory(ConnectionFactoryUtil.getTypeString(destinationType), factoryName, jndiName, maxThreadNumber, clientID);
		} catch (JMSException e) {
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public static void removeConnectionFactory(String factoryName, String jndiName) throws RemoteException {
		try {
			runningResource().removeConnectionFactory(factoryName);
		} catch (JMSException e) {
			throw new RemoteException(e.getMessage(), e);
		}
	}

	/** The type is 1 for a queue and 2 for a topic. */
	public static void addDestination(int destinationType, String destinationName, String jndiName) throws RemoteException {
		try {
			// Any type other than 2 creates a queue, so 0 or 5 also give a queue.
			runningResource().addDestination(destinationType == 2 ? DestinationConstant.TOPIC : DestinationConstant.QUEUE, destinationName, jndiName);
		} catch (JMSException e) {
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public static void removeDestination(String destinationName, String jndiName) throws RemoteException {
		try {
			runningResource().removeDestination(destinationName);
		} catch (JMSException e) {
			throw new RemoteException(e.getMessage(), e);
		}
	}

	/**
	 * OFF when no engine runs; FATAL when a destination holds more than its limit, WARNING when one
	 * is past its high mark, else OK.
	 */
	public static StatusMonitorValue getStatus() {
		// The first destination over its limit returns FATAL at once. A destination past its high
		// mark only downgrades the result to WARNING, and the scan goes on.
		if (server == null) return new StatusMonitorValue(StatusMonitorValue.STATUS_OFF);
		int status = StatusMonitorValue.STATUS_OK;
		for (Iterator it = DestinationUtil.getDestinationManagers().iterator(); it.hasNext();) {
			DestinationManager manager = (DestinationManager) it.next();
			if (manager.exceedLimit()) return new StatusMonitorValue(StatusMonitorValue.STATUS_FATAL);
			if (manager.exceedHighMark()) status = StatusMonitorValue.STATUS_WARNING;
		}
		return new StatusMonitorValue(status);
	}

	/** Brings the statistics of every destination up to date. */
	public static void updateThreshold() {
		for (Iterator it = DestinationUtil.getDestinationManagers().iterator(); it.hasNext();)
			((DestinationManager) it.next()).refresh();
	}

	/*
	 * Log calls of the first broker generation, at the levels of the older logger (0 fatal ..
	 * 3 debug) with the message numbers of the default catalog. A message without a level is a
	 * debug trace.
	 */
	public static void log(String msg) { jmsLogger.debug(msg); }

	public static void log(String msg, Throwable t) { jmsLogger.debug(msg, t); }

	public static void log(int msgID, Throwable t, int level) { jmsLogger.log(msgID, t, level); }

	public static void log(String msg, int level) { jmsLogger.log(msg, level); }

	/**
	 * The level and the throwable change places when passed on to the logger.
	 */
	public static void log(String msg, int level, Throwable t) { jmsLogger.log(msg, t, level); }

	public static void log(int msgID, int level) { jmsLogger.log(msgID, level); }

	public static void log(int msgID, String[] args, int level) { jmsLogger.log(msgID, args, level); }

	public static void log(int msgID, String[] args, Throwable t, int level) { jmsLogger.log(msgID, args, t, level); }

	/** the name of the running engine, or null when none runs */
	public static String getEngineName() {
		// The same single read of the static field as in down.
		JMSServer s = server;
		return s == null ? null : s.engineName;
	}

	public static String getJeusHome() {
		return JeusProperties.JEUS_HOME;
	}
}
