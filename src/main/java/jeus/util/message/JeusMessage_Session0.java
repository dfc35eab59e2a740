/*
 * Declares log message entries for the central session server, one triple of int code, Level and
 * pattern text per number, as in the other catalogs of this package. Most texts start with a
 * bracketed component tag. Where a second bracketed {0} slot follows that tag, the first value a
 * call passes fills it. The static block runs after all field initializers in textual order and
 * passes the class to ErrorMsgManager.init. A read of any int code from outside first triggers
 * that initialization. The texts are compile-time constants that Java copies into the classes that
 * use them.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the central session server: its managers, their storage and their backup.
 */
public final class JeusMessage_Session0 extends JeusMessage {
	/**
	 * JeusMessage_Session1 and JeusMessage_Session2 hold the same value, so all three catalogs
	 * report under one module name.
	 */
	public static final String moduleName = "Session";

	/**
	 * Holds 0 until assigned, since it has no initializer. It stays non-final so that class
	 * initialization can set it.
	 */
	public static int _1002;
	public static final Level _1002_LEVEL = Level.WARNING;
	/**
	 * Needs two values: {0} fills the bracket after the tag and {1} names the backup manager. With
	 * "A" and "B" the text reads "[BackupThread] [A] the backup session manager B is not ready".
	 */
	public static final String _1002_MSG = "[BackupThread] [{0}] the backup session manager {1} is not ready";

	public static int _1003;
	public static final Level _1003_LEVEL = Level.INFO;
	public static final String _1003_MSG = "[BackupThread] [{0}] the backup session manager {1} is now ready";

	public static int _1005;
	public static final Level _1005_LEVEL = Level.SEVERE;
	public static final String _1005_MSG = "[SessionManagerImpl] [{0}] failed to initiate the session manager";

	public static int _1006;
	public static final Level _1006_LEVEL = Level.INFO;
	/**
	 * Has only {0} and no second bracket, so the first value is the exported name rather than a
	 * bracket slot.
	 */
	public static final String _1006_MSG = "[SessionManagerImpl] session manager exported as {0}";

	public static int _1007;
	public static final Level _1007_LEVEL = Level.SEVERE;
	public static final String _1007_MSG = "[SessionManagerImpl] failed to start the backup thread";

	public static int _1008;
	public static final Level _1008_LEVEL = Level.SEVERE;
	public static final String _1008_MSG = "[SessionManagerImpl] [{0}] failed to export the session manager";

	public static int _1009;
	public static final Level _1009_LEVEL = Level.SEVERE;
	public static final String _1009_MSG = "[SessionManagerImpl] [{0}] failed to unexport the session manager";

	public static int _1010;
	public static final Level _1010_LEVEL = Level.WARNING;
	public static final String _1010_MSG = "[SessionManagerImpl] [{0}] failed to add a session (key:{1})";

	public static int _1011;
	public static final Level _1011_LEVEL = Level.WARNING;
	public static final String _1011_MSG = "[SessionManagerImpl] [{0}] failed to passivate a session (key:{1})";

	public static int _1012;
	public static final Level _1012_LEVEL = Level.WARNING;
	/**
	 * The method name dumpBackup() is part of the literal text. The {0} after the colon takes the
	 * one value passed.
	 */
	public static final String _1012_MSG = "[SessionManagerImpl] failed to store a backup session in dumpBackup() : {0}";

	public static int _1013;
	/**
	 * FINE is below INFO in java.util.logging, so with an INFO logger level this record is
	 * filtered out.
	 */
	public static final Level _1013_LEVEL = Level.FINE;
	public static final String _1013_MSG = "[SessionManagerImpl] alive checking message received";

	/**
	 * The brackets around {0} are part of the text itself, so a value x prints as [x].
	 */
	public static int _1014;
	public static final Level _1014_LEVEL = Level.WARNING;
	public static final String _1014_MSG = "[SessionServerImpl] duplicated session manager name [{0}]";

	public static int _1015;
	public static final Level _1015_LEVEL = Level.INFO;
	public static final String _1015_MSG = "[SessionServerImpl] the central session server is exported";

	public static int _1016;
	public static final Level _1016_LEVEL = Level.SEVERE;
	public static final String _1016_MSG = "[SessionServerImpl] failed to export the central session server";

	public static int _1017;
	public static final Level _1017_LEVEL = Level.WARNING;
	public static final String _1017_MSG = "[SessionServerImpl] a problem occurred while unexporting a session manager";

	public static int _1018;
	public static final Level _1018_LEVEL = Level.SEVERE;
	public static final String _1018_MSG = "[SessionServerImpl] failed to unexport the central session server";

	public static int _1019;
	public static final Level _1019_LEVEL = Level.WARNING;
	public static final String _1019_MSG = "[SessionServerImpl] a problem occurred while checking sessions for passivation and removal";

	public static int _1020;
	public static final Level _1020_LEVEL = Level.SEVERE;
	public static final String _1020_MSG = "[SessionStorage] failed to make the session storage";

	public static int _1022;
	public static final Level _1022_LEVEL = Level.WARNING;
	public static final String _1022_MSG = "[SessionStorage] failed to store a session";

	public static int _1023;
	public static final Level _1023_LEVEL = Level.FINE;
	public static final String _1023_MSG = "[SessionStorage] session information is not found for the key {0}";

	public static int _1024;
	public static final Level _1024_LEVEL = Level.WARNING;
	public static final String _1024_MSG = "[SessionStorage] failed to load a session";

	public static int _1026;
	public static final Level _1026_LEVEL = Level.WARNING;
	public static final String _1026_MSG = "[SessionStorage] a problem occurred in removeSession()";

	public static int _1303;
	public static final Level _1303_LEVEL = Level.FINE;
	public static final String _1303_MSG = "[BackupThread] [{0}] sessions were backed up to {1}";

	public static int _1305;
	public static final Level _1305_LEVEL = Level.FINE;
	public static final String _1305_MSG = "[SessionManagerImpl] [{0}] the session {1} was passivated";

	public static int _1306;
	public static final Level _1306_LEVEL = Level.FINE;
	public static final String _1306_MSG = "[SessionManagerImpl] the backup entry {0} to remove was not found in the storage";

	public static int _1307;
	public static final Level _1307_LEVEL = Level.INFO;
	public static final String _1307_MSG = "[SessionManagerImpl] [{0}] recovering sessions from the backup session manager";

	public static int _1308;
	public static final Level _1308_LEVEL = Level.INFO;
	/**
	 * {1} is the count. With the values "A" and 3 the text reads "[SessionManagerImpl] [A] 3
	 * sessions were recovered from the backup session manager".
	 */
	public static final String _1308_MSG = "[SessionManagerImpl] [{0}] {1} sessions were recovered from the backup session manager";

	public static int _1309;
	public static final Level _1309_LEVEL = Level.WARNING;
	public static final String _1309_MSG = "[SessionManagerImpl] [{0}] failed to recover sessions from the backup session manager";

	public static int _1311;
	public static final Level _1311_LEVEL = Level.FINE;
	public static final String _1311_MSG = "[SessionManagerImpl] the session {0} to remove was not found in the storage";

	public static int _1312;
	public static final Level _1312_LEVEL = Level.WARNING;
	public static final String _1312_MSG = "[SessionManagerImpl] failed to remove the session {0}";

	public static int _1333;
	public static final Level _1333_LEVEL = Level.SEVERE;
	/**
	 * Unlike most entries here, it has no bracketed tag and no placeholder, so a call passes no
	 * values.
	 */
	public static final String _1333_MSG = "the license does not allow the central session server";

	public static int _1335;
	public static final Level _1335_LEVEL = Level.FINE;
	public static final String _1335_MSG = "[SessionManagerImpl] [{0}] the session {1} was removed after its removal timeout";

	public static int _1337;
	public static final Level _1337_LEVEL = Level.WARNING;
	/**
	 * Needs two values: the bracket slot and the new session id. The text records that the
	 * existing stored session is the one kept.
	 */
	public static final String _1337_MSG = "[SessionManagerImpl] [{0}] the new session id {1} is already in use; the stored session is kept";

	static {
		// last, so that every _LEVEL above is set when the codes are assigned
		ErrorMsgManager.init(JeusMessage_Session0.class);
	}
}
