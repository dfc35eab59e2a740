/*
 * Drives HTTPWebStreamContentReader over a real loopback socket pair instead of a stub stream.
 * Setup binds a listener on a free port, connects a client and hands the accepted channel to an
 * NIOStreamHandlerImpl, whose content reader is then polled. Tests write raw request bytes from
 * the client side and call readMessage repeatedly, because each call sees only the bytes already
 * arrived. The three cases are a header section larger than the reader's first buffer, a header
 * over the request-line limit, and a request line split across two reads.
 */
package jeus.servlet.connector.protocol.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import jeus.io.impl.nio.handler.NIOStreamHandlerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An HTTP request read by the NIO connector's content reader from a real connection, the way
 * the selector hands it over: each readMessage call reads what has arrived so far.
 */
public class HTTPWebStreamContentReaderTest {

	private ServerSocketChannel listener;
	private SocketChannel client;
	private SocketChannel accepted;
	private HTTPWebStreamContentReader reader;

	@Before
	public void connect() throws Exception {
		listener = ServerSocketChannel.open();
		listener.socket().bind(new InetSocketAddress("127.0.0.1", 0));
		client = SocketChannel.open(new InetSocketAddress("127.0.0.1", listener.socket().getLocalPort()));
		accepted = listener.accept();

		// The handler gets the accepted socket before the channel turns non-blocking, and its
		// content reader is cast to the type under test.
		NIOStreamHandlerImpl handler = new NIOStreamHandlerImpl(null, new HTTPWebContentHandlerCreator(null, null, null));
		handler.setSocket(accepted.socket());
		// In non-blocking mode, reads on the channel return at once when nothing has arrived.
		accepted.configureBlocking(false);
		reader = (HTTPWebStreamContentReader) handler.getContentReader();
	}

	@After
	public void close() throws Exception {
		client.close();
		accepted.close();
		listener.close();
	}

	private void send(String s) throws Exception {
		// ISO-8859-1 maps each char to one byte, so the bytes sent match the string one to one.
		ByteBuffer b = ByteBuffer.wrap(s.getBytes("ISO-8859-1"));
		// A single write may not take the whole buffer, so it repeats until nothing remains.
		while (b.hasRemaining()) {
			client.write(b);
		}
	}

	/** Calls readMessage until it gives a message, for at most about two seconds. */
	private HTTPMessage readMessage() throws Exception {
		// 200 tries with 10 ms sleeps give about two seconds; null means no complete message
		// arrived in that time.
		for (int i = 0; i < 200; i++) {
			Object msg = reader.readMessage();
			if (msg != null) {
				return (HTTPMessage) msg;
			}
			Thread.sleep(10);
		}
		return null;
	}

	@Test
	public void headersLongerThanTheFirstHeaderBufferAreRead() throws Exception {
		StringBuffer cookie = new StringBuffer();
		// Each piece is 29 chars, so the loop stops at 52 pieces = 1508 chars, the first length
		// not under 1500.
		while (cookie.length() < 1500) {
			cookie.append("JSESSIONID=0123456789abcdef; ");
		}
		send("GET /shop/cart.jsp HTTP/1.1\r\nHost: localhost\r\nCookie: " + cookie + "\r\nAccept: */*\r\n\r\n");

		HTTPMessage msg = readMessage();

		assertNotNull("the request is read", msg);
		assertEquals("/shop/cart.jsp", msg.getRequestURI());
		// Both sides are trimmed because the built cookie ends with a space after its last
		// semicolon.
		assertEquals(cookie.toString().trim(), ((String) msg.getHeaders()[1].get("cookie")).trim());
		assertEquals("*/*", msg.getHeaders()[1].get("accept"));
	}

	@Test
	public void aHeaderLongerThanTheRequestLineLimitIsRefused() throws Exception {
		final StringBuffer cookie = new StringBuffer();
		// 2413 pieces give 69977 chars, still under 70000, so the loop stops at 2414 pieces =
		// 70006 chars.
		while (cookie.length() < 70000) {
			cookie.append("JSESSIONID=0123456789abcdef; ");
		}
		// The payload is sent from another thread because the blocking client write may stall once
		// the socket buffers fill, until the reader drains them on this thread.
		new Thread() {
			public void run() {
				try {
					send("GET /shop/cart.jsp HTTP/1.1\r\nHost: localhost\r\nCookie: " + cookie + "\r\n\r\n");
				} catch (Exception e) {
				}
			}
		}.start();

		// Polling must throw IOException; a returned message, or null after the time runs out,
		// reaches fail.
		try {
			HTTPMessage msg = readMessage();
			fail("a header of " + cookie.length() + " bytes gives " + msg);
		} catch (IOException expected) {
		}
	}

	@Test
	public void requestLineSplitAcrossTwoReadsIsRead() throws Exception {
		// The first part stops inside the protocol token, and the polling below makes the reader
		// consume it before the rest is sent.
		send("GET /index.jsp?x=1 HT");
		// About 200 ms of polls whose results are ignored; no message can be complete yet.
		for (int i = 0; i < 20; i++) {
			reader.readMessage();
			Thread.sleep(10);
		}
		send("TP/1.1\r\nHost: localhost\r\n\r\n");

		HTTPMessage msg = readMessage();

		assertNotNull("the request is read", msg);
		assertEquals("GET", msg.getMethod());
		assertEquals("/index.jsp", msg.getRequestURI());
		assertEquals("x=1", msg.getQueryString());
		assertEquals("HTTP/1.1", msg.getProtocol());
	}
}
