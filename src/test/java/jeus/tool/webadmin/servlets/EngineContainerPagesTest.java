/*
 * Exercises the web admin servlets over HTTP through WebAdminTestSupport, which starts the node
 * and logs in once for the class and stops it afterwards. The static block frees ports, copies the
 * configuration and points jeus.config.home at the copy before the server starts. Tests may
 * therefore change JEUSMain.xml, monitor-param.prop and tool-option.xml and read them back with
 * file. Each response comes back as text beginning with the HTTP status, which several checks
 * match. All tests share one server and session, so a page that replaces the session cookie is
 * followed by login.
 */
package jeus.tool.webadmin.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import jeus.descriptor.jeusserver.EngineContainerDescriptor;
import jeus.server.JeusServer;
import jeus.server.ServerTestSupport;
import jeus.servlet.syscontext.WebAdminTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The engine container's pages of the web admin and its node tools (EngineContainerControlServlet,
 * ContentInitServlet, ServletInfoMonitorServlet, GraphMonitorServlet and the help redirects) over
 * HTTP, against node1 started behind the licence check on a copy of its configuration. Its container
 * node1_default does not boot without a licence, so the pages show it down.
 */
public class EngineContainerPagesTest {
	/**
	 * Base query for node1_default's page; tests append a title, and optionally a subtitle and a
	 * command with its fields.
	 */
	private static final String CONTAINER = "/servlets/EngineContainerControlServlet?target=engineContainer&node=node1&engineContainer=node1_default";
	private static File config;

	static {
		// Runs at class load, before start, so the server reads only the copied configuration. A
		// failed copy is rethrown unchecked and stops the class from loading.
		WebAdminTestSupport.freePorts();
		try {
			config = ServerTestSupport.copyConfig();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("jeus.config.home", config.getAbsolutePath());
	}

	@BeforeClass
	public static void start() throws Exception {
		// The session opened here is shared by every request of every test in the class.
		WebAdminTestSupport.startAndLogin();
	}

	@AfterClass
	public static void stop() throws Exception {
		WebAdminTestSupport.stop();
	}

	private static String request(String path) throws IOException {
		// The second argument carries form data; null sends none and leaves all parameters in the
		// path.
		return WebAdminTestSupport.request(path, null);
	}

	/** Logs in again after a page that sets a cookie (language, interval): it took the session cookie's place here. */
	private static void login() throws IOException {
		WebAdminTestSupport.request("/servlets/LoginServlet", "loginName=administrator&password=jeusadmin");
	}

	private static String file(String name) throws IOException {
		// Reads from the copied configuration, so checks see what the servlets wrote to disk
		// rather than what a page shows.
		return new String(Files.readAllBytes(new File(config, name).toPath()), "UTF-8");
	}

	@Test(timeout = 60000)
	public void containerSettingChangedByItsFormShowsInTheNode() throws Exception {
		String page = request(CONTAINER + "&title=Config");
		// Before any change, the form shows an empty command option and links to the transaction
		// subpage.
		assertTrue(page, page.contains("<input name=\"commandOption\" value=\"\">") && page.contains("title=Config&subtitle=transaction"));
		String modify = CONTAINER + "&title=Control&command=modify&commandOption=-Xmx256m&userClassPath=&invocationManagerAction=NoAction"
				+ "&useSecurity=true&useScheduling=false&sequentialStart=false&loggingTarget=stdout&logLevel=fatal&logFilesPerDay=1";
		// a log buffer size that is no number is refused, and the file stays as it was
		String before = file("node1/JEUSMain.xml");
		page = request(modify + "&logBufferSize=abc");
		assertTrue(page, page.contains("LogBufferSize is not appropriate type"));
		assertEquals(before, file("node1/JEUSMain.xml"));
		page = request(modify + "&logBufferSize=4096");
		assertTrue(page, page.contains("Command succeeded"));
		// Adding engine1 of type ws is named node1_ws_engine1 in the node, as the later checks
		// expect.
		page = request(CONTAINER + "&title=Control&subtitle=engine&command=add&type=ws&name=engine1&startupMode=xml&deployMode=xml");
		assertTrue(page, page.contains("Command succeeded"));

		// the configuration file, as the node reads it
		assertTrue(file("node1/JEUSMain.xml").contains("<command-option>-Xmx256m</command-option>"));
		// Parses the file the way the node does, so the check covers reading the setting back, not
		// just its text.
		EngineContainerDescriptor container = (EngineContainerDescriptor) JeusServer.readJeusMainDescriptor("node1").engineContainers.get("node1_default");
		assertEquals("-Xmx256m", container.getCommandOption());
		// the node had no tm-config and no naming-server: the tool writes none, and the node reads the defaults
		assertTrue(!file("node1/JEUSMain.xml").contains("tm-config") && !file("node1/JEUSMain.xml").contains("naming-server"));
		assertEquals(600000, container.getTransactionManagerDescriptor().getTMActiveTO());
		assertTrue(container.getEngineNames().toString(), container.getEngineNames().contains("node1_ws_engine1"));
		page = request(CONTAINER + "&title=Config&subtitle=engine");
		assertTrue(page, page.contains("<tr><td>ws</td><td>engine1</td>") && page.contains("engine=node1_ws_engine1\">Delete</a>"));

		// the same engine twice, and a transaction setting that is no number
		page = request(CONTAINER + "&title=Control&subtitle=engine&command=add&type=ws&name=engine1&startupMode=xml&deployMode=xml");
		// A second add with the same type and name must be refused.
		assertTrue(page, page.contains("such engine already exists"));
		page = request(CONTAINER + "&title=Control&subtitle=transaction&command=modify&tmMin=x");
		assertTrue(page, page.contains("tmMin field is not valid number format"));
	}

	@Test(timeout = 60000)
	public void containerMonitorAndControlShowItDown() throws Exception {
		String page = request(CONTAINER + "&title=Monitor");
		// Even while the container is down, the monitor page lists the transaction counters such
		// as CommittedCount.
		assertTrue(page, page.contains("<h3>Engine container node1_default: OFF</h3>") && page.contains("<td>CommittedCount</td>"));
		page = request(CONTAINER + "&title=Control");
		assertTrue(page, page.contains("<option>ContainerStart</option>"));
		// Sent as form data, ContainerStart fails on the container that cannot boot, and the page
		// reports an error.
		page = WebAdminTestSupport.request("/servlets/EngineContainerControlServlet", "node=node1&engineContainer=node1_default&command=ContainerStart");
		assertTrue(page, page.contains("<h3>Error</h3>") && page.contains("<p>Failed</p>"));
		// A pool command cannot reach pool information on the stopped container.
		page = WebAdminTestSupport.request("/servlets/EngineContainerControlServlet", "node=node1&engineContainer=node1_default&subtitle=cpjs&cpName=ds&cpCommand=Enable");
		assertTrue(page, page.contains("can't get CPInfo"));
		page = request("/servlets/EngineContainerControlServlet?target=cpj&title=Monitor&engineContainer=node1_default");
		// The pool monitor still answers 200 and titles the pools of the stopped container.
		assertTrue(page, page.startsWith("200 ") && page.contains("Connection pools of node1_default"));

		// the node's memory and none of the container that does not run
		page = request("/servlets/GraphMonitorServlet?monitorType=node&node=node1");
		// The node's memory graph must report a positive max and value in the form max=N;value=N;.
		assertTrue(page, page.matches("200 max=[1-9][0-9]*;value=[1-9][0-9]*;\\s*"));
		page = request("/servlets/GraphMonitorServlet?monitorType=engineContainer&node=node1&engineContainer=node1_default");
		// The stopped container's graph reports zero for both.
		assertTrue(page, page.startsWith("200 max=0;value=0;"));
	}

	@Test(timeout = 60000)
	public void monitorSettingChangedByItsFormShowsInTheNode() throws Exception {
		String monitor = "/servlets/ServletInfoMonitorServlet?title=";
		String page = request(monitor + "Control&command=modify&updateIntv=x");
		// A non-numeric update interval is refused.
		assertTrue(page, page.contains("Interval value must be integer"));
		page = request(monitor + "Control&command=modify&updateIntv=1&enable_monitor=true");
		assertTrue(page, page.contains("<input name=\"enable_monitor\" value=\"true\">"));
		String prop = file("node1/monitor-param.prop");
		// A valid modify turns auto-update on and is saved as MONITOR_AUTO_UPDATE and UPDATE_INTV.
		assertTrue(prop, prop.contains("MONITOR_AUTO_UPDATE=true") && prop.contains("UPDATE_INTV=1"));
		// the monitoring thread now gathers the node's servlet engine, which does not run
		for (int i = 0; i < 50 && !page.contains("<td>node1_servlet_engine1</td>"); i++) {
			// The thread gathers data on its own schedule, so the page is polled every 100 ms for
			// up to 50 tries, about 5 seconds.
			Thread.sleep(100);
			page = request(monitor + "Monitor");
		}
		assertTrue(page, page.contains("<td>node1</td><td>node1_servlet_engine1</td><td>OFF</td>"));
		page = request(monitor + "Control&command=modify&updateIntv=10");
		// A modify without enable_monitor switches monitoring off again.
		assertTrue(page, page.contains("<input name=\"enable_monitor\" value=\"false\">"));
	}

	@Test(timeout = 60000)
	public void nodeToolsShowTheNodesNamingAndTheToolOptions() throws Exception {
		String page = request("/servlets/ContentInitServlet?title=jndiSystemTree");
		// Both JNDI views list the mail binding at the top level.
		assertTrue(page, page.contains("jndiName=mail\">mail</a>"));
		page = request("/servlets/ContentInitServlet?title=jndiTree");
		assertTrue(page, page.contains("jndiName=mail\">mail</a>"));
		page = request("/servlets/ContentInitServlet?title=jndiTree&jndiName=mail");
		// Browsing into mail shows the node1 entry with its object factory class.
		assertTrue(page, page.contains("jndiName=mail/node1\">node1</a> (jeus.jndi.objectfactory.MailSessionResource)"));
		page = request("/servlets/ContentInitServlet?title=toolversion");
		assertTrue(page, page.contains("<tr><td>Version</td><td>4.1.2.0</td></tr>"));
		login();

		page = request("/servlets/ContentInitServlet?title=Control&subtitle=setting&language=Korean&interval=7&configBackup=true");
		// Saving the settings writes tool-option.xml in the copied configuration, where
		// configBackup=true appears as generate-save-backup.
		assertTrue(page, page.contains("<input name=\"language\" value=\"Korean\">") && page.contains("<input name=\"configBackup\" value=\"true\">"));
		assertTrue(file("tool-option.xml").contains("<generate-save-backup>true</generate-save-backup>"));
		login();
		// the backups off again
		request("/servlets/ContentInitServlet?title=Control&subtitle=setting");
		login();

		page = request("/servlets/HelpPageControlServlet?pageID=nodeConfig");
		// The help servlet answers with a 302 redirect to the PDF manual at a page anchor.
		assertTrue(page, page.startsWith("302 ") && page.contains("/webadmin/pdfhelp/") && page.endsWith(".pdf#page=201"));
		page = request("/servlets/DtdHelpPageControlServlet?pageID=FILE_REALM&contentID=realm");
		// The DTD help redirects to the HTML page that pageID FILE_REALM maps to, with contentID
		// as the anchor.
		assertTrue(page, page.startsWith("302 ") && page.endsWith("/webadmin/dtdhelp/file-realm.html#realm"));
	}
}
