/*
 * Pools socket connectors to one session server, with all shared state guarded by the inherited
 * lock. Each initConnectors call starts a new generation: it increments poolId, records the
 * settings and creates the initial connectors. getConnector hands out the most recently returned
 * idle connector or makes a new one when none are idle, and putConnector accepts back only
 * connectors from the current generation. Every connector ever created is also kept in
 * orgConnectors, so internalDestroy can close borrowed ones as well as idle ones.
 */
package jeus.servlet.session2.deprecated;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import jeus.sessionserver.central.SessionManagerClient;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer7;

class SessionServerConnectorPoolSocket extends SessionServerConnectorPool {
	/**
	 * Holds every connector created, whether idle or borrowed; connectors holds only the idle
	 * ones.
	 */
	protected Vector orgConnectors;

	SessionServerConnectorPoolSocket(String engineName, long connectTimeout, long readTimeout){
		super(engineName, connectTimeout, readTimeout);
		orgConnectors = new Vector();
	}

	void initConnectors(String svrname, int init, int max, int rate) {
		synchronized (lock) {
			// A new id marks connectors from earlier generations, so putConnector ignores them
			// after a takeover.
			poolId++;
			serverName = svrname;
			initCapacity = init;
			maxCapacity = max;
			incrementRate = rate;
			useCount = 0;
			capacity = 0;
			// maxCapacity only sizes the Vector initially; the Vector still grows past it when
			// getConnector adds connectors.
			connectors = new Vector(maxCapacity);
			SessionServerConnector connector = null;
			try {
				for (int i = 0; i < initCapacity; i++) {
					connector = new SessionServerConnectorSocket(serverName, poolId, connectTimeout, readTimeout);
					connectors.addElement(connector);
					orgConnectors.addElement(connector);
					capacity++;
				}
			} catch (Exception e) {
				String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer7._7772 ,
						new String[]{String.valueOf(poolId), serverName, String.valueOf(capacity)});
				if (logger.isLoggable(JeusMessage_WebContainer7._7772_LEVEL)) {
					logger.sendEmailNotification(JeusMessage_WebContainer7._7772_LEVEL, mailSubject, msg, e);
				}
			} finally{
				if (logger.isLoggable(JeusMessage_WebContainer7._7773_LEVEL)) {
					logger.log(JeusMessage_WebContainer7._7773_LEVEL, JeusMessage_WebContainer7._7773,
							new String[] {String.valueOf(poolId), serverName, String.valueOf(capacity)});
				}
				// Set in finally, so the pool is marked active even when the initial connectors
				// could not all be created.
				active = true;
			}
		}
	}

	SessionServerConnector getConnector(long timeout) throws Exception {
		synchronized (lock) {
			SessionServerConnector connector = null;
			int size = connectors.size();
			if (size > 0) {
				// Taking from the end makes the idle list last-in, first-out.
				connector = (SessionServerConnector) connectors.lastElement();
				connectors.removeElementAt(size - 1);
			} else {
				// The caller's timeout becomes this connector's connect timeout; checkConnector
				// passes 0L here.
				connector = new SessionServerConnectorSocket(serverName, poolId, timeout, readTimeout);
				orgConnectors.addElement(connector);
				capacity++;
			}
			// Neither branch checks maxCapacity, so capacity grows by one each time the idle list
			// is empty.
			useCount++;
			return connector;
		}
	}

	void putConnector(SessionServerConnector connector) {
		if (connector == null) {
			return;
		}
		synchronized (lock) {
			int connectorPoolId = connector.getId();
			// A connector from an earlier generation is dropped without touching useCount, because
			// internalDestroy already reset the counters for that generation.
			if (connectorPoolId != poolId) {
				return;
			}
			useCount--;
			connectors.addElement(connector);
		}
	}

	protected boolean isFatalError(Exception e) {
		if (e instanceof IOException || e instanceof RemoteException)
			return true;
		else
			return false;
	}

	/**
	 * Opens a temporary client only to read its recovery state; the finally block destroys it
	 * whether the call returned or threw.
	 */
	boolean checkReady(String svrname) {
		SessionManagerClient conn = null;
		try {
			conn = new SessionManagerClient(svrname, (int)connectTimeout, (int)readTimeout);
			return conn.isRecovery();
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_WebContainer7._7779_LEVEL)) {
				logger.log(JeusMessage_WebContainer7._7779_LEVEL, JeusMessage_WebContainer7._7779, svrname, e);
			}
			return false;
		} finally {
			if (conn != null) {
				conn.destroy();
				conn = null;
			}
		}
	}

	protected void internalDestroy() {
		synchronized (lock) {
			for (Enumeration enumeration = orgConnectors.elements(); enumeration.hasMoreElements();) {
				// Each close is caught on its own, so one failing connector does not stop the rest
				// from being closed.
				try {
					SessionServerConnector c = (SessionServerConnector) enumeration.nextElement();
					c.close();
				} catch (Exception e) {
				}
			}
			orgConnectors.removeAllElements();
			if (connectors != null) {
				connectors.removeAllElements();
			}
			useCount = 0;
			capacity = 0;
			connectors = null;
			active = false;
		}
		if (logger.isLoggable(JeusMessage_WebContainer7._7780_LEVEL)) {
			logger.log(JeusMessage_WebContainer7._7780_LEVEL, JeusMessage_WebContainer7._7780, serverName);
		}
	}
}
