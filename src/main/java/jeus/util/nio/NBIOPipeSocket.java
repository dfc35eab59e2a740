/*
 * A pipe socket that creates its non-blocking input and output streams on first request, one of
 * each, under the socket's lock.
 */
package jeus.util.nio;

import java.io.IOException;

import jeus.util.net.PipeSocket;

/**
 * A pipe socket with non-blocking streams.
 */
public class NBIOPipeSocket extends PipeSocket implements NBIOStream {

	private NBIOInputStream nbioIn;
	private NBIOOutputStream nbioOut;

	public NBIOPipeSocket(String path, int port) throws IOException {
		super(path, port);
	}

	/**
	 * Takes over an accepted pipe socket.
	 */
	public NBIOPipeSocket(PipeSocket socket) {
		super(socket);
	}

	public synchronized NBIOInputStream getNBIOInputStream() throws IOException {
		if (nbioIn == null)
			nbioIn = new NBIOInputStream(this);
		return nbioIn;
	}

	public synchronized NBIOOutputStream getNBIOOutputStream() throws IOException {
		if (nbioOut == null)
			nbioOut = new NBIOOutputStream(this);
		return nbioOut;
	}

	/**
	 * The non-blocking streams are closed and cleared before the pipe socket, so a later getter
	 * call would build new streams.
	 */
	public synchronized void close() throws IOException {
		if (nbioIn != null) {
			nbioIn.close();
			nbioIn = null;
		}
		if (nbioOut != null) {
			nbioOut.close();
			nbioOut = null;
		}
		super.close();
	}
}
