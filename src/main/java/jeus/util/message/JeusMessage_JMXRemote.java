package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "JMXRemote" module: the JEUS security profile of the JMXMP
 * connector.
 */
public final class JeusMessage_JMXRemote extends JeusMessage {
    public static final String moduleName = "JMXRemote";

    public static int JMX_45;
    public static final Level JMX_45_LEVEL = Level.WARNING;
    public static final String JMX_45_MSG = "the JMX client is not authenticated : {0}";

    public static int _74;
    public static final Level _74_LEVEL = Level.SEVERE;
    public static final String _74_MSG = "cannot get the current subject to connect the JMX connector";

    static {
        // Must stay last: the _LEVEL fields above are set before init reads them.
        ErrorMsgManager.init(JeusMessage_JMXRemote.class);
    }
}
