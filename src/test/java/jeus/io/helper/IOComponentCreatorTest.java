/*
 * Builds both ends of an object-protocol connection with IOComponentCreator: a server Selector and
 * Acceptor whose SocketListener wraps each accepted socket in a stream handler, and a client whose
 * connector socket gets a handler on its own Selector. The connect helper starts the acceptor on a
 * daemon thread, opens the client socket and puts every object or exception the client receives
 * into a queue the tests poll with timeouts. One test checks a plain round trip through an echoing
 * server, including a 300,000 character string; the other runs over TLS with a key pair made by
 * keytool and checks ordering under concurrent writes.
 */
package jeus.io.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jeus.io.Acceptor;
import jeus.io.Selector;
import jeus.io.SocketListener;
import jeus.io.handler.StreamContentReceiver;
import jeus.io.handler.StreamHandler;
import jeus.io.impl.StreamHandlerImpl;
import jeus.io.protocol.message.ContentHandlerCreator;

import org.junit.Test;

/**
 * Objects written to a connection of the object protocol come out whole on the other side, over
 * a NIO server and a blocking client, as jeus.net's endpoints wire them.
 */
public class IOComponentCreatorTest {

	@Test
	public void objectRoundTripBetweenNioServerAndBlockingClient() throws Exception {
		final IOComponentCreator server = new IOComponentCreator(1, "test-server");
		final Selector serverSelector = server.createSelector("test-server", 1, true);
		final StreamContentReceiver echo = new StreamContentReceiver() {
			public void receiveContent(Object content, StreamHandler handler, byte[] piggyback) {
				try {
					// Replies on the same handler, so each object sent comes back prefixed with
					// echo: over the same connection.
					handler.write("echo:" + content);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			public void receiveException(Exception e, StreamHandler handler) {
			}
		};
		// Port 0 asks for a free port; getRealListenPort later gives the one actually bound.
		Acceptor acceptor = server.createAcceptor(0, new SocketListener() {
			public void onSocket(Socket socket) {
				try {
					// Each accepted socket gets a new handler registered with the one server
					// selector, which then reads from it.
					serverSelector.addSelectItem(server.createStreamHandler(socket, echo, new ContentHandlerCreator()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}, null, 10, InetAddress.getLoopbackAddress(), true);
		IOComponentCreator client = new IOComponentCreator(2, "test-client");
		Selector clientSelector = client.createSelector("test-client", 1, true);
		BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
		StreamHandlerImpl handler = connect(acceptor, client, clientSelector, null, 0, received);
		try {
			StringBuilder big = new StringBuilder();
			// Grows by 10 characters at a time from 0, so it stops at exactly 300,000 characters,
			// far more than one read brings in, so the object must be reassembled.
			while (big.length() < 300000)
				big.append("0123456789");
			handler.write("hello");
			handler.write(big.toString());
			// hello comes first because both writes share one connection and the server answers
			// each object as it arrives.
			assertEquals("echo:hello", received.poll(10, TimeUnit.SECONDS));
			assertEquals("echo:" + big, received.poll(10, TimeUnit.SECONDS));
		} finally {
			// Runs even after a failed assertion, closing the client handler, the acceptor and
			// both selectors.
			handler.close(null);
			acceptor.stop();
			clientSelector.destroySelector();
			serverSelector.destroySelector();
		}
	}

	/**
	 * Over SSL (setSSLInfo on a NIO server): what the server writes before the handshake is done
	 * goes out once the handshake is, and what several threads write at once comes out whole, each
	 * thread's objects in the order it wrote them.
	 */
	@Test(timeout = 120000)
	public void sslWritesBeforeTheHandshakeAndFromSeveralThreadsArriveWhole() throws Exception {
		File dir = Files.createTempDirectory("iotest").toFile();
		File keys = new File(dir, "server.p12");
		// A fresh EC key pair for CN=localhost in a PKCS12 file; keytool's output goes to a file
		// so the process cannot block on it.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
				"-genkeypair", "-alias", "s", "-keyalg", "EC", "-dname", "CN=localhost", "-validity", "2", "-keystore",
				keys.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit")
				.redirectErrorStream(true).redirectOutput(new File(dir, "keytool.txt")).start();
		assertTrue(keytool.waitFor(60, TimeUnit.SECONDS));
		KeyStore ks = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(keys);
		try {
			ks.load(in, "changeit".toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext serverSsl = SSLContext.getInstance("TLS");
		serverSsl.init(kmf.getKeyManagers(), null, null);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext clientSsl = SSLContext.getInstance("TLS");
		// The client trusts the same keystore the server's key comes from, so the newly made
		// certificate is accepted.
		clientSsl.init(null, tmf.getTrustManagers(), null);

		final IOComponentCreator server = new IOComponentCreator(1, "test-ssl-server");
		final Selector serverSelector = server.createSelector("test-ssl-server", 1, true);
		final ContentHandlerCreator serverCreator = new ContentHandlerCreator();
		// setSSLInfo is static, and serverCreator is the same instance later passed to the
		// server's createStreamHandler.
		IOComponentCreator.setSSLInfo(serverSsl, null, serverCreator);
		final BlockingQueue<StreamHandlerImpl> accepted = new LinkedBlockingQueue<StreamHandlerImpl>();
		Acceptor acceptor = server.createAcceptor(0, new SocketListener() {
			public void onSocket(Socket socket) {
				try {
					StreamHandlerImpl h = server.createStreamHandler(socket, new StreamContentReceiver() {
						public void receiveContent(Object content, StreamHandler handler, byte[] piggyback) {
						}

						public void receiveException(Exception e, StreamHandler handler) {
						}
					}, serverCreator);
					serverSelector.addSelectItem(h);
					// written before the client's handshake has come in
					h.write("greeting");
					// Queued so the test can take the server handler and write on it from several
					// threads.
					accepted.add(h);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}, null, 10, InetAddress.getLoopbackAddress(), true);
		IOComponentCreator client = new IOComponentCreator(2, "test-ssl-client");
		Selector clientSelector = client.createSelector("test-ssl-client", 1, true);
		final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
		// The TLS context and a 20000 read timeout go into connect, where the plain test passes
		// null and 0.
		StreamHandlerImpl handler = connect(acceptor, client, clientSelector, clientSsl, 20000, received);
		try {
			// The greeting written before the handshake must arrive once the handshake completes.
			assertEquals("greeting", received.poll(20, TimeUnit.SECONDS));
			final StreamHandlerImpl serverHandler = accepted.poll(10, TimeUnit.SECONDS);
			// Four writers of 300 objects each give 1200 objects to read back.
			final int threads = 4, count = 300;
			List<Thread> writers = new ArrayList<Thread>();
			for (int t = 0; t < threads; t++) {
				final int id = t;
				Thread writer = new Thread() {
					public void run() {
						try {
							for (int i = 0; i < count; i++)
								serverHandler.write(id + ":" + i);
						} catch (Exception e) {
							received.add(e);
						}
					}
				};
				writer.start();
				writers.add(writer);
			}
			// next[id] holds the index expected next from writer id, so after 0:0 and 0:1 it is 2,
			// and an arriving 0:3 would fail the check.
			int[] next = new int[threads];
			for (int n = 0; n < threads * count; n++) {
				Object o = received.poll(10, TimeUnit.SECONDS);
				// A writer's exception or the client's received exception lands in the same queue
				// and fails here with its cause; null means the 10 second poll ran out.
				if (!(o instanceof String))
					throw new AssertionError("object " + n + " of " + threads * count + ": " + o, o instanceof Throwable ? (Throwable) o : null);
				String[] parts = ((String) o).split(":");
				int id = Integer.parseInt(parts[0]);
				assertEquals("thread " + id, next[id]++, Integer.parseInt(parts[1]));
			}
			for (Thread writer : writers)
				writer.join(10000);
		} finally {
			handler.close(null);
			acceptor.stop();
			clientSelector.destroySelector();
			serverSelector.destroySelector();
			// Deletes the keystore and keytool output first, because delete fails on a directory
			// that is not empty.
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				files[i].delete();
			dir.delete();
		}
	}

	/** Starts the acceptor and connects the client to it; what the client receives, or its failure, goes into received. */
	private static StreamHandlerImpl connect(Acceptor acceptor, IOComponentCreator client, Selector clientSelector,
			SSLContext ssl, int readTimeout, final BlockingQueue<Object> received) throws Exception {
		// Daemon, so an acceptor thread left running does not keep the JVM alive.
		Thread acceptorThread = new Thread(acceptor);
		acceptorThread.setDaemon(true);
		acceptorThread.start();

		Socket socket = client.createConnector(ssl, null).connect("127.0.0.1", acceptor.getRealListenPort(), null, 5000, readTimeout);
		StreamHandlerImpl handler = client.createStreamHandler(socket, new StreamContentReceiver() {
			public void receiveContent(Object content, StreamHandler h, byte[] piggyback) {
				received.add(content);
			}

			public void receiveException(Exception e, StreamHandler h) {
				received.add(e);
			}
		}, new ContentHandlerCreator());
		// Registered with the client selector, which passes each incoming object or exception to
		// the receiver above.
		clientSelector.addSelectItem(handler);
		return handler;
	}
}
