package jeus.servlet.syscontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import jeus.server.ServerTestSupport;
import jeus.util.JeusPort;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web admin of the system engine over HTTP: node1 started and booted in this JVM behind the
 * licence check, its web admin context started as SystemWebContainer does once its check has
 * passed. Logins with the right and a wrong password, the node tree, the node's and its engine
 * container's configuration pages.
 */
public class SystemContextTest {
	private static SystemContext context;
	private static String session;

	static {
		ServerTestSupport.freePorts();
		// the node's name, as the README's start command sets it (the web admin's realm is
		// config/node1/file-realm.xml); its node controller answers at the base port
		System.setProperty("jeus.net.hostname", "node1");
		System.clearProperty("jeus.nodecontroller.port");
	}

	@BeforeClass
	public static void start() throws Exception {
		ServerTestSupport.start("-Uadministrator", "-Pjeusadmin");
		context = new SystemContext("node1_system_engine", false, true, new Vector());
		context.startup();
	}

	@AfterClass
	public static void stop() throws Exception {
		try {
			if (context != null)
				context.shutdown();
		} finally {
			ServerTestSupport.stop();
		}
	}

	/** The status and the body (or the redirect's target) of a request; a POST when form is given. */
	private static String request(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + JeusPort.SystemEngine + "/webadmin" + path)
				.openConnection();
		c.setInstanceFollowRedirects(false);
		if (session != null)
			c.setRequestProperty("Cookie", session);
		if (form != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		String cookie = c.getHeaderField("Set-Cookie");
		if (cookie != null)
			session = cookie.substring(0, cookie.indexOf(';') < 0 ? cookie.length() : cookie.indexOf(';'));
		int status = c.getResponseCode();
		if (status == 302)
			return status + " " + c.getHeaderField("Location");
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		if ("application/octet-stream".equals(c.getContentType()))
			try {
				return status + " " + new ObjectInputStream(new ByteArrayInputStream(body.toByteArray())).readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
		return status + " " + body.toString("UTF-8");
	}

	@Test(timeout = 180000)
	public void logsInAndShowsTheNodesRealState() throws Exception {
		String page = request("/", null);
		assertTrue(page, page.startsWith("302 ") && page.endsWith("/webadmin/index.html"));
		// the servlets only after a login
		page = request("/servlets/NodeControlServlet?target=node&title=Config&node=node1", null);
		assertTrue(page, page.startsWith("302 ") && page.endsWith("/webadmin/login.jsp"));
		page = request("/login/", "loginName=administrator&password=wrong");
		assertTrue(page, page.startsWith("200 ") && page.contains("password mismatch for administrator"));
		page = request("/servlets/LoginServlet", "loginName=administrator&password=jeusadmin");
		assertTrue(page, page.startsWith("200 ") && page.contains("User: administrator"));

		// the tree: node1 runs (8, not -8), its container node1_default did not boot (no licence)
		page = request("/servlets/SystemTreeViewServlet?command=refreshNode", null);
		assertTrue(page, page.contains(",8_:_node1,") && page.contains("106_:_system"));
		page = request("/servlets/SystemTreeViewServlet?command=partialReload&nodeType=node&nodeName=node1", null);
		assertTrue(page, page.contains("10_:_node1(<[-9_:_node1_default]>)"));

		page = request("/servlets/NodeControlServlet?target=node&title=Config&node=node1", null);
		assertTrue(page, page.contains("<h3>Node node1</h3>") && page.contains("engineContainer=node1_default\">node1_default</a>"));
		page = request("/servlets/EngineContainerControlServlet?target=engineContainer&title=Config&node=node1&engineContainer=node1_default", null);
		assertTrue(page, page.contains("<tr><td>servlet</td><td>engine1</td></tr>") && page.contains("<tr><td>jms</td><td>engine1</td></tr>"));
		page = request("/servlets/EngineContainerControlServlet?target=engineContainer&title=Config&node=node1&engineContainer=node1_nosuch", null);
		assertTrue(page, page.contains("has no engine container node1_nosuch"));
		assertFalse(page, page.contains("Exception"));
		assertEquals(200, Integer.parseInt(request("/servlets/ContentInitServlet?title=Init", null).substring(0, 3)));
	}
}
