package jeus.connector.pool;

/**
 * The pool is configured but not created yet in this process, so a change can only go to its
 * configuration.
 */
public class ConnectionPoolNotCreatedException extends ConnectionPoolException {
    public ConnectionPoolNotCreatedException(String message) {
        super(message);
    }
}
