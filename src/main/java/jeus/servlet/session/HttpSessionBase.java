package jeus.servlet.session;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;
import javax.servlet.http.HttpSessionEvent;

import jeus.servlet.common.EngineProperties;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.RequestProcessor;
import jeus.servlet.util.ErrorLogger;
import jeus.servlet.util.NewObjIOObjectTable;
import jeus.servlet.util.SerializedObjectTable;
import jeus.util.ErrorMsgManager;

/**
 * A singe user's session in the server
 */

public class HttpSessionBase implements HttpSession, Serializable {
    protected transient SessionContainer sessionContainer;
    protected transient Context context;
    /**
     * This table also serves as the lock for all attribute access. Attributes held only in
     * serialized form live in serValues until they are first read.
     */
    protected Hashtable values = new Hashtable();
    protected transient SerializedObjectTable serValues;

    protected String internalId;
    protected String externalId;
    protected long creationTime;
    protected long thisAccessTime;
    protected long lastAccessed;
    /**
     * A negative interval means the session never expires, since validate only checks when it is
     * zero or more.
     */
    protected int inactiveInterval = -1;

    protected boolean valid = true;
    protected boolean expiring = false;
    // persistent during the session activation
    protected transient boolean modified;

    protected transient ErrorLogger logger;

    protected HttpSessionBase() {
    }

    protected HttpSessionBase(String id, Context context, SessionContainer sc) {
        internalId = id;
        externalId = id;
        creationTime = System.currentTimeMillis();
        thisAccessTime = creationTime;
        lastAccessed = creationTime;
        this.context = context;
        sessionContainer = sc;

        // The context timeout is in minutes and Integer.MIN_VALUE means it is unset, so the
        // container's value is used instead. For example, 30 becomes 1800 seconds.
        if (context.getSessionTimeOut() != Integer.MIN_VALUE)
            inactiveInterval = 60 * context.getSessionTimeOut();
        else
            inactiveInterval = sessionContainer.getInactiveInterval();
        logger = sessionContainer.getErrorLogger();

        ContextGroup cgrp = context.getVirtualHost().getContextGroup();
        // If the new object table cannot be built, the shared table for the context group is used
        // instead.
        if (EngineProperties.ENABLE_NEW_OBJECT_IO) {
            try {
                serValues = new NewObjIOObjectTable(cgrp, cgrp.isPersistentSession());
            } catch (IOException ioe) {
                serValues = SerializedObjectTable.getSerializedObjectTable(context.getVirtualHost().getContextGroup());
            }
        } else
            serValues = SerializedObjectTable.getSerializedObjectTable(context.getVirtualHost().getContextGroup());

        HttpSessionEvent e = new HttpSessionEvent(this);
        context.getListenerManager().fireSessionCreatedEvent(e);
        // Creation alone does not count as a change to replicate.
        modified = false;
    }

    public boolean accessed() {
        // The previous access time moves into lastAccessed, so getLastAccessedTime and idle checks
        // use the access before the current one.
        lastAccessed = thisAccessTime;
        thisAccessTime = System.currentTimeMillis();
        validate();
        return valid;
    }

    /**
     * checks the validation of this session.
     * Valid session have not passed thier maxIdleInterval.
     * returns true if this session is still alive and valid.
     * returns false if the session expired.
     **/
    public boolean validate() {
        // While invalidate is running, the session still counts as valid, so listeners that call
        // back in do not trigger a second invalidation.
        if (expiring) return true;

        if (inactiveInterval >= 0) {
            long thisInterval = (System.currentTimeMillis() - lastAccessed) / 1000;
            // The session expires only when idle time is strictly greater than the interval. With
            // an interval of 1800, 1800 idle seconds still pass.
            if (thisInterval > inactiveInterval) {
                try {
                    // invalidate throws here when the session is already invalid in J2EE
                    // compatible mode. Either way, the result comes from valid.
                    invalidate();
                } catch (IllegalStateException ise) {
                }
            }
        }

        return valid;
    }

    // start HttpSession Interface

    public Context getContext() {
        return context;
    }

    public void setExternalId(String sroutingid) {
        // The routing suffix is appended to the internal id. A null suffix leaves the external id
        // unchanged.
        if (sroutingid != null)
            externalId = internalId + sroutingid;
    }


    public void backupAttributes(Context ctx) {
        Hashtable notSerialized = null;
        synchronized (values) {
            // serialize returns the attributes it could not serialize. These are removed outside
            // the lock so that unbound and removed events fire as usual.
            notSerialized = serValues.serialize(values);
        }
        if (notSerialized != null) {
            Enumeration enumeration = notSerialized.keys();
            while (enumeration.hasMoreElements()) {
                String name = (String) enumeration.nextElement();
                removeAttribute(name);
            }
        }
    }

    /**
     * returns the session id.
     */
    public String getInternalId() {
        return internalId;
    }

    /**
     * returns the session id.
     */
    public String getId() {
        return externalId;
    }

    /**
     * returns the time the session was created
     */
    public long getCreationTime() {
        return creationTime;
    }

    /**
     * returns the time the session was most recently accessed
     */
    public long getLastAccessedTime() {
        return lastAccessed;
    }


    public boolean isNew() {
        if (!valid) throw new IllegalStateException(ErrorMsgManager.getLocalizedString(2787));

        // A session stays new until accessed is called for the first time.
        if (thisAccessTime == creationTime) return true;
        else return false;
    }

    /**
     * sets the maximum interval (in seconds) between requests accepted with this session.
     */
    public void setMaxInactiveInterval(int interval) {
        inactiveInterval = interval;
        // Marked modified so the new interval is replicated.
        modified = true;
    }

    /**
     * returns the maximum interval (in seconds) between requests accepted with this session.
     */
    public int getMaxInactiveInterval() {
        return inactiveInterval;
    }

    /**
     * Returns the object bound with the specified name
     * in this session, or null if no object is bound under
     * the name.
     *
     * @param name the name of the object to look in session
     * @return the object, or null if object do not exist.
     */
    public Object getAttribute(String name) {
        if (!valid) throw new IllegalStateException(ErrorMsgManager.getLocalizedString(2787));

        if (name == null) throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(2650));

        synchronized (values) {
            Object o = values.get(name);
            if (o != null)
                return o;
            // Serialized attributes are restored on first read and cached in values.
            o = serValues.deserialize(name);
            if (o != null)
                values.put(name, o);
            return o;
        }
    }

    /**
     * returns an Enumeration of String objects containing
     * the names of all the objects bound to this session.
     */
    public Enumeration getAttributeNames() {
        if (!valid) throw new IllegalStateException(ErrorMsgManager.getLocalizedString(2787));

        Enumeration enumeration;
        synchronized (values) {  
            // All serialized attributes are restored first so their names are included. The clone
            // lets callers remove attributes while they iterate.
            serValues.deserialize(values);
            Hashtable valuesClone = (Hashtable) values.clone();
            enumeration = valuesClone.keys();
        }
        return enumeration;
    }

    /**
     * binds an object to the session, using the
     * name specified. If an object of the same
     * name is already bound to the session,
     * the object is replaced.
     */
    public void setAttribute(String name, Object value) {
        if (!valid) throw new IllegalStateException(ErrorMsgManager.getLocalizedString(2787));

        if (name == null) throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(2650));

        // Setting null is the same as removing the attribute.
        if (value == null) {
            removeAttribute(name);
            return;
        }

        Object prev = null;
        synchronized (values) {
            prev = values.put(name, value);
            // A previous value may exist only in serialized form. It is restored so the unbound
            // and replaced events still get it.
            if (prev == null)
                prev = serValues.deserialize(name);
        }

        // if listens the vallue, fire this event loudly
        HttpSessionBindingEvent e;
        // The old value is unbound before the new one is bound, and both happen before the context
        // listeners are told.
        if ((prev != null) && (prev instanceof HttpSessionBindingListener)) {
            e = new HttpSessionBindingEvent(this, name);
            ((HttpSessionBindingListener) prev).valueUnbound(e);
        }

        if (value instanceof HttpSessionBindingListener) {
            e = new HttpSessionBindingEvent(this, name);
            ((HttpSessionBindingListener) value).valueBound(e);
        }

        // notifies the listeners of this Context loudly
        if (prev == null) {
            e = new HttpSessionBindingEvent(this, name, value);
            context.getListenerManager().fireSessionAttributeAddedEvent(e);
        } else {
            e = new HttpSessionBindingEvent(this, name, prev);
            context.getListenerManager().fireSessionAttributeReplacedEvent(e);
        }

        modified = true;
    }

    /**
     * removes the object bound with the specified name from
     * this session.
     * if the session does not have an object bound with the
     * specified name, this method does nothing.
     */
    public void removeAttribute(String name) {
        if (!valid) throw new IllegalStateException(ErrorMsgManager.getLocalizedString(2787));
        // A null name is ignored here, whereas get and set throw for it.
        if (name == null) return;

        Object o = null;
        synchronized (values) {
            o = values.remove(name);
            if (o == null)
                o = serValues.deserialize(name);
        }

        if (o != null) {
            if (o instanceof HttpSessionBindingListener) {
                HttpSessionBindingEvent e = new HttpSessionBindingEvent(this, name);
                ((HttpSessionBindingListener) o).valueUnbound(e);
            }
            HttpSessionBindingEvent e = new HttpSessionBindingEvent(this, name, o);
            context.getListenerManager().fireSessionAttributeRemovedEvent(e);
        }

        // The session is marked modified even when nothing was bound under the name.
        modified = true;
    }

    /**
     * invalidates this session and shuts down
     * any services that might be associated with this session.
     */
    public void invalidate() {
        if (!valid) {
            if (EngineProperties.J2EE_COMPATIBLE)
                throw new IllegalStateException("session already invalidated");
            else
                return;
        }

        // Calls that come back in while invalidation is running return here.
        if (expiring) return;
        else expiring = true;

        // The session leaves the container before any listener runs.
        sessionContainer.removeSession(context, internalId);

        Thread curTh = Thread.currentThread();
        ClassLoader prev = curTh.getContextClassLoader();
        try {
            if (context != null) {
                // Listeners and attribute callbacks run with the web application's class loader,
                // and the previous one is restored in finally.
                curTh.setContextClassLoader(context.getContextLoader());
            }
            HttpSessionEvent e = new HttpSessionEvent(this);
            context.getListenerManager().fireSessionDestroyedEvent(e);

            // Attributes are removed while valid is still true, because removeAttribute throws
            // once it is false.
            Enumeration attributeNames = getAttributeNames();
            while (attributeNames.hasMoreElements()) {
                String name = (String) attributeNames.nextElement();
                removeAttribute(name);
            } // while end
            valid = false;
            expiring = false;
            // After this, every accessor throws through the valid check.
            values = null;
        } finally {
            curTh.setContextClassLoader(prev);
        }
    }


    public void putValue(String name, Object value) {
        setAttribute(name, value);
    }

    public Object getValue(String name) {
        return getAttribute(name);
    }

    public String[] getValueNames() {
        if (!valid) throw new IllegalStateException(ErrorMsgManager.getLocalizedString(2787));

        Enumeration e = getAttributeNames();
        Vector v = new Vector();

        while (e.hasMoreElements()) {
            v.addElement(e.nextElement());
        }

        String[] valueNames = new String[v.size()];
        v.copyInto(valueNames);
        return valueNames;
    }

    public void removeValue(String name) {
        removeAttribute(name);
    }

    public HttpSessionContext getSessionContext() {
        return new SessionContextImpl(context);
    }

    public ServletContext getServletContext() {
        return context;
    }

    // end HttpSession Interface

    public void updateRemoteSession() {
        // Only sessions that keep a remote copy support this. Here it always throws.
        throw new ClassCastException(ErrorMsgManager.getLocalizedString(2651));
    }

    public void postProcessSession(boolean success, RequestProcessor worker) {}

    public void setContext(Context ctx){
    	this.context = ctx;
    }
    
}
