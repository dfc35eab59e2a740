/*
 * Acts as the process-wide broker that owns every configured listening service and the shared
 * registry of client, remote-client and cluster channels. initialize must run first: it builds the
 * write selector, executor, remote-call manager, registry and counters, then creates one server
 * channel per service config, blocking or non-blocking as the config says. Service channels
 * forward their registrations here, where a total client count and its peak are kept. Writers join
 * a single write selector that is started on demand, and shutdown stops each service and empties
 * the lists.
 */
package jeus.jms.server.comm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Iterator;
import java.util.List;

import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;

import jeus.jms.common.JMSBrokerAddress;
import jeus.jms.common.MessageExchange;
import jeus.jms.common.comm.ChannelHandler;
import jeus.jms.common.comm.ChannelSelector;
import jeus.jms.common.comm.WriteChannelSelector;
import jeus.jms.common.util.LocalBroker;
import jeus.jms.common.util.RemoteCallManager;
import jeus.jms.common.util.SerialExecutor;
import jeus.jms.server.manager.ClusterManager;
import jeus.jms.server.manager.ThreadPoolManager;
import jeus.jms.server.mbean.JMSResource;
import jeus.util.ErrorMsgManager;
import jeus.util.LinkedHashMap;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedInt;
import jeus.util.message.JeusMessage_JMS;
import jeus.xml.binding.jeusDD.ServiceConfig;

public class JMSServerManager implements ChannelRegistable, LocalBroker {
  /**
   * Created eagerly when the class loads; its fields stay null until initialize(resource,
   * services) is called.
   */
  private static JMSServerManager broker = new JMSServerManager();
  
  private ChannelRegistry registry;
  private RemoteCallManager manager;
  private List configs;
  private LinkedHashMap channels;
  private JMSResource resource;
  private SynchronizedInt clients;
  private int maxClients;
  private ChannelSelector selector;
  private SerialExecutor executor;
  
  public static JMSServerManager getBroker() {
    return broker;
  }
  
  public SocketAddress getCurrentAddress() {
    // Reads the clustering address from ClusterManager on every call rather than keeping it.
    JMSBrokerAddress address = ClusterManager.getClusteringAddress();
    return new InetSocketAddress(address.getAddress(),
      address.getPort());
  }

  public short getBrokerID() {
    return ClusterManager.LOCAL_BROKER_ID;
  }

  public String getBrokerName() {
    return ClusterManager.LOCAL_BROKER_NAME;
  }

  public RemoteCallManager getRemoteCallManager() {
    return manager;
  }

  public SerialExecutor getSerialExecutor() {
    // Returns a new executor over the shared thread pool on each call, separate from the executor
    // field that runs the selector.
    return new SerialExecutor(ThreadPoolManager.getThreadPool());
  }

  public void initialize(JMSResource resource, List services) throws
    JMSException, IOException {
    this.resource = resource;
    // The given list is kept as is, not copied, and shutdown later clears it.
    configs = services;
    initialize();
  }

  private void initialize() throws JMSException, IOException {
    selector = new WriteChannelSelector("writer");
    executor = new SerialExecutor(ThreadPoolManager.getThreadPool());
    manager = new RemoteCallManager();
    registry = new ChannelRegistry();
    channels = new LinkedHashMap();
    clients = new SynchronizedInt(0);
    
    ServiceConfig config;
    for (Iterator it = configs.iterator(); it.hasNext();) {
      config = (ServiceConfig)it.next();
      initServerChannel(config);
    }
  }
  
  private void initServerChannel(ServiceConfig config) throws JMSException {
    try {
      ServerChannel server = createServerChannel(config);
      // Keyed by service name; start, shutdown and getFirstChannel walk these values.
      channels.put(config.getName(), server);
    } catch (Exception ex) {
      // Any exception from the channel constructor becomes a JMSException whose localized text
      // carries only the port.
      throw new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._4009, 
        new String[] { String.valueOf(config.getPort()) }));
    }
  }
  
  private ServerChannel createServerChannel(ServiceConfig config) throws Exception {
    // A config marked blocking gets BlockingServerChannel; every other config gets
    // NBIOServerChannel.
    if (config.isBlockingSocket()) {
      return new BlockingServerChannel(resource, config);
    }
    
    return new NBIOServerChannel(resource, config);
  }
  
  /**
   * Returns true only when called on the selector thread, where nothing is registered; every other
   * call queues the handler for write interest and returns false.
   */
  public boolean registerWriter(ChannelHandler handler) {
    // already running on the writer selector thread
    if (selector.isSelectorThread()) {
      return true;
    }
    
    // 4 is the write interest op
    if (selector.checkExecutor()) {
      selector.addSelectableChannelDirect(handler, 4);
      executor.executeForced(selector);
    } else {
      selector.addSelectableChannel(handler, 4);
    }
    
    return false;
  }
  
  public boolean unregisterWriter(ChannelHandler entry) {
    // Cancellation happens only on the selector thread; from any other thread this returns false
    // and leaves the registration in place.
    if (!selector.isSelectorThread()) {
      return false;
    }
    selector.cancelSelectableChannel(entry);
    return true;
  }

  public void start() throws IOException {
    ServerChannel server;
    for (Iterator it = channels.values().iterator(); it.hasNext();) {
      server = (ServerChannel)it.next();
      server.start();
    }
  }

  public boolean registerClientChannel(MessageExchange client) {
    if (registry.registerClientChannel(client)) {
      countClient();
      return true;
    }
    return false;
  }

  public boolean unregisterClientChannel(MessageExchange client) {
    if (registry.unregisterClientChannel(client)) {
      // Decrements never lower maxClients, which keeps the peak.
      clients.decrement();
      return true;
    }
      return false;
  }

  public boolean registerRemoteClientChannel(ChannelHandler client) {
    if (registry.registerRemoteClientChannel(client)) {
      countClient();
      return true;
    }
      return false;
  }

  public boolean unregisterRemoteClientChannel(ChannelHandler client) {
    if (registry.unregisterRemoteClientChannel(client)) {
      clients.decrement();
      return true;
    }
      return false;
  }

  public boolean registerClusterChannel(short brokerID, ChannelHandler client) {
    return registry.registerClusterChannel(brokerID, client);
  }

  public boolean unregisterClusterChannel(short brokerID, 
    ChannelHandler client) {
    return registry.unregisterClusterChannel(brokerID, client);
  }

  public ChannelHandler findClusterChannel(short brokerID) {
    return registry.findClusterChannel(brokerID);
  }

  public ChannelHandler getClusterChannel(short brokerID)
    throws InvalidDestinationException {
    return registry.getClusterChannel(brokerID);
  }

  public MessageExchange findClientChannel(long connectionID) {
    return registry.findClientChannel(connectionID);
  }

  public MessageExchange getClientChannel(long connectionID)
    throws InvalidDestinationException {
    return registry.getClientChannel(connectionID);
  }

  public ChannelHandler findRemoteClientChannel(long connectionID) {
    return registry.findRemoteClientChannel(connectionID);
  }

  public void shutdown() {
    // Returns at once when initialize never ran, since channels is still null then.
    if (channels == null) return;
    ServerChannel server;
    for (Iterator it = channels.values().iterator(); it.hasNext();) {
      server = (ServerChannel)it.next();
      server.shutdown();
    }
    // Clears the list the caller passed to initialize, as well as the channel map.
    configs.clear();
    channels.clear();
    resource = null;
  }
  
  public ServerChannel getServerChannel(String serviceName) throws JMSException {
    ServerChannel channel = (ServerChannel)channels.get(serviceName);
    
    if (channel == null) {
      throw new JMSException("invalid service name [" + serviceName + "]");
    }
    
    return channel;
  }
  
  public ServerChannel getFirstChannel() {
    return (ServerChannel)channels.getValue(0);
  }

  private synchronized void countClient() {
    // increment returns the new count, so with a peak of 3 and 3 clients connected, a fourth
    // registration gives max(3, 4) = 4.
    maxClients = Math.max(maxClients, clients.increment());
  }

  /** the most clients connected at once since the start */
  public synchronized int getMaxClients() {
    return maxClients;
  }

  public Object[] getClientChannels() {
    return registry.getClientChannels();
  }
}
