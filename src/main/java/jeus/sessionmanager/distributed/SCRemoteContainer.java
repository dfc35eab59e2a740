/*
 * Sends session requests from this server to other session servers and turns the replies into
 * results: fetching a session, removing one, and shipping a batch of backup data. Each request is
 * a packet named after the target's session manager and handed to the shared transceiver. On no
 * reply or an I/O failure, getRemoteSession follows backup addresses until one answers, is served
 * locally, or is null. After destroy, the guarded methods return false or do nothing and
 * transceive throws IOException.
 */
package jeus.sessionmanager.distributed;

import java.io.IOException;

import jeus.net.SocketStreamResurrectListener;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.distributed.network.SCAddress;
import jeus.sessionmanager.distributed.network.SCBackupPacket;
import jeus.sessionmanager.distributed.network.SCConstants;
import jeus.sessionmanager.distributed.network.SCPacket;
import jeus.sessionmanager.distributed.network.SCSimplePacket;
import jeus.sessionmanager.distributed.network.SCTransceiver;
import jeus.sessionmanager.session.DistributableSession;
import jeus.sessionmanager.util.SessionByteArrayOutputStream;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;

/**
 * The Class SCRemoteContainer that exchanges session packets with other session servers through the SCTransceiver.  
 * 
 */
public class SCRemoteContainer implements SCConstants {
    private static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;
    
    private DistributedSessionManager manager;
    /**
     * Copied once from the manager in the constructor and used only in log messages.
     */
    private SCAddress localId;
    private SCTransceiver transceiver;
    
    public SCRemoteContainer(DistributedSessionManager manager, SCTransceiver transceiver) {
        this.manager = manager;
        this.localId = manager.getLocalId();
        this.transceiver = transceiver;
    }
    
    /**
     * After this, isLocal returns false and transceive throws IOException, so lookups fall back
     * through backup addresses and other requests report failure.
     */
    public void destroy() {
        manager      = null;
        localId     = null;
        transceiver = null;
    }
 
    /**
     * Gets the remote session.
     */
    public DistributableSession getRemoteSession(SCAddress dest, String internalId) {
        // A null address is what ends the fallback recursion below.
        if(dest == null) {
            return null;
        }
        
        // the addr is my backup addr, so i can make the session locally
        if(dest.isBackupAddress() && isLocal(dest)) {
            // A backup address that belongs to this engine is answered by manager.getBackupSession
            // with migrate false, with no network round trip.
            return manager.getBackupSession(internalId, false);
        }

        DistributableSession session = null;
        SCPacket sndpkt = new SCSimplePacket();
        sndpkt.setName(dest.getSmName());
        sndpkt.header.setOpcode(256);
        // Requests to a backup address carry an extra header flag; requests to a primary address
        // do not.
        if(dest.isBackupAddress()) {
            sndpkt.header.setFlag(4);
        }
        // String.getBytes() encodes the id with the platform default charset.
        sndpkt.addBody(internalId.getBytes());
        
        // An IOException is handled like a null reply, by retrying at the backup address.
        // String.valueOf is used in that log so it still works after destroy has set localId to
        // null.
        try {
            SCPacket rcvpkt = transceive(dest, sndpkt);
            if(rcvpkt == null) {
                // the server receives the response but doesn't get a session
                if( logger.isLoggable(JeusMessage_Session3._37040_LEVEL) )
                    logger.log(JeusMessage_Session3._37040_LEVEL, JeusMessage_Session3._37040, 
                            new String[]{ localId.toString(), dest.toString(), internalId });

                // try backup of dest
                return getRemoteSession(dest.getBackupAddress(), internalId);
            }

            byte[] result = rcvpkt.getBody();
            // A reply without a body means no session: this returns null and does not try the
            // backup.
            if(result == null) {
                return null;
            }
            
            session = manager.createDistributableSessionType();
            if(session == null) {
                return null;
            }
            
            // initialize must run before readSession fills the session from the received bytes. A
            // read failure is logged and returns null without trying the backup.
            session.initialize(internalId);

            try {
                session.readSession(result);
            } catch (Exception e) {
                if( logger.isLoggable(JeusMessage_Session3._39201_LEVEL) )
                    logger.log(JeusMessage_Session3._39201_LEVEL, JeusMessage_Session3._39201, 
                        new String[]{localId.toString(), internalId, dest.toString()});
                return null;
            }
            
            return session;
        } catch (IOException ioe) {
            // the server has no response
            if( logger.isLoggable(JeusMessage_Session3._37040_LEVEL) )
                logger.log(JeusMessage_Session3._37040_LEVEL, JeusMessage_Session3._37040, 
                        new String[]{ String.valueOf(localId), dest.toString(), internalId }, ioe);
        
            // try backup of dest
            return getRemoteSession(dest.getBackupAddress(), internalId);
        }
    
    }
    
    /**
     * Returns true whenever any reply comes back, and false on no reply, a null address or an I/O
     * failure. Unlike getRemoteSession, it never tries a backup address.
     */
    public boolean removeSession(SCAddress addr, String internalId) {
        
        if(addr == null)
            return false;
        
        SCPacket sndpkt = new SCSimplePacket();
        sndpkt.setName(addr.getSmName());
        sndpkt.header.setOpcode(258);
        
        if(addr.isBackupAddress())
            sndpkt.header.setFlag(4);
            
        sndpkt.addBody(internalId.getBytes());
        
        try {
            if( logger.isLoggable(JeusMessage_Session3._37091_LEVEL) )
                logger.log(JeusMessage_Session3._37091_LEVEL, JeusMessage_Session3._37091, 
                        new Object[]{addr.toString(), internalId});

            SCPacket rcvpkt;
            rcvpkt = transceive(addr, sndpkt);

            if( logger.isLoggable(JeusMessage_Session3._37088_LEVEL) )
                logger.log(JeusMessage_Session3._37088_LEVEL, JeusMessage_Session3._37088, 
                    new Object[]{addr.toString(), internalId});

            if(rcvpkt != null)
                return true;
            else
                return false;
        } catch (IOException ioe) {
            if( logger.isLoggable(JeusMessage_Session3._37043_LEVEL) )
                logger.log(JeusMessage_Session3._37043_LEVEL, JeusMessage_Session3._37043, 
                    new String[]{ String.valueOf(localId), addr.toString(), internalId }, ioe);
            return false;
        }

    }
    
    /**
     * Sends sessionCount serialized sessions from backupSbaos to the backup server in one packet.
     * Returns true only when a reply arrives; otherwise it logs the same message, with the
     * exception when one was thrown.
     */
    public boolean backupSession(SCAddress backupServer, int sessionCount, SessionByteArrayOutputStream backupSbaos) {
        try {
            SCBackupPacket sndpkt = new SCBackupPacket(sessionCount, backupSbaos);
            sndpkt.setName(backupServer.getSmName());
            
            SCPacket rcvpkt = null;
            rcvpkt = transceive(backupServer, sndpkt);
            if(rcvpkt != null) {
                return true;
            }
            
            if( logger.isLoggable(JeusMessage_Session3._37044_LEVEL) )
                logger.log(JeusMessage_Session3._37044_LEVEL, JeusMessage_Session3._37044, 
                        new String[]{localId.toString(), backupServer.toString()});
            
            return false;
        } catch (IOException ioe) {
            if( logger.isLoggable(JeusMessage_Session3._37044_LEVEL) )
                logger.log(JeusMessage_Session3._37044_LEVEL, JeusMessage_Session3._37044, 
                        new String[]{String.valueOf(localId), backupServer.toString()}, ioe);
            return false;
        }
    }
    
    // utility
    /**
     * Returns the result whether the destination is alive or not.
     */
    public boolean isAlive(SCAddress addr) {
        // Liveness is checked by the address's socket id, and a destroyed container reports every
        // address as not alive.
        if(addr == null || transceiver == null) {
            return false;
        }
        return transceiver.isAlive(addr.getSocketId());
    }
    
    /**
     * Skips silently when any argument or the transceiver is missing; otherwise the listener and
     * period pass to the transceiver unchanged.
     */
    public void registerServerForChecking(SCAddress addr, SocketStreamResurrectListener listener, long period) {
        if(addr == null || transceiver == null || listener == null) {
            return;
        }
        transceiver.registerServerForChecking(addr.getSocketId(), listener, period);
    }
    
    public void unregisterServerForChecking(SCAddress addr) {
        if(addr == null || transceiver == null) {
            return;
        }
        transceiver.unregisterServerForChecking(addr.getSocketId());
    }
    
    /**
     * Transceives the packet between the localhost and the destination.
     * 
     * @throws IOException if the container is already destroyed or the transfer fails
     */
    private SCPacket transceive(SCAddress destid, SCPacket sndpkt) throws IOException {
        // This is the single network path for all three request methods, and its IOException is
        // what they catch.
        if(destid == null || transceiver == null) {
            throw new IOException("SCRemoteContainer is already destroyed");
        }
        
        return transceiver.transceive(sndpkt, destid.getSocketId());
    }


    // utility
    /**
     * Returns whether the server's address is equal to the current server address. 
     */
    private boolean isLocal(SCAddress addr) {
        // Local means the router's primary equals the address's engine id. The router must be a
        // DistributedRouter or the cast throws ClassCastException.
        if(addr == null || manager == null) {
            return false;
        }
        
        DistributedRouter router = (DistributedRouter) manager.getRouter();
        if (router.getPrimary().equals(addr.getEngineId())) {
            return true;
        }
        
        return false;
    }
    
}
