/*
 * Turns messages into byte buffers and builds admin messages from a stream. Serialization writes a
 * message's external form into a memory buffer and flips it for reading. The chunked path writes
 * the meta header and then the container, and patches the total length into the header. Reading an
 * admin message takes one opcode byte, picks the class from it, and lets that object read its own
 * body.
 */
package jeus.jms.common.message;

import java.io.DataInput;
import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.BrowseQueueMessage;
import jeus.jms.common.message.admin.CallBackAddressMessage;
import jeus.jms.common.message.admin.CheckDestinationMessage;
import jeus.jms.common.message.admin.CreateConnectionMessage;
import jeus.jms.common.message.admin.CreateConsumerMessage;
import jeus.jms.common.message.admin.CreateDestinationMessage;
import jeus.jms.common.message.admin.CreateEntryMessage;
import jeus.jms.common.message.admin.CreateProducerMessage;
import jeus.jms.common.message.admin.CreateSessionMessage;
import jeus.jms.common.message.admin.DestinationCommandMessage;
import jeus.jms.common.message.admin.GlobalTransactionMessage;
import jeus.jms.common.message.admin.GlobalTransactionRecoverMessage;
import jeus.jms.common.message.admin.MultipleMessageHandleEvent;
import jeus.jms.common.message.admin.RegisterCallbackMessage;
import jeus.jms.common.message.admin.RequestConsumerCountMessage;
import jeus.jms.common.message.admin.RoutingInformation;
import jeus.jms.common.message.admin.SetClientIDMessage;
import jeus.jms.common.message.admin.SingleMessageHandleEvent;
import jeus.jms.common.message.admin.UnsubscribeMessage;
import jeus.jms.common.util.BufferOutputStream;
import jeus.jms.common.util.MemoryBufferOutputStream;

public abstract class MessageFactory {

	/**
	 * Rewrites the header in place at the start of buf: position is reset to 0 before writing so
	 * the old header is overwritten, and again after so the buffer reads from the start.
	 */
	public static void updateMetaHeader(MetaHeader metaHeader, ByteBuffer buf) throws IOException {
		buf.position(0);
		MemoryBufferOutputStream mbos = new MemoryBufferOutputStream(buf);
		metaHeader.writeExternal(mbos);
		buf.position(0);
	}

	public static ByteBuffer serializeForWrite(ISerializable value, int defaultSize) throws IOException {
		return serialize(value, defaultSize, true);
	}

	public static ByteBuffer serializeForDB(ISerializable value, int defaultSize) throws IOException {
		return serialize(value, defaultSize, false);
	}

	public static ByteBuffer serialize(ISerializable value, int defaultSize, boolean direct) throws IOException {
		BufferOutputStream bos = new MemoryBufferOutputStream(defaultSize);
		value.writeExternal(bos);
		// flip sets the limit to the bytes written and the position to 0, ready to be consumed.
		return (ByteBuffer) bos.getBuffer().flip();
	}

	public static ByteBuffer chunkedSerializeForWrite(MessageContainer msgContainer) throws IOException {
		ByteBuffer buf = chunkedSerialize(msgContainer);
		return (ByteBuffer) buf.flip();
	}

	public static ByteBuffer chunkedSerialize(MessageContainer msgContainer) throws IOException {
		BufferOutputStream bos = new MemoryBufferOutputStream(192);

		msgContainer.getMetaHeader().writeExternal(bos);

		// The container body follows the header in the same buffer.
		msgContainer.writeExternal(bos);

		// insert message length at offset 4 of the header
		ByteBuffer buf = bos.getBuffer();
		// An absolute putInt writes the byte count so far, header and body together, at bytes 4 to
		// 7 without moving position: 40 header bytes plus 300 body bytes store 340. The header's
		// encoding must leave those four bytes for this value, since they are overwritten.
		buf.putInt(4, buf.position());
		// Returned unflipped with position still at the end, so chunkedSerializeForWrite flips it
		// before use.
		return buf;
	}

	public static AdminMessage createAdminMessage(MetaHeader metaHeader, DataInput is) throws IOException {
		// read opcode
		byte opcode = is.readByte();

		// create message
		AdminMessage message = createAdminMessage(metaHeader, opcode);

		// unmarshal
		message.readBody(is);
		// The opcode is read before the body because it comes first in the stream and decides
		// which class parses the rest.
		return message;
	}

	private static AdminMessage createAdminMessage(MetaHeader metaHeader, byte opcode) throws IOException {
		// Opcodes that share a class pass the opcode on so that class can tell them apart; the
		// opcodes in the first group are built as the generic AdminMessage. Gaps such as 3, 18 and
		// 25 fall to the default.
		switch (opcode) {
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
		case 15:
		case 32:
		case 33:
		case 34:
		case 35:
		case 80:
		case 81:
				return new AdminMessage(metaHeader, opcode);
		
		case 7:
			return new UnsubscribeMessage(metaHeader);
			
		case 8:
			return new CreateConnectionMessage(metaHeader);
			
		case 9:
			return new CreateSessionMessage(metaHeader);
			
		case 10:
			return new CreateProducerMessage(metaHeader);
			
		case 11:
		case 12:
			return new CreateConsumerMessage(metaHeader, opcode);
			
		case 13:
		case 14:
		case 16:
			return new CreateEntryMessage(metaHeader, opcode);
			
		case 17:
			return new CreateDestinationMessage(metaHeader);
			
		case 19:
			return new RoutingInformation(metaHeader);
			
		case 20:
			return new CallBackAddressMessage(metaHeader);
			
		case 21:
			return new CheckDestinationMessage(metaHeader);
			
		case 22:
			return new BrowseQueueMessage(metaHeader);
			
		case 23:
			return new SetClientIDMessage(metaHeader);
			
		case 24:
			return new RequestConsumerCountMessage(metaHeader);
			
		case 26:
			return new DestinationCommandMessage(metaHeader, opcode);
		
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
			return new SingleMessageHandleEvent(metaHeader, opcode);
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
			return new MultipleMessageHandleEvent(metaHeader, opcode);
			
		case 96:
		case 97:
		case 98:
		case 99:
		case 100:
		case 101:
			return new GlobalTransactionMessage(metaHeader, opcode);
		case 102:
			return new GlobalTransactionRecoverMessage(metaHeader);
		case 112:
			return new RegisterCallbackMessage(metaHeader);
			
		default:
			// Unlisted opcodes, including negative bytes, end the read here before any body bytes
			// are consumed.
			throw new IOException("Unknown message type:" + opcode);
		}
	}
}
