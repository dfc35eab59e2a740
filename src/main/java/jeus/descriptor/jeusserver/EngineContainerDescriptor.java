/*
 * Holds an engine container's settings: its name, a list of engine names with a matching list of
 * options, logging values, nested transaction, JNDI, JMX and job descriptors, and an
 * EngineContainerType root from the XML binding. validate checks the name, the engine list and the
 * log buffer sizes, and then hands off to the transaction descriptor, plus the email and JMX
 * descriptors when set. The logging init methods and several getters read from the root, so
 * setEngineContainerRoot must come first or they throw NullPointerException. The auto-deploy
 * setters instead create a root when none exists. addApplication gathers applications and gives a
 * deployment target to each component that lacks one.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.xml.bind.JAXBException;

import jeus.server.enginecontainer.EngineContainer;
import jeus.util.JeusException;
import jeus.util.VirtualDNS;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.message.JeusMessage_Manager;
import jeus.util.properties.JeusAppProperties;
import jeus.util.properties.JeusPropertyValues;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.ContainerAutoDeployType;
import jeus.xml.binding.jeusDD.DeploymentTargetType;
import jeus.xml.binding.jeusDD.EjbComponentType;
import jeus.xml.binding.jeusDD.EnableInteropType;
import jeus.xml.binding.jeusDD.EngineCommandType;
import jeus.xml.binding.jeusDD.EngineContainerType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.PoolingType;
import jeus.xml.binding.jeusDD.ResRefType;
import jeus.xml.binding.jeusDD.SystemLoggingType;
import jeus.xml.binding.jeusDD.WebComponentType;
import jeus.xml.binding.jeusDD.WebContextGroupType;

/**
 * Contains information about an EngineContainer component.
 * 
 */
public class EngineContainerDescriptor implements Serializable {
  /**
   * This field is static, so one value is shared by every instance. validate stores the first "ws"
   * engine name it meets here, and no code in this class clears it.
   */
  public static String wsName = null;
  private String name = "";
  private String commandOption = "";
  /**
   * engineNames and engineOptions are parallel lists, and validate requires them to be the same
   * size.
   */
  public Vector engineNames = new Vector();
  public Vector engineOptions = new Vector();
  private int logDestination = 0;
  private int logBufferSize = 4096;
  private int logLevel = 0;
  private boolean uLogtoFile = false;
  private int uLogBufferSize = 4096;
  private EmailDescriptor userLogEmail = null;
  private boolean sequentialStart = false;
  private String userClassPath = "";
  private int invocationManagerAction = 0;
  private TransactionManagerDescriptor tmDesc = new TransactionManagerDescriptor();
  private JNDIServerDescriptor nsDesc = new JNDIServerDescriptor();
  private boolean securitySwitch = true;
  private boolean schedulerEnabled = false;
  private JobDescriptor jobDesc = new JobDescriptor();
  private PoolingType schedulerThreadPool;
  private JMXManagerDescriptor jmxDesc = null;
  private EngineContainerType engineContainerType;
  /**
   * The shared empty list acts as a marker for "no applications added". addApplication swaps in an
   * ArrayList on the first add, because the shared empty list cannot be added to.
   * needToSetApplication tests for the marker by identity.
   */
  private List applications = Collections.EMPTY_LIST;

  /**
   * This is the target container name that setDeploymentTarget uses when JEUS_CATEGORY is 1.
   */
  private static final String DEFAULT_CONTAINER_NAME = VirtualDNS.LOCAL_VIRTUALNAME + "_default";

  public void validate() throws JeusException {
    String servlet, ejb, jms, temp, type, engineName, jps;
    servlet = ejb = jms = jps = null;

    // check the name
    if (name.equals("")) {
      throw new JeusException(JeusMessage_Manager._322);
    }
    // check the options of engines
    if (engineNames.size() != engineOptions.size()) {
      throw new JeusException(JeusMessage_Manager._323, new String[] {
          Integer.toString(engineNames.size()), Integer.toString(engineOptions.size()) });
    }
    // check the number of engine
    if (engineNames.size() < 1) {
      throw new JeusException(JeusMessage_Manager._324);
    }
    // check redundant engine component
    for (int i = 0; i < engineNames.size(); i++) {
      engineName = (String) engineNames.elementAt(i);
      temp = engineName.substring(0, engineName.lastIndexOf('_'));
      type = temp.substring(temp.lastIndexOf('_') + 1);
      // At most one engine is allowed per type. A second engine of the same type throws with both
      // names, and an unknown type throws _327.
      if (type.equals("servlet")) {
        if (servlet == null) {
          servlet = engineName;
        } else {
          throw new JeusException(JeusMessage_Manager._325, new String[] { servlet, engineName });
        }
      } else if (type.equals("ejb")) {
        if (ejb == null) {
          ejb = engineName;
        } else {
          throw new JeusException(JeusMessage_Manager._325, new String[] { ejb, engineName });
        }
      } else if (type.equals("jms")) {
        if (jms == null) {
          jms = engineName;
        } else {
          throw new JeusException(JeusMessage_Manager._325, new String[] { jms, engineName });
        }
      } else if (type.equals("ws")) {
        // Uses the static wsName instead of a local, and raises _326 instead of _325.
        if (wsName == null) {
          wsName = engineName;
        } else {
          throw new JeusException(JeusMessage_Manager._326, new String[] { wsName, engineName });
        }
      } else if (type.equals("jps")) {
        if (jps == null) {
          jps = engineName;
        } else {
          throw new JeusException(JeusMessage_Manager._325, new String[] { jps, engineName });
        }
      } else {
        throw new JeusException(JeusMessage_Manager._327, engineName); 
      }
    }
    // check the log buffer size
    if (logBufferSize < 0) {
      throw new JeusException(JeusMessage_Manager._328, Integer.toString(logBufferSize));
    }
    // check the log buffer size for user
    if (uLogBufferSize < 0) {
      throw new JeusException(JeusMessage_Manager._329, Integer.toString(uLogBufferSize));
    }
    // check the email descriptor.
    if (userLogEmail != null) {
      userLogEmail.validate();
    }
    // check the transaction manager descriptor.
    tmDesc.validate();
    // check the jmx manager descriptor.
    if (jmxDesc != null) {
      jmxDesc.validate();
    }
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getCommandOption() {
    return commandOption;
  }

  public void setCommandOption(String commandOption) {
    this.commandOption = commandOption;
  }

  public int getLogDestination() {
    return logDestination;
  }

  public void setLogDestination(int logDestination) {
    this.logDestination = logDestination;
  }

  public int getLogBufferSize() {
    return logBufferSize;
  }

  public void setLogBufferSize(int logBufferSize) {
    this.logBufferSize = logBufferSize;
  }

  public int getLogLevel() {
    return logLevel;
  }

  public void setLogLevel(int logLevel) {
    this.logLevel = logLevel;
  }

  public boolean getULogtoFile() {
    return uLogtoFile;
  }

  public void setULogtoFile(boolean uLogtoFile) {
    this.uLogtoFile = uLogtoFile;
  }

  public int getULogBufferSize() {
    return uLogBufferSize;
  }

  public void setULogBufferSize(int uLogBufferSize) {
    this.uLogBufferSize = uLogBufferSize;
  }

  public EmailDescriptor getUserLogEmail() {
    return userLogEmail;
  }

  public void setUserLogEmail(EmailDescriptor userLogEmail) {
    this.userLogEmail = userLogEmail;
  }

  public boolean isSequentialStart() {
    return sequentialStart;
  }

  public void setSequentialStart(boolean sequentialStart) {
    this.sequentialStart = sequentialStart;
  }

  public String getUserClassPath() {
    return userClassPath;
  }

  public void setUserClassPath(String userClassPath) {
    this.userClassPath = userClassPath;
  }

  public TransactionManagerDescriptor getTransactionManagerDescriptor() {
    return tmDesc;
  }

  public void setTransactionManagerDescriptor(TransactionManagerDescriptor tmDesc) {
    this.tmDesc = tmDesc;
  }

  public JNDIServerDescriptor getJNDIServerDescriptor() {
    return nsDesc;
  }

  public void setJNDIServerDescriptor(JNDIServerDescriptor nsDesc) {
    this.nsDesc = nsDesc;
  }

  public JMXManagerDescriptor getJMXManagerDescriptor() {
    return jmxDesc;
  }

  public void setJMXManagerDescriptor(JMXManagerDescriptor jmxDesc) {
    this.jmxDesc = jmxDesc;
  }

  public void setSecuritySwitch(boolean securitySwitch) {
    this.securitySwitch = securitySwitch;
  }

  public boolean getSecuritySwitch() {
    return securitySwitch;
  }

  public boolean isSchedulerEnabled() {
    return schedulerEnabled;
  }

  public void setSchedulerEnabled(boolean schedulerEnabled) {
    this.schedulerEnabled = schedulerEnabled;
  }

  /** The scheduler switch, as the admin tool names it. */
  public void setScheduling(boolean scheduling) {
    // Writes the same flag as setSchedulerEnabled.
    this.schedulerEnabled = scheduling;
  }

  // auto-deploy settings the admin tool sets; the switch, interval and path go to the
  // auto-deploy element that getAutoDeploy returns
  private String autoDeployContextGroup;
  private boolean fastAutoDeploy = false;
  private int logFilesPerDay = 1;
  /**
   * While this is null, getResourceRefs reads the references from the root instead.
   */
  private List resourceRefs = null;

  /**
   * Creates the root and its auto-deploy element when they are absent, so the auto-deploy setters
   * work before a root is set. A later setEngineContainerRoot replaces that root, and values set
   * this way are not carried over to the new one.
   */
  private ContainerAutoDeployType autoDeployToSet() {
    if (engineContainerType == null)
      engineContainerType = new EngineContainerType();
    ContainerAutoDeployType autoDeploy = engineContainerType.getAutoDeploy();
    if (autoDeploy == null) {
      autoDeploy = new ContainerAutoDeployType();
      engineContainerType.setAutoDeploy(autoDeploy);
    }
    return autoDeploy;
  }

  public void setAutoDeploy(boolean enable) {
    autoDeployToSet().setEnableAutoDeploy(enable);
  }

  public void setAutoDeployCheckInterval(long interval) {
    autoDeployToSet().setAutoDeployCheckInterval(interval);
  }

  public void setAutoDeployPath(String path) {
    autoDeployToSet().setAutoDeployPath(path);
  }

  public void setAutoDeployContextGroup(String contextGroup) {
    this.autoDeployContextGroup = contextGroup;
  }

  public void setFastAutoDeploy(boolean fastAutoDeploy) {
    this.fastAutoDeploy = fastAutoDeploy;
  }

  public void setLogFilesPerDay(int logFilesPerDay) {
    this.logFilesPerDay = logFilesPerDay;
  }

  /** The resource references the admin tool sets; getResourceRefs returns them. */
  public void setResourceRefs(Vector refs) {
    this.resourceRefs = refs;
  }

  public JobDescriptor getJobDescriptor() {
    return jobDesc;
  }

  public void setJobDescriptor(JobDescriptor jobDesc) {
    this.jobDesc = jobDesc;
  }

  public int getInvocationManagerAction() {
    return invocationManagerAction;
  }

  public void setInvocationManagerAction(int invocationManagerAction) {
    this.invocationManagerAction = invocationManagerAction;
  }

  /**
   * Matching is case-sensitive: "Warning" gives 1 and "AutoClose" gives 2. Null or any other text
   * gives 0.
   */
  public void setInvocationManagerAction(String type) {
    if (type == null) {
      this.invocationManagerAction = 0;
    } else if (type.equals("Warning")) {
      this.invocationManagerAction = 1;
    } else if (type.equals("AutoClose")) {
      this.invocationManagerAction = 2;
    } else {
      this.invocationManagerAction = 0;
    }
  }

  /**
   * Matching ignores case, and unknown text gives 0 (stdout). The argument must not be null.
   */
  public void setLogDestination(String type) {
    if (type.equalsIgnoreCase("stdout"))
      this.logDestination = 0;
    else if (type.equalsIgnoreCase("file"))
      this.logDestination = 1;
    else if (type.equalsIgnoreCase("both"))
      this.logDestination = 2;
    else
      this.logDestination = 0;
  }

  /**
   * fatal, notice, information and debug map to 0 to 3, ignoring case. Unknown text leaves
   * logLevel unchanged, and null throws.
   */
  public void setLogLevel(String level) {
    if (level.equalsIgnoreCase("fatal")) {
      logLevel = 0;
    } else if (level.compareToIgnoreCase("notice") == 0) {
      logLevel = 1;
    } else if (level.compareToIgnoreCase("information") == 0) {
      logLevel = 2;
    } else if (level.compareToIgnoreCase("debug") == 0) {
      logLevel = 3;
    }
  }

  /**
   * Only "file", in any case, turns file output on. Null and any other text turn it off.
   */
  public void setULogtoFile(String targetString) {
    if (targetString != null && targetString.equalsIgnoreCase("file"))
      uLogtoFile = true;
    else
      uLogtoFile = false;
  }

  /**
   * Configures the "jeus" logger only when the root has a system-logging element. Otherwise the
   * logger is left untouched.
   */
  public void initContainerLogging() throws Throwable {
    SystemLoggingType logging = engineContainerType.getSystemLogging();

    if (logging != null) {
      // Configure system logging
      JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus");
      
      JeusLoggerConfiguration.setDefaultConsoleHandler(logging);
      JeusLoggerConfiguration.configLogger(logger, logging);
    }
  }

  public void setEngineContainerRoot(EngineContainerType engineContainerType) {
    this.engineContainerType = engineContainerType;
  }

  public EngineContainerType getEngineContainerRoot() {
    return engineContainerType;
  }

  /**
   * Without a user-logging element, the "jeus.systemuser" logger sends records to its parent's
   * handlers.
   */
  public void initUserLogging() throws Throwable {
    JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.systemuser");
    SystemLoggingType logging = engineContainerType.getUserLogging();
    if (logging == null) {
      logger.setUseParentHandlers(true);
    } else {
      JeusLoggerConfiguration.configLogger(logger, logging);
    }
  }

  /**
   * Deployment targets and keep-generated values are filled in before the application is stored,
   * using JeusAppProperties.APP_KEEP_GENERATED as the default.
   */
  public void addApplication(ApplicationType applicationType, WebContextGroupType contextGroup) throws JAXBException {
    if (applications == Collections.EMPTY_LIST) {
      applications = new ArrayList();
    }
    setContextGroup(applicationType, contextGroup, JeusAppProperties.APP_KEEP_GENERATED);
    applications.add(applicationType);
  }

  /**
   * Only components with no deployment target get one, and each gets its own new target object. An
   * EJB component's keepGenerated is set only when it has not been set already, so values from the
   * XML win.
   */
  public static void setContextGroup(ApplicationType applicationType, WebContextGroupType contextGroup, boolean keepGenerated) throws JAXBException {
    int k;
    List webComponentList, ejbComponentList;
    WebComponentType webComponentType;
    EjbComponentType ejbComponentType;
    DeploymentTargetType targetTypes;
    webComponentList = applicationType.getWebComponent();
    for (k = 0; k < webComponentList.size(); k++) {
      webComponentType = (WebComponentType)webComponentList.get(k);
      targetTypes = webComponentType.getDeploymentTarget();
      if (targetTypes == null) {
        targetTypes = setDeploymentTarget(contextGroup);
        webComponentType.setDeploymentTarget(targetTypes); 
      }
    }
    ejbComponentList = applicationType.getEjbComponent();
    for (k = 0; k < ejbComponentList.size(); k++) {
      ejbComponentType = (EjbComponentType)ejbComponentList.get(k);
      targetTypes = ejbComponentType.getDeploymentTarget();
      if (targetTypes == null) {
        targetTypes = setDeploymentTarget(contextGroup);
        ejbComponentType.setDeploymentTarget(targetTypes); 
      }
      if (!ejbComponentType.isSetKeepGenerated()) {
        ejbComponentType.setKeepGenerated(keepGenerated);
      }
    }
  }

  /**
   * Builds a target list holding one target that points at contextGroup. The container name comes
   * from DEFAULT_CONTAINER_NAME when JEUS_CATEGORY is 1, and from EngineContainer.containerName
   * otherwise.
   */
  public static DeploymentTargetType setDeploymentTarget(WebContextGroupType contextGroup) throws JAXBException {
    ObjectFactory objectFactory = new ObjectFactory();

    DeploymentTargetType targetTypes = objectFactory.createDeploymentTargetType();
    DeploymentTargetType.Target targetType = objectFactory.createDeploymentTargetTypeTarget();
    targetType.setWebContextGroup(contextGroup);
    if (JeusPropertyValues.JEUS_CATEGORY == 1) {
      targetType.setEngineContainerName(DEFAULT_CONTAINER_NAME);
    } else {
      targetType.setEngineContainerName(EngineContainer.containerName);
    }
    targetTypes.getAllTargetsOrTarget().add(targetType);
    return targetTypes;    
  }


  public List getApplications() {
    return applications;
  } 

  public Vector getEngineNames() {
    return engineNames;
  }

  /**
   * This method and the getters below that read engineContainerType need the root to be set.
   */
  public ContainerAutoDeployType getAutoDeploy() {
    return engineContainerType.getAutoDeploy();
  }

  public boolean useMEJB() {
    return engineContainerType.isUseMEJB();
  }

  /**
   * Acts only on the first engine command whose type equals engineType. For "ejb" the logger is
   * "jeus.ejb". Without a logging element, that logger is removed from the configurable list and
   * uses its parent's handlers. With one, it is added to the list and configured.
   */
  public void initEngineLogging(String engineType) throws Throwable, IllegalAccessException,
      UnsupportedEncodingException {
    String loggerName;
    JeusLogger logger;

    List engines = engineContainerType.getEngineCommand();
    for (int i = 0; i < engines.size(); ++i) {
      EngineCommandType engineCommand = (EngineCommandType)engines.get(i);
      SystemLoggingType logging = engineCommand.getSystemLogging();
      String type = engineCommand.getType();
      if (type.equals(engineType)) {
        loggerName = new StringBuffer().append("jeus.").append(engineType).toString();
        if (logging == null) {
          JeusLogger.removeConfigurableLoggerList(loggerName);
          logger = (JeusLogger)JeusLogger.getLogger(loggerName);

          logger.setUseParentHandlers(true);
        } else {
          JeusLogger.addConfigurableLoggerList(loggerName);
          JeusLoggerConfiguration.configLogger((JeusLogger)JeusLogger.getLogger(loggerName), logging);
        }

        break;
      }
    }
  }

  public List getLifecycleInvocation() {
    return engineContainerType.getLifecycleInvocation();
  }

  public EnableInteropType getEnableInterop() {
    return engineContainerType.getEnableInterop();
  }

  /**
   * A list given through setResourceRefs takes priority. Otherwise the JNDI info comes from the
   * root's res-ref, or an empty list when there is no res-ref.
   */
  public List getResourceRefs() {
    if (resourceRefs != null)
      return resourceRefs;
    ResRefType resRefType = engineContainerType.getResRef();
    if (resRefType == null) {
      return Collections.EMPTY_LIST;
    }
    return resRefType.getJndiInfo();
  }

  public void setSchedulerThreadPool(PoolingType threadPool) {
    this.schedulerThreadPool = threadPool;
  }

  public PoolingType getSchedulerThreadPool() {
    return schedulerThreadPool;
  }
  
  /**
   * Stays true until the first addApplication replaces the shared empty list.
   */
  public boolean needToSetApplication() {
    return (applications == Collections.EMPTY_LIST);
  }
}
