package jeus.jdbc.connectionpool;

/**
 * Thrown when no connection became free within the pool's waiting time.
 */
public class WaitTimeoutException extends JeusSQLException {
	public WaitTimeoutException(int msgID) {
		super(msgID);
	}
}
