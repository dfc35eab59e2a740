/*
 * Declares the log message entries of the EJB11 module: compiling generated sources, setting up a
 * service endpoint, restarting the EJB engine, tracing timer beans and the results of starting a
 * module. Only _7084 is INFO; the rest are WARNING for failures and FINE for tracing. The static
 * block at the end fills in the codes.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog of the "EJB11" module (EJB engine). Each entry is the triple _N (code, assigned by
 * ErrorMsgManager.init), _N_LEVEL and _N_MSG (a pattern with {n} placeholders for the values the call passes).
 */
public final class JeusMessage_EJB11 extends JeusMessage {
    public static final String moduleName = "EJB11";

    public static int _7022;
    public static final Level _7022_LEVEL = Level.WARNING;
    public static final String _7022_MSG = "failed to compile the generated sources";

    /**
     * _7050 traces the start of compilation at FINE, and _7022 is its WARNING counterpart when
     * compilation fails.
     */
    public static int _7050;
    public static final Level _7050_LEVEL = Level.FINE;
    public static final String _7050_MSG = "compiling the generated sources";

    public static int _7080;
    public static final Level _7080_LEVEL = Level.WARNING;
    public static final String _7080_MSG = "the service endpoint interface has no package";

    public static int _7082;
    public static final Level _7082_LEVEL = Level.WARNING;
    public static final String _7082_MSG = "failed to read the EJB object information of the service endpoint";

    public static int _7084;
    public static final Level _7084_LEVEL = Level.INFO;
    public static final String _7084_MSG = "restarting the EJB engine {0}";

    public static int _7086;
    public static final Level _7086_LEVEL = Level.WARNING;
    public static final String _7086_MSG = "failed to create the serializer table";

    /**
     * Expects six values in the order id, container, info, initial expiration, interval and state,
     * matching indexes 0 to 5 left to right.
     */
    public static int _7174;
    public static final Level _7174_LEVEL = Level.FINE;
    public static final String _7174_MSG = "timer bean: id={0}, container={1}, info={2}, initial expiration={3}, interval={4}, state={5}";

    public static int _7183;
    public static final Level _7183_LEVEL = Level.WARNING;
    public static final String _7183_MSG = "failed to initialize the EJB engine environment";

    /**
     * _8101 and _8102 are the success and failure outcomes of starting a module, and both take the
     * module name in {0}.
     */
    public static int _8101;
    public static final Level _8101_LEVEL = Level.FINE;
    public static final String _8101_MSG = "module {0} is started";

    public static int _8102;
    public static final Level _8102_LEVEL = Level.WARNING;
    public static final String _8102_MSG = "module {0} failed to start";

    static {
        // Placed last so that init runs after every _N_LEVEL field has been assigned.
        ErrorMsgManager.init(JeusMessage_EJB11.class);
    }
}
