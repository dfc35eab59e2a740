/*
 * Tracks a countdown in milliseconds: start sets the budget, and each elapsed call subtracts the
 * wall-clock time since the previous check.
 */
package jeus.jms.common.util;

public class Timer {
    private boolean started;
    private long prev;
    private long remain;
    
    public static final long BLOCK_TIMEOUT = 0;
    
    public Timer() {}
    
    public Timer(long timeout) {
        start(timeout);
    }
    
    public Timer(long timeout, long delay) {
        start(timeout);
        elapsWhile(delay);
    }

    public synchronized void start(long timeout) {
        // A timeout of 0 means no limit and maps to Integer.MAX_VALUE ms, about 24.8 days.
        remain = (timeout == 0 ? Integer.MAX_VALUE : timeout);
        prev = System.currentTimeMillis();
        started = true;
    }
    
    public synchronized void resume() {
        // Resets the reference point, so time before this call is not charged against the budget.
        prev = System.currentTimeMillis();
    }
    
    public synchronized void prolong(long add) {
        remain += add;
    }
    
    public synchronized long remaining() {
        // A budget of exactly 0 reads as -1, keeping 0 free for the unlimited meaning start gives
        // it; negative values mean expired.
        return remain == 0 ? -1 : remain;
    }
    
    public synchronized long elapsed() {
        long current = System.currentTimeMillis();
        remain -= current - prev;
        prev = current;
        
        return remaining();
    }
    
    public synchronized long elapsedBy() {
        long current = System.currentTimeMillis();
        long elapsed = current - prev;
        remain -= elapsed;
        prev = current;
        
        return elapsed;
    }
    
    public synchronized long elapsWhile(long wait) {
        long elapsed = elapsedBy();
        if (elapsed >= wait) {
            return remaining();
        }
        try {
            // Example: wait 100 with 30 ms already passed waits up to 70 ms on this timer's
            // monitor, releasing its lock. elapsed then charges the time actually slept.
            wait(wait - elapsed);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        
        return elapsed();
    }
    
    public synchronized void cancel() {
        remain = -1;
    }
    
    public synchronized boolean isStarted() {
        return started;
    }
    
    public String toString() {
        return new StringBuffer().append("R").append(remaining()).toString();
    }
}
