package jeus.util.logging;

import java.util.logging.LogManager;

/**
 * The LogManager of the server (-Djava.util.logging.manager=jeus.util.logging.JeusLogManager).
 * The JDK resets the LogManager, closing every handler, from a shutdown hook of its own, which may
 * run before the server's shutdown hook has logged its last lines. This manager ignores reset
 * until enableReset has been called; the server's shutdown hook then calls jeusReset at its end.
 */
public class JeusLogManager extends LogManager {

	private static volatile boolean resetEnabled = false;

	public static void enableReset() {
		resetEnabled = true;
	}

	public void reset() throws SecurityException {
		if (resetEnabled)
			super.reset();
	}

	public void jeusReset() {
		super.reset();
	}
}
