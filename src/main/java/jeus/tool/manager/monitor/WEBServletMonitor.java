/*
 * Wraps one servlet's ServletInfo as an AdminMonitor leaf. It reports whether the servlet is ready
 * and describes how to reach it through a group, context and servlet name path under its engine.
 * It holds no children and supplies no monitor data object of its own.
 */
package jeus.tool.manager.monitor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import jeus.servlet.common.ServletInfo;

public class WEBServletMonitor implements AdminMonitor {

  // servlet monitor type
  int type = 403;
  String engineName;
  String groupName;
  String contextName;
  String myName;

  ServletInfo sInfo;
  Vector childMonitors;
  
  ArrayList params;
  
  String machineName;
  String GROUP_NAME;

  public WEBServletMonitor(String engineName, String groupName, String contextName, String myName, ServletInfo sInfo) {

    this.engineName = engineName;
    this.groupName = groupName;
    this.contextName = contextName;
    this.myName = myName;
    this.sInfo = sInfo;
  }

  /**
   * True only when a ServletInfo was supplied and its state equals JSV_STAT_READY; a null
   * ServletInfo counts as not working.
   */
  public boolean isWorking() {
    if(sInfo != null) {
      // state 1 means the servlet is running
      if(sInfo.getState() == ServletInfo.JSV_STAT_READY) {
        return true;
      }
      else { return false; }
    }
    else { return false; }
  }

  public int getType() {
    return type;
  }

  public String getName() {
    return myName;
  }

  public Enumeration elements() {
    return null;
  }

  public HowToGet getHowToGet() {
    // The path runs group, context, servlet, taken from the values given to the constructor.
    String[] names = new String[3];
    names[0] = groupName;
    names[1] = contextName;
    names[2] = myName;
      
    // 4 is the web engine type
    return new HowToGet(4, engineName, type, names);
  }

  public Object getMonitorObject(HowToGet thisway) {
    return null;
  }

  public Object getMonitorObject() {
    return null;
  }
	
  public String getMachineName() {
  return machineName;
  }
  public void setMachineName(String val) {
  machineName = val;
  }
  /**
   * Writes GROUP_NAME, which is separate from the groupName used in the name path, so it does not
   * change what getHowToGet returns.
   */
  public void setGroupName(String val) {
  GROUP_NAME = val;
  }
  public String getGroupName() {
  return GROUP_NAME;
  }
}
