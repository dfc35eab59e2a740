/*
 * Interactive console that authenticates an administrator, then adjusts a remote session manager.
 * main checks JEUS_HOME, sets up error messages and the logger, parses the engine name and node
 * from the arguments, looks the SessionManager up through JNDI, and reads a one-word login and a
 * password. After installing the remote security manager for the node, logging in and passing
 * authorization on the admin tmadmin resource, processRequest reads commands from the same stdin
 * reader and forwards integer settings to the manager.
 */
package jeus.server;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.InitialContext;

import jeus.security.JeusSecurityManager;
import jeus.security.acl.Resource;
import jeus.util.JeusVersion;
import jeus.server.session.SessionManager;
import jeus.server.session.SessionServerException;
import jeus.util.CUtility;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;
import jeus.util.Logger;

public class SMController {
    private static SessionManager controller;
    private static String node;
    /**
     * Stdin reader shared by main's login prompt and the command loop; getCommandStrings needs it
     * set first.
     */
    private static BufferedReader input;
    /**
     * Empty during login so the prompt is a bare ">", then the engine name, giving e.g.
     * "node1_session>".
     */
    private static String prompt = "";

    /**
     * Each setter command takes exactly one integer argument. A wrong count or unknown command
     * reports 10222 and brief help; a non-numeric value is logged as 10315. Only "exit", or an
     * end or failure of input, ends the loop.
     */
    private static void processRequest() {
        while (true) {
            String cmds[];
            try {
                cmds = getCommandStrings();
            } catch (SessionServerException ex0) {
                Logger.directLog(10314, ex0);
                return;
            }
            try {

                // A blank line yields no tokens and simply prompts again.
                if (cmds.length == 0)
                    continue;
                else if (cmds[0].equals("help")) {
                    if (cmds.length == 1)
                        printHelp();
                    else
                        throw new SessionServerException(10222);
                } else if (cmds[0].equals("removeTO")) {
                    if (cmds.length == 2)
                        controller.setRemovalTO(Integer.parseInt(cmds[1]));
                    else
                        throw new SessionServerException(10222);
                } else if (cmds[0].equals("passivationTO")) {
                    if (cmds.length == 2)
                        controller.setPassivationTO(Integer.parseInt(cmds[1]));
                    else
                        throw new SessionServerException(10222);
                } else if (cmds[0].equals("backuptrigger")) {
                    if (cmds.length == 2)
                        controller.setBackupTrigger(Integer.parseInt(cmds[1]));
                    else
                        throw new SessionServerException(10222);
                } else if (cmds[0].equals("checkTO")) {
                    if (cmds.length == 2)
                        controller.setCheckTO(Integer.parseInt(cmds[1]));
                    else
                        throw new SessionServerException(10222);
                } else if (cmds[0].equals("info")) {
                    // info and exit ignore extra tokens, unlike help and the setters.
                    Logger.directLog("all sessions : " + controller.getAllSessionsSize());
                    Logger.directLog("active sessions : " + controller.getActiveSessionsSize());
                    Logger.directLog("passivated sessions : " + controller.getPassivateSessionsSize());
                    Logger.directLog("ready : " + controller.isRecovery());
                } else if (cmds[0].equals("exit"))
                    return;
                else
                    throw new SessionServerException(10222);

            } catch (SessionServerException ex1) {
                Logger.directLog(10314, ex1);
                printBriefHelp();
            } catch (Throwable ex2) {
                Logger.directLog(10315, ex2);
            }
        }
    }

    private static String[] getCommandStrings() throws SessionServerException {

        String buf = "";
        try {
            System.out.print(prompt + ">");
            buf = input.readLine();

            // Splits on spaces only, skipping runs, so "removeTO  30" gives two tokens while a tab
            // stays inside a token; at end of input readLine returns null and the tokenizer's
            // NullPointerException is wrapped as 10226.
            StringTokenizer st = new StringTokenizer(buf, " ");
            int count = st.countTokens();
            String[] result = new String[count];

            for (int i = 0; i < count; i++)
                result[i] = st.nextToken();
            return result;
        } catch (Exception e) {
            throw new SessionServerException(10226, buf, e);
        }
    }

    private static String getNodeName(String name) throws SessionServerException {
        try {
            // Returns the text before the last underscore, e.g. "node1_session" gives "node1";
            // with no underscore substring gets -1 and the failure becomes 10227.
            return name.substring(0, name.lastIndexOf('_'));
        } catch (Throwable ex) {
            throw new SessionServerException(10227, name);
        }
    }

    private static void getController(String engine) throws Exception {
        Hashtable env = new Hashtable();
        env.put("jeus.jndi.jns.connecttimeout", "5");

        InitialContext ctx = new InitialContext(env);
        // The lookup name is the text after the last underscore, e.g. "node1_session" looks up
        // "session"; with no underscore the whole name is used, since -1 + 1 is 0.
        String session = engine.substring(engine.lastIndexOf('_') + 1);
        controller = (SessionManager) ctx.lookup(session);
    }

    private static void printBriefHelp() {
        Logger.directLog("=============================================================");
        Logger.directLog(10229);
        Logger.directLog(10230);
        Logger.directLog("=============================================================");
    }

    private static void printHelp() {
        Logger.directLog("=============================================================");
        Logger.directLog(10229);
        Logger.directLog(10230);
        Logger.directLog(10231);
        Logger.directLog("=============================================================");
    }

    /**
     * Accepted argument forms: engine; -verbose engine; engine node; -verbose engine node. Without
     * an explicit node it is taken from the engine name.
     */
    public static void main(String[] args) {
        if (JeusProperties.JEUS_HOME == null) {
            System.out.println("jeus.home must be set");
            return;
        }

        // Error Message Manager
        try {
            ErrorMsgManager.init();
        } catch (Throwable t) {
            System.out.println("fail to initailized Error Message Manager");
            t.printStackTrace();
            return;
        }

        // Logger
        try {
            Logger.createLogger("", 0);
            Logger.setLogLevel(0);
        } catch (Throwable ex) {
            System.out.println(ErrorMsgManager.getLocalizedString(10210));
            ex.printStackTrace();
            return;
        }

        // With no arguments help is printed, then the final else still reports 10211 and exits.
        if (args.length == 0)
            printHelp();

        if (args.length == 1) {
            try {
                node = getNodeName(args[0]);
            } catch (Throwable t) {
                Logger.directLog(10211, t);
                return;
            }
        } else if (args.length == 2) {
            if (args[0].equals("-verbose")) {
                // Moving the engine name into args[0] lets the lookup and prompt below use args[0]
                // in every form.
                args[0] = args[1];
                try {
                    node = getNodeName(args[0]);
                } catch (Throwable t) {
                    Logger.directLog(10211, t);
                    return;
                }
                // Level 3 is set only after the node name parsed, so a bad name is reported at
                // level 0.
                Logger.setLogLevel(3);
            } else {
                // Two arguments without -verbose mean engine then node, and the node is used as
                // given.
                node = args[1];
            }
        } else if (args.length == 3) {
            if (args[0].equals("-verbose")) {
                args[0] = args[1];
                node = args[2];
                Logger.setLogLevel(3);
            } else {
                Logger.directLog(10211);
                return;
            }
        } else {
            Logger.directLog(10211);
            return;
        }

        try {
            getController(args[0]);
        } catch (Throwable t) {
            Logger.directLog(10212, args[0], t);
            return;
        }

        try {
            input = new BufferedReader(new FileReader(FileDescriptor.in));
        } catch (Throwable t) {
            Logger.directLog(10213, t);
            return;
        }
        Logger.directLog(10214, JeusVersion.getVersion());
        Logger.directLog(10215);

        String[] logins;
        try {
            logins = getCommandStrings();
        } catch (Throwable t) {
            Logger.directLog(10216, t);
            return;
        }

        // The login must be a single token: "admin x" or a blank line ends the program with 10217.
        if (logins.length != 1) {
            Logger.directLog(10217);
            return;
        }

        Logger.directLog(10218);
        System.out.print(">");
        // The password is read through CUtility instead of the shared reader and turned into a
        // String with the platform default charset.
        String pass = new String(CUtility.getInputBytes());
        Logger.directLog("");

        try {
            // The remote security manager is installed for the node before login; any failure here
            // ends with 10220, while a login lacking the admin tmadmin permission ends with 10219.
            JeusSecurityManager.installRemoteJSM(node);
            JeusSecurityManager.login(logins[0], pass);
            if (!JeusSecurityManager.authorize(new Resource(1, "admin", "tmadmin"))) {
                Logger.directLog(10219, logins[0]);
                return;
            }
        } catch (Throwable e) {
            Logger.directLog(10220, logins[0], e);
            return;
        }

        // The prompt switches to the engine name only once authorization succeeded.
        prompt = args[0];
        processRequest();
    }
}
