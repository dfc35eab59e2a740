package jeus.jdbc.queue;

/**
 * When Pool tries to move a Wrapper connection from active Queue to free Queueu
 * if no more space left in Queue this exception will be thrown
 */
public class NoMoreSpaceException extends Exception {

    public NoMoreSpaceException(String msg) {
        super(msg);
    }

    /**
     * Leaves the message null.
     */
    public NoMoreSpaceException() {
    }
}
