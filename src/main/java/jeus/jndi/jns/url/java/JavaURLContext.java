/*
 * Maps names of the java: URL scheme onto names of the JNS name space and forwards each operation
 * to an internal JNS context. A name given to any method is first made a full java: name by
 * javaName, then turned into a JNS name by toJNSName, using values that the execution context of
 * the current thread holds. The JNS context comes from jns(), which builds it on first use and
 * caches it. Namespace roots, and names with no JNS counterpart, come back as new contexts of this
 * kind through newContext, which subclasses override. Any change to the environment drops the
 * cached JNS context, so the next call rebuilds it with the new properties.
 */
package jeus.jndi.jns.url.java;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import jeus.jndi.JNSConstants;
import jeus.jndi.JNSContextFactory;
import jeus.util.ExecutionContext;

/**
 * The context of the "java:" URL names. They are names of the JNS name space:
 * <ul>
 * <li>java:comp/env/X and java:comp/X: X under the naming root of the running component, which
 * its container binds there ({@link #getComponentRoot()});</li>
 * <li>java:module/X and java:app/X: X under the module's or the application's root
 * ({@link JNSConstants#RESOURCE_MODULE}/app/module, {@link JNSConstants#RESOURCE_APP}/app);</li>
 * <li>java:global/X: X itself, as any other java:X or java:/X.</li>
 * </ul>
 * The application, module and component come from the execution context of the thread.
 */
public class JavaURLContext implements Context {
    private static final String SCHEME = "java:";

    protected Hashtable env;
    protected final String nameInNamespace;
    /**
     * Created lazily by jns() and reset to null by addToEnvironment and removeFromEnvironment.
     */
    private Context jnsContext;

    public JavaURLContext(Hashtable env) {
        this(SCHEME, env);
    }

    public JavaURLContext(String nameInNamespace, Hashtable env) {
        this.nameInNamespace = nameInNamespace == null ? SCHEME : nameInNamespace;
        // The environment is copied, so later changes made here and changes made by the caller do
        // not reach each other.
        this.env = env == null ? new Hashtable() : (Hashtable) env.clone();
    }

    /**
     * @return a context of the same kind for a name of the java: name space
     */
    protected Context newContext(String nameInNamespace) {
        return new JavaURLContext(nameInNamespace, env);
    }

    /**
     * @return the JNS name under which the running component's environment is bound, or null
     */
    protected String getComponentRoot() {
        return ExecutionContext.getExecutionContext().getName();
    }

    private Context jns() throws NamingException {
        if (jnsContext == null) {
            // The copy lets INITIAL_CONTEXT_FACTORY be removed for the JNS context while this
            // context's own environment keeps it.
            Hashtable jnsEnv = (Hashtable) env.clone();
            jnsEnv.remove(Context.INITIAL_CONTEXT_FACTORY);
            jnsContext = JNSContextFactory.getInternalInitialContext(jnsEnv);
        }
        return jnsContext;
    }

    /**
     * @return the full java: name of a name given to this context
     */
    private String javaName(String name) {
        // A name that already starts with java: is absolute and ignores this context's own name;
        // otherwise, from "java:comp" the name "env/ds" becomes "java:comp/env/ds", and from
        // "java:" it becomes "java:env/ds".
        if (name.startsWith(SCHEME))
            return name;
        if (name.length() == 0)
            return nameInNamespace;
        return nameInNamespace.endsWith(":") || nameInNamespace.endsWith("/") ? nameInNamespace + name
                : nameInNamespace + "/" + name;
    }

    /**
     * Only leading slashes are removed: "//a/b/" becomes "a/b/".
     */
    private static String strip(String path) {
        int i = 0;
        while (i < path.length() && path.charAt(i) == '/')
            i++;
        return path.substring(i);
    }

    /**
     * Empty parts are left out, so no stray slash appears: join("", "x") is "x" and join("r", "")
     * is "r".
     */
    private static String join(String root, String rest) {
        if (rest.length() == 0)
            return root;
        return root.length() == 0 ? rest : root + "/" + rest;
    }

    /**
     * A missing value fails with NameNotFoundException instead of putting the text "null" into the
     * JNS name.
     */
    private static String context(String key) throws NamingException {
        Object value = ExecutionContext.getFromContextStacks(key);
        if (value == null)
            throw new NameNotFoundException("no " + key + " in the execution context of this thread");
        return value.toString();
    }

    /**
     * @return the JNS name of a java: name, or null when the name is the root of java:, java:comp
     *         or java:comp/env, which are no JNS names of their own when the component has none
     */
    protected String toJNSName(String javaName) throws NamingException {
        // Trace: "java:comp/env/jdbc/ds" gives path "comp/env/jdbc/ds", first "comp" and rest
        // "env/jdbc/ds".
        String path = strip(javaName.substring(SCHEME.length()));
        int slash = path.indexOf('/');
        String first = slash < 0 ? path : path.substring(0, slash);
        String rest = slash < 0 ? "" : strip(path.substring(slash + 1));

        if (first.equals("comp")) {
            // java:comp/env/X and java:comp/X both map to X; substring(3) drops "env" and strip
            // drops the slash after it. A name such as "envx" does not match.
            if (rest.equals("env") || rest.startsWith("env/"))
                rest = strip(rest.substring(3));
            // When the thread's context stacks hold Boolean.TRUE under this key, comp names
            // resolve in the module's name space instead of under the component root.
            if (Boolean.TRUE.equals(ExecutionContext.getFromContextStacks("jeus.compnamespace.refer.modulenamespace")))
                return join(JNSConstants.RESOURCE_MODULE + "/" + context("jeus.jndi.app.name") + "/"
                        + context("jeus.jndi.module.name"), rest);
            String root = getComponentRoot();
            // Without a root, the root is built from the component name as
            // RESOURCE/app/module/component. With no component either, the bare java:comp or
            // java:comp/env gives null, and any name below it throws.
            if (root == null) {
                Object component = ExecutionContext.getFromContextStacks("jeus.jndi.component.name");
                if (component == null)
                    return rest.length() == 0 ? null : notInComponent(javaName);
                root = JNSConstants.RESOURCE + "/" + context("jeus.jndi.app.name") + "/"
                        + context("jeus.jndi.module.name") + "/" + component;
            }
            return join(root, rest);
        }
        if (first.equals("module"))
            return join(JNSConstants.RESOURCE_MODULE + "/" + context("jeus.jndi.app.name") + "/"
                    + context("jeus.jndi.module.name"), rest);
        if (first.equals("app"))
            return join(JNSConstants.RESOURCE_APP + "/" + context("jeus.jndi.app.name"), rest);
        if (first.equals("global"))
            return rest;
        // Any other first segment keeps the whole path, so java:x and java:/x both map to "x".
        return path;
    }

    /**
     * java:, java:comp, java:comp/env, java:module, java:app and java:global look up as contexts of
     * this kind, so that the names looked up in them stay java: names.
     */
    private static boolean isNamespaceRoot(String javaName) {
        // Trailing slashes are ignored, so "java:comp/env/" still counts as a root.
        String path = strip(javaName.substring(SCHEME.length()));
        while (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        return path.length() == 0 || path.equals("comp") || path.equals("comp/env") || path.equals("module")
                || path.equals("app") || path.equals("global");
    }

    /**
     * It returns String only so that toJNSName can use it as an expression; it always throws.
     */
    private static String notInComponent(String javaName) throws NamingException {
        throw new NameNotFoundException(javaName + ": the thread runs for no component");
    }

    public Object lookup(String name) throws NamingException {
        String javaName = javaName(name);
        String jnsName = toJNSName(javaName);
        // A root comes back as a java: context even when it maps to a JNS name, so that names
        // looked up in it pass through this mapping again.
        if (jnsName == null || isNamespaceRoot(javaName))
            return newContext(javaName);
        return jns().lookup(jnsName);
    }

    public Object lookup(Name name) throws NamingException {
        return lookup(name.toString());
    }

    public Object lookupLink(String name) throws NamingException {
        String javaName = javaName(name);
        String jnsName = toJNSName(javaName);
        // Unlike lookup, only a null mapping gives a new context; roots that map to a JNS name go
        // to JNS.
        if (jnsName == null)
            return newContext(javaName);
        return jns().lookupLink(jnsName);
    }

    public Object lookupLink(Name name) throws NamingException {
        return lookupLink(name.toString());
    }

    private String bindName(String name) throws NamingException {
        String jnsName = toJNSName(javaName(name));
        // A null or empty JNS name, such as that of java: or java:global, is rejected, so bind,
        // rebind, unbind, rename and destroySubcontext cannot act on a namespace root.
        if (jnsName == null || jnsName.length() == 0)
            throw new InvalidNameException("Cannot bind the context " + javaName(name));
        return jnsName;
    }

    public void bind(String name, Object obj) throws NamingException {
        jns().bind(bindName(name), obj);
    }

    public void bind(Name name, Object obj) throws NamingException {
        bind(name.toString(), obj);
    }

    public void rebind(String name, Object obj) throws NamingException {
        jns().rebind(bindName(name), obj);
    }

    public void rebind(Name name, Object obj) throws NamingException {
        rebind(name.toString(), obj);
    }

    public void unbind(String name) throws NamingException {
        jns().unbind(bindName(name));
    }

    public void unbind(Name name) throws NamingException {
        unbind(name.toString());
    }

    public void rename(String oldName, String newName) throws NamingException {
        // Both names are mapped before JNS is called, so an invalid name on either side fails
        // before anything changes.
        jns().rename(bindName(oldName), bindName(newName));
    }

    public void rename(Name oldName, Name newName) throws NamingException {
        rename(oldName.toString(), newName.toString());
    }

    public NamingEnumeration list(String name) throws NamingException {
        String jnsName = toJNSName(javaName(name));
        // Where lookup returns a context for a null mapping, listing one throws instead.
        if (jnsName == null)
            throw new NameNotFoundException(javaName(name) + ": the thread runs for no component");
        return jns().list(jnsName);
    }

    public NamingEnumeration list(Name name) throws NamingException {
        return list(name.toString());
    }

    public NamingEnumeration listBindings(String name) throws NamingException {
        String jnsName = toJNSName(javaName(name));
        if (jnsName == null)
            throw new NameNotFoundException(javaName(name) + ": the thread runs for no component");
        return jns().listBindings(jnsName);
    }

    public NamingEnumeration listBindings(Name name) throws NamingException {
        return listBindings(name.toString());
    }

    public void destroySubcontext(String name) throws NamingException {
        jns().destroySubcontext(bindName(name));
    }

    public void destroySubcontext(Name name) throws NamingException {
        destroySubcontext(name.toString());
    }

    public Context createSubcontext(String name) throws NamingException {
        jns().createSubcontext(bindName(name));
        // The subcontext is created in JNS, but the result is a java: context under the java: name
        // rather than the JNS context that was created.
        return newContext(javaName(name));
    }

    public Context createSubcontext(Name name) throws NamingException {
        return createSubcontext(name.toString());
    }

    public NameParser getNameParser(String name) throws NamingException {
        // The name is ignored; the parser is always the one of the JNS root.
        return jns().getNameParser("");
    }

    public NameParser getNameParser(Name name) throws NamingException {
        return getNameParser(name.toString());
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        // The prefix is cloned because addAll changes the Name it is called on.
        Name result = (Name) prefix.clone();
        return result.addAll(name);
    }

    public String composeName(String name, String prefix) {
        if (prefix == null || prefix.length() == 0)
            return name;
        // "java:" with "comp" gives "java:comp", and "java:comp" with "env" gives "java:comp/env";
        // an empty or null prefix returns the name unchanged.
        return prefix.endsWith(":") ? prefix + name : prefix + "/" + name;
    }

    public Object addToEnvironment(String propName, Object propVal) {
        // Dropping the cached context makes the next operation build a JNS context with the new
        // property.
        jnsContext = null;
        return env.put(propName, propVal);
    }

    public Object removeFromEnvironment(String propName) {
        jnsContext = null;
        return env.remove(propName);
    }

    public Hashtable getEnvironment() {
        return (Hashtable) env.clone();
    }

    public void close() {
    }

    public String getNameInNamespace() {
        return nameInNamespace;
    }
}
