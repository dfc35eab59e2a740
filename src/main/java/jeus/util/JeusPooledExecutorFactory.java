/*
 * Builds the executors handed out as CommonExecutor by chaining overloads that fill in defaults.
 * Unspecified sizes become a maximum of 10 and a minimum of 1, or a minimum from
 * getDefaultInitSize when only the maximum is known, and the keep-alive time comes from
 * JeusNetProperties. Every overload ends in a StatisticRefinedThreadPoolExecutor wrapped in a
 * CommonExecutorAdaptor.
 */
package jeus.util;

import jeus.util.properties.JeusNetProperties;

public class JeusPooledExecutorFactory extends PooledExecutorFactory {
    public CommonExecutor createPooledExecutorInternal(String poolName) {
        return createPooledExecutorInternal(poolName, 10, 1);
    }

    protected CommonExecutor createPooledExecutorInternal(String poolName, int maxSize) {
        int initSize = getDefaultInitSize(maxSize);
        return createPooledExecutorInternal(poolName, maxSize, initSize);
    }

    protected CommonExecutor createPooledExecutorInternal(String poolName, int maxSize, int minSize) {
        return createPooledExecutorInternal(poolName, maxSize, minSize, JeusNetProperties.THREAD_KEEP_ALIVE_TIME);
    }

    protected CommonExecutor createPooledExecutorInternal(String poolName, int maxSize, int minSize, long keepAliveTime) {
        // Note the order: these methods take the maximum before the minimum, but the executor
        // constructor takes minSize before maxSize.
        return new CommonExecutorAdaptor(new StatisticRefinedThreadPoolExecutor(poolName, minSize, maxSize, keepAliveTime, true));
    }
}
