package jeus.jndi.jns.common;

/**
 * A connection of this process to a naming server.
 */
public abstract class JNS {
    public abstract boolean isRunning();

    /**
     * Closes the connection.
     */
    public abstract void cancel();
}
