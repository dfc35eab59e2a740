package jeus.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import jeus.management.JMXManager;
import jeus.security.base.Subject;
import jeus.security.util.LoginUtil;
import jeus.util.logging.JeusLogger;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * An engine container of its own JVM (node1_c1), started by the server's container manager with the server's class path
 * and flags (no jeus.category, as the README starts the server), and stopped with the server. Without a licence its
 * engine refuses, so the container ends with "no engine is successfully started", once past its own listener.
 */
public class EngineContainerProcessTest {
	static File config;
	static {
		System.clearProperty("jeus.category");
		ServerTestSupport.freePorts();
		try {
			config = ServerTestSupport.copyConfig(Files.createTempDirectory("jserver-config").toFile());
			File main = new File(config, "node1/JEUSMain.xml");
			String xml = new String(Files.readAllBytes(main.toPath()), "UTF-8");
			xml = xml.replace("        <class-ftp>", "        <engine-container>\n            <name>c1</name>\n            <id>0</id>\n"
					+ "            <engine-command>\n                <type>ejb</type>\n                <name>engine2</name>\n"
					+ "            </engine-command>\n        </engine-container>\n        <class-ftp>");
			Files.write(main.toPath(), xml.getBytes("UTF-8"));
			new File(config, "node1/node1_ejb_engine1").renameTo(new File(config, "node1/node1_ejb_engine2"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("jeus.config.home", config.getAbsolutePath());
	}

	@AfterClass
	public static void stop() throws Exception {
		ServerTestSupport.stop();
	}

	@Test
	public void startsTheContainerProcess() throws Exception {
		// what the container process writes, as the server's terminal of it logs it
		final StringBuffer relayed = new StringBuffer();
		JeusLogger.getLogger("jeus").addHandler(new Handler() {
			public void publish(LogRecord record) {
				relayed.append(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		JeusServer server = ServerTestSupport.start("-Uadministrator", "-Pjeusadmin");
		String text = relayed.toString();
		assertTrue(text, text.contains("container node1_c1 initialization failed"));
		assertFalse(text, text.contains("JeusListener"));
		assertTrue(text, text.contains("no engine is successfully started"));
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
