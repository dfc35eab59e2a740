/*
 * Describes one connector's deployment settings: its export name, the managed connection factory
 * and connection class names, the transaction level, the pool limits, the credentials, and lists
 * of config properties. validate checks the required names, each ConnectorProperty held in
 * properties, the pool size and timing values, and then requires credentials when the level is XA.
 * The level can be set either as one of the int constants or by its name as a string. Most string
 * fields start empty, but rarName starts as null.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.util.JeusException;

/**
 * Contains information about a Connector component.
 *
 */
public class ConnectorDescriptor implements Serializable {

  /**
   * These are the values transactionSupport can hold. validate treats only XATransaction
   * specially.
   */
  public final static int NoTransaction = 0;
  public final static int LocalTransaction = 1;
  public final static int XATransaction = 2;

  private boolean isFastDeploy = false;
  private String exportName = new String("");
  private String managedConnectionFactoryClassName = new String("");
  private String connectionIntClassName = new String("");
  private int transactionSupport = 0; // NoTransaction;

  /**
   * This public list is read by validate, which casts each element to ConnectorProperty. An
   * element of any other type throws ClassCastException there.
   */
  public Vector properties = new Vector();
  private boolean reauthenticationSupport = false;
  public Hashtable authenticationInfo = new Hashtable();
  private String userName = new String("");
  private String password = new String("");
  private int max = 10;
  private long resizingPeriod = 1800000;   // 30 minutes
  private boolean waiting = false;
  private long waitingTime = 10000;        // 10 seconds
  /**
   * Unlike the other strings this one starts as null, and validate does not check it.
   */
  private String rarName;

  private String resourceAdapterClassName = new String("");
  public Vector raProperties = new Vector();
  public Vector msgLstnrDescs = new Vector();

  /**
   * Validate the descriptor.
   * @throws JeusException if invalid descriptor exists.
   */
  public void validate() throws JeusException {
    // The first failing check throws, and every message after this one includes exportName.
    if (exportName.equals("")) {
      throw new JeusException(14001);
    }
    if (managedConnectionFactoryClassName.equals("")) {
      throw new JeusException(14002, exportName);
    }
    if (connectionIntClassName.equals("")) {
      throw new JeusException(14003, exportName);
    }
    // Each property is validated in list order, before the pool values are checked.
    Enumeration e = properties.elements();
    while (e.hasMoreElements())
      ((ConnectorProperty)e.nextElement()).validate();
    // The pool needs at least one connection. For example, with max 0 and export name "pool1",
    // code 14004 is raised with "pool1" and "0".
    if (max < 1) {
      throw new JeusException(14004, new String[] {exportName, Integer.toString(max)});
    }
    // Zero is accepted and only negative periods are rejected.
    if (resizingPeriod < 0) {
      throw new JeusException(14005, new String[] {exportName, Long.toString(resizingPeriod)});
    }
    // waitingTime is checked only while waiting is on. A negative waitingTime with waiting off
    // passes.
    if (waiting)
      if (waitingTime < 0) {
        throw new JeusException(14006, new String[] {exportName, Long.toString(waitingTime)});
      }
    // XA needs both credentials to be non-empty. Local and no-transaction connectors pass with
    // empty credentials.
    if (transactionSupport == XATransaction)
      if (userName.equals("") || password.equals("")) {
        throw new JeusException(14007, exportName);
      }
  }

  public boolean isFastDeploy() {
    return isFastDeploy;
  }

  public void setFastDeploy(boolean fastDeploy) {
    this.isFastDeploy = fastDeploy;
  }

  public String getExportName() {
    return exportName;
  }
  public void setExportName(String exportName) {
    this.exportName = exportName;
  }
  public String getManagedConnectionFactoryClassName() {
    return managedConnectionFactoryClassName;
  }
  public void setManagedConnectionFactoryClassName(String managedConnectionFactoryClassName) {
    this.managedConnectionFactoryClassName = managedConnectionFactoryClassName;
  }
  public String getConnectionIntClassName() {
    return connectionIntClassName;
  }
  public void setConnectionIntClassName(String connectionIntClassName){
    this.connectionIntClassName = connectionIntClassName;
  }
  public int getTransactionSupport() {
    return transactionSupport;
  }
  public void setTransactionSupport(int transactionSupport) {
    this.transactionSupport = transactionSupport;
  }
  public boolean isReauthenticationSupport() {
    return reauthenticationSupport;
  }
  public void setReauthenticationSupport(boolean reauthenticationSupport) {
    this.reauthenticationSupport = reauthenticationSupport;
  }
  public String getUserName() {
    return userName;
  }
  public void setUserName(String userName) {
    this.userName = userName;
  }
  public String getPassword() {
    return password;
  }
  /**
   * Stores the value that validate requires for XA connectors.
   */
  public void setPassWord(String password) {
    this.password = password;
  }
  public int getMax() {
    return max;
  }
  public void setMax(int max) {
    this.max = max;
  }
  public long getResizingPeriod() {
    return resizingPeriod;
  }
  public void setResizingPeriod(long resizingPeriod) {
    this.resizingPeriod = resizingPeriod;
  }
  public boolean getWaiting() {
    return waiting;
  }
  public void setWaiting(boolean waiting) {
    this.waiting = waiting;
  }
  public long getWaitingTime() {
    return waitingTime;
  }
  public void setWaitingTime(long waitingTime) {
    this.waitingTime = waitingTime;
  }
  public String getRarName() {
    return rarName;
  }
  public void setRarName(String rarName) {
    this.rarName = rarName;
  }

  public void setResourceAdapterClass(String name) {
      this.resourceAdapterClassName = name;
  }
  public String getResourceAdapterClass() {
      return resourceAdapterClassName;
  }

  /**
   * Renders as the export name followed by the factory class in parentheses, for example
   * "pool1(FactoryImpl)".
   */
  public String toString() {
	return new String(""+exportName+"("+managedConnectionFactoryClassName+")");
  }

  /**
   * Matching ignores case, so "xatransaction" gives 2. A null or unrecognized string leaves the
   * current level unchanged.
   */
  public void setTransactionSupport(String str) {
    if (str != null && str.equalsIgnoreCase("XATransaction")) {
      this.transactionSupport = XATransaction;
    }
    else if (str != null && str.equalsIgnoreCase("LocalTransaction")) {
      this.transactionSupport = LocalTransaction;
    }
    else if (str != null && str.equalsIgnoreCase("NoTransaction")){
      this.transactionSupport = NoTransaction;
    }
  }
}
