/*
 * Base class for console commands that reach JEUS management beans over the MBeanServerConnection
 * held in utility. Each helper runs a JMXUtility query to find an ObjectName for the command's
 * node or a named container, then wraps it in a typed proxy through JMXUtility.getProxy. Most
 * proxy interfaces are loaded by name on first use and cached in shared static fields, so later
 * calls reuse the same Class objects. getWebEngine and getEJBEngineInternalMBean return null when
 * their query finds nothing, getJTAResource throws instead, and the other helpers pass the query
 * result straight to getProxy.
 */
package jeus.util.console.command;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.connector.management.JCAResourceInternalMBean;
import jeus.jdbc.management.JDBCResourceInternalMBean;
import jeus.management.JMXUtility;
import jeus.management.j2ee.EJBMBean;
import jeus.management.j2ee.J2EEServerMBean;
import jeus.management.j2ee.JDBCResourceMBean;
import jeus.management.j2ee.JEUSManagerMBean;
import jeus.management.j2ee.JTAResourceMBean;
import jeus.management.j2ee.JVMMBean;
import jeus.management.j2ee.servlet.WebEngineMoMBean;
import jeus.management.j2ee.ejb.EJBEngineMoMBean;
import jeus.server.service.ContainerManagerServiceMBean;
import jeus.server.service.JDBCResourceServiceMBean;
import jeus.util.IllegalJeusSystemNameException;

public abstract class JeusMBeanCommand extends MBeanCommand {
	/**
	 * Interface classes for the proxies, each null until the first helper that needs it loads it
	 * with classForName; being static, the cache is shared by every command instance.
	 */
	static Class containerManagerServiceMBeanClass;
	static Class jeusManagerMBeanClass;
	static Class j2eeServerMBeanClass;
	static Class jvmMBeanClass;
	static Class jdbcResourceServiceMBeanClass;
	static Class ejbEngineMoMBeanClass;
	static Class ejbMBeanClass;
	static Class jdbcResourceMBeanClass;
	static Class ejbEngineInternalMBeanClass;
	
	/**
	 * Prints each name from JMXUtility.getNameStringArray on its own line, in array order; an
	 * empty array prints nothing.
	 */
	protected static void printNameValues(PrintStream out, ObjectName[] engines) {
		String[] engineNames = JMXUtility.getNameStringArray(engines);
		for (int j = 0; j < engineNames.length; j++) {
			out.println(engineNames[j]);
		}
	}

	public JeusMBeanCommand(String commandName, String simpleHelp, MBeanServerConnection utility) {
		super(commandName, simpleHelp, utility);
	}

	public JeusMBeanCommand(String commandName, String simpleHelp) {
		super(commandName, simpleHelp);
	}

	/**
	 * The JEUS Manager of the node the console is connected to.
	 */
	public JEUSManagerMBean getJeusManagerMoMBean() throws IOException {
		return getJeusManagerMoMBean(nodeName);
	}

	protected boolean isContainerInNode(String containerName) throws IOException {
		// Answers from the container list the node's container manager service reports, whereas
		// isContainerRunning asks JMXUtility.getContainerNames.
		return getContainerManagerService(nodeName).getContainerList(nodeName).contains(containerName);
	}

	protected boolean isContainerRunning(String containerName) throws IOException {
		// Uses the same source as getAllConList, so the two agree on which containers count as
		// running.
		return JMXUtility.getContainerNames(utility, nodeName).contains(containerName);
	}

	protected WebEngineMoMBean getWebEngine(String containerName) throws IOException {
		ObjectName name = JMXUtility.queryWebEngine(utility, containerName);
		// A missing web engine yields null rather than an exception, so callers must test the
		// result.
		return name == null ? null : JMXUtility.getProxy(utility, name, WebEngineMoMBean.class, false);
	}

	/** The JTA resource of the container; a container without one (down, or no such) throws. */
	protected JTAResourceMBean getJTAResource(String containerName) throws IOException {
		ObjectName name = JMXUtility.queryJTAResource(utility, containerName);
		if (name == null)
			throw new IOException("no transaction manager runs in the container " + containerName);
		return JMXUtility.getProxy(utility, name, JTAResourceMBean.class, false);
	}

	/**
	 * The jeus.ejb.management.EJBEngineInternalMBean proxy of the container's EJB engine, or null.
	 */
	protected <T> T getEJBEngineInternalMBean(String containerName) throws IOException, IllegalJeusSystemNameException {
		ObjectName name = JMXUtility.queryEJBEngine(utility, containerName);
		// The cast to T is unchecked: the caller's declared type decides, and a wrong one fails
		// only where the result is assigned. The interface is looked up by name, so it must be on
		// the console's classpath or NoClassDefFoundError is thrown.
		return name == null ? null : (T) JMXUtility.getProxy(utility, name,
				ejbEngineInternalMBeanClass == null ? (ejbEngineInternalMBeanClass = classForName("jeus.ejb.management.EJBEngineInternalMBean")) : ejbEngineInternalMBeanClass, false);
	}

	protected ContainerManagerServiceMBean getContainerManagerService(String nodeName) throws IOException {
		return (ContainerManagerServiceMBean) JMXUtility.getProxy(utility,
				JMXUtility.queryContainerManager(utility, nodeName),
				containerManagerServiceMBeanClass == null ? (containerManagerServiceMBeanClass = classForName("jeus.server.service.ContainerManagerServiceMBean")) : containerManagerServiceMBeanClass,
				false);
	}
	
	 public JEUSManagerMBean getJeusManagerMoMBean(String node) throws IOException {
		 // The node is a parameter, so any node's JEUS Manager can be reached; the no-argument
		 // form passes the command's own node.
		 return (JEUSManagerMBean) JMXUtility.getProxy(utility,
					JMXUtility.queryJeusManager(utility, node),
					 jeusManagerMBeanClass == null ? (jeusManagerMBeanClass = classForName("jeus.management.j2ee.JEUSManagerMBean")) : jeusManagerMBeanClass,
					false);
		}

	protected J2EEServerMBean getJ2EEServerMBean(String cmds) throws IOException, IllegalJeusSystemNameException {

		// cmds goes unchanged to queryJ2EEServer; JndiCommand and JndiListCommand pass the
		// container name from their -con option.
		return (J2EEServerMBean) JMXUtility.getProxy(utility, JMXUtility.queryJ2EEServer(utility, cmds),
				j2eeServerMBeanClass == null ? (j2eeServerMBeanClass = classForName("jeus.management.j2ee.J2EEServerMBean")) : j2eeServerMBeanClass, false);
	}

	protected J2EEServerMBean[] getJ2EEServerMBeans(String cmds) throws IOException {
		// Array form: getProxy's array overload gives one proxy per name that queryJ2EEServers
		// matched, hence the cast to an array type; it shares the cached class with
		// getJ2EEServerMBean.
		return (J2EEServerMBean[]) JMXUtility.getProxy(utility,
				JMXUtility.queryJ2EEServers(utility, cmds), j2eeServerMBeanClass == null ? (j2eeServerMBeanClass = classForName("jeus.management.j2ee.J2EEServerMBean")) : j2eeServerMBeanClass, false);
	}

	protected JVMMBean getJVM(String containerName, String nodeName) throws IOException {
		// The container comes first here, but queryJVM takes the node first. MemInfoCommand passes
		// a null container when none is given.
		return (JVMMBean) JMXUtility.getProxy(utility,
				JMXUtility.queryJVM(utility, nodeName, containerName), jvmMBeanClass == null ? (jvmMBeanClass = classForName("jeus.management.j2ee.JVMMBean")) : jvmMBeanClass, false);
	}

	protected JDBCResourceServiceMBean[] getJDBCResourceServices(ObjectName[] names) {
		// Wraps names the caller has already found, one proxy per entry; no query runs here.
		return (JDBCResourceServiceMBean[]) JMXUtility.getProxy(utility,
				names, jdbcResourceServiceMBeanClass == null ? (jdbcResourceServiceMBeanClass = classForName("jeus.server.service.JDBCResourceServiceMBean")) : jdbcResourceServiceMBeanClass, false);
	}

	/** The JDBC resource service of the node of the command. */
	protected JDBCResourceServiceMBean getJDBCResourceService() throws IOException {
		return getJDBCResourceService(nodeName);
	}

	protected JDBCResourceServiceMBean getJDBCResourceService(String node) throws IOException {
		return (JDBCResourceServiceMBean) JMXUtility.getProxy(utility,
				JMXUtility.queryJDBCResourceService(utility, node), jdbcResourceServiceMBeanClass == null ? (jdbcResourceServiceMBeanClass = classForName("jeus.server.service.JDBCResourceServiceMBean")) : jdbcResourceServiceMBeanClass, false);
	}

	protected EJBEngineMoMBean getEJBEngineMoMBean(String container) throws IOException,
			IllegalJeusSystemNameException {
		return (EJBEngineMoMBean) JMXUtility.getProxy(utility,
				JMXUtility.queryEJBEngine(utility, container), ejbEngineMoMBeanClass == null ? (ejbEngineMoMBeanClass = classForName("jeus.management.j2ee.ejb.EJBEngineMoMBean")) : ejbEngineMoMBeanClass, false);
	}

	protected EJBMBean[] getEJBEngineMoMBean(String container, String moduleName, String beanName)
			throws IOException, IllegalJeusSystemNameException {
		// Despite sharing the engine method's name, this returns EJBMBean proxies for the beans
		// queryEJBs matches by module and bean name in the container.
		return (EJBMBean[]) JMXUtility.getProxy(utility,
				JMXUtility.queryEJBs(utility, container, moduleName, beanName), ejbMBeanClass == null ? (ejbMBeanClass = classForName("jeus.management.j2ee.EJBMBean")) : ejbMBeanClass, false);
	}

	protected JDBCResourceInternalMBean getJDBCResource(String containerName) throws IOException,
			IllegalJeusSystemNameException {
		// The interface loaded here is JDBCResourceInternalMBean, cached in
		// jdbcResourceMBeanClass.
		return (JDBCResourceInternalMBean) JMXUtility.getProxy(utility,
				JMXUtility.queryJDBCResourceInternal(utility, containerName), jdbcResourceMBeanClass == null ? (jdbcResourceMBeanClass = classForName("jeus.jdbc.management.JDBCResourceInternalMBean")) : jdbcResourceMBeanClass, false);
	}

	/**
	 * The JCA resources of the container.
	 */
	protected JCAResourceInternalMBean[] getJCAResource(String containerName) throws IOException {
		// Uses the class literal directly, so no cache field is involved.
		return JMXUtility.getProxy(utility, JMXUtility.queryJCAResourceInternals(utility, containerName),
				JCAResourceInternalMBean.class, false);
	}

	/**
	 * The names of the engine containers of the node that are running.
	 */
	protected Vector<String> getAllConList(String nodeName) throws IOException {
		return JMXUtility.getContainerNames(utility, nodeName);
	}
	
	 /**
	  * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError that keeps it
	  * as the cause, so the helpers need no throws clause for it; the cast is needed because
	  * initCause returns Throwable.
	  */
	 static Class classForName(String name) {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
			}
		}

	}
