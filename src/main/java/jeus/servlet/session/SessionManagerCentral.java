/*
 * Keeps HTTP session data on a central session server instead of in local memory, reaching it
 * through a pool of connectors that can fail over to a backup or temporary server. The constructor
 * only copies settings from the descriptor, and init() must run before any method that touches the
 * pool. Each session operation borrows one connector with a timeout and makes one server call. On
 * an exception it asks the pool to take over, retries once, and hands the connector back in
 * finally. serverName and backupServerName hold the configured pair, while the pool reports the
 * server actually in use; checkSessionServers uses the gap between them to fail back.
 */
package jeus.servlet.session;

import java.io.IOException;

import jeus.server.sessionmgr.ConnectionFactory;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.SessionServerDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.util.ErrorLogger;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.util.ErrorMsgManager;

public class SessionManagerCentral {
	protected ErrorLogger logger;
	protected SessionContainerCentral sessionContainer;

	protected String serverName;
	protected String backupServerName;
	private String temporaryServerName;

	/**
	 * Stays null until init() creates it, so every other method that uses the pool depends on
	 * init() having run first.
	 */
	private SessionServerConnectorPool connectorPool;

	/**
	 * Built from the context group name plus ":sm", so a group named "g1" gives "g1:sm".
	 */
	protected String thisNodeId;
	protected boolean destroyed;

	private int initCapacity;
	protected int maxCapacity;
	private int incrementRate;
	private int useCount;
	private int capacity;
	protected long timeoutMilliSec;

	private String poolingRule;

	/**
	 * True while the pool points at a server that takeoverToTemporary named and that differs from
	 * serverName; checkSessionServers makes no switch while it is set.
	 */
	private boolean currentServerIsTemporary;

	/**
	 * These defaults are overwritten by the constructor with the descriptor's values.
	 */
	protected long connectTimeout = 60000L;
	protected long readTimeout = 120000L;

    StaleSessionManager staleSession = null;

   /**
    * Falls back to the container's own context group name when the descriptor gives none, so
    * thisNodeId always has a group part.
    */
   public SessionManagerCentral(SessionServerDescriptor desc, SessionContainerCentral container) throws StartingException {
       sessionContainer = container;
       String contextGroupName = desc.getContextGroupName();
       if (contextGroupName == null) {
           contextGroupName = sessionContainer.getContextGroup().getGroupName();
       }

       logger = sessionContainer.getErrorLogger();
       serverName = desc.getServerName();
       backupServerName = desc.getBackupServerName();
       thisNodeId = new StringBuffer().append(contextGroupName).append(":sm").toString();
       destroyed = false;

       initCapacity = desc.getInitCapacity();
       maxCapacity = desc.getMaxCapacity();
       incrementRate = desc.getIncrementRate();

       timeoutMilliSec = desc.getTimeoutMilliSec();
       useCount = 0;
       capacity = 0;
       connectorPool = null;
       currentServerIsTemporary = false;
       temporaryServerName = null;
       connectTimeout = desc.getConnectTimeout();
       readTimeout = desc.getReadTimeout();
   }

   /**
    * Synchronized so two concurrent calls cannot build two pools. Any failure is only logged
    * against the primary server name, so the caller gets no sign of whether the pool is ready.
    */
   public synchronized void init() {
       try {
           String engineName = sessionContainer.getContextGroup().getContainerManager().ENGINE_NAME;
           connectorPool = SessionServerConnectorPool.createPool(engineName, logger, connectTimeout, readTimeout);
           connectorPool.initConnectors(serverName, initCapacity, maxCapacity, incrementRate);
       } catch (Exception e) {
           logger.log(2755, new String[]{serverName}, e, 2);
       }

   }

    /**
     * The pool is switched before the flag is set. Passing the primary's own name clears the flag
     * instead, which lets fail-back checks run again.
     */
    public void takeoverToTemporary(String temporary) {
        temporaryServerName = temporary;
        connectorPool.takeover(temporary, true, ErrorMsgManager.getLocalizedString(2767));
	    if (serverName.equals(temporary)) {
	        currentServerIsTemporary = false;
	    } else {
	        currentServerIsTemporary = true;
	    }
    }

	/**
	 * A null primary is ignored. Otherwise the configured pair is replaced and the temporary flag
	 * cleared in both branches.
	 */
	public void takeover(String primary, String secondary) {

        if (primary == null) {
            return;
        }

        // The pool already points at the new primary, so only the server names change and no
        // connections are rebuilt.
        if (primary.equals(connectorPool.getServerName())) {
            currentServerIsTemporary = false;
            serverName = primary;
            backupServerName = secondary;
            return;
        }
        currentServerIsTemporary = false;
        serverName = primary;
        backupServerName = secondary;
        connectorPool.takeover(serverName, true, ErrorMsgManager.getLocalizedString(2768));
    }

	public SessionContainerCentral getSessionContainer() {
        return sessionContainer;
    }

	public String getServerName() {
        return serverName;
    }

	public String getBackupServerName() {
        return backupServerName;
    }

	/**
	 * Unlike getServerName, this gives the server the pool is using now, which differs after a
	 * failover.
	 */
	public String getCurrentServerName() {
        return connectorPool.getServerName();
    }

	public int getTotalConnections() {
        return connectorPool.getTotalConnections();
    }

    public int getUsedConnections() {
        return connectorPool.getUsedConnections();
    }

    /**
     * At most two attempts are made, because the retry passes firstTry as false. The nested call
     * borrows and returns its own connector, while this call's finally returns the one that
     * failed.
     */
    void updateSessionToServer(String idorg, String id, byte[] bos, boolean firstTry) {

        SessionServerConnector connector = null;

        try {
            connector = (connectorPool.getConnector(timeoutMilliSec));

            if (connector != null) {
	            connector.addSession(id, bos);
            } else {
                // With no connector free within timeoutMilliSec the update is only logged and
                // dropped; no failover or retry happens on this path.
                logger.log(2757, 1);
            }
        } catch (Exception re) {

	        // The failed connector is passed to the pool along with both configured names, so the
	        // pool can move to the backup.
	        connectorPool.takeover(serverName, backupServerName, connector, ErrorMsgManager.getLocalizedString(2769), re, 2758);

            // retry once after failing over
            if (firstTry)
                updateSessionToServer(idorg, id, bos, false);
        } finally {
            connectorPool.putConnector(connector);
        }

    }

    /**
     * Same flow as the byte-array overload, but the buffer may hold more room than data.
     */
    void updateSessionToServer(String idorg, String id, JSVByteArrayOutputStream jbaos, boolean firstTry) {
        SessionServerConnector connector = null;

        try {
            connector = connectorPool.getConnector(timeoutMilliSec);
            if (connector != null) {
                byte[] b = jbaos.getByteArray();
                int c = jbaos.getCount();

                // The whole array is sent only when it is exactly full. For a 1024-byte buffer
                // with 300 bytes written, the three-argument call sends just the first 300, and a
                // null array also takes that branch.
                if (b != null && c == b.length) {
                    connector.addSession(id, b);
                } else {
                    connector.addSession(id, b, c);
                }
            } else {
                logger.log(2757, 1);
            }
        } catch (Exception re) {
            connectorPool.takeover(serverName, backupServerName, connector, ErrorMsgManager.getLocalizedString(2769), re, 2758);
            if (firstTry)
                updateSessionToServer(idorg, id, jbaos, false);

        } finally {
            connectorPool.putConnector(connector);
        }

    }

    /**
     * Returns null when no connector is free, when the server has no data for the id, or when both
     * attempts throw. Otherwise the returned bytes are turned into a session bound to ctx.
     */
    HttpSessionCentral getSessionFromServer(String idorg, String id, Context ctx, boolean firstTry) {
        SessionServerConnector connector = null;
        HttpSessionCentral session = null;

        try {
            byte[] result = null;

            connector = (connectorPool.getConnector(timeoutMilliSec));

            if (connector == null) {
                logger.log(2759, 1);
                return null;
            }

            result = connector.getSession(id);

            if (result == null)
                return null;

            session = new HttpSessionCentral(id, ctx, sessionContainer, result);

            return session;

        } catch (Exception re) {
            // Logged with the pool's current server name before the takeover, so the message names
            // the server that failed.
            logger.log(2760, new String[]{connectorPool.getServerName()}, re, 3);

            connectorPool.takeover(serverName, backupServerName, connector, ErrorMsgManager.getLocalizedString(2769), re, 2760);

            if (firstTry)
                return getSessionFromServer(idorg, id, ctx, false);

        } finally {
            connectorPool.putConnector(connector);
        }
        return null;
    }

    /**
     * Same flow and null cases as getSessionFromServer, but asks the server through findSession.
     */
    HttpSessionCentral findSessionFromServer(String idorg, String id, Context ctx, boolean firstTry) {
        SessionServerConnector connector = null;
        HttpSessionCentral session = null;

        try {
            byte[] result = null;

            connector = (connectorPool.getConnector(timeoutMilliSec));

            if (connector == null) {
                logger.log(2759, 1);
                return null;
            }

            result = connector.findSession(id);

            if (result == null)
                return null;

            session = new HttpSessionCentral(id, ctx, sessionContainer, result);

            return session;

        } catch (Exception re) {
            logger.log(2760, new String[]{connectorPool.getServerName()}, re, 3);

            connectorPool.takeover(serverName, backupServerName, connector, ErrorMsgManager.getLocalizedString(2769), re, 2760);

            if (firstTry)
                return findSessionFromServer(idorg, id, ctx, false);

        } finally {
            connectorPool.putConnector(connector);
        }
        return null;
    }

    /**
     * -1 means no connector was free or both attempts failed, so callers can tell it apart from a
     * real count of zero. ctx and session are not used here.
     */
    int getAllSessionsSize(Context ctx, boolean firstTry) {
        SessionServerConnector connector = null;
        HttpSessionCentral session = null;

        int result = -1;
        try {
            connector = (connectorPool.getConnector(timeoutMilliSec));

            if (connector != null)
            	result = connector.getAllSessionsSize();
            else
                logger.log(2759, 1);
        } catch (Exception re) {
            logger.log(2760, new String[]{connectorPool.getServerName()}, re, 1);

            connectorPool.takeover(serverName, backupServerName, connector, ErrorMsgManager.getLocalizedString(2769), re, 2760);

            if (firstTry)
                return getAllSessionsSize(ctx, false);

        } finally {
        	connectorPool.putConnector(connector);
        }

        return result;
    }

    /**
     * Same pattern as getAllSessionsSize, returning -1 when no count could be read.
     */
    int getActiveSessionsSize(Context ctx, boolean firstTry) {
        SessionServerConnector connector = null;
        HttpSessionCentral session = null;

        int result = -1;
        try {
            connector = (connectorPool.getConnector(timeoutMilliSec));

            if (connector != null)
            	result = connector.getActiveSessionsSize();
            else
                logger.log(2759, 1);
        } catch (Exception re) {
            logger.log(2760, new String[]{connectorPool.getServerName()}, re, 1);

            connectorPool.takeover(serverName, backupServerName, connector, ErrorMsgManager.getLocalizedString(2769), re, 2760);

            if (firstTry)
                return getActiveSessionsSize(ctx, false);

        } finally {
        	connectorPool.putConnector(connector);
        }

        return result;
    }

    /**
     * Same pattern again, for the passivated count.
     */
    int getPassivateSessionsSize(Context ctx, boolean firstTry) {
        SessionServerConnector connector = null;
        HttpSessionCentral session = null;

        int result = -1;
        try {
            connector = (connectorPool.getConnector(timeoutMilliSec));

            if (connector != null)
            	result = connector.getPassivateSessionsSize();
            else
                logger.log(2759, 1);
        } catch (Exception re) {
            logger.log(2760, new String[]{connectorPool.getServerName()}, re, 1);

            connectorPool.takeover(serverName, backupServerName, connector, ErrorMsgManager.getLocalizedString(2769), re, 2760);

            if (firstTry)
                return getPassivateSessionsSize(ctx, false);

        } finally {
        	connectorPool.putConnector(connector);
        }

        return result;
    }

    /**
     * Removes by the session's internal id; a null session does nothing and borrows no connector.
     */
    void removeSessionFromServer(HttpSessionCentral httpSession, boolean firstTry) {
        SessionServerConnector connector = null;

        if (httpSession == null) {
            return;
        }

        try {
            connector = connectorPool.getConnector(timeoutMilliSec);
            if (connector != null) {
                connector.removeSession(httpSession.getInternalId());
            } else {
                logger.log(2761, 1);
            }
        } catch (Exception re) {
            logger.log(2762, new String[]{connectorPool.getServerName()}, re, 3);
            connectorPool.takeover(serverName, backupServerName, connector, ErrorMsgManager.getLocalizedString(2769), re, 2762);

            if (firstTry)
                removeSessionFromServer(httpSession, false);
        } finally {
            connectorPool.putConnector(connector);
        }
    }

	/**
	 * Removes by an id the caller already holds; a null id returns before any connector is
	 * borrowed.
	 */
	public void removeSessionFromServer(String idorg, String id, boolean firstTry) {
        SessionServerConnector connector = null;

        if (id == null) {
            return;
        }

        try {
            connector = connectorPool.getConnector(timeoutMilliSec);
            if (connector != null) {
                connector.removeSession(id);
            } else {
                logger.log(2761, 1);
            }
        } catch (Exception re) {
            logger.log(2762, new String[]{connectorPool.getServerName()}, re, 3);
            connectorPool.takeover(serverName, backupServerName, connector, ErrorMsgManager.getLocalizedString(2769), re, 2762);

            if (firstTry)
                removeSessionFromServer(idorg, id, false);
        } finally {
            connectorPool.putConnector(connector);
        }

    }

    public String getNodeId() {
        return thisNodeId;
    }

    /**
     * Only touches the local container; the central server copy is not removed here.
     */
    public int removeLocalSession(HttpSessionCentral session) {
        return sessionContainer.removeLocalSession(session);
    }

    /**
     * Only reports the pool's check and triggers no failover, unlike checkSessionServers.
     */
    public boolean checkServer() {
        return connectorPool.checkConnector();
    }

    /**
     * Checks health first, then tries fail-back to the primary, then moves to the backup when the
     * check failed. A successful fail-back returns early, so the backup switch is skipped.
     */
    public void checkSessionServers() {
        boolean alive;

        // alive reflects the server in use before any fail-back attempt below.
        alive = connectorPool.checkConnector();

        String currentServerName = connectorPool.getServerName();
        logger.log(2763, new String[]{String.valueOf(currentServerName), String.valueOf(alive)}, 2);

        // Made while a temporary server is in use, this returns before fail-back or any backup
        // switch.
        if (currentServerIsTemporary) {
            return;
        }

	    // try to fail back to the primary server when it is ready again
	    if (!serverName.equals(connectorPool.getServerName())) {
		    logger.log(2765, new String[]{serverName}, 2);
		    try {
			    // Checks only when the pool is not on the primary. Once the primary reports ready,
			    // the pool moves back to it and the method ends.
			    if (connectorPool.checkReady(serverName)) {
			        logger.log(2766, new String[]{serverName}, 2);
				    connectorPool.takeover(serverName, true, ErrorMsgManager.getLocalizedString(2770));
		    		return;
			    }
		    } catch (Exception e) {
	            // If the readiness probe throws, the primary's connections in the factory are
	            // destroyed. Any IOException from that is ignored, and the method goes on to the
	            // alive check.
	            try {
					ConnectionFactory.destroy(serverName);
				} catch (IOException e1) {
				}
		    }
	    }

        // Covers both a pool still on the primary and one whose fail-back probe found the primary
        // not ready.
        if (alive == false) {
            connectorPool.takeover(backupServerName, false, ErrorMsgManager.getLocalizedString(2771));
        }
    }

	/**
	 * Sets the destroyed flag and shuts the pool down; the counters are only reset, as they are
	 * not otherwise used here.
	 */
	public void destroy() {
        destroyed = true;
        connectorPool.destroy();
        capacity = 0;
        useCount = 0;
    }

}
