package jeus.ejb.metadata;

import java.util.concurrent.TimeUnit;

import javax.ejb.LockType;

/**
 * The container-managed concurrency lock of a singleton method: read or write, and how long a
 * caller waits for it (a negative timeout waits without limit).
 */
public class LockAttr {
	public static final LockAttr DEFAULT = new LockAttr(LockType.WRITE, -1, TimeUnit.MILLISECONDS);

	private final LockType lockType;
	private final long timeout;
	private final TimeUnit timeUnit;

	public LockAttr(LockType lockType, long timeout, TimeUnit timeUnit) {
		this.lockType = lockType;
		this.timeout = timeout;
		this.timeUnit = timeUnit;
	}

	public boolean isReadLock() {
		return lockType == LockType.READ;
	}

	public boolean isWriteLock() {
		return lockType == LockType.WRITE;
	}

	public LockType getLockType() {
		return lockType;
	}

	/** The wait limit; Long.MAX_VALUE stands for no limit so that it can go to tryLock directly. */
	public long getTimeout() {
		return timeout < 0 ? Long.MAX_VALUE : timeout;
	}

	public TimeUnit getTimeUnit() {
		return timeout < 0 ? TimeUnit.DAYS : timeUnit;
	}

	public LockAttr withLockType(LockType type) {
		return new LockAttr(type, timeout, timeUnit);
	}

	public LockAttr withTimeout(long timeout, TimeUnit unit) {
		return new LockAttr(lockType, timeout, unit);
	}

	public String toString() {
		return lockType + (timeout < 0 ? "" : "(" + timeout + " " + timeUnit + ")");
	}
}
