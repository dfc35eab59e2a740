/*
 * Routes HTTP session data across several session servers. Each session id yields a two-digit key
 * from two fixed character positions, and that key modulo the number of primary servers picks a
 * slot. A slot is an index shared by the primary list, the connector pool array and the backup
 * paired with that primary. The constructor reads the primary and backup lists from the shared
 * SessionInfoManager, pairs backups with primaries round robin and splits maxCapacity across the
 * primaries; the pool array holds nulls until init fills it. Each store, load, find or remove
 * borrows a connector from the slot's pool and puts it back in a finally block; on an exception it
 * asks the pool to take over and retries once with firstTry false. Count methods sum over every
 * slot, and checkSessionServers moves each pool back to its primary or over to its backup.
 */
package jeus.servlet.session;

import java.util.ArrayList;

import jeus.descriptor.tool.MultiSessionInfo;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.SessionServerDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.tool.common.xml.SessionInfoManager;
import jeus.util.ErrorMsgManager;

public class SessionManagerCentral2 extends SessionManagerCentral {
    /**
     * Connections each pool opens in init: the ceiling of maxCapacity over the number of
     * primaries, or 1 when there are none.
     */
    private int capacityPerServer;
    /**
     * Static, so every instance of this class reads its server lists from the same
     * SessionInfoManager.
     */
    public static SessionInfoManager ssConf = new SessionInfoManager();
    /**
     * MultiSessionInfo entries for the primary servers; index i here is slot i in m_connectorPools
     * and in every per-slot array the monitoring methods return.
     */
    private ArrayList m_serverNames;
    /**
     * Backup MultiSessionInfo entries; this may be null, in which case the backup count is 0.
     */
    private ArrayList m_backupServerNames;
    private int m_serversCount;
    /**
     * Capped at m_serversCount by the constructor, so entries past that point in a longer backup
     * list are never paired or chosen.
     */
    private int m_backupServersCount;

    /**
     * One pool per primary, created by init; after a takeover a pool may point at its backup, so
     * getServerName on it can differ from the slot's primary name.
     */
    private SessionServerConnectorPoolMulti[] m_connectorPools;

    // builds a two-digit key from fixed positions of the session id, -1 if that fails
    public static int getHashkey(String sessionid) {
        int result = 0;
        try {
            char[] key = new char[2];
            // Position 50 requires an id of at least 51 characters; a shorter id, a null id or a
            // non-numeric pair lands in the catch and gives -1. For example, the characters '5'
            // and '7' give 57. A '-' at position 47 parses to a negative value, which the callers
            // also treat as no route.
            key[0] = sessionid.charAt(47);
            key[1] = sessionid.charAt(50);
            result = Integer.parseInt(new String(key));
        } catch (Exception e) {
            return -1;
        }
        return result;
    }

    /**
     * Maps a session id to its slot's pool by key modulo primary count, so key 57 with 4 primaries
     * gives slot 1. A negative key returns null, and the callers then skip the server call.
     */
    private SessionServerConnectorPoolMulti getConnectorPool(String id) {
        int randomNumber = getHashkey(id);

        if (randomNumber < 0) {
            return null;
        }

        return m_connectorPools[randomNumber % m_serversCount];
    }

    /**
     * Makes the same slot choice as getConnectorPool but returns that slot's configured primary;
     * callers hand it to takeover so the pool knows which server failed.
     */
    private MultiSessionInfo getPrimaryServerName(String id) {
        int randomNumber = getHashkey(id);

        if (randomNumber < 0) {
            return null;
        }

        return (MultiSessionInfo) m_serverNames.get(randomNumber % m_serversCount);
    }

    /**
     * Applies the same double modulo the constructor uses with setBackup, so the result is the
     * backup paired with the slot: key 57, 4 primaries and 2 backups give slot 1 and backup 1 % 2
     * = 1.
     */
    private MultiSessionInfo getBackupServerName(String id) {
        int randomNumber = getHashkey(id);

        if (randomNumber < 0) {
            return null;
        }

        return (MultiSessionInfo) m_backupServerNames
                .get((randomNumber % m_serversCount) % m_backupServersCount);
    }

    public SessionManagerCentral2(SessionServerDescriptor desc,
                                  SessionContainerCentral container)
            throws StartingException {
        super(desc, container);

        try {
            // Any exception from either list read becomes a StartingException, so no instance is
            // built without its server lists.
            m_serverNames = ssConf.getPrimaryList(false);
            m_backupServerNames = ssConf.getBackupList(false);
        } catch (Exception e) {
            logger.log("fail to get server list", e, 1);
            throw new StartingException("fail to get server list");
        }

        m_serversCount = m_serverNames.size();

        if (m_backupServerNames == null) {
            m_backupServersCount = 0;
        } else {
            m_backupServersCount = m_backupServerNames.size();
        }

        if (m_backupServersCount > m_serversCount) {
            m_backupServersCount = m_serversCount;
        }

        // Pairs each primary with a backup round robin: with 5 primaries and 2 backups, slots 0, 2
        // and 4 get backup 0, and slots 1 and 3 get backup 1. With no backups, setBackup is never
        // called.
        if (m_backupServersCount > 0) {
            for (int i = 0; i < m_serversCount; i++) {
                MultiSessionInfo ainfo = (MultiSessionInfo) m_serverNames
                        .get(i);
                ainfo.setBackup((MultiSessionInfo) m_backupServerNames
                        .get(i % m_backupServersCount));
            }
        }

        // Only the array is sized here; its entries stay null until init runs.
        m_connectorPools = new SessionServerConnectorPoolMulti[m_serversCount];
        int numServer = m_serverNames.size();

        //if maxCapacity / numServer = 0, then the total number of connection decrease.
        if (numServer == 0) {
            capacityPerServer = 1;
        } else {
            // Rounds up so the pools together hold at least maxCapacity connections: maxCapacity
            // 10 over 3 servers gives 3, plus 1 for the remainder, so 4 per pool and 12 in all.
            capacityPerServer = maxCapacity / numServer;
            if (maxCapacity % numServer != 0) {
                capacityPerServer++;
            }
        }
    }

    @Override
    public synchronized void init() {
        String engineName = sessionContainer.getContextGroup()
                .getContainerManager().ENGINE_NAME;

        // A failure for one slot is logged and the loop goes on, so the other servers still get
        // pools. If the pool constructor threw, that slot stays null; if initConnectors threw, the
        // pool object stays in the array.
        for (int i = 0; i < m_serversCount; i++) {
            try {
                m_connectorPools[i] = new SessionServerConnectorPoolMulti(
                        engineName, logger, connectTimeout, readTimeout);
                m_connectorPools[i].initConnectors(
                        (MultiSessionInfo) m_serverNames.get(i),
                        capacityPerServer);
            } catch (Exception e) {
                logger.log(2755, new String[]{serverName}, e, 2);
            }
        }
    }

    @Override
    public void takeoverToTemporary(String temporary) {
    }

    @Override
    public void takeover(String primary, String secondary) {
    }

    @Override
    public String getCurrentServerName() {
        // A fixed marker, because there is no single current server here; getCurrentServerNames
        // gives one name per slot.
        return "--";
    }

    //returns total connections, -1 if an error occurs.
    public int getTotalConnections() {
        int result = 0;

        try {
            for (int i = 0; i < m_serversCount; i++) {
                SessionServerConnectorPoolMulti connectorPool = m_connectorPools[i];

                // Null slots, which a failed pool constructor in init can leave, are skipped
                // rather than counted.
                if (connectorPool != null) {
                    result += connectorPool.getTotalConnections();
                }
            }

            return result;
        } catch (Throwable t) {
            return -1;
        }
    }

    //returns used connections, -1 if an error occurs.
    public int getUsedConnections() {
        int result = 0;

        try {
            for (int i = 0; i < m_serversCount; i++) {
                SessionServerConnectorPoolMulti connectorPool = m_connectorPools[i];

                // Skips null slots in the same way as getTotalConnections.
                if (connectorPool != null) {
                    result += connectorPool.getUsedConnections();
                }
            }

            return result;
        } catch (Throwable t) {
            return -1;
        }
    }

    void updateSessionToServer(String idorg, String id, byte[] bos,
                               boolean firstTry) {

        // Routes by id, not idorg; idorg is only passed through to the retry.
        SessionServerConnectorPoolMulti connectorPool = getConnectorPool(id);

        if (connectorPool == null) {
            return;
        }

        SessionServerConnector connector = null;

        try {
            // getConnector waits up to timeoutMilliSec and may return null; that case is only
            // logged, so the data is not stored and no retry happens.
            connector = connectorPool.getConnector(timeoutMilliSec);
            if (connector != null) {
                connector.addSession(id, bos);
            } else {
                logger.log(2757, 1);
            }
        } catch (Exception re) {
            // On any exception the pool is told its primary failed, the failed connector is passed
            // along, and the call is retried once with firstTry false; a second failure only
            // triggers takeover again. The finally block runs after the retry returns, so this
            // call's connector goes back only then, and putConnector is also reached with a null
            // connector.
            connectorPool
                    .takeover(getPrimaryServerName(id), connector,
                            ErrorMsgManager.getLocalizedString(2769), re,
                            2758);
            if (firstTry) {
                updateSessionToServer(idorg, id, bos, false);
            }
            return;
        } finally {
            connectorPool.putConnector(connector);
        }

        return;
    }

    void updateSessionToServer(String idorg, String id,
                               JSVByteArrayOutputStream jbaos, boolean firstTry) {

        SessionServerConnectorPoolMulti connectorPool = getConnectorPool(id);

        if (connectorPool == null) {
            return;
        }

        SessionServerConnector connector = null;

        try {
            connector = connectorPool.getConnector(timeoutMilliSec);
            if (connector != null) {
                // Sends the whole buffer only when the count fills it exactly; otherwise it passes
                // the count so only the written bytes go out, e.g. a 64-byte buffer with count 40
                // sends 40 bytes.
                byte[] b = jbaos.getByteArray();
                int c = jbaos.getCount();
                if (b != null && c == b.length)
                    connector.addSession(id, b);
                else
                    connector.addSession(id, b, c);
            } else {
                logger.log(2757, 1);
            }
        } catch (Exception re) {
            connectorPool
                    .takeover(getPrimaryServerName(id), connector,
                            ErrorMsgManager.getLocalizedString(2769), re,
                            2758);
            if (firstTry) {
                updateSessionToServer(idorg, id, jbaos, false);
            }
            return;
        } finally {
            connectorPool.putConnector(connector);
        }

        return;
    }

    /**
     * Loads a session by id from its slot's server and rebuilds an HttpSessionCentral from the
     * returned bytes. Null means no pool, no connector, no stored data, or a failure on the retry.
     */
    HttpSessionCentral getSessionFromServer(String idorg, String id,
                                            Context ctx, boolean firstTry) {

        SessionServerConnectorPoolMulti connectorPool = getConnectorPool(id);

        if (connectorPool == null) {
            return null;
        }

        SessionServerConnector connector = null;
        HttpSessionCentral session = null;

        try {
            byte[] result = null;
            connector = connectorPool.getConnector(timeoutMilliSec);

            if (connector == null) {
                logger.log(2759, 1);
                return null;
            }

            result = connector.getSession(id);

            if (result == null) {
                return null;
            }

            session = new HttpSessionCentral(id, ctx, sessionContainer, result);
        } catch (Exception re) {
            connectorPool
                    .takeover(getPrimaryServerName(id), connector,
                            ErrorMsgManager.getLocalizedString(2769), re,
                            2760);

            if (firstTry) {
                // The retry's value is returned directly; the finally block still puts back this
                // call's connector afterwards.
                return getSessionFromServer(idorg, id, ctx, false);
            }

            return null;
        } finally {
            connectorPool.putConnector(connector);
        }

        return session;
    }

    HttpSessionCentral findSessionFromServer(String idorg, String id,
                                             Context ctx, boolean firstTry) {
        // Unlike getSessionFromServer, the slot comes from idorg while the server lookup uses id,
        // so the server queried is the one idorg maps to.
        SessionServerConnectorPoolMulti connectorPool = getConnectorPool(idorg);

        if (connectorPool == null) {
            return null;
        }

        SessionServerConnector connector = null;
        HttpSessionCentral session = null;

        try {
            byte[] result = null;
            connector = connectorPool.getConnector(timeoutMilliSec);

            if (connector == null) {
                logger.log(2759, 1);
                return null;
            }

            result = connector.findSession(id);

            if (result == null) {
                return null;
            }

            session = new HttpSessionCentral(id, ctx, sessionContainer, result);
        } catch (Exception re) {
            connectorPool
                    .takeover(getPrimaryServerName(idorg), connector,
                            ErrorMsgManager.getLocalizedString(2769), re,
                            2760);

            if (firstTry) {
                return findSessionFromServer(idorg, id, ctx, false);
            }

            return null;
        } finally {
            connectorPool.putConnector(connector);
        }

        return session;
    }

    int getAllSessionsSize(Context ctx, boolean firstTry) {

        // -1 means no server has reported a count yet; the first non-negative result resets it to
        // 0 before adding. Reports of 3, -1 and 5 give 8, and reports that are all -1 give -1.
        int totalSessionSize = -1;

        for (int i = 0; i < m_serversCount; i++) {
            SessionServerConnectorPoolMulti connectorPool = m_connectorPools[i];
            MultiSessionInfo pserver = (MultiSessionInfo) m_serverNames.get(i);

            SessionServerConnector connector = null;
            HttpSessionCentral session = null;

            int result = -1;

            try {
                connector = connectorPool.getConnector(timeoutMilliSec);

                if (connector != null) {
                    result = connector.getAllSessionsSize();

                    if (result >= 0) {
                        if (totalSessionSize < 0) {
                            totalSessionSize = 0;
                        }

                        totalSessionSize += result;
                    }
                } else {
                    logger.log(2759, 1);
                }
            } catch (Exception re) {
                // Each failure is logged and the pool taken over; on the retry pass a failing
                // server is just skipped, so the retry's total leaves that server out.
                logger.log(2760, new String[]{connectorPool.getServerName()},
                        re, 1);

                connectorPool
                        .takeover(pserver, connector,
                                ErrorMsgManager.getLocalizedString(2769), re,
                                2760);

                if (!firstTry) {
                    continue;
                }

                // The retry runs this method again over every server, and its total replaces the
                // running sum, so the loop ends here.
                result = getAllSessionsSize(ctx, false);
                // Drops the partial sum from earlier slots, so the method returns the retry's
                // value, or -1 if the retry got no counts.
                totalSessionSize = -1;

                if (result >= 0) {
                    if (totalSessionSize < 0) {
                        totalSessionSize = 0;
                    }

                    totalSessionSize += result;
                }
                break;
            } finally {
                // Runs on continue and break as well, so the connector borrowed for this slot is
                // returned either way.
                connectorPool.putConnector(connector);
            }
        }

        return totalSessionSize;
    }

    /**
     * Follows the same summing, takeover and single-retry rules as getAllSessionsSize, applied to
     * active-session counts.
     */
    int getActiveSessionsSize(Context ctx, boolean firstTry) {

        int totalSessionSize = -1;

        for (int i = 0; i < m_serversCount; i++) {
            SessionServerConnectorPoolMulti connectorPool = m_connectorPools[i];
            MultiSessionInfo pserver = (MultiSessionInfo) m_serverNames.get(i);

            SessionServerConnector connector = null;
            HttpSessionCentral session = null;

            int result = -1;

            try {
                connector = connectorPool.getConnector(timeoutMilliSec);

                if (connector != null) {
                    result = connector.getActiveSessionsSize();

                    if (result >= 0) {
                        if (totalSessionSize < 0) {
                            totalSessionSize = 0;
                        }

                        totalSessionSize += result;
                    }
                } else {
                    logger.log(2759, 1);
                }
            } catch (Exception re) {
                logger.log(2760, new String[]{connectorPool.getServerName()},
                        re, 1);

                connectorPool
                        .takeover(pserver, connector,
                                ErrorMsgManager.getLocalizedString(2769), re,
                                2760);

                if (!firstTry) {
                    continue;
                }

                result = getActiveSessionsSize(ctx, false);
                totalSessionSize = -1;

                if (result >= 0) {
                    if (totalSessionSize < 0) {
                        totalSessionSize = 0;
                    }

                    totalSessionSize += result;
                }
                break;
            } finally {
                connectorPool.putConnector(connector);
            }
        }

        return totalSessionSize;
    }

    /**
     * Follows the same rules as getAllSessionsSize, applied to passivated-session counts.
     */
    int getPassivateSessionsSize(Context ctx, boolean firstTry) {

        int totalSessionSize = -1;

        for (int i = 0; i < m_serversCount; i++) {
            SessionServerConnectorPoolMulti connectorPool = m_connectorPools[i];
            MultiSessionInfo pserver = (MultiSessionInfo) m_serverNames.get(i);

            SessionServerConnector connector = null;
            HttpSessionCentral session = null;

            int result = -1;

            try {
                connector = connectorPool.getConnector(timeoutMilliSec);

                if (connector != null) {
                    result = connector.getPassivateSessionsSize();

                    if (result >= 0) {
                        if (totalSessionSize < 0) {
                            totalSessionSize = 0;
                        }

                        totalSessionSize += result;
                    }
                } else {
                    logger.log(2759, 1);
                }
            } catch (Exception re) {
                logger.log(2760, new String[]{connectorPool.getServerName()},
                        re, 1);

                connectorPool
                        .takeover(pserver, connector,
                                ErrorMsgManager.getLocalizedString(2769), re,
                                2760);

                if (!firstTry) {
                    continue;
                }

                result = getPassivateSessionsSize(ctx, false);
                totalSessionSize = -1;

                if (result >= 0) {
                    if (totalSessionSize < 0) {
                        totalSessionSize = 0;
                    }

                    totalSessionSize += result;
                }
                break;
            } finally {
                connectorPool.putConnector(connector);
            }
        }

        return totalSessionSize;
    }

    void removeSessionFromServer(HttpSessionCentral httpSession,
                                 boolean firstTry) {

        // A null session is ignored, so the method does no lookup, call or retry.
        if (httpSession == null) {
            return;
        }

        // Routes by getId, while the failed primary named to takeover in the catch comes from
        // getInternalId.
        SessionServerConnectorPoolMulti connectorPool = getConnectorPool(httpSession
                .getId());

        if (connectorPool == null) {
            return;
        }

        SessionServerConnector connector = null;

        try {
            connector = connectorPool.getConnector(timeoutMilliSec);
            if (connector != null) {
                connector.removeSession(httpSession.getId());
            } else {
                logger.log(2761, 1);
            }
        } catch (Exception re) {
            connectorPool
                    .takeover(
                            getPrimaryServerName(httpSession.getInternalId()),
                            connector, ErrorMsgManager
                            .getLocalizedString(2769), re, 2762);
            if (firstTry) {
                removeSessionFromServer(httpSession, false);
            }
            return;
        } finally {
            connectorPool.putConnector(connector);
        }

        return;
    }

    public void removeSessionFromServer(String idorg, String id,
                                        boolean firstTry) {

        // A null id makes getHashkey catch its exception and return -1, so a null id returns here,
        // before the later null check.
        SessionServerConnectorPoolMulti connectorPool = getConnectorPool(id);

        if (connectorPool == null) {
            return;
        }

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
            connectorPool
                    .takeover(getPrimaryServerName(id), connector,
                            ErrorMsgManager.getLocalizedString(2769), re,
                            2762);
            if (firstTry) {
                removeSessionFromServer(idorg, id, false);
            }
            return;
        } finally {
            connectorPool.putConnector(connector);
        }

        return;
    }

    public boolean checkServer() {
        // Always true; per-slot liveness comes from checkServer2.
        return true;
    }

    public void checkSessionServers() {
        // For each slot: probe the pool and log its current server and result; if the pool is not
        // on its configured primary and that primary is ready, take over back to it.
        for (int i = 0; i < m_serversCount; i++) {
            SessionServerConnectorPoolMulti connectorPool = m_connectorPools[i];
            MultiSessionInfo pserver = (MultiSessionInfo) m_serverNames.get(i);
            MultiSessionInfo bserver = pserver.getBackup();

            final boolean alive = connectorPool.checkConnector();
            final String currentServerName = connectorPool.getServerName();
            String primaryServerName = pserver.getManagerName();

            logger.log(2763, new String[]{
                            String.valueOf(currentServerName),
                            String.valueOf(alive)},
                    2);

            if (!primaryServerName.equals(connectorPool.getServerName())) {
                logger.log(2765, new String[]{primaryServerName},
                        2);

                if (connectorPool.checkReady(pserver)) {
                    logger.log(2766, new String[]{primaryServerName},
                            2);
                    connectorPool.takeover(pserver, true, ErrorMsgManager
                            .getLocalizedString(2770));
                    // Returns after the first slot that moves back to its primary, so the
                    // remaining slots are not checked until the next call.
                    return;
                }
            }

            // A dead connection moves the slot to the backup paired with it in the constructor.
            if (!alive) {
                connectorPool.takeover(bserver, false, ErrorMsgManager
                        .getLocalizedString(2771));
            }
        }
    }

    public boolean[] checkServer2() {

        // Index i holds the liveness of slot i, in m_serverNames order; no takeover is done here.
        boolean[] alive = new boolean[m_serversCount];

        for (int i = 0; i < m_serversCount; i++) {
            SessionServerConnectorPoolMulti connectorPool = m_connectorPools[i];
            MultiSessionInfo pserver = (MultiSessionInfo) m_serverNames.get(i);

            alive[i] = connectorPool.checkConnector();
        }

        return alive;
    }

    public String[] getCurrentServerNames() {
        // Names the server each slot's pool currently uses, which after a takeover may be the
        // backup instead of the primary.
        String[] names = new String[m_serversCount];
        for (int i = 0; i < m_serversCount; i++) {
            SessionServerConnectorPoolMulti connectorPool = m_connectorPools[i];
            names[i] = connectorPool.getServerName();
        }
        return names;
    }

    public int[] getRemoteActiveSessionSize2() {
        // One count per slot, with -1 where no connector came back or the call threw; unlike
        // getActiveSessionsSize, there is no takeover or retry.
        int[] size = new int[m_serversCount];
        for (int i = 0; i < m_serversCount; i++) {
            SessionServerConnectorPoolMulti connectorPool = m_connectorPools[i];
            SessionServerConnector connector = null;

            try {
                connector = connectorPool.getConnector(timeoutMilliSec);

                if (connector != null) {
                    size[i] = connector.getActiveSessionsSize();
                } else {
                    size[i] = -1;
                }
            } catch (Exception e) {
                size[i] = -1;
            } finally {
                connectorPool.putConnector(connector);
            }
        }
        return size;
    }

    public int[] getRemotePassivatedSessionSize2() {
        // Per-slot passivated counts with the same -1 rule as getRemoteActiveSessionSize2, and no
        // takeover or retry.
        int[] size = new int[m_serversCount];
        for (int i = 0; i < m_serversCount; i++) {
            SessionServerConnectorPoolMulti connectorPool = m_connectorPools[i];
            SessionServerConnector connector = null;

            try {
                connector = connectorPool.getConnector(timeoutMilliSec);

                if (connector != null) {
                    size[i] = connector.getPassivateSessionsSize();
                } else {
                    size[i] = -1;
                }
            } catch (Exception e) {
                size[i] = -1;
            } finally {
                connectorPool.putConnector(connector);
            }
        }
        return size;
    }

    public void destroy() {
        // Sets the inherited destroyed flag first, then destroys every pool in slot order.
        destroyed = true;
        for (int i = 0; i < m_serversCount; i++) {
            m_connectorPools[i].destroy();
        }
    }
}
