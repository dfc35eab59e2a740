/*
 * Declares the JNLP module's messages as public static fields, one entry per number: an int code
 * that starts at 0, a Level and a pattern String. The static block passes the class to
 * ErrorMsgManager.init once every Level field is set. Reading a _MSG constant does not run that
 * block.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the JNLP (Java Web Start) download servlet.
 */
public final class JeusMessage_JNLP extends JeusMessage {
	public static final String moduleName = "JNLP";

	public static int _1;
	public static final Level _1_LEVEL = Level.FINE;
	public static final String _1_MSG = "no JNLP resource matches the request; a JNLP error is sent to the client";

	public static int _2;
	public static final Level _2_LEVEL = Level.WARNING;
	public static final String _2_MSG = "failed to look up the JNLP resource {0}";

	public static int _3;
	public static final Level _3_LEVEL = Level.WARNING;
	public static final String _3_MSG = "failed to send the JNLP resource {0}";

	/**
	 * The same text as _3 without the {0} placeholder, for callers that have no resource to name.
	 */
	public static int _4;
	public static final Level _4_LEVEL = Level.WARNING;
	public static final String _4_MSG = "failed to send the JNLP resource";

	public static int _5;
	public static final Level _5_LEVEL = Level.WARNING;
	public static final String _5_MSG = "failed to show the list of the JNLP applications";

	public static int _6;
	/**
	 * The only SEVERE entry here; _1 is FINE and the rest are WARNING.
	 */
	public static final Level _6_LEVEL = Level.SEVERE;
	public static final String _6_MSG = "failed to initialize the JNLP servlet";

	static {
		// last, so that every _LEVEL above is set when the codes are assigned
		ErrorMsgManager.init(JeusMessage_JNLP.class);
	}
}
