/*
 * Opens a client socket to a clustered peer and keeps retrying until the peer is established or
 * the running thread is interrupted. A caller claims the single run through checkExecutor; run
 * then names the thread after the peer and loops in doConnect. On exit, run restores the thread
 * name and clears the executing flag. Each attempt hands the socket to the inner Establisher,
 * which exchanges an establish message, then registers and starts a cluster entry with the owning
 * ServerChannel.
 */
package jeus.jms.server.comm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;

import javax.jms.JMSException;

import jeus.jms.common.comm.ChannelHandler;
import jeus.jms.common.comm.Negotiator;
import jeus.jms.common.message.MessageUtil;
import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.util.ISerialExecutable;
import jeus.jms.common.util.Timer;
import jeus.jms.server.JMSClusterEntry;
import jeus.jms.server.manager.ClusterManager;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import jeus.util.logging.JeusLogger;

class Connector implements ISerialExecutable {
  private ServerChannel server;
  private ClusteredPeer peer;
  private long interval;
  private String prevName;
  private Thread executor;
  private SynchronizedBoolean execute = new SynchronizedBoolean(false);
  private JeusLogger logger;

  public Connector(ServerChannel server, long interval, ClusteredPeer peer) {
    this.interval = interval;
    this.server = server;
    this.peer = peer;
    logger = peer.getLogger();
  }

  /**
   * Flips the flag from false to true atomically and returns true only for the caller that flipped
   * it; any later caller gets false until run clears the flag.
   */
  public boolean checkExecutor() {
    return execute.commit(false, true); 
  }

  public boolean isExecuting() {
    return execute.get();
  }
  
  public void setExecuting(boolean executing) {
    execute.set(executing);
  }

  public void run() {
    // Kept so that shutdown can interrupt this thread, which ends the doConnect loop.
    executor = Thread.currentThread();
    try {
      prevName = executor.getName();
      executor.setName("connector-" + peer.getPeerName());
      doConnect();
    } finally {
      executor.setName(prevName);
      // Cleared in finally, so checkExecutor can claim a new run even when doConnect throws.
      execute.set(false);
    }
  }
  
  public void shutdown() {
    executor.interrupt();
  }

  private void doConnect() {
    logger.debug(" ------ [Connector/doConnect] connect to " + peer.getAddress() + ":" + peer.getPort());
    
    Timer timer = new Timer(0L);
    Establisher connector;
    SocketAddress address;
    SocketChannel socket;

    while(!executor.isInterrupted() && !peer.isEstablished()) {
      try {
        address = new InetSocketAddress(peer.getAddress(), peer.getPort());
        socket = SocketChannel.open(address);
        // When peer.connected() returns false, the fresh socket is closed and the loop ends at
        // once, without calling connectFailed and without waiting on the timer.
        if (!peer.connected()) {
          socket.close();
          break;
        }
        
        connector = new Establisher(socket);
        connector.establish();
        peer.connectSuccess();
      } catch (Exception ioe) {
        peer.connectFailed();
      }

      timer.elapsWhile(interval);
    }
    
    logger.debug(" ------ [Connector/doConnect] " + this + " work finished");
  }

  public String toString() {
    return peer.toString();
  }

  private class Establisher extends Negotiator {
    private Establisher(SocketChannel socket) throws IOException {
      super(socket);
    }

    /**
     * Steps run in order: negotiate, mark the entry established, register it under the peer's
     * broker ID, then start it. On any failure the socket is closed and the exception rethrown, so
     * doConnect reports connectFailed.
     */
    public void establish() throws Exception {
      ChannelHandler entry = new JMSClusterEntry(server, socket, peer);
      try {
        negotiate();
        entry.channelEstablished();
        server.registerClusterChannel(peer.getBrokerID(), entry);
        entry.start();
      } catch (Exception ex) {
        closeSocket();
        throw ex;
      }
    }

    private void negotiate() throws IOException, JMSException {
      AdminMessage create = MessageUtil.createServerEstablishMessage(ClusterManager.LOCAL_BROKER_NAME);
      AdminMessage reply = writeAndRead(create);
      // operation id 16 marks a successful establish reply
      if (reply.getOperationID() != 16) {
        throw reply.getException();
      }
    }
  }
}
