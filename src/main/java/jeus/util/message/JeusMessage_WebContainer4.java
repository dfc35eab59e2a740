/*
 * Declares a catalog of web-container log entries, most about a tmax connector (connecting,
 * reconnecting, shutdown, recovery, incoming requests) and, from 4401 on, the sizes and fields of
 * web server and tmax headers. The class declares no methods. Its only work is class
 * initialization: Java assigns the static fields in textual order and then runs the trailing
 * static block, which passes the class object to ErrorMsgManager.init. The int code fields are not
 * final, so they hold 0 until something assigns them during that step.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "WEB" module (the web container). Each entry is a triple that shares one
 * number: an int code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n}
 * placeholders for the values the call passes.
 */
public final class JeusMessage_WebContainer4 extends JeusMessage {
    /**
     * A compile-time constant, so a class that reads it gets the text copied in when it is
     * compiled. Changing the value needs those classes rebuilt, and reading it does not by itself
     * initialize this class.
     */
    public static final String moduleName = "WEB";

    /**
     * Not final and without an initializer, so it starts at 0. Unlike reading a _MSG constant,
     * reading it from another class forces this class to initialize first, which runs the static
     * block before the value is returned.
     */
    public static int _4050;
    /**
     * SEVERE has intValue 1000, the highest standard level, so a logger set to WARNING (900) or
     * INFO (800) still publishes this entry.
     */
    public static final Level _4050_LEVEL = Level.SEVERE;
    public static final String _4050_MSG = "fail to connect to the tmax TMM";

    public static int _4051;
    public static final Level _4051_LEVEL = Level.WARNING;
    /**
     * Two placeholders: {0} is printed in parentheses at the start and {1} after the colon, so the
     * call must pass the values in that order.
     */
    public static final String _4051_MSG = "({0}) i/o error while reading from tmax : {1}";

    public static int _4052;
    public static final Level _4052_LEVEL = Level.SEVERE;
    public static final String _4052_MSG = "({0}) unexpected error in the tmax connector : {1}";

    public static int _4053;
    public static final Level _4053_LEVEL = Level.INFO;
    public static final String _4053_MSG = "reconnecting to the tmax TMM";

    public static int _4054;
    public static final Level _4054_LEVEL = Level.FINE;
    /**
     * FINE has intValue 500, below INFO at 800, so a logger left at INFO drops this entry.
     */
    public static final String _4054_MSG = "reconnect requested, running = {0}";

    public static int _4057;
    public static final Level _4057_LEVEL = Level.INFO;
    public static final String _4057_MSG = "reconnected to the tmax TMM";

    public static int _4058;
    public static final Level _4058_LEVEL = Level.WARNING;
    public static final String _4058_MSG = "fail to handle the tmax message";

    public static int _4059;
    public static final Level _4059_LEVEL = Level.WARNING;
    public static final String _4059_MSG = "fail to send the shutdown request to the tmax TMM";

    public static int _4060;
    public static final Level _4060_LEVEL = Level.FINE;
    public static final String _4060_MSG = "destroying the thread pool of the tmax connector";

    public static int _4061;
    public static final Level _4061_LEVEL = Level.INFO;
    /**
     * Four placeholders, {0} to {3}, each filled by the value at that position in the call.
     */
    public static final String _4061_MSG = "connected to tmax : spri = {0}, clh count = {1}, cpc count = {2}, process type = {3}";

    public static int _4062;
    public static final Level _4062_LEVEL = Level.FINE;
    public static final String _4062_MSG = "recovery reply sent to tmax";

    public static int _4063;
    public static final Level _4063_LEVEL = Level.WARNING;
    public static final String _4063_MSG = "fail to recover the xa resource {0} : {1}";

    public static int _4064;
    public static final Level _4064_LEVEL = Level.FINE;
    public static final String _4064_MSG = "no transaction to recover";

    public static int _4065;
    public static final Level _4065_LEVEL = Level.FINE;
    public static final String _4065_MSG = "{0} transactions to recover";

    public static int _4066;
    public static final Level _4066_LEVEL = Level.FINE;
    public static final String _4066_MSG = "tmax connection request answered";

    public static int _4067;
    public static final Level _4067_LEVEL = Level.WARNING;
    public static final String _4067_MSG = "fail to answer the tmax connection request : {0}";

    public static int _4068;
    public static final Level _4068_LEVEL = Level.INFO;
    public static final String _4068_MSG = "tmax down request received";

    public static int _4069;
    /**
     * FINEST, intValue 300, is the lowest named level, so only a logger set to FINEST or ALL
     * publishes this entry.
     */
    public static final Level _4069_LEVEL = Level.FINEST;
    public static final String _4069_MSG = "tmax ping request received";

    public static int _4070;
    public static final Level _4070_LEVEL = Level.WARNING;
    public static final String _4070_MSG = "fail to process the tmax request : {0}";

    public static int _4071;
    public static final Level _4071_LEVEL = Level.WARNING;
    public static final String _4071_MSG = "unknown tmax message type {0}, rcode = {1}";

    public static int _4401;
    /**
     * Every entry from here to the end is FINEST, and each takes one value except _4507, which
     * takes two.
     */
    public static final Level _4401_LEVEL = Level.FINEST;
    public static final String _4401_MSG = "web server header size = {0}";

    public static int _4402;
    public static final Level _4402_LEVEL = Level.FINEST;
    public static final String _4402_MSG = "web server specific metadata size = {0}";

    public static int _4501;
    public static final Level _4501_LEVEL = Level.FINEST;
    public static final String _4501_MSG = "tmax metadata size = {0}";

    public static int _4502;
    public static final Level _4502_LEVEL = Level.FINEST;
    public static final String _4502_MSG = "tmax header size = {0}";

    public static int _4503;
    public static final Level _4503_LEVEL = Level.FINEST;
    public static final String _4503_MSG = "tmax http gateway header size = {0}";

    public static int _4504;
    public static final Level _4504_LEVEL = Level.FINEST;
    public static final String _4504_MSG = "tmax svci length = {0}";

    public static int _4505;
    public static final Level _4505_LEVEL = Level.FINEST;
    /**
     * Same pattern as _4504, so log lines from the two differ only in their code.
     */
    public static final String _4505_MSG = "tmax svci length = {0}";

    public static int _4507;
    public static final Level _4507_LEVEL = Level.FINEST;
    /**
     * Two values, printed on either side of the colon.
     */
    public static final String _4507_MSG = "tmax response header {0} : {1}";

    public static int _4508;
    public static final Level _4508_LEVEL = Level.FINEST;
    public static final String _4508_MSG = "tmax response status : {0}";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_WebContainer4.class);
    }
}
