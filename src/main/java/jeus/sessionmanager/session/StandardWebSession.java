/*
 * Implements an HTTP session whose attributes live in a concurrent map. setAttribute and
 * removeAttribute change the map, mark the session for update, call valueBound or valueUnbound on
 * values that are binding listeners, and then tell the attribute listener if one is set. Public
 * accessors go through checkValid and so throw after invalidation, while destroy uses
 * removeAttribute0, which skips that check. The serialized content is a count followed by
 * name/value pairs, and internalReadContent reads that same shape back into the map.
 */
package jeus.sessionmanager.session;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

import jeus.sessionmanager.SessionAttributeListener;
import jeus.sessionmanager.SessionConfig;
import jeus.sessionmanager.SessionManager;
import jeus.sessionmanager.WebSessionConfig;
import jeus.sessionmanager.util.Deserializer;
import jeus.sessionmanager.util.SessionByteArrayInputStream;

/**
 * An HTTP session: its attributes, with the binding listeners of the values and the attribute
 * listeners of the web application told of every change. Its content is the serializable
 * attributes as name/value pairs.
 */
public class StandardWebSession extends AbstractSession implements WebSession {
    /**
     * ConcurrentHashMap rejects null keys and values, which is why a null value becomes a removal
     * and removeAttribute0 guards a null name.
     */
    private final Map attributes = new ConcurrentHashMap();
    private SessionAttributeListener attributeListenerSupport;

    public StandardWebSession(SessionConfig config) {
        super(config);
    }

    public void setAttributeListenerSupport(SessionAttributeListener listenerSupport) {
        this.attributeListenerSupport = listenerSupport;
    }

    public ServletContext getServletContext() {
        return (config instanceof WebSessionConfig) ? ((WebSessionConfig) config).getServletContext() : null;
    }

    /**
     * @deprecated HttpSessionContext is gone from the Servlet API; there is none.
     */
    public HttpSessionContext getSessionContext() {
        return null;
    }

    public Object getAttribute(String name) {
        checkValid();
        // Set even when the attribute is absent, so any read counts as access.
        setGetAccess(true);
        return attributes.get(name);
    }

    public Object getValue(String name) {
        return getAttribute(name);
    }

    public Enumeration getAttributeNames() {
        checkValid();
        // The keys are copied so the enumeration does not follow later changes to the map.
        return Collections.enumeration(new ArrayList(attributes.keySet()));
    }

    public String[] getValueNames() {
        checkValid();
        return (String[]) attributes.keySet().toArray(new String[0]);
    }

    public void setAttribute(String name, Object value) {
        checkValid();
        if (name == null)
            throw new IllegalArgumentException("the attribute name is null");
        if (value == null) {
            removeAttribute(name);
            return;
        }
        if (value instanceof HttpSessionBindingListener)
            ((HttpSessionBindingListener) value).valueBound(new HttpSessionBindingEvent(this, name, value));
        Object old = attributes.put(name, value);
        setNeedUpdate(true);
        // Setting the same object again under its name does not unbind it.
        if (old != null && old != value && old instanceof HttpSessionBindingListener)
            ((HttpSessionBindingListener) old).valueUnbound(new HttpSessionBindingEvent(this, name, old));

        // The field is read once so the null check and the call see the same listener.
        SessionAttributeListener listener = attributeListenerSupport;
        if (listener != null) {
            // An addition reports the new value, a replacement the old one.
            if (old == null)
                listener.notifyAttributeAdded(this, name, value);
            else
                listener.notifyAttributeReplaced(this, name, old);
        }
    }

    public void putValue(String name, Object value) {
        setAttribute(name, value);
    }

    public void removeAttribute(String name) {
        checkValid();
        removeAttribute0(name);
    }

    private void removeAttribute0(String name) {
        // A null name or a missing attribute returns without marking the session or notifying
        // anyone.
        Object old = (name == null) ? null : attributes.remove(name);
        if (old == null)
            return;
        setNeedUpdate(true);
        if (old instanceof HttpSessionBindingListener)
            ((HttpSessionBindingListener) old).valueUnbound(new HttpSessionBindingEvent(this, name, old));
        SessionAttributeListener listener = attributeListenerSupport;
        if (listener != null)
            listener.notifyAttributeRemoved(this, name, old);
    }

    public void removeValue(String name) {
        removeAttribute(name);
    }

    /**
     * The manager destroys the session, telling its listeners; a session without a manager is
     * destroyed directly.
     */
    public void invalidate() {
        checkValid();
        SessionManager manager = (config == null) ? null : config.getManager();
        if (manager != null)
            manager.destroy(this);
        else
            destroy();
    }

    public boolean isNew() {
        checkValid();
        return isNew;
    }

    /**
     * Unbinds every attribute, then invalidates the session.
     */
    public void destroy() {
        // An already invalid session skips the unbinding and goes straight to the parent's
        // destroy.
        if (isValid()) {
            // The names are copied first so removals do not happen while iterating the live key
            // set.
            Iterator names = new ArrayList(attributes.keySet()).iterator();
            while (names.hasNext())
                removeAttribute0((String) names.next());
        }
        super.destroy();
    }

    private void checkValid() {
        if (!isValid())
            throw new IllegalStateException("the session " + getId() + " is invalidated");
    }

    protected void internalWriteContent(OutputStream out) throws IOException {
        ArrayList pairs = new ArrayList();
        Iterator i = attributes.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            // Values that are not Serializable are left out; pairs are collected first so the
            // count written at the head matches the pairs that follow.
            if (e.getValue() instanceof Serializable)
                pairs.add(e);
        }
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeInt(pairs.size());
        for (int k = 0; k < pairs.size(); k++) {
            Map.Entry e = (Map.Entry) pairs.get(k);
            oos.writeObject(e.getKey());
            oos.writeObject(e.getValue());
        }
        oos.flush();
    }

    protected int internalReadContent(SessionByteArrayInputStream in) throws Exception {
        int before = in.available();
        Deserializer ois = new Deserializer(in);
        int count = ois.readInt();
        for (int k = 0; k < count; k++) {
            // Pairs are added to the existing map without clearing it, and no binding or attribute
            // listener is called.
            String name = (String) ois.readObject();
            attributes.put(name, ois.readObject());
        }
        // Returns the bytes consumed, from the drop in available().
        return before - in.available();
    }
}
