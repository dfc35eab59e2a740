/*
 * Holds the messages for jar extraction, serialization, remote class loading and the descriptor
 * upgrade tool, each as a code, a level and a pattern under the module name UTIL. The int code
 * fields have no initializer, so they hold Java's default 0 until the static block at the end
 * runs. The String patterns are compile-time constants, so any class that reads them compiles the
 * text in and must be rebuilt to pick up an edited pattern.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of jeus.util: jar extraction, serialization, remote class loading and the descriptor upgrade tool.
 */
public final class JeusMessage_Util extends JeusMessage {
	public static final String moduleName = "UTIL";

	public static int _5;
	public static final Level _5_LEVEL = Level.SEVERE;
	public static final String _5_MSG = "failed to copy a jar entry";

	public static int _7;
	public static final Level _7_LEVEL = Level.SEVERE;
	public static final String _7_MSG = "failed to extract the jar file {0}";

	public static int _8;
	public static final Level _8_LEVEL = Level.SEVERE;
	public static final String _8_MSG = "failed to add the directory to the jar file {0}";

	public static int _9;
	public static final Level _9_LEVEL = Level.SEVERE;
	public static final String _9_MSG = "failed to make the jar file {0}";

	public static int _13;
	public static final Level _13_LEVEL = Level.SEVERE;
	public static final String _13_MSG = "class {0} was not found and the stream names no place to load it from: ";

	public static int _14;
	public static final Level _14_LEVEL = Level.SEVERE;
	/**
	 * The placeholder indices follow argument order, not reading order: arguments (A, B, C) read
	 * "failed to load class B from A (parent class loader C)".
	 */
	public static final String _14_MSG = "failed to load class {1} from {0} (parent class loader {2})";

	public static int _16;
	public static final Level _16_LEVEL = Level.SEVERE;
	public static final String _16_MSG = "failed to serialize the object";

	public static int _17;
	public static final Level _17_LEVEL = Level.SEVERE;
	public static final String _17_MSG = "failed to deserialize the object";

	/**
	 * Codes 101 to 103 are INFO help text for the upgrade tool, and 104 to 106 report its result;
	 * 106 takes two paths, the original one first.
	 */
	public static int _101;
	public static final Level _101_LEVEL = Level.INFO;
	public static final String _101_MSG = "Upgrades the JEUS deployment descriptors of an application (an archive or an exploded directory) to the current version.";

	public static int _102;
	public static final Level _102_LEVEL = Level.INFO;
	public static final String _102_MSG = "print this help";

	public static int _103;
	public static final Level _103_LEVEL = Level.INFO;
	public static final String _103_MSG = "keep a copy of the application as <APP_PATH>.origin before upgrading it";

	public static int _104;
	public static final Level _104_LEVEL = Level.SEVERE;
	public static final String _104_MSG = "failed to upgrade the deployment descriptors: {0}";

	public static int _105;
	public static final Level _105_LEVEL = Level.SEVERE;
	public static final String _105_MSG = "the application path {0} does not exist";

	public static int _106;
	public static final Level _106_LEVEL = Level.INFO;
	public static final String _106_MSG = "the original application {0} is backed up as {1}";

	static {
		// last, so that every _LEVEL above is set when the codes are assigned
		ErrorMsgManager.init(JeusMessage_Util.class);
	}
}
