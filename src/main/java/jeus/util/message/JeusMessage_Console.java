/*
 * Holds the Console module's message catalogue in the same three-field form as
 * JeusMessage_Connector: an int code left at 0 here, a Level and a message text. The static block
 * passes this class to ErrorMsgManager.init. All entries are SEVERE except _13, which is INFO.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * JeusMessage_Console keeps the constants<BR>
 * for CONSOLE message codes<BR>
 *
 */

public class JeusMessage_Console extends JeusMessage {
    public static final String moduleName = "Console";

    public static int Console_1;
    public static final Level Console_1_LEVEL = Level.SEVERE;
    public static final String Console_1_MSG = "fail to get a command : [{0}]";
    public static int Console_2;
    public static final Level Console_2_LEVEL = Level.SEVERE;
    public static final String Console_2_MSG = "-U must be with -P";
    public static int Console_3;
    public static final Level Console_3_LEVEL = Level.SEVERE;
    public static final String Console_3_MSG = "Invalid Login Name";
    public static int Console_4;
    public static final Level Console_4_LEVEL = Level.SEVERE;
    public static final String Console_4_MSG = "fail to initailize Logger";
    public static int Console_5;
    /**
     * Unlike the other levels, this one is not final, so any code can reassign it, and readers get
     * whatever value it holds at run time.
     */
    public static Level Console_5_LEVEL = Level.SEVERE;
    public static final String Console_5_MSG = "fail to get stdin";
    public static int Console_6;
    public static final Level Console_6_LEVEL = Level.SEVERE;
    public static final String Console_6_MSG = "a problem in handling request";
    public static int Console_7;
    public static final Level Console_7_LEVEL = Level.SEVERE;
    public static final String Console_7_MSG = "Exception occurs during processing request";
    public static int Console_8;
    public static final Level Console_8_LEVEL = Level.SEVERE;
    public static final String Console_8_MSG = "Exception occured during processing command line arguments";
    public static int Console_9;
    public static final Level Console_9_LEVEL = Level.SEVERE;
    public static final String Console_9_MSG = "Fail to initialize Jeus Security Manager";
    public static int Console_10;
    public static final Level Console_10_LEVEL = Level.SEVERE;
    public static final String Console_10_MSG = "login failed";
    public static int Console_11;
    public static final Level Console_11_LEVEL = Level.SEVERE;
    public static final String Console_11_MSG = "Fail to get connection to the server";
    /**
     * _12 and _13 lack the Console prefix of the other fields but keep the code, _LEVEL, _MSG
     * pattern.
     */
    public static int _12;
    public static final Level _12_LEVEL = Level.SEVERE;
    public static final String _12_MSG = "Internal error for checking security";
    public static int _13;
    /**
     * The only INFO entry; every other level in this class is SEVERE.
     */
    public static final Level _13_LEVEL = Level.INFO;
    public static final String _13_MSG = "Target object does not exist";
    public static int Console_16;
    public static final Level Console_16_LEVEL = Level.SEVERE;
    public static final String Console_16_MSG = "failed to reach the security service of the server: unknown host or the server is down";
    /**
     * The numbering jumps from 16 to 60; {0} takes the engine container that could not be reached.
     */
    public static int Console_60;
    public static final Level Console_60_LEVEL = Level.SEVERE;
    public static final String Console_60_MSG = "failed to communicate with the engine container {0}";

    static Class consoleClass;

    // registers this class with ErrorMsgManager once all fields above are initialized
    static {
        // consoleClass is still null here, so forName on this class's own name runs. It returns at
        // once because this thread is already initializing the class, and the result is cached
        // before init gets it.
        ErrorMsgManager.init(consoleClass == null
                ? (consoleClass = classForName("jeus.util.message.JeusMessage_Console"))
                : consoleClass);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // initCause returns Throwable, so the cast is needed to throw it as
            // NoClassDefFoundError. This lets the checked ClassNotFoundException leave the static
            // block as an unchecked error, with the original kept as its cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
        }
    }
}
