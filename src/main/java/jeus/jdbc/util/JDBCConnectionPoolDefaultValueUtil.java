/*
 * Fills in each pooling and waiting value that a pool's configuration leaves unset and keeps the
 * values that are set. The pooling defaults are a minimum of 2 and a maximum of 30 connections, a
 * step of 1 and a period of ten hours. The waiting defaults come from the WaitFreeConnectionType
 * object itself. The DatabaseConnectionPoolType entry point first creates any missing pooling or
 * waiting element through the binding ObjectFactory and then fills it, so after the call both are
 * present and complete.
 */
package jeus.jdbc.util;

import jeus.xml.binding.jeusDD.DatabaseConnectionPoolType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.OldPoolingType;
import jeus.xml.binding.jeusDD.PoolingType;
import jeus.xml.binding.jeusDD.WaitFreeConnectionType;

/**
 * Gives the unset values of a connection pool's configuration their defaults, so the running
 * configuration shows the values the pool works with.
 */
public class JDBCConnectionPoolDefaultValueUtil {
	/**
	 * With none of these set, the filled pooling reads min 2, max 30 and step 1.
	 */
	public static final int DEFAULT_MIN = 2;
	public static final int DEFAULT_MAX = 30;
	public static final int DEFAULT_STEP = 1;
	/** Ten hours, in milliseconds. */
	public static final long DEFAULT_PERIOD = 10 * 3600 * 1000L;

	public static void fillOldPoolingTypeWithDefaultValues(OldPoolingType pooling) {
		if (!pooling.isSetMin())
			pooling.setMin(DEFAULT_MIN);
		if (!pooling.isSetMax())
			pooling.setMax(DEFAULT_MAX);
		if (!pooling.isSetStep())
			pooling.setStep(DEFAULT_STEP);
		if (!pooling.isSetPeriod())
			pooling.setPeriod(DEFAULT_PERIOD);
	}

	/**
	 * Follows the same rules as the old pooling form, but this binding takes boxed values for min,
	 * max and period.
	 */
	private static void fillPoolingTypeWithDefaultValues(PoolingType pooling) {
		if (!pooling.isSetMin())
			pooling.setMin(Integer.valueOf(DEFAULT_MIN));
		if (!pooling.isSetMax())
			pooling.setMax(Integer.valueOf(DEFAULT_MAX));
		if (!pooling.isSetStep())
			pooling.setStep(DEFAULT_STEP);
		if (!pooling.isSetPeriod())
			pooling.setPeriod(Long.valueOf(DEFAULT_PERIOD));
	}

	/**
	 * The defaults are read from the binding object rather than from constants in this class.
	 */
	public static void fillWaitFreeConnectionTypeWithDefaultValues(WaitFreeConnectionType waitFree) {
		if (!waitFree.isSetEnableWait())
			waitFree.setEnableWait(Boolean.valueOf(waitFree.getDefaultEnableWait()));
		if (!waitFree.isSetWaitTime())
			waitFree.setWaitTime(Long.valueOf(waitFree.getDefaultWaitTime()));
	}

	/**
	 * Fills the pooling and waiting settings, creating them when they are absent.
	 */
	public static void fillDatabaseConnectionPoolTypeWithDefaultValues(DatabaseConnectionPoolType pool) {
		ObjectFactory factory = new ObjectFactory();
		if (!pool.isSetPooling())
			pool.setPooling(factory.createPoolingType());
		fillPoolingTypeWithDefaultValues(pool.getPooling());
		if (!pool.isSetWaitFreeConnection())
			pool.setWaitFreeConnection(factory.createWaitFreeConnectionType());
		fillWaitFreeConnectionTypeWithDefaultValues(pool.getWaitFreeConnection());
	}
}
