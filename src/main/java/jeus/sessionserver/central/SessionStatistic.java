/*
 * Tracks the total bytes held by session entries, the highest total seen, and how the total
 * changed over 1-, 5- and 15-minute windows. gather is called with a removed or replaced entry and
 * a new one and adjusts an atomic running total. start schedules three Statistic tasks on a
 * three-thread executor and registers each under its window length in seconds. Each task snapshots
 * the total once per window. stop cancels the tasks and empties the map, so the window getters
 * return 0 until start runs again; finish shuts the executor down.
 */
package jeus.sessionserver.central;

import jeus.servlet.connector.pipeline.JeusWebThreadFactory;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 Gathers the total memory occupied by sessions, its peak value, and its change
 over 1, 5 and 15 minute intervals.
 */
public class SessionStatistic {
    private boolean started = false;
    private ScheduledThreadPoolExecutor countAverageExecutor;

    /**
     * Window lengths in seconds; each Statistic also becomes its own key in stats.
     */
    private Statistic lastMinuteStat = new Statistic(60);
    private Statistic lastFiveMinuteStat = new Statistic(300);
    private Statistic lastFifteenMinuteStat = new Statistic(900);

    /**
     * These keys must equal the Statistic window lengths, because getMemoryAverage finds a window
     * by Integer equality.
     */
    private final static Integer SECONDS_1MINUTE = new Integer(60);
    private final static Integer SECONDS_5MINUTE = new Integer(300);
    private final static Integer SECONDS_15MINUTE = new Integer(900);

    private ConcurrentHashMap stats = new ConcurrentHashMap();

    private Future[] futures;

    // the size of memory which sessions occupy.
    private AtomicInteger totalSessionMemory = new AtomicInteger();
    private int sessionPeakMemory;

    public SessionStatistic(int managerId, String servername) {
        this.futures = new Future[3];
        countAverageExecutor = new ScheduledThreadPoolExecutor
                (3, new JeusWebThreadFactory("SessionStat", managerId, 5, servername));
    }

    public void start() {
        if (started) return;
        // Each task first runs after 1 second and then once per window, so its first result is the
        // whole total measured from zero.
        futures[0] = this.countAverageExecutor.scheduleAtFixedRate(lastMinuteStat, 1, lastMinuteStat.getSeconds(), TimeUnit.SECONDS);
        futures[1] = this.countAverageExecutor.scheduleAtFixedRate(lastFiveMinuteStat, 1, lastFiveMinuteStat.getSeconds(), TimeUnit.SECONDS);
        futures[2] = this.countAverageExecutor.scheduleAtFixedRate(lastFifteenMinuteStat, 1, lastFifteenMinuteStat.getSeconds(), TimeUnit.SECONDS);

        stats.put(lastMinuteStat.getSecondsInt(), lastMinuteStat);
        stats.put(lastFiveMinuteStat.getSecondsInt(), lastFiveMinuteStat);
        stats.put(lastFifteenMinuteStat.getSecondsInt(), lastFifteenMinuteStat);

        started = true;
    }

    public void stop() {
        if (!started) return;

        for (int i = 0; i < futures.length; i++)
            futures[i].cancel(true);

        stats.clear();
        started = false;
    }

    public void finish() {
        countAverageExecutor.shutdownNow();
    }

    /**
     * Either argument may be null: only a new entry adds its size, only an old one subtracts its
     * size, and both apply the difference. Replacing a 300-byte entry with a 500-byte one adds 500
     * and subtracts 300, a net +200. Always returns true.
     */
    public boolean gather(Entry removedSession, Entry addSession) {
        int newSize = (addSession != null ? addSession.getSize() : 0);
        if (newSize > 0)
            totalSessionMemory.addAndGet(newSize);

        int oldSize = (removedSession != null ? removedSession.getSize() : 0);
        if (oldSize > 0)
            totalSessionMemory.addAndGet(-oldSize);

        int current = totalSessionMemory.get();
        // The comparison and write share a lock so two threads cannot overwrite each other's
        // higher peak; the peak only ever rises.
        synchronized (this) {
            if (current > sessionPeakMemory)
                sessionPeakMemory = current;
        }

        return true;
    }

    public int getMemory1MinuteAverage() {
        return getMemoryAverage(SECONDS_1MINUTE);
    }

    public int getMemory5MinuteAverage() {
        return getMemoryAverage(SECONDS_5MINUTE);
    }

    public int getMemory15MinuteAverage() {
        return getMemoryAverage(SECONDS_15MINUTE);
    }

    private int getMemoryAverage(Integer seconds) {
        Statistic stat = null;
        // A window that is not registered, before start or after stop, yields 0.
        Object temp = stats.get(seconds);
        if (temp instanceof Statistic)
            stat = (Statistic) temp;
        return (stat == null ? 0 : stat.average());
    }

    public int getTotalSessionMemory() {
        return totalSessionMemory.get();
    }

    public int getSessionPeakMemory() {
        return sessionPeakMemory;
    }

    class Statistic implements Runnable {
        int lastSize = 0;
        int average = 0;
        int seconds;
        Integer secondsInt;

        public Statistic(int seconds) {
            this.seconds = seconds;
            this.secondsInt = new Integer(seconds);
        }

        /**
         * Each run stores the current total minus the previous run's total: totals of 1000 and
         * then 1600 give 600, and a shrinking total gives a negative value.
         */
        public void run() {
            int total = totalSessionMemory.get();
            average = (total - lastSize);
            lastSize = total;
        }

        public int average() {
            return average;
        }

        public int getSeconds() {
            return seconds;
        }

        public Integer getSecondsInt() {
            if (secondsInt == null)
                secondsInt = new Integer(seconds);
            return secondsInt;
        }
    }

    public String toString() {
        return null;
    }
}
