/*
 * Reads framed messages from a client channel on its own thread until the channel status is
 * CLOSED. Each frame is a 4-byte magic number, then a 4-byte size covering the whole frame, then
 * the remaining bytes. createMessage decodes those bytes into a MessageContainer, and
 * prepareNextMessage clears the shared buffer for the next frame.
 */
package jeus.jms.client.comm;

import java.io.IOException;
import java.util.logging.Level;

import jeus.jms.client.message.ClientMessageFactory;
import jeus.jms.common.comm.ChannelHandler;
import jeus.jms.common.comm.ChannelStatus;
import jeus.jms.common.comm.SocketReader;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.message.MessageContainer;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.Utility;

public class ClientSocketReader extends SocketReader {
	private JeusLogger dumper;

	public ClientSocketReader(ChannelHandler entry) {
		super(entry);
		// Replaces the inherited logger so output is logged under this class.
		logger = JMSLogger.getLogger(ClientSocketReader.class);
		dumper = JMSLogger.getLogger(ClientSocketReader.class.getName() + ".dump");
	}
	
	public void run() {
		Thread thread = Thread.currentThread();
		String prevName = thread.getName();
		
        logger.debug(" ++++ [ClientSocketReader/run] start reader " + this 
        		+ " by thread " + thread);
		// The thread carries this name only while reading, and its old name is restored after the
		// loop.
		thread.setName("CLIENT-READER for " + this);

		label: while (!status.isStatus(ChannelStatus.CLOSED)) {
			try {
				process();
			} catch (Throwable t) {
				// Failures while CLOSING or CLOSED are not logged, but any failure still closes
				// the channel and ends the loop.
				if (!status.isStatus(ChannelStatus.CLOSED, ChannelStatus.CLOSING)) {
                    t.printStackTrace();
                    logger.log(Level.SEVERE, "unexpected exception occurred", t);
				}
				channelClosed(); 
				break label;
			}
		}

		thread.setName(prevName);
	}

	protected void process() throws IOException {
		// magic number, message size, then the rest of the message
		blockRead(4);
		readMagicNumber();
		blockRead(4);
		readMessageSize();
		// The size includes both 4-byte headers, so a size of 100 leaves 92 bytes to read.
		blockRead(msgLength - 4 - 4);
		readMessage();
	}
	
	protected MessageContainer createMessage() throws IOException {
		// Flipping makes decoding start at position zero and stop at the last byte read.
		buffer.flip();

		if (dumper.isLoggable(JeusLevel.DEV)) {
			dumper.debug("------------------ recv buffer ----------------------");
			dumper.debug(Utility.getDump(buffer, buffer.limit()));
		}

		try {
			MessageContainer mesg = ClientMessageFactory.createClientMessage(buffer);
			
			if (logger.isLoggable(JeusLevel.DEV)) {
                logger.debug(" ++ [ClientSocketReader/createMessage] " + mesg);
            }
			return mesg;
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			throw new IOException(err.getMessage());
		}
	}
	
	protected void prepareNextMessage() { buffer.clear(); }
}
