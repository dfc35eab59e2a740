package jeus.external.tmax;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.naming.InitialContext;

import jeus.external.ExternalResourceException;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEServer;
import jeus.security.base.Subject;
import jeus.security.util.LoginUtil;
import jeus.server.ServerTestSupport;
import jeus.server.enginecontainer.EngineContainer;
import jeus.util.logging.JeusLogger;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The WebT pool console of a container connects to the node's server and lists the pools of the
 * container: the Tmax source of the node's configuration, bound when the node starts, whose pool an
 * application of the container has made; help takes no argument.
 */
public class WebtControllerTest {
	static {
		ServerTestSupport.freePorts();
		// the node's configuration with a Tmax source
		try {
			File config = ServerTestSupport.copyConfig();
			File main = new File(config, "node1/JEUSMain.xml");
			String xml = new String(Files.readAllBytes(main.toPath()), "UTF-8");
			Files.write(main.toPath(), xml.replace("    </resource>",
					"<external-source><tmax-source><tmax><export-name>tmax/ticket</export-name><host-name>127.0.0.1</host-name>"
							+ "<port>8350</port><tmax-connection-pool><pooling><max>3</max><min>1</min><step>1</step></pooling>"
							+ "</tmax-connection-pool></tmax></tmax-source></external-source></resource>").getBytes("UTF-8"));
			System.setProperty("jeus.config.home", config.getAbsolutePath());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The console as its main makes it, with the logger that mainMethod sets up. */
	static class Console extends WebtController {
		Console() throws Exception {
			logger = JeusLogger.createDefaultConsoleJeusLogger("jeus");
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		ServerTestSupport.stop();
	}

	@Test(timeout = 300000)
	public void infoListsTheContainersPools() throws Exception {
		// the console prints through the logger's console handler, made on the server's start
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			ServerTestSupport.start();
			// the node's own container, as it stands once its engines start, and its application
			EngineContainer.serverMBean = (J2EEServer) J2EEServer.createMBean("node1_default",
					JMXUtility.queryJeusManager(JMXManager.getMbeanServer(), "node1"), null);
			new InitialContext().lookup("tmax/ticket");
			LoginUtil.loginWithRuntimeException(Subject.makeSubject("SYSTEM_DOMAIN", "administrator", "jeusadmin"));
			Console console = new Console();
			console.processCmdArgs(new String[] { "node1_default" });
			console.initializeConnection();
			console.processRequestOwn(new String[] { "info" });
			try {
				console.processRequestOwn(new String[] { "help", "info" });
				fail("help with an argument");
			} catch (ExternalResourceException expected) {
			}
		} finally {
			System.setOut(out);
			LoginUtil.logoutWithRuntimeException();
		}
		String text = printed.toString();
		assertTrue(text, text.contains(" id    name               min    max   step  current  free  max_idle waiting"));
		assertTrue(text, text.replaceAll(" +", " ").contains(" 1 tmax/ticket "));
	}
}
