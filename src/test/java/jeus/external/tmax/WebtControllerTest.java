package jeus.external.tmax;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jeus.external.ExternalResourceException;
import jeus.security.base.Subject;
import jeus.security.util.LoginUtil;
import jeus.server.ServerTestSupport;
import jeus.util.logging.JeusLogger;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The WebT pool console of a container connects to the node's server and lists the pools of the
 * container (none here: the container's engines, which register them, stay behind their licence
 * check); help takes no argument.
 */
public class WebtControllerTest {
	static {
		ServerTestSupport.freePorts();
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
	}
}
