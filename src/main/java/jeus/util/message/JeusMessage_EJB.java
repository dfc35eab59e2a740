/*
 * Holds the EJB engine's messages and passes the class to ErrorMsgManager.init during class
 * initialization. Two naming schemes share the class. The EJB_N entries carry the ejbadmin and
 * appcompiler command texts and their traces. The _8NNN entries cover module state, method
 * matching and bean availability. Fields are not in numeric order (EJB_14 follows EJB_43), and
 * each _LEVEL and _MSG name repeats its code field's name exactly; the code fields stay 0 until
 * the static block runs.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog of the "EJB" module (EJB engine). Each entry is the triple _N (code, assigned by
 * ErrorMsgManager.init), _N_LEVEL and _N_MSG (a pattern with {n} placeholders for the values the call passes).
 */
public final class JeusMessage_EJB extends JeusMessage {
    public static final String moduleName = "EJB";

    public static int EJB_3;
    public static final Level EJB_3_LEVEL = Level.SEVERE;
    /**
     * The ejbadmin usage text is SEVERE, whereas the appcompiler usage in EJB_31 is INFO.
     */
    public static final String EJB_3_MSG = "usage: ejbadmin [-verbose] <engine container name> [-U user -P password | -f password file] [command]";

    public static int EJB_4;
    public static final Level EJB_4_LEVEL = Level.SEVERE;
    public static final String EJB_4_MSG = "the engine container to connect to is not given";

    public static int EJB_10;
    public static final Level EJB_10_LEVEL = Level.SEVERE;
    public static final String EJB_10_MSG = "cannot connect to the management server of the node";

    public static int EJB_11;
    public static final Level EJB_11_LEVEL = Level.INFO;
    public static final String EJB_11_MSG = "EJB engine commander: type \"help\" for the commands";

    public static int EJB_13;
    public static final Level EJB_13_LEVEL = Level.SEVERE;
    /**
     * Lists every command on one line, also at SEVERE; EJB_21 and EJB_14 cover an unknown command
     * and wrong arguments.
     */
    public static final String EJB_13_MSG = "commands: modulelist (applist), moduleinfo [-r] [-k n -i sec] [module], beanlist [module], beaninfo [bean], compile, suspend/stop, resume/start, reload, deploy, distribute, undeploy, help, exit";

    public static int EJB_21;
    public static final Level EJB_21_LEVEL = Level.WARNING;
    public static final String EJB_21_MSG = "unknown command: {0}";

    public static int EJB_31;
    public static final Level EJB_31_LEVEL = Level.INFO;
    public static final String EJB_31_MSG = "usage: appcompiler [-verbose] [-client <client view path>] [-keep] [-ejb-jar <ejb-jar.xml path>] [-jeus-ejb-dd <jeus-ejb-dd.xml path>] [-jspmap] [-D<key>=<value>] [-n <application name>] <archive file>";

    public static int EJB_32;
    public static final Level EJB_32_LEVEL = Level.FINE;
    /**
     * EJB_32 to EJB_40 each take one value to show, e.g. "app.ear" for EJB_37 gives "enterprise
     * application archive: app.ear".
     */
    public static final String EJB_32_MSG = "compiling the archive {0}";

    public static int EJB_36;
    public static final Level EJB_36_LEVEL = Level.FINE;
    public static final String EJB_36_MSG = "keep generated sources: {0}";

    public static int EJB_37;
    public static final Level EJB_37_LEVEL = Level.FINE;
    public static final String EJB_37_MSG = "enterprise application archive: {0}";

    public static int EJB_38;
    public static final Level EJB_38_LEVEL = Level.FINE;
    public static final String EJB_38_MSG = "ejb-jar.xml: {0}";

    public static int EJB_39;
    public static final Level EJB_39_LEVEL = Level.FINE;
    public static final String EJB_39_MSG = "jeus-ejb-dd.xml: {0}";

    public static int EJB_40;
    public static final Level EJB_40_LEVEL = Level.FINE;
    public static final String EJB_40_MSG = "exploded archive: {0}";

    public static int EJB_42;
    public static final Level EJB_42_LEVEL = Level.WARNING;
    public static final String EJB_42_MSG = "no EJB module is deployed";

    public static int EJB_43;
    public static final Level EJB_43_LEVEL = Level.WARNING;
    public static final String EJB_43_MSG = "no EJB matches the given name";

    /**
     * Takes no argument: the text sends the user to help instead of naming the wrong argument.
     */
    public static int EJB_14;
    public static final Level EJB_14_LEVEL = Level.WARNING;
    public static final String EJB_14_MSG = "the command has wrong arguments; see help";

    public static int _8001;
    public static final Level _8001_LEVEL = Level.WARNING;
    /**
     * Module first, then its state: ("m1", "STOPPED") gives "module m1 cannot be started in the
     * state STOPPED".
     */
    public static final String _8001_MSG = "module {0} cannot be started in the state {1}";

    public static int _8002;
    public static final Level _8002_LEVEL = Level.WARNING;
    public static final String _8002_MSG = "module {0} is not in a state that allows this operation";

    public static int _8057;
    public static final Level _8057_LEVEL = Level.WARNING;
    /**
     * Placeholders appear out of order, {1} before {0} and {2}: arguments ("run", "arg0",
     * "execute") give "parameter arg0 of method run does not match the type of business method
     * execute".
     */
    public static final String _8057_MSG = "parameter {1} of method {0} does not match the type of business method {2}";

    public static int _8137;
    public static final Level _8137_LEVEL = Level.WARNING;
    public static final String _8137_MSG = "cannot make a class FTP packet from an object of type {0}";

    public static int _8144;
    public static final Level _8144_LEVEL = Level.WARNING;
    /**
     * _8144 to _8146 each take the bean as {0} and differ only in the reason: container not
     * running, undeployed, or suspended.
     */
    public static final String _8144_MSG = "the EJB {0} is not available: its container is not running";

    public static int _8145;
    public static final Level _8145_LEVEL = Level.WARNING;
    public static final String _8145_MSG = "the EJB {0} has been undeployed";

    public static int _8146;
    public static final Level _8146_LEVEL = Level.WARNING;
    public static final String _8146_MSG = "the EJB {0} is suspended";

    public static int _8156;
    public static final Level _8156_LEVEL = Level.WARNING;
    public static final String _8156_MSG = "no method matches the signature {0}";

    static {
        // Comes after every field declaration, and static initializers run in textual order, so
        // all _LEVEL fields hold their Level, not null, when init is called.
        ErrorMsgManager.init(JeusMessage_EJB.class);
    }
}
