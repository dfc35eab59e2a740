/*
 * Every field is final and copied from a Builder in the private constructor, so a descriptor never
 * changes after build. Builder starts all numbers at zero and the stuck action at ACTION_NONE, and
 * build checks nothing. validate must be called to apply the range rules, which read only the
 * fields of the chosen mode.
 */
package jeus.descriptor;

import java.io.Serializable;

import jeus.util.JeusException;
import jeus.util.StuckThreadHandlingActionType;

/**
 * The thread pool of a service: either a share of the system thread pool (a number of reserved
 * threads) or a dedicated pool with its own sizes, queue and stuck-thread handling. Built only
 * through Builder.
 */
public class ThreadPoolingDescriptor implements Serializable {
	private final boolean shared;
	/**
	 * Threads taken from the system thread pool; validate reads it only in shared mode, and
	 * JEUSServerDescriptor adds it up across services.
	 */
	private final int reservedThreadNum;
	private final int minSize;
	private final int maxSize;
	private final long keepAliveTime;
	private final int queueSize;
	private final long maxStuckThreadTime;
	private final long stuckThreadCheckPeriod;
	private final StuckThreadHandlingActionType stuckActionType;

	/**
	 * Copies the builder's current values, so later builder calls do not affect this instance.
	 */
	private ThreadPoolingDescriptor(Builder builder) {
		this.shared = builder.shared;
		this.reservedThreadNum = builder.reservedThreadNum;
		this.minSize = builder.minSize;
		this.maxSize = builder.maxSize;
		this.keepAliveTime = builder.keepAliveTime;
		this.queueSize = builder.queueSize;
		this.maxStuckThreadTime = builder.maxStuckThreadTime;
		this.stuckThreadCheckPeriod = builder.stuckThreadCheckPeriod;
		this.stuckActionType = builder.stuckActionType;
	}

	/**
	 * A shared pool needs a non-negative reservation; a dedicated pool needs 0 <= min <= max and
	 * max > 0.
	 */
	public void validate() throws JeusException {
		// A shared pool ignores sizes and queue, so e.g. a shared pool with reservedThreadNum 0
		// and maxSize 0 passes.
		if (shared) {
			if (reservedThreadNum < 0)
				throw new JeusException("The number of reserved threads is negative : " + reservedThreadNum);
			return;
		}
		// Example: min 2 and max 1 fails; min 0 and max 0 fails because max must be positive; min
		// 0 and max 5 passes.
		if (minSize < 0 || maxSize <= 0 || minSize > maxSize)
			throw new JeusException("The thread pool sizes are not valid : min " + minSize + ", max " + maxSize);
		// A queue size of 0 is accepted.
		if (queueSize < 0)
			throw new JeusException("The thread pool queue size is negative : " + queueSize);
	}

	public boolean isShared() {
		return shared;
	}

	public int getReservedThreadNum() {
		return reservedThreadNum;
	}

	public int getMinSize() {
		return minSize;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public long getKeepAliveTime() {
		return keepAliveTime;
	}

	public int getQueueSize() {
		return queueSize;
	}

	public long getMaxStuckThreadTime() {
		return maxStuckThreadTime;
	}

	public long getStuckThreadCheckPeriod() {
		return stuckThreadCheckPeriod;
	}

	public StuckThreadHandlingActionType getStuckActionType() {
		return stuckActionType;
	}

	public static class Builder {
		/**
		 * Fixed at construction so the mode cannot change while the other values are set.
		 */
		private final boolean shared;
		private int reservedThreadNum;
		private int minSize;
		private int maxSize;
		private long keepAliveTime;
		private int queueSize;
		private long maxStuckThreadTime;
		private long stuckThreadCheckPeriod;
		/**
		 * Used when stuckActionType is never called; passing null replaces it with null.
		 */
		private StuckThreadHandlingActionType stuckActionType = StuckThreadHandlingActionType.ACTION_NONE;

		/**
		 * @param shared true for a share of the system thread pool, false for a dedicated pool
		 */
		public Builder(boolean shared) {
			this.shared = shared;
		}

		public Builder reservedThreadNum(int reservedThreadNum) {
			this.reservedThreadNum = reservedThreadNum;
			return this;
		}

		public Builder minSize(int minSize) {
			this.minSize = minSize;
			return this;
		}

		public Builder maxSize(int maxSize) {
			this.maxSize = maxSize;
			return this;
		}

		public Builder keepAliveTime(long keepAliveTime) {
			this.keepAliveTime = keepAliveTime;
			return this;
		}

		public Builder queueSize(int queueSize) {
			this.queueSize = queueSize;
			return this;
		}

		public Builder maxStuckThreadTime(long maxStuckThreadTime) {
			this.maxStuckThreadTime = maxStuckThreadTime;
			return this;
		}

		public Builder setStuckThreadCheckPeriod(long stuckThreadCheckPeriod) {
			this.stuckThreadCheckPeriod = stuckThreadCheckPeriod;
			return this;
		}

		public Builder stuckActionType(StuckThreadHandlingActionType stuckActionType) {
			this.stuckActionType = stuckActionType;
			return this;
		}

		/**
		 * Does no validation; an invalid combination is reported only by validate.
		 */
		public ThreadPoolingDescriptor build() {
			return new ThreadPoolingDescriptor(this);
		}
	}
}
