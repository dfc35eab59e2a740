/*
 * Declares the JNDI module's messages as public static fields, one entry per numeric suffix: an
 * int code with no initializer, a Level and a pattern String. A caller fills the pattern's {n}
 * placeholders with its own arguments in order. The static block at the end calls
 * ErrorMsgManager.init with this class, once class initialization has set every Level field. Code
 * numbers here are local to this module; _74, for example, has a different Level and text in the
 * JMX module.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "JNDI" module: JNDI contexts and cluster naming.
 */
public final class JeusMessage_JNDI extends JeusMessage {
    /**
     * A constant String, so reading it does not run the static block, and a changed value reaches
     * only the callers that are rebuilt.
     */
    public static final String moduleName = "JNDI";

    /**
     * Holds 0 until assigned, since it is neither final nor initialized; every int code in this
     * class is declared the same way.
     */
    public static int _14;
    public static final Level _14_LEVEL = Level.FINE;
    public static final String _14_MSG = "closing the naming client of {0}, whose connection is gone";

    public static int _26;
    public static final Level _26_LEVEL = Level.FINEST;
    public static final String _26_MSG = "reusing the current context {0}";

    public static int _65;
    public static final Level _65_LEVEL = Level.FINE;
    public static final String _65_MSG = "checking the failed naming servers again";

    public static int _66;
    public static final Level _66_LEVEL = Level.FINE;
    public static final String _66_MSG = "failed to connect to the naming server {0} again";

    public static int _67;
    public static final Level _67_LEVEL = Level.FINE;
    public static final String _67_MSG = "failed to connect to the naming server {0}";

    public static int _68;
    public static final Level _68_LEVEL = Level.FINE;
    public static final String _68_MSG = "connecting to the naming server {0}";

    public static int _74;
    public static final Level _74_LEVEL = Level.FINE;
    public static final String _74_MSG = "the naming client connection is closed: {0}";

    public static int _91;
    public static final Level _91_LEVEL = Level.FINEST;
    public static final String _91_MSG = "naming servers to try: {0}";

    public static int _92;
    public static final Level _92_LEVEL = Level.FINEST;
    public static final String _92_MSG = "selected the naming server {0}";

    public static int _93;
    public static final Level _93_LEVEL = Level.FINEST;
    public static final String _93_MSG = "reusing the connected context of {0}: {1}";

    public static int _94;
    public static final Level _94_LEVEL = Level.FINE;
    public static final String _94_MSG = "connected to the naming server {0}";

    public static int _95;
    public static final Level _95_LEVEL = Level.FINE;
    public static final String _95_MSG = "the naming server {0} is removed from the servers to try";

    public static int _96;
    public static final Level _96_LEVEL = Level.FINE;
    /**
     * {0} is placed directly before "of the cluster" and {1} after it. For example, "s" and "c"
     * give "naming servers sof the cluster c".
     */
    public static final String _96_MSG = "naming servers {0}of the cluster {1}";

    /**
     * _552, _553 and _556 are the only entries here written as capitalized sentences ending in a
     * period. Every other pattern is lowercase with no final period.
     */
    public static int _552;
    public static final Level _552_LEVEL = Level.WARNING;
    public static final String _552_MSG = "There is no application {0}.";

    public static int _553;
    public static final Level _553_LEVEL = Level.WARNING;
    /**
     * {1} is the application and comes second, after the module in {0}. For example, "m" and "app"
     * give "There is no module m in the application app."; _556 orders its arguments the same way.
     */
    public static final String _553_MSG = "There is no module {0} in the application {1}.";

    public static int _556;
    public static final Level _556_LEVEL = Level.WARNING;
    public static final String _556_MSG = "There is no component {0} in the application {1}.";

    public static int _3001;
    public static final Level _3001_LEVEL = Level.FINE;
    public static final String _3001_MSG = "cluster members: {0}";

    public static int _3002;
    public static final Level _3002_LEVEL = Level.FINE;
    public static final String _3002_MSG = "received the bindings {0} from {1}";

    public static int _3004;
    public static final Level _3004_LEVEL = Level.WARNING;
    /**
     * {0} fills the verb slot after "cannot". For example, "update" and "r" give "cannot update
     * the references of r: no clusterable reference of it".
     */
    public static final String _3004_MSG = "cannot {0} the references of {1}: no clusterable reference of it";

    public static int _3005;
    public static final Level _3005_LEVEL = Level.WARNING;
    public static final String _3005_MSG = "no member of the cluster could be connected";

    public static int _3006;
    public static final Level _3006_LEVEL = Level.WARNING;
    public static final String _3006_MSG = "no listener is registered for the cluster";

    public static int _3007;
    public static final Level _3007_LEVEL = Level.INFO;
    public static final String _3007_MSG = "the cluster client moved from the failed server {0} to {1}";

    public static int _3008;
    public static final Level _3008_LEVEL = Level.FINE;
    public static final String _3008_MSG = "removing the server {0} from the cluster references";

    static {
        // Placed after every field declaration, so each _LEVEL field has its value when init runs.
        ErrorMsgManager.init(JeusMessage_JNDI.class);
    }
}
