/*
 * Runs one backup pass of DomainBackupService over a temporary domain d1 and asserts that nothing
 * connected to the backup node. The domain.xml names a local socket as that node, and the domain
 * files include a dangling symbolic link. A receiver thread stands in for the node and records any
 * accepted connection; closing the socket in finally ends its wait. Environment, domain context,
 * configuration and security are set up in that order before the service starts, and are reset
 * afterwards.
 */
package jeus.server.service.internal;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import jeus.descriptor.JEUSConfigurationRoot;
import jeus.security.SecurityTestSupport;
import jeus.security.base.SecurityCommonService;
import jeus.server.JeusEnvironment;
import jeus.server.ServerContextImpl;

import org.junit.Test;

public class DomainBackupServiceTest {
	/**
	 * This is set in the static initializer together with both system properties, so all are in
	 * place before the test method runs.
	 */
	private static final File DOMAINS;

	static {
		try {
			DOMAINS = Files.createTempDirectory("domains").toFile();
		} catch (java.io.IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("jeus.domains.home", DOMAINS.getAbsolutePath());
		System.setProperty("jeus.config.home", new File(DOMAINS, "d1/config").getAbsolutePath());
	}

	/** A domain file that cannot be read fails the archive, which is then not sent to the backup node. */
	@Test(timeout = 60000)
	public void aFailedArchiveIsNotSentToTheNode() throws Exception {
		File root = new File(DOMAINS, "d1");
		new File(root, "config").mkdirs();
		// Port 0 takes a free port, with a backlog of 1 on loopback only; its number is written
		// into node-name below.
		final ServerSocket node = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		FileWriter w = new FileWriter(new File(root, "config/domain.xml"));
		w.write("<domain xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\"><servers><server><name>adminServer</name></server></servers><security-manager/>"
				+ "<group-communication-info><use-virtual-multicast>false</use-virtual-multicast></group-communication-info>"
				+ "<admin-server-name>adminServer</admin-server-name><domain-backup>"
				+ "<node-name>127.0.0.1:" + node.getLocalPort() + "</node-name></domain-backup></domain>");
		w.close();
		// The link points at a file that does not exist, so reading gone.xml fails; per the test's
		// premise, that fails the archive.
		Files.createSymbolicLink(new File(root, "gone.xml").toPath(), new File(root, "missing.xml").toPath());

		final AtomicBoolean sent = new AtomicBoolean();
		Thread receiver = new Thread() {
			public void run() {
				try {
					// accept blocks until a connection arrives or until node.close() in finally
					// makes it throw. Either way the thread ends, so the join below returns.
					Socket s = node.accept();
					sent.set(true);
					s.close();
				} catch (Exception e) {
				}
			}
		};
		receiver.start();

		File security = Files.createTempDirectory("security").toFile();
		SecurityTestSupport.copyShippedConfiguration(security);
		SecurityTestSupport.install(security);
		ServerContextImpl context = new ServerContextImpl();
		JeusEnvironment.init(context, JeusEnvironment.ContextType.ServerContext);
		try {
			context.createDomainContext("d1", null);
			JEUSConfigurationRoot.getInstance().loadConfiguration();
			DomainBackupService service = new DomainBackupService();
			service.startService();
			SecurityCommonService.loginCodeSubject();
			// The work is called directly on the test thread, after logging in the code subject,
			// so the pass has finished when run returns.
			service.new backupWork(SecurityCommonService.getCurrentSubject()).run();
		} finally {
			node.close();
			// Joining the receiver makes sent final before the assertion reads it.
			receiver.join();
			JeusEnvironment.init(null, JeusEnvironment.ContextType.Others);
			SecurityTestSupport.uninstall();
		}
		assertFalse(sent.get());
	}
}
