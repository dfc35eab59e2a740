package jeus.transaction.client;

/**
 * Carries an exception of a remote call back to the caller together with the transaction
 * propagation context of the server, so that the caller learns the transaction the call joined
 * even when the call failed.
 */
public final class TMContextCarrier extends Exception {
    private static final long serialVersionUID = 6318806546436924530L;

    /** The exception the remote call threw. */
    public final Exception ex;
    /** The propagation context of the server's transaction. */
    public final byte[] ctx;

    public TMContextCarrier(Exception ex, byte[] ctx) {
        super(ex);
        this.ex = ex;
        this.ctx = ctx;
    }

    /** As a generated KaRMI skeleton wraps what the call threw: an Error goes as a java.rmi.ServerError. */
    public TMContextCarrier(Throwable ex, byte[] ctx) {
        this(ex instanceof Exception ? (Exception) ex : ex instanceof Error ? new java.rmi.ServerError(ex.toString(), (Error) ex)
                : new java.lang.reflect.UndeclaredThrowableException(ex), ctx);
    }
}
