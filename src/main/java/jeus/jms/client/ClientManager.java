/*
 * Keeps a process-wide registry of client thread pools keyed by a reference string, and on the
 * first pool request starts one callback listener on a free local port. The listener thread reads
 * one command byte per connection and answers RESUME with RESUME_ACK or NOTHING, depending on
 * autoReconnect; getLocalIPAddress and getPort report where it listens. sendCheckMessageTo is the
 * outgoing counterpart: one byte sent and one byte expected back over a fresh socket. destroy
 * closes every pool and resets the consumer ID counter, but the listener keeps running.
 */
package jeus.jms.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import jeus.jms.common.util.ThreadPool;
import jeus.util.JeusProperties;

/**
 * This class is to manage client.
 *
 */

public class ClientManager implements Runnable {
  /**
   * Command codes travel as single bytes on raw sockets; run only reads RESUME and writes
   * RESUME_ACK or NOTHING, while sendCheckMessageTo lets callers pick the code to send and the one
   * to expect.
   */
  public final static byte RESUME                        = 1;

  public final static byte RESUME_ACK                    = 2;

  public final static byte CLIENT_CONNECTION             = 5;

  public final static byte CLIENT_CONNECTION_ACK        = 6;

  public final static byte SERVER_CONNECTION             = 7;

  public final static byte SERVER_CONNECTION_ACK        = 8;

  public final static byte PING                          = 9;

  public final static byte PING_ACK                      = 10;

  public final static byte NOTHING                      = 11;

  public final static byte PrimaryBackup_CONNECTION   = 12;

  public final static byte PrimaryBackup_CONNECTION_ACK = 13;

  public final static byte BackupServer                 = 14;

  public final static byte PrimaryServer                = 15;

  public final static byte CLIENT_RECONNECTION           = 16;

  public final static String ERRORCODE_CONNECITON_RECOVERY_STARTED
      = "ERRORCODE_CONNECITON_RECOVERY_STARTED";
  public final static String ERRORCODE_CONNECITON_RECOVERY_SUCCEEDED
      = "ERRORCODE_CONNECITON_RECOVERY_SUCCEEDED";
  public final static String ERRORCODE_CONNECITON_RECOVERY_NOT_GUARANTEED
      = "ERRORCODE_CONNECITON_RECOVERY_NOT_GUARANTEED";
  public final static String ERRORCODE_DISCONNECTED_COMPLETELY
      = "ERRORCODE_DISCONNECTED_COMPLETELY";
  public final static String ERRORCODE_TIMEOUT
      = "ERRORCODE_TIMEOUT";

  /**
   * Milliseconds, 120000 by default; outgoing check sockets and accepted callback sockets get it
   * as SO_TIMEOUT only when it is positive, so 0 or less leaves reads without a timeout.
   */
  public static final int connectionReadTimeout =
    ThreadPool.getIntParamValue("jeus.jms.client.failover.readTimeout", 120*1000);
  public final static int defaultMaxCount = ThreadPool.getIntParamValue
    ("jeus.jms.client.threadpool.max", 10);

  private static boolean allowIncrease = ThreadPool.getBooleanParamValue
    ("jeus.jms.client.threadpool.allowIncrease", true);
  private static boolean prepareInitial = ThreadPool.getBooleanParamValue
    ("jeus.jms.client.threadpool.prepareInitial", false);
  protected static boolean autoReconnect = ThreadPool.getBooleanParamValue
      ("jeus.jms.client.autoReconnect", true);

  private final static long idleTime_forNotInitial = ThreadPool.getLongParamValue
    ("jeus.jms.client.threadpool.IdleTime_forNotInitial", (3*60*1000L));
  private final static long idleTime_forInitial = ThreadPool.getLongParamValue
    ("jeus.jms.client.threadpool.IdleTime_forInitial", 0L);

  /**
   * Maps reference strings to pools; each of the four static synchronized methods that touch it
   * holds the class lock, so creating, replacing and closing pools never overlap.
   */
  private static HashMap threadPoolMap = new HashMap();
  /**
   * Created by the first getThreadPool call and never cleared, so the listener outlives destroy.
   */
  private static ClientManager clientManager;

  private static int LocalConsumerID = 0;

/**
 *
 * Call destroy method to really shutdown threadpool.
 *
 */

  public static synchronized void destroy() {
    LocalConsumerID = 0;
    Collection _values = threadPoolMap.values();
    ThreadPool threadPool;
    Iterator iterator = _values.iterator();
    while (iterator.hasNext()) {
      threadPool = (ThreadPool) iterator.next();
      if (threadPool != null) {
        try {
          threadPool.close();
        }
        catch (Exception ex) {
        }
      }
    }
    threadPoolMap = new HashMap();
    JMSServerEntry.destroy();
  }

  /**
   * Replaces a reference's pool with a new one of the same maximum size and closes the old one. If
   * none was registered or reading its size fails, _max stays 0 and the finally block uses
   * defaultMaxCount: an old maximum of 20 gives 20, a missing pool gives 10 by default.
   */
  public static synchronized ThreadPool getNewThreadPool(String reference) {
    int _max = 0;
    try {
      ThreadPool pool = (ThreadPool) threadPoolMap.remove(reference);
      _max = pool.maximum_size;
      if (pool != null)
        pool.close();
    }
    catch (Throwable e) {
    }
    finally {
      if (_max == 0) {
        _max = defaultMaxCount;
      }
    }
    return getThreadPool(reference, _max);
  }

  public static synchronized void remove(String reference) {
    try {
      ThreadPool pool = (ThreadPool) threadPoolMap.remove(reference);
      if (pool != null) {
        pool.close();
      }
    }
    catch (Throwable e) {
    }
  }

  /**
   * An existing pool is returned as is and maxThread is ignored. The first call also creates the
   * listener singleton, whether or not a pool exists.
   */
  public static synchronized ThreadPool getThreadPool(String reference, int maxThread) {
    ThreadPool pool = (ThreadPool) threadPoolMap.get(reference);

    if (clientManager == null) {
      clientManager = new ClientManager();
    }
    if (pool != null) {
      return pool;
    }

    // Passes half of maxThread rounded down next to maxThread itself, e.g. 10 gives 5 and 1 gives
    // 0.
    pool = new ThreadPool("ClientManager", maxThread / 2, maxThread, true,
                          allowIncrease, false, 2, prepareInitial, idleTime_forNotInitial,
                          idleTime_forInitial, null);
    threadPoolMap.put(reference, pool);
    return pool;
  }

  /**
   * Returns true only if the byte read back equals readByte. A refused connection, a read timeout
   * or any other IOException returns false; a peer that closes without replying makes read return
   * -1, which fails unless readByte is -1.
   */
  public static boolean sendCheckMessageTo(String ipAddress, int port, byte writeByte, byte readByte) {
    int response = -1;
    OutputStream os = null;
    InputStream is = null;
    Socket socket = null;

    try {
      socket = new Socket(ipAddress, port);
      try {
        if (connectionReadTimeout > 0) {
          socket.setSoTimeout(connectionReadTimeout);
        }
      }
      catch (Exception e) {
      }
      os = socket.getOutputStream();
      is = socket.getInputStream();
      os.write(writeByte);
      os.flush();
      response = is.read();
    }
    catch (IOException ex) {
      return false;
    }
    finally {
      try {
        if (socket != null) {
          socket.shutdownInput();
          socket.shutdownOutput();
        }
      }
      catch (IOException e) {
      }
      try {
        if (os != null) {
          os.close();
        }
        if (is != null) {
          is.close();
        }
        if (socket != null) {
          socket.close();
        }
      }
      catch (IOException e) {
      }
    }
    if (response == readByte) {
      return true;
    }
    return false;
  }

  private static byte[] MutexConsumerID = new byte[0];
  ServerSocket callBackSocket;
  String localIpAddress;
  int port;

  /**
   * Port 0 lets the OS choose a free port, and the daemon thread does not keep the JVM alive. If
   * anything throws, the fields keep their defaults (null address, port 0) and no listener runs.
   */
  private ClientManager() {
    try {
      callBackSocket = new ServerSocket(0);
      localIpAddress = JeusProperties.LOCAL_HOSTADDRESS;
      port = callBackSocket.getLocalPort();
      Thread td = new Thread(this, "ClientSideCallBack");
      td.setDaemon(true);
      td.start();
    }
    catch (Exception ex) {
    }
  }

  /**
   * Post-increment under the lock: callers get 0, 1, 2 and so on, each value once until destroy
   * sets the counter back to 0.
   */
  public static int getNextLocalConsumerID() {
    synchronized (MutexConsumerID) {
      int i = LocalConsumerID++;
      return i;
    }
  }

  public static String getLocalIPAddress() {
    if (clientManager == null) {
      return null;
    }
    return clientManager.localIpAddress;
  }

  public static int getPort() {
    if (clientManager == null) {
      return -1;
    }
    return clientManager.port;
  }

  /**
   * Serves one connection at a time: read a command byte, reply only to RESUME, close, accept the
   * next. Any other byte, or -1 at end of stream, gets no reply, and each failure is printed
   * before the loop continues.
   */
  public void run() {
    while (true) {
      Socket socket = null;
      try {
        socket = callBackSocket.accept();
        if (connectionReadTimeout > 0) {
          socket.setSoTimeout(connectionReadTimeout);
        }
        socket.getInetAddress();
        OutputStream os = socket.getOutputStream();
        InputStream is = socket.getInputStream();
        int serverCommand = is.read();
        switch (serverCommand) {
        case RESUME:
          if (autoReconnect) {
            os.write(RESUME_ACK);
            os.flush();
          }
          else {
            os.write(NOTHING);
            os.flush();
          }
          break;
        default:
          break;
        }
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      catch (RuntimeException e) {
        e.printStackTrace();
      }
      catch (Error e) {
        e.printStackTrace();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      finally {
        if (socket != null) {
          try {
            socket.close();
          }
          catch (IOException e) {
          }
        }
      }
    }
  }
}
