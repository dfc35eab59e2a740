package jeus.servlet.session2;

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

import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.RequestProcessor;
import jeus.servlet.session.SessionContextImpl;
import jeus.servlet.engine.VirtualHost;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.servlet.util.SerializedObjectTable;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer7;

/**
 * Base implementation of 'javax.servlet.http.HttpSession'.
 * The session can be associated with only one servlet context.
 */
public class HttpSessionBase implements HttpSession, Serializable {

    protected static final transient JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.session");

    /**
     * SessionContainer that contains this HttpSession object
     */
    protected transient SessionContainer sessionContainer;

    /**
     * ContextPath the session is asscoiated
     */
    protected transient String contextPath;

    /**
     * VirtualHost the session's context belongs to
     */
    protected transient VirtualHost virtualHost;

    /**
     * A Hashtable to hold the values
     */
    protected Hashtable values;
    /**
     * Not serialized, and set only by the three-argument constructor; the no-argument constructor
     * leaves it null.
     */
    protected transient SerializedObjectTable serValues = null;

    /**
     * id for internal use, unique in the server
     */
    protected String internalId;

    /**
     * id for external use
     */
    protected String externalId;

    /**
     * when the session is created
     */
    protected long creationTime;

    /**
     * when the session is accessed
     */
    protected long thisAccessTime;

    /**
     * when the session was accessed the last
     */
    protected long lastAccessed;
    
    /**
     * inactive interval allowed for the session.
     */
    protected int inactiveInterval;

    /*
     * valid indicates whether the session has been invalidated or not
     */
    protected boolean valid;
 
    protected transient boolean modified;

    protected transient int accessCount = 0;

    protected HttpSessionBase() {
	values = new Hashtable();
	// -1 means no expiry: validate only checks the interval when it is zero or more.
	inactiveInterval = -1;
	valid = true;
    }

    /**
     * create a session , set creationtime()
     *
     * @param id 		id of the session to be created
     * @param context refered context
     */
    protected HttpSessionBase(String id, Context context, SessionContainer sc) {
	this();
	internalId = id;
	externalId = id;

	ContextGroup ctxGroup = sc.getContextGroup();
	if (ctxGroup != null) {
	    // Only the external id gets the suffix, e.g. id "abc" with engine "e1" gives "abc.e1";
	    // internalId stays "abc" for container lookups.
	    if (ctxGroup.isSessionRouting()) {
		// Append the routing engine name to the original sessionid
		setExternalId("." + ctxGroup.getSessionRoutingEngineName());
	    }
	}

	creationTime = System.currentTimeMillis();	
	thisAccessTime = creationTime;
	lastAccessed = creationTime;
	contextPath = context.getContextPath();
	virtualHost = context.getVirtualHost();
	sessionContainer = sc;
	// The context timeout is in minutes and is stored in seconds, e.g. 30 becomes 1800; a negative
	// timeout falls back to the container's interval.
	if (context.getSessionTimeOut() >= 0) {
	    inactiveInterval = 60 * context.getSessionTimeOut();
	} else {
	    inactiveInterval = sessionContainer.getInactiveInterval();
	}

	boolean isPersistent =
	    context.getVirtualHost().getContextGroup().isPersistentSession();

	serValues =
	    SerializedObjectTable.getSerializedObjectTable(isPersistent);

	// create a session 
	HttpSessionEvent e = new HttpSessionEvent(this);

	if (logger.isLoggable(JeusMessage_WebContainer7._7909_LEVEL)) {
	    logger.log(JeusMessage_WebContainer7._7909_LEVEL, JeusMessage_WebContainer7._7909, getId());
	}
	
	context.getListenerManager().fireSessionCreatedEvent(e);

	modified = false;
    }

    /**
     * returns whether the session has been invalidated or not
     * 		
     * @return valid
     */
    public boolean isValid() { return valid; }

    /*
     * get the session and accessed. validate it.
     *
     */
    public boolean accessed() {
	// lastAccessed takes the previous access time. Created at T and accessed at T+5s, lastAccessed
	// is T and thisAccessTime is T+5s; expiry is measured from lastAccessed.
	lastAccessed = thisAccessTime;
	thisAccessTime = System.currentTimeMillis(); // same with creation time till accessed once
	validate();
	// check if this session is valid.
	return valid;
    }

    /**
     * Counts requests currently using the session; validate never expires it while the count is
     * above zero.
     */
    public void access() {
	accessCount++;
    }
 
    public void endAccess() {
	accessCount--;
    }

    /**
     * validate the session.
     *
     * @return valid
     */
    public boolean validate() {

	if (accessCount > 0) {
	    return true;
	}
	// validation check
	if (inactiveInterval >= 0) {
	    // Elapsed seconds are truncated and must exceed the interval. With interval 1800, 1800.9s
	    // elapsed gives 1800 and the session survives.
	    int thisInterval = (int)((System.currentTimeMillis() - lastAccessed) / 1000);
	    if (thisInterval > inactiveInterval) {
		try {
		    // A session already invalidated may throw here under J2EE_COMPATIBLE; that is ignored
		    // and valid is still returned.
		    invalidate();
		} catch (IllegalStateException ise) {
		    // ignored this exception 
		    // It's caused by that this session has already been invalidated.  
		}
	    }
	}
	return valid;
    }

    /**
     * return refered context
     *
     * @return refered context
     */
    public Context getContext() { // for internal use. this can be null.
	// Looked up by path on every call; returns null when the context is gone or virtualHost is
	// unset, and both fields are transient.
	if (virtualHost != null) {
	    return virtualHost.getContextByPath(contextPath);
	} else {
	    return null;
	}
    }

    /**
     * set external id from request.
     *
     * @param sroutingid routing-id consisting of JSESSIONID extension
     */
    public void setExternalId(String sroutingid) {
	if (sroutingid != null) {
	    // The suffix is appended to internalId, not to the current externalId, so repeated calls
	    // replace it instead of stacking it; null leaves the id unchanged.
	    this.externalId = internalId + sroutingid;
	}
    }

    public void backupAttributes(Context ctx) {
	Hashtable notSerialized = null;
	synchronized (values) {
	    notSerialized = serValues.serialize(values);
	}
	
	// Attributes that could not be serialized are removed, firing their unbound and removed events
	// outside the lock.
	if (notSerialized != null) {
	    Enumeration keys = notSerialized.keys();
	    String name;

	    while (keys.hasMoreElements()) {
		name = (String) keys.nextElement();
		removeAttribute(name);
	    }
	}
    }

    /**
     * return the sessionId of its session.
     *
     * @return sessionId the sessionId of its session.
     */
    public String getInternalId() { return internalId; }

    /**
     * return the external sessionId of its session.
     *
     * @return sessionId the external sessionId of its session.
     */
    public String getId() { return externalId; }

    /**
     * return creationTime
     *
     * @return creationTime
     */
    public long getCreationTime() {
	if (!valid) {
	    throw new IllegalStateException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_WebContainer7._7787));
	}
	return creationTime;
    }

    /**
     * return lastAccessTime
     *
     * @return lastAccessTime
     */
    public long getLastAccessedTime() {
	if (!valid) {
	    throw new IllegalStateException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_WebContainer7._7787));
	}
	return lastAccessed;
    }

    public boolean isNew() {
	if (!valid) {
	    throw new IllegalStateException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_WebContainer7._7787));
	}
	// The session stays new until accessed() first moves thisAccessTime away from creationTime.
	if (thisAccessTime == creationTime) {
	    return true;
	}
	return false;
    }

    /**
     * set inactive interval of the session.
     *
     * @param interval inactive interval of the session.
     */
    public void setMaxInactiveInterval(int interval) {
	inactiveInterval = interval;
	modified = true;
	// the session is immediately expired if 0 is set!
	if (valid && interval==0) {
	    invalidate();
	}
    }

    /**
     * return inactive interval of the session, measured in seconds.
     *
     * @return inactive interval of the session, measured in seconds.
     */
    public int getMaxInactiveInterval() { return inactiveInterval; }

    /**
     * return the object bound to the specified name
     *
     * @return the object bound to the specified name
     */
    
    public Object getAttribute(String name) {
	if (!valid) {
	    throw new IllegalStateException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_WebContainer7._7787));
	}

	if (name == null)
	    throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_WebContainer7._7650));
	
	Object o = null;

	synchronized (values) {
	    // first check out if object is in hashtable
	    o = values.get(name);
	    if (o != null) {
		return o;
	    }
	    
	    // if not, try to get it from serValues and deserialize it
	    o = (serValues != null) ? serValues.deserialize(name) : null;
	    if (o != null) {
		// if deserialized object is not null, put it into hashtable
		values.put(name,o);
	    }
	    return o;
	}
    }

    /**
     * return the object names bound to the session for enumeration
     *
     * @return the object names bound to the session for enumeration
     */
    public Enumeration getAttributeNames() {
	if (!valid) {
	    throw new IllegalStateException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_WebContainer7._7787));
	}

	Enumeration enumeration; 

	synchronized (values) {
	    // Deserializes everything into values, then enumerates a clone, so callers such as
	    // invalidate can remove attributes while iterating.
	    if (serValues != null)
		serValues.deserialize(values);

	    Hashtable valuesClone = (Hashtable) values.clone();
	    enumeration = valuesClone.keys();
	}
	return enumeration;
    }

    /**
     * bind the named object to this session. if replaced the previous object
     * is unbound if it implements a HttpSessionBindingListener
     *
     * @param name name of the object to be bound
     * @param value object to be bound
     */
    public void setAttribute(String name, Object value) {
	if (!valid) {
	    throw new IllegalStateException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_WebContainer7._7787));
	}

	if (name == null)
	    throw new IllegalArgumentException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_WebContainer7._7650));

	// A null value means removal, with the removal events instead of added or replaced.
	if (value == null) {
	    removeAttribute(name);
	    return;
	}
	
	Object prev = null;

	synchronized (values) {
	    prev = values.put(name, value);
	    // An old value held only in serialized form still counts as replaced, so the replaced
	    // event and valueUnbound fire for it.
	    if (prev == null && serValues != null)
		prev = serValues.deserialize(name);
	}

	// Listener callbacks run outside the lock; the old value is unbound before the new one is
	// bound.
	if ((prev != null) && (prev instanceof HttpSessionBindingListener)) {
	    HttpSessionBindingEvent e = new HttpSessionBindingEvent(this, name);
	    ((HttpSessionBindingListener)prev).valueUnbound(e);
	}

	if (value instanceof HttpSessionBindingListener) {
	    HttpSessionBindingEvent e = new HttpSessionBindingEvent(this, name);
	    ((HttpSessionBindingListener)value).valueBound(e);
	}

	Context context = getContext();

	if ((context != null) && (context.getListenerManager() != null)) {
	    if (prev == null) {
		HttpSessionBindingEvent e = new HttpSessionBindingEvent(this, name, 
				value);
		context.getListenerManager().fireSessionAttributeAddedEvent(e);
	    } else {
		HttpSessionBindingEvent e = new HttpSessionBindingEvent(this, name, 
				prev);
		context.getListenerManager().fireSessionAttributeReplacedEvent(e);
	    }
	}
	modified = true;
    }
      
    /**
     * unbind the object bound to the specified name from this session
     *
     * @param name name of the object to be unbound
     */
    public void removeAttribute(String name) {
	if (!valid) {
	    throw new IllegalStateException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_WebContainer7._7787));
	}

	// A null name is ignored here, while getAttribute and setAttribute throw for it.
	if(name == null) {
	    return;
	}
	
	Object o = null;

	
	synchronized (values) {
	    o = values.remove(name);
	    if (o == null && serValues != null)
		o = serValues.deserialize(name);
	}

	// Events fire only when a value existed; modified is set either way.
	if (o != null) {
	    if (o instanceof HttpSessionBindingListener) {
		HttpSessionBindingEvent e = new HttpSessionBindingEvent(this, name);
		((HttpSessionBindingListener)o).valueUnbound(e);
	    }
	
	    Context context = getContext();
	    if ((context != null) && (context.getListenerManager() != null)) {
		HttpSessionBindingEvent e = new HttpSessionBindingEvent(this, name, o);
		context.getListenerManager().fireSessionAttributeRemovedEvent(e);
	    }
	}
	modified = true;
    }
    
    /**
     * invalidate this session. unbind all the objects bound to this session
     */
    public void invalidate() {
	if (!valid) {
	    // A second invalidate throws only in J2EE-compatible mode, otherwise it does nothing.
	    WebProperties props = PropertyUtil.getContextProperties();
	    if (props.J2EE_COMPATIBLE.value)
		throw new IllegalStateException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_WebContainer7._7800));
	    return;
	}

	// The session leaves the container before the destroyed event fires.
	Context context = getContext();
	if (context != null) {
	    sessionContainer.removeSession(context, internalId);
	}

	if ((context != null) && (context.getListenerManager() != null)) {
	    if (logger.isLoggable(JeusMessage_WebContainer7._7910_LEVEL)) {
		logger.log(JeusMessage_WebContainer7._7910_LEVEL, JeusMessage_WebContainer7._7910, getId());
	    }
	    HttpSessionEvent e = new HttpSessionEvent(this);
	    context.getListenerManager().fireSessionDestroyedEvent(e);
	}

	// valid is still true here, so removeAttribute does not throw while each attribute is unbound.
	Enumeration keys = getAttributeNames();
	String name;
	while (keys.hasMoreElements()) {
	    name = (String) keys.nextElement();
	    removeAttribute(name);
	}
	values.clear();
	valid = false;
	// Reset so that the count cannot keep a dead session marked as in use.
	accessCount = 0;
    }

    /**
     * deprecated : bind the named object to this session
     */
    public void putValue(String name, Object value) {
	setAttribute(name, value);
    }

    /**
     * deprecated : return the object bound to the specified name
     */
    public Object getValue(String name) {
	return getAttribute(name);
    }

    /**
     * deprecated : return the object names bound to the session as an array
     *
     * @return array of object names
     */
    public String[] getValueNames() {
	if (!valid) {
	    throw new IllegalStateException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_WebContainer7._7787));
	}

	Enumeration e = getAttributeNames();
	Vector names = new Vector();
	while (e.hasMoreElements()) {
	    names.addElement(e.nextElement());
	}

	String[] valueNames = new String[names.size()];
	names.copyInto(valueNames);
	return valueNames;
    }

    /**
     * deprecated : unbind the object bound to the specified name from this session
     */
    public void removeValue(String name) {
	removeAttribute(name);
    }

    /**
     * return the session context of the context refered by session
     *
     * @return session context
     */
    public HttpSessionContext getSessionContext() {
	Context context = getContext();
	if (context == null) {
	    return null;
	}
	return new SessionContextImpl(context);
    }

    /**
     * return the servlet context refered by session
     *
     * @return servlet context
     */
    public ServletContext getServletContext() {
	return getContext();
    }

    /**
     * Not supported by the base session; always throws ClassCastException.
     */
    public void updateRemoteSession() {
	throw new ClassCastException(ErrorMsgManager.getLocalizedString(
                    JeusMessage_WebContainer7._7651));
    }

    /**
     * Does nothing in the base session.
     */
    public void postProcessSession(boolean success, RequestProcessor worker) {
	return;
    }

    public void postProcessSession(JSVByteArrayOutputStream jbaos) {
	return; 
    }

    /**
     * Rebinds the session to the given context.
     */
    public void setContext(Context ctx) { // for internal use.
	// A null context leaves the current binding unchanged.
	if (ctx != null) {
	    contextPath = ctx.getContextPath();
	    virtualHost = ctx.getVirtualHost();
	}
    }
}
