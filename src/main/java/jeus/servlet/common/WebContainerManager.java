/*
 * Runs one web engine. It derives the engine's node name, short name and configuration directory
 * from the engine's full name and keeps the container descriptor. startContainer then builds a
 * class load manager, one ContextGroup per configured group, Webt connection-pool MBeans and an
 * RMI controller bound under the engine name. Context groups live in a Hashtable keyed by name,
 * while ctxGroupNames keeps their configured order for enumeration and shutdown. Standard output
 * and error can be redirected to daily files that checkRedirectedStdLogFile rolls over.
 * startContainer reads the engine name and descriptor, so initConstants and
 * setWebContainerDescriptor must run before it, and shutdown reverses the startup steps.
 */
package jeus.servlet.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.NoSuchObjectException;
import java.rmi.ServerException;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ListenerNotFoundException;
import javax.management.NotificationListener;
import javax.servlet.Servlet;
import javax.servlet.ServletException;

import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.WebModule;
import jeus.management.j2ee.servlet.WebEngineMo;
import jeus.management.j2ee.servlet.WebtConnectionGroupMo;
import jeus.security.base.Policy;
import jeus.server.enginecontainer.EngineContainer;
import jeus.server.enginecontainer.StartThread;
import jeus.servlet.connection.Connector;
import jeus.servlet.deployment.ConfigUtil;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.ContainerMonitorDescriptor;
import jeus.servlet.deployment.descriptor.ContextDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.P2PSessionServerDescriptor;
import jeus.servlet.deployment.descriptor.SessionClusterDescriptor;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.servlet.deployment.descriptor.bind.WebMainDescriptorJB;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.loader.ClassLoadManager;
import jeus.servlet.property.ContainerProperties;
import jeus.servlet.servlets.SuspendServlet;
import jeus.servlet.servlets.UnavailableServlet;
import jeus.servlet.session2.SessionContainer;
import jeus.servlet.util.URLResolver;
import jeus.util.CUtility;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusProperties;
import jeus.util.JeusRootClassLoader;
import jeus.util.JeusRuntimeException;
import jeus.util.Runner;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer0;
import jeus.xml.binding.jeusDD.AccessLogType;
import jeus.xml.binding.jeusDD.LoggingType;
import jeus.xml.binding.jeusDD.UserLogType;

import tmax.webt.WebtConnectionGroup;
import tmax.webt.WebtConnectionPool;
import tmax.webt.WebtSystem;
import tmax.webt.io.AbstractSharedConnectionGroup;
import tmax.webt.io.ClusteredWebtConnectionGroup;
import tmax.webt.io.WebtConnectionPoolInfo;
import tmax.webt.util.WebtProperties;

public class WebContainerManager
{
  private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.common");  
  
  /**
   * Formats the day suffix of redirected log files as month, day and four-digit year, giving names
   * of the form stdout_MMddyyyy.log.
   */
  private SimpleDateFormat fn;
  
  protected boolean configByXML;
  
  private File configFile;
  
  protected WebMainDescriptorJB webContainerDesc;

  /** standard output & error stream redirection */
  private boolean redirectStdOut = false;

  private boolean redirectStdErr = false;

  /**
   * Maps each context group name to its ContextGroup; filled by startContainer and
   * restartCtxGroup, and shrunk by terminateCtxGroup.
   */
  protected Hashtable contextGroups;
  private jeus.servlet.util.ErrorLogger defaultLogger;

  /**
   * The group names in descriptor order, set in startContainer; getContextGroups and therefore
   * shutdown walk groups in this order.
   */
  protected Vector ctxGroupNames;

  private Servlet suspendServlet;

  private Servlet unavailableServlet;

  private PrintStream systemOut;

  private PrintStream systemErr;

  /**
   * System.out as it was when startContainer began; shutdown restores it, and failed redirections
   * fall back to it.
   */
  private PrintStream savedSystemOut;

  private PrintStream savedSystemErr;

  /**
   * Day of the year when the current stdout file was opened, or -1 while stdout is not redirected;
   * a value of -1 switches off daily rolling.
   */
  private int redirectedSystemOutCreatedDay;

  private int redirectedSystemErrCreatedDay;

  private SessionContainer sessionContainer;

  private ContainerMonitorDescriptor monitorDesc;

  private WebContainerMonitor containerMonitor;

  private WebContainerControlImpl control;

  public static WebContainerControlImpl ENGINE_CONTROLLER;

  protected ClassLoadManager classLoadManager;

  /**
   * Set once in the static block from CUtility.thisProcessPID when the class loads.
   */
  public static int webContainerProcessId;

  public static URL JSP_TAGLIB_1_2_DTD_URL;

  public static URL JSP_TAGLIB_1_1_DTD_URL;

  public String ENGINE_NAME;

  /**
   * Mirrors ENGINE_NAME for static access; set only after the engine MBean is created and cleared
   * again when that MBean is destroyed.
   */
  public static String _ENGINE_NAME;

  public String SHORT_ENGINE_NAME;

  public static String NODE_NAME;

  public String CONFIG_DIR;
  
  /**
   * Shared by every instance; startContainer chooses the parent class loader by it, and shutdown
   * and restartEngine branch on it.
   */
  public static boolean STANDALONE_MODE;

  public boolean isSYSTEM_ENGINE;
  
  /**
   * Set by the constructor when the running mode is Runner.SKYMAIL.
   */
  public boolean smv;
  
  /**
   * Set by the constructor when the running mode is Runner.DEVELOPER; it makes
   * setWebContainerDescriptor trim the configuration to one group and one connection.
   */
  public boolean dvv;
  
  /**
   * Becomes true as the last step of startContainer and false as the first step of shutdown.
   */
  public boolean active;

  private WebEngineMo webEngineMo;

  /**
   * The Webt group MBeans created by initWebtMBean; shutdown destroys each one and then clears the
   * vector.
   */
  private Vector webtPoolMo;

  /**
   * Computed once in the static block as JEUS_LOG_HOME/JeusSystem/<containerName>; all redirected
   * stdout and stderr files go here.
   */
  private static String REDIRECT_DIR;

  private ContainerProperties containerProperties;

  /**
   * How many client addresses may use the listeners at once; 0 when the licence sets no limit.
   */
  private int licensedClientNum = 0;

  /**
   * The distinct addresses counted so far; guarded by its own monitor, not by the manager's.
   */
  private final java.util.HashSet clientAddresses = new java.util.HashSet();
  
  public int getLicensedClientNum() {
    return licensedClientNum;
  }

  /**
   * Counts the address of a new connection; false when it is a new client address and the
   * licensed number of client addresses is already reached.
   */
  public boolean updateClientStats(String remoteAddr) {
    // With licensedClientNum at zero or below, every address is accepted and none is recorded.
    // Example with a limit of 2: after A and B are recorded, A is accepted again but C is refused.
    if (licensedClientNum <= 0)
      return true;
    synchronized (clientAddresses) {
      if (!clientAddresses.contains(remoteAddr)) {
        // A repeated address skips this check, so reconnecting clients never count twice.
        if (clientAddresses.size() >= licensedClientNum)
          return false;
        clientAddresses.add(remoteAddr);
      }
      return true;
    }
  }

  public WebContainerManager(int runningMode)
  {
    // The -1 day markers below mean no redirected file is open yet, so the day-change check in
    // checkRedirectedStdLogFile does nothing until startContainer opens one.
    this.fn = new SimpleDateFormat("MMddyyyy");
    
    this.control = null;
    
    this.classLoadManager = null;
    
    this.ENGINE_NAME = null;
    
    this.SHORT_ENGINE_NAME = null;
    
    this.CONFIG_DIR = null;
    
    this.isSYSTEM_ENGINE = false;
    
    this.smv = false;
    
    this.dvv = false;
    
    this.active = false;
    this.redirectedSystemOutCreatedDay = -1;
    this.redirectedSystemErrCreatedDay = -1;
    // Only the two flag assignments depend on the mode; the Hashtable assignment below runs for
    // every running mode.
    if (runningMode == Runner.SKYMAIL)
        this.smv = true;
      else if (runningMode == Runner.DEVELOPER)
        this.dvv = true;
      this.contextGroups = new Hashtable();
    
  }
  
  /**
   * Splits the engine name at its marker. For example, node1_servlet_engine1 gives node node1,
   * short name engine1 and config dir JEUS_CONFIG_HOME/node1/node1_servlet_engine1, while
   * node1_system_engine gives node node1 and short name system_engine. A name without the marker
   * fails with message 1120.
   */
  public void initConstants(String engineName,boolean standalone,boolean isSystemEngine) throws StartingException {
    this.isSYSTEM_ENGINE = isSystemEngine;
    // Both NODE_NAME and this flag are static, so the most recent call sets them for every
    // instance.
    STANDALONE_MODE = standalone;
    this.ENGINE_NAME = engineName;
    int pos;
    if (isSystemEngine) {
        pos = engineName.indexOf("_system_engine");
      } else {
        pos = engineName.indexOf("_servlet_");
      }

    if (pos < 0) {
        throw new StartingException(JeusMessage_WebContainer0._1120, new String[] {engineName });
      }

    NODE_NAME = engineName.substring(0, pos);

    if (isSystemEngine) {
        this.SHORT_ENGINE_NAME = "system_engine";
      } else {
        // Everything after the first "_servlet_" becomes the short name, including any further
        // underscores.
        this.SHORT_ENGINE_NAME = engineName.substring(pos + "_servlet_".length());
      }
    String fs = System.getProperty("file.separator");

    this.CONFIG_DIR = (JeusProperties.JEUS_CONFIG_HOME + fs + NODE_NAME + fs + ENGINE_NAME);
  }

  /**
   * Copies the redirection flags and monitor settings out of the descriptor, which must be a
   * WebMainDescriptorJB or the cast fails. In developer mode it trims the descriptor in place, so
   * later reads by startContainer see only the trimmed set.
   */
  public void setWebContainerDescriptor(WebContainerDescriptor desc)
  {
    this.webContainerDesc = ((WebMainDescriptorJB) desc);
    this.monitorDesc = desc.getContainerMonitorDescriptor();
    this.redirectStdOut = desc.isRedirectStdOut();
    this.redirectStdErr = desc.isRedirectStdErr();
    if (this.dvv)
      {
        Vector gnames = desc.getContextGroupNames();
        Hashtable gdescs = desc.getContextGroupDescriptor();
        int size = gnames.size();
        Object name;
        if (size >1) {            
            // Drops groups from the end of the name vector, and their descriptors, until one is
            // left, so the first configured group is the one kept.
            while (gnames.size() > 1) {
                name = gnames.lastElement();
                gnames.remove(name);
                gdescs.remove(name);
              }
          }
        String gname = (String)gnames.get(0);        
        ContextGroupDescriptor gdesc = (ContextGroupDescriptor)gdescs.get(gname);        
        if (gdesc != null)
        {
          Hashtable cdescs = gdesc.getConnectionDescriptor();
          String id;          
          if (cdescs.size() > 1) {
                // Iterates over a clone because removing from cdescs while iterating its own key
                // set would break the iterator. Keys go in the clone's iteration order until one
                // connection remains, so which connection survives depends on Hashtable ordering.
                Hashtable cdescs2 = (Hashtable)cdescs.clone();                
                Iterator keyIterator = cdescs2.keySet().iterator();
                
                while (keyIterator.hasNext()) {                    
                    id = (String)keyIterator.next();                    
                    cdescs.remove(id);
                    if (cdescs.size() <= 1)
                        break;
                  }
              }
          }
      }     
  }

  public void setConfigByXML(boolean xml) {
    this.configByXML = xml;
  }

  public void setConfigFile(File file) {
    this.configFile = file;
  }

  /**
   * monId 0 sets the thread-pool check period, 2 the session period and 3 the servlet reload
   * period. Any other id returns without restarting the monitor. After a change, the running
   * monitor, if any, is restarted so that it picks up the new period.
   */
  public void setMonitoringPeriod(String intval, int monId)
  {
    switch (monId)
    {
    case 0:
      this.monitorDesc.setThreadPoolCheckPeriod(intval);
      break;
    case 2:
      this.monitorDesc.setSessionCheckPeriod(intval);
      break;
    case 3:
      this.monitorDesc.setServletReloadCheckPeriod(intval);
      break;
    default:
      return;
    }

    if (this.containerMonitor != null)
      this.containerMonitor.startMonitor();
  }

  /**
   * Uses the same ids as setMonitoringPeriod; id 1 and unknown ids fall through to -1.
   */
  public long getMonitoringPeriod(int monId)
  {
    switch (monId)
    {
    case 0:
      return this.monitorDesc.getThreadPoolCheckPeriod();
    case 2:
      return this.monitorDesc.getSessionCheckPeriod();
    case 3:
      return this.monitorDesc.getServletReloadCheckPeriod();
    case 1:
    }

    return -1L;
  }

  /**
   * When the engine MBean already exists, the session container is registered under it as
   * <engine>-session. If it is set before registerMBean has run, no such registration happens
   * here.
   */
  public void setSessionContainer(SessionContainer sc)
  {
    this.sessionContainer = sc;
    if (this.webEngineMo != null)
      this.sessionContainer.registerMBean(this.webEngineMo.getObjectName(), this.ENGINE_NAME + "-session");
  }

  public boolean getConfigByXML() {
    return this.configByXML;
  }

  public File getConfigFile() {
    return this.configFile;
  }

  public ClassLoadManager getClassLoadManager() {
    return this.classLoadManager;
  }

  /**
   * The error log of the container-wide classes that log through ErrorLogger (the older data
   * source pools of jeus.jdbc.pool): the console, made on first use.
   */
  public synchronized jeus.servlet.util.ErrorLogger getDefaultLogger()
  {
    if (this.defaultLogger == null)
      this.defaultLogger = new jeus.servlet.util.ErrorLogger(null, 0);
    return this.defaultLogger;
  }

  public ContextGroup getContextGroup(String name)
  {
    return (ContextGroup)this.contextGroups.get(name);
  }

  /**
   * Returns a snapshot in configured name order and skips names with no live group, such as
   * terminated ones. Before startContainer it returns an empty enumeration.
   */
  public Enumeration getContextGroups() {
    Vector tmpVec = new Vector();
    if ((this.ctxGroupNames != null) && (this.contextGroups != null)) {
        Enumeration enumeration = this.ctxGroupNames.elements();
        
        String ctxGroupName;
        while (enumeration.hasMoreElements()) {          
            ctxGroupName = (String)enumeration.nextElement();           
            
            ContextGroup ctxGroup = (ContextGroup)this.contextGroups.get(ctxGroupName);            
           
            if (ctxGroup != null) {
                tmpVec.addElement(ctxGroup);
              }
          }
      }

    return tmpVec.elements();
  }

  public Vector getContextGroupNames() {
    return this.ctxGroupNames;
  }

  /**
   * Counts live groups, which can differ from the number of configured names after
   * terminateCtxGroup.
   */
  public int getContextGroupNum() {
    return this.contextGroups.size();
  }

  public ContextGroupDescriptor getContextGroupDescriptor(String ctxGroupName) {
    return this.webContainerDesc.getContextGroupDescriptor(ctxGroupName);
  }

  /**
   * Builds one summary per Webt group from the pool's group list. It returns null when there is no
   * list, and also on any Throwable, including when the Webt classes cannot be loaded.
   */
  public WebtConnectionGroupInfo[] getWebtConnectionPoolInfo()
  {
    try {
        Hashtable groups = WebtConnectionPool.getGroupList();
        if (groups == null) return null;
        
        WebtConnectionGroupInfo[] infos = new WebtConnectionGroupInfo[groups.size()];
        int i = 0;
        Enumeration enumeration = groups.elements();
        
        while (enumeration.hasMoreElements()) {
            WebtConnectionGroup group = (WebtConnectionGroup)enumeration.nextElement();
            WebtConnectionPoolInfo info = group.getConnectionPoolInfo();
            
            infos[i] = new WebtConnectionGroupInfo();
            infos[i].setGroupName(info.getGroupName());
            infos[i].setCurrentPoolSize(info.getCurrentPoolSize());
            infos[i].setFreeConnectionNum(info.getFreeConnectionNum());
            infos[i].setActiveConnectionNum(info.getActiveConnectionNum());
            i++;
          }

        return infos;
      } catch (Throwable t) {
      }
    return null;
  }

  public Servlet getSuspendServlet()
  {
    return this.suspendServlet;
  }

  public Servlet getUnavailableServlet() {
    return this.unavailableServlet;
  }

  public Vector getConnectorNames() {
    HashMap conns = getConnectors();
    Vector result = new Vector();
    
    Iterator it = conns.keySet().iterator();
    
    while (it.hasNext()) {
        result.add(it.next());
      }
    
    return result;
  }
  
  /**
   * Merges the connector maps of all groups into a new map keyed by connector id. If two groups
   * used the same id, the last one enumerated would win, but validateConfiguration rejects such
   * duplicates at the descriptor level.
   */
  public HashMap getConnectors()
  {
    HashMap result = new HashMap();

    Enumeration enumeration = this.contextGroups.elements();

    while (enumeration.hasMoreElements())
    {
      ContextGroup ctxGroup = (ContextGroup)enumeration.nextElement();

      HashMap connectors = ctxGroup.getConnectors();

      if (connectors != null) {
        result.putAll(connectors);
      }
    }

    return result;
  }

  /**
   * Returns the first connector with this id across all groups, or null when no group has it.
   */
  public Connector getConnector(String id)
  {
    Enumeration enumeration = this.contextGroups.elements();

    while (enumeration.hasMoreElements())
    {
      ContextGroup ctxGroup = (ContextGroup)enumeration.nextElement();

      HashMap connectors = ctxGroup.getConnectors();

      if (connectors == null) continue;
      Connector connector = (Connector)connectors.get(id);

      if (connector != null) {
        return connector;
      }
    }

    return null;
  }

  public SessionClusterDescriptor getDistributedSessionDescriptor() {
    return this.webContainerDesc.getDistributedSessionDescriptor();
  }

  public P2PSessionServerDescriptor getP2PSessionServerDescriptor()
  {
    return this.webContainerDesc.getP2PSessionServerDescriptor();
  }

  public SessionContainer getSessionContainer()
  {
    return this.sessionContainer;
  }

  public WebMainDescriptorJB getWebContainerDescriptor()
  {
    return this.webContainerDesc;
  }

  /**
   * Adds the current thread count of every ThreadPoolManager in every array of every group. The
   * map values are arrays, and null arrays are skipped.
   */
  public int getCurruntThreadNum()
  {
	int currThreads = 0;
    
	Enumeration enumeration = this.contextGroups.elements();

    while (enumeration.hasMoreElements()) {
        ContextGroup ctxGroup = (ContextGroup)enumeration.nextElement();
        
        HashMap tpools = ctxGroup.getThreadPoolManagers();
        
        Iterator poolIterator = tpools.values().iterator();
        
        ThreadPoolManager[] tpoolManager;
        ThreadPoolManager tpool;
        while (poolIterator.hasNext()) {
            tpoolManager = (ThreadPoolManager[])poolIterator.next();
            
            if (tpoolManager != null) {
                for (int i = 0; i < tpoolManager.length; i++) {
                    tpool = tpoolManager[i];                  
                    currThreads += tpool.getCurrentThreadNum();
                  }
              }
          }
      }
    
    return currThreads;
  }

  public WebContainerControl getController()
  {
    return this.control;
  }

  /**
   * Listener ids must be unique across all groups, not just within one. For example, if two groups
   * both declare listener "http1", the second put returns the first descriptor and startup fails
   * with message 1013.
   */
  public void validateConfiguration()
    throws StartingException
  {
    Hashtable descs = this.webContainerDesc.getContextGroupDescriptor();
    Hashtable duptbl = new Hashtable();

    Enumeration enumeration = descs.elements();

    while (enumeration.hasMoreElements())
    {
      ContextGroupDescriptor grpdesc = (ContextGroupDescriptor)enumeration.nextElement();

      Hashtable connDescs = grpdesc.getConnectionDescriptor();

      Enumeration connEnumeration = connDescs.elements();

      while (connEnumeration.hasMoreElements())
      {
        ConnectionDescriptor conndesc = (ConnectionDescriptor)connEnumeration.nextElement();
        Object dup = duptbl.put(conndesc.getListenerId(), conndesc);
        if (dup != null)
          throw new StartingException(JeusMessage_WebContainer0._1013, conndesc.getListenerId());
      }
    }
  }

  /**
   * Startup order matters. The engine MBean is registered before groups are created so that each
   * group can register under it. Groups are all constructed and put in the table before initWebt
   * runs and before any init call. The RMI controller is bound after the groups are ready. Output
   * redirection comes near the end, so earlier failures still reach the original streams.
   */
  public void startContainer()
    throws StartingException
  {
    // The taglib DTD URLs are resolved through the context class loader and are null when the
    // resource is absent.
    JSP_TAGLIB_1_2_DTD_URL = Thread.currentThread().getContextClassLoader().getResource("javax/servlet/jsp/resources/web-jsptaglibrary_1_2.dtd");
    JSP_TAGLIB_1_1_DTD_URL = Thread.currentThread().getContextClassLoader().getResource("javax/servlet/jsp/resources/web-jsptaglibrary_1_1.dtd");

    // These are saved before any redirection so that shutdown and the failure paths can put the
    // original streams back.
    this.savedSystemOut = System.out;
    this.savedSystemErr = System.err;
    try {
        // Standalone engines use this class's own loader as parent; engines inside the server use
        // the shared JEUS root loader. A malformed JEUS_HOME aborts startup with message 1014.
        if (STANDALONE_MODE)
        {
            this.classLoadManager = new ClassLoadManager(getClass().getClassLoader(), URLResolver.resolve(JeusBootstrapProperties.JEUS_HOME), this.ENGINE_NAME, STANDALONE_MODE);
          }
        else
         this.classLoadManager = new ClassLoadManager(JeusRootClassLoader.loader, URLResolver.resolve(JeusBootstrapProperties.JEUS_HOME), this.ENGINE_NAME, STANDALONE_MODE);
      } catch (MalformedURLException mue) {
        throw new StartingException(JeusMessage_WebContainer0._1014, JeusBootstrapProperties.JEUS_HOME, mue);
      }
    try
    {
      // If the servlet fails to initialise, the failure is only logged and startup continues with
      // the instance kept.
      this.suspendServlet = new SuspendServlet();
      this.suspendServlet.init(null);
    } catch (ServletException se) {
      if (logger.isLoggable(JeusMessage_WebContainer0._1035_LEVEL)) {
        logger.log(JeusMessage_WebContainer0._1035_LEVEL, JeusMessage_WebContainer0._1035, se);
      }
    }

    try
    {
      this.unavailableServlet = new UnavailableServlet();
      this.unavailableServlet.init(null);
    } catch (ServletException se) {
      System.out.println(ErrorMsgManager.getLocalizedString(2035));
      se.printStackTrace(System.out);
    }

    registerMBean();
    // The system engine skips access and user log setup. For other engines, each log is configured
    // from its own part of the logging element, possibly null, and a failure in one neither stops
    // the other nor stops startup.
    if (!this.isSYSTEM_ENGINE) {
        LoggingType logging = this.webContainerDesc.getLogging();
        AccessLogType alog = logging == null ? null : logging.getAccessLog();
        try {
            ConfigUtil.configureAccessLog(alog, null);
          } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_WebContainer0._1351_LEVEL)) {
                logger.log(JeusMessage_WebContainer0._1351_LEVEL, JeusMessage_WebContainer0._1351, t);
              }
          }

        UserLogType ulog = logging == null ? null : logging.getUserLog();
        try {
            ConfigUtil.configureUserLog(ulog, null);
          } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_WebContainer0._1352_LEVEL)) {
                logger.log(JeusMessage_WebContainer0._1352_LEVEL, JeusMessage_WebContainer0._1352, t);
              }
          }
      }

    // Keeps properties supplied earlier through setContainerProperties; otherwise it creates
    // default ones.
    if (getContainerProperties() == null){
    containerProperties = new ContainerProperties();
    containerProperties.init(null);
    }
    Hashtable descs = this.webContainerDesc.getContextGroupDescriptor();
    this.ctxGroupNames = this.webContainerDesc.getContextGroupNames();
    Enumeration names = this.ctxGroupNames.elements();
    while (names.hasMoreElements())
    {
      String groupName = (String)names.nextElement();
      ContextGroupDescriptor ctxGroupDesc = (ContextGroupDescriptor)descs.get(groupName);
      // A name with no descriptor yields a ContextGroup built from null.
      ContextGroup contextGroup = new ContextGroup(ctxGroupDesc, this);
      contextGroup.setConfigByXML(this.configByXML);
      contextGroup.initLogger();
      if (this.webEngineMo != null) {
          contextGroup.registerMBean(this.webEngineMo.getObjectName());
        }
      this.contextGroups.put(groupName, contextGroup);
    }
    
    // Runs after all groups are in the table but before any group's init.
    initWebt();
    Enumeration ctxGroups = this.contextGroups.elements();

    while (ctxGroups.hasMoreElements())
    {
      ContextGroup contextGroup = (ContextGroup)ctxGroups.nextElement();
      contextGroup.init();
    }

    if (!STANDALONE_MODE);


    // Sets the JVM-wide RMI codebase property before the controller is created and bound.
    System.setProperty("java.rmi.server.codebase", "http://localhost/");
    NamingServerBinder binder = new NamingServerBinder();
    try
    {
      this.control = new WebContainerControlImpl(this);
      String webcontainerEngineName = StartThread.webContainer;
      // Only the engine named by StartThread.webContainer publishes its controller through the
      // static ENGINE_CONTROLLER.
      if ((webcontainerEngineName != null) && (webcontainerEngineName.equals(this.ENGINE_NAME)))
      {
        ENGINE_CONTROLLER = this.control;
      }

      // rebind replaces any earlier binding under the same engine name. Any failure while creating
      // or binding the controller aborts startup with message 1018.
      binder.rebind(this.ENGINE_NAME, this.control);
      if (logger.isLoggable(JeusMessage_WebContainer0._1019_LEVEL))
        logger.log(JeusMessage_WebContainer0._1019_LEVEL, JeusMessage_WebContainer0._1019, new String[] { this.ENGINE_NAME, "default" });
    }
    catch (Throwable t) {
      t.printStackTrace();
      if (logger.isLoggable(JeusMessage_WebContainer0._1018_LEVEL))
        logger.log(JeusMessage_WebContainer0._1018_LEVEL, JeusMessage_WebContainer0._1018, new String[] { "default" }, t);
      throw new StartingException(JeusMessage_WebContainer0._1018, new String[] { "default" }, t);
    }

    if (this.isSYSTEM_ENGINE)
    {
      ContextGroup contextGroup;
      // The loop calls startConnector in its update step, so each group's connector starts right
      // after the group is fetched; only the system engine starts connectors here.
      for (Enumeration enumeration = this.contextGroups.elements(); enumeration.hasMoreElements(); contextGroup.startConnector())
        contextGroup = (ContextGroup)enumeration.nextElement();
    }

    PrintStream errStream = System.err;
    System.setErr(System.out);
    System.setErr(errStream);

    int pid = -1;
    try {
        // If the process id cannot be read, the logged pid stays -1.
        pid = CUtility.thisProcessPID;
      } catch (Throwable t) {
      }
    if (logger.isLoggable(JeusMessage_WebContainer0._1027_LEVEL)) {
        logger.log(JeusMessage_WebContainer0._1027_LEVEL, JeusMessage_WebContainer0._1027, new String[] { WebContainerVersionInfo.VERSION, this.ENGINE_NAME });
      }

    // Opens stdout_<MMddyyyy>.log in REDIRECT_DIR in append mode with autoflush, so a restart on
    // the same day keeps adding to the same file. The day of the year is recorded for rolling.
    if (this.redirectStdOut) {
        try {
            Calendar cal = Calendar.getInstance();
            String suffix = this.fn.format(cal.getTime());
            File logDir = new File(REDIRECT_DIR);            
            File logFile = null;
            
            // If the directory neither exists nor can be created, logFile stays null and the next
            // line throws; the catch logs message 1037 and System.out is left unchanged.
            if ((logDir.exists()) || (logDir.mkdirs())) {
                String fileName = "stdout_" + suffix + ".log";                
                logFile = new File(logDir, fileName);
              }
            this.systemOut = new PrintStream(new FileOutputStream(logFile.toString(), true), true);
            System.setOut(this.systemOut);
            this.redirectedSystemOutCreatedDay = cal.get(6);
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_WebContainer0._1037_LEVEL)) {
                logger.log(JeusMessage_WebContainer0._1037_LEVEL, JeusMessage_WebContainer0._1037, "stdout", e);
              }
          }
      }

    if (this.redirectStdErr) {
        try {
            Calendar cal = Calendar.getInstance();
            String suffix = this.fn.format(cal.getTime());
            File logDir = new File(REDIRECT_DIR);
            File logFile = null;
            
            if ((logDir.exists()) || (logDir.mkdirs())) {
                String fileName = "stderr_" + suffix + ".log";
                
                logFile = new File(logDir, fileName);
              }
            this.systemErr = new PrintStream(new FileOutputStream(logFile.toString(), true), true);
            System.setErr(this.systemErr);
            this.redirectedSystemErrCreatedDay = cal.get(6);
        } catch (Exception e) {
            // On failure, or when stderr is not redirected at all, System.err is pointed at the
            // stdout stream saved at startup, so error output joins standard output.
            System.setErr(this.savedSystemOut);
            if (logger.isLoggable(JeusMessage_WebContainer0._1037_LEVEL)) {
                logger.log(JeusMessage_WebContainer0._1037_LEVEL, JeusMessage_WebContainer0._1037, "stderr", e);
              }
          }
      } else {
        System.setErr(this.savedSystemOut);
      }
    if (logger.isLoggable(JeusMessage_WebContainer0._1027_LEVEL)) {
        logger.log(JeusMessage_WebContainer0._1027_LEVEL, JeusMessage_WebContainer0._1027, new Object[] { WebContainerVersionInfo.VERSION, this.ENGINE_NAME, String.valueOf(pid) });
      }

    // The monitor receives the redirected streams, which are null when redirection is off or
    // failed.
    if (this.monitorDesc != null) {
        this.containerMonitor = new WebContainerMonitor(this, this.monitorDesc, this.contextGroups, this.classLoadManager, this.systemOut, this.systemErr, this.ENGINE_NAME);
        this.containerMonitor.startMonitor();
      }

    this.active = true;
  }

  /**
   * Rolls redirected output to a new file when the day of the year differs from the day the
   * current file was opened. First it flushes both streams; a stream that cannot be flushed is
   * dropped and its day marker set to -1, which stops rolling for it. When opening the new file
   * fails, the stream reverts to the saved stdout and rolling stops.
   */
  void checkRedirectedStdLogFile()
  {
    try
    {
      if (this.systemErr != null)
        this.systemErr.flush();
    }
    catch (Throwable t)
    {
      System.setErr(this.savedSystemOut);
      this.systemErr = null;
      this.redirectedSystemErrCreatedDay = -1;

      try { this.systemErr.close(); } catch (Throwable t2) {
      }
    }
    try
    {
      if (this.systemOut != null)
        this.systemOut.flush();
    }
    catch (Throwable t)
    {
      System.setOut(this.savedSystemOut);
      this.systemOut = null;
      this.redirectedSystemOutCreatedDay = -1;

      try { this.systemOut.close(); } catch (Throwable t2) {
      }
    }
    Calendar cal = Calendar.getInstance();
    // Calendar field 6 is DAY_OF_YEAR, the same field used when the files were opened.
    int thisDay = cal.get(6);

    String suffix = this.fn.format(cal.getTime());
    if ((this.redirectedSystemOutCreatedDay >= 0) && (thisDay != this.redirectedSystemOutCreatedDay) && (this.systemOut != null))
    {

        // The old stream is closed in finally, after System.out has already been switched, so
        // writers never see a closed System.out.
        PrintStream old = this.systemOut;
        try {
            File logDir = new File(REDIRECT_DIR);
            File logFile = null;
            
            if ((logDir.exists()) || (logDir.mkdirs())) {
                String fileName = "stdout_" + suffix + ".log";
                
                logFile = new File(logDir, fileName);
              }
            this.systemOut = new PrintStream(new FileOutputStream(logFile.toString(), true), true);
            System.setOut(this.systemOut);
            this.redirectedSystemOutCreatedDay = thisDay;
        } catch (Exception e) {
            System.setOut(this.savedSystemOut);
            this.systemOut = null;
            this.redirectedSystemOutCreatedDay = -1;
            if (logger.isLoggable(JeusMessage_WebContainer0._1037_LEVEL)) {
                logger.log(JeusMessage_WebContainer0._1037_LEVEL, JeusMessage_WebContainer0._1037, "stdout", e);
              }
          } finally {
            try { old.close(); } catch (Throwable t) {
          }
        }
    }if ((this.redirectedSystemErrCreatedDay >= 0) && (thisDay != this.redirectedSystemErrCreatedDay) && (this.systemErr != null))
    {

        PrintStream old = this.systemErr;
        try {
            File logDir = new File(REDIRECT_DIR);
            File logFile = null;
            
            if ((logDir.exists()) || (logDir.mkdirs())) {
                String fileName = "stderr_" + suffix + ".log";
                
                logFile = new File(logDir, fileName);
              }
            this.systemErr = new PrintStream(new FileOutputStream(logFile.toString(), true), true);
            System.setErr(this.systemErr);
            this.redirectedSystemErrCreatedDay = thisDay;
        } catch (Exception e) {
            System.setErr(this.savedSystemOut);
            this.systemErr = null;
            this.redirectedSystemErrCreatedDay = -1;
            if (logger.isLoggable(JeusMessage_WebContainer0._1037_LEVEL)) {
                logger.log(JeusMessage_WebContainer0._1037_LEVEL, JeusMessage_WebContainer0._1037, "stderr", e);
              }
          } finally {
            try { old.close(); } catch (Throwable t) {
          }
        }
    }
  }

  /**
   * Always allocates webtPoolMo first, even for the system engine, so that shutdown finds a
   * vector.
   */
  private void initWebt() {
    this.webtPoolMo = new Vector();

    if (this.ENGINE_NAME.indexOf("_system_engine") >= 0) {
        return;
      }

    // An explicit webt.properties system property wins. Otherwise the engine's config directory is
    // tried, and the property is set only if that file exists.
    String webtProps = System.getProperty("webt.properties");

    if (webtProps == null) {
        webtProps = this.CONFIG_DIR + File.separator + "webt.properties";
        if (new File(webtProps).exists()) {
            System.setProperty("webt.properties", webtProps);
          }
      }

    boolean webt3xExist = true;
    try
    {
      // The Webt library is optional; if its properties class cannot be loaded, Webt setup is
      // skipped without error.
      Class.forName("tmax.webt.util.WebtProperties");
    } catch (Throwable t) {
      webt3xExist = false;
    }
    if (webt3xExist) {
      // The instance is discarded, so it is created only for its constructor's effect.
      new WebtProperties();

      logger.log(JeusMessage_WebContainer0._1016_LEVEL, JeusMessage_WebContainer0._1016, WebtSystem.version());

      initWebtMBean();
    }
  }

  /**
   * Registers one MBean per entry of the Webt group list, keyed by group name.
   */
  private void initWebtMBean()
  {
    Map groups = WebtConnectionPool.getGroupList();

    Iterator it = groups.entrySet().iterator();
    while (it.hasNext()) {
        Map.Entry entry = (Map.Entry)it.next();

        String name = (String)entry.getKey();
        WebtConnectionGroup wg = (WebtConnectionGroup)entry.getValue();
        registerMBean(name, wg);
      }
  }

  private void registerMBean(String name, WebtConnectionGroup group)
  {
    try
    {
      J2EEManagedObject mbean;

      // Shared groups get one MBean flavour. Every other group is cast to
      // ClusteredWebtConnectionGroup. Any failure, including a null engine MBean or a group of
      // neither type, is logged with message 1009, and that group gets no MBean.
      if (group instanceof AbstractSharedConnectionGroup)
        mbean = WebtConnectionGroupMo.createMBean(name, this.webEngineMo.getObjectName(), (AbstractSharedConnectionGroup)group);
      else
        mbean = WebtConnectionGroupMo.createMBean(name, this.webEngineMo.getObjectName(), (ClusteredWebtConnectionGroup)group);

      this.webtPoolMo.add(mbean);
    } catch (Throwable t) {
      logger.log(JeusMessage_WebContainer0._1009_LEVEL, JeusMessage_WebContainer0._1009, name, t);
    }
  }

  /**
   * Reverses startContainer. It marks the engine inactive, destroys the MBeans and restores the
   * original streams. It then shuts down the monitor and groups, the Webt pool and the redirected
   * files, and finally unbinds the RMI controller. Errors in each stage are logged or swallowed so
   * that later stages still run.
   */
  public void shutdown()
  {
    this.active = false;

    if ((this.webtPoolMo != null) && (this.webtPoolMo.size() > 0)) {
        Enumeration enumeration = this.webtPoolMo.elements();
        while (enumeration.hasMoreElements()) {
            WebtConnectionGroupMo mo = (WebtConnectionGroupMo)enumeration.nextElement();
            mo.destroyMBean();
          }
        this.webtPoolMo.clear();
      }

    if (this.webEngineMo != null)
      try {
        this.webEngineMo.destroyMBean();
        _ENGINE_NAME = null;
      } catch (Exception e) {
        if (logger.isLoggable(JeusMessage_WebContainer0._1043_LEVEL))
          logger.log(JeusMessage_WebContainer0._1043_LEVEL, JeusMessage_WebContainer0._1043, e);
      }
    Enumeration ctxGroups;
    try {
      PrintStream errStream = System.err;
      System.setErr(System.out);
      System.setErr(errStream);
    } catch (Exception e) {
      if (logger.isLoggable(JeusMessage_WebContainer0._1030_LEVEL))
        logger.log(JeusMessage_WebContainer0._1030_LEVEL, JeusMessage_WebContainer0._1030, e);
    }
    finally {
      // The original streams are restored before the redirected files are closed below, so
      // shutdown logging never writes to a closed stream.
      if (this.savedSystemOut != null)
        System.setOut(this.savedSystemOut);
      if (this.savedSystemErr != null) {
        System.setErr(this.savedSystemErr);
      }
    }
    ContextGroup ctxGroup;
    // In standalone mode a ShutdownMonitor is started with 10000 milliseconds and the engine name
    // before the groups shut down.
    if (STANDALONE_MODE) {
       ShutdownMonitor shutdownMonitor = new ShutdownMonitor(10000L, this.ENGINE_NAME);
       shutdownMonitor.start();
    }

    try {
        if (this.containerMonitor != null) {
            this.containerMonitor.stopMonitor();
          }

        // Groups shut down in configured name order; terminated groups are skipped because they
        // are no longer in the table.
        ctxGroups = getContextGroups();
        while (ctxGroups.hasMoreElements()) {
            ctxGroup = (ContextGroup)ctxGroups.nextElement();
            ctxGroup.shutdown();
          }

        try {
            // The class check keeps the destroy call from running when the Webt library is absent;
            // any failure is ignored.
            Class.forName("tmax.webt.WebtConnectionPool");
            WebtConnectionPool.destroy();
          } catch (Throwable t) {
          }

        if (this.systemErr != null) {
            this.systemErr.close();
          }
        if (this.systemOut != null)
          this.systemOut.close();
      }
      catch (Throwable t) {
        if (logger.isLoggable(JeusMessage_WebContainer0._1038_LEVEL)) {
            logger.log(JeusMessage_WebContainer0._1038_LEVEL, JeusMessage_WebContainer0._1038, t);
          }
      }
    if (!STANDALONE_MODE) {
        try
        {
          // The controller is forcibly unexported, even with calls in progress, and then unbound.
          // NoSuchObjectException means it was not exported and is ignored.
          UnicastRemoteObject.unexportObject(this.control, true);
          NamingServerBinder binder = new NamingServerBinder();
          binder.unbind(this.ENGINE_NAME);
        }
        catch (NoSuchObjectException nsoe)
        {
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }

    if (logger.isLoggable(JeusMessage_WebContainer0._1031_LEVEL))
      logger.log(JeusMessage_WebContainer0._1031_LEVEL, JeusMessage_WebContainer0._1031, new String[] { WebContainerVersionInfo.VERSION, this.ENGINE_NAME });
  }

  /**
   * Delegates to the named group; an unknown group name fails with a ServerException carrying
   * message 1006.
   */
  public TargetModuleID deployContext(String ctxGroupName, List virtualHostName, ContextDescriptor ctxDesc, Policy appPolicy, ClassLoader classloader, WebModule webModule)
    throws ServerException
  {
    ContextGroup contextGroup = getContextGroup(ctxGroupName);
    if (contextGroup == null)
    {
      throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1006, ctxGroupName));
    }

    return contextGroup.deployContext(virtualHostName, ctxDesc, appPolicy, classloader, webModule);
  }

  /**
   * The group leaves the table only when its execTerminate reports success; otherwise it stays
   * registered and false is returned.
   */
  public boolean terminateCtxGroup(String ctxGroupName)
  {
    ContextGroup ctxGroup = (ContextGroup)this.contextGroups.get(ctxGroupName);

    if (ctxGroup.execTerminate()) {
      this.contextGroups.remove(ctxGroupName);
      return true;
    }
    return false;
  }

  /**
   * Reloads the descriptor for this engine on every call and always returns true. In developer
   * mode this trims the loaded descriptor again.
   */
  public boolean reReadConfigIfModified() throws StartingException
  {
	WebContainerDescriptor desc = WebMainDescriptorJB.getWebMainDescriptor(this.ENGINE_NAME);	
    
    setWebContainerDescriptor(desc);
    return true;
  }

  /**
   * Rebuilds one group from the freshly read descriptor, following the same create, logger, MBean
   * and init steps as startContainer. It replaces any table entry with the same name and then
   * starts the group's connector at once. A StartingException becomes a ServerException with
   * message 1026.
   */
  public boolean restartCtxGroup(String ctxGroupName)
    throws ServerException
  {
    try
    {
      reReadConfigIfModified();
      Hashtable descs = this.webContainerDesc.getContextGroupDescriptor();
      ContextGroupDescriptor ctxGroupDesc = (ContextGroupDescriptor)descs.get(ctxGroupName);
      ContextGroup contextGroup = new ContextGroup(ctxGroupDesc, this);
      contextGroup.setConfigByXML(this.configByXML);
      contextGroup.initLogger();
      contextGroup.registerMBean(this.webEngineMo.getObjectName());
      contextGroup.init();
      this.contextGroups.put(ctxGroupName, contextGroup);
      contextGroup.startConnector();

      return true;
    } catch (StartingException se) {
      throw new ServerException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer0._1026, new String[] { ctxGroupName }), se);
    }
  }

  /**
   * Checks the descriptor as loaded, not the live table, so a terminated group still counts as
   * valid.
   */
  public boolean validContextGroupName(String ctxGroupName) {
    Hashtable descs = this.webContainerDesc.getContextGroupDescriptor();
    Object groupDesc = descs.get(ctxGroupName);
    return groupDesc != null;
  }

  /**
   * Standalone engines restart only the named group in place, and a failed restart is logged.
   * Other engines dump threads and ask EngineContainer to restart the whole engine process,
   * ignoring the group name.
   */
  public void restartEngine(String contextGroupName)
  {
    if (STANDALONE_MODE) {
        terminateCtxGroup(contextGroupName);
        try {
            restartCtxGroup(contextGroupName);
            if (logger.isLoggable(JeusMessage_WebContainer0._1032_LEVEL))
              logger.log(JeusMessage_WebContainer0._1032_LEVEL, JeusMessage_WebContainer0._1032, contextGroupName);
          }
          catch (ServerException se) {
            if (logger.isLoggable(JeusMessage_WebContainer0._1026_LEVEL))
                logger.log(JeusMessage_WebContainer0._1026_LEVEL, JeusMessage_WebContainer0._1026, contextGroupName, se);
          }
      }
    else
    {
      CUtility.dumpThreads(EngineContainer.getPID());
      try {
          EngineContainer.restart(this.ENGINE_NAME);
          if (logger.isLoggable(JeusMessage_WebContainer0._1033_LEVEL))
            logger.log(JeusMessage_WebContainer0._1033_LEVEL, JeusMessage_WebContainer0._1033, this.ENGINE_NAME);
        }
        catch (Exception ex) {
          if (logger.isLoggable(JeusMessage_WebContainer0._1034_LEVEL))
            logger.log(JeusMessage_WebContainer0._1034_LEVEL, JeusMessage_WebContainer0._1034, this.ENGINE_NAME, ex);
        }
    }
  }

  /**
   * Creates the engine MBean only when the server MBean exists. On any failure the stack trace is
   * printed and startup continues with webEngineMo still null, so groups are not registered under
   * it.
   */
  private void registerMBean() {
    try
    {
      if (EngineContainer.serverMBean != null) {
        this.webEngineMo = ((WebEngineMo)WebEngineMo.createMBean(this.ENGINE_NAME, EngineContainer.serverMBean.getObjectName(), this));
        this.webEngineMo.start();
        _ENGINE_NAME = this.ENGINE_NAME;
      }
    } catch (InstanceAlreadyExistsException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The listener goes on both the server MBean and the node list service MBean, with no filter and
   * no handback.
   */
  public void addContainerBootEndListener(NotificationListener listener)
  {
    EngineContainer.serverMBean.addNotificationListener(listener, null, null);
    EngineContainer.nodeListServiceMBean.addNotificationListener(listener, null, null);
  }

  public void removeContainerBootEndListener(NotificationListener listener) {
    // If the listener is missing from the server MBean, the node list removal is not attempted,
    // and the failure is rethrown unchecked.
    try {
        EngineContainer.serverMBean.removeNotificationListener(listener);
        EngineContainer.nodeListServiceMBean.removeNotificationListener(listener);
      } catch (ListenerNotFoundException e) {
        throw new JeusRuntimeException(e);
      }
  }
  /**
   * Runs once at class load. REDIRECT_DIR is fixed here from EngineContainer.containerName as it
   * stands at that moment.
   */
  static
  {
     webContainerProcessId = CUtility.thisProcessPID;
     JSP_TAGLIB_1_2_DTD_URL = null;
     JSP_TAGLIB_1_1_DTD_URL = null;
     _ENGINE_NAME = null;
     NODE_NAME = null;
     STANDALONE_MODE = false;
     REDIRECT_DIR = JeusProperties.JEUS_LOG_HOME + File.separator + "JeusSystem" + File.separator + EngineContainer.containerName;
  }
  
  /**
   * Holds a parsed argument object together with the text that remained after it.
   */
  class ParsedResult {
    Object argumentObject;
    String remainingString;
    
    ParsedResult() {}
  }
  
  public ContainerProperties getContainerProperties(){
    return containerProperties;
  }

  /**
   * Properties set here before startContainer stop it from creating default ones.
   */
  public void setContainerProperties(ContainerProperties containerProperties){
  this.containerProperties = containerProperties;
  }
}
