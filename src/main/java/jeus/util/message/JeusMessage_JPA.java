package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog of the "JPA" module (Java persistence). Each entry is the triple _N (code, assigned by
 * ErrorMsgManager.init), _N_LEVEL and _N_MSG (a pattern with {n} placeholders for the values the call passes).
 */
public final class JeusMessage_JPA extends JeusMessage {
    public static final String moduleName = "JPA";

    public static int _21;
    public static final Level _21_LEVEL = Level.FINE;
    public static final String _21_MSG = "the persistence unit {0} is closed";

    public static int _22;
    public static final Level _22_LEVEL = Level.FINE;
    public static final String _22_MSG = "persistence context {0} associated with the transaction {1}";

    public static int _23;
    public static final Level _23_LEVEL = Level.FINE;
    public static final String _23_MSG = "persistence context {0} closed after the transaction";

    public static int _24;
    public static final Level _24_LEVEL = Level.FINE;
    public static final String _24_MSG = "class transformer {0} added for the persistence unit {1}";

    public static int _25;
    public static final Level _25_LEVEL = Level.FINE;
    public static final String _25_MSG = "the EntityManagerFactory of the persistence unit {0} is created";

    public static int _26;
    public static final Level _26_LEVEL = Level.FINE;
    public static final String _26_MSG = "closing the persistence unit {0}";

    static {
        ErrorMsgManager.init(JeusMessage_JPA.class);
    }
}
