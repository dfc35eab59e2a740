package jeus.util;

/**
 * A wait for a reply or a resource that ran out of time.
 */
public class WaitTimeoutException extends JeusException {
	public WaitTimeoutException() {
		super();
	}

	public WaitTimeoutException(String message) {
		super(message);
	}

	public WaitTimeoutException(int msgID) {
		super(msgID);
	}

	public WaitTimeoutException(int msgID, Object arg) {
		super(msgID, arg);
	}
}
