package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog of the "EJB" module (EJB engine). Each entry is the triple _N (code, assigned by
 * ErrorMsgManager.init), _N_LEVEL and _N_MSG (a pattern with {n} placeholders for the values the call passes).
 */
public final class JeusMessage_EJB extends JeusMessage {
    public static final String moduleName = "EJB";

    public static int _8001;
    public static final Level _8001_LEVEL = Level.WARNING;
    public static final String _8001_MSG = "module {0} cannot be started in the state {1}";

    public static int _8002;
    public static final Level _8002_LEVEL = Level.WARNING;
    public static final String _8002_MSG = "module {0} is not in a state that allows this operation";

    public static int _8057;
    public static final Level _8057_LEVEL = Level.WARNING;
    public static final String _8057_MSG = "parameter {1} of method {0} does not match the type of business method {2}";

    public static int _8137;
    public static final Level _8137_LEVEL = Level.WARNING;
    public static final String _8137_MSG = "cannot make a class FTP packet from an object of type {0}";

    public static int _8144;
    public static final Level _8144_LEVEL = Level.WARNING;
    public static final String _8144_MSG = "the EJB {0} is not available: its container is not running";

    public static int _8145;
    public static final Level _8145_LEVEL = Level.WARNING;
    public static final String _8145_MSG = "the EJB {0} has been undeployed";

    public static int _8146;
    public static final Level _8146_LEVEL = Level.WARNING;
    public static final String _8146_MSG = "the EJB {0} is suspended";

    public static int _8156;
    public static final Level _8156_LEVEL = Level.WARNING;
    public static final String _8156_MSG = "no method matches the signature {0}";

    static {
        ErrorMsgManager.init(JeusMessage_EJB.class);
    }
}
