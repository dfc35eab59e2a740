package jeus.transport.jeus;

/**
 * Gives the thread pool that handles what the connections of a transport receive; a pool that is
 * a java.util.concurrent.Executor is used, any other leaves the handling to the reading threads.
 */
public interface TransportThreadPoolFactory {

	Object createThreadPool(JEUSTransportConfig config);
}
