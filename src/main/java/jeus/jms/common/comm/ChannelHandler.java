/*
 * A message exchange bound to a socket channel: it can swap its socket, report its address, and
 * give the selection handler for each I/O event.
 */
package jeus.jms.common.comm;

import java.io.IOException;
import java.nio.channels.SocketChannel;

import jeus.jms.common.MessageExchange;

public interface ChannelHandler extends MessageExchange {
    public void channelEstablished() throws Exception;
    
    public void channelClosed();

    public void updateSocketChannel(SocketChannel socket) throws IOException;

    public SocketChannel getSocketChannel();

    public boolean isSocketUpdatable();

    public SelectionEventHandler getEventHandler(int event);

    public String getAddress();
}
