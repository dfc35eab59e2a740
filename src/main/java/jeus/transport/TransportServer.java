package jeus.transport;

import java.io.IOException;

/**
 * A transport that takes connections once started.
 */
public interface TransportServer {

	void start() throws IOException, TransportException;

	void stop();
}
