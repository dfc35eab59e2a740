package jeus.tool.common;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import jeus.util.JeusException;

/**
 * The tools' security setup on the node's own machine, from config/<node>/JEUSMain.xml.
 */
public class SecurityCheckUtilTest {
	static {
		try {
			File config = Files.createTempDirectory("securitycheck").toFile();
			File node = new File(config, "node1");
			node.mkdirs();
			Files.write(new File(node, "JEUSMain.xml").toPath(), "<jeus-system><node>".getBytes("UTF-8"));
			System.setProperty("jeus.config.home", config.getPath());
			System.setProperty("jeus.net.hostname", "node1");
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** A JEUSMain.xml that does not parse fails the load and the setup, not only a missing one. */
	@Test
	public void brokenConfigFails() throws Exception {
		SecurityCheckUtil util = new SecurityCheckUtil();
		try {
			util.getJSMDesc();
			fail("a default descriptor for a broken JEUSMain.xml");
		} catch (JeusException expected) {
		}
		try {
			util.initJSMUtil(false);
			fail("the security manager set up from a broken JEUSMain.xml");
		} catch (JeusException expected) {
		}
	}
}
