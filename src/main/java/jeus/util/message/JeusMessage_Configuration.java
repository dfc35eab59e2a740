/*
 * Holds the Configuration module's log texts as static field triples and passes the class to
 * ErrorMsgManager.init at the end of class initialization. The numbers are sparse and grouped by
 * hundreds. The 100s concern the configuration lock, and the 300s downloading, reading and writing
 * configuration files. The 400s cover resource changes and the connection pool, and the 700s
 * report elapsed times. The _N codes are non-final and read 0 until the static block has run.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog for the "Configuration" module. Each entry is a triple that shares one number: an int
 * code field assigned by ErrorMsgManager.init, a Level, and a pattern string with {n} placeholders
 * for the values the call passes.
 */
public final class JeusMessage_Configuration extends JeusMessage {
    public static final String moduleName = "Configuration";

    public static int _60;
    public static final Level _60_LEVEL = Level.INFO;
    /**
     * Both placeholders sit inside the brackets around an equals sign: ("a", "b") puts "[a=b]"
     * into the text.
     */
    public static final String _60_MSG = "Current server is not allowed to use web engine. So [{0}={1}] is only reflected on XML file.";

    public static int _100;
    public static final Level _100_LEVEL = Level.FINE;
    /**
     * _100 to _106 each take one argument, the party named in the lock step, except _104, which
     * has none.
     */
    public static final String _100_MSG = "the configuration lock is held by {0}";

    public static int _101;
    public static final Level _101_LEVEL = Level.FINE;
    public static final String _101_MSG = "{0} waits for the configuration lock";

    public static int _102;
    public static final Level _102_LEVEL = Level.FINE;
    public static final String _102_MSG = "{0} takes the configuration lock";

    public static int _104;
    public static final Level _104_LEVEL = Level.FINE;
    public static final String _104_MSG = "the wait for the configuration lock ended";

    public static int _106;
    public static final Level _106_LEVEL = Level.FINE;
    public static final String _106_MSG = "{0} releases the configuration lock";

    public static int _300;
    public static final Level _300_LEVEL = Level.FINE;
    public static final String _300_MSG = "no configuration file changed on the domain admin server";

    public static int _302;
    public static final Level _302_LEVEL = Level.INFO;
    /**
     * Files first, then the server: ("a.xml", "das1") gives "the configuration files a.xml are
     * downloaded from the domain admin server das1".
     */
    public static final String _302_MSG = "the configuration files {0} are downloaded from the domain admin server {1}";

    public static int _304;
    public static final Level _304_LEVEL = Level.WARNING;
    public static final String _304_MSG = "failed to download the configuration files from the domain admin server {0}";

    public static int _306;
    public static final Level _306_LEVEL = Level.SEVERE;
    public static final String _306_MSG = "cannot make the directory of the configuration file {0}";

    public static int _308;
    public static final Level _308_LEVEL = Level.SEVERE;
    public static final String _308_MSG = "cannot rename the pending configuration file {0}";

    public static int _310;
    public static final Level _310_LEVEL = Level.SEVERE;
    public static final String _310_MSG = "failed to write the configuration file {0}";

    public static int _312;
    public static final Level _312_LEVEL = Level.SEVERE;
    /**
     * {0} takes the whole list of allowed types as one value.
     */
    public static final String _312_MSG = "the configuration type must be one of {0}";

    public static int _314;
    public static final Level _314_LEVEL = Level.SEVERE;
    public static final String _314_MSG = "the configuration file {0} is not found";

    public static int _316;
    public static final Level _316_LEVEL = Level.SEVERE;
    public static final String _316_MSG = "failed to read the configuration file {0}";

    public static int _400;
    public static final Level _400_LEVEL = Level.WARNING;
    /**
     * No fixed wording: the subject and the detail both come from the caller, e.g. ("pool1",
     * "timeout") gives "pool1: timeout".
     */
    public static final String _400_MSG = "{0}: {1}";

    public static int _401;
    public static final Level _401_LEVEL = Level.FINE;
    public static final String _401_MSG = "{0} handles the change {1}";

    public static int _403;
    public static final Level _403_LEVEL = Level.FINE;
    public static final String _403_MSG = "{0}: the resource {1} is added";

    public static int _404;
    public static final Level _404_LEVEL = Level.FINE;
    public static final String _404_MSG = "{0}: the resource {1} is removed";

    public static int _413;
    public static final Level _413_LEVEL = Level.INFO;
    /**
     * _413 and _414 take the same one argument and differ in level: INFO when the change is
     * applied, WARNING when it cannot be.
     */
    public static final String _413_MSG = "the change of {0} is applied to the connection pool";

    public static int _414;
    public static final Level _414_LEVEL = Level.WARNING;
    public static final String _414_MSG = "the change of {0} cannot be applied to the connection pool";

    public static int _707;
    public static final Level _707_LEVEL = Level.FINE;
    /**
     * {0} is a duration in milliseconds: 42 gives "the configuration is written in 42 ms"; _708
     * reports a reload the same way.
     */
    public static final String _707_MSG = "the configuration is written in {0} ms";

    public static int _708;
    public static final Level _708_LEVEL = Level.FINE;
    public static final String _708_MSG = "the configuration is reloaded in {0} ms";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_Configuration.class);
    }
}
