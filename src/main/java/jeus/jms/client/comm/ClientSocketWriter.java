/*
 * Sends client messages over a channel: send serializes a MessageContainer into chunks and passes
 * the buffer to the inherited writeToSocket. After execution, postExecution fires event 4 on the
 * packet before the base handling runs. On failure, the channel handler gets a JMSException for
 * the packet before the base failure handling runs.
 */
package jeus.jms.client.comm;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Level;

import javax.jms.JMSException;

import jeus.jms.common.comm.ChannelHandler;
import jeus.jms.common.comm.SocketWriter;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageFactory;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;

public class ClientSocketWriter extends SocketWriter {
	private JeusLogger logger = JMSLogger.getLogger(ClientSocketWriter.class);
	private JeusLogger dumper = JMSLogger.getLogger(ClientSocketWriter.class.getName() + ".dump");
	
	public ClientSocketWriter(ChannelHandler entry) { super(entry); }

	public void execute(MessageContainer packet) throws IOException { send(packet); }
	
	public boolean postExecution(MessageContainer packet) {
		packet.messageEvent((byte) 4);
		return super.postExecution(packet);
	}	
	
	/**
	 * JMS exceptions for a packet are only logged at debug level, with no other handling.
	 */
	public void exception(MessageContainer packet, JMSException e) {
		logger.debug(" ++++ [ClientSocketWriter/exception] " + packet + 
                " in channel handler " + entry, e);
	}
	
	public void failed(MessageContainer packet, Throwable t) {
        logger.log(Level.SEVERE, " ++++ [ClientSocketWriter/failed] " + packet + 
        		" in channel handler " + entry, t);
		
        // The cause survives only as text inside the JMSException message.
        JMSException ex = new JMSException("failed to send message for " + t.toString());
		entry.failedMessage(packet, ex);
		
		super.failed(packet, t);
	}
	
	public void send(MessageContainer packet) throws IOException {
		ByteBuffer serialized = MessageFactory.chunkedSerializeForWrite(packet);

		// The raw serialized bytes are dumped only when the dump logger is at DEV level.
		if (dumper.isLoggable(JeusLevel.DEV)) {
            dumper.debug(" ++++ [client.SocketWriter/send] " + packet);
            dumper.debug(Utility.getDump(serialized, serialized.limit()));
		}
		
		writeToSocket(serialized);
	}
}
