/*
 * Reads framed messages from one connection on a dedicated thread until the channel status is
 * CLOSED. Any exception from process() calls channelClosed.
 */
package jeus.jms.server.comm;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.logging.Level;

import jeus.jms.common.comm.ChannelHandler;
import jeus.jms.common.comm.ChannelStatus;

/**
 * Blocking mode socket reader
 *
 */
public class BlockingServerSocketReader extends ServerSocketReader {

	public BlockingServerSocketReader(ChannelHandler dispatcher) {
		super(dispatcher);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// The thread is renamed "Reader[<address>]" while reading and renamed back after the loop
		// ends.
		Thread executor = Thread.currentThread();
		String prevName = executor.getName();

		executor.setName("Reader["+ dispatcher.getAddress() + "]");
		
		// The status is checked again after each failure, and the loop ends only once it reads
		// CLOSED.
		while(! status.isStatus(ChannelStatus.CLOSED)) {
			try {
				process();
				
			} catch (InterruptedIOException e) {
				channelClosed();
				
			} catch (IOException t) {	
				// Failures during a close already under way are expected and not logged.
				if (! status.isStatus(ChannelStatus.CLOSED, ChannelStatus.CLOSING)) {
					logger.log(Level.SEVERE, dispatcher + " [" + dispatcher.getAddress() + "] is closed by " + t.toString());
				}
				channelClosed();
				
			} catch (Throwable t) {
				if (! status.isStatus(ChannelStatus.CLOSED, ChannelStatus.CLOSING)) {
					logger.log(Level.SEVERE, "unexpected exception occurred", t);
				}
				channelClosed();
			}
		}
		
		executor.setName(prevName);
	}
	
	
	// 4-byte magic number, 4-byte message size, then the message body
	protected void process() throws IOException {
		blockRead(4);
		readMagicNumber();

		blockRead(4);
		readMessageSize();

		// The size counts the 8 header bytes, so 20 means 12 body bytes; anything below 8 cannot
		// be a valid frame.
		if (msgLength < 4 + 4) {
			throw new IOException("invalid message size " + msgLength);
		}

		blockRead(msgLength - 4 - 4);		
		readMessage();			
	}
	
	
	/**
	 * Clearing the buffer resets it so the next frame's header is read from the start.
	 */
	protected void prepareNextMessage() {
		buffer.clear();
	}
}
