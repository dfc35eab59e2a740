package jeus.io;

import java.io.IOException;

import jeus.io.handler.StreamHandler;

/**
 * Watches the connections added to it and has each one read its messages when data comes in:
 * the NIO selector (jeus.io.impl.nio.NIOSelector) with a few threads for many connections, the
 * blocking selector (jeus.io.impl.blocking.BlockingSelector) with a thread per connection.
 */
public abstract class Selector {

	public abstract void addSelectItem(StreamHandler handler) throws IOException;

	public abstract void removeSelectItem(StreamHandler handler);

	/**
	 * Stops the selector and closes the connections still in it.
	 */
	public abstract void destroySelector();
}
