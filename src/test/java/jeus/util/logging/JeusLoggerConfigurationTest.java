/*
 * Checks the server logger set up in two steps. The static block points the config home and log
 * home at temporary directories and sets the host name to node1. The test then writes a
 * JEUSMain.xml whose node logs at FINER through an INFO console handler and a FINER file handler.
 * It logs one INFO line under the default file path, applies the node's configuration, then logs a
 * FINER message and a FINEST one. Finally it checks the handlers and the first and last lines of
 * node1/JeusServer.log.
 */
package jeus.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.util.message.JeusMessage_TM3;

import org.junit.Test;

/**
 * The server logger as JeusServer sets it up: its default file under the log home, then the
 * system-logging element of the node in JEUSMain.xml (its level and its console and file handlers).
 */
public class JeusLoggerConfigurationTest {
	static File config, logs;
	static {
		try {
			config = Files.createTempDirectory("config").toFile();
			logs = Files.createTempDirectory("logs").toFile();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Set at class load, before the test first touches JeusLogger.
		System.setProperty("jeus.config.home", config.getPath());
		System.setProperty("jeus.log.home", logs.getPath());
		System.setProperty("jeus.net.hostname", "node1");
	}

	@Test
	public void nodeLoggingLevelAndHandlersComeFromJeusMain() throws Throwable {
		new File(config, "node1").mkdirs();
		Files.write(new File(config, "node1/JEUSMain.xml").toPath(), ("<jeus-system xmlns=\"http://www.tmaxsoft.com/xml/ns/jeus\">"
				+ "<node><name>node1</name><system-logging><level>FINER</level><handler>"
				+ "<console-handler><name>console</name><level>INFO</level></console-handler>"
				+ "<file-handler><name>file</name><level>FINER</level></file-handler>"
				+ "</handler></system-logging></node></jeus-system>").getBytes("UTF-8"));

		JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus");
		// The default file path puts the log at node1/JeusServer.log under the log home, as the
		// assertion below reads it.
		JeusLoggerConfiguration.setDefaultFilePath();
		logger.info("before the configuration");
		JeusMainDescriptorJB.getJeusMainDescriptor("node1").initJeusServerLogger("node1");
		logger.log(JeusMessage_TM3._5001_LEVEL, JeusMessage_TM3._5001, "coordinatorA", "tx1");
		// FINEST is below the node's FINER level, so this line must not appear, leaving the FINER
		// message as the file's last line.
		logger.finest("below the level");
		// Two handlers, with the console one first at INFO.
		assertEquals(2, logger.getHandlers().length);
		assertEquals("INFO", logger.getHandlers()[0].getLevel().getName());
		logger.close();

		List<String> lines = Files.readAllLines(new File(logs, "node1/JeusServer.log").toPath());
		// The first line shows that the default file received the pre-configuration message and
		// that configuration kept writing to the same file.
		assertTrue(lines.toString(), lines.get(0).endsWith("[INFO] before the configuration"));
		String last = lines.get(lines.size() - 1);
		assertTrue(last, last.contains("[FINER]")
				&& last.endsWith("initiating pseudo root coordinator representing coordinatorA associated with transaction tx1"));
	}
}
