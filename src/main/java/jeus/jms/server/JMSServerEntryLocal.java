/*
 * A server entry for a broker in the same VM. Instead of a network channel, it passes messages to
 * a MessageExchange peer through a serial executor. It carries the local broker id and name.
 * setMessagePeer must be called before sendData, sendDirect or prepareShutdown, because each of
 * them uses the send queue it creates.
 */
package jeus.jms.server;

import javax.jms.JMSException;

import jeus.jms.client.JMSServerEntry;
import jeus.jms.client.comm.ChannelManager;
import jeus.jms.common.MessageExchange;
import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.util.SerialExecutable;
import jeus.jms.server.manager.ClusterManager;
import jeus.jms.server.message.ServerMessage;

public class JMSServerEntryLocal extends JMSServerEntry {

	private ReferenceHandler sendQueue;
	
	public JMSServerEntryLocal(ChannelManager channelManager) {
		super(channelManager);

		brokerID = ClusterManager.LOCAL_BROKER_ID;
		brokerName = ClusterManager.LOCAL_BROKER_NAME;
	}

	public void setMessagePeer(MessageExchange peer) {
		this.sendQueue = new ReferenceHandler(peer);
		setConnectionID(peer.getConnectionID());
	}

	public void sendData(MessageContainer message) {
		logger.debug(new StringBuffer().append(" ++ [JMSServerEntryLocal/sendData] ").append(message).toString());

		// The local broker id is stamped before the message is queued.
		message.setBrokerID(brokerID);
		// sendData queues the message on the serial executor, while sendDirect runs the handler on
		// the caller's thread and reports any exception as a JMSException.
		sendQueue.startExecution(message);
	}

	public void sendDirect(MessageContainer packet) throws JMSException {		
		try {
			sendQueue.execute(packet);
		} catch (Exception e) {
			throw new JMSException(new StringBuffer().append("failed to send for ").append(e.toString()).toString());
		}		
	}	

	public void prepareShutdown() {
		// Only the first call moves closed from false to true; later calls return.
		if (!closed.commit(false, true)) return;
		
		sendQueue.startExecution();
	}
	
	public boolean isRemote() {
		return false;
	}	

	public class ReferenceHandler extends SerialExecutable {
		private MessageExchange peer;
	
		public ReferenceHandler(MessageExchange channel) {
			this.peer = channel;
		}
	
		public void execute(MessageContainer packet) {
			// Admin packets pass through unchanged. Client messages are wrapped as ServerMessage
			// before the peer receives them.
			if (!packet.isAdminMessage()) {
				ClientMessage cm = (ClientMessage) packet;
	
				// A non-transacted message is cloned, so the server-side wrapper holds a copy
				// rather than the caller's object.
				if (!cm.isTransacted())
					cm = (ClientMessage) cm.clone();
	
				packet = new ServerMessage(cm);
			}
	
			peer.recvData(packet);
		}
	
		public boolean postExecution(MessageContainer packet) {
			// Every executed packet gets event 4 before the base post-processing decides the
			// result.
			packet.messageEvent((byte) 4);
			
			return super.postExecution(packet);
		}
	}	
}
