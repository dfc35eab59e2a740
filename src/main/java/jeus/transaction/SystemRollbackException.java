package jeus.transaction;

import javax.transaction.RollbackException;

/**
 * A RollbackException for a transaction that the transaction manager itself rolled back, for
 * example after a timeout, as opposed to one the application marked for rollback.
 */
public class SystemRollbackException extends RollbackException {
    public SystemRollbackException() {
        super();
    }

    public SystemRollbackException(String message) {
        super(message);
    }
}
