package jeus.servlet.session2.deprecated;

import java.util.Vector;

import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer7;

public abstract class SessionServerConnectorPool {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.session");

	protected int poolId;
	protected String serverName;
	protected boolean active;
	protected int initCapacity;
	protected int maxCapacity;
	protected int incrementRate;
	protected int useCount;
	protected int capacity;

	protected String mailSubject;
	protected long connectTimeout;
	protected long readTimeout;

	protected Vector connectors;
	protected Object lock = new Object();

	public static SessionServerConnectorPool createPool(String engineName, long connectTimeout, long readTimeout) {
		return new SessionServerConnectorPoolSocket(engineName, connectTimeout, readTimeout);
	}

	protected SessionServerConnectorPool(String engineName, long connectTimeout, long readTimeout) {
		active = false;
		poolId = 0;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		mailSubject = new StringBuffer().append("[FATAL] [").append(engineName).
			append("] Session Clustering Error Notify").toString();
	}

	void takeover(String altServer, boolean forced, String cause) {
		if (altServer == null) {
			altServer = serverName;
		}
		synchronized (lock) {
			if (forced || !checkConnector()) {
				emailNotify(altServer, cause);
				internalDestroy();
				initConnectors(altServer, initCapacity, maxCapacity, incrementRate);
			}
		}
	}

	void takeover(String server1, String server2, jeus.servlet.session2.SessionServerConnector connector, String cause, Exception e, int msgId) {
		synchronized (lock) {
			logger.log(ErrorMsgManager.getLevel(msgId), msgId, serverName, e);
			String altServer = null;
			if (serverName.equals(server1)) {
				altServer = server2;
			} else {
				altServer = server1;
			}
			if (altServer == null) {
				return;
			}
			boolean isFatal = isFatalError(e);
			if (isFatal || !checkConnector()) {
				emailNotify(altServer, cause);
				internalDestroy();
				initConnectors(altServer, initCapacity, maxCapacity, incrementRate);
			}
		}
	}

	/**
	 * Sends email notification if there exists a server fault.
	 * @param altServer the name of the alternative session server.
	 * @param cause the cause included in the notification message.
	 */
	protected final void emailNotify(String altServer, String cause) {
		Runnable runner = new Runnable() {
			public void run() {
				try{
					String msg = null;
					msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer7._7777,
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

	abstract void initConnectors(String serverName, int initCapacity, int maxCapacity, int incrementRate);

	abstract SessionServerConnector getConnector(long timeout) throws Exception;

	/**
	 * Returns the name of the session server.
	 *
	 * @return the name of the session server
	 */
	String getServerName() {
		return serverName;
	}

	/**
	 * Returns the number of the total connections.
	 *
	 * @return the number of the total connections.
	 */
	int getTotalConnections() {
		return capacity;
	}

	/**
	 * Returns the number of connections in use.
	 *
	 * @return the number of connection
	 */
	int getUsedConnections() {
		return useCount;
	}

	abstract void putConnector(SessionServerConnector conn);

	/**
	 * Checks if the exception is fatal.
	 * @param e the exception need to be checked.
	 * @return true if the exception is fatal, otherwise false.
	 */
	protected abstract boolean isFatalError(Exception e);

	boolean checkConnector() {
		boolean ok = false;
		SessionServerConnector conn = null;
		try {

			if (capacity > 0) {
				conn = getConnector(0L);
				conn.alive();
				ok = true;
			}
			return ok;
		} catch (Exception e) {
			return ok;
		} finally {
			putConnector(conn);
		}
	}

	void destroy() {
		internalDestroy();
	}

	abstract boolean checkReady(String svrname);

	protected abstract void internalDestroy();
}
