package jeus.servlet.syscontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web admin of the system engine over HTTP (WebAdminTestSupport). Logins with the right and a
 * wrong password, the node tree, the node's and its engine container's configuration pages, and the
 * engines' and security's pages reached by links from the start page.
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
		// from the start page's link, each engine's configuration and the security pages by links alone
		page = request("/index.jsp", null);
		assertTrue(page, page.contains("href=\"/webadmin/servlets/ContentInitServlet?title=Init\""));
		page = request("/servlets/ContentInitServlet?title=Init", null);
		Matcher link = Pattern.compile("href=\"/webadmin(/servlets/(WEBEngine|EJBEngine|JMSEngine|Security)[^\"]*)\">([^<]*)<").matcher(page);
		List<String> names = new ArrayList<String>();
		while (link.find()) {
			String linked = request(link.group(1), null);
			assertTrue(linked, linked.startsWith("200 ") && !linked.contains("<h3>Error</h3>") && !linked.contains("Exception"));
			names.add(link.group(3));
		}
		assertEquals("[Security, node1_servlet_engine1, node1_ejb_engine1, node1_jms_engine1]", names.toString());
	}
}
