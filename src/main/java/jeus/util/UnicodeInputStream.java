/*
 * Wraps the source in a four-byte PushbackInputStream. The first read or getEncoding runs check
 * once, which reads up to four bytes, picks the encoding from them, and pushes back every byte
 * after the mark so the reader sees only the text.
 */
package jeus.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads past the byte order mark of a UTF text, and tells the encoding that the mark names (the
 * default encoding given when there is none).
 */
public class UnicodeInputStream extends InputStream {
	private final PushbackInputStream in;
	private final String defaultEncoding;
	private String encoding;
	private boolean checked;

	public UnicodeInputStream(InputStream in, String defaultEncoding) {
		this.in = new PushbackInputStream(in, 4);
		this.defaultEncoding = defaultEncoding;
	}

	public String getEncoding() throws IOException {
		check();
		return encoding;
	}

	private void check() throws IOException {
		if (checked)
			return;
		checked = true;
		byte[] b = new byte[4];
		int n = in.read(b, 0, 4);
		int bom;
		// The UTF-32 marks are tested first because the UTF-32LE mark starts with the UTF-16LE
		// one.
		if (n >= 4 && b[0] == 0 && b[1] == 0 && (b[2] & 0xff) == 0xfe && (b[3] & 0xff) == 0xff) {
			encoding = "UTF-32BE";
			bom = 4;
		} else if (n >= 4 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xfe && b[2] == 0 && b[3] == 0) {
			encoding = "UTF-32LE";
			bom = 4;
		} else if (n >= 3 && (b[0] & 0xff) == 0xef && (b[1] & 0xff) == 0xbb && (b[2] & 0xff) == 0xbf) {
			encoding = "UTF-8";
			bom = 3;
		} else if (n >= 2 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff) {
			encoding = "UTF-16BE";
			bom = 2;
		} else if (n >= 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xfe) {
			encoding = "UTF-16LE";
			bom = 2;
		} else {
			encoding = defaultEncoding;
			bom = 0;
		}
		// Example: the bytes FF FE 41 00 miss the UTF-32LE test and match UTF-16LE with bom 2, so
		// 41 00 are pushed back; at end of stream n is -1 and nothing is pushed back.
		if (n > bom)
			in.unread(b, bom, n - bom);
	}

	public int read() throws IOException {
		check();
		return in.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		check();
		return in.read(b, off, len);
	}

	public void close() throws IOException {
		in.close();
	}
}
