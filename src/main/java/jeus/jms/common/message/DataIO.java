/*
 * Wraps one stream direction for the JMS wire format. The input constructor serves the get methods
 * and the output constructor serves the write methods, so each instance only reads or only writes.
 * Primitives pass straight through to the data streams. Byte arrays, strings and objects carry a
 * leading marker byte so that null survives the trip. writeObject serializes a value and hands the
 * bytes to writeBytes, and getObject mirrors this through getBytes, so a reader must consume
 * fields in exactly the writer's order.
 */
package jeus.jms.common.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.jms.JMSException;

import jeus.jms.common.util.ThreadPool;
import jeus.util.ErrorMsgManager;
import jeus.util.Logger;
import jeus.util.Serializer;

public class DataIO {
	private DataInputStream dis = null;
	private DataOutputStream dos = null;
	/**
	 * Chunk size in bytes for writeBytes, read once at class load with 4096 as the fallback; -1
	 * selects the single-block format (marker 1) instead of the chunked one (marker 2).
	 */
	public static final int SplitSize = ThreadPool.getIntParamValue(
			"jeus.jms.net.SplitSize", 4096);

	public DataIO(InputStream is) {
		dis = new DataInputStream(is);
	}

	public DataIO(OutputStream out) {
		dos = new DataOutputStream(out);
	}

	/**
	 * Closes only the stream this instance was built with, and reports an IOException as a
	 * JMSException with a localized message.
	 */
	public void close() throws JMSException {
		try {
			if (dis != null)
				dis.close();
			if (dos != null)
				dos.close();
		} catch (IOException ex) {
			throw new JMSException(ErrorMsgManager
					.getLocalizedString(4441));
		}
	}

	public void flush() throws JMSException {
		try {
			dos.flush();
		} catch (IOException ex) {
			throw new JMSException(ErrorMsgManager
					.getLocalizedString(4442));
		}
	}

	public int getInt() throws IOException {
		int no = dis.readInt();
		return no;
	}

	public long getLong() throws IOException {
		return dis.readLong();
	}

	public byte getByte() throws IOException {
		return dis.readByte();
	}

	public boolean getBoolean() throws IOException {
		return dis.readBoolean();
	}

	public char getChar() throws IOException {
		return dis.readChar();
	}

	public double getDouble() throws IOException {
		return dis.readDouble();
	}

	public float getFloat() throws IOException {
		return dis.readFloat();
	}

	public short getShort() throws IOException {
		return dis.readShort();
	}

	public byte[] getBytes() throws IOException {
		// 0 = null, 1 = single block, otherwise written in chunks
		int version = dis.readByte();

		if (version == 0) {
			return null;
		}

		if (version == 1) {
			// Single-block format: an int length, then that many bytes. The loop repeats because
			// one read may return fewer bytes than asked, and -1 becomes EOFException.
			int len = dis.readInt();
			if (len > 0) {
				byte[] buffer = new byte[len];
				int count;
				int n = 0;
				while (n < len) {
					count = dis.read(buffer, n, len - n);
					if (count < 0)
						throw new EOFException();
					n += count;
				}
				return buffer;
			} else if (len == 0) {
				return ((new byte[0]));
			} else {
				throw new IndexOutOfBoundsException();
			}
		} else {
			// Chunked format: total length, chunk count, then for each chunk its own int length
			// and bytes, copied into one buffer at the running offset totalReadAmount.
			int len = dis.readInt();
			int iterCount = dis.readInt();

			if (len > 0) {
				byte[] buffer = new byte[len];
				int totalReadAmount = 0;

				for (int i = 0; i < iterCount; i++) {
					int currentLen = dis.readInt();
					int n = 0;
					int count;

					while (n < currentLen) {
						count = 0;
						try {
							int avail = len - (totalReadAmount + n);
							// Each read asks for at most 40 bytes of the current chunk, so a
							// 4096-byte chunk needs at least 103 read calls.
							int tmpLength = ((currentLen - n) > 40) ? 40
									: (currentLen - n);

							count = dis.read(buffer, (totalReadAmount + n),
									tmpLength);
						} catch (ArrayIndexOutOfBoundsException aobe) {
							// ArrayIndexOutOfBoundsException is a subclass of
							// IndexOutOfBoundsException, so it must be caught first. Both are
							// logged with the sizes and offsets, then rethrown unchanged.
							Logger
									.directLog(new StringBuffer()
											.append(
													"[DataIO] ArrayIndexOutOfBoundsException len:")
											.append(len).append(
													", totalReadAmount:")
											.append(totalReadAmount).append(
													", currentLen:").append(
													currentLen).append(", n :")
											.append(n).append(", count:")
											.append(count).toString());

							throw aobe;
						} catch (IndexOutOfBoundsException ex) {
							Logger
									.directLog(new StringBuffer()
											.append(
													"[DataIO] IndexOutOfBoundsException len:")
											.append(len).append(
													", totalReadAmount:")
											.append(totalReadAmount).append(
													", currentLen:").append(
													currentLen).append(", n :")
											.append(n).append(", count:")
											.append(count).toString());

							throw ex;
						}

						if (count < 0)
							throw new EOFException();
						n += count;
					}

					totalReadAmount += currentLen;
				}

				return buffer;
			} else if (len == 0) {
				return ((new byte[0]));
			} else {
				throw new IndexOutOfBoundsException();
			}
		}
	}

	/**
	 * The text follows in modified UTF-8 only when the char count is non-zero, so an empty string
	 * costs just the marker and the int.
	 */
	public String getString() throws IOException {
		if (dis.readByte() == 0)
			return null;

		int len = dis.readInt();
		if (len != 0) {
			String tmpStr = dis.readUTF();
			return tmpStr;
		} else {
			return new String("");
		}
	}

	/**
	 * A non-null object carries two markers: this method's byte, then the one inside the getBytes
	 * block. A deserialization failure is rethrown as IOException with the original cause.
	 */
	public Object getObject() throws IOException {
		Object obj = null;
		Serializer serObj = null;
		byte buffer[] = null;

		if (dis.readByte() == 0) {
			return null;
		}

		// EOFException에 대한 처리로 IOException 을 발생시킴
		buffer = getBytes();
		serObj = new Serializer();
		try {
			obj = serObj.deserialize(buffer);
		} catch (Exception ex) {
			ex.printStackTrace();
			IOException ioe = new IOException(ex.toString());
			ioe.initCause(ex);
			throw ioe;
		}
		return obj;
	}

	public void writeByte(byte b) throws IOException {
		dos.writeByte(b);
	}

	public void writeInt(int value) throws IOException {
		dos.writeInt(value);
	}

	public void writeLong(long value) throws IOException {
		dos.writeLong(value);
	}

	public void writeBoolean(boolean value) throws IOException {
		dos.writeBoolean(value);
	}

	public void writeDouble(double value) throws IOException {
		dos.writeDouble(value);
	}

	public void writeFloat(float value) throws IOException {
		dos.writeFloat(value);
	}

	public void writeChar(char value) throws IOException {
		dos.writeChar(value);
	}

	public void writeShort(short value) throws IOException {
		dos.writeShort(value);
	}

	/**
	 * Synchronized on this instance, so concurrent writeBytes calls cannot interleave their
	 * chunks. It flushes after the header and after each chunk.
	 */
	public synchronized void writeBytes(byte value[]) throws IOException {
		if (value == null) {
			dos.writeByte(0);
			dos.flush();
			return;
		}

		if (SplitSize == -1) {
			dos.writeByte(1);
		} else {
			dos.writeByte(2);
		}

		if (SplitSize == -1) {
			int len = value.length;
			dos.writeInt(len);

			if (len != 0) {
				dos.write(value, 0, len);
			}

			dos.flush();
		} else {
			int len = value.length;
			// Chunk count rounds up: 10000 bytes with SplitSize 4096 gives 2 full chunks plus one
			// of 1808 bytes. An empty array writes a count of 0 and no chunks.
			int iterCount = len / SplitSize;
			if ((len % SplitSize) != 0)
				iterCount++;

			dos.writeInt(len);
			dos.writeInt(iterCount);

			dos.flush();

			if (len > 0) {
				int howMuchWriteInTotal = 0;

				for (int i = 0; i < iterCount; i++) {
					int _currentSize = (len > SplitSize) ? SplitSize : len;
					dos.writeInt(_currentSize);
					dos.write(value, howMuchWriteInTotal, _currentSize);
					dos.flush();

					len -= _currentSize;
					howMuchWriteInTotal += _currentSize;
				}
			}
		}
	}

	/**
	 * The int written is the char count, which the reader only uses to tell empty from non-empty.
	 * writeUTF throws UTFDataFormatException when the encoded text exceeds 65535 bytes.
	 */
	public void writeString(String value) throws IOException {
		if (value == null) {
			dos.writeByte(0);
			dos.flush();
			return;
		}

		dos.writeByte(1);
		int len = value.length();
		dos.writeInt(len);
		if (len != 0) {
			dos.writeUTF(value);
		}
		dos.flush();
	}

	/**
	 * If serialization fails, the JMSException is thrown after the marker byte 1 has already been
	 * written.
	 */
	public void writeObject(Object value) throws JMSException, IOException {
		byte buf[] = null;
		Serializer obj = null;

		if (value == null) {
			dos.writeByte(0);
			dos.flush();
			return;
		}

		dos.writeByte(1);

		obj = new Serializer();
		try {
			buf = obj.serialize(value);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new JMSException(ErrorMsgManager
					.getLocalizedString(4440));
		}
		writeBytes(buf);
	}
}
