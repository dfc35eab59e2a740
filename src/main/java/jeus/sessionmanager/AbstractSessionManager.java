/*
 * Provides the common session lifecycle for session managers. It creates sessions through the
 * session factory with a fresh or supplied id, and notifies the listener supports held by each
 * session on creation, destruction, activation and passivation. scavenge validates the stored
 * sessions and destroys the invalid ones. Stored sessions live in the sessions map, which the
 * create methods here do not fill, while a separate counter tracks sessions created and destroyed
 * through these methods. The constructor links the config back to this manager, doStart and doStop
 * reset the scavenge timestamp, and doStop also empties the map.
 */
package jeus.sessionmanager;

import static jeus.util.message.JeusMessage_Session4.*;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpSession;

import jeus.management.j2ee.J2EEManagedObject;
import jeus.server.lifecycle.LifeCycleSupport;
import jeus.sessionmanager.session.Session;
import jeus.servlet.util.SecureSessionIdGenerator;
import jeus.util.logging.JeusLogger;

public abstract class AbstractSessionManager extends LifeCycleSupport implements SessionManager, SessionListener, SessionActivationListener, SessionMonitoring {
	protected static final JeusLogger logger = Constants.SESSION_LOGGER;

	/**
	 * Sessions kept by the manager. passivate, backupLocalSessions and scavenge walk its values,
	 * and the create methods shown here do not add to it.
	 */
	protected final ConcurrentHashMap sessions = new ConcurrentHashMap();
	protected J2EEManagedObject sessionManagedObject;
	protected final SessionConfig config;
	protected final SessionFactory sessionFactory;
	protected final AtomicBoolean scavengeFlag;
	protected long scavengeTimeStamp;
	protected String sharingScope;

	/**
	 * Default timeout in seconds handed to each new session. Integer.MAX_VALUE is the same value
	 * as SESSION_TIMEOUT_NO_CONFIGURATION.
	 */
	private int maxInactiveInterval = Integer.MAX_VALUE;
	private String name;
	/**
	 * Counts sessions created minus sessions destroyed through destroy and destroyInternal,
	 * independent of the size of the sessions map.
	 */
	private final AtomicInteger sessionCount = new AtomicInteger();

	public AbstractSessionManager(SessionFactory sessionFactory,
			SessionConfig config) {
		this.sessionFactory = sessionFactory;
		this.config = config;
		// Gives the config a back-reference to this manager before any subclass constructor has
		// run.
		config.setManager(this);

		scavengeFlag = new AtomicBoolean();
	}

	protected void doStop(Object[] param) throws Throwable {
		sessions.clear();
		// The timestamp is set to -1 on both stop and start, so a restarted manager begins from
		// the same value.
		scavengeTimeStamp = -1;
	}

	protected void doStart(Object[] param) throws Throwable {
		scavengeTimeStamp = -1;
	}

	/**
	 * Get default maximum time interval between subsequent session accesses
	 * this session is about to expire (Unit: Seconds).
	 */
	public int getMaxInactiveInterval() {
		return maxInactiveInterval;
	}

	/**
	 * Set default maximum time interval between subsequent session accesses
	 * this session is about to expire (Unit: Seconds).
	 */
	public void setMaxInactiveInterval(int secondsInterval) {
		maxInactiveInterval = secondsInterval;
	}

	/**
	 * Null means there is no session sharing
	 */
	public String getSharingScope() {
		return sharingScope;
	}

	public Session createSession() {
		return createSession(null, null);
	}

	public Session createSession(String sessionId) {
		return createSession(sessionId, null);
	}


	public Session createSession(Object param) {
		return createSession(null, param);
	}

	public Session createIndexedSession(int index, String contextKey) {
		return createIndexedSession(index, contextKey, null, null);
	}

	public Session createIndexedSession(int index, String contextKey, Object param) {
		return createIndexedSession(index, contextKey, null, param);
	}

	public Session createIndexedSession(int index, String contextKey, String sessionId, Object param) {
		Session session = sessionFactory.createSession(config, param);
		if (sessionId == null) {
			// create new SessionId
			sessionId = SecureSessionIdGenerator.generateId();
		}
		// insert the given contextKey into the session id at the given index
		StringBuilder buffer = new StringBuilder(sessionId);
		// Puts the context key inside the id, e.g. id ABCDEF, index 3 and key xy give ABCxyDEF. An
		// index below 0 or beyond the id length throws StringIndexOutOfBoundsException. Unlike
		// createSession, a supplied id is not cut at a dot.
		buffer.insert(index, contextKey);
		sessionId = buffer.toString();

		long currentTime = System.currentTimeMillis();
		// The id is set before the times. The same current time is passed for all three time
		// arguments, together with the manager's default timeout.
		session.initialize(sessionId);
		session.initialize(currentTime, currentTime, currentTime, maxInactiveInterval);
		session.setNeedUpdate(true);

		// Creation listeners run before the count is raised, so if a listener throws, the session
		// is returned to no one and is not counted.
		notifySessionCreation(session);

		if (logger.isLoggable(_49002_LEVEL))
			logger.log(_49002_LEVEL, _49002, new String[] { getInfo(), session.getId() });

		sessionCount.incrementAndGet();

		return session;
	}

	public Session createSession(String sessionId, Object param) {
		Session session = sessionFactory.createSession(config, param);
		if (sessionId == null) {
			// create new SessionId
			sessionId = SecureSessionIdGenerator.generateId();
		} else {
			// sessionId already exists. Drop everything from the first '.'
			int index;
			// A supplied id keeps only the part before the first dot, e.g. abc123.node1 becomes
			// abc123; an id that starts with a dot becomes empty.
			if ((index = sessionId.indexOf(".")) >= 0) {
				sessionId = sessionId.substring(0, index);
			}
		}

		long currentTime = System.currentTimeMillis();
		session.initialize(sessionId);
		session.initialize(currentTime, currentTime, currentTime, maxInactiveInterval);
		session.setNeedUpdate(true);

		notifySessionCreation(session);

		if (logger.isLoggable(_49002_LEVEL))
			logger.log(_49002_LEVEL, _49002, new String[] { getInfo(), session.getId() });

		sessionCount.incrementAndGet();
		return session;
	}

	/**
	 * Notifies the destruction listeners and destroys the session.
	 */
	public void destroy(Session session) {
		// The finally block destroys the session and lowers the count even when a destruction
		// listener throws an Exception, which is only logged.
		try {
			notifySessionDestruction(session);

			if (logger.isLoggable(_49003_LEVEL)) {
				logger.log(_49003_LEVEL, _49003, new String[] { getInfo(), session.getId() });
			}

		} catch (Exception e) {
			if (logger.isLoggable(_49010_LEVEL))
				logger.log(_49010_LEVEL, _49010, getInfo(), e);
		} finally {
			session.destroy();
			sessionCount.decrementAndGet();
		}
	}

	/**
	 * Just like the destroy(Session session), this method handles only local
	 * destroy operations.
	 */
	public void destroyInternal(Session session) {
		// Same steps as destroy; only the message logged after the listeners differs.
		try {
			notifySessionDestruction(session);

			if (logger.isLoggable(_49014_LEVEL))
				logger.log(_49014_LEVEL, _49014, new String[] { session.getId() });

		} catch (Exception e) {
			if (logger.isLoggable(_49010_LEVEL))
				logger.log(_49010_LEVEL, _49010, getInfo(), e);

		} finally {
			session.destroy();
			sessionCount.decrementAndGet();
		}
	}

	public void passivate() {
		// Only notifies passivation listeners for each stored session; the sessions stay in the
		// map.
		Iterator iter = sessions.values().iterator();
		while (iter.hasNext()) {
			Session session = (Session) iter.next();
			passivate(session);
		}
	}

	public void reroute(Invocation invocation) {
		config.getRouter().reroute(invocation);
	}

	public void backupLocalSessions(boolean removeSession) {
		// When removeSession is true, the map is simply emptied and no backup is made. Otherwise
		// each stored session backs itself up and stays in the map.
		if (removeSession) {
			sessions.clear();
		} else {
			Iterator iter = sessions.values().iterator();
			while (iter.hasNext()) {
				Session session = (Session) iter.next();
				session.backupSessions();
			}
		}
	}

	/**
	 * Returns the router of the session configuration.
	 */
	public Router getRouter() {
		return config.getRouter();
	}

	public SessionConfig getSessionConfig() {
		return config;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Each notify method fetches the matching listener support from the session itself. A null
	 * support means no listeners, and the call does nothing.
	 */
	public void notifySessionCreation(Session session) {
		SessionListener listenerSupport = session.getPostCreationListenerSupport();
		if (listenerSupport != null) {
			listenerSupport.notifySessionCreation(session);
		}
	}

	public void notifySessionDestruction(Session session) {
		SessionListener listenerSupport = session.getPreDestructionListenerSupport();
		if (listenerSupport != null) {
			listenerSupport.notifySessionDestruction(session);
		}
	}

	public void notifySessionActivation(Session session) {
		SessionActivationListener listenerSupport = session.getPostActivationListenerSupport();
		if (listenerSupport != null) {
			listenerSupport.notifySessionActivation(session);
		}
	}

	public void notifySessionPassivation(Session session) {
		SessionActivationListener listenerSupport = session.getPrePassivationListenerSupport();
		if (listenerSupport != null) {
			listenerSupport.notifySessionPassivation(session);
		}
	}

	public void destroyMBean() {
		if (sessionManagedObject != null) {
			sessionManagedObject.destroyMBean();
			// Cleared after destroying, so a second call does nothing.
			sessionManagedObject = null;
		}
	}

	// Internal methods

	/**
	 * Just validate a Session. If it is invalid, then destroy the Session.
	 */
	protected boolean validate(Session session) {
		if (session == null)
			return false;
		// An invalid session is destroyed here as a side effect, so a caller that gets false must
		// not reuse the session.
		if (!session.validate()) {
			destroy(session);
			return false;
		}
		return true;
	}

	/**
	 * Just passivate a Session by notifying the passivation listeners.
	 */
	protected void passivate(Session session) {
		if (logger.isLoggable(_49004_LEVEL))
			logger.log(_49004_LEVEL, _49004, new String[] { getInfo(), session.getId() });

		notifySessionPassivation(session);
	}

	/**
	 * Scavenges all the sessions, destroying the invalid ones.
	 */
	protected void scavenge() {
		int total = sessions.size();
		int invalid = 0;
		Iterator iter = sessions.values().iterator();
		// Iterating ConcurrentHashMap values does not throw ConcurrentModificationException when
		// other threads change the map meanwhile.
		while (iter.hasNext()) {
			Session session = (Session) iter.next();
			if (!validate(session)) {
				invalid++;
			}
		}

		if (invalid > 0) {

			// For example, 10 stored sessions with 3 invalid log 7 valid. Nothing is logged when
			// all sessions are valid.
			int valid = total - invalid;
			if (logger.isLoggable(_49001_LEVEL))
				logger.log(_49001_LEVEL, _49001, new String[] { getInfo(), String.valueOf(total), String.valueOf(valid), String.valueOf(invalid) });
		}
	}

	/**
	 * Logging information.
	 */
	protected String getInfo() {
		return toString();
	}

	/**
	 * Returns the later session.
	 */
	protected Session selectLastSession(Session session1, Session session2) {
		if (session2 == null)
			return session1;

		// session2 is marked for update whenever it is non-null, even if session1 is returned.
		session2.setNeedUpdate(true);
		if (session1 == null)
			return session2;

		// Ties in access time go to session1.
		if (session1.getThisAccessedTime() >= session2.getThisAccessedTime())
			return session1;
		else
			return session2;
	}

	public int getCurrentSessionCount() {
		// Reads the created-minus-destroyed counter, not the size of the sessions map.
		return sessionCount.get();
	}

	public boolean requestLogin(String userId, String sessionId) {
		logger.log(" 지원하지 않습니다.!!!!!!!!!!!!!!!");
		return false;
	}

	public String requestLoginSessionId(String userId) {
		logger.log(" 지원하지 않습니다.!!!!!!!!!!!!!!!");
		return null;
	}

	public boolean requestLogout(String userId, String sessionId) {
		logger.log(" 지원하지 않습니다.!!!!!!!!!!!!!!!");
		return false;
	}

	public int removeTimeExceededSession(int timeMin) {
		return 0;
	}

	public List<HttpSession> getMonitorableSessions(int sessionCount) {
		return null;
	}
}
