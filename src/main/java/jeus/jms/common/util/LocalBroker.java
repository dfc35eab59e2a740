/*
 * Gives access to a broker's ID, name, remote call manager and serial executor.
 */
package jeus.jms.common.util;

public interface LocalBroker {

  public short getBrokerID();
  
  public String getBrokerName();
  
  public RemoteCallManager getRemoteCallManager();
  
  public SerialExecutor getSerialExecutor();
}
