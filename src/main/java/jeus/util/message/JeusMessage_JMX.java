/*
 * Declares the JMX module's messages as public static fields, one entry per shared name: an int
 * code that starts at 0, a Level and a pattern String whose {n} placeholders take the caller's
 * arguments. Two name forms sit side by side, JMX_nn and _nn, and both follow the same three-field
 * shape. Reading a code or a Level starts class initialization, which ends with the
 * ErrorMsgManager.init call, while the constant _MSG Strings and moduleName are copied into their
 * callers.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "JMX" module: the JMX manager, the management connection over the
 * MBean servers of a domain (MEJBUtility) and the JMXMP connections. Each entry is the triple of an
 * int code (set by ErrorMsgManager.init), a Level and a pattern whose {n} take the call's arguments.
 */
public final class JeusMessage_JMX extends JeusMessage {
    /**
     * Because it is a constant, changing this value needs every class that reads it to be rebuilt.
     */
    public static final String moduleName = "JMX";

    /**
     * Not final and not initialized, so the field holds 0 until it is assigned; the same holds for
     * each int code below.
     */
    public static int JMX_03;
    public static final Level JMX_03_LEVEL = Level.WARNING;
    public static final String JMX_03_MSG = "failed to connect the MBean server {0}";

    public static int JMX_04;
    public static final Level JMX_04_LEVEL = Level.FINE;
    public static final String JMX_04_MSG = "failed to look for the MBean servers in the naming service";

    public static int JMX_05;
    public static final Level JMX_05_LEVEL = Level.FINE;
    public static final String JMX_05_MSG = "found the MBean server {0}";

    public static int JMX_06;
    public static final Level JMX_06_LEVEL = Level.WARNING;
    public static final String JMX_06_MSG = "the MBean server {0} is not reachable";

    public static int JMX_09;
    public static final Level JMX_09_LEVEL = Level.FINE;
    public static final String JMX_09_MSG = "failed to close the JMX connector";

    public static int JMX_14;
    public static final Level JMX_14_LEVEL = Level.WARNING;
    public static final String JMX_14_MSG = "cannot get the MBean server of this process";

    /**
     * The other name form: the same triple shape as the JMX_nn entries, with an underscore and a
     * number only.
     */
    public static int _74;
    public static final Level _74_LEVEL = Level.SEVERE;
    public static final String _74_MSG = "cannot get the current subject to connect the JMX connector";

    public static int _77;
    public static final Level _77_LEVEL = Level.INFO;
    public static final String _77_MSG = "the module of the removed file {0} is not deployed";

    public static int _83;
    public static final Level _83_LEVEL = Level.WARNING;
    public static final String _83_MSG = "the module {0} does not exist";

    public static int _103;
    public static final Level _103_LEVEL = Level.FINE;
    public static final String _103_MSG = "JMXMP connection to the URL path {0} on the base port";

    public static int _104;
    public static final Level _104_LEVEL = Level.FINE;
    public static final String _104_MSG = "connecting the JMXMP connection";

    public static int _105;
    public static final Level _105_LEVEL = Level.FINE;
    public static final String _105_MSG = "reconnecting the JMXMP connection";

    public static int _106;
    public static final Level _106_LEVEL = Level.FINE;
    public static final String _106_MSG = "the JMXMP connection is already connecting";

    public static int _107;
    public static final Level _107_LEVEL = Level.FINE;
    public static final String _107_MSG = "JMXMP connection accepted on the socket {0}";

    public static int _108;
    public static final Level _108_LEVEL = Level.FINE;
    /**
     * {0} and {1} are joined by a literal colon. For example, the arguments "a" and "b" give
     * "JMXMP connection to a:b".
     */
    public static final String _108_MSG = "JMXMP connection to {0}:{1}";

    public static int _109;
    /**
     * FINEST, the lowest standard level, and the only FINEST entry in this module. It is published
     * only when the logger level is lowered that far.
     */
    public static final Level _109_LEVEL = Level.FINEST;
    public static final String _109_MSG = "writing a JMXMP message";

    public static int _110;
    public static final Level _110_LEVEL = Level.FINE;
    public static final String _110_MSG = "closing the JMXMP connection";

    public static int _111;
    public static final Level _111_LEVEL = Level.FINE;
    public static final String _111_MSG = "failed to close the endpoint of the JMXMP connection";

    static {
        // Must stay last: the _LEVEL fields above are set before init reads them.
        ErrorMsgManager.init(JeusMessage_JMX.class);
    }
}
