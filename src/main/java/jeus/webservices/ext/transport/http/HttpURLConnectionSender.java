/*
 * Sends the SOAP request held in an Axis MessageContext as an HTTP POST through HttpURLConnection,
 * then replaces the context's message with the parsed response. invoke opens the connection to the
 * "transport.url" property and, for HTTPS, applies a hostname verifier and an SSL socket factory
 * taken from context properties. prepareMimeHeaders then puts SOAPAction and Basic authorization
 * onto the request message's MIME headers. send copies those headers and any session cookies onto
 * the connection and writes the body. receive checks the status, reads the body or error stream
 * and stores returned cookies back into the context. IO, connect and SOAP exceptions surface as
 * AxisFault.
 */
package jeus.webservices.ext.transport.http;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.encoding.Base64;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.transport.http.HTTPConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Webservices;

/**
 * HTTPSender of Axis using HttpURLConnection.
 * In this sender, HttpsURLConnection is used when the target URL opens an HTTPS connection.
 */
public class HttpURLConnectionSender extends BasicHandler {
	/**
	 * Shared by all instances; logs the target URL, failed connects and rejected status codes.
	 */
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.webservices");

	/**
	 * HTTPS settings and request headers must all be applied before send calls getOutputStream,
	 * because HttpURLConnection rejects such changes once connected.
	 */
	public void invoke(MessageContext context) throws AxisFault {
		HttpURLConnection connection = null;

		try {
			// A malformed address makes new URL throw MalformedURLException, an IOException, which
			// the catch below turns into an AxisFault.
			String urlAddr = context.getStrProp("transport.url");

			if (logger.isLoggable(JeusMessage_Webservices._0630_LEVEL)) {
				logger.log(JeusMessage_Webservices._0630_LEVEL, JeusMessage_Webservices._0630, urlAddr);
			}

			URL targetURL = new URL(urlAddr);

			connection = createHttpConnection(context, targetURL);

			// Only https URLs yield an HttpsURLConnection, so plain http skips all SSL
			// configuration.
			if (connection instanceof HttpsURLConnection) {
				HttpsURLConnection secureConnection = (HttpsURLConnection) connection;

		    	/* 기본 속성 - 플랫폼 기본 hostname verifier에 위임하는 verifier을 HttpsURLConnection에 설정 */
				secureConnection.setHostnameVerifier(new DefaultHostnameVerifier());

		    	/* Context 속성 - MessageContext에 설정된 hostname Verifier를 HttpsURLConnection에 설정 */
				Object hostnameVerifierProperty = context.getProperty("jeus.webservices.ssl.hostname.verifier");
				// A verifier in the context replaces the default set just above; a value of
				// another type throws ClassCastException, which none of the catch blocks handle,
				// so it propagates unwrapped.
				if (hostnameVerifierProperty != null) {
					secureConnection.setHostnameVerifier((HostnameVerifier) hostnameVerifierProperty);
				}

				// Without this property the connection keeps the JVM default socket factory.
				Object sslSocketFactoryProperty = context.getProperty("jeus.webservices.ssl.socket.factory");
				if (sslSocketFactoryProperty != null) {
					secureConnection.setSSLSocketFactory((SSLSocketFactory) sslSocketFactoryProperty);
				}
			}

			// Must run before send, because writeMimeHeaders copies only the headers already on
			// the message.
			prepareMimeHeaders(context);

			send(context, connection);

			receive(context, connection);
		} catch (ConnectException e) {
			// connection is still null if the exception is thrown before createHttpConnection
			// returns, hence the null check before logging its URL.
			if (logger.isLoggable(JeusMessage_Webservices._0632_LEVEL) && connection != null) {
				logger.log(JeusMessage_Webservices._0632_LEVEL, JeusMessage_Webservices._0632,
						connection.getURL().toExternalForm());
			}

			throw AxisFault.makeFault(e);
		} catch (IOException e) {
			throw AxisFault.makeFault(e);
		} catch (SOAPException e) {
			throw AxisFault.makeFault(e);
		}
	}

	/**
	 * Create an HttpUrlConnection that contacts the SOAP endpoint. Set some
	 * standard stuff.
	 * 
	 * @param context
	 * @param targetURL
	 * @return an HttpURLConnection with stuff set into it
	 * @throws IOException
	 */
	private HttpURLConnection createHttpConnection(MessageContext context, URL targetURL) throws IOException {
		// openConnection does not contact the server yet; a non-HTTP scheme such as file: yields a
		// connection that fails this cast with ClassCastException.
		HttpURLConnection connection = (HttpURLConnection) targetURL.openConnection();
		connection.setAllowUserInteraction(true);
		connection.setDoInput(true);
		// Output must be enabled or getOutputStream in send throws.
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		// Only a default: a Content-Type header on the request message later replaces it, since
		// setRequestProperty overwrites the value for the same name.
		connection.setRequestProperty("Content-Type", "text/xml");

		return connection;
	}

	/**
	 * @param context
	 * @throws SOAPException
	 */
	private void prepareMimeHeaders(MessageContext context) throws SOAPException {
		SOAPMessage message = context.getMessage();

		// saveChanges lets SAAJ update the message's own MIME headers, such as Content-Type,
		// before they are copied onto the connection.
		if (message.saveRequired()) {
			message.saveChanges();
		}

		String soapAction = null;
		
		if (context.useSOAPAction()) {
			soapAction = context.getSOAPActionURI();
		}
		
		// The header value is always quoted: with no action (or useSOAPAction false) it becomes ""
		// (two quote characters), and urn:op becomes "urn:op"; an already quoted value is kept as
		// is.
		if (soapAction == null) {
			soapAction = "\"\"";
		} else if (!soapAction.startsWith("\"") || !soapAction.endsWith("\"")) {
			soapAction = "\"" + soapAction + "\"";
		}
		
		message.getMimeHeaders().setHeader("SOAPAction", soapAction);

		String username = context.getUsername();
		String password = context.getPassword();

		// A null password still produces a header, encoding "user:null"; the bytes come from the
		// platform default charset.
		if (username != null) {
			String credentials = username + ":" + password;
			credentials = Base64.encode(credentials.getBytes());
			message.getMimeHeaders().setHeader("Authorization", 
					"Basic " + credentials);
		}
	}

	/**
	 * @param context
	 * @param connection
	 *            connection the request message is sent on in an HTTP POST
	 * @throws IOException
	 * @throws SOAPException
	 */
	private void send(MessageContext context, HttpURLConnection connection) throws IOException, SOAPException {
		// Headers go on first because setRequestProperty throws IllegalStateException once
		// getOutputStream has opened the connection.
		writeMimeHeaders(context, connection);

		OutputStream os = connection.getOutputStream();

		context.getMessage().writeTo(os);

		os.flush();

		// Closing the stream completes the request body; the response is read afterwards in
		// receive.
		os.close();
	}

	/**
	 * @param context
	 */
	private void rebuildMimeHeaders(MessageContext context) {
		SOAPMessage reqMsg = context.getMessage();

		reqMsg.getMimeHeaders();

	}

	/**
	 * Copies the MIME headers of the request message and, when maintaining
	 * session, the cookies onto the connection.
	 * 
	 * @param context
	 * @param connection
	 * @throws IOException
	 */
	private void writeMimeHeaders(MessageContext context, HttpURLConnection connection) throws IOException {
		SOAPMessage reqMessage = context.getMessage();
		MimeHeader header = null;
		Iterator it = reqMessage.getMimeHeaders().getAllHeaders();

		while (it.hasNext()) {
			header = (MimeHeader) it.next();
			// setRequestProperty replaces earlier values, so if the message carries the same
			// header name twice only the last value is sent.
			connection.setRequestProperty(header.getName(), header.getValue());
		}

		// if we are maintaining session
		if (context.getMaintainSession()) {
			// These are the values handleCookie stored from an earlier response in this context.
			String cookie = context.getStrProp("Cookie");
			String cookie2 = context.getStrProp("Cookie2");

			if (cookie != null) {
				connection.setRequestProperty("Cookie", cookie);
			}
			if (cookie2 != null) {
				connection.setRequestProperty("Cookie2", cookie2);
			}
		}
	}

	private void receive(MessageContext context, HttpURLConnection connection) throws IOException, SOAPException {
		// The connection is already open from getOutputStream in send, so this call is ignored by
		// HttpURLConnection.
		connection.connect();
		// Returns false only for status 500 and above, so the error body (typically a SOAP fault)
		// can still be parsed; other non-2xx codes throw before any body is read.
		boolean isSuccess = checkResponseStatusCode(context, connection);

		// Headers are gathered here only for the cookie handling at the end.
		MimeHeaders headers = getMimeHeaders(connection);
		InputStream is = null;

		if (isSuccess) {
			is = connection.getInputStream();
		} else {
			is = connection.getErrorStream();
			// An error status with no body gives a null error stream, which is reported as a fault
			// with the status code and message.
			if (is == null) {
				throw new AxisFault("HTTP Status-Code (" + connection.getResponseCode() + ")"
						+ connection.getResponseMessage());
			}
		}

		// The whole body is buffered in memory before parsing.
		byte[] messageBytes = readDataFully(is);

		// A zero-length body leaves the context with no response message.
		if (messageBytes.length == 0) {
			context.setMessage(null);
		} else {
			ByteArrayInputStream bais = new ByteArrayInputStream(messageBytes);
			MimeHeaders mimeHeaders = new MimeHeaders();
			// getContentLength returns -1 when the server sends no length, so the header becomes
			// "-1"; it describes the server's header, not the number of buffered bytes.
			mimeHeaders.addHeader("Content-Type", connection.getContentType());
			mimeHeaders.addHeader("Content-Length", String.valueOf(connection.getContentLength()));
			SOAPMessage response = MessageFactory.newInstance().createMessage(mimeHeaders, bais);
			context.setMessage(response);
		}

		// Cookies are captured on both success and 5xx responses, because a 5xx reaches this point
		// too.
		if (context.getMaintainSession()) {
			handleCookie("Cookie", "Set-Cookie", headers, context);
			handleCookie("Cookie2", "Set-Cookie2", headers, context);
		}
	}

	/**
	 * Reads in 4096-byte chunks until read returns -1; the stream is not closed here.
	 */
	private byte[] readDataFully(InputStream inputStream) throws IOException {
		byte[] buf = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		buf = new byte[4096];

		int len;

		while ((len = inputStream.read(buf, 0, 4096)) != -1) {
			baos.write(buf, 0, len);
		}

		buf = baos.toByteArray();

		return buf;
	}

	/*
	 * Stores the first value of the given Set-Cookie header, up to the first ';',
	 * as the cookie property of the MessageContext.
	 */
	public void handleCookie(String cookieName, String setCookieName, MimeHeaders headers, MessageContext msgContext) {
		// Only the first value of the header is used. For example, "Set-Cookie: JSESSIONID=abc;
		// Path=/" stores "JSESSIONID=abc" under property "Cookie", which writeMimeHeaders sends on
		// the next request.
		String[] headerValues = headers.getHeader(setCookieName.toLowerCase());

		if (headerValues != null && headerValues.length > 0) {
			String cookie = headerValues[0];
			cookie = cookie.trim();

			// With no ';' the whole trimmed value is kept.
			int index = cookie.indexOf(';');

			if (index != -1) {
				cookie = cookie.substring(0, index);
			}

			msgContext.setProperty(cookieName, cookie);
		}
	}

	/**
	 * 2xx records the status in the context and returns true; 500 and above returns false without
	 * a fault; 401, 404 and every other code (1xx, 3xx, other 4xx, or -1 for an unparsable
	 * response) throw AxisFault. For example, 302 Found gives "HTTP Status-Code (302)Found", with
	 * no space because statusMessage is appended directly.
	 */
	private boolean checkResponseStatusCode(MessageContext context, HttpURLConnection connection) throws IOException {
		boolean isSuccess = true;
		int statusCode = connection.getResponseCode();
		String statusMessage = connection.getResponseMessage();

		if ((statusCode > 199) && (statusCode < 300)) {
			// These properties are set only for 2xx responses; other statuses leave them
			// untouched.
			context.setProperty(HTTPConstants.MC_HTTP_STATUS_CODE, new Integer(statusCode));
			context.setProperty(HTTPConstants.MC_HTTP_STATUS_MESSAGE, statusMessage);
		} else {
			String faultString = null;

			if (statusCode >= 500) {
				isSuccess = false;
			} else if (statusCode == 401) {
				faultString = "request requires HTTP authentication: " + statusMessage;
			} else if (statusCode == 404) {
				faultString = "HTTP Status-Code 404 : NOT Found " + statusMessage;
			} else {
				faultString = "HTTP Status-Code (" + statusCode + ")" + statusMessage;
			}

			if (faultString != null) {
				if (logger.isLoggable(JeusMessage_Webservices._0631_LEVEL)) {
					logger.log(JeusMessage_Webservices._0631_LEVEL, JeusMessage_Webservices._0631,
							new Object[] { new Integer(statusCode), connection.getURL().toExternalForm() });
				}

				throw new AxisFault(faultString);
			}
		}

		return isSuccess;
	}

	/**
	 * Index 0 holds the status line, whose key is null in HttpURLConnection, so enumeration starts
	 * at 1 and stops at the first null key.
	 */
	private MimeHeaders getMimeHeaders(HttpURLConnection connection) {
		MimeHeaders headers = new MimeHeaders();
		String name = null;
		String value = null;
		int i = 1;

		while ((name = connection.getHeaderFieldKey(i)) != null) {
			value = connection.getHeaderField(i);
			headers.addHeader(name, value);
			++i;
		}

		return headers;
	}

	/**
	 * Looks up HttpsURLConnection's default verifier on each verify call, so a default changed
	 * later with setDefaultHostnameVerifier still takes effect.
	 */
	private class DefaultHostnameVerifier implements HostnameVerifier {

		/**
		 * Verify that the host name is an acceptable match with the server's
		 * authentication scheme. <br>
		 * 
		 * This implementation delegates to the platform's default
		 * <code>HostnameVerifier</code>.
		 * 
		 * @param hostname
		 *            the host name
		 * @param session
		 *            SSLSession used on the connection to host
		 * @return true if the host name is acceptable
		 */
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}
}
