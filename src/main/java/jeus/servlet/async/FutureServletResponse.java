package jeus.servlet.async;

import java.io.IOException;

/**
 * A response whose sending is left to the connector after the servlet returns, so an
 * asynchronous servlet can complete it later from another thread.
 */
public interface FutureServletResponse {
	/**
	 * Sends the response to the client.
	 */
	void send() throws IOException;
}
