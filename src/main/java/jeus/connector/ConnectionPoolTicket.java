/*
 * Represents one thread's request for a pooled connection. It carries the request info and
 * subject, records which pool entries failed to match, and serves as the monitor the requesting
 * thread waits on until it is handed an entry index. The wait budget is both a time limit measured
 * from construction and a count of remaining match attempts, and each failed match uses one
 * attempt.
 */
package jeus.connector;

import java.util.BitSet;
import java.util.HashSet;

import javax.resource.spi.ConnectionRequestInfo;
import javax.security.auth.Subject;

import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JCA0;

final class ConnectionPoolTicket extends HashSet {

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.connector");

	private boolean handed;
	private boolean skipmatch;
	/**
	 * Allocated lazily on the first failed match; null means no index has failed yet.
	 */
	private BitSet failure;

	private int age;
	private int index;
	private long startTime;
	private long timeout;
	private int remainingCount;

	private final ConnectionRequestInfo info;
	private final Subject subject;

	/**
	 * Leaves age, timeout and remaining count at 0, so isExpired is already true for a ticket
	 * built this way.
	 */
	ConnectionPoolTicket(ConnectionRequestInfo info, Subject subject) {
		this.info = info;
		this.subject = subject;
	}

	ConnectionPoolTicket(ConnectionRequestInfo info, Subject subject, int age, long timeout, int count) {
		this(info, subject);

		this.age = age;
		this.startTime = System.currentTimeMillis();
		this.timeout = timeout;
		this.remainingCount = count;
	}

	boolean isAcceptable(int index) {
		if (this.failure == null)
			return true;
		return !failure.get(index);
	}

	boolean isHanded() {
		return handed;
	}

	boolean isSkipMatch() {
		return skipmatch;
	}

	int getAge() {
		return age;
	}

	ConnectionRequestInfo getConnectionRequestInfo() {
		return info;
	}

	Subject getSubject() {
		return subject;
	}

	int getNumOfFailed() {
		if (failure == null)
			return 0;
		return failure.cardinality();
	}

	/**
	 * Marking the same index twice sets one bit but decrements twice. With a count of 3, failing
	 * index 2 twice leaves remainingCount 1, while getNumOfFailed reports 1.
	 */
	void matchFailed(int index) {
		if (failure == null)
			failure = new BitSet();
		failure.set(index);
		remainingCount--;
	}

	void setAge(int age) {
		int oldAge = this.age;
		this.age = age;
		if (logger.isLoggable(JeusLevel.DEV)) {
			logger.dev(new StringBuffer().append("age changed from ").append(oldAge).append(" to ").append(age).toString());
		}
	}

	void setHanded(boolean handed) {
		this.handed = handed;
	}

	void setSkipMatch(boolean skipMatch) {
		this.skipmatch = skipMatch;
	}

	void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Waits once for at most timeout ms; a timeout of 0 waits with no limit, per Object.wait. An
	 * interrupt or early wakeup ends the wait, and the interrupt status is restored. If the
	 * ticket is still not handed, a timeout exception is thrown.
	 */
	synchronized int waitAndGetIndex() throws ConnectionWaitTimeoutException {
		if (!isHanded()) {
			try {
				wait(timeout);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (isHanded()) {
			if (logger.isLoggable(JeusMessage_JCA0._1029_LEVEL)) {
				logger.logp(JeusMessage_JCA0._1029_LEVEL, "ConnectionPool", "waitTicket", JeusMessage_JCA0._1029, String.valueOf(index));
			}
			if (logger.isLoggable(JeusLevel.DEV)) {
				logger.dev(new StringBuffer().append("-------------- connection handed : ").append(index).toString());
			}
			return index;
		} else {
			throw new ConnectionWaitTimeoutException();
		}
	}

	/**
	 * Negative once the timeout has passed; for example, a timeout of 5000 with 6000 ms elapsed
	 * gives -1000.
	 */
	long getRemainingTime() {
		return startTime + this.timeout - System.currentTimeMillis();
	}

	int getRemainingCount() {
		return remainingCount;
	}

	boolean isExpired() {
		// Expired when no attempts remain or elapsed time reaches the timeout. With a timeout of
		// 5000 it expires at exactly 5000 ms, and a timeout of 0 makes it true at once.
		return (remainingCount <= 0 || timeout <= System.currentTimeMillis() - startTime);
	}
}
