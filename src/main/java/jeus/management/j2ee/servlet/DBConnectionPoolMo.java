/*
 * Exposes a JDBC connection pool as a management bean that serves pool thread statistics. The
 * static factory builds an instance around a pool object and registers it through the inherited
 * createMBean under the given parent. Each instance owns one DBConnectionPoolStatsImpl. getstats
 * asks the pool to refresh and then returns that same object. The three count getters create their
 * statistic inside it on first use, under a lock on the stats object.
 */
package jeus.management.j2ee.servlet;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.jdbc.pool.DBConnectionPool;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.management.j2ee.statistics.CountStatisticImpl;

public class DBConnectionPoolMo extends J2EEManagedObjectSupport implements
		DBConnectionPoolMoMBean {
	public static final String JEUS_TYPE = "DBConnectionPool";

	/**
	 * Key names passed, with the parent name, to the inherited createMBean at registration.
	 */
	protected static final String[] parentKeyMap = new String[] { "J2EEServer",
			"JeusManager" };
	private DBConnectionPool target;
	DBConnectionPoolStatsImpl dbConPoolStats;
	/**
	 * Read and written only through the MBean accessors; defaults to 300000, which is 5 * 60 *
	 * 1000.
	 */
	private long blockDuration = 5 * 60 * 1000L;

	public DBConnectionPoolMo(Object target, ObjectName parent) {
		super(parent);
		// The cast throws ClassCastException at construction when target is not a
		// DBConnectionPool.
		this.target = (DBConnectionPool) target;
		dbConPoolStats = new DBConnectionPoolStatsImpl();
	}

	public static J2EEManagedObject createMBean(String mBeanName,
			ObjectName parent, Object target)
			throws InstanceAlreadyExistsException {
		DBConnectionPoolMo object = new DBConnectionPoolMo(target, parent);

		// InstanceAlreadyExistsException from the inherited registration call reaches the caller
		// unchanged.
		return object.createMBean(mBeanName, "JeusService", parent, parentKeyMap, JEUS_TYPE, false);

 	}

	/**
	 * Method getstats. Refreshes the pool statistics and returns the
	 * prepared DBConnectionPoolStatsImpl object.
	 */
	public Stats getstats() {
		target.refreshStats();
		// Every call returns the same stats instance, so all callers share it.
		return dbConPoolStats;
	}

	public CountStatisticImpl getActiveThreadCount() {
		CountStatisticImpl stat = null;
		
		// Returns null only when no stats object is held.
		if (dbConPoolStats == null)
			return null;

		stat = dbConPoolStats.getActiveThreadCount();
			
		if (stat != null)
			return stat;
		else {
			// The check is repeated under the lock on the shared stats object, so two threads that
			// both saw null don't each create and register a separate statistic.
			synchronized (dbConPoolStats) {
			
				stat = dbConPoolStats.getActiveThreadCount();
				
				if (stat != null)
					return stat;
				else
					return dbConPoolStats.createActiveThreadCount();
			}
		}
	}

	/**
	 * Uses the same checked, locked, then created sequence as getActiveThreadCount.
	 */
	public CountStatisticImpl getBlockThreadCount() {
		CountStatisticImpl stat = null;
		if (dbConPoolStats == null)
			return null;

		stat = dbConPoolStats.getBlockThreadCount();
			
		if (stat != null)
			return stat;
		else {
			synchronized (dbConPoolStats) {
				
				stat = dbConPoolStats.getBlockThreadCount();
				
				if (stat != null)
					return stat;
				else
					return dbConPoolStats.createBlockThreadCount();
			}
		}
	}

	/**
	 * Uses the same checked, locked, then created sequence as getActiveThreadCount.
	 */
	public CountStatisticImpl getAllThreadCount() {
		CountStatisticImpl stat = null;
		if (dbConPoolStats == null)
			return null;

		stat = dbConPoolStats.getAllThreadCount();
		if (stat != null)
			return stat;
		else {
			synchronized (dbConPoolStats) {
				
				stat = dbConPoolStats.getAllThreadCount();
				
				if (stat != null)
					return stat;
				else
					return dbConPoolStats.createAllThreadCount();
			}
		}
	}

	@Override
	public void setBlockDuration(long _blockDuration) {
		this.blockDuration = _blockDuration;
	}

	@Override
	public long getBlockDuration() {
		return this.blockDuration;
	}
}
