/*
 * Declares the log message entries of the EJB10 module, grouped by number range. 6051 to 6054
 * cover the EJB root class loader, 6201 to 6205 compiling, 6251 a thread pool, and 6351 to 6354
 * the class FTP request handler. 6401 to 6453 cover the web link and the EJB class web server, and
 * 6551 to 6552 cover timers tied to transactions. Levels range from SEVERE for failures to start
 * down to FINE for tracing, and the static block at the end fills in the codes.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog of the "EJB10" module (EJB engine). Each entry is the triple _N (code, assigned by
 * ErrorMsgManager.init), _N_LEVEL and _N_MSG (a pattern with {n} placeholders for the values the call passes).
 */
public final class JeusMessage_EJB10 extends JeusMessage {
    public static final String moduleName = "EJB10";

    /**
     * This is one of three SEVERE entries here, along with _6401 and _6451; {0} names the
     * container whose root class loader could not be built.
     */
    public static int _6051;
    public static final Level _6051_LEVEL = Level.SEVERE;
    public static final String _6051_MSG = "failed to create the EJB root class loader of container {0}";

    /**
     * _6052 and _6054 are the add and remove pair for a module's class loader, and both take the
     * module in {0}, so matching log lines can be paired.
     */
    public static int _6052;
    public static final Level _6052_LEVEL = Level.FINE;
    public static final String _6052_MSG = "class loader of module {0} added to the EJB root class loader";

    public static int _6054;
    public static final Level _6054_LEVEL = Level.FINE;
    public static final String _6054_MSG = "class loader of module {0} removed from the EJB root class loader";

    /**
     * _6201 carries the failure detail in {0} and _6203 logs the compiler output at FINE; _6202
     * takes no value because it covers the compiler not starting at all.
     */
    public static int _6201;
    public static final Level _6201_LEVEL = Level.WARNING;
    public static final String _6201_MSG = "compilation failed: {0}";

    public static int _6202;
    public static final Level _6202_LEVEL = Level.WARNING;
    public static final String _6202_MSG = "the Java compiler could not be started";

    public static int _6203;
    public static final Level _6203_LEVEL = Level.FINE;
    public static final String _6203_MSG = "compiler output: {0}";

    /**
     * At CONFIG, this entry is logged at a level that passes loggers set to CONFIG or finer but
     * not those set to INFO.
     */
    public static int _6204;
    public static final Level _6204_LEVEL = Level.CONFIG;
    public static final String _6204_MSG = "Java compiler in use: {0}";

    public static int _6205;
    public static final Level _6205_LEVEL = Level.FINE;
    public static final String _6205_MSG = "compiling: {0}";

    public static int _6251;
    public static final Level _6251_LEVEL = Level.WARNING;
    public static final String _6251_MSG = "the thread pool has been closed";

    public static int _6351;
    public static final Level _6351_LEVEL = Level.WARNING;
    public static final String _6351_MSG = "failed to set up the socket of the class FTP request handler";

    public static int _6352;
    public static final Level _6352_LEVEL = Level.FINE;
    public static final String _6352_MSG = "class FTP request for {0}";

    public static int _6353;
    public static final Level _6353_LEVEL = Level.WARNING;
    public static final String _6353_MSG = "failed to read the class FTP request";

    public static int _6354;
    public static final Level _6354_LEVEL = Level.WARNING;
    public static final String _6354_MSG = "failed to handle the class FTP request";

    /**
     * {0} is the port on which the web link could not be opened.
     */
    public static int _6401;
    public static final Level _6401_LEVEL = Level.SEVERE;
    public static final String _6401_MSG = "failed to open the web link on port {0}";

    public static int _6451;
    public static final Level _6451_LEVEL = Level.SEVERE;
    public static final String _6451_MSG = "failed to start the EJB class web server";

    /**
     * _6452 and _6453 are the export and unexport pair of the class web server, both FINE and
     * without values.
     */
    public static int _6452;
    public static final Level _6452_LEVEL = Level.FINE;
    public static final String _6452_MSG = "the EJB class web server is exported";

    public static int _6453;
    public static final Level _6453_LEVEL = Level.FINE;
    public static final String _6453_MSG = "the EJB class web server is unexported";

    /**
     * The placeholders are out of order: value 0 is the timer state and value 1 the timer. Passing
     * (ACTIVE, t1, COMMITTED) prints "timer t1 in state ACTIVE after transaction completion with
     * status COMMITTED".
     */
    public static int _6551;
    public static final Level _6551_LEVEL = Level.FINE;
    public static final String _6551_MSG = "timer {1} in state {0} after transaction completion with status {2}";

    /**
     * This entry takes four values with the same state and timer layout as _6551; {2} and {3}
     * print next to each other, separated by one space, after "the transaction".
     */
    public static int _6552;
    public static final Level _6552_LEVEL = Level.FINE;
    public static final String _6552_MSG = "timer {1} in state {0} registered with the transaction {2} {3}";

    static {
        // Because this block comes after every field initializer, the _N_LEVEL constants are
        // already set when init assigns the codes.
        ErrorMsgManager.init(JeusMessage_EJB10.class);
    }
}
