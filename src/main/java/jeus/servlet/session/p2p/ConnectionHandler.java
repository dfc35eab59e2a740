/*
 * Manages one peer-to-peer link between the local container and a single remote address, and
 * decides which of two simultaneous connection attempts survives. A handshake over a fresh socket
 * ends in accept or reject, ruled by a master flag that comes from comparing the two ids as
 * strings. The inner StateManager holds the link state, the socket and two per-thread reentrant
 * locks: one for outgoing attempts and one for incoming sockets. send and recv leave the wire
 * format to subclasses through sendInternal and recvInternal. A failed send starts a reconnect,
 * either inline or through the ConnectionManager's background checker.
 */
package jeus.servlet.session.p2p;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import jeus.servlet.util.ErrorLogger;
import jeus.util.ErrorMsgManager;
import jeus.util.cnet.DestinationNotFoundException;
import jeus.util.net.SocketProxy;

abstract class ConnectionHandler implements SCConstants {
	
	final SCAddress localId;
	final SCAddress remoteId;
	final StateManager state;
	
	private Object writeLock = new Object();
	
	protected ErrorLogger logger;
	protected final ConnectionManager manager;
	final SCTransceiver transceiver;
	final MessageHandler messageHandler;
	
	protected boolean localConnection;
	protected boolean backupConnection;
	
	/**
	 * Raised by the ConnectionManager's checker on each retry pass, and reset when the handler is
	 * first queued and after the checker gives up on it.
	 */
	private int connectionRetryCount = 0;

	protected ConnectionHandler(SCRemoteContainer container,	SCAddress remoteId) {
		this.manager = container.getConnectionManager();
		this.localId = container.localId;
		this.remoteId = remoteId;
		this.logger  = container.getErrorLogger();

		transceiver = new SCTransceiver(this, manager.container.desc, logger);
		
		// The side with the greater id string is master. For example, local "node2" against remote
		// "node1" gives true here and false on the other peer, so peers with different ids always
		// take opposite roles.
		boolean master = localId.toString().compareTo(remoteId.toString()) > 0;
		
		state = new StateManager(master);
		messageHandler = new MessageHandler(container.localContainer, this, transceiver, logger);
		// Must run after localId and remoteId are assigned, since it reads both.
		resolveType();
	}
	
	/**
	 * backupConnection is true only when the remote is exactly the local id's backup address;
	 * localConnection is true when both ids report the same host.
	 */
	private void resolveType() {
		SCAddress backup = localId.getBackupAddress();
		if (backup != null) {
			if (backup.equals(remoteId)) {
				backupConnection = true;
			} else {
				backupConnection = false;
			}
		} else {
			backupConnection = false;
		}
		if (localId.getHost().equals(remoteId.getHost())) {
			localConnection = true;
		} else {
			localConnection = false;
		}
	}
	
	void setConnectionRetryCount(int value) {
		connectionRetryCount = value;
	}
	
	void increaseConnectionRetryCount() {
		connectionRetryCount++;
	}
	
	int getConnectionRetryCount() {
		return connectionRetryCount;
	}
	
	/**
	 * Holds the incoming lock for the whole decision, so incoming sockets for this peer are
	 * handled one at a time. checkIncoming returns ACCEPT or REJECT only while an outgoing connect
	 * holds the outgoing lock. Otherwise the existing link is pinged: a live link rejects the
	 * newcomer, and a dead or absent one is replaced by it.
	 */
	void handleIncommingSocket(Socket soc) {
		try {
			state.getIncomingLock();
		
			int code = state.checkIncoming();
			if (code == StateManager.ACCEPT) {
				acceptIncommingConnection(soc);
				return;
			} else if (code == StateManager.REJECT) {
				rejectIncommingConnection(soc);
				return;
			}

			if (transceiver.ping()) {
				rejectIncommingConnection(soc);
			} else {
				acceptIncommingConnection(soc);
			}
		} finally {
			state.putIncomingLock();
		}
	}
	
	/**
	 * Runs the dialing side of the handshake under the outgoing lock, which also tells
	 * checkIncoming that an attempt is in flight. Connection failures are logged and answered with
	 * the current state rather than thrown.
	 */
	final boolean connect(int connectTimeout) {
		/*
		 * no invocation while locked.
		 */
		state.getOutgoingLock();
		try {
			// setConnectingIfClosed returns false only when already CONNECTED, which counts as
			// success; every other state becomes CONNECTING.
			if (! state.setConnectingIfClosed()) return true;
			
			Socket soc = createOutgoingConnection(connectTimeout);
			/*
			 * the state stays connecting until the reply packet is received.
			 */
			SCPacket rcvpkt = recvOutgoingConnectionReply(soc, connectTimeout);
		
			int r = state.checkOutgoing(rcvpkt);
			if (r == StateManager.ACCEPT) {
				// setConnected can still refuse: if an incoming socket already connected the link,
				// both sockets are closed and the state becomes CLOSED, so the result is read back
				// from isConnected.
				state.setConnected(true, soc);
				return state.isConnected();
			} else {
				// remote side is master.
				// we are slave.
				try {
					// As slave, the reply carried error code 2. The master's own incoming socket,
					// handled under the separate incoming lock, is what moves the state to
					// CONNECTED, and waitConnected blocks until then.
					soc.close();
				} catch (Exception x) {}
				
				// the incoming connection from the master is used instead of this one.
				if (state.isConnected()) return true;
				
				// waiting other thread's connected packet.
				state.waitConnected();
				return true;
			}
		} catch (DestinationNotFoundException de) {
			logger.log(2939, toString(), 1);
			return state.isConnected();
		} catch (IOException ioe) {
			logger.log(2926, toString(), ioe, 1);
			return state.isConnected();
		} finally {
			state.putOutgoingLock();
		}
	}
	
	/**
	 * The outgoing lock makes destroy wait for a running handshake. setDestroyed gets true, so a
	 * link that is not yet closed is sent a disconnect before its socket is closed.
	 */
	final void destroy() {
		state.getOutgoingLock();
		try {
			state.setDestroyed(true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			state.putOutgoingLock();
		}
	}
	
	/**
	 * With sndmsg true a DISCONN_REQ is sent to the peer first; the failure paths in send0 and
	 * recv pass false.
	 */
	final void close(boolean sndmsg) {
		state.getOutgoingLock();
		try {
			state.setClosed(sndmsg);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			state.putOutgoingLock();
		}
	}
	
	/**
	 * Retries once after trying to reconnect. A link still in STARTED that is not the backup link
	 * connects inline and blocks up to the configured timeout. In any other state, such as CLOSED
	 * after send0 hit an IOException, the handler is queued on the manager's checker, and the
	 * second send0 returns false unless another thread has reconnected in the meantime. No
	 * reconnect is tried while a connect is running or after destroy.
	 */
	final boolean send(SCPacket pkt) {
		boolean success = send0(pkt);
		if (success == true) return true;
		if (! state.isConnecting() && ! state.isDestroyed()) {
			if (state.isStarted() && ! isBackupConnection()){
				connect(manager.container.desc.getConnectTimeout());
			} else {
				manager.connect(this);
			}
		}
		return send0(pkt);
	}
	
	private boolean send0(SCPacket pkt) {
		// Returns false without writing unless CONNECTED. An IOException closes the link, so the
		// next send takes the reconnect path above.
		if (state.isConnected()) {
			try {
				// writeLock lets only one thread at a time into sendInternal, so packets from
				// concurrent senders are not interleaved.
				synchronized(writeLock) {
					return sendInternal(pkt);
				}
			} catch (IOException ioe) {
				logger.log(2996, new String[] {toString(), Integer.toHexString(pkt.header.getOpcode())} , ioe, 1);
				this.close(false);
			}
		}
		return false;
	}
	
	/**
	 * Returns null both when the link is not connected and after a read failure. EOF means the
	 * peer ended the stream and is logged apart from other errors; either failure closes the link
	 * without a disconnect message.
	 */
	final SCPacket recv() {		
		if (state.isConnected()) {
			try {
				return recvInternal();
			} catch (EOFException eof) {
				logger.log(2968, toString(), 1);
				this.close(false);
			} catch (IOException ioe) {
				logger.log(2997, toString(), ioe, 1);
				this.close(false);
			} 
		}
		return null;
	}
	
	/**
	 * Replies CONN_REQ + REPLY with the local id and error code 2, which checkOutgoingSlave on the
	 * dialing peer reads as REJECT. The socket is closed whether or not the write succeeded.
	 */
	private void rejectIncommingConnection(Socket soc) {
		SCPacket sndpkt = null;
		try {
			sndpkt = new SCSimplePacket();
			sndpkt.resetBody();
			sndpkt.addBodyString(localId.getId());
			sndpkt.header.setOpcode(CONN_REQ + REPLY);
			sndpkt.header.setErrorCode(2);
		
			OutputStream out = ConnectionManager.getOutputStream(soc);
			sndpkt.send(out);
		} catch (IOException ioe) {
			logger.log(2998, toString(), ioe, 1);
		} finally {
			try {
				soc.close();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Replies with error code 0, then adopts the socket through setConnected(false, ...). If the
	 * reply cannot be written, the link is closed and the socket dropped.
	 */
	private void acceptIncommingConnection(Socket soc) {
		try {
			SCPacket sndpkt = new SCSimplePacket();
			sndpkt.resetBody();
			sndpkt.addBodyString(localId.getId());
			sndpkt.header.setOpcode(CONN_REQ + REPLY);
			sndpkt.header.setErrorCode(0);
		
			OutputStream out = ConnectionManager.getOutputStream(soc);
			sndpkt.send(out);
		 	state.setConnected(false, soc);
		} catch (IOException ioe) {
			logger.log(2999, toString(), ioe, 1);
			state.setClosed(false);
			try {
				soc.close();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Dials the configured port through SocketProxy, addressed by the remote engine id, and writes
	 * CONN_REQ with seqno 0 carrying the local id and then the remote id. On failure the partly
	 * opened socket is closed before the exception is rethrown.
	 */
	private Socket createOutgoingConnection(int timeout) throws IOException {
		Socket soc = null;
		try {
			soc = SocketProxy.getNBIOConnection(remoteId.getHost(), manager.container.desc.getPort(), remoteId.getEngineId(), timeout, false);
			soc.setTcpNoDelay(true);
	
			OutputStream out = ConnectionManager.getOutputStream(soc);
			SCPacket sndpkt = new SCSimplePacket();
			sndpkt.header.setOpcode(CONN_REQ);
			int seqno = 0;
			sndpkt.header.setSeqno(seqno);
			sndpkt.addBodyString(localId.getId());
			sndpkt.addBodyString(remoteId.getId());
			sndpkt.send(out);
		
			sndpkt = new SCSimplePacket();
			sndpkt.header.setOpcode(CONN_REQ);
			sndpkt.header.setSeqno(seqno);
			sndpkt.addBodyString(localId.getId());
			sndpkt.addBodyString(remoteId.getId());
			sndpkt.send(out);
			return soc;
		} catch (IOException ioe) {
			if (soc != null) {
				try {
					soc.close();
				} catch (Exception e) {}
			}
			throw ioe;
		}
	}
	
	/**
	 * DISCONN_REQ carries the local id and then the remote id, and goes through the transceiver
	 * rather than straight to the socket.
	 */
	private void disconnect() {
		SCPacket sndpkt = new SCSimplePacket();
		sndpkt.header.setOpcode(DISCONN_REQ);
		sndpkt.addBodyString(localId.getId());
		sndpkt.addBodyString(remoteId.getId());
		transceiver.send(sndpkt);
	}
	
	/**
	 * The connect timeout also bounds the wait for the reply, and the finally block resets
	 * SO_TIMEOUT to 0 so later reads on the kept socket have no limit. A wrong magic or any opcode
	 * other than CONN_REQ + REPLY closes the socket and throws; a rejecting reply passes here and
	 * is judged by checkOutgoing.
	 */
	private SCPacket recvOutgoingConnectionReply(Socket soc, int timeout) throws IOException {
		SCPacket       rcvpkt  = null;
		SCPacketHeader rcvhdr;
		try {
			soc.setSoTimeout(timeout);
			InputStream in = ConnectionManager.getInputStream(soc);
			rcvpkt = SCPacket.recv(in);
			rcvhdr = rcvpkt.header;
		
			int magic = rcvhdr.getMagic();
			if (magic != MAGIC) {
				throw new IOException(ErrorMsgManager.getLocalizedString(2913, new String[]{ remoteId.toString(), String.valueOf(magic) } ));
			}
		
			int opcode = rcvhdr.getOpcode();	
			if (opcode != CONN_REQ + REPLY) {
				throw new IOException(ErrorMsgManager.getLocalizedString(2914, new String[]{ remoteId.toString(), Integer.toHexString(opcode), SCPacket.getErrorMessage(rcvhdr.getErrorCode()) } ));
			}
		} catch (IOException ioe) {
			if (soc != null) {
				try {
					soc.close();
				} catch (Exception e) {}
			}
			throw ioe;
		} finally {
			try {
				soc.setSoTimeout(0);
			} catch (IOException ioe) {}
		}
		return rcvpkt;
	}
	
	public boolean isBackupConnection() {
		return backupConnection;
	}
	
	/**
	 * The state and socket are guarded by this object's monitor. That monitor is also the
	 * condition for waitConnected and for both lock waits, so each notifyAll wakes every kind of
	 * waiter.
	 */
	protected class StateManager {

		private static final int STARTED    = 1;
		private static final int CONNECTING = 2;
		private static final int CONNECTED  = 3;
		private static final int CLOSED = 4;
		private static final int DESTROYED = 5;
		private int state = STARTED;
		
		public static final int ACCEPT = 1;
		public static final int REJECT = 2;
		public static final int CHECK_ALIVE = 3;
		
		private boolean master;
		/**
		 * Each lock is an owner thread plus a hold count, and a null owner means the lock is free.
		 */
		private Thread incoming = null;
		private int incomingCount = 0;
		
		private Thread outgoing = null;
		private int outgoingCount = 0;
		
		private Socket socket;
		private String connectionName;
		
		StateManager(boolean master) {
			this.master = master;
			state = STARTED;
			connectionName = "(" + localId + " <--> " + remoteId + ")";
		}
		
		public synchronized boolean isStarted() { 
			return state == STARTED; 
		}
		public synchronized boolean isConnecting() { 
			return state == CONNECTING;
		}
		public synchronized boolean isConnected() { 
			return state == CONNECTED; 
		}
		public synchronized boolean isClosed() { 
			return state == CLOSED; 
		}
		public synchronized boolean isDestroyed() { 
			return state == DESTROYED;
		}
		public synchronized int getState() { return state; }
		
		private synchronized boolean setConnectingIfClosed() {
			if (state == CONNECTED) return false; // already connected.
			// STARTED, CONNECTING, CLOSED, DESTROYED.
			state = CONNECTING;
			return true;
		}
		
		/**
		 * Called from both sides of the handshake. If initSocket fails, the state is left as it
		 * was and connect reports false. Reaching CONNECTED on the backup link triggers
		 * dumpBackup, and notifyAll releases a slave parked in waitConnected.
		 */
		private synchronized void setConnected(boolean outgoingSide, Socket soc) {
			
			if (state == CONNECTED) {
				try {
					socket.close();
				} catch (Exception e){}
				try {
					soc.close();
				} catch (Exception e) {}
				state = CLOSED;
				return;
			}
			
			if (outgoingSide) {
				// The arrow marks direction: "<-->>" for a link this side dialed, "<<-->" for one
				// it accepted.
				connectionName = "(" + localId + " <-->> " + remoteId + ")";
			} else {
				connectionName = "(" + localId + " <<--> " + remoteId + ")";
			}
			
			try {
				socket = soc;
				initSocket(socket);
			} catch (IOException ioe) {
				logger.log(2938, toString(), ioe, 1);
				return;
			}
			
			state = CONNECTED;
			if (backupConnection) {
				manager.container.localContainer.dumpBackup();
			}
			notifyAll();
			
			logger.log(2912, toString(), 1);
		}
		
		/**
		 * Ignores interrupts and keeps waiting, so it returns only after some setConnected has
		 * succeeded.
		 */
		protected synchronized void waitConnected() {
			while (state != CONNECTED) {
				try {
					wait();
				} catch (InterruptedException ie) {
				}
			}
		}
		
		
		/**
		 * The disconnect is sent before the monitor is taken. Later calls return early once the
		 * state is CLOSED or DESTROYED, and the socket is closed after leaving the monitor.
		 */
		private void setClosed(boolean sndmsg) {
			if (sndmsg) {
				disconnect();
			}
			Socket copy = null;
			synchronized(this) {
				if (state == CLOSED || state == DESTROYED) return;
				preClose();
				transceiver.clearQueue();
				copy = socket;
				state = CLOSED;
			}
			if (copy != null) try {copy.close();} catch (IOException ioe){}
			logger.log(2995, toString(), 1);
		}
		
		/**
		 * From CLOSED it only switches to DESTROYED, because that socket was already closed.
		 * Otherwise it clears state as setClosed does, sends the disconnect between the two
		 * monitor blocks, then marks DESTROYED and closes the socket.
		 */
		private void setDestroyed(boolean sndmsg) {
			Socket copy = null;
			synchronized(this) {
				if (state == DESTROYED) return;
				if (state == CLOSED) {
					state = DESTROYED;
					return;
				}
				preClose();
				transceiver.clearQueue();
				copy = socket;
			}
			if (sndmsg) {
				disconnect();
			}
			
			synchronized(this) {
				state = DESTROYED;
			}
			if (copy != null) try {copy.close();} catch (IOException ioe){}
			logger.log(2995, toString(), 1);
		}
		
		/**
		 * Reentrant per thread: the owner only raises the count, so a thread that takes the lock
		 * twice must release it twice. Other threads wait on the monitor until the count falls to
		 * zero. An interrupt returns false without taking the lock.
		 */
		private synchronized boolean getOutgoingLock() {
			Thread current = Thread.currentThread();
			if (current == outgoing) { // reentrency.
				outgoingCount++;
				return true;
			}
			while (outgoing != null) {
				try {
					wait();
				} catch (InterruptedException e) {
					return false;
				}
			}
			outgoing = current;
			outgoingCount++;
			return true;
		}
		
		private synchronized boolean getIncomingLock() {
			Thread current = Thread.currentThread();
			if (current == incoming) { // reentrency.
				incomingCount++;
				return true;
			}
			while (incoming != null) {
				try {
					wait();
				} catch (InterruptedException e) {
					return false;
				}
			}
			incoming = current;
			incomingCount++;
			return true;
		}
		
		/**
		 * Reads the outgoing owner to see whether this side is dialing. A master's dial will win,
		 * so the incoming socket is rejected. A slave's dial will be rejected by the master, so
		 * the master's incoming socket is accepted.
		 */
		private int checkIncoming() {
			if (master) {
				if (outgoing != null) return REJECT;
				else return CHECK_ALIVE;
			} else {
				if (outgoing != null) return ACCEPT;
				else return CHECK_ALIVE;
			}
		}
		
		private int checkOutgoing(SCPacket rcvpkt) {
			if (master) return checkOutgoingMaster();
			else return checkOutgoingSlave(rcvpkt);
		}
		
		private int checkOutgoingMaster() {
			return ACCEPT;
		}
		
		/**
		 * A master accepts any reply; a slave treats error code 2 as REJECT and any other code as
		 * ACCEPT.
		 */
		private int checkOutgoingSlave(SCPacket rcvpkt) {
			int rcode = rcvpkt.header.getErrorCode();
			if (rcode == 2) {
				return REJECT;
			} else {
				return ACCEPT;
			}
		}
		
		/**
		 * A release from a thread that does not own the lock is ignored.
		 */
		private synchronized void putIncomingLock() {
			Thread current = Thread.currentThread();
			if (current != incoming) return;
			incomingCount--;
			if (incomingCount == 0) {
				incoming = null;
				notifyAll();
			}
		}
		
		private synchronized void putOutgoingLock() {
			Thread current = Thread.currentThread();
			if (current != outgoing) return;
			outgoingCount--;
			if (outgoingCount == 0) {
				outgoing = null;
				notifyAll();
			}
		}
		public String toString() {
			return connectionName;
		}
	}
	
	public String toString() {
		return state.toString();
	}

	/**
	 * Subclass hooks: initSocket prepares an adopted socket before the state becomes CONNECTED,
	 * and preClose runs under the monitor before the transceiver queue is cleared.
	 */
	protected abstract void initSocket(Socket socket) throws IOException ;
	
	protected abstract void preClose();
	
	protected abstract boolean sendInternal(SCPacket pkt) throws IOException ;
	
	protected abstract SCPacket recvInternal() throws IOException ;
}
