package jeus.schedule;

import jeus.util.JeusException;

/**
 * A failure of the scheduler service.
 */
public class JeusSchedulerException extends JeusException {
	public JeusSchedulerException(String message) {
		super(message);
	}

	public JeusSchedulerException(int msgID, Throwable cause) {
		super(msgID, cause);
	}
}
