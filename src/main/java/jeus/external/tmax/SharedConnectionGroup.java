package jeus.external.tmax;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import jeus.jndi.objectfactory.ReferenceRefAddr;
import jeus.management.j2ee.servlet.WebtConnectionGroupMo;
import jeus.server.enginecontainer.EngineContainer;
import jeus.util.Logger;

import tmax.webt.WebtConnection;
import tmax.webt.WebtConnectionPool;
import tmax.webt.io.AbstractSharedConnectionGroup;
import tmax.webt.io.WebtConnectionPoolInfo;
import tmax.webt.jeus.WebtDataSource;
import tmax.webt.jeus.WebtXADataSource;

/**
 * The shared WebT connection group of an export name. Its connections are pooled by the
 * WebtDataSourceImpl that WebtDataSourceManager keeps under the same name, so the console's
 * reconfig and shrink reach the same pool.
 */
public class SharedConnectionGroup extends AbstractSharedConnectionGroup implements WebtDataSource {
	private final WebtXADataSource datasrc;
	private Reference dataSourceReference;
	private WebtDataSourceImpl pool;

	public SharedConnectionGroup(String exportName, WebtXADataSource datasrc) {
		super(exportName);
		this.datasrc = datasrc;
	}

	/**
	 * Opens min connections and registers the group. With fair provision a caller waits for a
	 * returned connection when max are in use; without it he gets one outside the pool. Handles
	 * left open are not closed by the pool, whatever autoclose says.
	 */
	public void initializePool(int min, int max, int step, long resizingPeriod, boolean fair, boolean autoclose)
			throws NamingException {
		// the layout that WebtDataSourceImpl.getFactoryFromReference reads; the data source's own
		// user, password and timeouts travel in its reference at index 0
		Reference ref = new Reference(WebtDataSourceImpl.class.getName(), WebtDataSourceFactory.class.getName(), null);
		ref.add(0, new ReferenceRefAddr("Webt", datasrc.getReference()));
		ref.add(1, new StringRefAddr("EXPORTNAME", getName()));
		ref.add(2, new StringRefAddr("MIN", Integer.toString(min)));
		ref.add(3, new StringRefAddr("MAX", Integer.toString(max)));
		ref.add(4, new StringRefAddr("STEP", Integer.toString(step)));
		ref.add(5, new StringRefAddr("RESIZINGPERIOD", Long.toString(resizingPeriod)));
		ref.add(6, new StringRefAddr("WAITING", Boolean.toString(fair)));
		ref.add(7, new StringRefAddr("WAITINGTIME", Long.toString(10 * 1000)));
		ref.add(8, new StringRefAddr("USERNAME", null));
		ref.add(9, new StringRefAddr("USERPASSWORD", null));
		ref.add(10, new StringRefAddr("DOMAINNAME", null));
		ref.add(11, new StringRefAddr("DOMAINPASSWORD", null));
		for (int i = 12; i <= 15; i++)
			ref.add(i, new StringRefAddr("TIMEOUT", "0"));
		dataSourceReference = ref;
		pool = (WebtDataSourceImpl) WebtDataSourceManager.getFactory(ref);
		WebtConnectionPool.addGroup(this);
	}

	/** The MBean goes under the engine container's server MBean; outside a container there is none. */
	public void registerMBean() {
		if (EngineContainer.serverMBean == null)
			return;
		try {
			WebtConnectionGroupMo.createMBean(getName(), EngineContainer.serverMBean.getObjectName(),
					(AbstractSharedConnectionGroup) this);
		} catch (Exception e) {
			Logger.log("[SharedConnectionGroup] fail to register the MBean of [" + getName() + "]", e, 2);
		}
	}

	public Reference getDataSourceReference() {
		return dataSourceReference;
	}

	public WebtConnection getConnection() {
		return pool.getConnection();
	}

	public void addNotifyErrorListener(ClusterWebtDataSource cluster) {
		pool.addNotifyErrorListener(cluster);
	}

	public int size() {
		return pool.getWebtPoolInfo().getCurrentPoolSize();
	}

	public int available() {
		return pool.getWebtPoolInfo().getFreeConnectionNum();
	}

	/**
	 * The pool's periodic work: idle connections above min go once the resizing period has
	 * passed. These connections never fail over, so there is nothing to fail back.
	 */
	public void checkConnections(boolean checkAlive, boolean failback) {
		pool.timeout();
	}

	public WebtConnectionPoolInfo getConnectionPoolInfo() {
		jeus.external.tmax.WebtConnectionPoolInfo info = pool.getWebtPoolInfo();
		return new WebtConnectionPoolInfo(info.getGroupName(), info.getInitCapacity(), info.getMaxCapacity(),
				info.getIncrementRate(), info.getMaxIdleTime(), info.getCurrentPoolSize(),
				info.getFreeConnectionNum(), 0);
	}
}
