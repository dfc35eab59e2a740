package jeus.util.objio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An object output that can be used again and again on other streams (replace, then
 * resetForFirst, which starts a new stream with its header). Each top-level object is written
 * with a fresh handle table (a reset before it), so the bytes of one object, less the 4-byte stream
 * header, can be copied into another stream with write and still be read there.
 */
public class ObjectOutputStream extends OutputStream {
	private OutputStream out;
	private java.io.ObjectOutputStream oos;

	/** With writeHeader the stream header is written at once; otherwise at resetForFirst. */
	public ObjectOutputStream(OutputStream out, boolean writeHeader) throws IOException {
		this.out = out;
		if (writeHeader)
			resetForFirst();
	}

	public ObjectOutputStream(OutputStream out) throws IOException {
		this(out, true);
	}

	/** Writes to out from now on; resetForFirst must follow before the next object. */
	public void replace(OutputStream out) {
		this.out = out;
		this.oos = null;
	}

	/** Starts a new stream on the current output: the header, and an empty handle table. */
	public void resetForFirst() throws IOException {
		oos = new java.io.ObjectOutputStream(out);
	}

	private java.io.ObjectOutputStream stream() throws IOException {
		if (oos == null)
			resetForFirst();
		return oos;
	}

	public void writeObject(Object obj) throws IOException {
		java.io.ObjectOutputStream s = stream();
		s.reset();
		s.writeObject(obj);
	}

	/** Writes the bytes as they are (say, a serialized object without its stream header). */
	public void write(byte[] b, int off, int len) throws IOException {
		stream().flush();
		out.write(b, off, len);
	}

	public void write(int b) throws IOException {
		stream().flush();
		out.write(b);
	}

	public void flush() throws IOException {
		if (oos != null)
			oos.flush();
		out.flush();
	}

	public void close() throws IOException {
		if (oos != null)
			oos.close();
		else
			out.close();
	}
}
