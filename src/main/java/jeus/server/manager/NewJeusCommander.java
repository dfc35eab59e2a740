/*
 * Runs an interactive management console. Each command line is parsed by a JSAP parameter set
 * chosen by its first word. Flags then route it to a handler that acts on nodes, containers,
 * engines, modules, data sources, WebT pools or web resources, either through the node controller
 * stub or through MBean proxies. The constructor builds every parameter set from two shared
 * templates and must finish before any request is parsed. A request passes through
 * processRequestOwn, overrideResult, processCommand, a process_ router and one handler. Many
 * handlers write derived values such as the module type, module name or web target back into the
 * shared JSAPResult before calling the query helpers, so the order of those writes matters.
 */
package jeus.server.manager;

import com.martiansoftware.jsap.CommandParser;
import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.QualifiedSwitch;
import com.martiansoftware.jsap.SimpleJSAP;
import com.martiansoftware.jsap.Switch;
import com.martiansoftware.jsap.UnflaggedOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.TargetImpl;
import jeus.deploy.status.DeploymentStatusImpl;
import jeus.deploy.status.JeusProgressObject;
import jeus.management.JMXUtility;
import jeus.management.j2ee.EJBMBean;
import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.EJBModuleMBean;
import jeus.management.j2ee.J2EEApplication;
import jeus.management.j2ee.J2EEDeployedObjectMBean;
import jeus.management.j2ee.J2EEServerMBean;
import jeus.management.j2ee.JDBCDataSourceMBean;
import jeus.management.j2ee.JDBCResourceMBean;
import jeus.management.j2ee.JEUSManagerMBean;
import jeus.management.j2ee.JTAResourceMBean;
import jeus.management.j2ee.JVMMBean;
import jeus.management.j2ee.ResourceAdapterModule;
import jeus.management.j2ee.ServletMBean;
import jeus.management.j2ee.WebModule;
import jeus.management.j2ee.WebModuleMBean;
import jeus.management.j2ee.ejb.EJBEngineMoMBean;
import jeus.management.j2ee.servlet.ContextGroupMoMBean;
import jeus.management.j2ee.servlet.ServletInfo;
import jeus.management.j2ee.servlet.WebEngineMoMBean;
import jeus.management.j2ee.servlet.WebListenerMoMBean;
import jeus.management.j2ee.servlet.WebModuleDeployInfo;
import jeus.management.j2ee.statistics.JVMStats;
import jeus.management.j2ee.webt.WebtSharedResourceMBean;
import jeus.server.BootFailureException;
import jeus.server.JeusServerException;
import jeus.server.NodeControllerStub;
import jeus.server.service.ContainerManagerServiceMBean;
import jeus.server.service.JDBCDataSourceServiceMBean;
import jeus.server.service.JeusLogServiceMBean;
import jeus.server.service.TmaxClusterExtResourceServiceMBean;
import jeus.server.service.TmaxExtResourceServiceMBean;
import jeus.util.JeusImproperCommanderException;
import jeus.util.JeusRuntimeException;
import jeus.util.NewConsoleUtil;
import jeus.util.StringUtil;
import jeus.util.file.FileUtils;
import jeus.util.message.JeusMessage_JDBC;
import jeus.util.message.JeusMessage_JMX;
import jeus.util.message.JeusMessage_Manager;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.AutoDeployType;
import jeus.xml.binding.jeusDD.DeploymentTargetType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.WebContextGroupType;
import jeus.xml.binding.util.JeusBinding;

/**
 * Extends the console base class, whose logger, node, connection and commander fields and whose
 * target and MBean lookup helpers are used throughout. This class adds the stub and the command
 * parser on top of them, plus the word tables used to translate option values.
 */
public class NewJeusCommander extends NewConsoleUtil {
    /*
     * TYPE DEFINITIONS
     */
    protected String APP_MODULE = "app";
    /**
     * APP_MODULE (above) through CLIENT_MODULE are the values accepted after --mod. getModuleType
     * maps them to J2EE type names. The query helpers and list_bean write EJB_MODULE or WEB_MODULE
     * into the result themselves, which replaces any value the user typed.
     */
    protected String EJB_MODULE = "ejb";
    protected String WEB_MODULE = "web";
    protected String RA_MODULE = "rar";
    protected String CLIENT_MODULE = "client";

    /**
     * These are the words accepted after --res by resync. getResourceType turns jdbc, jms and jca
     * into 1, 2 and 3 and rejects any other word with a JSAPException.
     */
    protected String JMS_TYPE = "jms";
    protected String JCA_TYPE = "jca";
    protected String JDBC_TYPE = "jdbc";

    /***** COMMAND DEFINITIONS ********/
    private static final String COMMAND_NODELIST = "activenode";
    /**
     * processCommand compares the first unflagged argument against these command words. The same
     * words are the names under which the constructor registers each parameter set.
     */
    private static final String COMMAND_LIST = "list";
    private static final String COMMAND_INFO = "info";
    private static final String COMMAND_BOOT = "boot";
    private static final String COMMAND_DOWN = "down";
    private static final String COMMAND_JEUSEXIT = "jeusexit";
    private static final String COMMAND_START = "start";
    private static final String COMMAND_STOP = "stop";
    private static final String COMMAND_GC = "gc";
    private static final String COMMAND_FTP = "ftp";
    private static final String COMMAND_RFTP = "rftp";
    private static final String COMMAND_LOGLEVEL = "loglevel";
    private static final String COMMAND_RECONFIG = "reconfig";
    private static final String COMMAND_SHRINK = "shrink";
    private static final String COMMAND_RESYNC = "resync";
    private static final String COMMAND_DETAIL = "detail";

    private static final String COMMAND_DISTRIBUTE = "distribute";
    private static final String COMMAND_DEPLOY = "deploy";

    private static final String COMMAND_UNDEPLOY = "undeploy";
    private static final String COMMAND_RELOAD = "reload";
    private static final String COMMAND_DUMP = "dump";
    private static  final String COMMAND_COMPILE = "compile";
    private static final String COMMAND_CLEAR = "clear";
    /*
     * PARAMETER DEFINITIONS
     */
    // main
    protected static final String COMMAND = "command";
    // ftp
    protected static final String SOURCE = "source";
    /**
     * SOURCE and DEST are the two unflagged operands of ftp and rftp. Both are declared optional
     * in the parameter set, and the handlers reject a request that lacks either one with MGR_20.
     */
    protected static final String DEST = "dest";
    // dump
    protected static final String NAME = "somename";
    // common options
    protected static final String ALL = "all";
    //loglevel
    protected static final String VERBOSE = "verbose";
    /**
     * FORCED is the -f switch. loglevel passes it to setLogLevel, and undeploy and reload pass it
     * to undeploy on each module proxy.
     */
    protected static final String FORCED = "forced";
    // undeploy
    protected static final String PERMANENT = "perm";
    // loglevel
    protected static final String APPEND = "append";

    // list targets
    protected static final String OP_NODE = "node";
    /**
     * These are ids for per-command qualified switches, each registered with its own short flag in
     * the constructor. The same id can mean different things under different commands. For
     * example, under list the -c value is treated as a node name and the -e value as a container
     * name.
     */
    protected static final String OP_CONTAINER = "container";
    protected static final String OP_ENGINE = "engine";
    protected static final String OP_MODULE = "module";
    protected static final String OP_EBEAN = "ebean";
    protected static final String OP_MBEAN = "mbean";
    protected static final String OP_RESOURCE = "resource";
    protected static final String OP_DATASOURCE = "datasource";
    protected static final String OP_WEBT = "webt";
    protected static final String OP_PID = "pid";
    protected static final String OP_MEMORY = "memory";
    protected static final String OP_WEB = "web";
    protected static final String OP_LISTENER = "listener";

    /**
     * These are the ids of --mod and --res. The query helpers overwrite MODULE_TYPE before they
     * search, so for those queries a user value is replaced.
     */
    protected static final String MODULE_TYPE = "mod";
    protected static final String RESOURCE_TYPE = "res";

    // common targets
    protected static final String TARGET = "target";
    /**
     * These hidden long-flag switches are shared by every parameter set built from the default
     * template. TARGET_NODE is reached through --node, and the others through their own names.
     */
    protected static final String TARGET_NODE = "target_node";
    protected static final String TARGET_CONTAINER = "target_container";
    protected static final String TARGET_ENGINE = "target_engine";

    // for web
    protected static final String WTARGET = "wtarget";

    /**
     * These web-only hidden switches come from the web template: --cq selects the context group,
     * --ctx the context and --servlet the servlet. getWebTargetAddress reads them.
     */
    protected static final String TARGET_CTXGROUP = "target_ctxgrp";
    protected static final String TARGET_CONTEXT = "target_context";
    protected static final String TARGET_SERVLET = "target_servlet";

    /**
     * --keep and --fast take a boolean value. deploy_module reads only the first parsed value, and
     * only when the switch was given; otherwise the application type keeps its own setting.
     */
    protected static final String KEEP_GENERATED = "keep";
    protected static final String FAST_DEPLOY = "fast";
    /**
     * flag to set deployment name
     */
    protected static final String DEPLOY_NAME = "as";
    /***
     * for webmodule
     */
    protected static final String CTX_GROUP = "cq";
    /**
     * --vh holds a semicolon-separated list of virtual hosts. It is split only when a permanent
     * deployment with a context group is recorded.
     */
    protected static final String VHOST = "vh";
    protected static final String PATH = "path";
    /**
     * --auto takes an integer interval. When it is absent, deploy_module uses 20. A value of zero
     * or less leaves any existing auto-deploy setting untouched.
     */
    protected static final String AUTO = "auto";
    protected static final String ALIAS = "alias";
    /**
     * --regex filters query results in getMatchedString, keeping only names whose name key matches
     * the whole pattern.
     */
    protected static final String REGEX = "regex";

    /**
     * HANDLER and LEVEL are read by loglevel. USERNAME through STEP are read only by reconfig for
     * data sources, where they become pool properties.
     */
    protected static final String HANDLER = "handler";
    protected static final String LEVEL = "level";
    protected static final String USERNAME = "user";
    protected static final String PASSWORD = "pass";
    /**
     * -i and -k make info and detail repeat their output count times, waiting interval between
     * snapshots. They default to 10 and 1.
     */
    protected static final String INTERVAL = "interval";
    protected static final String COUNT = "count";
    protected static final String MIN = "min";
    protected static final String MAX = "max";
    protected static final String STEP = "step";

    /**
     * This is the connection to the node controller, used by boot, down, jeusexit, ftp and rftp.
     * The shutdown hook registered in the constructor disconnects it when the JVM exits.
     */
    protected NodeControllerStub stub;
    /**
     * Maps each command word to its parameter set. It is filled once in the constructor and is
     * read by processRequestOwn for every request.
     */
    protected final CommandParser parser;

    /**
     * Building the commander registers every parameter set before control passes to mainMethod. A
     * JSAPException from a malformed parameter definition ends startup here.
     */
    public static void main(String[] args)
            throws JSAPException {
        final NewJeusCommander commander = new NewJeusCommander();
        commander.mainMethod(args);
    }

    public NewJeusCommander()
            throws JSAPException {
        // This is the template for most commands: a required command word, hidden target switches
        // and -a. Each command registers a duplicate of it, extended with its own parameters. A
        // QualifiedSwitch may be given bare or with a ":value" suffix, so handlers test getBoolean
        // for presence and getString for the optional value, which is null when the flag is bare.
        JSAP defaultParser = new SimpleJSAP("", new Parameter[]{
                new UnflaggedOption(COMMAND, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, true, false),
                new QualifiedSwitch(NewJeusCommander.TARGET, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', NewJeusCommander.TARGET)
                        .setHiddenHelp(true),
                new QualifiedSwitch(NewJeusCommander.TARGET_NODE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', NewJeusCommander.OP_NODE)
                        .setHiddenHelp(true),
                new QualifiedSwitch(NewJeusCommander.TARGET_ENGINE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', NewJeusCommander.OP_ENGINE)
                        .setHiddenHelp(true),
                new QualifiedSwitch(NewJeusCommander.TARGET_CONTAINER, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', NewJeusCommander.OP_CONTAINER)
                        .setHiddenHelp(true),
                new Switch(NewJeusCommander.ALL, 'a', JSAP.NO_LONGFLAG),});
        // The web template is the default set plus hidden --wtarget, --cq, --ctx and --servlet. It
        // is used by list, info, down, start, stop, undeploy, reload and clear, which can address
        // context groups, contexts or servlets.
        JSAP webParser = defaultParser.duplicate().registerParameters(new Parameter[]{
                new QualifiedSwitch(NewJeusCommander.WTARGET, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', NewJeusCommander.WTARGET)
                        .setHiddenHelp(true),
                new QualifiedSwitch(NewJeusCommander.TARGET_CTXGROUP, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', NewJeusCommander.CTX_GROUP)
                        .setHiddenHelp(true),
                new QualifiedSwitch(NewJeusCommander.TARGET_CONTEXT, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', "ctx")
                        .setHiddenHelp(true),
                new QualifiedSwitch(NewJeusCommander.TARGET_SERVLET, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', "servlet")
                        .setHiddenHelp(true)
        });

        // The stub is assigned here, before any registration, so the shutdown hook added at the
        // end of the constructor refers to an assigned field.
        stub = new NodeControllerStub();
        parser = new CommandParser();
        // gc takes only the default target switches and -a. process_gc reads the container from
        // the -c id, which this set does not declare itself.
        parser.registerJSAP(COMMAND_GC, defaultParser.duplicate());
        // activenode and jeusexit share a set with just the command word and -a, so no target
        // switches are accepted for them.
        parser.registerJSAP(COMMAND_NODELIST, COMMAND_JEUSEXIT, new SimpleJSAP("", new Parameter[]{
                new UnflaggedOption(COMMAND, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, true, false),
                new Switch(NewJeusCommander.ALL, 'a', JSAP.NO_LONGFLAG),}));
        // ftp and rftp share one set holding two unflagged operands, source first and then
        // destination.
        parser.registerJSAP(COMMAND_FTP, COMMAND_RFTP, new SimpleJSAP("", new Parameter[]{
                new UnflaggedOption(NewJeusCommander.SOURCE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, false),
                new UnflaggedOption(NewJeusCommander.DEST, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, false),}));
        // dump adds a required unflagged NAME, which process_dump uses as the container name.
        parser.registerJSAP(COMMAND_DUMP, defaultParser.duplicate().
                registerParameters(new Parameter[]{
                        new UnflaggedOption(NewJeusCommander.NAME, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, true, false),}));

        // list combines the web template with one qualified switch per listing target. A bare flag
        // such as -m selects the listing, and -m:name narrows it to one name.
        parser.registerJSAP(COMMAND_LIST, webParser.duplicate().registerParameters(
                new Parameter[]{
                        new QualifiedSwitch(NewJeusCommander.OP_NODE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'n', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_CONTAINER, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'c', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_ENGINE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'e', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_MODULE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'm', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_EBEAN, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'b', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_MBEAN, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'x', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_PID, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'p', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_MEMORY, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'u', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_DATASOURCE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'd', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_WEBT, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 't', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_WEB, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'w', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_LISTENER, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'l', JSAP.NO_LONGFLAG),}));

        // info reuses the web template. With -i defaulting to 10 and -k to 1, a plain info prints
        // once and never waits.
        parser.registerJSAP(COMMAND_INFO, webParser.duplicate().registerParameters(
                new Parameter[]{
                        new QualifiedSwitch(NewJeusCommander.OP_MODULE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'm', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_EBEAN, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'b', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_DATASOURCE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'd', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_WEBT, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 't', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_WEB, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'w', JSAP.NO_LONGFLAG),
                        new FlaggedOption(INTERVAL, JSAP.INTEGER_PARSER, "10", false, 'i', JSAP.NO_LONGFLAG),
                        new FlaggedOption(COUNT, JSAP.INTEGER_PARSER, "1", false, 'k', JSAP.NO_LONGFLAG),}));

        // boot adds -c and -e to the default template. When neither is given, process_boot boots
        // through the stub.
        parser.registerJSAP(COMMAND_BOOT, defaultParser.duplicate().
                registerParameters(new Parameter[]{
                        new QualifiedSwitch(NewJeusCommander.OP_CONTAINER, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'c', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_ENGINE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'e', JSAP.NO_LONGFLAG),
                }));

        // down uses the web template because -w reaches context groups, contexts and servlets, and
        // -c and -e reach containers and engines.
        parser.registerJSAP(COMMAND_DOWN, webParser.duplicate()
                .registerParameters(new Parameter[]{
                        new QualifiedSwitch(NewJeusCommander.OP_CONTAINER, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'c', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_ENGINE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'e', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_WEB, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'w', JSAP.NO_LONGFLAG),}));

        /*
         * START/STOP
         */
        parser.registerJSAP(COMMAND_START, COMMAND_STOP,
                webParser.duplicate().registerParameters(new Parameter[]{
                        new QualifiedSwitch(NewJeusCommander.OP_MODULE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'm'
                                , JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_DATASOURCE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'd'
                                , JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_LISTENER, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'l'
                                , JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_WEB, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'w'
                                , JSAP.NO_LONGFLAG),
                        // for module
                        new QualifiedSwitch(NewJeusCommander.MODULE_TYPE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0'
                                , MODULE_TYPE),
                        // for regex
                        new QualifiedSwitch(NewJeusCommander.REGEX, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', "regex"),
                }));

        /**
         * LOG
         */
        parser.registerJSAP(COMMAND_LOGLEVEL, defaultParser.duplicate().
                registerParameters(new Parameter[]{
                        new UnflaggedOption(NewJeusCommander.NAME, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, true, false),
                        new QualifiedSwitch(HANDLER, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', HANDLER),
                        new QualifiedSwitch(LEVEL, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', LEVEL),
                        new Switch(APPEND, JSAP.NO_SHORTFLAG, APPEND),
                        new Switch(FORCED, 'f', JSAP.NO_LONGFLAG),
                }));

        /**
         * CONFIGURATION
         */
        parser.registerJSAP(COMMAND_RECONFIG, defaultParser.duplicate().
                registerParameters(new Parameter[]{
                        new QualifiedSwitch(OP_DATASOURCE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'd', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(OP_WEBT, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 't', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(USERNAME, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', USERNAME),
                        new QualifiedSwitch(PASSWORD, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', PASSWORD),
                        new FlaggedOption(MIN, JSAP.INTEGER_PARSER, JSAP.NO_DEFAULT, false, '\0', MIN),
                        new FlaggedOption(MAX, JSAP.INTEGER_PARSER, JSAP.NO_DEFAULT, false, '\0', MAX),
                        new FlaggedOption(STEP, JSAP.INTEGER_PARSER, JSAP.NO_DEFAULT, false, '\0', STEP),
                }));

        /**
         * RESYNC
         */
        parser.registerJSAP(COMMAND_RESYNC, defaultParser.duplicate()
                .registerParameters(new Parameter[]{
                        new QualifiedSwitch(NewJeusCommander.OP_DATASOURCE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'd',
                                JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_RESOURCE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'r',
                                JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(RESOURCE_TYPE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', RESOURCE_TYPE),
                }));

        /**
         * SHRINK CONNECTION
         */
        parser.registerJSAP(COMMAND_SHRINK, defaultParser.duplicate()
                .registerParameters(new Parameter[]{
                        new QualifiedSwitch(NewJeusCommander.OP_DATASOURCE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'd',
                                JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_WEBT, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 't',
                                JSAP.NO_LONGFLAG),
                }));

        /**
         * DETAIL CONNECTION INFO
         */
        parser.registerJSAP(COMMAND_DETAIL, defaultParser.duplicate()
                .registerParameters(new Parameter[]{
                        new QualifiedSwitch(NewJeusCommander.OP_DATASOURCE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'd',
                                JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_WEBT, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 't',
                                JSAP.NO_LONGFLAG),
                        new FlaggedOption(INTERVAL, JSAP.INTEGER_PARSER, "10", false, 'i', JSAP.NO_LONGFLAG),
                        new FlaggedOption(COUNT, JSAP.INTEGER_PARSER, "1", false, 'k', JSAP.NO_LONGFLAG),

                }));

        /**
         * DISTRIBUTE
         */
        parser.registerJSAP(NewJeusCommander.COMMAND_DISTRIBUTE, defaultParser.duplicate()
                .registerParameters(new Parameter[]{
                        new QualifiedSwitch(OP_MODULE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'm', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(OP_EBEAN, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'b', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(OP_DATASOURCE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'd', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(OP_WEBT, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 't', JSAP.NO_LONGFLAG),
                }));

        /**
         * DEPLOY
         */
        parser.registerJSAP(NewJeusCommander.COMMAND_DEPLOY, defaultParser.duplicate()
                .registerParameters(new Parameter[]{
                        new QualifiedSwitch(OP_MODULE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'm', JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(DEPLOY_NAME, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', DEPLOY_NAME),
                        new QualifiedSwitch(VHOST, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', VHOST),
                        new QualifiedSwitch(PATH, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', PATH),
                        new QualifiedSwitch(AUTO, JSAP.INTEGER_PARSER, JSAP.NO_DEFAULT, false, '\0', AUTO),
                        new QualifiedSwitch(ALIAS, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, '\0', ALIAS),
                        new QualifiedSwitch(FAST_DEPLOY, JSAP.BOOLEAN_PARSER, JSAP.NO_DEFAULT, false, '\0', FAST_DEPLOY),
                        new QualifiedSwitch(KEEP_GENERATED, JSAP.BOOLEAN_PARSER, JSAP.NO_DEFAULT, false, '\0', KEEP_GENERATED),
                        new Switch(PERMANENT, JSAP.NO_SHORTFLAG, PERMANENT),
                }));

        /**
         * UNDEPLOY/RELOAD
         */
        parser.registerJSAP(COMMAND_UNDEPLOY, COMMAND_RELOAD,
                webParser.duplicate().registerParameters(new Parameter[]{
                        new QualifiedSwitch(NewJeusCommander.OP_MODULE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'm'
                                , JSAP.NO_LONGFLAG),
                        new QualifiedSwitch(NewJeusCommander.OP_WEB, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'w'
                                , JSAP.NO_LONGFLAG),
                        // for module
                        new Switch(NewJeusCommander.PERMANENT, JSAP.NO_SHORTFLAG, NewJeusCommander.PERMANENT),
                        new Switch(NewJeusCommander.FORCED, 'f', JSAP.NO_LONGFLAG),
                }));

        /**
         * COMPILE
         * all remaining arguments are passed to the EJB compiler
         */
        parser.registerJSAP(COMMAND_COMPILE, new SimpleJSAP("",
                new Parameter[]{
                        new UnflaggedOption(COMMAND, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, false).setFinisher(true),
                }));

        /**
         * CLEAR
         */
        parser.registerJSAP(COMMAND_CLEAR, webParser.duplicate().registerParameters(new Parameter[]{
                new QualifiedSwitch(NewJeusCommander.OP_WEB, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'w'
                        , JSAP.NO_LONGFLAG),
        }));

        // Disconnects the stub when the JVM shuts down, which also covers exits that never go
        // through jeusexit.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                stub.disconnect();
            }
        }));
    }

    /**
     * Parses one tokenized request with the parameter set registered for its word, lets
     * overrideResult adjust the result, and then dispatches it. Exceptions from handlers propagate
     * to the caller.
     */
    protected void processRequestOwn(String[] cmds)
            throws Exception {
        JSAPResult result = parser.parse(cmds);
        overrideResult(result);
        processCommand(result);
    }

    /**
     * This hook runs between parsing and dispatch and does nothing here. A subclass can override
     * it to change values in the result before any handler reads them.
     */
    protected void overrideResult(JSAPResult result)
            throws Exception {

    }

    /**
     * Dispatches on the command word through a chain of string comparisons. An unmatched word is
     * only logged as "invalid command", and no exception is thrown.
     */
    protected void processCommand(JSAPResult result)
            throws Exception {
        String command = result.getString(NewJeusCommander.COMMAND);

        if (NewJeusCommander.COMMAND_LIST.equals(command)) {
            process_list(result);
        } else if (NewJeusCommander.COMMAND_INFO.equals(command)) {
            process_info(result);
        } else if (NewJeusCommander.COMMAND_NODELIST.equals(command)) {
            process_nodelist(result);
        } else if (NewJeusCommander.COMMAND_BOOT.equals(command)) {
            process_boot(result);
        } else if (NewJeusCommander.COMMAND_DOWN.equals(command)) {
            process_down(result);
        } else if (NewJeusCommander.COMMAND_JEUSEXIT.equals(command)) {
            process_exit(result);
        } else if (NewJeusCommander.COMMAND_GC.equals(command)) {
            process_gc(result);
        } else if (NewJeusCommander.COMMAND_FTP.equals(command)) {
            process_ftp(result);
        } else if (NewJeusCommander.COMMAND_RFTP.equals(command)) {
            process_rftp(result);
        } else if (NewJeusCommander.COMMAND_LOGLEVEL.equals(command)) {
            process_loglevel(result);
        } else if (NewJeusCommander.COMMAND_RECONFIG.equals(command)) {
            process_reconfig(result);
        } else if (NewJeusCommander.COMMAND_START.equals(command)) {
            process_start(result);
        } else if (NewJeusCommander.COMMAND_STOP.equals(command)) {
            process_stop(result);
        } else if (NewJeusCommander.COMMAND_SHRINK.equals(command)) {
            process_shrink(result);
        } else if (COMMAND_DETAIL.equals(command)) {
            process_detail(result);
        } else if (NewJeusCommander.COMMAND_RESYNC.equals(command)) {
            process_resync(result);
        } else if (NewJeusCommander.COMMAND_UNDEPLOY.equals(command)) {
            process_undeploy(result);
        } else if (NewJeusCommander.COMMAND_DISTRIBUTE.equals(command)) {
            // Passing true means distribute only, so deploy_module distributes the module and
            // skips the start step.
            process_distribute(result, true);
        } else if (NewJeusCommander.COMMAND_DEPLOY.equals(command)) {
            // Passing false makes deploy_module also start the distributed modules, with rollback
            // if any start fails.
            process_distribute(result, false);
        } else if (NewJeusCommander.COMMAND_RELOAD.equals(command)) {
            process_reload(result);
        } else if (NewJeusCommander.COMMAND_DUMP.equals(command)) {
            process_dump(result);
        } else if (NewJeusCommander.COMMAND_COMPILE.equals(command)) {
            process_compile(result);
        } else if (NewJeusCommander.COMMAND_CLEAR.equals(command)) {
            process_clear(result);
        } else {
            logger.directLog("invalid command " + command);
        }
    }

    /**
     * Routes list by the first target flag present, in this order, so list -m -d lists modules
     * only. With no target flag it sets -a and lists every module.
     */
    protected void process_list(final JSAPResult result)
            throws Exception {
        if (result.getBoolean(NewJeusCommander.OP_NODE)) {
            list_node(result);
        } else if (result.getBoolean(NewJeusCommander.OP_CONTAINER)) {
            list_container(result);
        } else if (result.getBoolean(NewJeusCommander.OP_ENGINE)) {
            list_engine(result);
        } else if (result.getBoolean(NewJeusCommander.OP_MBEAN)) {
            list_mbean(result);
        } else if (result.getBoolean(NewJeusCommander.OP_EBEAN)) {
            list_bean(result);
        } else if (result.getBoolean(NewJeusCommander.OP_MODULE)) {
            list_module(result);
        } else if (result.getBoolean(NewJeusCommander.OP_PID)) {
            list_pid(result);
        } else if (result.getBoolean(NewJeusCommander.OP_MEMORY)) {
            list_memory(result);
        } else if (result.getBoolean(NewJeusCommander.OP_DATASOURCE)) {
            list_datasource(result);
        } else if (result.getBoolean(NewJeusCommander.OP_WEBT)) {
            list_webt(result);
        } else if (result.getBoolean(NewJeusCommander.OP_WEB)) {
            list_web(result);
        } else if (result.getBoolean(NewJeusCommander.OP_LISTENER)) {
            list_listener(result);
        } else {
            // Setting ALL makes queryModuleNames drop any module name, so every deployed module is
            // listed.
            result.set(NewJeusCommander.ALL, true);
            list_module(result);
        }
    }

    /**
     * jeus> info
     */
    protected void process_info(final JSAPResult result)
            throws Exception {

        // Unlike list, info has no default target and rejects a request without one of -m, -b, -d,
        // -t or -w.
        if (result.getBoolean(NewJeusCommander.OP_MODULE)) {
            info_module(result);
        } else if (result.getBoolean(NewJeusCommander.OP_EBEAN)) {
            info_bean(result);
        } else if (result.getBoolean(NewJeusCommander.OP_DATASOURCE)) {
            info_datasource(result);
        } else if (result.getBoolean(NewJeusCommander.OP_WEBT)) {
            info_webt(result);
        } else if (result.getBoolean(NewJeusCommander.OP_WEB)) {
            info_web(result);
        } else {
            throw new JSAPException("invalid option");
        }
    }

    /**
     * jeus> activenode
     */
    protected void process_nodelist(final JSAPResult result)
            throws Exception {
        // With -a this walks outward from the current node. Each node's alive list is printed
        // once, and any node in it that has not been printed yet is queued. Nodes seen only by
        // other nodes are therefore reached too. For example, if A reports [B] and B reports [A,
        // C], the output is A's list, then B's, then C's.
        if (result.getBoolean(NewJeusCommander.ALL)) {
            ArrayList list = new ArrayList<String>();
            ArrayList indirects = new ArrayList<String>();
            String nodeName;
            String[] aliveNodeNames;
            String aliveNodeName;
            JEUSManagerMBean manager;
            // The queue starts with the current node. The list holds the nodes already printed and
            // acts as the visited set.
            indirects.add(node);

            while (!indirects.isEmpty()) {
                nodeName = (String) indirects.remove(0);

                // A node can be queued twice before it is processed, for example when two nodes
                // both report it. This check makes the later queue entries no-ops.
                if (!list.contains(nodeName)) {
                    manager = getManagerMBean(nodeName);
                    aliveNodeNames = manager.getAliveNodeNames();
                    writeString(nodeName, aliveNodeNames);
                    list.add(nodeName);

                    for (int j = 0; j < aliveNodeNames.length; j++) {
                        aliveNodeName = aliveNodeNames[j];

                        if (!list.contains(aliveNodeName)) {
                            indirects.add(aliveNodeName);
                        }
                    }
                }
            }
        } else {
            // Without -a, only the current node's view of the alive nodes is printed, with no
            // traversal.
            JEUSManagerMBean manager = getManagerMBean(node);
            String[] aliveNodeNames = manager.getAliveNodeNames();
            writeString(aliveNodeNames);
        }
    }

    /**
     * jeus> boot (-c CONTAINERNAME|-e ENGINENAME)
     */
    protected void process_boot(final JSAPResult result)
            throws Exception {
        // -e is tested before -c, so giving both boots only the engine.
        if (result.getBoolean(NewJeusCommander.OP_ENGINE)) {
            boot_engine(result);
        } else if (result.getBoolean(NewJeusCommander.OP_CONTAINER)) {
            boot_container(result);
        } else {
            boot_jeus(result);
        }
    }

    /**
     * jeus> boot
     */
    private void boot_jeus(JSAPResult result)
            throws JeusServerException, BootFailureException {
        // The stub connection is checked against real_node before any boot call is made.
        checkConnection();

        Vector booted = null;
        if (result.getBoolean(NewJeusCommander.ALL)) {
            // bootall(false) runs with -a and boot runs otherwise. Each returns a Vector of booted
            // entries, and each entry is logged on its own line.
            booted = stub.bootall(false);
        } else {
            booted = stub.boot();
        }

        for (int i = 0; i < booted.size(); i++) {
            logger.log(JeusMessage_Manager.MGR_19_LEVEL, JeusMessage_Manager.MGR_19, booted.get(i));
        }
    }

    /**
     * jeus> boot -c CONTAINERNAME (-a)
     * jeus> boot -a
     */
    private void boot_container(JSAPResult result)
            throws Exception {
        // A -c:name value overrides the container resolved from the target switches. A bare -c
        // keeps the resolved container.
        AdminTarget target = getTargetAddress(result);
        String container = result.getString(NewJeusCommander.OP_CONTAINER);
        if (container != null) {
            target.container(container);
        }

        ContainerManagerServiceMBean containerManager = getContainerManagerService(target.node());
        boolean ret = false;
        // With -a every container of the node is started in one call. The boolean result then
        // picks MGR_46 or MGR_47.
        if (result.getBoolean(NewJeusCommander.ALL)) {
            ret = containerManager.startAllContainer(target.node());
        } else {
            ret = containerManager.startContainer(target.node(), target.container());
        }
        logger.log(Level.INFO, ret?JeusMessage_Manager.MGR_46:JeusMessage_Manager.MGR_47, target.container());
    }

    /**
     * jeus> boot -e ENGINENAME
     */
    private void boot_engine(JSAPResult result)
            throws Exception {
        AdminTarget target = getTargetAddress(result);
        // A -e:name value overrides the engine from the target switches. A bare -e keeps the
        // resolved engine.
        String engine = result.getString(NewJeusCommander.OP_ENGINE);
        if (engine != null) {
            target.engine(engine);
        }

        ContainerManagerServiceMBean containerManager = getContainerManagerService(target.node());
        boolean ret = containerManager.startEngine(target.node(), target.engine());
        logger.log(Level.INFO, ret?JeusMessage_Manager.MGR_44:JeusMessage_Manager.MGR_45, target.engine());
    }

    /**
     * jeus> down [-a|-c CONTAINERNAME|-e ENGINENAME|-w]
     */
    private void process_down(final JSAPResult result)
            throws Exception {
        // The flags are tested in the order -e, -c, -w. With none of them, the server itself is
        // brought down through the stub.
        if (result.getBoolean(NewJeusCommander.OP_ENGINE)) {
            down_engine(result);
        } else if (result.getBoolean(NewJeusCommander.OP_CONTAINER)) {
            down_container(result);
        } else if (result.getBoolean(NewJeusCommander.OP_WEB)) {
            down_web(result);
        } else {
            down_jeus(result);
        }
    }

    /**
     * jeus> jeusexit [-a]
     */
    protected void process_exit(final JSAPResult result)
            throws Exception {
        // Servers are brought down first, honouring -a in the same way, and only then is exit or
        // exitall called on the stub.
        down_jeus(result);

        if (result.getBoolean(NewJeusCommander.ALL)) {
            Vector v = stub.exitall();
            for (int i = 0; i < v.size(); i++) {
                logger.log(JeusMessage_Manager.MGR_23_LEVEL, JeusMessage_Manager.MGR_24, v.get(i));
            }
        } else {
            boolean ret = stub.exit();
            logger.log(Level.INFO, ret?JeusMessage_Manager.MGR_24:JeusMessage_Manager.MGR_28, node);
        }
        // The stub is disconnected right after the exit request, still inside the same command.
        stub.disconnect();
    }

    /**
     * jeus> gc (-c CONTAINER)
     */
    protected void process_gc(final JSAPResult result)
            throws Exception {
        // With a -c:name value the JVMs of that container are collected. With no container, every
        // container JVM returned by the lookup is collected.
        final AdminTarget target = getTargetAddress(result);

        String container = result.getString(NewJeusCommander.OP_CONTAINER);
        if (container != null) {
            target.container(container);
        }

        final JVMMBean jvms[] = getJVMMBeans(target.node(), target.container());

        for (int i = 0; i < jvms.length; i++) {
            jvms[i].runGC();
        }

        // When no container was chosen, the JVM at target.server() is collected as well, after the
        // container JVMs.
        if (target.container() == null) {
            JVMMBean jvm = getJVMMBean(target.node(), target.server());
            jvm.runGC();
        }
    }

    /**
     * jeus> ftp src dest
     */
    protected void process_ftp(final JSAPResult result)
            throws JeusImproperCommanderException, JeusServerException {
        // Both operands must be given by the user. A missing one throws MGR_20 before the
        // connection is even checked.
        if (!(result.userSpecified(NewJeusCommander.SOURCE) && result.userSpecified(NewJeusCommander.DEST))) {
            throw new JeusImproperCommanderException(JeusMessage_Manager.MGR_20);
        }
        checkConnection();

        String source = result.getString(NewJeusCommander.SOURCE);
        String dest = result.getString(NewJeusCommander.DEST);

        // For ftp, the destination must carry a server-side root prefix. rftp applies the same
        // check to its source instead.
        checkFtpRoot(dest);

        // The boolean result of stub.ftp chooses between MGR_40 and MGR_41, and both messages
        // receive the two paths.
        boolean ret = stub.ftp(source, dest, false);
        logger.log(Level.INFO, ret?JeusMessage_Manager.MGR_40:JeusMessage_Manager.MGR_41, new String[]{source, dest});
    }

    /**
     * jeus> rftp src dest
     */
    protected void process_rftp(final JSAPResult result)
            throws JeusImproperCommanderException, JeusServerException {
        if (!(result.userSpecified(NewJeusCommander.SOURCE) && result.userSpecified(NewJeusCommander.DEST))) {
            throw new JeusImproperCommanderException(JeusMessage_Manager.MGR_20);
        }
        checkConnection();

        String source = result.getString(NewJeusCommander.SOURCE);
        String dest = result.getString(NewJeusCommander.DEST);

        checkFtpRoot(source);

        stub.rftp(source, dest);
        logger.log(JeusMessage_Manager.MGR_42_LEVEL, JeusMessage_Manager.MGR_42, new String[]{source, dest});
    }

    /**
     * Performs a case-sensitive prefix test that accepts only jeus:/, ear:/ and servlet:/. For
     * example, jeus:/lib/a.jar passes, while /tmp/a.jar throws a JeusServerException.
     */
    private void checkFtpRoot(String local)
            throws JeusServerException {
        if (!(local.startsWith("jeus:/") || local.startsWith("ear:/") || local.startsWith("servlet:/"))) {
            throw new JeusServerException(JeusMessage_Manager.MGR_40);
        }
    }

    /**
     * A -u:name value selects the container. With -a, printmeminfo receives a null container, so
     * every JVM on the node is printed.
     */
    protected void list_memory(final JSAPResult result)
            throws Exception {
        AdminTarget target = getTargetAddress(result);
        String container = result.getString(NewJeusCommander.OP_MEMORY);
        if (container != null) {
            target.container(container);
        }

        printmeminfo(target.node(), result.getBoolean(NewJeusCommander.ALL) ? null : target.server());
    }

    /**
     * Prints the total and current heap size for each JVM. The heading names the node only when
     * container equals the text "null"; otherwise it names the container each JVM reports.
     */
    private void printmeminfo(String node, String container) throws Exception {
        JVMMBean jvms[] = getJVMMBeans(node, container);

        for (int i = 0; i < jvms.length; i++) {
            final JVMStats stat = jvms[i].getStats();

            if ("null".equals(container)) {
                logger.directLog("jeus manager " + node + " memory information--");
            } else {
                logger.directLog("container " + jvms[i].getContainer() + " memory information--");
            }
            logger.directLog("total : " + stat.getTotalSize().getCurrent() +
                    ", current : " + stat.getHeapSize().getCurrent());
        }
    }

    /**
     * The -d value is passed as the data source filter; a bare -d passes null. JeusCommanderUtil
     * does the formatting, and one directLog call prints the whole text.
     */
    private void list_datasource(final JSAPResult result)
            throws Exception {
        final AdminTarget target = getTargetAddress(result);

        JDBCDataSourceServiceMBean[] exts = getJDBCDataSourceServiceMBeans(target.node(), result.getString(NewJeusCommander.OP_DATASOURCE));

        logger.directLog(JeusCommanderUtil.getJDBCServiceInfo(exts));
    }

    /**
     * Prints the standard WebT resource services and then the cluster services, both filtered by
     * the same -t value.
     */
    private void list_webt(final JSAPResult result)
            throws Exception {
        final AdminTarget target = getTargetAddress(result);

        TmaxExtResourceServiceMBean[] exts = getTmaxResourceServiceMBeans(target.node(), result.getString(NewJeusCommander.OP_WEBT));
        logger.directLog(JeusCommanderUtil.getWebtServiceInfo(exts));

        TmaxClusterExtResourceServiceMBean[] clusters = getTmaxClusterResourceServiceMBeans(target.node(), result.getString(NewJeusCommander.OP_WEBT));
        logger.directLog(JeusCommanderUtil.getWebtClusterServiceInfo(clusters));
    }

    /**
     * Chooses the most specific web level given: --servlet first, then --ctx, and otherwise
     * context groups.
     */
    private void list_web(final JSAPResult result)
            throws Exception {
        AdminTarget target = getWebTargetAddress(result);

        if (target.userSpecified(NewJeusCommander.TARGET_SERVLET)) {
            list_web_servlets(result);
        } else if (target.userSpecified(NewJeusCommander.TARGET_CONTEXT)) {
            list_web_module(result);
        } else {
            list_web_ctxgrp(result);
        }
    }

    /**
     * Lists context group names on the node and container, narrowed by --cq when it is given. The
     * name key of each group's object name is printed.
     */
    private void list_web_ctxgrp(final JSAPResult result)
            throws Exception {
        AdminTarget target = getTargetAddress(result);

        ContextGroupMoMBean[] groups = getContextGroupMBeans(
                target.node(), target.container(), result.getString(TARGET_CTXGROUP));

        for (int i = 0; i < groups.length; i++) {
            logger.directLog(groups[i].getObjectName().getKeyProperty("name"));
        }
    }

    /**
     * Copies --ctx into the module name so the web module query narrows to that context. A missing
     * --ctx passes a null name.
     */
    private void list_web_module(final JSAPResult result)
            throws Exception {
        result.set(NewJeusCommander.OP_MODULE, result.getString(NewJeusCommander.TARGET_CONTEXT));
        WebModuleMBean[] beans = queryWebModuleMbeans(result);

        for (int i = 0; i < beans.length; i++) {
            logger.directLog(beans[i].getObjectName().getKeyProperty("name"));
        }
    }

    /**
     * Prints one line per servlet: the name key, a state label, the JSP file or servlet class, and
     * the total request count.
     */
    private void list_web_servlets(final JSAPResult result)
            throws Exception {
        result.set(NewJeusCommander.OP_MODULE, result.getString(NewJeusCommander.TARGET_CONTEXT));
        ServletMBean[] beans = queryServletMBeans(result);

        for (int i = 0; i < beans.length; i++) {
            ServletInfo servletInfo = beans[i].getServletInfo();
            String servletClass = servletInfo.getServletClass();
            String jspFileName = servletInfo.getJspFileName();
            int state = servletInfo.getState();

            String msg = beans[i].getObjectName().getKeyProperty("name") + "  ";

            // States 0 to 3 map to NotLoaded, Ready, Suspended and Destroyed. Any other value gets
            // no label, and the line continues without one.
            if (state == 1) {
                msg = msg + "<Ready> ";
            } else if (state == 2) {
                msg = msg + "<Suspended> ";
            } else if (state == 3) {
                msg = msg + "<Destroyed> ";
            } else if (state == 0) {
                msg = msg + "<NotLoaded> ";
            }
            // A non-null JSP file name takes precedence over the servlet class in the output.
            if (jspFileName != null) {
                msg = msg + "jspfile: " + jspFileName;
            } else {
                msg = msg + "class: " + servletClass;
            }
            logger.directLog(msg + ", total_reqs: " +
                    servletInfo.getTotalRequests());
        }
    }

    /**
     * Queries WebListener object names on the web target, filtered by the -l value, and prints
     * each name key.
     */
    private void list_listener(final JSAPResult result)
            throws Exception {
        AdminTarget target = getWebTargetAddress(result);

        ObjectName[] names = queryJeusNames(target.node(), target.container(),
                "WebListener", result.getString(NewJeusCommander.OP_LISTENER));

        for (int i = 0; i < names.length; i++) {
            logger.directLog(names[i].getKeyProperty("name"));
        }
    }

    private void process_loglevel(JSAPResult result)
            throws Exception {
        // A logger name is required. --handler and --level are each applied only when given,
        // handler first, so a request with neither changes nothing.
        if (!result.userSpecified(NAME)) {
            throw new JSAPException("logger name must be specified");
        }

        AdminTarget target = getTargetAddress(result);
        JeusLogServiceMBean logService = getJeusLogService(target.node(), target.server());
        String loggerName = result.getString(NAME);
        String handler = result.getString(HANDLER);

        if (handler != null) {
            logService.setLogHandler(loggerName, handler, result.getBoolean(APPEND));
        }

        String level = result.getString(LEVEL);
        if (level != null) {
            logService.setLogLevel(loggerName, level, result.getBoolean(FORCED));
        }
    }

    /**
     * jeus> reconfig [-t pool_name] [-d pool_name] [--user] [--pass] [--min] [--max] [--step]
     */
    protected void process_reconfig(final JSAPResult result)
            throws Exception {
        // Only data sources and WebT pools can be reconfigured. -d wins when both -d and -t are
        // given, and having neither throws.
        if (result.getBoolean(NewJeusCommander.OP_DATASOURCE)) {
            reconfig_datasource(result);
        } else if (result.getBoolean(NewJeusCommander.OP_WEBT)) {
            reconfig_webt(result);
        } else {
            throw new JSAPException("invalid flag");
        }
    }

    /**
     * jeus> shrink [-t pool_name] [-d pool_name]
     */
    protected void process_shrink(final JSAPResult result)
            throws Exception {
        // shrink follows the same rule: -d before -t, and with neither a JSAPException.
        if (result.getBoolean(NewJeusCommander.OP_DATASOURCE)) {
            shrink_datasource(result);
        } else if (result.getBoolean(NewJeusCommander.OP_WEBT)) {
            shrink_webt(result);
        } else {
            throw new JSAPException("invalid flag");
        }
    }

    /**
     * jeus> detail [-t pool_name | -d pool_name]
     */
    protected void process_detail(final JSAPResult result)
            throws Exception {
        // detail uses the same -d then -t order as reconfig and shrink and rejects a request with
        // neither.
        if (result.getBoolean(NewJeusCommander.OP_DATASOURCE)) {
            detail_datasource(result);
        } else if (result.getBoolean(NewJeusCommander.OP_WEBT)) {
            detail_webt(result);
        } else {
            throw new JSAPException("invalid flag");
        }
    }

    /**
     * jeus> resync -d pool_name
     * jeus> resync -r exportname --res [jms|jca|jdbc]
     */
    protected void process_resync(final JSAPResult result)
            throws Exception {
        // A request with neither -d nor -r falls through without any action or error.
        if (result.getBoolean(NewJeusCommander.OP_DATASOURCE)) {
            resync_datasource(result);
        } else if (result.getBoolean(NewJeusCommander.OP_RESOURCE)) {
            resync_resource(result);
        }
    }

    /**
     * jeus> start [-m name | -d pool_name | -w | -l listener_name ]
     */
    protected void process_start(final JSAPResult result)
            throws Exception {
        // The flags are tested in the order -m, -d, -w, -l, and only the first one present acts.
        if (result.getBoolean(NewJeusCommander.OP_MODULE)) {
            start_module(result);
        } else if (result.getBoolean(NewJeusCommander.OP_DATASOURCE)) {
            start_datasource(result);
        } else if (result.getBoolean(NewJeusCommander.OP_WEB)) {
            start_web(result);
        } else if (result.getBoolean(NewJeusCommander.OP_LISTENER)) {
            start_listener(result);
        } else {
            throw new JSAPException("invalid flag");
        }
    }

    /**
     * jeus> stop [-m name | -d pool_name | -w | -l listener_name ]
     */
    protected void process_stop(final JSAPResult result)
            throws Exception {
        // stop mirrors start, with the same flag order and the same JSAPException when no flag is
        // given.
        if (result.getBoolean(NewJeusCommander.OP_MODULE)) {
            stop_module(result);
        } else if (result.getBoolean(NewJeusCommander.OP_DATASOURCE)) {
            stop_datasource(result);
        } else if (result.getBoolean(NewJeusCommander.OP_WEB)) {
            stop_web(result);
        } else if (result.getBoolean(NewJeusCommander.OP_LISTENER)) {
            stop_listener(result);
        } else {
            throw new JSAPException("invalid flag");
        }
    }

    /**
     * jeus> undeploy
     *
     * @throws Exception
     */
    protected void process_undeploy(final JSAPResult result)
            throws Exception {
        // A -w:name value is copied into the module name so the module query finds the web archive
        // by that name.
        if (result.userSpecified(OP_WEB)) {
            result.set(NewJeusCommander.OP_MODULE, result.getString(NewJeusCommander.OP_WEB));
        }
        AdminTarget target = getTargetAddress(result);

        // Matching modules are undeployed one by one in sorted name order. undeploy_module logs
        // failures, so one failed module does not stop the loop.
        ObjectName[] objNames = queryModuleNames(result);

        boolean permanent = result.getBoolean(NewJeusCommander.PERMANENT);
        boolean forced = result.getBoolean(NewJeusCommander.FORCED);
        for (int i = 0; i < objNames.length; i++) {
            undeploy_module(target.node(), objNames[i], forced, permanent);
        }
    }

    /**
     * jeus> reload
     */
    protected void process_reload(final JSAPResult result)
            throws Exception {
        // reload tests userSpecified rather than getBoolean, and -m takes precedence over -w.
        if (result.userSpecified(NewJeusCommander.OP_MODULE)) {
            reload_module(result);
        } else if (result.userSpecified(NewJeusCommander.OP_WEB)) {
            reload_web(result);
        } else {
            throw new JSAPException("invalid flag");
        }
    }

    private void reload_module(final JSAPResult result)
            throws Exception {
        // Resets --fast and --perm before the result is duplicated for each redeploy, so
        // deploy_module does not apply them.
        result.reset(NewJeusCommander.FAST_DEPLOY);
        result.reset(NewJeusCommander.PERMANENT);

        AdminTarget target = getTargetAddress(result);
        ObjectName[] objNames = queryModuleNames(result);

        ApplicationType application = null;
        boolean forced = result.getBoolean(NewJeusCommander.FORCED);
        for (int i = 0; i < objNames.length; i++) {
            // Undeploys without removing the stored application entry, then redeploys from the
            // type read before the undeploy. A null return means the undeploy failed, and that
            // module is skipped.
            application = undeploy_module(target.node(), objNames[i], forced, false);
            if (application != null) {
                try {
                    // Each redeploy works on a duplicate of the result whose module name is the
                    // application's own name.
                    JSAPResult duplicate = result.duplicate();
                    duplicate.set(NewJeusCommander.OP_MODULE, application.getName());
                    deploy_module(duplicate, application, false);
                } catch (JeusImproperCommanderException e) {
                    System.out.println(e.getMessage());
                }
            }
        }
    }

    protected void reload_web(final JSAPResult result)
            throws Exception {
        // Reloads a context when --ctx is given, and otherwise a whole context group when --cq is
        // given. There is no servlet branch.
        AdminTarget target = getWebTargetAddress(result);

        if (target.userSpecified(NewJeusCommander.TARGET_CONTEXT)) {
            reload_web_context(result);
        } else if (target.userSpecified(NewJeusCommander.TARGET_CTXGROUP)) {
            reload_web_ctxgrp(result);
        } else {
            throw new JSAPException("invalid flag");
        }
    }

    private void reload_web_ctxgrp(final JSAPResult result)
            throws Exception {
        AdminTarget target = getWebTargetAddress(result);

        ContextGroupMoMBean[] mbeans = getContextGroupMBeans(target.node(),
                target.container(), target.ctxgrp());

        // Each matching context group is reloaded, and its boolean result is logged with the --cq
        // value.
        for (int i = 0; i < mbeans.length; i++) {
            boolean success = mbeans[i].reload();
            logger.directLog("reload command " + (success ? "success " : "failed ") + target.ctxgrp());
        }
    }

    private void reload_web_context(final JSAPResult result)
            throws Exception {
        // Reloads every web module the query returns. The log line shows <ALL> for --cq or --ctx
        // when that option was left out.
        WebModuleMBean[] mbeans = queryWebModuleMbeans(result);

        for (int i = 0; i < mbeans.length; i++) {
            boolean success = mbeans[i].reload();
            logger.directLog("reload command " + (success ? "success " : "failed ") +
                    result.getString(NewJeusCommander.TARGET_CTXGROUP, "<ALL>") + ":" +
                    result.getString(NewJeusCommander.TARGET_CONTEXT, "<ALL>"));
        }
    }

    protected void process_distribute(final JSAPResult result, boolean distribute)
            throws Exception {
        // A module name (-m:name) or --path is required. A bare -m has a null value and does not
        // count.
        if (result.getString(NewJeusCommander.OP_MODULE) == null && result.getString(NewJeusCommander.PATH) == null) {
            throw new JSAPException("module name or full path must be specified");
        }

        AdminTarget address = getTargetAddress(result);
        // With -a every container of the node is a candidate; otherwise only the resolved
        // container is. The first returned server answers the path and type lookups below.
        final J2EEServerMBean[] servers = getServerMBeans(address.node(),
                result.getBoolean(NewJeusCommander.ALL) ? null : address.container());
        if (servers.length == 0) {
            throw new JeusImproperCommanderException("There is no container");
        }
        ApplicationType appType;

        String aliasName = result.getString(NewJeusCommander.ALIAS);

        String moduleName = result.getString(NewJeusCommander.OP_MODULE);
        String absolutePath = result.getString(NewJeusCommander.PATH);
        // Exactly one of name and path drives the other. A path yields the name from element 1 of
        // FileUtils.separatePath, while a name is resolved to a real path by the first server.
        // When both are given, the name wins and the path is replaced. Both values are written
        // back for deploy_module.
        if (moduleName == null) {
            moduleName = FileUtils.separatePath(absolutePath)[1];
            result.set(NewJeusCommander.OP_MODULE, moduleName);
        } else {
            absolutePath = servers[0].getRealModulePath(moduleName);
            result.set(NewJeusCommander.PATH, absolutePath);
        }

        // With --alias, the application type comes from the manager's stored entry for the
        // absolute path.
        if (aliasName != null) {
            JEUSManagerMBean jeusManager = getManagerMBean(address.node());
            appType = jeusManager.getApplicationType(absolutePath);
        } else {
            boolean exploded = FileUtils.isExploded(absolutePath);
            ModuleType type = servers[0].getModuleType(absolutePath, moduleName);
            // An archive gets a trailing '!' on its module path, while an exploded directory does
            // not. For example, a packed module named shop becomes shop!.
            String modulePath = exploded ? moduleName : moduleName + "!";
            // The descriptor held by the server is tried first. If it yields nothing, a type is
            // built from the module type, module path, name, absolute path and explosion flag.
            appType = getAppDDFromServer(servers[0], modulePath, absolutePath);
            if (appType == null) {
                appType = makeAppForServerDeploy(servers[0], modulePath, type, moduleName, absolutePath, exploded);
            }
        }

        deploy_module(result, appType, distribute);
    }

    private void down_web(final JSAPResult result)
            throws Exception {
        AdminTarget target = getWebTargetAddress(result);
        // Routes by the most specific web level given. With none of --servlet, --ctx or --cq it
        // throws a JSAPException without a message.
        if (target.userSpecified(TARGET_SERVLET)) {
            down_web_servlet(result);
        } else if (target.userSpecified(TARGET_CONTEXT)) {
            down_web_context(result);
        } else if (target.userSpecified(TARGET_CTXGROUP)) {
            down_web_ctxgrp(result);
        } else {
            throw new JSAPException();
        }
    }

    private void down_web_ctxgrp(final JSAPResult result)
            throws Exception {
        AdminTarget target = getWebTargetAddress(result);

        // Calls resumeContextGroup with the --cq value on every web engine of the target and logs
        // each engine's boolean result.
        WebEngineMoMBean[] mbeans = getWebEngineMBeans(target.node(), target.container());

        for (int i = 0; i < mbeans.length; i++) {
            boolean success = mbeans[i].resumeContextGroup(target.ctxgrp());
            logger.directLog("down command " + (success ? "success " : "failed ") + target.ctxgrp());
        }
    }

    private void down_web_context(final JSAPResult result)
            throws Exception {
        AdminTarget target = getWebTargetAddress(result);

        // For each matching context group, calls resumeContext with the --ctx value and logs
        // group:context.
        ContextGroupMoMBean[] mbeans = getContextGroupMBeans(target.node(),
                target.container(), target.ctxgrp());

        for (int i = 0; i < mbeans.length; i++) {
            boolean success = mbeans[i].resumeContext(target.context());
            logger.directLog("resume command " + (success ? "success " : "failed ") +
                    mbeans[i].getObjectName().getKeyProperty("name") + ":" + target.context());
        }
    }

    private void down_web_servlet(final JSAPResult result)
            throws Exception {
        AdminTarget target = getWebTargetAddress(result);

        // Calls resumeServlet with the --servlet name on each matching web module and logs
        // group:module:servlet.
        WebModuleMBean[] mbeans = queryWebModuleMbeans(result);

        for (int i = 0; i < mbeans.length; i++) {
            boolean success = mbeans[i].resumeServlet(target.servlet());
            logger.directLog("resume command " + (success ? "success " : "failed ") +
                    result.getString(NewJeusCommander.TARGET_CTXGROUP) + ":" +
                    mbeans[i].getObjectName().getKeyProperty("name") + ":" + target.servlet());
        }
    }

    /**
     * jeus> down [-a]
     */
    private void down_jeus(final JSAPResult result)
            throws Exception {
        // Checks the stub connection first. -a downs every server through downall and logs each
        // returned entry; otherwise a single down reports MGR_26 or MGR_29 for the current node.
        checkConnection();

        boolean all = result.getBoolean(NewJeusCommander.ALL);

        if (all) {
            Vector v = stub.downall();

            for (int i = 0; i < v.size(); i++) {
                logger.log(JeusMessage_Manager.MGR_23_LEVEL, JeusMessage_Manager.MGR_23, v.get(i));
            }
        } else {
            boolean ret = stub.down();
            logger.log(Level.INFO, ret?JeusMessage_Manager.MGR_26:JeusMessage_Manager.MGR_29, node);
        }
    }

    /**
     * jeus> down (-c CONTAINER)
     */
    private void down_container(final JSAPResult result)
            throws Exception {

        AdminTarget target = getTargetAddress(result);
        // A -c:name value overrides the container. With -a every container on the node is downed,
        // and the message then names the node instead of a container.
        String container = result.getString(NewJeusCommander.OP_CONTAINER);
        if (container != null) {
            target.container(container);
        }

        ContainerManagerServiceMBean containerManager = getContainerManagerService(target.node());
        boolean all = result.getBoolean(NewJeusCommander.ALL);
        boolean ret = all ? containerManager.downAllContainers() :
            containerManager.downContainer(target.node(), target.container());
        if (all) {
            logger.log(Level.INFO, ret ? JeusMessage_Manager.MGR_36:JeusMessage_Manager.MGR_37, target.node());
        } else {
            logger.log(Level.INFO, ret ? JeusMessage_Manager.MGR_32:JeusMessage_Manager.MGR_33, target.container());
        }
    }

    /**
     * jeus> down (-e ENGINENAME)
     */
    private void down_engine(final JSAPResult result)
            throws Exception {

        AdminTarget target = getTargetAddress(result);
        // A -e:name value overrides the engine. A bare -e keeps the engine resolved from the
        // target switches.
        String engine = result.getString(NewJeusCommander.OP_ENGINE);
        if (engine != null) {
            target.engine(engine);
        }

        ContainerManagerServiceMBean containerManager = getContainerManagerService(target.node());
        boolean ret = containerManager.downEngine(target.node(), target.engine());
        logger.log(Level.INFO, ret?JeusMessage_Manager.MGR_30:JeusMessage_Manager.MGR_31, target.engine());
    }

    private void start_module(final JSAPResult result)
            throws Exception {
        // Needs -a or -m:name. A bare -m on its own throws before any query is made.
        if (!(result.getBoolean(NewJeusCommander.ALL) || result.getString(NewJeusCommander.OP_MODULE) != null)) {
            throw new JeusImproperCommanderException("more arguments are required");
        }

        J2EEDeployedObjectMBean[] mbeans = queryDeployedObjectMbeans(result);

        // Starts each module in sorted name order. An exception from one start ends the loop, and
        // later modules stay unstarted.
        for (int i = 0; i < mbeans.length; i++) {
            mbeans[i].start();
        }
    }

    private void start_datasource(final JSAPResult result)
            throws Exception {
        // Needs -a or -d:name. With -a the name is null and is passed on as the filter, and
        // enableCP is called on every data source returned.
        if (!(result.getBoolean(NewJeusCommander.ALL) || result.getString(NewJeusCommander.OP_DATASOURCE) != null)) {
            throw new JeusImproperCommanderException(JeusMessage_JDBC._80);
        }

        AdminTarget target = getTargetAddress(result);
        String cpname = result.getString(NewJeusCommander.OP_DATASOURCE);
        JDBCDataSourceMBean[] datasources = getJDBCDataSources(target.node(), target.container(), cpname);

        for (int i = 0; i < datasources.length; i++) {
            datasources[i].enableCP();
        }
    }

    private void start_web(final JSAPResult result)
            throws Exception {
        AdminTarget target = getWebTargetAddress(result);

        // Uses the same servlet, context, context group order as down. With none of those options
        // it throws.
        if (target.userSpecified(TARGET_SERVLET)) {
            start_web_servlet(result);
        } else if (target.userSpecified(TARGET_CONTEXT)) {
            start_web_context(result);
        } else if (target.userSpecified(TARGET_CTXGROUP)) {
            start_web_ctxgrp(result);
        } else {
            throw new JSAPException();
        }
    }

    private void start_web_ctxgrp(final JSAPResult result)
            throws Exception {
        AdminTarget target = getWebTargetAddress(result);

        ContextGroupMoMBean[] mbeans = getContextGroupMBeans(target.node(),
                target.container(), target.ctxgrp());

        for (int i = 0; i < mbeans.length; i++) {
            // Resumes each matching context group. The group is chosen by the lookup, so
            // resumeContextGroup takes no name here.
            boolean success = mbeans[i].resumeContextGroup();
            logger.directLog("start command " + (success ? "success " : "failed ") + target.ctxgrp());
        }
    }

    private void start_web_context(final JSAPResult result)
            throws Exception {
        WebModuleMBean[] mbeans = queryWebModuleMbeans(result);

        for (int i = 0; i < mbeans.length; i++) {
            // Resumes each matching web module and reports the result with <ALL> standing in for
            // any missing option.
            boolean success = mbeans[i].resumeContext();
            logger.directLog("start command " + (success ? "success " : "failed ") +
                    result.getString(NewJeusCommander.TARGET_CTXGROUP, "<ALL>") + ":" +
                    result.getString(NewJeusCommander.TARGET_CONTEXT, "<ALL>"));
        }
    }

    private void start_web_servlet(final JSAPResult result)
            throws Exception {
        ServletMBean[] mbeans = queryServletMBeans(result);

        for (int i = 0; i < mbeans.length; i++) {
            // Resumes each matching servlet and logs group:context:servlet, using <ALL> for any
            // option that was left out.
            boolean success = mbeans[i].resumeServlet();
            logger.directLog("start command " + (success ? "success " : "failed ") +
                    result.getString(NewJeusCommander.TARGET_CTXGROUP, "<ALL>") + ":" +
                    result.getString(NewJeusCommander.TARGET_CONTEXT, "<ALL>") + ":" +
                    result.getString(NewJeusCommander.TARGET_SERVLET, "<ALL>"));
        }
    }

    private void start_listener(final JSAPResult result)
            throws Exception {
        AdminTarget target = getWebTargetAddress(result);

        // Starts every web listener whose name matches the -l value on the web target. A bare -l
        // passes null.
        WebListenerMoMBean[] mbeans = getWebListenerMBeans(
                target.node(), target.container(), result.getString(NewJeusCommander.OP_LISTENER));
        for (int i = 0; i < mbeans.length; i++) {
            mbeans[i].start();
        }
    }

    private void stop_module(final JSAPResult result)
            throws Exception {
        // Has the same -a or -m:name requirement as start; stop is then called on each module in
        // sorted order.
        if (!(result.getBoolean(NewJeusCommander.ALL) || result.getString(NewJeusCommander.OP_MODULE) != null)) {
            throw new JeusImproperCommanderException("more arguments are required");
        }

        J2EEDeployedObjectMBean[] mbeans = queryDeployedObjectMbeans(result);
        for (int i = 0; i < mbeans.length; i++) {
            mbeans[i].stop();
        }
    }

    private void stop_datasource(final JSAPResult result)
            throws Exception {
        // Needs -a or -d:name, after which disableCP is called on every matching data source.
        if (!(result.getBoolean(NewJeusCommander.ALL) || result.getString(OP_DATASOURCE) != null)) {
            throw new JeusImproperCommanderException(JeusMessage_JDBC._80);
        }

        AdminTarget target = getTargetAddress(result);
        String cpname = result.getString(NewJeusCommander.OP_DATASOURCE);
        JDBCDataSourceMBean[] datasources = getJDBCDataSources(target.node(), target.container(), cpname);

        for (int i = 0; i < datasources.length; i++) {
            datasources[i].disableCP();
        }
    }

    private void stop_web(final JSAPResult result)
            throws Exception {
        AdminTarget target = getWebTargetAddress(result);

        // Uses the same level order and the same JSAPException as start when no web level is
        // given.
        if (target.userSpecified(TARGET_SERVLET)) {
            stop_web_servlet(result);
        } else if (target.userSpecified(TARGET_CONTEXT)) {
            stop_web_context(result);
        } else if (target.userSpecified(TARGET_CTXGROUP)) {
            stop_web_ctxgrp(result);
        } else {
            throw new JSAPException();
        }
    }

    private void stop_web_ctxgrp(final JSAPResult result)
            throws Exception {
        if (result.getString(NewJeusCommander.OP_WEB) != null) {
            result.set(NewJeusCommander.WTARGET, result.getString(NewJeusCommander.OP_WEB));
        }

        AdminTarget target = getWebTargetAddress(result);

        ContextGroupMoMBean[] mbeans = getContextGroupMBeans(target.node(),
                target.container(), target.ctxgrp());

        for (int i = 0; i < mbeans.length; i++) {
            // Suspends each matching context group and logs the result with the --cq value.
            boolean success = mbeans[i].suspendContextGroup();
            logger.directLog("stop command " + (success ? "success " : "failed ") + target.ctxgrp());
        }
    }

    private void stop_web_context(final JSAPResult result)
            throws Exception {
        if (result.getString(NewJeusCommander.OP_WEB) != null) {
            result.set(NewJeusCommander.WTARGET, result.getString(NewJeusCommander.OP_WEB));
        }

        WebModuleMBean[] mbeans = queryWebModuleMbeans(result);

        for (int i = 0; i < mbeans.length; i++) {
            // Suspends each matching web module and reports group:context, using <ALL> for missing
            // options.
            boolean success = mbeans[i].suspendContext();
            logger.directLog("stop command " + (success ? "success " : "failed ") +
                    result.getString(NewJeusCommander.TARGET_CTXGROUP, "<ALL>") + ":" +
                    result.getString(NewJeusCommander.TARGET_CONTEXT, "<ALL>"));
        }
    }

    private void stop_web_servlet(final JSAPResult result)
            throws Exception {
        if (result.getString(NewJeusCommander.OP_WEB) != null) {
            result.set(NewJeusCommander.WTARGET, result.getString(NewJeusCommander.OP_WEB));
        }

        ServletMBean[] mbeans = queryServletMBeans(result);

        for (int i = 0; i < mbeans.length; i++) {
            // Suspends each matching servlet and reports group:context:servlet, using <ALL> for
            // missing options.
            boolean success = mbeans[i].suspendServlet();

            logger.directLog("stop command " + (success ? "success " : "failed ") +
                    result.getString(NewJeusCommander.TARGET_CTXGROUP, "<ALL>") + ":" +
                    result.getString(NewJeusCommander.TARGET_CONTEXT, "<ALL>") + ":" +
                    result.getString(NewJeusCommander.TARGET_SERVLET, "<ALL>"));
        }
    }

    private void stop_listener(final JSAPResult result)
            throws Exception {
        AdminTarget target = getWebTargetAddress(result);

        // Stops every web listener whose name matches the -l value.
        WebListenerMoMBean[] mbeans = getWebListenerMBeans(
                target.node(), target.container(), result.getString(NewJeusCommander.OP_LISTENER));
        for (int i = 0; i < mbeans.length; i++) {
            mbeans[i].stop();
        }
    }

    /**
     * Undeploys one module through a proxy and returns the application type read before the
     * undeploy, which reload_module uses to redeploy. Failures inside the try are logged and yield
     * null rather than propagating.
     */
    private ApplicationType undeploy_module(String node, ObjectName objName,
                                            boolean forced, boolean permanent) {
        J2EEDeployedObjectMBean mbean = (J2EEDeployedObjectMBean) newProxyInstance(
                objName, J2EEDeployedObjectMBean.class
        );
        try {
            // The application type is read first, while the module is still deployed.
            ApplicationType type = mbean.getApplicationType();
            mbean.undeploy(forced);
            logger.log(JeusMessage_Manager._381_LEVEL, JeusMessage_Manager._381, objName);

            // With --perm, the manager's stored application entry, keyed by the module's name key,
            // is removed as well.
            if (permanent) {
                JEUSManagerMBean jeusManager = getManagerMBean(node);
                jeusManager.removeApplicationType(objName.getKeyProperty("name"));
            }
            return type;
        } catch (Exception e) {
            // A RuntimeMBeanException whose cause is a JeusRuntimeException with message number
            // JMX _83 is logged as _394 with the module name. Any other failure is logged as _382
            // together with the exception.
            if (e instanceof RuntimeMBeanException) {
                Throwable ex = e.getCause();
                if (ex instanceof JeusRuntimeException) {
                    if (((JeusRuntimeException) ex).getMessageNumber() == JeusMessage_JMX._83) {
                        logger.log(JeusMessage_Manager._394_LEVEL, JeusMessage_Manager._394, objName.getKeyProperty("name"));
                        return null;
                    }
                }
            }

            logger.log(JeusMessage_Manager._382_LEVEL, JeusMessage_Manager._382, objName, e);
        }
        return null;
    }

    private void deploy_module(JSAPResult result, ApplicationType appType, boolean distribute)
            throws Exception {

        // This check is repeated here because reload_module calls deploy_module directly, without
        // going through process_distribute.
        if (result.getString(NewJeusCommander.OP_MODULE) == null && result.getString(NewJeusCommander.PATH) == null) {
            throw new JSAPException("module name or full path must be specified");
        }

        AdminTarget address = getTargetAddress(result);
        // A container is targeted only when --container was given and -a was not. Otherwise null
        // widens the server lookup to the whole node, and a permanent record then uses the node
        // name.
        String container = !result.getBoolean(NewJeusCommander.ALL) && address.userSpecified(NewJeusCommander.TARGET_CONTAINER) ?
                address.container() : null;
        String moduleName = result.getString(NewJeusCommander.OP_MODULE);
        String deployName = result.getString(NewJeusCommander.DEPLOY_NAME);
        String contextGroup = result.getString(NewJeusCommander.CTX_GROUP);
        String virtualHostList = result.getString(NewJeusCommander.VHOST);

        String absolutePath = result.getString(NewJeusCommander.PATH);

        String aliaseName = result.getString(NewJeusCommander.ALIAS);
        // A missing --auto yields 20, so auto-deploy is set by default. --auto:0 or a negative
        // value skips the block and leaves any existing setting as it is.
        long autoDeployInterval = result.getInt(NewJeusCommander.AUTO, 20);
        boolean permanent = result.userSpecified(NewJeusCommander.PERMANENT);


        J2EEServerMBean[] servers = getServerMBeans(address.node(), container);

        if (servers.length == 0) {
            throw new JeusImproperCommanderException("There is no container");
        }
        if (deployName != null) {
            appType.setName(deployName);
        }

        if (autoDeployInterval > 0) {
            // Creates the auto-deploy element when the type has none; otherwise only its interval
            // is updated.
            if (appType.getAutoDeploy() == null) {
                ObjectFactory jeusMainFactory = new ObjectFactory();
                AutoDeployType autodeploy = jeusMainFactory.createAutoDeployType();
                autodeploy.setAutoDeployCheckInterval(autoDeployInterval);
                appType.setAutoDeploy(autodeploy);
            } else {
                appType.getAutoDeploy().setAutoDeployCheckInterval(autoDeployInterval);
            }
        }

        if (absolutePath != null) {
            // The path is stored both as the type's path and under absolute-path in the binding's
            // info map.
            appType.setPath(absolutePath);
            ((JeusBinding) appType).getInfoMap().put("absolute-path", absolutePath);
        }

        if (result.userSpecified(NewJeusCommander.FAST_DEPLOY)) {
            // Only the first value of --fast is used, and only when the user gave the switch.
            appType.setFastDeploy(result.getBooleanArray(NewJeusCommander.FAST_DEPLOY)[0]);
        }

        if (result.userSpecified(NewJeusCommander.KEEP_GENERATED)) {
            appType.setKeepGenerated(result.getBooleanArray(NewJeusCommander.KEEP_GENERATED)[0]);
        }

        logger.log(Level.INFO, "using the following application info : " + StringUtil.lineSeparator +
                        appType.strip2()
        );

        // Builds one deployment target per matched server, from its object name, so the targets
        // keep the order of the servers.
        Target targets[] = new Target[servers.length];

        for (int i = 0; i < servers.length; i++) {
            J2EEServerMBean server = servers[i];
            javax.management.ObjectName objectName = server.getObjectName();
            targets[i] = new TargetImpl(objectName);
        }

        JeusProgressObject progress = new JeusProgressObject();
        // The distribution is all or nothing, and its outcome is read from progress afterwards.
        commander.distribute(targets, appType, connection, progress, true);

        TargetModuleID[] successIDs = progress.getResultTargetModuleIDs();

        // Success requires one module ID per target. For example, three targets with two returned
        // IDs count as a failure: the two distributed IDs are undeployed again and _386 is thrown,
        // naming the alias or the module.
        if (successIDs == null || successIDs.length != targets.length) {
            Exception message = ((DeploymentStatusImpl) (progress.getDeploymentStatus())).getFailException();
            if (message != null) {
                message.printStackTrace();
            }
            progress = new JeusProgressObject();
            commander.undeploy(successIDs, connection, progress);

            throw new JeusImproperCommanderException(JeusMessage_Manager._386,
                    aliaseName != null ? aliaseName : moduleName, message);
        }

        if (distribute == false) {
            progress = new JeusProgressObject(progress);

            commander.start(successIDs, connection, progress);

            TargetModuleID[] startSuccessIDs = progress.getResultTargetModuleIDs();

            // Start follows the same all-or-nothing rule. If fewer modules started than were
            // distributed, every distributed ID is undeployed and _386 is thrown.
            if (startSuccessIDs == null || startSuccessIDs.length != successIDs.length) {
                Exception message = ((DeploymentStatusImpl) (progress.getDeploymentStatus())).getFailException();
                progress = new JeusProgressObject();
                commander.undeploy(successIDs, connection, progress);

                throw new JeusImproperCommanderException(JeusMessage_Manager._386,
                        aliaseName != null ? aliaseName : moduleName, message);
            }
        }

        // With --perm, the deployment is recorded on the manager. The target is the node when no
        // container was chosen and the container name otherwise, with an optional context group
        // and its virtual hosts.
        if (permanent) {
            ObjectFactory objectFactory = new ObjectFactory();
            DeploymentTargetType target = objectFactory.createDeploymentTargetType();

            DeploymentTargetType.Target t = objectFactory.createDeploymentTargetTypeTarget();
            if (container == null) {
                t.setNodeName(address.node());
            } else {
                t.setEngineContainerName(container);
            }

            if (contextGroup != null) {
                WebContextGroupType cgType = objectFactory.createWebContextGroupType();
                cgType.setName(contextGroup);

                if (virtualHostList != null) {
                    // --vh is split on ';', so a;b;c gives three host names. StringTokenizer drops
                    // empty pieces, so a;;b gives two.
                    StringTokenizer stk = new StringTokenizer(virtualHostList, ";");

                    while (stk.hasMoreTokens()) {
                        String virtualHost = stk.nextToken();
                        cgType.getVirtualHostName().add(virtualHost);
                    }
                }

                t.setWebContextGroup(cgType);
            }

        	target.getAllTargetsOrTarget().add(t);
            appType.setDeploymentTarget(target);
            JEUSManagerMBean manager = getManagerMBean(address.node());
            // Removes any entry stored under the name derived from the type, then adds the new
            // type.
            manager.removeApplicationType(JeusDeploymentManager.getNameFromPath(appType));
            manager.addApplicationType(appType);
        }
    }

    private void info_datasource(JSAPResult result)
            throws Exception {
        if (!(result.getBoolean(ALL) ||
                result.getString(OP_DATASOURCE) != null)) {
            throw new JeusImproperCommanderException(JeusMessage_JDBC._80);
        }
        // all is true with -a, or with a bare -d because its value is then null. For example, info
        // -d reports every pool through the JDBC resources, while info -d:ds1 shows only ds1.
        boolean all = result.getBoolean(ALL) || result.getString(OP_DATASOURCE) == null;

        AdminTarget target = getTargetAddress(result);
        String cpname = result.getString(OP_DATASOURCE);
        int interval = result.getInt(INTERVAL);
        int count = result.getInt(COUNT);

        // Prints count snapshots, waiting interval between them but not after the last. For
        // example, -k 3 -i 5 prints three times with two waits, and -k 0 prints nothing.
        for (int i = 0; i < count; i++) {
            String info = all ? info_datasource_all(target) :
                    info_datasource_specific(target, cpname);
            logger.directLog(info);
            if (i < count - 1) {
                waitForSeconds(interval);
            }
        }
    }

    private String info_datasource_specific(AdminTarget target, String cpname)
            throws Exception {
        // A single pool's info comes from the matching data source MBeans.
        final JDBCDataSourceMBean[] datasources = getJDBCDataSources(
                target.node(), target.container(), cpname);

        return JeusCommanderUtil.printPoolInfo(datasources);
    }

    private String info_datasource_all(AdminTarget target)
            throws Exception {
        // Info for all pools comes from the JDBC resource MBeans of the node and container
        // instead.
        final JDBCResourceMBean[] resources = getJDBCResources(
                target.node(), target.container());

        return JeusCommanderUtil.printPoolInfo(resources);
    }

    private void info_webt(final JSAPResult result)
            throws Exception {
        final AdminTarget target = getTargetAddress(result);

        String cpname = result.getString(NewJeusCommander.OP_WEBT);
        int interval = result.getInt(NewJeusCommander.INTERVAL);
        int count = result.getInt(NewJeusCommander.COUNT);

        // Each snapshot re-queries the J2EEServer names, so a container that appears or disappears
        // between snapshots is reflected. Each container gets a heading followed by its WebT
        // resource info, filtered by -t.
        for (int i = 0; i < count; i++) {
            final ObjectName[] servers = queryJ2eeNames(
                    target.node(), null, "J2EEServer", target.container());

            for (int j = 0; j < servers.length; j++) {
                String container = servers[j].getKeyProperty("name");

                final WebtSharedResourceMBean[] mbeans = getWebtResourceMBeans(
                        target.node(), container, cpname);

                String output = JeusCommanderUtil.getWebtResourceInfo(mbeans);
                logger.directLog("container : " + container);
                logger.directLog(output);
            }
            if (i < count - 1) {
                waitForSeconds(interval);
            }
        }
    }

    private void info_web(final JSAPResult result)
            throws Exception {
        AdminTarget target = getWebTargetAddress(result);
        WebEngineMoMBean[] engines = getWebEngineMBeans(
                target.node(), target.container());
        for (int i = 0; i < engines.length; i++) {
            // Destroyed context groups are printed first, per web engine, before the live groups.
            String[] destroyedGroups = engines[i].getDestroyedGroups();
            for (int j = 0; j < destroyedGroups.length; j++) {
                logger.directLog("< ContextGroup : " + destroyedGroups[j] + " (Destroyed) >");
            }
        }

        ContextGroupMoMBean[] groups = getContextGroupMBeans(target.node(),
                target.container(), target.ctxgrp()
        );

        for (int i = 0; i < groups.length; i++) {
            String groupName = groups[i].getObjectName().getKeyProperty("name");
            logger.directLog("< ContextGroup : " + groupName + " >");
            WebModuleDeployInfo[] winfo = groups[i].getDeployObjects();

            for (int j = 0; j < winfo.length; j++) {
                ObjectName ctxObjName = winfo[j].getObjectName();
                String ctxName = winfo[j].getName();
                // Deploy entries with an empty name are skipped and produce no output.
                if (ctxName.equals("")) {
                    continue;
                }
                // --ctx filters contexts by exact name.
                if (target.context() != null && !ctxName.equals(target.context())) {
                    continue;
                }

                // A terminated context is printed as Destroyed without its servlets.
                if (winfo[j].isTerminated()) {
                    logger.directLog("    Context : " + ctxName + " (Destroyed)");
                } else {
                    logger.directLog("    Context : " + ctxName);
                    WebModuleMBean ctxMBean = JMXUtility.getProxy(
                            connection, ctxObjName, WebModuleMBean.class
                            , false);

                    String[] servletNames = ctxMBean.getservlets();
                    // A context without servlets skips the blank separator line and the --ctx
                    // break below, so the context loop goes on.
                    if (servletNames == null || servletNames.length == 0) {
                        continue;
                    }

                    for (int k = 0; k < servletNames.length; k++) {
                        ObjectName srvObjName = new ObjectName(servletNames[k]);
                        String srvName = JMXUtility.getNameValue(srvObjName);
                        if (target.servlet() != null && !srvName.equals(target.servlet())) {
                            continue;
                        }
                        ServletMBean servlet = JMXUtility.getProxy(
                                connection, srvObjName, ServletMBean.class, false);
                        ServletInfo servletInfo = servlet.getServletInfo();
                        String servletClass = servletInfo.getServletClass();
                        String jspFileName = servletInfo.getJspFileName();
                        int state = servletInfo.getState();

                        // Each line is numbered by the servlet's index in the context's list, not
                        // by the count of printed lines, so filtered servlets leave gaps.
                        String msg = "    " + k + ":[" + srvName + "] ";

                        if (state == 1) {
                            msg = msg + "<Ready> ";
                        } else if (state == 2) {
                            msg = msg + "<Suspended> ";
                        } else if (state == 3) {
                            msg = msg + "<Destroyed> ";
                        } else if (state == 0) {
                            msg = msg + "<NotLoaded> ";
                        }
                        if (jspFileName != null) {
                            msg = msg + "jspfile: " + jspFileName;
                        } else {
                            msg = msg + "class: " + servletClass;
                        }
                        logger.directLog(msg + ", total_reqs: " +
                                servletInfo.getTotalRequests());

                        // With --servlet, the first matching servlet ends the servlet loop.
                        if (target.servlet() != null) {
                            break;
                        }
                    }
                }
                // A blank line ends each context. With --ctx, the first matching context that has
                // servlets ends the context loop, and with --cq the first group ends the group
                // loop.
                logger.directLog("");
                // for specified context
                if (target.context() != null) {
                    break;
                }
            }
            logger.directLog("");  // for context group
            // for specified context group
            if (target.ctxgrp() != null) {
                break;
            }
        }

    }

    private void info_module(JSAPResult result)
            throws Exception {
        // queryEJBModuleMbeans forces the ejb module type, so -m:name and --regex select among EJB
        // modules only.
        EJBModuleMBean[] modules = queryEJBModuleMbeans(result);

        JeusCommanderUtil.getEJBModuleStatistics(modules);
    }

    /**
     * Prints statistics of the selected EJBs.
     */
    private void info_bean(JSAPResult result)
            throws Exception {

        // Bean selection follows -b:name, -a and --regex through queryBeanNames on the plain
        // target.
        EJBMBean[] beans = queryEJBMBeans(result);

        JeusCommanderUtil.getBeanStatistics(beans);
    }

    private void detail_datasource(final JSAPResult result)
            throws Exception {
        if (!(result.getBoolean(ALL) ||
                result.getString(OP_DATASOURCE) != null)) {
            throw new JeusImproperCommanderException(JeusMessage_JDBC._80);
        }
        // Works like info for data sources, but prints connection details. The case covering all
        // pools passes a null name to the data source lookup instead of using the JDBC resources.
        boolean all = result.getBoolean(ALL) || result.getString(OP_DATASOURCE) == null;

        AdminTarget target = getTargetAddress(result);
        String cpname = result.getString(OP_DATASOURCE);
        int interval = result.getInt(INTERVAL);
        int count = result.getInt(COUNT);

        // Uses the same snapshot loop as info: count outputs, with interval between them.
        for (int i = 0; i < count; i++) {
            String info = all ? detail_datasource_all(target) :
                    detail_datasource_specific(target, cpname);
            logger.directLog(info);
            if (i < count - 1) {
                waitForSeconds(interval);
            }
        }
    }

    private String detail_datasource_specific(
            AdminTarget target, String cpname)
            throws Exception {
        final JDBCDataSourceMBean[] datasources = getJDBCDataSources(
                target.node(), target.container(), cpname);

        return JeusCommanderUtil.printConnectionInfo(datasources);
    }

    private String detail_datasource_all(AdminTarget target)
            throws Exception {
        // Passes a null name, the same value start and stop pass for -a.
        final JDBCDataSourceMBean[] datasources = getJDBCDataSources(
                target.node(), target.container(), null);

        return JeusCommanderUtil.printConnectionInfo(datasources);
    }

    private void detail_webt(final JSAPResult result)
            throws Exception {
        final AdminTarget target = getTargetAddress(result);

        String cpname = result.getString(OP_WEBT);
        int interval = result.getInt(INTERVAL);
        int count = result.getInt(COUNT);

        // Works like info for WebT, re-querying the containers each snapshot, but prints detail
        // info without the container heading.
        for (int i = 0; i < count; i++) {
            final ObjectName[] servers = queryJ2eeNames(
                    target.node(), null, "J2EEServer", target.container());

            for (int j = 0; j < servers.length; j++) {
                String container = servers[j].getKeyProperty("name");
                final WebtSharedResourceMBean[] mbeans = getWebtResourceMBeans(
                        target.node(), container, cpname);
                String output = JeusCommanderUtil.getWebtDetailInfo(mbeans);
                logger.directLog(output);
            }
            if (i < count - 1) {
                waitForSeconds(interval);
            }
        }
    }

    private void resync_resource(final JSAPResult result)
            throws Exception {
        // --res must be given. getResourceType runs once per JTA resource, so an invalid type
        // throws at the first resource, and with no JTA resources the type is never checked.
        if (result.getString(RESOURCE_TYPE) == null) {
            throw new JSAPException("resource type must be set");
        }

        AdminTarget target = getTargetAddress(result);
        String exportname = result.getString(OP_RESOURCE);

        JTAResourceMBean[] resources = getJTAResources(
                target.node(), target.container());

        for (int i = 0; i < resources.length; i++) {
            // The -r value is passed as both name arguments of resyncXAResource.
            resources[i].resyncXAResource(
                    getResourceType(result.getString(RESOURCE_TYPE)),
                    exportname, exportname);
        }
    }

    private void resync_datasource(final JSAPResult result)
            throws Exception {
        // Needs -a or -d:name. -a resyncs every pool on each JDBC resource; otherwise only the
        // named pool is resynced, and -a wins when both are given.
        if (!(result.getBoolean(ALL) ||
                result.getString(OP_DATASOURCE) != null)) {
            throw new JeusImproperCommanderException(JeusMessage_JDBC._80);
        }

        AdminTarget target = getTargetAddress(result);
        String cpname = result.getString(OP_DATASOURCE);

        if (result.getBoolean(ALL)) {
            resync_datasource_all(target);
        } else {
            resync_datasource_specific(target, cpname);
        }
    }

    private void resync_datasource_specific(AdminTarget target, String cpname)
            throws Exception {
        final JDBCResourceMBean[] resources = getJDBCResources(
                target.node(), target.container());

        for (int i = 0; i < resources.length; i++) {
            resources[i].resyncCP(cpname);
        }
    }

    private void resync_datasource_all(AdminTarget target)
            throws Exception {
        final JDBCResourceMBean[] resources = getJDBCResources(
                target.node(), target.container());

        for (int i = 0; i < resources.length; i++) {
            resources[i].resyncAll();
        }
    }

    private void shrink_webt(final JSAPResult result)
            throws Exception {
        final AdminTarget target = getTargetAddress(result);

        String cpname = result.getString(OP_WEBT);
        // Calls webtShrink on each WebT resource matching -t in every container of the node, or
        // only in the chosen container.
        final ObjectName[] servers = queryJ2eeNames(
                target.node(), null, "J2EEServer", target.container());

        for (int i = 0; i < servers.length; i++) {
            String container = servers[i].getKeyProperty("name");
            final WebtSharedResourceMBean[] mbeans = getWebtResourceMBeans(
                    target.node(), container, cpname);

            for (int j = 0; j < mbeans.length; j++) {
                mbeans[j].webtShrink();
            }
        }
    }

    private void shrink_datasource(final JSAPResult result)
            throws Exception {
        // Needs -a or -d:name. shrinkAll runs with -a, otherwise shrinkCP for the named pool, on
        // each JDBC resource of the target.
        if (!(result.getBoolean(ALL) ||
                result.getString(OP_DATASOURCE) != null)) {
            throw new JeusImproperCommanderException(JeusMessage_JDBC._80);
        }

        AdminTarget target = getTargetAddress(result);
        String cpname = result.getString(OP_DATASOURCE);

        if (result.getBoolean(ALL)) {
            shrink_datasource_all(target);
        } else {
            shrink_datasource_specific(target, cpname);
        }
    }

    private void shrink_datasource_specific(AdminTarget target, String cpname)
            throws Exception {
        final JDBCResourceMBean[] resources = getJDBCResources(
                target.node(), target.container());

        for (int i = 0; i < resources.length; i++) {
            resources[i].shrinkCP(cpname);
        }
    }

    private void shrink_datasource_all(AdminTarget target)
            throws Exception {
        final JDBCResourceMBean[] resources = getJDBCResources(
                target.node(), target.container());

        for (int i = 0; i < resources.length; i++) {
            resources[i].shrinkAll();
        }
    }

    private void reconfig_webt(final JSAPResult result)
            throws Exception {
        final AdminTarget target = getTargetAddress(result);

        String cpname = result.getString(OP_WEBT);

        // Calls webtFailback on each WebT resource matching -t in each container. The --user,
        // --pass, --min, --max and --step options are not read on this path.
        final ObjectName[] servers = queryJ2eeNames(target.node(), null, "J2EEServer",
                target.container());

        for (int i = 0; i < servers.length; i++) {
            String container = servers[i].getKeyProperty("name");
            final WebtSharedResourceMBean[] mbeans = getWebtResourceMBeans(target.node(), container, cpname);

            for (int j = 0; j < mbeans.length; j++) {
                mbeans[j].webtFailback();
            }
        }
    }

    private void reconfig_datasource(final JSAPResult result)
            throws Exception {
        // Needs -a or -d:name, the same rule as the other data source commands.
        if (!result.getBoolean(ALL) && result.getString(OP_DATASOURCE) == null) {
            throw new JeusImproperCommanderException(JeusMessage_JDBC._80);
        }
        String cpname = result.getString(OP_DATASOURCE);
        AdminTarget target = getTargetAddress(result);

        // Only options the user gave enter the table, under the keys User, Password, PoolMin,
        // PoolMax and PoolStep. For example, --max 30 alone sends {PoolMax=30}.
        Hashtable<String, String> properties = new Hashtable<String, String>();
        if (result.userSpecified(USERNAME)) {
            properties.put("User", result.getString(USERNAME));
        }
        if (result.userSpecified(PASSWORD)) {
            properties.put("Password", result.getString(PASSWORD));
        }
        if (result.userSpecified(MIN)) {
            properties.put("PoolMin", String.valueOf(result.getInt(MIN)));
        }
        if (result.userSpecified(MAX)) {
            properties.put("PoolMax", String.valueOf(result.getInt(MAX)));
        }
        if (result.userSpecified(STEP)) {
            properties.put("PoolStep", String.valueOf(result.getInt(STEP)));
        }

        // The update goes through the node's manager-level JDBCResource MBean, not through
        // per-container resources.
        ObjectName name = queryManagerResourceName(target.node(), "JDBCResource");
        JDBCResourceMBean service = (JDBCResourceMBean) newProxyInstance(name,
                JDBCResourceMBean.class
        );

        // -a applies the same property table to every data source name that resource reports.
        if (result.getBoolean(ALL)) {
            String[] names = service.getjdbcDataSources();
            for (int i = 0; i < names.length; i++) {
                service.updateCP(names[i], properties);
            }
        } else {
            service.updateCP(cpname, properties);
        }

    }

    private void list_node(final JSAPResult result)
            throws Exception {
        AdminTarget address = getTargetAddress(result);

        // Prints the node names from the manager's descriptor, unlike activenode, which asks for
        // alive node names.
        JEUSManagerMBean manager = getManagerMBean(address.node());
        String[] nodeNames = manager.getNodesFromDescriptor();

        writeString(nodeNames);
    }

    private void list_container(JSAPResult result)
            throws Exception {

        final AdminTarget address = getTargetAddress(result);
        // Under list, a -c:value names a node and overrides the resolved one. For example, list
        // -c:node2 lists node2's containers.
        final String nodename = result.getString(OP_CONTAINER);

        if (nodename != null) {
            address.node(nodename);
        }
        logger.directLog("container list of the node " + address.node());

        ContainerManagerServiceMBean manager = getContainerManagerService(address.node());
        List serverNames = manager.getContainerList(address.node());
        for (int i = 0; i < serverNames.size(); i++) {
            String name = (String) serverNames.get(i);
            logger.directLog("\t" + name);
        }
    }

    private void list_engine(JSAPResult result)
            throws Exception {

        final AdminTarget address = getTargetAddress(result);
        // A -e:value names a container. Each matching server's engines are printed between
        // separator lines.
        String container = result.getString(OP_ENGINE);

        if (container != null) {
            address.container(container);
        }

        J2EEServerMBean[] servers = getServerMBeans(address.node(),
                address.container());

        for (int i = 0; i < servers.length; i++) {
            logger.directLog("========================================");
            logger.directLog("engines in the container " + servers[i].getObjectName().getKeyProperty("name"));
            ObjectName[] engines = servers[i].getEngines();
            for (int j = 0; j < engines.length; j++) {
                logger.directLog(engines[j].getKeyProperty("name"));
            }
            logger.directLog("========================================");
        }
    }

    private void list_module(JSAPResult result)
            throws Exception {

        // Module selection follows -m:name, --mod, --cq and --regex. The result arrives sorted by
        // name.
        J2EEDeployedObjectMBean[] modules = queryDeployedObjectMbeans(result);

        String info = JeusCommanderUtil.getModuleInfo(modules);

        logger.directLog(info);
    }

    private void list_bean(JSAPResult result)
            throws Exception {
        // Forces the ejb type, then prints each EJB module's name key followed by its beans' name
        // keys. The bean names arrive as object name strings and are parsed here.
        result.set(MODULE_TYPE, EJB_MODULE);
        EJBModuleMBean[] modules = queryEJBModuleMbeans(result);

        for (int i = 0; i < modules.length; i++) {
            String[] beanNames;

            logger.directLog("module-name : " + modules[i].getObjectName().getKeyProperty("name"));
            beanNames = modules[i].getejbs();

            for (int k = 0; k < beanNames.length; k++) {
                logger.directLog("\t" + new ObjectName(beanNames[k]).getKeyProperty("name"));
            }
        }
    }

    private void list_mbean(JSAPResult result)
            throws Exception {
        final AdminTarget address = getTargetAddress(result);

        // Queries the MBean server connection with the pattern from getQueryName and prints every
        // name found, in the set's iteration order.
        ObjectName queryName = getQueryName(result, address);
        Set nameSet = connection.queryNames(queryName, null);
        Iterator iterator = nameSet.iterator();
        while (iterator.hasNext()) {
            ObjectName objectName = (ObjectName) iterator.next();
            logger.directLog(objectName.toString());
        }
    }

    private ObjectName getQueryName(JSAPResult result, AdminTarget address)
            throws MalformedObjectNameException, JSAPException {
        // -a matches every MBean in every domain.
        if (result.getBoolean(ALL)) {
            return ObjectName.getInstance("*:*");
        }

        // Builds a JEUS domain pattern, for example JEUS:JeusManager=n1,J2EEServer=c1,name=m,* for
        // node n1, --container c1 and -x:m. The trailing ",*" makes it a property pattern, so
        // extra keys still match.
        final StringBuffer buffer = new StringBuffer("JEUS");
        buffer.append(':');
        buffer.append("JeusManager").append('=').append(address.node());

        if (address.userSpecified(TARGET_CONTAINER)) {
            buffer.append(',').append("J2EEServer").
                    append('=').append(address.container());
        }

        if (result.getString(OP_MBEAN) != null) {
            buffer.append(',').append("name").append('=').append(result.getString(OP_MBEAN));
        }

        buffer.append(",*");

        return ObjectName.getInstance(buffer.toString());
    }

    private void list_pid(JSAPResult result)
            throws Exception {
        boolean allNode = result.getBoolean(ALL);

        // -a asks the current node for its alive nodes and prints process IDs for each, headed by
        // plain System.out lines. Otherwise only the resolved node is printed.
        if (allNode) {
            JEUSManagerMBean manager = getManagerMBean(node);
            String[] aliveNodeNames = manager.getAliveNodeNames();
            for (int i = 0; i < aliveNodeNames.length; i++) {
                String nodeName = aliveNodeNames[i];
                System.out.println("for the node " + nodeName);
                printNodePIDList(nodeName);
            }
        } else {
            final AdminTarget address = getTargetAddress(result);
            printNodePIDList(address.node());
        }
    }

    private void process_dump(final JSAPResult result)
            throws Exception {
        final AdminTarget address = getTargetAddress(result);
        // The required NAME is used as the container and overrides the resolved one.
        String containerName = result.getString(NewJeusCommander.NAME);

        if (containerName != null) {
            address.container(containerName);
        }

        // The container filter applies only when --container was given and -a was not. Otherwise
        // every server on the node dumps its threads.
        final String container = !result.getBoolean(NewJeusCommander.ALL)
                && address.userSpecified(NewJeusCommander.TARGET_CONTAINER) ? address.container()
                : null;
        final J2EEServerMBean[] servers = getServerMBeans(address.node(), container);

        for (int i = 0; i < servers.length; i++) {
            servers[i].dumpThread();
            logger.directLog("dump completed for container " + servers[i].getObjectName().getKeyProperty("name"));
        }
    }

    /*
     * Passes the remaining command line arguments to the EJB compiler
     * of the target server and prints its output.
     */
    private void process_compile(JSAPResult result)
            throws Exception {
        AdminTarget target = getTargetAddress(result);
        // The EJB engine comes from the resolved node and server, and the compiler's returned text
        // is printed as is.
        EJBEngineMoMBean ejbEngine = getEJBEngineMBean(target.node(), target.server());

        final String[] args = result.getRemainings();
        logger.directLog(ejbEngine.ejbCompiler(args));
    }
        
    private void process_clear(JSAPResult result)
            throws Exception {
        clear_web(result);
    }

    /**
     * jeus> clear [-w war_name] [--cq contextgroupname] [--ctx context_name]
     * [--servlet servlet_name]
     */
    private void clear_web(JSAPResult result)
            throws Exception {
        // Routes by servlet, context, then context group. With none of these options it throws a
        // JSAPException without a message.
        AdminTarget target = getWebTargetAddress(result);
        if (target.userSpecified(TARGET_SERVLET)) {
            clear_web_servlet(result);
        } else if (target.userSpecified(TARGET_CONTEXT)) {
            clear_web_context(result);
        } else if (target.userSpecified(TARGET_CTXGROUP)) {
            clear_web_ctxgrp(result);
        } else {
            throw new JSAPException();
        }
    }

    private void clear_web_ctxgrp(JSAPResult result)
            throws Exception {
        if (result.getString(OP_WEB) != null) {
            result.set(WTARGET, result.getString(OP_WEB));
        }
        AdminTarget target = getWebTargetAddress(result);
        ContextGroupMoMBean[] mbeans = getContextGroupMBeans(
                target.node(), target.container(), target.ctxgrp());

        for (int i = 0; i < mbeans.length; i++) {
            // Clears statistics of each matching context group and logs the result with the --cq
            // value.
            boolean success = mbeans[i].clearStatContextGroup();
            logger.directLog("stop command " + (success ? "success " : "failed ") + target.ctxgrp());
        }
    }

    private void clear_web_context(JSAPResult result)
            throws Exception {
        if (result.getString(OP_WEB) != null) {
            result.set(WTARGET, result.getString(OP_WEB));
        }
        WebModuleMBean[] mbeans = queryWebModuleMbeans(result);

        for (int i = 0; i < mbeans.length; i++) {
            // Clears statistics of each matching web module and logs group:context.
            boolean success = mbeans[i].clearStatContext();
            logger.directLog("stop command " + (success ? "success " : "failed ") +
                    result.getString(TARGET_CTXGROUP) + ":" + result.getString(TARGET_CONTEXT));
        }
    }

    private void clear_web_servlet(JSAPResult result)
            throws Exception {
        if (result.getString(OP_WEB) != null) {
            result.set(WTARGET, result.getString(OP_WEB));
        }
        ServletMBean[] mbeans = queryServletMBeans(result);

        for (int i = 0; i < mbeans.length; i++) {
            // Clears statistics of each matching servlet and logs group:context:servlet.
            boolean success = mbeans[i].clearStatServlet();
            logger.directLog("clear command " + (success ? "success " : "failed ") +
                    result.getString(TARGET_CTXGROUP) + ":" +
                    result.getString(TARGET_CONTEXT) + ":" +
                    result.getString(TARGET_SERVLET));
        }
    }
    /*
     * Utility
     */

    protected J2EEDeployedObjectMBean[] queryDeployedObjectMbeans(JSAPResult result) throws Exception {
        // Wraps the sorted names from queryModuleNames in J2EEDeployedObjectMBean proxies, keeping
        // their order.
        ObjectName[] names = queryModuleNames(result);
        return (J2EEDeployedObjectMBean[]) newProxyInstances(names,
                J2EEDeployedObjectMBean.class);
    }

    protected EJBModuleMBean[] queryEJBModuleMbeans(JSAPResult result) throws Exception {
        // Forces the module type to ejb before querying, replacing any --mod value left in the
        // result.
        result.set(MODULE_TYPE, EJB_MODULE);
        ObjectName[] names = queryModuleNames(result);
        return (EJBModuleMBean[]) newProxyInstances(names,
                EJBModuleMBean.class);
    }

    protected WebModuleMBean[] queryWebModuleMbeans(JSAPResult result) throws Exception {
        // Forces the web type and copies --ctx into the module name, replacing any -m value. A
        // missing --ctx leaves the name null.
        result.set(MODULE_TYPE, WEB_MODULE);
        result.set(OP_MODULE, result.getString(NewJeusCommander.TARGET_CONTEXT));
        ObjectName[] names = queryModuleNames(result);
        return (WebModuleMBean[]) newProxyInstances(names,
                WebModuleMBean.class);
    }

    protected EJBMBean[] queryEJBMBeans(JSAPResult result) throws Exception {
        // Forces the ejb type, then resolves bean names through queryBeanNames and wraps them in
        // EJBMBean proxies.
        result.set(MODULE_TYPE, EJB_MODULE);
        ObjectName[] names = queryBeanNames(result);
        return (EJBMBean[]) newProxyInstances(names,
                EJBMBean.class);
    }

    protected ServletMBean[] queryServletMBeans(JSAPResult result) throws Exception {
        // Forces the web type, then resolves servlet names through queryServletNames and wraps
        // them in ServletMBean proxies.
        result.set(MODULE_TYPE, WEB_MODULE);
        ObjectName[] names = queryServletNames(result);
        return (ServletMBean[]) newProxyInstances(names,
                ServletMBean.class);
    }

    protected ObjectName[] queryModuleNames(JSAPResult result) throws Exception {
        // Resolves the web-aware target, so --cq narrows the search. -a drops the module name, and
        // an unknown or absent --mod becomes a null type. Regex filtering runs after the server
        // query, and the result is sorted before it is returned.
        AdminTarget target = getWebTargetAddress(result);

        String moduleType = result.getString(MODULE_TYPE);

        String moduleName = !result.getBoolean(ALL) ? result.getString(OP_MODULE) : null;

        String regex = result.getString(REGEX);

        ObjectName[] objNames = queryApplicationNames(target.node(),
                target.container(), target.ctxgrp(), getModuleType(moduleType), moduleName);

        if (regex != null) {
            Set matched = getMatchedString(regex, objNames);
            objNames = (ObjectName[]) matched.toArray(new ObjectName[0]);
        }

        return sortObjectNames(objNames);
    }

    protected ObjectName[] queryBeanNames(JSAPResult result) throws Exception {
        // Uses the plain target, without a context group, and the -b value unless -a is set.
        AdminTarget target = getTargetAddress(result);

        String beanName = !result.getBoolean(ALL) ? result.getString(OP_EBEAN) : null;

        String regex = result.getString(REGEX);

        ObjectName[] objNames = queryEJBBeanNames(target.node(), target.container(),
                beanName);

        if (regex != null) {
            Set matched = getMatchedString(regex, objNames);
            objNames = (ObjectName[]) matched.toArray(new ObjectName[0]);
        }

        return sortObjectNames(objNames);
    }

    protected ObjectName[] queryServletNames(JSAPResult result)
            throws Exception {
        // Uses the node, container, context group, context and, unless -a is set, the servlet name
        // from the web target.
        AdminTarget target = getWebTargetAddress(result);

        String beanName = !result.getBoolean(ALL) ? target.servlet() : null;

        String regex = result.getString(REGEX);

        ObjectName[] objNames = queryServletNames(target.node(),
                target.container(), target.ctxgrp(), target.context(), beanName);

        if (regex != null) {
            Set matched = getMatchedString(regex, objNames);
            objNames = (ObjectName[]) matched.toArray(new ObjectName[0]);
        }

        return sortObjectNames(objNames);
    }

    protected Set getMatchedString(String pattern, ObjectName[] objNames) {
        // Keeps the names whose name key matches the whole pattern. For example, ex.* keeps
        // example but not myexample. One matcher is compiled and reset for each name. The HashSet
        // drops duplicates and loses order, which the callers restore by sorting.
        Set result = new HashSet();
        Matcher matcher = Pattern.compile(pattern).matcher("");

        for (int i = 0; i < objNames.length; i++) {
            String name = objNames[i].getKeyProperty("name");
            if (matcher.reset(name).matches()) {
                result.add(objNames[i]);
            }
        }
        return result;
    }

    protected AdminTarget getWebTargetAddress(JSAPResult result) throws Exception {
        // Copies a -w:value into --wtarget before delegating, so every web lookup sees the -w
        // name. A bare -w changes nothing.
        if (result.getString(OP_WEB) != null) {
            result.set(WTARGET, result.getString(OP_WEB));
        }

        return super.getWebTargetAddress(result);
    }

    private int getResourceType(String type)
            throws Exception {
        // Maps jdbc, jms and jca to 1, 2 and 3. Any other value, including null, throws a
        // JSAPException naming it.
        if (JDBC_TYPE.equals(type)) {
            return 1;
        } else if (JMS_TYPE.equals(type)) {
            return 2;
        } else if (JCA_TYPE.equals(type)) {
            return 3;
        } else {
            throw new JSAPException("invalid resource type " + type);
        }
    }

    private String getModuleType(String type) {
        // Maps app, ejb, web, client and rar to J2EE type names. client uses the literal
        // AppClientModule, and any other input, including null, returns null.
        if (APP_MODULE.equals(type)) {
            return J2EEApplication.J2EE_TYPE;
        } else if (EJB_MODULE.equals(type)) {
            return EJBModule.J2EE_TYPE;
        } else if (WEB_MODULE.equals(type)) {
            return WebModule.J2EE_TYPE;
        } else if (CLIENT_MODULE.equals(type)) {
            return "AppClientModule";
        } else if (RA_MODULE.equals(type)) {
            return ResourceAdapterModule.J2EE_TYPE;
        }
        return null;
    }

    private ObjectName[] sortObjectNames(ObjectName[] names) {
        // Sorts in place by the name key, breaks ties with the canonical name, and returns the
        // same array. For example, two modules named a in containers c1 and c2 are ordered by
        // their full names.
        Arrays.sort(names, new Comparator() {
            public int compare(Object o1, Object o2) {
                String name1 = ((ObjectName) o1).getKeyProperty("name");
                String name2 = ((ObjectName) o2).getKeyProperty("name");

                int result = name1.compareTo(name2);
                // equal names are ordered by the full object name
                if (result == 0) {
                    return ((ObjectName) o1).getCanonicalName().compareTo(((ObjectName) o2).getCanonicalName());
                }
                return result;
            }
        });
        return names;
    }
    
    protected void printHelp() {
    	logger.directLog("======================================================");
        logger.log(JeusMessage_Manager.MGR_14_LEVEL, JeusMessage_Manager.MGR_14);
        logger.directLog("======================================================");
    }

    protected String getWelcomeMessage() {
        return getMessage(JeusMessage_Manager.MGR_12);
    }

    protected void printCommandHelp() {
        logger.log(JeusMessage_Manager.MGR_1_LEVEL, JeusMessage_Manager.MGR_1);    
    }

    private void checkConnection() throws JeusServerException {
        // Checks the stub connection against real_node rather than node.
        stub.checkConnection(real_node);
    }
}
