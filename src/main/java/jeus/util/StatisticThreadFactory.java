package jeus.util;

/**
 * A factory for creating new {@link Thread}s with statistic support.
 */
public class StatisticThreadFactory extends DaemonThreadFactory {
    
    StatisticThreadFactory(String prefix) {
        super(prefix);
    }

    protected Thread makeThread(Runnable r, int threadNumber) {
        // Prefix and number are joined with no separator, e.g. "pool-" and 3 give "pool-3".
        return new StatisticThread(r, new StringBuffer().append(threadNamePrefix).append(threadNumber).toString());
    }
    
    /**
     * StatisticThread will record when the worker task is started for later
     * execution time
     */
    static class StatisticThread extends Thread {
        
        /**
         * Written and read by the owning worker around each task. getThreadInfo reads it from
         * another thread and may see an older value.
         */
        private long beginTime;
        
        public StatisticThread(Runnable target, String name) {
            super(target, name);
        }
        
        /**
         * Sets the time when a worker task is started
         */
        public void setBeginTime(long currentTime) {
            beginTime = currentTime;
        }
        
        public long getBeginTime() {
            return beginTime;
        }
    }
}
