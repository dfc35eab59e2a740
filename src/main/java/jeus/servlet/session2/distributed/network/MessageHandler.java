/*
 * Decodes each packet that arrives on a session-server connection, then either passes a reply to
 * the transceiver or answers a request on the same stream. Requests are sent by opcode to the
 * SCSessionContainer through migrate, copy, removeSession and addBackupSession. The answer reuses
 * the received packet: ok and error rewrite its header and clear its body. A request that throws
 * still gets an EINVAL error reply. After destroy, both references are null and new messages are
 * dropped.
 */
package jeus.servlet.session2.distributed.network;

import java.util.logging.Level;

import jeus.net.SocketID;
import jeus.net.SocketStream;
import jeus.servlet.session.p2p.SCConstants;
import jeus.servlet.session.p2p.SCPacket;
import jeus.servlet.session2.distributed.SCSessionContainer;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer7;

/**
 * Handles the packets of one connection: replies go to the transceiver that waits for them,
 * requests are answered on the same stream, mostly by rewriting the received header into the
 * reply (request opcode + REPLY, or + EREPLY with an error code).
 */
public class MessageHandler implements SCConstants {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.session.distributed");

    private SCSessionContainer localContainer;
    private SCTransceiver transceiver;
    private SocketID remoteId;

    public MessageHandler(SCSessionContainer localContainer, SCTransceiver transceiver) {
        this.localContainer = localContainer;
        this.transceiver = transceiver;
    }

    public void setRemoteId(SocketID remoteId) {
        this.remoteId = remoteId;
    }

    public void destroy() {
        localContainer = null;
        transceiver = null;
    }

    public void handleMessage(byte[] message, SocketStream sockStream) {
        // The field is read once, so a destroy during handling cannot null the transceiver between
        // this check and the reply call below.
        SCTransceiver t = transceiver;
        if (t == null) {
            return;
        }
        SCPacket pkt;
        try {
            // A packet that cannot be decoded is logged at the message's own level and dropped
            // without any reply.
            pkt = SCPacket.recv(message);
        } catch (Exception e) {
            if (logger.isLoggable(JeusMessage_WebContainer7._7107_LEVEL))
                logger.log(JeusMessage_WebContainer7._7107_LEVEL, JeusMessage_WebContainer7._7107, e);
            return;
        }
        // A reply opcode is the request opcode plus REPLY or EREPLY.
        if (pkt.header.getOpcode() > REPLY) {
            // The transceiver matches the reply with the request it is waiting on; the handler
            // sends nothing back.
            t.handleReply(pkt);
            return;
        }
        SCPacket reply;
        int opcode = pkt.header.getOpcode();
        try {
            reply = handleRequest(pkt, opcode);
        } catch (Exception e) {
            logger.log(Level.WARNING, "fail to handle the session request 0x" + Integer.toHexString(opcode) + " of " + remoteId, e);
            // Any exception, including one thrown by the container, still becomes an EREPLY with
            // EINVAL, so the sender is never left without an answer.
            reply = error(pkt, opcode, EINVAL);
        }
        t.reply(reply, sockStream);
    }

    private SCPacket handleRequest(SCPacket pkt, int opcode) {
        // The FROM_BACKUP bit makes migrate and copy read the store of sessions other servers
        // backed up here, instead of this server's own sessions.
        boolean fromBackup = (pkt.header.getFlag() & FROM_BACKUP) != 0;
        switch (opcode) {
            case PING_REQ:
                return ok(pkt, opcode);
            case MIGRATE_SESSION:
            case FIND_SESSION: {
                byte[] id = pkt.getBody();
                if (id == null) {
                    return error(pkt, opcode, EINVAL);
                }
                // 1024 is only the starting capacity; the stream grows to fit the serialized
                // session record.
                JSVByteArrayOutputStream jbaos = new JSVByteArrayOutputStream(1024);
                // Migrate hands the session over and removes it here; find only copies it. When
                // either returns false, meaning no valid session, the reply is ENOENT.
                boolean found = opcode == MIGRATE_SESSION
                        ? localContainer.migrate(new String(id), fromBackup, jbaos)
                        : localContainer.copy(new String(id), fromBackup, jbaos);
                if (!found) {
                    return error(pkt, opcode, ENOENT);
                }
                pkt.header.setOpcode(opcode + REPLY);
                // getByteArray returns the internal buffer without copying, so only its first
                // getCount() bytes are used as the body.
                pkt.setBody(jbaos.getByteArray(), 0, jbaos.getCount());
                return pkt;
            }
            case REMOVE_SESSION: {
                byte[] id = pkt.getBody();
                if (id != null) {
                    // removeSession uses only the id, so no context is needed. A body with no id
                    // is still acknowledged.
                    localContainer.removeSession(null, new String(id));
                }
                return ok(pkt, opcode);
            }
            case BACKUP_SESSION: {
                // the flag field carries the session count
                int count = pkt.header.getFlag();
                byte[] records = pkt.getBody();
                // A zero count or an empty body is acknowledged without storing anything.
                if (count > 0 && records != null) {
                    localContainer.addBackupSession(count, records, remoteId);
                }
                return ok(pkt, opcode);
            }
            default:
                return error(pkt, opcode, EINVAL);
        }
    }

    /**
     * Turns the request into its reply in place, for example PING_REQ becomes PING_REQ + REPLY
     * with an empty body.
     */
    private static SCPacket ok(SCPacket pkt, int opcode) {
        pkt.header.setOpcode(opcode + REPLY);
        pkt.setBody(null, 0, 0);
        return pkt;
    }

    /**
     * The error code travels in the header, and the body is cleared so no request data is echoed
     * back.
     */
    private static SCPacket error(SCPacket pkt, int opcode, int errorCode) {
        pkt.header.setOpcode(opcode + EREPLY);
        pkt.header.setErrorCode(errorCode);
        pkt.setBody(null, 0, 0);
        return pkt;
    }
}
