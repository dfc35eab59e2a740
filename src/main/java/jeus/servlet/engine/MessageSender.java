package jeus.servlet.engine;

import java.net.Socket;
import java.util.LinkedList;

import jeus.util.logging.JeusLogger;

/**
 * A thread that answers the connections a full request queue cannot take (the "server busy"
 * reply). The queue hands them over with addSocket; the subclass takes them with getSocket.
 */
public abstract class MessageSender extends Thread {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.engine");

	protected ContextGroup contextGroup;
	protected volatile boolean running = true;
	private final LinkedList sockets = new LinkedList();

	public MessageSender(ContextGroup ctxGroup) {
		super("MessageSender");
		this.contextGroup = ctxGroup;
		setDaemon(true);
	}

	public void addSocket(Socket socket) {
		synchronized (sockets) {
			sockets.addLast(socket);
			sockets.notify();
		}
	}

	/** Waits a second at most for a socket; null when none came or the sender is stopped. */
	protected Socket getSocket() {
		synchronized (sockets) {
			if (sockets.isEmpty() && running) {
				try {
					sockets.wait(1000);
				} catch (InterruptedException e) {
					return null;
				}
			}
			return sockets.isEmpty() ? null : (Socket) sockets.removeFirst();
		}
	}

	public void terminate() {
		running = false;
		synchronized (sockets) {
			sockets.notifyAll();
		}
	}
}
