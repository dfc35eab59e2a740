/*
 * Wraps one SessionServerConnector that talks to a primary session server with a named backup, and
 * routes session store, fetch, lookup, removal and count queries through it. Each guarded
 * operation first checks the destroyed flag and whether a connector exists, then logs and returns
 * a neutral value (null, 0, -1, false or nothing) when the manager is unusable; the plain getters,
 * getNodeId and removeLocalSession skip this check. Remote calls that throw log the failure and
 * ask the connector to take over using the configured primary and backup names. When firstTry is
 * true they then run once more with firstTry false, so a second failure ends in the neutral value
 * instead of an exception. takeover and takeoverToTemporary rewrite the server names and the
 * temporary flag, and checkSessionServers reads them to decide whether to move back to the primary
 * or over to the backup.
 */
package jeus.servlet.session2;

import jeus.servlet.deployment.descriptor.SessionServerDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;

import static jeus.util.message.JeusMessage_WebContainer7.*;

/**
 * 세션 정보를 가지고 있을 서버로의 커넥션 정보를 가진다. 내장된 SessionServerConnector를
 * 사용해서 세션 정보를 전송한다.
 */
public class SessionManagerCentral {

    /** session logger. */
	private static final JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus.servlet.session");

    /** {@link jeus.servlet.session2.SessionContainerCentral SessionContainer}. */
    private SessionContainerCentral sessionContainer;

    /** 1차 서버 이름. */
    private String serverName;

    /** 2차 서버 이름. */
    private String backupServerName;

    /**
     * {@link jeus.servlet.session2.SessionServerConnector SessionServerConnector}.
     */
    private SessionServerConnector connector;

    /** Session Node Id. */
    private String thisNodeId;

    /**
     * Set to true only by destroy. Every guarded method tests it together with connector == null,
     * so after destroy those methods log and return their neutral value.
     */
    private boolean destroyed;

    /** 임시서버 구성시 2차서버로 전환된 경우 */
    private boolean currentServerIsTemporary;

    /** Constructor. */
    public SessionManagerCentral(SessionServerDescriptor desc,
            SessionContainerCentral container) {

        // The container and its context group are dereferenced right away, so both must be
        // non-null when the constructor is called.
        this.sessionContainer = container;
        String contextGroupName = this.sessionContainer.getContextGroup()
                .getGroupName();

        this.serverName = desc.getServerName();
        this.backupServerName = desc.getBackupServerName();
        // The connector starts on the primary name only. The backup name stays in this object and
        // is passed in at takeover time, together with the descriptor's connect and read timeouts.
        this.connector = new SessionServerConnector(this.sessionContainer
                .getContextGroup().getContainerManager().ENGINE_NAME,
                this.serverName, desc.getConnectTimeout(), desc.getReadTimeout());

        // Builds the node id from the context group name plus a fixed suffix; for example, group
        // "grp1" gives "grp1:sm".
        this.thisNodeId = new StringBuffer().append(contextGroupName).append(
                ":sm").toString();

        destroyed = false;
        currentServerIsTemporary = false;
    }

    /**
     * This is the only synchronized method. If connector.initialize throws, the exception is
     * logged with the primary server name and swallowed, so the caller gets no failure signal.
     */
    public synchronized void init() {

        if (this.destroyed || this.connector == null) {
            if (logger.isLoggable(_7807_LEVEL)) {
                logger.log(_7807_LEVEL, _7807);
            }
            return;
        }

        try {
            this.connector.initialize();
        } catch (Exception e) {

            if (logger.isLoggable(_7755_LEVEL)) {
                logger.log(_7755_LEVEL, _7755, serverName, e);
            }
        }
		
    }

    /**
     * Switch to the given temporary Session Server.
     */
    public void takeoverToTemporary(String primarySessionServerName) {
        if (this.destroyed || this.connector == null) {
            if (logger.isLoggable(_7807_LEVEL)) {
                logger.log(_7807_LEVEL, _7807);
            }
            return;
        }

        // The given name is handed to the connector as-is. The temporary flag then records whether
        // it differs from the configured primary; for example, primary "ss1" with argument "ss3"
        // sets the flag to true, and checkSessionServers then stops after logging status.
        connector.takeover(primarySessionServerName, true, ErrorMsgManager
                .getLocalizedString(_7767));

        if (this.serverName.equals(primarySessionServerName)) {
            this.currentServerIsTemporary = false;
        } else {
            this.currentServerIsTemporary = true;
        }
    }

    /**
     * Change to 1st Session Server.
     */
    public void takeover(String primarySessionServerName,
            String secondarySessionServerName) {

        if (this.destroyed || this.connector == null) {
            if (logger.isLoggable(_7807_LEVEL)) {
                logger.log(_7807_LEVEL, _7807);
            }
            return;
        }

        // A null primary leaves the names, the flag and the connector unchanged.
        if (primarySessionServerName == null) {
            return;
        }

        // The connector is already on the new primary. The primary and backup names are replaced
        // and no reconnect happens.
        if (primarySessionServerName.equals(connector.getServerName())) {
            currentServerIsTemporary = false;
            this.serverName = primarySessionServerName;
            this.backupServerName = secondarySessionServerName;

            return;
        }

        // The names are replaced before the connector call, so takeover below connects to the new
        // primary. Because the flag is cleared, later health checks treat the new primary as the
        // home server.
        currentServerIsTemporary = false;

        this.serverName = primarySessionServerName;
        this.backupServerName = secondarySessionServerName;

        connector.takeover(serverName, true, ErrorMsgManager
                .getLocalizedString(_7768));
    }

    /** {@link jeus.servlet.session2.SessionContainerCentral SessionContainer}. */
    public SessionContainerCentral getSessionContainer() {
        return sessionContainer;
    }

    /** 1차 서버 이름을 반환한다. */
    public String getServerName() {
        return serverName;
    }

    /** 2차 서버 이름을 반환한다. */
    public String getBackupServerName() {
        return backupServerName;
    }

    /** 현재 서버 이름을 반환한다. */
    public String getCurrentServerName() {

        // After a failover this can differ from getServerName, which returns the configured
        // primary and not the connector's current target.
        if (this.destroyed || this.connector == null) {
            if (logger.isLoggable(_7807_LEVEL)) {
                logger.log(_7807_LEVEL, _7807);
            }
            return null;
        }

        return connector.getServerName();
    }

    /** 전체 커넥션개수. */
    public int getTotalConnections() {
        // Reports the same value as getUsedConnections, including 0 when the manager is unusable.
        return getUsedConnections();
    }

    /** 사용중인 커넥션개수. */
    public int getUsedConnections() {

        if (this.destroyed || this.connector == null) {
            if (logger.isLoggable(_7807_LEVEL)) {
                logger.log(_7807_LEVEL, _7807);
            }
            return 0;
        }

        return connector.getCurrentConnections();
    }

    /** 세션 내용을 업데이트한다. */
    public void updateSessionToServer(String idorg, String id,
            JSVByteArrayOutputStream jbaos, boolean firstTry, boolean isNew) {

        if (this.destroyed || this.connector == null) {
            if (logger.isLoggable(_7807_LEVEL)) {
                logger.log(_7807_LEVEL, _7807);
            }
            return;
        }

        try {
            // The stream's backing array can be longer than the bytes actually written, so the
            // array and the count are read separately.
            byte[] b = jbaos.getByteArray();
            int c = jbaos.getCount();

            // The log arguments are the original id, the array, its length (or "null") and the
            // written count.
            if (logger.isLoggable(_8001_LEVEL)) {
                logger
                        .log(
                                _8001_LEVEL,
                                _8001,
                                new Object[] { idorg, jbaos.getByteArray(),
                                        jbaos.getByteArray() == null ? "null"
                                                : String.valueOf(jbaos
                                                        .getByteArray().length),
                                        new Integer(jbaos.getCount()), });
            }

            // When the count covers the whole array, the two-argument overloads send the array
            // directly. Otherwise, including when b is null, the count is passed along with the
            // array. isNew only chooses between the addNewSession and addSession overloads.
            if (b != null && c == b.length) {
                if (isNew) {
                    connector.addNewSession(id, b);
                } else {
                    connector.addSession(id, b);
                }
            } else {
                if (isNew) {
                    connector.addNewSession(id, b, c);
                } else {
                    connector.addSession(id, b, c);
                }
            }
        } catch (Exception re) {

            if (logger.isLoggable(_7758_LEVEL)) {
                logger.log(_7758_LEVEL, _7758, connector.getServerName(), re);
            }

            // The takeover gets the configured primary and backup names, the connector id, the
            // cause and the message code, so the retry below goes to whatever server the connector
            // now points at.
            connector.takeover(serverName, backupServerName, connector
                    .getConnectorId(), ErrorMsgManager
                    .getLocalizedString(_7769), re, _7758);

            // Recursion is at most two levels deep. For example, firstTry=true with a failing
            // addSession triggers one takeover and one retry; if the retry also fails it triggers
            // another takeover and returns without throwing.
            if (firstTry) {
                updateSessionToServer(idorg, id, jbaos, false, isNew);
            }
        }
    }

    /** 세션 Object를 가져온다. */
    public HttpSessionCentral getSessionFromServer(String idorg, String id,
            Context ctx, boolean firstTry) {

        if (this.destroyed || this.connector == null) {
            if (logger.isLoggable(_7807_LEVEL)) {
                logger.log(_7807_LEVEL, _7807);
            }
            return null;
        }

        HttpSessionCentral session = null;
        try {
            byte[] result = null;

            // A null result means the server has no entry for this id, and null is returned
            // without building a session or starting a takeover.
            result = connector.getSession(id);

            if (result == null) {
                return null;
            }

            // The constructor runs inside the try, so an exception while building the session from
            // the bytes also triggers takeover and a retry, just like a transport error.
            session = new HttpSessionCentral(id, ctx, sessionContainer, result);

        } catch (Exception re) {

            if (logger.isLoggable(_7760_LEVEL)) {
                logger.log(_7760_LEVEL, _7760, connector.getServerName(), re);
            }

            connector.takeover(serverName, backupServerName, connector
                    .getConnectorId(), ErrorMsgManager
                    .getLocalizedString(_7769), re, _7760);

            if (firstTry) {
                return getSessionFromServer(idorg, id, ctx, false);
            }
            // After the retry, a failure returns null, which callers cannot tell apart from a
            // missing session.
            return null;
        }
        return session;
    }

    /**
     * 세션 reference를 가져온다. session id를 가지고 있다면 바이트 배열을 읽어 세션객체를 생성한다. 그렇지 않다면
     * null를 반환한다.
     */
    public HttpSessionCentral findSessionFromServer(String idorg, String id,
            Context ctx, boolean firstTry) {
        if (this.destroyed || this.connector == null) {
            if (logger.isLoggable(_7807_LEVEL)) {
                logger.log(_7807_LEVEL, _7807);
            }
            return null;
        }

        HttpSessionCentral session = null;
        try {
            byte[] result = null;

            // Follows the same null, takeover and single-retry path as getSessionFromServer, but
            // queries the connector through findSession.
            result = connector.findSession(id);

            if (result == null) {
                return null;
            }

            session = new HttpSessionCentral(id, ctx, sessionContainer, result);
        } catch (Exception re) {

            if (logger.isLoggable(_7760_LEVEL)) {
                logger.log(_7760_LEVEL, _7760, connector.getServerName(), re);
            }

            connector.takeover(serverName, backupServerName, connector
                    .getConnectorId(), ErrorMsgManager
                    .getLocalizedString(_7769), re, _7760);

            if (firstTry) {
                return findSessionFromServer(idorg, id, ctx, false);
            }

            return null;
        }
        return session;
    }

    /** 분산센터에 저장된 전체 세션 개수를 반환한다. */
    public int getAllSessionsSize(Context ctx, boolean firstTry) {

        if (this.destroyed || this.connector == null) {
            if (logger.isLoggable(_7807_LEVEL)) {
                logger.log(_7807_LEVEL, _7807);
            }
            // -1 marks an unusable manager or a failed query, so it stays distinct from a real
            // count of 0.
            return -1;
        }

        try {
            return connector.getAllSessionsSize();
        } catch (Exception re) {

            if (logger.isLoggable(_7760_LEVEL)) {
                logger.log(_7760_LEVEL, _7760, connector.getServerName(), re);
            }

            connector.takeover(serverName, backupServerName, connector
                    .getConnectorId(), ErrorMsgManager
                    .getLocalizedString(_7769), re, _7760);

            // The retry passes ctx through unchanged and firstTry=false, so a second exception
            // returns -1.
            if (firstTry) {
                return getAllSessionsSize(ctx, false);
            }

            return -1;
        }
    }

    /** 활성화된 세션 개수를 반환한다. */
    public int getActiveSessionsSize(Context ctx, boolean firstTry) {

        if (this.destroyed || this.connector == null) {
            if (logger.isLoggable(_7807_LEVEL)) {
                logger.log(_7807_LEVEL, _7807);
            }
            return -1;
        }

        try {
            // Active count uses the same guard, takeover and single-retry pattern as the total
            // count.
            return connector.getActiveSessionsSize();
        } catch (Exception re) {

            if (logger.isLoggable(_7760_LEVEL)) {
                logger.log(_7760_LEVEL, _7760, connector.getServerName(), re);
            }

            connector.takeover(serverName, backupServerName, connector
                    .getConnectorId(), ErrorMsgManager
                    .getLocalizedString(_7769), re, _7760);

            if (firstTry) {
                return getActiveSessionsSize(ctx, false);
            }
            return -1;
        }
    }

    /** 비활성화(passivate)된 세션 개수를 반환한다. */
    public int getPassivateSessionsSize(Context ctx, boolean firstTry) {
        if (this.destroyed || this.connector == null) {
            if (logger.isLoggable(_7807_LEVEL)) {
                logger.log(_7807_LEVEL, _7807);
            }
            return -1;
        }

        try {
            // Passivated count follows the same pattern, and -1 again signals failure instead of a
            // size.
            return connector.getPassivateSessionsSize();
        } catch (Exception re) {

            if (logger.isLoggable(_7760_LEVEL)) {
                logger.log(_7760_LEVEL, _7760, connector.getServerName(), re);
            }

            connector.takeover(serverName, backupServerName, connector
                    .getConnectorId(), ErrorMsgManager
                    .getLocalizedString(_7769), re, _7760);

            if (firstTry) {
                return getPassivateSessionsSize(ctx, false);
            }
            return -1;
        }
    }

    /** 세션 정보를 제거. */
    public void removeSessionFromServer(String idorg, String id,
            boolean firstTry) {

        if (this.destroyed || this.connector == null) {
            if (logger.isLoggable(_7807_LEVEL)) {
                logger.log(_7807_LEVEL, _7807);
            }
            return;
        }

        // A null id is ignored before any remote call, so it never causes a takeover.
        if (id == null) {
            return;
        }

        try {
            connector.removeSession(id);
        } catch (Exception re) {

            if (logger.isLoggable(_7762_LEVEL)) {
                logger.log(_7762_LEVEL, _7762, connector.getServerName(), re);
            }

            connector.takeover(serverName, backupServerName, connector
                    .getConnectorId(), ErrorMsgManager
                    .getLocalizedString(_7769), re, _7762);

            if (firstTry) {
                // idorg is carried into the retry but is not used by the removal itself.
                removeSessionFromServer(idorg, id, false);
            }
        }
    }

    /** 세션 정보를 제거. */
    public void removeSessionFromServer(String id, boolean firstTry) {
        if (this.destroyed || this.connector == null) {
            if (logger.isLoggable(_7807_LEVEL)) {
                logger.log(_7807_LEVEL, _7807);
            }
            return;
        }

        // A null id is ignored here too, before the connector is contacted.
        if (id == null) {
            return;
        }

        try {
            connector.removeSession(id);
        } catch (Exception re) {

            if (logger.isLoggable(_7762_LEVEL)) {
                logger.log(_7762_LEVEL, _7762, connector.getServerName(), re);
            }

            connector.takeover(serverName, backupServerName, connector
                    .getConnectorId(), ErrorMsgManager
                    .getLocalizedString(_7769), re, _7762);

            if (firstTry) {
                removeSessionFromServer(id, false);
            }
        }
    }

    /** Session Node Id. */
    public String getNodeId() {
        return this.thisNodeId;
    }

    /** local 세션을 삭제. */
    public int removeLocalSession(HttpSessionCentral session) {
        // Delegates to the container without the destroyed check, so it still works after destroy.
        return sessionContainer.removeLocalSession(session);
    }

    /** Session Server 에 Ping을 날려 상태를 확인한다. */
    public boolean checkServer() {
        if (this.destroyed || this.connector == null) {
            if (logger.isLoggable(_7807_LEVEL)) {
                logger.log(_7807_LEVEL, _7807);
            }
            return false;
        }
        // Returns only the connector's own check result. Unlike checkSessionServers, it never
        // starts a takeover.
        return connector.checkConnector();
    }

    /** 설정된 Session Server들에 Ping을 날려 상태를 확인한다. */
    public void checkSessionServers() {
        if (this.destroyed || this.connector == null) {
            if (logger.isLoggable(_7807_LEVEL)) {
                logger.log(_7807_LEVEL, _7807);
            }
            return;
        }

        // The liveness result is taken before any switch, so the later backup decision uses the
        // state of the server the connector was on at that moment.
        boolean alive = connector.checkConnector();

        String currentServerName = connector.getServerName();

        if (logger.isLoggable(_7763_LEVEL)) {
            logger.log(_7763_LEVEL, _7763, new String[] {
                    String.valueOf(currentServerName),
                    String.valueOf(alive), });
        }

        // While on a temporary server, the check only logs status and never moves the connector
        // back to the primary or over to the backup.
        if (currentServerIsTemporary) {
            return;
        }

        // If the connector is away from the configured primary, the primary is probed first. When
        // it is ready, the connector returns to it and the method returns early, so the backup
        // branch is skipped.
        if (!serverName.equals(connector.getServerName())) {

            if (logger.isLoggable(_7765_LEVEL)) {
                logger.log(_7765_LEVEL, _7765, serverName);
            }

            if (connector.checkReady(serverName)) {

                if (logger.isLoggable(_7766_LEVEL)) {
                    logger.log(_7766_LEVEL, _7766, serverName);
                }

                connector.takeover(serverName, true, ErrorMsgManager
                        .getLocalizedString(_7770));

                return;
            }
        }

        // This point is reached when the connector is already on the primary, or when the primary
        // was not ready. A failed liveness check then moves the connector to the backup with the
        // flag set to false.
        if (!alive) {
            connector.takeover(backupServerName, false, ErrorMsgManager
                    .getLocalizedString(_7771));
        }
    }

    /** destroy. */
    public void destroy() {
        if (this.destroyed || this.connector == null) {
            if (logger.isLoggable(_7807_LEVEL)) {
                logger.log(_7807_LEVEL, _7807);
            }
            return;
        }

        // The flag is set before the connector is released and cleared. After that both guard
        // conditions hold, and a second destroy only logs.
        destroyed = true;

        connector.destroy();
        connector = null;
    }
}
