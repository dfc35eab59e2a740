/*
 * Provides the base of an interactive administration console that logs a user in, opens an MBean
 * server connection and then runs commands, either once from the command-line arguments left after
 * the options or in an endless prompt loop on standard input. login parses the options, splits the
 * target into node and container, authenticates through checkSecurity and only then fills the
 * shared connection field, which every query and proxy helper reads, so it must complete before
 * any of them is used. Subclasses supply processRequestOwn, printHelp and getWelcomeMessage, while
 * processRequest itself handles help, exit and quit. The query helpers build wildcard JMX
 * ObjectName patterns from whichever key properties are non-null, and the get helpers wrap each
 * matching name in a dynamic proxy typed to an MBean interface that is loaded by class name on
 * first use and cached in a static field. AdminTarget resolves a per-command address, falling back
 * on the console's own node, container and engine.
 */
package jeus.util;

import com.martiansoftware.jsap.CommandLineTokenizer;
import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.QualifiedSwitch;
import com.martiansoftware.jsap.SimpleJSAP;
import com.martiansoftware.jsap.Switch;
import com.martiansoftware.jsap.UnflaggedOption;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.enterprise.deploy.shared.ModuleType;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.management.StringValueExp;
import javax.management.ValueExp;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.generic.MessageConnection;
import javax.naming.Context;
import javax.xml.bind.JAXBException;

import jeus.deploy.JeusDeploymentManager;
import jeus.deploy.command.DeploymentCommander;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.runtime.ApplicationRuntimeDDFile;
import jeus.jms.server.mbean.JMSDestinationResourceMBean;
import jeus.jms.server.mbean.JMSResourceMBean;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.EntityBean;
import jeus.management.j2ee.J2EEApplication;
import jeus.management.j2ee.J2EEServerMBean;
import jeus.management.j2ee.JDBCDataSourceMBean;
import jeus.management.j2ee.JDBCResourceMBean;
import jeus.management.j2ee.JEUSManagerMBean;
import jeus.management.j2ee.JTAResource;
import jeus.management.j2ee.JTAResourceMBean;
import jeus.management.j2ee.JVM;
import jeus.management.j2ee.JVMMBean;
import jeus.management.j2ee.MessageDrivenBean;
import jeus.management.j2ee.ResourceAdapterModule;
import jeus.management.j2ee.Servlet;
import jeus.management.j2ee.StatefulSessionBean;
import jeus.management.j2ee.StatelessSessionBean;
import jeus.management.j2ee.WebModule;
import jeus.management.j2ee.ejb.EJBEngineMoMBean;
import jeus.management.j2ee.servlet.ContextGroupMoMBean;
import jeus.management.j2ee.servlet.SessionContainerCentralMoMBean;
import jeus.management.j2ee.servlet.SessionContainerMoMBean;
import jeus.management.j2ee.servlet.SessionRouterMoMBean;
import jeus.management.j2ee.servlet.ThreadPoolMoMBean;
import jeus.management.j2ee.servlet.WebEngineMoMBean;
import jeus.management.j2ee.servlet.WebListenerMoMBean;
import jeus.management.j2ee.webt.WebtSharedResourceMBean;
import jeus.management.remote.jeusmp.OneSocketNonblockingConnection;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.LoginService;
import jeus.security.util.PasswordFileManager;
import jeus.server.service.ContainerManagerServiceMBean;
import jeus.server.service.JDBCDataSourceServiceMBean;
import jeus.server.service.JeusLogServiceMBean;
import jeus.server.service.TmaxClusterExtResourceServiceMBean;
import jeus.server.service.TmaxExtResourceServiceMBean;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Console;
import jeus.util.message.JeusMessage_Manager;
import jeus.xml.binding.jeusDD.ApplicationType;

/**
 * The NewConsoleUtil is a class for accessing JEUS MBeans The MBeans are used
 * by administrator to Get Status of or change configuration properties of JEUS.
 */
public abstract class NewConsoleUtil {

  /**
   * Option identifiers used as keys into the JSAPResult; for port, rmi, version and license the
   * same word also serves as the long flag.
   */
  private static final String JEUSPORT = "port";
  private static final String USE_RMI = "rmi";
  private static final String USERNAME = "username";
  private static final String PASSWORD = "password";
  private static final String PASSFILE = "passfile";
  private static final String VERBOSE = "verbose";
  private static final String LICENSE = "license";
  private static final String FULL_VERSION = "full";
  private static final String VERSION = "version";
  /**
   * Key of the positional target: at login it is the underscore-joined node and container, while
   * in per-command results AdminTarget reads it as a colon-separated address.
   */
  private static final String TARGET = "target";
  /**
   * Keys that AdminTarget.setAdress writes back into a command's result and that both
   * userSpecified methods test.
   */
  private static final String TARGET_NODE = "target_node";
  private static final String TARGET_CONTAINER = "target_container";
  private static final String TARGET_ENGINE = "target_engine";
  
  /**
   * Key of the colon-separated web address (context group, context, servlet) that setWebAddress
   * splits.
   */
  private static final String WTARGET = "wtarget";
  private static final String TARGET_CTXGROUP = "target_ctxgrp";
  private static final String TARGET_CONTEXT = "target_context";
  private static final String TARGET_SERVLET = "target_servlet";
 
  /**
   * Number of prompted attempts processConsoleLogin allows before it gives up with Console_10.
   */
  private static final int LOGIN_RETRY_COUNT = 3;
  protected static final String[] MODULE_STATES = {"starting", "running", "stopping", "stopped", "failed"};

  /**
   * Four-digit year, then month, day, and 24-hour time to the second, for subclasses to format
   * timestamps.
   */
  protected static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

  /**
   * Shared console state: connection is set by initializeConnection and used by every query; input
   * is opened in login before any prompt is read; node and container come from the login target.
   */
  protected DeploymentCommander commander = new DeploymentCommander();
  protected MBeanServerConnection connection;
  protected BufferedReader input;
  protected String node;
  /**
   * No method here assigns engine, yet getPrompt, userSpecified and AdminTarget read it, so it
   * stays null unless a subclass sets it.
   */
  protected String engine;
  protected String container;
  /**
   * Address used to reach the server: either "node:port" when a port is given or the name
   * VirtualDNS resolves for node.
   */
  protected String real_node;

  protected final JeusLogger logger =
      JeusLogger.createDefaultConsoleJeusLogger("jeus");

  /**
   * Returns a copy of args without the positions listed in idxs, keeping the order of the others.
   * The length is args.length minus idxs.length, so idxs must hold distinct positions inside args;
   * a repeated or out-of-range index leaves the array too short and the copy fails with
   * ArrayIndexOutOfBoundsException. Example: args {a,b,c,d}, idxs {1,3}: a goes to slot 0, b is
   * skipped (removed=1), c goes to slot 2-1=1, d is skipped, giving {a,c}.
   */
  public static String[] removeElements(String args[], int[] idxs) {
    String[] temp = new String[args.length - idxs.length];
    int removed = 0;

    for (int i = 0; i < args.length; i++) {
      boolean shouldRemove = false;
      for (int j = 0; j < idxs.length; j++) {
        if (i == idxs[j]) {
          shouldRemove = true;
          break;
        }
      }
      if (shouldRemove) {
        removed++;
      } else {
        temp[i - removed] = args[i];
      }
    }

    return temp;
  }

  public static String getCommandStrings(BufferedReader input, String prompt) {
    String buf = "";
    try {
      // The caller's prompt gets ">" appended, so a prompt of "node1" is shown as "node1>".
      System.out.print(prompt + ">");
      if ((buf = input.readLine()) == null) { // end of input ends the console, as exit does
        System.exit(0);
      }

      return buf;
    } catch (Exception e) {
      // buf carries whatever was read before the failure, usually still the empty string, into the
      // error message.
      throw new JeusRuntimeException(JeusMessage_Console.Console_1, buf, e);
    }
  }

  /**
   * Entry point for subclasses: runs login and only logs any failure, so the process does not end
   * with a stack trace; JeusException is shown by its localized message and anything else by
   * toString.
   */
  protected void mainMethod(String[] args) {
    try {
      login(args);
    } catch (JeusException e) {
      logger.log(e.getLocalizedMessage());
    } catch (Throwable t) {
      logger.log(t.toString());
    }
  }

  /**
   * Drives the whole console session: parse options, then either print version or license
   * information, or authenticate, connect, and run commands. The order matters: real_node must be
   * set before checkSecurity installs client security for it, and authentication must precede the
   * connection because the direct connection carries the current login subject.
   */
  protected void login(String[] args) throws Exception {
    SimpleJSAP login =
        new SimpleJSAP(getClass().getName(),
            "security check for admin console by uername & password",
            new Parameter[]{
                new Switch(VERBOSE, 'v', JSAP.NO_LONGFLAG, "verbose log for command"),
                new UnflaggedOption(TARGET, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, false, "initial target name"),
                new FlaggedOption(JEUSPORT, JSAP.SHORT_PARSER, JSAP.NO_DEFAULT, false, 'p', JEUSPORT, "connection port"),
                new FlaggedOption(USE_RMI, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'r', USE_RMI, "use rmi transport"),
                new FlaggedOption(USERNAME, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'U', JSAP.NO_LONGFLAG, "login username"),
                new FlaggedOption(PASSWORD, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'P', JSAP.NO_LONGFLAG, "login password"),
                new FlaggedOption(PASSFILE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false, 'f', JSAP.NO_LONGFLAG, "login password file"),
                new QualifiedSwitch(VERSION, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false,'\0', VERSION, "version information"),
                new QualifiedSwitch(LICENSE, JSAP.STRING_PARSER, JSAP.NO_DEFAULT, false,'\0', LICENSE, "license information"),
            }
        );

    // With no arguments at all only the usage text is printed; nothing is connected.
    if (args.length == 0) {
      logger.directLog(login.getUsage());
      return;
    }
    JSAPResult result = login.parse(args);

    // Version or license requests only print information and return, skipping login and connection
    // entirely.
    if (result.userSpecified(VERSION) || result.userSpecified(LICENSE)) {
      displayInfos(result);
    } else {
      // The -v switch lowers the logger to FINE so more detail is shown; without it only INFO and
      // above appear.
      logger.setLevel(result.getBoolean(VERBOSE) ? Level.FINE : Level.INFO);
      // init user Input
      try {
        // The same reader serves the login prompts and the later command loop, so it must exist
        // before processConsoleLogin runs.
        input = new BufferedReader(new FileReader(FileDescriptor.in));
      } catch (Throwable t) {
        throw new JeusException(JeusMessage_Console.Console_5, t);
      }

      String target = result.getString(TARGET);
      if (target == null) {
        throw new JSAPException("target is not specified");
      }
      // Splits at the last underscore: "node1_c2" gives node "node1" and container "c2", and
      // "a_b_c" gives node "a_b" and container "c". With no underscore, or one only at position 0,
      // the whole text becomes the node and container stays null.
      int index = target.lastIndexOf('_');
      if (index > 0) {
        node = target.substring(0, index);
        container = target.substring(index + 1);
      } else {
        node = target;
      }

      // Example: target "node1" with -p 9736 gives real_node "node1:9736"; without -p the node
      // name is resolved through VirtualDNS.
      real_node =
          result.userSpecified(JEUSPORT) ? node + ":"
              + result.getShort(JEUSPORT) : VirtualDNS.getRealNodeName(node);

      // Credentials on the command line are used only when both -U and -P are present; with just
      // one of them the password file or the interactive prompt is used instead.
      if (result.userSpecified(USERNAME) && result.userSpecified(PASSWORD)) {
        checkSecurity(result.getString(USERNAME), result.getString(PASSWORD));
      } else if (result.userSpecified(PASSFILE)) {
        String passfile = result.getString(PASSFILE);
        // The password file yields a pair, user name at index 0 and password at index 1.
        String[] decrpyted = PasswordFileManager.getUnamePassPair(passfile);
        checkSecurity(decrpyted[0], decrpyted[1]);
      } else {
        processConsoleLogin();
      }

      try {
        // Any failure while connecting is printed with its stack trace and rethrown as Console_11,
        // which mainMethod then logs.
        initializeConnection(target);
      } catch (Throwable ex) {
        ex.printStackTrace();
        throw new JeusException(JeusMessage_Console.Console_11, ex);
      }

      /* if execute command with parameter, we don't use getRequest() */
      if (result.remaining()) {
        // Extra arguments after the options run as one command and then end the process, so no
        // prompt loop starts.
        processRequest(result.getRemainings());
        System.exit(0);
      }

      logger.log(Level.INFO, getWelcomeMessage());
      // getRequest never returns; the console ends only through System.exit.
      getRequest();
    }
  }

  /**
   * Gives the user LOGIN_RETRY_COUNT chances; any failure, from a malformed name line to a
   * rejected password, is logged and the next attempt starts. Only after the last attempt fails
   * does it throw Console_10.
   */
  private void processConsoleLogin() throws JeusException {
    for (int i = 0; i < LOGIN_RETRY_COUNT; i++) {
      try {
        String[] logins = getUserPassword(logger, input);
        checkSecurity(logins[0], logins[1]);
        return;
      } catch (Throwable e) {
        logger.log(e.getLocalizedMessage());
      }
    }

    throw new JeusException(JeusMessage_Console.Console_10);
  }

  private String[] getUserPassword(JeusLogger logger, BufferedReader input) {

    // The name line must split into exactly one whitespace-separated piece: "admin" passes, "ad
    // min" or " admin" (leading blank gives an empty first piece) throws Console_3. An empty line
    // splits into one empty piece and so passes as an empty name.
    String[] logins = getCommandStrings(input, "Login name").split("\\s");
    if (logins.length != 1) {
      throw new JeusRuntimeException(JeusMessage_Console.Console_3);
    }

    System.out.print("Password" + ">");
    // The password is read through CUtility rather than the shared reader and turned into a String
    // with the platform default charset.
    String pass = new String(CUtility.getInputBytes());
    // Prints an empty line after the password entry so the next output starts on a fresh line.
    logger.directLog("");

    return new String[]{logins[0], pass};
  }

  /**
   * Fills the shared connection through the JNDI-based path; the target argument is not consulted
   * here, and subclasses may override to choose initializeConnectionDirect instead.
   */
  protected void initializeConnection(String target) throws Exception {
    connection = initializeConnectionFromPool();
  }

  protected MBeanServerConnection initializeConnectionDirect() throws Exception {
    JMXServiceURL url = new JMXServiceURL("service:jmx:jmxmp://" + real_node + "/JEUSMP_" + node);

    MessageConnection connection =
        new OneSocketNonblockingConnection(url.getHost(), url.getPort(), url
            .getURLPath(), 0);

    Hashtable env = new Hashtable();
    env.put("jmx.remote.profiles", "JEUS/PLAIN");
    env.put("jmx.remote.message.connection", connection);
    env.put("jmx.remote.server.address.wildcard", String.valueOf(true));
    env.put("jmx.remote.profile.provider.pkgs", "jeus.management.remote.profile");
    env.put("jmx.remote.protocol.provider.pkgs", "jeus.management.remote.protocol");
    // Passes the subject established by LoginService.login, so checkSecurity must have succeeded
    // before this method runs.
    env.put("jeus.subject", LoginService.getCurrentSubject());

    JMXConnector connector = JMXConnectorFactory.connect(url, env);
    connector.connect();
    return connector.getMBeanServerConnection();
  }

  /**
   * Builds a JNDI environment whose provider URL is real_node and lets MEJBUtility turn it into an
   * MBeanServerConnection.
   */
  protected MBeanServerConnection initializeConnectionFromPool() throws Exception {
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
    env.put(Context.URL_PKG_PREFIXES, "jeus.jndi.jns.url");
    env.put(Context.PROVIDER_URL, real_node);

    return MEJBUtility.getMEJBUtility(env);
  }

  /**
   * Copies the list into an array and sorts it by natural order, leaving the input list untouched.
   * The returned list is fixed-size and backed by that array; elements that are not mutually
   * Comparable raise ClassCastException.
   */
  protected List sort(List list) {
    Object[] values = list.toArray();
    Arrays.sort(values);
    return Arrays.asList(values);
  }

  /**
   * Same as sort(List) but ordered by the given comparator.
   */
  protected List sort(List list, Comparator comparator) {
    Object[] values = list.toArray();
    Arrays.sort(values, comparator);
    return Arrays.asList(values);
  }

  /**
   * Empty hook; subclasses override it to print help for a single command.
   */
  protected void printCommandHelp() {
  }

  /**
   * Receives every tokenized command whose first word is not help, exit or quit.
   */
  protected abstract void processRequestOwn(String[] args) throws Exception;

  /**
   * Authenticates a user in the SYSTEM_DOMAIN domain. Client security is installed for real_node
   * first, so real_node must already be set. A ServiceException from the login service becomes
   * message _12, while a rejected user or password becomes Console_10, the message
   * processConsoleLogin catches and retries on.
   */
  protected void checkSecurity(String userName, String password) throws JeusException {
    try {
      SecurityUtil.installClientSecurity(real_node);
    } catch (Exception ex) {
      throw new JeusException(JeusMessage_Console.Console_9, ex);
    }
    Subject subject = Subject.makeSubject("SYSTEM_DOMAIN", userName, password);

    try {
      LoginService.login(subject);
    } catch (ServiceException e) {
      throw new JeusException(JeusMessage_Console._12, e);
    } catch (jeus.security.base.SecurityException e) {
      throw new JeusException(JeusMessage_Console.Console_10, e);
    }
  }

  /**
   * Prompt-and-run loop with no exit condition of its own: it ends only when getCommandStrings
   * sees end of input or processRequest handles exit or quit. A failing command is logged and the
   * loop continues with a new prompt.
   */
  protected void getRequest() {
    String cmd;
    while (true) {
      try {
        cmd = getCommandStrings(input, getPrompt());
        processRequest(cmd);

      } catch (Throwable ex) {
        logger.log(JeusMessage_Console.Console_6_LEVEL, JeusMessage_Console.Console_6, ex);
      }
    }
  }

  protected abstract String getWelcomeMessage();

  protected abstract void printHelp();

  protected void processRequest(String cmd) {
    // CommandLineTokenizer keeps quoted text together, so a quoted argument with spaces arrives as
    // one element.
    String[] cmds = CommandLineTokenizer.tokenize(cmd);
    processRequest(cmds);
  }

  /**
   * Handles the commands common to all consoles and passes the rest to processRequestOwn. A null
   * or empty array does nothing. Any error from a command is reduced to its message and swallowed,
   * so one failed command never ends the session.
   */
  protected void processRequest(String[] cmds) {
    if (cmds == null || cmds.length == 0) {
      return;
    }

    try {
      if ("help".equals(cmds[0])) {
        printHelp();
      } else if ("exit".equals(cmds[0]) || "quit".equals(cmds[0])) {
        System.exit(0);
      } else {
        processRequestOwn(cmds);
      }
    } catch (Throwable ex) {
      logger.directLog(ex.getMessage());
    }
  }

  protected String getPrompt() {
    // The engine wins over the container: node "n1" with container "c1" gives "n1_c1", setting
    // engine "e1" gives "n1_e1", and with neither the prompt is just "n1".
    return node + (engine == null ? (container == null ? "" : "_" + container) : "_" + engine);
  }

  /**
   * Looks up error text number num through ErrorMsgManager, filled with a fixed product label.
   */
  protected String getMessage(int num) {
    return new String(ErrorMsgManager.getErrMessage(num).getErrorString(
        "JEUS 5.0 (fix #16)"));
  }

  /**
   * Builds the application descriptor for deploying a module through the given server. Only an EAR
   * reads its application.xml from the server, using absolutePath if given and modulePath
   * otherwise; if the server returns nothing an IOException names the missing file. For other
   * module types the parsed descriptor stays null. The module location is absolutePath, or the
   * module name under JEUS_APP_HOME, and JeusDeploymentManager fills in the rest from the module
   * type.
   */
  protected ApplicationType makeAppForServerDeploy(J2EEServerMBean server,
                                                   String modulePath, ModuleType type, String moduleName,
                                                   String absolutePath, boolean isExploded) throws IOException,
      JAXBException {
    jeus.xml.binding.j2ee.ApplicationType appType = null;

    if (type.equals(ModuleType.EAR)) {
      String path = absolutePath != null ? absolutePath : modulePath;
      String appDD = server.getModuleDescriptor(path, "/META-INF/" + "application.xml");
      if (appDD == null) {
        throw new IOException("The file " + path + "/META-INF/" + "application.xml does not exist");
      }
      appType =
          (jeus.xml.binding.j2ee.ApplicationType) new ApplicationDeploymentDescriptorFile()
              .getDeploymentDescriptor(appDD);
    }
    String modulFullPath = null;
    if (absolutePath != null) {
      modulFullPath = absolutePath;
    } else {
      modulFullPath = JeusProperties.JEUS_APP_HOME + File.separator + moduleName;
    }
    return JeusDeploymentManager.fillApplicationDDFromModuleType(type,
        modulFullPath, appType, null);
  }

  /**
   * Reads the runtime descriptor jeus-application-dd.xml from the server at absolutePath or, if
   * that is null, modulePath; returns null when the server has no such file.
   */
  protected ApplicationType getAppDDFromServer(J2EEServerMBean server, String modulePath, String absolutePath) throws IOException,
      JAXBException {
    String path = absolutePath != null ? absolutePath : modulePath;
    String appDD = server.getModuleDescriptor(path, "/META-INF/" + "jeus-application-dd.xml");
    if (appDD != null) {
      return (ApplicationType) new ApplicationRuntimeDDFile().getDeploymentDescriptor(appDD);
    } else {
      return null;
    }
  }

  /**
   * Prints version and license information for the qualified switches. A version qualifier of
   * "full" selects the long version string, anything else the short one.
   */
  private void displayInfos(JSAPResult result) {
    if (result.userSpecified(VERSION)) {
      String message = FULL_VERSION.equals(result.getString(VERSION)) ? "JEUS 5.0.0.16 (0_325)": "JEUS 5.0 (fix #16)";
      logger.directLog(message);
    }

    if (result.userSpecified(LICENSE)) {
      long time = Runner.getLicenseDue();
      // Three negative sentinel values from getLicenseDue each select their own message; any other
      // value is a due time in milliseconds.
      if (time == -1L) {
        logger.log(JeusMessage_Manager.MGR_48_LEVEL, JeusMessage_Manager.MGR_48);
      } else if (time == -2L) {
        logger.log(JeusMessage_Manager.MGR_49_LEVEL, JeusMessage_Manager.MGR_49);
      } else if (time == -3L) {
        logger.log(JeusMessage_Manager.MGR_50_LEVEL, JeusMessage_Manager.MGR_50);
      } else {
        long timeleft = time - System.currentTimeMillis();
        if (timeleft < 0L) {
          logger.log(JeusMessage_Manager.MGR_51_LEVEL, JeusMessage_Manager.MGR_51);
        } else {
          // Days left use integer division by the 86400000 milliseconds in a day, so 1.5 days
          // remaining prints "1" and anything under a day prints "0".
          logger.log(JeusMessage_Manager.MGR_52_LEVEL, JeusMessage_Manager.MGR_52,
              Long.toString(timeleft / (24L * 60L * 60L * 1000L)));
        }
      }

      // The "full" license qualifier additionally calls Runner.getLicenseInfo after the due-date
      // message.
      if (FULL_VERSION.equals(result.getString(LICENSE))) {
        Runner.getLicenseInfo();
      }
    }
  }

  /**
   * Prints one line per entry of the node's container manager PID map, container name against
   * process id, in the map's iteration order. Fails with a plain Exception unless exactly one
   * ContainerManagerService matches nodeName.
   */
  protected void printNodePIDList(String nodeName) throws Exception {
    ContainerManagerServiceMBean containerManager = getContainerManagerService(nodeName);

    Map pidMap = containerManager.getPIDMap();
    Iterator iterator = pidMap.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entrySet = (Map.Entry) iterator.next();

      String containerName = (String) entrySet.getKey();
      Integer pid = (Integer) entrySet.getValue();

      logger.directLog("node or container : " + containerName + ", pid : "
          + pid);
    }
  }

  /**
   * This method writes a string of nodeName with a newline.
   */
  protected void writeString(String[] nodeNames) {
    // Each name is printed on its own line with no indentation.
    for (int i = 0; i < nodeNames.length; i++) {
      String nodeName = nodeNames[i];
      logger.directLog(nodeName);
    }
  }

  /**
   * This method writes a header for the node, then each nodeName on its own tab-indented line.
   */
  protected void writeString(String node, String[] nodeNames) {
    logger.directLog("for the node " + node);
    for (int i = 0; i < nodeNames.length; i++) {
      String nodeName = nodeNames[i];
      logger.directLog("\t" + nodeName);
    }
  }

  /**
   * Sleeps interval seconds, returning early without notice if interrupted. The product interval *
   * 1000 is an int, so values above 2147483 overflow; a result that turns negative makes
   * Thread.sleep throw IllegalArgumentException.
   */
  protected void waitForSeconds(int interval) {
    try {
      Thread.sleep(interval * 1000);
    } catch (InterruptedException e) {
    }
  }

  /**
   * The query passes null for both manager and server, so every JeusManager service visible on the
   * connection is proxied.
   */
  protected JEUSManagerMBean[] getManagerMBeans(String manager)
      throws Exception {
    ObjectName[] names = queryJeusNames(null, null, "JeusManager");
    // Each getter follows this pattern: load the MBean interface by name on first use, cache it in
    // a static field, and wrap every matched ObjectName in a proxy of that interface.
    return (JEUSManagerMBean[]) newProxyInstances(names, jeusManagerMBeanClass != null ? jeusManagerMBeanClass :
    (jeusManagerMBeanClass = classForName("jeus.management.j2ee.JEUSManagerMBean")));
  }

  /**
   * Matches the JeusManager service whose name key equals manager; zero or several matches raise a
   * plain Exception.
   */
  protected JEUSManagerMBean getManagerMBean(String manager) throws Exception {
    ObjectName name = queryJeusName(null, null, "JeusManager", manager);
    return (JEUSManagerMBean) newProxyInstance(name, jeusManagerMBeanClass != null ? jeusManagerMBeanClass :
    (jeusManagerMBeanClass = classForName("jeus.management.j2ee.JEUSManagerMBean")));
  }

  // ContainerManagerService
  protected ContainerManagerServiceMBean[] getContainerManagerServices(
      String manager) throws Exception {
    // Manager-level resources are queried with a null server, so the pattern carries no J2EEServer
    // key.
    ObjectName[] names = queryManagerResourceNames(manager, "ContainerManagerService");
    return (ContainerManagerServiceMBean[]) newProxyInstances(names, containerManagerServiceMBeanClass != null ? containerManagerServiceMBeanClass :
    (containerManagerServiceMBeanClass = classForName("jeus.server.service.ContainerManagerServiceMBean")));
  }

  protected ContainerManagerServiceMBean getContainerManagerService(String manager) throws Exception {
    ObjectName name = queryManagerResourceName(manager, "ContainerManagerService");
    return (ContainerManagerServiceMBean) newProxyInstance(name,
        containerManagerServiceMBeanClass != null ? containerManagerServiceMBeanClass : (containerManagerServiceMBeanClass = classForName("jeus.server.service.ContainerManagerServiceMBean")));
  }


  // JeusLogService
  protected JeusLogServiceMBean getJeusLogService(String manager, String server) throws Exception {
    // The three-argument queryJeusName applies the system-engine filter before insisting on a
    // single match.
    ObjectName logServiceName = queryJeusName(manager, server, "JeusLogService");
    return (JeusLogServiceMBean) newProxyInstance(logServiceName,
        jeusLogServiceMBeanClass != null ? jeusLogServiceMBeanClass :
        (jeusLogServiceMBeanClass = classForName("jeus.server.service.JeusLogServiceMBean")));
  }

  //J2EEServerMBean
  protected J2EEServerMBean[] getServerMBeans(String manager, String name)
      throws Exception {
    // J2EEServer objects are found by their j2eeType key rather than as JeusService entries; a
    // null name matches every server of the manager.
    ObjectName[] objnames = queryJ2eeNames(manager, null, "J2EEServer", name);
    return (J2EEServerMBean[]) newProxyInstances(objnames, j2eeServerMBeanClass != null ? j2eeServerMBeanClass :
    (j2eeServerMBeanClass = classForName("jeus.management.j2ee.J2EEServerMBean")));
  }

  protected J2EEServerMBean getServerMBean(String manager, String name)
      throws Exception {
    ObjectName objname = queryJ2eeName(manager, null, "J2EEServer", name);
    return (J2EEServerMBean) newProxyInstance(objname,
        j2eeServerMBeanClass != null ? j2eeServerMBeanClass : (j2eeServerMBeanClass = classForName("jeus.management.j2ee.J2EEServerMBean")));
  }

  // JVMMBean
  protected JVMMBean[] getJVMMBeans(String manager, String server)
      throws Exception {
    ObjectName[] objnames = queryJ2eeNames(manager, server, JVM.J2EE_TYPE);
    return (JVMMBean[]) newProxyInstances(objnames,
        jvmMBeanClass != null ? jvmMBeanClass : (jvmMBeanClass = classForName("jeus.management.j2ee.JVMMBean")));
  }

  protected JVMMBean getJVMMBean(String manager, String server)
      throws Exception {
    // Expects exactly one JVM object under the given manager and server.
    ObjectName objname = queryJ2eeName(manager, server, JVM.J2EE_TYPE);
    return (JVMMBean) newProxyInstance(objname,
        jvmMBeanClass != null ? jvmMBeanClass : (jvmMBeanClass = classForName("jeus.management.j2ee.JVMMBean")));
  }

  // EJBEngineMBean
  protected EJBEngineMoMBean[] getEJBEngineMBeans(String manager, String server) throws Exception {
    ObjectName[] objnames = queryJeusNames(manager, server, "EJBEngine");
    return (EJBEngineMoMBean[]) newProxyInstances(objnames,
        ejbEngineMoMBeanClass != null ? ejbEngineMoMBeanClass :
        (ejbEngineMoMBeanClass = classForName("jeus.management.j2ee.ejb.EJBEngineMoMBean")));
  }

  protected EJBEngineMoMBean getEJBEngineMBean(String manager, String server) throws Exception {
    // Uses the three-argument queryJeusName, so engines whose name ends in "_system_engine" are
    // dropped when several match.
    ObjectName objname = queryJeusName(manager, server, "EJBEngine");
    return (EJBEngineMoMBean) newProxyInstance(objname,
        ejbEngineMoMBeanClass != null ? ejbEngineMoMBeanClass :
        (ejbEngineMoMBeanClass = classForName("jeus.management.j2ee.ejb.EJBEngineMoMBean")));
  }

  //WebEngine
  protected WebEngineMoMBean[] getWebEngineMBeans(String manager, String server) throws Exception {
    ObjectName[] objnames = queryJeusNames(manager, server, "WebEngine");
    return (WebEngineMoMBean[]) newProxyInstances(objnames, webEngineMoMBeanClass != null ? webEngineMoMBeanClass :
    (webEngineMoMBeanClass = classForName("jeus.management.j2ee.servlet.WebEngineMoMBean")));
  }

  protected WebEngineMoMBean getWebEngineMBean(String manager, String server) throws Exception {
    // Same system-engine filtering as getEJBEngineMBean: with the node's system engine and one
    // other web engine present, the other one is returned.
    ObjectName objname = queryJeusName(manager, server, "WebEngine");
    return (WebEngineMoMBean) newProxyInstance(objname, webEngineMoMBeanClass != null ? webEngineMoMBeanClass :
    (webEngineMoMBeanClass = classForName("jeus.management.j2ee.servlet.WebEngineMoMBean")));
  }

  protected SessionContainerCentralMoMBean[] getSessionContainerCentralMBeans(String manager, String server) throws Exception {
    ObjectName[] objnames = queryJeusNames(manager, server, "SessionContainerCentral");
    return (SessionContainerCentralMoMBean[]) newProxyInstances(objnames, sessionContainerCentralMoMBeanClass != null ? sessionContainerCentralMoMBeanClass :
    (sessionContainerCentralMoMBeanClass = classForName("jeus.management.j2ee.servlet.SessionContainerCentralMoMBean")));
  }

  protected SessionContainerCentralMoMBean getSessionContainerCentralMBean(String manager, String server) throws Exception {
    ObjectName objname = queryJeusName(manager, server, "SessionContainerCentral");
    return (SessionContainerCentralMoMBean) newProxyInstance(objname, sessionContainerCentralMoMBeanClass != null ? sessionContainerCentralMoMBeanClass :
    (sessionContainerCentralMoMBeanClass = classForName("jeus.management.j2ee.servlet.SessionContainerCentralMoMBean")));
  }

  /**
   * Queries the jeusType SessionContainer and proxies the results as SessionContainerMoMBean.
   */
  protected SessionContainerMoMBean[] getSessionCentralMBeans(String manager, String server) throws Exception {
    ObjectName[] objnames = queryJeusNames(manager, server, "SessionContainer");
    return (SessionContainerMoMBean[]) newProxyInstances(objnames, sessionContainerMoMBeanClass != null ? sessionContainerMoMBeanClass :
    (sessionContainerMoMBeanClass = classForName("jeus.management.j2ee.servlet.SessionContainerMoMBean")));
  }

  protected SessionContainerMoMBean getSessionCentralMBean(String manager, String server) throws Exception {
    ObjectName objname = queryJeusName(manager, server, "SessionContainer");
    return (SessionContainerMoMBean) newProxyInstance(objname, sessionContainerMoMBeanClass != null ? sessionContainerMoMBeanClass :
    (sessionContainerMoMBeanClass = classForName("jeus.management.j2ee.servlet.SessionContainerMoMBean")));
  }

  protected SessionRouterMoMBean[] getSessionRouterMBeans(String manager, String server) throws Exception {
    // The router MBeans are registered under the jeusType SessionContainerP2P.
    ObjectName[] objnames = queryJeusNames(manager, server, "SessionContainerP2P");
    return (SessionRouterMoMBean[]) newProxyInstances(objnames, sessionRouterMoMBeanClass != null ? sessionRouterMoMBeanClass :
    (sessionRouterMoMBeanClass = classForName("jeus.management.j2ee.servlet.SessionRouterMoMBean")));
  }

  protected SessionRouterMoMBean getSessionRouterMBean(String manager, String server) throws Exception {
    ObjectName objname = queryJeusName(manager, server, "SessionContainerP2P");
    return (SessionRouterMoMBean) newProxyInstance(objname, sessionRouterMoMBeanClass != null ? sessionRouterMoMBeanClass :
    (sessionRouterMoMBeanClass = classForName("jeus.management.j2ee.servlet.SessionRouterMoMBean")));
  }

  protected ContextGroupMoMBean[] getContextGroupMBeans(String manager, String server, String name) throws Exception {
    // A null name returns every context group under the manager and server.
    ObjectName[] objnames = queryJeusNames(manager, server, "ContextGroup", name);
    return (ContextGroupMoMBean[]) newProxyInstances(objnames, contextGroupMoMBeanClass != null ? contextGroupMoMBeanClass :
    (contextGroupMoMBeanClass = classForName("jeus.management.j2ee.servlet.ContextGroupMoMBean")));
  }

  protected ContextGroupMoMBean getContextGroupMBean(String manager, String server, String name) throws Exception {
    ObjectName objname = queryJeusName(manager, server, "ContextGroup", name);
    return (ContextGroupMoMBean) newProxyInstance(objname, contextGroupMoMBeanClass != null ? contextGroupMoMBeanClass :
    (contextGroupMoMBeanClass = classForName("jeus.management.j2ee.servlet.ContextGroupMoMBean")));
  }

  protected WebListenerMoMBean[] getWebListenerMBeans(String manager, String server, String name) throws Exception {
    ObjectName[] objnames = queryJeusNames(manager, server, "WebListener", name);
    return (WebListenerMoMBean[]) newProxyInstances(objnames, webListenerMoMBeanClass != null ? webListenerMoMBeanClass :
    (webListenerMoMBeanClass = classForName("jeus.management.j2ee.servlet.WebListenerMoMBean")));
  }

  protected WebListenerMoMBean getWebListenerMBean(String manager, String server, String name) throws Exception {
    ObjectName objname = queryJeusName(manager, server, "WebListener", name);
    return (WebListenerMoMBean) newProxyInstance(objname, webListenerMoMBeanClass != null ? webListenerMoMBeanClass :
    (webListenerMoMBeanClass = classForName("jeus.management.j2ee.servlet.WebListenerMoMBean")));
  }

  protected ThreadPoolMoMBean[] getWebThreadPoolMBeans(String manager, String server, String name) throws Exception {
    // Web container thread pools are registered under the jeusType ThreadPool_WEBC.
    ObjectName[] objnames = queryJeusNames(manager, server, "ThreadPool_WEBC", name);
    return (ThreadPoolMoMBean[]) newProxyInstances(objnames, threadPoolMoMBeanClass != null ? threadPoolMoMBeanClass :
    (threadPoolMoMBeanClass = classForName("jeus.management.j2ee.servlet.ThreadPoolMoMBean")));
  }

  protected ThreadPoolMoMBean getWebThreadPoolMBean(String manager, String server, String name) throws Exception {
    ObjectName objname = queryJeusName(manager, server, "ThreadPool_WEBC", name);
    return (ThreadPoolMoMBean) newProxyInstance(objname, threadPoolMoMBeanClass != null ? threadPoolMoMBeanClass :
    (threadPoolMoMBeanClass = classForName("jeus.management.j2ee.servlet.ThreadPoolMoMBean")));
  }

  // JDBCDataSourceService Service
  protected JDBCDataSourceServiceMBean[] getJDBCDataSourceServiceMBeans(String manager, String cpname) throws Exception {
    // Data source services are queried per manager with a null server; cpname narrows by the name
    // key or, if null, returns all.
    ObjectName[] resources = queryJeusNames(manager, null, "JDBCDataSourceService", cpname);
    return (JDBCDataSourceServiceMBean[]) newProxyInstances(resources, jdbcDataSourceServiceMBeanClass != null ? jdbcDataSourceServiceMBeanClass :
    (jdbcDataSourceServiceMBeanClass = classForName("jeus.server.service.JDBCDataSourceServiceMBean")));
  }

  protected JDBCDataSourceServiceMBean getJDBCDataSourceServiceMBean(String manager, String cpname) throws Exception {
    ObjectName resource = queryJeusName(manager, null, "JDBCDataSourceService", cpname);
    return (JDBCDataSourceServiceMBean) newProxyInstance(resource, jdbcDataSourceServiceMBeanClass != null ? jdbcDataSourceServiceMBeanClass :
    (jdbcDataSourceServiceMBeanClass = classForName("jeus.server.service.JDBCDataSourceServiceMBean")));
  }

  // TmaxExtResourceService Service
  protected TmaxExtResourceServiceMBean[] getTmaxResourceServiceMBeans(String manager, String cpname) throws Exception {
    // Same manager-level query shape as the data source services, for the Tmax external resource
    // service.
    ObjectName[] resources = queryJeusNames(manager, null, "TmaxExtResourceService", cpname);
    return (TmaxExtResourceServiceMBean[]) newProxyInstances(resources, tmaxExtResourceServiceMBeanClass != null ? tmaxExtResourceServiceMBeanClass :
    (tmaxExtResourceServiceMBeanClass = classForName("jeus.server.service.TmaxExtResourceServiceMBean")));
  }

  protected TmaxExtResourceServiceMBean getTmaxResourceServiceMBean(String manager, String cpname) throws Exception {
    ObjectName resource = queryJeusName(manager, null, "TmaxExtResourceService", cpname);
    return (TmaxExtResourceServiceMBean) newProxyInstance(resource, tmaxExtResourceServiceMBeanClass != null ? tmaxExtResourceServiceMBeanClass :
    (tmaxExtResourceServiceMBeanClass = classForName("jeus.server.service.TmaxExtResourceServiceMBean")));
  }

  // TmaxClusterExtResourceService
  protected TmaxClusterExtResourceServiceMBean[] getTmaxClusterResourceServiceMBeans(String manager, String cpname) throws Exception {
    ObjectName[] resources = queryJeusNames(manager, null, "TmaxClusterExtResourceService", cpname);
    return (TmaxClusterExtResourceServiceMBean[]) newProxyInstances(resources, tmaxClusterExtResourceServiceMBeanClass != null ? tmaxClusterExtResourceServiceMBeanClass :
    (tmaxClusterExtResourceServiceMBeanClass = classForName("jeus.server.service.TmaxClusterExtResourceServiceMBean")));
  }

  protected TmaxClusterExtResourceServiceMBean getTmaxClusterResourceServiceMBean(String manager, String cpname) throws Exception {
    ObjectName resource = queryJeusName(manager, null, "TmaxClusterExtResourceService", cpname);
    return (TmaxClusterExtResourceServiceMBean) newProxyInstance(resource, tmaxClusterExtResourceServiceMBeanClass != null ? tmaxClusterExtResourceServiceMBeanClass :
    (tmaxClusterExtResourceServiceMBeanClass = classForName("jeus.server.service.TmaxClusterExtResourceServiceMBean")));
  }

  // WebtSharedResourceMBean
  protected WebtSharedResourceMBean[] getWebtResourceMBeans(String manager,
                                                            String server, String cpname) throws Exception {
    // Webt connection groups are queried under a specific server as well as the manager.
    ObjectName[] resources =
        queryJeusNames(manager, server, "WebtConnectionGroup", cpname);
    return (WebtSharedResourceMBean[]) newProxyInstances(resources, webtSharedResourceMBeanClass != null ? webtSharedResourceMBeanClass :
    (webtSharedResourceMBeanClass = classForName("jeus.management.j2ee.webt.WebtSharedResourceMBean")));
  }

  protected WebtSharedResourceMBean getWebtResourceMBean(String manager,
                                                         String server, String cpname) throws Exception {
    ObjectName resource =
        queryJeusName(manager, server, "WebtConnectionGroup", cpname);
    return (WebtSharedResourceMBean) newProxyInstance(resource, webtSharedResourceMBeanClass != null ? webtSharedResourceMBeanClass :
    (webtSharedResourceMBeanClass = classForName("jeus.management.j2ee.webt.WebtSharedResourceMBean")));
  }

  // JDBCDataSourceMBean
  protected JDBCDataSourceMBean[] getJDBCDataSources(String manager,
                                                     String server, String cpname) throws Exception {
    // Data sources are looked up as J2EE objects by j2eeType JDBCDataSource, unlike the
    // JeusService-based data source services above.
    ObjectName[] resources =
        queryJ2eeNames(manager, server, "JDBCDataSource", cpname);
    return (JDBCDataSourceMBean[]) newProxyInstances(resources, jdbcDataSourceMBeanClass != null ? jdbcDataSourceMBeanClass :
    (jdbcDataSourceMBeanClass = classForName("jeus.management.j2ee.JDBCDataSourceMBean")));
  }

  protected JDBCDataSourceMBean getJDBCDataSource(String manager,
                                                  String server, String cpname) throws Exception {
    ObjectName resource =
        queryJ2eeName(manager, server, "JDBCDataSource", cpname);
    return (JDBCDataSourceMBean) newProxyInstance(resource, jdbcDataSourceMBeanClass != null ? jdbcDataSourceMBeanClass :
    (jdbcDataSourceMBeanClass = classForName("jeus.management.j2ee.JDBCDataSourceMBean")));
  }

  // JDBCResourceMBean
  protected JDBCResourceMBean[] getJDBCResources(String manager, String server) throws Exception {
    // A null server in these J2EE queries leaves out the J2EEServer key and so matches resources
    // of every server of the manager.
    ObjectName[] resources = queryJ2eeNames(manager, server, "JDBCResource");
    return (JDBCResourceMBean[]) newProxyInstances(resources, jdbcResourceMBeanClass != null ? jdbcResourceMBeanClass :
    (jdbcResourceMBeanClass = classForName("jeus.management.j2ee.JDBCResourceMBean")));
  }

  protected JDBCResourceMBean getJDBCResource(String manager, String server)
      throws Exception {
    ObjectName resource = queryJ2eeName(manager, server, "JDBCResource");
    return (JDBCResourceMBean) newProxyInstance(resource,
        jdbcResourceMBeanClass != null ? jdbcResourceMBeanClass :
        (jdbcResourceMBeanClass = classForName("jeus.management.j2ee.JDBCResourceMBean")));
  }

  // JTAResourceMBean
  protected JTAResourceMBean[] getJTAResources(String manager, String server) throws Exception {
    ObjectName[] resources = queryJ2eeNames(manager, server, JTAResource.J2EE_TYPE);
    return (JTAResourceMBean[]) newProxyInstances(resources, jtaResourceMBeanClass != null ? jtaResourceMBeanClass :
    (jtaResourceMBeanClass = classForName("jeus.management.j2ee.JTAResourceMBean")));
  }

  protected JTAResourceMBean getJTAResource(String manager, String server) throws Exception {
    ObjectName resource = queryJ2eeName(manager, server, JTAResource.J2EE_TYPE);
    return (JTAResourceMBean) newProxyInstance(resource, jtaResourceMBeanClass != null ? jtaResourceMBeanClass :
    (jtaResourceMBeanClass = classForName("jeus.management.j2ee.JTAResourceMBean")));
  }

  // JMSResourceMBean
  protected JMSResourceMBean[] getJMSResources(String manager, String server) throws Exception {
    ObjectName[] resources = queryJ2eeNames(manager, server, "JMSResource");
    return (JMSResourceMBean[]) newProxyInstances(resources, jmsResourceMBeanClass != null ? jmsResourceMBeanClass :
    (jmsResourceMBeanClass = classForName("jeus.jms.server.mbean.JMSResourceMBean")));
  }

  protected JMSResourceMBean getJMSResource(String manager, String server)
      throws Exception {
    ObjectName resource = queryJ2eeName(manager, server, "JMSResource");
    return (JMSResourceMBean) newProxyInstance(resource,
        jmsResourceMBeanClass != null ? jmsResourceMBeanClass :
        (jmsResourceMBeanClass = classForName("jeus.jms.server.mbean.JMSResourceMBean")));
  }

  // JMSDestinationResourceMBean
  protected JMSDestinationResourceMBean[] getJMSDestination(String manager,
                                                            String server, String destName) throws Exception {
    // A null destName returns every JMS destination resource under the manager and server.
    ObjectName[] resources =
        queryJeusNames(manager, server, "JMSDestinationResource", destName);
    // The array's component type is JMSDestinationResourceMBean so that the cast on return
    // succeeds.
    Object[] proxies = (Object[]) Array.newInstance(jmsDestinationResourceMBeanClass != null ? jmsDestinationResourceMBeanClass :
        (jmsDestinationResourceMBeanClass = classForName("jeus.jms.server.mbean.JMSDestinationResourceMBean")),
        resources.length);
    for (int i = 0; i < resources.length; i++) {
      // Each proxy implements both the queue and the topic destination interfaces, so callers can
      // cast it to either one.
      proxies[i] =
          newProxyInstance(resources[i], jmsQueueDestinationResourceMBeanClass != null ? jmsQueueDestinationResourceMBeanClass :
              (jmsQueueDestinationResourceMBeanClass = classForName("jeus.jms.server.mbean.JMSQueueDestinationResourceMBean")),
              jmsTopicDestinationResourceMBeanClass != null ? jmsTopicDestinationResourceMBeanClass :
              (jmsTopicDestinationResourceMBeanClass = classForName("jeus.jms.server.mbean.JMSTopicDestinationResourceMBean")));
    }
    return (JMSDestinationResourceMBean[]) proxies;
  }

  /**
   * Runs a pattern query with an optional attribute filter and returns the names in the order the
   * returned Set yields them. Every call also prints the pattern and filter to standard output. An
   * empty match gives an empty array.
   */
  protected ObjectName[] queryNames(ObjectName queryName, QueryExp exp) throws IOException {
    System.out.println(" ---- [ConsoleUtil/queryJeusNames] " + queryName + ":" + exp);
    Set names = connection.queryNames(queryName, exp);
    return (ObjectName[]) names.toArray(new ObjectName[names.size()]);
  }

  /**
   * Manager-level variants: the server is always passed as null.
   */
  protected ObjectName[] queryManagerResourceNames(String manager, String target, String name)
      throws Exception {
    return queryJeusNames(manager, null, target, name);
  }

  protected ObjectName queryManagerResourceName(String manager, String target, String name)
      throws Exception {
    return queryJeusName(manager, null, target, name);
  }

  protected ObjectName[] queryManagerResourceNames(String manager, String target) throws Exception {
    return queryJeusNames(manager, null, target);
  }

  protected ObjectName queryManagerResourceName(String manager, String target) throws Exception {
    return queryJeusName(manager, null, target);
  }

  /**
   * Matches the pattern, then keeps only MBeans whose J2EEType attribute, read on the server, is
   * one of the three session container types.
   */
  protected ObjectName[] querySessionServerNames(String manager,
                                                 String server, String target, String name) throws Exception {
    ObjectName queryName = createJ2eeName(manager, server, target, name);
    QueryExp exp =
        Query.in(Query.attr("J2EEType"),
            new ValueExp[]{new StringValueExp("SessionContainer"),
                new StringValueExp("SessionContainerCentral"),
                new StringValueExp("SessionContainerP2P")});
    return queryNames(queryName, exp);
  }

  /**
   * The pattern is built from manager, server, target and name; the filter keeps MBeans whose
   * J2EEType attribute names an application or one of the four module kinds.
   */
  protected ObjectName[] queryApplicationNames(String manager,
                                               String server, String ctxgrp, String target, String name)
      throws Exception {
    ObjectName queryName = createJ2eeName(manager, server, target, name);
    QueryExp exp =
        Query.in(Query.attr("J2EEType"),
            new ValueExp[]{new StringValueExp(J2EEApplication.J2EE_TYPE),
                new StringValueExp(EJBModule.J2EE_TYPE),
                new StringValueExp(WebModule.J2EE_TYPE),
                new StringValueExp("AppClientModule"),
                new StringValueExp(ResourceAdapterModule.J2EE_TYPE)});
    return queryNames(queryName, exp);
  }

  /**
   * The pattern has no j2eeType key, so the attribute filter alone picks the four bean kinds out
   * of everything under the manager, server and name.
   */
  protected ObjectName[] queryEJBBeanNames(String manager,
                                           String server, String name) throws Exception {
    ObjectName queryName = createJ2eeName(manager, server, null, name);
    QueryExp exp =
        Query.in(Query.attr("J2EEType"),
            new ValueExp[]{new StringValueExp(EntityBean.J2EE_TYPE),
                new StringValueExp(StatefulSessionBean.J2EE_TYPE),
                new StringValueExp(StatelessSessionBean.J2EE_TYPE),
                new StringValueExp(MessageDrivenBean.J2EE_TYPE)});
    return queryNames(queryName, exp);
  }

  protected ObjectName[] queryServletNames(String manager, String server,
                                           String ctxgrp, String context, String name) throws Exception {
    // Adds ContextGroup and web module keys to the pattern so servlets are matched within one
    // context group and context.
    ObjectName queryName = createJ2eeName(manager, server, ctxgrp, context, null, name);
    QueryExp exp =
        Query.in(Query.attr("J2EEType"),
            new ValueExp[]{new StringValueExp(Servlet.J2EE_TYPE),});
    return queryNames(queryName, exp);
  }

  protected ObjectName queryEJBBeanName(String manager, String server,
                                        String name) throws Exception {
    // Exactly one bean must match; none or several raise a plain Exception with no message.
    ObjectName[] names = queryEJBBeanNames(manager, server, name);
    if (names.length != 1) {
      throw new Exception();
    }
    return names[0];
  }

  protected ObjectName queryServletName(String manager, String server,
                                        String ctxgrp, String context, String name) throws Exception {
    ObjectName[] names = queryServletNames(manager, server, ctxgrp, context, name);
    if (names.length != 1) {
      throw new Exception();
    }
    return names[0];
  }

  protected ObjectName[] queryJeusNames(String manager, String server, String target)
      throws Exception {
    return queryJeusNames(manager, server, target, null);
  }

  protected ObjectName[] queryJeusNames(String manager, String server,
                                        String target, String name) throws Exception {
    // A JeusService pattern with no attribute filter.
    ObjectName queryName = createJeusName(manager, server, target, name);
    return queryNames(queryName, null);
  }

  protected ObjectName queryJeusName(String manager, String server, String target)
      throws Exception {
    ObjectName[] names = queryJeusNames(manager, server, target);
    // The node's system engine (node_system_engine) is a web engine beside the container's own:
    // the lookup of a target's engine means the latter.
    if (names.length > 1) {
      // Filtering runs only when more than one name matches. String.valueOf turns a missing name
      // key into "null", so such names are kept. Example: "n1_system_engine" and "n1_engine1"
      // leave only "n1_engine1"; if filtering leaves zero or still several names, the check below
      // throws.
      List<ObjectName> own = new ArrayList<ObjectName>();
      for (ObjectName name : names) {
        if (!String.valueOf(name.getKeyProperty("name")).endsWith("_system_engine"))
          own.add(name);
      }
      names = own.toArray(new ObjectName[own.size()]);
    }
    if (names.length != 1) {
      throw new Exception();
    }
    return names[0];
  }

  protected ObjectName queryJeusName(String manager, String server,
                                     String target, String name) throws Exception {
    // Unlike the three-argument form, no system-engine filtering is applied here.
    ObjectName[] names = queryJeusNames(manager, server, target, name);
    if (names.length != 1) {
      throw new Exception();
    }
    return names[0];
  }

  protected ObjectName[] queryJ2eeNames(String manager, String server, String target)
      throws Exception {
    return queryJ2eeNames(manager, server, target, null);
  }

  protected ObjectName[] queryJ2eeNames(String manager, String server,
                                        String target, String name) throws Exception {
    // A J2EE-object pattern (j2eeType equals target) with no attribute filter.
    ObjectName queryName = createJ2eeName(manager, server, target, name);
    return queryNames(queryName, null);
  }

  protected ObjectName queryJ2eeName(String manager, String server, String target) throws Exception {
    // Requires exactly one match and throws a plain Exception otherwise.
    ObjectName[] names = queryJ2eeNames(manager, server, target);
    if (names.length != 1) {
      throw new Exception();
    }
    return names[0];
  }

  protected ObjectName queryJ2eeName(String manager, String server,
                                     String target, String name) throws Exception {
    ObjectName[] names = queryJ2eeNames(manager, server, target, name);
    if (names.length != 1) {
      throw new Exception();
    }
    return names[0];
  }

  /**
   * These overloads only fill the missing context group and context positions with null.
   */
  private ObjectName createJ2eeName(String manager, String server,
                                    String target, String name) throws Exception {
    return createJ2eeName(manager, server, null, target, name);
  }

  private ObjectName createJeusName(String manager, String server,
                                    String target, String name) throws Exception {
    return createJeusName(manager, server, null, target, name);
  }

  private ObjectName createJ2eeName(String manager, String server,
                                    String ctxgrp, String target, String name) throws Exception {
    return createJ2eeName(manager, server, ctxgrp, null, target, name);
  }

  private ObjectName createJeusName(String manager, String server,
                                    String ctxgrp, String target, String name) throws Exception {
    return createJeusName(manager, server, ctxgrp, null, target, name);
  }

  /**
   * Puts a key into the pattern only for each non-null argument, with target as the j2eeType
   * value. Example: manager "n1", target "J2EEServer", name "n1_c1" gives a pattern matching JEUS
   * MBeans having JeusManager=n1, j2eeType=J2EEServer and name=n1_c1, plus any other keys. With
   * every argument null the table is empty and ObjectName rejects it with
   * MalformedObjectNameException.
   */
  private ObjectName createJ2eeName(String manager, String server,
                                    String ctxgrp, String context, String target, String name)
      throws Exception {
    Hashtable table = new Hashtable();
    if (manager != null) {
      table.put("JeusManager", manager);
    }
    if (server != null) {
      table.put("J2EEServer", server);
    }
    if (ctxgrp != null) {
      table.put("ContextGroup", ctxgrp);
    }
    if (context != null) {
      // The context key is whatever string WebModule.J2EE_TYPE holds.
      table.put(WebModule.J2EE_TYPE, context);
    }
    if (target != null) {
      table.put("j2eeType", target);
    }
    if (name != null) {
      table.put("name", name);
    }

    return getPatternedObjectName("JEUS", table);
  }

  /**
   * Same key layout as createJ2eeName except target goes under jeusType and j2eeType is fixed to
   * JeusService, so these patterns match only service MBeans; the fixed key also keeps the table
   * from ever being empty.
   */
  private ObjectName createJeusName(String manager, String server,
                                    String ctxgrp, String context, String target, String name)
      throws Exception {
    Hashtable table = new Hashtable();
    if (manager != null) {
      table.put("JeusManager", manager);
    }
    if (server != null) {
      table.put("J2EEServer", server);
    }
    if (ctxgrp != null) {
      table.put("ContextGroup", ctxgrp);
    }
    if (context != null) {
      table.put(WebModule.J2EE_TYPE, context);
    }
    if (target != null) {
      table.put("jeusType", target);
    }
    if (name != null) {
      table.put("name", name);
    }
    table.put("j2eeType", "JeusService");
    return getPatternedObjectName("JEUS", table);
  }

  /**
   * Builds the exact name first, then reparses it with ",*" appended so MBeans that carry extra
   * key properties still match. A value containing characters ObjectName forbids unquoted, such as
   * a comma, equals sign or colon, makes construction throw MalformedObjectNameException.
   */
  private ObjectName getPatternedObjectName(String domain, Hashtable keyMap)
      throws Exception {
    ObjectName name = ObjectName.getInstance(domain, keyMap);
    return ObjectName.getInstance(name.toString() + ",*");
  }

  protected Object newProxyInstance(ObjectName objectname, Class type) {
    // Proxy for a single interface.
    return newProxyInstance(objectname, new Class[]{type});
  }

  protected Object newProxyInstance(ObjectName objectname, Class firstType, Class secondType) {
    // Proxy implementing two interfaces at once, as used for JMS destinations.
    return newProxyInstance(objectname, new Class[]{firstType, secondType});
  }

  protected Object newProxyInstance(ObjectName objectname, Class[] classes) {
    MBeanServerInvocationHandler handler =
        new MBeanServerInvocationHandler(connection, objectname);
    // The proxy is defined in the class loader of the first interface, and all interfaces in the
    // array must be visible from that loader.
    return Proxy.newProxyInstance(classes[0].getClassLoader(), classes, handler);
  }

  protected Object[] newProxyInstances(ObjectName[] objectNames, Class type) {
    // The array is created with type as its component type so callers can cast the result to the
    // typed array; an empty name array gives an empty typed array.
    Object[] proxies = (Object[]) Array.newInstance(type, objectNames.length);
    for (int i = 0; i < objectNames.length; i++) {
      proxies[i] = newProxyInstance(objectNames[i], type);
    }
    return proxies;
  }

  /**
   * Reports which parts of the console's own login target are set; any other key, including the
   * web target keys, gives false.
   */
  protected boolean userSpecified(String type) {
    if (TARGET_NODE.equals(type)) {
      return (node != null);
    } else if (TARGET_CONTAINER.equals(type)) {
      return (container != null);
    } else if (TARGET_ENGINE.equals(type)) {
      return (engine != null);
    }
    return false;
  }

  /**
   * Resolves a command's node, container and engine address from its parsed options.
   */
  protected AdminTarget getTargetAddress(JSAPResult result) throws Exception {
    AdminTarget target = new AdminTarget();
    target.setAdress(result);
    return target;
  }

  /**
   * Reads the web address before the node address; each setter removes its own raw address key
   * from the result once parsed.
   */
  protected AdminTarget getWebTargetAddress(JSAPResult result) throws Exception {
    AdminTarget target = new AdminTarget();
    target.setWebAddress(result);
    target.setAdress(result);
    return target;
  }

  /**
   * Per-command address. As a non-static inner class it can fall back on the console's node,
   * container and engine whenever a command leaves them out.
   */
  public class AdminTarget {
    private String node;
    private String container;
    private String engine;
    private String ctxgrp;
    private String servlet;
    private String context;

    /**
     * Setters that override the parsed values directly, bypassing setAdress.
     */
    public void node(String node) {
      this.node = node;
    }

    public void container(String container) {
      this.container = container;
    }

    public void engine(String engine) {
      this.engine = engine;
    }

    public String nodeUnit() throws JSAPException {
      // checkNode throws unless either this target or the console has a node. Inside AdminTarget,
      // userSpecified resolves to AdminTarget's own method, which checks this target's fields, not
      // the console's.
      checkNode();
      return userSpecified(TARGET_NODE) ? this.node : NewConsoleUtil.this.node;
    }

    public String containerUnit() {
      // May return null when neither this target nor the console names a container.
      return userSpecified(TARGET_CONTAINER) ? this.container
          : NewConsoleUtil.this.container;
    }

    public String engineUnit() {
      return userSpecified(TARGET_ENGINE) ? this.engine : NewConsoleUtil.this.engine;
    }

    public String node() throws JSAPException {
      return nodeUnit();
    }

    public String container() throws JSAPException {
      // Example: node "n1" with no container anywhere gives "n1_default"; container "c1" gives
      // "n1_c1".
      String container = containerUnit();
      if (container == null) {
        container = "default";
      }
      return nodeUnit() + "_" + container;
    }

    public String server() throws JSAPException {
      // Returns "n1_c1" for a named container, but for a missing container or one named "default"
      // returns the four-letter string "null", not a null reference.
      String container = containerUnit();
      if ((container != null) && !container.equals("default")) {
        return nodeUnit() + "_" + container;
      } else {
        return "null";
      }
    }

    public String engine() throws JSAPException {
      // Unlike the container, an engine has no default: with none on this target or the console a
      // JSAPException is thrown; otherwise node "n1" and engine "e1" give "n1_e1".
      String engine = engineUnit();
      if (engine == null) {
        throw new JSAPException();
      }
      return nodeUnit() + "_" + engine;
    }

    /**
     * Also answers for the web address keys, which the console-level userSpecified does not know.
     */
    public boolean userSpecified(String type) {
      if (TARGET_NODE.equals(type)) {
        return (node != null);
      } else if (TARGET_CONTAINER.equals(type)) {
        return (container != null);
      } else if (TARGET_ENGINE.equals(type)) {
        return (engine != null);
      } else if (TARGET_CTXGROUP.equals(type)) {
        return (ctxgrp != null);
      } else if (TARGET_CONTEXT.equals(type)) {
        return (context != null);
      } else if (TARGET_SERVLET.equals(type)) {
        return (servlet != null);
      }
      return false;
    }

    /**
     * Setters for the web address parts, returned unchanged by the getters below, which may give
     * null.
     */
    public void ctxgrp(String node) {
      this.ctxgrp = node;
    }

    public void context(String engine) {
      this.context = engine;
    }

    public void servlet(String container) {
      this.servlet = container;
    }

    public String ctxgrp() throws JSAPException {
      return ctxgrp;
    }

    public String context() throws JSAPException {
      return context;
    }

    public String servlet() throws JSAPException {
      return servlet;
    }

    private void checkNode() throws JSAPException {
      // Passes when either node is set; the console's node is normally set by login.
      if ((node == null) && (NewConsoleUtil.this.node == null)) {
        throw new JSAPException();
      }
    }

    /**
     * Starts from the flagged node, engine and container options, then lets a colon address in the
     * positional target override them: "n1" sets the node, "n1:c1" adds the container, "n1:c1:e1"
     * adds the engine. Four or more parts throw. The parts are written back under their own keys,
     * so later reads of the result agree with this target, and the raw target is removed.
     * String.split drops trailing empty parts, so "n1:c1:" counts as two parts, while "n1::e1"
     * sets an empty container.
     */
    public void setAdress(JSAPResult result) throws JSAPException {
      node = result.getString(TARGET_NODE);
      engine = result.getString(TARGET_ENGINE);
      container = result.getString(TARGET_CONTAINER);

      String address = result.getString(TARGET);
      if (address != null) {
        String[] addresses = address.split(":");
        switch (addresses.length) {
          case 1:
            node = addresses[0];

            result.set(TARGET_NODE, addresses[0]);
            break;
          case 2:
            node = addresses[0];
            container = addresses[1];

            result.set(TARGET_NODE, addresses[0]);
            result.set(TARGET_CONTAINER, addresses[1]);
            break;
          case 3:
            node = addresses[0];
            container = addresses[1];
            engine = addresses[2];

            result.set(TARGET_NODE, addresses[0]);
            result.set(TARGET_CONTAINER, addresses[1]);
            result.set(TARGET_ENGINE, addresses[2]);
            break;
          default:
            throw new JSAPException("invalid target expression " + address);
        }
      }
      result.removeObject(TARGET);
    }

    /**
     * Same scheme for the web address: "g1" sets the context group, "g1:ctx" adds the context,
     * "g1:ctx:s1" adds the servlet, and more parts throw. Parts are mirrored into the result and
     * the raw WTARGET entry is removed.
     */
    public void setWebAddress(JSAPResult result) throws JSAPException {
      ctxgrp = result.getString(TARGET_CTXGROUP);
      context = result.getString(TARGET_CONTEXT);
      servlet = result.getString(TARGET_SERVLET);

      String waddress = result.getString(WTARGET);
      if (waddress != null) {
        String[] addresses = waddress.split(":");
        switch (addresses.length) {
          case 1:
            ctxgrp = addresses[0];

            result.set(TARGET_CTXGROUP, addresses[0]);
            break;
          case 2:
            ctxgrp = addresses[0];
            context = addresses[1];

            result.set(TARGET_CTXGROUP, addresses[0]);
            result.set(TARGET_CONTEXT, addresses[1]);
            break;
          case 3:
            ctxgrp = addresses[0];
            context = addresses[1];
            servlet = addresses[2];

            result.set(TARGET_CTXGROUP, addresses[0]);
            result.set(TARGET_CONTEXT, addresses[1]);
            result.set(TARGET_SERVLET, addresses[2]);
            break;
          default:
            throw new JSAPException("invalid target expression " + waddress);
        }
      }
      result.removeObject(WTARGET);
    }
  }

  /**
   * Interface classes for the proxies, filled on first use by the getters through classForName and
   * shared by every console instance.
   */
  static Class jeusManagerMBeanClass;
  static Class containerManagerServiceMBeanClass;
  static Class jeusLogServiceMBeanClass;
  static Class j2eeServerMBeanClass;
  static Class jvmMBeanClass;
  static Class ejbEngineMoMBeanClass;
  static Class webEngineMoMBeanClass;
  static Class sessionContainerCentralMoMBeanClass;
  static Class sessionContainerMoMBeanClass;
  static Class sessionRouterMoMBeanClass;
  static Class contextGroupMoMBeanClass;
  static Class webListenerMoMBeanClass;
  static Class threadPoolMoMBeanClass;
  static Class jdbcDataSourceServiceMBeanClass;
  static Class tmaxExtResourceServiceMBeanClass;
  static Class tmaxClusterExtResourceServiceMBeanClass;
  static Class webtSharedResourceMBeanClass;
  static Class jdbcDataSourceMBeanClass;
  static Class jdbcResourceMBeanClass;
  static Class jtaResourceMBeanClass;
  static Class jmsResourceMBeanClass;
  static Class jmsDestinationResourceMBeanClass;
  static Class jmsQueueDestinationResourceMBeanClass;
  static Class jmsTopicDestinationResourceMBeanClass;

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying the original
   * cause, so the getters can load classes inline without a catch block.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Proxy handler for one MBean. A no-argument getObjectName call is answered locally with the
   * stored name instead of being sent to the server; every other call goes to the standard JMX
   * handler, which maps getters and setters to attributes and other methods to operations.
   */
  private class MBeanServerInvocationHandler extends
      javax.management.MBeanServerInvocationHandler {
    private ObjectName objectName;

    public MBeanServerInvocationHandler(MBeanServerConnection connection,
                                        ObjectName objectName) {
      super(connection, objectName);
      this.objectName = objectName;
    }

    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable {
      if ("getObjectName".equals(method.getName())
          && ((args == null) || (args.length == 0))) {
        return objectName;
      }
      return super.invoke(proxy, method, args);
    }
  }
}
