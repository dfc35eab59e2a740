/*
 * Holds a message body that may exist as a strongly held buffer, a softly referenced buffer, an
 * unserialized ClientMessage, or only in storage behind a cursor. Each read creates an inner
 * reader that looks in memory first and then falls back in that order. Direct and bulk reads cache
 * what they had to build or load through a soft reference. occupied() reports a size only for
 * bodies that arrived as a buffer, and clear() drops every in-memory form and zeroes that size.
 */
package jeus.jms.server.message;

import java.io.DataInput;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.sql.SQLException;

import jeus.jms.client.message.ClientMessageFactory;
import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.MessageFactory;
import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.BufferInputStream;
import jeus.jms.common.util.MemoryBufferInputStream;
import jeus.jms.server.persistent.StorageCursor;

public class StoredPacketHandle {
	private int allocation;
	private ByteBuffer content;
	private ClientMessage message;
	private Reference reference;
	private StorageCursor cursor;

	public StoredPacketHandle(ByteBuffer content) {
		this.content = content;
		this.allocation = content.limit();
	}

	public StoredPacketHandle(ClientMessage message) {
		this.message = message;
	}

	public StoredPacketHandle(StorageCursor cursor) {
		this.cursor = cursor;
	}

	public int occupied() { return allocation; }

	public ByteBuffer getDirectContent() throws IOException {
		return new DirectReader().readDirectContent();
	}

	public ByteBuffer getBulkContent() throws IOException, SQLException {
		return new BulkReader().readBulkContent();
	}

	public BufferInputStream getStreamContent(int size)
	    throws IOException, SQLException {
		return new StreamReader().readStreamContent(size);
	}

	public ClientMessage getClientMessage(MetaHeader metaHeader)
	    throws IOException, SQLException {
		return new MessageReader().readClientMessage(metaHeader);
	}

	public synchronized void setStorageCursor(StorageCursor cursor) {
		this.cursor = cursor;
	}

	private synchronized StorageCursor getCursor() throws IOException {
		if (cursor == null) throw new IOException("packet is missing");
		return cursor;
	}

	private synchronized ByteBuffer update(ByteBuffer packet) {
		reference = new SoftReference(packet);
		// The buffer is kept only softly and the caller gets a duplicate, so moving its position
		// or limit leaves the cached buffer unchanged.
		return packet.duplicate();
	}

	public synchronized void softenReference(boolean close) {
		// When close is set, the body is not kept even softly, so the next read must serialize the
		// ClientMessage or go to the cursor.
		reference = (close) ? null : new SoftReference(content);
		content = null;
	}

	public synchronized void clear() {
		reference = null;
		content = null;
		message = null;
		allocation = 0;
	}

	private ByteBuffer readReferencedContent() {
		ByteBuffer buffer =
		    (content == null) ? getFromReference() : content;
		// Returns null when nothing is held or when the garbage collector has cleared the soft
		// reference.
		return (buffer != null) ? buffer.duplicate() : null;
	}

	private ByteBuffer getFromReference() {
		return (reference != null) ? (ByteBuffer) reference.get() : null;
	}

	private class DirectReader {
		ByteBuffer readDirectContent() throws IOException {
			ByteBuffer buffer = readReferencedContent();

			// This reader never touches the cursor, so a body held only in storage yields null
			// here. A ClientMessage that is still held is serialized and cached softly.
			if (buffer == null && message != null) {
				buffer =
				    MessageFactory.serializeForWrite(message, 256);
				return update(buffer);
			}
			return buffer;
		}
	}

	private class BulkReader extends DirectReader {
		ByteBuffer readBulkContent() throws IOException, SQLException {
			ByteBuffer buffer = super.readDirectContent();
			if (buffer != null) return buffer;

			buffer = getCursor().getBulkPacket();
			return update(buffer);
		}
	}

	private class StreamReader extends DirectReader {
		BufferInputStream readStreamContent(int size)
		    throws IOException, SQLException {

			ByteBuffer buffer = readReferencedContent();
			if (buffer != null) return new MemoryBufferInputStream(buffer);

			// Streams read from storage are not cached in this handle.
			return getCursor().getStreamPacket(size);
		}
	}

	private class MessageReader extends StreamReader {
		ClientMessage readClientMessage(MetaHeader metaHeader)
		    throws IOException, SQLException {

			// The first call builds the ClientMessage and keeps it. Later calls get a clone, with
			// the caller's meta header copied into it.
			if (message == null) {
				DataInput stream =
				    super.readStreamContent(256);
				return (message = ClientMessageFactory
				    .createUserMessage(metaHeader, stream));
			}

			ClientMessage clone = (ClientMessage) message.clone();
			clone.getMetaHeader().copyFrom(metaHeader);
			return clone;
		}
	}
}
