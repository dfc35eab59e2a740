/*
 * Runs the node controller as a user who may only read, to show that it refuses a configuration
 * write. The static block copies the node's configuration to a temporary directory. It adds the
 * user viewer to the copy, with a Viewer role that holds read_virtualhost on jeus.server.node1,
 * and points jeus.config.home at the copy. This all happens before @BeforeClass starts the server.
 * The test logs in as viewer and reads the host name, which works. Its write attempt throws
 * JeusServerException and creates no file.
 */
package jeus.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import jeus.security.base.Subject;
import jeus.util.JeusPort;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The node controller runs an operation only for a subject that holds the operation's permission
 * on the node: a user who may read the virtual host names may not write configuration files.
 */
public class NodeControllerPermissionTest {
	private static File config;

	static {
		// Runs at class initialisation, ahead of @BeforeClass, so the port and host properties are
		// set before any server class loads.
		ServerTestSupport.freePorts();
		try {
			// The users and policies are edited in this copy, so the working directory's config
			// stays as shipped.
			config = ServerTestSupport.copyConfig();
			File security = new File(config, "node1/security/SYSTEM_DOMAIN");
			File accounts = new File(security, "accounts.xml");
			// The user goes in by replacing the closing </users> tag, so the file must contain
			// that tag or no user is added.
			Files.write(accounts.toPath(), new String(Files.readAllBytes(accounts.toPath()), "UTF-8").replace("</users>",
					"<user><name>viewer</name><password>viewerpw</password></user></users>").getBytes("UTF-8"));
			File policies = new File(security, "policies.xml");
			// The first replacement maps the principal viewer to the role Viewer; the second
			// grants that role the single action read_virtualhost on the node's resource.
			Files.write(policies.toPath(), new String(Files.readAllBytes(policies.toPath()), "UTF-8")
					.replace("</role-permissions>",
							"<role-permission><role>Viewer</role><principal>viewer</principal></role-permission></role-permissions>")
					.replace("</resource-permissions>", "<resource-permission><resource>jeus.server.node1</resource>"
							+ "<actions>read_virtualhost</actions><role>Viewer</role></resource-permission></resource-permissions>")
					.getBytes("UTF-8"));
			// The server reads its security files from here, so this must be set before start() in
			// @BeforeClass.
			System.setProperty("jeus.config.home", config.getAbsolutePath());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		ServerTestSupport.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ServerTestSupport.stop();
	}

	@Test
	public void aUserWhoReadsTheVirtualHostsWritesNoConfigFile() throws Exception {
		NodeControllerStub stub = new NodeControllerStub(Subject.makeSubject("SYSTEM_DOMAIN", "viewer", "viewerpw").serialize());
		stub.connectTo("127.0.0.1:" + JeusPort.JeusBase);
		File written = new File(config, "node1/viewer-test.xml");
		try {
			// This read succeeding shows the login itself worked, so the refused write below is
			// about permission, not credentials.
			assertEquals("localhost:" + JeusPort.JeusBase, stub.getFullHostName("node1"));
			try {
				stub.setConfigDescriptor(new ConfigFile("<a/>", "config://node1/viewer-test.xml", 0));
				fail();
			} catch (JeusServerException expected) {
			}
			// The refusal must come before anything reaches the disk.
			assertFalse(written.exists());
		} finally {
			stub.close();
		}
	}
}
