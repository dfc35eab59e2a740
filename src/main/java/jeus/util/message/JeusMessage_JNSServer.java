/*
 * Declares the JNSServer module's messages as public static fields, one entry per number: an int
 * code that starts at 0, a Level and a pattern String. A caller fills the pattern's {n}
 * placeholders with its own arguments in order. The static block at the end passes the class to
 * ErrorMsgManager.init once class initialization has set every Level. Reading a constant _MSG
 * String or moduleName does not start that initialization.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "JNSServer" module: the naming server.
 */
public final class JeusMessage_JNSServer extends JeusMessage {
    /**
     * A constant String, so every class that reads it has to be rebuilt after its value changes.
     */
    public static final String moduleName = "JNSServer";

    /**
     * Not final and not initialized, so it reads 0 until assigned; each int code below is declared
     * the same way.
     */
    public static int _1;
    public static final Level _1_LEVEL = Level.FINE;
    public static final String _1_MSG = "creating the naming server";

    public static int _9;
    public static final Level _9_LEVEL = Level.FINE;
    public static final String _9_MSG = "the naming server is created";

    public static int _10;
    public static final Level _10_LEVEL = Level.FINE;
    public static final String _10_MSG = "exporting the naming server";

    public static int _22;
    /**
     * _22, _30, _401 and _402 are the INFO entries in this module. With the default
     * java.util.logging root level of INFO, they are published while the FINE and FINEST entries
     * stay hidden.
     */
    public static final Level _22_LEVEL = Level.INFO;
    public static final String _22_MSG = "the naming server is exported";

    public static int _23;
    public static final Level _23_LEVEL = Level.FINE;
    public static final String _23_MSG = "unexporting the naming server";

    public static int _24;
    public static final Level _24_LEVEL = Level.FINE;
    public static final String _24_MSG = "the naming server endpoint is unexported";

    public static int _27;
    public static final Level _27_LEVEL = Level.FINE;
    public static final String _27_MSG = "the naming server dropped its bindings";

    public static int _30;
    public static final Level _30_LEVEL = Level.INFO;
    public static final String _30_MSG = "the naming server is unexported";

    public static int _31;
    public static final Level _31_LEVEL = Level.FINE;
    public static final String _31_MSG = "connecting to the resurrected node {0}";

    public static int _32;
    public static final Level _32_LEVEL = Level.WARNING;
    public static final String _32_MSG = "failed to connect to the resurrected node {0}";

    public static int _52;
    public static final Level _52_LEVEL = Level.FINE;
    public static final String _52_MSG = "sending the direct bindings to the cluster member {0}";

    public static int _55;
    public static final Level _55_LEVEL = Level.FINE;
    public static final String _55_MSG = "the direct bindings are sent";

    public static int _90;
    public static final Level _90_LEVEL = Level.FINEST;
    /**
     * The only FINEST entry in this module. It takes the member as {0} and the message as {1}; for
     * example, "n1" and "m" give "received from the cluster member n1: m".
     */
    public static final String _90_MSG = "received from the cluster member {0}: {1}";

    public static int _91;
    public static final Level _91_LEVEL = Level.WARNING;
    /**
     * WARNING, with two arguments in order. For example, "n1" and "e" give "handling a message
     * from n1 failed: e".
     */
    public static final String _91_MSG = "handling a message from {0} failed: {1}";

    public static int _92;
    public static final Level _92_LEVEL = Level.FINE;
    /**
     * No placeholder, so it takes no arguments. Its Level is FINE while _91 above is WARNING, so
     * under the default INFO level only _91 is published.
     */
    public static final String _92_MSG = "the failure of the message";

    public static int _93;
    public static final Level _93_LEVEL = Level.WARNING;
    public static final String _93_MSG = "the cluster member {0} failed a naming request: {1}";

    public static int _176;
    public static final Level _176_LEVEL = Level.WARNING;
    public static final String _176_MSG = "failed to send the binding {0} to the cluster";

    public static int _179;
    public static final Level _179_LEVEL = Level.FINE;
    public static final String _179_MSG = "added the node {0}";

    public static int _205;
    public static final Level _205_LEVEL = Level.FINE;
    public static final String _205_MSG = "the node {0} is resurrected";

    public static int _242;
    public static final Level _242_LEVEL = Level.FINE;
    public static final String _242_MSG = "a naming client connection is closed: {0}";

    public static int _401;
    public static final Level _401_LEVEL = Level.INFO;
    public static final String _401_MSG = "the server {0} joined the cluster";

    public static int _402;
    public static final Level _402_LEVEL = Level.INFO;
    public static final String _402_MSG = "the server {0} leaves the cluster";

    static {
        // Runs after every field declaration, so each _LEVEL field is already set when init is
        // called.
        ErrorMsgManager.init(JeusMessage_JNSServer.class);
    }
}
