/*
 * Drives the EJB, JMS and ws_engine pages of the web admin over HTTP against a per-class copy of
 * node1's configuration, checking both the returned HTML and the XML files the forms rewrite. The
 * static block copies the configuration and points jeus.config.home at it before anything reads
 * it. start then patches the JMS port, boots the admin and builds the JMS engine by reflection
 * with a local JNDI client, and stop undoes this in reverse. All three tests share the one node,
 * JMS engine and configuration copy, so a change one test writes, such as the EJB resolution of
 * 30000, stays for the rest of the run.
 */
package jeus.tool.webadmin.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;

import javax.naming.InitialContext;

import jeus.jms.server.JMSServer;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEServer;
import jeus.server.ConfigFile;
import jeus.server.JeusServer;
import jeus.server.ServerTestSupport;
import jeus.server.enginecontainer.EngineContainer;
import jeus.service.descriptor.EJBMainDescriptorFile;
import jeus.servlet.syscontext.WebAdminTestSupport;
import jeus.xml.binding.jeusDD.EjbEngine;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The EJB, JMS and WebtoB engine pages of the web admin over HTTP (WebAdminTestSupport), on a copy
 * of node1's configuration: the engines' configuration pages and their forms, whose changes land
 * in EJBMain.xml and JMSMain.xml, and the monitor pages. Without a licence the node's container
 * boots no engine; its JMS engine is started here as the container starts it once the check has
 * passed (and the container registered with its engines as its boot thread does), the EJB and
 * WebtoB engines do not run.
 */
public class EnginePagesTest {
	/**
	 * Query prefix selecting node1_ejb_engine1 in container node1_default; tests append title,
	 * subtitle and command parameters to it.
	 */
	private static final String EJB = "/servlets/EJBEngineControlServlet?target=ejb_engine&node=node1&engineContainer=node1_default&ejb_engine=node1_ejb_engine1";
	/**
	 * Same prefix for node1_jms_engine1, with target=jms_engine.
	 */
	private static final String JMS = "/servlets/JMSEngineControlServlet?target=jms_engine&node=node1&engineContainer=node1_default&jms_engine=node1_jms_engine1";
	/**
	 * Per-class copy of the configuration tree; file() reads engine descriptors under its node1
	 * directory.
	 */
	private static File config;
	/**
	 * The JMS engine built in start, kept so stop can shut it down; it stays null if start fails
	 * before building it.
	 */
	private static JMSServer jms;

	static {
		// Runs in class initialization, before start, so the admin that start boots reads this
		// copy through jeus.config.home.
		WebAdminTestSupport.freePorts();
		try {
			config = ServerTestSupport.copyConfig();
		} catch (IOException e) {
			// A checked IOException cannot leave a static initializer, so it is wrapped; the class
			// then fails to load and no test runs.
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("jeus.config.home", config.getAbsolutePath());
	}

	@BeforeClass
	public static void start() throws Exception {
		// the JMS engine's service port: a free one in place of the shipped 9741
		File jmsMain = new File(config, "node1/node1_jms_engine1/JMSMain.xml");
		// Port 0 lets the OS pick a free port; the socket is closed at once so the engine can bind
		// that port itself.
		ServerSocket free = new ServerSocket(0);
		String port = "<port>" + free.getLocalPort() + "</port>";
		free.close();
		// Rewrites JMSMain.xml before the engine is built. The replace is literal, so if the file
		// does not hold exactly <port>9741</port> the port stays as shipped.
		Files.write(jmsMain.toPath(), file("node1_jms_engine1", "JMSMain.xml").replace("<port>9741</port>", port).getBytes("UTF-8"));
		WebAdminTestSupport.startAndLogin();

		// Container name and server MBean are static fields, set before the engine is constructed
		// so it finds its container as it does when the container starts it.
		EngineContainer.containerName = "node1_default";
		EngineContainer.serverMBean = (J2EEServer) J2EEServer.createMBean("node1_default",
				JMXUtility.queryJeusManager(JMXManager.getMbeanServer(), "node1"), null);
		// Installs a local JNDI client for this JVM; stop sets it back to null after the engine
		// shuts down.
		JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable()));
		// getDeclaredConstructor also finds a non-public constructor, and setAccessible lets
		// newInstance call it; a failure inside the constructor fails start.
		Constructor<JMSServer> engine = JMSServer.class.getDeclaredConstructor(String.class);
		engine.setAccessible(true);
		jms = engine.newInstance("node1_jms_engine1");
		WebAdminTestSupport.registerContainer("node1_jms_engine1");
	}

	@AfterClass
	public static void stop() throws Exception {
		// The finally block runs even if shutdown throws, so JNDI is reset and the admin stopped
		// either way.
		try {
			if (jms != null)
				jms.shutdown();
		} finally {
			JNDIClientFactory.setJNDIClient(null);
			WebAdminTestSupport.stop();
		}
	}

	/**
	 * Fetches a page with no form and fails the test unless the status line starts with 200; the
	 * returned text includes that status line.
	 */
	private static String request(String path) throws IOException {
		String page = WebAdminTestSupport.request(path, null);
		assertTrue(page, page.startsWith("200 "));
		return page;
	}

	/**
	 * Reads the descriptor fresh from disk on each call, as UTF-8, so assertions see what the
	 * servlet has written by then.
	 */
	private static String file(String engine, String name) throws IOException {
		return new String(Files.readAllBytes(new File(config, "node1/" + engine + "/" + name).toPath()), "UTF-8");
	}

	@Test(timeout = 90000)
	public void anEJBEngineSettingChangedThroughItsFormLandsInEJBMain() throws Exception {
		String page = request(EJB + "&title=Config");
		// 60000 and 100 are the values in the copied EJBMain.xml before any change.
		assertTrue(page, page.contains("<tr><td>Resolution</td><td>60000</td></tr>") && page.contains("<tr><td>Max blocked thread</td><td>100</td></tr>"));
		page = request(EJB + "&title=Config&subtitle=runtime");
		assertTrue(page, page.contains("<input name=\"resolution\" value=\"60000\">"));

		// The modify command carries every runtime form field; only resolution changes, from 60000
		// to 30000.
		page = request(EJB + "&title=Control&subtitle=runtime&command=modify&resolution=30000&gcLevel=0.5&loggingTarget=stdout&logLevel=debug&logBufferSize=2048&httpPort=0&moduleList=");
		assertTrue(page, page.contains("Command[modify ejb main config] is successful!"));
		assertTrue(file("node1_ejb_engine1", "EJBMain.xml"), file("node1_ejb_engine1", "EJBMain.xml").contains("<resolution>30000</resolution>"));
		// what the EJB engine reads at its start
		EjbEngine engine = (EjbEngine) new EJBMainDescriptorFile("node1_ejb_engine1", new ConfigFile()).getDeploymentDescriptor(JeusServer.configArchive);
		// Parsing EJBMain.xml through the descriptor loader shows the engine would read 30000, and
		// that max blocked thread, which the form does not send, keeps 100.
		assertEquals(30000, engine.getResolution());
		assertEquals(100, engine.getActiveManagement().getMaxBlockedThread());
		page = request(EJB + "&title=Config");
		assertTrue(page, page.contains("<tr><td>Resolution</td><td>30000</td></tr>"));
		// a number the form was given wrong: the servlet's error page, the file as it was
		page = request(EJB + "&title=Control&subtitle=runtime&command=modify&resolution=soon&gcLevel=0.5&loggingTarget=stdout&logBufferSize=2048&moduleList=");
		// Resolution "soon" fails number parsing, so the servlet answers with its error page.
		assertTrue(page, page.contains("Resolution field is not valid number format"));
		// Still 30000 from the earlier modify: the failed command wrote nothing.
		assertTrue(file("node1_ejb_engine1", "EJBMain.xml").contains("<resolution>30000</resolution>"));

		page = request(EJB + "&title=Config&subtitle=startup");
		assertTrue(page, page.contains("value=\"addStartup\""));
		page = request(EJB + "&title=Monitor");
		assertTrue(page, page.contains("EJB engine node1_ejb_engine1: "));
		page = request(EJB + "&title=Control");
		// The EJB engine is never started in this class, so its control page reports it not
		// running.
		assertTrue(page, page.contains("is not running"));
	}

	@Test(timeout = 90000)
	public void aJMSDestinationCreatedAndRemovedThroughItsFormsChangesJMSMain() throws Exception {
		String page = request(JMS + "&title=Config");
		// Three connection factories and two destinations are what the copied JMSMain.xml holds
		// before the test.
		assertTrue(page, page.contains("<tr><td>Connection factories</td><td>3</td></tr>") && page.contains("<tr><td>Destinations</td><td>2</td></tr>"));
		String dest = "/servlets/JMSEngineControlServlet?target=destinations&title=Config&node=node1&engineContainer=node1_default&jms_engine=node1_jms_engine1";
		page = request(dest);
		assertTrue(page, page.contains("<td>ExamplesQueue</td>") && page.contains("<td>ExamplesTopic</td>"));

		// jndiName is sent empty; the new entry is written with type nonxa, as the next check
		// reads.
		page = request(JMS + "&title=Control&subtitle=dest&command=add&name=WebQueue&type=Queue&jndiName=");
		assertTrue(page, page.contains("Command[add destination(WebQueue)] is successful!"));
		String xml = file("node1_jms_engine1", "JMSMain.xml");
		assertTrue(xml, xml.contains("<name>WebQueue</name>") && xml.contains("<name>ExamplesTopic</name>") && xml.contains("<type>nonxa</type>"));
		page = request(JMS + "&title=Control&subtitle=dest&command=add&name=WebQueue&type=Topic&jndiName=");
		// The same name with another type is still refused: destination names must be unique
		// whatever their type.
		assertTrue(page, page.contains("destination [WebQueue] is already exists"));

		page = request(dest);
		// The list gives WebQueue row 2, after the two shipped destinations at rows 0 and 1; the
		// delete form sends that row together with the name.
		assertTrue(page, page.contains("name=\"row\" value=\"2\"><input type=\"hidden\" name=\"name\" value=\"WebQueue\">"));
		page = request(JMS + "&title=Control&subtitle=dest&command=delete&name=WebQueue&row=2");
		assertTrue(page, page.contains("Command[delete destination(WebQueue)] is successful!"));
		xml = file("node1_jms_engine1", "JMSMain.xml");
		assertFalse(xml, xml.contains("WebQueue"));
		// Only WebQueue is removed; the shipped destinations stay in the file.
		assertTrue(xml, xml.contains("<name>ExamplesQueue</name>"));

		for (String subtitle : new String[] { "general", "conn_fac", "durable", "storage" })
			assertTrue(subtitle, request(JMS + "&title=Config&subtitle=" + subtitle).contains("JMS engine node1_jms_engine1: "));
		// the running engine: its factories and destinations, and a message sent to its queue
		javax.jms.Connection connection = ((javax.jms.ConnectionFactory) new InitialContext().lookup("ConnectionFactory")).createConnection();
		// close in finally releases the connection even if creating the session or sending fails.
		try {
			javax.jms.Session session = connection.createSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
			session.createProducer((javax.jms.Queue) new InitialContext().lookup("ExamplesQueue")).send(session.createTextMessage("waiting"));
		} finally {
			connection.close();
		}
		page = request(JMS + "&title=Monitor");
		assertTrue(page, page.contains("JMS engine node1_jms_engine1: Running") && page.contains("&conn_fac=QueueConnectionFactory&")
				&& page.contains("&dest=ExamplesQueue&"));
		page = request("/servlets/JMSEngineControlServlet?target=dest&dest=ExamplesQueue&title=Monitor&node=node1&engineContainer=node1_default&jms_engine=node1_jms_engine1");
		// The count is 1 because the message sent above has no consumer in this test.
		assertTrue(page, page.contains("<h3>Destination ExamplesQueue</h3>") && page.contains("<tr><td>Messages</td><td>1</td></tr>"));
	}

	@Test(timeout = 90000)
	public void theWebtoBEnginePagesShowItsState() throws Exception {
		// Prefix for node1_ws_engine1, the third engine of node1_default, which this class never
		// starts.
		String ws = "/servlets/WebtobEngineControlServlet?target=ws_engine&node=node1&engineContainer=node1_default&ws_engine=node1_ws_engine1";
		assertTrue(request(ws + "&title=Config").contains("<h3>WebtoB engine node1_ws_engine1</h3>"));
		String page = request(ws + "&title=Monitor");
		assertTrue(page, page.contains("WebtoB engine node1_ws_engine1: "));
		// Only the echo of the command is checked, not whether it succeeded, since the engine does
		// not run.
		assertTrue(request(ws + "&title=Control&command=Reload").contains("Command[Reload]"));
	}
}
