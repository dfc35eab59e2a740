package jeus.connector.pool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jeus.util.ScheduleTask;
import jeus.util.ScheduledExecutor;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA1;

/**
 * Keeps a history of idle connection numbers of the connection queue and returns their mean.
 * The return value is to shrink connection queue size.
 */
public class DefaultConnectionPoolResizer implements ConnectionPoolResizer {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.connectionpool");
    private PhysicalConnectionPool phyConnPool;
    private static final long SAMPLING_PERIOD = 2000;
    /**
     * The history is bounded at 150 samples. When it reaches that size, the sampler collapses it
     * into a single mean.
     */
    private static final int MAX_HISTORY_SIZE = 150;
    private final List<Integer> sizeHistory = new ArrayList<Integer>(MAX_HISTORY_SIZE);
    private ConnectionPoolSizeSampler poolSizeSampler;
    private static final ScheduledExecutor periodicJobExecutor = ScheduledExecutor.getInstance();
    private final Lock resizerLock = new ReentrantLock();
    private String poolName;

    public DefaultConnectionPoolResizer() {
    }

    DefaultConnectionPoolResizer(PhysicalConnectionPool queue) {
        this.phyConnPool = queue;
    }

    void setConnectionQueue(PhysicalConnectionPool queue) {
        this.phyConnPool = queue;
    }

    @Override
    public void initialize(String poolName) throws ConnectionPoolException {
        // The pool must be set through the constructor or setConnectionQueue before this call. The
        // assert is checked only when assertions are enabled.
        assert phyConnPool != null;
        this.poolName = poolName;
        poolSizeSampler = new ConnectionPoolSizeSampler();
        periodicJobExecutor.scheduleWithFixedDelay(poolSizeSampler, SAMPLING_PERIOD, SAMPLING_PERIOD);
    }

    /**
     * Calculate number of idle connections and return it.
     *
     * @param min          min number of the idle connection of connection queue
     * @param max          max number of idle connection of connection queue
     * @param current      current number of idle connection of connection queue
     * @return the connection number to be shrinked.
     */
    @Override
    public int getSizeToBeShrinked(int min, int max, int current) {
        resizerLock.lock();
        try {
            // With no history, the excess over min is returned. For example, current 5 and min 2
            // give 3, while current 1 and min 2 give -1, which leaves the pool alone.
            if (sizeHistory.isEmpty()) {
                if (current - min < 0)
                    return -1; // do nothing.
                else
                    return current - min; // we need nothing in the history to shrink it to min size.
            }
            return retrieveMeanIdleNumAndClear();
        } finally {
            resizerLock.unlock();
        }
    }

    private int retrieveMeanIdleNumAndClear() {
        int total = 0;
        for (int num : sizeHistory) {
            total += num;
        }

        // The history is never empty here. Integer division truncates: samples 4, 5 and 7 give 16
        // / 3 = 5. The history then becomes the single entry 5, so later means still include it.
        int mean = total / sizeHistory.size();
        sizeHistory.clear();
        sizeHistory.add(mean);

        if (logger.isLoggable(JeusMessage_JCA1._1714_LEVEL))
            logger.log(JeusMessage_JCA1._1714_LEVEL, JeusMessage_JCA1._1714, poolName, mean);

        return mean;
    }

    @Override
    public void refresh() {
        resizerLock.lock();
        try {
            sizeHistory.clear();
        } finally {
            resizerLock.unlock();
        }
    }

    @Override
    public void destroy() {
        // The sampler is cancelled before the history is cleared, so later scheduled runs do not
        // touch the cleared history.
        poolSizeSampler.cancel();
        refresh();
    }

    private class ConnectionPoolSizeSampler extends ScheduleTask {
        public void run() {
            resizerLock.lock();
            // This shares the lock with getSizeToBeShrinked and refresh, so the history is never
            // read while another thread rewrites it.
            try {
                if (sizeHistory.size() == MAX_HISTORY_SIZE)
                    retrieveMeanIdleNumAndClear();
                sizeHistory.add(phyConnPool.getNumOfIdleConnections());
            } finally {
                resizerLock.unlock();
            }
        }
    }
}
