/*
 * Declares the log message entries of the EJB1 module. It covers EJB home and object references:
 * replacing them with stubs for serialization, fetching metadata and handles, removal, and the
 * primary-key and equality checks of session beans. Every entry except _1915 is a WARNING and
 * takes no value; _1915 is FINE and names the compared object. The codes stay 0 until the closing
 * static block runs.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog of the "EJB1" module (EJB engine). Each entry is the triple _N (code, assigned by
 * ErrorMsgManager.init), _N_LEVEL and _N_MSG (a pattern with {n} placeholders for the values the call passes).
 */
public final class JeusMessage_EJB1 extends JeusMessage {
    public static final String moduleName = "EJB1";

    /**
     * _1567 and _1779 report the same stub-replacement failure, one for an EJB home and one for an
     * EJB object, so pick by the kind of reference being serialized.
     */
    public static int _1567;
    public static final Level _1567_LEVEL = Level.WARNING;
    public static final String _1567_MSG = "failed to replace the EJB home with its stub for serialization";

    public static int _1588;
    public static final Level _1588_LEVEL = Level.WARNING;
    public static final String _1588_MSG = "failed to get the EJB metadata";

    public static int _1594;
    public static final Level _1594_LEVEL = Level.WARNING;
    public static final String _1594_MSG = "failed to get the home handle";

    public static int _1779;
    public static final Level _1779_LEVEL = Level.WARNING;
    public static final String _1779_MSG = "failed to replace the EJB object with its stub for serialization";

    public static int _1792;
    public static final Level _1792_LEVEL = Level.WARNING;
    public static final String _1792_MSG = "failed to get the handle of the EJB object";

    /**
     * _1792 reports a failed attempt to get the handle and _1793 reports that no handle is
     * available; _1820 and _1821 split removal the same way.
     */
    public static int _1793;
    public static final Level _1793_LEVEL = Level.WARNING;
    public static final String _1793_MSG = "the handle of the EJB object is not available";

    public static int _1820;
    public static final Level _1820_LEVEL = Level.WARNING;
    public static final String _1820_MSG = "failed to remove the EJB object";

    public static int _1821;
    public static final Level _1821_LEVEL = Level.WARNING;
    public static final String _1821_MSG = "the EJB object cannot be removed";

    /**
     * There are three primary-key entries: _1906 for session beans, _1907 for local session beans
     * and _1951 for stateless ones, so the caller must choose the one that matches the bean.
     */
    public static int _1906;
    public static final Level _1906_LEVEL = Level.WARNING;
    public static final String _1906_MSG = "a session bean has no primary key";

    public static int _1907;
    public static final Level _1907_LEVEL = Level.WARNING;
    public static final String _1907_MSG = "a local session bean has no primary key";

    public static int _1910;
    public static final Level _1910_LEVEL = Level.WARNING;
    /**
     * _1910, _1921, _1955 and _1960 all report failed comparisons; they differ only by bean kind
     * and by whether the comparison ran on the server.
     */
    public static final String _1910_MSG = "failed to compare the stateful session EJB objects";

    public static int _1915;
    public static final Level _1915_LEVEL = Level.FINE;
    /**
     * {0} receives the object that failed the comparison, and the entry appears only when the
     * logger allows FINE.
     */
    public static final String _1915_MSG = "the object {0} is not an EJB object of the same bean";

    public static int _1921;
    public static final Level _1921_LEVEL = Level.WARNING;
    public static final String _1921_MSG = "failed to compare the stateful session EJB objects on the server";

    public static int _1951;
    public static final Level _1951_LEVEL = Level.WARNING;
    public static final String _1951_MSG = "a stateless session bean has no primary key";

    public static int _1952;
    public static final Level _1952_LEVEL = Level.WARNING;
    public static final String _1952_MSG = "the stateless session EJB object cannot be compared";

    public static int _1955;
    public static final Level _1955_LEVEL = Level.WARNING;
    public static final String _1955_MSG = "failed to compare the session EJB objects";

    public static int _1960;
    public static final Level _1960_LEVEL = Level.WARNING;
    public static final String _1960_MSG = "failed to compare the stateless session EJB objects";

    static {
        // This block sits after all fields, so init runs only once every _N_LEVEL constant has its
        // value.
        ErrorMsgManager.init(JeusMessage_EJB1.class);
    }
}
