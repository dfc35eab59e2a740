/*
 * Opens an outgoing connection to another naming-server node and performs a header handshake. If
 * the peer accepts, the stream is registered with ConnectionManager, a Receiver thread starts
 * reading from it, and a pool task replicates this server's direct bindings to the peer. That task
 * sends one REPLICATE message at a time and waits on sync until arriveMessage, called by the
 * Receiver when a RESPONSE arrives, sets arrived. init must run first so that dirService is set.
 */
package jeus.jndi.jns.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.UnknownHostException;

import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.JNSServerFailException;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.common.NamingServerException;
import jeus.jndi.jns.common.NodeInfo;
import jeus.jndi.jns.util.SocketStream;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusSocket;
import jeus.util.Logger;
import jeus.util.RMIDeserializer;
import jeus.util.RMISerializer;

public class Connector {
  /**
   * Sent as the first field of the handshake message in tryToConnect.
   */
  static int       MAGIC_NUMBER   = 970380;
  /**
   * Shared by every Connector because it is static, so init on any instance changes the buffer
   * size for all of them.
   */
  static int       bufferSize     = 65535;
  /**
   * Connect timeout in seconds; it is multiplied by 1000 before being passed to
   * JeusSocket.getConnection.
   */
  static int       connectTimeout = 10;
  /**
   * Number of stream-creation attempts allowed on one connection before the whole connect is
   * abandoned.
   */
  private final static int  CHECK_COUNT = 2;
  
  static DirService dirService = null;
  /**
   * sync and arrived let the replication task wait for the peer's reply; arriveMessage sets the
   * flag from the Receiver thread.
   */
  private Object sync = new Object();
  private boolean arrived = false;

  /** when using clusteredJNDI option, this set read() timeout.
   */ 
  private static int cReadTimeout = 30000;
  static {
    // Read once at class load, in milliseconds; a non-numeric value makes Integer.parseInt throw
    // during class initialisation.
    String timeout = System.getProperty("jeus.jndi.clustertimeout");
    if (timeout != null) cReadTimeout = Integer.parseInt(timeout);
  }

  public Connector() {
  }

  /**
   * @param bufferSize buffer size to use in network communication
   */
  public void init(int bufferSize) {
    this.bufferSize = bufferSize;
    // SendDirectBindingsHandler reads bindings through this shared reference.
    dirService = JNSServer.getDirService();
  }

  public void destroy() {
    dirService = null;
  }

  /**
   * Maintain connections with other JVM and receive messages from the server.
   * @param nodeInfo nodeInfo to add to a cluster
   * @param _tryCount number of trials if a connection fails
   */
  public void tryToConnect(NodeInfo nodeInfo, int _tryCount)
      throws JNSServerFailException, NamingServerException {
    // Any failure other than JNSServerFailException is logged and rethrown as
    // NamingServerException 7330, including an InterruptedException from the sleep.
    try {
      Logger.log(7327, nodeInfo.toString(), 1);

      
      // Each pass is one full attempt; with _tryCount 3 there are at most three attempts, with a
      // 3-second pause after each plain IOException, and a value of 0 or less skips the loop and
      // goes straight to the 7330 failure.
      for (int i = _tryCount; i > 0; i--) { 
        try {
          int retryCount = 0;  
          RMISerializer os = null;
          RMIDeserializer is = null;
          Socket socket = null;

          // Only stream creation is retried here; an IOException from the connect itself goes to
          // the outer catches.
          while (retryCount != CHECK_COUNT) {
            socket = JeusSocket.getConnection(nodeInfo.getHost(), nodeInfo.getPort(), connectTimeout*1000);
                  
            try {
              // Failure to set socket options is only logged and the connection proceeds.
              socket.setSoLinger(true, 65535);
              socket.setSoTimeout(cReadTimeout);
            } catch (Throwable t) {
              Logger.log("[JNSServer] fail to setSoTimeout()", 0);
            }

            try {
              os = new RMISerializer(new BufferedOutputStream(socket.getOutputStream(), bufferSize));
              is = new RMIDeserializer(new BufferedInputStream(socket.getInputStream(), bufferSize));
            } catch (Throwable t) {
              try { socket.close(); } catch (IOException ce) {}
              retryCount = retryCount + 1;
              Logger.log("[JNSServer] fail to read stream header. retry it", t, 0);
              // On the second stream failure this exception escapes both the per-attempt and the
              // outer catch, so no further attempts are made.
              if (retryCount == CHECK_COUNT) {
                Logger.log("[JNSServer] there is some problem in network [" + nodeInfo.getHost() + "]", 0);
                throw new JNSServerFailException("there is some problem in network [" + nodeInfo.getHost() + "]");
              }
              continue;
            }
            break;
          }

          SocketStream sockStream = new SocketStream(null, socket, is, os);

          Message res;
          // A timeout waiting for the reply surfaces as InterruptedIOException and ends the
          // connect with error 7063 instead of retrying.
          try {
            // send header
            MessageSender.sendMessage(os, new Message(MAGIC_NUMBER, 101, 0, ConnectionManager.getServerID(), null));

            // read header
            res = (Message)is.readObject();
          } catch (IOException ioe) {
            try { socket.close(); } catch (IOException ce) {}
            throw ioe;
          }
          // A CLOSE reply means the peer declines the connection, so the stream is closed and
          // nothing is registered.
          if ((res.getCode() == Message.CLOSE)) {
            sockStream.close();
            return;

          } else {
            // not aysnc : recover to block read
            socket.setSoTimeout(0);

            // register the new server connection in the ConnectionManager
            ConnectionManager.addServer(sockStream);

            // start a receiver thread for the new connection
            Thread t = new Receiver(sockStream, this);
            // Daemon, so the receiver does not keep the JVM alive.
            t.setDaemon(true);
            t.start();
  
            //to synchronize old informations
            JNSServer.getThreadPool().execute(new SendDirectBindingsHandler(sockStream));

            // The Receiver is started before replication so that RESPONSE messages for REPLICATE
            // requests can reach arriveMessage on this Connector.
            Logger.log(7328, nodeInfo.toString(), 1);
            return;
  
          }
        } catch (JNSServerFailException e) {
          throw e;
        } catch (UnknownHostException e) {
          // An unknown host cannot succeed on retry, so it fails at once.
          Logger.log(7062, nodeInfo.toString(), 0);
          throw new NamingServerException(ErrorMsgManager.getLocalizedString(7062, nodeInfo.toString()));
        } catch (InterruptedIOException e) {
          Logger.log(7063, nodeInfo.toString(), 0);
          throw new NamingServerException(ErrorMsgManager.getLocalizedString(7063, nodeInfo.toString()));
        } catch (IOException e) {
          // Other I/O errors are retried after a 3-second sleep.
          Logger.log(7329, nodeInfo.toString(), 0);

          // before try to connection waits 3 seconds
          Thread.currentThread().sleep(1 * 3000);
        }
      } // end of for

      // Reached only when every attempt ended in a retryable IOException.
      throw new NamingServerException(ErrorMsgManager.getLocalizedString(7330, nodeInfo.toString()));
    } catch (JNSServerFailException e) {
      throw e;
    } catch (Exception e) {
      Logger.log(7330, nodeInfo.toString(), 0);
      throw new NamingServerException(ErrorMsgManager.getLocalizedString(7330, nodeInfo.toString()));
    }
  }

  public void arriveMessage() {
    // notify wakes a replication task that is waiting for this reply.
    synchronized(sync) {
      arrived = true;
      sync.notify();
    }
  }

  /**
   * Runs on the thread pool so that tryToConnect returns without waiting for replication.
   */
  class SendDirectBindingsHandler implements Runnable {
    SocketStream sockStream = null;
    public SendDirectBindingsHandler(SocketStream _sockStream) {
      sockStream = _sockStream;
    }
    public void run() {
      String name = null;
      Object obj = null;
      Environment env = null;

      // One Environment is reused; fromInt overwrites its settings from each binding before
      // sending.
      env = new Environment();
      Logger.log(7325, 3);

      String[] directBindingNames = dirService.getDirectBindingNames();
      for (int i = 0; i < directBindingNames.length; i++) {
        name = directBindingNames[i];
        try {
          Environment bindEnv = dirService.lookupEnv(name);
          // Only bindings whose environment has the replicate flag are sent.
          if (bindEnv.getReplicate()) {
            obj = dirService.lookup(name);
            env.fromInt(bindEnv.toInt());
            // The copy is marked as not a direct binding.
            env.setDirectBind(false);

            Message replicateRequest = new Message(0, Message.REPLICATE, env, name, obj);
            Logger.log("[Connector] <send> REPLICATE(" + name + ")", 3);
            // The flag is cleared before sending, so a reply that arrives before the wait is still
            // seen and the wait is skipped.
            synchronized (sync) {
              arrived = false;
            }
            MessageSender.sendMessage(sockStream.getOutputStream(), replicateRequest);

            // Waits at most 5 seconds; if no reply comes, the loop moves on to the next binding
            // regardless.
            synchronized (sync) {
              if (!arrived)
                sync.wait(5000);
            }
          }
        } catch (Exception ex) {
          // A failure on one binding is logged and the remaining bindings are still sent.
          Logger.log("[Acceptor] fail to replicate with " + name, ex, 0);
        }
      }

      Logger.log(7326, 3);
    }
  }
}
