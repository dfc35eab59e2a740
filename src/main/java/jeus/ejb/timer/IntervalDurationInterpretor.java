/*
 * Computes the expirations of a one-shot or fixed-interval timer. The first expiration is the
 * given time itself, and each later one adds the interval in milliseconds to the previous one.
 */
package jeus.ejb.timer;

import java.io.Serializable;
import java.util.Date;

/**
 * The expirations of a single-action (interval 0) or interval timer.
 */
public class IntervalDurationInterpretor implements ExpirationTimeCalculator, Serializable {
	private static final long serialVersionUID = 1L;

	private final long intervalDuration;

	public IntervalDurationInterpretor(long intervalDuration) {
		this.intervalDuration = intervalDuration;
	}

	public long getIntervalDuration() {
		return intervalDuration;
	}

	public Date getInitialExpirationTime(Date from) {
		return from;
	}

	/** current + interval; null for a single-action timer. */
	public Date getNextExpirationTime(Date current) {
		// An interval of zero or less, or no current expiration, ends the timer. toString likewise
		// reports a negative interval as single-action.
		if (intervalDuration <= 0 || current == null)
			return null;
		return new Date(current.getTime() + intervalDuration);
	}

	public String toString() {
		return intervalDuration <= 0 ? "single-action" : "interval " + intervalDuration + "ms";
	}
}
