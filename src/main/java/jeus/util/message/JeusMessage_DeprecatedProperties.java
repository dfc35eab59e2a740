package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages about deprecated system properties.
 */
public final class JeusMessage_DeprecatedProperties extends JeusMessage {
	public static final String moduleName = "DPRP";

	public static int _1;
	public static final Level _1_LEVEL = Level.WARNING;
	public static final String _1_MSG = "the system property {0} is deprecated; use {1} instead";

	public static int _2;
	public static final Level _2_LEVEL = Level.WARNING;
	public static final String _2_MSG = "the system property {0} is deprecated and has no effect";

	static {
		// last, so that every _LEVEL above is set when the codes are assigned
		ErrorMsgManager.init(JeusMessage_DeprecatedProperties.class);
	}
}
