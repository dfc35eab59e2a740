/*
 * Catalogs the console messages of the transaction manager administration tool: usage and help
 * text at INFO and argument errors at SEVERE. Codes carry a TM_ prefix rather than the bare
 * numbers of JeusMessage_TM0. They are set by the closing ErrorMsgManager.init call.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Messages of the transaction manager administration consoles (tmadmin and its JSAP-based
 * successor) and of the tm command group of jeusadmin.
 */
public final class JeusMessage_TM extends JeusMessage {
    public static final String moduleName = "TM";

    public static int TM_192;
    public static final Level TM_192_LEVEL = Level.INFO;
    public static final String TM_192_MSG = "Usage : tmadmin [-verbose] <container name> [-U <user> -P <password>] [command]";

    public static int TM_195;
    public static final Level TM_195_LEVEL = Level.INFO;
    public static final String TM_195_MSG = "transaction manager administration";

    public static int TM_202;
    public static final Level TM_202_LEVEL = Level.SEVERE;
    public static final String TM_202_MSG = "invalid container name";

    public static int TM_203;
    public static final Level TM_203_LEVEL = Level.SEVERE;
    /**
     * The resource types listed here, sql, jms and connector, are the same three that TM_209 and
     * TM_210 name, so a change to one of these texts should reach the others.
     */
    public static final String TM_203_MSG = "wrong arguments. Usage : resync <sql|jms|connector> <export name> [<connector module name>]";

    public static int TM_204;
    public static final Level TM_204_LEVEL = Level.SEVERE;
    public static final String TM_204_MSG = "unknown command : {0}";

    public static int TM_209;
    public static final Level TM_209_LEVEL = Level.SEVERE;
    public static final String TM_209_MSG = "unknown resource type : {0}. Use sql, jms or connector.";

    public static int TM_210;
    public static final Level TM_210_LEVEL = Level.INFO;
    /**
     * The \n escapes split the help into three lines: resync, help and exit.
     */
    public static final String TM_210_MSG = "resync <sql|jms|connector> <export name> [<connector module name>] : recover the in-doubt transactions of the resource\nhelp : show this help\nexit : exit tmadmin";

    static {
        // last, so that every _LEVEL field is set when init reads them
        ErrorMsgManager.init(JeusMessage_TM.class);
    }
}
