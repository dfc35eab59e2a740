package javax.xml.registry;

/**
 * Checked exception that also acts as a JAXRResponse. The cause is held in its own field, and
 * getCause, initCause and getMessage all read that field.
 */
public class JAXRException extends Exception implements JAXRResponse {

    protected Throwable cause;

    public JAXRException() {
        cause = null;
    }

    /**
     * Constructs an instance of JAXRException initialized with the given String.
     *
     * @param message the String to use for the message
     */
    public JAXRException(String message) {
        super(message);
        cause = null;
    }

    public JAXRException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    public JAXRException(Throwable cause) {
        // Throws NullPointerException when cause is null, because the message is taken from
        // cause.toString().
        super(cause.toString());
        initCause(cause);
    }

    /**
     * Return the string describing this exception.
     * Overrides Throwable.getMessage().
     * @return the String describing this exception.
     */
    public String getMessage() {
        String msg = super.getMessage();

        // Without an own message, the cause's message is used instead.
        if (msg == null && cause != null) {
            return cause.getMessage();
        } else {
            return msg;
        }
    }

    public Throwable getCause() {
        return cause;
    }

    public synchronized Throwable initCause(Throwable cause) {
        // A non-null cause can be set only once. A null cause, including the one the message-only
        // constructors store, can still be replaced.
        if (this.cause != null) {
            throw new IllegalStateException("Can't override cause");
        }
        if (cause == this) {
            throw new IllegalArgumentException("Self-causation not permitted");
        }
        this.cause = cause;
        return this;
    }

    public String getRequestId() {
        return null;
    }

    public int getStatus() {
        return 0;
    }

    public boolean isAvailable() throws JAXRException {
        return true;
    }




}
