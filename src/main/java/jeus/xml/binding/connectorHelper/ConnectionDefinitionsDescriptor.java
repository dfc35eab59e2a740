/*
 * Joins one connection definition from the standard connector descriptor with its runtime pool
 * settings and exposes them through read-only getters. When pool-management, disposable-connection
 * or wait-connection sections are missing, the constructor fills them with factory-built defaults,
 * so the pool and wait getters never meet a null section. Transaction support starts with the
 * adapter-wide value and is replaced by the pool's own value when it has one. The getters read
 * class names from the definition, sizing and waiting from the pool sections, and log settings
 * from the pool's log file.
 */
package jeus.xml.binding.connectorHelper;

import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.xml.binding.j2ee.AuthenticationMechanismType;
import jeus.xml.binding.j2ee.ConnectionDefinitionType;
import jeus.xml.binding.jeusDD.ConnectionPoolType;
import jeus.xml.binding.jeusDD.DisposableConnectionType;
import jeus.xml.binding.jeusDD.LogFileType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.PoolManagementType;
import jeus.xml.binding.jeusDD.WaitConnectionType;

public class ConnectionDefinitionsDescriptor {
  private ConnectionDefinitionType connectionDefinition;

  private ConnectionPoolType outboundType;

  private PoolManagementType poolType;

  private String txSupport;

  private boolean reauthenticate;

  private List mechanisms;

  private DisposableConnectionType disposableType;

  private WaitConnectionType waitType;

  /**
   * poolDesc must be non-null, because it is read right away. The mechanisms list is kept and read
   * later by getAuthenticationInfo.
   */
  public ConnectionDefinitionsDescriptor(ConnectionDefinitionType connectionDefinition, ConnectionPoolType poolDesc,
                                         String txSupport, boolean reauthenticate, List mechanisms) throws JAXBException {
    this.connectionDefinition = connectionDefinition;
    this.outboundType = poolDesc;
    this.txSupport = txSupport;
    this.reauthenticate = reauthenticate;
    this.mechanisms = mechanisms;

    // A pool-level transaction value replaces the adapter-wide txSupport passed in.
    String transaction = poolDesc.getTransactionSupport();
    if (transaction != null)
      this.txSupport = transaction;

    poolType = poolDesc.getPoolManagement();

    // The shared factory is used so that a pool with no management section still gets default min,
    // max and timeout values.
    if (poolType == null) {
      ObjectFactory objectFactory = ObjectFactoryHelper.getDDObjectFactory();
      poolType = objectFactory.createPoolManagementType();
      poolType.fillDefault();
    }

    // Read from poolType, which may be the default built above, so these sections get defaults
    // too.
    disposableType = poolType.getDisposableConnection();
    
    if (disposableType == null) {
      ObjectFactory objectFactory = ObjectFactoryHelper.getDDObjectFactory();
      disposableType = objectFactory.createDisposableConnectionType();
      disposableType.fillDefault();
    }

    waitType = poolType.getWaitConnection();
    if (waitType == null) {
      ObjectFactory objectFactory = ObjectFactoryHelper.getDDObjectFactory();
      waitType = objectFactory.createWaitConnectionType();
      waitType.fillDefault();
    }

    // A transaction value that is explicitly set on the pool gets the last word.
    if (poolDesc.isSetTransactionSupport())
      this.txSupport = poolDesc.getTransactionSupport();
  }

  public String getExportName() {
    return outboundType.getExportName();
  }

  public List getProperties() {
    return outboundType.getProperty();
  }

  public String getUserName() {
    return outboundType.getUser();
  }

  public String getPassword() {
    return outboundType.getPassword();
  }

  public String getConnectionIntClassName() {
    return connectionDefinition.getConnectionInterface().getValue();
  }

  public String getConnectionImpClassName() {
    return connectionDefinition.getConnectionImplClass().getValue();
  }

  public String getManagedconnectionfactoryClass() {
    return connectionDefinition.getManagedconnectionfactoryClass().getValue();
  }

  public int getMin() {
    return poolType.getMin();
  }

  public int getMax() {
    return poolType.getMax();
  }

  /**
   * The resizing period is taken from the pooled timeout setting.
   */
  public long getResizingPeriod() {
    return poolType.getPooledTimeout();
  }

  public boolean getWaiting() {
    return waitType.isWaitConnection();
  }

  public long getWaitingTime() {
    return waitType.getWaitTimeout();
  }

  public int getWaitTrial() {
    return waitType.getMaxWaitTrial();
  }

  public int getMaxWaiterCount() {
    return waitType.getMaxWaiterCount();
  }

  public boolean isAllowDisposableConnection() {
    return disposableType.isAllowDisposableConnection();
  }
  
  public int getMaxDisposableCount() {
    return disposableType.getMaxDisposableCount();
  }

  public boolean getUseWrapper() {
    return outboundType.isUseWrapper();
  }

  public boolean getSkipMatching() {
    return outboundType.isSkipConnectionMatching();
  }

  public long getDissociationTimeout() {
    return outboundType.getDissociationTimeout();
  }

  public long getInvalidationTimeout() {
    return outboundType.getInvalidationTimeout();
  }

  /**
   * Maps the text to a code: "NoTransaction" gives 0, "LocalTransaction" gives 1, "XATransaction"
   * gives 2, and any other text gives 3. For example, "XATransaction" fails the first two tests
   * and returns 2.
   */
  public int getTransactionSupport() {
    if (txSupport.equals("NoTransaction"))
      return 0;
    if (txSupport.equals("LocalTransaction"))
      return 1;
    if (txSupport.equals("XATransaction"))
      return 2;
    else
      return 3;
  }

  public boolean isReauthenticationSupport() {
    return reauthenticate;
  }

  public List getJarProperties() {
    return connectionDefinition.getConfigProperty();
  }

  /**
   * Maps each mechanism type to its credential interface. An empty list gives an empty map, and
   * when a type appears twice, the later credential interface replaces the earlier one.
   */
  public HashMap getAuthenticationInfo() {
    HashMap map = new HashMap();
    for (int i = 0; i < mechanisms.size(); i++) {
      AuthenticationMechanismType authenticationMechanismType = (AuthenticationMechanismType) mechanisms.get(i);
      map.put(authenticationMechanismType.getAuthenticationMechanismType().getValue(), authenticationMechanismType
          .getCredentialInterface().getValue());
    }

    return map;
  }

  public LogFileType getLogFile() {
    return outboundType.getLogFile();
  }

  /**
   * Returns null when there is no log file, unlike the two getters below, which need one.
   */
  public String getLoggerFileName() {
    if (outboundType.getLogFile() != null)
      return outboundType.getLogFile().getFileName();
    return null;
  }

  /**
   * Needs a log file to be configured, since getLogFile is dereferenced without a check.
   */
  public int getLoggerFileValidDay() {
    return outboundType.getLogFile().getValidDay();
  }

  public int getBufferSize() {
    return outboundType.getLogFile().getBufferSize();
  }
}
