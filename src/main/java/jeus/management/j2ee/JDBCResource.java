/*
 * Represents the JDBC resource of an engine container as a management bean whose children are data
 * source beans. Only children of type JDBCDataSource are recorded or passed to the superclass;
 * others are ignored. Pool statistics from the data sources are gathered into one JDBCStatsImpl.
 * Each pool operation, by name or for all pools, first checks controlPermission and then calls the
 * static ConnectionPoolManager, so it acts on the manager's pools, not on the tracked children.
 * The permission name is built from the parent bean's permission name.
 */
package jeus.management.j2ee;

import java.rmi.RemoteException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.JDBCConnectionPoolStats;
import javax.management.j2ee.statistics.Stats;

import jeus.jdbc.connectionpool.CPInfo;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.j2ee.statistics.JDBCStatsImpl;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.server.enginecontainer.EngineContainer;

/**
 * This class represents the JDBCResource in the system.
 */
public class JDBCResource extends J2EEResource implements JDBCResourceMBean {
	
	/** type of this MBean */
	public static final String J2EE_TYPE = "JDBCResource";
	
	/** the target EngineContainer */
	private EngineContainer target;

	/** JDBCDataSource list*/
	private List mDataSources = new ArrayList();

	/** the JDBCStats*/
	private JDBCStatsImpl stats = new JDBCStatsImpl();
	
	/**
	 * Set in makePermissions; every pool operation checks it, so it must be set before any of them
	 * is called.
	 */
	private Permission controlPermission;
	
	/**
	 * Builds the instance around the container, then the inherited createMBean registers it as
	 * type JDBCResource.
	 */
	public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, EngineContainer target)
	throws InstanceAlreadyExistsException {
		JDBCResource jdbcRscMBean = new JDBCResource(target, parent);
		return jdbcRscMBean.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, null);
	}
	
	/**
	 * constructor
	 * @param _target the target
	 */
	public JDBCResource(EngineContainer _target, ObjectName parent){
		super(parent);
		target = _target;
	}
	
	/**
	 * Return permission name
	 */
	protected String initPermissionName() throws JMXManagerException{
		// Reads the parent's permission name through a proxy to the parent bean found by
		// parentObjectName.
		J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName,
				J2EEManagedObjectMBean.class,
				false);
		// Example: with parent permission name S and myNameString N, the result is
		// S.JDBCResourceN; there is no separator before the name string.
		return new StringBuffer().append(parent.getPermissionName()).append(".").append(J2EE_TYPE).append(myNameString).toString();
	}
	
	/**
	 * make permission
	 */
	protected void makePermissions() {
		super.makePermissions();	
		controlPermission = PermissionMaker.makeResourcePermission(permissionName, "control");
	}
	
	/**
	 * Children of any other type are dropped: they are neither listed nor handed to the
	 * superclass.
	 */
	public void addChild(ObjectName pChild){
		String lType = JMXUtility.getJ2eeType(pChild);
		if(JDBCDataSource.J2EE_TYPE.equals(lType)){
			mDataSources.add(pChild);
			super.addChild(pChild);

		} 
	}
	
	/**
	 * Symmetric with addChild: removals of other types are ignored, even in the superclass.
	 */
	public void removeChild(ObjectName pChild){
		String lType = JMXUtility.getJ2eeType(pChild);
		if(JDBCDataSource.J2EE_TYPE.equals(lType)){
			mDataSources.remove(pChild);
			super.removeChild(pChild);

		} 

	}

	/**
	 * get container name
	 */
	public String getContainerName() {
		return target.getContainerName();
	}
	
	/**
	 * get all the jdbcDatasources instances` name
	 * @return array of ObjectName strings
	 */
	public String[] getjdbcDataSources(){
		// Returns the tracked data source object names as strings, in the order they were added.
		return JMXUtility.getAsStringArray(mDataSources);
	}

	/**
	 * Adds each pool's statistics to the shared aggregate that getstats returns.
	 */
	public void addJDBCDataSourceStats(JDBCConnectionPoolStats stats) {
		this.stats.addJDBCConnectionPoolStats(stats);
	}

	/**
	 * Returns the stats object
	 */
	public Stats getstats() {
		return stats;
	}

	/**
	 * Reports info for the manager's pools, not only those of tracked child beans.
	 */
	public CPInfo[] getCPInfo() throws RemoteException {
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		return ConnectionPoolManager.getCPInfo();
	}
	
	public void enableCP(String cpname) throws RemoteException {
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		ConnectionPoolManager.enableCP(cpname);
	}
	
	public void disableCP(String cpname) throws RemoteException {
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		ConnectionPoolManager.disableCP(cpname);
	}
	
	public void shrinkCP(String cpname) throws RemoteException {
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		ConnectionPoolManager.shrinkCP(cpname);
	}
	
	public void resyncCP(String cpname) throws RemoteException {
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		ConnectionPoolManager.resyncCP(cpname);
	}
	
	/**
	 * Applies the properties only to the named pool; updateAll applies them to every pool.
	 */
	public void updateCP(String cpname, Hashtable properties) throws RemoteException {
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		ConnectionPoolManager.updateCP(cpname, properties);
	}
	
	public void enableAll() throws RemoteException {
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		ConnectionPoolManager.enableAll();
	}
	public void disableAll() throws RemoteException {
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		ConnectionPoolManager.disableAll();
	}
	public void shrinkAll() throws RemoteException {
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		ConnectionPoolManager.shrinkAll();
	}
	public void resyncAll() throws RemoteException {
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		ConnectionPoolManager.resyncAll();
	}
	/**
	 * Returns the string array given by the manager unchanged.
	 */
	public String[] updateAll(Hashtable properties) throws RemoteException {
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		return ConnectionPoolManager.updateAll(properties);
	}

	/**
	 * Delegates by export name, not pool name, after the same control check.
	 */
	public void failbackClusterDataSource(String exportName) throws RemoteException {
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		ConnectionPoolManager.failbackClusterDataSource(exportName);
	}

	/**
	 * Lists the data sources behind the named clustered data source, as given by the manager.
	 */
	public String[] getDataSourceListOfClusterDataSource(String exportName) throws RemoteException {
		LoginUtil.checkPermissionWithRuntimeException(controlPermission);
		return ConnectionPoolManager.getDataSourceListOfClusterDataSource(exportName);
	}
}
