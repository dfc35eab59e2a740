package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the Tmax (WebT and JTmax) external resources and of the WebT pool console.
 */
public final class JeusMessage_WebT extends JeusMessage {
	public static final String moduleName = "WebT";

	public static int _1103;
	public static final Level _1103_LEVEL = Level.SEVERE;
	public static final String _1103_MSG = "failed to start the JTmax listener of the context {0}";

	public static int _1601;
	public static final Level _1601_LEVEL = Level.INFO;
	public static final String _1601_MSG = "WebT Connection Pool Administration";

	public static int _1602;
	public static final Level _1602_LEVEL = Level.INFO;
	public static final String _1602_MSG = "commands: info, reconfig, shrink, help, exit (\"help\" describes them)";

	public static int _1603;
	public static final Level _1603_LEVEL = Level.INFO;
	public static final String _1603_MSG = "info [<export name>] [-i <interval seconds> -k <count>]\n"
			+ "    shows the WebT connection pools of the container (all, or the named one),\n"
			+ "    count times every interval seconds\n"
			+ "reconfig <export name> | -all\n"
			+ "    closes the idle connections of the pool (or of every pool) and reconnects to min\n"
			+ "shrink <export name>\n"
			+ "    closes the idle connections above the pool's min\n"
			+ "exit\n"
			+ "    quits the console";

	static {
		// last, so that every _LEVEL above is set when the codes are assigned
		ErrorMsgManager.init(JeusMessage_WebT.class);
	}
}
