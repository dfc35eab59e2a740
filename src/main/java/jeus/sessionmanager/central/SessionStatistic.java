/*
 * Tracks the summed size of session entries passed to gather, its peak, and how much that total
 * changed over the last 1, 5 and 15 minutes. gather adjusts a shared atomic total as entries are
 * added and removed. start schedules three Statistic tasks on a shared executor; each samples the
 * total at its own period and keeps the change since its previous sample. The getters look the
 * tasks up in a map keyed by period in seconds, which start fills and stop empties, so the
 * differences read as 0 before start and after stop.
 */
package jeus.sessionmanager.central;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import jeus.sessionserver.central.Entry;
import jeus.util.ScheduledExecutor;

public class SessionStatistic {
    private boolean started = false;
    private ScheduledExecutor countAverageExecutor;
    
    private Statistic lastMinuteStat = new Statistic(60);
    private Statistic lastFiveMinuteStat = new Statistic(5*60);
    private Statistic lastFifteenMinuteStat = new Statistic(15*60);
    /**
     * Map keys for the lookups; Integer compares by value, so these match the keys that
     * Statistic.getSecondsInt puts in stats even though they are different objects.
     */
    private final static Integer SECONDS_1MINUTE = new Integer(60);
    private final static Integer SECONDS_5MINUTE = new Integer(5*60);
    private final static Integer SECONDS_15MINUTE = new Integer(15*60);
    
    /**
     * Maps a period in seconds (Integer) to its Statistic; empty until start and again after stop.
     */
    private ConcurrentHashMap stats = new ConcurrentHashMap();
    private Future[] futures = new Future[3];

    private AtomicLong totalSessionMemory = new AtomicLong();
    /**
     * Highest total seen by gather; written only under the lock on this and never lowered, even
     * when sessions are removed.
     */
    private long sessionPeakMemory;
    
    public SessionStatistic(int port, String threadPrefix) {
        this.countAverageExecutor = ScheduledExecutor.getInstance();
    }
    
    /**
     * Guarded by started so a second call does not schedule duplicate tasks. Each task first runs
     * one second after start, then every 60, 300 or 900 seconds.
     */
    public void start() {
        if( started ) return;
        
        futures[0] = this.countAverageExecutor.scheduleAtFixedRate(lastMinuteStat, 1, lastMinuteStat.getSeconds(), TimeUnit.SECONDS);
        futures[1] = this.countAverageExecutor.scheduleAtFixedRate(lastFiveMinuteStat, 1, lastFiveMinuteStat.getSeconds(), TimeUnit.SECONDS);
        futures[2] = this.countAverageExecutor.scheduleAtFixedRate(lastFifteenMinuteStat, 1, lastFifteenMinuteStat.getSeconds(), TimeUnit.SECONDS);
        
        stats.put(lastMinuteStat.getSecondsInt(), lastMinuteStat);
        stats.put(lastFiveMinuteStat.getSecondsInt(), lastFiveMinuteStat);
        stats.put(lastFifteenMinuteStat.getSecondsInt(), lastFifteenMinuteStat);
        
        started = true;
    }
    
    /**
     * Cancels all three tasks, interrupting any sample in progress, and empties stats; the
     * Statistic objects keep their last samples, so after a later start the first difference is
     * measured against those old values.
     */
    public void stop() {
        if( !started ) return;
        
        for( int i=0; i<futures.length; i++ ) {
            futures[i].cancel(true);
        }
        
        stats.clear();
        
        started = false;
    }
    
    public void finish() {
    }

    /**
     * Adds the size of the added entry and subtracts the size of the removed one; either entry may
     * be null, and sizes of 0 or below are ignored. Example: adding 300 and removing 100 moves the
     * total from 1000 to 1200, and the peak rises to 1200 if it was lower. Always returns true.
     */
    public boolean gather( Entry removeSession, Entry addSession ){
    	int addSize = 0;
    	if(addSession != null)
            addSize = addSession.getSize();
        
    	if(addSize > 0)
    	    totalSessionMemory.addAndGet(addSize);

        int removeSize = 0;
        if(removeSession != null)
            removeSize = removeSession.getSize();

        if(removeSize > 0)
            totalSessionMemory.addAndGet(-removeSize);
        
    	long current = totalSessionMemory.get();
    	synchronized( this ) {
    	    if( current > sessionPeakMemory ) sessionPeakMemory = current;
    	}
        return true;
    }
    
    public long getMemory1MinuteDifference() {
        return getMemoryDifference(SECONDS_1MINUTE);
    }
    
    public long getMemory5MinuteDifference() {
        return getMemoryDifference(SECONDS_5MINUTE);
    }
    
    public long getMemory15MinuteDifference() {
        return getMemoryDifference(SECONDS_15MINUTE);
    }
    
    /**
     * Returns 0 when no Statistic is registered for the period, which is the case before start or
     * after stop.
     */
    private long getMemoryDifference(Integer seconds) {
        Statistic stat = null;
        
        Object obj = stats.get(seconds);
        if( obj instanceof Statistic ) stat = (Statistic)obj;
        
        return stat == null?0:stat.difference();
    }
    
    public long getTotalSessionMemory() {
        return this.totalSessionMemory.get();
    }
    
    public long getSessionPeakMemory() {
        return this.sessionPeakMemory;
    }
    
    /**
     * Periodic sampler: each run records how far the shared total moved since the previous run.
     */
    class Statistic implements Runnable {
        long lastSize = 0;
        long difference = 0;
        
        int seconds;
        Integer secondsInt;
        
        public Statistic(int seconds) {
            this.seconds = seconds;
            this.secondsInt = new Integer(seconds);
        }
        
        /**
         * Example: samples of 1000 and then 1500 give a difference of 500, and a shrinking total
         * gives a negative difference. The first run compares against 0, so it reports the whole
         * total.
         */
        public void run() {
            long total = totalSessionMemory.get();
            difference = total - lastSize;
            lastSize = total;
        }
        
        public long difference() {
            return difference;
        }
        
        public int getSeconds() {
            return this.seconds;
        }
        
        public Integer getSecondsInt() {
            if( this.secondsInt == null ) {
                this.secondsInt = new Integer(this.seconds);
            }
            
            return this.secondsInt;
        }
    }

    public String toString() {
    	return null;
    }
}
