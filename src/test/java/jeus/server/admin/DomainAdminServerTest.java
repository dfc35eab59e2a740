package jeus.server.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import jeus.management.j2ee.JeusServerState;
import jeus.server.JeusEnvironment;
import jeus.server.Server;
import jeus.server.ServerContextImpl;
import jeus.server.service.internal.DomainApplicationManagementService;

import org.junit.Test;

/**
 * Starts the domain administration server of a domain this test writes, behind the licence check
 * (the code Server.mainMethod runs after it), with its whole service list, then shuts it down.
 */
public class DomainAdminServerTest {
	/**
	 * A fixed relative directory: on a rerun mkdirs finds it already there and FileWriter
	 * overwrites domain.xml.
	 */
	private static final File DOMAINS = new File("target/das-domains");

	static {
		File config = new File(DOMAINS, "d1/config");
		config.mkdirs();
		try {
			// Port 0 lets the system pick a free port. The socket is closed at once so that the
			// port number can serve as jeus.baseport.
			ServerSocket s = new ServerSocket(0);
			System.setProperty("jeus.baseport", Integer.toString(s.getLocalPort()));
			s.close();
			FileWriter w = new FileWriter(new File(config, "domain.xml"));
			w.write("<domain xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><servers><server><name>adminServer</name>"
					+ "<listeners><listener><name>base</name><backlog>64</backlog><reserved-thread-num>0</reserved-thread-num>"
					+ "<read-timeout>0</read-timeout><select-timeout>120000</select-timeout><selectors>1</selectors>"
					+ "<use-dual-selector>false</use-dual-selector><use-nio>true</use-nio><listen-port>0</listen-port>"
					+ "<listen-address>127.0.0.1</listen-address></listener><base>base</base></listeners>"
					+ "<system-thread-pool><stuck-thread-handling><action-on-stuck-thread>NONE</action-on-stuck-thread>"
					+ "<max-stuck-thread-time>3600000</max-stuck-thread-time><stuck-thread-check-period>300000</stuck-thread-check-period>"
					+ "</stuck-thread-handling><max>20</max><min>2</min><keep-alive-time>60000</keep-alive-time><queue-size>100</queue-size>"
					+ "</system-thread-pool></server></servers><security-manager/>"
					+ "<group-communication-info><use-virtual-multicast>false</use-virtual-multicast></group-communication-info>"
					+ "<admin-server-name>adminServer</admin-server-name></domain>");
			w.close();
			// The server's security service reads its files from config/security, next to
			// domain.xml.
			jeus.security.SecurityTestSupport.copyShippedConfiguration(new File(config, "security"));
		} catch (Exception e) {
			// Failing class initialisation stops the test before it runs against a half-written
			// domain.
			throw new ExceptionInInitializerError(e);
		}
		// These are set in the static block, before the test builds the server context, so its
		// start sees the domain directory and the config home.
		System.setProperty("jeus.home", new File("").getAbsolutePath());
		System.setProperty("jeus.domains.home", DOMAINS.getAbsolutePath());
		System.setProperty("jeus.config.home", config.getAbsolutePath());
		System.setProperty("jeus.net.hostname", "localhost");
	}

	@Test(timeout = 120000)
	public void theAdminServerStartsItsServicesAndStops() throws Exception {
		ServerContextImpl context = new ServerContextImpl();
		// The steps that follow keep the order Server.mainMethod uses: environment, domain context
		// d1, directory check, server name, admin role, and only then the server.
		JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
		context.createDomainContext("d1", null);
		context.checkDomainDIR();
		context.setServerName("adminServer");
		context.setAdminServer();
		Server server = new DomainAdminServer(context);
		try {
			server.start();
			// start() makes this server the one that DomainAdminServer.getInstance returns.
			assertSame(server, DomainAdminServer.getInstance());
			assertEquals(JeusServerState.RUNNING, server.getServerState());
			// Reading the application list runs under the code subject, logged in here and out
			// again after the check.
			jeus.security.util.LoginUtil.loginCodeSubjectWithRuntimeException();
			assertTrue(DomainApplicationManagementService.getInstance().getApplications().isEmpty());
			jeus.security.util.LoginUtil.logoutWithRuntimeException();
		} finally {
			// In finally, so the server is shut down even when an assertion above fails.
			server.shutdown(false, 0);
		}
		// The state is read after shutdown returns, so shutdown has finished by the time it is
		// checked.
		assertEquals(JeusServerState.SHUTDOWN, server.getServerState());
	}
}
