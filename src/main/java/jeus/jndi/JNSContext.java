/*
 * Resolves, binds and lists names in the JNS name space for a JNDI caller. Most operations follow
 * one path. A name whose scheme prefix comes before any slash goes to that scheme's URL context.
 * Any other name is prefixed with nameInNamespace by fullName and sent through client(), which
 * swaps in a new JNDIClient when the old one has stopped running, together with an Environment
 * built from env. Lookup results pass through resolve, and bound objects pass through stateToBind
 * first. Child contexts made by lookup, resolve or createSubcontext clone the parent's environment
 * and start with the parent's client.
 */
package jeus.jndi;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.Binding;
import javax.naming.CompoundName;
import javax.naming.Context;
import javax.naming.LinkRef;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.spi.DirStateFactory;
import javax.naming.spi.DirectoryManager;
import javax.naming.spi.NamingManager;

import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.JNDIUtil;
import jeus.jndi.jns.common.NameClassPairEnumeration;
import jeus.jndi.jns.common.NameEnumerationImpl;
import jeus.jndi.jns.local.JNDIClient;
import jeus.jndi.jns.local.JNDIClientFactory;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.util.HostInfo;

/**
 * A context of the JNS name space. Names are "/" separated and relative to the context's own
 * name in the name space. The operations go to the naming server through a {@link JNDIClient};
 * objects are turned into their state (a Referenceable into its Reference) when bound, and
 * References are resolved through their object factories when looked up. A link is followed
 * from the root of the name space, or through the URL context of its scheme (java:...).
 * With a security principal and credentials in the environment, making the context logs the
 * thread in as that principal.
 */
public class JNSContext implements CacheableContext {
    /**
     * CompoundName syntax: components read left to right, split on '/', and compared with case
     * kept.
     */
    private static final Properties syntax = new Properties();

    static {
        syntax.put("jndi.syntax.direction", "left_to_right");
        syntax.put("jndi.syntax.separator", "/");
        syntax.put("jndi.syntax.ignorecase", "false");
    }

    /**
     * Shared parser returned by getNameParser; resolve and stateToBind also use it to turn a
     * string name into the Name that the DirectoryManager calls take.
     */
    private static final NameParser parser = new NameParser() {
        public Name parse(String name) throws NamingException {
            return new CompoundName(name, syntax);
        }
    };

    /**
     * This context's own copy, changed by addToEnvironment and removeFromEnvironment and wrapped
     * in a new Environment for each server call.
     */
    private Hashtable env;
    /**
     * Not final, because client() replaces it once its connection has stopped running.
     */
    private JNDIClient jndiClient;
    /**
     * Empty for a root context; for a child it is the server-side name that fullName puts in front
     * of every relative name.
     */
    private final String nameInNamespace;
    /**
     * Kept so that a replacement client from client(), and every child, connects under the same
     * fail-list rule as the first client.
     */
    private final boolean checkFailList;

    public JNSContext(Hashtable env) throws NamingException {
        this(env, true);
    }

    /**
     * @param checkFailList false to connect even when the server is in the fail list of the
     *                      cluster manager
     */
    public JNSContext(Hashtable env, boolean checkFailList) throws NamingException {
        // Cloned so that later changes by the caller do not reach this context; a null environment
        // becomes an empty one, so the get calls below cannot fail on it.
        this.env = env == null ? new Hashtable() : (Hashtable) env.clone();
        this.checkFailList = checkFailList;
        this.nameInNamespace = "";
        this.jndiClient = JNDIClientFactory.getJNDIClient(this.env, checkFailList);
        Object principal = this.env.get(Context.SECURITY_PRINCIPAL);
        // Login runs only when a principal is set; missing credentials are passed on as null.
        if (principal != null) {
            login(principal.toString(), this.env.get(Context.SECURITY_CREDENTIALS));
        }
    }

    /**
     * Logs the thread in as the principal of the environment, authenticated by the security
     * service of the server the provider URL names (of this process when there is none).
     */
    private void login(String principal, Object credentials) throws NamingException {
        // A char[] credential is rebuilt as a String from its characters, since toString on an
        // array gives its identity and not its contents; any other non-null credential uses
        // toString.
        String password = credentials instanceof char[] ? new String((char[]) credentials)
                : credentials == null ? null : credentials.toString();
        // Null host and port 0 are passed when the environment names no provider URL.
        String host = null;
        int port = 0;
        Object url = env.get(Context.PROVIDER_URL);
        if (url != null) {
            // The provider URL is trimmed before it is parsed into the host and port that the
            // login is aimed at.
            HostInfo hostInfo = HostInfo.fromServerAddressToHostInfo(url.toString().trim());
            host = hostInfo.getHostname();
            port = hostInfo.getPort();
        }
        try {
            SecurityCommonService.loginTargeted(Subject.makeSubject(principal, password), host, port);
        } catch (Exception e) {
            AuthenticationException ae = new AuthenticationException("[JNSContext] login of " + principal
                    + " failed: " + e.getMessage());
            ae.setRootCause(e);
            throw ae;
        }
    }

    /**
     * Makes a child context. It does not log in again and does not ask the factory for a client;
     * it copies the parent's client, fail-list setting and a clone of its environment.
     */
    private JNSContext(JNSContext parent, String nameInNamespace) {
        this.env = (Hashtable) parent.env.clone();
        this.checkFailList = parent.checkFailList;
        this.jndiClient = parent.jndiClient;
        this.nameInNamespace = nameInNamespace;
    }

    public JNDIClient getJNDIClient() {
        return jndiClient;
    }

    /**
     * @return the client, a new one when the connection of the old one is gone
     */
    private JNDIClient client() throws NamingException {
        // The field is read once into a local, so the check and the return use the same client.
        JNDIClient client = jndiClient;
        if (!client.isRunning()) {
            // The stopped client is replaced from this context's own env and stored here. Later
            // calls on this context reuse the new one, while the parent and other children keep
            // the reference they already hold.
            client = JNDIClientFactory.getJNDIClient(env, checkFailList);
            jndiClient = client;
        }
        return client;
    }

    /**
     * Built anew for each server call, so entries added or removed through the environment methods
     * apply from the next call on.
     */
    private Environment bindEnv() {
        return new Environment(env);
    }

    /* ---------------- names ---------------- */

    private static String toString(Name name) {
        // Joins the components with '/', with no separator before the first. An empty Name gives
        // "", which lookup treats as this context itself.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < name.size(); i++) {
            if (sb.length() > 0)
                sb.append('/');
            sb.append(name.get(i));
        }
        return sb.toString();
    }

    /**
     * @return the name as the server knows it: relative to the root, without empty components
     */
    private String fullName(String name) {
        // Appends only non-empty components, so leading, trailing or doubled slashes vanish. In a
        // context named "a/b", "/c//d/" becomes "a/b/c/d", and "" or "/" gives "a/b".
        StringBuffer sb = new StringBuffer(nameInNamespace);
        for (String comp : name.split("/")) {
            if (comp.length() == 0)
                continue;
            if (sb.length() > 0)
                sb.append('/');
            sb.append(comp);
        }
        return sb.toString();
    }

    /**
     * @return the context of the URL scheme the name starts with (java:, ...), or null
     */
    private Context urlContext(String name) throws NamingException {
        // A scheme is recognised only when the colon has at least one character before it and no
        // slash comes earlier. "java:comp/env" selects java, while ":x" and "a/b:c" stay JNS
        // names.
        int colon = name.indexOf(':');
        int slash = name.indexOf('/');
        if (colon <= 0 || (slash >= 0 && slash < colon))
            return null;
        // NamingManager gives null when no URL context factory exists for the scheme, and the
        // caller then handles the name as a JNS name.
        return NamingManager.getURLContext(name.substring(0, colon), env);
    }

    /* ---------------- lookup ---------------- */

    public Object lookup(String name) throws NamingException {
        Context url = urlContext(name);
        // The URL context gets the whole name, not one made relative to this context.
        if (url != null)
            return url.lookup(name);
        String full = fullName(name);
        // Only an empty name on a root context gets here; no server call is made, and a new
        // context with the same name is returned.
        if (full.length() == 0)
            return new JNSContext(this, nameInNamespace);
        Object obj = client().lookup(full, bindEnv());
        // resolve gets the caller's name rather than the full one, so object factories see the
        // name relative to this context.
        return resolve(obj, name, true);
    }

    public Object lookup(Name name) throws NamingException {
        return lookup(toString(name));
    }

    public Object lookupLink(String name) throws NamingException {
        Context url = urlContext(name);
        if (url != null)
            return url.lookupLink(name);
        String full = fullName(name);
        if (full.length() == 0)
            return new JNSContext(this, nameInNamespace);
        // With followLinks false, a LinkRef is returned as bound, but context references and other
        // objects are still resolved.
        return resolve(client().lookupLink(full, bindEnv()), name, false);
    }

    public Object lookupLink(Name name) throws NamingException {
        return lookupLink(toString(name));
    }

    /**
     * @return the object as it is bound: links and references not resolved
     */
    public Object lookupRawObject(String name) throws NamingException {
        // Unlike lookupLink, there is no scheme check, no empty-name shortcut and no resolve; the
        // server's object comes back as stored.
        return client().lookupLink(fullName(name), bindEnv());
    }

    private Object resolve(Object obj, String name, boolean followLinks) throws NamingException {
        // A reference that JNDIUtil marks as a JNS context becomes a child JNSContext named as the
        // reference says, instead of going to an object factory.
        if (obj instanceof Reference && JNDIUtil.isJNSContext((Reference) obj)) {
            return new JNSContext(this, JNDIUtil.getContextName((Reference) obj));
        }
        if (obj instanceof LinkRef) {
            if (!followLinks)
                return obj;
            // A link is followed from the root, not from this context. A scheme link goes to its
            // URL context, and any other goes through a new context with an empty name, whose
            // lookup resolves the result the same way.
            String link = ((LinkRef) obj).getLinkName();
            Context url = urlContext(link);
            if (url != null)
                return url.lookup(link);
            return new JNSContext(this, "").lookup(link);
        }
        try {
            // Everything else, plain References included, goes through DirectoryManager with this
            // context and env; an object that no factory turns into another comes back unchanged.
            return DirectoryManager.getObjectInstance(obj, parser.parse(name), this, env, null);
        } catch (NamingException e) {
            throw e;
        } catch (Exception e) {
            NamingException ne = new NamingException("Cannot make the object of " + name + ": " + e);
            ne.setRootCause(e);
            throw ne;
        }
    }

    /* ---------------- bind ---------------- */

    /**
     * @return {state to bind, attributes}
     */
    private Object[] stateToBind(String name, Object obj, Attributes attrs) throws NamingException {
        // State factories named in env may replace the object and its attributes first. Only then
        // is a Referenceable that is not itself a Reference swapped for its Reference.
        DirStateFactory.Result result = DirectoryManager.getStateToBind(obj, parser.parse(name), this, env, attrs);
        Object state = result.getObject();
        if (state instanceof Referenceable && !(state instanceof Reference)) {
            state = ((Referenceable) state).getReference();
        }
        // Returned as a pair so that bind and rebind can pass on both the state and the attributes
        // the factories produced.
        return new Object[] { state, result.getAttributes() };
    }

    public void bind(String name, Object obj, Attributes attrs) throws NamingException {
        Context url = urlContext(name);
        if (url != null) {
            // The URL context gets a plain bind, so any attributes are not passed to it.
            url.bind(name, obj);
            return;
        }
        Object[] state = stateToBind(name, obj, attrs);
        // Sends the state and attributes that stateToBind produced, not the caller's originals,
        // under the full name.
        client().bind(fullName(name), state[0], bindEnv(), (Attributes) state[1]);
    }

    public void bind(Name name, Object obj, Attributes attrs) throws NamingException {
        bind(toString(name), obj, attrs);
    }

    public void bind(String name, Object obj) throws NamingException {
        bind(name, obj, null);
    }

    public void bind(Name name, Object obj) throws NamingException {
        bind(toString(name), obj, null);
    }

    public void rebind(String name, Object obj, Attributes attrs) throws NamingException {
        Context url = urlContext(name);
        if (url != null) {
            url.rebind(name, obj);
            return;
        }
        Object[] state = stateToBind(name, obj, attrs);
        client().rebind(fullName(name), state[0], bindEnv(), (Attributes) state[1]);
    }

    public void rebind(Name name, Object obj, Attributes attrs) throws NamingException {
        rebind(toString(name), obj, attrs);
    }

    public void rebind(String name, Object obj) throws NamingException {
        rebind(name, obj, null);
    }

    public void rebind(Name name, Object obj) throws NamingException {
        rebind(toString(name), obj, null);
    }

    public void unbind(String name) throws NamingException {
        Context url = urlContext(name);
        if (url != null) {
            url.unbind(name);
            return;
        }
        client().unbind(fullName(name), bindEnv());
    }

    public void unbind(Name name) throws NamingException {
        unbind(toString(name));
    }

    public void rename(String oldName, String newName) throws NamingException {
        // Both names are made full from this context; neither is checked for a URL scheme.
        client().rename(fullName(oldName), fullName(newName), bindEnv());
    }

    public void rename(Name oldName, Name newName) throws NamingException {
        rename(toString(oldName), toString(newName));
    }

    /* ---------------- listing ---------------- */

    public NamingEnumeration list(String name) throws NamingException {
        Context url = urlContext(name);
        if (url != null)
            return url.list(name);
        // The client's enumeration is returned as it is; unlike listBindings, nothing is resolved.
        return client().list(fullName(name), bindEnv());
    }

    public NamingEnumeration list(Name name) throws NamingException {
        return list(toString(name));
    }

    public NamingEnumeration listBindings(String name) throws NamingException {
        Context url = urlContext(name);
        if (url != null)
            return url.listBindings(name);
        Vector bindings = client().listBindings(fullName(name), bindEnv());
        Vector resolved = new Vector(bindings.size());
        for (Object o : bindings) {
            Binding b = (Binding) o;
            // Each object is resolved under its name relative to this context. Listing "x" and
            // finding "y" resolves "x/y", while listing "" resolves "y".
            String relative = name.length() == 0 ? b.getName() : name + "/" + b.getName();
            Object obj = resolve(b.getObject(), relative, true);
            // The Binding keeps the server's class name even when resolve returns an object of
            // another class.
            resolved.add(new Binding(b.getName(), b.getClassName(), obj));
        }
        return new NameClassPairEnumeration(resolved);
    }

    public NamingEnumeration listBindings(Name name) throws NamingException {
        return listBindings(toString(name));
    }

    /* ---------------- contexts ---------------- */

    public DirContext createSubcontext(String name, Attributes attrs) throws NamingException {
        // The server answers with a reference to the new context, and the child takes its name
        // from that reference, not from the name passed in.
        Reference ref = client().createSubcontext(fullName(name), bindEnv(), attrs);
        return new JNSContext(this, JNDIUtil.getContextName(ref));
    }

    public DirContext createSubcontext(Name name, Attributes attrs) throws NamingException {
        return createSubcontext(toString(name), attrs);
    }

    public Context createSubcontext(String name) throws NamingException {
        return createSubcontext(name, null);
    }

    public Context createSubcontext(Name name) throws NamingException {
        return createSubcontext(toString(name), null);
    }

    public void destroySubcontext(String name) throws NamingException {
        client().destroySubcontext(fullName(name), bindEnv());
    }

    public void destroySubcontext(Name name) throws NamingException {
        destroySubcontext(toString(name));
    }

    /* ---------------- attributes ---------------- */

    public Attributes getAttributes(String name) throws NamingException {
        return getAttributes(name, null);
    }

    public Attributes getAttributes(Name name) throws NamingException {
        return getAttributes(toString(name), null);
    }

    public Attributes getAttributes(String name, String[] attrIds) throws NamingException {
        return client().getAttributes(fullName(name), attrIds, bindEnv());
    }

    public Attributes getAttributes(Name name, String[] attrIds) throws NamingException {
        return getAttributes(toString(name), attrIds);
    }

    public void modifyAttributes(String name, int modOp, Attributes attrs) throws NamingException {
        // Each attribute becomes one modification with the same operation, so the array has
        // exactly attrs.size() entries before it goes to the array form.
        ModificationItem[] mods = new ModificationItem[attrs.size()];
        int i = 0;
        for (NamingEnumeration all = attrs.getAll(); all.hasMore();) {
            mods[i++] = new ModificationItem(modOp, (Attribute) all.next());
        }
        modifyAttributes(name, mods);
    }

    public void modifyAttributes(Name name, int modOp, Attributes attrs) throws NamingException {
        modifyAttributes(toString(name), modOp, attrs);
    }

    public void modifyAttributes(String name, ModificationItem[] mods) throws NamingException {
        client().modifyAttributes(fullName(name), mods, bindEnv());
    }

    public void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException {
        modifyAttributes(toString(name), mods);
    }

    public DirContext getSchema(String name) throws NamingException {
        // The schema and search methods throw OperationNotSupportedException without contacting
        // the server.
        throw new OperationNotSupportedException("JNS has no schema");
    }

    public DirContext getSchema(Name name) throws NamingException {
        return getSchema(toString(name));
    }

    public DirContext getSchemaClassDefinition(String name) throws NamingException {
        throw new OperationNotSupportedException("JNS has no schema");
    }

    public DirContext getSchemaClassDefinition(Name name) throws NamingException {
        return getSchemaClassDefinition(toString(name));
    }

    public NamingEnumeration search(String name, Attributes matchingAttributes, String[] attributesToReturn)
            throws NamingException {
        throw new OperationNotSupportedException("JNS does not search");
    }

    public NamingEnumeration search(Name name, Attributes matchingAttributes, String[] attributesToReturn)
            throws NamingException {
        return search(toString(name), matchingAttributes, attributesToReturn);
    }

    public NamingEnumeration search(String name, Attributes matchingAttributes) throws NamingException {
        return search(name, matchingAttributes, null);
    }

    public NamingEnumeration search(Name name, Attributes matchingAttributes) throws NamingException {
        return search(toString(name), matchingAttributes, null);
    }

    public NamingEnumeration search(String name, String filter, SearchControls cons) throws NamingException {
        throw new OperationNotSupportedException("JNS does not search");
    }

    public NamingEnumeration search(Name name, String filter, SearchControls cons) throws NamingException {
        return search(toString(name), filter, cons);
    }

    public NamingEnumeration search(String name, String filterExpr, Object[] filterArgs, SearchControls cons)
            throws NamingException {
        throw new OperationNotSupportedException("JNS does not search");
    }

    public NamingEnumeration search(Name name, String filterExpr, Object[] filterArgs, SearchControls cons)
            throws NamingException {
        return search(toString(name), filterExpr, filterArgs, cons);
    }

    /* ---------------- the rest of Context ---------------- */

    public void removeCache(String name) {
        // Uses the field and not client(), so dropping a cache entry never reconnects; the entry
        // is keyed by the full name.
        jndiClient.removeCache(fullName(name));
    }

    public Object removeCache(String name, Object cached) {
        return jndiClient.removeCache(fullName(name), cached);
    }

    public NameParser getNameParser(String name) {
        // The name is ignored; every part of the name space shares one syntax.
        return parser;
    }

    public NameParser getNameParser(Name name) {
        return parser;
    }

    /**
     * Joins plain strings with the prefix first: name "a" with prefix "b" gives "b/a". When either
     * is empty or null, the other is returned as it is.
     */
    public String composeName(String name, String prefix) {
        if (prefix == null || prefix.length() == 0)
            return name;
        if (name == null || name.length() == 0)
            return prefix;
        return prefix + "/" + name;
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        // Clones the prefix so that addAll does not change the caller's Name; the components of
        // name follow those of prefix.
        Name result = (Name) prefix.clone();
        return result.addAll(name);
    }

    public Object addToEnvironment(String propName, Object propVal) {
        // Changes only this context's copy. Children made earlier keep their own copy, and
        // children made later clone the changed one.
        return env.put(propName, propVal);
    }

    public Object removeFromEnvironment(String propName) {
        return env.remove(propName);
    }

    public Hashtable getEnvironment() {
        // A copy, so callers cannot change this context's environment through it.
        return (Hashtable) env.clone();
    }

    /**
     * The connection is shared with the other contexts of the same server, so closing a
     * context leaves it open.
     */
    public void close() {
    }

    public String getNameInNamespace() {
        return nameInNamespace;
    }

    public String toString() {
        return "JNSContext[" + nameInNamespace + ", " + jndiClient + "]";
    }
}
