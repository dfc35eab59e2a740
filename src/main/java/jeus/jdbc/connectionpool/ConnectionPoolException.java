package jeus.jdbc.connectionpool;

/**
 * A failure to create, configure or control a JDBC connection pool, a kind of connection pool
 * failure.
 */
public class ConnectionPoolException extends jeus.connector.pool.ConnectionPoolException {
	public ConnectionPoolException(String message) {
		super(message);
	}

	public ConnectionPoolException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConnectionPoolException(int msgID, Throwable cause) {
		super(msgID, cause);
	}

	public ConnectionPoolException(int msgID, Object[] args) {
		super(msgID, args);
	}
}
