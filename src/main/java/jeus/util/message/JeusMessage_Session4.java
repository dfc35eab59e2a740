/*
 * Catalogs the log messages for the session life cycle (creation, destruction, passivation,
 * activation and scavenging), for session id rerouting, and for serializing session attributes and
 * objects. Entries follow the same triple of code, Level and pattern as the other catalogs here.
 * The codes are set by the ErrorMsgManager.init call in the closing static block.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the session managers: session life cycle, routing and session serialization.
 */
public final class JeusMessage_Session4 extends JeusMessage {
	public static final String moduleName = "Session";

	public static int _47804;
	public static final Level _47804_LEVEL = Level.WARNING;
	/**
	 * Text matches _37804 in JeusMessage_Session3 and only the number differs, so the two codes
	 * cannot be told apart by their text.
	 */
	public static final String _47804_MSG = "[{0}] the session MBean {1} already exists";

	public static int _48788;
	/**
	 * A non-serializable attribute that is skipped logs at FINE, while the serialization failures
	 * that follow log at WARNING.
	 */
	public static final Level _48788_LEVEL = Level.FINE;
	public static final String _48788_MSG = "[{0}] the attribute {1} is not serializable and is skipped";

	public static int _48814;
	public static final Level _48814_LEVEL = Level.WARNING;
	public static final String _48814_MSG = "failed to serialize the attribute {0} : {1}";

	public static int _48815;
	public static final Level _48815_LEVEL = Level.WARNING;
	public static final String _48815_MSG = "failed to deserialize the attribute {0}";

	public static int _48847;
	public static final Level _48847_LEVEL = Level.WARNING;
	public static final String _48847_MSG = "[{0}] failed to serialize the attribute value {1}";

	public static int _48848;
	public static final Level _48848_LEVEL = Level.WARNING;
	public static final String _48848_MSG = "the object {0} is not serializable";

	public static int _48849;
	public static final Level _48849_LEVEL = Level.WARNING;
	public static final String _48849_MSG = "failed to serialize the object {0} : {1}";

	public static int _48850;
	public static final Level _48850_LEVEL = Level.WARNING;
	public static final String _48850_MSG = "failed to deserialize the object {0} of the attribute {1}";

	public static int _49001;
	public static final Level _49001_LEVEL = Level.FINE;
	/**
	 * Takes four arguments: {0} in brackets, then the total, valid and invalid counts as {1}, {2}
	 * and {3}.
	 */
	public static final String _49001_MSG = "[{0}] scavenged sessions: total {1}, valid {2}, invalid {3}";

	public static int _49002;
	public static final Level _49002_LEVEL = Level.FINE;
	public static final String _49002_MSG = "[{0}] the session {1} is created";

	public static int _49003;
	public static final Level _49003_LEVEL = Level.FINE;
	public static final String _49003_MSG = "[{0}] the session {1} is destroyed";

	public static int _49004;
	public static final Level _49004_LEVEL = Level.FINE;
	public static final String _49004_MSG = "[{0}] the session {1} is passivated";

	public static int _49005;
	public static final Level _49005_LEVEL = Level.FINE;
	public static final String _49005_MSG = "[{0}] the session {1} is activated";

	public static int _49010;
	public static final Level _49010_LEVEL = Level.WARNING;
	public static final String _49010_MSG = "[{0}] a session destruction listener failed";

	public static int _49011;
	public static final Level _49011_LEVEL = Level.FINE;
	/**
	 * {0} is the session id and {1} where it is rerouted; {2} and {3} are the from and to values
	 * in parentheses.
	 */
	public static final String _49011_MSG = "the session id {0} is rerouted to {1} (from:{2}, to:{3})";

	public static int _49014;
	public static final Level _49014_LEVEL = Level.FINE;
	public static final String _49014_MSG = "the session {0} is destroyed internally";

	static {
		// last, so that every _LEVEL above is set when the codes are assigned
		ErrorMsgManager.init(JeusMessage_Session4.class);
	}
}
