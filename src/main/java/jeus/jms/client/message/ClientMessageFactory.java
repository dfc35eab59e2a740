/*
 * Turns a received byte buffer into a message object. The meta header is read first, and its admin
 * flag decides whether the inherited admin factory or the user-message path builds the rest from
 * the same stream. A user message is created from the header's type code and then reads its own
 * body.
 */
package jeus.jms.client.message;

import java.io.DataInput;
import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.jms.common.message.BytesMessageImpl;
import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.EmptyMessage;
import jeus.jms.common.message.MapMessageImpl;
import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MessageFactory;
import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.message.ObjectMessageImpl;
import jeus.jms.common.message.StreamMessageImpl;
import jeus.jms.common.message.TextMessageImpl;
import jeus.jms.common.util.MemoryBufferInputStream;

public class ClientMessageFactory extends MessageFactory 
{
	public static MessageContainer createClientMessage(ByteBuffer received) throws IOException
	{
		DataInput data = new MemoryBufferInputStream(received);
		MetaHeader meta = new MetaHeader(data);
		if (meta.isAdminMessage())
			return createAdminMessage(meta, data);
		return createUserMessage(meta, data);
	}
	
	public static ClientMessage createUserMessage(MetaHeader meta, DataInput data) throws IOException	
	{
		// The stream is left just past the meta header, so readMessage starts at the body.
		ClientMessage message = createUserMessage(meta);
		message.readMessage(data);
		return message;
	}
	
	/**
	 * Only builds the empty instance for the type code and reads nothing from a stream.
	 */
	public static ClientMessage createUserMessage(MetaHeader meta)
	{
		ClientMessage message = null;
		switch (meta.getMessageType())
		{
			case 66:				
				message = new BytesMessageImpl(meta);
				break;
				
			case 69:				
				message = new EmptyMessage(meta);
				break;
								
			case 77:				
				message = new MapMessageImpl(meta);
				break;
								
			case 79:
				message = new ObjectMessageImpl(meta);
				break;
				
			case 83:
				message = new StreamMessageImpl(meta);
				break;
				
			case 84:
				message = new TextMessageImpl(meta);
				break;
				
			default:
				// Unknown codes fail with a RuntimeException that names the code in hex; for
				// example, 255 gives "invalid user message type 0xff".
				throw new RuntimeException("invalid user message type 0x" + Integer.toHexString(meta.getMessageType()));
		}
		return message;
	}
}
