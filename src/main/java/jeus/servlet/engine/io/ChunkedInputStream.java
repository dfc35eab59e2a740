package jeus.servlet.engine.io;

import java.io.IOException;
import java.io.InputStream;

import jeus.servlet.engine.ServletInputStreamImpl;

/**
 * Reads a request body sent with "Transfer-Encoding: chunked": each chunk is a hexadecimal size
 * line followed by that many bytes; a chunk of size 0 ends the body, after optional trailer
 * lines. The reader sees only the data bytes.
 */
public class ChunkedInputStream extends ServletInputStreamImpl {
	private int chunkLeft = 0;
	private boolean eof = false;

	public ChunkedInputStream(InputStream is) {
		super(is);
	}

	public int read() throws IOException {
		if (!fill())
			return -1;
		int b = getInputStream().read();
		if (b < 0)
			throw new IOException("unexpected end of chunked body");
		chunkLeft--;
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		if (!fill())
			return -1;
		int n = getInputStream().read(b, off, Math.min(len, chunkLeft));
		if (n < 0)
			throw new IOException("unexpected end of chunked body");
		chunkLeft -= n;
		return n;
	}

	public int getRemainedLength() {
		return eof ? 0 : chunkLeft;
	}

	/** Moves to the next chunk when the current one is used up; false at the end of the body. */
	private boolean fill() throws IOException {
		if (eof)
			return false;
		if (chunkLeft > 0)
			return true;
		String line = readAsciiLine();
		// the CRLF after the previous chunk's data
		if (line != null && line.length() == 0)
			line = readAsciiLine();
		if (line == null)
			throw new IOException("unexpected end of chunked body");
		int semi = line.indexOf(';');
		if (semi >= 0)
			line = line.substring(0, semi);
		try {
			chunkLeft = Integer.parseInt(line.trim(), 16);
			if (chunkLeft < 0)
				throw new NumberFormatException();
		} catch (NumberFormatException e) {
			throw new IOException("bad chunk size : " + line);
		}
		if (chunkLeft == 0) {
			// trailers up to the empty line
			String trailer;
			while ((trailer = readAsciiLine()) != null && trailer.length() > 0)
				;
			eof = true;
			return false;
		}
		return true;
	}

	private String readAsciiLine() throws IOException {
		StringBuffer sb = new StringBuffer();
		int c;
		while ((c = getInputStream().read()) >= 0) {
			if (c == '\n') {
				int len = sb.length();
				if (len > 0 && sb.charAt(len - 1) == '\r')
					sb.setLength(len - 1);
				return sb.toString();
			}
			sb.append((char) c);
		}
		return sb.length() == 0 ? null : sb.toString();
	}
}
