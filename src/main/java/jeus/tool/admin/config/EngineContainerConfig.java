/*
 * Holds the settings of one engine container: its name and command option, the engine command
 * configs it starts, log settings, transaction manager, JNDI and JMX descriptors, invocation
 * manager action, resource references and auto deploy options. Most members are plain accessors.
 * getEngineCommandConfig finds an engine by its type_name key, and the invocation manager action
 * is kept as a string with an int view for callers. Setters store the given objects as they are,
 * so a caller that keeps a reference to a passed Vector or descriptor shares it with this config.
 */
package jeus.tool.admin.config;

import java.io.Serializable;
import java.util.Vector;

import jeus.descriptor.jeusserver.EmailDescriptor;
import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.descriptor.jeusserver.JNDIServerDescriptor;
import jeus.descriptor.jeusserver.TransactionManagerDescriptor;
import jeus.util.JeusProperties;

public class EngineContainerConfig implements Serializable
{
  /**
   * The three action strings that the int view maps to 0, 1 and 2.
   */
  public static String NO_ACTION = "NoAction";
  public static String WARNING = "Warning";
  public static String AUTO_CLOSE = "AutoClose";

  private String name;
  private String commandOption;
  private Vector engineCommands = new Vector();
  private LogInfo logInfo;
  private boolean sequentialStart = false;
  private String userClassPath;
  private TransactionManagerDescriptor tmDesc;
  private JNDIServerDescriptor nsDesc;
  private boolean securitySwitch = true;
  private boolean scheduling = false;
  private LogInfo userLogInfo;
  private EmailDescriptor userLogEmail = null;
  private JMXManagerDescriptor jmxDesc = null;

  // invocation manager action
  private String invocationManagerActionValue = EngineContainerConfig.NO_ACTION;
  private Vector resourceRefs = new Vector(0);
    // auto deploy
  private boolean isAutoDeploy = true;
  /**
   * Auto deploy starts enabled, with this path, a check interval of 10000 and the "_NULL" context
   * group unless a setter changes them.
   */
  private String autoDeployPath = JeusProperties.JEUS_AUTO_DEPLOY_HOME;
  private long autoDeployCheckInterval = 10000;
  private String autoDeployContextGroup = "_NULL";
  private boolean isFastAutoDeploy = false;


  public void setJMXConfig(JMXManagerDescriptor jmxdesc){
     this.jmxDesc = jmxdesc;
  }

  public JMXManagerDescriptor getJMXConfig(){
    return this.jmxDesc;
  }

  /**
   * Every string field starts empty and the log and descriptor fields start as new objects, so
   * their getters return non-null until a setter passes null; userLogEmail and jmxDesc start null.
   */
  public EngineContainerConfig() {
    this.name = new String("");
    this.commandOption = new String("");

    logInfo = new LogInfo();
    userLogInfo = new LogInfo();

    this.userClassPath = new String("");

    tmDesc = new TransactionManagerDescriptor();

    nsDesc = new JNDIServerDescriptor();
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setCommandOption(String cmd) {
    this.commandOption = cmd;
  }

  public void setEngineCommands(Vector engCommands) {
    this.engineCommands = engCommands;
  }

  public void setLogInfo(LogInfo lg) {
    this.logInfo = lg;
  }

  public void setUserLogInfo(LogInfo lg) {
    this.userLogInfo = lg;
  }

  public void setSequentialStart(boolean st) {
    this.sequentialStart = st;
  }

  public void setUserClassPath(String ucp) {
    userClassPath = ucp;
  }

  public void setTMDesc(TransactionManagerDescriptor tmd) {
    this.tmDesc = tmd;
  }

  public void setNsDesc(JNDIServerDescriptor nsDesc) {
    this.nsDesc = nsDesc;
  }

  public void setSecuritySwitch(boolean sec) {
    this.securitySwitch = sec;
  }

  public void setScheduling(boolean sch) {
    this.scheduling = sch;
  }

  public String getName() {
    return name;
  }

  public String getCommandOption() {
    return commandOption;
  }

  public Vector getEngineCommands() {
    return engineCommands;
  }

  /**
   * Compares engineName against type + "_" + name of each entry, the same form
   * EngineCommandConfig.toString gives, and returns the first match; e.g. "ejb_engine1" finds the
   * entry with type ejb and name engine1. A null list gives null, while a null engineName with a
   * non-empty list throws NullPointerException.
   */
  public EngineCommandConfig getEngineCommandConfig(String engineName) {
    if (engineCommands == null)
      return null;
      
    for (int i = 0; i < engineCommands.size(); i++) {
      EngineCommandConfig engineCommand = 
        (EngineCommandConfig)engineCommands.get(i);
      String name = engineCommand.getType() + "_" +
                    engineCommand.getName();
      if (engineName.equals(name))
        return engineCommand;
    }
    
    return null;
  }

  public LogInfo getLogInfo() {
    return logInfo;
  }

  public LogInfo getUserLogInfo() {
    return userLogInfo;
  }

  public boolean getSequentialStart() {
    return sequentialStart;
  }

  public String getUserClassPath() {
    return userClassPath;
  }

  public TransactionManagerDescriptor getTMDesc() {
    return tmDesc;
  }

  public JNDIServerDescriptor getNsDesc() {
    return nsDesc;
  }

  public boolean getSecuritySwitch() {
    return securitySwitch;
  }

  public boolean getScheduling() {
    return scheduling;
  }

  public EmailDescriptor getUserLogEmail()
  {
    return userLogEmail;
  }

  public void setUserLogEmail(EmailDescriptor d)
  {
    this.userLogEmail = d;
  }

  public String toString() {
    return name;
  }

    // invocation manager action
  public String getInvocationManagerActionValue() {
    return invocationManagerActionValue;
  }

  public void setInvocationManagerActionValue(String val) {
    invocationManagerActionValue = val;
  }

  /**
   * Maps the stored string to an int: "Warning" to 1 and "AutoClose" to 2. Null, "NoAction" and
   * any other string, including a differently cased one such as "warning", give 0.
   */
  public int getInvocationManagerAction() {
    if (invocationManagerActionValue == null)
      return 0;
    else if (invocationManagerActionValue.equals(WARNING))
      return 1;  
    else if (invocationManagerActionValue.equals(AUTO_CLOSE))
      return 2;  
    else
      return 0;
  }

  /**
   * Inverse of the int view: 1 and 2 choose WARNING and AUTO_CLOSE, and every other int, such as
   * 0, 3 or -1, stores NO_ACTION, so a later get returns 0.
   */
  public void setInvocationManagerAction(int i) {
    if (i == 1)
      invocationManagerActionValue = WARNING;
    else if (i == 2)
      invocationManagerActionValue = AUTO_CLOSE;
    else
      invocationManagerActionValue = NO_ACTION;
  }

  /**
   * The given Vector is stored as it is; passing null makes getResourceRefs return null.
   */
  public void setResourceRefs(Vector v) {
    resourceRefs = v;
  }

  public Vector getResourceRefs() {
    return resourceRefs;
  }

    // auto deploy
  public void setAutoDeployCheckInterval(long interval) {
    this.autoDeployCheckInterval = interval;
  }

  public long getAutoDeployCheckInterval() {
    return this.autoDeployCheckInterval;
  }

  public void setAutoDeploy(boolean flag) {
    isAutoDeploy = flag;
  }

  public boolean isAutoDeploy() {
    return isAutoDeploy;
  }

  public void setAutoDeployContextGroup(String ctxGroup)
  {
    autoDeployContextGroup = ctxGroup;
  }

  public String getAutoDeployContextGroup()
  {
    return autoDeployContextGroup;
  }

  public void setFastAutoDeploy(boolean flag) {
    isFastAutoDeploy = flag;
  }

  public boolean isFastAutoDeploy() {
    return isFastAutoDeploy;
  }

  public void setAutoDeployPath(String path)
  {
    this.autoDeployPath = path;
  }

  public String getAutoDeployPath()
  {
    return this.autoDeployPath;
  }


}
