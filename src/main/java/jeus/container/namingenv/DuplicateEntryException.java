package jeus.container.namingenv;

/**
 * Thrown when a naming environment entry is declared twice.
 */
public class DuplicateEntryException extends Exception {
    public DuplicateEntryException(String message) {
        super(message);
    }
}
