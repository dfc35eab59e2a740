/*
 * Handles one I/O event type for a channel: it dispatches the ready key and is told when a
 * delegated action starts, finishes, or when the channel closes.
 */
package jeus.jms.common.comm;

import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public interface SelectionEventHandler {
    public int getInterestedEvent();

    public SocketChannel getAssociatedChannel();

    public void actionEvent(SelectionHandler selector, SelectionKey key) throws CancelledKeyException;

    public void actionStarted(EventAction action);

    public void actionFinished(EventAction action);

    public void channelClosed();
}
