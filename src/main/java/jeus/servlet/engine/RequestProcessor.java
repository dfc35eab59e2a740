/*
 * A worker Thread for a thread pool that serves requests for one context group, holding the
 * current request and response, its progress step, per-thread statistics, and the database
 * connections the request used. requestNums and threadProcTime count the current interval only.
 * Reading processing info through getThreadState folds them into the totals and resets them, while
 * checkBlockedThreadState reports the same sums without changing anything. Resource tracking is
 * paired: prepareDataSourceConnections must be matched by cleanupDataSourceConnections, and
 * setExecutionContext by unsetExecutionContext. Boolean flags make a second cleanup or pop do
 * nothing. Before a request runs, doWorkRelatedReload waits for any reload in progress, may start
 * one itself, and then counts the thread as executing in the context.
 */
package jeus.servlet.engine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.AccessController;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;

import javax.net.ssl.SSLSocket;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletResponse;

import jeus.server.enginecontainer.InvocationManager;
import jeus.servlet.common.ThreadStateInfo;
import jeus.servlet.connection.SSLSupport;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.loader.ContextLoader;
import jeus.servlet.loader.WebAppContextSwitch;
import jeus.servlet.property.WebProperties;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.servlet.util.NotAllowedAddressException;
import jeus.util.ErrorMsgManager;
import jeus.util.ExecutionContextStack;
import jeus.util.logging.AccessLogger;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer2;
import jeus.webservices.server.EjbEndpointRegistry;

import sun.security.action.GetBooleanAction;

public class RequestProcessor extends Thread {
    protected static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.servlet.engine");
    protected AccessLogger accessLogger;
    /**
     * True only when the context group supplied an access logger at construction.
     */
    protected boolean enableAccessLog;

    /**
     * Used only to format startTime in the text built by checkBlockedThreadState.
     */
    protected SimpleDateFormat df = new SimpleDateFormat( "yyyy.MM.dd HH:mm:ss" );

    protected ContextGroup contextGroup = null;
    protected ThreadPoolManager poolManager = null;

    protected HttpServletRequestImpl request = null;
    protected HttpServletResponseImpl response = null;

    /**
     * Cleared by terminate and by checkIdleTime once the idle time exceeds its interval.
     */
    protected boolean running = false;

    protected boolean securedCommunication;
    protected boolean enableAccessControl;
    protected Vector allowedServer;

    private boolean deleted = false; // do not raise a thread by this flag
    boolean active = false; // serve a request ??
    boolean blocked = false; // read a request from socket ??
    boolean reconnecting = false; // in re-connection ??
    protected long startTime = 0; // when servicing request started ?
    // if idle, the time when request service has been finished
    protected long endTime = 0;

    protected String threadId; // = threadPoolId-w001

    /**
     * Counts for the current interval: getThreadState adds them into the total fields and zeroes
     * them in the processing-info and all-info modes.
     */
    protected long requestNums = 0;
    protected long totalRequestNums = 0;
    protected long threadProcTime = 0;
    protected long totalThreadProcTime = 0;
    protected long totalAvgProcTime = 0;

    protected boolean clusteredSession = false;

    /**
     * Progress of the current request: getThreadState reports the URI only for steps 2 to 7, and
     * checkStep treats anything below 2 as a failure before a request could be answered normally.
     */
    protected int step = 0;

    /**
     * True between prepareDataSourceConnections and cleanupDataSourceConnections, so postInvoke
     * runs at most once for each preInvoke.
     */
    private boolean datasourcePrepared = false;

    /**
     * Kept across requests; closeAllSharedDBConnections does not touch it.
     */
    private java.sql.Connection ownedDBConnection;

    private final Vector sharedDBConnections = new Vector();

    /**
     * Read once, under doPrivileged, when the class loads: when the system property is true, an
     * UnavailableException becomes a 503, otherwise a 404.
     */
    private static final boolean UsingUnavailMapping503 = AccessController.doPrivileged(new GetBooleanAction("jeus.servlet.engine.UsingUnavailMapping503")).booleanValue();

    private JSVByteArrayOutputStream jbaos = null;
    
    /**
     * Records whether this thread pushed onto ExecutionContextStack, so unsetExecutionContext pops
     * only its own entry.
     */
    private boolean executionContextSet = false;

    /**
     * A minProcTime of 0 means no sample yet; see setProcTime.
     */
    private long minProcTime = 0;
    private long maxProcTime = 0;

    /**
     * Reads the session, access-log and access-control settings once, so the boolean flags keep
     * their values from construction.
     */
    RequestProcessor(ThreadPoolManager manager, ContextGroup cntxtGroup) {
        poolManager = manager;
        contextGroup = cntxtGroup;
        
        clusteredSession = cntxtGroup.isClusteredSession();
        accessLogger = contextGroup.getAccessLogger();
        enableAccessLog = accessLogger != null;
        securedCommunication = poolManager.isSecuredCommunication();
        allowedServer = poolManager.getAllowedServer();
        enableAccessControl = poolManager.isEnableAccessControl();
    
        jbaos = contextGroup.createJbaos();
    }

    /**
     * Only clears the running flag; it neither interrupts the thread nor closes any socket.
     */
    public void terminate() {
        running = false;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getThreadPoolId() {
        if( poolManager == null ) return null;
        return poolManager.getThreadPoolId();
    }
    public String getListenerId() {
        if( poolManager == null ) return null;
        return poolManager.getListenerId();
    }

    HttpServletRequestImpl getRequest() {
        return request;
    }

    HttpServletResponseImpl getResponse() {
        return response;
    }

    public JSVByteArrayOutputStream getJbaos() {
    	return jbaos;
    }

    public String checkBlockedThreadState() {
        String state = null;

        if (!deleted)
        {
            long now = System.currentTimeMillis();
            long diff = now - startTime;

            // Reports the totals including the interval counters without changing them. Returns
            // null once the thread is marked deleted.
            long curTotalRequestNums = totalRequestNums + requestNums;
            long curTotalThreadProcTime = totalThreadProcTime + threadProcTime;

            long avgProcTime = 0;
            // Integer division truncates: 250 ms over 3 requests reports 83.
            if( requestNums > 0 ) avgProcTime = ( threadProcTime / requestNums );
            long curTotalAvgProcTime = 0;
            if( curTotalRequestNums > 0 ) curTotalAvgProcTime = ( curTotalThreadProcTime / curTotalRequestNums );

            state = "["+threadId +"]";
            state = state + "[active , "+df.format(new java.util.Date(startTime)) + ", " + diff + " ms]";
            state = state + "[req="+requestNums+", avg="+avgProcTime+" ms, total="+curTotalRequestNums+", total avgTime="+curTotalAvgProcTime+"ms, "+step+"]";
            // The request field still holds the last request after it ends, so an idle thread
            // shows that URI.
            if (request != null)
                state = state + "["+ request.getRequestURI() +"]";
            else
                state = state + "[unknowm-state]";
        }
        return state;
    }

    public ThreadStateInfo getThreadState(int mode) {
        ThreadStateInfo threadInfo = new ThreadStateInfo(threadId, mode);
        threadInfo.alive = isAlive();
        threadInfo.tid = getId();

        // Running-state mode only reads fields and leaves the counters as they are.
        if (mode == ThreadStateInfo.GET_RUNNING_STATE) {
            threadInfo.active = active;
            threadInfo.blocked = blocked;
            threadInfo.reconnecting = reconnecting;

            long now = System.currentTimeMillis();
            // An active thread's elapsed time runs from startTime; an idle thread's elapsed time
            // runs from endTime, the moment its last request finished.
            if (active) {
                threadInfo.elapsedTime = now - startTime;
                if (request != null && step > 1 && step < 8) {
                    threadInfo.runningApp = request.getRequestURI();
                    threadInfo.qString = request.getQueryString();
                } else
                    threadInfo.runningApp = "unknown";

            } else {
                threadInfo.elapsedTime = now - endTime;
                threadInfo.runningApp = null;
            }
        } else if (mode == ThreadStateInfo.GET_PROCESSING_INFO) {
            // This mode has a side effect: the interval counters are folded into the totals and
            // then cleared, so each call reports only what happened since the previous such call.
            // For example, 4 requests taking 1000 ms give an average of 250, and the totals keep
            // growing.
            totalRequestNums += requestNums;
            totalThreadProcTime += threadProcTime;
            long avgProcTime = 0;
            if( requestNums > 0 ) avgProcTime = ( threadProcTime / requestNums );
            if( totalRequestNums > 0 ) totalAvgProcTime = ( totalThreadProcTime / totalRequestNums );
            threadInfo.requestCount = requestNums;
            threadInfo.avgProcTime = avgProcTime;
            threadInfo.totalRequestCount = totalRequestNums;
            threadInfo.totalAvgProcTime = totalAvgProcTime;

            requestNums = 0;
            threadProcTime = 0;
        } else if ((mode == ThreadStateInfo.GET_ALL_INFO) ||
                (mode == ThreadStateInfo.GET_ALL2_INFO)) {

            threadInfo.active = active;
            threadInfo.blocked = blocked;
            threadInfo.reconnecting = reconnecting;
            threadInfo.step = step;

            long now = System.currentTimeMillis();
            if (active) {
                threadInfo.elapsedTime = now - startTime;
                threadInfo.checkTime = startTime;

                if (request != null && step >1 && step < 8) {
                    threadInfo.runningApp = request.getRequestURI();
                    threadInfo.qString = request.getQueryString();
                } else
                    threadInfo.runningApp = "unknown";

            } else {
                threadInfo.elapsedTime = now - endTime;
                threadInfo.checkTime = endTime;

                threadInfo.runningApp = null;
                threadInfo.qString = null;
            }

            // The all-info modes do the same folding and reset as processing-info mode, so they
            // also start a new interval.
            totalRequestNums += requestNums;
            totalThreadProcTime += threadProcTime;
            long avgProcTime = 0;
            if( requestNums > 0 ) avgProcTime = ( threadProcTime / requestNums );
            if( totalRequestNums > 0 ) totalAvgProcTime = ( totalThreadProcTime / totalRequestNums );
            threadInfo.requestCount = requestNums;
            threadInfo.avgProcTime = avgProcTime;
            threadInfo.totalRequestCount = totalRequestNums;
            threadInfo.totalAvgProcTime = totalAvgProcTime;

            requestNums = 0;
            threadProcTime = 0;
        }

        return threadInfo;
    }
    
    protected final void prepareDataSourceConnections() {
        // Must be matched by cleanupDataSourceConnections, which calls postInvoke only while this
        // flag is set.
        InvocationManager.preInvoke(true);
        datasourcePrepared = true;
    }

    /**
     * Gives back the connections of the data sources the request used; they are tracked by the
     * invocation of the request, so this is the cleanup of the data source connections.
     */
    protected final void closeAllSharedDBConnections() {
        // The invocation-tracked connections are released first, then the shared-pool ones.
        cleanupDataSourceConnections();
        // Connections of the older shared pool (jeus.jdbc.pool) that the request did not close go
        // back to their pool; closing one takes it off the list, so a copy is walked.
        Object[] shared = sharedDBConnections.toArray();
        // A failed close is swallowed so that the remaining connections are still closed.
        for (int i = 0; i < shared.length; i++) {
            try {
                ((java.sql.Connection) shared[i]).close();
            } catch (Throwable ignored) {
            }
        }
        // Empties the list even if a close failed and the connection was never removed.
        sharedDBConnections.clear();
    }

    /** The connection of the older owned-connection pool that this thread keeps across requests. */
    public java.sql.Connection getDBConnection() {
        return ownedDBConnection;
    }

    public void setOwnedDBConnection(java.sql.Connection conn) {
        ownedDBConnection = conn;
    }

    /** Notes a connection of the older shared pool handed out to the current request. */
    public void setSharedDBConnection(java.sql.Connection conn) {
        // A Vector accepts duplicates; closeSharedDBConnection removes only the first equal entry.
        sharedDBConnections.add(conn);
    }

    /** Forgets a shared-pool connection that went back to its pool. */
    public void closeSharedDBConnection(java.sql.Connection conn) {
        sharedDBConnections.remove(conn);
    }

    /**
     * Gives back the WebT connections the request used, which the invocation of the request
     * tracks with the other resources.
     */
    protected final void closeAllSharedWebtConnections() {
        // Shares the same cleanup as the data sources, so calling both close methods after one
        // request runs postInvoke only once.
        cleanupDataSourceConnections();
    }

    protected final void cleanupDataSourceConnections() {
        if (datasourcePrepared) {
            InvocationManager.postInvoke();
            datasourcePrepared = false;
        }
    }

    public String getRequestURI() {
        // Requires a request to have been set; before the first one, request is null.
        return request.getRequestURI();
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void clearing() {
        // After this, checkBlockedThreadState returns null for this thread.
        deleted = true;
    }

    protected void initRun() {
    	// it is implemented by subclasse
    }
    
    protected void waitReloadDone(Context ctx) throws InterruptedException {
        // Polls once a second until the reload ends; a null context returns at once, and an
        // interrupt ends the wait by propagating.
        while (ctx != null && ctx.isReloading()) {
            try {
                java.lang.Thread.sleep(1000);
            } catch(InterruptedException e) {
                throw e;
            }
        }
    }
    
    protected void checkReload(Context ctx) throws StartingException, InterruptedException {
        ContextLoader contextLoader = ctx.getContextLoader();
        // Request-time reload checks apply only with the modern class loader and when the loader
        // allows them.
        if(!contextLoader.isUseModernClassLoader() || !contextLoader.allowRequestTimeCheck()) {
            return ;
        }
            
        // Only a thread that finds no reload running may start one; a thread that finds one
        // running waits for it instead.
        if (!ctx.isReloading()) {
            if(contextLoader.modified(3)) {
                // The log message names the request's context, and a false result from doReload is
                // logged with a different message.
                if(ctx.doReload(ctx.getAge())) {
                    if(logger.isLoggable(JeusMessage_WebContainer2._3482_LEVEL)) {
                        logger.log(JeusMessage_WebContainer2._3482_LEVEL, JeusMessage_WebContainer2._3482, (request.getContext()).getContextName());
                    }
                } else {
                    if(logger.isLoggable(JeusMessage_WebContainer2._3483_LEVEL)) {
                        logger.log(JeusMessage_WebContainer2._3483_LEVEL, JeusMessage_WebContainer2._3483, (request.getContext()).getContextName());
                    }
                }
            }
        } else {
            waitReloadDone(ctx);
        }
    }
    
    protected void doWorkRelatedReload(Context ctx) throws InterruptedException, StartingException {
        // Waiting first means checkReload sees a finished reload rather than starting a second
        // one; only then is this thread counted as executing in the context.
        waitReloadDone(ctx);
        
        checkReload(ctx);
        
        ctx.increaseExecutionThread();
    }

    final long checkIdleTime(long interval) {
        // A reconnecting thread never counts as idle.
        if (reconnecting) return -1;

        // The later of the two times counts as the last access. With startTime 1000, endTime 5000,
        // now 20000 and an interval of 10000, the idle time is 15000, so running is cleared and
        // 15000 is returned; otherwise the result is -1.
        long lastAccessTime =  startTime > endTime ? startTime : endTime;
        long nowTime = System.currentTimeMillis();
        long idleTime = nowTime - lastAccessTime;
        if (idleTime > interval) {
            running = false;
            return idleTime;
        } else {
        	return -1;
        }
    }

    public boolean isRunning() {
        return running;
    }

    protected void socketClose(Socket socket) {
        if (socket != null) {
            try {
                // Close failures are ignored so callers can close without extra handling.
                socket.close();
            } catch (Exception ex) {
                // ignored
            }
        }
    }

    protected final void sendError(Throwable t) {
        sendError(t, t.getMessage());
    }

    protected final void sendError(Throwable t, String msg) {
        try {
            // A null message falls back to the throwable's own message.
            if (msg == null)
                msg = t.getMessage();

            // UnavailableException extends ServletException, so it is tested before the general
            // ServletException branch; otherwise it would always become a 500.
            if (t instanceof java.io.FileNotFoundException) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND,
                                    msg, t);
            } else if (t instanceof UnavailableException) {
                if (UsingUnavailMapping503) {
                    response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE,
                                    msg, t);
                } else {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND,
                                    msg, t);
                }
            } else if (t instanceof ServletException) {
                ServletException e = (ServletException)t;

                Throwable rc = e.getRootCause();
                // A ServletException whose root cause is a FileNotFoundException becomes a 404;
                // any other root cause becomes a 500.
                if (rc != null && rc instanceof java.io.FileNotFoundException)
                    response.sendError(HttpServletResponse.SC_NOT_FOUND,
                                        msg, e);
                else
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                    msg, e);

            } else if (t instanceof NotAllowedAddressException) {
                // A refused address gets a 403 without the throwable attached.
                response.sendError(HttpServletResponse.SC_FORBIDDEN, msg);
            } else {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                    msg, t);
            }
        } catch (Throwable tt) {
            // Failures while sending the error are logged, never thrown to the caller.
            if (logger.isLoggable(JeusMessage_WebContainer2._3829_LEVEL)) {
                logger.log(JeusMessage_WebContainer2._3829_LEVEL, JeusMessage_WebContainer2._3829, tt);
            }
        }
    }

    protected Socket checkStep(Socket socket, Throwable t) {
        // A null result means the socket was closed; a returned socket means an error page was
        // sent and the caller still owns the connection.
        if (step < 2) {
            if (enableAccessControl
                && (t instanceof NotAllowedAddressException) ) {

                if (logger.isLoggable(JeusMessage_WebContainer2._3327_LEVEL)) {
                    Object []params = {
                        threadId, socket.getInetAddress().getHostAddress()
                    };

                    logger.log(JeusMessage_WebContainer2._3327_LEVEL, JeusMessage_WebContainer2._3327, params);
                }

                // With access control on, a refused address gets a 403 that is finished and
                // flushed before the socket is closed.
                sendError(t, null);
                Context ctx = request.getContext();
                try {
                	// The finish runs under the context's loader when a context exists, and the
                	// finally block always switches back.
                	if(ctx != null ) {
                		WebAppContextSwitch.preContextSwitch(ctx.getContextLoader());
                	}
                		response.finish();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                	if(ctx != null ) {
                		WebAppContextSwitch.postContextSwitch();
                	}
                }
                socketClose(socket);
                return null;

            } else {

                // Any other early failure closes the socket without a response. The throwable is
                // attached to the log entry only when FINE logging is on.
                socketClose(socket);
                String cause = "";
                if (t != null) cause = t.toString();

                if (logger.isLoggable(Level.FINE)) {
                    Object []params = {
                        threadId, cause
                    };

                    logger.log(JeusMessage_WebContainer2._3322_LEVEL, JeusMessage_WebContainer2._3322, params, t);
                } else if (logger.isLoggable(JeusMessage_WebContainer2._3322_LEVEL)) {
                    Object []params = {
                        threadId, cause
                    };

                    logger.log(JeusMessage_WebContainer2._3322_LEVEL, JeusMessage_WebContainer2._3322, params);
                }

                return null;
            }

        } else {
            // From step 2 on, the failure is always logged and answered with an error page.
            String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer2._3323, threadId);
            logger.log(JeusMessage_WebContainer2._3323_LEVEL, msg, t);

            sendError(t, msg);
            return socket;
        }
    }

    protected ExecutionWrapper getExecutionWrapper() throws FileNotFoundException, ServletException {
    	String requestURI = request.getRequestURI();
    	
    	// Lookup order is EJB endpoints, then the resource router, then the context's servlet
    	// mapping; the first non-null wrapper wins.
    	EjbEndpointRegistry registry = EjbEndpointRegistry.getRegistry();
    	
    	ExecutionWrapper wrapper = registry.getEjbEndpointWrapper(requestURI);
        
        if (wrapper == null) {
        	wrapper = registry.getResourceRouterWrapper(requestURI);
        }
        
        if (wrapper != null)
        	return wrapper;
        
        Context ctx = request.getContext();
        // Without a context, the request becomes a FileNotFoundException, which sendError maps to
        // 404.
        if (ctx == null)
            throw new FileNotFoundException( request.getRequestURI() );

        wrapper = ctx.getServletByPath(request);
        
        return wrapper;
	}

	protected void setExecutionContext() throws FileNotFoundException {
        Context ctx = request.getContext();
        if (ctx == null)
            return;

        // Pushes at most once per request; a request with no context pushes nothing.
        if (!executionContextSet) {
            ExecutionContextStack.push(ctx.getExecutionContextMap());
            executionContextSet = true;
        }
    }

    protected void unsetExecutionContext() {
        if (executionContextSet) {
            ExecutionContextStack.pop();
            executionContextSet = false;
        }
    }
    
    protected void incrementProcessingTime(long processingTime) {
        Context ctx = request.getContext();
        // Also updates the thread's min and max times, but not requestNums or threadProcTime.
        if (ctx != null)
            ctx.processingTime += processingTime;

        setProcTime(processingTime);
    }

    protected void setSSLAttribute(Socket socket) {
        // The socket must be an SSLSocket, or the cast throws ClassCastException.
        String cipherSuite = ((SSLSocket)socket).getSession().getCipherSuite();
        request.setAttribute("javax.servlet.request.cipher_suite", cipherSuite);
        request.setAttribute("javax.servlet.request.key_size", SSLSupport.getKeySize(cipherSuite));
        // the client's certificate chain, when the listener asks for one (client-auth); CLIENT-CERT
        // login reads it
        try {
            // Without a verified client certificate this throws SSLPeerUnverifiedException, and
            // the certificate attribute is then left unset.
            java.security.cert.Certificate[] peer = ((SSLSocket)socket).getSession().getPeerCertificates();
            java.security.cert.X509Certificate[] certs = new java.security.cert.X509Certificate[peer.length];
            // The copy retypes the array to X509Certificate[]; a certificate of another type would
            // raise ArrayStoreException.
            System.arraycopy(peer, 0, certs, 0, peer.length);
            request.setAttribute("javax.servlet.request.X509Certificate", certs);
        } catch (javax.net.ssl.SSLPeerUnverifiedException e) {
        }
    }

    public Socket doSocketFilter(Socket soc) throws NotAllowedAddressException {
        InetAddress inetAddr = soc.getInetAddress();
        String addr = inetAddr.getHostAddress();

        if (allowedServer.contains(addr)) return soc;

        byte[] elements = inetAddr.getAddress();

        // Java bytes are signed, so adding 256 gives back the unsigned octet: -64 becomes 192.
        int el1 = (elements[0] < 0) ? 256+elements[0] : (int)elements[0];
        int el2 = (elements[1] < 0) ? 256+elements[1] : (int)elements[1];
        int el3 = (elements[2] < 0) ? 256+elements[2] : (int)elements[2];

        String part1 = String.valueOf(el1);
        String part2 = String.valueOf(el2);
        String part3 = String.valueOf(el3);
        StringBuffer netAddr = new StringBuffer(part1);
        netAddr.append(".").append(part2).append(".").append(part3).append(".*");
        addr = netAddr.toString();
        if (allowedServer.contains(addr)) return soc;

        netAddr.setLength(0);
        netAddr.append(part1).append(".").append(part2).append(".*.*");
        addr = netAddr.toString();
        if (allowedServer.contains(addr)) return soc;

        netAddr.setLength(0);
        netAddr.append(part1).append(".*.*.*");
        addr = netAddr.toString();
        if (allowedServer.contains(addr)) return soc;

        // The exception carries the plain address, not the last wildcard pattern tried.
        addr = inetAddr.getHostAddress();
        throw (new NotAllowedAddressException(addr + ":Not allowed"));
    }

    protected void prepareRequest() throws Throwable {
        //Analyze Protocol.
        String protocol = request.getProtocol();
        if (protocol == null) {
            // A null protocol and HTTP/0.9 both get 9, HTTP/1.1 gets 11, HTTP/1.0 gets 10, an
            // empty string gets 33 and any other value gets 0.
            request.setProtocolInt(9);
        } else if (protocol.equals("HTTP/1.1")) {
            request.setProtocolInt(11);
        } else if (protocol.equals("HTTP/1.0")) {
            request.setProtocolInt(10);
        } else if (protocol.equals("HTTP/0.9")) {
            request.setProtocolInt(9);
        } else if (protocol.equals("")) {
            request.setProtocolInt(33);
        } else {
            request.setProtocolInt(0);
        }

        //Anylize Connection
        String connection = request.getHeader("Connection");
        if (connection != null) {
            // The match on "close" is exact and case-sensitive: "close" gives 2, any other value
            // gives 1, and no header gives 0.
            if (connection.equals("close")) {
                request.setConnectionHeader(2);
            } else {
                request.setConnectionHeader(1);
            }
        } else {
            request.setConnectionHeader(0);
        }
    }

    public WebProperties getContextGroupProperties() {
    	return contextGroup.getContextGroupProperties();
    }
    
    public WebProperties getContainerProperties() {
    	return contextGroup.getContainerManager().getContainerProperties();
    }

	public long getTotalRequestNums() {
		return totalRequestNums;
	}
	
	public long getTotalAvgProcTime() {
		return totalAvgProcTime;
	}
	
	public long getMinProcTime() {
		return minProcTime;
	}
	
	public long getMaxProcTime() {
		return maxProcTime;
	}
	
	/** Starts the request counts and processing times of the thread over. */
	public void clearStats() {
		// Resets every counter, including the totals and the min and max, but not step or the
		// timestamps.
		requestNums = 0;
		totalRequestNums = 0;
		threadProcTime = 0;
		totalThreadProcTime = 0;
		totalAvgProcTime = 0;
		minProcTime = 0;
		maxProcTime = 0;
	}

	public void setProcTime(long procTime) {
		// Since 0 marks an unset minimum, the first sample always sets it. Samples 30, 10 and 50
		// leave min 10 and max 50, and a 0 sample is replaced by the next one.
		if (procTime < minProcTime || minProcTime == 0)
			minProcTime = procTime;
		
		if (procTime > maxProcTime)
			maxProcTime = procTime;
	}

	protected void setThreadId(int num) {
		String threadNum;
		
		try {
			String pattern = "";
        	// The pattern has one zero per digit of the pool's maximum thread count: a maximum of
        	// 100 gives "000", so thread 7 becomes "007".
        	for (int i = 0; i < String.valueOf(poolManager.getMaxThreadNum()).length(); i++) {
        		pattern = pattern + "0";
        	}
        	DecimalFormat formatter = new java.text.DecimalFormat(pattern);
        	threadNum = formatter.format(num);
		} catch (Exception e) {
        	// If the maximum cannot be read or formatted, the number is used without padding.
        	threadNum = String.valueOf(num);
        }
		threadId = poolManager.getThreadPoolId() + "-w" + threadNum;

		// The id also becomes the Java thread name, so thread dumps show it.
		setName(threadId);
	}
	
    protected void setThreadId() {
    	setThreadId(poolManager.getAndIncrementThreadId());
    }
}
