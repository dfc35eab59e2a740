package jeus.transaction;

/**
 * Thrown when no transaction can be started or joined because this transaction manager is
 * suspended, for example while its engine container goes down.
 */
public class TMNotAvailableException extends TMException {
    public TMNotAvailableException(String message) {
        super(message);
    }

    public TMNotAvailableException(int msgID) {
        super(msgID);
    }
}
