package jeus.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A writer of the platform encoding with a character buffer of a given size: the stream is
 * written only when the buffer fills, on flush and on close.
 */
public class JeusOutputStreamWriter extends Writer {
	private final Writer out;
	private final char[] buf;
	private int count;

	public JeusOutputStreamWriter(OutputStream out, int bufSize) {
		this.out = new OutputStreamWriter(out);
		this.buf = new char[Math.max(1, bufSize)];
	}

	public synchronized void write(char[] cbuf, int off, int len) throws IOException {
		if (len >= buf.length) {
			flushBuffer();
			out.write(cbuf, off, len);
			return;
		}
		if (len > buf.length - count)
			flushBuffer();
		System.arraycopy(cbuf, off, buf, count, len);
		count += len;
	}

	private void flushBuffer() throws IOException {
		if (count > 0) {
			out.write(buf, 0, count);
			count = 0;
		}
	}

	public synchronized void flush() throws IOException {
		flushBuffer();
		out.flush();
	}

	public synchronized void close() throws IOException {
		flush();
		out.close();
	}
}
