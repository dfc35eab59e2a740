/*
 * Holds one configured JMS listening service: its name, MBean, serial executor, acceptor and
 * per-service client count, while subclasses supply the socket mode. Registration calls from
 * client and cluster entries are forwarded to the shared JMSServerManager singleton. The local
 * count moves only when the broker reports success, and checkAvailable compares that count against
 * the MBean's client limit. A failed client entry is shut down at once or after the keep-alive
 * time. shutdown tears down the broker, resets the count and destroys the MBean.
 */
package jeus.jms.server.comm;

import java.net.Socket;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.jms.InvalidDestinationException;
import javax.jms.ResourceAllocationException;
import javax.management.ObjectName;

import jeus.jms.common.JMSBrokerAddress;
import jeus.jms.common.MessageExchange;
import jeus.jms.common.comm.ChannelHandler;
import jeus.jms.common.logger.JMSLogger;
import jeus.jms.common.util.SerialExecutor;
import jeus.jms.server.JMSClientEntryLocal;
import jeus.jms.server.manager.Scheduler;
import jeus.jms.server.manager.ThreadPoolManager;
import jeus.jms.server.mbean.JMSResource;
import jeus.jms.server.mbean.JMSServerResource;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedInt;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.ServiceConfig;

public abstract class JMSServerChannel implements ServerChannel {
  private final JMSServerManager broker;
  private final ServiceConfig config;
  private final JMSResource parent;
  /**
   * Counts only the clients registered through this service; the broker keeps its own total across
   * all services.
   */
  private final SynchronizedInt clients;

  protected SynchronizedBoolean shutdown;
  protected JMSServerResource resource;
  protected String serverName;
  protected SerialExecutor executor;
  protected Acceptor acceptor;
  protected JeusLogger logger, accessLog;
  
  private static volatile int _instanceIDS = 0;
  /**
   * Taken from a static counter at construction and used to tag this instance's logger.
   */
  private int _instanceID = (_instanceIDS++);

  JMSServerChannel(JMSResource parent, ServiceConfig config)
    throws Exception {
    this.parent = parent;
    this.config = config;
    broker = JMSServerManager.getBroker();
    clients = new SynchronizedInt(0);
    logger = JMSLogger.getLogger(ServerChannel.class, this._instanceID);
    // initialize needs config and parent already assigned, because the service name and the MBean
    // are built from them.
    initialize();
  }

  private void initialize() throws Exception {
    // For example, a service named svc on address host and port 9741 becomes
    // JMSService-svc[host.9741].
    serverName = "JMSService" + "-" + config.getName() + "[" + 
      config.getServerAddress() + "." + config.getPort() + "]";
    resource = JMSServerResource.createMBean(serverName, parent, this, config);
    executor = new SerialExecutor(ThreadPoolManager.getThreadPool());
    accessLog = parent.getAccessLogger();
    acceptor = new Acceptor(this);
    shutdown = new SynchronizedBoolean(false);
    JMSClientEntryLocal.setServerChannel(this);
    logger.debug(" -- [JMSServerChannel/initialize] initialized service " + serverName);
  }
  
  public void recoverServerChannel() {
    // first attempt after 10 seconds, then every 30 seconds
    Scheduler.scheduleTask(new ScheduledRecover(), 10000L, 30000L);
  }

  protected void startAcceptor() {
    // Hands the acceptor to the serial executor; the scheduled recovery reuses this same call.
    executor.executeForced(acceptor);
  }

  public void prepareShutdown() {
  }

  public void shutdown() {
    // broker.shutdown calls shutdown on every server channel it holds, this one included;
    // NBIOServerChannel stops that re-entry with its shutdown flag.
    broker.shutdown();
    clients.set(0);
    try {
      // A throwaway connection to the service port on localhost; any error from it is ignored, so
      // the MBean is still destroyed.
      Socket dummy = new Socket("localhost", config.getPort());
      dummy.close();
    } catch (Throwable t) {
    }
    resource.destroyMBean();
  }

  public void shutdownAll() {
    shutdown();
  }

  public void failedClientChannel(ChannelHandler entry) {
    // With a keep-alive of 5, a scheduled EntryShutdown closes the entry 5000 later, the same unit
    // as the 10000 used for the 10-second recovery delay. A value of zero or less shuts the entry
    // down immediately.
    if (resource.getKeepAliveTime() > 0) {
      TimerTask task = new EntryShutdown(entry);
      Scheduler.scheduleTask(task, resource.getKeepAliveTime() * 1000);
    } else {
      entry.shutdownAll();
    }
  }

  public void failedClusterChannel(ChannelHandler entry) {
  }

  /**
   * The access log entry is written before registration is tried, whether or not it succeeds. Only
   * a successful broker registration raises this service's count, so a rejected registration does
   * not use up the client limit.
   */
  public boolean registerClientChannel(MessageExchange client) {
    if (accessLog.isLoggable(Level.SEVERE)) {
      accessLog.directLog("local client " + client + " is registered to " + this);
    }
    if (broker.registerClientChannel(client)) {
      clients.increment();
      return true;
    }
    return false;
  }

  /**
   * Mirrors registration: the count drops only when the broker actually removed the client.
   */
  public boolean unregisterClientChannel(MessageExchange client) {
    if (accessLog.isLoggable(Level.SEVERE)) {
      accessLog.directLog("local client " + client + " is unregistered from " + this);
    }
    if (broker.unregisterClientChannel(client)) {
      clients.decrement();
      return true;
    }
    return false;
  }

  public boolean registerRemoteClientChannel(ChannelHandler client) {
    if (accessLog.isLoggable(Level.SEVERE)) {
      accessLog.directLog("remote client " + client + " from " +
        client.getAddress() + " is registered to " + this);
    }
    if (broker.registerRemoteClientChannel(client)) {
      clients.increment();
      return true;
    }
    return false;
  }

  public boolean unregisterRemoteClientChannel(ChannelHandler client) {
    if (accessLog.isLoggable(Level.SEVERE)) {
      accessLog.directLog("remote client " + client + " from " +
        client.getAddress() + " is unregistered from " + this);
    }
    if (broker.unregisterRemoteClientChannel(client)) {
      clients.decrement();
      return true;
    }
    return false;
  }

  /**
   * Cluster channels go straight to the broker and never touch this service's client count, so
   * checkAvailable does not limit them.
   */
  public boolean registerClusterChannel(short brokerID, ChannelHandler client) {
    return broker.registerClusterChannel(brokerID, client);
  }

  public boolean unregisterClusterChannel(short brokerID, 
    ChannelHandler client) {
    return broker.unregisterClusterChannel(brokerID, client);
  }

  public ChannelHandler findClusterChannel(short brokerID) {
    return broker.findClusterChannel(brokerID);
  }
  
  public ChannelHandler getClusterChannel(short brokerID)
    throws InvalidDestinationException {
    return broker.getClusterChannel(brokerID);
  }

  public MessageExchange findClientChannel(long connectionID) {
    return broker.findClientChannel(connectionID);
  }

  public MessageExchange getClientChannel(long connectionID)
    throws InvalidDestinationException {
    return broker.getClientChannel(connectionID);
  }

  public ChannelHandler findRemoteClientChannel(long connectionID) {
    return broker.findRemoteClientChannel(connectionID);
  }

  public JMSServerResource getResource() {
    return resource;
  }

  public String getServerAddress() {
    return config.getServerAddress();
  }

  public int getServicePort() {
    return config.getPort();
  }
  
  public String getName() {
    return config.getName();
  }

  public int getConnectionTimeout() {
    return config.getConnectionTimeout();
  }
  
  public int getBacklogSize() {
    return config.getBacklogSize();
  }

  public boolean isSupportNBIO() {
    // Non-blocking I/O is reported whenever the service is not configured for blocking sockets.
    return !config.isBlockingSocket();
  }

  public boolean isSupportSSL() {
    // Always false at this level.
    return false;
  }

  public int getClientLimit() {
    return resource.getClientLimit();
  }

  public int getReadBufferSize() {
    return resource.getReadBufferSize();
  }

  public int getClientKeepaliveTimeout() {
    return resource.getKeepAliveTime();
  }

  public int getWriteBufferSize() {
    return resource.getWriteBufferSize();
  }
  
  public boolean isCheckSecurity() {
    return resource.isCheckSecurity();
  }

  public void checkAvailable() throws ResourceAllocationException {
    // The check uses '>='. With a limit of 100 it fails at a count of 100,
    // so the count stays at or below 100.
    if (clients.get() >= resource.getClientLimit()) {
      throw new ResourceAllocationException("unable to accept more client");
    }
  }

  public JMSBrokerAddress getBrokerAddress() {
    // A new address object is built on each call from the broker's ID and name plus this service's
    // own address and port.
    JMSBrokerAddress address = new JMSBrokerAddress(broker.getBrokerID(),
      broker.getBrokerName());
    address.setAddress(getServerAddress());
    address.setPort(getServicePort());
    return address;
  }
  
  public ObjectName getObjectName() {
    return resource.getObjectName();
  }

  public String toString() {
    return serverName;
  }

  /**
   * Scheduled by failedClientChannel; when it fires, it calls shutdownAll on the held entry, just
   * as the no-keep-alive path does at once.
   */
  final class EntryShutdown extends TimerTask {
    private ChannelHandler entry;

    public EntryShutdown(ChannelHandler entry) {
      this.entry = entry;
    }

    public void run() {
      entry.shutdownAll();
    }
    
    public String toString() {
      return "shutdown task for " + entry; 
    }
  }

  /**
   * Each firing resubmits the acceptor through startAcceptor.
   */
  final class ScheduledRecover extends TimerTask {
    public void run() {
      startAcceptor();
    }
  }
}
