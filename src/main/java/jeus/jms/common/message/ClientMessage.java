/*
 * Base for client-side JMS messages. It frames each subclass's marshal and unmarshal output on the
 * wire, optionally compressed with Deflater and Inflater, and it carries per-delivery state. For
 * consumption, the session, handler and listener must be set before consuming, onMessage,
 * consumed, acknowledge or runtimeException is called. Every delivery callback except onMessage
 * returns early for temporary destinations.
 */
package jeus.jms.common.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.jms.JMSException;
import javax.jms.MessageListener;

import jeus.jms.client.JMSServerEntry;
import jeus.jms.client.facility.session.SessionFacility;
import jeus.jms.client.message.ClientMessageFactory;
import jeus.jms.common.util.AsyncMessageHandler;
import jeus.jms.common.util.JMSByteArrayOutputStream;

/**
 * Base class for internal messages of JMSProvider.
 */

public abstract  class ClientMessage extends UserMessage implements Cloneable {
	
	/**
	 * Transient, so these are never part of the serialized message; they are set per delivery
	 * through the setters below.
	 */
	private transient SessionFacility session;
	private transient AsyncMessageHandler handler;
	private transient MessageListener listener;
	private transient int delivery;
	private transient boolean returnBack;
	
	public ClientMessage(byte msgType) {
		super(msgType);
		wired = new MessageContainer.WirePacketHandler();
	}
	
	public ClientMessage(MetaHeader metaHeader) {
		super(metaHeader);
		wired = new MessageContainer.WirePacketHandler();
	}
	
	/**
	 * A compression setting chosen by the user wins; otherwise compression is on only when the
	 * global switch is enabled and the estimate exceeds the threshold, for example 5000 bytes
	 * against a threshold of 4096.
	 */
	public void checkAutoCompaction() {
		if (userCompaction())
			return;
		else if (!JMSServerEntry.USE_COMPRESS)
			return;

		long estimated = getEstimatedLength();
		setCompress(estimated > JMSServerEntry.COMPRESS_THRESHOLD);
	}

	/**
	 * Returning 0 means a subclass that does not override this is never auto-compressed.
	 */
	public long getEstimatedLength() {
		return 0l;
	}

	/**
	 * The scheduled time is held as an offset and made absolute by adding the timestamp, so a
	 * second call would add the timestamp twice.
	 */
	public void checkScheduledTime() {
		if (isScheduled())
			setScheduledTime(getScheduledTime() + getJMSTimestamp());
	}

	/**
	 * Wire form is a boolean compress flag followed either by the raw marshal output or by the
	 * original length, the compressed length and the compressed bytes.
	 */
	public void writeBody(DataOutput out)
														throws IOException {
		
		out.writeBoolean(compress);
		if(compress) {
			JMSByteArrayOutputStream bos = new JMSByteArrayOutputStream(1024);
			DataOutputStream dos = new DataOutputStream(bos);
			marshal(dos);
			
			// Only the first offset bytes of the internal buffer are valid and are fed to the
			// deflater.
			byte input[] = bos.getBuf();
			int offset = bos.getOffest();
			// Starts at the original size plus 256 and grows by 4096 whenever the deflater fills
			// it.
			byte[] output = new byte[offset + 256];
			int compressed = 0;
			
			Deflater deflater = new Deflater();
			deflater.setInput(input, 0, offset);
			// The first loop compresses all input; after finish, the second loop drains the
			// remaining output until the deflater reports finished.
			while(true) {
				if (compressed == output.length)
					output = Arrays.copyOf(output, output.length + 4096);
				compressed += deflater.deflate(output, compressed, output.length - compressed);
				if(deflater.needsInput())
					break;
			}
			deflater.finish();
			while (true) {
				if (compressed == output.length)
					output = Arrays.copyOf(output, output.length + 4096);
				compressed += deflater.deflate(output, compressed, output.length - compressed);
				if(deflater.finished())
					break;
			}
			deflater.end();
			// The original length lets readBody allocate its output buffer up front.
			out.writeInt(offset);
			out.writeInt(compressed);
			out.write(output, 0, compressed);
		}
		else {
			marshal(out);
		}
	}
	
	public void readBody(DataInput in) throws IOException {
		
		compress = in.readBoolean();
		if(compress) {
			int org = in.readInt();
			int cur = in.readInt();
			// Negative lengths are rejected before any buffer is allocated.
			if (org < 0 || cur < 0)
				throw new IOException("invalid compressed body length: " + org + ", " + cur);
			byte[] output = new byte[org];
			// Reads the declared number of compressed bytes in chunks.
			byte[] input = readBytes(in, cur);
			int uncompressed = 0;
			
			Inflater inflater = new Inflater();
			inflater.setInput(input);
			while (true) {
				if (inflater.finished())
					break;
				
				try {
					uncompressed += inflater.inflate(output, uncompressed, output.length - uncompressed);
				}
				catch(DataFormatException e) {
					inflater.end();
					throw new IOException(e.getMessage());
				} 
				
				// If inflation has stopped with room left but wants more input or a dictionary,
				// the compressed data is truncated, so reading fails instead of looping forever.
				if (!inflater.finished() && uncompressed < output.length
						&& (inflater.needsInput() || inflater.needsDictionary())) {
					inflater.end();
					throw new IOException("incomplete compressed body");
				}
				
				// With an original length of 10 that fills exactly but is not finished, the buffer
				// grows to 4106 so the next inflate call has room.
				if(uncompressed >= output.length) {
					byte[] newOutput = new byte[output.length + 4096];
					System.arraycopy(output, 0, newOutput, 0, output.length);
					output = newOutput;
				}
			}
			inflater.end();
			in = new DataInputStream(new ByteArrayInputStream(output));
		}
		
		// Reads either from the caller's stream or from the decompressed buffer, so subclasses see
		// the same format either way.
		unmarshal(in);		
	}
	
	/**
	 * The buffer grows only as bytes actually arrive, at most 4096 per read; for 10000 bytes that
	 * is 4096, 4096 and 1808, and a length of 0 returns an empty array.
	 */
	private static byte[] readBytes(DataInput in, int length) throws IOException {
		int chunkSize = Math.min(length, 4096);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			in.readFully(chunk, 0, n);
			bos.write(chunk, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}
	
	abstract void marshal(DataOutput out) throws IOException;
	abstract void unmarshal(DataInput in) throws IOException;
	
	public void prepareMessage() {
		// Contents are backed up before the message becomes read-only.
		backupContents();
		setReadOnlyBody(true);
		setReadOnlyProperty(true);
		
		// 'S': stream message type
		if(metaHeader.getMessageType() == 83)
			((StreamMessageImpl)this).reset();
	}
	
	public void setExecutionContext(AsyncMessageHandler handler) {
		this.handler = handler;
	}
	
	public void setExecutionSession(SessionFacility session) { this.session = session; }
	public void setMessageListener(MessageListener listener) { this.listener = listener; }
	
	/**
	 * Marks the message ID consumed before telling the handler.
	 */
	public void consuming(int ackmode) { 
		if(this.getDestination().isTemporary())
			return;
		
		messageID.setConsumed(true);
		handler.messageConsuming(ackmode, this); 
	}
	
	public void onMessage() { 
		// The handler is notified before the listener receives the message.
		handler.onMessage(listener, this);
		listener.onMessage(this);
	}
	
	public void consumed(int ackmode) { 
		if(this.getDestination().isTemporary())
			return;

		handler.messageConsumed(ackmode, this);
	}
	
	
	public void acknowledge() throws JMSException {
		if(this.getDestination().isTemporary())
			return;
		
		session.clientAcknowledge();
	}
	
	public void runtimeException(int ackmode, 
																RuntimeException re) {
		if(this.getDestination().isTemporary())
			return;

		handler.handleRuntimeException(ackmode, re, this);
	}
	
	public void increaseDeliveryCount() {
		// The first delivery sets the count to 1 and leaves redelivered false; the second sets it
		// to 2 and marks the message redelivered.
		if(++delivery > 1)
			setJMSRedelivered(true);
	}
	
	public int getDeliveryCount() { 
		return delivery;
	}
	
	public boolean isReturnBack() { return returnBack; }
	public void setReturnBack(boolean returnBack) { this.returnBack = returnBack; };
	
	public abstract Object clone();
	
	/**
	 * Copies meta header, ID, header and properties (null stays null) into a new message of the
	 * same type; the body is left for each subclass's clone.
	 */
	public ClientMessage getMessageClone() {
		ClientMessage message = ClientMessageFactory.createUserMessage(metaHeader.getClone());
		
		message.messageID = messageID.getClone();
		message.msgHeader = msgHeader.getClone();
		message.properties = properties == null ? null : properties.getClone();

		return message;
	}
	
	public String toString() {
		return (this.getJMSRedelivered()?"R:":"F:") + super.toString();
	}
}
