/*
 * Exposes one JDBC connection pool as a management bean: the static factory builds the object
 * around the pool and registers it under a parent, using the listed parent key names.
 * Permission-checked operations use the permission fields set in makePermissions, so those fields
 * are null until it has run; each check happens before the call is delegated to the wrapped pool.
 * JDBCDriver children are kept in a local list as well as being passed to the superclass.
 * refreshMonitoring registers a provider that reports the pool's waiting-thread ratio.
 */
package jeus.management.j2ee;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;
import javax.naming.Reference;

import jeus.jdbc.connectionpool.CPInfo;
import jeus.jdbc.connectionpool.ConnectionPool;
import jeus.jdbc.connectionpool.ConnectionPoolException;
import jeus.jdbc.connectionpool.PooledConnectionInfo;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.j2ee.monitor.DataProvider;
import jeus.management.j2ee.monitor.MonitorHandler;
import jeus.management.j2ee.statistics.JDBCConnectionPoolStatsImpl;
import jeus.management.j2ee.statistics.StatisticImpl;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.server.enginecontainer.EngineContainer;
import jeus.transaction.RecoveryThread;
import jeus.transaction.logging.JEUSXAResourceFactory;
import jeus.util.message.JeusMessage_JDBC;

/**
 * This class represents the ConnectionPool object model in the system. 
 */
public class JDBCDataSource extends J2EEManagedObjectSupport implements JDBCDataSourceMBean {
	
	/**
	 * Parent key property names passed to createMBean in this order when the object name is built.
	 */
	private static String[] parentKeyMap = new String[]{ 
		"J2EEServer",
		"JDBCResource",
		"JeusManager"};
	
	public static final String J2EE_TYPE = "JDBCDataSource";
	
	/** jdbcDriver that JDBCDatasource has*/
	private List jdbcDriver = new Vector();
	/**
	 * Created per bean from its name in the constructor; setStatistic writes into it and getstats
	 * returns the same instance.
	 */
	private JDBCConnectionPoolStatsImpl stats;
	
	//for permission
	private ResourcePermission controlPermission;
	/**
	 * Guards only getPooledConnectionInfo; the other checked operations use controlPermission.
	 */
	private ResourcePermission connectionInfoPermission;
	
	/** THe ConnectionPool of JDBC*/
	private ConnectionPool target = null;
	
	/**
	 * Construction and registration are separate steps: the instance is built first, then the
	 * inherited createMBean registers it as the given J2EE type.
	 */
	public static J2EEManagedObject createMBean(String mBeanName, ObjectName pParent, Object target)
	throws InstanceAlreadyExistsException {
		JDBCDataSource jdbcDSMBean = new JDBCDataSource(mBeanName, pParent, target);
		return jdbcDSMBean.createMBean(mBeanName, J2EE_TYPE, pParent, parentKeyMap, null);
	}
	/**
	 * constructor
	 * @param mBeanName	the name of the target
	 * @param pParent	the parent of this MBean
	 * @param targetInput	the target
	 */
	public JDBCDataSource(String mBeanName, ObjectName pParent, Object targetInput){
		super(pParent);
		// Any target that is not a ConnectionPool fails here with a ClassCastException.
		target = (ConnectionPool) targetInput;

		stats = new JDBCConnectionPoolStatsImpl(mBeanName);
	}
	
	/**
	 * Children of type JDBCDriver are also recorded locally so getjdbcDriver can report one; every
	 * child, of any type, still goes to the superclass.
	 */
	public void addChild(ObjectName pChild){
		String lType = JMXUtility.getJ2eeType(pChild);
		if(JDBCDriver.J2EE_TYPE.equals(lType)){
			jdbcDriver.add(pChild);
		} 
		
		super.addChild(pChild);

	}
	
	/**
	 * Mirrors addChild: a driver is dropped from the local list before the superclass forgets the
	 * child.
	 */
	public void removeChild(ObjectName pChild){
		String lType = JMXUtility.getJ2eeType(pChild);
		if(JDBCDriver.J2EE_TYPE.equals(lType)){
			jdbcDriver.remove(pChild);
		}
		
		super.removeChild(pChild);
	}

	/**
	 * Return permission name of this MBean.
	 */
	protected String initPermissionName() throws JMXManagerException {
		return initDefaultPermission();
	}

	/**
	 * make permission
	 */
	protected void makePermissions() {
		super.makePermissions();	
		controlPermission = PermissionMaker.makeResourcePermission(permissionName, "control");
		connectionInfoPermission = PermissionMaker.makeResourcePermission(permissionName, "getConnectionInfo");
	}
	
	public String getExportName() {
		return target.getExportName(); 
	}

	public String getContainerName() {
		// Taken from the static field on EngineContainer, not from the pool.
		return EngineContainer.containerName;
	}
	public String getjdbcDriver() {
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		// Returns only the first driver added; with none registered, get(0) throws
		// IndexOutOfBoundsException.
		return jdbcDriver.get(0).toString();
	}
	public void setStatistic(StatisticImpl statistic){
		stats.setStatistic(statistic);
	}
	public Stats getstats() {
		return stats;
	}
	public String getconfig() {
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		return target.getInfo();
	}
	public CPInfo getCPInfo(){
		return target.getCPInfo();
	}
	public PooledConnectionInfo[] getPooledConnectionInfo(){
		LoginUtil.checkPermissionWithRuntimeException(connectionInfoPermission);
		return target.getPooledConnectionInfoArray();
	}
	public void enableCP(){
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		target.enable();
	}
	public void disableCP(){
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		target.disable();
	}
	public void shrink(){
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		target.forcedShrink();
	}
	public void resyncCP() {
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		try {
			// The reference is read before the type test, so failure to obtain it is caught and
			// logged even for pools that skip recovery.
			Reference ref = target.getReference();
			// recovery runs only for pools of type 2
			if (target.getType() != 2)
				return;
			RecoveryThread t = new RecoveryThread(new JEUSXAResourceFactory(ref));
			// A daemon thread does not keep the JVM running, and the method returns without
			// waiting for recovery to finish.
			t.setDaemon(true);
			t.start();
		}
		catch(Throwable e) {
			// Any failure, including errors, is logged with the bean's name key property and is
			// not rethrown to the caller.
			if (logger.isLoggable(JeusMessage_JDBC._95_LEVEL)) {
				logger.log(Level.SEVERE, JeusMessage_JDBC._95, getObjectName().getKeyProperty("name"), e);
			}
		}
	}
	public void updateCP(Hashtable properties) throws ConnectionPoolException {
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		target.update(properties);
	}
	public boolean isWorking(){
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		return target.isWorking();
	}

	public void refreshMonitoring() {
		List monitorList = null;
		// Sets up one handler: the ratio from the provider below is watched against the warning
		// and fatal ratio settings under these two keys.
		monitorList = addHandler(monitorList, "connection-waiting-warning-ratio", "connection-waiting-fatal-ratio", connectionWaitingProvider);
		setMonitorList(monitorList);
	}

	/**
	 * An anonymous DataProvider with access to target and myObjectName; the ratio is boxed as a
	 * Float for the monitor handler.
	 */
	private DataProvider connectionWaitingProvider = new DataProvider() {
		public Object getMonitorValue() {
			return new Float(target.getWaitingThreadRatio());
		}

		public String getFatalCause(MonitorHandler handler) {
			return "The number of waiting threads for the datasource " + myObjectName + " exceeds the fatal ratio, waiting thread ratio : " + handler.getObservedValue();
		}

		public String getWarningCause(MonitorHandler handler) {
			return "The number of waiting threads for the datasource " + myObjectName + " exceeds the warning ratio, waiting thread ratio : " + handler.getObservedValue();
		}
	};
}
