/*
 * The static createMBean builds the bean, registers it under the J2EE type and the JEUS type, and
 * stores it as the process-wide instance, replacing any earlier one. Pool queries go to
 * ConnectionPoolManager and bound names to DBDSBinder. A bound data source without a pool is
 * reported through a placeholder CPInfo and can be given a pool by a naming lookup. Updates need
 * an existing pool and turn the JDBC pool exception into the connector one.
 */
package jeus.jdbc.management;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.connector.pool.ConnectionPoolException;
import jeus.connector.pool.ConnectionPoolNotCreatedException;
import jeus.jdbc.connectionpool.ConnectionPool;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.jdbc.datasource.DBDSBinder;
import jeus.jdbc.info.CPInfo;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.JDBCResource;
import jeus.server.enginecontainer.EngineContainer;
import jeus.util.JeusRuntimeException;

/**
 * The JDBC resource of an engine container: the JDBCResource bean, registered also under the type
 * the console's pool commands query. A data source bound in the container gets its pool on the
 * first lookup; this bean can also create it on demand and tells created pools from bound ones.
 */
public class JDBCResourceInternal extends JDBCResource implements JDBCResourceInternalMBean {
	public static final String JEUS_TYPE = "JDBCResourceInternal";

	private static JDBCResourceInternal instance;

	public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, EngineContainer target)
			throws InstanceAlreadyExistsException {
		JDBCResourceInternal mbean = new JDBCResourceInternal(target, parent);
		J2EEManagedObject mo = mbean.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
		// Stored only after registration succeeds, so a failed createMBean leaves the previous
		// instance in place.
		instance = mbean;
		return mo;
	}

	/**
	 * The JDBC resource of this process, or null before the container created it.
	 */
	public static JDBCResourceInternal getInstance() {
		return instance;
	}

	public JDBCResourceInternal(EngineContainer target, ObjectName parent) {
		super(target, parent);
	}

	public String getEngineContainerName() {
		return getContainerName();
	}

	public boolean isJDBCResource(String dataSourceId) {
		// True for a data source that is bound or already has a pool, so a bound one reports true
		// even before its first lookup.
		return DBDSBinder.isBound(dataSourceId) || isConnectionPoolCreated(dataSourceId);
	}

	public boolean isConnectionPoolCreated(String dataSourceId) {
		return ConnectionPoolManager.getConnectionPool(dataSourceId) != null;
	}

	/**
	 * Returns false when the pool already exists; otherwise it returns whether the lookup left a
	 * pool behind, and the looked-up object itself is dropped. A name that is not bound makes the
	 * lookup throw, which surfaces as ConnectionPoolException.
	 */
	public boolean createConnectionPool(String dataSourceId) throws ConnectionPoolException {
		if (isConnectionPoolCreated(dataSourceId))
			return false;
		try {
			// The pool is created by the naming lookup of its reference.
			new InitialContext().lookup(dataSourceId);
		} catch (NamingException e) {
			throw new ConnectionPoolException("cannot create the connection pool " + dataSourceId, e);
		}
		return isConnectionPoolCreated(dataSourceId);
	}

	/**
	 * Passes an empty property table to the pool's update, so, like updateCP, it throws
	 * ConnectionPoolNotCreatedException when no pool exists yet.
	 */
	public void refreshConnectionPool(String dataSourceId) throws ConnectionPoolException {
		update(dataSourceId, new Hashtable());
	}

	/**
	 * The superclass's RemoteException is rethrown unchecked, so this override can leave it out of
	 * its signature.
	 */
	public jeus.jdbc.connectionpool.CPInfo[] getCPInfo() {
		try {
			return super.getCPInfo();
		} catch (RemoteException e) {
			throw new JeusRuntimeException(e);
		}
	}

	public CPInfo[] getAllConnectionPoolInformation() {
		List infos = new ArrayList();
		String[] names = DBDSBinder.getBoundNames();
		for (int i = 0; i < names.length; i++) {
			ConnectionPool pool = ConnectionPoolManager.getConnectionPool(names[i]);
			if (pool != null) {
				infos.add(pool.getCPInfo());
			} else {
				// A bound name without a pool gets a placeholder that uses the name as pool name,
				// data source id and JNDI name alike. Entries follow the order in which
				// getBoundNames returns the names.
				CPInfo info = new CPInfo();
				info.setName(names[i]);
				info.setDataSourceId(names[i]);
				info.setJndiExportName(names[i]);
				infos.add(info);
			}
		}
		return (CPInfo[]) infos.toArray(new CPInfo[infos.size()]);
	}

	public void updateCP(String dataSourceId, Map<String, Object> properties) throws ConnectionPoolException {
		Hashtable table = new Hashtable();
		// Every value becomes its String.valueOf text, so 10 becomes "10" and a null value becomes
		// "null". A null map, or a null key that Hashtable rejects, throws before the pool is
		// touched.
		for (Map.Entry<String, Object> e : properties.entrySet())
			table.put(e.getKey(), String.valueOf(e.getValue()));
		update(dataSourceId, table);
	}

	private void update(String dataSourceId, Hashtable properties) throws ConnectionPoolException {
		ConnectionPool pool = ConnectionPoolManager.getConnectionPool(dataSourceId);
		if (pool == null)
			throw new ConnectionPoolNotCreatedException("the connection pool " + dataSourceId + " is not created");
		try {
			pool.update(properties);
		} catch (jeus.jdbc.connectionpool.ConnectionPoolException e) {
			throw new ConnectionPoolException(e.getMessage(), e);
		}
	}
}
