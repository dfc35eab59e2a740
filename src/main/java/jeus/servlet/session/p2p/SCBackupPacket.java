/*
 * Carries a batch of serialized sessions for BACKUP_SESSION. The body is the byte array and count
 * taken from a JSVByteArrayOutputStream, and the session count travels in the header flag. The
 * body is send-only: the add and set methods do nothing, and the getters throw
 * IllegalStateException.
 */
package jeus.servlet.session.p2p;

import java.io.IOException;
import java.io.OutputStream;

import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.util.ErrorMsgManager;

public final class SCBackupPacket extends SCPacket {
	private final static int MAX_BODY_SIZE = 1048576;
	private byte[] body;
	private int wrcnt;
	private int sessionCount;

	public SCBackupPacket(int sessionCount, JSVByteArrayOutputStream jbaos) {
		super();
		// The fields are cleared first and then filled from the arguments, so a count of zero
		// leaves no body to write.
		resetBody();
		this.sessionCount = sessionCount;
		this.body = jbaos.getByteArray();
		this.wrcnt = jbaos.getCount();

		header.setOpcode(SCConstants.BACKUP_SESSION);
	}

	void resetBody() {
		body = null;
		wrcnt = 0;
		this.sessionCount = 0;
	}

	void sendBody(OutputStream out) throws IOException {
		// The flag and body length are written into the header just before it is sent.
		// handleBackupSession on the receiving side reads the session count from that flag.
		header.setFlag(sessionCount);
		header.setBodyLength(wrcnt);
		header.send(out);
		if (wrcnt > 0) {
			out.write(body, 0, wrcnt);
		}
	}

	void addBodyInt(int value) {
		// not allowed
	}

	void addBodyLong(long value) {
		// not allowed
	}

	void addBodyString(String value) {
		// not allowed
	}

	public void addBody(byte[] value) {
		// not allowed
	}

	public void setBody(byte[] value, int off, int len) {
		// not allowed
	}

	int getBodyInt() {
		throw new IllegalStateException(ErrorMsgManager.getLocalizedString(2924));
	}

	long getBodyLong() {
		throw new IllegalStateException(ErrorMsgManager.getLocalizedString(2924));
	}

	String getBodyString() {
		throw new IllegalStateException(ErrorMsgManager.getLocalizedString(2924));
	}

	byte[] getBody(int len) {
		throw new IllegalStateException(ErrorMsgManager.getLocalizedString(2924));
	}

	public byte[] getBody() {
		throw new IllegalStateException(ErrorMsgManager.getLocalizedString(2924));
	}
}
