package jeus.management.enterprise.agent;

import java.io.IOException;

/**
 * Thrown when an MEJBUtility is used after it has been closed.
 */
public class MBSCAlreadyClosedException extends IOException {
	private static final long serialVersionUID = -4917005526813264004L;

	public MBSCAlreadyClosedException(String message) {
		super(message);
	}
}
