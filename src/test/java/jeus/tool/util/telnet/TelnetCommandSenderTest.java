/*
 * Drives TelnetCommandSender.remoteBootJeus against a small telnet server that the test runs on a
 * free local port. The static tio is replaced with a TelnetIO whose connect ignores the port it is
 * asked for and uses the test's port. One test plays the server side of a login. It sends DO ECHO,
 * prompts for login and password, and echoes each command followed by a shell prompt while
 * recording the lines. The other two check the exception messages when the server hangs up at once
 * and when nothing listens.
 */
package jeus.tool.util.telnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The remote boot through telnet: it logs in at the prompts, answers the server's option
 * negotiation, and starts the command in the background; with no telnet server it reports that
 * no connection could be made. The telnet port (23) is pointed at a port of the test.
 */
public class TelnetCommandSenderTest {
	/**
	 * tio is static and shared, so each test calls redirect with its own port before
	 * remoteBootJeus.
	 */
	static void redirect(final int port) {
		TelnetCommandSender.tio = new TelnetIO() {
			public void connect(String host, int ignored) throws IOException {
				super.connect(host, port);
			}
		};
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		// Reads up to a carriage return and throws once the stream ends, which is how the server
		// thread notices the client has gone. ISO-8859-1 turns each byte into one character.
		for (int b; (b = in.read()) != '\r';) {
			if (b < 0)
				throw new IOException("closed");
			line.write(b);
		}
		return line.toString("ISO-8859-1");
	}

	@Test(timeout = 60000)
	public void logsInAndStartsTheCommand() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		final List<String> received = new ArrayList<String>();
		final int[] negotiation = new int[3];
		Thread telnetd = new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					InputStream in = s.getInputStream();
					OutputStream out = s.getOutputStream();
					out.write(new byte[] { (byte) 255, (byte) 253, 1 }); // IAC DO ECHO
					out.write("login: ".getBytes());
					// The client's reply to DO ECHO is the next three bytes, read before its login
					// name; the test expects IAC WONT ECHO.
					for (int i = 0; i < 3; i++)
						negotiation[i] = in.read();
					received.add(readLine(in));
					out.write("Password: ".getBytes());
					received.add(readLine(in));
					// Echoes commands until the client disconnects, when readLine throws and the
					// thread ends.
					while (true) {
						String line = readLine(in);
						received.add(line);
						out.write((line + "\r\n$ ").getBytes());
					}
				} catch (IOException e) {
					// the client has gone
				}
			}
		};
		telnetd.start();
		redirect(server.getLocalPort());
		TelnetCommandSender.remoteBootJeus("127.0.0.1", "scott", "tiger", "java -classpath . InfLoop");
		// Closing the client side makes the server thread's read fail; join then waits up to 10
		// seconds for the thread to end.
		TelnetCommandSender.tio.disconnect();
		telnetd.join(10000);
		server.close();

		assertEquals("IAC WONT ECHO", 255 + " " + 252 + " " + 1, negotiation[0] + " " + negotiation[1] + " " + negotiation[2]);
		assertEquals("scott", received.get(0));
		assertEquals("tiger", received.get(1));
		// The command must be sent wrapped in nohup, with output appended to jeus.log, and run in
		// the background with &.
		assertTrue(received.toString(), received.contains("/usr/bin/nohup java -classpath . InfLoop >>jeus.log&"));
		// The client must end the session by sending exit as its last line.
		assertEquals("exit", received.get(received.size() - 1));
	}

	@Test(timeout = 30000)
	public void connectionDroppedBeforeThePromptIsReported() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		Thread telnetd = new Thread() {
			public void run() {
				try {
					// Accepts the connection and closes it at once, before sending any prompt.
					server.accept().close();
				} catch (IOException e) {
				}
			}
		};
		telnetd.start();
		redirect(server.getLocalPort());
		try {
			TelnetCommandSender.remoteBootJeus("127.0.0.1", "scott", "tiger", "true");
			throw new AssertionError("the server hung up before the login prompt");
		} catch (Exception e) {
			assertEquals("Cannot get A Telnet Demon  #1", e.getMessage());
		} finally {
			server.close();
		}
	}

	@Test(timeout = 30000)
	public void noServerIsReportedAsNoConnection() throws Exception {
		// Binding and then closing a socket yields a local port that nothing is expected to listen
		// on.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		redirect(port);
		try {
			TelnetCommandSender.remoteBootJeus("127.0.0.1", "scott", "tiger", "true");
			throw new AssertionError("no telnet server answers");
		} catch (Exception e) {
			assertEquals("Cannot Establish Connection", e.getMessage());
		}
	}
}
