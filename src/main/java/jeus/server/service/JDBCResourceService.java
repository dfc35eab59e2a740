/*
 * Keeps the data sources and cluster data sources of the local JEUSMain descriptor: startService
 * records each by export name, binds it through DBDSBinder and, when binding succeeds, registers
 * an MBean under this service. Configuration lookups look first at the domain's runtime descriptor
 * and then at these maps. Direct connections are made by loading the configured vendor class,
 * setting its properties through reflective setters, and wrapping pooled or XA connections so that
 * closing the logical connection also closes the physical one. One static instance is shared, set
 * by createMBean or made on demand by getInstance.
 */
package jeus.server.service;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.XADataSource;

import jeus.jdbc.connectionpool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolType;
import jeus.descriptor.JEUSConfigurationRoot;
import jeus.descriptor.JEUSDomainDescriptor;
import jeus.descriptor.bind.DatabaseResourceJaxbHelper;
import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.descriptor.jeusserver.ConnectorProperty;
import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.jdbc.datasource.ClusterDSBindInfo;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.jdbc.datasource.DBDSBinder;
import jeus.jdbc.datasource.DBDataSourceException;
import jeus.jdbc.info.ClusterDSInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.security.spi.LoginService;
import jeus.server.JeusEnvironment;
import jeus.server.JeusServerException;
import jeus.util.message.JeusMessage_Manager;
import jeus.xml.binding.jeusDD.ClusterDsType;
import jeus.xml.binding.jeusDD.DatabaseType;

/**
 * The data sources of the node: at start every data source (and cluster data source) of the
 * node's configuration is bound in JNDI with an MBean of its own; the pools are made on their
 * first use from the configuration this service gives (getJDBCConnectionPoolInfo).
 */
public class JDBCResourceService extends JEUSService implements JDBCResourceServiceMBean {
	public final static String J2EE_TYPE = "JeusService";
	public final static String JEUS_TYPE = "JDBCResourceService";

	/**
	 * Written by createMBean inside a block locked on the class, and by getInstance, which as a
	 * static synchronized method takes the same lock.
	 */
	private static JDBCResourceService instance;

	/** The data sources of the node's JEUSMain.xml, by export name. */
	private final Map<String, DBDSBindInfo> dataSources = new LinkedHashMap<String, DBDSBindInfo>();
	/**
	 * Cluster data sources by export name, filled and ordered the same way as dataSources.
	 */
	private final Map<String, ClusterDSBindInfo> clusterDataSources = new LinkedHashMap<String, ClusterDSBindInfo>();

	/**
	 * Each call replaces the shared instance, so getInstance then returns the service whose MBean
	 * was made last, even if getInstance had already made another.
	 */
	public static J2EEManagedObject createMBean(String srvName, ObjectName parent, Object target)
			throws InstanceAlreadyExistsException {
		JDBCResourceService service = new JDBCResourceService();
		synchronized (JDBCResourceService.class) {
			instance = service;
		}
		return service.createMBean(srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
	}

	/** The service of this process; one made on first use where no node started it (a server of a domain). */
	public static synchronized JDBCResourceService getInstance() {
		// An instance made here has empty maps until startService runs on it, so until then its
		// lookups depend only on the domain descriptor.
		if (instance == null)
			instance = new JDBCResourceService();
		return instance;
	}

	public String getJeusType() {
		return JEUS_TYPE;
	}

	public void startService(Object param) throws JeusServerException {
		LoginService.checkCodeSubject();
		JeusMainDescriptor desc = JeusMainDescriptorJB.getLocalJeusMainDescriptor();
		// Without a local descriptor nothing is bound and both maps keep their contents.
		if (desc == null)
			return;
		for (Object o : desc.dbDataSource) {
			DBDSBindInfo info = (DBDSBindInfo) o;
			// Recorded before binding, so a data source that fails to bind is still reported by
			// isDataSourceRegistered and still has pool info.
			dataSources.put(info.getExportName(), info);
			// An MBean is made only after a successful bind; a failed bind logs message 108 with
			// the export name instead.
			if (DBDSBinder.bind(info, true)) {
				try {
					JDBCDataSourceService.createMBean(info.getExportName(), getObjectName(), info);
				} catch (InstanceAlreadyExistsException e) {
					// bound again after a restart of the service
				}
			} else if (logger.isLoggable(JeusMessage_Manager._108_LEVEL)) {
				logger.log(JeusMessage_Manager._108_LEVEL, JeusMessage_Manager._108, info.getExportName(), null);
			}
		}
		// Same steps as the loop above, but a failed bind here is not logged.
		for (Object o : desc.clusterDataSource) {
			ClusterDSBindInfo info = (ClusterDSBindInfo) o;
			clusterDataSources.put(info.getExportName(), info);
			if (DBDSBinder.bind(info, true)) {
				try {
					JDBCClusterDataSourceService.createMBean(info.getExportName(), getObjectName(), info);
				} catch (InstanceAlreadyExistsException e) {
					// bound again after a restart of the service
				}
			}
		}
	}

	/**
	 * Only the export names of plain data sources go to removeConnectionPool; both maps are kept,
	 * so a later startService puts the same keys again.
	 */
	public void stopService() throws jeus.util.JeusException {
		for (String exportName : new ArrayList<String>(dataSources.keySet()))
			ConnectionPoolManager.removeConnectionPool(exportName);
		super.stopService();
	}

	/** The runtime configuration of the domain, where this process runs in one (else null). */
	private static JEUSDomainDescriptor domainDescriptor() {
		// Null outside a domain, and every lookup below then uses the local maps alone.
		if (JeusEnvironment.currentDomain() == null)
			return null;
		return JEUSConfigurationRoot.getInstance().getRuntimeDomainDescriptor();
	}

	// ---- configuration

	public boolean isDataSourceRegistered(String dataSourceId) {
		// The local map is checked first, so a name bound by this node counts as registered even
		// when no domain descriptor exists.
		if (dataSources.containsKey(dataSourceId))
			return true;
		JEUSDomainDescriptor domain = domainDescriptor();
		return domain != null && domain.getDatabaseType(dataSourceId) != null;
	}

	public boolean isClusterDataSourceRegistered(String dataSourceId) {
		if (clusterDataSources.containsKey(dataSourceId))
			return true;
		JEUSDomainDescriptor domain = domainDescriptor();
		return domain != null && domain.getClusterDsType(dataSourceId) != null;
	}

	/** The pool configuration of the data source, or null if none is configured. */
	public JDBCConnectionPoolInfo getJDBCConnectionPoolInfo(String dataSourceId) {
		// The domain descriptor takes precedence: if "ds1" is both in the domain and in
		// dataSources, the domain's DatabaseType supplies the result.
		JEUSDomainDescriptor domain = domainDescriptor();
		DatabaseType database = domain == null ? null : domain.getDatabaseType(dataSourceId);
		if (database != null)
			return DatabaseResourceJaxbHelper.getJDBCConnectionPoolInfo(database);
		DBDSBindInfo info = dataSources.get(dataSourceId);
		return info == null ? null : toPoolInfo(info);
	}

	public ClusterDSInfo getClusterDSInfo(String dataSourceId) {
		JEUSDomainDescriptor domain = domainDescriptor();
		ClusterDsType clusterDs = domain == null ? null : domain.getClusterDsType(dataSourceId);
		if (clusterDs != null)
			return DatabaseResourceJaxbHelper.getClusterDSInfo(clusterDs);
		ClusterDSBindInfo info = clusterDataSources.get(dataSourceId);
		if (info == null)
			return null;
		// Built from the local bind info: both the id and the JNDI name are the export name, and
		// each member is turned into text with String.valueOf.
		ClusterDSInfo result = new ClusterDSInfo();
		result.setDataSourceId(info.getExportName());
		result.setJndiExportName(info.getExportName());
		for (Object name : info.getDataSourceList())
			result.getDataSourceList().add(String.valueOf(name));
		return result;
	}

	/**
	 * Copies the bind info into pool info; as with cluster info, the export name serves as both
	 * pool id and JNDI name.
	 */
	private static JDBCConnectionPoolInfo toPoolInfo(DBDSBindInfo bind) {
		JDBCConnectionPoolInfo info = new JDBCConnectionPoolInfo();
		info.setConnectionPoolId(bind.getExportName());
		info.setJndiExportName(bind.getExportName());
		// A missing vendor becomes the empty string rather than null.
		info.setVendor(bind.getVendor() == null ? "" : bind.getVendor());
		info.setDataSourceClassName(bind.getDataSourceClassName());
		info.setDataSourceType(bind.getDataSourceType());
		// XADS maps to an XA pool, LOCALXADS to a local XA pool, and any other type to a
		// ConnectionPoolDataSource pool.
		info.setPoolType(bind.getDataSourceType() == DBDSBindInfo.XADS ? ConnectionPoolType.XA_DATA_SOURCE
				: bind.getDataSourceType() == DBDSBindInfo.LOCALXADS ? ConnectionPoolType.LOCAL_XA_DATA_SOURCE
						: ConnectionPoolType.CONNECTION_POOL_DATA_SOURCE);
		info.setUserName(bind.getUserName());
		info.setAutoCommit(bind.getAutoCommitValue());
		info.setMinPoolSize(bind.getMin());
		info.setMaxPoolSize(bind.getMax());
		info.setPoolSizeStep(bind.getStep());
		info.setPoolPeriod(bind.getResizingPeriod());
		info.setShouldWaitForConnection(bind.getWaiting());
		info.setWaitTimeoutInMillis(bind.getWaitingTime());
		info.setMaxUseCount(bind.getMaxUseCount());
		info.setCheckQuery(bind.getCheckQuery());
		info.setStmtCachingSize(bind.getStmtCachingSize());
		info.setFetchSize(bind.getFetchSize());
		// A LinkedHashSet keeps the properties in descriptor order, which openConnection later
		// applies in that order.
		Set<ResourceConfigurationProperty> properties = new LinkedHashSet<ResourceConfigurationProperty>();
		for (Object o : bind.properties) {
			ConnectorProperty p = (ConnectorProperty) o;
			properties.add(new ResourceConfigurationProperty(p.getName(), p.getType(), p.getValue()));
		}
		info.setProperties(properties);
		return info;
	}

	// ---- connections

	/**
	 * A connection made directly from the configuration of the data source, for the security
	 * services that read their database while the server is starting, before the data sources are
	 * bound. Close it with closeConnectionBeforeJDBCResourceServiceNotInitialized.
	 */
	public static Connection getConnectionBeforeJDBCResourceServiceNotInitialized(String dataSourceId)
			throws DBDataSourceException {
		// Goes through getInstance, so it works whether or not this service has been started, as
		// long as the domain or the map knows the id.
		JDBCConnectionPoolInfo info = getInstance().getJDBCConnectionPoolInfo(dataSourceId);
		if (info == null)
			throw new DBDataSourceException("no data source is configured as " + dataSourceId);
		return openConnection(info);
	}

	/**
	 * Only SQLException is swallowed; the caller gets no sign that closing failed.
	 */
	public static void closeConnectionBeforeJDBCResourceServiceNotInitialized(Connection connection) {
		try {
			connection.close();
		} catch (SQLException ignore) {
		}
	}

	/** Opens a physical connection with the vendor data source the configuration names. */
	static Connection openConnection(JDBCConnectionPoolInfo info) throws DBDataSourceException {
		try {
			// Loaded and initialized with DBDSBinder's class loader; newInstance needs a public
			// no-argument constructor.
			Class<?> c = Class.forName(info.getDataSourceClassName(), true, DBDSBinder.getDSClassLoader());
			Object ds = c.newInstance();
			for (ResourceConfigurationProperty p : info.getProperties())
				setProperty(ds, p.getName(), p.getType(), p.getValue());
			// Checked in this order, so a class that is both a DataSource and a
			// ConnectionPoolDataSource is used as a DataSource.
			if (ds instanceof DataSource)
				return ((DataSource) ds).getConnection();
			if (ds instanceof ConnectionPoolDataSource)
				return closingPhysical(((ConnectionPoolDataSource) ds).getPooledConnection());
			if (ds instanceof XADataSource)
				return closingPhysical(((XADataSource) ds).getXAConnection());
			throw new DBDataSourceException(info.getDataSourceClassName() + " is no data source");
		} catch (DBDataSourceException e) {
			// Passed on unchanged so the "is no data source" message is not wrapped a second time.
			throw e;
		} catch (Exception e) {
			// Every other failure, including a bad property value, is wrapped with the pool id and
			// kept as the cause.
			throw new DBDataSourceException("cannot connect with the data source " + info.getConnectionPoolId() + ": " + e, e);
		}
	}

	/** The logical connection of the physical one; closing it closes the physical connection too. */
	private static Connection closingPhysical(final PooledConnection physical) throws SQLException {
		final Connection logical;
		try {
			// If the logical connection cannot be obtained, the physical one is closed before the
			// error is rethrown.
			logical = physical.getConnection();
		} catch (SQLException e) {
			physical.close();
			throw e;
		}
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class<?>[] { Connection.class }, new InvocationHandler() {
					// Each call is forwarded to the logical connection.
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						try {
							return m.invoke(logical, args);
						} catch (InvocationTargetException e) {
							// Unwraps the reflective wrapper so callers get the driver's own
							// SQLException.
							throw e.getTargetException();
						} finally {
							// Runs in finally, so the physical connection is closed after a
							// no-argument close even when the logical close throws.
							if (m.getName().equals("close") && m.getParameterTypes().length == 0)
								physical.close();
						}
					}
				});
	}

	private static void setProperty(Object ds, String name, String type, String value) throws Exception {
		if (name == null || value == null)
			return;
		// The first letter of the name is upper-cased: "serverName" gives "setServerName"; the
		// equalsIgnoreCase match also lets "portnumber" find setPortNumber.
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method m : ds.getClass().getMethods()) {
			if (!m.getName().equalsIgnoreCase(setter) || m.getParameterTypes().length != 1)
				continue;
			Class<?> p = m.getParameterTypes()[0];
			Object arg;
			// Only String, int, long and boolean parameters (or their wrappers) are handled; for
			// any other type that overload is skipped and the search goes on, and if no setter
			// fits the property is ignored. For example, "port" with "1521" and setPort(int)
			// passes Integer 1521. A bad number throws NumberFormatException, while
			// Boolean.valueOf returns false for anything other than "true" in any case.
			if (p == String.class)
				arg = value;
			else if (p == int.class || p == Integer.class)
				arg = Integer.valueOf(value.trim());
			else if (p == long.class || p == Long.class)
				arg = Long.valueOf(value.trim());
			else if (p == boolean.class || p == Boolean.class)
				arg = Boolean.valueOf(value.trim());
			else
				continue;
			m.invoke(ds, arg);
			// Only the first matching setter is invoked.
			return;
		}
	}

	/**
	 * Success means that opening and closing a connection threw nothing; no pool is involved.
	 */
	public void testDBConfiguration(String dataSourceId) throws DBDataSourceException {
		JDBCConnectionPoolInfo info = getJDBCConnectionPoolInfo(dataSourceId);
		if (info == null)
			throw new DBDataSourceException("no data source is configured as " + dataSourceId);
		Connection connection = openConnection(info);
		closeConnectionBeforeJDBCResourceServiceNotInitialized(connection);
	}

	public void testDBConfiguration(String exportName, String nodeName) throws DBDataSourceException {
		// The node name is not used; only the export name is tested.
		testDBConfiguration(exportName);
	}

	public void reconfigDataSources(String dataSourceId, Hashtable properties) throws Exception {
		JeusMainDescriptor desc = JeusMainDescriptorJB.getLocalJeusMainDescriptor();
		if (desc != null) {
			for (Object o : desc.dbDataSource) {
				DBDSBindInfo info = (DBDSBindInfo) o;
				// Refreshes the map entry from the current local descriptor before the pool info
				// is read, although a domain entry for the same id still takes precedence.
				if (info.getExportName().equals(dataSourceId))
					dataSources.put(dataSourceId, info);
			}
		}
		JDBCConnectionPoolInfo info = getJDBCConnectionPoolInfo(dataSourceId);
		if (info == null)
			throw new DBDataSourceException("no data source is configured as " + dataSourceId);
		Hashtable<String, Object> update = new Hashtable<String, Object>();
		// All values are strings. The caller's properties are added afterwards, so a caller's
		// "PoolMax" replaces the computed one.
		update.put("PoolMin", String.valueOf(info.getMinPoolSize()));
		update.put("PoolMax", String.valueOf(info.getMaxPoolSize()));
		update.put("EnableWait", String.valueOf(info.shouldWaitForConnection()));
		update.put("WaitTime", String.valueOf(info.getWaitTimeoutInMillis()));
		if (properties != null)
			update.putAll(properties);
		// Only an existing pool is updated; if there is none, the refreshed map entry is the only
		// change.
		if (ConnectionPoolManager.getConnectionPool(dataSourceId) != null)
			ConnectionPoolManager.updateCP(dataSourceId, update);
	}

	public void failbackClusterDataSource(String dataSourceId) throws ConnectionPoolException {
		ConnectionPoolManager.failbackClusterDataSource(dataSourceId);
	}

	/** The data sources the service bound, by export name. */
	public List<String> getDataSourceNames() {
		// A copy of the plain data-source names in configuration order, so callers cannot change
		// the map through it.
		return new ArrayList<String>(dataSources.keySet());
	}
}
