/*
 * Catalogs web container log messages for listener creation, JSP and servlet execution, request
 * checks, and serializing or deserializing session attributes. It follows the same shape as
 * JeusMessage_WebContainer7: String constants that callers inline, plus a non-constant int and
 * Level per code. The class is initialized on the first read of either of those, which ends in
 * ErrorMsgManager.init.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "WEB" module (the web container). Each entry is a triple that shares one
 * number: an int code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n}
 * placeholders for the values the call passes.
 */
public final class JeusMessage_WebContainer8 extends JeusMessage {
    public static final String moduleName = "WEB";

    /**
     * Same pattern as _8201: SEVERE when creating listener {0} fails with cause {1}, then FINE for
     * one that is registered.
     */
    public static int _8200;
    public static final Level _8200_LEVEL = Level.SEVERE;
    public static final String _8200_MSG = "fail to create the listener {0} : {1}";

    public static int _8201;
    public static final Level _8201_LEVEL = Level.FINE;
    public static final String _8201_MSG = "listener {0} registered";

    public static int _8401;
    public static final Level _8401_LEVEL = Level.INFO;
    public static final String _8401_MSG = "JSP is not enabled in this context";

    public static int _8402;
    public static final Level _8402_LEVEL = Level.SEVERE;
    public static final String _8402_MSG = "fail to execute the jsp {0}";

    public static int _8403;
    public static final Level _8403_LEVEL = Level.SEVERE;
    public static final String _8403_MSG = "the request is not an http request";

    public static int _8404;
    public static final Level _8404_LEVEL = Level.SEVERE;
    public static final String _8404_MSG = "fail to write the resource in the character encoding {0}";

    public static int _8407;
    public static final Level _8407_LEVEL = Level.SEVERE;
    public static final String _8407_MSG = "the included page is not in this context";

    public static int _8408;
    public static final Level _8408_LEVEL = Level.SEVERE;
    public static final String _8408_MSG = "the request is not a request of this web container";

    public static int _8409;
    public static final Level _8409_LEVEL = Level.SEVERE;
    public static final String _8409_MSG = "fail to initialize {0}";

    public static int _8410;
    public static final Level _8410_LEVEL = Level.SEVERE;
    public static final String _8410_MSG = "bad servlet root url";

    public static int _8411;
    public static final Level _8411_LEVEL = Level.SEVERE;
    public static final String _8411_MSG = "fail to execute the servlet for {0}";

    /**
     * FINEST, taking the attribute name {0} and its value {1}, written for each serialized
     * attribute.
     */
    public static int _8788;
    public static final Level _8788_LEVEL = Level.FINEST;
    public static final String _8788_MSG = "session attribute serialized : {0} = {1}";

    public static int _8814;
    public static final Level _8814_LEVEL = Level.SEVERE;
    public static final String _8814_MSG = "fail to serialize the session attribute {0}";

    public static int _8815;
    public static final Level _8815_LEVEL = Level.WARNING;
    public static final String _8815_MSG = "fail to deserialize the session attribute {0} : {1}";

    /**
     * Same text and WARNING level as _8815, while SEVERE _8814 covers the serialize side and takes
     * only the name.
     */
    public static int _8846;
    public static final Level _8846_LEVEL = Level.WARNING;
    public static final String _8846_MSG = "fail to deserialize the session attribute {0} : {1}";

    public static int _8847;
    public static final Level _8847_LEVEL = Level.WARNING;
    public static final String _8847_MSG = "session attribute is not serializable : {0} : {1}";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_WebContainer8.class);
    }
}
