package jeus.io.handler;

/**
 * What a connection does when no data came in within its read timeout; without one the
 * connection keeps waiting.
 */
public interface TimeoutAction {

	void timeout(StreamHandler handler);
}
