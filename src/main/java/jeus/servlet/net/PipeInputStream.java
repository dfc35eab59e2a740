package jeus.servlet.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads from a unix pipe socket through the native library, waiting at most the socket's timeout
 * (0 for no limit).
 */
class PipeInputStream extends InputStream {

	private final PipeSocketImpl impl;
	private boolean eof;

	private native int pipeRead(byte b[], int off, int len, int fd, int timeout) throws IOException;

	PipeInputStream(PipeSocketImpl impl) {
		this.impl = impl;
	}

	public int read() throws IOException {
		byte[] one = new byte[1];
		int n = read(one, 0, 1);
		return n <= 0 ? -1 : one[0] & 0xff;
	}

	public int read(byte b[], int off, int len) throws IOException {
		if (eof)
			return -1;
		if (len == 0)
			return 0;
		int n = pipeRead(b, off, len, impl.getFileDescriptor(), impl.getTimeout());
		if (n < 0) {
			eof = true;
			return -1;
		}
		return n;
	}
}
