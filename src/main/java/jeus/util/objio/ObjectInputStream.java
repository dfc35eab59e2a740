package jeus.util.objio;

import java.io.IOException;
import java.io.InputStream;

import jeus.util.ObjectInputStreamWithLoader;

/**
 * The reader of jeus.util.objio.ObjectOutputStream: it can be used again on other streams
 * (replace, then resetForFirst, which reads the stream header). Classes are loaded with the
 * context class loader of the reading thread.
 */
public class ObjectInputStream extends InputStream {
	private InputStream in;
	private java.io.ObjectInputStream ois;

	/** With readHeader the stream header is read at once; otherwise at resetForFirst. */
	public ObjectInputStream(InputStream in, boolean readHeader) throws IOException {
		this.in = in;
		if (readHeader)
			resetForFirst();
	}

	public ObjectInputStream(InputStream in) throws IOException {
		this(in, true);
	}

	/** Reads from in from now on; resetForFirst must follow before the next object. */
	public void replace(InputStream in) {
		this.in = in;
		this.ois = null;
	}

	/** Starts reading a new stream: its header, and an empty handle table. */
	public void resetForFirst() throws IOException {
		ois = new ObjectInputStreamWithLoader(in, Thread.currentThread().getContextClassLoader());
	}

	public Object readObject() throws IOException, ClassNotFoundException {
		if (ois == null)
			resetForFirst();
		return ois.readObject();
	}

	public int read() throws IOException {
		return ois == null ? in.read() : ois.read();
	}

	public void close() throws IOException {
		if (ois != null)
			ois.close();
		else
			in.close();
	}
}
