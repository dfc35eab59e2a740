/*
 * Applies the "setcfg" console settings to every web engine selected in the web commander, working
 * through JMX proxies. run stores the output stream and hands each selected engine to
 * setWebContainerConfig. That method reads the registered options in a fixed order: listener
 * thread pools across context groups, then engine monitoring intervals, then one context group for
 * session timeout, then the error log level, then auto-reload of web modules. The log level is
 * applied by building a loglevel-style argument array and passing it to setLoggingLevel, which
 * prints through the stored stream. The proxy interface classes are loaded on first use and cached
 * in static fields shared by all instances.
 */
package jeus.util.console.command;

import java.io.IOException;
import java.io.PrintStream;
import java.rmi.ServerException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.WebModuleMBean;
import jeus.management.j2ee.servlet.ContextGroupMoMBean;
import jeus.management.j2ee.servlet.ThreadPoolMoMBean;
import jeus.management.j2ee.servlet.WebEngineMoMBean;
import jeus.management.j2ee.servlet.WebListenerMoMBean;
import jeus.server.service.JeusLogServiceMBean;
import jeus.util.ConsoleUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.StringUtil;
import jeus.util.console.ArgumentedOption;
import jeus.util.JeusImproperCommanderException;
import jeus.util.console.WebCommander;
import jeus.util.logging.JeusLevel;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.message.JeusMessage_WebContainer0;

public class WCSetConfigInfoCommand extends JeusMBeanCommand {
    private String nodeName;
    /**
     * Assigned by run. setLoggingLevel prints through it, so it must be set before that method
     * reaches its printing branches.
     */
    private PrintStream out;
    private ArgumentedOption contextGroup;
    private ArgumentedOption virtualHost;
    private ArgumentedOption context;
    private ArgumentedOption listener;
    private ArgumentedOption tMin;
    private ArgumentedOption tMax;
    private ArgumentedOption tRate;
    private ArgumentedOption tIdle;
    private ArgumentedOption tMwq;
    private ArgumentedOption tMq;
    private ArgumentedOption tMtat;
    private ArgumentedOption tnt;
    private ArgumentedOption trt;
    private ArgumentedOption tmi;
    private ArgumentedOption smi;
    private ArgumentedOption rmi;
    private ArgumentedOption stm;
    private ArgumentedOption ar;
    private ArgumentedOption ell;
    private ArgumentedOption to;
    
    /**
     * nodeName is only the default node for setLoggingLevel. The array built in
     * setWebContainerConfig always carries -con, which replaces the node with one derived from the
     * container name.
     */
    public WCSetConfigInfoCommand(String nodeName) { 
        super("setcfg", "set configuration information", WebCommander.getMEJBUtility());
        this.nodeName = nodeName;
        this.contextGroup = new ArgumentedOption("cg", "context-group", "set context group configuration");
        this.virtualHost = new ArgumentedOption("vh", "vitual-host", "set virtual host configuration");
        this.context = new ArgumentedOption("c", "context", "set context configuration");
        this.listener = new ArgumentedOption("cn", "listener-id", "set thread pool configuration");
        this.tMin = new ArgumentedOption("tmin", "number", "set minimun threads");
        this.tMax = new ArgumentedOption("tmax", "number",  "set maximum threads");
        this.tRate = new ArgumentedOption("trate", "number", "set changin rate of threas");
        this.tIdle = new ArgumentedOption("tidle", "number", "set idle time of threads");
        this.tMwq = new ArgumentedOption("tmwq", "number","set maximum wait queue size");
        this.tMq = new ArgumentedOption("tmq", "number", "set maximun queue size");
        this.tMtat = new ArgumentedOption("tmtat", "number","set max thread active time");
        this.tnt = new ArgumentedOption("tnt", "number|rate", "set notify threshold");
        this.trt = new ArgumentedOption("trt", "number|rate", "set restart threashold");
        this.tmi = new ArgumentedOption("tmi", "msec", "set ThreadPool Monitoring Interval");
        this.smi = new ArgumentedOption("smi", "msec",  "set Session Monitoring Interval");
        this.rmi = new ArgumentedOption("rmi", "msec", "set ServletReload Monitoring Interval");
        this.stm = new ArgumentedOption("stm", "minutes", "set SessionTimeoutMinitue");
        this.ar = new ArgumentedOption("ar", "true|false",  "set AutoReload");
        this.ell = new ArgumentedOption("ell", "level", "set error log level");
        this.to = new ArgumentedOption("to",  "index", "takeover to server(index)(webtob only). index - main:0, backup1:1, backup2:2..");
        
        // An option is only available on the command line after it is registered here; each field
        // below is read later through isSet or getValue.
        registerArgument(contextGroup);
        registerArgument(virtualHost);
        registerArgument(context);
        registerArgument(listener);
        registerArgument(tMin);
        registerArgument(tMax);
        registerArgument(tRate);
        registerArgument(tIdle);
        registerArgument(tMwq);
        registerArgument(tMq);
        registerArgument(tMtat);
        registerArgument(tnt);
        registerArgument(trt);
        registerArgument(tmi);
        registerArgument(smi);
        registerArgument(rmi);
        registerArgument(stm);
        registerArgument(ar);        
        registerArgument(ell);
        registerArgument(to);
    }

    /**
     * Keys of the selected-engine map are container names and values are engine proxies. An empty
     * map does nothing. An exception from one engine stops the loop, so later engines are left
     * unchanged.
     */
    public void run(PrintStream out) throws Exception {        
        HashMap selectedEngineList = WebCommander.getSelectedEngineList();
        this.out = out;
        for (Iterator it = selectedEngineList.keySet().iterator(); it.hasNext();) {
            String engineName = (String)it.next();
            WebEngineMoMBean webMBean = (WebEngineMoMBean)selectedEngineList.get(engineName);
            setWebContainerConfig(engineName, webMBean);
        }
    }        
    
    /**
     * Every step checks its own option, except the context-group lookup. That lookup always runs,
     * so each engine must resolve a context group even when only interval options are given.
     */
    private void setWebContainerConfig(String containerName, WebEngineMoMBean engineMBean) throws Exception {
        String listenerId = listener.getValue();        

        if (listenerId != null) {
            String[] groups = engineMBean.getContextGroups();            
            if (groups != null && groups.length > 0) {
                // Every group that has this listener id is updated, not just the first one. So one
                // listener id shared by several groups changes all of their pools.
                for (int i = 0; i < groups.length; i++) {                
                    ObjectName group = new ObjectName(groups[i]);
                    // The interface class is loaded once into the static cache and reused by each
                    // later proxy request.
                    ContextGroupMoMBean groupMBean = (ContextGroupMoMBean)JMXUtility.getProxy(utility, group,(contextGroupMoMBeanClass == null?(contextGroupMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ContextGroupMoMBean")):contextGroupMoMBeanClass), false);        
                    ObjectName listener = groupMBean.getListenerByName(listenerId);
                    // A group without this listener is skipped and the next group is tried.
                    if ( listener == null ) continue; // listener not found
                    WebListenerMoMBean listenerMBean = (WebListenerMoMBean)JMXUtility.getProxy(utility, listener, (webListenerMoMBeanClass == null?(webListenerMoMBeanClass = loadClass("jeus.management.j2ee.servlet.WebListenerMoMBean")):webListenerMoMBeanClass), false);
                    // The thread pool is looked up under the same id as the listener. If no pool
                    // is found, this group's pool settings and the takeover are skipped.
                    ObjectName tpoolNames = listenerMBean.getPoolByName(listenerId);
                    if (tpoolNames != null) {
                        ThreadPoolMoMBean tpoolMBean = (ThreadPoolMoMBean)JMXUtility.getProxy(utility, tpoolNames, (threadPoolMoMBeanClass == null?(threadPoolMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ThreadPoolMoMBean")):threadPoolMoMBeanClass), false);
                        if (tpoolMBean != null) {
                            // The numeric options go through Integer.parseInt or Long.parseLong. A
                            // non-numeric value throws NumberFormatException, which leaves the
                            // options after it unapplied for this and all remaining engines.
                            if (tMin.isSet()) tpoolMBean.setmin(Integer.parseInt(tMin.getValue()));
                            if (tMax.isSet()) tpoolMBean.setmax(Integer.parseInt(tMax.getValue()));
                            if (tRate.isSet()) tpoolMBean.setstep(Integer.parseInt(tRate.getValue()));
                            if (tIdle.isSet()) tpoolMBean.setmaxIdleTime(Long.parseLong(tIdle.getValue()));
                            if (tMwq.isSet()) tpoolMBean.setmaxWaitQueue(Integer.parseInt(tMwq.getValue()));
                            if (tMq.isSet()) tpoolMBean.setmaxQueue(Integer.parseInt(tMq.getValue()));
                            // These three are passed as raw strings, since the thresholds accept
                            // either a number or a rate, as in "tnt 100" or a rate form.
                            if (tMtat.isSet()) tpoolMBean.setMaxThreadActiveTime(tMtat.getValue());
                            if (tnt.isSet()) tpoolMBean.setNotifyThreshold(tnt.getValue());
                            if (trt.isSet()) tpoolMBean.setRestartThreshold(trt.getValue());
                        }
                        // The takeover runs whenever a pool name was found, even if the pool proxy
                        // came back null. It gets the raw index string, where 0 is the main
                        // server.
                        if ( to.isSet() ) groupMBean.webtobFailback(listenerId, to.getValue());
                    }
                }
            }
        }
        
        // These three engine-wide monitoring intervals are in milliseconds and are applied whether
        // or not a listener was given.
        if (tmi.isSet()) {
            engineMBean.setcheckThreadPool(Long.parseLong(tmi.getValue()));
        }
        if (smi.isSet()) {
            engineMBean.setcheckSession(Long.parseLong(smi.getValue()));
        }
        if (rmi.isSet()) {
            engineMBean.setcheckClassReload(Long.parseLong(rmi.getValue()));
        }
                
        // getContextGroup is called even with a null name. Without -cg, its result is replaced by
        // the first entry of getContextGroups, which must then hold at least one group.
        String ctxGroupName = contextGroup.getValue();
        ObjectName group = engineMBean.getContextGroup(ctxGroupName);        
        if ( ctxGroupName == null ) group = new ObjectName(engineMBean.getContextGroups()[0]);
        ContextGroupMoMBean groupMBean = (ContextGroupMoMBean)JMXUtility.getProxy(utility, group, (contextGroupMoMBeanClass == null?(contextGroupMoMBeanClass = loadClass("jeus.management.j2ee.servlet.ContextGroupMoMBean")):contextGroupMoMBeanClass), false);
        
        // A null proxy turns into a ServerException naming the requested group, which is null when
        // -cg was not given.
        if ( groupMBean == null ) throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1002, ctxGroupName));

        if (stm.isSet()) {
            groupMBean.setSessionTimeout(stm.getValue());
        }

        // The value is lower-cased, so "WARNING" and "warning" match alike. The first five levels
        // match by prefix, so "warnings" gives WARNING, but "warn" does not match. fine, finer and
        // finest must match exactly, so "finerx" matches nothing. Any unmatched value keeps the
        // default Level.ALL.
        String errorLogLevel = ell.getValue();

        if (errorLogLevel != null) {
            errorLogLevel = errorLogLevel.toLowerCase();
            Level level = Level.ALL;

            if (errorLogLevel.startsWith("all")) {
                level = Level.ALL;
            } else if (errorLogLevel.startsWith("severe")) {
                level = Level.SEVERE;
            } else if (errorLogLevel.startsWith("warning")) {
                level = Level.WARNING;
            } else if (errorLogLevel.startsWith("info")) {
                level = Level.INFO;
            } else if (errorLogLevel.startsWith("config")) {
                level = Level.CONFIG;
            } else if (errorLogLevel.equals("fine")) {
                level = Level.FINE;
            } else if (errorLogLevel.equals("finer")) {
                level = Level.FINER;
            } else if (errorLogLevel.equals("finest")) {
                level = Level.FINEST;
            }
            
            // setLoggingLevel drops "loglevel" and then reads -con and -set-handler. That leaves
            // logger "jeus.servlet" and the level name, for example "WARNING". Two trailing tokens
            // select the logger-level branch, with handler lowering turned on.
            String[] c = {"loglevel", "-con", containerName, "-set-handler", "jeus.servlet", level.toString()};
            setLoggingLevel(utility, c, nodeName);
        }
        
        String ctxName = context.getValue();
        String autoReload = ar.getValue();

        // Auto-reload runs only with -ar. With -c it changes just that context, and an unknown
        // name throws ServerException. Without -c it changes every web module in the resolved
        // group. The value is passed as given, without checking for true or false.
        if (autoReload != null) {
            if (ctxName != null) {
                ObjectName context = groupMBean.getContextByName(ctxName);                
                if ( context == null ) throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1003, ctxName));
                WebModuleMBean ctxMBean = (WebModuleMBean)JMXUtility.getProxy(utility, context, (webModuleMBeanClass == null?(webModuleMBeanClass = loadClass("jeus.management.j2ee.WebModuleMBean")):webModuleMBeanClass), false);
                ctxMBean.setAutoReload(autoReload);
            } else {
                String[] ctxs = groupMBean.getWebModules();
                for (int i = 0; i < ctxs.length; i++) {
                    ObjectName ctx = new ObjectName(ctxs[i]);
                    WebModuleMBean ctxMBean = (WebModuleMBean)JMXUtility.getProxy(utility, ctx, (webModuleMBeanClass == null?(webModuleMBeanClass = loadClass("jeus.management.j2ee.WebModuleMBean")):webModuleMBeanClass), false);
                    ctxMBean.setAutoReload(autoReload);
                }
            }
        }
    }
    /**
     * Parses loglevel-style arguments against the log service of the chosen node or container. The
     * number of tokens left after the flags picks the mode: a logger alone shows its level and
     * handler chain, a logger and level sets the logger level and checks its handlers, and a
     * logger, handler and level sets only that handler.
     */
    protected void setLoggingLevel(MBeanServerConnection utility, String[] cmds, String node)
        throws IOException, IllegalJeusSystemNameException
    {
        // drop the command name itself
        cmds = ConsoleUtil.removeElements(cmds);

        String container = null;
        boolean forced = false;
        boolean setHandler = false;

        // Flags are read until the first token that is not a flag. -con and -node take the next
        // token as their value. A later -node replaces the node derived from -con but keeps the
        // container.
        while (cmds.length > 0) {
            if (cmds[0].equals("-con")) {
                container = cmds[1];
                node = StringUtil.getNodeNameFromContainerName(container);
                cmds = ConsoleUtil.removeElements(cmds, new int[] {0, 1});
            } else if (cmds[0].equals("-node")) {
                node = cmds[1];
                cmds = ConsoleUtil.removeElements(cmds, new int[] {0, 1});
            } else if (cmds[0].equals("-set-handler")) {
                setHandler = true;
                cmds = ConsoleUtil.removeElements(cmds);
            } else if (cmds[0].equals("-f")) {
                forced = true;
                cmds = ConsoleUtil.removeElements(cmds);
            } else {
                break;
            }
        }

        // After the flags, at least a logger name must remain.
        if (cmds.length == 0)
            throw new JeusImproperCommanderException(JeusMessage_Manager.MGR_20);

        String loggerName = cmds[0];
        String handler = null;
        String level = null;

        // For example, {"jeus.servlet", "WARNING"} gives handler null and level WARNING.
        // {"jeus.servlet", "h1", "FINE"} gives handler h1. Tokens after the third are ignored.
        if (cmds.length > 2) {
            handler = cmds[1];
            level = cmds[2];
        } else if (cmds.length > 1) {
            level = cmds[1];
        }

        ObjectName logServiceName = JMXUtility.queryLogService(utility, node, container);
        JeusLogServiceMBean logService = (JeusLogServiceMBean)JMXUtility.getProxy(utility, logServiceName, (jeusLogServiceMBeanClass == null?(jeusLogServiceMBeanClass = loadClass("jeus.server.service.JeusLogServiceMBean")):jeusLogServiceMBeanClass), false);

        // A J2EEServer key property equal to the string "null" marks the node-level log service,
        // not a container's. This flag limits the switch to the node "jeus" logger further down.
        boolean isNodeJeusLogger = (logServiceName.getKeyProperty("J2EEServer").equals("null"));

        // Show mode prints the logger's level, then walks up the logger chain printing each
        // logger's handlers.
        if (level == null) {
            level = logService.getLogLevel(loggerName);
            out.println("logger name : " + loggerName + "\tlevel : " + level);

            while (loggerName != null) {
                String[] handlerNames = logService.getHandlerList(loggerName);
                boolean isConsoleHandlerIncluded = false;

                for (int i = 0; i < handlerNames.length; i++) {
                    String handlerName = handlerNames[i];
                    String handlerLevel = logService.getHandlerLevel(loggerName, handlerName);
                    String handlerType = logService.getHandlerClassName(loggerName, handlerName);

                    if (handlerType.equals((consoleHandlerClass == null?(consoleHandlerClass = loadClass("jeus.util.logging.ConsoleHandler")):consoleHandlerClass).getName()))
                        isConsoleHandlerIncluded = true;

                    out.println("\thandler name : " + handlerName + "\tclass : " + handlerType);
                }

                boolean useParentHandler = logService.isUseParentHandler(loggerName);
                out.println("\tuseParentHandler : " + useParentHandler);

                // continue with the node's "jeus" logger
                if ( !isNodeJeusLogger && loggerName.equals("jeus") && isConsoleHandlerIncluded ) {
                    // isNodeJeusLogger is set to true just below, so the walk switches to the node
                    // service at most once. It then goes on from that service's "jeus" logger.
                    loggerName = "jeus";
                    logService = (JeusLogServiceMBean) JMXUtility.getProxy(utility, JMXUtility.queryLogService(utility, node, null), (jeusLogServiceMBeanClass == null?(jeusLogServiceMBeanClass = loadClass("jeus.server.service.JeusLogServiceMBean")):jeusLogServiceMBeanClass), false);
                    out.println("node jeus logger");
                    isNodeJeusLogger = true;
                    continue;
                }

                // As in java.util.logging, records stop going to parent handlers once
                // useParentHandler is false, so the walk ends there. It also ends when no parent
                // logger is left.
                if (useParentHandler == false)
                    return;

                loggerName = logService.getParentLogger(loggerName);

                if (loggerName == null) {
                    out.println("no parent logger");
                } else {
                    out.println("parent logger name : " + loggerName);

                }
            }
        } else if (handler == null) {
            // forced comes from -f. The level is then read back from the service, so the handler
            // checks below use the level the service actually holds.
            logService.setLogLevel(loggerName, level, forced);

            level = logService.getLogLevel(loggerName);
            out.println("logger name : " + loggerName);
            Level levelObject = JeusLevel.parse(level);

            while (loggerName != null) {
                String[] handlerNames = logService.getHandlerList(loggerName);
                boolean isConsoleHandlerIncluded = false;

                for (int i = 0; i < handlerNames.length; i++) {
                    String handlerName = handlerNames[i];
                    String handlerLevel = logService.getHandlerLevel(loggerName, handlerName);
                    String handlerType = logService.getHandlerClassName(loggerName, handlerName);

                    if (handlerType.equals((consoleHandlerClass == null?(consoleHandlerClass = loadClass("jeus.util.logging.ConsoleHandler")):consoleHandlerClass).getName()))
                        isConsoleHandlerIncluded = true;

                    // A lower intValue means more verbose. With the logger at FINE (500) and a
                    // handler at INFO (800), 500 < 800, so the handler drops FINE records.
                    // -set-handler then lowers the handler to FINE. A handler at FINEST (300)
                    // already lets everything through.
                    if (levelObject.intValue() < JeusLevel.parse(handlerLevel).intValue()) {
                        if (setHandler) {
                            logService.setHandlerLevel(loggerName, handlerName, levelObject.getName());
                            out.println("\tThe level of handler " + handlerName + " is set from " +
                                        handlerLevel + " to " + levelObject + " and it will publish all log messages of the logger");
                        } else {
                            out.println("\tThe level of handler " + handlerName + " is " + handlerLevel +
                                        " and it will NOT publish finer log messages");
                        }
                    } else {
                        out.println("\tThe level of handler " + handlerName + " is " + handlerLevel + "and it will publish all log messages of the logger");
                    }
                }

                boolean useParentHandler = logService.isUseParentHandler(loggerName);
                out.println("\tuseParentHandler : " + useParentHandler);

                // continue with the node's "jeus" logger
                if ( !isNodeJeusLogger && loggerName.equals("jeus") && isConsoleHandlerIncluded ) {
                    loggerName = "jeus";
                    logService = (JeusLogServiceMBean) JMXUtility.getProxy(utility, JMXUtility.queryLogService(utility, node, null), (jeusLogServiceMBeanClass == null?(jeusLogServiceMBeanClass = loadClass("jeus.server.service.JeusLogServiceMBean")):jeusLogServiceMBeanClass), false);
                    out.println("node jeus logger");
                    isNodeJeusLogger = true;
                    continue;
                }

                if (useParentHandler == false)
                    return;

                loggerName = logService.getParentLogger(loggerName);

                if (loggerName == null) {
                    out.println("no parent logger");
                } else {
                    out.println("parent logger name : " + loggerName);
                }
            }
        } else {
            // Handler mode changes only the named handler and prints nothing. The logger's own
            // level and the rest of the chain stay as they are.
            logService.setHandlerLevel(loggerName, handler, level);
        }
    }

    /**
     * Loads a class by name, wrapping ClassNotFoundException as the cause of a
     * NoClassDefFoundError. Any Throwable is rethrown as is through rethrowUnchecked, so callers
     * need no throws clause.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable exception) {
            throw rethrowUnchecked(exception);
        }
    }
    /**
     * The cast to T is unchecked and erased, so any Throwable, checked or not, is thrown without
     * being declared. The RuntimeException return type only lets callers write "throw
     * rethrowUnchecked(e)". The method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
        throw (T) exception;
    }
    /**
     * These class caches start as null, are filled by loadClass on first use, and are then shared
     * by every instance of this command.
     */
    static Class contextGroupMoMBeanClass = null;
    static Class webListenerMoMBeanClass = null;
    static Class threadPoolMoMBeanClass = null;
    static Class webModuleMBeanClass = null;
    static Class jeusLogServiceMBeanClass = null;
    static Class consoleHandlerClass = null;
}
