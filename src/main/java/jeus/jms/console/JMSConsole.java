/*
 * Provides an interactive command-line administration tool that inspects and changes a JMS engine
 * through remote JMX MBean proxies. Command-line parsing stores the container name in a static
 * field, and the connection setup then uses it to build a JNDI environment and obtain the shared
 * MEJBUtility connection. processRequestOwn dispatches each typed command to a process_* method.
 * Those methods look up MBeans by type and name, wrap them in typed proxies and print attributes
 * through the inherited logger. Listing output goes through a small set of show* helpers that nest
 * from client entries down to connections, sessions and consumers. Proxy interface classes are
 * resolved lazily into static fields and reused across commands.
 */
package jeus.jms.console;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.jms.JMSException;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectName;
import javax.naming.Context;

import jeus.jms.common.message.MessageInfo;
import jeus.jms.server.mbean.JMSClientResourceMBean;
import jeus.jms.server.mbean.JMSConnectionFactoryResourceMBean;
import jeus.jms.server.mbean.JMSConnectionResourceMBean;
import jeus.jms.server.mbean.JMSConsumerResourceMBean;
import jeus.jms.server.mbean.JMSDestinationResourceMBean;
import jeus.jms.server.mbean.JMSDurableSubscriberResourceMBean;
import jeus.jms.server.mbean.JMSQueueDestinationResourceMBean;
import jeus.jms.server.mbean.JMSResourceMBean;
import jeus.jms.server.mbean.JMSServerResourceMBean;
import jeus.jms.server.mbean.JMSSessionResourceMBean;
import jeus.jms.server.mbean.JMSTopicDestinationResourceMBean;
import jeus.jms.server.mbean.stats.JMSClientStatsImpl;
import jeus.jms.server.mbean.stats.JMSConnectionStatsImpl;
import jeus.jms.server.mbean.stats.JMSConsumerStatsImpl;
import jeus.jms.server.mbean.stats.JMSSessionStatsImpl;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.server.manager.JeusCommanderException;
import jeus.util.ConsoleUtil;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.JeusRuntimeException;
import jeus.util.StringUtil;
import jeus.util.VirtualDNS;

/**
 * Console commander for a single container; the static container and utility fields are shared by
 * every command handler, so processCmdArgs and initializeConnection must run before any process_*
 * method.
 */
public class JMSConsole extends ConsoleUtil {
    /**
     * Formats message creation times for showMessageInfo, for example 2024.01.31 13:05:09 for a
     * value of createdTime.
     */
    private static SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    /**
     * Container name taken from the first command-line argument; it is used as the prompt, as the
     * JMX query scope and, through its node name, as the JNDI provider URL.
     */
    private static String container;

    /**
     * Remote MBean connection created once in initializeConnection and passed to every lookup and
     * proxy call.
     */
    private static MEJBUtility utility;

    /**
     * Node name derived lazily from container by getHostName and then cached.
     */
    private String hostName;

    /**
     * Cached JMS engine MBean name, built once from the host name.
     */
    private String engineName;

    /**
     * Number of blank lines that cls prints when no count or an unparsable count is given.
     */
    private static int DEFAULT_CLS_LINE = 50;

    /**
     * leftBrace and rightBrace wrap section titles, so a title of Factory prints as
     * ====<<Factory>>====.
     */
    private final String leftBrace = "====<<";

    private final String rightBrace = ">>====";

    /**
     * Destination ObjectNames from the most recent JMSResource read; process_destall and
     * showJMSResource fill it just before showDestination(boolean) prints it.
     */
    private List destNames;

    /**
     * Entry point: with no arguments it prints the expected usage and exits with status 1,
     * otherwise it hands all arguments to the inherited mainMethod.
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("jmsadmin <container-name>");
            System.exit(1);
        }

        System.out.println("\nWelcome to JEUS JMS Admin Tool!");
        System.out.println("Type 'help' to print help messages or 'exit' to leave\n");

        JMSConsole commander = new JMSConsole();
        commander.mainMethod(args);
    }

    /**
     * Derives the host name from container on first call and returns the cached value afterwards,
     * so container must already be set.
     */
    protected String getHostName() throws IllegalJeusSystemNameException {
        if (hostName == null) {
            hostName = StringUtil.getNodeNameFromContainerName(container);
        }
        return hostName;
    }

    /**
     * Appends _jms_engine1 to the host name; if the host name is node1 the engine name becomes
     * node1_jms_engine1, which is the name every JMSResource lookup searches for.
     */
    protected String getEngineName() throws IllegalJeusSystemNameException {
        if (engineName == null) {
            engineName = getHostName() + "_jms_engine1";
        }
        return engineName;
    }

    /**
     * Dispatches on the first token with a case-insensitive exact match, so DESTALL and destall
     * both reach process_destall. Unknown commands are reported, and a blank line is logged after
     * every command, valid or not.
     */
    protected void processRequestOwn(String[] cmds) throws Exception {
        if (cmds[0].equalsIgnoreCase("server")) {
            process_server(cmds);
        } else if (cmds[0].equalsIgnoreCase("destall")) {
            process_destall(cmds);
        } else if (cmds[0].equalsIgnoreCase("dest")) {
            process_dest(cmds);
        } else if (cmds[0].equalsIgnoreCase("cls")) {
            process_cls(cmds);
        } else if (cmds[0].equalsIgnoreCase("confall")) {
            process_confall(cmds);
        } else if (cmds[0].equalsIgnoreCase("conf")) {
            process_conf(cmds);
        } else if (cmds[0].equalsIgnoreCase("entryall")) {
            process_entryall(cmds);
        } else if (cmds[0].equalsIgnoreCase("entry")) {
            process_entry(cmds);
        } else if (cmds[0].equalsIgnoreCase("durableall")) {
            process_durableall(cmds);
        } else if (cmds[0].equalsIgnoreCase("durable")) {
            process_durable(cmds);
        } else if (cmds[0].equalsIgnoreCase("dump")) {
            process_dump(cmds);
        } else {
            logger.directLog("Invalid Command: " + cmds[0]);
        }

        logger.directLog("\n");
    }

    /**
     * Prints the launch syntax at INFO level, covering the optional verbose flag and credentials.
     */
    protected void printCommandHelp() {
        logger.log(Level.INFO, "jmsadmin [-verbose] <Container Name> [-U<UserName> -P<Password>]");
    }

    /**
     * Prints the command summary; the dest, conf, entry and durable handlers print their own
     * detailed usage when their arguments match no case.
     */
    protected void printHelp() {
        logger.directLog("The commands:");
        logger.directLog("    server      prints information about server connected");
        logger.directLog("    destall     lists all destinations");
        logger.directLog("    dest        prints information about a specific destination "
                         + "\n\t\tor create/remove destination or message(s) in destination");
        logger.directLog("    cls         clears the screen, and leaves only a prompt");
        logger.directLog("    confall     lists all connection factory names");
        logger.directLog("    conf        prints information about a specific connection factory"
                         + "\n\t\tor creates connection factory");
        logger.directLog("    entryall    lists all entries");
        logger.directLog("    entry       prints information about specific entry");
        logger.directLog("    durableall  lists all durable subscriptions");
        logger.directLog("    durable     prints information about a specific durable subscription");
        logger.directLog("    help        prints list of all commands");
        logger.directLog("    exit        exists JMSConsole tool");
        logger.directLog("\n");
    }

    /**
     * Uses the container name as the prompt text, so it reflects whatever processCmdArgs stored.
     */
    protected String getPrompt() {
        return container;
    }

    protected String getWelcomeMessage() {
        return "JMS Engine Administration";
    }

    /**
     * Builds a JNDI environment with the JEUS context factory and URL package prefix, using the
     * container's node name as provider URL. Any failure, including a lookup error, is rethrown as
     * JeusRuntimeException with the cause kept. The MEJBUtility is stored in the static utility
     * field before it is returned, so later commands reuse it.
     */
    protected MBeanServerConnection initializeConnection() throws Exception {
        try {
            Hashtable env = new Hashtable();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
            env.put(Context.URL_PKG_PREFIXES, "jeus.jndi.jns.url");
            env.put(Context.PROVIDER_URL, StringUtil.getNodeNameFromContainerName(container));
            utility = MEJBUtility.getMEJBUtility(env);
        } catch (Exception ex) {
            throw new JeusRuntimeException("fail to get remote JMX connector", ex);
        }
        return utility;
    }

    /**
     * Builds a pattern ObjectName; the trailing ,* lets it match the J2EEServer MBean for this
     * container whatever other key properties it carries.
     */
    protected ObjectName getTargetObjectName() throws Exception {
        String query = new String("JEUS:j2eeType=J2EEServer,name=" + container + ",*");

        return new ObjectName(query);
    }

    /**
     * Requires at least one argument, the container name, and derives the node name and real node
     * name from it before anything else runs. The value returned is the result of
     * ConsoleUtil.removeElements on the original arguments. With no arguments it throws
     * JeusRuntimeException instead of returning.
     */
    protected String[] processCmdArgs(String[] args) throws Exception {
        if (args.length >= 1) {
            // read container name from command line
            container = args[0];
            // nodeName and realNodeName are inherited fields; they are set here so they match the
            // container given on the command line.
            nodeName = StringUtil.getNodeNameFromContainerName(container);
            realNodeName = VirtualDNS.getRealNodeName(nodeName);

            return ConsoleUtil.removeElements(args);
        } else {
            throw new JeusRuntimeException("jmsadmin <nodeName>_<containerName>");
        }
    }

    /**
     * Takes no arguments; for each JMSResource MBean named after the engine it prints the full
     * resource summary through showJMSResource.
     */
    private void process_server(String[] cmds) throws Exception {
        if (cmds.length != 1) {
            directLogWithSpace("Illegal command: No argument expected");
            return;
        }

        ObjectName[] jmsResources = JMXUtility.findJ2eeMBean(utility, container, "JMSResource",
                                                             getEngineName());
        // A null lookup result means no matching resource; the message is printed and nothing else
        // runs.
        if (jmsResources == null) {
            directLogWithSpace("No jms resource was found with the name of " + getEngineName());
            return;
        }
        for (int i = 0; i < jmsResources.length; i++) {
            ObjectName name = jmsResources[i];
            // The conditional resolves the JMSResourceMBean interface only on first use and reuses
            // the cached Class afterwards; the same pattern is used for every proxy in this class.
            JMSResourceMBean jmsMbean = (JMSResourceMBean) JMXUtility.getProxy(utility, name,
                                                                               resourceMBeanClass == null ? (resourceMBeanClass = loadClass("jeus.jms.server.mbean.JMSResourceMBean")) : resourceMBeanClass,
                                                                               false);
            showJMSResource(jmsMbean);
        }
    }

    /**
     * Takes no arguments; lists destination names for each engine resource without a section
     * title.
     */
    private void process_destall(String[] cmds) throws Exception {
        if (cmds.length != 1) {
            directLogWithSpace("Illegal command: No argument expected");
            return;
        }
        ObjectName[] jmsResources = JMXUtility.findJ2eeMBean(utility, container, "JMSResource",
                                                             getEngineName());
        if (jmsResources == null) {
            logger.directLog("No jms resource found with the name of " + getEngineName());
            return;
        }
        for (int i = 0; i < jmsResources.length; i++) {
            ObjectName name = jmsResources[i];
            JMSResourceMBean jmsMbean = (JMSResourceMBean) JMXUtility.getProxy(utility, name,
                                                                               resourceMBeanClass == null ? (resourceMBeanClass = loadClass("jeus.jms.server.mbean.JMSResourceMBean")) : resourceMBeanClass,
                                                                               false);
            // Overwrites the shared destNames field before showDestination(false) reads it, so the
            // two lines must stay in this order.
            destNames = jmsMbean.getJMSDestinationResourceNames();
            showDestination(false);
        }
    }

    /**
     * Documents the seven dest forms; the case numbers shown match the _case values set in
     * process_dest.
     */
    private void print_dest_usage() {
        logger.directLog("Usage:");
        directLogWithSpace("case1: dest destName\n\t<to print all destinations of which name includes destName>");
        directLogWithSpace("case2: dest -m destName\n\t<to print all messages which exist in the destination>");
        directLogWithSpace("case3: dest -m destName selector\n\t<to print messages of which name "
                           + "include selector and which exists in destination of case2>");
        directLogWithSpace("case4: dest -r destName msgID\n\t<to remove the message with the msgID>");
        directLogWithSpace("case5: dest -c -q destName exportName\n\t<to create a destination of "
                           + "queue by a destName and a exportName>");
        directLogWithSpace("case6: dest -c -t destName exportName\n\t<to create a destination of "
                           + "topic by a destName and a exportName>");
        directLogWithSpace("case7: dest -r destName\n\t<to remove all destinations "
                           + "which name include destName>");
    }

    /**
     * Classifies the tokens into one of seven cases by count and flags; the tests run top to
     * bottom and the first match wins. For example dest -m Q1 has three tokens and becomes case 2,
     * dest -r Q1 also has three tokens but fails the -m tests and becomes case 7, and dest -m
     * alone has two tokens and becomes case 1 with -m as the destination name.
     */
    private void process_dest(String[] cmds) throws Exception {
        int _case = -1;
        String _destName = null;
        String _selector = null;
        String _msgID = null;

        if (cmds.length == 2) {
            _case = 1;

            _destName = cmds[1];
        } else if (cmds.length == 3 && cmds[1].equalsIgnoreCase("-m")) {
            _case = 2;

            _destName = cmds[2];
        } else if (cmds.length > 3 && cmds[1].equalsIgnoreCase("-m")) {
            _case = 3;

            _destName = cmds[2];
            // With four or more tokens after -m, everything from index 3 on is passed to
            // StringUtil.getLastString to build the selector, so a selector may contain spaces.
            _selector = StringUtil.getLastString(cmds, 3, -1);
        } else if (cmds.length == 4 && cmds[1].equalsIgnoreCase("-r")) {
            _case = 4;

            _destName = cmds[2];
            _msgID = cmds[3];
        } else if (cmds.length == 5 && cmds[1].equalsIgnoreCase("-c") && cmds[2].equalsIgnoreCase("-q")) {
            _case = 5;
        } else if (cmds.length == 5 && cmds[1].equalsIgnoreCase("-c") && cmds[2].equalsIgnoreCase("-t")) {
            _case = 6;
        } else if (cmds.length == 3 && cmds[1].equalsIgnoreCase("-r")) {
            _case = 7;
        }

        if (_case == -1) {
            print_dest_usage();
            return;
        }

        // Creation and whole-destination removal are delegated to create_dest, which reads
        // destination names directly from cmds instead of the parsed fields.
        if (_case == 5 || _case == 6 || _case == 7) {
            create_dest(cmds, _case);
            return;
        }

        // This local array shadows the destNames field; it holds the destinations whose Name
        // attribute matches the argument.
        ObjectName[] destNames = JMXUtility.queryJeusMBean(utility, container, "JMSDestinationResource", "Name",
                                                           _destName);
        ShowDestination(destNames, _case, _selector, _msgID);
    }

    /**
     * Proxies each matching destination and either prints it, prints it with messages (cases 2 and
     * 3) or, for case 4, removes one message. A null array returns without output.
     */
    private void ShowDestination(ObjectName[] destNames, int _case, String _selector, String _msgID) throws JMSException {
        if (destNames == null)
            return;

        for (int i = 0; i < destNames.length; i++) {
            ObjectName d = destNames[i];
            // One proxy implements both the queue and topic interfaces, so it can be cast to
            // either; which one is actually used is decided later by isQueue().
            JMSDestinationResourceMBean mbean = (JMSDestinationResourceMBean) newProxyInstance(utility, d,
                                                                                               queueDestinationMBeanClass == null ? (queueDestinationMBeanClass = loadClass("jeus.jms.server.mbean.JMSQueueDestinationResourceMBean")) : queueDestinationMBeanClass,
                                                                                               topicDestinationMBeanClass == null ? (topicDestinationMBeanClass = loadClass("jeus.jms.server.mbean.JMSTopicDestinationResourceMBean")) : topicDestinationMBeanClass,
                                                                                               false);

            if (_case == 2 || _case == 3) {
                showDestination(mbean, true, _selector);
            } else {
                // Message removal only happens on queues; for a topic in case 4 the destination
                // summary is printed instead.
                if (_case == 4 && mbean.isQueue()) {
                    JMSQueueDestinationResourceMBean queue = (JMSQueueDestinationResourceMBean) mbean;
                    queue.remove(_msgID);
                } else {
                    showDestination(mbean, false, null);
                }
            }
            // Blank separator line between destinations.
            logger.directLog("");
        }
    }

    /**
     * Creates an MBean proxy implementing both given interfaces, and optionally NotificationEmitter.
     */
    public static Object newProxyInstance(MBeanServerConnection connection, ObjectName objectName, Class firstInterface,
                                          Class secondInterface, boolean includeNotificationEmitter) {
        // The invocation handler forwards every interface method call on the proxy to the given
        // connection and object name as an MBean attribute access or operation.
        MBeanServerInvocationHandler handler = new MBeanServerInvocationHandler(connection, objectName);
        Class[] interfaces;

        // NotificationEmitter is added as a third interface only on request, and its Class is
        // cached in notificationEmitterClass after the first load.
        if (includeNotificationEmitter)
            interfaces = new Class[] {firstInterface, secondInterface, notificationEmitterClass == null ? (notificationEmitterClass = loadClass("javax.management.NotificationEmitter")) : notificationEmitterClass};
        else
            interfaces = new Class[] {firstInterface, secondInterface};
        // The class loader of the first interface must be able to see every listed interface,
        // otherwise Proxy.newProxyInstance fails.
        return Proxy.newProxyInstance(firstInterface.getClassLoader(), interfaces, handler);
    }

    /**
     * Applies a create or remove to each engine resource: case 5 adds a queue and case 6 a topic,
     * both named cmds[3] with export name cmds[4], and case 7 removes the destination named
     * cmds[2]. For example dest -c -q Q1 q1Export calls addQueueDestination with Q1 and q1Export.
     */
    private void create_dest(String[] cmds, int aCase) throws Exception {
        ObjectName[] jmsResources = JMXUtility.findJ2eeMBean(utility, container, "JMSResource",
                                                             getEngineName());
        if (jmsResources == null) {
            logger.directLog("No jms resource found with the name of " + getEngineName());
            return;
        }
        for (int i = 0; i < jmsResources.length; i++) {
            ObjectName name = jmsResources[i];
            JMSResourceMBean jmsMbean = (JMSResourceMBean) JMXUtility.getProxy(utility, name,
                                                                               resourceMBeanClass == null ? (resourceMBeanClass = loadClass("jeus.jms.server.mbean.JMSResourceMBean")) : resourceMBeanClass,
                                                                               false);
            if (aCase == 5) {
                jmsMbean.addQueueDestination(cmds[3], cmds[4]);
            } else if (aCase == 6) {
                jmsMbean.addTopicDestination(cmds[3], cmds[4]);
            } else if (aCase == 7) {
                jmsMbean.removeDestination(cmds[2]);
            }
        }
    }

    /**
     * Routes by the isQueue attribute to the queue or topic printer, which cast the same proxy to
     * the matching interface.
     */
    public void showDestination(JMSDestinationResourceMBean mbean, boolean showMessageInfo, String selector)
        throws JMSException {
        if (mbean.isQueue()) {
            showQueueDest((JMSQueueDestinationResourceMBean) mbean, showMessageInfo, selector);
        } else {
            showTopicDest((JMSTopicDestinationResourceMBean) mbean, showMessageInfo, selector);
        }
    }

    /**
     * Prints the common destination fields, then the remaining message count, then, when
     * requested, the messages that match selector (null when no selector was given).
     */
    private void showQueueDest(JMSQueueDestinationResourceMBean qMbean, boolean showMessageInfo, String selector)
        throws JMSException {
        directLogWithSpace("Type: Queue");

        showDest(qMbean);

        directLogWithSpace("Remaining messages count:" + qMbean.getRemainingMessages());
        if (showMessageInfo)
            showMessageInfo(qMbean.getMessageInfo(selector));
    }

    /**
     * Topics keep messages per durable subscription, so besides the common fields this prints each
     * durable subscriber, passing the message flag and selector down to showDurableSubscriber.
     */
    private void showTopicDest(JMSTopicDestinationResourceMBean qMbean, boolean showMessageInfo, String selector)
        throws JMSException {
        directLogWithSpace("Type: Topic");

        showDest(qMbean);

        List durables = qMbean.getJMSDurableSubscriberResourceNames();
        directLogWithSpace("Durable Subscriber count:" + durables.size());

        Iterator it = durables.iterator();
        while (it.hasNext()) {
            ObjectName durable = (ObjectName) it.next();
            // Each entry of the subscriber list is cast to ObjectName and wrapped in its own proxy
            // before printing.
            JMSDurableSubscriberResourceMBean durMbean = (JMSDurableSubscriberResourceMBean) JMXUtility.getProxy(utility,
                                                                                                                 durable,
                                                                                                                 durableSubscriberMBeanClass == null ? (durableSubscriberMBeanClass = loadClass("jeus.jms.server.mbean.JMSDurableSubscriberResourceMBean")) : durableSubscriberMBeanClass,
                                                                                                                 false);
            showDurableSubscriber(durMbean, showMessageInfo, selector);

        }
    }

    /**
     * Prints name, export name and the consumer list; index is pre-incremented, so the first
     * consumer is labelled [1] and a list of three ends at [3].
     */
    public void showDest(JMSDestinationResourceMBean destMbean) {
        directLogWithSpace("Destination name:" + destMbean.getName());
        directLogWithSpace("Export name:" + destMbean.getExportName());

        List consumers = destMbean.getJMSConsumerResourceNames();
        directLogWithSpace("Consumers count:" + consumers.size());

        int index = 0;
        Iterator it = consumers.iterator();
        while (it.hasNext()) {
            Object consumer = it.next();
            logger.directLog("  [" + (++index) + "] th :" + consumer);
        }
    }

    /**
     * Prints the subscription's name, client ID, selector and backlog; messages are fetched only
     * when showMessageInfo is true, filtered by the given selector.
     */
    public void showDurableSubscriber(JMSDurableSubscriberResourceMBean durableMbean, boolean showMessageInfo,
                                      String selector) throws JMSException {
        directLogWithSpace("Durable Subsciption:");
        directLogWithSpace("Durable Name:" + durableMbean.getDurableName());
        directLogWithSpace("ClientID:" + durableMbean.getClientID());
        directLogWithSpace("Selector:" + durableMbean.getSelector());
        directLogWithSpace("Remaining messages count:" + durableMbean.getRemainingMessages());

        if (showMessageInfo) {
            List messageInfos = durableMbean.getMessageInfo(selector);
            showMessageInfo(messageInfos);
        }
    }

    /**
     * Prints four fields per MessageInfo; createdTime is read as milliseconds since the epoch and
     * formatted with df. An empty list prints only the heading.
     */
    public void showMessageInfo(List messageInfos) {
        directLogWithSpace("\ttMessage:");
        for (int i = 0; i < messageInfos.size(); i++) {
            MessageInfo info = (MessageInfo) messageInfos.get(i);
            directLogWithSpace("\tMessage ID:" + info.messageID);
            directLogWithSpace("\tMessage Type:" + info.getMessageType());
            directLogWithSpace("\tDelivered:" + info.delivered);
            directLogWithSpace("\tCreate time:" + df.format(new Date(info.createdTime)));
        }
    }

    /**
     * Pads the screen with blank lines: cls prints 50 lines, cls 10 prints 10, and more than one
     * argument throws JeusCommanderException.
     */
    private void process_cls(String[] cmds) throws Exception {
        int _case = -1;
        int lineNumber = DEFAULT_CLS_LINE;

        if (cmds.length == 1)
            _case = 1;
        else if (cmds.length == 2) {
            _case = 2;

            try {
                // If the count does not parse, an empty line is logged and lineNumber keeps its
                // default of 50, so cls abc still clears with 50 lines.
                lineNumber = Integer.valueOf(cmds[1]).intValue();
            } catch (NumberFormatException e) {
                logger.directLog("");
            }
        }

        if (_case == -1)
            throw new JeusCommanderException("wrong 'cls' command");

        // A zero or negative count skips the loop and logs an empty string.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lineNumber; i++)
            sb.append("\n");

        logger.directLog(sb.toString());
    }

    /**
     * Prints a full summary in a fixed order: memory sizes, destinations with a title, connection
     * factories with a title, then client entries, which come from separate JMSServerResource
     * MBeans.
     */
    public void showJMSResource(JMSResourceMBean jmsMbean) throws Exception {
        logger.directLog(leftBrace + "Memory Info" + rightBrace);
        directLogWithSpace("Total size : " + jmsMbean.getTotalMemory());
        directLogWithSpace("Free size : " + jmsMbean.getFreeMemory());
        // Refreshes the shared destNames field so showDestination(true) prints this resource's
        // destinations.
        destNames = jmsMbean.getJMSDestinationResourceNames();
        showDestination(true);

        List _confAll = jmsMbean.getJMSConnectionFactoryResourceNames();
        showConnectionFactory(_confAll, true);

        showAllEntries();
    }

    /**
     * Prints each name in destNames; a null or empty list prints a single notice, and the title
     * appears only when showInfo is true.
     */
    private void showDestination(boolean showInfo) {
        if (destNames == null || destNames.isEmpty()) {
            directLogWithSpace("There is no destination");
        } else {
            if (showInfo) {
                logger.directLog(leftBrace + "Destination" + rightBrace);
            }
            for (int i = 0; i < destNames.size(); i++) {
                // Errors for one entry are caught and ignored so the remaining names still print.
                try {
                    ObjectName name = (ObjectName) destNames.get(i);
                    directLogWithSpace(JMXUtility.getNameValue(name));
                } catch (Exception e) {
                }
                ;
            }
        }
    }

    /**
     * Each string is parsed as an ObjectName and only its name value is printed; entries that fail
     * to parse or print are skipped, and a null or empty array prints nothing.
     */
    private void showEntryInformation(String[] _entryAll) {
        if (_entryAll == null || _entryAll.length == 0) {
            return;
        } else {
            for (int i = 0; i < _entryAll.length; i++) {
                String s = _entryAll[i];
                try {
                    ObjectName name = new ObjectName(s);
                    directLogWithSpace(JMXUtility.getNameValue(name));
                } catch (Exception e) {
                }
                ;
            }
        }
    }

    /**
     * Prints factory names, with the Factory title in both the empty and non-empty branches when
     * showTitle is set; entries that fail are skipped like destinations.
     */
    private void showConnectionFactory(List _confAll, boolean showTitle) {
        if (_confAll == null || _confAll.size() == 0) {
            if (showTitle) {
                logger.directLog(leftBrace + "Factory" + rightBrace);
            }
            directLogWithSpace("There is no connection factory");
        } else {
            if (showTitle) {
                logger.directLog(leftBrace + "Factory" + rightBrace);
            }
            for (int i = 0; i < _confAll.size(); i++) {
                try {
                    ObjectName name = (ObjectName) _confAll.get(i);
                    directLogWithSpace(JMXUtility.getNameValue(name));
                } catch (Exception e) {
                }
                ;
            }
        }
    }

    /**
     * Takes no arguments; lists connection factory names for every engine resource without a
     * title.
     */
    private void process_confall(String[] cmds) throws Exception {
        if (cmds.length != 1) {
            directLogWithSpace("Illegal command: No argument expected");
            return;
        }
        ObjectName[] jmsResources = JMXUtility.findJ2eeMBean(utility, container, "JMSResource",
                                                             getEngineName());
        if (jmsResources == null) {
            logger.directLog("No jms resource found with the name of " + getEngineName());
            return;
        }
        for (int i = 0; i < jmsResources.length; i++) {
            ObjectName name = jmsResources[i];
            JMSResourceMBean jmsMbean = (JMSResourceMBean) JMXUtility.getProxy(utility, name,
                                                                               resourceMBeanClass == null ? (resourceMBeanClass = loadClass("jeus.jms.server.mbean.JMSResourceMBean")) : resourceMBeanClass,
                                                                               false);
            showConnectionFactory(jmsMbean.getJMSConnectionFactoryResourceNames(), false);
        }
    }

    /**
     * Documents the conf forms; the case numbers shown match the _case values set in process_conf.
     */
    private void print_conf_usage() {
        logger.directLog("Usage:");
        directLogWithSpace("case1: conf confName\n\t<to print all connection factories of which name include confName>");
        directLogWithSpace("case2: conf -c -q confName exportName maxThread\n\t<to a create "
                           + "connection factory of queue type with a exportName and a maxThread>");
        directLogWithSpace("case3: conf -c -t confName exportName maxThread\n\t<to a create "
                           + "connection factory of topic type with a exportName and a maxThread>");
        directLogWithSpace("case4: conf -c -t confName exportName maxThread clientID\n\t<to a create "
                           + "connection factory of topic type with a exportName, a maxThread, and a clientID>");
        directLogWithSpace("case5: conf -r confName\n\t<to remove a connection factory of which name is confName>");
    }

    /**
     * Classifies conf arguments by token count first; for example conf -c -t TCF tcfExport 5 has
     * six tokens and becomes case 3, and one more token for the client ID makes it case 4. Any
     * two-token form, including conf -r, is case 1 because that test runs first.
     */
    private void process_conf(String[] cmds) throws Exception {
        int _case = -1;
        String _confName = null;

        if (cmds.length == 2)
            _case = 1;
        else if (cmds.length == 6 && cmds[1].equalsIgnoreCase("-c") && cmds[2].equalsIgnoreCase("-q"))
            _case = 2;
        else if (cmds.length == 6 && cmds[1].equalsIgnoreCase("-c") && cmds[2].equalsIgnoreCase("-t"))
            _case = 3;
        else if (cmds.length == 7 && cmds[1].equalsIgnoreCase("-c") && cmds[2].equalsIgnoreCase("-t"))
            _case = 4;
        else if (cmds.length == 3 && cmds[1].equalsIgnoreCase("-r"))
            _case = 5;

        if (_case == -1) {
            print_conf_usage();
            return;
        }

        // Every case except the lookup is handled by create_conf.
        if (_case == 2 || _case == 3 || _case == 4 || _case == 5) {
            create_conf(cmds, _case);
            return;
        }

        _confName = cmds[1];
        // Matches factories on their FactoryName attribute and prints the five configured values
        // of each match.
        ObjectName[] factoryNames = JMXUtility.queryJeusMBean(utility, container, "JMSConnectionFactoryResource",
                                                              "FactoryName", _confName);

        if (factoryNames == null || factoryNames.length == 0) {
            logger.directLog("No connection factory found for " + _confName);
        } else {

            logger.directLog(leftBrace + "ConnectionFactory Info" + rightBrace);

            for (int i = 0; i < factoryNames.length; i++) {
                ObjectName d = factoryNames[i];
                JMSConnectionFactoryResourceMBean mBean = (JMSConnectionFactoryResourceMBean) JMXUtility.getProxy(utility,
                                                                                                                  d,
                                                                                                                  connectionFactoryMBeanClass == null ? (connectionFactoryMBeanClass = loadClass("jeus.jms.server.mbean.JMSConnectionFactoryResourceMBean")) : connectionFactoryMBeanClass,
                                                                                                                  false);

                directLogWithSpace("FactoryName: " + mBean.getFactoryName());
                directLogWithSpace("ExportName: " + mBean.getExportName());
                directLogWithSpace("FactoryType: " + mBean.getFactoryType());
                directLogWithSpace("ClientID: " + mBean.getClientID());
                directLogWithSpace("MaxThread: " + mBean.getMaxSessionThread());
            }
        }
    }

    /**
     * Creates or removes a connection factory on every engine resource. The thread count is
     * validated before any MBean is called, so a bad value changes nothing.
     */
    private void create_conf(String[] cmds, int aCase) throws Exception {
        ObjectName[] jmsResources = JMXUtility.findJ2eeMBean(utility, container, "JMSResource",
                                                             getEngineName());
        if (jmsResources == null) {
            directLogWithSpace("No jms resource found with the name of " + getEngineName());
            return;
        }
        // The default of 10 is only kept for case 5, where the value is not used.
        int _maxThreads = 10;
        if (aCase != 5) {
            try {
                // cmds[5] is the maxThread token; conf -c -q QCF qExport x stops with the
                // integer-type message, and 0 or -3 stops with the positive-integer message.
                _maxThreads = Integer.valueOf(cmds[5]).intValue();
            } catch (NumberFormatException e) {
                directLogWithSpace("Wrong maxThread number. It should be of integer type");
                return;
            }

            if (_maxThreads <= 0) {
                directLogWithSpace("Wrong maxThread number. It should be a positive integer");
                return;
            }
        }
        for (int i = 0; i < jmsResources.length; i++) {
            ObjectName name = jmsResources[i];
            JMSResourceMBean jmsMbean = (JMSResourceMBean) JMXUtility.getProxy(utility, name,
                                                                               resourceMBeanClass == null ? (resourceMBeanClass = loadClass("jeus.jms.server.mbean.JMSResourceMBean")) : resourceMBeanClass,
                                                                               false);
            if (aCase == 2) {
                jmsMbean.addQueueConnectionFactory(cmds[3], cmds[4], _maxThreads);
            } else if (aCase == 3) {
                // Case 3 passes a null client ID; case 4 passes cmds[6], so conf -c -t TCF
                // tcfExport 5 client1 creates TCF with 5 threads and client ID client1.
                jmsMbean.addTopicConnectionFactory(cmds[3], cmds[4], _maxThreads, null);
            } else if (aCase == 4) {
                jmsMbean.addTopicConnectionFactory(cmds[3], cmds[4], _maxThreads, cmds[6]);
            } else if (aCase == 5) {
                // Removal uses cmds[2], the name after -r.
                jmsMbean.removeConnectionFactory(cmds[2]);
            }
        }
    }

    /**
     * Extra arguments produce a warning, but the entry listing still runs afterwards.
     */
    private void process_entryall(String[] cmds) throws Exception {
        if (cmds.length != 1) {
            directLogWithSpace("Illegal command: No argument is expected");
        }

        showAllEntries();
    }

    /**
     * Finds all JMSServerResource MBeans without a name filter and prints the client resource
     * names of each under one Entry title; a null lookup result prints a notice instead of the
     * title.
     */
    private void showAllEntries() throws Exception {
        ObjectName[] jmsserverResources = JMXUtility.findJeusMBean(utility, container, "JMSServerResource",
                                                                   null);
        if (jmsserverResources == null) {
            directLogWithSpace("No jms server resource was found");
            return;
        }
        logger.directLog(leftBrace + "Entry" + rightBrace);
        for (int i = 0; i < jmsserverResources.length; i++) {
            ObjectName name = jmsserverResources[i];
            JMSServerResourceMBean jmsMbean = (JMSServerResourceMBean) JMXUtility.getProxy(utility, name,
                                                                                           serverMBeanClass == null ? (serverMBeanClass = loadClass("jeus.jms.server.mbean.JMSServerResourceMBean")) : serverMBeanClass,
                                                                                           false);
            showEntryInformation(jmsMbean.getJMSClientResourceNames());
        }
    }

    /**
     * Documents entry forms; its case 3 and case 4 correspond to _case 5 and 6 in process_entry.
     */
    private void print_entry_usage() {
        logger.directLog("Usage:");
        directLogWithSpace("case1: entry entrySuffix\n\t<to print entry information. "
                           + "if entry is JMSClient-RE1, enter the entrySuffix, RE1>");
        directLogWithSpace("case2: entry entrySuffix -c\n\t<to print information entry and connection>");
        directLogWithSpace("case3: entry entrySuffix -c -s\n\t<to print information entry, connection, and session>");
        directLogWithSpace("case4: entry entrySuffix -c -s -e\n\t<to print information entry, connection, "
                           + "session, and consumer>");
    }

    /**
     * Classifies entry flags: -c alone is case 2, -s alone 3, -e alone 4, -c -s is 5 and -c -s -e
     * is 6. Flags must come in exactly this order after the suffix.
     */
    private void process_entry(String[] cmds) throws Exception {
        int _case = -1;

        if (cmds.length == 2)
            _case = 1;
        else if (cmds.length == 3 && cmds[2].equalsIgnoreCase("-c"))
            _case = 2;
        else if (cmds.length == 3 && cmds[2].equalsIgnoreCase("-s"))
            _case = 3;
        else if (cmds.length == 3 && cmds[2].equalsIgnoreCase("-e"))
            _case = 4;
        else if (cmds.length == 4 && cmds[2].equalsIgnoreCase("-c") && cmds[3].equalsIgnoreCase("-s"))
            _case = 5;
        else if (cmds.length == 5 && cmds[2].equalsIgnoreCase("-c") && cmds[3].equalsIgnoreCase("-s")
                 && cmds[4].equalsIgnoreCase("-e"))
            _case = 6;

        if (_case == -1) {
            print_entry_usage();
            return;
        }

        ObjectName[] names = null;

        // Client resources are named JMSClient- plus the suffix, so entry RE1 queries for the Name
        // JMSClient-RE1.
        names = JMXUtility.queryMBean(utility, container, null, "JMSClientResource", null, "Name",
                                      "JMSClient-" + cmds[1]);

        if (names == null || names.length == 0) {
            directLogWithSpace("No client with entry number of " + cmds[1]);
        } else {
            showEntryInfo(names, _case);
        }
    }

    /**
     * Prints each client's address, port and connection count; only cases 2, 5 and 6 go on to
     * connections, so the single -s and -e forms show the client details alone.
     */
    private void showEntryInfo(ObjectName[] names, int _case) {
        for (int i = 0; i < names.length; i++) {
            ObjectName name = names[i];
            JMSClientResourceMBean clientMbean = (JMSClientResourceMBean) JMXUtility.getProxy(utility, name,
                                                                                              clientMBeanClass == null ? (clientMBeanClass = loadClass("jeus.jms.server.mbean.JMSClientResourceMBean")) : clientMBeanClass,
                                                                                              false);
            logger.directLog("  Entry:");
            logger.directLog("  Name:" + JMXUtility.getNameValue(name));
            logger.directLog("  Host Address:" + clientMbean.getHostAddress());
            logger.directLog("  Port:" + clientMbean.getPort());

            // The stats object is cast to the concrete JMSClientStatsImpl to read the connection
            // count.
            JMSClientStatsImpl stats = (JMSClientStatsImpl) clientMbean.getstats();
            logger.directLog("  Connection count:" + stats.getConnectionCount().getCount());

            if (_case == 2 || _case == 5 || _case == 6) {
                List connections = clientMbean.getJMSConnectionResourceNames();
                showConnectionInfo(connections, _case);
            }
        }
    }

    /**
     * Prints each connection's name and session count; a null or empty list prints a notice.
     * Elements that cannot be cast to ObjectName are reported and skipped without stopping the
     * loop.
     */
    private void showConnectionInfo(List connections, int _case) {
        logger.directLog("\t  Connection:");
        if (connections == null || connections.isEmpty()) {
            logger.directLog("\t  Connection does not exist");
        } else {
            for (int j = 0; j < connections.size(); j++) {
                ObjectName _con_name;
                try {
                    _con_name = (ObjectName) connections.get(j);
                } catch (Exception e) {
                    logger.directLog("\t  Cound not make ObjectName with " + connections.get(j));
                    continue;
                }

                JMSConnectionResourceMBean conMbean = (JMSConnectionResourceMBean) JMXUtility.getProxy(utility,
                                                                                                       _con_name,
                                                                                                       connectionMBeanClass == null ? (connectionMBeanClass = loadClass("jeus.jms.server.mbean.JMSConnectionResourceMBean")) : connectionMBeanClass,
                                                                                                       false);

                JMSConnectionStatsImpl conStats = (JMSConnectionStatsImpl) conMbean.getstats();
                directLogWithSpace("\t  Name:" + JMXUtility.getNameValue(_con_name));
                directLogWithSpace("\t  Session count:" + conStats.getSessionCount().getCount());

                // Sessions are shown only for cases 5 and 6, so -c alone stops at connections.
                if (_case == 5 || _case == 6) {
                    List sessions = conMbean.getJMSSessionResourceNames();
                    showSessionInfo(sessions, _case);
                }
            }
        }
    }

    /**
     * Prints each session's name and durable subscription count, with the same skip-on-bad-element
     * handling as connections; only case 6 descends to consumers.
     */
    private void showSessionInfo(List sessions, int _case) {
        logger.directLog("\t\t  Session:");
        if (sessions == null || sessions.isEmpty()) {
            logger.directLog("\t\t  Session does not exist");
        } else {

            for (int k = 0; k < sessions.size(); k++) {
                ObjectName _ses_name;
                try {
                    _ses_name = (ObjectName) sessions.get(k);
                } catch (Exception e) {
                    logger.directLog("\t\t  Cound not make ObjectName with " + sessions.get(k));
                    continue;
                }
                JMSSessionResourceMBean sesMbean = (JMSSessionResourceMBean) JMXUtility.getProxy(utility, _ses_name,
                                                                                                 sessionMBeanClass == null ? (sessionMBeanClass = loadClass("jeus.jms.server.mbean.JMSSessionResourceMBean")) : sessionMBeanClass,
                                                                                                 false);
                JMSSessionStatsImpl sesStats = (JMSSessionStatsImpl) sesMbean.getstats();
                logger.directLog("\t\t  Name:" + JMXUtility.getNameValue(_ses_name));
                logger.directLog("\t\t  Durable Subscriber Count:"
                                 + sesStats.getDurableSubscriptionCount().getCount());

                if (_case == 6) {
                    List endPoints = sesMbean.getJMSEndPointConsumerNames();
                    showConsumerInfo(endPoints);
                }
            }
        }
    }

    /**
     * Prints each consumer's name, durability and two counts; the label for each count comes from
     * the statistic's own description rather than fixed text.
     */
    private void showConsumerInfo(List endPoints) {
        logger.directLog("\t\t\t  Consumer:");
        if (endPoints == null || endPoints.isEmpty()) {
            logger.directLog("\t\t\t  Consumer does not exist");
        } else {

            for (int i = 0; i < endPoints.size(); i++) {
                ObjectName _end_name = null;

                try {
                    _end_name = (ObjectName) endPoints.get(i);
                } catch (Exception e) {
                    logger.directLog("\t\t\t  Cound not make ObjectName with " + endPoints.get(i));
                    continue;
                }

                JMSConsumerResourceMBean sesMbean = (JMSConsumerResourceMBean) JMXUtility.getProxy(utility, _end_name,
                                                                                                   consumerMBeanClass == null ? (consumerMBeanClass = loadClass("jeus.jms.server.mbean.JMSConsumerResourceMBean")) : consumerMBeanClass,
                                                                                                   false);
                JMSConsumerStatsImpl consStats = (JMSConsumerStatsImpl) sesMbean.getstats();
                logger.directLog("\t\t\t  Name:" + JMXUtility.getNameValue(_end_name));

                logger.directLog("\t\t\t  isDurable:" + sesMbean.isDurable());

                CountStatisticImpl msgCount = (CountStatisticImpl) consStats.getMessageCount();
                CountStatisticImpl pendingCount = (CountStatisticImpl) consStats.getPendingMessageCount();
                logger.directLog("\t\t\t  " + msgCount.getDescription() + ":" + msgCount.getCount());
                logger.directLog("\t\t\t  " + pendingCount.getDescription() + ":" + pendingCount.getCount());
            }
        }
    }

    /**
     * Takes no arguments; prints every durable subscriber MBean's name, with everything up to and
     * including DS_ removed when present.
     */
    private void process_durableall(String[] cmds) throws Exception {
        if (cmds.length != 1) {
            directLogWithSpace("Illegal command: No argument expected");
            return;
        }

        logger.directLog(leftBrace + "Durable Subscription" + rightBrace);

        ObjectName[] names = null;

        names = JMXUtility.findJeusMBean(utility, container, "JMSDurableSubscriberResource", null);
        if (names == null) {
            directLogWithSpace("<No Durable Subscription found>");
            return;
        }

        for (int i = 0; i < names.length; i++) {
            String _name = JMXUtility.getNameValue(names[i]);
            // For a name value of abcDS_sub1, indexOf returns 3, so the substring starts at 3 + 3
            // = 6 and prints sub1; names without DS_ print unchanged.
            int _index = _name.indexOf("DS_");
            if (_index >= 0)
                directLogWithSpace(_name.substring(_index + "DS_".length()));
            else
                directLogWithSpace(_name);
        }
    }

    /**
     * Documents the durable forms; the case numbers shown match the _case values set in
     * process_durable.
     */
    private void print_durable_usage() {
        logger.directLog("Usage:");
        directLogWithSpace("case1: durable durableName\n\t<to print information of all durable "
                           + "subscriptions of which name is durableNme>");
        directLogWithSpace("case2: durable durableName -m\n\t<to print information of all "
                           + "durable subscriptions of which name is durableNme and of all message>");
        directLogWithSpace("case3: durable durableName -m selector\n\t<to print information of "
                           + "all durable subscriptions of which name is durableNme\n\t"
                           + "and of all messages which have selector>");
    }

    /**
     * Classifies durable arguments by count and the -m flag at index 2; with four or more tokens
     * after -m, the tokens from index 3 on form the selector, as in process_dest.
     */
    private void process_durable(String[] cmds) throws Exception {
        int _case = -1;
        String _durableName = null;
        String _selector = null;

        if (cmds.length == 2)
            _case = 1;
        else if (cmds.length == 3 && cmds[2].equalsIgnoreCase("-m"))
            _case = 2;
        else if (cmds.length > 3 && cmds[2].equalsIgnoreCase("-m")) {
            _case = 3;
            _selector = StringUtil.getLastString(cmds, 3, -1);
        } else if (cmds.length == 4 && cmds[2].equalsIgnoreCase("-r")) {
            _case = 4;
        }

        if (_case == -1) {
            print_durable_usage();
            return;
        }

        logger.directLog(leftBrace + "Durable Subscription Info" + rightBrace);
        _durableName = cmds[1];
        // Matches subscriptions whose Name attribute equals the given name; the title is printed
        // before the lookup, so it appears even when nothing is found.
        ObjectName[] names = JMXUtility.queryJeusMBean(utility, container,
                                                       "JMSDurableSubscriberResource", "Name", _durableName);
        if (names == null || names.length == 0) {
            logger.directLog("<No Durable Subscription was found>");
            return;
        }

        for (int i = 0; i < names.length; i++) {
            ObjectName name = names[i];
            JMSDurableSubscriberResourceMBean durableMbean = (JMSDurableSubscriberResourceMBean) JMXUtility.getProxy(utility,
                                                                                                                     name,
                                                                                                                     durableSubscriberMBeanClass == null ? (durableSubscriberMBeanClass = loadClass("jeus.jms.server.mbean.JMSDurableSubscriberResourceMBean")) : durableSubscriberMBeanClass,
                                                                                                                     false);
            // Case 1 prints subscription details only; cases 2 and 3 also print messages, with a
            // null selector in case 2.
            if (_case == 1) {
                showDurableSubscriber(durableMbean, false, null);
            } else if (_case == 2 || _case == 3) {
                showDurableSubscriber(durableMbean, true, _selector);
            }
        }
    }

    /**
     * Calls dump on every engine resource; arguments after dump are not checked, and nothing that
     * dump produces is printed by this method.
     */
    private void process_dump(String[] cmds) throws Exception {
        ObjectName[] jmsResources = JMXUtility.findJ2eeMBean(utility, container, "JMSResource",
                                                             getEngineName());
        if (jmsResources == null) {
            logger.directLog("No jms resource found with the name of " + getEngineName());
            return;
        }
        for (int i = 0; i < jmsResources.length; i++) {
            ObjectName name = jmsResources[i];
            JMSResourceMBean jmsMbean = (JMSResourceMBean) JMXUtility.getProxy(utility, name,
                                                                               resourceMBeanClass == null ? (resourceMBeanClass = loadClass("jeus.jms.server.mbean.JMSResourceMBean")) : resourceMBeanClass,
                                                                               false);
            jmsMbean.dump();
        }
    }

    /**
     * Indents a line by two spaces so detail lines stand under the section titles.
     */
    private void directLogWithSpace(String log) {
        logger.directLog("  " + log);
    }

    // resolves an interface by name; results are cached in the static fields below
    static Class loadClass(String className) {
        try {
            // Class.forName uses the class loader of this class; a missing class is rethrown as
            // NoClassDefFoundError with the original exception kept as its cause.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Cached interface Class objects, each null until the first proxy of that type is built and
     * then reused by every later command.
     */
    static Class resourceMBeanClass, queueDestinationMBeanClass, topicDestinationMBeanClass, notificationEmitterClass,
        durableSubscriberMBeanClass, connectionFactoryMBeanClass, serverMBeanClass, clientMBeanClass,
        connectionMBeanClass, sessionMBeanClass, consumerMBeanClass;
}
