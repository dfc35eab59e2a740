package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "Domain" module. Each entry is a triple that shares one number: an int
 * code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n} placeholders
 * for the values the call passes.
 */
public final class JeusMessage_Domain extends JeusMessage {
    public static final String moduleName = "Domain";

    public static int _200;
    public static final Level _200_LEVEL = Level.FINE;
    public static final String _200_MSG = "{0}: member {1}";

    public static int _231;
    public static final Level _231_LEVEL = Level.INFO;
    public static final String _231_MSG = "backing up the domain";

    public static int _232;
    public static final Level _232_LEVEL = Level.INFO;
    public static final String _232_MSG = "backing up the domain to {0}";

    public static int _233;
    public static final Level _233_LEVEL = Level.INFO;
    public static final String _233_MSG = "the domain is backed up";

    public static int _234;
    public static final Level _234_LEVEL = Level.WARNING;
    public static final String _234_MSG = "failed to send the domain backup to the node {0}";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_Domain.class);
    }
}
