/*
 * Declares the log message entries of the EJB0 module. They cover checks made on a bean context:
 * caller identity and role queries, home interface access, marking a transaction for rollback, and
 * setting a JMS or server session on a message-driven context. Calling code picks an entry by its
 * number and uses the matching code, level and pattern together. The static block at the end fills
 * in the codes after every field above it has been set.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog of the "EJB0" module (EJB engine). Each entry is the triple _N (code, assigned by
 * ErrorMsgManager.init), _N_LEVEL and _N_MSG (a pattern with {n} placeholders for the values the call passes).
 */
public final class JeusMessage_EJB0 extends JeusMessage {
    /**
     * Kept equal to the suffix of the class name, as each catalog shown here does.
     */
    public static final String moduleName = "EJB0";

    /**
     * Not final and with no initializer, so it holds Java's default of 0 until the static block at
     * the end of the class assigns it.
     */
    public static int _1006;
    public static final Level _1006_LEVEL = Level.WARNING;
    public static final String _1006_MSG = "getCallerIdentity() is deprecated and not supported";

    public static int _1008;
    public static final Level _1008_LEVEL = Level.WARNING;
    public static final String _1008_MSG = "the caller identity cannot be obtained";

    public static int _1011;
    public static final Level _1011_LEVEL = Level.WARNING;
    public static final String _1011_MSG = "getCallerPrincipal() is not allowed in the current state of the bean";

    public static int _1013;
    public static final Level _1013_LEVEL = Level.WARNING;
    public static final String _1013_MSG = "getEJBHome() is not allowed: the bean has no remote home interface";

    public static int _1016;
    public static final Level _1016_LEVEL = Level.WARNING;
    public static final String _1016_MSG = "getEJBLocalHome() is not allowed: the bean has no local home interface";

    public static int _1018;
    public static final Level _1018_LEVEL = Level.WARNING;
    public static final String _1018_MSG = "getEnvironment() is deprecated and not supported";

    public static int _1028;
    public static final Level _1028_LEVEL = Level.FINE;
    /**
     * {0} is the role being checked; at FINE this per-call trace is logged only when the logger's
     * level is FINE or finer, while the failure case in _1029 is a WARNING.
     */
    public static final String _1028_MSG = "checking whether the caller is in role {0}";

    public static int _1029;
    public static final Level _1029_LEVEL = Level.WARNING;
    public static final String _1029_MSG = "isCallerInRole({0}) failed";

    public static int _1031;
    public static final Level _1031_LEVEL = Level.WARNING;
    public static final String _1031_MSG = "setRollbackOnly() is not allowed: no transaction is associated with the bean";

    public static int _1032;
    public static final Level _1032_LEVEL = Level.FINE;
    public static final String _1032_MSG = "transaction marked for rollback";

    public static int _1033;
    public static final Level _1033_LEVEL = Level.WARNING;
    public static final String _1033_MSG = "the caller role cannot be checked";

    public static int _1202;
    public static final Level _1202_LEVEL = Level.FINER;
    /**
     * _1202 and _1218 take the session in {0} and the context in {1}, and both are FINER.
     */
    public static final String _1202_MSG = "JMS session {0} set on message-driven context {1}";

    public static int _1218;
    public static final Level _1218_LEVEL = Level.FINER;
    public static final String _1218_MSG = "server session {0} set on message-driven context {1}";

    static {
        // Java runs static initializers in textual order, so with this block last every _N_LEVEL
        // field already holds its Level when init runs; placed above them, those fields would
        // still be null at that point.
        ErrorMsgManager.init(JeusMessage_EJB0.class);
    }
}
