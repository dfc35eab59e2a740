/*
 * Provides the general-purpose packet, whose body is a growable byte array with a write count and
 * a separate read cursor. Writers append ints, longs, length-prefixed strings and raw bytes at
 * wrcnt, doubling the array from 256 bytes when it needs room. Readers consume from rdcnt and
 * throw IllegalStateException when too few bytes remain. sendBody writes the header, the optional
 * name and wrcnt bytes starting at wrstart.
 */
package jeus.sessionmanager.distributed.network;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.net.helper.MsgSync;
import jeus.net.impl.SocketStream14;
import jeus.util.ErrorMsgManager;
import jeus.util.cnet.NetUtil;
import jeus.util.message.JeusMessage_Session3;

public final class SCSimplePacket extends SCPacket {

	private static final int MAX_CONTROL_BODY_LEN = 256;

	private byte[] body;

	private int wrcnt;

	/**
	 * The offset in body where sending starts; only setBody makes it nonzero.
	 */
	private int wrstart;

	/**
	 * The read cursor, advanced by each getBody call and independent of wrcnt.
	 */
	private int rdcnt;

	public SCSimplePacket() {
		super();
		wrstart = 0;
		wrcnt = 0;
		rdcnt = 0;
	}

	/**
	 * Copies the name and body out of the message. The body length is taken from the message
	 * length rather than from the header's body length field. A message with no bytes after the
	 * name yields a null body.
	 */
	SCSimplePacket(SCPacketHeader header, byte[] message) {
		super(header);

		if (message == null)
			this.body = null;

		byte[] nameBytes;
		int nameLen = header.getNameLen();
		if (nameLen > 0) {
			nameBytes = new byte[nameLen];
			System.arraycopy(message, 32, nameBytes, 0, nameLen);
			setNameBytes(nameBytes);
		} else {
			nameLen = 0;
		}

		int bodyLen = message.length - 32 - nameLen;
		if (bodyLen <= 0) {
			this.body = null;
		} else {
			byte[] body = new byte[bodyLen];
			System.arraycopy(message, 32 + nameLen, body, 0, bodyLen);
			this.body = body;
		}

		wrstart = 0;
		wrcnt = 0;
		rdcnt = 0;
	}

	/**
	 * Example: an empty body asked for 300 bytes gets 256 doubled to 512. A 512-byte body holding
	 * 500 bytes asked for 20 more grows to 1024, keeping the 500 written bytes.
	 */
	private void ensureCapacity(int cap) {
		int bodylength = (body == null ? 0 : body.length);

		if (bodylength == 0) {
			int len1 = MAX_CONTROL_BODY_LEN;
			int len2 = wrcnt + cap;

			while (len1 < len2) {
				len1 *= 2;
			}

			body = new byte[len1];
		} else if (wrcnt + cap > bodylength) {
			int len1 = bodylength;
			int len2 = wrcnt + cap;

			while (len1 < len2) {
				len1 *= 2;
			}

			byte[] tmp = new byte[len1];

			System.arraycopy(body, 0, tmp, 0, wrcnt);
			body = tmp;
		}
	}

	/**
	 * Measures the remaining bytes against the array length, not against wrcnt.
	 */
	private void ensurePosition(int len) {
		if (body != null && body.length - rdcnt >= len)
			return;

		throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37070, new String[] { String.valueOf(len), (body == null ? String.valueOf(0 - rdcnt) : String.valueOf(body.length - rdcnt)) }));
	}

	public void resetBody() {
		this.body = null;
		this.wrcnt = 0;
		this.rdcnt = 0;
		this.wrstart = 0;
	}

	/**
	 * Unlike SCBackupPacket, a null name is allowed and sent as a zero name length. The flag and
	 * error code go out exactly as they are set.
	 */
	void sendBody(SocketStream14 out, MsgSync reply) throws IOException {
		if (wrcnt < 0)
			throw new IOException("simple packet's body size is invalid. body size = " + wrcnt);

		byte[] smNameBytes = getNameBytes();
		int smNameLen;
		if (smNameBytes == null)
			smNameLen = 0;
		else
			smNameLen = smNameBytes.length;

		int totalSize = 32 + smNameLen + wrcnt;
		ByteBuffer buffer = null;

		if (reply == null) {
			buffer = out.getReplyByteBuffer(totalSize);
		} else {
			buffer = out.getReqeustByteBuffer(totalSize);
		}

		header.setMagic();
		header.setVersion(1);
		header.setNameLen(smNameLen);
		header.setBodyLength(wrcnt);

		buffer.put(header.getHeader(), 0, 32);
		if (smNameLen > 0)
			buffer.put(smNameBytes);

		if (wrcnt > 0)
			buffer.put(body, wrstart, wrcnt);

		if (reply == null) {
			out.writeReply(buffer);
		} else {
			out.write(buffer, reply);
		}

	}

	void addBodyInt(int value) {
		ensureCapacity(4);

		NetUtil.writeInt(body, wrcnt, value);
		wrcnt += 4;
	}

	void addBodyLong(long value) {
		ensureCapacity(8);

		NetUtil.writeLong(body, wrcnt, value);
		wrcnt += 8;
	}

	/**
	 * Writes a 4-byte length followed by the bytes in the default charset, the layout
	 * getBodyString reads back.
	 */
	public void addBodyString(String value) {
		byte[] value2 = value.getBytes();
		int len = value2.length;

		ensureCapacity(4 + len);

		NetUtil.writeInt(body, wrcnt, len);
		wrcnt += 4;
		System.arraycopy(value2, 0, body, wrcnt, len);
		wrcnt += len;
	}

	public void addBody(byte[] value) {
		ensureCapacity(value.length);
		System.arraycopy(value, 0, body, wrcnt, value.length);
		wrcnt += value.length;
	}

	/**
	 * Adopts the caller's array by reference, with no copy, and leaves the read cursor alone;
	 * sending uses bytes off through off + len.
	 */
	public void setBody(byte[] value, int off, int len) {
		this.body = value;
		this.wrcnt = len;
		this.wrstart = off;
	}

	int getBodyInt() {
		ensurePosition(4);

		int result = NetUtil.readInt(body, rdcnt);
		rdcnt += 4;
		return result;
	}

	long getBodyLong() {
		ensurePosition(8);

		long result = NetUtil.readLong(body, rdcnt);
		rdcnt += 8;
		return result;
	}

	/**
	 * Only the 4-byte length prefix is checked against the remaining bytes before reading.
	 */
	public String getBodyString() {
		ensurePosition(4);

		int len = NetUtil.readInt(body, rdcnt);
		rdcnt += 4;
		String result = new String(body, rdcnt, len);
		rdcnt += len;
		return result;
	}

	/**
	 * Asking for the whole body at cursor 0 returns the internal array itself. Example: with a
	 * 10-byte body, getBody(10) returns body, while getBody(4) returns a copy of bytes 0 to 3 and
	 * moves rdcnt to 4.
	 */
	byte[] getBody(int len) {
		ensurePosition(len);

		if (rdcnt == 0 && len == body.length) {
			rdcnt = body.length;
			return body;
		}

		byte[] result = new byte[len];
		System.arraycopy(body, rdcnt, result, 0, len);

		rdcnt += len;

		return result;
	}

	/**
	 * Returns the internal array, possibly null, and marks the body as fully read.
	 */
	public byte[] getBody() {
		rdcnt = (body == null ? 0 : body.length);
		return body;
	}
}
