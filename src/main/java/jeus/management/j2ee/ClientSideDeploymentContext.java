package jeus.management.j2ee;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jeus.container.ExecutionModule;
import jeus.container.namingenv.NamingEnvironment;
import jeus.jdbc.connectionpool.JDBCConnectionPoolDestroyer;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.server.work.ManagedThreadPool;
import jeus.server.work.ManagedThreadPoolFactory;
import jeus.util.ArrayListStack;

/**
 * This class provides information for the current deployment
 * context, kept on a per-thread stack, together with the data source
 * definitions collected during the deployment.
 *
 */
public class ClientSideDeploymentContext {
	/**
	 * Per-thread stack of deployment contexts; for nested deployments,
	 * it is useful to keep the deployment context.
	 */
	protected static ThreadLocal<ArrayListStack> clientSideContext = new ThreadLocal<ArrayListStack>();
	protected ExecutionModule deployerInterface;
	protected Map<String, JDBCConnectionPoolInfo> poolInfoMapInAnnotation;
	protected Map<String, JDBCConnectionPoolInfo> poolInfoMapInXml = new HashMap<String, JDBCConnectionPoolInfo>();

	/**
	 * Returns the current deployment context.
	 * 
	 * @return a deployment context
	 */
	public static ClientSideDeploymentContext ClientSideCurrentContext() {
		ArrayListStack stack = clientSideContext.get();
		if (stack == null) {
			return null;
		}
		// An empty stack and a thread that never pushed both give null.
		try {
			return (ClientSideDeploymentContext) stack.peek();
		} catch (EmptyStackException ex) {
			return null;
		}
	}

	/**
	 * Pushes the current deployment context.
	 */
	public static void ClientSidePushContext(ClientSideDeploymentContext dc) {
		ArrayListStack stack = clientSideContext.get();
		if (stack == null) {
			stack = new ArrayListStack();
			clientSideContext.set(stack);
		}
		stack.push(dc);
	}

	/**
	 * Pops out the current deployment context.
	 */
	public static void ClientSidePopContext() {
		ArrayListStack stack = clientSideContext.get();
		if (stack == null) {
			return;
		}
		try {
			stack.pop();
		} catch (EmptyStackException ex) {
			// ignore
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param deployer
	 *            the module deployer object
	 */
	public ClientSideDeploymentContext(ExecutionModule deployer) {
		this.deployerInterface = deployer;
	}

	/**
	 * Returns the application name associated with this deployment context.
	 */
	public String getApplicationName() {
		if (deployerInterface == null) {
			return null;
		}
		return deployerInterface.getApplicationName();
	}

	/**
	 * Returns the module name associated with this deployment context.
	 */
	public String getModuleName() {
		if (deployerInterface == null) {
			return null;
		}
		return deployerInterface.getModuleName();
	}

	public void addPoolInfoFromAnnotation(String dataSourceId, JDBCConnectionPoolInfo poolInfo) {
		if (poolInfoMapInAnnotation == null)
			poolInfoMapInAnnotation = new HashMap<String, JDBCConnectionPoolInfo>();
		poolInfoMapInAnnotation.put(dataSourceId, poolInfo);
	}

	public void addPoolInfoFromXml(String dataSourceId, JDBCConnectionPoolInfo poolInfo) {
		if(poolInfoMapInXml == null)
			poolInfoMapInXml = new HashMap<String, JDBCConnectionPoolInfo>();
		poolInfoMapInXml.put(dataSourceId, poolInfo);
		// After this call an id is held in at most one map: an XML definition always displaces an
		// annotation definition with the same id.
		if (poolInfoMapInAnnotation != null && poolInfoMapInAnnotation.containsKey(dataSourceId)) {
			// the XML definition replaces the one from the annotation
			poolInfoMapInAnnotation.remove(dataSourceId);
		}
	}
	
	public boolean isDataSourceDefinedInAnnotation(String dataSourceId) {
		if (poolInfoMapInAnnotation != null) {
			return poolInfoMapInAnnotation.containsKey(dataSourceId);
		} else {
		return false;
		}
	}
	public boolean isDataSourceDefinedInXml(String dataSourceId) {
		if (poolInfoMapInXml != null) {
			return poolInfoMapInXml.containsKey(dataSourceId);
		} else {
			return false;
		}
	}
	
	public JDBCConnectionPoolInfo getDataSourceDefinedInAnnotation(String dataSourceId) {
		if (poolInfoMapInAnnotation != null) {
			return poolInfoMapInAnnotation.get(dataSourceId);
		}
		return null;
	}
	public void clearDataSourceInfo() {
		if (poolInfoMapInAnnotation != null)
			poolInfoMapInAnnotation.clear();
		// Only the annotation map is null-checked here; the XML map is created where it is
		// declared.
		poolInfoMapInXml.clear();
	}
	
	/**
	 * Annotation pools are destroyed before XML pools, and each map gets its own wait. Empty or
	 * null maps are skipped, so no zero-count latch is made.
	 */
	public void destroyAllDataSources() {
		// destroy all connection pools
		if (poolInfoMapInAnnotation != null && poolInfoMapInAnnotation.isEmpty() == false)
			destroyDataSourcesInMap(poolInfoMapInAnnotation);	
		
		if (poolInfoMapInXml != null && poolInfoMapInXml.isEmpty() == false)
			destroyDataSourcesInMap(poolInfoMapInXml);
	}
	
	private void destroyDataSourcesInMap(Map<String, JDBCConnectionPoolInfo> poolInfoMap) {
		ManagedThreadPool poolDestroyers = ManagedThreadPoolFactory.getSystemThreadPool();
		// The latch starts at the number of pools, and each destroyer is given it, so the wait can
		// end early once every pool in this map has been handled.
		CountDownLatch waiter = new CountDownLatch(poolInfoMap.size());
		// The wait limit is the sum of every pool's destroy timeout. For example, three pools at
		// 5000 ms each give a wait of up to 15000 ms.
		long destroyTimeout = 0L;
		for (String dataSourceId : poolInfoMap.keySet()) {
			poolDestroyers.schedule(new JDBCConnectionPoolDestroyer(dataSourceId, waiter));
			destroyTimeout += poolInfoMap.get(dataSourceId).getDestroyTimeout();
		}
		// If the limit passes or the thread is interrupted, this method just returns; pools still
		// being destroyed are not waited for.
		try {
			// wait at most the sum of the destroy timeouts of all pools
			waiter.await(destroyTimeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// ignore
		}
	}
	
	/**
	 * Returns null when the application name is null or empty, and in that case env is never read.
	 * Otherwise env must not be null.
	 */
	public String getDataSourceIdPrefix(NamingEnvironment env) {
		String applicationName = getApplicationName();
		if (applicationName == null || applicationName.equals(""))
			return null;

		String dataSourceIdPrefix = "";
		String moduleName = getModuleName();
		String compName = env.getCompName();

		// For example, application "shop", module "web" and component "Cart" give "shop#web#Cart";
		// with a null component name the result is "shop#web".
		dataSourceIdPrefix = applicationName + "#" + moduleName;
		if (compName != null)
			dataSourceIdPrefix += "#" + compName;

		return dataSourceIdPrefix;
	}
}
