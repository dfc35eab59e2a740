/*
 * Decodes AJP 1.3 forward request messages into the fields shared with the other request types.
 * setSocket must come first: it creates the AJP input stream over the buffered socket input, or
 * resets it for a new socket. readRequest sets the read timeout, lets the AJP stream parse the
 * request header, starts a new trace id, runs the common context lookup, and then points the
 * servlet input stream at the AJP stream, limited to the content length. parse turns method codes
 * and header codes into names through tables, and turns SSL data into request attributes.
 */
package jeus.servlet.engine;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import jeus.servlet.engine.io.Ajp13InputStream;
import jeus.servlet.engine.io.Ajp13OutputStream;
import jeus.util.trace.GID;

/**
 * A request forwarded by a web server over AJP 1.3 (mod_jk). The forward request message gives
 * the request line, the headers (common ones as codes) and attributes such as the query string
 * and the SSL data; the body arrives in later packets, which Ajp13InputStream asks for.
 */
public class Ajp13ServletRequest extends HttpServletRequestImpl {

	/**
	 * Indexed by the method code byte. Code 0 has no method and code 2 gives "GET". A code past
	 * the end of the table leaves the method null.
	 */
	private static final String[] METHODS = { null, "OPTIONS", "GET", "HEAD", "POST", "PUT", "DELETE",
			"TRACE", "PROPFIND", "PROPPATCH", "MKCOL", "COPY", "MOVE", "LOCK", "UNLOCK", "ACL", "REPORT",
			"VERSION-CONTROL", "CHECKIN", "CHECKOUT", "UNCHECKOUT", "SEARCH", "MKWORKSPACE", "UPDATE",
			"LABEL", "MERGE", "BASELINE-CONTROL", "MKACTIVITY" };

	/**
	 * Header names sent as the codes 0xA001 to 0xA00E.
	 */
	private static final String[] HEADERS = { null, "accept", "accept-charset", "accept-encoding",
			"accept-language", "authorization", "connection", "content-type", "content-length", "cookie",
			"cookie2", "host", "pragma", "referer", "user-agent" };

	/**
	 * Codes of the optional attribute entries that follow the headers. The attribute list ends at
	 * ATTR_ARE_DONE.
	 */
	private static final int ATTR_CONTEXT = 0x01;
	private static final int ATTR_SERVLET_PATH = 0x02;
	private static final int ATTR_REMOTE_USER = 0x03;
	private static final int ATTR_AUTH_TYPE = 0x04;
	private static final int ATTR_QUERY_STRING = 0x05;
	private static final int ATTR_JVM_ROUTE = 0x06;
	private static final int ATTR_SSL_CERT = 0x07;
	private static final int ATTR_SSL_CIPHER = 0x08;
	private static final int ATTR_SSL_SESSION = 0x09;
	private static final int ATTR_REQ_ATTRIBUTE = 0x0A;
	private static final int ATTR_SSL_KEY_SIZE = 0x0B;
	private static final int ATTR_ARE_DONE = 0xFF;

	private Ajp13OutputStream ajpOut;
	private Ajp13InputStream ajpIn;

	public Ajp13ServletRequest(ContextGroup ctxGroup, ThreadPoolManager manager, Ajp13OutputStream out) {
		super(ctxGroup, manager);
		this.ajpOut = out;
	}

	public void setSocket(Socket socket) throws IOException {
		super.setSocket(socket);
		// One AJP stream is created per request object and reset for each new socket, so the same
		// object serves connection after connection.
		if (ajpIn == null)
			ajpIn = new Ajp13InputStream(bin, ajpOut);
		else
			ajpIn.reset(bin, ajpOut);
	}

	/**
	 * Reads the next forward request; -1 when the web server closed the connection.
	 */
	public int readRequest(int readTimeout, int postdataReadTimeout) throws IOException, InterruptedException {
		try {
			if (socket != null)
				socket.setSoTimeout(readTimeout >= 0 ? readTimeout : 0);
		} catch (Exception e) {
		}

		try {
			ajpIn.parseRequestHeader(this);
		} catch (EOFException e) {
			// Only end of stream means the web server closed the connection. Any other IOException
			// goes to the caller.
			return -1;
		}

		// Each request gets a new GID, which is made current on this thread before its sequence
		// number is increased.
		GID gid = new GID();
		GID.setCurrentGID(gid);
		GID.increaseSeqNumber();

		// With no context path or name given, the context is found from the request URI on the
		// server name, after any session id has been taken out of the path.
		processCommonRequest(requestURI, null, null);

		in.setInputStream(ajpIn);
		// contentLength stays -1 when the content-length header was missing or not a number. The
		// limit is then 0, so no body is read.
		in.setLimit(contentLength > 0 ? contentLength : 0);

		try {
			// A negative post data timeout keeps the read timeout set above.
			if (postdataReadTimeout >= 0 && socket != null)
				socket.setSoTimeout(postdataReadTimeout);
		} catch (Exception e) {
		}
		return 1;
	}

	/**
	 * Reads the forward request message after its prefix code: method, protocol, URI, the
	 * client and server addresses, the headers and the attributes.
	 */
	public void parse() throws IOException {
		// Masking with 0xFF makes the byte unsigned, so codes above 127 fall past the end of the
		// table instead of giving a negative index.
		int methodCode = ajpIn.getByte() & 0xFF;
		method = methodCode < METHODS.length ? METHODS[methodCode] : null;
		protocol = ajpIn.getString();
		requestURI = ajpIn.getString();
		remoteAddr = ajpIn.getString();
		remoteHost = ajpIn.getString();
		serverName = ajpIn.getString();
		serverPort = ajpIn.getShort();
		boolean ssl = ajpIn.getBool();
		// The scheme comes from the SSL flag of the message. clearing sets it back to null.
		scheme = ssl ? "https" : "http";

		int numHeaders = ajpIn.getShort();
		for (int i = 0; i < numHeaders; i++) {
			String name;
			// The name is peeked, not read, so that when it is a string getString can read the
			// length itself. Example: 0xA00B gives index 11, which is "host". 0xA000, or a code
			// past 0xA00E, raises an IOException.
			int code = ajpIn.peekShort();
			if ((code & 0xFF00) == 0xA000) {
				ajpIn.getShort();
				int index = code & 0xFF;
				name = index < HEADERS.length ? HEADERS[index] : null;
				if (name == null)
					throw new IOException("bad AJP13 header code : 0x" + Integer.toHexString(code));
			} else {
				name = ajpIn.getString();
			}
			String value = ajpIn.getString();
			// A missing value is stored as an empty string, because the header tables cannot hold
			// null.
			if (value == null)
				value = "";
			addHeader(name, value);
			// Content-Length needs no handling here, because addHeader parses it.
			if (name.equalsIgnoreCase("content-type"))
				contentType = value;
		}

		int attr;
		while ((attr = ajpIn.getByte() & 0xFF) != ATTR_ARE_DONE) {
			switch (attr) {
			case ATTR_CONTEXT:
			case ATTR_SERVLET_PATH:
			case ATTR_JVM_ROUTE:
				// These values are read only to move past them in the stream; they are not kept.
				ajpIn.getString();
				break;
			case ATTR_REMOTE_USER:
				remoteUser = ajpIn.getString();
				break;
			case ATTR_AUTH_TYPE:
				authType = ajpIn.getString();
				break;
			case ATTR_QUERY_STRING:
				// ISO-8859-1 maps each byte to exactly one character, so no byte of the query
				// string is lost before it is decoded.
				queryString = ajpIn.getString("ISO-8859-1");
				break;
			case ATTR_SSL_CERT:
				// If the certificate text cannot be converted, no attribute is set.
				X509Certificate[] certs = toCertificates(ajpIn.getString());
				if (certs != null)
					setAttribute("javax.servlet.request.X509Certificate", certs);
				break;
			case ATTR_SSL_CIPHER:
				setAttribute("javax.servlet.request.cipher_suite", ajpIn.getString());
				break;
			case ATTR_SSL_SESSION:
				setAttribute("javax.servlet.request.ssl_session", ajpIn.getString());
				break;
			case ATTR_REQ_ATTRIBUTE:
				String name = ajpIn.getString();
				// The name is read before the value. A null value removes the attribute rather
				// than setting it.
				setAttribute(name, ajpIn.getString());
				break;
			case ATTR_SSL_KEY_SIZE:
				setAttribute("javax.servlet.request.key_size", Integer.valueOf(ajpIn.getShort()));
				break;
			default:
				// The data of an unknown attribute has no known length, so parsing cannot continue
				// past it.
				throw new IOException("bad AJP13 attribute code : 0x" + Integer.toHexString(attr));
			}
		}
	}

	/**
	 * Reads one or more certificates from the text. The text is turned into bytes one to one using
	 * ISO-8859-1. An empty result, or any failure, gives null.
	 */
	private static X509Certificate[] toCertificates(String pem) {
		if (pem == null)
			return null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Collection<? extends Certificate> certs = cf.generateCertificates(
					new ByteArrayInputStream(pem.getBytes("ISO-8859-1")));
			if (certs.isEmpty())
				return null;
			return certs.toArray(new X509Certificate[certs.size()]);
		} catch (Exception e) {
			return null;
		}
	}

	public void clearing() {
		super.clearing();
		// Clears the scheme again so the next request falls back to the scheme of the thread pool
		// manager when a message does not set it.
		scheme = null;
	}
}
