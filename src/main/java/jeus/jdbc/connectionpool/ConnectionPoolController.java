/*
 * Runs a console that administers the connection pools of one server container through management
 * proxies, and can test a database configuration. processCmdArgs takes the first argument as the
 * container name and resolves node names from it. initializeConnection relies on the realNodeName
 * that processCmdArgs sets: it builds a JNDI environment against that node and stores the
 * management utility in utility. getJDBCResource and getPooledConnectionInfoArray then look up
 * fresh proxies through utility for each command. processRequestOwn dispatches interactive
 * commands to the resource MBean or prints tables. processOneStepRequest runs testconfig, which
 * binds a database descriptor under a temporary name, opens one connection, and then unbinds and
 * removes that pool.
 */
package jeus.jdbc.connectionpool;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.xml.bind.JAXBException;

import jeus.descriptor.bind.DBDSBindInfoJB;
import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.jdbc.datasource.DBDSBinder;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.JDBCResourceMBean;
import jeus.management.j2ee.jdbc.JDBCConnectionInfoMBean;
import jeus.util.ConsoleUtil;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.JeusImproperCommanderException;
import jeus.util.JeusRuntimeException;
import jeus.util.StringUtil;
import jeus.util.VirtualDNS;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JDBC;
import jeus.xml.binding.jeusDD.DatabaseType;
import jeus.xml.binding.jeusDD.ResourceType;

public class ConnectionPoolController extends ConsoleUtil {

  /**
   * Passed as Context.URL_PKG_PREFIXES when the JNDI environment is built in initializeConnection.
   */
  private final static String URL_PKG_PREFIX = "jeus.jndi.jns.url";

  protected static Vector controllers;
  /**
   * Set from the first command-line argument in processCmdArgs, and static so it is shared by
   * every instance. It serves as the console prompt and selects which container's MBeans are
   * queried.
   */
  protected static String containerConnected;
  /**
   * Switched to "reconfig" while interactive reconfiguration reads lines, and restored in a
   * finally block so that an exception cannot leave it changed.
   */
  protected static String prompt = "";

  /**
   * Stays null until initializeConnection runs, and every proxy lookup below passes it to
   * JMXUtility.
   */
  private MEJBUtility utility;

  private final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jdbc");

  protected void printCommandHelp() {
    if (logger.isLoggable(JeusMessage_JDBC._66_LEVEL)) {
      logger.log(JeusMessage_JDBC._66_LEVEL, JeusMessage_JDBC._66);
    }
  }

  protected void printHelp() {
    logger.directLog("=============================================================");
    if (logger.isLoggable(JeusMessage_JDBC._84_LEVEL)) {
      logger.log(JeusMessage_JDBC._84_LEVEL, JeusMessage_JDBC._84);
    }
    logger.directLog("=============================================================");
  }

  /**
   * Returns the container name rather than the prompt field, so the normal prompt always shows the
   * connected container.
   */
  protected String getPrompt() {
    return containerConnected;
  }

  protected String getWelcomeMessage() {
    return getMessage(JeusMessage_JDBC._69);
  }

  /**
   * Derives the virtual node name into nodeName, then points the JNDI provider URL at the real
   * node name. The utility is both stored and returned as the MBeanServerConnection.
   */
  protected MBeanServerConnection initializeConnection() throws Exception {
    nodeName = VirtualDNS.getVirtualNameFromServer(realNodeName);
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.jndi.JNSContextFactory");
    env.put(Context.URL_PKG_PREFIXES, URL_PKG_PREFIX);
    env.put(Context.PROVIDER_URL, realNodeName);
    utility = MEJBUtility.getMEJBUtility(env);
    return utility;
  }

  /**
   * The trailing "*" turns the name into a property-list pattern, so it matches the server object
   * whatever other keys it carries. For container c1 the pattern reads
   * ":j2eeType=J2EEServer,name=c1,*" after the domain.
   */
  protected ObjectName getTargetObjectName() throws Exception {
    String query = new StringBuffer("JEUS").append(":j2eeType=J2EEServer,name=").append(containerConnected)
      .append(",").append("*").toString();
    return new ObjectName(query);
  }

  protected String[] processCmdArgs(String[] args) throws Exception {
    // With no arguments the usage message is logged and the process exits with status 0.
    if (args.length == 0) {
      if (logger.isLoggable(JeusMessage_JDBC._76_LEVEL)) {
        logger.log(JeusMessage_JDBC._76_LEVEL, JeusMessage_JDBC._76);
      }
      System.exit(0);
    }

    // process container name
    containerConnected = args[0];
    nodeName = StringUtil.getNodeNameFromContainerName(containerConnected);

    args = ConsoleUtil.removeElements(args);

    realNodeName = VirtualDNS.getRealNodeName(nodeName);
    return args;
  }

  public static void main(String[] args) {
    ConnectionPoolController controller = new ConnectionPoolController();
    controller.mainMethod(args);
  }

  /**
   * cmds is arranged as follows.
   * <p/>
   * 1st[command] should have one of the followings.
   * -------------------------------------------
   * | info | enable | disable |
   * | shrink | resync | reconfig  |
   * | coninfo  |
   * -------------------------------------------
   */
  protected void processRequestOwn(String[] cmds) throws IOException, IllegalJeusSystemNameException {

    // The command word must match exactly, including case. Any other word throws an exception that
    // carries the unknown word.
    if (cmds[0].equals("info")) {
      if (cmds.length == 1) {
        JDBCResourceMBean resourceMBean = getJDBCResource();
        printCPInfo(resourceMBean);
      } else if (cmds.length == 5 && ((cmds[1].equals("-k") && cmds[3].equals("-i"))
          || (cmds[1].equals("-i") && cmds[3].equals("-k")))) {
        // Repeated mode needs exactly five tokens, with -k and -i at positions 1 and 3 in either
        // order. For "info -k 3 -i 5" the count is 3 and the interval is 5, so it prints three
        // snapshots with two 5-second pauses between them. A count of 0 prints nothing, and a
        // value that is not a number makes parseInt throw.
        int interval = 0;
        int count = 0;

        for (int i = 1; i < cmds.length; i++) {
          if (cmds[i].equals("-i")) {
            // The pre-increment consumes the value token, so the loop does not test the value as
            // an option.
            interval = Integer.parseInt(cmds[++i]);
          } else if (cmds[i].equals("-k")) {
            count = Integer.parseInt(cmds[++i]);
          }
        }

        for (int i = 0; i < count; i++) {
          JDBCResourceMBean resourceMBean = getJDBCResource();
          printCPInfo(resourceMBean);
          // There is no pause after the last snapshot.
          if (i < count - 1) {
            waitForSeconds(interval);
          }
        }
      } else {
        throw new JeusImproperCommanderException(JeusMessage_JDBC._85);
      }
    } else if (cmds[0].equals("enable")) {
      // enable, disable, shrink and resync each take exactly one argument, the pool name. Failures
      // of the MBean call are wrapped in ConnectionPoolControllerException.
      if (cmds.length == 2) {
        JDBCResourceMBean resourceMBean = getJDBCResource();
        try {
          resourceMBean.enableCP(cmds[1]);
        } catch (Exception e) {
          throw new ConnectionPoolControllerException(JeusMessage_JDBC._81, e);
        }
      } else {
        throw new JeusImproperCommanderException(JeusMessage_JDBC._80);
      }
    } else if (cmds[0].equals("disable")) {
      if (cmds.length == 2) {
        JDBCResourceMBean resourceMBean = getJDBCResource();
        try {
          resourceMBean.disableCP(cmds[1]);
        } catch (RemoteException e) {
          throw new ConnectionPoolControllerException(JeusMessage_JDBC._81, e);
        }
      } else {
        throw new JeusImproperCommanderException(JeusMessage_JDBC._80);
      }
    } else if (cmds[0].equals("shrink")) {
      if (cmds.length == 2) {
        JDBCResourceMBean resourceMBean = getJDBCResource();
        try {
          resourceMBean.shrinkCP(cmds[1]);
        } catch (Exception e) {
          throw new ConnectionPoolControllerException(JeusMessage_JDBC._81, e);
        }
      } else {
        throw new JeusImproperCommanderException(JeusMessage_JDBC._80);
      }
    } else if (cmds[0].equals("resync")) {
      if (cmds.length == 2) {
        JDBCResourceMBean resourceMBean = getJDBCResource();
        try {
          resourceMBean.resyncCP(cmds[1]);
        } catch (Exception e) {
          throw new ConnectionPoolControllerException(JeusMessage_JDBC._81, e);
        }
      } else {
        throw new JeusImproperCommanderException(JeusMessage_JDBC._80);
      }
    } else if (cmds[0].equals("reconfig")) {
      // The proxy is fetched before the argument count is checked, so a lookup failure is reported
      // even for a malformed reconfig.
      JDBCResourceMBean resourceMBean = getJDBCResource();
      // "reconfig <pool>" enters an interactive mode that collects key/value lines until a line
      // holding only ".".
      if (cmds.length == 2) {
        if (cmds[1] != null) {
          String cpname = cmds[1];

          if (logger.isLoggable(JeusMessage_JDBC._208_LEVEL)) {
            logger.log(JeusMessage_JDBC._208_LEVEL, JeusMessage_JDBC._208);
          }

          Hashtable properties = new Hashtable();
          String origPrompt = prompt;
          prompt = "reconfig";

          try {
            while (true) {
              cmds = getCommandStrings(input, prompt);
              // Blank lines are skipped.
              if (cmds.length == 0) continue;
              else if (cmds[0].toLowerCase().equals(".")) {
                if (properties != null) {
                  try {
                    resourceMBean.updateCP(cpname, properties);
                    properties = null;
                  } catch (Exception e) {
                    throw new ConnectionPoolControllerException(JeusMessage_JDBC._81, e);
                  }
                }
                return;
              } else if (cmds.length != 2) {
                throw new JeusImproperCommanderException(JeusMessage_JDBC._209);
              } else if (cmds[0].toLowerCase().equals("user")) {
                properties.put("User", cmds[1]);
              } else if (cmds[0].toLowerCase().equals("password")) {
                properties.put("Password", cmds[1]);
              } else if (cmds[0].toLowerCase().equals("poolmin")) {
                properties.put("PoolMin", cmds[1]);
              } else if (cmds[0].toLowerCase().equals("poolmax")) {
                properties.put("PoolMax", cmds[1]);
              } else if (cmds[0].toLowerCase().equals("poolstep")) {
                properties.put("PoolStep", cmds[1]);
              } else {
                throw new JeusImproperCommanderException(JeusMessage_JDBC._210);
              }
            }
          } finally {
            prompt = origPrompt;
          }
        } else {
          throw new JeusImproperCommanderException(JeusMessage_JDBC._80);
        }
      } else if (cmds.length == 3) {
        if (cmds[1] != null && cmds[2] != null) {
          Hashtable properties = new Hashtable();
          int slash = cmds[2].indexOf('/');
          if (slash < 0) throw new ConnectionPoolControllerException(JeusMessage_JDBC._80);
          properties.put("User", cmds[2].substring(0, slash));
          properties.put("Password", cmds[2].substring(slash + 1));

          try {
            resourceMBean.updateCP(cmds[1], properties);
          } catch (RemoteException e) {
            throw new ConnectionPoolControllerException(JeusMessage_JDBC._81, e);
          }
        } else {
          throw new JeusImproperCommanderException(JeusMessage_JDBC._80);
        }
      } else {
        throw new JeusImproperCommanderException(JeusMessage_JDBC._80);
      }
    } else if (cmds[0].equals("coninfo")) {
      if (cmds.length == 2) {
        PooledConnectionInfo[] infos = getPooledConnectionInfoArray(cmds[1]);
        dumpPooledConnectionInfo(infos, cmds[1]);
      } else if (cmds.length == 6 && ((cmds[2].equals("-k") && cmds[4].equals("-i"))
          || (cmds[2].equals("-i") && cmds[4].equals("-k")))) {
        int interval = 0;
        int count = 0;

        for (int i = 1; i < cmds.length; i++) {
          if (cmds[i].equals("-i")) {
            interval = Integer.parseInt(cmds[++i]);
          } else if (cmds[i].equals("-k")) {
            count = Integer.parseInt(cmds[++i]);
          }
        }

        for (int i = 0; i < count; i++) {
          PooledConnectionInfo[] infos = getPooledConnectionInfoArray(cmds[1]);
          dumpPooledConnectionInfo(infos, cmds[1]);

          if (i < count - 1) {
            waitForSeconds(interval);
          }
        }
      } else {
        throw new JeusImproperCommanderException(JeusMessage_JDBC._85);
      }
    } else {
      throw new JeusImproperCommanderException(JeusMessage_JDBC._79, cmds[0]);
    }
  }

  /**
   * An interrupt is swallowed and only ends this pause early; the loop that called it carries on.
   */
  private void waitForSeconds(int interval) {
    try {
      Thread.sleep((interval) * 1000);
    } catch (InterruptedException e) {
    }
  }

  /**
   * Prints one padded row per pooled connection. A null array prints only the header and footer.
   */
  private void dumpPooledConnectionInfo(PooledConnectionInfo[] infos, String cpname) {
    logger.directLog("========================================================");
    logger.directLog("Connection infos for " + cpname);
    logger.directLog("--------------------------------------------------------");
    logger.directLog("id                   | state | usecount | state time(sec)");
    logger.directLog("--------------------------------------------------------");

    if (infos != null) {
      for (int i = 0; i < infos.length; ++i) {
        String id = infos[i].getConnectionId();
        String state = (infos[i].isActive() ? "active" : "idle");
        int useCount = infos[i].getUseCount();
        // Elapsed milliseconds since the last state change are divided as longs, so the seconds
        // are whole numbers before conversion: 2500 ms gives 2.0.
        double time = (System.currentTimeMillis() - infos[i].getStateChangedTime()) / (long) 1000;

        logger.directLog(printFixSize(id + " ", 22) + printFixSize(state + " ", 8) + printFixSize(useCount + " ", 11)
            + time);
      }
    }
    logger.directLog("========================================================");
  }

  /**
   * Rows are numbered from 1, and the pool name comes from CPInfo.toString. A RemoteException from
   * the fetch is wrapped before any output is printed.
   */
  private void printCPInfo(JDBCResourceMBean resourceMBean) throws ConnectionPoolControllerException {
    CPInfo[] cp;
    try {
      cp = resourceMBean.getCPInfo();
    } catch (RemoteException e) {
      throw new ConnectionPoolControllerException(JeusMessage_JDBC._78, e);
    }
    logger.directLog("===========================================================");
    logger.directLog("id     name       min  max  current  idle  waiting   working");
    logger.directLog("===========================================================");
    for (int i = 0; i < cp.length; i++) {
      String cpName = printFixSize(cp[i].toString(), 16);
      logger.directLog(printFixSize((i + 1) + "", 2) + cpName + printFixSize(cp[i].getMin() + "", 5)
          + printFixSize(cp[i].getMax() + "", 5) + printFixSize(cp[i].getSize() + "", 7)
          + printFixSize(cp[i].getIdle() + "", 6) + printFixSize(cp[i].isWaiting() + "", 10) + cp[i].isWorking());
    }
    logger.directLog("===========================================================");
  }

  /**
   * Queries the JDBC resource object name for the connected container and builds a new proxy on
   * each call, so it needs initializeConnection to have set utility.
   */
  private JDBCResourceMBean getJDBCResource() throws IOException, IllegalJeusSystemNameException {
    return JMXUtility.getProxy(utility,
      JMXUtility.queryJDBCResource(utility, containerConnected),
      JDBCResourceMBean.class, false);
  }

  /**
   * The query is scoped to both the container and the named pool.
   */
  private PooledConnectionInfo[] getPooledConnectionInfoArray(String cpname)
      throws IOException, IllegalJeusSystemNameException {
    JDBCConnectionInfoMBean connectionInfo = JMXUtility.getProxy(utility
        , JMXUtility.queryJDBCConnectionInfo(utility, containerConnected, cpname)
        , JDBCConnectionInfoMBean.class, false);
    return connectionInfo.getPooledConnectionInfo();
  }

  /**
   * Pads on the right with spaces up to size and never truncates: ("ab", 5) gives "ab   ", and
   * ("abcdef", 5) is returned unchanged.
   */
  private static String printFixSize(String arg, int size) {
    int len, blank;
    String result = arg;
    len = result.length();
    if (len >= size) return result;
    blank = size - len;
    for (int k = 0; k < blank; k++)
      result = result + " ";
    return result;
  }

  protected void processOneStepRequest(String[] args) {
    // Exactly two arguments starting with "testconfig" run the test. Two arguments with any other
    // first word do nothing, and any other count logs the usage text. Errors from the test are
    // logged, not rethrown.
    switch (args.length) {
      case 2:
        if (args[0].equals("testconfig"))
          try {
            testDBConfig(args[1], nodeName);
          } catch (Exception e) {
            logger.log(Level.SEVERE, "testconfig: error while testing db configuration", e);
          }
        break;
      default:
        logger.log(Level.SEVERE, "testconfig usage : " +
            "dbpooladmin [container name] -U[id] -P[pass] testconfig [export name]");
    }
  }

  /**
   * Find and test a database.
   */
  public static void testDBConfig(String exportName, String nodeName) throws JAXBException, IOException {
    // find description
    JeusMainDescriptor mainDesc = JeusMainDescriptorJB.getJeusMainDescriptor(nodeName);
    // Reads the main descriptor for the given node and takes its list of database entries.
    ResourceType rscDesc = mainDesc.getJeusSystem().getResource();
    List dbDescList = rscDesc.getDataSource().getDatabase();
    DatabaseType dbDesc = null;
    // Takes the first entry whose export name matches. dbDesc is reset after each miss, so it is
    // null after the loop only when nothing matched, including when the list is empty.
    for (int i = 0; i < dbDescList.size(); i++) {
      dbDesc = (DatabaseType) dbDescList.get(i);
      if (exportName.equals(dbDesc.getExportName()))
        break;
      dbDesc = null;
    }
    if (dbDesc == null) {
      logger.log(Level.SEVERE, "Couldn't find database with name " + exportName);
      return;
    } else logger.log(Level.SEVERE, "Successfully found description for " + exportName);

    // bind with a temporary name
    DBDSBindInfo info = DBDSBindInfoJB.getDBDSBindInfoDescriptor(dbDesc);
    // Appending the current milliseconds keeps the test binding apart from the real one: for "ds1"
    // at 123 ms the name is "ds1123".
    String tmpName = exportName + String.valueOf(System.currentTimeMillis());
    info.setExportName(tmpName);

    // A false result from bind ends the test before any lookup.
    if (!DBDSBinder.bind(info, true)) {
      logger.log(Level.SEVERE, "This datasource cannot be bound again.");
      return;
    }

    // try to get connection
    Connection con = null;
    // A lookup or connection failure is rethrown as JeusRuntimeException once the finally block
    // has run.
    try {
      InitialContext ctx = new InitialContext();
      DataSource ds = (DataSource) ctx.lookup(tmpName);
      con = ds.getConnection();
    } catch (NamingException e) {
      throw new JeusRuntimeException(e);
    } catch (SQLException e) {
      throw new JeusRuntimeException(e);
    } finally {
      // unbind with a temporary name
      try {
        if (con != null) {
          con.close();
        }
        InitialContext c = new InitialContext();
        c.unbind(tmpName);
      } catch (SQLException e) {
      } catch (NamingException e) {
      }
      ConnectionPoolManager.removeConnectionPool(tmpName);
    }

    // Reached only when both lookup and getConnection succeeded.
    logger.log(Level.SEVERE, "== This configuration is valid. You can use it. ==");
  }
}
