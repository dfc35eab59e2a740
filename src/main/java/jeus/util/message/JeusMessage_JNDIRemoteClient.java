/*
 * Declares the four WARNING messages of the JNDIRemoteClient module as public static fields, with
 * a code, a Level and a pattern for each. The static block passes the class to
 * ErrorMsgManager.init after class initialization has set the Level fields.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "JNDIRemoteClient" module: the remote naming client.
 */
public final class JeusMessage_JNDIRemoteClient extends JeusMessage {
    public static final String moduleName = "JNDIRemoteClient";

    public static int _141;
    public static final Level _141_LEVEL = Level.WARNING;
    /**
     * Takes three arguments in order. For example, "r", "T" and "L" give "the reply r (T, loaded
     * by L) is not a naming message".
     */
    public static final String _141_MSG = "the reply {0} ({1}, loaded by {2}) is not a naming message";

    public static int _142;
    public static final Level _142_LEVEL = Level.WARNING;
    public static final String _142_MSG = "no reply came from the naming server";

    public static int _143;
    public static final Level _143_LEVEL = Level.WARNING;
    public static final String _143_MSG = "the naming service has already been stopped";

    public static int _144;
    public static final Level _144_LEVEL = Level.WARNING;
    public static final String _144_MSG = "sending to the naming server failed";

    static {
        ErrorMsgManager.init(JeusMessage_JNDIRemoteClient.class);
    }
}
