/*
 * Keeps an HTTP session whose state lives on a central session server and is held here as bytes. A
 * remote session is rebuilt from received bytes by deserialize, which restores the header fields
 * and attributes and fires the did-activate event. A new local session starts out marked modified
 * and new. After a request, postProcessSession calls updateRemoteSession, which serializes into
 * the reusable jbaos buffer, pushes the bytes through the session manager, and keeps the last
 * bytes in robj so an unchanged session can be skipped. getClone makes a copy linked back through
 * orgSession, and needUpdate keeps both robj fields in step.
 */
package jeus.servlet.session2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpSessionEvent;

import jeus.servlet.engine.Context;
import jeus.servlet.engine.RequestProcessor;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer7;

public class HttpSessionCentral extends HttpSessionBase {
	
	/**
	 * False for sessions rebuilt from server bytes; isNew() then reports false whatever the base
	 * class says.
	 */
	private boolean isLocal;
	private transient SessionManagerCentral sessionManager;
	/**
	 * Bytes last received from or sent to the server; fresh serializations are compared against
	 * them to decide whether a push is needed.
	 */
	private byte[] robj;
	private transient JSVByteArrayOutputStream jbaos;
	private transient boolean serializeFailed;
	/**
	 * Source of a clone; within this class only getClone sets it, and needUpdate writes through
	 * it.
	 */
	private HttpSessionCentral orgSession;
	
	/**
	 * Passed to updateSessionToServer and cleared after the first successful push.
	 */
	private transient boolean isNew;
	
	/**
	 * Used only by getClone, which fills in the remaining fields itself; no events fire and
	 * nothing is deserialized here.
	 */
	private HttpSessionCentral(boolean local, SessionManagerCentral manager, byte[] obj) {
		isLocal = local;
		sessionManager = manager;
		robj = obj;
	}
	
	/**
	 * Marked modified so the first updateRemoteSession sends it even when modification checking is
	 * off.
	 */
	HttpSessionCentral(String id, Context context, SessionContainer sc){
		super(id, context, sc);
		isLocal = true;
		isNew = true;
		sessionManager = ((SessionContainerCentral)sc).getSessionManager();
		modified = true;
	}
	
	HttpSessionCentral(String id, Context context, SessionContainer sc, byte[] obj){
		super(id, context, sc);
		isLocal = false;
		robj = obj;
		sessionManager = ((SessionContainerCentral)sc).getSessionManager();
		deserialize(obj);
	}
	
	public synchronized void updateRemoteSession(){
		if(valid){
			WebProperties props = PropertyUtil.getContextProperties();
			
			// With modification checking off, only sessions flagged modified are sent; with it on,
			// every valid session is serialized and the byte comparison decides.
			if(modified == false && props.SESSION_CHECK_MODIFIED.value == false) return;
			
			Context context = getContext();
			// Listener events fire only when routing is off; will-passivate comes before
			// serialize, so changes listeners make end up in the bytes.
			if(!sessionContainer.isSessionRouting() && context != null && context.getListenerManager() != null) {
				HttpSessionEvent e = new HttpSessionEvent(this);
				context.getListenerManager().fireSessionWillPassivateEvent(e);
			}
			
			serialize();
			// Nothing is sent on failure; did-activate balances the earlier will-passivate, and
			// modified stays true because the method returns before it is cleared.
			if(serializeFailed) {
				if(!sessionContainer.isSessionRouting() && context != null && context.getListenerManager() != null)
					context.getListenerManager().fireSessionDidActivateEvent(new HttpSessionEvent(this));
				return;
			}
			// Unconditional push when checking is off; robj is not refreshed on this path.
			if(props.SESSION_CHECK_MODIFIED.value == false){
				sessionManager.updateSessionToServer(externalId, internalId, jbaos,true,isNew);
				isNew = false;
			}else if(!jbaos.isEqualTo(robj)){
				sessionManager.updateSessionToServer(externalId, internalId, jbaos,true,isNew);
				isNew = false;
				robj = jbaos.toByteArray();
			}
			modified = false;
			// Without routing the session is handed to removeLocalSession once it has been pushed.
			if(!sessionContainer.isSessionRouting()) {
				((SessionContainerCentral)sessionContainer).removeLocalSession(this);
			}
		}
	}
	
	/**
	 * Serializes into the caller's buffer and returns true when the server needs it: always with
	 * checking off, otherwise only if the bytes differ from robj, in which case this copy and
	 * orgSession both adopt them. Invalid sessions return false. orgSession must be set, as
	 * getClone does.
	 */
	final boolean needUpdate(JSVByteArrayOutputStream bas){
		if(valid){
			serialize2(bas);
			WebProperties props = PropertyUtil.getContextProperties();
			if(props.SESSION_CHECK_MODIFIED.value == false) return true;
			
			boolean isEqual = bas.isEqualTo(robj);
			if(isEqual) return false;
			else{
				robj = bas.toByteArray();
				orgSession.robj = robj;
				return true;
			}
		}else return false;
	}
	
	final void passivate(){
		Context context = getContext();
		if(context != null && context.getListenerManager() != null){
			HttpSessionEvent e = new HttpSessionEvent(this);
			context.getListenerManager().fireSessionWillPassivateEvent(e);
		}
	}
	
	public void updateLastAccessTime() {
		lastAccessed = System.currentTimeMillis();
	}
	
	/**
	 * Sets thisAccessTime, not lastAccessed; getReallyLastAccessTime returns it and
	 * localValidationCheck measures idle time from it.
	 */
	public void updateLastAccessTime(long lastAccessTime) {
		thisAccessTime = lastAccessTime;
	}
	
	public long getReallyLastAccessTime(){
		return thisAccessTime;
	}
	
	public void setLocal(boolean local) {
		isLocal = local;
	}
	
	/**
	 * Returns 0 for a negative interval or a session that is not yet expired, otherwise the
	 * manager's removal result. Example: inactiveInterval 1800 and marginSec 60 expire at 1861
	 * idle seconds, not at 1860. Only a result of 1 fires the destroyed event, removes attributes
	 * and invalidates.
	 */
	public int localValidationCheck(int marginSec){
		if(inactiveInterval >= 0){
			int thisInterval = (int)((System.currentTimeMillis() - thisAccessTime) / 1000);
			if(thisInterval > (inactiveInterval + marginSec)){
				int r = sessionManager.removeLocalSession(this);
				if(r == 1){
					Context context = getContext();
					if(context != null && context.getListenerManager() != null){
						if(logger.isLoggable(JeusMessage_WebContainer7._7910_LEVEL)) {
							logger.log(JeusMessage_WebContainer7._7910_LEVEL, JeusMessage_WebContainer7._7910, getId());
						}
						HttpSessionEvent e = new HttpSessionEvent(this);
						context.getListenerManager().fireSessionDestroyedEvent(e);
					}
					
					// Each attribute goes through removeAttribute before values is cleared.
					Enumeration attributeNames = getAttributeNames();
					while(attributeNames.hasMoreElements()){
						String name = (String)attributeNames.nextElement();
						removeAttribute(name);
					}
					values.clear();
					valid = false;
				}
				return r;
			}
		}
		return 0;
	}
	
	/**
	 * Writes access time, creation time, interval and a zero count placeholder, then the
	 * attributes, under the values lock; a failure sets serializeFailed for updateRemoteSession to
	 * check.
	 */
	private void serialize() {
		DataOutputStream das = null;
		int attrCount = 0;
		serializeFailed = false;
		
		synchronized(values){
			try {
				if(jbaos == null) jbaos = new JSVByteArrayOutputStream(1024);
				else jbaos.reset();
				
				das = new DataOutputStream(jbaos);
				das.writeLong(thisAccessTime);
				das.writeLong(creationTime);
				das.writeInt(inactiveInterval);
				das.writeInt(0);
				
				attrCount = serValues.serialize(jbaos, values);
			}catch(Exception e) {
				serializeFailed = true;
				if(logger.isLoggable(JeusMessage_WebContainer7._7652_LEVEL)) {
	    			logger.log(JeusMessage_WebContainer7._7652_LEVEL, JeusMessage_WebContainer7._7652, e);
				}
			}
		}
		// Offset 20 is the placeholder: 8 + 8 bytes for the two longs plus 4 for the interval.
		jbaos.writeInt(20, attrCount);
		if(logger.isLoggable(JeusMessage_WebContainer7._8000_LEVEL)) {
			logger.log(JeusMessage_WebContainer7._8000_LEVEL, JeusMessage_WebContainer7._8000
					, new Object[]{this, getId(), jbaos.getByteArray(), (jbaos.getByteArray() == null ? "null" : String.valueOf(jbaos.getByteArray().length)), new Integer(jbaos.getCount())});
		}
 	}

	/**
	 * Same layout as serialize, but into the caller's buffer, without the values lock and without
	 * setting serializeFailed.
	 */
	private void serialize2(JSVByteArrayOutputStream bas) {
		DataOutputStream das = null;
		int attrCount = 0;
		
		try {
			das = new DataOutputStream(bas);
			das.writeLong(thisAccessTime);
			das.writeLong(creationTime);
			das.writeInt(inactiveInterval);
			das.writeInt(0);
			
			attrCount = serValues.serialize(bas, values);
		}catch(Exception e) {
			if(logger.isLoggable(JeusMessage_WebContainer7._7652_LEVEL)) {
    			logger.log(JeusMessage_WebContainer7._7652_LEVEL, JeusMessage_WebContainer7._7652, e);
			}
		}
		bas.writeInt(20, attrCount);
 	}
	
	/**
	 * Reads the header written by serialize, then attrCount attributes. A count of zero or less
	 * returns at once, so no did-activate event fires; a read failure clears all attributes and
	 * still fires it.
	 */
	private void deserialize(byte[] obj){
		robj = obj;
		
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(obj);	
			DataInputStream dis = new DataInputStream(bis);
			int attrCount = 0;
			
			synchronized(values){
				thisAccessTime = dis.readLong();
				creationTime = dis.readLong();
				lastAccessed = thisAccessTime;
				inactiveInterval = dis.readInt();
				attrCount = dis.readInt();
				if(attrCount <= 0) return;
				serValues.deserialize(bis, attrCount, values);
			}
		} catch (Exception e) {			
			obj = null;
			synchronized(values) {		
				values.clear();
			}	
			if(logger.isLoggable(JeusMessage_WebContainer7._7653_LEVEL)) {
    			logger.log(JeusMessage_WebContainer7._7653_LEVEL, JeusMessage_WebContainer7._7653, e);
			}
		}
		
		Context context = getContext();
		if(context != null && context.getListenerManager() != null){
			HttpSessionEvent e = new HttpSessionEvent(this);
			context.getListenerManager().fireSessionDidActivateEvent(e);
		}
	}
	
	public boolean isNew() {
		if(!valid)
	        throw new IllegalStateException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer7._7787));
		else if(isLocal == false) return false;
		else return super.isNew();
	}
	
	/**
	 * values is a shallow Hashtable clone, so attribute objects are shared with this session.
	 */
	public HttpSessionCentral getClone(){
		HttpSessionCentral c = new HttpSessionCentral(isLocal, sessionManager, robj);
        c.sessionContainer = sessionContainer;
        c.setContext(getContext());
        c.values = (Hashtable)values.clone();
        c.serValues = serValues.getClone();
               
        c.internalId = internalId;
        c.externalId = externalId;
        c.creationTime = creationTime;
        c.thisAccessTime = thisAccessTime;
        c.lastAccessed = lastAccessed;
        c.inactiveInterval = inactiveInterval;
        c.valid = valid;
        c.modified = modified;
                
        c.orgSession = this;
        return c;
	}
	
	/**
	 * Do servlet container basic session operations.
	 * @param success	if success is true, update the remote session.
	 * @param worker	worker that takes care of this request
	 */
	public void postProcessSession(boolean success, RequestProcessor worker) {
		// Only successful requests push the session; the overload ignores its buffer argument.
		if(success) postProcessSession(null);
	}
	
	/**
	 * Update the remote session.
	 */
	public void postProcessSession(JSVByteArrayOutputStream jbaos) {
		updateRemoteSession();
	}
}
