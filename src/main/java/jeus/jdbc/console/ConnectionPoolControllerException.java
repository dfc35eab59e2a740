package jeus.jdbc.console;

/**
 * The failure of a connection pool console command.
 */
public class ConnectionPoolControllerException extends jeus.jdbc.connectionpool.ConnectionPoolControllerException {
	public ConnectionPoolControllerException(int msgID, Throwable t) {
		super(msgID, t);
	}
}
