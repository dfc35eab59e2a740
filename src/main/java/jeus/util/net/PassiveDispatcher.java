/*
 * Runs the passive side of socket dispatching. It connects to the local listener on listenport,
 * registers its process id, and then loops receiving sockets through a SocketTransceiver. Each
 * socket goes to the VirtualListener registered for that socket's local port. register and
 * unregister send handler packets over the same connection and keep the port-keyed receivers table
 * in step. destroy clears running and closes the transfer connection.
 */
package jeus.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;

import jeus.util.CUtility;
import jeus.util.Logger;

public class PassiveDispatcher extends SocketDispatcher {
	/**
	 * Field initialisers run after super() and before the constructor body, so this takes
	 * listenport as it stands at that moment.
	 */
	private String pipeName = new StringBuffer().append("").append(listenport).toString();
	private Socket transSocket;
	private InputStream in;
	private OutputStream out;

	private SocketTransceiver strans;

	private boolean isPipe,
					running;

	public PassiveDispatcher() throws IOException {
		super();
		initSocket();

		// running must be true before the thread starts, or run would exit at once. Port 9736, for
		// example, names the thread PassiveDispatcher-9736.
		this.running = true;
		thread = new Thread(this);
		thread.setName(new StringBuffer().append("PassiveDispatcher-").append(listenport).toString());
		thread.start();
	}

	/**
	 * The passive dispatcher of the base port listenport, for JeusSocketDispatcher; the port is
	 * set before the fields that are named after it.
	 */
	public PassiveDispatcher(Object executor, int listenport, JeusSocketDispatcherListener listener) throws IOException {
		// Arguments to this(...) are evaluated before any instance initialiser, so the static
		// listenport is set ahead of pipeName. Because listenport is static, the new value also
		// applies to other instances.
		this(useListenPort(listenport));
	}

	private PassiveDispatcher(boolean portSet) throws IOException {
		this();
	}

	private static boolean useListenPort(int port) {
		listenport = port;
		return true;
	}

	public void destroy() {
		this.running = false;
		VirtualListener event = null;
		Enumeration E = receivers.elements();
		while (E.hasMoreElements()) {
			event = (VirtualListener)E.nextElement();
		}

		// Connects once to the listener under one registered id, the last one enumerated, so that
		// a blocked recvSocket can return and see running false. With no receivers this step is
		// skipped.
		if (event != null) {
			try {
				SocketProxy.getNBIOConnection("127.0.0.1", listenport, event.getId(), 5000, false);
			} catch (Exception ioe) {
			}
		}

		if (this.transSocket != null) {
			// If closing makes a pending recvSocket fail, run's catch exits because running is
			// already false.
			try { this.transSocket.close(); } catch (IOException ioe) {}
		}
	}

	private void initSocket() throws IOException {
		// Fails the constructor with an IOException when nothing listens on listenport; the probe
		// connection is closed at once.
		Socket test = new Socket("127.0.0.1", listenport);
		try { test.close(); } catch (IOException ioe) {}

		// A pipe is used only when pipes are supported (jeus.pipe.enable=false turns them off),
		// as the active side listens on one only then; otherwise this connection uses TCP.
		if (JeusNetUtil.pipeSupported) {
			this.transSocket = new PipeSocket(this.pipeName, true, true);
			this.isPipe = true;
		} else {
			this.transSocket = new Socket("127.0.0.1", listenport);
			this.isPipe = false;
		}

		this.strans = new SocketTransceiver(this.transSocket, -1);
		this.in = this.transSocket.getInputStream();
		this.out = this.transSocket.getOutputStream();

		// The body is this process id in decimal, which the receiving NBBuffer parses in
		// setTransceiver.
		byte[] buf = jeus.util.cnet.SocketProxy.makePacket(OP_SOCKTRANS_REG, new StringBuffer().append(CUtility.getPID()).append("").toString());
		out.write(buf);
		out.flush();

		Logger.log(15011, new String[] {"passive", String.valueOf(listenport)}, 0);
	}

	public void register(VirtualListener event) throws IOException {
		String id = event.getId();
		int port = event.getPort();

		StringBuffer sb = new StringBuffer();
		sb.append(id).append(":").append(port);
		// The body has the form id:port, such as "web:8088". The receiver is stored only if the
		// write succeeds, keyed by the port that run matches against.
		byte[] buf = jeus.util.cnet.SocketProxy.makePacket(OP_HANDLER_REG, sb.toString());
		out.write(buf);
		out.flush();

		receivers.put(new Integer(port), event);

		Logger.log(15004, id, 2);
	}

	public void unregister(VirtualListener event) {
		// Write failures are ignored, so the local entry is removed even when the connection is
		// gone.
		try {
			String id = event.getId();
			byte[] buf = jeus.util.cnet.SocketProxy.makePacket(OP_HANDLER_UNREG, id);
			out.write(buf);
			out.flush();
		} catch (IOException ioe) {
		}

		receivers.remove(new Integer(event.getPort()));

		Logger.log(15012, event.getId(), 1);
	}

	public void run() {
		while (this.running) {
			try {
				Socket socket = this.strans.recvSocket();
				if (!this.running) break;

				// The handed-over socket's local port selects the listener. An unknown port closes
				// the socket, and the loop continues.
				int port = socket.getLocalPort();
				Integer id = new Integer(port);
				VirtualListener r = (VirtualListener)receivers.get(id);
				if (r == null) {
					Logger.log(15007, id.toString(), 1);

					try { socket.close(); } catch (IOException ioe) {}
					continue;
				}

				if(Logger.isLoggable(3)) {
					Logger.log(15008, new String[]{socket.toString(), r.getId()}, 3);
				}
				try {
					// If execute is interrupted, the socket is closed instead of being left open.
					executor.execute(new Dispatcher(r, socket));
				} catch (InterruptedException ie) {
					Logger.log(15102, new String[]{socket.toString(), r.getId()}, 3);

					try { socket.close(); } catch (IOException ioe) {}
				}
			} catch (IOException ioe) {
			// An IOException after destroy ends the loop. Otherwise the exception goes to
			// failover, and the loop keeps running while running is true.
			if (!this.running) break;
			failover(ioe);
			}
		}
	}
}
