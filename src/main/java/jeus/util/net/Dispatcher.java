package jeus.util.net;

import java.io.IOException;
import java.net.Socket;

/**
 * Hands a socket that came in on the base port to the VirtualListener it asked for; a dispatcher
 * dropped from the queue of a failing socket dispatcher is aborted, which closes its socket.
 */
public class Dispatcher implements Runnable {

	private final VirtualListener listener;
	private final Socket socket;

	public Dispatcher(VirtualListener listener, Socket socket) {
		this.listener = listener;
		this.socket = socket;
	}

	public void run() {
		try {
			listener.onSocket(socket);
		} catch (IOException e) {
			abort();
		}
	}

	public void abort() {
		try {
			socket.close();
		} catch (IOException ignore) {
		}
	}
}
