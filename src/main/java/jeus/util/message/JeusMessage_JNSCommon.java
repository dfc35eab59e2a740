/*
 * Declares the JNSCommon module's messages as public static fields, one entry per number: an int
 * code, a Level and a pattern String. Most entries take the failed server list as an argument. The
 * static block hands the class to ErrorMsgManager.init after class initialization has set every
 * Level field.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "JNSCommon" module: the fail list of naming servers.
 */
public final class JeusMessage_JNSCommon extends JeusMessage {
    public static final String moduleName = "JNSCommon";

    public static int _1;
    public static final Level _1_LEVEL = Level.FINE;
    public static final String _1_MSG = "the naming server {0} is back; failed servers: {1}";

    public static int _2;
    public static final Level _2_LEVEL = Level.FINE;
    public static final String _2_MSG = "no failed naming server is left; the recheck stops";

    public static int _3;
    public static final Level _3_LEVEL = Level.FINEST;
    /**
     * Takes three arguments. For example, "s", "[a, b]" and "L" give "is s a failed server? failed
     * servers: [a, b] (loader L)".
     */
    public static final String _3_MSG = "is {0} a failed server? failed servers: {1} (loader {2})";

    public static int _4;
    public static final Level _4_LEVEL = Level.FINE;
    public static final String _4_MSG = "the naming server {0} failed; failed servers: {1}";

    public static int _5;
    public static final Level _5_LEVEL = Level.FINE;
    /**
     * The unit "ms" is part of the text, so the caller passes a bare number. For example, 5000
     * gives "checking the failed naming servers every 5000 ms".
     */
    public static final String _5_MSG = "checking the failed naming servers every {0} ms";

    public static int _6;
    public static final Level _6_LEVEL = Level.FINE;
    public static final String _6_MSG = "no failed naming server is left to check";

    public static int _7;
    public static final Level _7_LEVEL = Level.FINE;
    public static final String _7_MSG = "checking the failed naming servers {0}";

    public static int _8;
    /**
     * The only INFO entry in this module; every other entry is FINE or FINEST.
     */
    public static final Level _8_LEVEL = Level.INFO;
    public static final String _8_MSG = "the failed naming server {0} answers again; failed servers: {1}";

    public static int _9;
    public static final Level _9_LEVEL = Level.FINE;
    public static final String _9_MSG = "the failed naming server {0} still does not answer: {1}";

    static {
        ErrorMsgManager.init(JeusMessage_JNSCommon.class);
    }
}
