package jeus.jndi.jns.common;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The binding options of a naming request, read from the JNDI environment of the context that
 * sends it:
 * <ul>
 * <li>local (jeus.jndi.jns.localbindings): the binding stays in the client and is never sent
 * to the server</li>
 * <li>cache (jeus.jndi.enable.cache): clients may keep the bound object in their cache</li>
 * <li>replicate (jeus.jndi.jns.replicatebindings, on by default): the binding is copied to the
 * other servers of the cluster</li>
 * <li>forced (jeus.jndi.jns.forcedbindings): a bind replaces an existing binding</li>
 * <li>cluster (jeus.jndi.jns.clusterbindings): the servers of a cluster bind the same name
 * each, joined by a {@link DynamicLinkRef}</li>
 * <li>direct: set by the server that received the request from a client, cleared on the copies
 * it replicates</li>
 * </ul>
 */
public class Environment implements Serializable {
    private static final long serialVersionUID = -3393297214046627311L;

    private static final int LOCAL = 1;
    private static final int CACHE = 2;
    private static final int REPLICATE = 4;
    private static final int DIRECT_BIND = 8;
    private static final int FORCED_BIND = 16;
    private static final int CLUSTER = 32;

    private int flags;

    public Environment() {
        flags = REPLICATE;
    }

    public Environment(int flags) {
        this.flags = flags;
    }

    public Environment(Hashtable env) {
        this();
        if (env != null) {
            set(LOCAL, flag(env, "jeus.jndi.jns.localbindings", false));
            set(CACHE, flag(env, "jeus.jndi.enable.cache", false));
            set(REPLICATE, flag(env, "jeus.jndi.jns.replicatebindings", true));
            set(FORCED_BIND, flag(env, "jeus.jndi.jns.forcedbindings", false));
            set(CLUSTER, flag(env, "jeus.jndi.jns.clusterbindings", false));
        }
    }

    private static boolean flag(Hashtable env, String key, boolean defaultValue) {
        Object value = env.get(key);
        if (value == null)
            return defaultValue;
        return "true".equalsIgnoreCase(value.toString().trim());
    }

    private boolean get(int bit) {
        return (flags & bit) != 0;
    }

    private void set(int bit, boolean on) {
        if (on)
            flags |= bit;
        else
            flags &= ~bit;
    }

    public boolean getLocal() {
        return get(LOCAL);
    }

    public void setLocal(boolean local) {
        set(LOCAL, local);
    }

    public boolean getCache() {
        return get(CACHE);
    }

    public void setCache(boolean cache) {
        set(CACHE, cache);
    }

    public boolean getReplicate() {
        return get(REPLICATE);
    }

    public void setReplicate(boolean replicate) {
        set(REPLICATE, replicate);
    }

    public boolean getDirectBind() {
        return get(DIRECT_BIND);
    }

    public void setDirectBind(boolean directBind) {
        set(DIRECT_BIND, directBind);
    }

    public boolean getForcedBind() {
        return get(FORCED_BIND);
    }

    public void setForcedBind(boolean forcedBind) {
        set(FORCED_BIND, forcedBind);
    }

    public boolean getCluster() {
        return get(CLUSTER);
    }

    public void setCluster(boolean cluster) {
        set(CLUSTER, cluster);
    }

    public int toInt() {
        return flags;
    }

    public void fromInt(int flags) {
        this.flags = flags;
    }

    public String toString() {
        return "Environment[local=" + getLocal() + ", cache=" + getCache() + ", replicate=" + getReplicate()
                + ", direct=" + getDirectBind() + ", forced=" + getForcedBind() + ", cluster=" + getCluster() + "]";
    }
}
