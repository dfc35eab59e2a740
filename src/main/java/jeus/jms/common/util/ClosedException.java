/*
 * Unchecked exception that BlockingQueue throws when used after close.
 */
package jeus.jms.common.util;

public final class ClosedException extends RuntimeException {
	public ClosedException(String msg) {
		super(msg);
	}
};
