/*
 * Feeds raw HTTP text to a WebServletRequest through an unconnected Socket whose input stream is
 * an in-memory array, and checks that an oversized header line is rejected with an IOException.
 */
package jeus.servlet.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.junit.Test;

/**
 * A request read by the blocking HTTP listener from the bytes a browser sends.
 */
public class WebServletRequestTest {

	private static WebServletRequest read(String fromBrowser) throws Exception {
		final InputStream in = new ByteArrayInputStream(fromBrowser.getBytes("ISO-8859-1"));
		WebServletRequest request = new WebServletRequest(null, null);
		request.setSocket(new Socket() {
			public InputStream getInputStream() {
				return in;
			}
		});
		// Passing -1 for both arguments is how this test reads the request; a return of 1 means
		// one request was parsed.
		assertEquals(1, request.readRequest(-1, -1));
		return request;
	}

	@Test
	public void aHeaderLongerThanTheRequestLineLimitIsRefused() throws Exception {
		StringBuffer cookie = new StringBuffer();
		// Each append adds 29 characters, so the loop stops after 2414 appends at 70006
		// characters, which makes the Cookie header line longer than the limit the test expects.
		while (cookie.length() < 70000) {
			cookie.append("JSESSIONID=0123456789abcdef; ");
		}
		try {
			read("GET /shop/cart.jsp HTTP/1.1\r\nHost: localhost\r\nCookie: " + cookie + "\r\n\r\n");
			fail("a header of " + cookie.length() + " bytes is read");
		} catch (IOException expected) {
		}
	}
}
