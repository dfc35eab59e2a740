package jeus.jndi.jns.local;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.directory.Attributes;
import javax.naming.directory.ModificationItem;

import jeus.jndi.JNSConstants;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.JeusNameClassPair;
import jeus.jndi.jns.common.Message;
import jeus.jndi.jns.common.NameEnumerationImpl;

/**
 * The naming operations a JNS context performs, as requests to a naming server. How a request
 * reaches the server is up to the subclass: {@link JNDILocalClient} hands it to the server of
 * this process, {@link JNDIRemoteClient} sends it over the network.
 * <p>
 * Local bindings (jeus.jndi.jns.localbindings) never reach the server; they are kept for the
 * whole process and looked up before the server is asked.
 * </p>
 */
public abstract class JNDIClient {
    private static final Map<String, Object> localBindings = new ConcurrentHashMap<String, Object>();

    /**
     * Sends a request and waits for its reply.
     */
    protected abstract Message sendRequest(Message req) throws NamingException;

    public abstract boolean isRunning();

    public abstract void close();

    /**
     * @return the cached object of the name, or null
     */
    protected Object getCache(String name) {
        return null;
    }

    protected void putCache(String name, Object obj) {
    }

    public void removeCache(String name) {
    }

    /**
     * Drops the name from the cache while it still holds the given object.
     *
     * @return the object dropped, or null
     */
    public Object removeCache(String name, Object cached) {
        return null;
    }

    /**
     * Sends a request; a failure reply is thrown as the exception it carries.
     *
     * @return the reply
     */
    protected Message call(Message req) throws NamingException {
        Message res = sendRequest(req);
        if (res == null)
            throw new NamingException("[JNDIClient] no reply to " + req);
        if (res.getCode() == Message.OK)
            return res;
        Object failure = res.getFirstObject();
        if (failure instanceof NamingException)
            throw (NamingException) failure;
        NamingException ne = new NamingException("[JNDIClient] " + failure);
        if (failure instanceof Throwable)
            ne.setRootCause((Throwable) failure);
        throw ne;
    }

    public Object lookup(String name, Environment env) throws NamingException {
        Object obj = localBindings.get(name);
        if (obj != null)
            return obj;
        obj = getCache(name);
        if (obj != null)
            return obj;
        Message res = call(new Message(Message.LOOKUP, env, name, null));
        obj = res.getFirstObject();
        if (res.getEnvironment() != null && res.getEnvironment().getCache())
            putCache(name, obj);
        return obj;
    }

    /**
     * @return the object bound to the name as bound, links not followed
     */
    public Object lookupLink(String name, Environment env) throws NamingException {
        Object obj = localBindings.get(name);
        if (obj != null)
            return obj;
        return call(new Message(Message.LOOKUP_LINK, env, name, null)).getFirstObject();
    }

    public void bind(String name, Object obj, Environment env, Attributes attrs) throws NamingException {
        send(Message.BIND, name, obj, env, attrs);
    }

    public void rebind(String name, Object obj, Environment env, Attributes attrs) throws NamingException {
        send(Message.REBIND, name, obj, env, attrs);
    }

    private void send(int code, String name, Object obj, Environment env, Attributes attrs) throws NamingException {
        if (env.getLocal()) {
            if (code == Message.BIND && !env.getForcedBind() && localBindings.containsKey(name))
                throw new NameAlreadyBoundException(name);
            localBindings.put(name, obj);
            return;
        }
        Message req = new Message(code, env, name, obj);
        if (attrs != null)
            req.put(JNSConstants.ATTRS, attrs);
        call(req);
        removeCache(name);
    }

    public void unbind(String name, Environment env) throws NamingException {
        if (env.getLocal()) {
            if (localBindings.remove(name) == null)
                throw new NameNotFoundException(name);
            return;
        }
        call(new Message(Message.UNBIND, env, name, null));
        removeCache(name);
    }

    public void rename(String oldName, String newName, Environment env) throws NamingException {
        call(new Message(Message.RENAME, env, oldName, newName));
        removeCache(oldName);
    }

    /**
     * Lists a context of the server together with the local bindings under it; with a local
     * environment, or when the server does not know the name, only the local bindings.
     */
    public NameEnumerationImpl list(String name, Environment env) throws NamingException {
        if (env.getLocal())
            return listLocal(name);
        NameEnumerationImpl ne;
        try {
            ne = (NameEnumerationImpl) call(new Message(Message.LIST, env, name, null)).getFirstObject();
        } catch (NameNotFoundException e) {
            return listLocal(name);
        }
        if (ne.isContext()) {
            NameEnumerationImpl local = listLocal(name, false);
            if (local != null)
                ne.getList().addAll(local.getList());
        }
        return ne;
    }

    private NameEnumerationImpl listLocal(String name) throws NamingException {
        NameEnumerationImpl ne = listLocal(name, true);
        if (ne == null)
            throw new NameNotFoundException(name + " (no local binding)");
        return ne;
    }

    private NameEnumerationImpl listLocal(String name, boolean self) {
        List<JeusNameClassPair> pairs = new ArrayList<JeusNameClassPair>();
        if (self) {
            Object obj = localBindings.get(name);
            if (obj != null) {
                pairs.add(pair(lastComponent(name), obj));
                return new NameEnumerationImpl(pairs, false);
            }
        }
        String prefix = name.length() == 0 ? "" : name + "/";
        for (Map.Entry<String, Object> e : localBindings.entrySet()) {
            String key = e.getKey();
            if (key.startsWith(prefix) && key.indexOf('/', prefix.length()) < 0)
                pairs.add(pair(key.substring(prefix.length()), e.getValue()));
        }
        return pairs.isEmpty() && self ? null : new NameEnumerationImpl(pairs, true);
    }

    private static JeusNameClassPair pair(String name, Object obj) {
        Reference ref = obj instanceof Reference ? (Reference) obj : null;
        String className = ref != null ? ref.getClassName() : obj.getClass().getName();
        return new JeusNameClassPair(name, className, ref, true);
    }

    private static String lastComponent(String name) {
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * @return the bindings of a context; contexts among them are context references
     */
    public Vector listBindings(String name, Environment env) throws NamingException {
        return (Vector) call(new Message(Message.LIST_BINDINGS, env, name, null)).getFirstObject();
    }

    /**
     * @return the reference of the new context
     */
    public Reference createSubcontext(String name, Environment env, Attributes attrs) throws NamingException {
        Message req = new Message(Message.CREATE_SUBCONTEXT, env, name, null);
        if (attrs != null)
            req.put(JNSConstants.ATTRS, attrs);
        return (Reference) call(req).getFirstObject();
    }

    public void destroySubcontext(String name, Environment env) throws NamingException {
        call(new Message(Message.DESTROY_SUBCONTEXT, env, name, null));
        removeCache(name);
    }

    public Attributes getAttributes(String name, String[] attrIds, Environment env) throws NamingException {
        Message req = new Message(Message.GET_ATTRIBUTES, env, name, null);
        req.put(JNSConstants.ATTR_IDS, attrIds);
        return (Attributes) call(req).getFirstObject();
    }

    public void modifyAttributes(String name, ModificationItem[] mods, Environment env) throws NamingException {
        Message req = new Message(Message.MODIFY_ATTRIBUTES, env, name, null);
        req.put(JNSConstants.MODS, mods);
        call(req);
    }

    /**
     * Removes all local bindings of this process.
     */
    public static void clearLocalBindings() {
        localBindings.clear();
    }
}
