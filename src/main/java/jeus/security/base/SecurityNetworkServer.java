/*
 * Opens the security network endpoint on the server's listen port and sends security messages over
 * its socket streams, through one process-wide instance. export() builds the endpoint, whose
 * listener factory gives each accepted connection its own ServerSecurityConnectionListener sharing
 * the system thread pool; the endpoint is kept in a static field read by every other method.
 * doSendMessage either broadcasts a posted message or makes a synchronous request on the first
 * socket stream, where sendRequest waits on that stream's listener for the reply and, after a
 * failure, tries once more on a fresh stream. The send methods dereference the endpoint directly,
 * so export() has to run first.
 */
package jeus.security.base;

import java.io.IOException;
import java.net.Socket;

import jeus.io.protocol.message.ContentHandlerCreator;
import jeus.net.ConnectionListener;
import jeus.net.ConnectionListenerFactory;
import jeus.net.Endpoint;
import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.net.impl.NodeInfo;
import jeus.security.impl.network.SecurityConnectionListener;
import jeus.security.impl.network.ServerSecurityConnectionListener;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.Constants;
import jeus.security.util.LoggerUtil;
import jeus.security.util.SecurityNetUtil;
import jeus.server.Server;
import jeus.server.work.ManagedThreadPool;
import jeus.server.work.ManagedThreadPoolFactory;
import jeus.util.ErrorMsgManager;
import jeus.util.HostInfo;
import jeus.util.WaitTimeoutException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.net.NetworkConstants;

/**
 * SecurityNetworkServer is the main class for security network facility in server.
 */
public class SecurityNetworkServer {

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.security");

	/**
	 * Null until export() assigns it; getRemoteEnvironments uses that null to tell whether this
	 * server's endpoint is running yet.
	 */
	private static Endpoint endpoint;

	/**
	 * Created eagerly during class initialization, which also runs the static block at the end of
	 * the class, so loading this class fails with no installed local environment.
	 */
	private static SecurityNetworkServer singletone = new SecurityNetworkServer();

	public static final String RETRY_ATTEMPTS_PROPERTY_KEY = "retries";

	/**
	 * Assigned in export() and read later through the enclosing instance each time the endpoint
	 * creates a connection listener.
	 */
	private ManagedThreadPool managedThreadPool;

	private SecurityNetworkServer() {
	}

	public void export() throws ServiceException {

		try {
			managedThreadPool = ManagedThreadPoolFactory.getSystemThreadPool();
			// Local host name, this server's listen port and the security ID identify the node the
			// endpoint is exported under.
			NodeInfo nodeInfo = new NodeInfo(NetworkConstants.LOCAL_HOSTNAME,
		        	Server.getInstance().getListenPort(), Constants.Security_ID, 0);
			
			endpoint = new Endpoint(Constants.Security_ID, nodeInfo, 
					new ContentHandlerCreator(), 
					new ConnectionListenerFactory() {
	            	// Called once per accepted socket; the socket and its ID are ignored, and the
	            	// new listener only receives the shared thread pool.
	            	public ConnectionListener createConnectionListener(Socket s, SocketID sockID) {
	                	return new ServerSecurityConnectionListener(SecurityNetworkServer.this.managedThreadPool);
	            }
	        });

			endpoint.export();

        } catch (Exception e) {
            // Any failure while building or exporting the endpoint is reported as one
            // ServiceException that keeps the original as its cause.
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._10), e);
        }
    }

    public static SecurityNetworkServer getNetworkService() {
        return singletone;
    }

    public static Endpoint getEndpoint() {
        return endpoint;
    }

    public static Environment [] getRemoteEnvironments() throws ServiceException, SecurityException {
        // Returns null when security is not installed, so callers must handle null as well as an
        // empty array.
        if (!SecurityInstaller.isSecurityInstalled())
            return null;
        // Until export() the environments are those of the installed network service, once created.
        if (endpoint == null) {
            java.util.List ns = Domain.SHARED_DOMAIN.getServices(jeus.security.spi.NetworkService.class);
            // Returns null when no NetworkService is registered in the shared domain or the first
            // one is not created yet.
            return ns.isEmpty() || !((Service) ns.get(0)).isCreated() ? null : jeus.security.spi.NetworkService.getRemoteEnvironments();
        }

        return getNetworkService().doGetRemoteEnvironments();
    }

    //get remote environment of running network service
    private Environment [] doGetRemoteEnvironments() {
    	// One environment per socket stream, in stream order; with no streams the result is an
    	// empty array.
    	SocketStream [] sockStreams = endpoint.getSocketStreams();

        Environment[] result = new Environment[sockStreams.length];
        for (int i=0; i<sockStreams.length; i++) {
        	SocketStream sockStream = sockStreams[i];
            // Each listener here comes from the factory in export(), which is what makes this cast
            // hold.
            result[i] = ((SecurityConnectionListener) sockStream.getListener()).getRemoteEnvironment();
        }

        return result;
    }

    final public Object doSendMessage(NetworkMessage message, boolean postingFlag,
            Environment env) throws ServiceException,
            SecurityException {

        if (message == null)
            throw new ServiceException(
                    ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._11));

        SocketStream [] streams = endpoint.getSocketStreams();

        // Without a connection a posted message is dropped and null returned; a client environment
        // calls connect() and fails if still unconnected, while a server environment continues
        // into the try block.
        if (streams.length == 0) {
            if (postingFlag) // ignore
                return null;
            if (SecurityInstaller.getEnvironment().client) {
                connect();
                streams = endpoint.getSocketStreams();
                if (streams.length == 0)
                    throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._12));
            }
        }

        try {
            if (env != null) {
                // sending to a specific environment is not supported
                return null;
            }
            // Broadcast type 1 is rewritten to 2 and sent with mode 0; the next check then matches
            // 2, so the same message goes out again with mode 1; type 2 is sent once, any other
            // type not at all.
            if (postingFlag) {
                if(message.getBroadcastType()==1) {
                    message.setBroadcastType(2);
                    endpoint.broadcast(0, null,
                                       SecurityNetUtil.convertToStream(message, true));
                }
                if(message.getBroadcastType()==2) {
                    endpoint.broadcast(1, null,
                                       SecurityNetUtil.convertToStream(message, true));
                }

                return null;
            }
            // Synchronous requests always go to the first stream only.
            return sendRequest(streams[0], message, postingFlag);
        } catch (ServiceException se) {
            // ServiceException and SecurityException pass through unchanged so only other
            // exceptions get wrapped with message _13.
            throw se;
        } catch (SecurityException sc) {
            throw sc;
        } catch (Exception e) {
            throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._13), e);
        }
    }

    private Object sendRequest(SocketStream sockStream, NetworkMessage message, boolean postingFlag) throws Exception {
        SecurityConnectionListener  connListener = ((SecurityConnectionListener) sockStream.getListener());
        sockStream.getHostName();
        Object objReply;

        // Locking the listener keeps each setWaitReply/write/getReply sequence on one connection
        // from interleaving with another thread's request.
        synchronized (connListener) {
            // The reply wait is armed before writing, so the listener already expects a reply when
            // one can come back.
            if (!postingFlag)
                connListener.setWaitReply();

            // Encoded once and reused unchanged if the request has to be resent on another stream.
            byte[] encodedMsg = SecurityNetUtil.convertToStream(message);;
            try {
                sockStream.write(encodedMsg);

                if (postingFlag)
                    // Return immediately
                    return null;

                objReply = connListener.getReply();
            } catch (Exception e) {
                // Only timeouts and I/O errors are logged, each at its own level; any other
                // exception skips logging but still goes through the reconnect and resend below.
                if (e instanceof WaitTimeoutException) {
                    if (LoggerUtil.logger.isLoggable(JeusMessage_Security._74_LEVEL) ) {
                        LoggerUtil.logger.log(JeusMessage_Security._74_LEVEL, JeusMessage_Security._74, e);
                    }
                } else if (e instanceof IOException) {
                    if (LoggerUtil.logger.isLoggable(JeusMessage_Security._75_LEVEL) ) {
                        LoggerUtil.logger.log(JeusMessage_Security._75_LEVEL, JeusMessage_Security._75, e);
                    }
                }

                // The failed stream is destroyed first, then the endpoint's streams are read again
                // to pick a replacement.
                sockStream.destroy();
                // new connection for synchronous operation
                SocketStream[] newSockStreams = endpoint.getSocketStreams();
                if (newSockStreams.length == 0) {
                	connect();
                	newSockStreams = endpoint.getSocketStreams();
                	if (newSockStreams.length == 0) {
                		// The original exception, not a new one, is rethrown when no replacement
                		// stream exists or the first one is closed.
                		throw e;
                	}
                }

                if( newSockStreams[0].isClosed() ) throw e;
                sockStream = newSockStreams[0];

                connListener = ((SecurityConnectionListener) sockStream.getListener());
                if (LoggerUtil.logger.isLoggable(JeusMessage_Security._76_LEVEL)) {
                    LoggerUtil.logger.log(JeusMessage_Security._76_LEVEL, JeusMessage_Security._76, new Object[] { sockStream.getHostName() });
                }

                // Exactly one resend, made under the new listener's lock while the old listener's
                // lock is still held.
                synchronized (connListener) {
                    try {
                        if (!postingFlag) connListener.setWaitReply();

                        sockStream.write(encodedMsg);

                        if (!postingFlag) {
                            objReply = connListener.getReply();
                        } else {
                            // postingFlag ==  true
                            return null;
                        }
                    } catch (Exception ee) {
                        if (ee instanceof WaitTimeoutException) {
                            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._74_LEVEL) ) {
                                LoggerUtil.logger.log(JeusMessage_Security._74_LEVEL, JeusMessage_Security._74, ee);
                            }
                        } else if (ee instanceof IOException) {
                            if (LoggerUtil.logger.isLoggable(JeusMessage_Security._75_LEVEL) ) {
                                LoggerUtil.logger.log(JeusMessage_Security._75_LEVEL, JeusMessage_Security._75, ee);
                            }
                        }
                        // A second failure destroys that stream as well and propagates; there is
                        // no third attempt.
                        sockStream.destroy();
                        throw ee;
                    }
                }
            }
        }

        // The listener can hand back an Exception as the reply; it is thrown to the caller instead
        // of being returned.
        if (objReply instanceof Exception)
            throw (Exception) objReply;
        return objReply;
    }

    // no-op
    protected void connect() {
    }

    final public Object doSendMessage(NetworkMessage message, String address)
            throws ServiceException,
            SecurityException {

        // Example: an address resolving to host "a" and port 9736 matches only an environment
        // whose first host name is "a" and first base security port is 9736; the first match in
        // stream order wins.
        HostInfo hostInfo = HostInfo.fromServerAddressToHostInfo(address);

        int port = hostInfo.getPort();
        Environment found = null;
        String host = hostInfo.getHostname();

        SocketStream [] streams = endpoint.getSocketStreams();
        for (int i=0; i<streams.length; i++) {
        	SocketStream stream = streams[i];
        	Environment env = ((SecurityConnectionListener) stream.getListener()).getRemoteEnvironment();
        
            if (env.hostNames[0].equals(host) &&
                    env.remoteBaseSecurityPorts[0] == port) {
                found = env;
                break;
            }
        }

        // No matching environment gives a ServiceException naming the address, the parsed host and
        // the port.
        if (found == null) {
            throw new ServiceException(
            		ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._14, new Object[] { address, host, String.valueOf(port) }));
        }

        // The found environment is passed as env, and the other overload returns null without
        // writing whenever env is non-null.
        return doSendMessage(message, false, found);
    }

    final public Class getType() {
        return SecurityNetworkServer.class;
    }

    /**
     * Two slots, filled once at class initialization: the global password in slot 0 and the local
     * environment in slot 1.
     */
    private static final Object[] connectPiggybackData = new Object[2];

    static {
        Environment localEnv = SecurityInstaller.getEnvironment();
        if (localEnv == null) {
        	throw new RuntimeException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._9));
        }

        connectPiggybackData[0] = SecurityInstaller.getGlobalPassword();
        connectPiggybackData[1] = localEnv;
    }
}
