package jeus.persistence.container;

/**
 * Thrown when a module names a persistence unit that it does not define.
 */
public class PersistenceUnitNotFoundException extends Exception {
    public PersistenceUnitNotFoundException(String message) {
        super(message);
    }
}
