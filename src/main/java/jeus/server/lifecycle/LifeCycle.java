package jeus.server.lifecycle;

/**
 * A component of the server that is started and stopped with it.
 */
public interface LifeCycle {

	void start() throws Exception;

	void stop() throws Exception;
}
