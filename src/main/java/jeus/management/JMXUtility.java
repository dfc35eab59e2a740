package jeus.management;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import jeus.util.IllegalJeusSystemNameException;
import jeus.util.JeusRuntimeException;

/**
 * Helpers for the JEUS managed objects: proxies, the key properties of their object names and
 * the queries the consoles and tools use to find them.
 * <p>
 * Every managed object is registered in the domain "JEUS" with the keys j2eeType and name, the
 * key jeusType for JEUS services, the key JMXManager naming the process whose MBean server holds
 * it, and one key per ancestor (JeusManager=node, J2EEServer=container, J2EEApplication, ...).
 */
public class JMXUtility {
	public static final String DOMAIN = JMXManager.SYSTEM_DOMAIN;
	public static final String J2EE_TYPE = "j2eeType";
	public static final String JEUS_TYPE = "jeusType";
	public static final String NAME = "name";
	public static final String JMX_MANAGER = "JMXManager";
	public static final String NODE = "JeusManager";
	public static final String SERVER = "J2EEServer";
	public static final String JEUS_SERVICE = "JeusService";

	/**
	 * The object name of the node manager or engine container MBean of this process, under which
	 * the process-wide MBeans (thread pools, services) are registered.
	 */
	public static ObjectName nodeObjectName;

	public static void setNodeObjectName(ObjectName objectName) {
		nodeObjectName = objectName;
	}

	/**
	 * A proxy of the MBean's management interface; null when the name is null.
	 */
	public static <T> T getProxy(MBeanServerConnection connection, ObjectName objectName, Class<T> mbeanInterface,
			boolean notificationBroadcaster) {
		if (objectName == null) {
			return null;
		}
		return mbeanInterface.cast(MBeanServerInvocationHandler.newProxyInstance(connection, objectName, mbeanInterface,
				notificationBroadcaster));
	}

	/**
	 * Proxies of several MBeans, in an array of the interface type.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] getProxy(MBeanServerConnection connection, ObjectName[] objectNames, Class<T> mbeanInterface,
			boolean notificationBroadcaster) {
		if (objectNames == null) {
			objectNames = new ObjectName[0];
		}
		T[] proxies = (T[]) Array.newInstance(mbeanInterface, objectNames.length);
		for (int i = 0; i < objectNames.length; i++) {
			proxies[i] = getProxy(connection, objectNames[i], mbeanInterface, notificationBroadcaster);
		}
		return proxies;
	}

	/** The j2eeType key of the name. */
	public static String getJ2eeType(ObjectName objectName) {
		return objectName.getKeyProperty(J2EE_TYPE);
	}

	/**
	 * The JEUS type of the MBean: its jeusType key, or its j2eeType for the JSR-77 objects that
	 * have no jeusType.
	 */
	public static String getJeusType(ObjectName objectName) {
		String type = objectName.getKeyProperty(JEUS_TYPE);
		return type != null ? type : objectName.getKeyProperty(J2EE_TYPE);
	}

	/** The name key of the object name, unquoted. */
	public static String getNameValue(ObjectName objectName) {
		return unquote(objectName.getKeyProperty(NAME));
	}

	/** The object names held in the collection, as strings. */
	public static String[] getAsStringArray(Collection objectNames) {
		String[] result = new String[objectNames.size()];
		int i = 0;
		for (Iterator it = objectNames.iterator(); it.hasNext();) {
			result[i++] = String.valueOf(it.next());
		}
		return result;
	}

	/** The name keys of the object names. */
	public static String[] getNameStringArray(ObjectName[] objectNames) {
		if (objectNames == null) {
			return new String[0];
		}
		String[] result = new String[objectNames.length];
		for (int i = 0; i < objectNames.length; i++) {
			result[i] = getNameValue(objectNames[i]);
		}
		return result;
	}

	/**
	 * Makes a value usable in an object name: a value holding one of the characters that object
	 * names reserve is quoted.
	 */
	public static String toMbeanName(String name) {
		if (name == null) {
			return null;
		}
		for (int i = 0; i < name.length(); i++) {
			if (",=:\"*?\n".indexOf(name.charAt(i)) >= 0) {
				return ObjectName.quote(name);
			}
		}
		return name;
	}

	private static String unquote(String value) {
		if (value != null && value.length() >= 2 && value.charAt(0) == '"') {
			return ObjectName.unquote(value);
		}
		return value;
	}

	/**
	 * A pattern of the given domain matching every name that has the key properties of the table
	 * (null values are left out).
	 */
	public static ObjectName getPatternedObjectName(String domain, Hashtable table) {
		StringBuilder buffer = new StringBuilder(domain).append(':');
		for (Iterator it = table.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getValue() != null) {
				buffer.append(entry.getKey()).append('=').append(toMbeanName(String.valueOf(entry.getValue()))).append(',');
			}
		}
		buffer.append('*');
		try {
			return new ObjectName(buffer.toString());
		} catch (MalformedObjectNameException e) {
			throw new JeusRuntimeException("illegal object name pattern " + buffer, e);
		}
	}

	/**
	 * The names registered in the connection that have all the non-null key properties given as
	 * key, value pairs, sorted by name.
	 */
	public static ObjectName[] query(MBeanServerConnection connection, String... keyValues) throws IOException {
		Hashtable<String, String> table = new Hashtable<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (keyValues[i] != null && keyValues[i + 1] != null) {
				table.put(keyValues[i], keyValues[i + 1]);
			}
		}
		Set names = connection.queryNames(getPatternedObjectName(DOMAIN, table), null);
		TreeSet<ObjectName> sorted = new TreeSet<ObjectName>();
		sorted.addAll(names);
		return sorted.toArray(new ObjectName[sorted.size()]);
	}

	private static ObjectName first(ObjectName[] names) {
		return names.length == 0 ? null : names[0];
	}

	/** The first name matching the key properties of the table, or null. */
	public static ObjectName queryObjectNameWithTable(MBeanServerConnection connection, Hashtable table) throws JeusManagementException {
		Set names;
		try {
			names = connection.queryNames(getPatternedObjectName(DOMAIN, table), null);
		} catch (IOException e) {
			throw new JeusManagementException(e.getMessage(), e);
		}
		TreeSet<ObjectName> sorted = new TreeSet<ObjectName>();
		sorted.addAll(names);
		return sorted.isEmpty() ? null : sorted.first();
	}

	/** The object name an engine container's J2EEServer MBean has under the node. */
	public static ObjectName makeJ2EEServerObjectName(String nodeName, String containerName) throws MalformedObjectNameException {
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put(J2EE_TYPE, SERVER);
		table.put(NAME, toMbeanName(containerName));
		table.put(NODE, toMbeanName(nodeName));
		table.put(JMX_MANAGER, toMbeanName(containerName));
		return new ObjectName(DOMAIN, table);
	}

	public static ObjectName queryJeusManager(MBeanServerConnection connection, String nodeName) throws IOException {
		return first(query(connection, J2EE_TYPE, JEUS_SERVICE, JEUS_TYPE, "JeusManager", NAME, nodeName));
	}

	/** The J2EEServer MBean of the engine container, or null. */
	public static ObjectName queryJ2EEServer(MBeanServerConnection connection, String containerName) throws IOException {
		return first(query(connection, J2EE_TYPE, SERVER, NAME, containerName));
	}

	/** The J2EEServer MBeans of the engine containers of a node (of every node when null). */
	public static ObjectName[] queryJ2EEServers(MBeanServerConnection connection, String nodeName) throws IOException {
		return query(connection, J2EE_TYPE, SERVER, NODE, nodeName);
	}

	/** The names of the engine containers of a node. */
	public static Vector<String> getContainerNames(MBeanServerConnection connection, String nodeName) throws IOException {
		Vector<String> names = new Vector<String>();
		names.addAll(Arrays.asList(getNameStringArray(queryJ2EEServers(connection, nodeName))));
		return names;
	}

	public static ObjectName queryJVM(MBeanServerConnection connection, String nodeName, String containerName) throws IOException {
		ObjectName[] names = query(connection, J2EE_TYPE, "JVM", NODE, nodeName, SERVER, containerName);
		for (ObjectName name : names) {
			if (containerName != null || name.getKeyProperty(SERVER) == null) {
				return name;
			}
		}
		return null;
	}

	/** An MBean of a JEUS service type: the node's when containerName is null. */
	private static ObjectName queryService(MBeanServerConnection connection, String jeusType, String nodeName,
			String containerName) throws IOException {
		ObjectName[] names = query(connection, JEUS_TYPE, jeusType, NODE, nodeName, SERVER, containerName);
		if (containerName == null) {
			for (ObjectName name : names) {
				if (name.getKeyProperty(SERVER) == null || "null".equals(name.getKeyProperty(SERVER))) {
					return name;
				}
			}
		}
		return first(names);
	}

	public static ObjectName queryContainerManager(MBeanServerConnection connection, String nodeName) throws IOException {
		return queryService(connection, "ContainerManagerService", nodeName, null);
	}

	public static ObjectName queryLogService(MBeanServerConnection connection, String nodeName, String containerName) throws IOException {
		return queryService(connection, "JeusLogService", nodeName, containerName);
	}

	public static ObjectName queryWebAdminService(MBeanServerConnection connection, String nodeName) throws IOException {
		return queryService(connection, "SystemEngineService", nodeName, null);
	}

	public static ObjectName[] querySessionManagerMo(MBeanServerConnection connection, String nodeName) throws IOException {
		return query(connection, JEUS_TYPE, "SessionManager", NODE, nodeName);
	}

	public static ObjectName querySecurityService(MBeanServerConnection connection, String jeusType, String nodeName) throws IOException {
		return first(query(connection, JEUS_TYPE, jeusType, NODE, nodeName));
	}

	public static ObjectName querySecurityDomain(MBeanServerConnection connection, String domainName, String jeusType,
			String nodeName) throws IOException {
		return first(query(connection, JEUS_TYPE, jeusType, NAME, domainName, NODE, nodeName));
	}

	/** A service MBean (subject or policy store) of a security domain. */
	public static ObjectName querySecurityDomainService(MBeanServerConnection connection, String name, String domainName,
			String jeusType, String nodeName) throws IOException {
		ObjectName[] names = query(connection, JEUS_TYPE, jeusType, "SecurityDomain", domainName, NODE, nodeName);
		for (ObjectName objectName : names) {
			if (name.equals(getNameValue(objectName))) {
				return objectName;
			}
		}
		return first(names);
	}

	public static ObjectName queryDomainDeploymentService(MBeanServerConnection connection) throws JeusManagementException {
		try {
			return first(query(connection, JEUS_TYPE, "DomainApplicationManagementService"));
		} catch (IOException e) {
			throw new JeusManagementException(e.getMessage(), e);
		}
	}

	public static ObjectName queryEJBEngine(MBeanServerConnection connection, String containerName) throws IOException {
		return first(query(connection, JEUS_TYPE, "EJBEngine", SERVER, containerName));
	}

	public static ObjectName queryWebEngine(MBeanServerConnection connection, String containerName) throws IOException {
		return first(query(connection, JEUS_TYPE, "WebEngine", SERVER, containerName));
	}

	/** The engine MBean of the named engine of a container. */
	public static ObjectName queryEngineMo(MBeanServerConnection connection, String containerName, String engineName) throws IOException {
		ObjectName[] names = query(connection, J2EE_TYPE, JEUS_SERVICE, SERVER, containerName, NAME, engineName);
		for (ObjectName name : names) {
			String type = name.getKeyProperty(JEUS_TYPE);
			if (type != null && type.endsWith("Engine")) {
				return name;
			}
		}
		return null;
	}

	public static ObjectName queryJTAResource(MBeanServerConnection connection, String containerName) throws IOException {
		return first(query(connection, J2EE_TYPE, "JTAResource", SERVER, containerName));
	}

	public static ObjectName queryJDBCResource(MBeanServerConnection connection, String containerName) throws IOException {
		return first(query(connection, J2EE_TYPE, "JDBCResource", SERVER, containerName));
	}

	public static ObjectName queryJDBCConnectionInfo(MBeanServerConnection connection, String containerName, String poolName)
			throws IOException {
		return first(query(connection, J2EE_TYPE, "JDBCConnectionInfo", SERVER, containerName, "JDBCDataSource", poolName));
	}

	public static ObjectName queryJCAConnectionFactory(MBeanServerConnection connection, String containerName, String poolName)
			throws IOException {
		return first(query(connection, J2EE_TYPE, "JCAConnectionFactory", SERVER, containerName, NAME, poolName));
	}

	public static ObjectName queryJDBCResourceInternal(MBeanServerConnection connection, String containerName) throws IOException {
		return first(query(connection, JEUS_TYPE, "JDBCResourceInternal", SERVER, containerName));
	}

	public static ObjectName[] queryJDBCResourceInternals(MBeanServerConnection connection, String nodeName) throws IOException {
		return query(connection, JEUS_TYPE, "JDBCResourceInternal", NODE, nodeName);
	}

	public static ObjectName[] queryJCAResourceInternals(MBeanServerConnection connection, String containerName) throws IOException {
		return query(connection, JEUS_TYPE, "JCAResourceInternal", SERVER, containerName);
	}

	public static ObjectName queryJDBCResourceService(MBeanServerConnection connection, String nodeName) throws IOException {
		return first(query(connection, JEUS_TYPE, "JDBCResourceService", NODE, nodeName));
	}

	public static ObjectName[] queryJDBCResourceServices(MBeanServerConnection connection) throws IOException {
		return query(connection, JEUS_TYPE, "JDBCResourceService");
	}

	public static ObjectName[] queryWebtResource(MBeanServerConnection connection, String containerName) throws IOException {
		return query(connection, JEUS_TYPE, "WebtConnectionGroup", SERVER, containerName);
	}

	public static ObjectName queryWebtResource(MBeanServerConnection connection, String containerName, String poolName)
			throws IOException {
		return first(query(connection, JEUS_TYPE, "WebtConnectionGroup", SERVER, containerName, NAME, poolName));
	}

	public static ObjectName[] queryWebModules(MBeanServerConnection connection) throws IOException {
		return query(connection, J2EE_TYPE, "WebModule");
	}

	public static ObjectName[] queryEJBModules(MBeanServerConnection connection, String containerName) throws IOException {
		return query(connection, J2EE_TYPE, "EJBModule", SERVER, containerName);
	}

	private static final String[] EJB_TYPES = {"StatelessSessionBean", "StatefulSessionBean", "SingletonSessionBean",
			"EntityBean", "MessageDrivenBean"};

	/** The EJB MBeans of a container, narrowed to a module and a bean name when they are given. */
	public static ObjectName[] queryEJBs(MBeanServerConnection connection, String containerName, String moduleName,
			String beanName) throws IOException, IllegalJeusSystemNameException {
		List<ObjectName> result = new ArrayList<ObjectName>();
		for (String type : EJB_TYPES) {
			result.addAll(Arrays.asList(query(connection, J2EE_TYPE, type, SERVER, containerName, "EJBModule", moduleName,
					NAME, beanName)));
		}
		return result.toArray(new ObjectName[result.size()]);
	}

	public static ObjectName[] queryEJBNames(MBeanServerConnection connection, String containerName, String moduleName,
			String beanName) throws IOException, IllegalJeusSystemNameException {
		return queryEJBs(connection, containerName, moduleName, beanName);
	}

	public static ObjectName[] queryJ2EEApplications(MBeanServerConnection connection, String containerName) throws IOException, IllegalJeusSystemNameException {
		return query(connection, J2EE_TYPE, "J2EEApplication", SERVER, containerName);
	}

	private static final String[] DEPLOYED_TYPES = {"J2EEApplication", "EJBModule", "WebModule", "ResourceAdapterModule",
			"AppClientModule"};

	/**
	 * The deployed applications and modules of a node or container: only those of the given
	 * j2eeType and name when they are given, and only the standalone ones (not the modules of an
	 * application) when no name is given.
	 */
	public static ObjectName[] queryJ2EEDeployedApplications(MBeanServerConnection connection, String nodeName,
			String containerName, String moduleType, String moduleName) throws IOException {
		List<ObjectName> result = new ArrayList<ObjectName>();
		String[] types = moduleType == null ? DEPLOYED_TYPES : new String[] {moduleType};
		for (String type : types) {
			for (ObjectName name : query(connection, J2EE_TYPE, type, NODE, nodeName, SERVER, containerName, NAME, moduleName)) {
				if (moduleName != null || "J2EEApplication".equals(type) || name.getKeyProperty("J2EEApplication") == null
						|| "null".equals(name.getKeyProperty("J2EEApplication"))) {
					result.add(name);
				}
			}
		}
		return result.toArray(new ObjectName[result.size()]);
	}

	/**
	 * The deployed objects of an application: the application itself and its modules.
	 */
	public static ObjectName[] queryJ2EEDeployedObjects(MBeanServerConnection connection, String nodeName,
			String containerName, String moduleType, String applicationName) throws IOException {
		List<ObjectName> result = new ArrayList<ObjectName>();
		String[] types = moduleType == null ? DEPLOYED_TYPES : new String[] {moduleType};
		for (String type : types) {
			result.addAll(Arrays.asList(query(connection, J2EE_TYPE, type, NODE, nodeName, SERVER, containerName,
					"J2EEApplication", applicationName)));
			result.addAll(Arrays.asList(query(connection, J2EE_TYPE, type, NODE, nodeName, SERVER, containerName, NAME,
					applicationName)));
		}
		return new TreeSet<ObjectName>(result).toArray(new ObjectName[0]);
	}

	/**
	 * MBeans of a container by j2eeType, jeusType and name, and one more key property when key
	 * is given.
	 */
	public static ObjectName[] queryMBean(MBeanServerConnection connection, String containerName, String j2eeType,
			String jeusType, String name, String key, String value) throws IOException {
		return query(connection, SERVER, containerName, J2EE_TYPE, j2eeType, JEUS_TYPE, jeusType, NAME, name, key, value);
	}

	/** MBeans of a container by jeusType and one key property. */
	public static ObjectName[] queryJeusMBean(MBeanServerConnection connection, String containerName, String jeusType,
			String key, String value) throws IOException {
		return query(connection, SERVER, containerName, JEUS_TYPE, jeusType, key, value);
	}

	/** MBeans of a container by jeusType and name. */
	public static ObjectName[] findJeusMBean(MBeanServerConnection connection, String containerName, String jeusType,
			String name) throws IOException {
		return query(connection, SERVER, containerName, JEUS_TYPE, jeusType, NAME, name);
	}

	/** MBeans of a container by j2eeType and name. */
	public static ObjectName[] findJ2eeMBean(MBeanServerConnection connection, String containerName, String j2eeType,
			String name) throws IOException {
		return query(connection, SERVER, containerName, J2EE_TYPE, j2eeType, NAME, name);
	}

	/**
	 * The names of the MBeans of a node (its own and its containers'), sorted, narrowed by an
	 * object name pattern when one is given.
	 */
	public static Vector queryMBeanList(MBeanServerConnection connection, String nodeName, String pattern) throws IOException {
		try {
			ObjectName query = pattern != null ? new ObjectName(pattern) : new ObjectName(DOMAIN + ":*");
			TreeMap<String, ObjectName> names = new TreeMap<String, ObjectName>();
			for (Object name : connection.queryNames(query, null)) {
				ObjectName objectName = (ObjectName) name;
				String node = objectName.getKeyProperty(NODE);
				if (nodeName == null || nodeName.equals(node) || nodeName.equals(objectName.getKeyProperty(JMX_MANAGER))) {
					names.put(objectName.toString(), objectName);
				}
			}
			return new Vector(names.values());
		} catch (MalformedObjectNameException e) {
			throw new JeusRuntimeException("illegal object name pattern " + pattern, e);
		}
	}

	/**
	 * Invokes an operation on the deployed object that a target module id stands for, on the
	 * MBean named by the id's module name in its target server.
	 */
	public static Object invokeWithTargetModuleID(MBeanServerConnection connection, TargetModuleID moduleId,
			String operation, Object[] params, String[] signature) throws IOException, InstanceNotFoundException,
			MBeanException, ReflectionException {
		// A module ID that is an ObjectName names the module MBean itself.
		if (moduleId.getModuleID().indexOf(':') > 0) {
			try {
				return connection.invoke(new ObjectName(moduleId.getModuleID()), operation, params == null ? new Object[0] : params,
						signature == null ? new String[0] : signature);
			} catch (javax.management.MalformedObjectNameException e) {
				// not an ObjectName: looked up by name below
			}
		}
		ObjectName[] names = queryJ2EEDeployedApplications(connection, null, null, null, moduleId.getModuleID());
		if (names.length == 0) {
			throw new InstanceNotFoundException(moduleId.getModuleID());
		}
		return connection.invoke(names[0], operation, params == null ? new Object[0] : params,
				signature == null ? new String[0] : signature);
	}
}
