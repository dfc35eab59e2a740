/*
 * Registry contract with client channels keyed by connection ID and cluster channels keyed by
 * broker ID. Register and unregister report success as a boolean. The get methods throw
 * InvalidDestinationException when nothing matches, while the find methods return null.
 */
package jeus.jms.server.comm;

import javax.jms.InvalidDestinationException;

import jeus.jms.common.MessageExchange;
import jeus.jms.common.comm.ChannelHandler;

/**
 * Registry of client and cluster channels
 *
 */
public interface ChannelRegistable {

	public boolean registerClientChannel(MessageExchange ex);
	public boolean unregisterClientChannel(MessageExchange ex);
	public boolean registerRemoteClientChannel(ChannelHandler ex);
	public boolean unregisterRemoteClientChannel(ChannelHandler ex);
	public boolean registerClusterChannel(short brokerID, ChannelHandler ex);
	public boolean unregisterClusterChannel(short brokerID, ChannelHandler ex);		
	public MessageExchange getClientChannel(long connectionID) throws InvalidDestinationException;
	public ChannelHandler getClusterChannel(short brokerID) throws InvalidDestinationException;
	public MessageExchange findClientChannel(long connectionID);
	public ChannelHandler findRemoteClientChannel(long connectionID);
	public ChannelHandler findClusterChannel(short brokerID);
	public void shutdown();
}
