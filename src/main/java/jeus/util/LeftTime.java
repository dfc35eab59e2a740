package jeus.util;

/**
 * A time budget that several steps share: each check() says how many milliseconds are left.
 */
public class LeftTime {
	/** Never runs out. */
	public static final long INFINITE = Long.MAX_VALUE;

	private final long deadline;
	private long left;

	/** A budget of timeMillis from now; a negative or zero budget is spent already. */
	public LeftTime(long timeMillis) {
		this(timeMillis, false);
	}

	private LeftTime(long timeMillis, boolean infinite) {
		if (infinite) {
			deadline = INFINITE;
			left = INFINITE;
		} else {
			long now = System.currentTimeMillis();
			deadline = timeMillis > INFINITE - now ? INFINITE : now + Math.max(0L, timeMillis);
			left = Math.max(0L, timeMillis);
		}
	}

	/** A budget of timeMillis, or one without end when timeMillis is 0. */
	public static LeftTime getInfiniteLeftTimeIfLeftTimeIsZero(long timeMillis) {
		return timeMillis == 0 ? new LeftTime(0, true) : new LeftTime(timeMillis);
	}

	/** Measures and returns the milliseconds left now (0 when spent). */
	public synchronized long check() {
		if (deadline != INFINITE)
			left = Math.max(0L, deadline - System.currentTimeMillis());
		return left;
	}

	/** The milliseconds left as of the last check (or the start). */
	public synchronized long leftTime() {
		return left;
	}

	public boolean isInfinite() {
		return deadline == INFINITE;
	}
}
