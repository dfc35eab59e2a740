package jeus.server;

/**
 * An engine of a server (servlet, EJB, JMS) as the server shuts it down.
 */
public interface JeusEngine {
	/** Tells the engine that its server is shutting down. */
	void notifyServerShutdown();

	/** Refuses new requests from now on; the running ones go on. */
	void blockNewRequests();

	/** Stops the engine, waiting at most timeout ms for running requests (0: no wait). */
	void stopEngine(long timeout) throws Exception;

	void destroyEngine() throws Exception;
}
