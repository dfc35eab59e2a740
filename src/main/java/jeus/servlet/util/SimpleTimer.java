package jeus.servlet.util;

/**
 * Countdown timer that sleeps in steps until its timeout is used up.
 * A non-positive timeout never expires.
 */
public final class SimpleTimer {
    private long timeout;

    public SimpleTimer(long timeout) {
        this.timeout = timeout;
        // Long.MAX_VALUE stands in for no limit.
        if (timeout <= 0)
            this.timeout = Long.MAX_VALUE;
    }

    private boolean expired() {
        return (timeout <= 0);
    }

    /**
     * An interrupt stays set on the thread and uses up the remaining time. The call that uses up the time still returns false: timeout 100
     * with steps of 50 gives false, false, true.
     */
    public boolean expired(long msec) {
        if (expired())
            return true;
        try {
            Thread.sleep(msec);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            timeout = 0;
        }
        timeout -= msec;
        return false;
    }
}
