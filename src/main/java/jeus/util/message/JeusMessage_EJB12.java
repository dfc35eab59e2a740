/*
 * Declares the log message entries of the EJB12 module. They trace exporting and unexporting,
 * failover of calls and lookups through clustered stubs, interceptor and bean method calls,
 * per-bean read and write locks, and graceful undeployment of EJB applications. The lock entries
 * share the prefix "module {0}, bean {1}" and keep the method, lock kind and wait values at the
 * higher indexes. The static block at the end sets the codes after every level field.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog of the "EJB12" module (EJB engine). Each entry is the triple _N (code, assigned by
 * ErrorMsgManager.init), _N_LEVEL and _N_MSG (a pattern with {n} placeholders for the values the call passes).
 */
public final class JeusMessage_EJB12 extends JeusMessage {
    public static final String moduleName = "EJB12";

    public static int _9002;
    public static final Level _9002_LEVEL = Level.FINER;
    public static final String _9002_MSG = "exported {0}";

    public static int _9003;
    public static final Level _9003_LEVEL = Level.FINER;
    public static final String _9003_MSG = "unexported {0}";

    /**
     * {0} is joined to "can" with no space, so the value passed decides how that word reads; {1}
     * fills the "after" clause and {2} follows the colon.
     */
    public static int _9005;
    public static final Level _9005_LEVEL = Level.WARNING;
    public static final String _9005_MSG = "the call can{0} fail over after {1}: {2}";

    public static int _9006;
    public static final Level _9006_LEVEL = Level.FINE;
    public static final String _9006_MSG = "the server {0} is not reachable: {1}";

    public static int _9007;
    public static final Level _9007_LEVEL = Level.WARNING;
    public static final String _9007_MSG = "failed to look up the EJB again after a failure";

    public static int _9024;
    public static final Level _9024_LEVEL = Level.FINE;
    public static final String _9024_MSG = "initializing the interceptors of the message-driven bean {0}";

    /**
     * _9064, _9065 and _9067 are FINEST, the finest level here, so per-call interceptor tracing
     * shows only when the logger is set to FINEST or ALL.
     */
    public static int _9064;
    public static final Level _9064_LEVEL = Level.FINEST;
    public static final String _9064_MSG = "calling the interceptor method {0}";

    public static int _9065;
    public static final Level _9065_LEVEL = Level.FINEST;
    public static final String _9065_MSG = "calling the bean method {0}";

    public static int _9066;
    public static final Level _9066_LEVEL = Level.FINE;
    public static final String _9066_MSG = "called the {0} callback interceptors on {1}";

    public static int _9067;
    public static final Level _9067_LEVEL = Level.FINEST;
    public static final String _9067_MSG = "created the interceptor instance {0}";

    /**
     * {0} is the old export name and {1} the new one.
     */
    public static int _9108;
    public static final Level _9108_LEVEL = Level.FINE;
    public static final String _9108_MSG = "the export name changed from {0} to {1}";

    public static int _9200;
    public static final Level _9200_LEVEL = Level.WARNING;
    public static final String _9200_MSG = "module {0} is not running (state {1})";

    /**
     * _9203 to _9208 trace one search for a working server of a clustered stub: the start, each
     * link tried, a link found, lookup failures and running out of servers, all at FINE.
     */
    public static int _9203;
    public static final Level _9203_LEVEL = Level.FINE;
    public static final String _9203_MSG = "looking for a valid server of the clustered stub";

    public static int _9204;
    public static final Level _9204_LEVEL = Level.FINE;
    public static final String _9204_MSG = "no valid server is left for the clustered stub";

    public static int _9205;
    public static final Level _9205_LEVEL = Level.FINE;
    public static final String _9205_MSG = "valid link {0} found on server {1}";

    public static int _9206;
    public static final Level _9206_LEVEL = Level.FINE;
    public static final String _9206_MSG = "failed to look up {0} on the servers {1}: {2}";

    public static int _9207;
    public static final Level _9207_LEVEL = Level.FINE;
    public static final String _9207_MSG = "failed to look up {0}; failed servers: {1}";

    public static int _9208;
    public static final Level _9208_LEVEL = Level.FINE;
    public static final String _9208_MSG = "trying the link {0}";

    /**
     * {3} is the lock kind and {2} the method, the reverse of their printed order; _9419 uses the
     * same mapping, so the waiting and acquired lines for one call take the same four values.
     */
    public static int _9418;
    public static final Level _9418_LEVEL = Level.FINE;
    public static final String _9418_MSG = "module {0}, bean {1}: waiting for the {3} lock to call {2}";

    public static int _9419;
    public static final Level _9419_LEVEL = Level.FINE;
    public static final String _9419_MSG = "module {0}, bean {1}: got the {3} lock to call {2}";

    /**
     * Warns about a call from a read-locked method into a write-locked method on the same thread;
     * {2} is the write-locked method.
     */
    public static int _9429;
    public static final Level _9429_LEVEL = Level.WARNING;
    public static final String _9429_MSG = "module {0}, bean {1}: a read-locked method may not call the write-locked method {2} on the same thread";

    public static int _9430;
    public static final Level _9430_LEVEL = Level.WARNING;
    /**
     * {3} and {4} print side by side with one space between, here after "after" and in _9431
     * inside parentheses, so both entries take the same five values.
     */
    public static final String _9430_MSG = "module {0}, bean {1}: timed out waiting for the {2} lock after {3} {4}";

    public static int _9431;
    public static final Level _9431_LEVEL = Level.WARNING;
    public static final String _9431_MSG = "module {0}, bean {1}: interrupted while waiting for the {2} lock ({3} {4})";

    public static int _9433;
    public static final Level _9433_LEVEL = Level.WARNING;
    public static final String _9433_MSG = "module {0}, bean {1}: the bean class {2} does not implement a message listener interface";

    /**
     * _9601, _9603 and _9604 are INFO steps of one graceful undeployment (started, waiting for
     * requests, completed), and _9602 is the WARNING when it fails; each names the application in
     * {0}.
     */
    public static int _9601;
    public static final Level _9601_LEVEL = Level.INFO;
    public static final String _9601_MSG = "graceful undeployment of the EJB application {0} started";

    public static int _9602;
    public static final Level _9602_LEVEL = Level.WARNING;
    public static final String _9602_MSG = "graceful undeployment of the EJB application {0} failed";

    public static int _9603;
    public static final Level _9603_LEVEL = Level.INFO;
    public static final String _9603_MSG = "waiting for the requests of the EJB application {0} to end";

    public static int _9604;
    public static final Level _9604_LEVEL = Level.INFO;
    public static final String _9604_MSG = "graceful undeployment of the EJB application {0} completed";

    static {
        // Java runs this block after every field initializer above it, so each _N_LEVEL is set
        // when init assigns the codes.
        ErrorMsgManager.init(JeusMessage_EJB12.class);
    }
}
