/*
 * Declares the log message entries of the EJB4 module. It traces timers as they pass between
 * servers, storing persistent timers, and each timeout call, schedule, reschedule and expiry, plus
 * the timer executor stopping. Most entries open with module {0} and bean {1}. The static block at
 * the end of the class assigns the codes.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog of the "EJB4" module (EJB engine). Each entry is the triple _N (code, assigned by
 * ErrorMsgManager.init), _N_LEVEL and _N_MSG (a pattern with {n} placeholders for the values the call passes).
 */
public final class JeusMessage_EJB4 extends JeusMessage {
    public static final String moduleName = "EJB4";

    public static int _3009;
    public static final Level _3009_LEVEL = Level.WARNING;
    public static final String _3009_MSG = "module {0}, bean {1}: failed to create the timer handle";

    /**
     * Although the timer is printed first, it is value 2 and the other server is value 3; module
     * and bean stay at 0 and 1, so the same four values can feed _3013 to _3016.
     */
    public static int _3013;
    public static final Level _3013_LEVEL = Level.FINE;
    public static final String _3013_MSG = "timer {2} of module {0}, bean {1} received from {3}";

    public static int _3014;
    public static final Level _3014_LEVEL = Level.FINE;
    public static final String _3014_MSG = "timer {2} of module {0}, bean {1} belongs to the server {3}";

    public static int _3015;
    public static final Level _3015_LEVEL = Level.FINE;
    public static final String _3015_MSG = "timer {2} of module {0}, bean {1} sent to {3}";

    public static int _3016;
    public static final Level _3016_LEVEL = Level.WARNING;
    public static final String _3016_MSG = "timer {2} of module {0}, bean {1} could not be sent to {3}";

    public static int _3019;
    public static final Level _3019_LEVEL = Level.WARNING;
    public static final String _3019_MSG = "failed to store the persistent timer {0}";

    public static int _3051;
    public static final Level _3051_LEVEL = Level.FINE;
    public static final String _3051_MSG = "module {0}, bean {1}: timeout method {2} called";

    /**
     * Value 2 is the timeout method and value 3 the timer, printed in the opposite order; _3053 to
     * _3055 keep this layout, and in _3052 and _3053 {4} is the time given after "at".
     */
    public static int _3052;
    public static final Level _3052_LEVEL = Level.FINE;
    public static final String _3052_MSG = "module {0}, bean {1}: timer {3} of method {2} rescheduled at {4}";

    public static int _3053;
    public static final Level _3053_LEVEL = Level.FINE;
    public static final String _3053_MSG = "module {0}, bean {1}: timer {3} of method {2} scheduled at {4}";

    /**
     * {4} follows "not scheduled" with only a space before it.
     */
    public static int _3054;
    public static final Level _3054_LEVEL = Level.FINE;
    public static final String _3054_MSG = "module {0}, bean {1}: timer {3} of method {2} not scheduled {4}";

    public static int _3055;
    public static final Level _3055_LEVEL = Level.FINE;
    public static final String _3055_MSG = "module {0}, bean {1}: timer {3} of method {2} expired";

    public static int _3057;
    public static final Level _3057_LEVEL = Level.FINE;
    public static final String _3057_MSG = "the timer executor has stopped";

    static {
        // Static initializers run top to bottom, so init here sees every _N_LEVEL field set.
        ErrorMsgManager.init(JeusMessage_EJB4.class);
    }
}
