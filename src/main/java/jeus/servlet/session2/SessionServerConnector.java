package jeus.servlet.session2;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.logging.Level;

import jeus.sessionserver.central.SessionManagerClient;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer7;

public final class SessionServerConnector {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.session");
	private volatile SessionManagerClient sessionManagerClient;

	private String serverName;
	private String mailSubject;

	private long connectTimeout;
	private long readTimeout;

	private Object lock = new Object();
	private int connectorId = -1;

	/**
	 * constructor
	 *
	 * @param engineName
	 * @param svrname
	 * @param connectTimeout
	 * @param readTimeout
	 */
	public SessionServerConnector(String engineName, String svrname, long connectTimeout, long readTimeout) {
		this.serverName = svrname;
		this.mailSubject = new StringBuffer().append("[FATAL] [").append(engineName).append("] Session Clustering Error Notify").toString();
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		connectorId = 0;
	}

	/**
	 * Initializes the session manager client for the current server.
	 */
	public void initialize() throws Exception {
		initialize(null);
	}

	/**
	 * Initializes the session manager client for the given server.
	 *
	 * @param serverName	A SessionServer name, or null to keep the current one.
	 */
	public void initialize(String serverName) throws Exception {
		if (serverName != null) {
			this.serverName = serverName;
		}
		connectorId++;
		sessionManagerClient = new SessionManagerClient(connectorId, this.serverName, (int) connectTimeout, (int) readTimeout);
		try {
			sessionManagerClient.initialize();
		} catch (Exception e) {
			sessionManagerClient.destroy();
			sessionManagerClient = null;
			throw new Exception("failed to initialize a SessionManagerClient");
		}
	}

	/**
	 * Destroys the session manager client.
	 */
	public void destroy() {
		if ( sessionManagerClient != null) {
			sessionManagerClient.destroy();
			sessionManagerClient = null;
		}
		if (logger.isLoggable(JeusMessage_WebContainer7._7805_LEVEL)) {
			logger.log(JeusMessage_WebContainer7._7805_LEVEL, JeusMessage_WebContainer7._7805, serverName);
		}
	}

	/**
	 * Adds new <id, data> into the SessionSever.
	 *
	 * @param id user's session id
	 * @param data the session data to be stored.
	 * @exception Exception occurred while attempting to connect
	 *                               to the session system server.
	 */
	public void addSession(String id, byte[] data) throws Exception {
		SessionManagerClient client = sessionManagerClient;
		if ( client == null) {
			throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer7._7808, serverName));
		}
		client.addSession(id, data);
	}

	/**
	 * Adds new <id, data> into the SessionSever.
	 *
	 * @param id user's session id
	 * @param data the session data to be stored.
	 * @param len
	 * @exception Exception occurred while attempting to connect
	 *                               to the session system server.
	 */
	public void addSession(String id, byte[] data, int len) throws Exception {
		SessionManagerClient client = sessionManagerClient;
		if ( client == null) {
			throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer7._7808, serverName));
		}
		client.addSession(id, data, len);
	}

	/**
	 * Adds new <id, data> into the SessionSever as a new session.
	 *
	 * @param id user's session id
	 * @param data the session data to be stored.
	 * @exception Exception occurred while attempting to connect
	 *                               to the session system server.
	 */
	public void addNewSession(String id, byte[] data) throws Exception {
		SessionManagerClient client = sessionManagerClient;
		if ( client == null) {
			throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer7._7808, serverName));
		}
		client.addNewSession(id, data);
	}

	/**
	 * Adds new <id, data> into the SessionSever as a new session.
	 *
	 * @param id user's session id
	 * @param data the session data to be stored.
	 * @param len
	 * @exception Exception occurred while attempting to connect
	 *                               to the session system server.
	 */
	public void addNewSession(String id, byte[] data, int len) throws Exception {
		SessionManagerClient client = sessionManagerClient;
		if ( client == null) {
			throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer7._7808, serverName));
		}
		client.addNewSession(id, data, len);
	}

	/**
	 * Returns the servlet session data of the user.
	 *
	 * @param id user's session id
	 * @exception Exception occurred while attempting to connect
	 *                               to the session system server.
	 */
	public byte[] getSession(String id) throws Exception {
		if ( sessionManagerClient == null) {
			throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer7._7808, serverName));
		}
		return sessionManagerClient.getServletSession(id);
	}

	/**
	 * return the session data of the user.
	 *
	 * @param id user's session id
	 * @exception Exception occurred while attempting to connect
	 *                               to the session system server.
	 */
	public byte[] findSession(String id) throws Exception {
		if (sessionManagerClient == null) {
			throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer7._7808, serverName));
		}
		return sessionManagerClient.getSession(id);
	}

	/**
	 * removes the session data of the user.
	 *
	 * @param id user's session id
	 * @exception Exception occurred while attempting to connect
	 *                               to the session system server.
	 */
	public void removeSession(String id) throws Exception {
		if ( sessionManagerClient == null) {
			throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer7._7808, serverName));
		}
		sessionManagerClient.removeSession(id);
	}

	/**
	 * checks if the session system server is alive on the time of the call made.
	 *
	 * @exception Exception occurred while attempting to connect
	 *                               to the session system server.
	 */
	public void alive() throws Exception {
		if ( sessionManagerClient == null) {
			throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer7._7808, serverName));
		}
		sessionManagerClient.alive();
	}

	/**
	 * return the size of all session
	 *
	 * @exception Exception occurred while attempting to connect
	 *                               to the session system server.
	 */
	public int getAllSessionsSize() throws Exception {
		if (sessionManagerClient == null) {
			throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer7._7808, serverName));
		}
		return sessionManagerClient.getAllSessionsSize();
	}

	/**
	 * return the size of active session
	 *
	 * @exception Exception occurred while attempting to connect
	 *                               to the session system server.
	 */
	public int getActiveSessionsSize() throws Exception {
		if ( sessionManagerClient == null) {
			throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer7._7808, serverName));
		}
		return sessionManagerClient.getActiveSessionsSize();
	}

	/**
	 * return the size of passivated session
	 *
	 * @exception Exception occurred while attempting to connect
	 *                               to the session system server.
	 */
	public int getPassivateSessionsSize() throws Exception {
		if ( sessionManagerClient == null) {
			throw new Exception(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer7._7808, serverName));
		}
		return sessionManagerClient.getPassivateSessionsSize();
	}

	public boolean checkReady(String svrname) {
		SessionManagerClient conn = new SessionManagerClient(svrname, (int) connectTimeout, (int) readTimeout);
		try {
			conn.initialize();
			if(conn.isRecovery()) {
				return true;
			} else {
				conn.destroy();
				conn = null;
				return false;
			}

		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_WebContainer7._7779_LEVEL)) {
				logger.log(JeusMessage_WebContainer7._7779_LEVEL, JeusMessage_WebContainer7._7779, svrname, e);
			}
			conn.destroy();
			conn = null;
			return false;
		}
	}

	public void takeover(String altServer, boolean forced, String cause) {
		if (altServer == null) {
			altServer = serverName;
		}
		synchronized (lock) {
			if (forced || !checkConnector()) {
				emailNotify(altServer, cause);
				destroy();
				try {
					initialize(altServer);
				} catch (Exception e) {
					if (logger.isLoggable(JeusMessage_WebContainer7._7806_LEVEL)) {
						logger.log(JeusMessage_WebContainer7._7806_LEVEL, JeusMessage_WebContainer7._7806, altServer, e);
					}
				}
			}
		}
	}

	public void takeover(String server1, String server2, int checkingId, String cause, Exception exception, int msgId) {
		synchronized (lock) {
			if (checkingId != -1 && checkingId != connectorId) {
				return;
			}
			Level level = ErrorMsgManager.getLevel(msgId);
			if (logger.isLoggable(level)) {
				logger.log(level, msgId, serverName, exception);
			}
			String altServer = null;
			if (serverName.equals(server1)) {
				altServer = server2;
			} else {
				altServer = server1;
			}
			if (altServer == null) {
				return;
			}
			takeover(altServer, isFatalError(exception), cause);
		}
	}

	/**
	 * Sends email notification if there exists a server fault.
	 * @param altServer the name of the alternative session server.
	 * @param cause the cause included in the notification message.
	 */
	private final void emailNotify(String altServer, String cause) {
		Runnable runner = new Runnable() {
			public void run() {
				try{
					String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer7._7777,
							new String[] {altServer, serverName, cause});
					if (logger.isLoggable(JeusMessage_WebContainer7._7777_LEVEL)) {
						logger.sendEmailNotification(JeusMessage_WebContainer7._7777_LEVEL, mailSubject, msg);
					}
				} catch (Exception ex) {
				}
			}
		};
		Thread email = new Thread(runner);
		email.setDaemon(true);
		email.start();
	}

	public boolean checkConnector() {
		try {
			alive();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Checks if the exception is fatal.
	 * @param e the exception need to be checked.
	 * @return true for IOException or RemoteException, otherwise false.
	 */
	private boolean isFatalError(Exception e) {
		if (e instanceof IOException || e instanceof RemoteException)
			return true;
		else
			return false;
	}

	/**
	 * Returns the name of the session server.
	 *
	 * @return the name of the session server
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * Returns the number of current connections.
	 *
	 * @return the number of connection, or 0 if not initialized
	 */
	public int getCurrentConnections() {
		if (sessionManagerClient == null) {
			if (logger.isLoggable(JeusMessage_WebContainer7._7808_LEVEL)) {
				logger.log(JeusMessage_WebContainer7._7808_LEVEL, JeusMessage_WebContainer7._7808, serverName);
			}
			return 0;
		}
		return sessionManagerClient.getCurrentConnections();
	}

	public int getConnectorId() {
		if (sessionManagerClient == null) {
			return -1;
		}
		return sessionManagerClient.getId();
	}
}
