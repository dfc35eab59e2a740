/*
 * Starts a JDK HttpServer on an ephemeral loopback port whose handler drains the request and
 * answers status 500 with no body. It then invokes the sender on a minimal SOAP envelope. The
 * sender must throw an AxisFault whose fault string mentions 500.
 */
package jeus.webservices.ext.transport.http;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The sender posts a SOAP request to a local HTTP server and reads what the server answers.
 */
public class HttpURLConnectionSenderTest {

	@Test
	public void aServerErrorWithNoBodyIsAFault() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				exchange.getRequestBody().close();
				// A response length of -1 tells HttpServer that no body follows the headers.
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
			}
		});
		server.start();
		try {
			MessageContext context = new MessageContext(null);
			context.setMessage(new Message("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soapenv:Body/></soapenv:Envelope>"));
			// The target URL is given through the transport.url property, using the port the
			// server actually bound.
			context.setProperty("transport.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/ws");
			new HttpURLConnectionSender().invoke(context);
			fail("a 500 response was taken for a reply");
		} catch (AxisFault e) {
			assertTrue(e.getFaultString(), e.getFaultString().contains("500"));
		} finally {
			// Stopping with delay 0 releases the port whether the sender threw or not.
			server.stop(0);
		}
	}
}
