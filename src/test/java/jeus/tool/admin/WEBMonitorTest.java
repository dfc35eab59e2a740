/*
 * Starts the node server for naming, then a web container in-process, once for the whole class.
 * The container has one context group "MonGroup" holding the context "shop" and one HTTP listener
 * on a free port. The test calls the servlet over HTTP, reads the statistics through WEBMonitor,
 * and deploys and undeploys a second context through the controller bound under the engine name.
 * It also checks that a monitor for an unbound engine gets no container info. Teardown stops the
 * node server in finally, so it stops even when the container shutdown throws.
 */
package jeus.tool.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.servlet.common.ConnectorInfo;
import jeus.servlet.common.ContextGroupInfo;
import jeus.servlet.common.WebContainerControl;
import jeus.servlet.common.WebContainerInfo;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.ServletDescriptor;
import jeus.servlet.deployment.descriptor.ThreadPoolDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.deployment.descriptor.bind.WebMainDescriptorJB;
import jeus.server.ServerTestSupport;
import jeus.util.Runner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The administration tool's monitor of a web engine: it finds the engine's controller in the
 * naming service and reads the container's statistics (memory, context groups with their
 * contexts' requests and listeners); through the controller a context is deployed into a running
 * context group and undeployed again.
 */
public class WEBMonitorTest {
	/**
	 * The engine name is both the container's name and the name under which its controller is
	 * looked up for deployment.
	 */
	private static final String ENGINE = "node1_system_engine";
	private static WebContainerManager manager;
	private static int port;
	/**
	 * Both contexts share this docBase, which holds only an empty WEB-INF, because the servlet
	 * comes from the test's own class.
	 */
	private static File docBase;

	/**
	 * The container creates the servlet by class name, so the class must be public and static with
	 * a public no-argument constructor.
	 */
	public static class HelloServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
			res.getWriter().print("hello");
		}
	}

	/**
	 * The context path is "/" plus the name, with /hello mapped to HelloServlet; for example,
	 * "shop" answers GET /shop/hello with "hello".
	 */
	private static ContextDescriptor context(String name) throws Exception {
		WebAppDescriptor app = new WebAppDescriptor();
		app.addServletDescriptor("hello", new ServletDescriptor("hello", HelloServlet.class.getName(), "1"));
		app.addServletMapping("hello", "/hello");
		ContextDescriptor ctx = new ContextDescriptor();
		ctx.setContextName(name);
		ctx.setContextPath("/" + name);
		ctx.setDocBase(docBase.getAbsolutePath());
		ctx.setAutoReload("false");
		ctx.setWebAppDescriptor(app);
		return ctx;
	}

	static {
		ServerTestSupport.freePorts();
	}

	@BeforeClass
	public static void start() throws Exception {
		// the node's server (its naming server), where the engine binds its controller
		ServerTestSupport.start();
		// Binding port 0 and closing the socket yields a free port number for the HTTP listener to
		// bind.
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		docBase = Files.createTempDirectory("webmon").toFile();
		new File(docBase, "WEB-INF").mkdirs();
		ContextGroupDescriptor group = new ContextGroupDescriptor();
		group.setGroupName("MonGroup");
		group.addContextDescriptorToDefaultVHostDesc(context("shop"));
		ThreadPoolDescriptor pool = new ThreadPoolDescriptor();
		pool.setMinThreadNum("2");
		pool.setMaxThreadNum("5");
		ConnectionDescriptor conn = new ConnectionDescriptor();
		conn.setListenerType("HttpListener");
		conn.setListenerId("http-mon");
		conn.setPort(String.valueOf(port));
		conn.setThreadPoolDescriptor(pool);
		// The connection is keyed by the listener's web server address and the port joined by a
		// colon.
		group.addConnectionDescriptor(conn.getWebServerAddress() + ":" + port, conn);
		WebMainDescriptorJB container = new WebMainDescriptorJB();
		container.addContextGroupDescriptor("MonGroup", group);
		container.setRedirectStdOut("false");
		container.setRedirectStdErr("false");
		// what WebContainer.main does once the licence check has passed
		manager = new WebContainerManager(Runner.BASE);
		manager.initConstants(ENGINE, false, true);
		manager.setConfigByXML(false);
		manager.setWebContainerDescriptor(container);
		manager.startContainer();
	}

	@AfterClass
	public static void stop() throws Exception {
		try {
			// The manager is null when start failed before creating it.
			if (manager != null)
				manager.shutdown();
		} finally {
			ServerTestSupport.stop();
		}
	}

	/**
	 * Returns the status code, followed by a colon and the body when one read of up to 1024 bytes
	 * gets any; for example, "200:hello", or "404" when the error stream is null or empty.
	 */
	private static String get(String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
		byte[] body = new byte[1024];
		int n = in == null ? -1 : in.read(body);
		return c.getResponseCode() + (n > 0 ? ":" + new String(body, 0, n) : "");
	}

	@Test(timeout = 120000)
	public void readsTheContainerStatisticsAndDeploysAContext() throws Exception {
		// This one request is what the later check finds as 1 in the first context's request
		// count.
		assertEquals("200:hello", get("/shop/hello"));
		// the web admin's refresh of the container statistics (the node lists no running engine
		// here, so the full refresh, which asks the node controller, reports it not running)
		WEBMonitor monitor = new WEBMonitor("localhost", ENGINE, false);
		monitor.refreshContainerInfo();
		WebContainerInfo info = monitor.getContainerLog();
		assertNotNull(monitor.getStatus(), info);
		assertEquals(ENGINE, info.getWebContainerName());
		assertTrue(info.getTotalMemory() > 0);
		ContextGroupInfo[] groups = info.getContextGroupInfo();
		assertEquals(1, groups.length);
		assertEquals("MonGroup", groups[0].getContextGroupName());
		assertArrayEquals(new String[] { "shop" }, groups[0].getContextNames());
		assertEquals(1, groups[0].getCurrentRequestNums()[0]);
		ConnectorInfo[] listeners = groups[0].getConnectorInfo();
		assertEquals(1, listeners.length);
		assertEquals(port, listeners[0].getListenPort());
		// 5 is the maximum thread count set in the listener's pool descriptor.
		assertEquals(5, listeners[0].getMaxThreadNum());

		// the tools' runtime deployment into the running group, and the undeployment
		WebContainerControl control = (WebContainerControl) ServerTestSupport.context().lookup(ENGINE);
		ContextDescriptor added = context("added");
		assertTrue(control.deployContext("MonGroup", added, added.getWebAppDescriptor()));
		assertEquals("200:hello", get("/added/hello"));
		control.undeployContext("MonGroup", "added");
		// Only the first three characters, the status code, are parsed, since any body after them
		// varies.
		assertEquals(404, Integer.parseInt(get("/added/hello").substring(0, 3)));
		monitor.refreshContainerInfo();
		assertArrayEquals(new String[] { "shop" }, monitor.getContainerLog().getContextGroupInfo()[0].getContextNames());

		WEBMonitor unknown = new WEBMonitor("localhost", "node1_servlet_nosuch", false);
		unknown.refreshContainerInfo();
		// An engine name with no bound controller leaves the container log null after a refresh.
		assertEquals(null, unknown.getContainerLog());
	}
}
