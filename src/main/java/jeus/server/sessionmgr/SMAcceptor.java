/*
 * Listens on a port through either a plain TCP server socket or a pipe server socket, and starts
 * one daemon ServiceHandler thread per accepted connection. Handlers are kept in a table by thread
 * name, so destroy can shut them all down and removeHandler can drop one. Port, backlog and buffer
 * size are static, so init changes them for every acceptor and takes effect only if called before
 * the server socket is opened. destroy clears running and then connects to the port itself, so the
 * blocked accept returns and the loop ends.
 */
package jeus.server.sessionmgr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.OptionalDataException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

import jeus.servlet.net.JeusSocket;
import jeus.servlet.net.PipeServerSocket;
import jeus.servlet.net.PipeSocket;
import jeus.util.JeusPort;
import jeus.util.Logger;

public class SMAcceptor extends Thread {
	private static int port = JeusPort.SessionServer ;
	private static int backlogSize = 128;
	private static int bufferSize = 65535;

	/**
	 * Fixed at construction: picks runPipeSocket or runPlainSocket in run, and the socket type
	 * destroy uses to wake the acceptor.
	 */
	private boolean pipeSocket = false;

	/**
	 * Volatile because destroy sets it from another thread while the accept loop reads it.
	 */
	private volatile boolean running = true;
	private Hashtable serviceHandlers ;
	/**
	 * Only the acceptor thread increments this, giving each handler a distinct name key in
	 * serviceHandlers.
	 */
	private int counter = 0;

	public SMAcceptor(boolean isPipe) {
		serviceHandlers = new Hashtable();
		pipeSocket = isPipe;
	}

	public void init(int _port, int _backlogSize, int _bufferSize) {
		port = _port;
		backlogSize = _backlogSize;
		bufferSize = _bufferSize;
		running = true;
	}

	public void destroy() {
		running = false;

		Enumeration enumeration = serviceHandlers.elements();

		while (enumeration.hasMoreElements()) {
			ServiceHandler handler = null;
			try {
				handler = (ServiceHandler) enumeration.nextElement();
				handler.shutdown();
			} catch (Throwable t) {
				Logger.log("[SMAcceptor] fail to shutdown handler " +
					handler.getName(),
					1);
			}
		}

		// connect to our own port so the blocked accept() returns and sees running == false
		Socket socket = null;
		try {
			if (pipeSocket) {
				socket = JeusSocket.getSocket("localhost", port);
			} else {
				socket = new Socket("127.0.0.1", port);
			}
			BufferedInputStream is = new BufferedInputStream(socket.getInputStream(), 1024);
			BufferedOutputStream os = new BufferedOutputStream(socket.getOutputStream(), 1024);
			byte[] number = new byte[4];
			// The int is sent high byte first, the same order as Packet.writeInt.
			int closemsg = -405;
			number[3] = (byte) (closemsg);
			number[2] = (byte) (closemsg >> 8);
			number[1] = (byte) (closemsg >> 16);
			number[0] = (byte) (closemsg >> 24);
			os.write(number);
			os.flush();
			is.close();
			os.close();
			socket.close();
		} catch (Exception e) {
			Logger.log("[SMAcceptor] Fail to destroy acceptor", 1);
		}
	}

	public void run() {
		if (pipeSocket) {
			runPipeSocket();
		} else {
			runPlainSocket();
		}
	}

	public void runPipeSocket() {
		Socket socket = null;
		try {
			PipeServerSocket serverSocket =
				new PipeServerSocket("" + port, backlogSize);
			Logger.log("[SMAcceptor] unix domain server socket created : "
				+ serverSocket, 0);
			while (running) {
				try {
					socket = serverSocket.accept();
					// This is false after the wake-up connection from destroy, and the loop exits
					// without passing that socket to a handler.
					if (!running) {
						break;
					} else {
						handle(socket, bufferSize);
					}
				} catch (Throwable t) {
					// After any failure the server socket is closed and rebuilt on the same port
					// and backlog; if the rebuild throws, the outer catch ends the acceptor.
					Logger.log("[SMAcceptor] handle error " + t, t, 3);
					try {
 						serverSocket.close();
					} catch (Throwable t2) { }
					serverSocket = new PipeServerSocket("" + port, backlogSize);
				} 
			} 
			serverSocket.close();
		} catch (Exception e) {
			Logger.log("[SMAcceptor] Error Occured when accept socket : " + e, 3);
		}
		Logger.log("[SMAcceptor] shutdowned", 1);
	}

	private void runPlainSocket() {
		Socket socket = null;
		ServerSocket serverSocket = null;
		try {
			serverSocket = new ServerSocket(port, backlogSize);
			while (running) {
				try {
					socket = serverSocket.accept();
					if (running == false) {
						break;
					} else {
						handle(socket, bufferSize);
					}
				} catch (Throwable t) {
					Logger.log("[SMAcceptor] handle error " + t, t, 3);
					try { serverSocket.close(); } catch (Throwable t2) { }
					serverSocket = new ServerSocket(port, backlogSize);
				} 
			} 
			serverSocket.close();
		} catch (Exception e) {
			Logger.log("[SMAcceptor] Error Occured when accept socket : " + e, 3);
		}
		Logger.log("[SMAcceptor] shutdowned", 1);
	}

	private void handle(Socket _socket, int _bufferSize) {
		try {
			ServiceHandler receiver = new ServiceHandler(_socket, this);
			receiver.setName("ServiceHandler-" + counter + " (" + socketInfo(_socket) + ")");
			counter++;
			// The counter in the name keeps entries from overwriting each other; removeHandler
			// takes this same name.
			serviceHandlers.put(receiver.getName(), receiver);
			receiver.setDaemon(true);
			receiver.start();
		} catch (OptionalDataException e) {
			Logger.log("[SMAcceptor] $Acceptor$ Error when accept connection " + e, 3);
			// Closed here because no handler took ownership of the socket.
			try { _socket.close(); } catch (Throwable t2) { }
		} catch (Exception e) {
			Logger.log("[SMAcceptor] <ACCEPT> Error when accept connection " + e, 3);
			try { _socket.close(); } catch (Throwable t2) { }
		}
	}

	public void removeHandler(String name) {
		if (serviceHandlers != null) {
			serviceHandlers.remove(name);
		}
	}
	public static String socketInfo(Socket socket) {
		if (socket == null) return "";
		if (socket instanceof PipeSocket)	return socket.toString();
		String hostname = "";
		try {
			hostname = socket.getInetAddress().getHostName();
		} catch(NullPointerException e) {
			return hostname;
		}
		if ("127.0.0.1".equals(hostname))
			hostname = "localhost";

		try {
		return  hostname +
				"(" +
				socket.getInetAddress().getHostAddress() +
				":" +
				socket.getPort() +
				")--(" +
				socket.getLocalPort() +
				")";
		} catch(NullPointerException e) {
			return hostname;
		}
	}
}
