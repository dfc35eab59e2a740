package jeus.ejb.timer;

import java.util.Date;

/**
 * Computes the expirations of a timer: interval timers add their interval, calendar timers find
 * the next time their schedule allows.
 */
public interface ExpirationTimeCalculator {
	/** The first expiration at or after the given time, or null when there is none. */
	Date getInitialExpirationTime(Date from);

	/** The expiration following the current one, or null when the timer expires no more. */
	Date getNextExpirationTime(Date current);
}
