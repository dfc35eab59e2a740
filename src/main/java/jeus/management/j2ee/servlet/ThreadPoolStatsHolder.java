package jeus.management.j2ee.servlet;

import jeus.management.j2ee.statistics.CountStatisticHolder;
import jeus.management.j2ee.statistics.StatsHolder;

/**
 * Holds the count statistics of one thread pool. All seventeen are registered in the constructor,
 * so each getter below looks up a name that already exists.
 */
public class ThreadPoolStatsHolder extends StatsHolder {

    /**
     * the number of active threads in running
     */
    public static final String ACTIVE_THREAD_COUNT = "ActiveThreadCount";
    /**
     * the number of blocked threads in running
     */
    public static final String BLOCK_THREAD_COUNT = "BlockThreadCount";
    /**
     * the number of min threads in running
     */
    public static final String MIN_THREAD_COUNT = "MinThreadCount";
    /**
     * the number of max threads in running
     */
    public static final String MAX_THREAD_COUNT = "MaxThreadCount";
    /**
     * the number of queued requests in running
     */
    public static final String WAIT_QUEUE_COUNT = "WaitQueueCount";

    /**
     * the number of the sum of active, waiting and blocked threads updated in running
     */
    public static final String ALL_THREAD_COUNT = "AllThreadCount";

    /**
     * the number of total connections
     */
    public static final String TOTAL_CONNECTION_COUNT = "TotalConnectionCount";

    /**
     * the max number of shared queue
     */
    public static final String MAX_QUEUE_COUNT = "MaxQueueCount";

    /**
     * the number of current queues
     */
    public static final String CURRENT_QUEUE_COUNT = "CurrentQueueCount";

    /**
     * the number of remaining queues
     */
    public static final String REMAIN_QUEUE_COUNT = "RemainQueueCount";

    /**
     * the number of peak queues.
     */
    public static final String PEAK_QUEUE_COUNT = "PeakQueueCount";

    /**
     * the number of total queues
     */
    public static final String TOTAL_QUEUE_COUNT = "TotalQueue";

    /**
     * the number of difference queues in last 1 min
     */
    public static final String DIFFERENCE_QUEUE_1M_COUNT = "DifferenceQueue1MCount";

    /**
     * the number of difference queues in last 5 min
     */
    public static final String DIFFERENCE_QUEUE_5M_COUNT = "DifferenceQueue5MCount";

    /**
     * the number of difference queues in last 15 min
     */
    public static final String DIFFERENCE_QUEUE_15M_COUNT = "DifferenceQueue15MCount";

    /**
     * the number of QueueOverflowExceptions
     */
    public static final String OVERFLOW_QUEUE_COUNT = "OverflowQueueCount";

    /**
     * the average number of queued request waiting time
     */
    public static final String TOTAL_QUEUE_WAIT_TIME_AVERAGE = "TotalQueueWaitTimeAverage";

    /**
     * Statistic version for a blocking thread pool.
     */
    public static final int BLOCKING_VERSION = 1;
    /**
     * Statistic version for an NIO thread pool.
     */
    public static final int NIO_VERSION = 2;

    /**
     * Starts as BLOCKING_VERSION and is passed on by toValueObject. setStatisticVersion stores any
     * int without checking it against BLOCKING_VERSION or NIO_VERSION.
     */
    private int statisticVersion = BLOCKING_VERSION;

    public ThreadPoolStatsHolder() {
        // Registration runs in the constructor so that every statistic exists before any getter or
        // toValueObject can be called.
        init();
    }

    private void init() {
        // Each name constant needs exactly one line here. A new constant without one leaves its
        // getter with nothing registered under that name.
        createCountStatistic(ACTIVE_THREAD_COUNT, "the number of active threads in thread pool");
        createCountStatistic(BLOCK_THREAD_COUNT, "the number of blocked threads in thread pool");
        createCountStatistic(MIN_THREAD_COUNT, "the number of min threads in thread pool");
        createCountStatistic(MAX_THREAD_COUNT, "the number of max threads in thread pool");
        createCountStatistic(WAIT_QUEUE_COUNT, "the number of requests waiting in queue");
        createCountStatistic(ALL_THREAD_COUNT, "the number of all threads in thread pool");
        // The connection and queue statistics are registered with empty descriptions.
        createCountStatistic(TOTAL_CONNECTION_COUNT, "");
        createCountStatistic(MAX_QUEUE_COUNT, "");
        createCountStatistic(CURRENT_QUEUE_COUNT, "");
        createCountStatistic(REMAIN_QUEUE_COUNT, "");
        createCountStatistic(PEAK_QUEUE_COUNT, "");
        // This key is "TotalQueue", without the "Count" suffix the other names carry. Anything
        // that looks statistics up by string must use that exact value.
        createCountStatistic(TOTAL_QUEUE_COUNT, "");
        createCountStatistic(DIFFERENCE_QUEUE_1M_COUNT, "");
        createCountStatistic(DIFFERENCE_QUEUE_5M_COUNT, "");
        createCountStatistic(DIFFERENCE_QUEUE_15M_COUNT, "");
        createCountStatistic(OVERFLOW_QUEUE_COUNT, "");
        // The average wait time is also created through createCountStatistic, so its unit is
        // "count" rather than a time unit.
        createCountStatistic(TOTAL_QUEUE_WAIT_TIME_AVERAGE, "");
    }

    /**
     * the number of active threads in running
     */
    public CountStatisticHolder getActiveThreadCount() {
        // The cast holds because createCountStatistic stored a CountStatisticHolder under this
        // name. The other getters rely on the same fact.
        return (CountStatisticHolder)getStatistic(ACTIVE_THREAD_COUNT);
    }

    /**
     * the number of blocked threads in running
     */
    public CountStatisticHolder getBlockThreadCount() {
        return (CountStatisticHolder)getStatistic(BLOCK_THREAD_COUNT);
    }

    /**
     * the number of min threads in thread pool
     */
    public CountStatisticHolder getMinThreadCount() {
        return (CountStatisticHolder)getStatistic(MIN_THREAD_COUNT);
    }

    /**
     * the number of max threads in thread pool
     */
    public CountStatisticHolder getMaxThreadCount() {
        return (CountStatisticHolder)getStatistic(MAX_THREAD_COUNT);
    }

    /**
     * the number of requests waiting in queue
     */
    public CountStatisticHolder getWaitQueueCount() {
        return (CountStatisticHolder)getStatistic(WAIT_QUEUE_COUNT);
    }

    /**
     * the number of all threads in thread pool
     */
    public CountStatisticHolder getAllThreadCount() {
        return (CountStatisticHolder)getStatistic(ALL_THREAD_COUNT);
    }

    /**
     * the number of total connections
     */
    public CountStatisticHolder getTotalConnectionCount() {
        return (CountStatisticHolder)getStatistic(TOTAL_CONNECTION_COUNT);
    }

    /**
     * the max number of queued request
     */
    public CountStatisticHolder getMaxQueueCount() {
        return (CountStatisticHolder)getStatistic(MAX_QUEUE_COUNT);
    }

    /**
     * the number of current queued request
     */
    public CountStatisticHolder getCurrentQueueCount() {
        return (CountStatisticHolder)getStatistic(CURRENT_QUEUE_COUNT);
    }

    /**
     * the number of remaining queued request
     */
    public CountStatisticHolder getRemainQueueCount() {
        return (CountStatisticHolder)getStatistic(REMAIN_QUEUE_COUNT);
    }

    /**
     * the number of peak queued request
     */
    public CountStatisticHolder getPeakQueueCount() {
        return (CountStatisticHolder)getStatistic(PEAK_QUEUE_COUNT);
    }

    /**
     * the number of total queued request
     */
    public CountStatisticHolder getTotalQueueCount() {
        return (CountStatisticHolder)getStatistic(TOTAL_QUEUE_COUNT);
    }

    /**
     * the number of difference queued request in last 1 min
     */
    public CountStatisticHolder getDifferenceQueue1MCount() {
        return (CountStatisticHolder)getStatistic(DIFFERENCE_QUEUE_1M_COUNT);
    }

    /**
     * the number of difference queued request in last 5 min
     */
    public CountStatisticHolder getDifferenceQueue5MCount() {
        return (CountStatisticHolder)getStatistic(DIFFERENCE_QUEUE_5M_COUNT);
    }

    /**
     * the number of difference queued request in last 15 min
     */
    public CountStatisticHolder getDifferenceQueue15MCount() {
        return (CountStatisticHolder)getStatistic(DIFFERENCE_QUEUE_15M_COUNT);
    }

    /**
     * the number of queue request overflow
     */
    public CountStatisticHolder getOverflowCount() {
        return (CountStatisticHolder)getStatistic(OVERFLOW_QUEUE_COUNT);
    }

    /**
     * the average number of queue request waiting time
     */
    public CountStatisticHolder getQueueWaitTimeAverage() {
        return (CountStatisticHolder)getStatistic(TOTAL_QUEUE_WAIT_TIME_AVERAGE);
    }


    /**
     * The unit is fixed to "count" for every statistic created here. Each statistic is registered
     * under the name it was constructed with.
     */
    private CountStatisticHolder createCountStatistic(String name, String description) {
        CountStatisticHolder stat = new CountStatisticHolder(name, "count", description);

        setStatistic(stat);
        return stat;
    }

    public void setStatisticVersion(int statisticVersion) {
        this.statisticVersion = statisticVersion;
    }

    public int getStatisticVersion() {
        return statisticVersion;
    }

    @Override
    public ThreadPoolStatsImpl toValueObject() {
        // The version travels with the statistic map so the value object can tell whether a
        // blocking or an NIO pool produced it.
        return new ThreadPoolStatsImpl(statisticVersion, getStatisticImplMap());
    }
}
