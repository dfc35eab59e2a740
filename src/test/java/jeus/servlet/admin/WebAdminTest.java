package jeus.servlet.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEServer;
import jeus.server.ServerTestSupport;
import jeus.server.manager.NewJeusCommander;
import jeus.server.enginecontainer.EngineContainer;
import jeus.server.enginecontainer.StartThread;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.WebContainer;
import jeus.servlet.deployment.descriptor.bind.WebMainDescriptorJB;
import jeus.servlet.property.ContainerProperties;
import jeus.servlet.syscontext.SystemContext;
import jeus.util.Runner;
import jeus.util.JeusPort;
import jeus.util.console.JeusadminConsole;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web engine consoles as the README starts them, in a process of their own, against the node
 * started in this JVM behind the licence check, with the servlet engine of its container node1_default
 * started here as the container starts it (without a licence the node's own container runs none).
 */
public class WebAdminTest {
	private static WebContainerManager manager;
	private static SystemContext systemEngine;
	private static int httpPort;

	static {
		ServerTestSupport.freePorts();
		// the node's configuration, its servlet engine on a free port
		try {
			File config = ServerTestSupport.copyConfig();
			ServerSocket s = new ServerSocket(0);
			httpPort = s.getLocalPort();
			File web = new File(config, "node1/node1_servlet_engine1/WEBMain.xml");
			Files.write(web.toPath(), new String(Files.readAllBytes(web.toPath()), "UTF-8")
					.replace("<port>8088</port>", "<port>" + httpPort + "</port>").getBytes("UTF-8"));
			s.close();
			System.setProperty("jeus.config.home", config.getAbsolutePath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		ServerTestSupport.start("-Uadministrator", "-Pjeusadmin");
		// the node's container and its servlet engine, as WebContainer.configure starts it after the licence check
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
		// the container's boot end, on which the engine's listeners start
		EngineContainer.serverMBean.sendNotification("jeus.engine.postboot.success", "engine is booted successfully", "node1_servlet_engine1");
		EngineContainer.serverMBean.sendNotification("jeus.enginecontainer.poststart", "container started", null);
		// the node's system engine (JNLP), a web engine beside the container's
		systemEngine = new SystemContext("node1_system_engine", true, false, new Vector());
		systemEngine.startup();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		try {
			if (systemEngine != null)
				systemEngine.shutdown();
			if (manager != null)
				manager.shutdown();
		} finally {
			ServerTestSupport.stop();
		}
	}

	/** Runs the console's main with the arguments; returns what it printed. */
	private static String console(Class main, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		for (String flag : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			if (flag.startsWith("--add-"))
				command.add(flag);
		}
		for (String property : new String[] {"jeus.vhost.properties", "jeus.nodecontroller.port", "jeus.home"})
			command.add("-D" + property + "=" + System.getProperty(property));
		command.add("-Djeus.baseport=" + JeusPort.JeusBase);
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(main.getName());
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		process.getOutputStream().close();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		InputStream out = process.getInputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = out.read(buffer)) > 0;)
			text.write(buffer, 0, n);
		if (!process.waitFor(60, TimeUnit.SECONDS))
			process.destroyForcibly();
		return text.toString("UTF-8");
	}

	private static void assertContains(String expected, String text) {
		assertTrue("expected \"" + expected + "\" in:\n" + text, text.indexOf(expected) >= 0);
	}

	/** Both consoles log in, connect to the node and find the servlet engine of its container. */
	@Test(timeout = 180000)
	public void theConsolesListTheEngineAndReportItsMemory() throws Exception {
		String text = console(WebAdmin.class, "node1_default", "-Uadministrator", "-Pjeusadmin", "englist", "all");
		assertContains("* total 1 servlet engines", text);
		assertContains("- (1) node1_servlet_engine1", text);
		text = console(WebAdmin.class, "node1_default", "-Uadministrator", "-Pjeusadmin", "st", "-m");
		assertContains("** [node1_default] container information(s) **", text);
		assertContains("VM Free Memory     = ", text);
		text = console(NewWebAdmin.class, "node1", "-U", "administrator", "-P", "jeusadmin", "stat", "-m");
		assertContains("VM Free Memory     = ", text);
	}

	/** ti of both consoles reports the threads of the engine's listener; a listener id that isn't there. */
	@Test(timeout = 180000)
	public void tiReportsTheListenerThreads() throws Exception {
		String text = console(WebAdmin.class, "node1_default", "-Uadministrator", "-Pjeusadmin", "ti");
		assertContains("-- Thread State [http1] --", text);
		assertContains("[total : ", text);
		text = console(WebAdmin.class, "node1_default", "-Uadministrator", "-Pjeusadmin", "ti", "-l", "http1", "-a");
		assertContains("[alive=true]", text);
		text = console(WebAdmin.class, "node1_default", "-Uadministrator", "-Pjeusadmin", "ti", "-l", "nosuch");
		assertContains(" - no such listener id : nosuch", text);
		text = console(NewWebAdmin.class, "node1", "-U", "administrator", "-P", "jeusadmin", "ti", "-l:http1");
		assertContains("-- Thread State [http1] --", text);
	}

	/**
	 * cfg prints the listener's configuration, and set changes its thread pool, from both consoles;
	 * NewWebAdmin finds the container's engine beside the system engine, for the node and for the
	 * node's container as its target.
	 */
	@Test(timeout = 180000)
	public void cfgAndSetChangeTheListenerThreadPool() throws Exception {
		String text = console(WebAdmin.class, "node1_default", "-Uadministrator", "-Pjeusadmin", "cfg", "-cn:http1");
		assertContains("<<< connection [http1] >>>", text);
		console(WebAdmin.class, "node1_default", "-Uadministrator", "-Pjeusadmin", "set", "-cn:http1", "-tmax", "12");
		text = console(WebAdmin.class, "node1_default", "-Uadministrator", "-Pjeusadmin", "cfg", "-cn:http1");
		assertContains("- maximum threads (tmax)    : 12", text);
		console(NewWebAdmin.class, "node1", "-U", "administrator", "-P", "jeusadmin", "set", "-cn:http1", "-tmin", "3");
		text = console(NewWebAdmin.class, "node1_default", "-U", "administrator", "-P", "jeusadmin", "cfg", "-cn:http1");
		assertContains("- minimum threads (tmin)    : 3", text);
		assertContains("- maximum threads (tmax)    : 12", text);
	}

	/**
	 * jeusadmin deploys a WAR at the context root that its deploy is given; NewJeusCommander's
	 * undeploy refuses a module named without -m (an argument that none of its options takes),
	 * which stays, and undeploys it with -m.
	 */
	@Test(timeout = 180000)
	public void aWarIsServedAtTheContextRootOfItsDeployAndUndeployedByName() throws Exception {
		File war = new File(Files.createTempDirectory("apps").toFile(), "cart.war");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(war));
		out.putNextEntry(new JarEntry("WEB-INF/web.xml"));
		out.write("<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"2.5\"/>".getBytes("UTF-8"));
		out.putNextEntry(new JarEntry("index.html"));
		out.write("cart page".getBytes("UTF-8"));
		out.close();
		String text = console(JeusadminConsole.class, "node1", "-U", "administrator", "-P", "jeusadmin", "deploy",
				"-context-root", "/shopping", "-absolute-path", war.getAbsolutePath());
		assertContains("contextRoot : /shopping", text);
		assertEquals(200, status("/shopping/index.html"));
		assertEquals(404, status("/cart/index.html"));

		text = console(NewJeusCommander.class, "node1", "-U", "administrator", "-P", "jeusadmin", "undeploy", "cart");
		assertContains("Unexpected argument: cart.", text);
		assertEquals(200, status("/shopping/index.html"));
		console(NewJeusCommander.class, "node1", "-U", "administrator", "-P", "jeusadmin", "undeploy", "-m", "cart");
		assertEquals(404, status("/shopping/index.html"));
	}

	private static int status(String path) throws IOException {
		return ((HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + path).openConnection()).getResponseCode();
	}

	@Test(timeout = 180000)
	public void aWrongPasswordAndAMistypedCommandAreRefused() throws Exception {
		String text = console(WebAdmin.class, "node1_default", "-Uadministrator", "-Pwrong", "st");
		assertContains("login failed", text);
		assertTrue(text, text.indexOf("container information") < 0);
		text = console(WebAdmin.class, "node1_default", "-Uadministrator", "-Pjeusadmin", "stt", "-m");
		assertContains("command parse error", text);
	}
}
