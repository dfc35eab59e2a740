/*
 * Launches, tracks and shuts down engine containers for this server's nodes, and answers
 * management queries about them. After startService it listens to the manager MBean: a
 * "jeus.server.started" notification boots every container named in the local descriptor, and
 * "jeus.server.stopping" shuts them all down. A container runs either inside this JVM through
 * DefaultEngineContainer or as a child java process whose command line getDefaultCommand builds.
 * Each container sits in the three initializing vectors until registerContainer or
 * containerFailure takes it out. Registered containers live in containers (node, then container,
 * then engine names), with terminals and pidMap keyed by container name, and after construction
 * these are changed while holding the lock on containers.
 */
package jeus.server.service;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.naming.NamingException;

import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.descriptor.jeusserver.EngineContainerDescriptor;
import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEServerMBean;
import jeus.management.j2ee.JEUSManagerMBean;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.LoginService;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.server.JeusServer;
import jeus.server.JeusServerException;
import jeus.server.VirtualTerminal;
import jeus.server.enginecontainer.DefaultEngineContainer;
import jeus.server.util.EngineSync;
import jeus.util.CUtility;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusBootstrapPropertyValues;
import jeus.util.JeusException;
import jeus.util.JeusLocalizedException;
import jeus.util.JeusProperties;
import jeus.util.StringUtil;
import jeus.util.VirtualDNS;
import jeus.util.message.JeusMessage_JMX;
import static jeus.util.message.JeusMessage_Manager.*;
import jeus.util.properties.JeusEngineContainerProperties;
import jeus.util.properties.JeusManagerProperties;
import jeus.util.properties.JeusPropertyValues;

public class ContainerManagerService extends JEUSService implements
		ContainerManagerServiceMBean, NotificationListener {
	/**
	 * Prefixes of system property names that putSystemProperty copies into a child container's
	 * command line, built by StringUtil.makeArrayFromCommaString from REPLICATE_SYSTEM_PROPERTIES
	 * and the array {"jeus."}.
	 */
	public static final String[] REPLICATE_PROPERTY_PREFIXS = StringUtil.makeArrayFromCommaString(
			JeusManagerProperties.REPLICATE_SYSTEM_PROPERTIES, new String[] { "jeus." });
	/**
	 * Compared with "/" throughout getDefaultCommand: when equal, arguments are appended bare;
	 * otherwise each value that may hold spaces is wrapped in double quotes.
	 */
	private static final String fs = File.separator;
	/**
	 * Joins the extra user resource path onto the class path of a child container.
	 */
	private static final String clsp = File.pathSeparator;
	/**
	 * Maps a node name to a Hashtable of container name to Vector of engine names; a node entry is
	 * removed once its inner table becomes empty. The table itself is the lock for all container
	 * bookkeeping.
	 */
	private final Hashtable containers = new Hashtable(10);
	/**
	 * Container name to VirtualTerminal, only for containers in child processes; registerContainer
	 * leaves in-process BootThread containers out.
	 */
	private final Hashtable terminals = new Hashtable(10);
	/**
	 * The three initializing vectors run in parallel: one index describes one starting container.
	 * They are only shrunk by index, in removeInitializedContainer and stopContainers, so they
	 * stay aligned.
	 */
	private Vector initializingContainerProcesses;
	private Vector initializingContainerTerminals;
	private Vector initializingContainerNames;
	/**
	 * JVM choices read in startService and used by getDefaultCommand when it builds a child's
	 * command.
	 */
	private boolean isNativeThread = false;
	private boolean isServerJVM = true;
	private boolean isOldJVM = false;
	private boolean isNTService = false;
	private JeusServer server;
	/**
	 * Names of containers that booted during startEngines; null until startEngines has run.
	 */
	private Vector bootedContainerList = null;
	public static final String J2EE_TYPE = "JeusService";
	public static final String JEUS_TYPE = "ContainerManagerService";
	private JEUSManagerMBean jeusManagerMBean;
	public static ResourcePermission containerManagerPermission;
	/**
	 * Container name to process id; the constructor seeds the local virtual name with this
	 * process's PID.
	 */
	private Hashtable pidMap = new Hashtable();
	/**
	 * Cached lazily by the conditional expressions that call classForName, then reused for every
	 * JMX proxy.
	 */
	static Class jeusManagerMBeanClass;
	static Class j2eeServerMBeanClass;

	public ContainerManagerService() {
		pidMap.put(VirtualDNS.LOCAL_VIRTUALNAME, new Integer(CUtility.thisProcessPID));
	}

	/**
	 * Registers a fresh instance as an MBean under the parent name, with JeusService as its J2EE
	 * type and ContainerManagerService as its JEUS type.
	 */
	public static J2EEManagedObject createMBean(String srvName, ObjectName parent, Object target)
			throws InstanceAlreadyExistsException {
		ContainerManagerService mo = new ContainerManagerService();

		return mo.createMBean(srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
	}

	/**
	 * obj must be the JeusServer; the cast fails otherwise and the MBean is destroyed. The
	 * initializing vectors are created here, so container starts need this to have run first.
	 */
	public void startService(Object obj) throws JeusException {
		LoginService.checkCodeSubject();

		try {
			server = (JeusServer) obj;
			initializingContainerProcesses = new Vector(10);

			initializingContainerTerminals = new Vector(10);

			initializingContainerNames = new Vector(10);
			String sdkVer = JeusEngineContainerProperties.JVM_VERSION;

			// "old" sets isOldJVM (no -server or -classic flag later), "hotspot" keeps the server
			// JVM, and any other value switches to -classic; a null version keeps the defaults,
			// which mean -server.
			if (sdkVer != null) {
				if (sdkVer.equals("old"))
					isOldJVM = true;
				else if (!sdkVer.equals("hotspot")) {
					isServerJVM = false;
				}
			}
			isNativeThread = JeusEngineContainerProperties.JVM_NATIVE;
			isNTService = JeusEngineContainerProperties.JVM_NT_SERVICE;

			// Proxy to the parent manager MBean; the listener registered next is what lets
			// handleNotification start and stop containers.
			jeusManagerMBean = (JEUSManagerMBean) JMXUtility.getProxy(mbs, parentObjectName,
					jeusManagerMBeanClass == null ? jeusManagerMBeanClass = classForName("jeus.management.j2ee.JEUSManagerMBean")
							: jeusManagerMBeanClass, true);
			jeusManagerMBean.addNotificationListener(this, null, null);
			server.setContainerManagerServiceName(getObjectName());
		} catch (Exception ex) {
			destroyMBean();
			throw new JeusException(_123, ex);
		}
	}

	/**
	 * Runs on the started notification. In parallel mode one EngineSync sized to the container
	 * count is shared and waited on once after every launch; in sequential mode each container
	 * gets its own EngineSync(1) and is waited on before the next launches. Waiting always happens
	 * outside the lock so registerContainer and containerFailure, which take the same lock, can
	 * run meanwhile.
	 */
	private void startEngines(String hostName, JeusMainDescriptor desc) {
		EngineSync sync = null;
		boolean isSequentialStart = desc.isSerialStart();

		if (!isSequentialStart)
			sync = new EngineSync(desc.engineContainers.size());
		else {
			bootedContainerList = new Vector();
		}
		if (!isSequentialStart) {
			synchronized (containers) {
				Iterator i = desc.engineContainers.values().iterator();

				while (i.hasNext()) {
					EngineContainerDescriptor ecdesc = (EngineContainerDescriptor) i.next();
					String containerName = ecdesc.getName();

					// A failing container is logged and skipped, so one bad descriptor does not
					// stop the others from launching.
					try {
						innerStartContainer(hostName, ecdesc, null, sync, false);
					} catch (Throwable t) {
						if (logger.isLoggable(_124_LEVEL)) {
							logger.log(_124_LEVEL, _124, containerName, t);
						}
					}
				}
			}
		} else {
			Iterator i = desc.engineContainers.values().iterator();

			while (i.hasNext()) {
				EngineContainerDescriptor ecdesc = (EngineContainerDescriptor) i.next();
				String containerName = ecdesc.getName();
				try {
					sync = new EngineSync(1);
					synchronized (containers) {
						innerStartContainer(hostName, ecdesc, null, sync, false);
					}
					// Blocks until this one container has reported, before the next one is
					// launched.
					sync.waiting();

					// The sync list holds the containers that came up; with EngineSync(1) a size
					// of 1 means this container booted, a size of 0 means it did not.
					if (sync.getList().size() == 1)
						bootedContainerList.add(containerName);
				} catch (Throwable t) {
					if (logger.isLoggable(_124_LEVEL)) {
						logger.log(_124_LEVEL, _124, containerName, t);
					}
				}
			}
		}
		if (logger.isLoggable(_125_LEVEL)) {
			logger.log(_125_LEVEL, _125);
		}
		// Parallel mode: wait for all launched containers, then take whatever sync collected as
		// the booted list.
		if (!isSequentialStart) {
			sync.waiting();
			bootedContainerList = sync.getList();
		}
	}

	/**
	 * Returns the live Vector, not a copy.
	 */
	public Vector getBootedContainerList() {
		LoginUtil.checkPermissionWithRuntimeException(containerManagerPermission);

		return bootedContainerList;
	}

	/**
	 * Callers hold the lock on containers. A restart first drops the old registration, terminal
	 * and PID; a normal start refuses a container that is already registered or still
	 * initializing. A null enginelist means every engine in the descriptor. Any failure is
	 * reported to sync before rethrowing, so sync must not be null.
	 */
	private void innerStartContainer(String nodeName, EngineContainerDescriptor ecdesc,
			Vector enginelist, EngineSync sync, boolean restart) throws Exception {
		String containerName = ecdesc.getName();
		try {
			if (restart) {
				Hashtable gr = (Hashtable) containers.get(nodeName);
				if (gr != null) {
					gr.remove(containerName);
					// A node left with no containers is dropped, so containers never holds empty
					// inner tables.
					if (gr.size() == 0) {
						containers.remove(nodeName);
					}
				}
				terminals.remove(containerName);
				pidMap.remove(containerName);
			} else {
				Hashtable gr = (Hashtable) containers.get(nodeName);

				if ((gr != null) && (gr.containsKey(containerName))) {
					throw new JeusServerException(_126, containerName);
				}

				if (initializingContainerNames.contains(containerName)) {
					throw new JeusServerException(_127, containerName);
				}

			}

			if (enginelist == null) {
				enginelist = ecdesc.engineNames;
			}

			// Default-named containers run inside this JVM, so there is no process; a placeholder
			// Object keeps the three initializing vectors aligned.
			if (StringUtil.isDefaultContainerName(containerName)) {
				VirtualTerminal vt = DefaultEngineContainer.createContainer(containerName,
						enginelist, sync, getContainerID(ecdesc), this);

				initializingContainerProcesses.add(new Object());
				initializingContainerTerminals.add(vt);
				initializingContainerNames.add(containerName);
			} else {
				// The engine names follow the container name as program arguments; for example,
				// "... EngineContainerBootstrapper c1" with engines [e1, e2] becomes "...
				// EngineContainerBootstrapper c1 e1 e2".
				String cmd = getDefaultCommand(ecdesc);

				for (int i = 0; i < enginelist.size(); i++) {
					cmd = new StringBuffer().append(cmd).append(" ")
							.append(enginelist.elementAt(i)).toString();
				}

				if (logger.isLoggable(_128_LEVEL)) {
					logger.log(_128_LEVEL, _128, new String[] { containerName, cmd });
				}

				Runtime runtime = Runtime.getRuntime();

				// The child is added to the initializing vectors only after exec and vt.start()
				// have both succeeded, so a failed launch leaves no entry there.
				Process container = runtime.exec(cmd);

				VirtualTerminal vt = new VirtualTerminal(container, nodeName, ecdesc, sync, this);

				vt.start();

				initializingContainerProcesses.add(container);
				initializingContainerTerminals.add(vt);
				initializingContainerNames.add(containerName);
			}

			if (logger.isLoggable(_129_LEVEL))
				logger.log(_129_LEVEL, _129, containerName);
		} catch (Throwable t) {
			// Marks this container as failed on sync before rethrowing, so callers blocked in
			// sync.waiting() do not keep counting on it.
			sync.fail();
			throw new JeusServerException(_130, containerName, t);
		}
	}

	/**
	 * Moves a container that came up out of the initializing vectors and into containers, under
	 * the lock. Only child processes get a terminals entry and their own PID; an in-process
	 * BootThread gets this JVM's PID.
	 */
	public void registerContainer(String nodeName, String containerName, Vector enginelist,
			VirtualTerminal vt) {
		synchronized (containers) {
			removeInitializedContainer(vt);
			Hashtable gr = (Hashtable) containers.get(nodeName);

			if (gr == null) {
				gr = new Hashtable();
				containers.put(nodeName, gr);
			}

			gr.put(containerName, enginelist);
			if (!(vt instanceof DefaultEngineContainer.BootThread)) {
				terminals.put(containerName, vt);
				pidMap.put(containerName, new Integer(vt.getPID()));
			} else {
				pidMap.put(containerName, new Integer(CUtility.thisProcessPID));
			}
		}
	}

	/**
	 * Drops a container that failed to start from the initializing vectors; nothing was registered
	 * for it yet.
	 */
	public void containerFailure(VirtualTerminal vt) {
		synchronized (containers) {
			removeInitializedContainer(vt);
		}
	}

	/**
	 * A terminal that is not found is ignored; otherwise the same index is removed from all three
	 * vectors.
	 */
	private void removeInitializedContainer(VirtualTerminal vt) {
		int index = initializingContainerTerminals.indexOf(vt);
		if (index >= 0) {
			initializingContainerTerminals.remove(index);
			initializingContainerProcesses.remove(index);
			initializingContainerNames.remove(index);
		}
	}

	/**
	 * The result of downContainer is not checked, so the start is tried even when the down
	 * returned false.
	 */
	public void restartContainer(String group, String containerName) {
		LoginUtil.checkPermissionWithCodeSubject(containerManagerPermission);

		try {
			downContainer(group, containerName);
			startContainer(group, containerName);
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	/**
	 * Finds the first container on the node whose engine list holds engineName and asks that
	 * container's J2EEServer MBean to stop it. It returns false when the server is not booted, the
	 * node or engine is unknown, or the remote call fails. When the last engine goes, the
	 * container is shut down and removed as a child of the manager MBean.
	 */
	public boolean downEngine(String nodeName, String engineName) {
		LoginUtil.checkPermissionWithCodeSubject(containerManagerPermission);

		try {
			if (!server.isBooted()) {
				if (logger.isLoggable(_133_LEVEL)) {
					logger.log(_133_LEVEL, _133, new String[] { engineName, server.getServerState() });
				}
				return false;
			}

			synchronized (containers) {
				String containerName = null;
				Vector container = null;

				Hashtable gr = (Hashtable) containers.get(nodeName);
				if (gr == null) {
					if (logger.isLoggable(_316_LEVEL)) {
						logger.log(_316_LEVEL, _316, nodeName);
					}
					return false;
				}

				Enumeration con = gr.keys();

				while (con.hasMoreElements()) {
					String conName = (String) con.nextElement();
					container = (Vector) gr.get(conName);

					if (container.contains(engineName)) {
						containerName = conName;
						break;
					}

				}

				if (containerName == null) {
					if (logger.isLoggable(_317_LEVEL)) {
						logger.log(_317_LEVEL, _317, engineName);
					}
					return false;
				}
				try {
					J2EEServerMBean serverMBean = getJ2EEServerMBean(containerName);
					serverMBean.downEngine(engineName);
				} catch (Throwable ex) {
					if (logger.isLoggable(_318_LEVEL)) {
						logger.log(_318_LEVEL, _318, engineName, ex);
					}
					return false;
				}

				// The engine leaves the bookkeeping only after the remote stop succeeded; a failed
				// call returns earlier and keeps it listed.
				container.remove(engineName);

				// Example: container c1 holding only [e1]; stopping e1 empties the vector, so c1
				// is shut down, and if c1 was the node's last container the node entry goes too.
				if (container.size() == 0) {
					gr.remove(containerName);

					ObjectName containerObjectName = innerDownContainer(containerName, false);

					// removeChild runs under the code subject, with a logout in its own finally.
					LoginUtil.loginCodeSubjectWithRuntimeException();
					try {
						jeusManagerMBean.removeChild(containerObjectName);
					} finally {
						LoginUtil.logoutWithRuntimeException();
					}
				}

				if (gr.size() == 0) {
					containers.remove(nodeName);
				}
				return true;
			}
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	/**
	 * Stores the permission in a static field, so every instance and the static checks share the
	 * last one made.
	 */
	protected void makePermissions() {
		super.makePermissions();
		containerManagerPermission = PermissionMaker.makeResourcePermission(permissionName,
				"containerManager");
	}

	/**
	 * Looks up the container's J2EEServer ObjectName through the MEJB connection and returns a
	 * typed proxy for it.
	 */
	private J2EEServerMBean getJ2EEServerMBean(String containerName) throws IOException,
			IllegalJeusSystemNameException {
		MEJBUtility util = MEJBUtility.getMEJBUtility();
		return (J2EEServerMBean) JMXUtility.getProxy(util, JMXUtility.queryJ2EEServer(util,
				containerName),
				j2eeServerMBeanClass == null ? j2eeServerMBeanClass = classForName("jeus.management.j2ee.J2EEServerMBean")
						: j2eeServerMBeanClass, false);
	}

	/**
	 * A null or empty containerName shuts down every container of the node, and the node entry is
	 * removed first; otherwise only the named one goes, and the node is dropped if it becomes
	 * empty.
	 */
	public boolean downContainer(String nodeName, String containerName) {
		LoginUtil.checkPermissionWithCodeSubject(containerManagerPermission);

		try {
			if (!server.isBooted()) {
				if (logger.isLoggable(_134_LEVEL)) {
					logger.log(_134_LEVEL, _134, new String[] { containerName, server.getServerState() });
				}

				return false;
			}

			synchronized (containers) {
				Hashtable gr = (Hashtable) containers.get(nodeName);

				if (gr == null) {
					if (logger.isLoggable(_132_LEVEL)) {
						logger.log(_132_LEVEL, _132, nodeName);
					}
					return false;
				}

				if ((containerName == null) || containerName.equals("")) {
					containers.remove(nodeName);
					Enumeration en = gr.keys();

					while (en.hasMoreElements()) {
						ObjectName containerObjectName = innerDownContainer((String) en
								.nextElement(), false);

						jeusManagerMBean.removeChild(containerObjectName);
					}
				} else {
					// Hashtable.remove returns null for an unknown container, which is logged and
					// returns false without touching anything.
					if (gr.remove(containerName) == null) {
						if (logger.isLoggable(_132_LEVEL)) {
							logger.log(_132_LEVEL, _132, nodeName);
						}
						return false;
					}

					ObjectName containerObjectName = innerDownContainer(containerName, false);

					jeusManagerMBean.removeChild(containerObjectName);

					if (gr.size() == 0) {
						containers.remove(nodeName);
					}
				}
				return true;
			}
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	/**
	 * Shuts down every registered container on every node and clears the static default container
	 * reference.
	 */
	public boolean downAllContainers() {
		LoginUtil.checkPermissionWithCodeSubject(containerManagerPermission);

		try {
			if (!server.isBooted()) {
				if (logger.isLoggable(_135_LEVEL)) {
					logger.log(_135_LEVEL, _135, server.getServerState());
				}

				return false;
			}

			synchronized (containers) {
				Enumeration key = containers.keys();

				while (key.hasMoreElements()) {
					// Hashtable.keys() enumerations are not fail-fast, so removing the current
					// node while enumerating does not throw ConcurrentModificationException.
					Hashtable gr = (Hashtable) containers.remove(key.nextElement());

					Enumeration en = gr.keys();

					while (en.hasMoreElements()) {
						ObjectName containerObjectName = innerDownContainer((String) en
								.nextElement(), false);

						jeusManagerMBean.removeChild(containerObjectName);
					}
				}

				DefaultEngineContainer.defaultContainer = null;
				return true;
			}
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	/**
	 * The terminal and PID entries are removed first and the terminal is told to go down, then the
	 * container is asked to stop through its J2EEServer MBean with down(0). It returns the
	 * container's ObjectName for the caller's removeChild call; that name is null when the lookup
	 * itself failed.
	 */
	private ObjectName innerDownContainer(String containerName, boolean forRestart) {
		VirtualTerminal vt = (VirtualTerminal) terminals.remove(containerName);
		pidMap.remove(containerName);
		if (vt != null) {
			vt.down(forRestart);
		}

		ObjectName containerObjectName = null;
		// This local server shadows the JeusServer field for the rest of the method.
		J2EEServerMBean server;
		try {
			MBeanServerConnection msc = MEJBUtility.getMEJBUtility();
			containerObjectName = JMXUtility.queryJ2EEServer(msc, containerName);
			server = (J2EEServerMBean) JMXUtility.getProxy(msc, containerObjectName,
					j2eeServerMBeanClass == null ? j2eeServerMBeanClass = classForName("jeus.management.j2ee.J2EEServerMBean")
							: j2eeServerMBeanClass, false);
		} catch (Throwable ex) {
			if (logger.isLoggable(_136_LEVEL)) {
				logger.log(_136_LEVEL, _136, containerName, ex);
			}
			return containerObjectName;
		}

		try {
			server.down(0);
		} catch (Throwable ex) {
			// A JeusLocalizedException with number JMX_06 whose cause is a NamingException counts
			// as a normal exit: nothing is logged and nothing is killed.
			boolean normalExit = false;

			if (ex instanceof JeusLocalizedException) {
				JeusLocalizedException e = (JeusLocalizedException) ex;
				if (e.getMessageNumber() == JeusMessage_JMX.JMX_06) {
					Throwable nested = e.getCause();
					if (nested instanceof NamingException) {
						normalExit = true;
					}
				}
			}
			if (!normalExit) {
				if (logger.isLoggable(_137_LEVEL)) {
					logger.log(_137_LEVEL, _137, containerName, ex);
				}

				// Only child processes have a terminal, so an in-process container cannot be
				// killed here and only a message is logged.
				if (vt == null) {
					if (logger.isLoggable(_138_LEVEL)) {
						logger.log(_138_LEVEL, _138);
					}
				} else {
					try {
						vt.kill();

						if (logger.isLoggable(_139_LEVEL))
							logger.log(_139_LEVEL, _139, containerName);
					} catch (Throwable t) {
						if (logger.isLoggable(_140_LEVEL))
							logger.log(_140_LEVEL, _140, containerName, ex);
					}
				}
			}
		}
		if (logger.isLoggable(_141_LEVEL)) {
			logger.log(_141_LEVEL, _141, containerName);
		}

		return containerObjectName;
	}

	/**
	 * Builds the whole child command in a fixed order: this JVM's java binary, the VM flags, a
	 * marker property, the boot path, module options, class path, user class path, policy, the
	 * descriptor's own options, copied properties, JNDI and virtual name settings, the ORB, and
	 * finally an optional profiler and the bootstrapper class with the container name.
	 * Per-container overrides are read from system properties ending in the part of the container
	 * name after its last '_'.
	 */
	private String getDefaultCommand(EngineContainerDescriptor ecdesc) throws JeusServerException {
		String jrePath = System.getProperty("java.home");

		// Example: with java.home set to /opt/jdk on a "/" system this gives "/opt/jdk/bin/java "
		// with a trailing space, so the next flag follows it directly.
		String cmd = new StringBuffer().append(jrePath).append(File.separator).append("bin")
				.append(File.separator).append("java ").toString();
		try {


			if (!isOldJVM) {
				if (isServerJVM)
					cmd = new StringBuffer().append(cmd).append("-server").toString();
				else {
					cmd = new StringBuffer().append(cmd).append("-classic").toString();
				}
			}

			if (isNativeThread) {
				cmd = new StringBuffer().append(cmd).append(" -native").toString();
			}

			// Example: container "node1_c2" gives suffix "c2" and appends " -Dc2"; a name without
			// '_' uses the whole name, since lastIndexOf returns -1 and the substring then starts
			// at 0.
			cmd = new StringBuffer().append(cmd).append(" -D")
					.append(ecdesc.getName().substring(ecdesc.getName().lastIndexOf("_") + 1))
					.toString();

			if (isNTService) {
				cmd = new StringBuffer().append(cmd).append(" -Xrs").toString();
			}
			// The global boot path wins; only when it is null or empty is
			// "jeus.boot.path.<suffix>" tried. Either value is inserted as a raw VM option.
			String jeusbootpath = JeusEngineContainerProperties.JEUS_BOOT_PATH;

			if ((jeusbootpath != null) && (!jeusbootpath.equals(""))) {
				if (fs.equals("/"))
					cmd = new StringBuffer().append(cmd).append(" ").append(jeusbootpath).toString();
				else {
					cmd = new StringBuffer().append(cmd).append(" \"").append(jeusbootpath)
							.append("\"").toString();
				}
			}
			else {
				jeusbootpath = System.getProperty(new StringBuffer().append("jeus.boot.path.")
						.append(
								ecdesc.getName().substring(ecdesc.getName().lastIndexOf("_") + 1))
						.toString());

				if ((jeusbootpath != null) && (!jeusbootpath.equals(""))) {
					if (fs.equals("/"))
						cmd = new StringBuffer().append(cmd).append(" ").append(jeusbootpath)
								.toString();
					else {
						cmd = new StringBuffer().append(cmd).append(" \"").append(jeusbootpath)
								.append("\"").toString();
					}
				}
			}
			// The container runs on this JVM's Java: it takes the module options of this JVM
			// (--add-exports, --add-opens), which the server's classes need on it.
			cmd = new StringBuffer().append(cmd).append(getModuleOptions()).toString();
			// On non-"/" systems the opening quote here encloses the class path and any resource
			// path, and is closed after them.
			cmd = new StringBuffer().append(cmd).append(" -classpath ").toString();

			if (fs.equals("/")) {
				// the container starts with the class path of this server
				cmd = new StringBuffer().append(cmd).append(System.getProperty("java.class.path")).toString();
			} else {
				cmd = new StringBuffer().append(cmd).append("\"").append(
						System.getProperty("java.class.path")).toString();
			}
			// The global user resource path is tested only for null; otherwise
			// "jeus.user.resource.<suffix>" is tried. The value is joined with the platform path
			// separator.
			String resourcePath = JeusEngineContainerProperties.JEUS_USER_RESOURCE;

			if (resourcePath != null) {
				cmd = new StringBuffer().append(cmd).append(clsp).append(resourcePath).toString();
			}
			else {
				resourcePath = System.getProperty(new StringBuffer().append("jeus.user.resource.")
						.append(
								ecdesc.getName().substring(ecdesc.getName().lastIndexOf("_") + 1))
						.toString());

				if (resourcePath != null) {
					cmd = new StringBuffer().append(cmd).append(clsp).append(resourcePath)
							.toString();
				}
			}
			if (!fs.equals("/")) {
				cmd = new StringBuffer().append(cmd).append("\"").toString();
			}

			// getUserClassPath must not return null, since equals is called on it; an empty value
			// adds nothing.
			if (!ecdesc.getUserClassPath().equals("")) {
				if (fs.equals("/"))
					cmd = new StringBuffer().append(cmd).append(" -Djeus.server.classpath=").append(
							ecdesc.getUserClassPath()).toString();
				else {
					cmd = new StringBuffer().append(cmd).append(" \"-Djeus.server.classpath=")
							.append(ecdesc.getUserClassPath()).append("\"").toString();
				}
			}


			// The -d64 flag is added only when jeus.vm.bits is exactly "64".
			String is64bits = System.getProperty("jeus.vm.bits");
			if ((is64bits != null) && (is64bits.equals("64"))) {
				cmd = new StringBuffer().append(cmd).append(" -d64").toString();
			}

			if (fs.equals("/")) {
				cmd = new StringBuffer().append(cmd).append(" -Djava.security.policy=").append(
						JeusBootstrapProperties.JEUS_HOME).append(fs).append("config").append(fs)
						.append("security").append(fs).append("policy").toString();
			} else {
				cmd = new StringBuffer().append(cmd).append(" \"-Djava.security.policy=").append(
						JeusBootstrapProperties.JEUS_HOME).append(fs).append("config").append(fs)
						.append("security").append(fs).append("policy\"").toString();
			}

			// The descriptor's own options come before the property-copy steps, so the "-D<name>"
			// checks below see them; a property set there is not copied again from this JVM.
			cmd = new StringBuffer().append(cmd).append(" ").append(ecdesc.getCommandOption())
					.toString();

			// The library path is added only on Java versions below 1.5 and only when the options
			// do not already set it.
			if ((JeusBootstrapPropertyValues.JAVA_VERSION < 1.5F)
					&& (cmd.indexOf("-Dsun.boot.library.path") == -1)) {
				if (fs.equals("/"))
					cmd = new StringBuffer().append(cmd).append(" -Dsun.boot.library.path=")
							.append(JeusProperties.JEUS_HOME).append(fs).append("lib").append(fs)
							.append("system").append(clsp).append(
									JeusEngineContainerProperties.SUN_BOOT_LIB_PATH).toString();
				else {
					cmd = new StringBuffer().append(cmd).append(" \"-Dsun.boot.library.path=")
							.append(JeusProperties.JEUS_HOME).append(fs).append("lib").append(fs)
							.append("system").append(clsp).append(
									JeusEngineContainerProperties.SUN_BOOT_LIB_PATH)
							.append("\"").toString();
				}
			}

			// Copies each listed property set in this JVM unless "-D<name>" already occurs in cmd.
			// The test is a plain substring search, so an existing "-Dfoo.bar" also counts as
			// "-Dfoo".
			for (int i = 0; i < JeusPropertyValues.propertiesForContainer.length; i++) {
				String property = JeusPropertyValues.propertiesForContainer[i];
				if (cmd.indexOf(new StringBuffer().append("-D").append(property).toString()) < 0) {
					String value = System.getProperty(property);

					if (value != null) {
						if (fs.equals("/")) {
							cmd = new StringBuffer().append(cmd).append(" -D").append(property)
									.append("=").append(value).toString();
						} else {
							cmd = new StringBuffer().append(cmd).append(" \"-D").append(property)
									.append("=").append(value).append("\"").toString();
						}
					}
				}
			}
			// Every system property of this JVM is offered to putSystemProperty, which copies only
			// those passing its prefix and presence tests.
			Properties properties = System.getProperties();
			Enumeration e = properties.propertyNames();
			while (e.hasMoreElements()) {
				String property = (String) e.nextElement();
				String value = System.getProperty(property);
				cmd = putSystemProperty(cmd, property, value);
			}

			// The JNDI factory settings and the virtual name are always appended, after any copied
			// properties.
			cmd = new StringBuffer()
					.append(cmd)
					.append(" -Djava.naming.factory.initial=jeus.jndi.JNSContextFactory -Djava.naming.factory.url.pkgs=jeus.jndi.jns.url")
					.toString();

			cmd = new StringBuffer().append(cmd).append(" -Djeus.virtual.name=").append(
					VirtualDNS.LOCAL_VIRTUALNAME).toString();

			if (JeusServer.defaultORBClassName != null) {
				cmd = new StringBuffer()
						.append(cmd)
						.append(" -Dorg.omg.CORBA.ORBClass=jeus.transaction.ots.JORB -Djeus.CORBA.ORBClass=")
						.append(JeusServer.defaultORBClassName).toString();
			}

			// The profile executor is placed between the VM options and the bootstrapper class;
			// the global value wins, then "jeus.profile.executor.<suffix>" is tried, and with
			// neither set the bootstrapper class follows directly.
			String profileArg = JeusEngineContainerProperties.PROFILE_EXECUTOR;

			if ((profileArg != null) && (!profileArg.equals(""))) {
				cmd = new StringBuffer().append(cmd).append(" ").append(profileArg).append(
						" jeus.server.enginecontainer.EngineContainerBootstrapper ").append(
						ecdesc.getName()).toString();
			} else {
				profileArg = System.getProperty(new StringBuffer().append("jeus.profile.executor.")
						.append(
								ecdesc.getName().substring(ecdesc.getName().lastIndexOf("_") + 1))
						.toString());

				if ((profileArg != null) && (!profileArg.equals("")))
					cmd = new StringBuffer().append(cmd).append(" ").append(profileArg).append(
							" jeus.server.enginecontainer.EngineContainerBootstrapper ").append(
							ecdesc.getName()).toString();
				else {
					cmd = new StringBuffer().append(cmd).append(
							" jeus.server.enginecontainer.EngineContainerBootstrapper ").append(
							ecdesc.getName()).toString();
				}
			}
			// The engine names are not part of this string; innerStartContainer appends them.
			return cmd;
		} catch (Throwable ex) {
			// The partially built command goes into the exception, so the log shows how far the
			// build got.
			throw new JeusServerException(_142, cmd, ex);
		}
	}

	/**
	 * The --add-exports and --add-opens options this JVM was started with, each after a space.
	 */
	private static String getModuleOptions() {
		// getInputArguments lists the VM options of this JVM, not its program arguments. Any of
		// them starting with "--add-" is copied, each after a space; for example ["-Xmx1g",
		// "--add-opens=java.base/java.lang=ALL-UNNAMED"] gives "
		// --add-opens=java.base/java.lang=ALL-UNNAMED".
		StringBuffer options = new StringBuffer();
		for (Object arg : java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			if (((String) arg).startsWith("--add-")) {
				options.append(' ').append(arg);
			}
		}
		return options.toString();
	}

	/**
	 * Appends " -D<property>=<value>", quoted on non-"/" systems, only when "-D<property>" is not
	 * yet in cmd, the name passes StringUtil.isStartWith against REPLICATE_PROPERTY_PREFIXS, and
	 * the value is not null; otherwise cmd comes back unchanged.
	 */
	private String putSystemProperty(String cmd, String property, String value) {
		if ((cmd.indexOf(new StringBuffer().append("-D").append(property).toString()) < 0)
				&& (StringUtil.isStartWith(property, REPLICATE_PROPERTY_PREFIXS)) && (value != null)) {
			if (fs.equals("/")) {
				cmd = new StringBuffer().append(cmd).append(" -D").append(property).append("=")
						.append(value).toString();
			} else {
				cmd = new StringBuffer().append(cmd).append(" \"-D").append(property).append("=")
						.append(value).append("\"").toString();
			}
		}
		return cmd;
	}

	/**
	 * The id of the descriptor's root element, passed to DefaultEngineContainer.createContainer
	 * for in-process containers.
	 */
	int getContainerID(EngineContainerDescriptor edesc) throws JeusServerException {
		return edesc.getEngineContainerRoot().getId();
	}

	/**
	 * Returns a copy of the node names taken under the lock, or an empty Vector before the server
	 * has booted.
	 */
	public Vector getNodeList() {
		LoginUtil.checkPermissionWithRuntimeException(containerManagerPermission);

		if (!server.isBooted()) {
			if (logger.isLoggable(_143_LEVEL)) {
				logger.log(_143_LEVEL, _143, server.getServerState());
			}
			return new Vector();
		}
		Vector v = new Vector();
		synchronized (containers) {
			Enumeration gr = containers.keys();
			while (gr.hasMoreElements()) {
				v.add(gr.nextElement());
			}
		}
		return v;
	}

	/** The names of the engine containers the node's configuration names; all start when it boots. */
	public List<String> getAllContainerList(String nodeName) {
		LoginUtil.checkPermissionWithRuntimeException(containerManagerPermission);
		List<String> names = new ArrayList<String>();
		// The descriptor is read again on each call; if it cannot be read, the error is logged and
		// an empty list is returned instead of throwing.
		try {
			for (Object ecdesc : JeusServer.readJeusMainDescriptor(nodeName).engineContainers.values()) {
				names.add(((EngineContainerDescriptor) ecdesc).getName());
			}
		} catch (JeusServerException e) {
			if (logger.isLoggable(_316_LEVEL)) {
				logger.log(_316_LEVEL, _316);
			}
		}
		return names;
	}

	/** The engine containers of this node that start when it boots. */
	public List<String> getStartOnBootContainerList() {
		// Delegates, so the permission check in getAllContainerList applies here too.
		return getAllContainerList(VirtualDNS.LOCAL_VIRTUALNAME);
	}

	/**
	 * The engine containers of this node, configured or running, with their state: READY when it
	 * runs, STARTING while it starts, DOWN otherwise.
	 */
	public Map<String, String> getContainerList() {
		// LinkedHashMap keeps descriptor order, and later puts overwrite earlier ones, so READY
		// beats STARTING beats DOWN. Example: descriptor [c1, c2], c2 initializing and c1
		// registered gives {c1=READY, c2=STARTING}. Running containers missing from the descriptor
		// are added at the end.
		Map<String, String> states = new LinkedHashMap<String, String>();
		for (String name : getStartOnBootContainerList()) {
			states.put(name, "DOWN");
		}
		synchronized (containers) {
			// The initializing vectors are null until startService has run.
			if (initializingContainerNames != null) {
				for (Object name : initializingContainerNames) {
					states.put((String) name, "STARTING");
				}
			}
			Hashtable gr = (Hashtable) containers.get(VirtualDNS.LOCAL_VIRTUALNAME);
			if (gr != null) {
				for (Object name : gr.keySet()) {
					states.put((String) name, "READY");
				}
			}
		}
		return states;
	}

	/**
	 * Returns a copy of the node's container names taken under the lock; an unknown node gives an
	 * empty Vector.
	 */
	public Vector getContainerList(String group) {
		LoginUtil.checkPermissionWithRuntimeException(containerManagerPermission);

		if (!server.isBooted()) {
			if (logger.isLoggable(_144_LEVEL)) {
				logger.log(_144_LEVEL, _144, new String[] { group, server.getServerState() });
			}
			return new Vector();
		}
		Vector list = new Vector();
		synchronized (containers) {
			Hashtable gr = (Hashtable) containers.get(group);

			if (gr == null) {
				if (logger.isLoggable(_316_LEVEL)) {
					logger.log(_316_LEVEL, _316);
				}
				return list;
			}
			Enumeration e = gr.keys();
			while (e.hasMoreElements())
				list.add(e.nextElement());
			return list;
		}
	}

	/**
	 * Returns a clone of the registered engine Vector, so callers cannot change the bookkeeping;
	 * unknown nodes or containers give an empty Vector.
	 */
	public Vector getEngineList(String group, String containerName) {
		LoginUtil.checkPermissionWithRuntimeException(containerManagerPermission);

		if (!server.isBooted()) {
			if (logger.isLoggable(_319_LEVEL)) {
				logger.log(_319_LEVEL, _319, new String[] { group, server.getServerState() });
			}
			return new Vector();
		}
		Vector list = new Vector();
		synchronized (containers) {
			Hashtable gr = (Hashtable) containers.get(group);

			if (gr == null) {
				if (logger.isLoggable(_145_LEVEL)) {
					logger.log(_145_LEVEL, _145, group);
				}
				return list;
			}
			list = (Vector) gr.get(containerName);
		}

		if (list == null) {
			if (logger.isLoggable(_146_LEVEL)) {
				logger.log(_146_LEVEL, _146, containerName);
			}
			return new Vector();
		}
		return (Vector) list.clone();
	}

	/**
	 * Returns the live pidMap, not a copy.
	 */
	public Map getPIDMap() {
		LoginUtil.checkPermissionWithRuntimeException(containerManagerPermission);

		return pidMap;
	}

	/**
	 * Finds the configured container that holds the engine. If that container is already
	 * registered, the engine is started inside it through its J2EEServer MBean and added to its
	 * list; otherwise the container is started with just this engine. Every error is logged and
	 * turns into false.
	 */
	public boolean startEngine(String group, String name) {
		LoginUtil.checkPermissionWithCodeSubject(containerManagerPermission);
		try {
			if (!server.isBooted()) {
				if (logger.isLoggable(_148_LEVEL)) {
					logger.log(_148_LEVEL, _148, new String[] { name, server.getServerState() });
				}
				return false;
			}
			try {
				JeusMainDescriptor desc = JeusServer.readJeusMainDescriptor(group);

				EngineContainerDescriptor ecdesc = getEngineContainerDescriptorFromEngineName(desc,
						name);

				synchronized (containers) {
					String containerName = ecdesc.getName();

					Hashtable gr = (Hashtable) containers.get(group);
					if ((gr != null) && (gr.get(containerName) != null)) {
						Vector engines = (Vector) gr.get(containerName);

						// An engine already listed for its running container is refused, not
						// started twice.
						if (engines.contains(name)) {
							throw new JeusServerException(_152, name);
						}
						try {
							J2EEServerMBean serverMBean = getJ2EEServerMBean(containerName);
							serverMBean.startEngine(name);
						} catch (Throwable ex) {
							throw new JeusServerException(_153, new String[] { name,
									containerName }, ex);
						}

						((Vector) gr.get(containerName)).add(name);
						return true;
					}
				}
				// Reached only when the container is not registered; startContainer takes the lock
				// itself.
				Vector enginelist = new Vector();
				enginelist.add(name);

				String containerName = ecdesc.getName();

				if (startContainer(group, containerName, ecdesc, enginelist, false)) {
					if (logger.isLoggable(_150_LEVEL)) {
						logger.log(_150_LEVEL, _150, new Object[] { name, containerName });
					}

					return true;
				}

				throw new JeusServerException(_154, new String[] { containerName, name });
			} catch (Throwable ex) {
				if (logger.isLoggable(_155_LEVEL))
					logger.log(_155_LEVEL, _155, name, ex);
			}
			return false;
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	/**
	 * Returns the first container descriptor whose engine list holds name, or throws when none
	 * does.
	 */
	public static EngineContainerDescriptor getEngineContainerDescriptorFromEngineName(
			JeusMainDescriptor desc, String name) throws JeusServerException {
		EngineContainerDescriptor ecdesc = null;

		Iterator i = desc.engineContainers.values().iterator();

		while (i.hasNext()) {
			ecdesc = (EngineContainerDescriptor) i.next();
			if (ecdesc.engineNames.contains(name)) {
				break;
			}
			// Reset on every miss so that a loop ending without a match leaves null.
			ecdesc = null;
		}

		if (ecdesc == null) {
			throw new JeusServerException(_151, name);
		}

		return ecdesc;
	}

	/**
	 * The same two start modes as startEngines, but for any node, and it reports the outcome. It
	 * returns true only when every configured container booted; for example 3 configured and 2
	 * booted gives false. A server that is not booted gives false, while other failures are
	 * rethrown wrapped.
	 */
	public boolean startAllContainer(String hostName) throws JeusServerException {
		LoginUtil.checkPermissionWithCodeSubject(containerManagerPermission);

		try {
			if (!server.isBooted()) {
				if (logger.isLoggable(_156_LEVEL)) {
					logger.log(_156_LEVEL, _156, new String[] { hostName, server.getServerState() });
				}
				return false;
			}

			JeusMainDescriptor desc = JeusServer.readJeusMainDescriptor(hostName);
			EngineSync sync = null;
			boolean isSequentialStart = desc.isSerialStart();
			Vector bootedEngList = null;

			if (!isSequentialStart)
				sync = new EngineSync(desc.engineContainers.size());
			else {
				bootedEngList = new Vector();
			}

			// Kept outside the loop so the catch can name the container that failed.
			String containerName = "";
			if (!isSequentialStart) {
				synchronized (containers) {
					Iterator i = desc.engineContainers.values().iterator();

					while (i.hasNext()) {
						EngineContainerDescriptor ecdesc = (EngineContainerDescriptor) i.next();
						try {
							containerName = ecdesc.getName();
							innerStartContainer(hostName, ecdesc, null, sync, false);
						} catch (Throwable t) {
							if (logger.isLoggable(_124_LEVEL)) {
								logger.log(_124_LEVEL, _124, containerName, t);
							}
						}
					}
				}
			} else {
				Iterator i = desc.engineContainers.values().iterator();

				while (i.hasNext()) {
					try {
						EngineContainerDescriptor ecdesc = (EngineContainerDescriptor) i.next();
						containerName = ecdesc.getName();

						sync = new EngineSync(1);
						synchronized (containers) {
							innerStartContainer(hostName, ecdesc, null, sync, false);
						}
						sync.waiting();

						if (sync.getList().size() == 1)
							bootedEngList.add(containerName);
					} catch (Throwable t) {
						if (logger.isLoggable(_124_LEVEL)) {
							logger.log(_124_LEVEL, _124, containerName, t);
						}
					}
				}
			}

			if (!isSequentialStart) {
				sync.waiting();
				bootedEngList = sync.getList();
			}

			return bootedEngList.size() == desc.engineContainers.size();
		} catch (Throwable t) {
			throw new JeusServerException(_157, t);
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	public boolean startContainer(String group, String containerName) {
		return startContainer(group, containerName, null, null, false);
	}

	/**
	 * A null ecdesc is looked up by name in the group's descriptor. An unknown name leaves it
	 * null, so innerStartContainer fails; that failure is logged and the method returns false.
	 */
	public boolean startContainer(String group, String containerName,
			EngineContainerDescriptor ecdesc, Vector enginelist, boolean restart) {
		LoginUtil.checkPermissionWithCodeSubject(containerManagerPermission);

		try {
			try {
				if (!server.isBooted()) {
					if (logger.isLoggable(_158_LEVEL)) {
						logger.log(_158_LEVEL, _158, new String[] { containerName,
								server.getServerState() });
					}
					return false;
				}

				if (ecdesc == null) {
					JeusMainDescriptor desc = JeusMainDescriptorJB.getJeusMainDescriptor(group);
					ecdesc = (EngineContainerDescriptor) desc.engineContainers.get(containerName);
				}

				EngineSync sync;
				// The EngineSync is created and the launch made under the lock, but the wait
				// happens after releasing it so the container can register.
				synchronized (containers) {
					sync = new EngineSync(1);
					innerStartContainer(group, ecdesc, enginelist, sync, restart);
				}
				sync.waiting();

				// An empty sync list means the container never registered; this throws into the
				// catch below, which logs it and returns false.
				if (sync.getList().size() == 0) {
					throw new JeusServerException(_339, containerName);
				}

				if (logger.isLoggable(_149_LEVEL)) {
					logger.log(_149_LEVEL, _149, containerName);
				}

				return true;
			} catch (Throwable t) {
				if (logger.isLoggable(_124_LEVEL)) {
					logger.log(_124_LEVEL, _124, containerName, t);
				}
			}
			return false;
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	/**
	 * Enumerates the live terminals table; only child-process containers appear in it.
	 */
	public Enumeration getVirtualTerminals() {
		LoginService.checkCodeSubject();

		return terminals.elements();
	}

	/**
	 * Forgets a container's registration, terminal and PID without shutting it down, and drops the
	 * node once it is empty.
	 */
	public void removeVirtualTerminal(String group, String containerName) {
		synchronized (containers) {
			Hashtable gr = (Hashtable) containers.get(group);

			if (gr != null) {
				gr.remove(containerName);
				if (gr.size() == 0) {
					containers.remove(group);
				}

			}

			terminals.remove(containerName);
			pidMap.remove(containerName);
		}
	}

	/**
	 * Errors while removing the listener are ignored so the MBean is still destroyed. Containers
	 * are not stopped here; that happens on the stopping notification.
	 */
	public void stopService() throws JeusServerException {
		LoginService.checkCodeSubject();

		try {
			jeusManagerMBean.removeNotificationListener(this);
		} catch (Throwable e) {

		}

		destroyMBean();
	}

	/**
	 * Containers still starting are handled first: child processes are taken down and killed,
	 * while in-process boot threads are left running. Every registered container is then shut down
	 * through innerDownContainer and removed from the manager MBean.
	 */
	private void stopContainers() {
		synchronized (containers) {
			// walk backwards so removing entries does not skip any
			for (int i = initializingContainerTerminals.size() - 1; i >= 0; i--) {
				VirtualTerminal vt = (VirtualTerminal) initializingContainerTerminals.remove(i);

				String initContainerName = vt.getContainerName();
				initializingContainerProcesses.remove(i);
				if (!(vt instanceof DefaultEngineContainer.BootThread)) {
					vt.down(false);
					try {
						vt.kill();
					} catch (Throwable t) {
						if (logger.isLoggable(_159_LEVEL)) {
							logger.log(_159_LEVEL, _159, initContainerName, t);
						}
					}
				}
				// The name is removed at the same index i, after the terminal and process, keeping
				// the vectors aligned.
				initializingContainerNames.remove(i);
			}
			Enumeration key = containers.keys();

			while (key.hasMoreElements()) {
				Hashtable gr = (Hashtable) containers.remove(key.nextElement());

				Enumeration en = gr.keys();

				while (en.hasMoreElements()) {
					ObjectName containerObjectName = innerDownContainer((String) en.nextElement(), false);
					LoginUtil.loginCodeSubjectWithRuntimeException();
					try {
						jeusManagerMBean.removeChild(containerObjectName);
					} finally {
						LoginUtil.logoutWithRuntimeException();
					}
				}
			}

			DefaultEngineContainer.defaultContainer = null;
		}
	}

	/**
	 * Only the started and stopping notification types act; any other type is ignored. The start
	 * path needs no try here because startEngines logs each container's failure itself.
	 */
	public void handleNotification(Notification notification, Object handback) {
		String type = notification.getType();

		if (type.equals("jeus.server.started"))
			startEngines(VirtualDNS.LOCAL_VIRTUALNAME,
					JeusMainDescriptorJB.getLocalJeusMainDescriptor());
		else if (type.equals("jeus.server.stopping"))
			try {
				stopContainers();
			} catch (Throwable ex) {
				if (logger.isLoggable(_160_LEVEL)) {
					logger.log(_160_LEVEL, _160, ex);
				}
			}
	}

	public String getJeusType() {
		return JEUS_TYPE;
	}

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the cause
	 * attached, so the lazy class caching can be written as a single expression.
	 */
	static Class classForName(String className)  {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
