/*
 * Writes bytes to a pipe socket's descriptor through a native call until each byte is sent. After
 * a negative count, every later write throws EOFException.
 */
package jeus.util.net;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to a unix pipe socket through the native library.
 */
class PipeOutputStream extends OutputStream {

	private final int fd;
	private boolean eof;

	private native int pipeWrite(byte b[], int off, int len, int fd) throws IOException;

	PipeOutputStream(int fd) throws IOException {
		this.fd = fd;
	}

	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte b[], int off, int len) throws IOException {
		if (eof)
			throw new EOFException("EOF on " + this);
		if (off < 0 || len < 0 || off + len > b.length)
			throw new IndexOutOfBoundsException();
		// pipeWrite may send fewer bytes than asked; with len 10 and n 4, the next pass starts at
		// off+4 with len 6.
		while (len > 0) {
			int n = pipeWrite(b, off, len, fd);
			if (n < 0) {
				eof = true;
				throw new EOFException("EOF on " + this);
			}
			off += n;
			len -= n;
		}
	}
}
