package jeus.servlet.syscontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web admin of the system engine over HTTP (WebAdminTestSupport). Logins with the right and a
 * wrong password, the node tree, the node's and its engine container's configuration pages.
 */
public class SystemContextTest {
	static {
		WebAdminTestSupport.freePorts();
	}

	@BeforeClass
	public static void start() throws Exception {
		WebAdminTestSupport.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		WebAdminTestSupport.stop();
	}

	private static String request(String path, String form) throws IOException {
		return WebAdminTestSupport.request(path, form);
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
