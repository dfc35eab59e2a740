/*
 * Creates the content readers for an HTTP web connector. The constructor keeps the connector and
 * dispatcher configuration, and createContentReader returns a new HTTPWebStreamContentReader bound
 * to that connector and the given handler.
 */
package jeus.servlet.connector.protocol.http;

import java.io.IOException;

import jeus.io.handler.StreamContentReader;
import jeus.io.impl.StreamHandlerImpl;
import jeus.servlet.connector.HTTPWebConnector;
import jeus.servlet.connector.WebContentHandlerCreator;
import jeus.servlet.tcp.TCPDispatcherConfig;

public class HTTPWebContentHandlerCreator extends WebContentHandlerCreator {

    private TCPDispatcherConfig dispatcherConfig;
    private HTTPWebConnector connector;


    public HTTPWebContentHandlerCreator(HTTPWebConnector connector, ClassLoader classloader, TCPDispatcherConfig dispatcherConfig) {
	super(classloader);
	this.connector = connector;
	this.dispatcherConfig = dispatcherConfig;
    }


    public StreamContentReader createContentReader(StreamHandlerImpl handler, int selectorType) throws IOException {
	HTTPWebStreamContentReader reader = null;
	// A new reader is created for each handler; the third argument is passed as null.
	reader = new HTTPWebStreamContentReader(connector, handler, null);

	return reader;
    }


    public void destroy() {
	super.destroy();

	// Clears the configuration reference after the superclass has released its own resources.
	dispatcherConfig = null;
    }
}
