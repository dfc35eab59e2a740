/*
 * Connects the local session container to its peer nodes by sending request packets over
 * connections taken from the connection manager and reading the reply packets. A request aimed at
 * this node's own address is answered from the local or backup store with no network traffic. When
 * a peer gives no reply or throws an IOException during a lookup, the lookup is repeated against
 * that address's backup address, and a null address ends the search with null. The socket listener
 * is created in the constructor and started separately by startService. destroy stops it before
 * running the subclass teardown in destroySub.
 */
package jeus.servlet.session.p2p;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import jeus.servlet.deployment.descriptor.P2PSessionServerDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.util.ErrorLogger;
import jeus.servlet.util.JSVByteArrayOutputStream;

public abstract class SCRemoteContainer implements SCConstants {
	protected final SCSessionContainer localContainer;
	final P2PSessionServerDescriptor desc;
	public final SCAddress localId;
	
	// service
	private SCSocketListener socketListener;
	// connection
	private ConnectionManager connectionManager;   
	
	protected final ErrorLogger logger;
	
	/**
	 * The given container must already have its localId and error logger set, because both are
	 * copied here.
	 */
	protected SCRemoteContainer(SCSessionContainer lc, P2PSessionServerDescriptor desc) {
		localContainer = lc;
		this.desc = desc;
		this.logger = lc.getErrorLogger();
		localId = localContainer.localId;
		connectionManager = new ConnectionManager(this, localId);
		
		socketListener = new SCSocketListener(this);
	}

	final void startService() {
		socketListener.startService();
	}

	final SCSessionContainer getLocalContainer(){
		return localContainer;
	}
	
	final ErrorLogger getErrorLogger() {
		return logger;
	}

	final ConnectionManager getConnectionManager() {
		return connectionManager;
	}
	
	/**
	 * Asks dest to hand the session over with MIGRATE_SESSION, and builds a local session from the
	 * reply body. A reply flagged SESSION_MIGRATED names another node, and the request follows it
	 * while keeping dest's backup address as the fallback. For example, A answers "moved to B", so
	 * B is asked, and if B fails, A's backup is asked.
	 */
	public SCHttpSession getRemoteSession(Context ctx, SCAddress dest, String jsessionId) {
		if (dest == null) {
			return null;
		}
		// The address is this node, so the session is read straight from the primary or backup
		// store, depending on which side of the address is meant.
		if (localId.equals(dest)) {
			SCHttpSession session = null;
			if (dest.isBackupAddress()) {
	    		session = localContainer.getBackupSession(jsessionId, false);
	    	} else {
	    		session = localContainer.getLocalSession(jsessionId, false);
	    	}
			return session;
		}

		SCPacket sndpkt = new SCSimplePacket();
		sndpkt.header.setOpcode(MIGRATE_SESSION);
		if (dest.isBackupAddress()) {
			// FROM_BACKUP makes the peer search its backup store instead of its own sessions.
			sndpkt.header.setFlag(FROM_BACKUP);
		}
		// The body holds only the id bytes in the platform default charset.
		sndpkt.addBody(jsessionId.getBytes());

		try {
			SCPacket rcvpkt = transceive(dest, sndpkt);

			if (rcvpkt == null) {
				logger.log(2940,
						new String[] {localId.toString(), dest.toString(), jsessionId }, 1);
				// No reply counts as a failed node, so the same id is requested from dest's backup
				// address.
				return getRemoteSession(ctx, dest.getBackupAddress(), jsessionId);
			}
			int flag = rcvpkt.header.getFlag();
			// the remote side answered with a redirect to another destination
			if ((flag & SESSION_MIGRATED) != 0) {
				String newDestination = rcvpkt.getBodyString();
				if (logger.isLoggable(3)) {
					logger.log(2941,
							new String[] {localId.toString(), jsessionId, dest.toString(), newDestination }, 3);
				}
				return getRemoteSession(ctx, new SCAddress(newDestination, dest.getBackupAddress()), jsessionId);
			}
			
			SCHttpSession session = null;
			// The descriptor's sync setting decides which session type decodes the reply packet.
			if( desc.isSessionSync()){
				 session = new SCHttpSessionSync(jsessionId, ctx, rcvpkt, localContainer);				
			}else{
				session = new SCHttpSessionNonsync(jsessionId, ctx, rcvpkt, localContainer);
			}
			return session;
		} catch (IOException ioe) {
			logger.log(2940,
					new String[] {localId.toString(), dest.toString(), jsessionId }, ioe, 1);
			return getRemoteSession(ctx, dest.getBackupAddress(), jsessionId);
		}
	}
		
	/**
	 * Each map entry pairs a destination with a packet that is already built. The packets go
	 * one-way without waiting for a reply, and a failure at one destination is logged without
	 * stopping the rest.
	 */
	public void sendSession(SCHttpSession session, HashMap dests){
		Iterator it = dests.keySet().iterator();
		while(it.hasNext()) {
			SCAddress dest = (SCAddress)it.next();
			SCPacket pkt = (SCPacket)dests.get(dest);
			try {
				send(dest, pkt);
			} catch (IOException ioe) {
				logger.log(2942,
						new String[]{localId.toString(), dest.toString() }, ioe, 1);
			}	
		}
	}
	
	/**
	 * Works like getRemoteSession but sends FIND_SESSION and does not follow a SESSION_MIGRATED
	 * redirect.
	 */
	public SCHttpSession findSession(Context ctx, SCAddress addr, String jsessionId){
		if (addr == null) {
			return null;
		}

		if (localId.equals(addr)) {
			SCHttpSession session = null;
			if (addr.isBackupAddress()) {
				session = localContainer.getBackupSession(jsessionId, false);
			} else {
				session = localContainer.getLocalSession(jsessionId, false);
			}
			return session;
		}

		SCPacket sndpkt = new SCSimplePacket();
		sndpkt.header.setOpcode(FIND_SESSION);
		if (addr.isBackupAddress()) {
			sndpkt.header.setFlag(FROM_BACKUP);
		}
		sndpkt.addBody(jsessionId.getBytes());

		try {
			SCPacket rcvpkt = transceive(addr, sndpkt);
			if (rcvpkt == null) {
				logger.log(2940,
						new String[] { localId.toString(), addr.toString(), jsessionId }, 1);
				return findSession(ctx, addr.getBackupAddress(), jsessionId);
			}
			
			SCHttpSession session = null;
			if( desc.isSessionSync()){
				 session = new SCHttpSessionSync(jsessionId, ctx, rcvpkt, localContainer);				
			}else{
				session = new SCHttpSessionNonsync(jsessionId, ctx, rcvpkt, localContainer);
			}
						
			return session;
		} catch (IOException ioe) {
			logger.log(2940,
					new String[] { localId.toString(), addr.toString(), jsessionId }, ioe, 1);
			return findSession(ctx, addr.getBackupAddress(), jsessionId);
		}
	}	
	
	/**
	 * Always goes over the network, even for this node's own address. It returns true whenever any
	 * reply packet arrives, without reading its contents, and false for a null address, no reply,
	 * or an IOException.
	 */
	public boolean removeSession(SCAddress addr, String jsessionId){
		if (addr == null) {
			return false;
		}
		
		SCPacket sndpkt = new SCSimplePacket();
		sndpkt.header.setOpcode(REMOVE_SESSION);
		sndpkt.addBody(jsessionId.getBytes());

		try {
			if (logger.isLoggable(3)) {
				logger.log(2991,new String[] {addr.toString(), jsessionId }, 3);
			}
			SCPacket rcvpkt = transceive(addr, sndpkt);
			if (logger.isLoggable(3)) {
				logger.log(2988,new String[] {addr.toString(), jsessionId }, 3);
			}
			if(rcvpkt != null){
				return true;
			}else{
				return false;
			}
		} catch (IOException ioe) {
			logger.log(2943,
					new String[] { localId.toString(), addr.toString(), jsessionId }, ioe, 1);
		}
		return false;
	}
	
	
	/**
	 * Ships sessionCount serialized sessions from backupJbaos to the backup server in one packet;
	 * any reply counts as success.
	 */
	public boolean backupSession(SCAddress backupServer, int sessionCount, JSVByteArrayOutputStream backupJbaos) {
		try {
			SCBackupPacket sndpkt = new SCBackupPacket(sessionCount, backupJbaos);
			SCPacket rcvpkt = null;
			rcvpkt = transceive(backupServer, sndpkt);
			
			if(rcvpkt != null){
				return true;
			}else{
				logger.log(2944,
						new String[]{localId.toString(), backupServer.toString() }, 1);
				return false;
			}	
		} catch (IOException ioe) {
			logger.log(2944,
					new String[]{localId.toString(), backupServer.toString() }, ioe, 1);
		}
		return false;
	}
	
	
	/**
	 * Asks backupClient for the sessions it holds for this node, identified by localId.getId() in
	 * the body; the caller gets the raw reply, or null.
	 */
	public SCPacket recoverSession(SCAddress backupClient) {
		SCPacket sndpkt = new SCSimplePacket();
		sndpkt.header.setOpcode(RECOVER_SESSION);
		sndpkt.addBodyString(localId.getId());
		
		try {
			return transceive(backupClient, sndpkt);
		} catch (IOException ioe) {
			// no exception handling, return null
		}
		return null;
	}

	public boolean isAlive(SCAddress addr) {
		return connectionManager.checkConnection(addr);
	}
		
	public void addConnection(Socket socket) throws IOException {
		connectionManager.addConnection(socket);
	}
	
	/**
	 * Unlike transceive, this does not wait for or return a reply.
	 */
	protected void send(SCAddress destid, SCPacket pkt) throws IOException {
			connectionManager.getConnection(destid).transceiver.send(pkt);
	}

	protected SCPacket transceive(SCAddress destid, SCPacket sndpkt) throws IOException {
		return connectionManager.getConnection(destid).transceiver.transceive(sndpkt);
	}
	
	protected abstract void destroySub();
		
	/**
	 * The listener is stopped before the subclass teardown runs; connections are not closed here,
	 * as destroyConnections is a separate call.
	 */
	public void destroy(){
		socketListener.destroy();
		
		destroySub();
		
	}

	protected void destroyConnections() {
		connectionManager.destroy();
	}
	
	public Hashtable getConnectionStatus() {
		return connectionManager.getConnectionStatus();
	}	
	
	public int getConnectionCount(){
		return connectionManager.getConnectionCount();
	}
}
