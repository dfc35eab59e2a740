/*
 * Checks that RMI can share the unified transport's one listening port. OnePortSocketFactory hands
 * RMI a UnifiedTransportRMIServerSocket in place of its own server socket, whatever port is asked
 * for. Clients use plain sockets to the host and port in the stub. The first test exports an echo
 * object and expects the stub to advertise the listener's port and a call to complete. The second
 * test expects an RMI server socket created before the listener restarts to still receive a
 * connection that begins with the JRMI magic.
 */
package jeus.rmi.impl.transport.oneport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

import jeus.transport.TransportFactory;
import jeus.transport.unification.UnifiedTransportConfig;
import jeus.transport.unification.UnifiedTransportServer;

import org.junit.Test;

/**
 * An object exported over RMI with the one-port RMI server socket is called through the shared
 * listener: the listener recognizes the RMI connection by its magic and hands it to RMI.
 */
public class UnifiedTransportRMIServerSocketTest {
	static {
		// Set before any export, so stubs carry 127.0.0.1. The first test looks for that host in
		// the stub's text.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
	}

	public interface Echo extends Remote {
		String echo(String text) throws RemoteException;
	}

	static class EchoImpl implements Echo {
		public String echo(String text) {
			return "echo " + text;
		}
	}

	/**
	 * Serializable because the client factory travels to callers inside the stub.
	 */
	static class OnePortSocketFactory implements RMIServerSocketFactory, RMIClientSocketFactory, Serializable {
		public ServerSocket createServerSocket(int port) throws IOException {
			return new UnifiedTransportRMIServerSocket();
		}

		public Socket createSocket(String host, int port) throws IOException {
			return new Socket(host, port);
		}
	}

	@Test
	public void remoteCallGoesThroughTheSharedListener() throws Exception {
		UnifiedTransportConfig config = (UnifiedTransportConfig) TransportFactory.getTransportFactory("unification").createTransportConfig();
		config.setName("onePort");
		config.setPort(0);
		UnifiedTransportServer server = (UnifiedTransportServer) TransportFactory.getTransportFactory("unification").bind(config);
		server.start();
		EchoImpl impl = new EchoImpl();
		try {
			OnePortSocketFactory factory = new OnePortSocketFactory();
			Echo stub = (Echo) UnicastRemoteObject.exportObject(impl, 0, factory, factory);
			// The stub's endpoint must show the unified listener's port, not a port RMI opened
			// itself.
			assertTrue(stub.toString(), stub.toString().contains("127.0.0.1:" + server.getPort() + ","));
			assertEquals("echo hello", stub.echo("hello"));
		} finally {
			// Forced unexport (true) removes the object even if calls are still in progress,
			// before the listener stops.
			UnicastRemoteObject.unexportObject(impl, true);
			server.stop();
		}
	}

	/**
	 * The timeout makes a socket that never gets the connection fail the test rather than block in
	 * accept.
	 */
	@Test(timeout = 10000)
	public void socketTakesConnectionsAfterTheListenerRestarts() throws Exception {
		// exclusive and named apart, so an RMI socket another case left open does not take the connection
		UnifiedTransportRMIServerSocket serverSocket = new UnifiedTransportRMIServerSocket() {
			public String getProtocol() {
				return "RMI-restart";
			}

			public boolean isExclusive() {
				return true;
			}
		};
		UnifiedTransportConfig config = (UnifiedTransportConfig) TransportFactory.getTransportFactory("unification").createTransportConfig();
		config.setName("onePort");
		config.setPort(0);
		UnifiedTransportServer server = (UnifiedTransportServer) TransportFactory.getTransportFactory("unification").bind(config);
		server.start();
		// Stopping and binding again with the same config builds a new listener. serverSocket was
		// created before both and must still be reached.
		server.stop();
		server = (UnifiedTransportServer) TransportFactory.getTransportFactory("unification").bind(config);
		server.start();
		Socket client = new Socket("127.0.0.1", server.getPort());
		try {
			// "JRMI" opens every JRMP stream, and the listener routes connections to the RMI
			// socket by it.
			client.getOutputStream().write("JRMI".getBytes("ASCII"));
			client.getOutputStream().flush();
			serverSocket.accept().close();
		} finally {
			client.close();
			serverSocket.close();
			server.stop();
		}
	}
}
