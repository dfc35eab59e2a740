/*
 * Turns the binding of a database element, a cluster-ds element or a @DataSourceDefinition
 * annotation into the pool settings the JDBC layer uses. The two pool builders fill a new
 * JDBCConnectionPoolInfo in the same order. First come the id, the export name and the class name.
 * Then setDataSourceType derives the pool type and the transaction flags from the data source type
 * code. Next comes an insertion-ordered property set built through addProperty, which drops null
 * or blank values, and last the pool sizing. The class keeps no state, and each call returns a new
 * info object.
 */
package jeus.descriptor.bind;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.sql.DataSourceDefinition;

import jeus.connector.pool.ConnectionPoolType;
import jeus.descriptor.jeusserver.ResourceConfigurationProperty;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.jdbc.info.ClusterDSInfo;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.xml.binding.jeusDD.ClusterDsType;
import jeus.xml.binding.jeusDD.DatabaseConnectionPoolType;
import jeus.xml.binding.jeusDD.DatabaseType;
import jeus.xml.binding.jeusDD.PoolingType;
import jeus.xml.binding.jeusDD.TypePropertyType;
import jeus.xml.binding.jeusDD.WaitFreeConnectionType;

/**
 * Builds the pool settings of the data sources from the database and cluster-ds elements of the
 * domain (and from @DataSourceDefinition annotations of applications).
 */
public class DatabaseResourceJaxbHelper {

	public static JDBCConnectionPoolInfo getJDBCConnectionPoolInfo(DatabaseType db) {
		JDBCConnectionPoolInfo info = new JDBCConnectionPoolInfo();
		info.setConnectionPoolId(db.getDataSourceId());
		info.setJndiExportName(db.getExportName());
		if (db.getVendor() != null)
			info.setVendor(db.getVendor());
		info.setDataSourceClassName(db.getDataSourceClassName());
		// DBDSBindInfo.getDataSourceType turns the binding's data source type into an int code.
		// Passing it through setDataSourceType, rather than only storing it, keeps the pool type
		// and the local/JTA flags consistent with that code.
		setDataSourceType(info, DBDSBindInfo.getDataSourceType(db.getDataSourceType()));
		info.setUserName(db.getUser());
		info.setAutoCommit(db.isAutoCommit());
		// The destroy timeout and the default destroy timeout both come from the binding, so an
		// unset timeout falls back to the binding's default.
		info.setDestroyTimeout(db.getPoolDestroyTimeout() == null ? db.getDefaultPoolDestroyTimeout() : db.getPoolDestroyTimeout());

		// A LinkedHashSet keeps insertion order, so the built-in properties come first in the
		// fixed order below, followed by the property elements in document order.
		Set<ResourceConfigurationProperty> properties = new LinkedHashSet<ResourceConfigurationProperty>();
		addProperty(properties, DBDSBindInfoJB.PR_DATABASE_NAME, db.getDatabaseName(), "java.lang.String");
		addProperty(properties, DBDSBindInfoJB.PR_DATA_SOURCE_NAME, db.getDataSourceName(), "java.lang.String");
		addProperty(properties, DBDSBindInfoJB.PR_SERVICE_NAME, db.getServiceName(), "java.lang.String");
		addProperty(properties, DBDSBindInfoJB.PR_DESCRIPTION, db.getDescription(), "java.lang.String");
		addProperty(properties, DBDSBindInfoJB.PR_NETWORK_PROTOCOL, db.getNetworkProtocol(), "java.lang.String");
		addProperty(properties, DBDSBindInfoJB.PR_PASSWORD, db.getPassword(), "java.lang.String");
		// The port is added only when it is explicitly set in the binding, so an unset port does
		// not turn into a "0" Integer property.
		if (db.isSetPortNumber())
			addProperty(properties, DBDSBindInfoJB.PR_PORT_NUMBER, String.valueOf(db.getPortNumber()), "java.lang.Integer");
		addProperty(properties, DBDSBindInfoJB.PR_SERVER_NAME, db.getServerName(), "java.lang.String");
		addProperty(properties, DBDSBindInfoJB.PR_USER, db.getUser(), "java.lang.String");
		addProperty(properties, DBDSBindInfoJB.PR_DRIVER_TYPE, db.getDriverType(), "java.lang.String");
		// Items of the raw property list are cast to TypePropertyType, so an item of another type
		// throws ClassCastException. Custom properties are added as given, without addProperty's
		// blank check.
		for (Object o : db.getProperty()) {
			TypePropertyType property = (TypePropertyType) o;
			properties.add(new ResourceConfigurationProperty(property.getName(), property.getType(), property.getValue()));
			// A property named like PR_USER also replaces the user name taken from db.getUser().
			// With several such properties the last one wins.
			if (DBDSBindInfoJB.PR_USER.equals(property.getName()))
				info.setUserName(property.getValue());
		}
		info.setProperties(properties);

		// Without a connection-pool element, the sizing, wait, validation and statement settings
		// all keep JDBCConnectionPoolInfo's own defaults.
		DatabaseConnectionPoolType pool = db.getConnectionPool();
		if (pool != null) {
			PoolingType pooling = pool.getPooling();
			if (pooling != null) {
				// Min, max and period are copied only when present. The step is copied as the
				// binding returns it, with no null check.
				if (pooling.getMin() != null)
					info.setMinPoolSize(pooling.getMin());
				if (pooling.getMax() != null)
					info.setMaxPoolSize(pooling.getMax());
				if (pooling.getPeriod() != null)
					info.setPoolPeriod(pooling.getPeriod());
				info.setPoolSizeStep(pooling.getStep());
			}
			WaitFreeConnectionType waitFree = pool.getWaitFreeConnection();
			if (waitFree != null) {
				// Enable-wait and wait-time each fall back to the binding's default on their own,
				// so one can be explicit while the other is defaulted.
				info.setShouldWaitForConnection(waitFree.isEnableWait() == null ? waitFree.getDefaultEnableWait() : waitFree.isEnableWait());
				info.setWaitTimeoutInMillis(waitFree.getWaitTime() == null ? waitFree.getDefaultWaitTime() : waitFree.getWaitTime());
			}
			info.setMaxUseCount(pool.getMaxUseCount());
			// A check query switches connection validation on, together with its check-query
			// period. Without a check query, the validation settings keep the info's defaults.
			if (pool.getCheckQuery() != null) {
				info.setCheckQuery(pool.getCheckQuery());
				info.setNeedConnectionValidation(true);
				info.setConnectionValidationPeriod(pool.getCheckQueryPeriod());
			}
			info.setStmtCachingSize(pool.getStmtCachingSize());
			info.setFetchSize(pool.getStmtFetchSize());
		}
		return info;
	}

	/**
	 * Copies the id and the export name, then appends the member data source names of the cluster
	 * to the info's list in binding order.
	 */
	public static ClusterDSInfo getClusterDSInfo(ClusterDsType clusterDs) {
		ClusterDSInfo info = new ClusterDSInfo();
		info.setDataSourceId(clusterDs.getDataSourceId());
		info.setJndiExportName(clusterDs.getExportName());
		info.getDataSourceList().addAll(clusterDs.getDataSource());
		return info;
	}

	/**
	 * The pool of a data source an application defines with @DataSourceDefinition; its id is the
	 * name under the application's prefix.
	 */
	public static JDBCConnectionPoolInfo getJDBCConnectionPoolInfoInAnnotation(String dataSourceIdPrefix,
			DataSourceDefinition definition) {
		JDBCConnectionPoolInfo info = new JDBCConnectionPoolInfo();
		// The pool id is the prefix joined to the annotation name. For example, prefix "app1_" and
		// name "jdbc/orders" give the id "app1_jdbc/orders", while the JNDI export name stays
		// "jdbc/orders".
		info.setConnectionPoolId(dataSourceIdPrefix + definition.name());
		info.setJndiExportName(definition.name());
		info.setDataSourceClassName(definition.className());
		// The type defaults to CPDS. The class is loaded through the context class loader with
		// initialization off, so its static initializers do not run here. Only a class
		// implementing XADataSource switches the type to XADS, and a class that cannot be found
		// leaves it at CPDS.
		int type = DBDSBindInfo.CPDS;
		try {
			Class<?> c = Class.forName(definition.className(), false, Thread.currentThread().getContextClassLoader());
			if (javax.sql.XADataSource.class.isAssignableFrom(c))
				type = DBDSBindInfo.XADS;
		} catch (ClassNotFoundException e) {
			// the class is looked for again when the pool is made
		}
		setDataSourceType(info, type);
		info.setUserName(definition.user());
		Set<ResourceConfigurationProperty> properties = new LinkedHashSet<ResourceConfigurationProperty>();
		addProperty(properties, DBDSBindInfoJB.PR_DATABASE_NAME, definition.databaseName(), "java.lang.String");
		addProperty(properties, DBDSBindInfoJB.PR_SERVER_NAME, definition.serverName(), "java.lang.String");
		// In @DataSourceDefinition, portNumber, minPoolSize and maxPoolSize default to -1, so a
		// negative value means unset and is skipped.
		if (definition.portNumber() >= 0)
			addProperty(properties, DBDSBindInfoJB.PR_PORT_NUMBER, String.valueOf(definition.portNumber()), "java.lang.Integer");
		addProperty(properties, DBDSBindInfoJB.PR_USER, definition.user(), "java.lang.String");
		addProperty(properties, DBDSBindInfoJB.PR_PASSWORD, definition.password(), "java.lang.String");
		addProperty(properties, DBDSBindInfoJB.PR_DESCRIPTION, definition.description(), "java.lang.String");
		// The annotation's url is stored under the literal property name "URL". As with the other
		// values, addProperty drops it when it is blank.
		addProperty(properties, "URL", definition.url(), "java.lang.String");
		for (String property : definition.properties()) {
			// Each entry is split at its first '=', and name and value are trimmed. For example, "
			// loginTimeout = 30 " gives "loginTimeout" and "30", while "a=b=c" gives "a" and
			// "b=c". An entry with no '=' or with an empty name (eq <= 0) is skipped. An empty
			// value is kept, because this path does not use addProperty.
			int eq = property.indexOf('=');
			if (eq > 0)
				properties.add(new ResourceConfigurationProperty(property.substring(0, eq).trim(), "java.lang.String",
						property.substring(eq + 1).trim()));
		}
		info.setProperties(properties);
		// Negative sizes are the annotation's unset marker, so they leave the info's default
		// minimum and maximum in place.
		if (definition.minPoolSize() >= 0)
			info.setMinPoolSize(definition.minPoolSize());
		if (definition.maxPoolSize() >= 0)
			info.setMaxPoolSize(definition.maxPoolSize());
		return info;
	}

	/**
	 * XADS gives an XA data source pool with JTA support only. LOCALXADS gives a local XA pool
	 * with both local transactions and JTA. Every other code, CPDS included, gives a
	 * connection-pool data source with local transactions only. Flags are only ever set to true
	 * here, so the flags a branch does not set keep the info's defaults.
	 */
	private static void setDataSourceType(JDBCConnectionPoolInfo info, int type) {
		info.setDataSourceType(type);
		switch (type) {
		case DBDSBindInfo.XADS:
			info.setPoolType(ConnectionPoolType.XA_DATA_SOURCE);
			info.setJtaSupported(true);
			break;
		case DBDSBindInfo.LOCALXADS:
			info.setPoolType(ConnectionPoolType.LOCAL_XA_DATA_SOURCE);
			info.setLocalTxSupported(true);
			info.setJtaSupported(true);
			break;
		default:
			info.setPoolType(ConnectionPoolType.CONNECTION_POOL_DATA_SOURCE);
			info.setLocalTxSupported(true);
			break;
		}
	}

	/**
	 * A value made only of spaces is skipped. A value that passes is stored untrimmed, and its
	 * Java type is recorded as the given class name string.
	 */
	private static void addProperty(Set<ResourceConfigurationProperty> properties, String name, String value, String type) {
		if (value != null && value.trim().length() > 0)
			properties.add(new ResourceConfigurationProperty(name, type, value));
	}
}
