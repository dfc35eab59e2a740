package jeus.security.resource;

import java.io.Serializable;

/**
 * The size and the time out (milliseconds, -1: no time out) of the caches of a domain.
 */
public class CacheInfo implements Serializable {
    private final int min;

    private final int max;

    private final long timeout;

    public CacheInfo(int min, int max, long timeout) {
        this.min = min;
        this.max = max;
        this.timeout = timeout;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public long getTimeout() {
        return timeout;
    }
}
