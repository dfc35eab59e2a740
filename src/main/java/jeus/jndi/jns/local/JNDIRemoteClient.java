package jeus.jndi.jns.local;

import java.net.UnknownHostException;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;

import jeus.jndi.jns.common.ClusterManager;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.common.NamingServerException;
import jeus.util.logging.JeusLogger;

/**
 * The client of a naming server in another process. Requests go over the {@link JNSLocal}
 * connection to that server, which is shared by all the clients of the server in this process;
 * the connection's {@link DirService} keeps the cache.
 */
public class JNDIRemoteClient extends JNDIClient {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jndi.remote");

    private final JNSLocal jnsLocal;

    private JNDIRemoteClient(JNSLocal jnsLocal) {
        this.jnsLocal = jnsLocal;
    }

    /**
     * Connects to the server named by the provider URL (host:port) of the environment, or to the
     * server of this machine when there is none.
     *
     * @param checkFailList false to try the server even when it is in the fail list of the
     *                      cluster manager (to find out whether it is back)
     */
    public static JNDIRemoteClient getInstance(Hashtable env, boolean checkFailList) throws NamingException {
        if (env == null)
            env = new Hashtable();
        boolean ignored = !checkFailList && ClusterManager.ignoreFailList(true);
        try {
            return new JNDIRemoteClient(JNSLocal.getLocalServer(env));
        } catch (UnknownHostException e) {
            throw new NamingServerException("unknown host in " + env.get("java.naming.provider.url"), e);
        } catch (NumberFormatException e) {
            throw new NamingServerException("bad port in " + env.get("java.naming.provider.url"), e);
        } finally {
            if (ignored)
                ClusterManager.ignoreFailList(false);
        }
    }

    protected Message sendRequest(Message req) throws NamingException {
        try {
            return jnsLocal.getDirService().sendMessage(req);
        } catch (NamingException e) {
            throw e;
        } catch (Exception e) {
            ServiceUnavailableException se = new ServiceUnavailableException("[JNDIRemoteClient] request to "
                    + jnsLocal.localServerID + " failed: " + e);
            se.setRootCause(e);
            throw se;
        }
    }

    protected Object getCache(String name) {
        return jnsLocal.getDirService().getCache(name);
    }

    protected void putCache(String name, Object obj) {
        jnsLocal.getDirService().replicate(name, obj);
    }

    public void removeCache(String name) {
        jnsLocal.getDirService().drop(name);
    }

    public Object removeCache(String name, Object cached) {
        return jnsLocal.getDirService().remove(name, cached);
    }

    public boolean isRunning() {
        return jnsLocal.isRunning() && jnsLocal.getSocketStream() != null;
    }

    public void close() {
        jnsLocal.cancel();
    }

    /**
     * Closes the connections to all naming servers.
     */
    public static void down() {
        JNSLocal.down();
    }

    public static JeusLogger getLogger() {
        return logger;
    }

    public String toString() {
        return "JNDIRemoteClient[" + jnsLocal.localServerID + "]";
    }
}
