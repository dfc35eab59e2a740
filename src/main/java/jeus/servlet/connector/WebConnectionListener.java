/*
 * Callbacks for a stream handler's connection opening and closing, the close also receiving an
 * exception and user data.
 */
package jeus.servlet.connector;

import jeus.io.handler.StreamHandler;

public interface WebConnectionListener {
    public Object connectionEstablished(StreamHandler streamHandler);

    public void connectionClosed(Exception exception, StreamHandler streamHandler, Object userData);
}
