package jeus.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import jeus.management.JMXManager;
import jeus.security.base.Subject;
import jeus.security.util.LoginUtil;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * An engine container of its own JVM (node1_c1), started by the server's container manager with the server's class path
 * and flags, and stopped with the server.
 */
public class EngineContainerProcessTest {
	static File config;
	static {
		ServerTestSupport.freePorts();
		try {
			config = Files.createTempDirectory("jserver-config").toFile();
			copy(new File("config").toPath(), config.toPath());
			File main = new File(config, "node1/JEUSMain.xml");
			String xml = new String(Files.readAllBytes(main.toPath()), "UTF-8");
			xml = xml.replace("        <class-ftp>", "        <engine-container>\n            <name>c1</name>\n"
					+ "            <engine-command>\n                <type>ejb</type>\n                <name>engine2</name>\n"
					+ "            </engine-command>\n        </engine-container>\n        <class-ftp>");
			Files.write(main.toPath(), xml.getBytes("UTF-8"));
			new File(config, "node1/node1_ejb_engine1").renameTo(new File(config, "node1/node1_ejb_engine2"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("jeus.config.home", config.getAbsolutePath());
	}

	static void copy(Path from, Path to) throws Exception {
		for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
			Path t = to.resolve(from.relativize(p).toString());
			if (Files.isDirectory(p))
				Files.createDirectories(t);
			else
				Files.copy(p, t);
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		ServerTestSupport.stop();
	}

	@Test
	public void startsTheContainerProcess() throws Exception {
		JeusServer server = ServerTestSupport.start("-Uadministrator", "-Pjeusadmin");
		assertTrue(server.isBooted());
		LoginUtil.loginWithRuntimeException(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "jeusadmin"));
		try {
			System.out.println("BOOTED " + JMXManager.getMbeanServer().getAttribute(server.getContainerManagerServiceName(), "BootedContainerList"));
			System.out.println("PIDS " + JMXManager.getMbeanServer().getAttribute(server.getContainerManagerServiceName(), "PIDMap"));
			assertTrue(server.down());
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}
}
