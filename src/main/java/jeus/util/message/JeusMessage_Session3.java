/*
 * Catalogs the log messages for distributed session handling: storing and loading sessions in a
 * file DB, backing sessions up to other servers, exchanging packets between servers and looking
 * sessions up. Each message number has three static fields: an int code, a java.util.logging Level
 * and a pattern. The pattern's {n} placeholders take the caller's arguments by index, not by the
 * order they appear in the text. The int codes hold Java's default 0 until the
 * ErrorMsgManager.init call in the closing static block stores them. Numbers fall in three bands,
 * 31000, 37000 to 37804 and 39001 to 39307, with gaps inside them.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the distributed session manager: backups, file stores and the network between servers.
 */
public final class JeusMessage_Session3 extends JeusMessage {
	/**
	 * Holds the same value as moduleName in JeusMessage_Session4, so both catalogs carry one
	 * module name.
	 */
	public static final String moduleName = "Session";

	/**
	 * The code field is not final, so the init call can store a code during class initialization
	 * and callers read it from this class at run time. The _MSG strings are final String literals,
	 * so they are compile-time constants that the compiler copies into each calling class.
	 * Changing a text therefore needs those callers rebuilt.
	 */
	public static int _31000;
	public static final Level _31000_LEVEL = Level.CONFIG;
	/**
	 * The pattern is only {0}, so the caller's first argument becomes the whole message, logged at
	 * CONFIG, the level between INFO and FINE.
	 */
	public static final String _31000_MSG = "{0}";

	public static int _37000;
	public static final Level _37000_LEVEL = Level.WARNING;
	public static final String _37000_MSG = "failed to initialize the session file DB {0}";

	public static int _37001;
	public static final Level _37001_LEVEL = Level.WARNING;
	public static final String _37001_MSG = "failed to load a session from the session file DB";

	public static int _37005;
	public static final Level _37005_LEVEL = Level.FINE;
	public static final String _37005_MSG = "the distributed session backup thread is stopped";

	public static int _37006;
	public static final Level _37006_LEVEL = Level.WARNING;
	public static final String _37006_MSG = "failed to store sessions into the session file DB";

	public static int _37011;
	public static final Level _37011_LEVEL = Level.WARNING;
	/**
	 * The pattern writes 0x itself, so {1} must already be hex digits; {0} goes in brackets at the
	 * front and {2} names the session manager. _37017, _37018 and _37019 use the same
	 * three-argument shape.
	 */
	public static final String _37011_MSG = "[{0}] unknown opcode 0x{1} for the session manager {2}";

	public static int _37017;
	public static final Level _37017_LEVEL = Level.WARNING;
	public static final String _37017_MSG = "[{0}] failed to handle the request 0x{1} for the session manager {2}";

	public static int _37018;
	/**
	 * Logged at FINE while its neighbours are WARNING, so a request that comes after the handler
	 * is destroyed shows only when fine logging is on.
	 */
	public static final Level _37018_LEVEL = Level.FINE;
	public static final String _37018_MSG = "[{0}] the request 0x{1} for the session manager {2} arrived after the handler was destroyed";

	public static int _37019;
	public static final Level _37019_LEVEL = Level.WARNING;
	public static final String _37019_MSG = "[{0}] the request 0x{1} names an unknown session manager {2}";

	public static int _37021;
	public static final Level _37021_LEVEL = Level.WARNING;
	/**
	 * Here the header and opcode, {1} and {2}, get no 0x prefix, unlike the request messages
	 * above, so the caller's text for them is printed as it is.
	 */
	public static final String _37021_MSG = "timed out waiting for the reply of {0} (header:{1}, opcode:{2})";

	public static int _37024;
	public static final Level _37024_LEVEL = Level.WARNING;
	public static final String _37024_MSG = "a backup packet takes no body through this method";

	public static int _37025;
	public static final Level _37025_LEVEL = Level.WARNING;
	public static final String _37025_MSG = "failed to make the session file DB directory {0}";

	public static int _37026;
	public static final Level _37026_LEVEL = Level.WARNING;
	public static final String _37026_MSG = "the session file DB path {0} is a file, not a directory";

	public static int _37037;
	public static final Level _37037_LEVEL = Level.WARNING;
	public static final String _37037_MSG = "invalid distributed session packet magic number : 0x{0}";

	public static int _37038;
	public static final Level _37038_LEVEL = Level.WARNING;
	/**
	 * {0} is the version found in the packet and {1} the supported value this side reports.
	 */
	public static final String _37038_MSG = "unsupported distributed session packet version {0} (supported:{1})";

	public static int _37040;
	public static final Level _37040_LEVEL = Level.FINE;
	public static final String _37040_MSG = "[{0}] the server {1} did not give the session {2}; its backup is asked";

	public static int _37043;
	public static final Level _37043_LEVEL = Level.WARNING;
	/**
	 * The placeholders are out of text order: the server is the second argument {1} and the
	 * session the third {2}. A call passing (name, session, server) would print the two swapped.
	 */
	public static final String _37043_MSG = "[{0}] failed to remove the session {2} on the server {1}";

	public static int _37044;
	public static final Level _37044_LEVEL = Level.WARNING;
	public static final String _37044_MSG = "[{0}] failed to back up sessions to {1}";

	public static int _37056;
	public static final Level _37056_LEVEL = Level.FINE;
	public static final String _37056_MSG = "[{0}] the distributed session manager is created (local:{1}, id:{2})";

	public static int _37060;
	public static final Level _37060_LEVEL = Level.FINE;
	public static final String _37060_MSG = "[{0}] looking up the session {1}";

	public static int _37062;
	public static final Level _37062_LEVEL = Level.FINE;
	public static final String _37062_MSG = "[{0}] the session {1} is found locally";

	public static int _37063;
	public static final Level _37063_LEVEL = Level.FINE;
	public static final String _37063_MSG = "[{0}] the local session {1} is no longer valid";

	public static int _37070;
	public static final Level _37070_LEVEL = Level.WARNING;
	/**
	 * {0} is the number of bytes asked for and {1} what is left in the body, so a request of 16
	 * with 4 remaining logs requested:16, remaining:4.
	 */
	public static final String _37070_MSG = "the packet body is shorter than requested (requested:{0}, remaining:{1})";

	public static int _37085;
	public static final Level _37085_LEVEL = Level.FINE;
	public static final String _37085_MSG = "the session {0} was written as invalid and is not registered in the file DB";

	public static int _37088;
	public static final Level _37088_LEVEL = Level.FINE;
	public static final String _37088_MSG = "the server {0} acknowledged the removal of the session {1}";

	public static int _37089;
	public static final Level _37089_LEVEL = Level.FINE;
	public static final String _37089_MSG = "[{0}] removing the backup session {1}";

	public static int _37090;
	public static final Level _37090_LEVEL = Level.FINE;
	public static final String _37090_MSG = "[{0}] the session {1} is destroyed";

	public static int _37091;
	public static final Level _37091_LEVEL = Level.FINE;
	public static final String _37091_MSG = "asking the server {0} to remove the session {1}";

	public static int _37102;
	public static final Level _37102_LEVEL = Level.FINE;
	public static final String _37102_MSG = "[{0}] the backup server {1} is alive again; {2} sessions are queued for backup";

	public static int _37103;
	public static final Level _37103_LEVEL = Level.FINE;
	/**
	 * {2}, the session count, appears before {1}, the target, so the count stays the third
	 * argument as in _37102 and _37122.
	 */
	public static final String _37103_MSG = "[{0}] {2} sessions were backed up to {1}";

	public static int _37104;
	public static final Level _37104_LEVEL = Level.WARNING;
	public static final String _37104_MSG = "[{0}] the backup server {1} is dead; the session {2} is not backed up";

	public static int _37105;
	public static final Level _37105_LEVEL = Level.FINE;
	public static final String _37105_MSG = "[{0}] the session {2} was backed up to {1}";

	public static int _37109;
	public static final Level _37109_LEVEL = Level.WARNING;
	public static final String _37109_MSG = "failed to send a distributed session packet";

	public static int _37110;
	public static final Level _37110_LEVEL = Level.WARNING;
	public static final String _37110_MSG = "[{0}] failed to handle a distributed session packet; the connection is closed";

	public static int _37113;
	public static final Level _37113_LEVEL = Level.WARNING;
	public static final String _37113_MSG = "this session manager keeps no backup sessions";

	public static int _37115;
	public static final Level _37115_LEVEL = Level.WARNING;
	public static final String _37115_MSG = "failed to connect to a distributed session server : {0}";

	public static int _37122;
	public static final Level _37122_LEVEL = Level.FINE;
	public static final String _37122_MSG = "[{0}] backing up {2} sessions to {1}";

	public static int _37123;
	public static final Level _37123_LEVEL = Level.FINE;
	/**
	 * Takes three arguments: {0} the byte limit, {1} the size the body reached and {2} the
	 * sessions in it. The text says the rest go in a following send.
	 */
	public static final String _37123_MSG = "the backup body exceeded {0} bytes ({1} bytes, {2} sessions); the rest is sent next";

	public static int _37731;
	public static final Level _37731_LEVEL = Level.FINE;
	public static final String _37731_MSG = "[{0}] scavenging sessions";

	public static int _37804;
	public static final Level _37804_LEVEL = Level.WARNING;
	/**
	 * Same text as _47804 in JeusMessage_Session4 under another number, so searching a log by this
	 * text can match either code.
	 */
	public static final String _37804_MSG = "[{0}] the session MBean {1} already exists";

	public static int _39001;
	public static final Level _39001_LEVEL = Level.WARNING;
	public static final String _39001_MSG = "[{0}] failed to remove the session {1} from the session file DB";

	public static int _39002;
	public static final Level _39002_LEVEL = Level.WARNING;
	public static final String _39002_MSG = "failed to serialize the session {0}; it is destroyed";

	public static int _39003;
	public static final Level _39003_LEVEL = Level.FINEST;
	/**
	 * Takes five arguments, logged at FINEST: {0} the session, {1} its valid flag, then {2} start,
	 * {3} end and {4} length of the serialized data.
	 */
	public static final String _39003_MSG = "session {0} serialized (valid:{1}, start:{2}, end:{3}, length:{4})";

	public static int _39004;
	public static final Level _39004_LEVEL = Level.FINE;
	public static final String _39004_MSG = "the session {0} is expired and is not stored";

	public static int _39005;
	public static final Level _39005_LEVEL = Level.FINE;
	public static final String _39005_MSG = "timed out taking the write lock of the session {0} ({1})";

	public static int _39200;
	public static final Level _39200_LEVEL = Level.FINE;
	public static final String _39200_MSG = "[{0}] the session manager on {1} is not started";

	public static int _39201;
	public static final Level _39201_LEVEL = Level.WARNING;
	public static final String _39201_MSG = "[{0}] failed to read the session {1} received from {2}";

	public static int _39301;
	public static final Level _39301_LEVEL = Level.WARNING;
	/**
	 * Two bracketed prefixes, {0} and {1}, come before the text; _39302 to _39304 share them, and
	 * _39304 adds a fourth argument {3} for the server.
	 */
	public static final String _39301_MSG = "[{0}] [{1}] the session factory made a session that is not distributable : {2}";

	public static int _39302;
	public static final Level _39302_LEVEL = Level.FINE;
	public static final String _39302_MSG = "[{0}] [{1}] the session id {2} names no primary server; this server is used";

	public static int _39303;
	public static final Level _39303_LEVEL = Level.FINE;
	public static final String _39303_MSG = "[{0}] [{1}] the session {2} is handed over to the requesting server";

	public static int _39304;
	public static final Level _39304_LEVEL = Level.FINE;
	public static final String _39304_MSG = "[{0}] [{1}] removing the session {2} on the server {3}";

	public static int _39305;
	public static final Level _39305_LEVEL = Level.WARNING;
	/**
	 * {2} is the number of accesses that kept the session in use; _39307 reports the same
	 * condition for backup instead of passivation.
	 */
	public static final String _39305_MSG = "[{0}] the session {1} could not be passivated because it is in use ({2} accesses)";

	public static int _39307;
	public static final Level _39307_LEVEL = Level.WARNING;
	public static final String _39307_MSG = "[{0}] the session {1} could not be backed up because it is in use ({2} accesses)";

	static {
		// last, so that every _LEVEL above is set when the codes are assigned
		ErrorMsgManager.init(JeusMessage_Session3.class);
	}
}
