/*
 * Drives the class download request over loopback sockets, once against a HandlerThread serving a
 * blocking socket and once against an NIOStreamHandlerImpl wired with ClassFTPSession and
 * ClassFTPMessageHandlerCreator. Before each test the jeus.ejbhome property is pointed at a fresh
 * temporary home, and a sibling temporary directory holds a file that must not be served. A
 * request is a header int, a length int and that many UTF-8 bytes of /JeusEJBApp followed by a
 * filesystem path. A file under the home must come back whole, while a path leaving the home or an
 * oversized length must get end of stream or an exception.
 */
package jeus.ejb.webserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;

import jeus.io.handler.StreamContentReader;
import jeus.io.impl.nio.handler.NIOStreamHandlerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The class download port's requests, on the node's handler (HandlerThread) and on a server's NIO
 * connection (ClassFTPMessageCreator, ClassFTPOperation): files of the EJB homes are sent.
 */
public class ClassFTPRequestTest {

	/**
	 * Temporary directory named by jeus.ejbhome, holding the file the node is expected to send.
	 */
	private File home;
	/**
	 * A second temporary directory outside the home, reached only through a .. segment in the
	 * request path.
	 */
	private File other;

	@Before
	public void homes() throws Exception {
		home = Files.createTempDirectory("ejbhome").toFile();
		other = Files.createTempDirectory("other").toFile();
		// Set anew for each test so the handlers see this test's home when a request arrives.
		System.setProperty("jeus.ejbhome", home.getPath());
	}

	@After
	public void clear() {
		// Cleared so the property does not carry over into other tests run in the same JVM.
		System.clearProperty("jeus.ejbhome");
	}

	private static File write(File dir, String name, byte[] bytes) throws Exception {
		File f = new File(dir, name);
		// Makes intermediate directories such as shop/ for nested names; mkdirs just returns false
		// when they already exist.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
		return f;
	}

	/** Sends a request of the given length (the URI, or only the length when uri is null) to the node's handler. */
	private static DataInputStream request(String uri, int length) throws Exception {
		// Port 0 lets the system choose a free port, and the client connects before accept, so
		// accept returns at once.
		ServerSocket listener = new ServerSocket(0);
		final Socket client = new Socket("127.0.0.1", listener.getLocalPort());
		final HandlerThread handler = new HandlerThread();
		// The handler takes the server side of the connection before its thread starts; after this
		// single accept the listener is closed.
		handler.resumeNew(listener.accept());
		listener.close();
		new Thread(handler).start();
		// A 5 second read timeout turns a handler that neither answers nor closes into a
		// SocketTimeoutException instead of a hang.
		client.setSoTimeout(5000);
		DataOutputStream out = new DataOutputStream(client.getOutputStream());
		out.writeInt(0x04230001);
		// With uri null only the declared length is sent, so the handler has to decide from the
		// length alone.
		out.writeInt(length);
		if (uri != null)
			out.write(uri.getBytes("UTF-8"));
		out.flush();
		return new DataInputStream(client.getInputStream());
	}

	@Test
	public void theNodeSendsOnlyFilesOfTheEjbHomes() throws Exception {
		byte[] bytes = {(byte) 0xca, (byte) 0xfe, (byte) 0xba, (byte) 0xbe};
		File stub = write(home, "shop/Cart_Stub.class", bytes);
		write(other, "secret.txt", "secret".getBytes("UTF-8"));

		// stub.getPath() is absolute, so the URI is /JeusEJBApp followed by a path ending in
		// shop/Cart_Stub.class; the length sent is its UTF-8 byte count.
		String uri = "/JeusEJBApp" + stub.getPath();
		DataInputStream in = request(uri, uri.getBytes("UTF-8").length);
		// A reply is a reply header int, the content length and then the file's bytes, read here
		// in that order.
		assertEquals(0x04230101, in.readInt());
		byte[] content = new byte[in.readInt()];
		in.readFully(content);
		assertArrayEquals(bytes, content);

		// home/../other/secret.txt names the file in the sibling directory, and read() giving -1
		// means the handler closed without writing anything.
		uri = "/JeusEJBApp" + home.getPath() + "/../" + other.getName() + "/secret.txt";
		assertEquals("nothing is sent for a file outside the EJB homes", -1, request(uri, uri.getBytes("UTF-8").length).read());
	}

	@Test
	public void theNodeRefusesARequestLongerThanAnyPath() throws Exception {
		// 1 << 20 is 1,048,576 bytes declared with no body sent; the handler must close on the
		// length alone rather than wait for the bytes.
		assertEquals(-1, request(null, 1 << 20).read());
	}

	@Test
	public void aServerSendsNoFileOutsideTheEjbHomes() throws Exception {
		write(other, "secret.txt", "secret".getBytes("UTF-8"));
		ServerSocketChannel listener = ServerSocketChannel.open();
		listener.socket().bind(new InetSocketAddress("127.0.0.1", 0));
		Socket client = new Socket("127.0.0.1", listener.socket().getLocalPort());
		// The blocking accept pairs the client Socket with the server-side channel that the NIO
		// handler uses.
		SocketChannel accepted = listener.accept();
		try {
			NIOStreamHandlerImpl handler = new NIOStreamHandlerImpl(new ClassFTPSession(null), new ClassFTPMessageHandlerCreator());
			handler.setSocket(accepted.socket());
			// run() is called on the test thread, so once it returns the client can check for end
			// of stream instead of a reply header.
			new ClassFTPOperation(handler, "/JeusEJBApp" + home.getPath() + "/../" + other.getName() + "/secret.txt").run();
			client.setSoTimeout(5000);
			assertEquals("nothing is sent and the connection ends", -1, client.getInputStream().read());
		} finally {
			client.close();
			accepted.close();
			listener.close();
		}
	}

	@Test
	public void aServerRefusesARequestLongerThanAnyPath() throws Exception {
		ServerSocketChannel listener = ServerSocketChannel.open();
		listener.socket().bind(new InetSocketAddress("127.0.0.1", 0));
		Socket client = new Socket("127.0.0.1", listener.socket().getLocalPort());
		SocketChannel accepted = listener.accept();
		try {
			NIOStreamHandlerImpl handler = new NIOStreamHandlerImpl(new ClassFTPSession(null), new ClassFTPMessageHandlerCreator());
			handler.setSocket(accepted.socket());
			// Non-blocking, so readMessage works on what has arrived instead of waiting for the
			// whole declared body.
			accepted.configureBlocking(false);
			StreamContentReader reader = handler.getContentReader();
			DataOutputStream out = new DataOutputStream(client.getOutputStream());
			out.writeInt(0x04230001);
			out.writeInt(1 << 20);
			out.flush();
			// Gives the eight header bytes time to reach the accepted channel before the
			// non-blocking read.
			Thread.sleep(100);
			try {
				// Expected to throw WebServerException on the length alone, since no body byte is
				// ever sent.
				reader.readMessage();
				fail("a request of 1 MB is taken");
			} catch (WebServerException expected) {
			}
		} finally {
			client.close();
			accepted.close();
			listener.close();
		}
	}
}
