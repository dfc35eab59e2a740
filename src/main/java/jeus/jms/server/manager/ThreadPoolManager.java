/*
 * Holds the JMS server's single static thread pool: init builds it from the configured thread-pool
 * settings, execute hands tasks to it and shutdown stops it. Before init, getThreadPool returns
 * null and execute fails.
 */
package jeus.jms.server.manager;

import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.util.JMSPooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.JmsThreadPoolType;

public class ThreadPoolManager {

    private static final String JMS_EXECUTOR = "JMSServer";
    private static final JeusLogger logger = JMSLogger.getLogger(ThreadPoolManager.class);

    private static JMSPooledExecutor threadPool;

    public static void init(JmsThreadPoolType threadPoolType) {
        logger.debug(" ---- [ThreadPoolManager/init] ");

        // The configured minimum is passed as both the minimum and the initial pool size, and the
        // maximum is the constructor's limit.
        threadPool = new JMSPooledExecutor(JMS_EXECUTOR, threadPoolType.getMax(), false);
        threadPool.setKeepAliveTime(threadPoolType.getKeepAliveTime());
        threadPool.setMinimumPoolSize(threadPoolType.getMin());
        threadPool.setInitPoolSize(threadPoolType.getMin());
    }

    public static PooledExecutor getThreadPool() {
        return threadPool;
    }

    public static void execute(Runnable command) throws InterruptedException {
        threadPool.execute(command);
    }

    /**
     * Does nothing if init never ran.
     */
    public static void shutdown() {
        if (threadPool != null) {
            logger.debug(" -- [ThreadPoolManager/shutdown] " + threadPool);

            threadPool.shutdown();
        }
    }
}
