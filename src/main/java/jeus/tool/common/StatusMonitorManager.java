/*
 * Reads and writes the status-monitor thresholds kept in properties files named
 * status-th.properties. getMyThreshold fills a caller's table in two layers. The shared file in
 * the config directory is read first, then a per-engine file under the engine's group directory,
 * so per-engine values override shared ones. readPropFile and savePropFile load and store only
 * keys starting with "jms" or "servlet". Read errors are swallowed, leaving whatever was loaded
 * before the failure.
 */
package jeus.tool.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.DistributeHandler;

public class StatusMonitorManager{
  //at platform side
  public static final String JMS_THREAD_POOL_SIZE = "jms-threadpool-size";
  public static final String JMS_THREAD_POOL_WAITING = "jms-threadpool-waiting";
  public static final String JMS_QUEUE_MESSAGE_SIZE = "jms-queue-message-size";
  public static final String JMS_TOPIC_MESSAGE_SIZE = "jms-topic-message-size";
  //at WebServer side
  public static final String SERVLET_THREADPOOL_BLOCKED_THREAD_RATE = "servlet-threadpool-blocked-thread-rate";
  public static final String SERVLET_THREADPOOL_WAIT_QUEUE_COUNT = "servlet-threadpool-wait-queue-count";
  public static final String SERVLET_DBPOOL_LONG_ACTIVE_CONNECTION_RATE = "servlet-dbpool-long-active-connection-rate";
  public static final String SERVLET_SESSION_SESSION_COUNT = "servlet-session-session-count";

  public static final String P_FILE_NAME    ="status-th.properties";
  /**
   * Not final and read on every call, so reassigning it changes where every later lookup and path
   * points.
   */
  public static String CONFIG_DIR = WIOParameters.CONFIG_DIR;
  public static final String fs = System.getProperty("file.separator");

  public StatusMonitorManager() {
  }

  /**
   * Results arrive only through valueTable; a null table gets nothing back, because the table
   * created inside fillFromPropFile is local to it.
   */
  public static void getMyThreshold(String engineName, Hashtable valueTable) {
    File paramFile = null;
    String myNodeName = null;
    // A null engine or "system" in any case reads only the shared file; any other engine also
    // reads its own file unless getGroupName returns null or "system".
    if(engineName != null && !engineName.equalsIgnoreCase("system")) {
      myNodeName = DistributeHandler.getGroupName(engineName);
    } else {
      myNodeName = "system";
    }

    String overallConfigPath = CONFIG_DIR + fs + P_FILE_NAME;
    paramFile = new File(overallConfigPath);
    fillFromPropFile(paramFile, valueTable);
    if(myNodeName != null && !myNodeName.equalsIgnoreCase("system")) {
      // Example: group g1 and engine e1 give CONFIG_DIR/g1/e1/status-th.properties.
      String myConfigPath = CONFIG_DIR + fs + myNodeName + fs + engineName + fs + P_FILE_NAME;
      paramFile = new File(myConfigPath);
      fillFromPropFile(paramFile, valueTable);
    }
  }

  /**
   * A missing file leaves the table untouched.
   */
  private static void fillFromPropFile(File paramFile, Hashtable valueTable) {
    if(paramFile.exists()) {
      InputStream is = null;
      try {
        is = new FileInputStream(paramFile);
        Properties p = new Properties();
        p.load(is);
        if(valueTable == null) {
          valueTable = new Hashtable();
        }
        // An empty table is seeded with the eight known keys as empty strings. Lookups use only
        // the table's keys, so property entries whose keys are not already in the table are
        // ignored.
        if(valueTable.size() == 0) {
          valueTable.put(JMS_THREAD_POOL_SIZE, "");
          valueTable.put(JMS_THREAD_POOL_WAITING, "");
          valueTable.put(JMS_QUEUE_MESSAGE_SIZE, "");
          valueTable.put(JMS_TOPIC_MESSAGE_SIZE, "");
          valueTable.put(SERVLET_THREADPOOL_BLOCKED_THREAD_RATE, "");
          valueTable.put(SERVLET_THREADPOOL_WAIT_QUEUE_COUNT, "");
          valueTable.put(SERVLET_DBPOOL_LONG_ACTIVE_CONNECTION_RATE, "");
          valueTable.put(SERVLET_SESSION_SESSION_COUNT, "");
        }
        // Only existing keys are overwritten, so the table gains no entries while its keys are
        // being enumerated.
        Enumeration keys = valueTable.keys();
        while(keys.hasMoreElements()) {
          String param = (String)keys.nextElement();
          String value = p.getProperty(param);
          if(value != null) {
            valueTable.put(param, value);
          }
        }
        is.close();
      } catch (Exception ex) {
      } finally {
        if(is != null) { try { is.close(); } catch (Exception e) { } }
      }
    }
  }

  /**
   * Never returns null: a missing or unreadable file yields an empty table or the entries read
   * before the error.
   */
  public static Hashtable readPropFile(File readFile) {
    Hashtable valueTable = new Hashtable();
    if(!readFile.exists()) {
      return valueTable;
    }
    InputStream is = null;
    try {
      is = new FileInputStream(readFile);
      Properties p = new Properties();
      p.load(is);
      Enumeration keys = p.propertyNames();
      while(keys.hasMoreElements()) {
        String pName = (String)keys.nextElement();
        // Prefix filter: "jms-threadpool-size" is kept, while a key such as "other" is dropped.
        if(pName.startsWith("jms") || pName.startsWith("servlet")) {
          String value = p.getProperty(pName);
          if(value != null) {
            valueTable.put(pName, value);
          }
        }
      }
      is.close();
    } catch (Exception ex) {
    } finally {
      if(is != null) { try { is.close(); } catch (Exception e) { } }
    }
    return valueTable;
  }

  /**
   * createNewFile leaves an existing file as it is, and the FileOutputStream then truncates it. A
   * null table returns after the file is opened, leaving it empty.
   */
  public static void savePropFile(File saveFile, Hashtable valueTable)
      throws java.io.IOException {
    saveFile.createNewFile();
    OutputStream os = new FileOutputStream(saveFile);
    try {
    Properties p = new Properties();
    if(valueTable == null) return;
    Enumeration keys = valueTable.keys();
    while(keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      if(key.startsWith("jms") || key.startsWith("servlet")) {
        // Every kept value must be a String, or this cast throws ClassCastException before
        // anything is stored.
        String value = (String)valueTable.get(key);
        p.setProperty(key, value);
      }
    }
    p.store(os, "Status Threshold Options");
    } finally {
      os.close();
    }
  }

}
