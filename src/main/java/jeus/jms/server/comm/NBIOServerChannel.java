/*
 * Adds non-blocking reading to a listening service. Each remote client and cluster entry
 * registered here is also placed on this service's read selector, and is removed from it when
 * unregistered, failed or cancelled. start runs the acceptor and then the read selector on the
 * serial executor. shutdown stops the selector and the acceptor before the shared teardown.
 */
package jeus.jms.server.comm;

import jeus.jms.common.comm.ChannelHandler;
import jeus.jms.common.comm.ChannelSelector;
import jeus.jms.server.mbean.JMSResource;
import jeus.xml.binding.jeusDD.ServiceConfig;

public class NBIOServerChannel extends JMSServerChannel {
  private ChannelSelector readSelector;

  public NBIOServerChannel(JMSResource resource, ServiceConfig config) 
    throws Exception {
    super(resource, config);
    readSelector = new ChannelSelector("reader." + config.getName());
  }

  public boolean registerRemoteClientChannel(ChannelHandler entry) {
    logger.debug(" ---- [NBIOServerChannel/registerRemoteClientChannel] " + entry);
    // 1 is the read interest op
    readSelector.addSelectableChannel(entry, 1);
    return super.registerRemoteClientChannel(entry);
  }

  public boolean unregisterRemoteClientChannel(ChannelHandler entry) {
    logger.debug(" ---- [NBIOServerChannel/unregisterRemoteClientChannel] " + entry);
    readSelector.cancelSelectableChannelImmediately(entry);
    return super.unregisterRemoteClientChannel(entry);
  }

  public void failedClientChannel(ChannelHandler entry) {
    logger.debug(" ---- [NBIOServerChannel/failedClientChannel] " + entry);
    // The entry is removed from reading at once, before the base class shuts it down now or after
    // the keep-alive delay.
    readSelector.cancelSelectableChannelImmediately(entry);
    super.failedClientChannel(entry);
  }

  public void cancelClientChannel(ChannelHandler entry) {
    logger.debug(" ---- [NBIOServerChannel/cancelClientChannel] " + entry);
    readSelector.cancelSelectableChannelImmediately(entry);
  }

  public boolean registerClusterChannel(short brokerID, ChannelHandler entry) {
    logger.debug(" ---- [NBIOServerChannel/registerClusterChannel] " + entry);
    readSelector.addSelectableChannel(entry, 1);
    return super.registerClusterChannel(brokerID, entry);
  }

  public boolean unregisterClusterChannel(short brokerID, 
    ChannelHandler entry) {
    logger.debug(" ---- [NBIOServerChannel/unregisterClusterChannel] " + entry);
    readSelector.cancelSelectableChannelImmediately(entry);
    return super.unregisterClusterChannel(brokerID, entry);
  }

  public void failedClusterChannel(ChannelHandler entry) {
    logger.debug(" ---- [NBIOServerChannel/failedClusterChannel] " + entry);
    readSelector.cancelSelectableChannelImmediately(entry);
    super.failedClusterChannel(entry);
  }

  public ServerSocketReader createReader(ChannelHandler handler) {
    logger.debug(" ---- [NBIOServerChannel/createReader] ");
    // Readers and writers made here are the non-blocking variants, built around the given handler.
    return new NBIOServerSocketReader(handler);
  }

  public ServerSocketWriter createWriter(ChannelHandler handler) {
    logger.debug(" ---- [NBIOServerChannel/createWriter] ");
    return new NBIOServerSocketWriter(handler);
  }

  public void start() {
    logger.debug(" ---- [NBIOServerChannel/start] " + serverName);
    startAcceptor();
    startSelector();
  }

  private void startSelector() {
    executor.executeForced(readSelector);
  }

  public void shutdown() {
    // Only the first call passes this guard, which also stops the re-entry when broker.shutdown
    // calls back into this channel.
    if (!shutdown.commit(false, true)) {
      return;
    }

    // The selector and acceptor stop before the base teardown destroys the MBean.
    readSelector.shutdown();
    acceptor.shutdown();
    super.shutdown();
  }
}
