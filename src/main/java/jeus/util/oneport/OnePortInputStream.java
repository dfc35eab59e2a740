package jeus.util.oneport;

import java.io.IOException;
import java.io.InputStream;

/**
 * The input of a connection whose first bytes are being looked at: the bytes read are kept, and
 * after rewind (or handOver) they are read again before the rest of the stream.
 */
public class OnePortInputStream extends InputStream {

	private final InputStream in;
	private byte[] kept = new byte[64];
	private int count = 0;
	private int pos = 0;
	private boolean keeping = true;

	public OnePortInputStream(InputStream in) {
		this.in = in;
	}

	public int read() throws IOException {
		if (pos < count)
			return kept[pos++] & 0xff;
		int b = in.read();
		if (b >= 0 && keeping) {
			if (count == kept.length) {
				byte[] bigger = new byte[kept.length * 2];
				System.arraycopy(kept, 0, bigger, 0, count);
				kept = bigger;
			}
			kept[count++] = (byte) b;
			pos++;
		}
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		if (pos < count) {
			int n = Math.min(len, count - pos);
			System.arraycopy(kept, pos, b, off, n);
			pos += n;
			return n;
		}
		int c = read();
		if (c < 0)
			return -1;
		b[off] = (byte) c;
		return 1;
	}

	public int available() throws IOException {
		return (count - pos) + in.available();
	}

	/**
	 * Reads the kept bytes again from the first.
	 */
	public void rewind() {
		pos = 0;
	}

	/**
	 * Reads the kept bytes again once and then the rest of the stream, without keeping more; the
	 * stream goes so to the protocol that takes the connection.
	 */
	public void handOver() {
		pos = 0;
		keeping = false;
	}

	/**
	 * The bytes kept since the connection came in.
	 */
	public int getReadCount() {
		return count;
	}

	public void close() throws IOException {
		in.close();
	}
}
