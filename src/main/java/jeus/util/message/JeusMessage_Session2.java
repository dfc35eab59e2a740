/*
 * Declares log message entries for the web engine's central session manager client, as triples of
 * int code, Level and pattern that share a number. The _22xxx entries repeat the wording of the
 * matching _2xxx entries in JeusMessage_Session1 under different numbers, so identical text can
 * appear under two codes. The static block, placed after all field initializers, passes the class
 * to ErrorMsgManager.init.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the central session manager of the web engine: its client, transceivers and acceptor.
 */
public final class JeusMessage_Session2 extends JeusMessage {
	/**
	 * Same value as in the other two session catalogs.
	 */
	public static final String moduleName = "Session";

	/**
	 * Has no initializer here, so it is 0 until class initialization sets it.
	 */
	public static int _21000;
	public static final Level _21000_LEVEL = Level.CONFIG;
	/**
	 * The whole pattern is the first value, so the logged text is exactly what the caller passes:
	 * with "x" it prints "x". CONFIG sits between INFO and FINE in java.util.logging.
	 */
	public static final String _21000_MSG = "{0}";

	public static int _21301;
	public static final Level _21301_LEVEL = Level.INFO;
	/**
	 * {0} is the count of recovered passivated sessions. _21302 below counts active sessions in
	 * the same form.
	 */
	public static final String _21301_MSG = "{0} passivated sessions were recovered from the session server";

	public static int _21302;
	public static final Level _21302_LEVEL = Level.INFO;
	public static final String _21302_MSG = "{0} active sessions were recovered from the session server";

	public static int _21320;
	public static final Level _21320_LEVEL = Level.WARNING;
	/**
	 * Most entries below put their first value in brackets at the start, so {0} prefixes the text.
	 * With "w1" it reads "[w1] failed to send backup data to the session server".
	 */
	public static final String _21320_MSG = "[{0}] failed to send backup data to the session server";

	public static int _21321;
	public static final Level _21321_LEVEL = Level.WARNING;
	public static final String _21321_MSG = "[{0}] failed to get the number of all sessions";

	public static int _21322;
	public static final Level _21322_LEVEL = Level.WARNING;
	public static final String _21322_MSG = "[{0}] failed to get the number of active sessions";

	public static int _21323;
	public static final Level _21323_LEVEL = Level.WARNING;
	public static final String _21323_MSG = "[{0}] failed to get the number of passivated sessions";

	public static int _21324;
	public static final Level _21324_LEVEL = Level.WARNING;
	public static final String _21324_MSG = "[{0}] failed to check whether the session server is alive";

	public static int _21328;
	public static final Level _21328_LEVEL = Level.WARNING;
	public static final String _21328_MSG = "[{0}] failed to set the backup trigger";

	public static int _21329;
	public static final Level _21329_LEVEL = Level.WARNING;
	public static final String _21329_MSG = "[{0}] failed to set the check timeout";

	public static int _21331;
	public static final Level _21331_LEVEL = Level.WARNING;
	public static final String _21331_MSG = "[{0}] failed to get the backup data of the session server";

	public static int _21334;
	public static final Level _21334_LEVEL = Level.WARNING;
	public static final String _21334_MSG = "[{0}] failed to get the passivated backup data of the session server";

	public static int _21336;
	public static final Level _21336_LEVEL = Level.FINE;
	/**
	 * Has no placeholder and uses FINE level, unlike the WARNING failures around it.
	 */
	public static final String _21336_MSG = "the session server client is already destroyed";

	public static int _21338;
	public static final Level _21338_LEVEL = Level.WARNING;
	/**
	 * Needs two values: the bracket slot and {1}, the channel the request went through. The text
	 * says one more try follows.
	 */
	public static final String _21338_MSG = "[{0}] the request through {1} failed; it is tried once more";

	public static int _22081;
	public static final Level _22081_LEVEL = Level.WARNING;
	/**
	 * Same text as _2081 in JeusMessage_Session1, so only the code tells the two apart.
	 */
	public static final String _22081_MSG = "[SessionServerAcceptor] failed to handle a received message";

	public static int _22100;
	public static final Level _22100_LEVEL = Level.FINE;
	public static final String _22100_MSG = "[SessionTransceiver] starting the transceiver";

	public static int _22101;
	public static final Level _22101_LEVEL = Level.FINE;
	public static final String _22101_MSG = "[SessionTransceiver] connected to {0}";

	public static int _22102;
	public static final Level _22102_LEVEL = Level.WARNING;
	public static final String _22102_MSG = "[SessionTransceiver] failed to connect to the session server";

	public static int _22103;
	public static final Level _22103_LEVEL = Level.FINE;
	public static final String _22103_MSG = "[SessionTransceiver] stopping the transceiver";

	public static int _22105;
	public static final Level _22105_LEVEL = Level.FINE;
	public static final String _22105_MSG = "[SessionTransceiver] the transceiver for {0} is stopped";

	public static int _22106;
	public static final Level _22106_LEVEL = Level.FINE;
	public static final String _22106_MSG = "[SessionTransceiver] the connection {0} is closed";

	public static int _22107;
	public static final Level _22107_LEVEL = Level.WARNING;
	public static final String _22107_MSG = "[SessionTransceiver] an invalid message was received from {0}; the connection is closed";

	public static int _22120;
	public static final Level _22120_LEVEL = Level.FINE;
	public static final String _22120_MSG = "[SessionServerAcceptor] a connection from {0} is allowed";

	public static int _22121;
	public static final Level _22121_LEVEL = Level.FINE;
	public static final String _22121_MSG = "[SessionServerAcceptor] the connection {0} was closed as a cross connection";

	public static int _22122;
	public static final Level _22122_LEVEL = Level.FINE;
	public static final String _22122_MSG = "[SessionServerAcceptor] the connection {0} is closed";

	public static int _22124;
	public static final Level _22124_LEVEL = Level.FINE;
	public static final String _22124_MSG = "[SessionServerAcceptor] the listener of the connection {0} is already closed; the request is dropped";

	public static int _22125;
	public static final Level _22125_LEVEL = Level.WARNING;
	public static final String _22125_MSG = "[SessionServerAcceptor] failed to prepare the connection {0}";

	public static int _24028;
	public static final Level _24028_LEVEL = Level.WARNING;
	/**
	 * Its number lies outside the _21xxx and _22xxx ranges of the other entries. The text says
	 * only that some backup sessions failed and names none of them.
	 */
	public static final String _24028_MSG = "[{0}] the session server failed to update some of the backup sessions";

	static {
		// last, so that every _LEVEL above is set when the codes are assigned
		ErrorMsgManager.init(JeusMessage_Session2.class);
	}
}
