/*
 * A distributed session manager that keeps no backups. Every backup or migration operation throws
 * a RuntimeException carrying a localized message, and the hooks for fetching or destroying a
 * session on another server do nothing.
 */
package jeus.sessionmanager.distributed;

import jeus.net.SocketStream;
import jeus.sessionmanager.SessionConfig;
import jeus.sessionmanager.SessionFactory;
import jeus.sessionmanager.distributed.network.SCAddress;
import jeus.sessionmanager.distributed.network.SCPacket;
import jeus.sessionmanager.session.DistributableSession;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Session3;

/**
 * The Class LightSessionManager that has no backup capability.
 * 
 */
public class LightSessionManager extends DistributedSessionManager {

    public LightSessionManager(
            SessionFactory sessionFactory, SessionConfig config, DistributedManagerConfig distManagerConfig) {
        super(sessionFactory, config, distManagerConfig);
    }

    /**
     * Migration fails the same way as the backup calls, so callers get an unchecked exception
     * rather than a null packet.
     */
    public SCPacket migrate(String internalId, SCPacket pkt, boolean fromBackup) {
        throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37113));
    }
    
    public void dumpBackup() {
        throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37113));
    }
    
    public void addBackupSession(int sizeSessionArray, byte[] newSessionInfo, SocketStream ss) {
        throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37113));
    }
    
    public DistributableSession getBackupSession(String internalId, boolean migrate) { 
        throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37113));
    }

    public void removeBackupSession(String sessionId) {
        throw new RuntimeException(ErrorMsgManager.getLocalizedString(JeusMessage_Session3._37113));
    }
    
    /**
     * Returns null instead of throwing, so callers see the session as absent on that server.
     */
    protected DistributableSession getSessionFromServer(SCAddress destination, String id) {
        return null;
    }
    
    /**
     * Removal on another server is a silent no-op, unlike the backup methods, which throw.
     */
    protected void destroyFromServer(SCAddress destination, String id) {
        return;
    }
    
    public String toString() {
        // The prefix and the hex identity hash code tell instances apart when printed.
        return "L-SessionManager@" + Integer.toHexString(hashCode());
    }

}
