/*
 * Continues the WEB module's message catalog with codes 2050 to 2406, covering connection
 * listeners and worker pools, outbound connections, JSP and servlet class loading and destruction,
 * resource caching and jar validation. The int code fields read 0 until the static block at the
 * end passes the class to ErrorMsgManager.init. Many entries begin with "({0})", so the first
 * argument fills that parenthesized prefix. _2052 and _2056 instead begin with "{0} ({1})".
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "WEB" module (the web container). Each entry is a triple that shares one
 * number: an int code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n}
 * placeholders for the values the call passes.
 */
public final class JeusMessage_WebContainer1 extends JeusMessage {
    public static final String moduleName = "WEB";

    public static int _2050;
    public static final Level _2050_LEVEL = Level.SEVERE;
    public static final String _2050_MSG = "({0}) fail to create worker pool : {1}";

    public static int _2051;
    public static final Level _2051_LEVEL = Level.SEVERE;
    public static final String _2051_MSG = "({0}) fail to get ServerSocket : port = {1} : {2}";

    public static int _2052;
    public static final Level _2052_LEVEL = Level.INFO;
    public static final String _2052_MSG = "{0} ({1}) connection init successful";

    public static int _2054;
    public static final Level _2054_LEVEL = Level.WARNING;
    /**
     * Takes four arguments, including the wait-queue size; _2081 has the same idea with three and
     * no queue size, so callers must pick the one that matches what they pass.
     */
    public static final String _2054_MSG = "({0}) listener accept error, wait queue = {1}, threads = {2} : {3}";

    public static int _2055;
    public static final Level _2055_LEVEL = Level.SEVERE;
    /**
     * Same text as _2057; only the code tells the two termination sites apart.
     */
    public static final String _2055_MSG = "({0}) unexpected run time error. listener terminated : {1}";

    public static int _2056;
    public static final Level _2056_LEVEL = Level.INFO;
    public static final String _2056_MSG = "{0} ({1}) listener stopped";

    public static int _2057;
    public static final Level _2057_LEVEL = Level.SEVERE;
    public static final String _2057_MSG = "({0}) unexpected run time error. listener terminated : {1}";

    public static int _2065;
    public static final Level _2065_LEVEL = Level.SEVERE;
    public static final String _2065_MSG = "({0}) fail to connect to webtob ({1}:{2}) : {3}";

    public static int _2066;
    public static final Level _2066_LEVEL = Level.CONFIG;
    public static final String _2066_MSG = "({0}) key store file : {1}";

    public static int _2067;
    public static final Level _2067_LEVEL = Level.CONFIG;
    public static final String _2067_MSG = "({0}) trust store file : {1}";

    public static int _2080;
    public static final Level _2080_LEVEL = Level.WARNING;
    public static final String _2080_MSG = "no idle worker thread. socket will be closed.";

    public static int _2081;
    public static final Level _2081_LEVEL = Level.WARNING;
    public static final String _2081_MSG = "({0}) listener accept error, threads = {1} : {2}";

    public static int _2088;
    public static final Level _2088_LEVEL = Level.WARNING;
    public static final String _2088_MSG = "({0}) the worker could not take the connection, socket closed";

    public static int _2201;
    public static final Level _2201_LEVEL = Level.SEVERE;
    public static final String _2201_MSG = "fail to load the jsp servlet : {0}";

    public static int _2202;
    public static final Level _2202_LEVEL = Level.WARNING;
    /**
     * A WARNING because {1} counts tries; arguments ("Foo", 2) give "fail to load the compiled jsp
     * class (Foo), retry count = 2".
     */
    public static final String _2202_MSG = "fail to load the compiled jsp class ({0}), retry count = {1}";

    public static int _2203;
    public static final Level _2203_LEVEL = Level.SEVERE;
    public static final String _2203_MSG = "fail to load the listener class : {0}";

    public static int _2204;
    public static final Level _2204_LEVEL = Level.SEVERE;
    public static final String _2204_MSG = "resource to forward to not found : {0}";

    public static int _2205;
    public static final Level _2205_LEVEL = Level.SEVERE;
    public static final String _2205_MSG = "fail to read the class file : {0}";

    public static int _2206;
    public static final Level _2206_LEVEL = Level.WARNING;
    public static final String _2206_MSG = "fail to destroy servlet {0} : {1}";

    public static int _2207;
    public static final Level _2207_LEVEL = Level.FINE;
    public static final String _2207_MSG = "servlet {0} destroyed";

    public static int _2230;
    public static final Level _2230_LEVEL = Level.WARNING;
    public static final String _2230_MSG = "resource cache directory does not exist : {0}";

    public static int _2235;
    public static final Level _2235_LEVEL = Level.WARNING;
    public static final String _2235_MSG = "fail to reload context {0} : {1}";

    public static int _2400;
    public static final Level _2400_LEVEL = Level.SEVERE;
    public static final String _2400_MSG = "fail to initialize the system context descriptor : {0}";

    public static int _2401;
    public static final Level _2401_LEVEL = Level.FINE;
    public static final String _2401_MSG = "tcp servlet request : {0}";

    public static int _2402;
    public static final Level _2402_LEVEL = Level.FINE;
    /**
     * Arguments ("s1", 512, 2048) give "servlet s1 did not read the request body, 512 of 2048
     * bytes are consumed", so {1} is the part of the {2} total.
     */
    public static final String _2402_MSG = "servlet {0} did not read the request body, {1} of {2} bytes are consumed";

    public static int _2403;
    public static final Level _2403_LEVEL = Level.WARNING;
    public static final String _2403_MSG = "fail to preload servlets : {0}";

    public static int _2404;
    public static final Level _2404_LEVEL = Level.FINER;
    /**
     * FINER, the lowest level here, so it appears only when tracing is very detailed; it gives one
     * line for each jar entry checked.
     */
    public static final String _2404_MSG = "checking jar entry : {0}";

    public static int _2405;
    public static final Level _2405_LEVEL = Level.WARNING;
    public static final String _2405_MSG = "jar file {0} contains a class that the container provides : {1}";

    public static int _2406;
    public static final Level _2406_LEVEL = Level.WARNING;
    public static final String _2406_MSG = "fail to validate jar file {0} : {1}";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_WebContainer1.class);
    }
}
