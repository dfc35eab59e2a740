package jeus.server.service;

import static org.junit.Assert.assertArrayEquals;

import java.util.logging.Logger;

import jeus.util.logging.ConsoleHandler;
import jeus.util.logging.JeusLogger;

import org.junit.Test;

/**
 * The log service lists the handlers a logger writes to: its own, then those of its ancestors up
 * to the root logger.
 */
public class JeusLogServiceTest {

	@Test
	public void theHandlersOfTheAncestorsUpToTheRootAreListed() {
		Logger parent = JeusLogger.getLogger("logservicetest");
		ConsoleHandler console = new ConsoleHandler();
		console.setName("console");
		parent.addHandler(console);
		try {
			JeusLogger.getLogger("logservicetest.child");
			assertArrayEquals(new String[] { "console" },
					new JeusLogService().getFinalHandlerList("logservicetest.child"));
		} finally {
			parent.removeHandler(console);
		}
	}
}
