package jeus.jndi.jns.local;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.ServiceUnavailableException;

import jeus.jndi.jns.common.Message;
import jeus.net.MsgSync;
import jeus.net.SocketStream;
import jeus.util.properties.JeusJNDIProperties;

/**
 * The client side of one {@link JNSLocal} connection: sends the requests over it and waits for
 * their replies, and keeps the cache of looked-up objects that the server keeps up to date
 * (a replicate message puts an object into it, a drop message takes a name out).
 */
public class DirService {
    protected JNSLocal jnsLocal;
    /** the host and port of the naming server */
    protected String nodename;
    protected int port;
    protected volatile long lastAccessTime = System.currentTimeMillis();
    private final boolean enableCache;
    private final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

    public DirService(JNSLocal jnsLocal, boolean enableCache) {
        this.jnsLocal = jnsLocal;
        this.enableCache = enableCache;
        if (jnsLocal.localServerID != null) {
            this.nodename = jnsLocal.localServerID.getHost();
            this.port = jnsLocal.localServerID.getBasePort();
        }
    }

    public DirService(JNSLocal jnsLocal) {
        this(jnsLocal, true);
    }

    /**
     * Sends a request and waits up to jeus.jndi.local.tmout for its reply.
     */
    protected void setLastAccessTime() {
        lastAccessTime = System.currentTimeMillis();
    }

    protected Message sendMessage(Message req) throws Exception {
        setLastAccessTime();
        SocketStream sockStream = jnsLocal.getSocketStream();
        if (sockStream == null) {
            throw new ServiceUnavailableException("The connection to the naming server " + jnsLocal.localServerID
                    + " is closed.");
        }
        MsgSync sync = new MsgSync(JeusJNDIProperties.JNDI_WAIT_TIME_OUT);
        sockStream.write(req, sync);
        return (Message) sync.waitReply();
    }

    public Object getCache(String name) {
        return cache.get(name);
    }

    /**
     * Puts an object the server sent into the cache.
     */
    public void replicate(String name, Object value) {
        if (enableCache && name != null && value != null) {
            cache.put(name, value);
        }
    }

    /**
     * Drops a name, and the names under it, from the cache.
     */
    public void drop(String name) {
        if (name == null)
            return;
        cache.remove(name);
        String prefix = name + "/";
        for (Iterator<String> it = cache.keySet().iterator(); it.hasNext();) {
            if (it.next().startsWith(prefix))
                it.remove();
        }
    }

    /**
     * Drops a name from the cache while it still holds the given object.
     *
     * @return the object dropped, or null when the cache held another one
     */
    public Object remove(String name, Object cached) {
        return name != null && cached != null && cache.remove(name, cached) ? cached : null;
    }

    /**
     * An event for a naming listener. No client of this connection registers listeners with the
     * server, so the event only invalidates the cached name it concerns.
     */
    public void dispatchEvent(Message msg) {
        Object name = msg.getFirstObject();
        if (name instanceof String)
            drop((String) name);
    }

    public void destroy() {
        cache.clear();
    }
}
