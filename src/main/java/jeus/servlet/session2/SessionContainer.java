/*
 * Holds sessions in memory in a Hashtable keyed by id, with a timeout in seconds converted from
 * minutes. Lookups strip any suffix after the first dot from the requested id, and a lookup that
 * finds an invalid session drops it from the table. createSession returns the stored session for a
 * known id or makes a new HttpSessionBase with a generated id. Bulk walks lock the table, and the
 * size queries and statistics all report the table's size.
 */
package jeus.servlet.session2;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;
import javax.servlet.http.HttpSession;

import jeus.management.j2ee.servlet.SessionContainerMo;
import jeus.management.j2ee.servlet.SessionContainerStatsImpl;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.servlet.common.SessionInfo;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.util.SecureSessionIdGenerator;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer7;

public class SessionContainer implements Serializable{
	protected static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.servlet.session");
	
	protected ContextGroup contextGroup;
	/**
	 * Maps id to HttpSessionBase; the loops below lock it so the enumeration is not changed
	 * mid-walk.
	 */
	protected Hashtable sessions = new Hashtable();
	/**
	 * Seconds; the constructor and setSessionTimeout both multiply minutes by 60.
	 */
	protected int inactiveInterval = 0;
	protected boolean sessionRouting;
	
	private SessionContainerMo sessionMo;
	
	public SessionContainer(ContextGroup cg, int intval){
		contextGroup = cg;
		sessionRouting = cg.isSessionRouting();
		inactiveInterval = intval * 60;
	}
	
	public void init() throws StartingException {}
	
	public void destroy(){
		synchronized(sessions){
			Enumeration sessionEnum = sessions.elements();
			while(sessionEnum.hasMoreElements()) {
				HttpSession ses = (HttpSession)sessionEnum.nextElement();
				try {
					ses.invalidate();
				} catch (IllegalStateException ise) {
					// visit all sessions, so the exception may happen.
					// ignore it.
				}
			}
		}
	}
	
	public boolean isSessionRouting() {return sessionRouting;}

	public void checkSessionContainer(){}
	
	public void setSessionTimeout(int intval) {
		inactiveInterval = intval * 60;
	}
	
	public ContextGroup getContextGroup(){
		return contextGroup;
	}
	
	public int getInactiveInterval(){
		return inactiveInterval;
	}
	
	public Enumeration getSessionIds() {
		// Enumerates the keys of a shallow copy, so later puts and removes do not touch the
		// caller's enumeration.
		return ((Hashtable)sessions.clone()).keys();
	}
	/**
	 * @return SessionInfo
	 */
	public SessionInfo getSessionInfo(){
		SessionInfo sessionInfo = new SessionInfo();
		sessionInfo.setLocalSessionSize(sessions.size());
		return sessionInfo;
	}
	
	/**
	 * Returns the part before the first dot: "abc.node1" gives "abc". A dot at index 0 is not a
	 * separator, so ".x" comes back whole; null gives null.
	 */
	protected final String getJsessionid(String reqId){
		if(reqId == null) return null;
		
		int dotpos = reqId.indexOf(".");
		if(dotpos > 0) return reqId.substring(0, dotpos);
		else return reqId;		
	}
	
	/**
	 * Returns null for unknown ids; if accessed() reports the session invalid, it is removed and
	 * null is returned.
	 */
	public HttpSessionBase accessed(Context ctx, String idorg){
		String id = getJsessionid(idorg);
		HttpSessionBase httpSess = (HttpSessionBase)sessions.get(id);
		
		if(httpSess == null) return null;
		
		boolean valid = httpSess.accessed();
		if(!valid) {
			sessions.remove(id);
			httpSess = null;
		}
		
		return httpSess;		
	}
	
	public boolean isValidSession(HttpSession session){
		if(session == null) return false;
	
		boolean valid = ((HttpSessionBase)session).validate();
		if(!valid) {
			// Removal uses the internal id as key.
			sessions.remove(((HttpSessionBase) session).getInternalId());
			return false;
		}
	
		return true;
	}
	
	/**
	 * The id is used as given, without dot stripping; an unknown id falls through to a new session
	 * with a fresh id, so the result may not carry the requested id.
	 */
	public HttpSessionBase createSession(Context ctx, String id){
		HttpSessionBase session = null;
		
		if(id != null) {
			session = (HttpSessionBase)sessions.get(id);
			if(session == null) id = null;
		}
		if(id == null) { // A new session is created.
			String sessionId = SecureSessionIdGenerator.generateId();
			session = new HttpSessionBase(sessionId, ctx, this);
			sessions.put(sessionId,session);
		}
		
		return session;
	}
	
	public HttpSession findSession(Context ctx, String idorg){
		String id = getJsessionid(idorg);
		return (HttpSessionBase)sessions.get(id);
	}
	
	public void removeSession(Context context, String idorg){
		String id = getJsessionid(idorg);
		sessions.remove(id);	
	}
	
	/**
	 * Every session backs up its attributes for the context; the table is emptied afterwards only
	 * when removeSession is true.
	 */
	public void backupLocalSessions(Context context, boolean removeSession) {
		synchronized(sessions){
			Enumeration sessionEnum = sessions.elements();
			while(sessionEnum.hasMoreElements()){
				HttpSessionBase session = (HttpSessionBase)sessionEnum.nextElement();
				session.backupAttributes(context);
			}
			if(removeSession) sessions.clear();
		}
	}
	
	public void checkSessions(){
		synchronized(sessions){
			Enumeration sessionEnum = sessions.elements();
			while(sessionEnum.hasMoreElements()){
				HttpSessionBase session = (HttpSessionBase)sessionEnum.nextElement();
				// The result is ignored, so invalid sessions stay in the table here.
				session.validate();
			}			
		}
	}
	
	public int getAllSessionsSize(Context context){
		return sessions.size();
	}
	
	public int getActiveSessionsSize(Context context){
		return sessions.size();
	}
	
	/**
	 * This container keeps no passivated sessions, so the count is zero.
	 */
	public int getPassivateSessionsSize(Context context){
		return 0;
	}
	
	public int getLocalSessionsSize(Context ctx){
		return sessions.size();
	}
	
	/**
	 * If an MBean named exportName already exists, the error is only logged and sessionMo keeps
	 * its previous value.
	 */
	public void registerMBean(ObjectName parent, String exportName){
		try{
			sessionMo = (SessionContainerMo)SessionContainerMo.createMBean(exportName, parent, this);
		}catch(InstanceAlreadyExistsException e){
			if(logger.isLoggable(JeusMessage_WebContainer7._7804_LEVEL)) {
				logger.log(JeusMessage_WebContainer7._7804_LEVEL, JeusMessage_WebContainer7._7804, exportName, e);
			}
		}
	}
	
	public Stats updateStats(SessionContainerStatsImpl stats){
		// The local session count is the table size at this moment.
		int active_size = sessions.size();
		((CountStatisticImpl)stats.getLocalSessionCount()).setValue(active_size);
		return stats;
	}	
}
