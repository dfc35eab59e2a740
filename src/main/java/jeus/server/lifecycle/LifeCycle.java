package jeus.server.lifecycle;

/**
 * A component that is started and stopped as a whole.
 */
public interface LifeCycle {
	void start() throws Exception;

	void stop() throws Exception;
}
