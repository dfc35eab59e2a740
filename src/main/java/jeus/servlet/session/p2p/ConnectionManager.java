/*
 * Keeps one SCRemoteConnection per remote address and retries broken links in the background. An
 * incoming socket is read for a CONN_REQ header, matched to an entry or given a new one under the
 * table's lock, and passed to that connection's handler. getConnection creates entries lazily for
 * outgoing use. Handlers that failed to connect are queued on a ConnectionChecker thread, which
 * retries them with growing pauses until they connect or, for non-backup links, run out of
 * retries.
 */
package jeus.servlet.session.p2p;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import jeus.servlet.util.ErrorLogger;
import jeus.util.ErrorMsgManager;
import jeus.util.nio.NBIOStream;

final class ConnectionManager implements SCConstants {
	
	/**
	 * A non-backup handler leaves the retry queue once its count exceeds this value, which with 5
	 * is on the sixth failed pass.
	 */
	public static int   MAX_CONNECTION_RETRY    = 5;
	/**
	 * Milliseconds the checker waits with an empty queue before its thread exits: five minutes.
	 */
	private static long MAX_THREAD_ACTIVE_TIME  = 300000L;
	/**
	 * Upper bound in milliseconds for the doubling pause between retry passes.
	 */
	private static long CHECKER_SLEEP_MAX       = 16000L;
	
	final SCRemoteContainer  container;
	private SCAddress localId;
	
	private Hashtable wrappers;
	
	private ConnectionChecker connChecker;
	private ErrorLogger logger;
	
	ConnectionManager(SCRemoteContainer container, SCAddress localId) {
		this.container = container;
		this.localId = localId;
		logger  = container.logger;
		
		wrappers    = new Hashtable();
		connChecker = new ConnectionChecker();
	}
	
	void connect(ConnectionHandler handler) {
		connChecker.add(handler);
	}
	
	/**
	 * Reads the handshake first, so a bad request throws before any entry exists. The second
	 * lookup inside synchronized(wrappers) keeps two racing sockets from one peer from creating
	 * two wrappers.
	 */
	void addConnection(Socket socket) throws IOException {
		SCAddress remoteId = recvConnectionRequest(socket);
		SCRemoteConnection wrapper = (SCRemoteConnection)wrappers.get(remoteId);
		if (wrapper == null) {
			synchronized(wrappers) {
				wrapper = (SCRemoteConnection)wrappers.get(remoteId);
				if (wrapper == null) {
					wrapper = new SCRemoteConnection(container, remoteId);
					wrappers.put(remoteId, wrapper);
				}
			}
		}
	
		wrapper.connection.handleIncommingSocket(socket);
	}
	
	/**
	 * Uses the same lazy creation as addConnection; asking for the local id throws
	 * IllegalStateException.
	 */
	SCRemoteConnection getConnection(SCAddress destid) {
		if (destid.equals(localId)) {
			throw new IllegalStateException(ErrorMsgManager.getLocalizedString(2946, localId.toString() ));
		}
		SCRemoteConnection wrapper = (SCRemoteConnection)wrappers.get(destid);
		if (wrapper == null) {
			synchronized(wrappers) {
				wrapper = (SCRemoteConnection)wrappers.get(destid);
				if (wrapper == null) {
					wrapper = new SCRemoteConnection(container, destid);
					if (logger.isLoggable(3)) {logger.log(2947, new String[] {localId.toString(), destid.toString()}, 3);}
					wrappers.put(destid, wrapper);
				}
			}
		}
		return wrapper;
	}
	
	/**
	 * Stops the checker before destroying each wrapper, and skips a key whose lookup returns null.
	 */
	void destroy() {
		SCRemoteConnection wrapper;
		SCAddress id;
		
		connChecker.destroy();
		
		Enumeration enumeration = wrappers.keys();
		while (enumeration.hasMoreElements()) {
			id = (SCAddress) enumeration.nextElement();
			wrapper = (SCRemoteConnection)wrappers.get(id);
			if (wrapper == null) continue;
			wrapper.destroy();
		}
	}
	
	/**
	 * For an unknown address, getConnection creates a wrapper as a side effect.
	 */
	public boolean checkConnection(SCAddress addr) {
		SCRemoteConnection wrapper = getConnection(addr);
		return wrapper.transceiver.ping2();
		
	}
	
	/**
	 * Maps each address string to a ping result; getConnectionCount counts entries, whether
	 * connected or not.
	 */
	public Hashtable getConnectionStatus() {
		Hashtable result = new Hashtable();
		SCRemoteConnection wrapper;
		SCAddress id;
		
		Enumeration enumeration = wrappers.keys();
		while (enumeration.hasMoreElements()) {
			id = (SCAddress) enumeration.nextElement();
			wrapper = (SCRemoteConnection)wrappers.get(id);
			result.put(id.toString(), new Boolean(wrapper.transceiver.ping()));
		}
		return result;
	}
	
	public int getConnectionCount() {
		return wrappers.size();
	}
	
	/**
	 * Requires MAGIC and CONN_REQ, and otherwise closes the socket and throws. The body holds the
	 * sender id and then the target id, and only the sender id is kept.
	 */
	private SCAddress recvConnectionRequest(Socket socket) throws IOException {
		SCPacketHeader rcvhdr;
		socket.setTcpNoDelay(true);
		InputStream in = getInputStream(socket);
		SCPacket rcvpkt = SCPacket.recv(in);
		rcvhdr = rcvpkt.header;
		
		int magic = rcvhdr.getMagic();
		if (magic != MAGIC) {
			try {
				socket.close();
			} catch (IOException ioe) {}
			throw new IOException(ErrorMsgManager.getLocalizedString(2910, new String[]{ localId.toString(), String.valueOf(magic) } ));
		}
		
		int opcode = rcvhdr.getOpcode();
		
		if (opcode != CONN_REQ) {
			try {
				socket.close();
			} catch (IOException ioe) {}
			throw new IOException(ErrorMsgManager.getLocalizedString(2911, new String[]{ localId.toString(), Integer.toHexString(opcode) } ));
		}
		
		String srcid = rcvpkt.getBodyString();
		rcvpkt.getBodyString();
		return new SCAddress(srcid, (String) null);
	}
	
	/**
	 * Sockets that implement NBIOStream supply their own nonblocking streams, which are used
	 * instead of the plain socket streams.
	 */
	public static InputStream getInputStream(Socket socket) throws IOException {
		if (socket instanceof NBIOStream) {
			return ((NBIOStream) socket).getNBIOInputStream();
		} else {
			return socket.getInputStream();
		}
	}
	
	public static OutputStream getOutputStream(Socket socket) throws IOException {
		if (socket instanceof NBIOStream) {
			return ((NBIOStream) socket).getNBIOOutputStream();
		} else {
			return socket.getOutputStream();
		}
	}
	
	/**
	 * The map serves as a set of handlers, with its Boolean values unused, and as the monitor for
	 * the thread's waits. The thread is started lazily by add and clears its own field on exit, so
	 * a later add starts a new one.
	 */
	private class ConnectionChecker implements Runnable {
		
		private HashMap list;
		private Thread  thread;
		private boolean running;
		private boolean idle;
		
		
		public ConnectionChecker() {
			list = new HashMap();
			thread = null;
		}
		
		private void startThread() {
			synchronized(list) {
				if (thread != null) return;
				thread = new Thread(this);
				thread.setName("p2p-connection-checker");
				running = true;
				thread.start();
			}
		}
		
		/**
		 * A handler that is already queued keeps its retry count; only a newly added one is reset
		 * to 0. notify is sent only while the thread is idle in a wait.
		 */
		public void add(ConnectionHandler con) {
			synchronized(list) {
				startThread();
				Object old = list.put(con,new Boolean(true));
				if (old == null) con.setConnectionRetryCount(0);
				if (idle) {
					list.notify();
				}
			}
		}
		
		public void destroy() {
			synchronized(list) {
				running = false;
				list.notify();
			}
		}
		
		/**
		 * The pause doubles after each wait while below the cap, running 1000, 2000, 4000, 8000
		 * and 16000 ms and then staying there; an empty queue resets it to 1000. Connects run on a
		 * clone outside the lock, so add is not held up by them, since each may block up to the
		 * connect timeout.
		 */
		public void run() {
			long sleepTime = 1000L;
			
			while (running) {
				HashMap list2 = null;
				
				synchronized(list) {
					
					if (list.size() == 0) {
						sleepTime = 1000L;
						idle = true;
						try {
							list.wait(MAX_THREAD_ACTIVE_TIME);
						} catch (InterruptedException ie) {
						}
						// Still empty after the long wait, so the thread exits and the next add
						// starts a new one.
						if (list.size() == 0) {
							thread = null;
							return;
						}
						idle = false;
					} else {
						idle = true;
						try {
							list.wait(sleepTime);
						} catch (InterruptedException ie) {
						}
						idle = false;
					}

					if (sleepTime < CHECKER_SLEEP_MAX) sleepTime *= 2L;
					
					list2 = (HashMap)list.clone();
					if (! running) {
						thread = null;
						return;
					}
				}

				ArrayList  success = new ArrayList();
				ArrayList  failed  = new ArrayList();
				
				Iterator iter = list2.keySet().iterator();
				Object obj = null;
				ConnectionHandler wrapper = null;
				while(iter.hasNext()) {
					wrapper = (ConnectionHandler)iter.next();
					// A handler that fails five passes stays queued. On the sixth pass its count
					// is 6 > 5, so a non-backup handler is removed and reset, while a backup link
					// stays queued until it connects.
					wrapper.increaseConnectionRetryCount();
					if (wrapper.connect(container.desc.getConnectTimeout())) {
						success.add(wrapper);
					} else if (wrapper.getConnectionRetryCount() > MAX_CONNECTION_RETRY
								&& ! wrapper.isBackupConnection()) {
						failed.add(wrapper);
						wrapper.setConnectionRetryCount(0);
					}
				} 
				
				iter = success.iterator();
				while(iter.hasNext()) {
					obj = iter.next();
					synchronized(list) {
						list.remove(obj);  
					}
				}
				
				iter = failed.iterator();
				while(iter.hasNext()) {
					obj = iter.next();
					synchronized(list) {
						list.remove(obj);  
					}
				}
			}
		}
	}
}
