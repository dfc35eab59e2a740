package jeus.connector;

/**
 *	This interface provides the underlying real connection to access the component.
 *
 * <p><strong>WARNING:</strong> It's not a public API interface.
 */
public interface ConnectionHandler {
    /**
     * Returns the underlying real connection to access the component.
     *
     * @return Return the real connection
     */
    Object getRealConnection();
}
