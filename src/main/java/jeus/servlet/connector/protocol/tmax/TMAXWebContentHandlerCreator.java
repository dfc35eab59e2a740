/*
 * Builds the reader for each new connection: a fresh content buffer over the handler, wrapped when
 * a wrapper is set, handed with the shared dispatcher config to the Tmax stream reader.
 */
package jeus.servlet.connector.protocol.tmax;

import java.io.IOException;

import jeus.io.handler.StreamContentBuffer;
import jeus.io.handler.StreamContentReader;
import jeus.io.impl.StreamHandlerImpl;
import jeus.io.impl.nio.protocol.message.NIOContentBuffer;
import jeus.servlet.connector.WebContentHandlerCreator;
import jeus.servlet.tcp.TCPDispatcherConfig;

/**
 * Gives each Tmax CLH connection a TMAXWebStreamContentReader that cuts messages with the
 * listener's dispatcher config.
 */
public class TMAXWebContentHandlerCreator extends WebContentHandlerCreator {

	private TCPDispatcherConfig dispatcherConfig;

	public TMAXWebContentHandlerCreator(ClassLoader classloader, TCPDispatcherConfig dispatcherConfig) {
		super(classloader);
		this.dispatcherConfig = dispatcherConfig;
	}

	public StreamContentReader createContentReader(StreamHandlerImpl handler, int selectorType) throws IOException {
		StreamContentBuffer contentBuffer = new NIOContentBuffer(handler, classloader);
		// When a wrapper is set, the reader gets the wrapped buffer in place of the plain one.
		if (contentBufferWrapper != null) {
			contentBuffer = contentBufferWrapper.createStreamContentBuffer(selectorType, contentBuffer, handler);
		}
		return new TMAXWebStreamContentReader(handler, contentBuffer, dispatcherConfig);
	}

	public void destroy() {
		super.destroy();
		// Cleared after super.destroy; a reader created afterwards would receive a null config.
		this.dispatcherConfig = null;
	}
}
