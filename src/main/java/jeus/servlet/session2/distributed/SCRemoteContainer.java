package jeus.servlet.session2.distributed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.logging.Level;

import jeus.net.SocketStreamResurrectListener;
import jeus.servlet.deployment.descriptor.P2PSessionServerDescriptor;
import jeus.servlet.session.p2p.SCAddress;
import jeus.servlet.session.p2p.SCBackupPacket;
import jeus.servlet.session.p2p.SCConstants;
import jeus.servlet.session.p2p.SCPacket;
import jeus.servlet.session.p2p.SCSimplePacket;
import jeus.servlet.session2.distributed.network.SCTransceiver;
import jeus.servlet.session2.distributed.network.SessionServerAcceptor;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.util.logging.JeusLogger;

/**
 * The other session servers as seen from this one: the acceptor that takes their connections
 * and the requests sent to them through its transceiver. A lookup that fails at a server is
 * retried at that server's backup.
 */
public class SCRemoteContainer implements SCConstants {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.session.distributed");

    private final SCSessionContainer localContainer;
    private final P2PSessionServerDescriptor desc;
    private final SCAddress localId;
    private SessionServerAcceptor acceptor;

    SCRemoteContainer(SCSessionContainer localContainer, P2PSessionServerDescriptor desc) {
        this.localContainer = localContainer;
        this.desc = desc;
        this.localId = localContainer.localId;
    }

    /** Exports the acceptor at this server's host and port. */
    void startService() throws Exception {
        acceptor = new SessionServerAcceptor(desc.getPoolMin(), desc.getPoolMax(), desc.getPoolPeriod(),
                desc.isUseNio(), desc.getConnectTimeout(), desc.getReadTimeout(), this);
        acceptor.startService(localId.getHost(), localId.getPort());
    }

    public SCSessionContainer getLocalSessionContainer() {
        return localContainer;
    }

    /**
     * Takes the session over from dest (MIGRATE_SESSION): the server there gives it up. A backup
     * address asks that server's backup copy; when dest is this server, the local tables answer.
     */
    SCHttpSession getRemoteSession(SCAddress dest, String id) {
        return request(MIGRATE_SESSION, dest, id, true);
    }

    /** Like getRemoteSession, but a copy (FIND_SESSION): the session stays where it is. */
    SCHttpSession findSession(SCAddress dest, String id) {
        return request(FIND_SESSION, dest, id, false);
    }

    private SCHttpSession request(int opcode, SCAddress dest, String id, boolean migrate) {
        if (dest == null) {
            return null;
        }
        if (localId.equals(dest)) {
            return dest.isBackupAddress() ? localContainer.getBackupSession(id, migrate)
                    : localContainer.getLocalSession(id, false);
        }
        SCPacket sndpkt = new SCSimplePacket();
        sndpkt.header.setOpcode(opcode);
        if (dest.isBackupAddress()) {
            sndpkt.header.setFlag(FROM_BACKUP);
        }
        sndpkt.addBody(id.getBytes());
        SCPacket rcvpkt = transceive(dest, sndpkt);
        byte[] body = rcvpkt == null ? null : rcvpkt.getBody();
        if (body == null) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, localId + " : session " + id + " not found at " + dest);
            }
            return request(opcode, dest.getBackupAddress(), id, migrate);
        }
        try {
            SCHttpSession s = new SCHttpSession(localContainer, body, 0);
            return s.isValid() ? s : null;
        } catch (IOException e) {
            logger.log(Level.WARNING, localId + " : bad session " + id + " from " + dest, e);
            return null;
        }
    }

    /** Sends sessionCount session records to the backup server; true if it acknowledged them. */
    public boolean backupSession(SCAddress backupServer, int sessionCount, JSVByteArrayOutputStream jbaos) {
        return transceive(backupServer, new SCBackupPacket(sessionCount, jbaos)) != null;
    }

    public boolean isAlive(SCAddress addr) {
        SCTransceiver t = transceiver();
        return addr != null && t != null && t.isAlive(addr.getSocketId());
    }

    public void registerServerForChecking(SCAddress addr, SocketStreamResurrectListener listener, long period) {
        if (addr != null && acceptor != null) {
            acceptor.registerServerForChecking(addr.getSocketId(), listener, period);
        }
    }

    public void unregisterServerForChecking(SCAddress addr) {
        if (addr != null && acceptor != null) {
            acceptor.unregisterServerForChecking(addr.getSocketId());
        }
    }

    Hashtable getConnectionStatus() {
        SCTransceiver t = transceiver();
        return t == null ? new Hashtable() : t.getConnectionStatus();
    }

    void destroy() {
        if (acceptor != null) {
            acceptor.destroy();
            acceptor = null;
        }
    }

    private SCTransceiver transceiver() {
        SessionServerAcceptor a = acceptor;
        return a == null ? null : a.getTranceiver();
    }

    private SCPacket transceive(SCAddress dest, SCPacket pkt) {
        SCTransceiver t = transceiver();
        if (dest == null || t == null) {
            return null;
        }
        return t.transceive(pkt, dest.getSocketId());
    }
}
