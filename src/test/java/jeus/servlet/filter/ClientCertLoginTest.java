package jeus.servlet.filter;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.deploy.TargetImpl;
import jeus.deploy.command.DeploymentCommander;
import jeus.deploy.status.JeusProgressObject;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.jndi.jns.local.JNDILocalClient;
import jeus.management.JMXManager;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.J2EEServer;
import jeus.security.SecurityTestSupport;
import jeus.security.base.Environment;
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
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.xml.binding.jeusDD.AllTargetsType;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.RolePermissionType;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A web application whose login-config is CLIENT-CERT, served by an HTTPS listener that asks for
 * client certificates: the certificate of a known user logs in, that of an unknown one is
 * unauthorized.
 */
public class ClientCertLoginTest {
	private static final String ENGINE = "node1_servlet_engine1";
	private static final String CONTAINER = "node1_default";
	private static File home;
	private static int port;
	private static WebContainerManager manager;

	static {
		// The properties are set before any engine class reads them, which is why this runs in a
		// static initializer rather than in start().
		try {
			home = Files.createTempDirectory("jeus-home").toFile();
			System.setProperty("jeus.home", home.getAbsolutePath());
			System.setProperty("jeus.net.hostname", "node1");
			System.setProperty("jeus.category", "1");
			// Port 0 makes the OS pick a free port, which is noted and released so the listener
			// can bind it later.
			ServerSocket s = new ServerSocket(0);
			port = s.getLocalPort();
			s.close();
			// the server's key, and the client certificates it trusts
			keytool("server", "CN=localhost");
			keytool("administrator", "CN=administrator");
			keytool("nobody", "CN=nobody");
			KeyStore trust = KeyStore.getInstance("PKCS12");
			trust.load(null, null);
			// Only the certificate under alias "c" of each client keystore is trusted, not their
			// private keys.
			trust.setCertificateEntry("administrator", load("administrator").getCertificate("c"));
			trust.setCertificateEntry("nobody", load("nobody").getCertificate("c"));
			FileOutputStream out = new FileOutputStream(new File(home, "trust.p12"));
			trust.store(out, "changeit".toCharArray());
			out.close();

			File config = new File(home, "config/node1/" + ENGINE);
			config.mkdirs();
			// The templates are read from config/node1 relative to the working directory, so the
			// test must run from the project root.
			Files.copy(new File("config/node1/JEUSMain.xml").toPath(), new File(config.getParentFile(), "JEUSMain.xml").toPath());
			String xml = new String(Files.readAllBytes(new File("config/node1/" + ENGINE + "/WEBMain.xml").toPath()), "UTF-8");
			String https = "<port>" + port + "</port><scheme>https</scheme>";
			String ssl = "<ssl-config><enable-secure>true</enable-secure><client-auth>true</client-auth>"
					+ "<keystore-file>" + new File(home, "server.p12") + "</keystore-file><keystore-pass>changeit</keystore-pass>"
					+ "<keystore-type>PKCS12</keystore-type><truststore-file>" + new File(home, "trust.p12") + "</truststore-file>"
					+ "<truststore-pass>changeit</truststore-pass><truststore-type>PKCS12</truststore-type></ssl-config></http-listener>";
			// The listener's port 8088 is replaced with the free port and https, and its closing
			// tag is replaced with the ssl-config plus a new closing tag; if either text is not
			// present, replace leaves the XML unchanged and the listener stays plain.
			xml = xml.replace("<port>8088</port>", https).replace("</http-listener>", ssl);
			Files.write(new File(config, "WEBMain.xml").toPath(), xml.getBytes("UTF-8"));
		} catch (Exception e) {
			// A checked failure here surfaces as an initializer error, so no test in the class
			// runs.
			throw new ExceptionInInitializerError(e);
		}
	}

	/** A self-signed key pair in home/name.p12, made by keytool. */
	private static void keytool(String name, String dname) throws Exception {
		// Every keystore uses alias "c" and the password changeit, both of which load and the
		// tests rely on, and certificates are valid for two days; the exit value of keytool is not
		// checked.
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
				"-genkeypair", "-alias", "c", "-keyalg", "RSA", "-keysize", "2048", "-dname", dname, "-validity", "2",
				"-keystore", new File(home, name + ".p12").getPath(), "-storetype", "PKCS12", "-storepass", "changeit",
				"-keypass", "changeit").redirectErrorStream(true).redirectOutput(new File(home, "keytool.txt")).start();
		p.waitFor(60, TimeUnit.SECONDS);
	}

	/**
	 * Opens home/name.p12 with the shared password and closes the file even if loading fails.
	 */
	private static KeyStore load(String name) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(new File(home, name + ".p12"));
		try {
			ks.load(in, "changeit".toCharArray());
		} finally {
			in.close();
		}
		return ks;
	}

	/** Names the caller. */
	public static class WhoServlet extends HttpServlet {
		/**
		 * The response body is what the test compares, "user=" plus the remote user the container
		 * assigned from the certificate.
		 */
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
			res.getWriter().print("user=" + req.getRemoteUser());
		}
	}

	private static final String WEB_XML = "<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"2.5\">"
			+ "<servlet><servlet-name>who</servlet-name><servlet-class>" + WhoServlet.class.getName() + "</servlet-class></servlet>"
			+ "<servlet-mapping><servlet-name>who</servlet-name><url-pattern>/secure/who</url-pattern></servlet-mapping>"
			+ "<security-constraint><web-resource-collection><web-resource-name>admin</web-resource-name>"
			+ "<url-pattern>/secure/*</url-pattern></web-resource-collection>"
			+ "<auth-constraint><role-name>Administrator</role-name></auth-constraint></security-constraint>"
			+ "<login-config><auth-method>CLIENT-CERT</auth-method></login-config>"
			+ "<security-role><role-name>Administrator</role-name></security-role></web-app>";

	@BeforeClass
	public static void start() throws Exception {
		// the engine container around the engine, as WebContainerDeployTest starts it
		JeusLoggerConfiguration.setDefaultFilePath();
		JNDIClientFactory.setJNDIClient(JNDILocalClient.getInstance(new Hashtable()));
		System.setProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
		File security = Files.createTempDirectory("security").toFile();
		SecurityTestSupport.copyShippedConfiguration(security);
		Environment env = Environment.getMasterConfiguration();
		env.baseSecurityConfigurationDirectory = security.getAbsolutePath();
		// The security service gets its own free port, found the same way as the listener's.
		ServerSocket s = new ServerSocket(0);
		env.baseSecurityPort = s.getLocalPort();
		s.close();
		SecurityInstaller.installSecurity(env);
		LoginService.loginCodeSubject();
		JMXManager.init(null, "node1", true);
		EngineContainer.containerName = CONTAINER;
		EngineContainer.serverMBean = (J2EEServer) J2EEServer.createMBean(CONTAINER, null, null);
		EngineContainer.nodeListServiceMBean = (NodeListService) NodeListService.createMBean(CONTAINER,
				EngineContainer.serverMBean.getObjectName(), NodeManagerTestSupport.registerNodeManager());
		StartThread.webContainer = ENGINE;
		manager = new WebContainerManager(Runner.BASE);
		// The configuration directory and file are set from the engine name before the descriptor
		// is read, and startContainer comes only after the properties are set and the
		// configuration is validated.
		manager.initConstants(ENGINE, false, false);
		manager.setConfigByXML(true);
		manager.setConfigFile(new File(manager.CONFIG_DIR, jeus.servlet.deployment.WebContainer.CONTAINER_XML_FILE_NAME));
		WebMainDescriptorJB desc = (WebMainDescriptorJB) WebMainDescriptorJB.getWebMainDescriptor(ENGINE);
		manager.setWebContainerDescriptor(desc);
		ContainerProperties properties = new ContainerProperties();
		properties.init(desc.getWebMainConfiguration().getProperties());
		manager.setContainerProperties(properties);
		manager.validateConfiguration();
		manager.startContainer();
		// This notification is sent after startContainer, with the engine name, to mark the engine
		// as booted.
		EngineContainer.serverMBean.sendNotification("jeus.engine.postboot.success", "engine is booted successfully", ENGINE);

		// The WAR holds only the two descriptors; the servlet class comes from the test classpath,
		// and jeus-web-dd.xml sets the context path /certs that get() requests.
		File war = new File(Files.createTempDirectory("apps").toFile(), "certs.war");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(war));
		out.putNextEntry(new JarEntry("WEB-INF/web.xml"));
		out.write(WEB_XML.getBytes("UTF-8"));
		out.putNextEntry(new JarEntry("WEB-INF/jeus-web-dd.xml"));
		out.write("<jeus-web-dd xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><context-path>/certs</context-path></jeus-web-dd>".getBytes("UTF-8"));
		out.close();
		ObjectFactory factory = new ObjectFactory();
		ApplicationType app = factory.createApplicationType();
		app.setPath(war.getAbsolutePath());
		app.setDeploymentType("COMPONENT");
		app.getWebComponent().add(factory.createWebComponentType());
		// the application's role mapping: the administrator is in the role Administrator
		RolePermissionType admin = factory.createRolePermissionType();
		admin.setRole("Administrator");
		// The principal "administrator" is the name the certificate CN=administrator is expected
		// to log in as, while CN=nobody maps to no role.
		admin.getPrincipal().add("administrator");
		app.getRolePermission().add(admin);
		AllTargetsType all = factory.createAllTargetsType();
		all.setWebContextGroup(factory.createWebContextGroupType());
		all.getWebContextGroup().setName("MyGroup");
		app.setDeploymentTarget(factory.createDeploymentTargetType());
		app.getDeploymentTarget().getAllTargetsOrTarget().add(all);
		DeploymentCommander commander = new DeploymentCommander();
		JeusProgressObject progress = new JeusProgressObject();
		// The application is distributed first, and the module IDs it yields are then started,
		// with the first progress object passed on to the second.
		commander.distribute(new Target[] {new TargetImpl(EngineContainer.serverMBean.getObjectName())}, app,
				MEJBUtility.getMEJBUtility(), progress, false);
		TargetModuleID[] ids = progress.getResultTargetModuleIDs();
		commander.start(ids, MEJBUtility.getMEJBUtility(), new JeusProgressObject(progress));
		EngineContainer.serverMBean.sendNotification("jeus.enginecontainer.poststart", "container started", null);
	}

	@AfterClass
	public static void stop() throws Exception {
		// manager is still null if start failed before creating it, so only the security teardown
		// runs then.
		if (manager != null) {
			manager.shutdown();
		}
		SecurityTestSupport.uninstall();
	}

	/** A GET of /certs/secure/who by a client that presents the certificate of home/name.p12. */
	private static HttpsURLConnection get(String name) throws Exception {
		// The client presents the key and certificate from home/name.p12 and trusts only the
		// server's self-signed certificate.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(load(name), "changeit".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(load("server"));
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://localhost:" + port + "/certs/secure/who").openConnection();
		c.setSSLSocketFactory(ssl.getSocketFactory());
		// The host name check is turned off for this connection, so the server certificate's CN
		// does not decide whether the handshake succeeds.
		c.setHostnameVerifier((host, session) -> true);
		return c;
	}

	@Test(timeout = 120000)
	public void theClientCertificateOfAKnownUserLogsIn() throws Exception {
		HttpsURLConnection c = get("administrator");
		// getResponseCode sends the request; the first client is authenticated by its certificate
		// and allowed in through its role.
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		assertEquals("user=administrator", new String(in.readAllBytes(), "UTF-8"));
		in.close();
		// The nobody certificate passes TLS because it is in the trust store, but it has no role,
		// so access is refused with 401.
		assertEquals(401, get("nobody").getResponseCode());
	}
}
