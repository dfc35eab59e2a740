/*
 * Declares log message entries for the session network layer (packets, transceivers and the
 * acceptor) as int code, Level and pattern triples that share a number. Several texts repeat word
 * for word. _2055 and _2107 are identical. Most transceiver and acceptor entries from _2081 on
 * have the same wording as the _22xxx entries of JeusMessage_Session2, so a wording change to one
 * leaves its twin unchanged. ErrorMsgManager.init is called from the static block after every
 * field initializer has run.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the central session server's network layer: packets, transceivers and the acceptor.
 */
public final class JeusMessage_Session1 extends JeusMessage {
	/**
	 * Same value as in JeusMessage_Session0 and JeusMessage_Session2.
	 */
	public static final String moduleName = "Session";

	/**
	 * Holds 0 until it is assigned.
	 */
	public static int _2000;
	public static final Level _2000_LEVEL = Level.WARNING;
	public static final String _2000_MSG = "the session packet has no value";

	public static int _2001;
	public static final Level _2001_LEVEL = Level.WARNING;
	/**
	 * The offset is not a placeholder, so the logged text does not show which offset was tried or
	 * how long the value was.
	 */
	public static final String _2001_MSG = "the session packet value is too short to hold an int at the given offset";

	public static int _2002;
	public static final Level _2002_LEVEL = Level.WARNING;
	/**
	 * {0} takes the magic value that was read. How it prints depends on the type of the value the
	 * caller passes.
	 */
	public static final String _2002_MSG = "invalid session packet magic number : {0}";

	public static int _2034;
	public static final Level _2034_LEVEL = Level.WARNING;
	public static final String _2034_MSG = "the session request failed : {0}";

	public static int _2035;
	public static final Level _2035_LEVEL = Level.WARNING;
	public static final String _2035_MSG = "timed out waiting for the reply of the session manager";

	public static int _2050;
	public static final Level _2050_LEVEL = Level.FINE;
	public static final String _2050_MSG = "[SessionTransceiver] connected to the session manager {0}";

	public static int _2051;
	public static final Level _2051_LEVEL = Level.FINE;
	public static final String _2051_MSG = "[SessionTransceiver] the connection to the session manager {0} is closed";

	public static int _2052;
	public static final Level _2052_LEVEL = Level.FINE;
	/**
	 * Needs three values in order: the bracket slot, the opcode and the sequence.
	 */
	public static final String _2052_MSG = "[SessionTransceiver] [{0}] a reply with no waiting request was received (opcode:{1}, sequence:{2})";

	public static int _2055;
	public static final Level _2055_LEVEL = Level.WARNING;
	/**
	 * Same text as _2107 below, so a search of logs by text cannot tell the two codes apart.
	 */
	public static final String _2055_MSG = "[SessionTransceiver] an invalid message was received from {0}; the connection is closed";

	public static int _2056;
	public static final Level _2056_LEVEL = Level.WARNING;
	public static final String _2056_MSG = "[SessionTransceiver] [{0}] invalid connection information";

	public static int _2081;
	public static final Level _2081_LEVEL = Level.WARNING;
	public static final String _2081_MSG = "[SessionServerAcceptor] failed to handle a received message";

	public static int _2100;
	public static final Level _2100_LEVEL = Level.FINE;
	public static final String _2100_MSG = "[SessionTransceiver] starting the transceiver";

	public static int _2101;
	public static final Level _2101_LEVEL = Level.FINE;
	public static final String _2101_MSG = "[SessionTransceiver] connected to {0}";

	public static int _2102;
	public static final Level _2102_LEVEL = Level.WARNING;
	public static final String _2102_MSG = "[SessionTransceiver] failed to connect to the session server";

	public static int _2103;
	public static final Level _2103_LEVEL = Level.FINE;
	public static final String _2103_MSG = "[SessionTransceiver] stopping the transceiver";

	public static int _2105;
	public static final Level _2105_LEVEL = Level.FINE;
	public static final String _2105_MSG = "[SessionTransceiver] the transceiver for {0} is stopped";

	public static int _2106;
	public static final Level _2106_LEVEL = Level.FINE;
	public static final String _2106_MSG = "[SessionTransceiver] the connection {0} is closed";

	public static int _2107;
	public static final Level _2107_LEVEL = Level.WARNING;
	public static final String _2107_MSG = "[SessionTransceiver] an invalid message was received from {0}; the connection is closed";

	public static int _2108;
	public static final Level _2108_LEVEL = Level.FINE;
	/**
	 * Logged at FINE, below the WARNING of _2107, even though the connection is closed here too.
	 */
	public static final String _2108_MSG = "[SessionTransceiver] a message from {0} arrived after the transceiver stopped; the connection is closed";

	public static int _2111;
	public static final Level _2111_LEVEL = Level.WARNING;
	/**
	 * Has no placeholder, so the text does not name which transceiver was not running.
	 */
	public static final String _2111_MSG = "the session transceiver is not running";

	public static int _2112;
	public static final Level _2112_LEVEL = Level.WARNING;
	public static final String _2112_MSG = "the reply from the session server is not a session packet";

	public static int _2120;
	public static final Level _2120_LEVEL = Level.FINE;
	public static final String _2120_MSG = "[SessionServerAcceptor] a connection from {0} is allowed";

	public static int _2121;
	public static final Level _2121_LEVEL = Level.FINE;
	/**
	 * {0} names the connection. The record says only that it was closed as a cross connection, not
	 * which side remained.
	 */
	public static final String _2121_MSG = "[SessionServerAcceptor] the connection {0} was closed as a cross connection";

	public static int _2122;
	public static final Level _2122_LEVEL = Level.FINE;
	public static final String _2122_MSG = "[SessionServerAcceptor] the connection {0} is closed";

	public static int _2124;
	public static final Level _2124_LEVEL = Level.FINE;
	/**
	 * At FINE level, a dropped request is recorded only when the logger lets FINE records through.
	 */
	public static final String _2124_MSG = "[SessionServerAcceptor] the listener of the connection {0} is already closed; the request is dropped";

	public static int _2125;
	public static final Level _2125_LEVEL = Level.WARNING;
	public static final String _2125_MSG = "[SessionServerAcceptor] failed to prepare the connection {0}";

	static {
		// last, so that every _LEVEL above is set when the codes are assigned
		ErrorMsgManager.init(JeusMessage_Session1.class);
	}
}
