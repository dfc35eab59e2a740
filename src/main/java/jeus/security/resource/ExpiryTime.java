package jeus.security.resource;

import java.io.Serializable;
import java.util.Date;

/**
 * The time a subject expires: from then on it may not log in.
 */
public class ExpiryTime implements Serializable {
    private final long time;

    public ExpiryTime(long time) {
        this.time = time;
    }

    public boolean hasExpired() {
        return System.currentTimeMillis() >= time;
    }

    public long getTime() {
        return time;
    }

    public String toString() {
        return "ExpiryTime " + new Date(time);
    }
}
