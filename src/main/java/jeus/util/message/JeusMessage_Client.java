/*
 * Collects the Client module's log texts as static fields and hands the class to
 * ErrorMsgManager.init once, during class initialization. The _N code fields are neither final nor
 * initialized here, so they read 0 until the static block at the end has run. Reading any _N field
 * first forces class initialization and so the init call. The _N_MSG strings and moduleName are
 * compile-time constants, which the compiler copies into callers without loading this class. Most
 * entries are FINE traces of building the client class path and binding names; failures use
 * WARNING or SEVERE.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "Client" module. Each entry is a triple that shares one number: an int
 * code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n} placeholders
 * for the values the call passes.
 */
public final class JeusMessage_Client extends JeusMessage {
    public static final String moduleName = "Client";

    /**
     * Holds 0 until the static block at the end of the class runs, so a read made earlier in this
     * class's own initialization sees 0.
     */
    public static int _1;
    public static final Level _1_LEVEL = Level.FINE;
    /**
     * One placeholder: the argument "client.jar" gives "the client stub jar is client.jar".
     */
    public static final String _1_MSG = "the client stub jar is {0}";

    public static int _2;
    public static final Level _2_LEVEL = Level.FINE;
    public static final String _2_MSG = "the client is run from the EAR {0}";

    public static int _3;
    public static final Level _3_LEVEL = Level.FINE;
    public static final String _3_MSG = "the EAR {0} has APP-INF";

    public static int _4;
    public static final Level _4_LEVEL = Level.FINE;
    public static final String _4_MSG = "APP-INF/classes {0} is added to the class path";

    public static int _5;
    public static final Level _5_LEVEL = Level.FINE;
    public static final String _5_MSG = "the library {0} of APP-INF/lib is found";

    public static int _6;
    public static final Level _6_LEVEL = Level.FINE;
    public static final String _6_MSG = "the library {0} is added to the class path";

    public static int _7;
    public static final Level _7_LEVEL = Level.FINE;
    public static final String _7_MSG = "the EAR has no APP-INF";

    public static int _8;
    public static final Level _8_LEVEL = Level.FINE;
    public static final String _8_MSG = "the client jar {0} is added to the class path";

    public static int _9;
    public static final Level _9_LEVEL = Level.FINE;
    public static final String _9_MSG = "the client archive is {0}";

    public static int _10;
    public static final Level _10_LEVEL = Level.FINE;
    public static final String _10_MSG = "the EAR module {0} is read";

    public static int _11;
    public static final Level _11_LEVEL = Level.FINE;
    public static final String _11_MSG = "the module directory is {0}";

    public static int _12;
    public static final Level _12_LEVEL = Level.FINE;
    public static final String _12_MSG = "the module directory {0} is added to the class path";

    public static int _13;
    public static final Level _13_LEVEL = Level.FINE;
    public static final String _13_MSG = "the EJB modules of {0} are added";

    public static int _14;
    public static final Level _14_LEVEL = Level.FINE;
    public static final String _14_MSG = "the EJB module {0} is added to the class path";

    public static int _15;
    public static final Level _15_LEVEL = Level.FINE;
    public static final String _15_MSG = "the EJB client module {0} is added to the class path";

    public static int _16;
    /**
     * Ranks above INFO, unlike the FINE class-path traces around it, so a logger set to INFO still
     * records it while those traces are dropped.
     */
    public static final Level _16_LEVEL = Level.WARNING;
    public static final String _16_MSG = "the EJB path {0} does not exist";

    public static int _17;
    public static final Level _17_LEVEL = Level.FINE;
    /**
     * {0} is a count: 3 gives "the class path has 3 entries"; _18 holds the text for a single
     * entry.
     */
    public static final String _17_MSG = "the class path has {0} entries";

    public static int _18;
    public static final Level _18_LEVEL = Level.FINE;
    public static final String _18_MSG = "class path entry: {0}";

    public static int _19;
    /**
     * _19 to _21 are SEVERE and have no placeholder, so the text itself carries no detail of the
     * failure.
     */
    public static final Level _19_LEVEL = Level.SEVERE;
    public static final String _19_MSG = "failed to prepare the client application";

    public static int _20;
    public static final Level _20_LEVEL = Level.SEVERE;
    public static final String _20_MSG = "the client application failed";

    public static int _21;
    public static final Level _21_LEVEL = Level.SEVERE;
    public static final String _21_MSG = "failed to clean up after the client application";

    public static int _22;
    public static final Level _22_LEVEL = Level.FINE;
    public static final String _22_MSG = "the Class-Path entry {0} of the manifest is added";

    public static int _23;
    public static final Level _23_LEVEL = Level.WARNING;
    /**
     * Same text and level as _41; only the field name tells the two entries apart here.
     */
    public static final String _23_MSG = "failed to stop the scheduler";

    public static int _24;
    public static final Level _24_LEVEL = Level.FINE;
    public static final String _24_MSG = "the client container is initialized";

    public static int _25;
    public static final Level _25_LEVEL = Level.FINE;
    /**
     * Principal first, then thread: ("admin", "main") gives "principal admin on thread main".
     */
    public static final String _25_MSG = "principal {0} on thread {1}";

    public static int _26;
    public static final Level _26_LEVEL = Level.FINE;
    public static final String _26_MSG = "binding the environment entries under {0}";

    public static int _27;
    public static final Level _27_LEVEL = Level.FINE;
    public static final String _27_MSG = "the environment entries are bound";

    public static int _28;
    public static final Level _28_LEVEL = Level.FINE;
    public static final String _28_MSG = "the references are bound";

    public static int _29;
    public static final Level _29_LEVEL = Level.FINE;
    /**
     * Three arguments in order: ("java:comp/env", "jdbc/ds", "ds1") gives "java:comp/env/jdbc/ds
     * is bound to ds1"; _30 fills the same slots with "is linked to".
     */
    public static final String _29_MSG = "{0}/{1} is bound to {2}";

    public static int _30;
    public static final Level _30_LEVEL = Level.FINE;
    public static final String _30_MSG = "{0}/{1} is linked to {2}";

    public static int _31;
    public static final Level _31_LEVEL = Level.FINE;
    public static final String _31_MSG = "the Main-Class of the client jar's manifest is read";

    /**
     * The numbers go from _31 to _33, so the codes of this class do not form a contiguous run.
     */
    public static int _33;
    public static final Level _33_LEVEL = Level.SEVERE;
    public static final String _33_MSG = "the client archive has no application client descriptor";

    public static int _34;
    public static final Level _34_LEVEL = Level.FINE;
    public static final String _34_MSG = "the web service references of {0} are bound";

    public static int _35;
    public static final Level _35_LEVEL = Level.FINE;
    public static final String _35_MSG = "web service client descriptor: {0}";

    public static int _36;
    public static final Level _36_LEVEL = Level.FINE;
    public static final String _36_MSG = "the main class of the client is {0}";

    public static int _37;
    public static final Level _37_LEVEL = Level.FINE;
    public static final String _37_MSG = "the class loader of the client is {0}";

    public static int _38;
    public static final Level _38_LEVEL = Level.FINE;
    public static final String _38_MSG = "running {0}";

    public static int _39;
    public static final Level _39_LEVEL = Level.FINE;
    public static final String _39_MSG = "invoking the main method of the client";

    public static int _40;
    public static final Level _40_LEVEL = Level.FINE;
    /**
     * Index, then value: (0, "-verbose") gives "argument 0: -verbose".
     */
    public static final String _40_MSG = "argument {0}: {1}";

    public static int _41;
    public static final Level _41_LEVEL = Level.WARNING;
    public static final String _41_MSG = "failed to stop the scheduler";

    public static int _42;
    public static final Level _42_LEVEL = Level.FINE;
    /**
     * Counterpart of the _24 text, marking the end rather than the start of the client container.
     */
    public static final String _42_MSG = "the client container is ended";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_Client.class);
    }
}
