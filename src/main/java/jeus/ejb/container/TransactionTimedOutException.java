package jeus.ejb.container;

/**
 * Thrown when the transaction of a call has timed out before the call completes.
 */
public class TransactionTimedOutException extends ContainerException {
    public TransactionTimedOutException(String message) {
        super(message);
    }
}
