/*
 * Opens and caches one client connection per remote session-server node, all over a single
 * endpoint that the static initializer creates and exports. getTransceiver looks up the node in a
 * shared table and, if it finds none, creates a transceiver and connects it under the table lock.
 * send writes a packet and blocks on a MsgSync until the reply arrives as bytes. A close, a bad
 * message or a failed connect calls stop, which destroys the stream and removes the node's entry,
 * so the next getTransceiver connects again. The static destroy stops every cached transceiver and
 * then unexports the endpoint.
 */
package jeus.sessionserver.central.network;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Hashtable;

import jeus.io.helper.JeusIOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.JeusSSLConfiguration;
import jeus.net.NoListenID;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.helper.MsgSync;
import jeus.net.impl.NodeInfo;
import jeus.sessionserver.central.Constants;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import java.util.concurrent.atomic.AtomicBoolean;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session1;

public class SessionTransceiver
    implements ConnectionListener {

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.session");
  /**
   * Built once when the class initializes and shared by every transceiver. It is unexported only
   * by the static destroy.
   */
  private static Endpoint endpoint;
  /**
   * Maps each NodeInfo to its transceiver. Lookups may run without the lock, while creation and
   * the bulk teardown synchronize on the table itself.
   */
  private static final Hashtable localServerTable = new Hashtable();
  private static int connectionRetries = Constants.CONNECTION_RETRY_COUNT;
  private static int defaultConnectionTimeout = 5 * 1000;
  private static int defaultReplyWaitTimeout = 20 * 1000;
  private static final Object[] connectPiggybackData = new Object[0];

  public static boolean isNonBlocking = Constants.SESSION_CLIENT_USE_NIO;

  public static boolean isSSL = Constants.SESSION_GLOBAL_USE_SSL;

  static {

    String prefix = "SessionTransceiver";

    // NoListenID means this endpoint only dials out. The factory returns the cached transceiver
    // for the node, so each transceiver is also the listener for its own socket. The SocketID is
    // cast to NodeInfo, so the factory assumes node ids of that type.
    endpoint =
        new Endpoint(prefix,
            isNonBlocking ? JeusIOComponentCreator.createNIOCreator("IO-"
                + prefix, Constants.WRITE_BUFFER_LIMIT_BYTE,
                Constants.WRITE_BUFFER_RESTART_BYTE)
                : JeusIOComponentCreator.createBlockingCreator("IO-" + prefix,
                0),
            // client
            new NoListenID(), new ContentHandlerCreator(),
            // Acceptor Factory
            new ConnectionListenerFactory() {
              public ConnectionListener createConnectionListener(
                  Socket sock, SocketID id) {
                try {
                  // The factory method cannot throw checked exceptions, so a connect failure is
                  // wrapped and rethrown as JeusRuntimeException.
                  return getConnectionListener((NodeInfo) id);
                } catch (Exception e) {
                  throw new JeusRuntimeException(e);
                }
              }
            }, isSSL ? JeusSSLConfiguration.sslContext : null);
    try {
      // A failed export throws out of the static initializer, so class initialization fails and
      // the class cannot be used.
      endpoint.export();
    } catch (IOException e) {
      throw new JeusRuntimeException(e);
    }
  }

  /**
   * Returns the transceiver for the given node, created with the default timeouts.
   */
  private static SessionTransceiver getConnectionListener(
      NodeInfo nodeId) throws IOException {
    // Transceivers created through the listener factory always get the default 5000 ms connect and
    // 20000 ms reply-wait timeouts.
    return getTransceiver(nodeId, defaultConnectionTimeout,
        defaultReplyWaitTimeout);
  }

  public static SessionTransceiver getTransceiver(NodeInfo nodeInfo, int connectionTimeout,
      int replyWaitTimeout) throws IOException {
      // This is an unlocked fast path. A hit returns the cached transceiver without contending for
      // the table lock.
      SessionTransceiver handler = (SessionTransceiver) localServerTable.get(nodeInfo);

    if (handler == null) {
      synchronized (localServerTable) {
    	  // The check is repeated under the lock so that two threads racing for the same node
    	  // create only one transceiver.
    	  handler = (SessionTransceiver) localServerTable.get(nodeInfo);

        if (handler == null) {
          handler = new SessionTransceiver(nodeInfo, connectionTimeout, replyWaitTimeout);
          // The transceiver is stored before start runs. If the connect fails, start calls stop,
          // which removes this entry again, and then rethrows to the caller.
          localServerTable.put(nodeInfo, handler);
          handler.start();
        }
      }
    }
    return handler;
  }

  public static void destroy() {
    synchronized (localServerTable) {
      // The values are copied first because each stop removes its own entry from the table. The
      // table's lock is reentrant, so those removes do not block.
      SessionTransceiver[] handlers =
      (SessionTransceiver[]) localServerTable.values().toArray(new SessionTransceiver[0]);
      for (int i = 0; i < handlers.length; i++) {
    	  SessionTransceiver handler = handlers[i];
        handler.stop();
      }
      localServerTable.clear();
    }
    endpoint.unexport();
  }

  /**
   * Stays false until start. compareAndSet in stop lets only one caller run the teardown.
   */
  private AtomicBoolean running = new AtomicBoolean();

  private SocketStream sockStream;

  NodeInfo nodeInfo;

  private int connectionTimeout = 5 * 1000;

  private int replyWaitTimeout = 20 * 1000;

  private SessionTransceiver(NodeInfo nodeInfo, int connectionTimeout,
      int replyWaitTimeout) {
    this.nodeInfo = nodeInfo;
    this.connectionTimeout = connectionTimeout;
    this.replyWaitTimeout = replyWaitTimeout;
  }

  private void start() throws IOException {
    running.set(true);
    if(logger.isLoggable(JeusMessage_Session1._2100_LEVEL)){
    	logger.log(JeusMessage_Session1._2100_LEVEL, JeusMessage_Session1._2100);
    }

    try {
      sockStream =
          endpoint.getSocketStream(nodeInfo, connectionRetries,
              connectPiggybackData, connectionTimeout, replyWaitTimeout);
      if(logger.isLoggable(JeusMessage_Session1._2101_LEVEL)){
    	  logger.log(JeusMessage_Session1._2101_LEVEL, JeusMessage_Session1._2101, nodeInfo);
      }
      
    } catch (IOException e) {
      if(logger.isLoggable(JeusMessage_Session1._2102_LEVEL)){
    	  logger.log(JeusMessage_Session1._2102_LEVEL, JeusMessage_Session1._2102, e);
      }
      
      stop();
      throw e;
    }
  }

  public void stop() {
    // Later calls return at once. Repeated stops from connectionClosed, receiveMessage and start
    // therefore do nothing.
    if (!running.compareAndSet(true, false)) {
      return;
    }

    if(logger.isLoggable(JeusMessage_Session1._2103_LEVEL)){
    	logger.log(JeusMessage_Session1._2103_LEVEL, JeusMessage_Session1._2103);
    }
    

    // The field is read once into a local, so the null check and the destroy act on the same
    // stream.
    SocketStream current = sockStream;
    if (current != null) {
      current.destroy();
      sockStream = null;
    }

    // Dropping the entry makes the next getTransceiver for this node build and connect a new
    // transceiver.
    localServerTable.remove(nodeInfo);

    if(logger.isLoggable(JeusMessage_Session1._2105_LEVEL)){
    	logger.log(JeusMessage_Session1._2105_LEVEL, JeusMessage_Session1._2105, nodeInfo);
    }
  }

  /**
   * This method sends an ssrequest packet
   * through the current socketstream instance.
   *
   * @param packet an ssrequest packet
   * @throws IOException not running or no open connection
   */
  public void sendAsync(Packet packet) throws IOException {
    if (!running.get()) {
      throw new IOException(ErrorMsgManager
          .getLocalizedString(JeusMessage_Session1._2111));
    }

    SocketStream currentSockStream =  this.getSocketStream();
    // A null stream means it was found closed. No reconnect happens here; the caller just gets
    // IOException.
    if( currentSockStream == null ) throw new IOException("<SessionTransceiver> try to reconnect.");

    packet.send(currentSockStream);
  }

  /**
   * This method sends an ssrequest packet through the current
   * socketstream instance.
   *
   * @param packet an ssrequest packet
   * @return packet response packet
   * @throws IOException broken connection
   */
  public Packet send(Packet packet, MsgSync hmoReply) throws IOException {
    if (!running.get()) {
      throw new IOException(ErrorMsgManager
          .getLocalizedString(JeusMessage_Session1._2111));
    }
    
    SocketStream currentSockStream =  this.getSocketStream();
    if( currentSockStream == null ) throw new IOException("<SessionTransceiver> try to reconnect.");

    packet.send(currentSockStream, hmoReply);
    // This blocks until a reply arrives. A byte[] reply is decoded into a new Packet, and any
    // other result, including null, becomes IOException.
    Object obj = hmoReply.waitReply();

    if (obj instanceof byte[]) {
      Packet recvPacket = new Packet();
      recvPacket.receive((byte[]) obj);
      return recvPacket;
    } else {
      throw new IOException(ErrorMsgManager
          .getLocalizedString(JeusMessage_Session1._2112));
    }
  }

  private SocketStream getSocketStream() {
    SocketStream current = sockStream;
    // A closed stream is destroyed and the field cleared, so later send and sendAsync calls see
    // null and fail fast.
    if( current != null && current.isClosed() ) {
      current.destroy();
      sockStream = null;
      current = null;
    }

    return current;
  }

  @Override
  public String toString() {
    // Because it goes through getSocketStream, this call also drops a stream it finds closed.
    SocketStream sockStream = getSocketStream();
    if( sockStream == null ) {
      return "SessionTransceiver(already closed or invalid)";
    } else {
      return "SessionTransceiver(" + sockStream.toString() + ")";
    }
  }

  public int getCurrentConnections() {
    // This counts every stream on the shared endpoint, across all nodes, not just this
    // transceiver's connection.
    SocketStream[] sockStreams = endpoint.getSocketStreams();
    if (sockStreams != null) {
      return sockStreams.length;
    }
    return 0;
  }

  //========================== ConnectionListener (start per socket stream) ==========================

  public void connectionConnected(SocketStream socketStream) throws SocketException {}

  public void connectionAccepted(SocketStream socketStream, int type, Object controlInfo) {}

  public void receiveMessage(Object obj, SocketStream socketStream, Object controlInfo) {
    // A message arriving after stop closes the stream instead of being processed.
    if (!running.get()) {
      if(logger.isLoggable(JeusMessage_Session1._2108_LEVEL)){
    	  logger.log(JeusMessage_Session1._2108_LEVEL, JeusMessage_Session1._2108, socketStream.getSocketID());
      }
      
      socketStream.destroy();
      return;
    }

    // A null body or one that is not byte[] destroys the stream and stops this transceiver, which
    // removes its cache entry.
    if (obj == null || !(obj instanceof byte[]) || socketStream == null) {
    	
    	if(logger.isLoggable(JeusMessage_Session1._2107_LEVEL)){
      	  logger.log(JeusMessage_Session1._2107_LEVEL, JeusMessage_Session1._2107,  socketStream == null ? "null" : socketStream.getSocketID().toString());
        }
      
      /*
         * Close the socketStream immediately when received message body is invalid.
         */
      if (socketStream != null) {
        socketStream.destroy();
      }
      stop();
    } else {
      Packet packet = new Packet();
      try {
        // A body that fails to decode as a Packet also closes the stream and stops the
        // transceiver.
        packet.receive((byte[]) obj);
      } catch (IOException e) {
    	  if(logger.isLoggable(JeusMessage_Session1._2107_LEVEL)){
        	  logger.log(JeusMessage_Session1._2107_LEVEL, JeusMessage_Session1._2107,  socketStream.getSocketID());
          }

        socketStream.destroy();
        stop();
      }
    }
  }

  public void runDelegatedTask(Runnable runnable, boolean controlPacket, boolean replyPacket, Object piggyback) {
    // Every task, control or not, runs directly on the calling network thread.
    runnable.run();
  }

  public void connectionClosed(Exception e, SocketStream socketStream) {
	  
	  if(logger.isLoggable(JeusMessage_Session1._2106_LEVEL)){
		  if (e != null) {
			  logger.log(JeusMessage_Session1._2106_LEVEL, JeusMessage_Session1._2106, socketStream, e);
		  } else {
			  logger.log(JeusMessage_Session1._2106_LEVEL, JeusMessage_Session1._2106, socketStream);
		  }
	  }
    
    // Any close, with or without an exception, stops this transceiver, so the next getTransceiver
    // for the node reconnects.
    stop();
  }

  public Object getPiggybackData(int msgType, SocketStream socketStream,
      Object controlInfo) {
    // The control info is passed through unchanged as the piggyback data.
    return controlInfo;
  }
}
