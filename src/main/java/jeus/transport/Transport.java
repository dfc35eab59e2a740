package jeus.transport;

import java.io.IOException;

/**
 * A connection a TransportFactory made; start opens it.
 */
public interface Transport {

	void start() throws IOException, TransportException;

	void stop();
}
