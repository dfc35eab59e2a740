/*
 * Holds the log messages the Manager module writes about node connections, the beacon exchange
 * that checks whether a node is alive, engine container startup, application deployment and OTS
 * transaction resources. Each entry pairs an int code with a java.util.logging Level and a message
 * pattern. The codes hold 0, the Java default for an int field, until the static block at the end
 * passes the class to ErrorMsgManager.init. That block runs once, when the class is first
 * initialized.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "Manager" module. Each entry is a triple that shares one number: an int
 * code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n} placeholders
 * for the values the call passes.
 */
public final class JeusMessage_Manager1 extends JeusMessage {
    /**
     * A compile-time constant, so other classes that read it get the text copied in when they are
     * compiled; a change here reaches them only after they are recompiled.
     */
    public static final String moduleName = "Manager";

    /**
     * Reading this non-final static field from another class first triggers class initialization,
     * so such a reader sees the value left by the static block at the end rather than the default
     * 0.
     */
    public static int _404;
    /**
     * Level fields are not compile-time constants, so the JVM assigns them during class
     * initialization, in the order they are written, before the static block at the end runs.
     */
    public static final Level _404_LEVEL = Level.WARNING;
    /**
     * Differs from _424 only by the clause saying that the node has failed; choose between the two
     * by that meaning, not by their shared opening words.
     */
    public static final String _404_MSG = "no beacon reply from node {0}; the node has failed";

    public static int _405;
    public static final Level _405_LEVEL = Level.WARNING;
    public static final String _405_MSG = "cannot deploy and start the system application {0}";

    public static int _406;
    public static final Level _406_LEVEL = Level.WARNING;
    public static final String _406_MSG = "cannot undeploy application {0}";

    public static int _407;
    public static final Level _407_LEVEL = Level.WARNING;
    public static final String _407_MSG = "cannot undeploy the applications of the engine container";

    public static int _408;
    public static final Level _408_LEVEL = Level.WARNING;
    public static final String _408_MSG = "failure in invoking the startup class";

    /**
     * The numbers skip 409 and 410. A field name may appear only once in a class, so the compiler
     * rejects a reused number within this catalog.
     */
    public static int _411;
    public static final Level _411_LEVEL = Level.INFO;
    public static final String _411_MSG = "starting JEUS server of node {0}";

    public static int _412;
    public static final Level _412_LEVEL = Level.FINE;
    public static final String _412_MSG = "node connection is accepted from {0}";

    public static int _414;
    public static final Level _414_LEVEL = Level.FINE;
    public static final String _414_MSG = "node entry {0} is created";

    public static int _415;
    public static final Level _415_LEVEL = Level.FINE;
    public static final String _415_MSG = "connecting to node {0}";

    public static int _418;
    public static final Level _418_LEVEL = Level.INFO;
    public static final String _418_MSG = "connection to node {0} is established";

    public static int _419;
    public static final Level _419_LEVEL = Level.WARNING;
    public static final String _419_MSG = "cannot connect to node {0}";

    public static int _420;
    public static final Level _420_LEVEL = Level.INFO;
    public static final String _420_MSG = "node {0} is resurrected";

    /**
     * _421 to _423 and _430 to _432 are FINEST, the lowest standard level, so these per-beacon and
     * per-packet traces appear only when the logger is opened all the way down.
     */
    public static int _421;
    public static final Level _421_LEVEL = Level.FINEST;
    public static final String _421_MSG = "send a beacon to node {0}";

    public static int _422;
    public static final Level _422_LEVEL = Level.FINEST;
    public static final String _422_MSG = "check the beacon reply of node {0}";

    public static int _423;
    public static final Level _423_LEVEL = Level.FINEST;
    public static final String _423_MSG = "beacon reply of node {0} is received";

    public static int _424;
    public static final Level _424_LEVEL = Level.WARNING;
    public static final String _424_MSG = "no beacon reply from node {0}";

    public static int _425;
    public static final Level _425_LEVEL = Level.FINE;
    public static final String _425_MSG = "close the connection to node {0}";

    public static int _430;
    public static final Level _430_LEVEL = Level.FINEST;
    /**
     * Takes two values: {0} is the received cluster packet and {1} is its sender.
     */
    public static final String _430_MSG = "cluster packet {0} is received from {1}";

    public static int _431;
    public static final Level _431_LEVEL = Level.FINEST;
    public static final String _431_MSG = "beacon reply is sent to {0}";

    public static int _432;
    public static final Level _432_LEVEL = Level.FINEST;
    public static final String _432_MSG = "beacon reply is received from {0}";

    public static int _435;
    public static final Level _435_LEVEL = Level.WARNING;
    public static final String _435_MSG = "connection of {0} is broken";

    public static int _440;
    public static final Level _440_LEVEL = Level.WARNING;
    public static final String _440_MSG = "cannot send a beacon to node {0}";

    public static int _441;
    public static final Level _441_LEVEL = Level.WARNING;
    public static final String _441_MSG = "cannot enable the management EJB utility";

    public static int _460;
    public static final Level _460_LEVEL = Level.WARNING;
    public static final String _460_MSG = "cannot register the OTS resource to the coordinator of the imported transaction";

    /**
     * _461 and _462 are SEVERE, the highest standard level, and both name the engine container as
     * {0}: one for a failed start, one for an exit during the start.
     */
    public static int _461;
    public static final Level _461_LEVEL = Level.SEVERE;
    public static final String _461_MSG = "engine container {0} failed to start";

    public static int _462;
    public static final Level _462_LEVEL = Level.SEVERE;
    public static final String _462_MSG = "engine container {0} exited while starting";

    public static int _463;
    public static final Level _463_LEVEL = Level.WARNING;
    public static final String _463_MSG = "prepare of the OTS resource failed";

    public static int _464;
    public static final Level _464_LEVEL = Level.WARNING;
    public static final String _464_MSG = "rollback of the OTS resource failed";

    /**
     * {0} is the system application whose engine is not booting; the text says prevalidation is
     * then skipped, so this is logged as a WARNING rather than as an error.
     */
    public static int _575;
    public static final Level _575_LEVEL = Level.WARNING;
    public static final String _575_MSG = "the engine of system application {0} is not booting; prevalidation is skipped";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_Manager1.class);
    }
}
