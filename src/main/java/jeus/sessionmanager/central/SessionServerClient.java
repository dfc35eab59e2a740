/*
 * Connects a session manager to a central session server, either in-process or over the network.
 * `initialize` must run first. It sets `local` when `CentralSessionServer` already holds a manager
 * named `smName`. Otherwise it resolves that name to an address and opens a
 * `SessionServerTransceiver` on the base port plus 14. Most public operations branch on `local`:
 * the local path calls the `SessionManager` directly, and the remote path builds a `Packet` with a
 * numeric opcode and waits for the reply through `send`, which may retry once. `destroy` drops the
 * transceiver, after which every remote call fails with an `IOException`.
 */
package jeus.sessionmanager.central;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.net.helper.MsgSync;
import jeus.net.impl.NodeInfo;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.central.network.SessionServerTransceiver;
import jeus.sessionserver.central.CentralSessionServer;
import jeus.sessionserver.central.Entry;
import jeus.sessionserver.central.SessionManager;
import jeus.sessionserver.central.network.Packet;
import jeus.util.ErrorMsgManager;
import jeus.util.VirtualDNS;
import jeus.util.WaitTimeoutException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session2;

public class SessionServerClient {
	private static final JeusLogger logger = Constants.CENTRAL_SESSION_LOGGER;
	public static boolean ASYNC_MODE = CentralConstants.ASYNC_MODE;
	private String smName;
	private SessionServerTransceiver transceiver;
	private SessionManager sessionManager;
	/**
	 * Set to true by `initialize` when the manager lives in this process; in that case
	 * `transceiver` and `nodeInfo` stay null and every call goes to `sessionManager`.
	 */
	private boolean local = false;
	private NodeInfo nodeInfo;
	private long connectTimeout;
	private long replyWaitTimeout;
	private static final int INVALID_SEQUENCE_NUMBER = 0;
	public final static int INVALID_ID = -1;
	public final static int DEFAULT_ID = 0;
	/**
	 * Starts as `INVALID_ID` and is overwritten by the constructor. `destroy` puts it back to
	 * `INVALID_ID`, but only when a remote transceiver was actually stopped.
	 */
	public int id = INVALID_ID;

	/**
	 * Uses `DEFAULT_ID`; cto and rwto become the connect and reply-wait timeouts passed to the
	 * transceiver and to every `MsgSync`.
	 */
	public SessionServerClient(String smName, long cto, long rwto) {
		this(DEFAULT_ID, smName, cto, rwto);
	}

	public SessionServerClient(int i, String smName, long cto, long rwto) {
		this.smName = smName;
		this.connectTimeout = cto;
		this.replyWaitTimeout = rwto;
		id = i;
	}

	public void initialize() throws Exception {
		// A null result means the named manager is not hosted by a central server in this process,
		// so the remote path is taken.
		sessionManager = CentralSessionServer.getSessionManager(smName);
		if (sessionManager == null) {
			String addresses = resolveSessionServerName(smName);
			// This first parse only supplies the base port; the second parse builds the address
			// actually used, so a base port of 9736 gives 9750.
			nodeInfo = VirtualDNS.parseAddress(addresses);
			// The SSL setting only selects which `parseAddress` overload receives the computed
			// port, as an int or as a String.
			if (CentralConstants.SESSION_GLOBAL_USE_SSL) {
				nodeInfo = VirtualDNS.parseAddress(addresses, nodeInfo.getBasePort() + 14);
			} else {
				nodeInfo = VirtualDNS.parseAddress(addresses, String.valueOf(nodeInfo.getBasePort() + 14));
			}
			// `nodeInfo` and both timeouts are kept in fields so that `send` and `sendAsync` can
			// fetch a new transceiver after an I/O failure.
			transceiver = SessionServerTransceiver.getTransceiver(nodeInfo, connectTimeout, replyWaitTimeout);
			local = false;
		} else { // if(sessionManager != null)
			local = true;
		}
	}

	/**
	 * Does nothing for a local client; a second call on a remote client is also a no-op, because
	 * `transceiver` is already null.
	 */
	public void destroy() {
		if (!local) {
			if (transceiver != null) {
				transceiver.stop();
				transceiver = null;
				id = INVALID_ID;
			}
		}
	}

	/**
	 * Tries `VirtualDNS` first and falls back to a JNDI lookup of the same name in a fresh
	 * `InitialContext`; if both yield null a `NamingException` is thrown, so the result is never
	 * null.
	 */
	private String resolveSessionServerName(String smName) throws NamingException {
		String host = null;
		host = VirtualDNS.getRealNodeName(smName);
		if (host == null) {
			InitialContext ctx = new InitialContext();
			host = (String) ctx.lookup(smName);
		}
		if (host == null) {
			throw new NamingException("couldn't find " + smName + "'s host informaiton");
		}
		return host;
	}

	/**
	 * Fire-and-forget send. If the first attempt throws `IOException` and `IO_FAIL_RETRY` is on,
	 * it logs, stops the old transceiver, obtains a new one for `nodeInfo` and sends once more. A
	 * second failure is rethrown to the caller.
	 */
	private void sendAsync(Packet sndpkt) throws IOException {
		if (local) {
			throw new IOException("failed to send(Async) a packet because SessionManagerClient is local.");
		}
		if (transceiver != null) {
			try {
				transceiver.sendAsync(sndpkt);
			} catch (IOException e) {
				// failed.. if retry can get...
				if (CentralConstants.IO_FAIL_RETRY) {
					try {
						if (logger.isLoggable(JeusMessage_Session2._21338_LEVEL)) {
							logger.log(JeusMessage_Session2._21338_LEVEL, JeusMessage_Session2._21338,
									new String[] { smName, transceiver.toString() }, e);
						}
						transceiver.stop();
						transceiver = SessionServerTransceiver.getTransceiver(nodeInfo, connectTimeout, replyWaitTimeout);
						transceiver.sendAsync(sndpkt);
					} catch (IOException e1) {
						throw e1;
					}
				} else { // IO_FAIL_RETRY == false
					throw e;
				}
			}
		} else { // if(transceiver == null)
			throw new IOException("<SessionManagerClient> already shutdowned");
		}
	}

	/**
	 * Blocking request and reply; the `MsgSync` carries the reply wait timeout. On a
	 * `WaitTimeoutException` with retry enabled, the same transceiver is reused after a pause. On
	 * an `IOException` with retry enabled, the transceiver is replaced, as in `sendAsync`. Each
	 * path retries exactly once.
	 */
	private Packet send(Packet sndpkt, MsgSync reply) throws IOException {
		if (local) {
			throw new IOException("failed to send a packet because SessionManagerClient is local.");
		}
		if (transceiver != null) {
			try {
				return transceiver.send(sndpkt, reply);
			} catch (WaitTimeoutException wte) {
				if (CentralConstants.IO_FAIL_RETRY) {
					try {
						if (logger.isLoggable(JeusMessage_Session2._21338_LEVEL)) {
							logger.log(JeusMessage_Session2._21338_LEVEL, JeusMessage_Session2._21338,
									new String[] { smName, transceiver.toString() }, wte);
						}
						try {
							// Waits a quarter of the reply timeout before resending, so a 20000
							// wait timeout pauses 5000; an interrupt during the pause is swallowed
							// and the retry proceeds.
							Thread.sleep(reply.getWaitTimeOut() / 4);
						} catch (Exception e) {
						}
						return transceiver.send(sndpkt, reply);
					} catch (IOException ioe) {
						throw ioe;
					}
				} else { // IO_FAIL_RETRY == false
					throw wte;
				}
			} catch (IOException ioe) {
				// failed.. if retry can get...
				if (CentralConstants.IO_FAIL_RETRY) {
					try {
						if (logger.isLoggable(JeusMessage_Session2._21338_LEVEL)) {
							logger.log(JeusMessage_Session2._21338_LEVEL, JeusMessage_Session2._21338,
									new String[] { smName, transceiver.toString() }, ioe);
						}
						transceiver.stop();
						transceiver = SessionServerTransceiver.getTransceiver(nodeInfo, connectTimeout, replyWaitTimeout);
						return transceiver.send(sndpkt, reply);
					} catch (IOException e1) {
						throw e1;
					}
				} else { // IO_FAIL_RETRY == false
					throw ioe;
				}
			}
		} else { // if(transceiver == null)
			throw new IOException("<SessionManagerClient> already shutdowned");
		}
	}

	/**
	 * Streams entries to the server in packets with opcode 4, filled from a buffer that starts at
	 * 128K. It returns null when it is local, when the list is null or empty, or once every entry
	 * has been sent. It returns the server's failed-update list as soon as a reply carries opcode
	 * 101, and entries not yet sent are then dropped.
	 */
	public Vector dumpBackup(Vector list) throws IOException {
		int size, count, acceptcnt;
		boolean accepted;
		Packet packet, rcvPacket;
		Vector failList;
		int opcode;
		if (!local && list != null && list.size() > 0) {

			try {
				byte dumpBuffer[] = new byte[128 * 1024]; // initial 128K buffer

				size = list.size();
				count = 0;
				packet = Packet.makePacket(4, 0, smName, null, dumpBuffer);
				acceptcnt = 0;
				packet.setEmptyValue();

				while (count < size) {
					accepted = packet.dumpEntry((Entry) list.get(count));

					// A rejection by an empty packet means this single entry is larger than the
					// buffer. The buffer is doubled (128K to 256K to 512K) and the same entry is
					// retried, since `count` has not moved.
					if ((accepted == false) && (acceptcnt == 0)) { // too big
																	// entry
						dumpBuffer = new byte[dumpBuffer.length * 2];
						packet.setEmptyValue(dumpBuffer);
					} else if (accepted) {
						count++;
						acceptcnt++;
					}

					// `&&` binds tighter than `||`, so the packet is flushed when it is full (a
					// rejection after at least one accepted entry) or when the last entry is in.
					// The rejected entry is not counted, so the next loop retries it in a fresh
					// packet.
					if ( (accepted == false) && acceptcnt > 0|| count == size) {
						// The value index tells the receiver how many entries this packet holds.
						packet.setValueIndex(acceptcnt);
						 
						rcvPacket = send(packet, new MsgSync(replyWaitTimeout));
						opcode = rcvPacket.getOpcode();

						if (opcode == 101) {
							if (logger.isLoggable(JeusMessage_Session2._24028_LEVEL)) {
								logger.log(JeusMessage_Session2._24028_LEVEL, JeusMessage_Session2._24028, smName);
							}

							failList = rcvPacket.getUpdateFailedList();
							return failList;
						}
						if (count == size) {
							return null;
						}

						// The next packet reuses `dumpBuffer`, so any enlargement made for an
						// oversized entry carries into later batches.
						packet = Packet.makePacket(4, 0, smName, null, dumpBuffer);
						acceptcnt = 0;
						packet.setEmptyValue();
					}
				}
				return null;
			} catch (IOException ioe) {
				if (logger.isLoggable(JeusMessage_Session2._21320_LEVEL)) {
					logger.log(JeusMessage_Session2._21320_LEVEL, ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21320, smName), ioe);
				}
				throw ioe;
			}
		}
		return null;
	}

	/**
	 * Opcode 7; the count comes back in the reply's value index. The active (8) and passivated (9)
	 * counts below follow the same pattern.
	 */
	public int getAllSessionsSize() throws IOException {
		int size;
		if (local) {
			size = sessionManager.getAllSessionsSize();
		} else { // if(local == false)
			try {
				Packet sndpkt = Packet.makePacket(7, 0, smName, null, null);
				Packet rcvpkt = send(sndpkt, new MsgSync(replyWaitTimeout));
				size = rcvpkt.getValueIndex();
			} catch (IOException ioe) {
				if (logger.isLoggable(JeusMessage_Session2._21321_LEVEL)) {
					logger.log(JeusMessage_Session2._21321_LEVEL, ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21321, smName), ioe);
				}
				throw ioe;
			}
		}
		return size;
	}

	public int getActiveSessionsSize() throws IOException {
		int size;
		if (local) {
			size = sessionManager.getActiveSessionsSize();
		} else { // if(local == false)
			try {
				Packet sndpkt = Packet.makePacket(8, 0, smName, null, null);
				Packet rcvpkt = send(sndpkt, new MsgSync(replyWaitTimeout));
				size = rcvpkt.getValueIndex();
			} catch (IOException ioe) {
				if (logger.isLoggable(JeusMessage_Session2._21322_LEVEL)) {
					logger.log(JeusMessage_Session2._21322_LEVEL, ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21322, smName), ioe);
				}
				throw ioe;
			}
		}
		return size;
	}

	public int getPassivateSessionsSize() throws IOException {
		int size;
		if (local) {
			size = sessionManager.getPassivateSessionsSize();
		} else { // if(local == false)
			try {
				Packet sndpkt = Packet.makePacket(9, 0, smName, null, null);
				Packet rcvpkt = send(sndpkt, new MsgSync(replyWaitTimeout));
				size = rcvpkt.getValueIndex();
			} catch (IOException ioe) {
				if (logger.isLoggable(JeusMessage_Session2._21323_LEVEL)) {
					logger.log(JeusMessage_Session2._21323_LEVEL, ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21323, smName), ioe);
				}
				throw ioe;
			}
		}
		return size;
	}

	/**
	 * Opcode 5 keep-alive; the reply content is ignored, and only a failure to get a reply is
	 * reported, by throwing.
	 */
	public void alive() throws IOException {
		if (local) {
			sessionManager.alive();
		} else {
			try {
				Packet sndpkt = Packet.makePacket(5, 0, smName, null, null);
				send(sndpkt, new MsgSync(replyWaitTimeout));
			} catch (IOException ioe) {
				if (logger.isLoggable(JeusMessage_Session2._21324_LEVEL)) {
					logger.log(JeusMessage_Session2._21324_LEVEL, ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21324, smName), ioe);
				}
				throw ioe;
			}
		}
	}

	/**
	 * Opcode 13, with the trigger passed as an int through the four-argument `makePacket`
	 * overload; `setCheckTO` does the same with opcode 14.
	 */
	public void setBackupTrigger(int trigger) throws IOException {
		if (local) {
			sessionManager.setBackupTrigger(trigger);
		} else {
			try {
				Packet sndpkt = Packet.makePacket(13, 0, smName, trigger);
				send(sndpkt, new MsgSync(replyWaitTimeout));
			} catch (IOException ioe) {
				if (logger.isLoggable(JeusMessage_Session2._21328_LEVEL)) {
					logger.log(JeusMessage_Session2._21328_LEVEL, ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21328, smName), ioe);
				}
				throw ioe;
			}
		}
	}

	public void setCheckTO(int timeout) throws IOException {
		if (local) {
			sessionManager.setCheckTO(timeout);
		} else {
			try {
				Packet sndpkt = Packet.makePacket(14, 0, smName, timeout);
				send(sndpkt, new MsgSync(replyWaitTimeout));
			} catch (IOException ioe) {
				if (logger.isLoggable(JeusMessage_Session2._21329_LEVEL)) {
					logger.log(JeusMessage_Session2._21329_LEVEL, ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21329, smName), ioe);
				}
				throw ioe;
			}
		}
	}


	/**
	 * Remotely, it repeats opcode 10 while each reply reports more backup data, appending every
	 * batch into one `Vector`. Locally, it asks the manager for all entries with the flag set to
	 * true.
	 */
	public Vector getBackupData() throws IOException {
		Vector list;
		try {
			if (local) {
				list = sessionManager.getAllEntry(true);
			} else {
				list = new Vector();
				do {
					Packet sndpkt = Packet.makePacket(10, 0, smName, null, null);
					Packet rcvpkt = send(sndpkt, new MsgSync(replyWaitTimeout));
					Vector v = rcvpkt.getEntryList();
					Enumeration entries = v.elements();
					while (entries.hasMoreElements()) {
						Entry entry = (Entry) entries.nextElement();
						list.add(entry);
					}
					if (rcvpkt.hasMoreBackupData())
						continue;
					else
						break;
				} while (true);
			}
		} catch (IOException ioe) {
			if (logger.isLoggable(JeusMessage_Session2._21331_LEVEL)) {
				logger.log(JeusMessage_Session2._21331_LEVEL, ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21331, smName), ioe);
			}
			throw ioe;
		}
		return list;
	}

	/**
	 * Same paging as `getBackupData`, but with opcode 23 and the `hasMoreBackupDataDB` flag.
	 */
	public Vector getBackupDataDB() throws IOException {
		Vector list;
		try {
			if (local) {
				list = sessionManager.getBackupDataDB();
			} else {
				list = new Vector();
				do {
					Packet sndpkt = Packet.makePacket(23, 0, smName, null, null);
					Packet rcvpkt = send(sndpkt, new MsgSync(replyWaitTimeout));
					Vector v = rcvpkt.getEntryList();
					Enumeration entries = v.elements();
					while (entries.hasMoreElements()) {
						Entry entry = (Entry) entries.nextElement();
						list.add(entry);
					}
					if (rcvpkt.hasMoreBackupDataDB())
						continue;
					else
						break;
				} while (true);
			}
		} catch (IOException ioe) {
			if (logger.isLoggable(JeusMessage_Session2._21334_LEVEL)) {
				logger.log(JeusMessage_Session2._21334_LEVEL, ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21334,
						smName), ioe);
			}
			throw ioe;
		}
		return list;
	}

	/**
	 * The `manager` argument receives the sessions and is separate from the `sessionManager`
	 * field. A local client returns at once, without recovering or logging. Remotely, each opcode
	 * 10 batch is handed to `dumpRecoverySession` as it arrives. The logged size is that of the
	 * last batch only, so batches of 100 and 30 log 30.
	 */
	public void doActiveSessionRecovery(SessionManager manager) throws IOException {
		int size = 0;
		try {
			Vector list;

			if (local) {
				return;
			} else {
				do {
					Packet sndpkt = Packet.makePacket(10, 0, smName, null, null);
					Packet rcvpkt = send(sndpkt, new MsgSync(replyWaitTimeout));
					list = rcvpkt.getEntryList();
					size = list.size();
					manager.dumpRecoverySession(list);
					if (rcvpkt.hasMoreBackupData())
						continue;
					else
						break;
				} while (true);
			}
			if (logger.isLoggable(JeusMessage_Session2._21302_LEVEL)) {
				logger.log(JeusMessage_Session2._21302_LEVEL, JeusMessage_Session2._21302, String.valueOf(size));
			}
		} catch (IOException ioe) {
			if (logger.isLoggable(JeusMessage_Session2._21331_LEVEL)) {
				logger.log(JeusMessage_Session2._21331_LEVEL,
						ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21331, smName), ioe);
			}
			throw ioe;
		}
	}

	/**
	 * Unlike the active recovery, a local client also recovers here, reading the local manager's
	 * DB backup in a single call. Remotely, opcode 23 batches are paged in, and the size logged is
	 * again that of the last batch.
	 */
	public void doPassivatedSessionRecovery(SessionManager manager) throws IOException {
		int size = 0;
		try {
			Vector list;

			if (local) {
				list = sessionManager.getBackupDataDB();
				size = list.size();
				manager.dumpRecoverySession(list);
			} else {
				do {
					Packet sndpkt = Packet.makePacket(23, 0, smName, null, null);
					Packet rcvpkt = send(sndpkt, new MsgSync(replyWaitTimeout));
					list = rcvpkt.getEntryList();
					size = list.size();
					manager.dumpRecoverySession(list);
					if (rcvpkt.hasMoreBackupDataDB())
						continue;
					else
						break;
				} while (true);
			}
			if (logger.isLoggable(JeusMessage_Session2._21301_LEVEL)) {
				logger.log(JeusMessage_Session2._21301_LEVEL, JeusMessage_Session2._21301, String.valueOf(size));
			}
		} catch (IOException ioe) {
			if (logger.isLoggable(JeusMessage_Session2._21334_LEVEL)) {
				logger.log(JeusMessage_Session2._21334_LEVEL,
						ErrorMsgManager.getLocalizedString(JeusMessage_Session2._21334, smName), ioe);
			}
			throw ioe;
		}
	}

	/**
	 * Returns 0 both for a local client and after `destroy`, and logs only in the second case.
	 */
	public int getCurrentConnections() {
		if (local) {
			return 0;
		} else {
			if (transceiver == null) {
				if (logger.isLoggable(JeusMessage_Session2._21336_LEVEL)) {
					logger.log(JeusMessage_Session2._21336_LEVEL, JeusMessage_Session2._21336);
				}
				return 0;
			} else {
				return transceiver.getCurrentConnections();
			}
		}
	}

	public int getId() {
		return id;
	}
}
