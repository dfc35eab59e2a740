/*
 * JNDI context that spreads naming operations over the servers linked in a cluster and fails over
 * between them. It caches one JNSContext per server address and guards connecting, reuse and
 * removal with a per-server ReentrantLock. getCurrentContext keeps the current context while its
 * JNDI client runs; otherwise getAliveContextInternal refreshes the link list and drops servers
 * that are on the ClusterManager fail list or in a caller's exclusion list. It then tries the
 * remaining servers, the local server first and then at random, with each failure uncached and
 * added to the fail list. When none remain, checkFailedServers retries links that ClusterManager
 * reports alive before throwing ServiceUnavailableException, and close closes every cached context
 * once.
 */
package jeus.jndi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;

import jeus.jndi.jns.common.ClusterManager;
import jeus.server.JeusEnvironment;
import jeus.util.EnvironmentCall;
import jeus.util.HostInfo;
import jeus.util.message.JeusMessage_JNDI;

public class ClusterContext extends RetryContext {
    private Map<String, JNSContext> contexts;
    private ConcurrentHashMap<String, ReentrantLock> connectLock;
    private static int roundRobinIndex = -1;
    /**
     * Shared by all instances; it is synchronized on before each nextInt call, as in the random
     * pick during server selection.
     */
    public static final Random random = new Random(System.currentTimeMillis());
    private String jeusUrl;

    public ClusterContext(String[] links, Hashtable kEnv) throws NamingException {
        super(links, kEnv);
    }

	/**
	 * Both maps are concurrent because several threads may select, connect to or fail servers
	 * through the same instance.
	 */
	@Override
    protected void initFailover() {
        contexts = new ConcurrentHashMap<String, JNSContext>();
        connectLock = new ConcurrentHashMap<String, ReentrantLock>();

        if (env.get("jeus://") != null) {
            jeusUrl = (String)env.get("jeus://");
        } else {
            jeusUrl = null;
        }
    }

    /**
     * Works on a clone of env so that setting PROVIDER_URL for one server does not change this
     * instance's environment or the other servers' contexts.
     */
    private JNSContext createJNSContext(String serverName) throws NamingException {
        @SuppressWarnings("unchecked")
                Hashtable<String, Object> kEnv = (Hashtable<String, Object>) env.clone();
        kEnv.put(Context.PROVIDER_URL, serverName);

        JNSContext context = (JNSContext) JNSContextFactory.getInternalInitialContext(kEnv, true);
        return context;
    }

    /**
     * Starts selection with an empty exclusion list. On success, context and serverName point to a
     * connected server; otherwise ServiceUnavailableException propagates unchanged.
     */
    @Override
    protected void getAliveContext() throws ServiceUnavailableException {
        try {
            getAliveContextInternal(new ArrayList<String>());
        } catch (ServiceUnavailableException se) {
            throw se;
        }
    }

    /**
     * Fast path: under the current server's lock, the existing context is kept while its JNDI
     * client is running. Otherwise the dead client is closed and a new server is chosen.
     */
    @Override
    protected JNSContext getCurrentContext() throws ServiceUnavailableException {
        if (isClosed.get()) {
            throw new ServiceUnavailableException("context is already closed");
        }

        // reuse the current context if it is still connected
        ReentrantLock connectLock = getServerLock(serverName);
        connectLock.lock();
        try {
            if ((context != null) && (context.getJNDIClient() != null) && context.getJNDIClient().isRunning()) {
                if (logger.isLoggable(JeusMessage_JNDI._26_LEVEL)) {
                    logger.log(JeusMessage_JNDI._26_LEVEL, JeusMessage_JNDI._26, context);
                }
                return context;
            }
        } finally {
            connectLock.unlock();
        }

        // Reached only when the current context is missing or its client is not running. The old
        // client is closed before selection, so it is not left open once another server is chosen.
        if (context != null) {
            if (logger.isLoggable(JeusMessage_JNDI._14_LEVEL)) {
                logger.log(JeusMessage_JNDI._14_LEVEL, JeusMessage_JNDI._14, context);
            }

            if (context.getJNDIClient() != null) {
                context.getJNDIClient().close();
            }
        }

        getAliveContext();

        assert context != null;

        return context;
    }

    /**
     * Any failure, including no reachable server, is turned into false. Servers in
     * nameNotFoundServerList are excluded from the choice.
     */
    @Override
    protected boolean getAliveContextForLookup(List<String> nameNotFoundServerList) {
        try {
            getAliveContextInternal(nameNotFoundServerList);
        } catch (Throwable t) {
            return false;
        }

        return true;
    }

    // Throws ServiceUnavailableException if no linked server can be connected.
    private void getAliveContextInternal(List<String> nameNotFoundServerList) throws ServiceUnavailableException {
        // Candidates are the non-null links that are in neither the exclusion list nor
        // ClusterManager's fail list. Example: links [a, b, c] with b failed and c excluded leave
        // [a].
        updateLinkNames();
        List<String> aliveServerList = new ArrayList<String>();

        String serverName;
        for (String linkName : linkNames) {
            if ((linkName != null) && !nameNotFoundServerList.contains(linkName) && !ClusterManager.isServerInFailList(linkName)) {
                aliveServerList.add(linkName);
            }
        }

        if (logger.isLoggable(JeusMessage_JNDI._91_LEVEL)) {
            String names = "";
            for (String l : aliveServerList) {
                names += (l + ", ");
            }
            logger.log(JeusMessage_JNDI._91_LEVEL, JeusMessage_JNDI._91, names);
        }

        // Each pass either returns with a usable context or removes one candidate, so the loop
        // runs at most as many times as there are candidates.
        while (aliveServerList.size() > 0) {
            int currentIndex = -1;

			// prefer the local server, otherwise pick a random one
			// A client process has no server context, so no link is local there.
			HostInfo currentServerHostInfo = JeusEnvironment.isServerContext() ? JeusEnvironment.currentServerContext().getLocalServerHostInfo() : null;
			for (int i = 0, length = aliveServerList.size(); i < length; i++) {
				String serverAddress = aliveServerList.get(i);
				HostInfo serverHostInfo = HostInfo.fromServerAddressToHostInfo(serverAddress);
				if (serverHostInfo.equals(currentServerHostInfo)) {
					currentIndex = i;
					break;
				}
			}
			// With no local match, a random index spreads clients over the servers; with 3
			// candidates the index is 0, 1 or 2.
			if (currentIndex < 0) {
                synchronized (random) {
                   currentIndex = random.nextInt(aliveServerList.size());
                }
            }

            serverName = aliveServerList.get(currentIndex);
            if (logger.isLoggable(JeusMessage_JNDI._92_LEVEL)) {
                logger.log(JeusMessage_JNDI._92_LEVEL, JeusMessage_JNDI._92, serverName);
            }

            // reuse the cached context of this server if it is still connected
            JNSContext ctx = contexts.get(serverName);
            ReentrantLock connectLock = getServerLock(serverName);
            // Reuses a cached, running context for this server. The server lock stops
            // handleFailedServer or another connect from removing or replacing it at the same
            // moment.
            if (ctx != null) {
                connectLock.lock();
				try {
	                if ((ctx.getJNDIClient() != null) && (ctx.getJNDIClient().isRunning()) ) {
	                    this.serverName = serverName;
	                    this.context = ctx;
	                    if (logger.isLoggable(JeusMessage_JNDI._93_LEVEL)) {
	                        logger.log(JeusMessage_JNDI._93_LEVEL, JeusMessage_JNDI._93, serverName, context);
	                    }
	                    return;
	                }
                } finally {
	                connectLock.unlock();
                }
            }

            try{
                // initialize context with the next server
                if (logger.isLoggable(JeusMessage_JNDI._68_LEVEL)) {
                    logger.log(JeusMessage_JNDI._68_LEVEL, JeusMessage_JNDI._68, serverName);
                }
                // Rechecks the cache under the lock, because another thread may have connected to
                // this server since the check above. A new context is created and cached only if
                // none is running, so connects to one server never overlap.
                connectLock.lock();
                try {
                    ctx = contexts.get(serverName);
                    if (ctx != null && ctx.getJNDIClient() != null) {
                        synchronized (ctx.getJNDIClient()) {
                            if (ctx.getJNDIClient().isRunning()) {
                                context = ctx;
                                this.serverName = serverName;
                                return;
                            }
                        }
                    }
                    context = createJNSContext(serverName);
                    this.serverName = serverName;
                    contexts.put(serverName, context);
                } finally {
                    connectLock.unlock();
                }
                if (logger.isLoggable(JeusMessage_JNDI._94_LEVEL)) {
                    logger.log(JeusMessage_JNDI._94_LEVEL, JeusMessage_JNDI._94, serverName);
                }
                return;
            }catch (Throwable nse){
                if (logger.isLoggable(JeusMessage_JNDI._67_LEVEL)) {
                    logger.log(JeusMessage_JNDI._67_LEVEL, JeusMessage_JNDI._67, serverName, nse);
                }
                aliveServerList.remove(currentIndex);
                handleFailedServer(serverName);
                if (logger.isLoggable(JeusMessage_JNDI._95_LEVEL)) {
                    logger.log(JeusMessage_JNDI._95_LEVEL, JeusMessage_JNDI._95, serverName);
                }
            }
        }
        // if A new server that was added after initialization exists, try it.
        checkFailedServers(nameNotFoundServerList);
    }

    /**
     * Returns the single lock for a server name, creating it at most once. putIfAbsent returns a
     * lock another thread inserted first; when it returns null, the newly inserted lock is read
     * back, so all threads share one lock per name.
     */
    private ReentrantLock getServerLock(String serverName) {
        ReentrantLock prevLock = connectLock.get(serverName);
        if (prevLock == null) {
            prevLock = connectLock.putIfAbsent(serverName, new ReentrantLock());
            if (prevLock == null) {
                prevLock = connectLock.get(serverName);
            }
        }
        return prevLock;
    }

    protected boolean failoverForNameNotFoundException() {
        return true;
    }

    /**
     * Last resort once every candidate has failed. It returns true when it connects and throws
     * ServiceUnavailableException otherwise; it never returns false.
     */
    private boolean checkFailedServers(List<String> nameNotFoundServerList) throws ServiceUnavailableException {
        // Retries every linked server that answers as alive, including the ones in the fail list.
        if (logger.isLoggable(JeusMessage_JNDI._65_LEVEL)) {
            logger.log(JeusMessage_JNDI._65_LEVEL, JeusMessage_JNDI._65);
        }
        updateLinkNames();

        for (String linkName : linkNames) {
            if ((linkName != null) && !nameNotFoundServerList.contains(linkName) && ClusterManager.checkServerAlive(linkName)) {
                ReentrantLock connectLock = getServerLock(linkName);

                connectLock.lock();
                try {
                    // A new context is made unless this link is already the current server with a
                    // running client, in which case the link is passed over. On success the server
                    // is re-registered through ClusterManager.addCluster.
                    if (!linkName.equals(serverName) || (context == null) || (context.getJNDIClient() == null) || !context.getJNDIClient().isRunning()) {
                        context = createJNSContext(linkName);
                        contexts.put(linkName, context);
                        serverName = linkName;
                        ClusterManager.addCluster(linkName);
                        return true;
                    }
                } catch (NamingException ne) {
                    if (logger.isLoggable(JeusMessage_JNDI._66_LEVEL)) {
                        logger.log(JeusMessage_JNDI._66_LEVEL, JeusMessage_JNDI._66, linkName, ne);
                    }
                    continue;
                } finally {
                    connectLock.unlock();
                }
            }
        }
        throw new ServiceUnavailableException("[ClusterContext] Connecting to the naming server failed.");
    }

    /**
     * Reads the lock straight from connectLock. getAliveContextInternal always calls getServerLock
     * for a server before trying it, so the lock exists on that path.
     */
    protected void handleFailedServer(String serverName) {
        connectLock.get(serverName).lock();

        try {
            contexts.remove(serverName);
            ClusterManager.addFailList(serverName);
        } finally {
            connectLock.get(serverName).unlock();
        }
    }

    /**
     * Allows two rounds over the non-null links. Example: links [a, b, null] give a count of 2, so
     * failover stops once failoverCount exceeds 4.
     */
    protected boolean stopFailover(int failoverCount) {
        int count = this.linkNames.length;
        for (String s : linkNames) {
            if (s == null)
                count--;
        }

        return (failoverCount > count * 2);
    }

    /**
     * compareAndSet makes only the first call close anything. Each cached context is closed under
     * its server lock, so the close cannot overlap a connect to that server, and the cache is
     * cleared afterwards.
     */
    public synchronized void close() throws NamingException {
        if (isClosed.compareAndSet(false, true)) {
            for (String serverName : contexts.keySet()) {
                getServerLock(serverName).lock();
                try {
                    contexts.get(serverName).close();
                } finally {
                    getServerLock(serverName).unlock();
                }
            }

            contexts.clear();
        }
    }

    /**
     * Does nothing without jeusUrl. Otherwise the comma-separated cluster address becomes
     * linkNames; an empty address gives an empty array, which leaves no candidates, so selection
     * ends in ServiceUnavailableException.
     */
    private void updateLinkNames() {
        if (jeusUrl != null) {
            String clusterAddress = EnvironmentCall.getCall().getClusterAddress(jeusUrl);
            String[] serverList = clusterAddress.length() == 0 ? new String[0] : clusterAddress.split(",");

            linkNames = serverList;

            String lists = "";
            for (String l : linkNames) {
                if (l != null) {
                    lists += (l + " ");
                }
            }

            ClusterManager.resetFailedList(jeusUrl);
            if (logger.isLoggable(JeusMessage_JNDI._96_LEVEL)) {
                logger.log(JeusMessage_JNDI._96_LEVEL, JeusMessage_JNDI._96, lists, jeusUrl);
            }
        }
    }
}
