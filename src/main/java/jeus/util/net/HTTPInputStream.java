package jeus.util.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * The body of an HTTP request (a protocol tunneled in a POST): the request line and headers are
 * skipped on the first read, and at most Content-Length bytes of the body are read when the
 * request gives one.
 */
public class HTTPInputStream extends InputStream {

	private final InputStream in;
	private boolean headerRead = false;
	private long remaining = -1;

	public HTTPInputStream(InputStream in) {
		this.in = in;
	}

	private void readHeader() throws IOException {
		if (headerRead)
			return;
		headerRead = true;
		StringBuilder line = new StringBuilder();
		while (true) {
			int c = in.read();
			if (c < 0)
				return;
			if (c == '\n') {
				String l = line.toString().trim();
				if (l.length() == 0)
					return;
				int colon = l.indexOf(':');
				if (colon > 0 && l.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
					try {
						remaining = Long.parseLong(l.substring(colon + 1).trim());
					} catch (NumberFormatException e) {
						remaining = -1;
					}
				}
				line.setLength(0);
			} else {
				line.append((char) c);
			}
		}
	}

	public int read() throws IOException {
		readHeader();
		if (remaining == 0)
			return -1;
		int c = in.read();
		if (c >= 0 && remaining > 0)
			remaining--;
		return c;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		readHeader();
		if (remaining == 0)
			return -1;
		if (remaining > 0 && len > remaining)
			len = (int) remaining;
		int n = in.read(b, off, len);
		if (n > 0 && remaining > 0)
			remaining -= n;
		return n;
	}

	public int available() throws IOException {
		readHeader();
		int a = in.available();
		return remaining >= 0 && a > remaining ? (int) remaining : a;
	}
}
