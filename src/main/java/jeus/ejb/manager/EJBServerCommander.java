/*
 * Console command handler for the EJB engine of one container, reached through a MEJBUtility built
 * over JNDI. processCmdArgs must run first: it stores the container name and derives the node
 * names that initializeConnection then uses to build the shared static utility. processRequestOwn
 * dispatches on the first word. Lifecycle and deploy commands are rewritten by makeEjbCmds and
 * handed to inherited handlers. moduleinfo, beanlist and beaninfo query module and bean names over
 * JMX, filter them by a plain or regular-expression pattern, and print each bean's statistics
 * through EJBMBean proxies, optionally repeated on a timer.
 */
package jeus.ejb.manager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.logging.Level;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;
import javax.naming.Context;

import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.EJBMBean;
import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.ejb.EJBEngineMoMBean;
import jeus.util.ConsoleUtil;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.JeusImproperCommanderException;
import jeus.util.JeusRuntimeException;
import jeus.util.StringUtil;
import jeus.util.VirtualDNS;
import jeus.util.message.JeusMessage_EJB;

public class EJBServerCommander extends ConsoleUtil {
    protected static String fs = File.separator;

    protected static BufferedReader input;
    protected static String containerConnected;
    protected static String prompt = "";

    /**
     * Used to stamp each round of the repeated moduleinfo and beaninfo output.
     */
    protected static SimpleDateFormat logformat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    protected static String clsp;

    private static MEJBUtility utility = null;

    static {
        // Picks the path-list separator from the file separator: ':' when the file separator is
        // '/', ';' otherwise.
        if (File.separator.equals("/"))
            clsp = new String(":");
        else
            clsp = new String(";");
    }

    protected void printCommandHelp() {
        if (logger.isLoggable(JeusMessage_EJB.EJB_3_LEVEL))
            logger.log(JeusMessage_EJB.EJB_3_LEVEL, JeusMessage_EJB.EJB_3);
    }

    /**
     * cmds must hold at least the command word; an unknown word raises EJB_21 with that word.
     */
    protected void processRequestOwn(String[] cmds)
            throws Exception {
        // suspend and stop go through the same path, as do resume and start.
        if (cmds[0].equals("suspend") ||
                cmds[0].equals("stop")) {
            String cmds2[] = makeEjbCmds(cmds);
            doStop(cmds2, utility, nodeName);
        } else if (cmds[0].equals("resume") ||
                cmds[0].equals("start")) {
            String cmds2[] = makeEjbCmds(cmds);
            doStart(cmds2, utility, nodeName);
        } else if (cmds[0].equals("reload")) {
            String cmds2[] = makeEjbCmds(cmds);
            doReload(cmds2, utility, nodeName);

        } else if (cmds[0].equals("deploy")) {
            String cmds2[] = makeEjbCmds(cmds);
            deployApp(cmds2, utility, nodeName, false);

        } else if (cmds[0].equals("distribute")) {
            String cmds2[] = makeEjbCmds(cmds);
            deployApp(cmds2, utility, nodeName, true);

        } else if (cmds[0].equals("undeploy")) {
            String cmds2[] = makeEjbCmds(cmds);
            undeployApp(cmds2, utility, nodeName);

        } else if (cmds[0].equals("modulelist") || cmds[0].equals("applist")) {
            String cmds2[] = makeEjbCmds(cmds);
            doAppList(cmds2, utility, nodeName);

        } else if (cmds[0].equals("moduleinfo")) {
            boolean isRegEx = false;
            // The command word is dropped; then any number of leading -r flags set isRegEx, which
            // getMatchedString receives for every later match.
            cmds = ConsoleUtil.removeElements(cmds);
            while (cmds.length > 0 && cmds[0].equals("-r")) {
                cmds = ConsoleUtil.removeElements(cmds);
                isRegEx = true;
            }

            // With no argument left, every module of the connected container is printed, sorted by
            // name.
            if (cmds.length == 0) {
                String[] modules =
                        JMXUtility.getNameStringArray(JMXUtility.queryEJBModules(utility, containerConnected));
                if (modules.length == 0) {
                    throw new JeusImproperCommanderException(JeusMessage_EJB.EJB_42);
                }
                Arrays.sort(modules);
                for (int i = 0; i < modules.length; i++) {
                    String moduleName = modules[i];
                    logger.directLog(new StringBuffer().append("module-name : ").append(moduleName).toString());
                    printStatistics(moduleName, null);
                    logger.directLog("==================================");
                }
                return;
            } else if (cmds.length == 1) {
                String[] modules =
                        JMXUtility.getNameStringArray(JMXUtility.queryEJBModules(utility, containerConnected));

                String moduleName = cmds[0];
                // An empty name skips the filter, so every module is printed.
                if ((moduleName != null) && !moduleName.equals(""))
                    modules = getMatchedString(moduleName, modules, isRegEx);

                if (modules.length == 0) {
                    throw new JeusImproperCommanderException(JeusMessage_EJB.EJB_42);
                }
                Arrays.sort(modules);
                for (int i = 0; i < modules.length; i++) {
                    logger.directLog(new StringBuffer().append("module-name : ").append(modules[i]).toString());
                    printStatistics(modules[i], null);
                    logger.directLog("==================================");
                }
                return;
            } else if (cmds.length == 5 &&
                    cmds[1].equals("-k") &&
                    cmds[3].equals("-i")) {
                int interval = 0;
                int count = 0;
                // The scan starts at index 1 so the module name at index 0 is never taken for a
                // flag.
                for (int i = 1; i < cmds.length; i++) {
                    if (cmds[i].equals("-i")) {
                        i++;
                        interval = Integer.parseInt(cmds[i]);
                    } else if (cmds[i].equals("-k")) {
                        i++;
                        count = Integer.parseInt(cmds[i]);
                    }
                }
                for (int i = 0; i < count; i++) {

                    // Module names are queried again each round, so modules deployed or removed
                    // between rounds show up.
                    String[] modules =
                            JMXUtility.getNameStringArray(JMXUtility.queryEJBModules(utility, containerConnected));

                    // The word all skips filtering and prints every module.
                    if (!cmds[0].equals("all")) {
                        String moduleName = cmds[0];
                        if ((moduleName != null) && !moduleName.equals(""))
                            modules = getMatchedString(moduleName, modules, isRegEx);
                    }

                    if (modules.length == 0) {
                        throw new JeusImproperCommanderException(JeusMessage_EJB.EJB_42);
                    }
                    Arrays.sort(modules);
                    for (int j = 0; j < modules.length; j++) {
                        logger.directLog(new StringBuffer().append("[").append(logformat.format(new Date())).append("]").toString());
                        logger.directLog(new StringBuffer().append("module-name : ").append(modules[j]).toString());
                        printStatistics(modules[j], null);
                        logger.directLog("==================================");
                    }

                    if (i < count - 1) {
                        try {
                            // The interval is in seconds. An interrupt is swallowed, so the next
                            // round simply starts early.
                            Thread.sleep(interval * 1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                return;
            } else {
                throw new JeusImproperCommanderException(JeusMessage_EJB.EJB_14);
            }
        } else if (cmds[0].equals("beanlist")) {
            boolean isRegEx = false;
            cmds = ConsoleUtil.removeElements(cmds);
            while (cmds.length > 0 && cmds[0].equals("-r")) {
                cmds = ConsoleUtil.removeElements(cmds);
                isRegEx = true;
            }
            // The first argument is a module pattern. A bean filter applies only when exactly two
            // arguments remain; with three or more, every bean of each matched module is listed.
            if (cmds.length >= 1) {

                String[] modules =
                        JMXUtility.getNameStringArray(JMXUtility.queryEJBModules(utility, containerConnected));

                modules = getMatchedString(cmds[0], modules, isRegEx);

                if (modules.length == 0) {
                    throw new JeusImproperCommanderException(JeusMessage_EJB.EJB_42);
                }
                Arrays.sort(modules);
                for (int i = 0; i < modules.length; i++) {
                    logger.directLog(new StringBuffer().append("module-name : ").append(modules[i]).toString());

                    String[] beanNames =
                            JMXUtility.getNameStringArray(JMXUtility.queryEJBNames(utility, containerConnected, modules[i], null));

                    if (cmds.length == 2) {
                        String name = cmds[1];
                        if (name != null && !name.equals("")) {
                            beanNames = getMatchedString(name, beanNames, isRegEx);
                            // An empty bean match is reported per module and does not stop the
                            // listing of later modules.
                            if (beanNames.length == 0) {
                                logger.directLog("\tthere is no bean corresponding to the request");
                            }
                        }
                    }

                    for (int k = 0; k < beanNames.length; k++)
                        logger.directLog(new StringBuffer().append("\t").append(beanNames[k]).toString());
                }
                return;
            } else {
                throw new JeusImproperCommanderException(JeusMessage_EJB.EJB_14);
            }

        } else if (cmds[0].equals("beaninfo")) {
            boolean isRegEx = false;
            cmds = ConsoleUtil.removeElements(cmds);
            while (cmds.length > 0 && cmds[0].equals("-r")) {
                cmds = ConsoleUtil.removeElements(cmds);
                isRegEx = true;
            }

            String moduleName = null;
            String beanName = null;
            // One or five arguments mean a bean name alone, optionally followed by a "-k count -i
            // interval" pair. Two or six mean module then bean. For "beaninfo mod1 B -k 2 -i 10",
            // moduleName is mod1, beanName is B, and four flag words remain.
            if (cmds.length == 1 || cmds.length == 5) {
                beanName = cmds[0];
                cmds = ConsoleUtil.removeElements(cmds);
            } else if (cmds.length == 2 || cmds.length == 6) {

                moduleName = cmds[0];
                beanName = cmds[1];
                int[] deleteIndex = {0, 1};
                cmds = ConsoleUtil.removeElements(cmds, deleteIndex);
            } else {
                throw new JeusImproperCommanderException(JeusMessage_EJB.EJB_14);
            }


            // modules stays null when no module was given, which later selects the search across
            // all modules.
            String[] modules = null;
            if (moduleName != null && !moduleName.equals("")) {
                modules =
                        JMXUtility.getNameStringArray(JMXUtility.queryEJBModules(utility, containerConnected));
                modules = getMatchedString(moduleName, modules, isRegEx);
                if (modules.length == 0) {
                    throw new JeusImproperCommanderException(JeusMessage_EJB.EJB_42);
                }
                Arrays.sort(modules);
            }

            if (cmds.length == 0) {
                if (modules != null) {
                    for (int i = 0; i < modules.length; i++) {
                        logger.directLog(new StringBuffer().append("module-name : ").append(modules[i]).toString());
                        String[] beans = JMXUtility.getNameStringArray(JMXUtility.queryEJBNames(utility, containerConnected, modules[i], null));
                        if (beanName != null && !beanName.equals("")) {
                            beans = getMatchedString(beanName, beans, isRegEx);
                            if (beans.length == 0)
                                logger.directLog("\tthere is no bean corresponding to the request");
                        }
                        for (int k = 0; k < beans.length; k++) {
                            printStatistics(modules[i], beans[k]);
                        }
                        logger.directLog("==================================");
                    }
                } else {
                    // With no module given, bean names are gathered across all modules. Duplicates
                    // are removed, so a name found in several modules is printed once, with a null
                    // module.
                    String[] beans =
                            JMXUtility.getNameStringArray(JMXUtility.queryEJBNames(utility, containerConnected, null, null));
                    // An empty bean name prints nothing in this branch.
                    if (beanName != null && !beanName.equals("")) {
                        beans = getMatchedString(beanName, beans, isRegEx);
                        if (beans.length == 0) {
                            throw new JeusImproperCommanderException(JeusMessage_EJB.EJB_43);
                        }
                        beans = StringUtil.removeDuplicateElement(beans);

                        for (int k = 0; k < beans.length; k++) {
                            printStatistics(null, beans[k]);
                        }
                    }
                }
                return;
            } else if (cmds.length == 4) {
                // Unlike moduleinfo, -k and -i may come in either order here. If -k is missing,
                // count stays 0 and nothing is printed.
                int interval = 0;
                int count = 0;
                for (int i = 0; i < cmds.length; i++) {
                    if (cmds[i].equals("-i")) {
                        i++;
                        interval = Integer.parseInt(cmds[i]);
                    } else if (cmds[i].equals("-k")) {
                        i++;
                        count = Integer.parseInt(cmds[i]);
                    }
                }
                for (int i = 0; i < count; i++) {
                    logger.directLog("==================================");
                    logger.directLog(new StringBuffer().append("[").append(logformat.format(new Date())).append("]").toString());
                    if (modules != null) {
                        for (int j = 0; j < modules.length; j++) {
                            logger.directLog(new StringBuffer().append("module-name : ").append(modules[j]).toString());
                            String[] beans = JMXUtility.getNameStringArray(JMXUtility.queryEJBNames(utility, containerConnected, modules[j], null));
                            if (beanName != null && !beanName.equals("")) {
                                beans = getMatchedString(beanName, beans, isRegEx);
                                if (beans.length == 0)
                                    logger.directLog("\tthere is no bean corresponding to the request");
                            }
                            for (int k = 0; k < beans.length; k++) {
                                printStatistics(modules[j], beans[k]);
                            }
                        }
                    } else {
                        String[] beans =
                                JMXUtility.getNameStringArray(JMXUtility.queryEJBNames(utility, containerConnected, null, null));
                        if (beanName != null && !beanName.equals("")) {
                            beans = getMatchedString(beanName, beans, isRegEx);
                            // In the all-modules search, no match is an error, while the
                            // per-module search only prints a notice.
                            if (beans.length == 0) {
                                throw new JeusImproperCommanderException(JeusMessage_EJB.EJB_43);
                            }
                            beans = StringUtil.removeDuplicateElement(beans);

                            for (int k = 0; k < beans.length; k++) {
                                printStatistics(null, beans[k]);
                            }
                        }
                    }

                    logger.directLog("==================================");
                    if (i < count - 1) {
                        try {
                            Thread.sleep(interval * 1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                return;
            } else {
                throw new JeusImproperCommanderException(JeusMessage_EJB.EJB_14);
            }

        } else if (cmds[0].equals("compile")) {
            cmds[0] = containerConnected;
            EJBEngineMoMBean ejbEngine = getEJBEngineMoMBean();
            // The engine MBean runs the compiler with the remaining arguments, and its returned
            // text is printed as is.
            logger.directLog(ejbEngine.ejbCompiler(ConsoleUtil.removeElements(cmds)));
        } else
            throw new JeusImproperCommanderException(JeusMessage_EJB.EJB_21, cmds[0]);
    }

    /**
     * Inserts module type and container flags after the command word. For example, ["stop","app"]
     * becomes ["stop","-mod",EJBModule.J2EE_TYPE,"-con",container,"app"]. A lone command word
     * yields five entries.
     */
    private String[] makeEjbCmds(String[] cmds) {
        String cmds2[] = new String[cmds.length + 4];
        cmds2[0] = cmds[0];
        cmds2[1] = "-mod";
        cmds2[2] = EJBModule.J2EE_TYPE;
        cmds2[3] = "-con";
        cmds2[4] = containerConnected;
        System.arraycopy(cmds, 1, cmds2, 5, cmds.length - 1);
        return cmds2;
    }

    /**
     * Looks up the engine's object name for the connected container, then builds a typed proxy
     * over the shared utility.
     */
    private static EJBEngineMoMBean getEJBEngineMoMBean()
            throws IOException, IllegalJeusSystemNameException {
        ObjectName ejbObjName = JMXUtility.queryEJBEngine(utility, containerConnected);
        return JMXUtility.getProxy(utility, ejbObjName, EJBEngineMoMBean.class, false);
    }

    /**
     * Callers pass null for the module or the bean when the output was not narrowed to one. Each
     * bean's name key is printed, followed by every statistic of its stats object.
     */
    private static void printStatistics(String moduleName, String beanName)
            throws IOException, IllegalJeusSystemNameException {


        EJBMBean[] beans = getEJBEngineMoMBean(moduleName, beanName);
        for (int i = 0; i < beans.length; i++) {
            EJBMBean bean = beans[i];
            logger.directLog(new StringBuffer().append("bean : ").append(bean.getObjectName().getKeyProperty("name")).toString());

            Stats beanStats = bean.getstats();
            Statistic[] statistics = beanStats.getStatistics();

            for (int j = 0; j < statistics.length; j++)
                logger.directLog(statistics[j].toString());
        }
    }

    /**
     * Same name as the engine lookup, but this overload returns proxies for every EJB that the
     * module and bean query matches.
     */
    private static EJBMBean[] getEJBEngineMoMBean(String moduleName, String beanName)
            throws IOException, IllegalJeusSystemNameException {
        return JMXUtility.getProxy(utility,
                JMXUtility.queryEJBs(utility, containerConnected, moduleName, beanName), EJBMBean.class, false);
    }

    protected void printHelp() {
        logger.log(Level.SEVERE, "=============================================================");
        if (logger.isLoggable(JeusMessage_EJB.EJB_13_LEVEL))
            logger.log(JeusMessage_EJB.EJB_13_LEVEL, JeusMessage_EJB.EJB_13);
        logger.log(Level.SEVERE, "=============================================================");
    }

    protected String getPrompt() {
        // The prompt is the name of the connected container.
        return containerConnected;
    }

    protected String getWelcomeMessage() {
        return getMessage(JeusMessage_EJB.EJB_11);
    }

    protected MBeanServerConnection initializeConnection() {
        // ConsoleUtil.nodeName holds the virtual name.
        nodeName = VirtualDNS.getVirtualNameFromServer(realNodeName);

        try {
            Hashtable env = new Hashtable();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
            env.put(Context.URL_PKG_PREFIXES, "jeus.jndi.jns.url");
            //provider url에는 real nodeName을 사용해야함.
            env.put(Context.PROVIDER_URL, realNodeName);
            // Stored in the static field that every query in this class reads, and also returned
            // to the caller.
            utility = MEJBUtility.getMEJBUtility(env);
        } catch (Exception ex) {
            // Any failure while building the utility becomes an unchecked JeusRuntimeException
            // carrying EJB_10.
            throw new JeusRuntimeException(JeusMessage_EJB.EJB_10, ex);
        }
        return utility;
    }

    protected ObjectName getTargetObjectName()
            throws Exception {
        // A container whose name ends in _default uses the node name as its JMXManager key.
        // Otherwise the container name is used, so "c1" gives
        // "JEUS:j2eeType=J2EEServer,name=c1,JMXManager=c1,*", a pattern because of the trailing
        // wildcard.
        String jmxManager = containerConnected;
        if (jmxManager.endsWith("_default")) {
            jmxManager = nodeName;
        }
        String query = new String("JEUS:j2eeType=J2EEServer,name=" + containerConnected + ","
                + "JMXManager" + "=" + jmxManager + "," + "*");

        return new ObjectName(query);
    }

    protected String[] processCmdArgs(String[] cmdargs)
            throws JMXManagerException, IllegalJeusSystemNameException {

        // The first argument is required and names the container; without it, help is printed and
        // EJB_4 is thrown.
        if (cmdargs.length >= 1) {
            containerConnected = cmdargs[0];
            nodeName = StringUtil.getNodeNameFromContainerName(containerConnected);
        } else {
            printCommandHelp();
            throw new JeusRuntimeException(JeusMessage_EJB.EJB_4);
        }

        // The container name is removed, and the remaining arguments are returned for the caller
        // to process.
        cmdargs = ConsoleUtil.removeElements(cmdargs);
        //처음에 지정한 nodeName은 실제 nodeName임.
        realNodeName = VirtualDNS.getRealNodeName(nodeName);
        return cmdargs;
    }

    public static void main(String[] args) {
        EJBServerCommander commander = new EJBServerCommander();
        commander.mainMethod(args);
    }
}
