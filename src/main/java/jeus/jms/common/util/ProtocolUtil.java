package jeus.jms.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jeus.jms.client.message.ClientMessageFactory;
import jeus.jms.common.message.ClientMessage;
import jeus.jms.common.message.MetaHeader;

/**
 * Encodings shared by both ends of the wire and by the persistent stores. Every variable-length
 * value is written with a leading int length, and -1 stands for null, so a null reads back as
 * null. readX must always read exactly what writeX wrote.
 */
public final class ProtocolUtil {
	private static final String CHARSET = "UTF-8";

	private static final int NULL_LENGTH = -1;

	private ProtocolUtil() {
	}

	public static void writeString(String value, DataOutput out) throws IOException {
		if (value == null) {
			out.writeInt(NULL_LENGTH);
			return;
		}
		byte[] bytes = value.getBytes(CHARSET);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	public static String readString(DataInput in) throws IOException {
		int length = in.readInt();
		if (length == NULL_LENGTH)
			return null;
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return new String(bytes, CHARSET);
	}

	/**
	 * For texts of any length, such as the body of a text message.
	 */
	public static void writeStringLong(String value, DataOutput out) throws IOException {
		writeString(value, out);
	}

	public static String readStringLong(DataInput in) throws IOException {
		return readString(in);
	}

	/**
	 * The encoding of DataOutput.writeUTF (an unsigned short length, then modified UTF-8), for
	 * streams whose own writeUTF delegates here.
	 */
	public static void writeUTF(String value, DataOutput out) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(value.length() + 2);
		new DataOutputStream(bytes).writeUTF(value);
		out.write(bytes.toByteArray());
	}

	public static String readUTF(DataInput in) throws IOException {
		int length = in.readUnsignedShort();
		byte[] bytes = new byte[length + 2];
		bytes[0] = (byte) (length >>> 8);
		bytes[1] = (byte) length;
		in.readFully(bytes, 2, length);
		return new DataInputStream(new ByteArrayInputStream(bytes)).readUTF();
	}

	public static void writeBytes(byte[] value, DataOutput out) throws IOException {
		if (value == null) {
			out.writeInt(NULL_LENGTH);
			return;
		}
		writeBytes(value, 0, value.length, out);
	}

	public static void writeBytes(byte[] value, int offset, int length, DataOutput out) throws IOException {
		out.writeInt(length);
		out.write(value, offset, length);
	}

	public static byte[] readBytes(DataInput in) throws IOException {
		int length = in.readInt();
		if (length == NULL_LENGTH)
			return null;
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return bytes;
	}

	/**
	 * Java serialization of the object, written as a byte array.
	 */
	public static void writeObject(Object value, DataOutput out) throws IOException {
		if (value == null) {
			writeBytes(null, out);
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
		ObjectOutputStream oos = new ObjectOutputStream(bytes);
		oos.writeObject(value);
		oos.close();
		writeBytes(bytes.toByteArray(), out);
	}

	/**
	 * Classes are resolved by the thread's context class loader first, so application classes of
	 * an object message are found.
	 */
	public static Object readObject(DataInput in) throws IOException {
		byte[] bytes = readBytes(in);
		if (bytes == null)
			return null;
		ObjectInputStream ois = new ContextObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return ois.readObject();
		} catch (ClassNotFoundException e) {
			IOException ioe = new IOException("class not found: " + e.getMessage());
			ioe.initCause(e);
			throw ioe;
		} finally {
			ois.close();
		}
	}

	public static void writeStringList(List values, DataOutput out) throws IOException {
		if (values == null) {
			out.writeInt(NULL_LENGTH);
			return;
		}
		out.writeInt(values.size());
		for (Iterator it = values.iterator(); it.hasNext();)
			writeString((String) it.next(), out);
	}

	public static List readStringList(DataInput in) throws IOException {
		int size = in.readInt();
		if (size == NULL_LENGTH)
			return null;
		List values = new ArrayList(size);
		for (int i = 0; i < size; i++)
			values.add(readString(in));
		return values;
	}

	public static void writeXidArray(XidWrapper[] xids, DataOutput out) throws IOException {
		if (xids == null) {
			out.writeInt(NULL_LENGTH);
			return;
		}
		out.writeInt(xids.length);
		for (int i = 0; i < xids.length; i++)
			xids[i].writeExternal(out);
	}

	public static XidWrapper[] readXidArray(DataInput in) throws IOException {
		int size = in.readInt();
		if (size == NULL_LENGTH)
			return null;
		XidWrapper[] xids = new XidWrapper[size];
		for (int i = 0; i < size; i++)
			xids[i] = new XidWrapper(in);
		return xids;
	}

	/**
	 * Each client message goes with its meta header, so the reader can build the message of the
	 * right type.
	 */
	public static void writeMessageImplList(List messages, DataOutput out) throws IOException {
		if (messages == null) {
			out.writeInt(NULL_LENGTH);
			return;
		}
		out.writeInt(messages.size());
		for (Iterator it = messages.iterator(); it.hasNext();) {
			ClientMessage message = (ClientMessage) it.next();
			message.getMetaHeader().writeExternal(out);
			message.writeExternal(out);
		}
	}

	public static List readMessageImplList(DataInput in) throws IOException {
		int size = in.readInt();
		if (size == NULL_LENGTH)
			return null;
		List messages = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			MetaHeader metaHeader = new MetaHeader(in);
			messages.add(ClientMessageFactory.createUserMessage(metaHeader, in));
		}
		return messages;
	}

	private static class ContextObjectInputStream extends ObjectInputStream {
		ContextObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader != null) {
				try {
					return Class.forName(desc.getName(), false, loader);
				} catch (ClassNotFoundException e) {
					// fall back to the default resolution
				}
			}
			return super.resolveClass(desc);
		}
	}
}
