package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "Monitor" module: the monitoring API for client programs.
 */
public final class JeusMessage_Monitor extends JeusMessage {
    public static final String moduleName = "Monitor";

    public static int _1;
    public static final Level _1_LEVEL = Level.WARNING;
    public static final String _1_MSG = "unknown monitor type : {0}";

    public static int _2;
    public static final Level _2_LEVEL = Level.SEVERE;
    public static final String _2_MSG = "jeus.home is not set";

    public static int _3;
    public static final Level _3_LEVEL = Level.SEVERE;
    public static final String _3_MSG = "the JEUS base port is not set";

    public static int _5;
    public static final Level _5_LEVEL = Level.SEVERE;
    public static final String _5_MSG = "cannot connect the MBean server of the node";

    static {
        // Must stay last: the _LEVEL fields above are set before init reads them.
        ErrorMsgManager.init(JeusMessage_Monitor.class);
    }
}
