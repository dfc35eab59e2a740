/*
 * Receives raw byte messages from a socket, parses each into a packet and dispatches on the header
 * opcode to a ping, migrate, remove or backup handler. It then sends back whatever reply packet
 * that handler returns. Handlers reuse the received packet as the reply by rewriting its opcode
 * and setting its body length to zero. Unknown opcodes and handler exceptions become error replies
 * whose opcode is the request opcode plus 131072. Session managers are looked up in a shared map
 * keyed by the name carried in the packet, and a parse failure or an exception escaping dispatch
 * destroys the socket stream.
 */
package jeus.sessionmanager.distributed.network;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import jeus.net.SocketStream;
import jeus.net.impl.SocketStream14;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.distributed.DistributedSessionManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;

final class MessageHandler implements SCConstants {
	private static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;

	/**
	 * Maps a session manager name to its DistributedSessionManager; it is shared with whoever
	 * built this handler and is set to null by destroy().
	 */
	private ConcurrentHashMap managerMap;

	private SCTransceiver transceiver;
	
	/**
	 * Guards shutdown: compareAndSet in destroy() lets only the first call clear the fields, and
	 * dispatch and each handler test it before using the map or transceiver.
	 */
	private AtomicBoolean destroyed = new AtomicBoolean();

	public MessageHandler(ConcurrentHashMap managerMap, SCTransceiver transceiver) {
		this.managerMap = managerMap;
		this.transceiver = transceiver;
		destroyed.set(false);
	}
	
	public void destroy() {
		// MessageHandler can be called at receive time.
		// So, after destroy() is called, received messages must be ignored.
		if (!destroyed.compareAndSet(false, true)) {
			return;
		}
		this.managerMap = null;
		this.transceiver = null;
	}

	/**
	 * Handles one received message. A parse IOException (short message, wrong magic or version,
	 * oversized name length) is logged and the stream is destroyed without a reply. Any exception
	 * escaping handleRequest also closes the stream.
	 */
	public void handleMessage(byte[] message, SocketStream14 sockStream) {
		SCPacket rcvpkt = null;
		try {
			rcvpkt = SCPacket.recv(message);
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_Session3._37110_LEVEL))
				logger.log(JeusMessage_Session3._37110_LEVEL, JeusMessage_Session3._37110, sockStream.getSocketID().toString(), e);
			
			disconnect(sockStream);
			return;
		}
		try {
			handleRequest(rcvpkt, sockStream);

		} catch (Exception e) {
			// something wrong is occurred
			// so disconnect sockstream
			if (logger.isLoggable(JeusMessage_Session3._37110_LEVEL))
				logger.log(JeusMessage_Session3._37110_LEVEL, JeusMessage_Session3._37110, sockStream.getSocketID().toString(), e);

			disconnect(sockStream);
		}
	}

	/**
	 * Tolerates a null stream, so callers can use it on any failure path.
	 */
	private void disconnect(SocketStream sockStream) {
		if (sockStream != null)
			sockStream.destroy();
	}

	/**
	 * Requests that arrive after destroy() are dropped with no reply. Unknown opcodes are answered
	 * with error code 1, and any exception thrown by a handler is answered with error code 5. A
	 * null reply means nothing is sent.
	 */
	private void handleRequest(SCPacket rcvpkt, SocketStream14 sockStream) {
		if (destroyed.get()) return;
		
		SCPacket reply = null;
		int opcode = rcvpkt.header.getOpcode();
		try {
			switch (opcode) {
			case 5: // ping
				reply = handlePingSession(rcvpkt, sockStream);
				break;

			case 256: // migrate
				reply = handleMigrateSession(rcvpkt, sockStream);
				break;

			case 258: // remove
				reply = handleRemoveSession(rcvpkt, sockStream);
				break;
				
			case 259: // backup
				reply = handleBackupSession(rcvpkt, sockStream);
				break;

			default:
				if (logger.isLoggable(JeusMessage_Session3._37011_LEVEL))
					logger.log(JeusMessage_Session3._37011_LEVEL, JeusMessage_Session3._37011, new String[] { sockStream.toString(), Integer.toHexString(opcode), rcvpkt.getName() });
				reply = setErrorPacket(rcvpkt, opcode, 1); // 0x00000001
				break;
			}
		} catch (Exception e) {
			if (logger.isLoggable(JeusMessage_Session3._37017_LEVEL))
				logger.log(JeusMessage_Session3._37017_LEVEL, JeusMessage_Session3._37017, new String[] { sockStream.toString(), Integer.toHexString(opcode), rcvpkt.getName() }, e);
			reply = setErrorPacket(rcvpkt, opcode, 5); // 0x00000005
		}

		if (reply == null)
			return;

		// Reads the field once into a local, so a concurrent destroy() that nulls it cannot strike
		// between the null check and the call. The destroyed flag is tested again so no reply goes
		// out after shutdown.
		SCTransceiver currentTransceiver = transceiver;
		if (currentTransceiver != null && !destroyed.get()) {
			currentTransceiver.reply(reply, sockStream);
		}
	}

	/**
	 * Echoes the packet back with an empty body. Seqno and name stay untouched, so the sender can
	 * match the reply to its request. 65541 is the request opcode 5 plus 65536, the same offset
	 * the remove and backup acknowledgements use.
	 */
	private SCPacket handlePingSession(SCPacket rcvpkt, SocketStream sockStream) {
		if (destroyed.get()) {
			if (logger.isLoggable(JeusMessage_Session3._37018_LEVEL))
				logger.log(JeusMessage_Session3._37018_LEVEL, JeusMessage_Session3._37018, new String[] { sockStream.toString(), Integer.toHexString(5), rcvpkt.getName() });
			// Error code 4 is the answer chosen when the handler has already been destroyed; the
			// other handlers use it the same way.
			return setErrorPacket(rcvpkt, 5, 4);
		}
		// ping reply opcode
		rcvpkt.header.setOpcode(65541);
		rcvpkt.header.setBodyLength(0);
		return rcvpkt;
	}

	private SCPacket handleMigrateSession(SCPacket rcvpkt, SocketStream sockStream) {
		if (destroyed.get()) {
			if (logger.isLoggable(JeusMessage_Session3._37018_LEVEL))
				logger.log(JeusMessage_Session3._37018_LEVEL, JeusMessage_Session3._37018, new String[] { sockStream.toString(), Integer.toHexString(256), rcvpkt.getName() });
			return setErrorPacket(rcvpkt, 256, 4);
		}

		// Error code 3 is returned when no manager is registered under the packet's name.
		DistributedSessionManager manager = findManagerFromPacket(rcvpkt);
		if (manager == null) {
			if (logger.isLoggable(JeusMessage_Session3._37019_LEVEL))
				logger.log(JeusMessage_Session3._37019_LEVEL, JeusMessage_Session3._37019, new String[] { sockStream.toString(), Integer.toHexString(256), rcvpkt.getName() });
			// can't find a session manager. let's return
			return setErrorPacket(rcvpkt, 256, 3);
		}

		int len = rcvpkt.header.getBodyLength();
		// Bit 4 of the flag marks a request that comes from a backup; it is passed on to migrate.
		boolean fromBackup = ((rcvpkt.header.getFlag() & 4) != 0);
		// An empty body means there is no session id, which is answered with error code 1.
		if (len <= 0) {
			return setErrorPacket(rcvpkt, 256, 1);
		}

		// The session id is decoded with the platform default charset. The reply is whatever
		// manager.migrate returns, and a null return sends nothing.
		String sessionid = new String(rcvpkt.getBody(len));
		return manager.migrate(sessionid, rcvpkt, fromBackup);
	}

	private SCPacket handleBackupSession(SCPacket rcvpkt, SocketStream sockStream) {
		if (destroyed.get()) {
			if (logger.isLoggable(JeusMessage_Session3._37018_LEVEL))
				logger.log(JeusMessage_Session3._37018_LEVEL, JeusMessage_Session3._37018, new String[] { sockStream.toString(), Integer.toHexString(259), rcvpkt.getName() });
			return setErrorPacket(rcvpkt, 259, 4);
		}

		DistributedSessionManager manager = findManagerFromPacket(rcvpkt);
		if (manager == null) {
			if (logger.isLoggable(JeusMessage_Session3._37019_LEVEL))
				logger.log(JeusMessage_Session3._37019_LEVEL, JeusMessage_Session3._37019, new String[] { sockStream.toString(), Integer.toHexString(259), rcvpkt.getName() });
			// can't find a session manager. let's return
			return setErrorPacket(rcvpkt, 259, 3);
		}

		// the flag field of a backup packet carries the session count
		SCPacketHeader header = rcvpkt.header;
		// The count here is the value SCBackupPacket.sendBody writes into the flag field.
		int sessionCount = header.getFlag();
		// A count of zero or less is acknowledged with opcode 65795 (259 plus 65536) without
		// calling the manager.
		if (sessionCount <= 0) {
			// no sessions to back up, just reply
			rcvpkt.header.setOpcode(65795);
			rcvpkt.header.setBodyLength(0);
			return rcvpkt;
		}
		byte[] robj = rcvpkt.getBody();
		// Example: a count of 3 with a 2-byte body fails with error code 1.
		if (robj == null || sessionCount > robj.length) {
			// every backed-up session occupies at least one byte of the body
			return setErrorPacket(rcvpkt, 259, 1);
		}
		// The whole body, the count and the stream go to the manager; the reply is only an empty
		// acknowledgement.
		manager.addBackupSession(sessionCount, robj, sockStream);
		rcvpkt.header.setOpcode(65795);
		rcvpkt.header.setBodyLength(0);
		return rcvpkt;
	}

	/**
	 * Only a request with flag bit 4 set and a non-empty body removes anything; its body is the
	 * internal id of a backup session.
	 */
	private SCPacket handleRemoveSession(SCPacket rcvpkt, SocketStream sockStream) {
		if (destroyed.get()) {
			if (logger.isLoggable(JeusMessage_Session3._37018_LEVEL))
				logger.log(JeusMessage_Session3._37018_LEVEL, JeusMessage_Session3._37018, new String[] { sockStream.toString(), Integer.toHexString(258), rcvpkt.getName() });
			return setErrorPacket(rcvpkt, 258, 4);
		}

		DistributedSessionManager manager = findManagerFromPacket(rcvpkt);
		if (manager == null) {
			if (logger.isLoggable(JeusMessage_Session3._37019_LEVEL))
				logger.log(JeusMessage_Session3._37019_LEVEL, JeusMessage_Session3._37019, new String[] { sockStream.toString(), Integer.toHexString(258), rcvpkt.getName() });
			// can't find a session manager. let's return
			return setErrorPacket(rcvpkt, 258, 3);
		}

		int len = rcvpkt.header.getBodyLength();
		boolean fromBackup = ((rcvpkt.header.getFlag() & 4) != 0);
		if (fromBackup && len > 0) {
			String internalId = new String(rcvpkt.getBody(len));
			if (logger.isLoggable(JeusMessage_Session3._37089_LEVEL))
				logger.log(JeusMessage_Session3._37089_LEVEL, JeusMessage_Session3._37089, new String[] { sockStream.toString(), internalId });
			manager.removeBackupSession(internalId);
		}
		// Every path that gets this far receives the same acknowledgement, whether or not anything
		// was removed.
		rcvpkt.header.setOpcode(65794);
		rcvpkt.header.setBodyLength(0);
		return rcvpkt;
	}

	/**
	 * Reuses the packet as the error reply, keeping its name and seqno. Example: a remove request
	 * with opcode 258 becomes opcode 131330, carries the given error code and has an empty body.
	 */
	private SCPacket setErrorPacket(SCPacket rcvpkt, int opcode, int errorcode) {
		// error reply opcode
		rcvpkt.header.setOpcode(opcode + 131072);
		rcvpkt.header.setErrorCode(errorcode);
		rcvpkt.header.setBodyLength(0);
		return rcvpkt;
	}

	/**
	 * Returns null for a null packet or for a name not present in the map.
	 */
	private DistributedSessionManager findManagerFromPacket(SCPacket rcvpkt) {
		if (rcvpkt == null)
			return null;

		return (DistributedSessionManager) managerMap.get(rcvpkt.getName());
	}
}
