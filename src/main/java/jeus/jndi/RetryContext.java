/*
 * Runs JNDI calls against one naming server at a time while it holds a list of server addresses.
 * Subclasses supply the policy: which server's context is current, what to do with a failed
 * server, when to stop, and whether a missing name is searched for elsewhere. This class supplies
 * the retry loops. Each name operation goes through execute, which retries only on connection
 * failures; schema, search, parser and compose calls do not. The loops and the subclass share the
 * fields context and serverName: execute clears context after each failed attempt that it retries,
 * and lookup reads serverName to record which server lacked a name.
 */
package jeus.jndi;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

import jeus.jndi.jns.common.NamingServerException;
import jeus.util.logging.JeusLogger;

/**
 * A context over several naming servers (the links). Each operation goes to the context of the
 * current server; when the connection to it fails, the server is handed to
 * {@link #handleFailedServer(String)} and the operation is retried on another one, until
 * {@link #stopFailover(int)} says to stop. A name not found may also be looked for on the other
 * servers ({@link #failoverForNameNotFoundException()}).
 */
public abstract class RetryContext implements CacheableContext {
    /**
     * One logger shared by every instance and subclass, under the cluster logging name.
     */
    protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.jndi.cluster");

    /**
     * Starts as a copy of the caller's environment and is then changed by addToEnvironment and
     * removeFromEnvironment; the current context keeps its own copy.
     */
    protected Hashtable env;
    /**
     * Never null; a null array from the caller becomes an empty one.
     */
    protected String[] linkNames;
    /**
     * Volatile because it is read without a lock: execute reads it before each attempt, and lookup
     * reads it after a name is not found.
     */
    protected volatile String serverName;
    /**
     * The current server's context, or null after a failed attempt in execute. removeCache and the
     * environment methods read it once into a local and skip the call when it is null.
     */
    protected volatile JNSContext context;
    protected final AtomicBoolean isClosed = new AtomicBoolean();

    /**
     * Order matters. The fields are set first, then initFailover, then getAliveContext. Both
     * subclass hooks run before the subclass's own field initializers and constructor body, so
     * they see only the state this constructor has already set.
     */
    public RetryContext(String[] links, Hashtable kEnv) throws NamingException {
        this.linkNames = links == null ? new String[0] : links;
        this.env = kEnv == null ? new Hashtable() : (Hashtable) kEnv.clone();
        initFailover();
        // A ServiceUnavailableException from here makes construction fail.
        getAliveContext();
    }

    protected abstract void initFailover();

    /**
     * Connects to a server that is alive and makes its context the current one.
     */
    protected abstract void getAliveContext() throws ServiceUnavailableException;

    /**
     * Called at the start of every attempt in execute, and once by each method that is not
     * retried.
     */
    protected abstract JNSContext getCurrentContext() throws ServiceUnavailableException;

    /**
     * Makes the context of an alive server that is not in the list the current one.
     *
     * @return false when there is none
     */
    protected abstract boolean getAliveContextForLookup(List<String> nameNotFoundServerList);

    /**
     * When true, lookup tries other servers after a NameNotFoundException; no other operation
     * does.
     */
    protected abstract boolean failoverForNameNotFoundException();

    protected abstract void handleFailedServer(String serverName);

    /**
     * Asked after each connection failure with the running count, which is 1 after the first; true
     * ends the loop and rethrows that failure.
     */
    protected abstract boolean stopFailover(int failoverCount);

    public abstract void close() throws NamingException;

    /**
     * One JNDI call, run again unchanged on whichever context is current at each attempt.
     */
    protected interface Operation<T> {
        T execute(JNSContext ctx) throws NamingException;
    }

    /**
     * Only these three count as a lost server; any other NamingException, NameNotFoundException
     * included, leaves execute at once.
     */
    private static boolean isConnectionFailure(NamingException e) {
        return e instanceof ServiceUnavailableException || e instanceof CommunicationException
                || e instanceof NamingServerException;
    }

    protected <T> T execute(Operation<T> op) throws NamingException {
        // Counts failed attempts within this one call only, so each new operation starts again
        // from zero.
        int failoverCount = 0;
        while (true) {
            JNSContext ctx = getCurrentContext();
            // Taken before the call, so the server reported as failed is the one this attempt
            // used.
            String current = serverName;
            try {
                return op.execute(ctx);
            } catch (NamingException e) {
                if (!isConnectionFailure(e))
                    throw e;
                // On a connection failure, the server is reported, the count rises, and
                // stopFailover is asked. If it returns true once the count reaches 3, the call
                // makes three attempts and throws the third failure, and context still holds the
                // last failed one.
                handleFailedServer(current);
                failoverCount++;
                if (stopFailover(failoverCount))
                    throw e;
                // Dropped only when the loop goes on, before getCurrentContext is asked again.
                context = null;
            }
        }
    }

    public Object lookup(final String name) throws NamingException {
        // Servers found without the name so far, kept across every pass of this lookup and handed
        // to getAliveContextForLookup so that it picks a server outside the list.
        List<String> nameNotFoundServers = new ArrayList<String>();
        while (true) {
            try {
                // Connection failover happens inside execute; the catch below adds a second loop
                // for a name that was not found.
                return execute(ctx -> ctx.lookup(name));
            } catch (NameNotFoundException e) {
                if (!failoverForNameNotFoundException())
                    throw e;
                // Example: servers A, B and C, with the name bound only on C. If A answers first
                // and B is chosen next, A then B are recorded and the third pass finds the name on
                // C. If no server outside the list is left, the last NameNotFoundException is
                // thrown.
                nameNotFoundServers.add(serverName);
                if (!getAliveContextForLookup(nameNotFoundServers))
                    throw e;
            }
        }
    }

    public Object lookup(Name name) throws NamingException {
        // Each Name form converts its argument with toString and calls the String form, so
        // lookup(Name) also gets the not-found search.
        return lookup(name.toString());
    }

    public Object lookupLink(final String name) throws NamingException {
        // Retries connection failures only; a name missing on this server is not looked for on the
        // others.
        return execute(ctx -> ctx.lookupLink(name));
    }

    public Object lookupLink(Name name) throws NamingException {
        return lookupLink(name.toString());
    }

    public void bind(final String name, final Object obj) throws NamingException {
        // Writes are retried on the next server too when the connection fails.
        execute(ctx -> { ctx.bind(name, obj); return null; });
    }

    public void bind(Name name, Object obj) throws NamingException {
        bind(name.toString(), obj);
    }

    public void bind(final String name, final Object obj, final Attributes attrs) throws NamingException {
        execute(ctx -> { ctx.bind(name, obj, attrs); return null; });
    }

    public void bind(Name name, Object obj, Attributes attrs) throws NamingException {
        bind(name.toString(), obj, attrs);
    }

    public void rebind(final String name, final Object obj) throws NamingException {
        execute(ctx -> { ctx.rebind(name, obj); return null; });
    }

    public void rebind(Name name, Object obj) throws NamingException {
        rebind(name.toString(), obj);
    }

    public void rebind(final String name, final Object obj, final Attributes attrs) throws NamingException {
        execute(ctx -> { ctx.rebind(name, obj, attrs); return null; });
    }

    public void rebind(Name name, Object obj, Attributes attrs) throws NamingException {
        rebind(name.toString(), obj, attrs);
    }

    public void unbind(final String name) throws NamingException {
        execute(ctx -> { ctx.unbind(name); return null; });
    }

    public void unbind(Name name) throws NamingException {
        unbind(name.toString());
    }

    public void rename(final String oldName, final String newName) throws NamingException {
        execute(ctx -> { ctx.rename(oldName, newName); return null; });
    }

    public void rename(Name oldName, Name newName) throws NamingException {
        rename(oldName.toString(), newName.toString());
    }

    public NamingEnumeration list(final String name) throws NamingException {
        return execute(ctx -> ctx.list(name));
    }

    public NamingEnumeration list(Name name) throws NamingException {
        return list(name.toString());
    }

    public NamingEnumeration listBindings(final String name) throws NamingException {
        return execute(ctx -> ctx.listBindings(name));
    }

    public NamingEnumeration listBindings(Name name) throws NamingException {
        return listBindings(name.toString());
    }

    public void destroySubcontext(final String name) throws NamingException {
        execute(ctx -> { ctx.destroySubcontext(name); return null; });
    }

    public void destroySubcontext(Name name) throws NamingException {
        destroySubcontext(name.toString());
    }

    public Context createSubcontext(final String name) throws NamingException {
        // The returned context is the answering server's JNSContext, so calls made later on it do
        // not fail over.
        return execute(ctx -> ctx.createSubcontext(name));
    }

    public Context createSubcontext(Name name) throws NamingException {
        return createSubcontext(name.toString());
    }

    public DirContext createSubcontext(final String name, final Attributes attrs) throws NamingException {
        return execute(ctx -> ctx.createSubcontext(name, attrs));
    }

    public DirContext createSubcontext(Name name, Attributes attrs) throws NamingException {
        return createSubcontext(name.toString(), attrs);
    }

    public Attributes getAttributes(final String name) throws NamingException {
        return execute(ctx -> ctx.getAttributes(name));
    }

    public Attributes getAttributes(Name name) throws NamingException {
        return getAttributes(name.toString());
    }

    public Attributes getAttributes(final String name, final String[] attrIds) throws NamingException {
        return execute(ctx -> ctx.getAttributes(name, attrIds));
    }

    public Attributes getAttributes(Name name, String[] attrIds) throws NamingException {
        return getAttributes(name.toString(), attrIds);
    }

    public void modifyAttributes(final String name, final int modOp, final Attributes attrs) throws NamingException {
        execute(ctx -> { ctx.modifyAttributes(name, modOp, attrs); return null; });
    }

    public void modifyAttributes(Name name, int modOp, Attributes attrs) throws NamingException {
        modifyAttributes(name.toString(), modOp, attrs);
    }

    public void modifyAttributes(final String name, final ModificationItem[] mods) throws NamingException {
        execute(ctx -> { ctx.modifyAttributes(name, mods); return null; });
    }

    public void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException {
        modifyAttributes(name.toString(), mods);
    }

    public DirContext getSchema(String name) throws NamingException {
        // Made once on the current context, with no retry. JNSContext answers the schema and
        // search calls with OperationNotSupportedException.
        return getCurrentContext().getSchema(name);
    }

    public DirContext getSchema(Name name) throws NamingException {
        return getSchema(name.toString());
    }

    public DirContext getSchemaClassDefinition(String name) throws NamingException {
        return getCurrentContext().getSchemaClassDefinition(name);
    }

    public DirContext getSchemaClassDefinition(Name name) throws NamingException {
        return getSchemaClassDefinition(name.toString());
    }

    public NamingEnumeration search(String name, Attributes matchingAttributes, String[] attributesToReturn)
            throws NamingException {
        return getCurrentContext().search(name, matchingAttributes, attributesToReturn);
    }

    public NamingEnumeration search(Name name, Attributes matchingAttributes, String[] attributesToReturn)
            throws NamingException {
        return search(name.toString(), matchingAttributes, attributesToReturn);
    }

    public NamingEnumeration search(String name, Attributes matchingAttributes) throws NamingException {
        return search(name, matchingAttributes, null);
    }

    public NamingEnumeration search(Name name, Attributes matchingAttributes) throws NamingException {
        return search(name.toString(), matchingAttributes, null);
    }

    public NamingEnumeration search(String name, String filter, SearchControls cons) throws NamingException {
        return getCurrentContext().search(name, filter, cons);
    }

    public NamingEnumeration search(Name name, String filter, SearchControls cons) throws NamingException {
        return search(name.toString(), filter, cons);
    }

    public NamingEnumeration search(String name, String filterExpr, Object[] filterArgs, SearchControls cons)
            throws NamingException {
        return getCurrentContext().search(name, filterExpr, filterArgs, cons);
    }

    public NamingEnumeration search(Name name, String filterExpr, Object[] filterArgs, SearchControls cons)
            throws NamingException {
        return search(name.toString(), filterExpr, filterArgs, cons);
    }

    public void removeCache(String name) {
        // Reads the field once so that the null check and the call use the same context; with no
        // current context, the call does nothing.
        JNSContext ctx = context;
        if (ctx != null)
            ctx.removeCache(name);
    }

    public Object removeCache(String name, Object cached) {
        JNSContext ctx = context;
        // Gives null when there is no current context, the same result as when the cache held no
        // matching object.
        return ctx == null ? null : ctx.removeCache(name, cached);
    }

    public NameParser getNameParser(String name) throws NamingException {
        return getCurrentContext().getNameParser(name);
    }

    public NameParser getNameParser(Name name) throws NamingException {
        return getNameParser(name.toString());
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        return getCurrentContext().composeName(name, prefix);
    }

    public String composeName(String name, String prefix) throws NamingException {
        return getCurrentContext().composeName(name, prefix);
    }

    /**
     * The change goes to the current context and to the contexts connected later.
     */
    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        // The current context is changed first, then the stored env; the value returned is the
        // previous one from this object's env, not the context's.
        JNSContext ctx = context;
        if (ctx != null)
            ctx.addToEnvironment(propName, propVal);
        return env.put(propName, propVal);
    }

    public Object removeFromEnvironment(String propName) throws NamingException {
        JNSContext ctx = context;
        if (ctx != null)
            ctx.removeFromEnvironment(propName);
        return env.remove(propName);
    }

    public Hashtable getEnvironment() {
        // A copy of the environment kept here, not of the current context's.
        return (Hashtable) env.clone();
    }

    public String getNameInNamespace() {
        // Names are passed to each server's root context unchanged, so this context reports the
        // empty root name.
        return "";
    }
}
