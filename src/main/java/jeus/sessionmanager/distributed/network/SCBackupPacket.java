/*
 * Builds one outgoing packet that carries many serialized sessions in a single backup message. The
 * constructor takes the byte array and byte count from a SessionByteArrayOutputStream and sets the
 * backup opcode 259. sendBody writes the 32-byte header, the manager name and then the counted
 * body bytes into one buffer. It uses the reply path when no MsgSync is given. The body writers do
 * nothing and every body reader throws IllegalStateException, so the content is fixed at
 * construction.
 */
package jeus.sessionmanager.distributed.network;

import java.io.IOException;
import java.nio.ByteBuffer;

import jeus.net.helper.MsgSync;
import jeus.net.impl.SocketStream14;
import jeus.sessionmanager.util.SessionByteArrayOutputStream;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Session3;

/*
 * For sending multiple sessions in one backup message
 */
public final class SCBackupPacket extends SCPacket {
	private byte[] body;

	private int wrcnt;

	private int sessionCount;

	public SCBackupPacket(int sessionCount, SessionByteArrayOutputStream sbaos) {
		super();			
		resetBody();
		this.sessionCount = sessionCount;
		
		// Only the first wrcnt bytes of this array are sent; the array's own length is never used.
		this.body =  sbaos.getByteArray(); 
		this.wrcnt = sbaos.getCount(); 
		
		header.setOpcode(259);
	}

	public void resetBody() {
		body = null;
		wrcnt = 0;
		sessionCount = 0;
	}

	/**
	 * Unlike SCSimplePacket, a missing name throws here, because the receiving MessageHandler
	 * finds the manager by that name.
	 */
	void sendBody(SocketStream14 out, MsgSync reply) throws IOException {
		if (wrcnt < 0)
			throw new IOException("backup packet's body size is invalid. body size = " + wrcnt);

		byte[] smNameBytes = getNameBytes();
		if (smNameBytes == null)
			throw new IOException("backup packet's smName is null");

		// Example: a 7-byte name and 1000 body bytes need a buffer of 32 + 7 + 1000 = 1039 bytes.
		int totalSize = 32 + smNameBytes.length + wrcnt;
		ByteBuffer buffer = null;

		if (reply == null) {
			buffer = out.getReplyByteBuffer(totalSize);
		} else {
			buffer = out.getReqeustByteBuffer(totalSize);
		}

		header.setMagic();
		header.setVersion(1);
		// The session count travels in the flag field. setFlag ORs it into the current flag, so
		// the sent value equals the count only if the flag was zero before.
		header.setFlag(sessionCount);
		header.setNameLen(smNameBytes.length);
		header.setBodyLength(wrcnt);

		buffer.put(header.getHeader(), 0, 32);
		buffer.put(smNameBytes);

		if (wrcnt > 0)
			buffer.put(body, 0, wrcnt);

		if (reply == null) {
			out.writeReply(buffer);
		} else {
			out.write(buffer, reply);
		}
	}

	/**
	 * The body writers are no-ops; the body comes only from the constructor.
	 */
	void addBodyInt(int value) {
	}

	void addBodyLong(long value) {
	}

	public void addBodyString(String value) {
	}

	public void addBody(byte[] value) {
	}

	public void setBody(byte[] value, int off, int len) {
	}

	/**
	 * The readers throw because SCPacket.recv always builds an SCSimplePacket, so a backup packet
	 * is never read back.
	 */
	int getBodyInt() {
		throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37024));
	}

	long getBodyLong() {
		throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37024));
	}

	public String getBodyString() {
		throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37024));
	}

	byte[] getBody(int len) {
		throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37024));
	}

	public byte[] getBody() {
		throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37024));
	}
}
