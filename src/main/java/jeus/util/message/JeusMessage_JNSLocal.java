/*
 * Declares the JNSLocal module's messages as public static fields, one entry per numeric suffix:
 * an int code with no initializer, a Level and a pattern String whose {n} placeholders take the
 * caller's arguments in order. The static block at the end runs ErrorMsgManager.init with this
 * class after every Level field is set. Reading a code or a Level starts that initialization, but
 * reading a constant _MSG String or moduleName does not.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "JNSLocal" module: the client connection to a naming server.
 */
public final class JeusMessage_JNSLocal extends JeusMessage {
    /**
     * Changing this constant's value needs every class that reads it to be rebuilt, because Java
     * copies the value into each of them.
     */
    public static final String moduleName = "JNSLocal";

    /**
     * Holds 0 until something assigns it; no statement in this class writes it or any other int
     * code.
     */
    public static int _4;
    public static final Level _4_LEVEL = Level.FINE;
    public static final String _4_MSG = "starting the connection to the naming server";

    public static int _5;
    public static final Level _5_LEVEL = Level.FINE;
    public static final String _5_MSG = "connected to the naming server {0}";

    public static int _6;
    public static final Level _6_LEVEL = Level.WARNING;
    public static final String _6_MSG = "failed to connect to the naming server";

    public static int _7;
    public static final Level _7_LEVEL = Level.FINE;
    public static final String _7_MSG = "closing the connection to the naming server {0}";

    public static int _8;
    public static final Level _8_LEVEL = Level.FINE;
    public static final String _8_MSG = "there is no connection to the naming server {0}";

    public static int _9;
    public static final Level _9_LEVEL = Level.FINE;
    public static final String _9_MSG = "closing the connection to the naming server";

    public static int _10;
    public static final Level _10_LEVEL = Level.FINE;
    public static final String _10_MSG = "destroying the naming client cache";

    public static int _11;
    public static final Level _11_LEVEL = Level.WARNING;
    public static final String _11_MSG = "failed to destroy the naming client cache";

    public static int _12;
    public static final Level _12_LEVEL = Level.FINE;
    public static final String _12_MSG = "the connection to the naming server is closed";

    /**
     * The only SEVERE entry here, and the only one written as a capitalized sentence ending in a
     * period.
     */
    public static int _18;
    public static final Level _18_LEVEL = Level.SEVERE;
    public static final String _18_MSG = "Cannot connect to the naming server.";

    public static int _40;
    public static final Level _40_LEVEL = Level.FINE;
    public static final String _40_MSG = "a naming server connection is made";

    public static int _41;
    public static final Level _41_LEVEL = Level.FINEST;
    public static final String _41_MSG = "received from the naming server: {0}";

    public static int _42;
    /**
     * _6, _11, _42, _45, _46 and _145 are the WARNING entries in this module. With the default
     * java.util.logging root level of INFO, they are published while the FINE and FINEST entries
     * are not.
     */
    public static final Level _42_LEVEL = Level.WARNING;
    public static final String _42_MSG = "a class of a message from the naming server cannot be found";

    public static int _43;
    public static final Level _43_LEVEL = Level.FINE;
    public static final String _43_MSG = "the connection to the naming server is lost";

    public static int _44;
    /**
     * {0} takes a description of the lost connection. For example, "c1" gives "the lost
     * connection: c1".
     */
    public static final Level _44_LEVEL = Level.FINE;
    public static final String _44_MSG = "the lost connection: {0}";

    public static int _45;
    public static final Level _45_LEVEL = Level.WARNING;
    public static final String _45_MSG = "reading from the naming server failed";

    public static int _46;
    public static final Level _46_LEVEL = Level.WARNING;
    public static final String _46_MSG = "handling a message from the naming server failed";

    public static int _61;
    public static final Level _61_LEVEL = Level.FINE;
    public static final String _61_MSG = "the socket to the naming server failed";

    public static int _63;
    public static final Level _63_LEVEL = Level.FINE;
    public static final String _63_MSG = "the connection to the naming server is closed without an error";

    public static int _64;
    public static final Level _64_LEVEL = Level.FINE;
    public static final String _64_MSG = "cluster naming servers: {0}";

    public static int _145;
    /**
     * WARNING, while the other closing and closed entries here, such as _7, _9, _12 and _63, are
     * FINE.
     */
    public static final Level _145_LEVEL = Level.WARNING;
    public static final String _145_MSG = "a message from the naming server arrived after its client was closed";

    static {
        // The last static initializer, so every _LEVEL field already holds its Level when init
        // runs.
        ErrorMsgManager.init(JeusMessage_JNSLocal.class);
    }
}
