/*
 * Builds AJP 1.3 packets by hand and feeds them to an Ajp13ServletRequest whose socket streams are
 * in-memory byte arrays, then checks what the request reports. forwardRequest lays out the request
 * fields and hands the payload to packet, which adds the packet header; string writes each
 * length-prefixed field. read wires the bytes into the request and requires readRequest to succeed
 * before any test inspects the result. One test passes a keytool-made PEM certificate as an
 * attribute, and the other sends a body packet that is cut short.
 */
package jeus.servlet.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import jeus.servlet.engine.io.Ajp13OutputStream;

import org.junit.Test;

/**
 * A request forwarded by a web server over AJP 1.3, read from the bytes mod_jk sends.
 */
public class Ajp13ServletRequestTest {

	/** The forward request packet: GET or POST of uri, the given headers, then the attributes. */
	private static byte[] forwardRequest(int method, String uri, String[][] headers, byte[] attributes) throws IOException {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(2); // forward request
		p.write(method);
		string(p, "HTTP/1.1");
		string(p, uri);
		string(p, "127.0.0.1");
		string(p, "localhost");
		string(p, "localhost");
		// The port is written as two bytes, high byte first: 0 then 80 gives port 80.
		p.write(0);
		p.write(80);
		p.write(0); // not ssl
		// This byte and the next are the header count, high byte first; only the low 8 bits of
		// headers.length are written, so more than 255 headers would not be encoded correctly.
		p.write(0);
		p.write(headers.length);
		for (int i = 0; i < headers.length; i++) {
			string(p, headers[i][0]);
			string(p, headers[i][1]);
		}
		// Attributes are raw bytes the caller has already encoded (code byte plus string), and
		// 0xFF after them ends the attribute list.
		p.write(attributes);
		p.write(0xFF);
		return packet(p.toByteArray());
	}

	/**
	 * Each string is a two-byte big-endian length, the ISO-8859-1 bytes, then a NUL that the
	 * length does not count; "HTTP/1.1" becomes 0x00 0x08, eight bytes, 0x00, which is 11 bytes in
	 * all.
	 */
	private static void string(ByteArrayOutputStream p, String s) throws IOException {
		byte[] b = s.getBytes("ISO-8859-1");
		p.write(b.length >> 8);
		p.write(b.length & 0xFF);
		p.write(b);
		p.write(0);
	}

	/**
	 * Adds the four-byte header that a packet from the web server starts with: the marker 0x12
	 * 0x34, then the payload length as two bytes, so payloads over 65535 bytes would have their
	 * length cut to the low 16 bits.
	 */
	private static byte[] packet(byte[] payload) {
		byte[] b = new byte[4 + payload.length];
		b[0] = 0x12;
		b[1] = 0x34;
		b[2] = (byte) (payload.length >> 8);
		b[3] = (byte) payload.length;
		System.arraycopy(payload, 0, b, 4, payload.length);
		return b;
	}

	private static Ajp13ServletRequest read(byte[] fromWebServer) throws Exception {
		final InputStream in = new ByteArrayInputStream(fromWebServer);
		final OutputStream out = new ByteArrayOutputStream();
		// The 8192 is the buffer size given to the output stream that wraps the in-memory sink.
		Ajp13ServletRequest request = new Ajp13ServletRequest(null, null, new Ajp13OutputStream(out, 8192));
		// The anonymous Socket is never connected; it only returns the in-memory streams, so the
		// request reads the prepared bytes and its replies go to the byte array.
		request.setSocket(new Socket() {
			public InputStream getInputStream() {
				return in;
			}

			public OutputStream getOutputStream() {
				return out;
			}
		});
		// A result of 1 is what this test takes to mean that one request was read.
		assertEquals(1, request.readRequest(0, 0));
		return request;
	}

	@Test(timeout = 60000)
	public void theForwardedClientCertificateIsAnX509CertificateChain() throws Exception {
		File dir = Files.createTempDirectory("ajp13").toFile();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		File ks = new File(dir, "client.p12");
		File pem = new File(dir, "client.pem");
		// The exit status of keytool is not checked; if it fails, the PEM read below fails
		// instead.
		new ProcessBuilder(keytool, "-genkeypair", "-alias", "c", "-keyalg", "RSA", "-keysize", "2048", "-dname",
				"CN=administrator", "-validity", "2", "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass",
				"changeit", "-keypass", "changeit").redirectErrorStream(true).redirectOutput(new File(dir, "out.txt"))
				.start().waitFor(30, TimeUnit.SECONDS);
		new ProcessBuilder(keytool, "-exportcert", "-rfc", "-alias", "c", "-keystore", ks.getPath(), "-storetype",
				"PKCS12", "-storepass", "changeit", "-file", pem.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(dir, "out2.txt")).start().waitFor(30, TimeUnit.SECONDS);

		ByteArrayOutputStream attr = new ByteArrayOutputStream();
		attr.write(0x07); // ssl cert
		// The PEM text is decoded as ISO-8859-1, so each byte maps to one char and string() writes
		// back the very same bytes.
		string(attr, new String(Files.readAllBytes(pem.toPath()), "ISO-8859-1"));
		Ajp13ServletRequest request = read(forwardRequest(2, "/secure/who", new String[0][], attr.toByteArray()));

		// The request is expected to turn the PEM attribute into an X509Certificate array under
		// the servlet-standard attribute name, with the generated certificate first.
		Object certs = request.getAttribute("javax.servlet.request.X509Certificate");
		assertTrue(String.valueOf(certs), certs instanceof X509Certificate[]);
		assertEquals("CN=administrator", ((X509Certificate[]) certs)[0].getSubjectX500Principal().getName());
	}

	@Test(timeout = 20000)
	public void aBodyCutShortByTheWebServerEndsTheStream() throws Exception {
		byte[] header = forwardRequest(4, "/form", new String[][] { { "content-length", "100" } }, new byte[0]);
		// the body packet announces 100 bytes, but the connection ends after 40 of them
		byte[] body = new byte[2 + 40];
		body[0] = 0;
		body[1] = 100;
		for (int i = 0; i < 40; i++)
			body[2 + i] = (byte) ('a' + i % 26);
		// The outer header is built from a 102-byte payload so it also claims the full body, yet
		// only its first 4 + 42 bytes are copied into the stream below.
		byte[] bodyPacket = packet(new byte[2 + 100]);
		System.arraycopy(body, 0, bodyPacket, 4, body.length);
		byte[] all = new byte[header.length + 4 + body.length];
		System.arraycopy(header, 0, all, 0, header.length);
		System.arraycopy(bodyPacket, 0, all, header.length, 4 + body.length);

		InputStream in = read(all).getInputStream();
		byte[] buf = new byte[100];
		// The first read returns the 40 bytes that exist rather than blocking for the missing 60.
		assertEquals(40, in.read(buf, 0, 100));
		byte[] expected = new byte[40];
		System.arraycopy(body, 2, expected, 0, 40);
		byte[] got = new byte[40];
		System.arraycopy(buf, 0, got, 0, 40);
		assertArrayEquals(expected, got);
		// Once the truncated packet is used up, the stream reports end of input instead of an
		// error or a hang.
		assertEquals(-1, in.read(buf, 0, 60));
	}
}
