package jeus.util.trace;

/**
 * A resource (a connection, say) that an invocation opened and that the server closes when the
 * invocation ends without closing it.
 */
public interface ManagedResource {
	void close() throws Exception;
}
