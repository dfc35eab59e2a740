/*
 * Synchronized counter that yields only positive values (incrementor) or only negative values
 * (decrementor). It starts at 0, so the first value is 1 or -1. On reaching Integer.MAX_VALUE or
 * MIN_VALUE it wraps back to 1 or -1, so zero does not come back through getNextValue.
 */
package jeus.jms.common.util;

public final class BoundedInteger {
	public static BoundedInteger getIncrementor() {
		return new BoundedInteger(1, Integer.MAX_VALUE, true);
	}

	public static BoundedInteger getDecrementor() {
		return new BoundedInteger(Integer.MIN_VALUE, -1, false);
	}

	private final int min;
	private final int max;
	private final boolean incrementor;
	private int value;

	private BoundedInteger(int min, int max, boolean incrementor) {
		this.min = min;
		this.max = max;
		this.incrementor = incrementor;
		value = 0;
	}

	public synchronized int get() {
		return value;
	}

	public synchronized void set(int value) {
		this.value = value;
	}

	public synchronized int getNextValue() {
		return incrementor? increment() : decrement();
	}

	private int increment() {
		// At max the next value is min, e.g. MAX_VALUE goes to 1 for the incrementor.
		return (value = (value == max? min : value + 1));
	}

	private int decrement() {
		return (value = (value == min? max : value - 1));
	}
}
