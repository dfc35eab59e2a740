/*
 * Holds the naming server's bindings as a tree of Entry nodes under root: a node with a children
 * map is a context, any other node holds one bound object with its Environment and Attributes.
 * parse splits a name, find walks it and makeContexts walks it while creating the missing
 * contexts; both continue through a LinkRef to a plain name where a context is needed. A cluster
 * binding is one entry per server under its link name plus a DynamicLinkRef under the export name
 * that lists those links, and lookup follows it to a link that is still bound. getDirService hands
 * out one shared instance, which destroy resets.
 */
package jeus.jndi.jns.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.ContextNotEmptyException;
import javax.naming.InvalidNameException;
import javax.naming.LinkRef;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.Reference;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.jndi.jns.common.Environment;
import jeus.jndi.jns.common.JNDIUtil;
import jeus.jndi.jns.common.JeusNameClassPair;
import jeus.jndi.jns.common.NameEnumerationImpl;

/**
 * The binding tree of the naming server. Names are "/" separated; empty components (a leading
 * or doubled "/") are ignored. A bind creates the missing intermediate contexts. A subcontext is
 * handed out as the Reference made by {@link JNDIUtil#makeContextReference(String)}.
 * All operations are serialized on this object.
 */
public class DirService {
    /**
     * Created lazily by getDirService under the class lock, and cleared by destroy under the same
     * lock.
     */
    private static DirService dirService;

    /**
     * Always a context, with null object, environment and attributes; destroy replaces it instead
     * of emptying it.
     */
    private Entry root = new Entry(null, null, null, true);

    public static synchronized DirService getDirService() {
        if (dirService == null) {
            dirService = new DirService();
        }
        return dirService;
    }

    public DirService() {
    }

    /**
     * Drops all bindings; the next {@link #getDirService()} starts an empty tree.
     */
    public void destroy() {
        // The tree is swapped under the instance lock, and that lock is released before the class
        // lock is taken below, so the two locks are never held together here.
        synchronized (this) {
            root = new Entry(null, null, null, true);
        }
        synchronized (DirService.class) {
            // Only the shared instance clears the field; destroying any other instance leaves the
            // shared one in place.
            if (dirService == this) {
                dirService = null;
            }
        }
    }

    /* ---------------- lookup ---------------- */

    /**
     * The object bound to the name; a dynamic link is followed to the object of one of its links.
     */
    public synchronized Object lookup(String name) throws NamingException {
        // Empty components are dropped, so "/a//b" and "a/b" find the same entry.
        List<String> comps = parse(name);
        Entry entry = find(comps, name);
        // A context is returned as a new reference built from the normalized name, for example
        // "/a//b" gives the reference for "a/b".
        if (entry.isContext())
            return JNDIUtil.makeContextReference(join(comps));
        if (entry.obj instanceof DynamicLinkRef)
            return lookupDynamicLink(comps, (DynamicLinkRef) entry.obj, name);
        return entry.obj;
    }

    /**
     * The object bound to the name as it was bound, links not followed.
     */
    public synchronized Object lookupLink(String name) throws NamingException {
        List<String> comps = parse(name);
        Entry entry = find(comps, name);
        if (entry.isContext())
            return JNDIUtil.makeContextReference(join(comps));
        return entry.obj;
    }

    /**
     * An entry with no environment, such as any context, yields a new default Environment, never
     * null.
     */
    public synchronized Environment lookupEnv(String name) throws NamingException {
        Entry entry = find(parse(name), name);
        return entry.env == null ? new Environment() : entry.env;
    }

    /**
     * The link names are resolved in the same context as the dynamic link. Example: "ejb/Foo" with
     * link L is looked up as "ejb/L". comps is never empty here, since the root is a context and
     * is returned before this call.
     */
    private Object lookupDynamicLink(List<String> comps, DynamicLinkRef dlr, String name) throws NamingException {
        String parent = join(comps.subList(0, comps.size() - 1));
        List<String> tried = new ArrayList<String>();
        while (true) {
            String link = dlr.getLinkName();
            // Stops when no link is left or getLinkName gives one that was already tried, so the
            // loop cannot run forever.
            if (link == null || tried.contains(link))
                throw new NameNotFoundException(name + " (no server of the cluster binds it)");
            tried.add(link);
            String linkName = parent.length() == 0 ? link : parent + "/" + link;
            Entry linked = findOrNull(parse(linkName));
            // A context bound under the link name does not count as the linked object.
            if (linked != null && !linked.isContext())
                return linked.obj;
            // the link's server is gone: drop the link and try another one
            dlr.removeLink(link);
        }
    }

    /* ---------------- bind ---------------- */

    public synchronized void bind(String name, Object obj, Environment env, Attributes attrs) throws NamingException {
        // bind replaces an existing name only when the environment asks for a forced bind; a null
        // environment never does.
        put(name, obj, env, attrs, env != null && env.getForcedBind());
    }

    public synchronized void rebind(String name, Object obj, Environment env, Attributes attrs) throws NamingException {
        put(name, obj, env, attrs, true);
    }

    /**
     * Missing intermediate contexts are created first. When replace is set, whatever is bound
     * under the last component, a context with its whole subtree included, is overwritten by the
     * new entry.
     */
    private void put(String name, Object obj, Environment env, Attributes attrs, boolean replace) throws NamingException {
        List<String> comps = parse(name);
        if (comps.isEmpty())
            throw new InvalidNameException("Cannot bind the empty name");
        Entry parent = makeContexts(comps.subList(0, comps.size() - 1), name);
        String last = comps.get(comps.size() - 1);
        Entry old = parent.children.get(last);
        if (old != null && !replace)
            throw new NameAlreadyBoundException(name);
        Attributes newAttrs = attrs;
        // A rebind without attributes keeps those of the object it replaces; a replaced context
        // passes none on.
        if (newAttrs == null && old != null && !old.isContext())
            newAttrs = old.attrs;
        // The attributes are stored as a clone, so later changes to the caller's object do not
        // reach the tree.
        parent.children.put(last, new Entry(obj, env, copy(newAttrs), false));
    }

    /**
     * Binds an object of a cluster binding under its link name ("name@host:port") and adds the link
     * to the dynamic link bound to the cluster export name, which gets the attributes too.
     */
    public synchronized void bindClusterLink(String linkName, Object obj, Environment env, Attributes attrs)
            throws NamingException {
        List<String> comps = parse(linkName);
        // The link is the last component; an empty name gives null and fails the export-name check
        // below.
        String link = comps.isEmpty() ? null : comps.get(comps.size() - 1);
        String exportName = DynamicLinkRef.getClusterExportName(link);
        if (exportName == null)
            throw new InvalidNameException(linkName + " is not a cluster link name");

        // The dynamic link lives in the same context as its links, which is created when missing.
        Entry parent = makeContexts(comps.subList(0, comps.size() - 1), linkName);
        Entry dlrEntry = parent.children.get(exportName);
        // The first link of an export name creates the DynamicLinkRef, with the environment of
        // this bind and no attributes yet.
        if (dlrEntry == null) {
            dlrEntry = new Entry(new DynamicLinkRef(exportName), env, null, false);
            parent.children.put(exportName, dlrEntry);
        } else if (!(dlrEntry.obj instanceof DynamicLinkRef)) {
            throw new NameAlreadyBoundException(exportName + " is bound to an object that is not a cluster binding");
        }
        // The link entry is always replaced, then its name is added to the dynamic link.
        put(linkName, obj, env, attrs, true);
        ((DynamicLinkRef) dlrEntry.obj).addLink(link);
        if (attrs != null) {
            // Values are only added: each attribute of this bind is merged into those already
            // gathered from other links, none removed.
            dlrEntry.attrs = merge(dlrEntry.attrs, attrs);
        }
    }

    /**
     * Unbinds a link of a cluster binding and takes it out of its dynamic link; the dynamic link
     * goes when its last link goes.
     */
    public synchronized void unbindClusterLink(String linkName) throws NamingException {
        // An empty name, or a missing or non-context parent below, is quietly ignored.
        List<String> comps = parse(linkName);
        if (comps.isEmpty())
            return;
        Entry parent = findOrNull(comps.subList(0, comps.size() - 1));
        // A parent bound to a LinkRef continues in the linked context; followLink throws
        // NotContextException when it cannot.
        if (parent != null && parent.obj instanceof LinkRef)
            parent = followLink(parent, linkName);
        if (parent == null || !parent.isContext())
            return;
        String link = comps.get(comps.size() - 1);
        // The link entry goes even when no dynamic link is found for it.
        parent.children.remove(link);
        String exportName = DynamicLinkRef.getClusterExportName(link);
        Entry dlrEntry = exportName == null ? null : parent.children.get(exportName);
        if (dlrEntry != null && dlrEntry.obj instanceof DynamicLinkRef) {
            DynamicLinkRef dlr = (DynamicLinkRef) dlrEntry.obj;
            dlr.removeLink(link);
            // The dynamic link goes with its last link, so lookup never meets an empty one.
            if (dlr.getLinks().isEmpty())
                parent.children.remove(exportName);
        }
    }

    /**
     * Takes every link of the given server ("host:port") out of the tree.
     *
     * @return the link names removed
     */
    public synchronized List<String> dropLinksOf(String serverUrl) {
        List<String> removed = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        // All bound names are gathered first and unbound afterwards, so the children maps are not
        // changed while collectNames walks them.
        collectNames(root, "", names, null);
        for (String name : names) {
            List<String> comps = parse(name);
            String last = comps.get(comps.size() - 1);
            // Compares the server part of the last component with the given server; other names
            // stay.
            if (serverUrl.equals(DynamicLinkRef.getClusterExportUrl(last))) {
                try {
                    unbindClusterLink(name);
                    removed.add(name);
                } catch (NamingException e) {
                    // cannot happen: the name was just listed
                }
            }
        }
        return removed;
    }

    /**
     * Unbinding a name that is not bound succeeds; a missing intermediate context fails.
     */
    public synchronized void unbind(String name) throws NamingException {
        List<String> comps = parse(name);
        if (comps.isEmpty())
            throw new InvalidNameException("Cannot unbind the empty name");
        // A missing intermediate context throws NameNotFoundException, unlike a missing last
        // component.
        Entry parent = find(comps.subList(0, comps.size() - 1), name);
        // A parent that is not a context must be a LinkRef to a context, else NotContextException.
        if (!parent.isContext())
            parent = followLink(parent, name);
        String last = comps.get(comps.size() - 1);
        Entry old = parent.children.get(last);
        // Only a context that still holds something is refused; an empty context is unbound like
        // any binding.
        if (old != null && old.isContext() && !old.children.isEmpty())
            throw new ContextNotEmptyException(name);
        parent.children.remove(last);
    }

    public synchronized void rename(String oldName, String newName) throws NamingException {
        List<String> oldComps = parse(oldName);
        List<String> newComps = parse(newName);
        if (oldComps.isEmpty() || newComps.isEmpty())
            throw new InvalidNameException("Cannot rename the empty name");
        Entry oldParent = find(oldComps.subList(0, oldComps.size() - 1), oldName);
        if (!oldParent.isContext())
            oldParent = followLink(oldParent, oldName);
        String oldLast = oldComps.get(oldComps.size() - 1);
        // After the link is followed the parent is a context, and a missing old name fails here.
        Entry entry = oldParent.isContext() ? oldParent.children.get(oldLast) : null;
        if (entry == null)
            throw new NameNotFoundException(oldName);
        // The new parent and its missing contexts are created before the checks below.
        Entry newParent = makeContexts(newComps.subList(0, newComps.size() - 1), newName);
        String newLast = newComps.get(newComps.size() - 1);
        // Refuses to move a context into itself or below it. Example: renaming "a" to "a/b/c"
        // gives the new parent "a/b", which the entry "a" holds.
        if (holds(entry, newParent))
            throw new InvalidNameException(newName + " is below " + oldName);
        // An existing target name is never replaced.
        if (newParent.children.containsKey(newLast))
            throw new NameAlreadyBoundException(newName);
        // The same Entry moves, with its subtree, environment and attributes.
        oldParent.children.remove(oldLast);
        newParent.children.put(newLast, entry);
    }

    /* ---------------- contexts ---------------- */

    public synchronized Reference createSubcontext(String name, Attributes attrs) throws NamingException {
        List<String> comps = parse(name);
        if (comps.isEmpty())
            throw new InvalidNameException("Cannot create the empty name");
        Entry parent = makeContexts(comps.subList(0, comps.size() - 1), name);
        String last = comps.get(comps.size() - 1);
        // Any binding under the name, context or not, is refused.
        if (parent.children.containsKey(last))
            throw new NameAlreadyBoundException(name);
        Entry ctx = new Entry(null, null, copy(attrs), true);
        parent.children.put(last, ctx);
        return JNDIUtil.makeContextReference(join(comps));
    }

    /**
     * Destroys a context with all it holds. A name that is not bound is not an error.
     */
    public synchronized void destroySubcontext(String name) throws NamingException {
        // Unlike unbind, the context goes with everything under it, however much it holds.
        List<String> comps = parse(name);
        if (comps.isEmpty())
            throw new InvalidNameException("Cannot destroy the root context");
        // A missing parent still throws; only a missing last component is ignored below.
        Entry parent = find(comps.subList(0, comps.size() - 1), name);
        if (!parent.isContext())
            parent = followLink(parent, name);
        String last = comps.get(comps.size() - 1);
        Entry entry = parent.children.get(last);
        if (entry == null)
            return;
        if (!entry.isContext())
            throw new NotContextException(name + " is not a context");
        parent.children.remove(last);
    }

    /* ---------------- listing ---------------- */

    /**
     * Lists a context, or describes the one object bound to the name when it is not a context.
     */
    public synchronized NameEnumerationImpl list(String name) throws NamingException {
        // For a name bound to an object, one pair for that object is returned, marked as not a
        // context.
        List<String> comps = parse(name);
        Entry entry = find(comps, name);
        List<JeusNameClassPair> pairs = new ArrayList<JeusNameClassPair>();
        if (!entry.isContext()) {
            pairs.add(pair(comps.isEmpty() ? "" : comps.get(comps.size() - 1), join(comps), entry));
            return new NameEnumerationImpl(pairs, false);
        }
        String prefix = join(comps);
        // Children come in the order they were first put, as the map is a LinkedHashMap.
        for (Map.Entry<String, Entry> child : entry.children.entrySet()) {
            String full = prefix.length() == 0 ? child.getKey() : prefix + "/" + child.getKey();
            pairs.add(pair(child.getKey(), full, child.getValue()));
        }
        return new NameEnumerationImpl(pairs, true);
    }

    public synchronized Vector<Binding> listBindings(String name) throws NamingException {
        List<String> comps = parse(name);
        Entry entry = find(comps, name);
        if (!entry.isContext())
            throw new NotContextException(name + " is not a context");
        String prefix = join(comps);
        Vector<Binding> bindings = new Vector<Binding>();
        for (Map.Entry<String, Entry> child : entry.children.entrySet()) {
            Entry e = child.getValue();
            String full = prefix.length() == 0 ? child.getKey() : prefix + "/" + child.getKey();
            // Contexts are given as references built from their full names, other entries as their
            // stored objects.
            Object obj = e.isContext() ? JNDIUtil.makeContextReference(full) : e.obj;
            bindings.add(new Binding(child.getKey(), className(e), obj));
        }
        return bindings;
    }

    /**
     * Lists every object bound under the name, with its full name, the whole subtree down.
     */
    public synchronized NameEnumerationImpl listApp(String name) throws NamingException {
        // Only bound objects are listed, each with its full name as both name and full name; empty
        // contexts add nothing. For a name bound to an object the list holds that one object.
        List<String> comps = parse(name);
        Entry entry = find(comps, name);
        List<JeusNameClassPair> pairs = new ArrayList<JeusNameClassPair>();
        List<String> names = new ArrayList<String>();
        collectNames(entry, join(comps), names, null);
        for (String full : names) {
            pairs.add(pair(full, full, findOrNull(parse(full))));
        }
        return new NameEnumerationImpl(pairs, entry.isContext());
    }

    /**
     * @return the names of the objects bound directly on this server (not replicated to it)
     */
    public synchronized String[] getDirectBindingNames() {
        List<String> names = new ArrayList<String>();
        List<Entry> entries = new ArrayList<Entry>();
        // collectNames fills names and entries in step, so index i of each refers to the same
        // binding.
        collectNames(root, "", names, entries);
        List<String> direct = new ArrayList<String>();
        for (int i = 0; i < names.size(); i++) {
            Environment env = entries.get(i).env;
            if (env != null && env.getDirectBind())
                direct.add(names.get(i));
        }
        return direct.toArray(new String[direct.size()]);
    }

    /**
     * @return for every object bound, {name, object, Environment, Attributes}
     */
    public synchronized List<Object[]> getReplicationItems() {
        List<String> names = new ArrayList<String>();
        List<Entry> entries = new ArrayList<Entry>();
        collectNames(root, "", names, entries);
        List<Object[]> items = new ArrayList<Object[]>();
        for (int i = 0; i < names.size(); i++) {
            Entry e = entries.get(i);
            // Dynamic links are left out; each one's links are included as plain bindings.
            if (e.obj instanceof DynamicLinkRef)
                continue; // rebuilt by the receiver from the links
            // A missing environment is sent as a default one, never null.
            items.add(new Object[] { names.get(i), e.obj, e.env == null ? new Environment() : e.env, e.attrs });
        }
        return items;
    }

    /* ---------------- attributes ---------------- */

    public synchronized Attributes getAttributes(String name, String[] attrIds) throws NamingException {
        Entry entry = find(parse(name), name);
        // A new, case-insensitive set, returned empty when the entry has no attributes.
        Attributes result = new BasicAttributes(true);
        if (entry.attrs == null)
            return result;
        // A null id list returns a clone of all attributes; the caller never gets the stored
        // objects.
        if (attrIds == null)
            return (Attributes) entry.attrs.clone();
        for (String id : attrIds) {
            Attribute attr = entry.attrs.get(id);
            // Ids the entry lacks are skipped, not reported.
            if (attr != null)
                result.put((Attribute) attr.clone());
        }
        return result;
    }

    public synchronized void modifyAttributes(String name, ModificationItem[] mods) throws NamingException {
        Entry entry = find(parse(name), name);
        // The stored set is changed in place, one modification after another; when the entry had
        // none, the new set is stored only after every modification succeeded.
        Attributes attrs = entry.attrs == null ? new BasicAttributes(true) : entry.attrs;
        for (ModificationItem mod : mods) {
            Attribute attr = mod.getAttribute();
            Attribute current = attrs.get(attr.getID());
            switch (mod.getModificationOp()) {
                // Adds only the values not yet present, creating the attribute when missing.
                case DirContext.ADD_ATTRIBUTE:
                    if (current == null) {
                        attrs.put((Attribute) attr.clone());
                    } else {
                        for (NamingEnumeration values = attr.getAll(); values.hasMore();) {
                            Object value = values.next();
                            if (!current.contains(value))
                                current.add(value);
                        }
                    }
                    break;
                case DirContext.REPLACE_ATTRIBUTE:
                    // A replacement with no values removes the attribute.
                    if (attr.size() == 0)
                        attrs.remove(attr.getID());
                    else
                        attrs.put((Attribute) attr.clone());
                    break;
                case DirContext.REMOVE_ATTRIBUTE:
                    if (current == null)
                        break;
                    // A removal with no values drops the whole attribute; otherwise the given
                    // values go, and the attribute goes when none are left.
                    if (attr.size() == 0) {
                        attrs.remove(attr.getID());
                    } else {
                        for (NamingEnumeration values = attr.getAll(); values.hasMore();) {
                            current.remove(values.next());
                        }
                        if (current.size() == 0)
                            attrs.remove(attr.getID());
                    }
                    break;
                default:
                    throw new AttributeModificationException("Unknown modification " + mod.getModificationOp());
            }
        }
        entry.attrs = attrs;
    }

    /* ---------------- tree helpers ---------------- */

    private static class Entry {
        Object obj;
        Environment env;
        Attributes attrs;
        /**
         * Non-null only for contexts, so isContext depends on this field alone.
         */
        Map<String, Entry> children;

        Entry(Object obj, Environment env, Attributes attrs, boolean context) {
            this.obj = obj;
            this.env = env;
            this.attrs = attrs;
            if (context)
                children = new LinkedHashMap<String, Entry>();
        }

        boolean isContext() {
            return children != null;
        }
    }

    /**
     * StringTokenizer skips empty tokens, so "/a//b/" gives [a, b]; a null or empty name gives the
     * empty list, which stands for the root.
     */
    public static List<String> parse(String name) {
        List<String> comps = new ArrayList<String>();
        if (name == null)
            return comps;
        for (StringTokenizer st = new StringTokenizer(name, "/"); st.hasMoreTokens();) {
            comps.add(st.nextToken());
        }
        return comps;
    }

    /**
     * Joins without a leading or trailing "/"; the empty list gives "".
     */
    private static String join(List<String> comps) {
        StringBuffer sb = new StringBuffer();
        for (String c : comps) {
            if (sb.length() > 0)
                sb.append('/');
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Walks the components; an intermediate link to a plain name continues in the linked context.
     */
    private Entry find(List<String> comps, String name) throws NamingException {
        // An empty list returns the root. A LinkRef found at the last component is returned as it
        // is, not followed.
        Entry current = root;
        for (int i = 0; i < comps.size(); i++) {
            if (!current.isContext()) {
                // Followed before each step, so a LinkRef to a context can stand anywhere in the
                // middle of a name.
                current = followLink(current, name);
            }
            Entry next = current.children.get(comps.get(i));
            if (next == null)
                throw new NameNotFoundException(name);
            current = next;
        }
        return current;
    }

    /**
     * Only a LinkRef to a plain name is followed; a link name holding ':' is not, and throws
     * NotContextException. The target is resolved from the root and must be a context.
     */
    private Entry followLink(Entry entry, String name) throws NamingException {
        String target = null;
        if (entry.obj instanceof LinkRef) {
            target = ((LinkRef) entry.obj).getLinkName();
        }
        if (target == null || target.indexOf(':') >= 0)
            throw new NotContextException(name);
        Entry linked = find(parse(target), target);
        if (!linked.isContext())
            throw new NotContextException(name);
        return linked;
    }

    /**
     * Any NamingException along the walk gives null.
     */
    private Entry findOrNull(List<String> comps) {
        try {
            return find(comps, join(comps));
        } catch (NamingException e) {
            return null;
        }
    }

    /**
     * Walks like find but creates each missing context. Example: on an empty tree, [a, b] creates
     * "a" and then "a/b" and returns "a/b".
     */
    private Entry makeContexts(List<String> comps, String name) throws NamingException {
        Entry current = root;
        for (String comp : comps) {
            if (!current.isContext())
                current = followLink(current, name);
            Entry next = current.children.get(comp);
            if (next == null) {
                next = new Entry(null, null, null, true);
                current.children.put(comp, next);
            }
            current = next;
        }
        // The final check makes sure the caller always gets a context, following a LinkRef at the
        // last step.
        if (!current.isContext())
            current = followLink(current, name);
        return current;
    }

    /**
     * Depth first, in child order, adding only non-context entries; empty contexts add nothing.
     */
    private void collectNames(Entry entry, String prefix, List<String> names, List<Entry> entries) {
        if (!entry.isContext()) {
            names.add(prefix);
            if (entries != null)
                entries.add(entry);
            return;
        }
        for (Map.Entry<String, Entry> child : entry.children.entrySet()) {
            String full = prefix.length() == 0 ? child.getKey() : prefix + "/" + child.getKey();
            collectNames(child.getValue(), full, names, entries);
        }
    }

    /**
     * Compares by identity through the whole subtree of ctx.
     */
    private static boolean holds(Entry ctx, Entry target) {
        if (ctx == target)
            return true;
        if (!ctx.isContext())
            return false;
        for (Entry child : ctx.children.values()) {
            if (holds(child, target))
                return true;
        }
        return false;
    }

    private static String className(Entry e) {
        if (e.isContext())
            return jeus.jndi.JNSConstants.JNS_CONTEXT;
        if (e.obj instanceof Reference)
            return ((Reference) e.obj).getClassName();
        return e.obj == null ? null : e.obj.getClass().getName();
    }

    private static JeusNameClassPair pair(String name, String fullName, Entry e) {
        Reference ref = null;
        // A context's pair carries a reference built from its full name, like lookup returns.
        if (e.isContext())
            ref = JNDIUtil.makeContextReference(fullName);
        else if (e.obj instanceof Reference)
            ref = (Reference) e.obj;
        return new JeusNameClassPair(name, className(e), ref, false);
    }

    private static Attributes copy(Attributes attrs) {
        return attrs == null ? null : (Attributes) attrs.clone();
    }

    /**
     * into is changed in place and returned; a null into gets a clone of attrs instead. Values
     * already present are not added twice.
     */
    private static Attributes merge(Attributes into, Attributes attrs) throws NamingException {
        if (into == null)
            return copy(attrs);
        for (NamingEnumeration all = attrs.getAll(); all.hasMore();) {
            Attribute attr = (Attribute) all.next();
            Attribute current = into.get(attr.getID());
            if (current == null) {
                into.put((Attribute) attr.clone());
            } else {
                for (NamingEnumeration values = attr.getAll(); values.hasMore();) {
                    Object value = values.next();
                    if (!current.contains(value))
                        current.add(value);
                }
            }
        }
        return into;
    }
}
