/*
 * Assembles one framed message at a time from a non-blocking socket stream, across as many
 * readData calls as the bytes need. The header's first seven bytes must equal
 * SocketDispatcher.MAGIC. Byte 7 is the opcode, and bytes 8–9 give the body length as two hex
 * digits. reset readies the buffer for the next frame. setTransceiver parses a body holding a pid
 * and creates the SocketTransceiver that sendSocket needs.
 */
package jeus.util.net;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

import jeus.util.ErrorMsgManager;
import jeus.util.cnet.NetUtil;
import jeus.util.nio.NBIOInputStream;
import jeus.util.nio.NBIOStream;

final class NBBuffer {
	private long start;
	private Socket socket;
	private NBIOInputStream in;

	private byte[] hdrbuf = new byte[SocketDispatcher.HEADER_LENGTH];
	private byte[] bodybuf;

	private int count;
	private int bodylen;
	private int opcode;

	private SocketTransceiver strans;

	private boolean destroyed,
					persistent;

	NBBuffer(Socket socket) throws IOException {
		// The age checked by isTimedout counts from construction; reset does not restart it.
		start = System.currentTimeMillis();
		this.socket = socket;
		this.persistent = false;
		this.in = ((NBIOStream)socket).getNBIOInputStream();
		this.destroyed = false;
		reset();
	}

	void setTransceiver() throws IOException {
		if (strans == null) {
			synchronized (this) {
				// Checked again under the lock so two threads cannot each build a transceiver. The
				// body must be a decimal pid: "4711" gives 4711, while a null or non-numeric body
				// becomes an IOException.
				if (strans == null) {
					int pid = -1;
					String pids = getBodyString();
					try {
						pid = Integer.parseInt(pids);
					} catch (Exception ex) {
						throw new IOException("invalid pid : " + pids);
					}
					strans = new SocketTransceiver(socket, pid);
				}
			}
		}
	}

	void sendSocket(Socket sock, int dstport) throws IOException {
		// Locks the socket so that two transfers over the same connection do not interleave.
		synchronized (this.socket) {
			if (strans == null)
				throw new IOException("strans is null");
			strans.sendSocket(sock, dstport);
		}
	}

	Socket getSocket() {
		return socket;
	}

	void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	boolean isTimedout(long curTime) {
		return (!this.persistent && (curTime - start >= SocketDispatcher.TIMEOUT));
	}

	boolean isReady() {
		return bodylen > 0 && count == SocketDispatcher.HEADER_LENGTH+bodylen;
	}

	private void checkMagic(byte[] buf) throws IOException {
		for (int i = 0; i < 7; i++) {
			if (SocketDispatcher.MAGIC[i] != buf[i]) {
				throw new IOException(ErrorMsgManager.getLocalizedString(15022, new String(buf, 0, 7)));
			}
		}
	}

	private int getBodyLength(byte[] buf) throws IOException {
		// Two hex digits cap a body at 255 bytes; for example, "1F" gives 31.
		String s = new String(buf, 8, 2);
		try {
			return Integer.parseInt(s, 16);
		} catch (Exception ex) {
			throw new IOException(ErrorMsgManager.getLocalizedString(15023, s));
		}
	}

	boolean readData() throws IOException {
		if (isReady()) return true;
		int n ;

		// Each call makes at most one nbRead per part, and a read may return fewer bytes than
		// asked. count holds the total of header and body bytes read so far.
		if (count < SocketDispatcher.HEADER_LENGTH) {
			n = in.nbRead(hdrbuf, count, SocketDispatcher.HEADER_LENGTH-count);
			if (n < 0) throw new EOFException("current count = "+count);
			count += n;
		}

		// The bodylen == 0 test parses the header only once per frame. A length field of 00 keeps
		// bodylen at 0, so isReady stays false for that frame.
		if (count == SocketDispatcher.HEADER_LENGTH && bodylen == 0) {
			checkMagic(hdrbuf);
			bodylen = getBodyLength(hdrbuf);
			opcode = hdrbuf[7];
			bodybuf = new byte[bodylen];
		}

		if (bodylen > 0) {
			// The body offset is count minus the header length: with an H-byte header and count
			// H+4, the next byte lands in bodybuf[4].
			n = in.nbRead(bodybuf, count-SocketDispatcher.HEADER_LENGTH, SocketDispatcher.HEADER_LENGTH+bodylen-count);
			if (n < 0) throw new EOFException("current count = "+count);
			count += n;
		}
		return isReady();
	}

	void reset() {
		// bodybuf is kept, so getBodyString still returns the last body until the next header
		// replaces it.
		count = 0;
		bodylen = 0;
		opcode = 0;
	}

	int getOpcode() {
		return opcode;
	}

	String getBodyString() {
		if (bodybuf == null) return null;
		return new String(bodybuf);
	}

	int getBodyInt() {
		return NetUtil.readInt(bodybuf, 0);
	}

	void destroy() {
		if (!destroyed) {
			destroyed = true;
			try {
				this.socket.close();
			} catch (IOException ioe) {
			}
		}
	}
}
