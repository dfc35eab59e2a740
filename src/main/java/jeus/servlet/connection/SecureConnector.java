package jeus.servlet.connection;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.HttpsThreadPoolManager;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.util.NotAllowedAddressException;
import jeus.servlet.util.SimpleTimer;
import jeus.servlet.util.StandardQueue;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;

/**
	이 클래스는 SSL을 연결 방법으로 사용하는 웹 커넥터이다.
*/
public class SecureConnector extends Connector {

	private volatile boolean running = true;
	private ServerSocket serverSocket;
	private StandardQueue connQueue;
	/**
	 * 오류 발생시 다시 accept연결을 시도할 때, 서버소켓 연결을 반복하는 시간 간격
	 */
	private int retryInterval = 1;
	private HttpsThreadPoolManager poolManager;

    private static final String fs = System.getProperty("file.separator");
	
    private KeyStore ks;
    private KeyManagerFactory kmf;
    private KeyStore ts;
    private TrustManagerFactory tmf;
    private SSLContext ctx;
    private SSLServerSocketFactory ssf;
	private SSLSocketFactory sf;
    private boolean initialized=false;

	public SecureConnector(ContextGroup contextGroup, ConnectionDescriptor descr) {
		super(contextGroup, descr);
		this.poolManager = new HttpsThreadPoolManager(contextGroup, descr);
	}

	/**
	 * 커넥터가 동작하는(HTTP접속을 처리하는) 데 필요한 모듈을 생성한다.
	 * 즉 리스너 스레드 풀과 관련된 자료구조를 만들고 스레드풀을 초기화한다.
	 */
	public void init() throws StartingException {

		// 허용된 서버 리스트에 와일드카드가 있는 경우에는 Access Control 기능을 False 로 바꾼다.
		// 왜냐하면 와일드카드가 있을 때 모든 IP를 허용하는 Listening을 뜻하기 때문이다.
		if (accessControl) {
			allowedServers.removeElement ("*.*.*.*");
			if (allowedServers.isEmpty ()) {
				accessControl = false;
			}
		}
		try {
			// Any failure in getting the queue or creating the pool is logged and rethrown with
			// its cause.
			connQueue = poolManager.getQueue();
			poolManager.createPool();
		} catch (Exception e) {
			String msg = ErrorMsgManager.getLocalizedString(2059, new String[] {String.valueOf(port)});
			logger.log(msg, e, 0);
			throw new StartingException(msg, e);
		}
	}

	/**
	 * 요청된 포트에 해당되는 소켓을 얻은 후, 스레드를 만들어 리스너를 가동한다.
	 */
	public void startConnector() throws StartingException {
		try {
			serverSocket = createServerSocket("SSL", port);
		} catch (Exception e) {
			String msg = ErrorMsgManager.getLocalizedString(2060, new String[] {String.valueOf(port)});
			logger.log(msg, e, 0);
			throw new StartingException(msg);
		}

		// The listener thread runs run() and is named "<listenerId>-acceptor".
		Thread listener = new Thread(this);
		listener.setName(new StringBuffer().append(listenerId).append("-acceptor").toString());
		listener.start();
		System.out.println(ErrorMsgManager.getLocalizedString(2061, new String[] {listenerType, String.valueOf(port)}));
	}

	/**
	 * 리스너 스레드는 이 메소드를 실행시키면서 대기큐에 포트로 들어오는 접속을 넣는다.
	 * 이 때 대기큐에는 소켓을 넣는다.
	 */
	public void run() {

		while (running) {
			// accept new socket connection and put them in the
			// socket queue
			Socket socket = null;
			try {
				socket = serverSocket.accept();
				// destroy clears running and then connects to wake accept, so that wake-up socket
				// is closed here, not queued.
				if (running) {
					// A successful accept resets the back-off to one second.
					retryInterval = 1;
					try {
					    // If TCP_NODELAY cannot be set, the socket is still queued.
					    socket.setTcpNoDelay(true);
					} catch (Exception se) {
					}
			
					connQueue.put(socket);
				} else {
					socket.close();
				}
			} catch (InterruptedIOException iioe) {
				// accept 가 중단된 경우에는 계속 대기한다.
			} catch (NotAllowedAddressException naae) {
			    // 다른 IP로 부터의 접속 요청을 로그에 남기고 수행계속.
			    logger.log(2062, new String[] {naae.getMessage()}, 2);
			} catch (Exception e) {
				// While running, any other accept failure closes and reopens the server socket.
				// The wait doubles each time, for example 1, 2, 4, 8 seconds over consecutive
				// failures.
				if (running) {
					if (serverSocket != null) {
						try {
							serverSocket.close();
						} catch (Exception ce) {
						}
					}

					logger.log(2057, e, 0);

					try {
					    Thread.sleep(retryInterval * 1000);
					} catch (Exception se) {
					}

					connQueue.deleteSockets(retryInterval);
					retryInterval *= 2;

					try {
						serverSocket = createServerSocket("SSL", port);
					} catch (Exception ce) {
						logger.log(2060, new String[] {String.valueOf(port)}, ce, 0);
						// If the socket cannot be reopened, the loop ends and the listener stops
						// for good.
						running = false;
					}
					
				} else {
					break;
				}	
			} 
		}

		logger.log(2063, new String[] {String.valueOf(port)}, 0);
	}

	/**
	 * 유닉스 제한사항(리스너 스레드가 블록킹되어 있을 때)을 우회하기 위해
	 * 접속을 만들어 내는 방법을 사용한다.
	 * 쓰레드 종료 방법.
	 */
	public void destroy(SimpleTimer timer) {

		// This must be cleared before the wake-up connection so that run exits once accept
		// returns.
		running = false;

		try {
			// The local connection unblocks accept. An IOException here is ignored and shutdown
			// continues.
			Socket s = new Socket("127.0.0.1", port);
			s.close();
		} catch (IOException ioe) {
			// can safely ignore.
		}
		try {
			if (serverSocket != null)
				serverSocket.close();
			poolManager.destroy();
			poolManager.waitWorkerDestroy(timer);
		} catch (IOException ioe) {
			// can safely ignore.
		}
	}

	/**
	 * 커넥터에 대한 스레드관련 정보를 제공한다.
	 *
	 * @return 커넥터 스레드 정보
	 */
	public int[] getThreadInfo() {
		// Index 0 holds the current thread count, 1 the waiting queue count, and 2 the maximum
		// thread count.
		int[] threadInfo = new int[3];
		threadInfo[0] = poolManager.getCurrentThreadNum();
		threadInfo[1] = poolManager.getWaitQueueCount();
		threadInfo[2] = poolManager.getMaxThreadNum();
		return threadInfo;
	}
	
	/**
	 * Loads the key store and trust store and builds the TLS factories. Default paths are
	 * JEUS_CONFIG_HOME/<node name>/sslkeystore and ssltruststore unless the system properties are
	 * set. Any failure surfaces as a RuntimeException carrying only the message.
	 */
	private void secureInit()
	{
		try {
	        String keyfile = contextGroup.getContainerManager().NODE_NAME;
	        String filename = System.getProperty("jeus.ssl.keystore");
			if(filename == null) filename = JeusProperties.JEUS_CONFIG_HOME + fs + keyfile + fs + "sslkeystore";
			logger.log("Using keyfile [" + filename + "]", 3);
			char passphrase[];
	        String keypass = System.getProperty("jeus.ssl.keypass");
			if(keypass == null)	{
				keypass = "jeuskeypass";
			}
			try {
				ks = KeyStore.getInstance("JKS");
				passphrase = keypass.toCharArray();
				FileInputStream fin = new FileInputStream(filename);
				try {
					ks.load(fin, passphrase);
					kmf = KeyManagerFactory.getInstance("SunX509");
					// The same passphrase opens the key store and its private keys.
					kmf.init(ks, passphrase);
				} finally {
					fin.close();
				}
			} catch (Throwable ex) {
				throw new RuntimeException(ex.getMessage());
			}

	        filename = System.getProperty("jeus.ssl.truststore");
			if(filename == null) filename = JeusProperties.JEUS_CONFIG_HOME + fs + keyfile + fs + "ssltruststore";
			logger.log("Using trustfile [" + filename + "]", 3);
	        String trustpass = System.getProperty("jeus.ssl.trustpass");
			if(trustpass == null) trustpass = "jeustrustpass";
			try {
				ts = KeyStore.getInstance("JKS");
				passphrase = trustpass.toCharArray();
				FileInputStream fin = new FileInputStream(filename);
				try {
					ts.load(fin, passphrase);
					tmf = TrustManagerFactory.getInstance("SunX509");
					// The trust store needs no key passphrase; only its certificates are used.
					tmf.init(ts);
				} finally {
					fin.close();
				}
			} catch (Throwable ex) {
				throw new RuntimeException(ex.getMessage());
			}
	
			try {
				ctx = SSLContext.getInstance("TLS");
				// A null SecureRandom makes JSSE use its default source.
				ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		        ssf = ctx.getServerSocketFactory();
				sf = ctx.getSocketFactory();
				// This is set only after both factories exist, so a failed attempt is retried on
				// the next createServerSocket call.
				initialized = true;
			} catch (Throwable ex) {
				throw new RuntimeException(ex.getMessage());
			}
		} catch (Throwable ex) {
			throw new RuntimeException(ex.getMessage());
		}
	}
	   
    public ServerSocket createServerSocket(String protocol, int port) throws IOException {
		if (initialized == false) secureInit();

		try {
	    	// "SSL" does not ask for client certificates and "SSLWithTC" requires them. Any other
	    	// protocol gets a plain ServerSocket without the backlog.
	    	if(protocol.equals("SSL")) {
				SSLServerSocket ss = (SSLServerSocket) ssf.createServerSocket(port, backlog);
				ss.setWantClientAuth(false);
				return ss;
			} else if(protocol.equals("SSLWithTC")) {
				SSLServerSocket ss = (SSLServerSocket) ssf.createServerSocket(port, backlog);
				ss.setNeedClientAuth(true);
				return ss;
		    } else {
	    		return new ServerSocket(port);
	    	}
		} catch (Throwable ex) {
			throw new RuntimeException(ex.getMessage());
		}
    }

	public ThreadPoolManager[] getThreadPoolManager() {
		return new ThreadPoolManager[] {poolManager};
	}
}
