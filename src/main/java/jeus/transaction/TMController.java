/*
 * Runs a command-line console against one server's transaction manager. processCmdArgs takes the
 * container name from the first argument and derives the node names from it. initializeConnection
 * then builds a JNDI environment pointing at the real node name and stores the resulting
 * MEJBUtility in a static field. The only command, resync, uses that utility to find the
 * container's JTA resource MBean and asks it to resync XA resources of one type, so processCmdArgs
 * must run before the connection and any command.
 */
package jeus.transaction;

import java.util.Hashtable;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.naming.Context;

import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.JTAResourceMBean;
import jeus.util.ConsoleUtil;
import jeus.util.JeusImproperCommanderException;
import jeus.util.StringUtil;
import jeus.util.VirtualDNS;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM;

/**
 * TM management utility class
 */
public final class TMController extends jeus.util.ConsoleUtil {
    private static final transient JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction");

    private String container;
    /**
     * Set by initializeConnection and read by processRequestOwn; it is static, so all instances
     * share it.
     */
    private static MEJBUtility utility;

    protected final String getHostName() {
        return realNodeName;
    }

    protected final void processRequestOwn(String[] cmds) throws Exception {
        if (cmds[0].equals("resync")) {
            JTAResourceMBean jta = JMXUtility.getProxy(utility, JMXUtility.queryJTAResource(utility, container), JTAResourceMBean.class, false);
            // resync takes a resource type and a name, optionally followed by one more argument;
            // any other argument count throws JeusImproperCommanderException.
            if (cmds.length == 3)
                jta.resyncXAResource(getResourceType(cmds[1]), cmds[2]);
            else if (cmds.length == 4) {
                jta.resyncXAResource(getResourceType(cmds[1]), cmds[2], cmds[3]);
            } else {
                throw new JeusImproperCommanderException(JeusMessage_TM.TM_203);
            }
        } else {
            // Every command other than resync is rejected here.
            throw new JeusImproperCommanderException(JeusMessage_TM.TM_204, cmds[0]);
        }
    }

    /**
     * Maps sql, jms and connector to 1, 2 and 3. The match is case-sensitive, so "SQL" throws
     * TMException.
     */
    private static int getResourceType(String type) throws TMException {
        if (type.equals("sql"))
            return 1;
        else if (type.equals("jms"))
            return 2;
        else if (type.equals("connector"))
            return 3;

        throw new TMException(JeusMessage_TM.TM_209, type);
    }

    protected final void printHelp() {

        logger.directLog("=============================================================");
        if (logger.isLoggable(JeusMessage_TM.TM_210_LEVEL))
            logger.log(JeusMessage_TM.TM_210_LEVEL, JeusMessage_TM.TM_210);
        logger.directLog("=============================================================");
    }

    protected final String getPrompt() {
        return container;
    }

    protected final String getWelcomeMessage() {
        return getMessage(JeusMessage_TM.TM_195);
    }

    protected final MBeanServerConnection initializeConnection() throws Exception {

        Hashtable env = new Hashtable();

        // for JNS
        env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
        env.put(Context.URL_PKG_PREFIXES, "jeus.jndi.jns.url");

        // there is a name server with name and port as following.
        env.put(Context.PROVIDER_URL, realNodeName);

        utility = MEJBUtility.getMEJBUtility(env);
        return utility;
    }

    protected final ObjectName getTargetObjectName() throws Exception {

        String jmxManager = container;

        // For a container ending in _default the JMXManager key uses nodeName; otherwise it
        // repeats the container. For container c1 the query is
        // domain:j2eeType=J2EEServer,name=c1,JMXManager=c1,* and the trailing * lets other key
        // properties match.
        if (jmxManager.endsWith("_default"))
            jmxManager = nodeName;

        String query =
                "JEUS"
                        + ':' + "j2eeType" + '=' + "J2EEServer"
                        + ',' + "name" + '=' + container
                        + ',' + "JMXManager" + '=' + jmxManager
                        + ',' + "*";

        return new ObjectName(query);
    }

    protected final void printCommandHelp() {
        if (logger.isLoggable(JeusMessage_TM.TM_192_LEVEL))
            logger.log(JeusMessage_TM.TM_192_LEVEL, JeusMessage_TM.TM_192);
    }

    protected final String[] processCmdArgs(String[] args) throws Exception {
        if (args.length >= 1) {
            try {
                container = args[0];
                nodeName = StringUtil.getNodeNameFromContainerName(container);
                args = removeElements(args);
            } catch (Throwable cnfe) {
                // Any Throwable while reading the container name logs a message and ends the
                // process with status 0.
                if (logger.isLoggable(JeusMessage_TM.TM_202_LEVEL))
                    logger.log(JeusMessage_TM.TM_202_LEVEL, JeusMessage_TM.TM_202);
                System.exit(0);
            }
        } else {
            // With no arguments the usage text is printed and the process exits with status 0
            // before any connection is attempted.
            printCommandHelp();
            System.exit(0);
        }
        realNodeName = VirtualDNS.getRealNodeName(nodeName);
        return args;
    }

    public static void main(String args[]) {
        final TMController controller = new TMController();
        controller.mainMethod(args);
    }
}
