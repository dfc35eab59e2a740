package jeus.server.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.shared.factories.DeploymentFactoryManager;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.status.ProgressObject;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.deploy.DeploymentInformation;
import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.TargetImpl;
import jeus.deploy.deployer.state.ApplicationState;
import jeus.management.JMXUtility;
import jeus.security.SecurityTestSupport;
import jeus.security.base.Subject;
import jeus.security.util.LoginUtil;
import jeus.server.JeusEnvironment;
import jeus.server.Server;
import jeus.server.ServerContextImpl;
import jeus.server.clientcontainer.ClientContainer;
import jeus.server.filetransfer.FileTransferClient;
import jeus.server.service.admin.WebContainerServiceMBean;
import jeus.server.service.internal.DomainApplicationManagementService;
import jeus.server.service.internal.ServerDeploymentService;
import jeus.tool.console.ConsoleBootstrapper;
import jeus.util.HostInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Deploys through the domain administration server, the way a deployment tool does, in a JVM of
 * its own: the JSR-88 deployment manager of DeploymentFactoryManager connects to it
 * (deployer:Jeus:host:port), takes its targets, sends the module over its file transfer and has
 * its application management service distribute, start, stop and undeploy it on the target, the
 * administration server itself (a WAR on the server's web engine); the container deployment
 * commands (DeploymentCommander) go to the same target. The console sends its commands to the
 * server's console executor.
 */
public class DomainDeploymentTest {
	private static File DOMAINS;
	private static Server server;
	private static int port;
	private static int httpPort;
	private static JeusDeploymentManager manager;
	private static Process tool;
	private static BufferedReader toolOut;
	private static PrintStream toolIn;

	static {
		File config;
		try {
			DOMAINS = java.nio.file.Files.createTempDirectory("domains").toFile();
			config = new File(DOMAINS, "d1/config");
			config.mkdirs();
			ServerSocket s = new ServerSocket(0);
			port = s.getLocalPort();
			s.close();
			s = new ServerSocket(0);
			httpPort = s.getLocalPort();
			s.close();
			FileWriter w = new FileWriter(new File(config, "domain.xml"));
			w.write("<domain xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><servers><server><name>adminServer</name>"
					+ "<listeners><listener><name>base</name><backlog>64</backlog><reserved-thread-num>0</reserved-thread-num>"
					+ "<read-timeout>0</read-timeout><select-timeout>120000</select-timeout><selectors>1</selectors>"
					+ "<use-dual-selector>false</use-dual-selector><use-nio>true</use-nio><listen-port>" + port + "</listen-port>"
					+ "<listen-address>127.0.0.1</listen-address></listener><base>base</base></listeners>"
					+ "<system-thread-pool><stuck-thread-handling><action-on-stuck-thread>NONE</action-on-stuck-thread>"
					+ "<max-stuck-thread-time>3600000</max-stuck-thread-time><stuck-thread-check-period>300000</stuck-thread-check-period>"
					+ "</stuck-thread-handling><max>20</max><min>2</min><keep-alive-time>60000</keep-alive-time><queue-size>100</queue-size>"
					+ "</system-thread-pool><web-engine><context-group><group-name>MyGroup</group-name><webserver-connection>"
					+ "<http-listener><listener-id>http1</listener-id><port>" + httpPort + "</port><thread-pool><min>1</min><max>4</max>"
					+ "</thread-pool></http-listener></webserver-connection></context-group></web-engine></server></servers><security-manager/>"
					+ "<group-communication-info><use-virtual-multicast>false</use-virtual-multicast></group-communication-info>"
					+ "<admin-server-name>adminServer</admin-server-name></domain>");
			w.close();
			SecurityTestSupport.copyShippedConfiguration(new File(config, "security"));
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("jeus.baseport", Integer.toString(port));
		System.setProperty("jeus.home", new File("").getAbsolutePath());
		System.setProperty("jeus.domains.home", DOMAINS.getAbsolutePath());
		System.setProperty("jeus.config.home", config.getAbsolutePath());
		System.setProperty("jeus.net.hostname", "localhost");
		System.setProperty("jeus.jmxmp.host", "127.0.0.1");
		System.setProperty("java.naming.factory.initial", "jeus.jndi.JNSContextFactory");
		System.setProperty("java.naming.factory.url.pkgs", "jeus.jndi.jns.url");
	}

	@BeforeClass
	public static void startServer() throws Exception {
		ServerContextImpl context = new ServerContextImpl();
		JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
		context.createDomainContext("d1", null);
		context.checkDomainDIR();
		context.setServerName("adminServer");
		context.setAdminServer();
		server = new DomainAdminServer(context);
		server.start();
		manager = new JeusDeploymentManager("deployer:Jeus:127.0.0.1:" + port, "administrator", "jeusadmin");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (tool != null) {
			toolIn.close();
			if (!tool.waitFor(30, TimeUnit.SECONDS))
				tool.destroyForcibly();
		}
		if (manager != null)
			manager.release();
		if (server != null)
			server.shutdown(false, 0);
	}

	private static File clientJar(String name) throws Exception {
		File jar = new File(DOMAINS, name + ".jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new JarEntry("META-INF/application-client.xml"));
		out.write(("<application-client xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"5\">"
				+ "<display-name>" + name + "</display-name></application-client>").getBytes("UTF-8"));
		out.close();
		return jar;
	}

	/** The applications the administration server keeps (which its own code may read). */
	private static Collection<DeploymentInformation> applications() {
		LoginUtil.loginCodeSubjectWithRuntimeException();
		try {
			return DomainApplicationManagementService.getInstance().getApplications();
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	private static StateType done(ProgressObject progress) throws InterruptedException {
		while (progress.getDeploymentStatus().getState() == StateType.RUNNING)
			Thread.sleep(50);
		return progress.getDeploymentStatus().getState();
	}

	/**
	 * A deployment tool: the JSR-88 deployment manager of DeploymentFactoryManager for the URI.
	 * It reads one command a line (targets, distribute FILE, deploy FILE, start, stop, undeploy,
	 * remove) and answers "&gt; state module": the state its progress object ends in and the first
	 * module of the last distribute or deploy (as application@target, then its MBean), or "-"
	 * (deploy and remove are the container deployment commands).
	 */
	public static class Tool {
		public static void main(String[] args) throws Exception {
			Class.forName("jeus.deploy.factories.DeploymentFactoryImpl");
			JeusDeploymentManager manager = (JeusDeploymentManager) DeploymentFactoryManager.getInstance()
					.getDeploymentManager(args[0], "administrator", "jeusadmin");
			Target[] targets = manager.getTargets();
			TargetModuleID[] ids = new TargetModuleID[0];
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			for (String line; (line = in.readLine()) != null;) {
				String[] words = line.split(" ");
				ProgressObject progress = null;
				if (words[0].equals("targets"))
					System.out.println("> " + targets.length + " " + targets[0].getName());
				else if (words[0].equals("distribute"))
					progress = manager.distribute(targets, new File(words[1]), null);
				else if (words[0].equals("deploy"))
					progress = manager.deploy(targets, new File(words[1]), null, false, true, false);
				else if (words[0].equals("start"))
					progress = manager.start(ids);
				else if (words[0].equals("stop"))
					progress = manager.stop(ids);
				else if (words[0].equals("undeploy"))
					progress = manager.undeploy(ids);
				else
					progress = manager.undeploy(ids, false);
				if (progress == null)
					continue;
				StateType state = done(progress);
				if (words.length > 1)
					ids = progress.getResultTargetModuleIDs();
				System.out.println("> " + state + " " + (ids.length > 0 ? ids[0] + " " + ids[0].getModuleID() : "-"));
			}
			manager.release();
			System.exit(0);
		}
	}

	/** Sends the command to the tool (started on the first one) and returns its answer. */
	private static String tool(String command) throws Exception {
		if (tool == null) {
			tool = new ProcessBuilder(java(Tool.class.getName(), "deployer:Jeus:127.0.0.1:" + port)).redirectErrorStream(true).start();
			toolOut = new BufferedReader(new InputStreamReader(tool.getInputStream(), "UTF-8"));
			toolIn = new PrintStream(tool.getOutputStream(), true, "UTF-8");
		}
		toolIn.println(command);
		for (String line; (line = toolOut.readLine()) != null;) {
			System.out.println(line);
			if (line.startsWith("> "))
				return line.substring(2);
		}
		throw new IllegalStateException("the tool ended");
	}

	private static boolean isCompleted(String application, String answer) {
		return answer.startsWith("completed " + application + "@adminServer ");
	}

	@Test(timeout = 120000)
	public void aModuleIsDistributedStartedStoppedAndUndeployedThroughTheAdminServer() throws Exception {
		assertEquals("1 adminServer", tool("targets"));

		assertTrue(isCompleted("shopclient", tool("distribute " + clientJar("shopclient"))));
		ServerDeploymentService onTarget = ServerDeploymentService.getInstance();
		assertEquals(ApplicationState.DISTRIBUTED, onTarget.getApplicationState("shopclient"));

		assertTrue(isCompleted("shopclient", tool("start")));
		assertEquals(ApplicationState.RUNNING, onTarget.getApplicationState("shopclient"));
		assertTrue(isCompleted("shopclient", tool("stop")));
		assertEquals(ApplicationState.DISTRIBUTED, onTarget.getApplicationState("shopclient"));
		assertTrue(isCompleted("shopclient", tool("undeploy")));
		assertNull(onTarget.getApplicationState("shopclient"));
		assertTrue(applications().isEmpty());

		// the container deployment commands, from the same tool
		String answer = tool("deploy " + clientJar("orderclient"));
		assertTrue(answer, isCompleted("orderclient", answer));
		ObjectName module = new ObjectName(answer.split(" ")[2]);
		assertTrue(manager.getJMXUtility().isRegistered(module));
		assertTrue(tool("remove").startsWith("completed "));
		assertTrue(!manager.getJMXUtility().isRegistered(module));
	}

	/**
	 * An application client (ClientContainer's main, in a JVM of its own) whose security-info names
	 * the administration server's address logs in to the server's security service there.
	 */
	@Test(timeout = 120000)
	public void aClientLogsInThroughTheAdminServersAddressAndAWrongPasswordIsRefused() throws Exception {
		String ok = runClient("jeusadmin");
		assertTrue(ok, ok.contains("HELLO"));
		// the server refuses the login: the client reached it, and its set-up (the login) fails
		String refused = runClient("wrongpassword");
		assertTrue(refused, !refused.contains("HELLO") && refused.contains("initialization(2)") && !refused.contains("cannot connect"));
	}

	/** Runs a client module that logs in with the password to 127.0.0.1:port and prints HELLO. */
	private static String runClient(String password) throws Exception {
		File meta = new File(Files.createTempDirectory(DOMAINS.toPath(), "client").toFile(), "META-INF");
		meta.mkdirs();
		Files.write(new File(meta, "MANIFEST.MF").toPath(),
				("Manifest-Version: 1.0\nMain-Class: " + Hello.class.getName() + "\n").getBytes());
		Files.write(new File(meta, "application-client.xml").toPath(), ("<application-client xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"5\">"
				+ "<display-name>hello</display-name></application-client>").getBytes());
		Files.write(new File(meta, "jeus-client-dd.xml").toPath(), ("<jeus-client-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">"
				+ "<module-info><module-name>hello</module-name></module-info><security-info><provider-node-name>127.0.0.1:" + port
				+ "</provider-node-name><user>administrator</user><password>" + password + "</password></security-info></jeus-client-dd>").getBytes());
		return output(java("-Djava.naming.provider.url=127.0.0.1:" + port, ClientContainer.class.getName(), "-client",
				meta.getParent()), null);
	}

	/** A program's command line: a JVM of its own with the flags and the class path of this one. */
	private static List<String> java(String... mainAndArgs) {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		cmd.addAll(Arrays.asList("-Djeus.home=" + System.getProperty("jeus.home"), "-Djeus.net.hostname=localhost", "-cp",
				System.getProperty("java.class.path")));
		cmd.addAll(Arrays.asList(mainAndArgs));
		return cmd;
	}

	/** Runs the command line with the input typed in; returns what it printed. */
	private static String output(List<String> cmd, String input) throws Exception {
		File log = File.createTempFile("client", ".log", DOMAINS);
		ProcessBuilder builder = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log);
		if (input != null) {
			File in = File.createTempFile("input", ".txt", DOMAINS);
			Files.write(in.toPath(), input.getBytes("UTF-8"));
			builder.redirectInput(in);
		}
		Process p = builder.start();
		try {
			p.waitFor(60, TimeUnit.SECONDS);
		} finally {
			p.destroyForcibly().waitFor();
		}
		String out = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		System.out.println(out);
		return out;
	}

	/** The client's main. */
	public static class Hello {
		public static void main(String[] args) {
			System.out.println("HELLO");
		}
	}

	/** Answers with the path of its web context. */
	public static class HelloServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
			res.getWriter().print("hello from " + req.getContextPath());
		}
	}

	private static HttpURLConnection get(String path) throws IOException {
		return (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort + path).openConnection();
	}

	/** A WAR served by the web engine of the administration server (web-engine in domain.xml). */
	@Test(timeout = 120000)
	public void aWebModuleIsDistributedStartedServedAndUndeployedThroughTheAdminServer() throws Exception {
		File war = new File(DOMAINS, "hello.war");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(war));
		out.putNextEntry(new JarEntry("WEB-INF/web.xml"));
		out.write(("<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"2.5\"><servlet><servlet-name>hello</servlet-name>"
				+ "<servlet-class>" + HelloServlet.class.getName() + "</servlet-class></servlet><servlet-mapping>"
				+ "<servlet-name>hello</servlet-name><url-pattern>/hello</url-pattern></servlet-mapping></web-app>").getBytes("UTF-8"));
		out.close();

		assertTrue(isCompleted("hello", tool("distribute " + war)));
		assertTrue(isCompleted("hello", tool("start")));
		HttpURLConnection c = get("/hello/hello");
		assertEquals(200, c.getResponseCode());
		assertEquals("hello from /hello", new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		// the web engine's MBean, found as the domain's configuration observer finds it, switches the context off and on
		Hashtable<String, String> keys = new Hashtable<String, String>();
		keys.put("j2eeType", "JeusService");
		keys.put("jeusType", "WebContainerService");
		WebContainerServiceMBean engine = MBeanServerInvocationHandler.newProxyInstance(manager.getJMXUtility(),
				JMXUtility.queryObjectNameWithTable(manager.getJMXUtility(), keys), WebContainerServiceMBean.class, false);
		engine.disableAdminPurposeWebContext("/hello");
		assertEquals(503, get("/hello/hello").getResponseCode());
		engine.enableAdminPurposeWebContext("/hello");
		assertEquals(200, get("/hello/hello").getResponseCode());

		assertTrue(isCompleted("hello", tool("undeploy")));
		assertEquals(404, get("/hello/hello").getResponseCode());
		assertTrue(applications().isEmpty());
	}

	@Test(timeout = 120000)
	public void aServerOutsideTheDomainIsNoTarget() throws Exception {
		Target[] nowhere = {new TargetImpl(new ObjectName("JEUS:j2eeType=J2EEServer,isTargetable=true,name=noSuchServer"))};
		ProgressObject progress = manager.distribute(nowhere, clientJar("lostclient"), null);
		assertEquals(StateType.FAILED, done(progress));
		assertTrue(applications().isEmpty());
		// no module to start: the start ends at once
		assertEquals(StateType.COMPLETED, done(manager.start(progress.getResultTargetModuleIDs())));
	}

	/**
	 * The console (ConsoleBootstrapper, in a JVM of its own) logs in to the administration server
	 * and sends its commands to the server's console executor, which runs them with jeusadmin's
	 * commands; a wrong password is refused.
	 */
	@Test(timeout = 120000)
	public void theConsoleRunsItsCommandsOnTheAdminServer() throws Exception {
		List<String> console = java(ConsoleBootstrapper.class.getName(), "127.0.0.1:" + port, "-U", "administrator", "-P", "jeusadmin");
		String text = output(console, "mbeanlist\nnosuch\nexit\n");
		assertTrue(text, text.contains("j2eeType=Console") && text.contains("jeusType=DomainApplicationManagementService"));
		assertTrue(text, text.contains("Unknown command : nosuch"));
		console.set(console.size() - 1, "wrong");
		console.add("mbeanlist");
		text = output(console, null);
		assertTrue(text, text.contains("[ERROR] failed to log in") && !text.contains("j2eeType=Console"));
	}

	/** A client of the administration server's file transfer that only logs in (and out). */
	private static class FileTransferLogin extends FileTransferClient {
		FileTransferLogin(String password) {
			super(HostInfo.fromServerAddressToHostInfo("127.0.0.1", port), Subject.makeSubject("SYSTEM_DOMAIN", "administrator", password));
		}

		protected void closed() {
		}

		void login() throws IOException {
			connect();
			disconnect();
		}
	}

	/** The file transfer logs a client in with the password it gives, not by the user's name alone. */
	@Test(timeout = 120000)
	public void theFileTransferRefusesAWrongPassword() throws Exception {
		new FileTransferLogin("jeusadmin").login();
		try {
			new FileTransferLogin("wrongpassword").login();
			fail("logged in to the file transfer with a wrong password");
		} catch (IOException expected) {
		}
	}
}
