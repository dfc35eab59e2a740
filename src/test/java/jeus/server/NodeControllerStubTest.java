/*
 * Starts the node's server once for the class, then drives the node controller through a
 * NodeControllerStub logged in as a SYSTEM_DOMAIN user. The calls cover the host names, reading
 * and writing configuration descriptors, a file copy through ftp, and boot followed by down. Two
 * more tests show that connecting fails with JeusServerException for an unknown user or a wrong
 * password.
 */
package jeus.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import jeus.security.base.Subject;
import jeus.util.JeusPort;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The node controller's operations from a client's NodeControllerStub against the running server.
 */
public class NodeControllerStubTest {
	static {
		ServerTestSupport.freePorts();
	}

	@BeforeClass
	public static void start() throws Exception {
		ServerTestSupport.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		ServerTestSupport.stop();
	}

	/**
	 * The stub carries the serialized subject and sends it on connectTo, so bad credentials fail
	 * here rather than on a later call.
	 */
	private static NodeControllerStub connect(String user, String password) throws Exception {
		NodeControllerStub stub = new NodeControllerStub(Subject.makeSubject("SYSTEM_DOMAIN", user, password).serialize());
		stub.connectTo("127.0.0.1:" + JeusPort.JeusBase);
		return stub;
	}

	@Test
	public void operations() throws Exception {
		NodeControllerStub stub = connect("administrator", "jeusadmin");
		try {
			assertEquals("node1", stub.getHostName());
			// the virtual name's real node (vhost_node1=localhost:base, see ServerTestSupport)
			assertEquals("localhost:" + JeusPort.JeusBase, stub.getFullHostName("node1"));

			// An existing file comes back flagged modified, with its content.
			ConfigFile main = stub.getConfigDescriptor(new ConfigFile("config://node1/JEUSMain.xml"));
			assertTrue(main.isModified());
			assertTrue(main.getContent().contains("<name>node1</name>"));
			try {
				// A missing descriptor is reported as FileNotFoundException, not as
				// JeusServerException.
				stub.getConfigDescriptor(new ConfigFile("config://node1/none.xml"));
				fail();
			} catch (FileNotFoundException expected) {
			}
			// The write lands in the working directory's own config/node1, so finally deletes it
			// even when the assertion fails.
			File written = new File("config/node1/jserver-test.xml");
			try {
				stub.setConfigDescriptor(new ConfigFile("<a/>", "config://node1/jserver-test.xml", 0));
				assertEquals("<a/>", new String(Files.readAllBytes(written.toPath()), "ISO-8859-1"));
			} finally {
				written.delete();
			}

			File dir = Files.createTempDirectory("jserver").toFile();
			File src = new File(dir, "src.txt");
			Files.write(src.toPath(), "transferred".getBytes());
			// The destination's copied/ directory does not exist beforehand; reading dest.txt
			// below shows that ftp creates it.
			assertTrue(stub.ftp(src.getAbsolutePath(), dir.getAbsolutePath() + "/copied/dest.txt", false));
			assertEquals("transferred", new String(Files.readAllBytes(new File(dir, "copied/dest.txt").toPath())));

			// the default container's engines refuse to start (their licence checks): none boots
			assertEquals(0, stub.boot().size());
			// The server counts as booted even though boot returned no containers.
			assertTrue(JeusServer.server.isBooted());
			// down answers true and clears the booted state that the next line checks.
			assertTrue(stub.down());
			assertFalse(JeusServer.server.isBooted());
		} finally {
			stub.close();
		}
	}

	@Test(expected = JeusServerException.class)
	public void refusesAnUnknownUser() throws Exception {
		connect("nobody", "jeusadmin");
	}

	@Test(expected = JeusServerException.class)
	public void refusesAWrongPassword() throws Exception {
		connect("administrator", "wrong");
	}
}
