/*
 * Builds a WebMainDescriptorJB in code and starts it with WebContainerManager, then sends real
 * requests over HTTP, NIO HTTP and the TCP listener's byte protocol. It also plays the TMM and CLH
 * that the TmaxListener connection registers with. Ports are found by binding port 0 and closing
 * the socket, so each listener gets a port that was free at start. Static fields tie the parts
 * together: start fills the ports, docBase and the host's sockets and records; the tests read
 * them; stop shuts the manager, closes every host socket and clears the naming setup.
 */
package jeus.servlet.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jeus.servlet.connector.testcase.tcp.Constants;
import jeus.servlet.connector.testcase.tcp.server.TestTCPDispatcherConfig;
import jeus.servlet.connector.testcase.tcp.server.TestTCPServlet;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.ListenerDescriptor;
import jeus.servlet.deployment.descriptor.ServletDescriptor;
import jeus.servlet.deployment.descriptor.ThreadPoolDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.deployment.descriptor.bind.WebMainDescriptorJB;
import jeus.servlet.engine.io.TmaxHeader;
import jeus.servlet.engine.io.TmaxUtil;
import jeus.servlet.filter2.FilterDef;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.jndi.jns.local.Service;
import jeus.jndi.jns.server.DirService;
import jeus.util.Runner;
import jeus.util.logging.JeusLoggerConfiguration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A web container built the way the system engine builds its own (a context group with an HTTP
 * listener, NIO HTTP, TCP and Tmax listeners on local ports and two web applications) serving
 * servlets, a filter and a listener, sessions, static files, a JSP page and the TCP listener's protocol.
 */
public class WebContainerHttpTest {

	static {
		// the server's home, where the engine keeps its work files
		if (System.getProperty("jeus.home") == null) {
			// This only runs when jeus.home is unset; a fixed directory under the temp dir is
			// created and used, and an existing setting is left alone.
			File home = new File(System.getProperty("java.io.tmpdir"), "jeus-home-webtest");
			home.mkdirs();
			System.setProperty("jeus.home", home.getAbsolutePath());
		}
	}

	private static WebContainerManager manager;
	private static int port;
	private static int tcpPort;
	private static int nioPort;
	/** The Tmax host (the TMM and one CLH) that the NIO Tmax listener registers with, played here. */
	private static ServerSocket tmm, clh;
	/**
	 * Holds every socket the host thread accepts, so stop can close them. It is synchronized
	 * because the host thread adds to it from its own thread.
	 */
	private static final List<Socket> tmaxConnections = Collections.synchronizedList(new ArrayList<Socket>());
	/**
	 * Volatile because the host thread writes it and a test thread reads it.
	 */
	private static volatile String registeredServer;
	/**
	 * Holds one ETC value per CLH connection whose request matched; it is sorted before comparing.
	 */
	private static final List<Integer> registeredCpcs = Collections.synchronizedList(new ArrayList<Integer>());
	private static File docBase;

	/** Counts the visits of a session. */
	public static class CounterServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
			// Passing true creates a session on the first visit, which puts the Set-Cookie on the
			// response that the tests send back.
			HttpSession session = req.getSession(true);
			Integer n = (Integer) session.getAttribute("count");
			// Starts at 1 for a new session, so a first request reads count=1 and a second with
			// the same cookie reads count=2.
			n = Integer.valueOf(n == null ? 1 : n.intValue() + 1);
			session.setAttribute("count", n);
			res.setContentType("text/plain");
			PrintWriter out = res.getWriter();
			// started is set by StartListener when the context starts, so a value of yes shows the
			// listener ran before the servlet was called.
			out.print("count=" + n + ";started=" + getServletContext().getAttribute("started"));
		}
	}

	public static class StampFilter implements Filter {
		public void init(FilterConfig config) {
		}

		public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
			((HttpServletResponse) res).setHeader("X-Stamp", "filtered");
			// The header is set before the chain runs, because once the servlet writes its body
			// the response may already be committed.
			chain.doFilter(req, res);
		}

		public void destroy() {
		}
	}

	public static class StartListener implements ServletContextListener {
		public void contextInitialized(ServletContextEvent e) {
			e.getServletContext().setAttribute("started", "yes");
		}

		public void contextDestroyed(ServletContextEvent e) {
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// the log files and the naming service of this process, as the engine container has them
		JeusLoggerConfiguration.setDefaultFilePath();
		// Installs a local JNDI client and the JNS initial context factory; stop undoes both.
		JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable()));
		System.setProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");

		// All three sockets are open at the same time, so the three ports differ. They are closed
		// before the container binds them.
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		ServerSocket s2 = new ServerSocket(0);
		tcpPort = s2.getLocalPort();
		ServerSocket s3 = new ServerSocket(0);
		nioPort = s3.getLocalPort();
		s.close();
		s2.close();
		s3.close();

		// Named after the HTTP port, so runs that pick different ports do not share document
		// directories.
		docBase = new File(System.getProperty("java.io.tmpdir"), "webtest-" + port);
		new File(docBase, "WEB-INF").mkdirs();
		write(new File(docBase, "index.html"), "<html>static page</html>");
		// The expression evaluates 1 + 2, so a response of sum=3 shows the page was compiled, not
		// served as text.
		write(new File(docBase, "hello.jsp"), "<%@ page contentType=\"text/plain\" %>sum=<%= 1 + 2 %>");

		WebAppDescriptor app = new WebAppDescriptor();
		app.addServletDescriptor("counter", new ServletDescriptor("counter", CounterServlet.class.getName(), "1"));
		app.addServletMapping("counter", "/counter");
		FilterDef filter = new FilterDef();
		filter.setFilterName("stamp");
		filter.setFilterClass(StampFilter.class.getName());
		app.addFilterDef("stamp", filter);
		app.addFilterMapping("stamp", "/*", true);
		ListenerDescriptor listener = new ListenerDescriptor();
		listener.setListenerClass(StartListener.class.getName());
		app.addListenerDescriptor(listener);

		ContextDescriptor ctx = new ContextDescriptor();
		ctx.setContextName("test");
		ctx.setContextPath("/test");
		ctx.setDocBase(docBase.getAbsolutePath());
		ctx.setEnableJSP("true");
		ctx.setAutoReload("false");
		ctx.setWebAppDescriptor(app);

		ContextGroupDescriptor group = new ContextGroupDescriptor();
		group.setGroupName("TestGroup");
		Hashtable jsp = new Hashtable();
		// The JSP work directory and the compile output directory are the same directory, again
		// named after the port.
		jsp.put("JspWorkDir", new File(docBase.getParentFile(), "webtest-work-" + port).getAbsolutePath());
		jsp.put("CompileOutputDir", new File(docBase.getParentFile(), "webtest-work-" + port).getAbsolutePath());
		group.setJspConfig(jsp);
		// Both contexts go to the default virtual host, at /test and /tcptest.
		group.addContextDescriptorToDefaultVHostDesc(ctx);

		// the TCP listener's own test servlet and dispatcher config (connector.testcase.tcp)
		WebAppDescriptor tcpApp = new WebAppDescriptor();
		tcpApp.addServletDescriptor("tcp", new ServletDescriptor("tcp", TestTCPServlet.class.getName(), "1"));
		tcpApp.addServletMapping("tcp", "/myservlet");
		ContextDescriptor tcpCtx = new ContextDescriptor();
		tcpCtx.setContextName("tcptest");
		tcpCtx.setContextPath("/tcptest");
		File tcpDocBase = new File(docBase.getParentFile(), "webtest-tcp-" + port);
		tcpDocBase.mkdirs();
		tcpCtx.setDocBase(tcpDocBase.getAbsolutePath());
		tcpCtx.setAutoReload("false");
		tcpCtx.setWebAppDescriptor(tcpApp);
		group.addContextDescriptorToDefaultVHostDesc(tcpCtx);

		ThreadPoolDescriptor tcpPool = new ThreadPoolDescriptor();
		tcpPool.setMinThreadNum("2");
		tcpPool.setMaxThreadNum("4");
		ConnectionDescriptor tcp = new ConnectionDescriptor();
		tcp.setListenerType("TCPListener");
		tcp.setListenerId("tcp-test");
		tcp.setPort(String.valueOf(tcpPort));
		tcp.setUseNIO(true);
		tcp.setDispatcherConfigClass(TestTCPDispatcherConfig.class.getName());
		tcp.setThreadPoolDescriptor(tcpPool);
		// Each connection descriptor is added under its web server address joined with its port.
		group.addConnectionDescriptor(tcp.getWebServerAddress() + ":" + tcpPort, tcp);

		ThreadPoolDescriptor pool = new ThreadPoolDescriptor();
		pool.setMinThreadNum("2");
		pool.setMaxThreadNum("5");
		ConnectionDescriptor conn = new ConnectionDescriptor();
		conn.setListenerType("HttpListener");
		conn.setListenerId("http-test");
		conn.setPort(String.valueOf(port));
		conn.setThreadPoolDescriptor(pool);
		conn.setReadTimeout("30000");
		conn.setPostdataReadTimeout("30000");
		group.addConnectionDescriptor(conn.getWebServerAddress() + ":" + port, conn);

		// an HTTP listener on NIO, as ConnectorFactory makes one when the descriptor asks for it
		ThreadPoolDescriptor nioPool = new ThreadPoolDescriptor();
		nioPool.setMinThreadNum("2");
		nioPool.setMaxThreadNum("4");
		ConnectionDescriptor nio = new ConnectionDescriptor();
		nio.setListenerType("HttpListener");
		nio.setListenerId("nio-http-test");
		nio.setPort(String.valueOf(nioPort));
		nio.setUseNIO(true);
		nio.setThreadPoolDescriptor(nioPool);
		group.addConnectionDescriptor(nio.getWebServerAddress() + ":" + nioPort, nio);

		// a Tmax listener on NIO, against the Tmax host played by this test
		startTmaxHost();
		ThreadPoolDescriptor tmaxPool = new ThreadPoolDescriptor();
		tmaxPool.setMinThreadNum("2");
		tmaxPool.setMaxThreadNum("4");
		ConnectionDescriptor tmax = new ConnectionDescriptor();
		tmax.setListenerType("TmaxListener");
		tmax.setListenerId("nio-tmax-test");
		// Address and port name the TMM that the listener connects to, rather than a port that it
		// listens on.
		tmax.setWebServerAddress("127.0.0.1");
		tmax.setPort(String.valueOf(tmm.getLocalPort()));
		// websvr is the name the TMM reads back into registeredServer.
		tmax.setServerName("websvr");
		tmax.setUseNIO(true);
		tmax.setDispatcherConfigClass(TestTCPDispatcherConfig.class.getName());
		tmax.setThreadPoolDescriptor(tmaxPool);
		group.addConnectionDescriptor(tmax.getWebServerAddress() + ":" + tmm.getLocalPort(), tmax);

		WebMainDescriptorJB container = new WebMainDescriptorJB();
		container.addContextGroupDescriptor("TestGroup", group);
		container.setRedirectStdOut("false");
		container.setRedirectStdErr("false");

		// what WebContainer.main does once the licence check has passed
		manager = new WebContainerManager(Runner.BASE);
		// The container runs from the descriptor built above; setConfigByXML(false) is set before
		// the descriptor is handed over and started.
		manager.initConstants("node1_system_engine", false, true);
		manager.setConfigByXML(false);
		manager.setWebContainerDescriptor(container);
		manager.startContainer();
	}

	/**
	 * The TMM answers a registration with the port of its one CLH; the CLH answers each
	 * connection's registration. What they received is kept for the test.
	 */
	private static void startTmaxHost() throws IOException {
		tmm = new ServerSocket(0);
		clh = new ServerSocket(0);
		Thread host = new Thread("tmax-host") {
			public void run() {
				try {
					// The TMM exchange is read and written with the version 3 header layout, and
					// each CLH exchange with the version 4 layout.
					TmaxHeader v3 = TmaxUtil.VER3_HEADER, v4 = TmaxUtil.VER4_HEADER;
					Socket s = tmm.accept();
					tmaxConnections.add(s);
					byte[] req = TmaxUtil.recvHeader(v3, s.getInputStream());
					// The server name is taken only when the message type read is 101; the
					// fixed-length name field is trimmed before it is stored.
					if (TmaxUtil.readInt(req, v3.MSGTYPE_OFFSET()) == 101)
						registeredServer = new String(req, v3.SVCINAME_OFFSET(), v3.TMAX_NAME_LENGTH()).trim();
					// The reply carries a code of 7, an rcode of 1 and a body length of 4. The
					// 4-byte body is the CLH's port, which the listener then connects to; 7 is the
					// code the CLH check below expects.
					byte[] reply = TmaxUtil.makeHeader(v3, 1101);
					TmaxUtil.writeInt(reply, 7, v3.SVCICD_OFFSET());
					TmaxUtil.writeInt(reply, 1, v3.RCODE_OFFSET());
					TmaxUtil.writeInt(reply, 4, v3.SVCILEN_OFFSET());
					byte[] ports = new byte[4];
					TmaxUtil.writeInt(ports, clh.getLocalPort(), 0);
					s.getOutputStream().write(reply);
					s.getOutputStream().write(ports);
					// Loops until clh.close() in stop makes accept throw. Each connection's
					// request is checked and answered with one header.
					while (true) {
						Socket c = clh.accept();
						tmaxConnections.add(c);
						req = TmaxUtil.recvHeader(v4, c.getInputStream());
						// A request is recorded only when it has message type 101 and the code 7
						// from the TMM reply; its ETC value is what gets stored.
						if (TmaxUtil.readInt(req, v4.MSGTYPE_OFFSET()) == 101 && TmaxUtil.readInt(req, v4.SVCICD_OFFSET()) == 7)
							registeredCpcs.add(Integer.valueOf(TmaxUtil.readInt(req, v4.ETC_OFFSET())));
						c.getOutputStream().write(TmaxUtil.makeHeader(v4, 1101));
					}
				} catch (IOException e) {
					// the host is closed
				}
			}
		};
		// Set as a daemon, so a host still blocked in accept cannot keep the JVM alive.
		host.setDaemon(true);
		host.start();
	}

	@AfterClass
	public static void stop() throws IOException {
		// The manager is shut first, then the host's listening and accepted sockets, then the
		// naming state, in the reverse of start.
		if (manager != null) {
			manager.shutdown();
		}
		if (tmm != null) {
			tmm.close();
			clh.close();
		}
		for (Socket s : tmaxConnections)
			s.close();
		DirService.getDirService().destroy();
		Service.clearLocalBindings();
		JNDIClientFactory.setJNDIClient(null);
		System.clearProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY);
	}

	private static void write(File f, String text) throws IOException {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	private static String body(HttpURLConnection c) throws IOException {
		// For a status of 400 or more, HttpURLConnection.getInputStream throws, so the body is
		// read from the error stream. That stream may be null, which the loop condition checks.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; in != null && (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		// ISO-8859-1 maps each byte to one char, so the expected ASCII bodies compare exactly.
		return out.toString("ISO-8859-1");
	}

	private static HttpURLConnection get(String path, String cookie) throws IOException {
		return get(port, path, cookie);
	}

	private static HttpURLConnection get(int port, String path, String cookie) throws IOException {
		// Every path is under the /test context; when a cookie is given, it goes out as the Cookie
		// header.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/test" + path).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		return c;
	}

	@Test
	public void servletFilterListenerAndSessionAcrossRequests() throws Exception {
		HttpURLConnection c = get("/counter", null);
		assertEquals(200, c.getResponseCode());
		assertEquals("filtered", c.getHeaderField("X-Stamp"));
		assertEquals("count=1;started=yes", body(c));
		String cookie = c.getHeaderField("Set-Cookie");
		assertTrue(cookie, cookie != null && cookie.startsWith("JSESSIONID="));

		// Only the name=value part before the first semicolon is sent back, which is enough to
		// select the session.
		c = get("/counter", cookie.split(";")[0]);
		assertEquals("count=2;started=yes", body(c));

		// Without a cookie a new session starts, so the count is back at 1.
		c = get("/counter", null);
		assertEquals("count=1;started=yes", body(c));
	}

	@Test
	public void staticFileAndMissingFile() throws Exception {
		HttpURLConnection c = get("/index.html", null);
		assertEquals(200, c.getResponseCode());
		assertEquals("<html>static page</html>", body(c));

		assertEquals(404, get("/nothing.html", null).getResponseCode());
	}

	/**
	 * The NIO HTTP listener serves the same application: its servlet, filter and session, and its
	 * static files, the requests following each other on kept-alive connections.
	 */
	@Test(timeout = 60000)
	public void nioHttpListenerServesTheApplication() throws Exception {
		HttpURLConnection c = get(nioPort, "/counter", null);
		assertEquals(200, c.getResponseCode());
		assertEquals("filtered", c.getHeaderField("X-Stamp"));
		assertEquals("count=1;started=yes", body(c));
		// Sending the session cookie on the NIO port reaches the same session, so the count goes
		// to 2 there too.
		c = get(nioPort, "/counter", c.getHeaderField("Set-Cookie").split(";")[0]);
		assertEquals("count=2;started=yes", body(c));
		c = get(nioPort, "/index.html", null);
		// HEAD returns headers only; 24 is the length of the page: <html> is 6, "static page" is
		// 11, </html> is 7.
		c.setRequestMethod("HEAD");
		assertEquals("24", c.getHeaderField("Content-Length"));
		// A fresh GET fetches the body, since the HEAD response has none.
		assertEquals("<html>static page</html>", body(get(nioPort, "/index.html", null)));
		assertEquals(404, get(nioPort, "/nothing.html", null).getResponseCode());
	}

	/** The NIO Tmax listener registers with the Tmax host and connects to its CLH once per minimum thread. */
	@Test
	public void nioTmaxListenerRegistersWithTheTmaxHost() throws Exception {
		assertEquals("websvr", registeredServer);
		List<Integer> cpcs = new ArrayList<Integer>(registeredCpcs);
		Collections.sort(cpcs);
		// The TmaxListener pool has a minimum of 2 threads, so two CLH connections are expected,
		// with ETC values 0 and 1. The copy is sorted because the connections may arrive in either
		// order.
		assertEquals(Arrays.asList(0, 1), cpcs);
	}

	/** A request of the TCP listener's protocol, answered by its servlet with header and body. */
	@Test
	public void tcpListenerServesItsServlet() throws Exception {
		byte[] request = new byte[Constants.TOTAL_MESSAGE];
		// Bytes 2 and 3 carry ONLY_MESSAGE_SIZE high byte first, and bytes 0 and 1 stay zero.
		request[2] = (byte) (Constants.ONLY_MESSAGE_SIZE >> 8);
		request[3] = (byte) Constants.ONLY_MESSAGE_SIZE;
		for (int i = 4; i < request.length; i++) {
			// The rest is filled with a to z repeating by index: byte 4 is 'e' (4 % 26 = 4), and
			// byte 26 is 'a'.
			request[i] = (byte) ('a' + i % 26);
		}
		Socket socket = new Socket("127.0.0.1", tcpPort);
		try {
			// With a read timeout, a missing reply fails the test after 20 seconds instead of
			// blocking.
			socket.setSoTimeout(20000);
			socket.getOutputStream().write(request);
			socket.getOutputStream().flush();
			byte[] reply = new byte[Constants.TOTAL_MESSAGE];
			// readFully waits until all TOTAL_MESSAGE bytes have arrived, however many reads that
			// takes. The servlet must echo the request byte for byte.
			new DataInputStream(socket.getInputStream()).readFully(reply);
			assertArrayEquals(request, reply);
		} finally {
			socket.close();
		}
	}

	@Test
	public void jspPageIsCompiledAndServed() throws Exception {
		HttpURLConnection c = get("/hello.jsp", null);
		assertEquals(200, c.getResponseCode());
		// trim drops any whitespace the page emits around the result before the compare.
		assertEquals("sum=3", body(c).trim());
	}
}
