package jeus.sessionserver.central.network;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

import javax.management.InstanceAlreadyExistsException;

import jeus.io.helper.JeusIOComponentCreator;
import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.JeusSSLConfiguration;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.sessionserver.central.Constants;
import jeus.util.CommonExecutor;
import jeus.util.JeusPort;
import jeus.util.PooledExecutorFactory;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session1;

/**
 * Server side. It exports one endpoint, and each incoming connection gets its own listener. All
 * listeners share one ServiceHandler and one thread pool, which init() creates.
 */
public class SessionServerAcceptor
    implements ConnectionListenerFactory {
  /**
   * An instance of JeusLogger property domain of
   * which is <code>&quot;jeus.session&quot;</code>.
   */
  private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.session");
  private boolean running = true;
  private Hashtable serviceHandlers = new Hashtable();
  private int counter = 0;
  private Endpoint endpoint = null;

  /**
   * Piggybacked data used to trigger
   * <code>createConnectionListener()</code> during connect handshaking
   * by passing to <code>SocketStream</code> connect message type.
   */
  protected static final Object[] connectPiggybackData = new Object[0];
  NodeInfo nodeInfo = null;

  private static final String THREAD_NAME_PREFIX = "SessionManagerAcceptor";
  private int threadPoolMinSize = 2;
  private int threadPoolMaxSize = 5;
  private long threadPoolResizePeriod = 60 * 60 * 1000;

  // nio if true, else blocking io api used
  boolean isNonBlocking = true;

  private boolean isSSL = Constants.SESSION_GLOBAL_USE_SSL;
  /**
   * Each acceptor instance has its own pool. init() creates it, and destroy() shuts it down and
   * sets it to null.
   */
  private CommonExecutor pooledExecutor;

  private ServiceHandler serviceHandler = null;

  /**
   * creates a new SessionServerAcceptor
   *
   * @param minThreads min acceptor thread count
   * @param maxThreads max acceptor thread count
   * @param resizePeriod pool resize period
   * @param isNonBlocking nio used
   * @param connectionTimeout session connection timeout
   * @param replyWaitTimeout session replywait timeout
   */
  public SessionServerAcceptor(int minThreads, int maxThreads, long resizePeriod, boolean isNonBlocking, int connectionTimeout, int replyWaitTimeout) {
    threadPoolMinSize = minThreads;
    threadPoolMaxSize = maxThreads;
    threadPoolResizePeriod = resizePeriod;
    this.isNonBlocking = isNonBlocking;
  }

  /**
   * retrieves the table of active handlers
   *
   * @return handler hashtable instance
   */
  public Hashtable getHandlers() {
    return serviceHandlers;
  }

  /**
   * Init SessionServerAcceptor
   *
   * @param hostName hostname to export
   * @param port port to export
   * @param parent parent jmx managed object
   * @throws IOException ioexception
   * @throws InstanceAlreadyExistsException
   */
  public void init(String hostName, int port, J2EEManagedObject parent)
      throws IOException, InstanceAlreadyExistsException {
    if (serviceHandlers == null) {
      serviceHandlers = new Hashtable();
    }
    serviceHandler = new ServiceHandler(this);

    // The factory takes the max size before the min size.
    pooledExecutor = PooledExecutorFactory.createPooledExecutor(THREAD_NAME_PREFIX, threadPoolMaxSize, threadPoolMinSize, threadPoolResizePeriod);

    String prefix = THREAD_NAME_PREFIX;

    // SSL builds the NodeInfo from host and port only. Plain sockets also pass JeusPort.JeusBase
    // and the port as a string.
    if (isSSL) {
      nodeInfo = new NodeInfo(hostName, port);
    } else {
      nodeInfo = new NodeInfo(hostName, JeusPort.JeusBase, port, String.valueOf(port));
    }

    // NIO uses the write buffer limit and restart thresholds from Constants; blocking I/O passes
    // 0.
    endpoint =
        new Endpoint(prefix,
            isNonBlocking ? JeusIOComponentCreator.createNIOCreator("IO-"
                + prefix, Constants.WRITE_BUFFER_LIMIT_BYTE,
                Constants.WRITE_BUFFER_RESTART_BYTE)
                : JeusIOComponentCreator.createBlockingCreator("IO-" + prefix,
                0),
            // server
            nodeInfo, new ContentHandlerCreator(), this,
            isSSL ? JeusSSLConfiguration.sslContext : null);
    endpoint.export();

    // handle() drops messages until this is true.
    running = true;
  }

  /**
   * destroys the serviceHandlers
   */
  public void destroy() {
    // This is cleared first so that handle() drops messages that arrive during teardown.
    running = false;

    if (serviceHandlers != null) {
      serviceHandlers.clear();
      serviceHandlers = null;
    }
    if (endpoint != null) {
      nodeInfo = null;
      endpoint.unexport();
      endpoint = null;
    }
    if (serviceHandler != null) {
      serviceHandler.destroy();
      serviceHandler = null;
    }
    if (pooledExecutor != null) {
      pooledExecutor.shutdownNow(null);
      pooledExecutor = null;
    }
  }

  public void handle(Object obj, SocketStream socketStream) {
    if (!running) {
      return;
    }

    if (obj == null || !(obj instanceof byte[]) || socketStream == null) {
    	if (logger.isLoggable(JeusMessage_Session1._2081_LEVEL)) {
    	      logger.log(JeusMessage_Session1._2081_LEVEL, JeusMessage_Session1._2081, new Exception("failed to handle a message"));	
    	}
      
    } else {
      String key;
      synchronized (this) {
        counter++;

        // The counter wraps: after key ServiceHandler-65535, the next key is ServiceHandler-0. Keys
        // repeat every 65536 messages, and put() overwrites an entry whose key is still present.
        if(counter > 0xFFFF) {
          counter = 0;
        }

        key = "ServiceHandler-" + counter;
      }

      // The key is both the key and the value; removeHandler takes the entry out.
      serviceHandlers.put(key, key);

      serviceHandler.receivePacket((byte[]) obj, socketStream, key);
    }
  }

  /**
   * remove the handler by hashtable method
   *
   * @param key key to be removed
   */
  public void removeHandler(String key) {
    // serviceHandlers is null after destroy().
    if (serviceHandlers == null) {
      return;
    }
    
    serviceHandlers.remove(key);
  }

  /**
   * {@inheritDoc}
   */
  public ConnectionListener createConnectionListener(Socket sock, SocketID id) {
    // This needs init() to have run first, or the pool and handler passed here are null.
    return new SessionManagerAcceptorConnectionListener(this, pooledExecutor,
        serviceHandler);
  }
}
