/*
 * Stands for a remote root coordinator from the subordinate side, holding that server's identity
 * and the transaction id it uses. registerResource and requestFlush each get the link to that
 * server from the link manager, send the stored id, and turn a ConnectorException into a
 * TMException. The server, id and manager are fixed at construction, and every request and log
 * line uses them.
 */
package jeus.transaction.sub;

import jeus.net.ConnectorException;
import jeus.transaction.TMException;
import jeus.transaction.TMInfo;
import jeus.transaction.comm.TMLinkManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_TM3;

public final class RootCoordinatorDelegate {
    private static final transient JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.transaction");

    private final TMLinkManager manager;
    private final TMInfo tmServer;
    /**
     * This id belongs to the remote transaction manager and is sent to it unchanged.
     */
    private final long ltid;

    public RootCoordinatorDelegate(TMInfo remoteTMServer, long remoteLtid, TMLinkManager manager) {
        if (logger.isLoggable(JeusMessage_TM3._5001_LEVEL)) {
            // The constructor resolves the GTID through the manager, while the later log lines ask
            // tmServer for it.
            logger.logp(JeusMessage_TM3._5001_LEVEL, "RootCoordinator", "<init>", JeusMessage_TM3._5001, new Object[]{remoteTMServer, manager.getGTID(remoteLtid)});
        }

        this.tmServer = remoteTMServer;
        this.ltid = remoteLtid;
        this.manager = manager;
    }

    public void registerResource() throws TMException {
        if (logger.isLoggable(JeusMessage_TM3._5004_LEVEL)) {
            logger.logp(JeusMessage_TM3._5004_LEVEL, "RootCoordinator", "registerResource", JeusMessage_TM3._5004, tmServer.getGTID(ltid));
        }

        try {
            // The link is looked up at call time. If the connection fails, the exit log below is
            // skipped and a TMException with the connector failure as its cause is thrown.
            manager.getLink(tmServer).registerResource(ltid);
        } catch (ConnectorException e) {
            throw new TMException(e);
        }

        if (logger.isLoggable(JeusMessage_TM3._5005_LEVEL)) {
            logger.logp(JeusMessage_TM3._5005_LEVEL, "RootCoordinator", "registerResource", JeusMessage_TM3._5005);
        }
    }

    public TMInfo getTMInfo() {
        if (logger.isLoggable(JeusMessage_TM3._5006_LEVEL)) {
            logger.logp(JeusMessage_TM3._5006_LEVEL, "RootCoordinator", "getTMInfo", JeusMessage_TM3._5006, tmServer);
        }

        return tmServer;
    }

    public void requestFlush() throws TMException {
        if (logger.isLoggable(JeusMessage_TM3._5007_LEVEL)) {
            logger.logp(JeusMessage_TM3._5007_LEVEL, "RootCoordinator", "requestFlush", JeusMessage_TM3._5007, tmServer.getGTID(ltid));
        }

        try {
            // Forwards the stored id the same way registerResource does, with the same wrapping of
            // connector failures.
            manager.getLink(tmServer).requestFlush(ltid);
        } catch (ConnectorException e) {
            throw new TMException(e);
        }

        if (logger.isLoggable(JeusMessage_TM3._5008_LEVEL)) {
            logger.logp(JeusMessage_TM3._5008_LEVEL, "RootCoordinator", "requestFlush", JeusMessage_TM3._5008);
        }
    }

    public String toString() {
        // Prints only the remote server, not the transaction id.
        return tmServer.toString();
    }
}
