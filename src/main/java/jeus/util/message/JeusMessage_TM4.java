/*
 * Holds further TM messages, covering FINEST tracing around each call on an XA resource wrapper
 * (6201–6218), a FINE note that a local XA resource alone completed a transaction (6307), and two
 * warnings about coordinators left behind (7500–7501). Like the other catalogs it only declares
 * constants and code fields, which ErrorMsgManager.init in the closing static block fills during
 * class initialization. Three patterns place a placeholder directly before a word, so the text
 * passed decides both the wording and the spacing.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "TM" module. Each entry is a triple that shares one number: an int
 * code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n} placeholders
 * for the values the call passes.
 */
public final class JeusMessage_TM4 extends JeusMessage {
    public static final String moduleName = "TM";

    public static int _6201;
    public static final Level _6201_LEVEL = Level.FINEST;
    public static final String _6201_MSG = "XA resource wrapper of {0} is created";

    /**
     * 6202 and 6203 pair the FINEST note that an open branch is being ended with the WARNING that
     * it could not be ended. Neither takes a placeholder.
     */
    public static int _6202;
    public static final Level _6202_LEVEL = Level.FINEST;
    public static final String _6202_MSG = "end the open branch of the XA resource";

    public static int _6203;
    public static final Level _6203_LEVEL = Level.WARNING;
    public static final String _6203_MSG = "cannot end the open branch of the XA resource";

    public static int _6204;
    public static final Level _6204_LEVEL = Level.FINEST;
    public static final String _6204_MSG = "end branch {0} with flags {1}";

    public static int _6205;
    public static final Level _6205_LEVEL = Level.FINEST;
    public static final String _6205_MSG = "the branch is ended";

    public static int _6206;
    public static final Level _6206_LEVEL = Level.FINEST;
    public static final String _6206_MSG = "forget branch {0}";

    public static int _6207;
    public static final Level _6207_LEVEL = Level.FINEST;
    public static final String _6207_MSG = "get the transaction timeout of the XA resource";

    public static int _6208;
    public static final Level _6208_LEVEL = Level.FINEST;
    /**
     * This timeout is in seconds, unlike the milliseconds of 4702 and 7500, so one duration
     * appears as 30 here and as 30000 there.
     */
    public static final String _6208_MSG = "transaction timeout of the XA resource is {0} seconds";

    public static int _6209;
    public static final Level _6209_LEVEL = Level.FINEST;
    public static final String _6209_MSG = "compare the resource manager with {0}";

    public static int _6210;
    public static final Level _6210_LEVEL = Level.FINEST;
    /**
     * {0} touches "the same" with no space, so its value must carry its own trailing space: "not "
     * gives "the resource manager is not the same as that of r", and "not" without the space runs
     * into the next word.
     */
    public static final String _6210_MSG = "the resource manager is {0}the same as that of {1}";

    public static int _6211;
    public static final Level _6211_LEVEL = Level.FINEST;
    public static final String _6211_MSG = "recover the XA resource with flag {0}";

    public static int _6212;
    public static final Level _6212_LEVEL = Level.FINEST;
    public static final String _6212_MSG = "{0} in-doubt branches are recovered";

    public static int _6213;
    public static final Level _6213_LEVEL = Level.FINEST;
    public static final String _6213_MSG = "set the transaction timeout of the XA resource to {0} seconds";

    public static int _6214;
    public static final Level _6214_LEVEL = Level.FINEST;
    /**
     * Same no-space rule for {0} as in 6210, and {1} is again in seconds.
     */
    public static final String _6214_MSG = "transaction timeout is {0}set to {1} seconds";

    public static int _6215;
    public static final Level _6215_LEVEL = Level.FINEST;
    public static final String _6215_MSG = "start branch {0} with flags {1}";

    public static int _6216;
    public static final Level _6216_LEVEL = Level.FINEST;
    public static final String _6216_MSG = "the branch is started";

    public static int _6217;
    public static final Level _6217_LEVEL = Level.FINEST;
    /**
     * Same no-space rule: {0} sits directly before "in a transaction".
     */
    public static final String _6217_MSG = "the XA resource is {0}in a transaction";

    public static int _6218;
    public static final Level _6218_LEVEL = Level.FINEST;
    public static final String _6218_MSG = "Xid of the open branch : {0}";

    public static int _6307;
    public static final Level _6307_LEVEL = Level.FINE;
    public static final String _6307_MSG = "the local XA resource was the only resource of transaction {0}; the transaction is completed";

    public static int _7500;
    public static final Level _7500_LEVEL = Level.WARNING;
    /**
     * {1} is the timeout and {2} the time elapsed, both in ms. A timeout of 30000 with 45000
     * elapsed reads as a coordinator left 15000 ms past its timeout.
     */
    public static final String _7500_MSG = "coordinator of transaction {0} with timeout {1} ms is still left after {2} ms; it is rolled back and destroyed";

    public static int _7501;
    public static final Level _7501_LEVEL = Level.WARNING;
    /**
     * Only the coordinator fills {0}, so the cause of the failed cleanup is not part of this text.
     */
    public static final String _7501_MSG = "cannot clean up coordinator {0}";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_TM4.class);
    }
}
