/*
 * Creates one TCPWebStreamContentReader for each stream handler. Each reader gets an
 * NIOContentBuffer and the dispatcher config shared by this creator. If a buffer wrapper is
 * present, the buffer is first wrapped for the selector type.
 */
package jeus.servlet.connector.protocol.tcp;

import java.io.IOException;

import jeus.io.handler.StreamContentBuffer;
import jeus.io.handler.StreamContentReader;
import jeus.io.impl.StreamHandlerImpl;
import jeus.io.impl.nio.protocol.message.NIOContentBuffer;
import jeus.servlet.connector.WebContentHandlerCreator;
import jeus.servlet.tcp.TCPDispatcherConfig;

public class TCPWebContentHandlerCreator extends WebContentHandlerCreator {

	private TCPDispatcherConfig dispatcherConfig;

	public TCPWebContentHandlerCreator(ClassLoader classloader, TCPDispatcherConfig dispatcherConfig) {
		super(classloader);
		this.dispatcherConfig = dispatcherConfig;
	}

	public StreamContentReader createContentReader(StreamHandlerImpl handler, int selectorType) throws IOException {

		TCPWebStreamContentReader reader = null;

		StreamContentBuffer contentBuffer = new NIOContentBuffer(handler, classloader);
		// When a wrapper exists, the reader uses the wrapped buffer instead of the raw one.
		if (contentBufferWrapper != null) {
			reader = new TCPWebStreamContentReader(handler,
					contentBufferWrapper.createStreamContentBuffer(selectorType, contentBuffer, handler),
					dispatcherConfig);
		} else {
			reader = new TCPWebStreamContentReader(handler, contentBuffer, dispatcherConfig);
		}

		return reader;
	}

	/**
	 * Clears the shared config after the superclass cleanup.
	 */
	public void destroy() {
		super.destroy();

		this.dispatcherConfig = null;
	}
}
