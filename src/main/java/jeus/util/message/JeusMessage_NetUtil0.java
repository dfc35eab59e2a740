package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the socket dispatcher.
 */
public final class JeusMessage_NetUtil0 extends JeusMessage {
	public static final String moduleName = "NUTL";

	public static int _1000;
	public static final Level _1000_LEVEL = Level.WARNING;
	public static final String _1000_MSG = "the socket dispatcher failed and is restarted: {0}";

	public static int _1001;
	public static final Level _1001_LEVEL = Level.WARNING;
	public static final String _1001_MSG = "failed to register the virtual listener {0} with the restarted socket dispatcher";

	static {
		// last, so that every _LEVEL above is set when the codes are assigned
		ErrorMsgManager.init(JeusMessage_NetUtil0.class);
	}
}
