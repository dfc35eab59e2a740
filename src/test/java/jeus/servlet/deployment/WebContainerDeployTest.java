/*
 * Boots a servlet engine in-process from a temporary home and checks it end to end over HTTP and
 * through the console's servlet commands. The static initializer builds that home at class load:
 * it copies the node's main and engine configuration, puts a free port into the HTTP listener and
 * adds a listener named webtob1 on another free port. start brings up logging, naming, security,
 * JMX and the container's server MBeans. It then starts the engine from that configuration and
 * deploys a WAR from war() at context path /shop into group MyGroup. Tests send requests through
 * get and body, and run commands after loginToTheEngine, logging out in a finally block; stop
 * shuts the engine down and uninstalls security.
 */
package jeus.servlet.deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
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

import jeus.deploy.TargetImpl;
import jeus.deploy.command.DeploymentCommander;
import jeus.deploy.status.JeusProgressObject;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.servlet.WebEngineMoMBean;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.J2EEServer;
import jeus.security.SecurityTestSupport;
import jeus.security.base.Environment;
import jeus.security.base.Subject;
import jeus.security.spi.LoginService;
import jeus.security.spi.SecurityInstaller;
import jeus.server.NodeManagerTestSupport;
import jeus.server.enginecontainer.EngineContainer;
import jeus.server.enginecontainer.StartThread;
import jeus.server.service.NodeListService;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.descriptor.bind.WebMainDescriptorJB;
import jeus.servlet.property.ContainerProperties;
import jeus.util.Runner;
import jeus.util.console.Command;
import jeus.util.console.Group;
import jeus.util.console.WebCommander;
import jeus.util.console.command.WCClearStatCommand;
import jeus.util.console.command.WCConfigInfoCommand;
import jeus.util.console.command.WCInfoCommand;
import jeus.util.console.command.WCReloadCommand;
import jeus.util.console.command.WCResumeCommand;
import jeus.util.console.command.WCStatCommand;
import jeus.util.console.command.WCSetConfigInfoCommand;
import jeus.util.console.command.WCSuspendCommand;
import jeus.util.console.command.WCWebToBCommand;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.xml.binding.jeusDD.AllTargetsType;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.ObjectFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The servlet engine of the default engine container, started from the shipped WEBMain.xml the
 * way the container starts it once WebContainer.main has passed the licence check, serving a WAR
 * made here and deployed through the server's deployment commands (web.xml and jeus-web-dd.xml):
 * a servlet with a filter, a listener and a session, a static file, a JSP page and a resource
 * behind BASIC authentication against the shipped realm.
 */
public class WebContainerDeployTest {
	/**
	 * Engine name, also the directory under config/node1 that holds its WEBMain.xml.
	 */
	private static final String ENGINE = "node1_servlet_engine1";
	/**
	 * Container name used for the server MBeans and as the key of the selected engine.
	 */
	private static final String CONTAINER = "node1_default";
	private static File home;
	private static int port;
	private static WebContainerManager manager;

	static {
		try {
			// Runs at class load, before start, so the home and host name properties are set
			// before any container code reads them.
			home = Files.createTempDirectory("jeus-home").toFile();
			System.setProperty("jeus.home", home.getAbsolutePath());
			System.setProperty("jeus.net.hostname", "node1");
			// in the server's engine container, where the web contexts install their security
			System.setProperty("jeus.category", "1");
			// The socket is opened and closed only to learn a free port number.
			ServerSocket s = new ServerSocket(0);
			port = s.getLocalPort();
			s.close();
			File config = new File(home, "config/node1/" + ENGINE);
			config.mkdirs();
			// The source configuration paths are relative to the working directory, so the tests
			// must run from the project root.
			Files.copy(new File("config/node1/JEUSMain.xml").toPath(), new File(config.getParentFile(), "JEUSMain.xml").toPath());
			// The replacements below change the file only if it contains exactly <port>8088</port>
			// and a closing http-listener tag; otherwise it is written unchanged.
			String xml = new String(Files.readAllBytes(new File("config/node1/" + ENGINE + "/WEBMain.xml").toPath()), "UTF-8");
			// and a WebtoB listener, whose WebtoB host is not running here
			s = new ServerSocket(0);
			// Replaces the closing http-listener tag with itself plus a whole webtob-listener
			// element, so the new listener follows the HTTP one; its port was free a moment ago
			// and nothing listens there.
			String webtob = "</http-listener><webtob-listener><listener-id>webtob1</listener-id><port>" + s.getLocalPort()
					+ "</port><thread-pool><min>1</min><max>1</max></thread-pool><hth-count>1</hth-count>"
					+ "<disable-pipe>true</disable-pipe><webtob-address>127.0.0.1</webtob-address>"
					+ "<registration-id>MyGroup</registration-id></webtob-listener>";
			s.close();
			Files.write(new File(config, "WEBMain.xml").toPath(), xml.replace("<port>8088</port>", "<port>" + port + "</port>")
					.replace("</http-listener>", webtob).getBytes("UTF-8"));
		} catch (IOException e) {
			// An IOException here fails class initialization, so no test in the class runs.
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Counts the visits of a session. */
	public static class CounterServlet extends HttpServlet {
		/**
		 * Creates the session if absent and stores a count starting at 1; the body also reports
		 * the listener's context attribute and the authenticated user as
		 * count=N;started=...;user=....
		 */
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
			HttpSession session = req.getSession(true);
			Integer n = (Integer) session.getAttribute("count");
			n = Integer.valueOf(n == null ? 1 : n.intValue() + 1);
			session.setAttribute("count", n);
			res.setContentType("text/plain");
			res.getWriter().print("count=" + n + ";started=" + getServletContext().getAttribute("started")
					+ ";user=" + req.getRemoteUser());
		}
	}

	public static class StampFilter implements Filter {
		public void init(FilterConfig config) {
		}

		public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
			((HttpServletResponse) res).setHeader("X-Stamp", "filtered");
			chain.doFilter(req, res);
		}

		public void destroy() {
		}
	}

	public static class StartListener implements ServletContextListener {
		public void contextInitialized(ServletContextEvent e) {
			// This is the attribute the servlet reports as started=yes.
			e.getServletContext().setAttribute("started", "yes");
		}

		public void contextDestroyed(ServletContextEvent e) {
		}
	}

	private static final String WEB_XML = "<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"2.5\">"
			+ "<listener><listener-class>" + StartListener.class.getName() + "</listener-class></listener>"
			+ "<filter><filter-name>stamp</filter-name><filter-class>" + StampFilter.class.getName() + "</filter-class></filter>"
			+ "<filter-mapping><filter-name>stamp</filter-name><url-pattern>/*</url-pattern></filter-mapping>"
			+ "<servlet><servlet-name>counter</servlet-name><servlet-class>" + CounterServlet.class.getName() + "</servlet-class></servlet>"
			+ "<servlet-mapping><servlet-name>counter</servlet-name><url-pattern>/counter</url-pattern></servlet-mapping>"
			+ "<servlet-mapping><servlet-name>counter</servlet-name><url-pattern>/secure/counter</url-pattern></servlet-mapping>"
			+ "<security-constraint><web-resource-collection><web-resource-name>admin</web-resource-name>"
			+ "<url-pattern>/secure/*</url-pattern></web-resource-collection>"
			+ "<auth-constraint><role-name>Administrator</role-name></auth-constraint></security-constraint>"
			+ "<login-config><auth-method>BASIC</auth-method><realm-name>shop</realm-name></login-config>"
			+ "<security-role><role-name>Administrator</role-name></security-role>"
			+ "</web-app>";

	/**
	 * Puts the application at /shop, the prefix get adds to each path, and turns JSP on for
	 * hello.jsp.
	 */
	private static final String JEUS_WEB_DD = "<jeus-web-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">"
			+ "<context-path>/shop</context-path><enable-jsp>true</enable-jsp></jeus-web-dd>";

	/**
	 * Writes a WAR into a new temporary directory with both descriptors, a static page and a JSP
	 * that prints 1 + 2; closing the stream finishes the archive.
	 */
	private static File war() throws IOException {
		File war = new File(Files.createTempDirectory("apps").toFile(), "shop.war");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(war));
		String[][] entries = {{"WEB-INF/web.xml", WEB_XML}, {"WEB-INF/jeus-web-dd.xml", JEUS_WEB_DD},
				{"index.html", "<html>static page</html>"},
				{"hello.jsp", "<%@ page contentType=\"text/plain\" %>sum=<%= 1 + 2 %>"}};
		for (String[] e : entries) {
			out.putNextEntry(new JarEntry(e[0]));
			out.write(e[1].getBytes("UTF-8"));
		}
		out.close();
		return war;
	}

	@BeforeClass
	public static void start() throws Exception {
		// the engine container around the engine: logs, naming, security, JMX and its server MBean
		JeusLoggerConfiguration.setDefaultFilePath();
		JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable()));
		System.setProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
		// The shipped security configuration is copied to a fresh directory and given a free port;
		// installSecurity comes after these edits so it uses them.
		File security = Files.createTempDirectory("security").toFile();
		SecurityTestSupport.copyShippedConfiguration(security);
		Environment env = Environment.getMasterConfiguration();
		env.baseSecurityConfigurationDirectory = security.getAbsolutePath();
		ServerSocket s = new ServerSocket(0);
		env.baseSecurityPort = s.getLocalPort();
		s.close();
		SecurityInstaller.installSecurity(env);
		LoginService.loginCodeSubject();
		// JMX for node1, then the server and node list MBeans under the container name; the deploy
		// target and the command proxies later look them up.
		JMXManager.init(null, "node1", true);
		EngineContainer.containerName = CONTAINER;
		EngineContainer.serverMBean = (J2EEServer) J2EEServer.createMBean(CONTAINER, null, null);
		EngineContainer.nodeListServiceMBean = (NodeListService) NodeListService.createMBean(CONTAINER,
				EngineContainer.serverMBean.getObjectName(), NodeManagerTestSupport.registerNodeManager());

		// what WebContainer.configure does for "<engine> -xml" after the licence check
		StartThread.webContainer = ENGINE;
		// Mirrors the engine start. The manager reads WEBMain.xml from the engine's directory
		// under the temporary home, builds container properties from its property list, validates
		// and starts. The notification then reports the engine as booted.
		manager = new WebContainerManager(Runner.BASE);
		manager.initConstants(ENGINE, false, false);
		manager.setConfigByXML(true);
		manager.setConfigFile(new File(manager.CONFIG_DIR, WebContainer.CONTAINER_XML_FILE_NAME));
		WebMainDescriptorJB desc = (WebMainDescriptorJB) WebMainDescriptorJB.getWebMainDescriptor(ENGINE);
		manager.setWebContainerDescriptor(desc);
		ContainerProperties properties = new ContainerProperties();
		properties.init(desc.getWebMainConfiguration().getProperties());
		manager.setContainerProperties(properties);
		manager.validateConfiguration();
		manager.startContainer();
		EngineContainer.serverMBean.sendNotification("jeus.engine.postboot.success", "engine is booted successfully", ENGINE);

		// the application, deployed as jeusadmin's deploy command does, then the container's start
		ObjectFactory factory = new ObjectFactory();
		// The application entry: the WAR's path, component deployment and one web component.
		ApplicationType app = factory.createApplicationType();
		app.setPath(war().getAbsolutePath());
		app.setDeploymentType("COMPONENT");
		app.getWebComponent().add(factory.createWebComponentType());
		// the application's role mapping: the administrator is in the role Administrator
		jeus.xml.binding.jeusDD.RolePermissionType admin = factory.createRolePermissionType();
		admin.setRole("Administrator");
		admin.getPrincipal().add("administrator");
		app.getRolePermission().add(admin);
		// Targets context group MyGroup, the group the console tests suspend, reload and inspect.
		AllTargetsType all = factory.createAllTargetsType();
		all.setWebContextGroup(factory.createWebContextGroupType());
		all.getWebContextGroup().setName("MyGroup");
		app.setDeploymentTarget(factory.createDeploymentTargetType());
		app.getDeploymentTarget().getAllTargetsOrTarget().add(all);
		DeploymentCommander commander = new DeploymentCommander();
		JeusProgressObject progress = new JeusProgressObject();
		// distribute sends the application to the server MBean's target and records the resulting
		// module ids in progress; start then starts those ids, and the notification marks the
		// container as started.
		commander.distribute(new Target[] {new TargetImpl(EngineContainer.serverMBean.getObjectName())}, app,
				MEJBUtility.getMEJBUtility(), progress, false);
		TargetModuleID[] ids = progress.getResultTargetModuleIDs();
		commander.start(ids, MEJBUtility.getMEJBUtility(), new JeusProgressObject(progress));
		EngineContainer.serverMBean.sendNotification("jeus.enginecontainer.poststart", "container started", null);
	}

	@AfterClass
	public static void stop() throws Exception {
		// manager is null if start failed before creating it.
		if (manager != null) {
			manager.shutdown();
		}
		SecurityTestSupport.uninstall();
	}

	private static String body(HttpURLConnection c) throws IOException {
		// Responses of 400 and above carry their body on the error stream, which may be null; then
		// the result is an empty string.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// Stops when read returns 0 or -1.
		for (int n; in != null && (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		// ISO-8859-1 turns each byte into one char, so no byte sequence fails to decode.
		return out.toString("ISO-8859-1");
	}

	private static HttpURLConnection get(String path, String cookie, String user) throws IOException {
		// Requests go under /shop; the cookie and credentials headers are set only when given, and
		// nothing is sent until the caller asks for the response code or body.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/shop" + path).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (user != null) {
			// user is name:password, Base64-encoded after "Basic " as BASIC authentication
			// requires.
			c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(user.getBytes("UTF-8")));
		}
		return c;
	}

	@Test
	public void servletFilterListenerAndSessionAcrossRequests() throws Exception {
		HttpURLConnection c = get("/counter", null, null);
		assertEquals(200, c.getResponseCode());
		assertEquals("filtered", c.getHeaderField("X-Stamp"));
		assertEquals("count=1;started=yes;user=null", body(c));
		// The first response must start a session, so it sets a JSESSIONID cookie.
		String cookie = c.getHeaderField("Set-Cookie");
		assertTrue(cookie, cookie != null && cookie.startsWith("JSESSIONID="));

		// Sending back only the name=value part before the first ';' continues the session, so
		// count is 2; a request without a cookie starts a new session at 1.
		assertEquals("count=2;started=yes;user=null", body(get("/counter", cookie.split(";")[0], null)));
		assertEquals("count=1;started=yes;user=null", body(get("/counter", null, null)));
	}

	@Test
	public void staticFileJspPageAndMissingFile() throws Exception {
		HttpURLConnection c = get("/index.html", null, null);
		assertEquals(200, c.getResponseCode());
		assertEquals("<html>static page</html>", body(c));
		c = get("/hello.jsp", null, null);
		assertEquals(200, c.getResponseCode());
		// Trimmed because the page directive can leave whitespace around sum=3 in the output.
		assertEquals("sum=3", body(c).trim());
		// An absent file gives 404 even though the filter matches every path.
		assertEquals(404, get("/nothing.html", null, null).getResponseCode());
	}

	@Test
	public void basicAuthenticationAgainstTheRealm() throws Exception {
		// Without credentials the constraint answers 401 with a Basic challenge. A wrong password
		// also gets 401, while the right one passes as role Administrator and the servlet sees the
		// user.
		HttpURLConnection c = get("/secure/counter", null, null);
		assertEquals(401, c.getResponseCode());
		assertTrue(c.getHeaderField("WWW-Authenticate"), c.getHeaderField("WWW-Authenticate").startsWith("Basic"));
		assertEquals(401, get("/secure/counter", null, "administrator:wrong").getResponseCode());
		c = get("/secure/counter", null, "administrator:jeusadmin");
		assertEquals(200, c.getResponseCode());
		assertEquals("count=1;started=yes;user=administrator", body(c));
	}

	/** Credentials sent to a page without a constraint are not checked, so no user is reported. */
	@Test
	public void unverifiedBasicUserIsNotTheRemoteUser() throws Exception {
		HttpURLConnection c = get("/counter", null, "administrator:wrong");
		assertEquals(200, c.getResponseCode());
		assertEquals("count=1;started=yes;user=null", body(c));
	}

	/** jeusadmin's servlet commands on the engine: suspend the context group, then resume it. */
	@Test(timeout = 60000)
	public void suspendAndResumeTheContextGroupFromJeusadmin() throws Exception {
		// Logging out in the finally block undoes the login even when an assertion fails.
		loginToTheEngine();
		try {
			suspendAndResume();
		} finally {
			LoginService.logout();
		}
	}

	/** jeusadmin's info, stat and reload on the engine; a reload of a group that isn't there. */
	@Test(timeout = 60000)
	public void infoStatAndReloadFromJeusadmin() throws Throwable {
		loginToTheEngine();
		try {
			// Without arguments, info lists each context group with its contexts; MyGroup must
			// show shop.
			String info = run(new WCInfoCommand());
			assertTrue(info, info.contains("< ContextGroup : MyGroup >") && info.contains("Context : shop"));
			// The output must contain both the memory section and the thread section for MyGroup.
			String stat = run(new WCStatCommand("node1"), "-m", "-t");
			assertTrue(stat, stat.contains("< memory information >") && stat.contains("< thread information(MyGroup/"));
			// After the reload the context must still serve requests.
			assertEquals("reload successful", run(new WCReloadCommand(), "MyGroup", "shop"));
			assertEquals(200, get("/counter", null, null).getResponseCode());
			assertEquals("ContextGroup not found : NoSuchGroup", run(new WCReloadCommand(), "NoSuchGroup"));
		} finally {
			LoginService.logout();
		}
	}

	/** jeusadmin's cfg and setcfg on the engine: a listener's thread pool is changed; a listener that isn't there. */
	@Test(timeout = 60000)
	public void cfgAndSetcfgFromJeusadmin() throws Throwable {
		loginToTheEngine();
		try {
			// The cfg output for http1 must show the port that the static initializer wrote into
			// the configuration.
			String cfg = run(new WCConfigInfoCommand(), "-cn", "http1");
			assertTrue(cfg, cfg.contains("<<< connection [http1] >>>") && cfg.contains("- port                  : " + port));
			// setcfg prints nothing on success; the following cfg must show 12 as the maximum
			// thread count, a change that stays for later tests.
			assertEquals("", run(new WCSetConfigInfoCommand("node1"), "-cn", "http1", "-tmax", "12"));
			cfg = run(new WCConfigInfoCommand(), "-cn", "http1");
			assertTrue(cfg, cfg.contains("- maximum threads (tmax)    : 12"));
			// An unknown connection name ends the output with a not-found line.
			assertTrue(run(new WCConfigInfoCommand(), "-cn", "nosuch").endsWith("### No such connection: nosuch"));
		} finally {
			LoginService.logout();
		}
	}

	/** jeusadmin's clrstat and webtob on the engine: the servlets' request counts cleared, the WebtoB listener suspended and resumed. */
	@Test(timeout = 60000)
	public void clrstatAndWebtobFromJeusadmin() throws Throwable {
		// A request first, so the counter servlet's total is above zero before it is cleared.
		assertEquals(200, get("/counter", null, null).getResponseCode());
		loginToTheEngine();
		try {
			String info = run(new WCInfoCommand(), "MyGroup", "shop");
			assertTrue(info, info.contains("[counter] <Ready>") && !info.contains("total_reqs: 0"));
			// clrstat prints nothing; the following info must show total_reqs: 0.
			assertEquals("", run(new WCClearStatCommand(), "MyGroup"));
			info = run(new WCInfoCommand(), "MyGroup", "shop");
			assertTrue(info, info.contains("[counter] <Ready>") && info.contains("total_reqs: 0"));

			// Suspends and then resumes the webtob1 listener defined in the static initializer; an
			// unknown listener id gives the not-found message.
			assertEquals("Success to suspend [webtob1] listener.", run(new WCWebToBCommand(), "-s", "webtob1"));
			assertEquals("Sussess to resume [webtob1] listener.", run(new WCWebToBCommand(), "-r", "webtob1"));
			assertEquals("webtob-listener not found. listener-id = nosuch", run(new WCWebToBCommand(), "-s", "nosuch"));
		} finally {
			LoginService.logout();
		}
	}

	/**
	 * consume parses the arguments and run prints into an auto-flushing stream; the trimmed text
	 * is returned, so a command that prints nothing yields an empty string.
	 */
	private static String run(Command command, String... args) throws Throwable {
		command.consume(args);
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		command.run(new PrintStream(text, true));
		return text.toString().trim();
	}

	private static void loginToTheEngine() throws Exception {
		// The servlet command group needs the management utility and the node name before any
		// command runs.
		Group servlet = new Group("servlet Commands", "web");
		servlet.setUtility(MEJBUtility.getMEJBUtility());
		servlet.setNodeName("node1");
		// the engine of this container, selected as engselect selects it
		HashMap engines = new HashMap();
		engines.put(CONTAINER, JMXUtility.getProxy(MEJBUtility.getMEJBUtility(),
				JMXUtility.queryWebEngine(MEJBUtility.getMEJBUtility(), CONTAINER), WebEngineMoMBean.class, false));
		WebCommander.updateSelectedEngineList(engines);
		// as jeusadmin logs its user in
		LoginService.login(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "jeusadmin"));
	}

	/**
	 * Suspends MyGroup, checks that the counter answers 503, then tries to resume an unknown
	 * group. The finally block always resumes MyGroup, so later tests find it serving; that
	 * resume's message and a 200 are checked afterwards.
	 */
	private void suspendAndResume() throws Exception {
		WCSuspendCommand suspend = new WCSuspendCommand();
		suspend.consume(new String[] {"MyGroup"});
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		suspend.run(new PrintStream(text, true));
		assertEquals("suspend successful", text.toString().trim());
		WCResumeCommand resume = new WCResumeCommand();
		try {
			// every servlet of the group's contexts is suspended
			assertEquals(503, get("/counter", null, null).getResponseCode());

			resume.consume(new String[] {"NoSuchGroup"});
			text.reset();
			resume.run(new PrintStream(text, true));
			assertEquals("ContextGroup not found : NoSuchGroup", text.toString().trim());
		} finally {
			// A new command object, because the one above already consumed other arguments.
			resume = new WCResumeCommand();
			resume.consume(new String[] {"MyGroup"});
			text.reset();
			resume.run(new PrintStream(text, true));
		}
		assertEquals("resume successful", text.toString().trim());
		assertEquals(200, get("/counter", null, null).getResponseCode());
	}
}
