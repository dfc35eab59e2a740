/*
 * Command-line administration tool for the connector pools of a remote engine container. main
 * parses the arguments, looks up the container's EngineContainerController over JNDI and logs the
 * user in through the node's security manager, requiring the dbpooladmin permission. It then
 * either reads commands from standard input in a loop or runs the one command given after the
 * credentials. processCommand checks each command's word count and forwards it to the controller,
 * so main must set the static controller, input and prompt fields before any command runs.
 */
package jeus.connector;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.InitialContext;

import jeus.security.JeusSecurityManager;
import jeus.security.acl.Resource;
import jeus.server.enginecontainer.EngineContainerController;
import jeus.util.JeusVersion;
import jeus.util.CUtility;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;
import jeus.util.Logger;

/**
 * Implemenation of JEUS Connector Pool Controller.
 *
 */
public class ConnectorPoolController {
    /**
     * Set by getController; every remote call in processCommand goes through it.
     */
    private static EngineContainerController controller;
    private static String node;
    /**
     * Standard input reader; getCommandStrings sets it to null at end of input, which
     * processRequest takes as the signal to stop.
     */
    private static BufferedReader input;

    private static String containerConnected;
    /**
     * Printed before the ">" marker; it stays empty during the login prompt and becomes the
     * container lookup name in interactive mode.
     */
    private static String prompt = "";


    /**
     * Read-and-run loop that ends on a lone exit word or at end of input; read errors are logged
     * and the loop carries on.
     */
    private static void processRequest() {
        String[] cmds = null;

        while (true) {
            // Reset each round so that a failed read leaves cmds null and the previous command is
            // not run again.
            cmds = null;
            try {
                // Lines with no tokens, such as blank or all-space lines, just prompt again.
                do {
                    cmds = getCommandStrings();
                } while (cmds.length == 0);

                if (cmds.length == 1 && cmds[0].equals("exit"))
                    return;
            } catch (ConnectorPoolControllerException ex1) {      // Jeus exception and Jeus error
                if (input == null)      // end of input
                    return;
                Logger.directLog(ErrorMsgManager.getLocalizedString(ex1));
                // A failed read that is not end of input also shows the brief help.
                printBriefHelp();
            } catch (Throwable ex2) {     // Jeus warning
                Logger.directLog(ErrorMsgManager.getLocalizedString(ex2));
            }
            if (cmds != null) {
                try {
                    processCommand(cmds);
                } catch (RuntimeException ex3) {     // a missing or non-numeric option value
                    Logger.directLog(14116);
                }
            }
        }
    }


    /**
     * Splits on single spaces only, so repeated spaces give no empty tokens and tabs stay inside
     * tokens: "enable  p1" becomes [enable, p1]. Any failure, end of input included, is wrapped as
     * 14118 with the text read so far.
     */
    private static String[] getCommandStrings() throws ConnectorPoolControllerException {
        String buf = "";
        try {
            System.out.print(prompt + ">");

            if ((buf = input.readLine()) == null) {
                input = null;
                throw new EOFException();
            }
            StringTokenizer st = new StringTokenizer(buf, " ");
            String[] result = new String[st.countTokens()];
            for (int i = 0; i < result.length; i++)
                result[i] = st.nextToken();
            return result;
        } catch (Exception e) {
            throw new ConnectorPoolControllerException(14118, buf, e);
        }
    }


    /**
     * Returns the text before the last underscore, so a_b_c yields a_b. A name without an
     * underscore makes substring throw, which is reported as 14119.
     */
    private static String getNodeName(String name) throws ConnectorPoolControllerException {
        try {
            return name.substring(0, name.lastIndexOf('_'));
        } catch (Throwable ex) {
            throw new ConnectorPoolControllerException(14119, name);
        }
    }


    /**
     * Passes a jeus.jndi.jns.connecttimeout setting of 5 to the naming context and stores the
     * looked-up controller in the static field.
     */
    private static void getController(String engine) throws Exception {
        Hashtable env = new Hashtable();
        env.put("jeus.jndi.jns.connecttimeout", "5");
        InitialContext ctx = new InitialContext(env);
        controller = (EngineContainerController) ctx.lookup(engine);
    }


    /**
     * Shorter usage text shown after a read error; printHelp adds message IDs 14123, 14125, 14127
     * and 14132.
     */
    private static void printBriefHelp() {
        Logger.directLog("=============================================================");
        Logger.directLog(14120);
        Logger.directLog(14121);
        Logger.directLog(14122);
        Logger.directLog(14124);
        Logger.directLog(14126);
        Logger.directLog(14131);
        Logger.directLog("=============================================================");
    }


    private static void printHelp() {
        Logger.directLog("=============================================================");
        Logger.directLog(14120);
        Logger.directLog(14121);
        Logger.directLog(14122);
        Logger.directLog(14123);
        Logger.directLog(14124);
        Logger.directLog(14125);
        Logger.directLog(14126);
        Logger.directLog(14127);
        Logger.directLog(14131);
        Logger.directLog(14132);
        Logger.directLog("=============================================================");
    }


    /****************************
     * main()
     * <p>
     * Arguments
     * [-verbose] ContainerLookupName [NodeName]
     * [-Uuser -Ppassword [command]]
     ****************************/
    public static void main(String[] args) {

        if (args.length == 0) {
            Logger.directLog(14102);
            return;
        }

        if (JeusProperties.JEUS_HOME == null) {
            System.out.println("jeus.home must be set");
            return;
        }

        // initialize Message Table.
        try {
            ErrorMsgManager.init();
        } catch (Throwable t) {
            System.out.println("fail to initailized Error Message Manager");
            t.printStackTrace();
            return;
        }

        try {
            Logger.createLogger("", 0);
            Logger.setLogLevel(0);
        } catch (Throwable ex) {
            System.out.println(ErrorMsgManager.getLocalizedString(14101));
            ex.printStackTrace();
            return;
        }

        int argc = args.length;

        // parse username and password
        String username = "";
        String password = "";
        int up = -1;
        int i;

        // Finds the first -U that is immediately followed by -P anywhere in the arguments. up is
        // the index of -U, or -1 when there is none, and the prefixes are stripped from the
        // values.
        for (i = 0; i < argc - 1; i++) {
            if (args[i].startsWith("-U") && args[i + 1].startsWith("-P")) {
                up = i;
                username = args[i].substring(2);
                password = args[i + 1].substring(2);
                break;
            }
        }

        // parse for verbose
        if (args[0].equals("-verbose")) {
            // -verbose counts only as the first argument. Removing it shifts everything left, so
            // argc and up drop by one; an up of -1 becomes -2, which still means no credentials.
            shift(args, 0);
            argc--;
            up--;
            Logger.setLogLevel(3);
        }

        // Credentials in the first position leave no container name before them.
        if (up == 0) {
            Logger.directLog(14112);
            return;
        }

        // get node name
        int avail = (up > 0) ? up : argc;

        // avail counts the arguments before the credentials. With two or more, args[1] is the node
        // and is shifted out, so "cont node -Ua -Pb info" becomes "cont -Ua -Pb info" with argc 4;
        // up is left as it was, but later code tests only its sign. With exactly one, the node is
        // derived from the container name, and with none it is a usage error.
        if (avail > 1) {
            node = args[1];
            shift(args, 1);
            argc--;
        } else if (avail == 1) {
            try {
                node = getNodeName(args[0]);
            } catch (Throwable t) {
                Logger.directLog(14112, t);
                return;
            }
        } else {
            Logger.directLog(14112);
            return;
        }

        // get controller
        try {
            getController(args[0]);
            containerConnected = args[0];
        } catch (Throwable t) {
            Logger.directLog(14103, args[0], t);
            return;
        }

        // get authentication information
        if (up < 0) {
            // No credentials were given on the command line, so they are asked for interactively:
            // one token for the user name, then the password read through CUtility.getInputBytes.
            try {
                input = new BufferedReader(new FileReader(FileDescriptor.in));
            } catch (Throwable t) {
                Logger.directLog(14104, t);
                return;
            }

            // authentication for the connected container
            Logger.directLog(14105, JeusVersion.getVersion());
            Logger.directLog(14106);
            String[] logins;
            try {
                logins = getCommandStrings();
            } catch (Throwable t) {
                Logger.directLog(14107, t);
                return;
            }
            if (logins.length != 1) {
                Logger.directLog(14108);
                return;
            }

            Logger.directLog(14109);

            System.out.print(">");
            String pass = new String(CUtility.getInputBytes());
            Logger.directLog("");
            username = logins[0];
            password = pass;
        }

        // Log in and authorize for connector pool administration
        try {
            // Installs the node's remote security manager before login, and only users granted the
            // admin/dbpooladmin resource may go on.
            JeusSecurityManager.installRemoteJSM(node);
            JeusSecurityManager.login(username, password);
            if (!JeusSecurityManager.authorize(new Resource(1, "admin", "dbpooladmin"))) {
                Logger.directLog(14110, username);
                return;
            }
        } catch (Throwable e) {
            Logger.directLog(14111, username, e);
            return;
        }

        // Process command
        if (up < 0 || (up > 0 && argc == 3)) {
            // interactive mode
            if (input == null) {
                // Opened here only when the credentials came from the command line and stdin has
                // not been read yet.
                try {
                    input = new BufferedReader(new FileReader(FileDescriptor.in));
                } catch (Throwable t) {
                    Logger.directLog(14104, t);
                    return;
                }
            }

            // Interactive mode runs when no credentials were given, or when they were given and
            // nothing follows them (argc 3: container, -U, -P).
            prompt = args[0];

            processRequest();
        } else {
            try {
                // args[3] is the first word after the container, -U and -P. Word counts are capped
                // per command: help takes 1; enable, disable, shrink and resync take 2; info takes
                // all. So "enable p1 extra" passes only [enable, p1].
                if (args[3].equals("help")) {
                    processCommand(parse(args, (argc - 3) > 1 ? 1 : (argc - 3)));
                    return;
                } else if (args[3].equals("enable") || args[3].equals("disable")
                        || args[3].equals("shrink") || args[3].equals("resync")) {
                    processCommand(parse(args, (argc - 3) > 2 ? 2 : (argc - 3)));
                    return;
                } else if (args[3].equals("info")) {
                    processCommand(parse(args, (argc - 3)));
                    return;
                } else {
                    Logger.directLog(14115, args[3]);
                    return;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // An index error is reported with 14116, the message processCommand uses for a
                // wrong word count.
                Logger.directLog(14116);
                return;
            }
        }
    }

    /**
     * Copies count words starting at index 3, which is the first word after the credentials.
     */
    private static String[] parse(String[] args, int count) throws java.lang.ArrayIndexOutOfBoundsException {
        String[] cmds = new String[count];

        for (int i = 0; i < count; i++) {
            cmds[i] = args[i + 3];
        }

        return cmds;
    }

    /**
     * Removes args[start] by moving later entries left and nulling the last slot; the array keeps
     * its length, so callers adjust argc themselves.
     */
    private static void shift(String[] args, int start) {
        for (int i = start; i < args.length - 1; i++) {
            args[i] = args[i + 1];
        }
        args[args.length - 1] = null;

    }


    /**
     * Dispatches on the first word and checks the word count, raising 14116 when the count is
     * wrong and 14115 for an unknown word. A RemoteException becomes 14114 for info and 14117 for
     * the other commands. Every ConnectorPoolControllerException is logged here, so callers only
     * see unchecked exceptions.
     */
    private static void processCommand(String[] cmds) {
        try {
            if (cmds[0].equals("help")) {
                if (cmds.length == 1) {
                    printHelp();
                    return;
                } else {
                    throw new ConnectorPoolControllerException(14116);
                }
            } else if (cmds[0].equals("info")) {
                CMInfo[] cm;
                if (cmds.length == 1) {
                    try {
                        cm = controller.getCMInfo();
                    } catch (RemoteException e) {
                        throw new ConnectorPoolControllerException(14114);
                    }
                    // For each pool, prints its toString value followed by its max, size, idle,
                    // waiting and working values.
                    for (int i = 0; i < cm.length; i++) {
                        Logger.directLog("=============================================================");
                        Logger.directLog(14137, cm[i].toString());
                        Logger.directLog(14139, cm[i].getMax() + "");
                        Logger.directLog(14140, cm[i].getSize() + "");
                        Logger.directLog(14141, cm[i].getIdle() + "");
                        Logger.directLog(14142, cm[i].isWaiting() + "");
                        Logger.directLog(14143, cm[i].isWorking() + "");
                        Logger.directLog("=============================================================");
                    }
                } else if (cmds.length > 1) {
                    int interval = 0;
                    int count = 0;
                    // "-i" sets the seconds between samples and "-k" the number of samples;
                    // unknown tokens are ignored. A missing or non-numeric value throws an
                    // unchecked exception, which processRequest reports as a syntax error.
                    for (int i = 1; i < cmds.length; i++) {
                        if (cmds[i].equals("-i")) {
                            i++;
                            interval = Integer.parseInt(cmds[i]);
                        } else if (cmds[i].equals("-k")) {
                            i++;
                            count = Integer.parseInt(cmds[i]);
                        }
                    }

                    // Takes count snapshots with interval seconds between them: "info -i 5 -k 3"
                    // prints three reports 5000 ms apart. Without -k, count stays 0 and nothing is
                    // printed.
                    for (int i = 0; i < count; i++) {
                        try {
                            cm = controller.getCMInfo();
                        } catch (RemoteException e) {
                            throw new ConnectorPoolControllerException(14114);
                        }
                        for (int j = 0; j < cm.length; j++) {
                            Logger.directLog("=============================================================");
                            Logger.directLog(14137, cm[j].toString());
                            Logger.directLog(14139, cm[j].getMax() + "");
                            Logger.directLog(14140, cm[j].getSize() + "");
                            Logger.directLog(14141, cm[j].getIdle() + "");
                            Logger.directLog(14142, cm[j].isWaiting() + "");
                            Logger.directLog(14143, cm[j].isWorking() + "");
                            Logger.directLog("=============================================================");
                        }
                        // There is no sleep after the last snapshot.
                        if (i < count - 1) {
                            try {
                                Thread.sleep(interval * 1000);
                            } catch (InterruptedException ignore) {
                            }
                        }
                    }
                } else {
                    throw new ConnectorPoolControllerException(14116);
                }
            } else if (cmds[0].equals("enable")) {
                if (cmds.length == 2) {
                    try {
                        controller.enableCM(cmds[1]);
                    } catch (RemoteException e) {
                        throw new ConnectorPoolControllerException(14117);
                    }
                } else {
                    throw new ConnectorPoolControllerException(14116);
                }
            } else if (cmds[0].equals("disable")) {
                if (cmds.length == 2) {
                    try {
                        controller.disableCM(cmds[1]);
                    } catch (RemoteException e) {
                        throw new ConnectorPoolControllerException(14117);
                    }
                } else {
                    throw new ConnectorPoolControllerException(14116);
                }
            } else if (cmds[0].equals("shrink")) {
                if (cmds.length == 2) {
                    try {
                        controller.shrinkCM(cmds[1]);
                    } catch (RemoteException e) {
                        throw new ConnectorPoolControllerException(14117);
                    }
                } else {
                    throw new ConnectorPoolControllerException(14116);
                }
            } else if (cmds[0].equals("resync")) {
                if (cmds.length == 2) {
                    try {
                        controller.resyncCM(cmds[1]);
                    } catch (RemoteException e) {
                        throw new ConnectorPoolControllerException(14117);
                    }
                } else {
                    throw new ConnectorPoolControllerException(14116);
                }
            } else {
                throw new ConnectorPoolControllerException(14115, cmds[0]);
            }
        } catch (ConnectorPoolControllerException ex1) {      // Jeus exception and Jeus error
            Logger.directLog(ErrorMsgManager.getLocalizedString(ex1));
            return;
        }
    }
}
