/*
 * JMX managed object for one connector connection factory, wrapping the ManagedConnectionPool
 * passed in as its target. Its lifecycle goes through deploy, which creates the single
 * JCAManagedConnectionFactory child, then preStart, which binds the factory's JNDI Reference and
 * enables the pool, then preStop, which unbinds and disables, then undeploy, which destroys the
 * pool and unregisters. setConnectionFactory must run before preStart, and initStatsMonitor before
 * addChild, removeChild or getstats, because they use the factory and poolStats. Pool attributes
 * are read with getstatsPermission and changed with poolControlPermission, and most calls pass
 * straight to the pool or its pool info.
 */
package jeus.management.j2ee;

import java.util.Hashtable;

import javax.management.MBeanNotificationInfo;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.resource.Referenceable;
import javax.resource.ResourceException;

import jeus.connector.CMInfo;
import jeus.connector.ManagedConnectionPool;
import jeus.connector.pool.PhysicalConnectionInfo;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.j2ee.statistics.JCAConnectionPoolStatsImpl;
import jeus.management.j2ee.statistics.JCAStatsImpl;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.LoginService;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.transaction.RecoveryThread;
import jeus.transaction.logging.JEUSXAResourceFactory;
import jeus.util.logging.JeusLogger;

public class JCAConnectionFactory extends J2EEManagedObjectSupport implements JCAConnectionFactoryMBean {
	/**
	 * Type key passed to createMBean and used as the prefix in toString.
	 */
	public static String J2EE_TYPE = "JCAConnectionFactory";

	/**
	 * Ordered chain of ancestor types, handed to createMBean along with the parent's object name.
	 */
	protected static String[] parentKeyMap = {
		"JeusManager",
		"J2EEServer",
		J2EEApplication.J2EE_TYPE,
		ResourceAdapterModule.J2EE_TYPE,
		ResourceAdapter.J2EE_TYPE,
		JCAResource.J2EE_TYPE };

	/**
	 * The only child type; addChild keeps at most one child.
	 */
	protected static final String[] childTypes = {
		"JCAManagedConnectionFactory"
	};

	/**
	 * Set by setConnectionFactory; preStart casts it to Referenceable, so it must implement that
	 * by then.
	 */
	private Object connectionFactory;
	/**
	 * Pool from the constructor's target; all pool operations and attribute accessors delegate to
	 * it.
	 */
	private ManagedConnectionPool mcp;
	/**
	 * Null until initStatsMonitor runs.
	 */
	private JCAConnectionPoolStatsImpl poolStats;
	private String exportName;
	/**
	 * Name of the one recorded child, or null while there is none.
	 */
	private ObjectName mcfName;
	private JCAManagedConnectionFactory jcaManagedFactory;

	/**
	 * Built in makePermissions; checked by every method that changes the pool or its settings.
	 */
	private ResourcePermission poolControlPermission;

	private JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.connector");

	public String toString() {
		return J2EE_TYPE + "[" + exportName + "]";
	}

	/**
	 * Builds and registers the MBean, wrapping any checked exception in a RuntimeException so
	 * callers need not declare it.
	 */
	public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target) {
		try {
			JCAConnectionFactory object = new JCAConnectionFactory(mBeanName, parent, target);
			return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, null);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Extends the parent's permission name, found through a proxy, so a parent named "p" and this
	 * MBean named "cf" give "p.connection_factory.cf".
	 */
	protected String initPermissionName() throws JMXManagerException {
		J2EEManagedObjectMBean parent =
			JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);

		return parent.getPermissionName() + "." + "connection_factory" + "." + myNameString;
	}

	protected void makePermissions() {
		super.makePermissions();

		// Adds pool control on top of the inherited permissions, which include getstatsPermission.
		poolControlPermission = PermissionMaker.makeResourcePermission(permissionName, "poolControlPermision");
	}

	/**
	 * The target must be a ManagedConnectionPool, or the cast throws ClassCastException; mBeanName
	 * is kept for toString and for naming the child in deploy.
	 */
	public JCAConnectionFactory(String mBeanName, ObjectName parent, Object target) {
		super(parent);
		exportName = mBeanName;
		mcp = (ManagedConnectionPool) target;
	}

	/**
	 * Creates stats named after this MBean, lets the pool feed them, and adds them to the
	 * aggregate JCA stats.
	 */
	public void initStatsMonitor(JCAStatsImpl jcaStats) {
		poolStats = new JCAConnectionPoolStatsImpl(myName);
		mcp.getPoolStats().initStatsMonitor(poolStats);
		jcaStats.addStats(poolStats);
	}

	public void addChild(ObjectName pChild) {
		LoginService.checkCodeSubject();

		// Only the first child is recorded; further children are ignored until removeChild clears
		// this one.
		if (mcfName == null) {
			mcfName = pChild;
			poolStats.setManagedConnectionFactoryName(pChild.getCanonicalName());

			super.addChild(pChild);
		}
	}

	public void removeChild(ObjectName pChild) {
		LoginService.checkCodeSubject();

		// mcfName must be set here, since equals is called on it; a name other than the recorded
		// one is ignored.
		if (mcfName.equals(pChild)) {
			mcfName = null;
			poolStats.setManagedConnectionFactoryName(null);
			super.removeChild(pChild);
		}
	}

	public void deploy() {
		// The child is named like this MBean, placed under this MBean's object name, and wraps the
		// pool's managed connection factory.
		jcaManagedFactory =
			(JCAManagedConnectionFactory) JCAManagedConnectionFactory.createMBean(
				exportName,
				myObjectName,
				mcp.getManagedConnectionFactory());

		jcaManagedFactory.deploy();
	}

	public void undeploy() throws ResourceException {
		// The pool is destroyed before the child is undeployed, and any failure is rethrown as a
		// ResourceException.
		try {
			mcp.destroy();
			jcaManagedFactory.undeploy();
		} catch (Throwable t) {
			throw new ResourceException(t);
		} finally {
			// Runs even after a failure, so the child reference is always dropped and this MBean
			// always unregistered.
			jcaManagedFactory = null;
			destroyMBean();
		}
	}

	public void preStart() throws Exception {
		// The JNDI name is the "name" key of this MBean's object name.
		String export = myObjectName.getKeyProperty("name");
		Referenceable cf = (Referenceable) connectionFactory;

		try {
			// These naming environment properties are passed as they stand to the InitialContext
			// used for the rebind.
			Hashtable envs = new Hashtable();
			envs.put("jeus.jndi.jns.replicatebindings", "false");
			envs.put("jeus.jndi.jns.forcedbindings", "true");
			InitialContext ctx = new InitialContext(envs);
			logger.log("[JCAConnectionFactory/preStart] export name : " + export);
			ctx.rebind(export, cf.getReference());
		} catch (Exception ex) {
			ex.printStackTrace();
			// an unbound factory fails the start, and its pool stays as it was
			throw ex;
		}

		// Reached only after the rebind succeeds.
		mcp.setEnabled();
	}

	public void preStop() {
		String export = myObjectName.getKeyProperty("name");

		// An unbind failure is only printed, so the pool is still disabled below.
		try {
			InitialContext ctx = new InitialContext();
			ctx.unbind(export);
			logger.log("[JCAConnectionFactory/preStop] export name : " + export);
		} catch (NamingException ne) {
			ne.printStackTrace();
		}

		mcp.setDisabled();
	}

	protected String[] getChildType() {
		return childTypes;
	}

	/* no notifications are provided */
	public MBeanNotificationInfo[] getNotificationInfo() {
		// Always an empty array, since there are no notifications.
		return new MBeanNotificationInfo[0];
	}

	public Object getConnectionFactory() {
		return connectionFactory;
	}

	public void setConnectionFactory(Object connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	public ManagedConnectionPool getConnectionPool() {
		return mcp;
	}

	// JCA MBean interface methods
	public void resyncCM(Reference ref) {
		// Does nothing without a reference or a pool; otherwise recovery runs on a new thread
		// built from the reference, and this method returns without waiting for it.
		if (ref == null || mcp == null)
			return;

		new RecoveryThread(new JEUSXAResourceFactory(ref)).start();
	}

	public boolean isWorking() {
		if (mcp == null)
			return false;
		else
			return mcp.getPoolInfo().isWorking();
	}

	public void enableCM() {
		// The permission check runs before the null check, so a caller without pool control gets a
		// runtime exception even when there is no pool.
		LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);
		if (mcp == null)
			return;

		mcp.setEnabled();
	}

	public void disableCM() {
		LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);
		if (mcp == null)
			return;

		mcp.setDisabled();
	}

	public void destroy() {
		// Along with invalidateCM and dissociateCM, runs with no permission check and does nothing
		// when there is no pool.
		if (mcp == null)
			return;

		mcp.destroy();
	}

	public void shrinkCM() {
		LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);
		if (mcp == null)
			return;

		mcp.shrink();
	}

	public void invalidateCM() {
		if (mcp == null)
			return;

		mcp.invalidate();
	}

	public void dissociateCM() {
		if (mcp == null)
			return;

		mcp.dissociate();
	}

	// the pool controls of the console (JCAConnectionFactoryInternalMBean)

	/** The pool is made with this factory, so it is created already. */
	public void createConnectionFactory() {
	}

	/**
	 * This alias and the other console aliases call the CM methods, so they have the same
	 * permission checks and null guards.
	 */
	public void enableConnectionFactory() {
		enableCM();
	}

	public void disableConnectionFactory() {
		disableCM();
	}

	public void refreshConnectionFactory() {
		LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);

		// Unlike the CM methods, this calls the pool with no null check, so the pool must exist.
		mcp.refresh();
	}

	public void shrinkConnectionFactory() {
		shrinkCM();
	}

	public PhysicalConnectionInfo[] getPooledConnectionInfo() {
		// Reading connection details needs only the stats permission.
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);

		return mcp.getPhysicalConnectionInfo();
	}

	public CMInfo getCMInfo() {
		// Returns null when there is no pool and needs no permission.
		if (mcp == null)
			return null;

		return mcp.getCMInfo();
	}

	public Stats getstats() {
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);

		// Null if initStatsMonitor has not run.
		return poolStats;
	}

	/**
	 * Each attribute getter reads the pool info after checking getstatsPermission, and each setter
	 * writes it after checking poolControlPermission.
	 */
	public int getmin() {
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);

		return mcp.getPoolInfo().getMin();
	}

	public void setmin(int min) {
		LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);

		mcp.getPoolInfo().setMin(min);
	}

	/**
	 * Only read here; there is no setter for max.
	 */
	public int getmax() {
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);

		return mcp.getPoolInfo().getMax();
	}

	public int getmaxWaiter() {
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);

		return mcp.getPoolInfo().getMaxWaiter();
	}

	public void setmaxWaiter(int maxWaiter) {
		LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);

		mcp.getPoolInfo().setMaxWaiter(maxWaiter);
	}

	public int getmaxDisposableCount() {
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);

		return mcp.getPoolInfo().getMaxDisposableCount();
	}

	public void setmaxDisposableCount(int maxDisposableCount) {
		LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);

		mcp.getPoolInfo().setMaxDisposableCount(maxDisposableCount);
	}

	public int getwaitTrial() {
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);

		return mcp.getPoolInfo().getWaitTrial();
	}

	public void setwaitTrial(int waitTrial) {
		LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);

		mcp.getPoolInfo().setWaitTrial(waitTrial);
	}

	public long getwaitingTime() {
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);

		return mcp.getPoolInfo().getWaitingTime();
	}

	public void setwaitingTime(long waitingTime) {
		LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);

		mcp.getPoolInfo().setWaitingTime(waitingTime);
	}

	public long getpooledTimeout() {
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);

		return mcp.getPoolInfo().getPooledTimeout();
	}

	public void setpooledTimeout(long pooledTimeout) {
		LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);

		// The three timeout setters go through the pool itself rather than its pool info, unlike
		// the other setters.
		mcp.setPooledTimeout(pooledTimeout);
	}

	public long getdissociationtimeout() {
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);

		return mcp.getPoolInfo().getDissociationTimeout();
	}

	public void setdissociationtimeout(long dissociationtimeout) {
		LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);

		mcp.setDissociationTimeout(dissociationtimeout);
	}

	public long getinvalidationtimeout() {
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);

		return mcp.getPoolInfo().getInvalidationTimeout();
	}

	public void setinvalidationtimeout(long invalidationtimeout) {
		LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);

		mcp.setInvalidationTimeout(invalidationtimeout);
	}

	public boolean getskipMatching() {
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);

		return mcp.getPoolInfo().isSkipMatching();
	}

	public void setskipMatching(boolean skipMatching) {
		LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);

		mcp.getPoolInfo().setSkipMatching(skipMatching);
	}

	public boolean getuseWrapper() {
		LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);

		return mcp.getPoolInfo().isUseWrapper();
	}

	public void setuseWrapper(boolean useWrapper) throws ResourceException {
		LoginUtil.checkPermissionWithRuntimeException(poolControlPermission);

		try {
			mcp.setUseWrapper(useWrapper);
		} catch (ClassNotFoundException e) {
			// Only the message of the ClassNotFoundException is kept; the exception itself is not
			// attached as the cause.
			throw new ResourceException(e.getMessage());
		}
	}
}
