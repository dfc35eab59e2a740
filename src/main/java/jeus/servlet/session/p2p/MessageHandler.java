/*
 * Dispatches each packet received on a peer connection. Reply packets go to the transceiver.
 * Requests are answered by rewriting the header of the received packet, or by using a packet the
 * local session container builds, and sending the result back through the transceiver. Session
 * requests read a session id from the body and call the container to migrate, find or remove a
 * session, or to store backup copies. An unknown opcode or a thrown exception becomes an error
 * reply with opcode + EREPLY. One jbaos buffer is reused for serializing sessions into replies.
 */
package jeus.servlet.session.p2p;

import jeus.servlet.util.ErrorLogger;
import jeus.servlet.util.JSVByteArrayOutputStream;

final class MessageHandler implements SCConstants {
	private SCSessionContainer localContainer;
	private ConnectionHandler connection;
	private SCTransceiver transceiver;
	private JSVByteArrayOutputStream jbaos;
	private ErrorLogger logger;

	public MessageHandler(SCSessionContainer localContainer, ConnectionHandler connection, SCTransceiver transceiver, ErrorLogger logger) {
		this.localContainer = localContainer;
		this.connection = connection;
		this.transceiver = transceiver;
		this.logger = logger;
		this.jbaos = new JSVByteArrayOutputStream(1024);
	}

	public void handleMessage(SCPacket rcvpkt) {
		if (rcvpkt == null) {
			return;
		}

		SCPacketHeader rcvhdr = rcvpkt.header;

		// The request opcodes in SCConstants are all positive and below REPLY. Both op + REPLY and
		// op + EREPLY therefore exceed REPLY, so success replies and error replies both route
		// here.
		if (rcvhdr.getOpcode() > REPLY) {
			handleReply(rcvpkt);
		} else {
			handleRequest(rcvpkt);
		}
	}

	private void handleReply(SCPacket pkt) {
		transceiver.handleReply(pkt);
	}

	private void handleRequest(SCPacket rcvpkt) {
		SCPacket reply = null;
		int opcode = rcvpkt.header.getOpcode();

		try {
			switch (opcode) {
				case DISCONN_REQ:
					rcvpkt.header.setOpcode(DISCONN_REQ + REPLY);
					rcvpkt.header.setBodyLength(0);
					reply = null; // 응답을 먼저 보낸 뒤 연결을 닫는다.

					// The acknowledgement is sent here, before the connection closes. reply stays
					// null so nothing is sent again after the switch.
					transceiver.reply(rcvpkt);
					connection.close(false);
					break;

				case PING_REQ:
					rcvpkt.header.setOpcode(PING_REQ + REPLY);
					rcvpkt.header.setBodyLength(0);
					reply = rcvpkt;
					break;

				case MIGRATE_SESSION:
					reply = handleMigrateSession(rcvpkt);
					break;

				case BACKUP_SESSION:
					reply = handleBackupSession(rcvpkt);
					break;

				case FIND_SESSION:
					reply = handleFindSession(rcvpkt);
					break;

				case REMOVE_SESSION:
					reply = handleRemoveSession(rcvpkt);
					break;

				case RECOVER_SESSION:
					reply = handleRecoverSession(rcvpkt);
					break;

				default:
					// opcode 에러처리.
					logger.log(2911,
						new String[] { connection.localId.toString(), Integer.toHexString(opcode) }, 1);

					rcvpkt.header.setOpcode(opcode + EREPLY);
					rcvpkt.header.setErrorCode(EINVAL);
					rcvpkt.header.setBodyLength(0);
					reply = rcvpkt;
			}
		} catch (Exception e) {
			// runtime 에러처리.
			logger.log(2917,
				new String[] { connection.localId.toString(), Integer.toHexString(opcode) }, e, 1);

			// Exceptions thrown by the session handlers end up here, so the peer still receives an
			// answer for its opcode.
			rcvpkt.header.setOpcode(opcode + EREPLY);
			rcvpkt.header.setBodyLength(0);
			reply = rcvpkt;
		}

		if (reply != null) {
			transceiver.reply(reply);
		}
	}

	private SCPacket handleMigrateSession(SCPacket rcvpkt) {
		// body에 sessionid가 있다.
		int len = rcvpkt.header.getBodyLength();
		SCPacket sndpkt;
		boolean fromBackup = false;
    int flag = rcvpkt.header.getFlag();

    // The FROM_BACKUP bit in the flag is passed through to the container's migrate.
    if ((flag & FROM_BACKUP) != 0) {
      fromBackup = true;
    }

		if (len <= 0) {
			rcvpkt.header.setOpcode(MIGRATE_SESSION + EREPLY);
			rcvpkt.header.setErrorCode(EINVAL);
			rcvpkt.header.setBodyLength(0);
			return rcvpkt;
		}

		String sessionid = new String(rcvpkt.getBody(len));
		sndpkt = localContainer.migrate(sessionid, connection.remoteId, rcvpkt, jbaos, fromBackup);
		return sndpkt;
	}

	private SCPacket handleBackupSession(SCPacket rcvpkt) {
		SCPacketHeader header = rcvpkt.header;
		// For backup packets the header flag holds the number of sessions in the body, as
		// SCBackupPacket.sendBody sets it. A count of zero is acknowledged without touching the
		// container.
		int sessionCount = header.getFlag();

		if (sessionCount <= 0) {
			rcvpkt.header.setOpcode(BACKUP_SESSION + REPLY);
			rcvpkt.header.setBodyLength(0);
			return rcvpkt;
		}

		byte[] robj = rcvpkt.getBody();
		localContainer.addBackupSession(sessionCount, robj, connection.remoteId);

		rcvpkt.header.setOpcode(BACKUP_SESSION + REPLY);
		rcvpkt.header.setBodyLength(0);
		return rcvpkt;
	}

	private SCPacket handleFindSession(SCPacket rcvpkt) {
		SCPacket sndpkt;
		boolean fromBackup = false;
    int flag = rcvpkt.header.getFlag();
    if ((flag & FROM_BACKUP) != 0) {
      fromBackup = true;
    }

		int len = rcvpkt.header.getBodyLength();
		if (len <= 0) {
			rcvpkt.header.setOpcode(FIND_SESSION + EREPLY);
			rcvpkt.header.setErrorCode(EINVAL);
			rcvpkt.header.setBodyLength(0);
			return rcvpkt;
		}

		String sessionid = new String(rcvpkt.getBody(len));
    SCHttpSession found = null;
    // FROM_BACKUP selects the backup store instead of the local sessions. A missing session gets
    // ENOENT; otherwise the session itself builds the reply, serializing through jbaos.
    if (fromBackup == true) {
      found = localContainer.getBackupSession(sessionid, false);
    } else {
      found = localContainer.getLocalSession(sessionid, false);
    }

		if (found == null) {
			rcvpkt.header.setOpcode(FIND_SESSION + EREPLY);
			rcvpkt.header.setErrorCode(ENOENT);
			rcvpkt.header.setBodyLength(0);
			return rcvpkt;
		} else {
			sndpkt = found.copy(rcvpkt, jbaos);
			return sndpkt;
		}
	}

	private SCPacket handleRemoveSession(SCPacket rcvpkt) {
		int len = rcvpkt.header.getBodyLength();
		// The request is acknowledged even with an empty body, whether or not the session existed.
		if (len > 0) {
			String sessionid = new String(rcvpkt.getBody(len));
			if (logger.isLoggable(3)) {
				logger.log(2989,
						new String[] { connection.remoteId.toString(), sessionid }, 3);
				}
				localContainer.removeSession(null, sessionid);
		}
		// return immediately
		rcvpkt.header.setOpcode(REMOVE_SESSION + REPLY);
		rcvpkt.header.setBodyLength(0);
		return rcvpkt;
	}

	private SCPacket handleRecoverSession(SCPacket rcvpkt) {
		String destId = rcvpkt.getBodyString();

		// The body must name this node's own address. No body, or another address, gets EBADDEST.
		// A body without a colon makes the SCAddress constructor throw, which handleRequest turns
		// into an error reply. A match is answered with REPLY carrying ENOENT and an empty body.
		if (destId == null ||
			!localContainer.localId.equals(new SCAddress(destId, (String)null))) {
			rcvpkt.header.setOpcode(RECOVER_SESSION + EREPLY);
			rcvpkt.header.setErrorCode(EBADDEST);
			rcvpkt.header.setBodyLength(0);
			return rcvpkt;
		}

		rcvpkt.header.setOpcode(RECOVER_SESSION + REPLY);
		rcvpkt.header.setErrorCode(ENOENT);
		rcvpkt.header.setBodyLength(0);
		return rcvpkt;
	}
}
