package jeus.tool.webadmin.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEServer;
import jeus.server.ServerTestSupport;
import jeus.server.enginecontainer.EngineContainer;
import jeus.server.enginecontainer.StartThread;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.WebContainer;
import jeus.servlet.deployment.descriptor.bind.WebMainDescriptorJB;
import jeus.servlet.property.ContainerProperties;
import jeus.servlet.syscontext.WebAdminTestSupport;
import jeus.util.Runner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The servlet engine's pages of the web admin (WEBEngineControlServlet) over HTTP, against node1
 * started behind the licence check on a copy of its configuration, with the servlet engine of its
 * container node1_default started in this JVM as the container starts it.
 */
public class ServletEnginePagesTest {
	private static final String ENGINE = "/servlets/WEBEngineControlServlet?node=node1&engineContainer=node1_default&servlet_engine=node1_servlet_engine1";
	private static File webMain;
	private static WebContainerManager manager;

	static {
		WebAdminTestSupport.freePorts();
		try {
			File config = ServerTestSupport.copyConfig();
			ServerSocket s = new ServerSocket(0);
			webMain = new File(config, "node1/node1_servlet_engine1/WEBMain.xml");
			Files.write(webMain.toPath(), new String(Files.readAllBytes(webMain.toPath()), "UTF-8")
					.replace("<port>8088</port>", "<port>" + s.getLocalPort() + "</port>").getBytes("UTF-8"));
			s.close();
			System.setProperty("jeus.config.home", config.getAbsolutePath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		WebAdminTestSupport.startAndLogin();
		// the container's servlet engine, as WebContainer.configure starts it after the licence check
		EngineContainer.containerName = "node1_default";
		EngineContainer.serverMBean = (J2EEServer) J2EEServer.createMBean("node1_default",
				JMXUtility.queryJeusManager(JMXManager.getMbeanServer(), "node1"), new EngineContainer() {
				});
		StartThread.webContainer = "node1_servlet_engine1";
		manager = new WebContainerManager(Runner.BASE);
		manager.initConstants("node1_servlet_engine1", false, false);
		manager.setConfigByXML(true);
		manager.setConfigFile(new File(manager.CONFIG_DIR, WebContainer.CONTAINER_XML_FILE_NAME));
		WebMainDescriptorJB desc = (WebMainDescriptorJB) WebMainDescriptorJB.getWebMainDescriptor("node1_servlet_engine1");
		manager.setWebContainerDescriptor(desc);
		ContainerProperties properties = new ContainerProperties();
		properties.init(desc.getWebMainConfiguration().getProperties());
		manager.setContainerProperties(properties);
		manager.validateConfiguration();
		manager.startContainer();
		EngineContainer.serverMBean.sendNotification("jeus.engine.postboot.success", "engine is booted successfully", "node1_servlet_engine1");
		EngineContainer.serverMBean.sendNotification("jeus.enginecontainer.poststart", "container started", null);
		// the container registers its running engines with the node, as its boot thread does
		WebAdminTestSupport.registerContainer("node1_servlet_engine1");
	}

	@AfterClass
	public static void stop() throws Exception {
		try {
			if (manager != null)
				manager.shutdown();
		} finally {
			WebAdminTestSupport.stop();
		}
	}

	private static String request(String query, String form) throws IOException {
		return WebAdminTestSupport.request(ENGINE + query, form);
	}

	private static void assertContains(String expected, String page) {
		assertTrue("expected \"" + expected + "\" in:\n" + page, page.contains(expected));
	}

	/** The engine's configuration, its monitor and its control, each from the engine's real state. */
	@Test(timeout = 90000)
	public void theEnginePagesShowItsConfigurationAndItsRunningState() throws Exception {
		String page = request("&target=servlet_engine&title=Config", null);
		assertContains("<h3>Servlet engine node1_servlet_engine1</h3>", page);
		assertContains("&context_group=MyGroup\">MyGroup</a>", page);
		page = request("&target=servlet_engine&title=Monitor", null);
		assertContains("node1_servlet_engine1: Running", page);
		assertContains("<tr><td>http1</td><td>2</td></tr>", page);
		page = request("&target=context_group&title=Monitor&context_group=MyGroup", null);
		assertContains("<h3>Context group MyGroup: Running", page);
		assertContains("&connector=http1\">http1</a></td>", page);
		page = request("&target=context_group&title=Control&subtitle=connector&context_group=MyGroup", null);
		assertContains("<h4>http1 (HttpListener, port ", page);
		// a context that the engine doesn't run, and a number that isn't one
		page = request("&target=context&title=Monitor&context_group=MyGroup&context=nosuch", null);
		assertContains("The context group MyGroup has no context nosuch.", page);
		page = request("", "target=servlet_engine&title=Control&command=modify&monitorIntv=x&sessionMonitorIntv=1&dbMonitorIntv=1&reloadMonitoringIntv=1");
		assertContains("Monitoring Interval field is not valid number format", page);
	}

	/**
	 * A context group's session timeout set through its configuration form lands in WEBMain.xml, where
	 * the engine reads it; a listener's thread pool set through the control form changes the engine.
	 */
	@Test(timeout = 90000)
	public void settingsChangedThroughTheFormsShowInWebMainAndTheEngine() throws Exception {
		String page = request("&target=context_group&title=cg_config_modify&subtitle=general&context_group=MyGroup&groupDocBase=&sessionTO=45&sharedSession=true", null);
		assertContains("is successful!", page);
		assertContains("<timeout>45</timeout>", new String(Files.readAllBytes(webMain.toPath()), "UTF-8"));
		assertEquals(45, WebMainDescriptorJB.getWebMainDescriptor("node1_servlet_engine1").getContextGroupDescriptor("MyGroup").getSessionTimeout());
		assertContains("name=\"sessionTO\" value=\"45\"", request("&target=context_group&title=Config&context_group=MyGroup", null));

		page = request("", "target=context_group&title=Control&subtitle=connector&command=modify&context_group=MyGroup&connector=http1"
				+ "&minThreadNum=2&maxThreadNum=12&changeRate=1&maxIdleTime=300000&maxWaitQueue=4&maxQueue=-1");
		assertContains("Command[modify connector configuration] : SUCCESS", page);
		page = request("&target=context_group&title=Control&subtitle=connector&context_group=MyGroup", null);
		assertContains("name=\"maxThreadNum\" value=\"12\"", page);
	}
}
