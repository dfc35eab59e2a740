/*
 * Manages sessions whose id can carry a routing id naming the owning node, and serves each lookup
 * from the local table, from local storage through BackupManager, from this node's BackupStore, or
 * from a peer through the remote container. init picks the NIO or the threaded remote container,
 * builds the backup manager and store, and runs their recovery before starting the remote service.
 * A session fetched from a peer by accessed is put into the inherited sessions table. That same
 * table is handed to BackupManager for checks and dumps.
 */
package jeus.servlet.session.p2p;

import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;

import jeus.servlet.common.SessionInfo;
import jeus.servlet.common.SessionInfo3;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.FileDBDescriptor;
import jeus.servlet.deployment.descriptor.P2PSessionServerDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.session.HttpSessionBase;
import jeus.servlet.session.SessionContainer;
import jeus.servlet.util.JSVByteArrayOutputStream;
import jeus.servlet.util.SecureIdGenerator;
import jeus.util.net.SocketDispatcher;

public class SCSessionContainer extends SessionContainer {

	private P2PSessionServerDescriptor desc;

	private SCRemoteContainer remoteContainer;
	private BackupManager backupManager;
	private BackupStore backupStore;
	
	public final SCAddress localId;

	/**
	 * The local address text is engine:node:port, paired with the descriptor's backup name.
	 */
	public SCSessionContainer(ContextGroup cg, int intval, P2PSessionServerDescriptor desc) {
		super(cg, intval);
		this.desc = desc;

		String nodeName = WebContainerManager.NODE_NAME;
		String engineName = cg.getContainerManager().SHORT_ENGINE_NAME;
		int port = desc.getPort();
		localId = new SCAddress(
				engineName + ":" + nodeName + ":" + port,
				desc.getBackupName());
		logger.log(2956, localId.getSessionRoutingId(), 3);
	}

	/**
	 * Both stores are recovered before startService, so recovered sessions are already in place
	 * when the remote container starts serving.
	 */
	public void init() throws StartingException {
		super.init();
		SocketDispatcher.start(desc);
		

		if (desc.isUseNio()) {
			remoteContainer = new SelectableRemoteContainer(this, desc);
		} else {
			remoteContainer = new ThreadedRemoteContainer(this, desc);
		}
		
		backupManager = new BackupManager(desc, this);
		backupStore = new BackupStore(desc, this);
		
		backupManager.recover();
		backupStore.recover();
		
		remoteContainer.startService();
	}

	public String getSessionRoutingId() {
		return localId.getSessionRoutingId();
	}

	public P2PSessionServerDescriptor getDescriptor() {
		return desc;
	}

	SCRemoteContainer getRemoteContainer() {
		return remoteContainer;
	}

	private SCAddress checkSessionRoutingId(String sessionId) {
		SCAddress addr = SCAddress.getSCAddressFromSessionId(sessionId);

		if (addr == null) {
			return localId; // set sessionRoutingId to get local backup address
		}
		return addr;
	}

	/**
	 * A session owned here is looked up locally first; on a miss, the next place tried is this
	 * node's backup address. A local session that passes accessed() is returned at once. Otherwise
	 * the node it migrated to is asked, or the session is dropped. A session fetched from a peer
	 * is kept only if accessed() then succeeds.
	 */
	public HttpSession accessed(Context ctx, String idorg) {
		if(logger.isLoggable(3)){
			logger.log(2960,
					idorg, 3);
					
		}
		String id = getJsessionid(idorg);
		SCAddress addr = checkSessionRoutingId(idorg); // initial dest

		SCHttpSession httpSess = null;
		if (localId.equals(addr)) {
			// local dest
			httpSess = getLocalSession(id, false);
			// If the local lookup missed, the next candidate is the backup copy of this node's
			// sessions.
			addr = addr.getBackupAddress();
		}
		
		// session is found 
		if (httpSess != null) {
			if (httpSess.accessed()) {
				httpSess.setContext(ctx);
				if (logger.isLoggable(3)) {
					logger.log(2962,
							idorg, 3);
				}
				return httpSess.activateSession(ctx);
			}

			if (logger.isLoggable(3)) {
				logger.log(2963,
						idorg, 3);
			}

			// The local entry is stale, so the node it migrated to is tried; with no such node,
			// the entry is removed and the lookup fails.
			if ((addr = httpSess.getMigratedDest()) == null) {
				sessions.remove(id);
				return null;
			}

			if (logger.isLoggable(3)) {
				logger.log(2964,
						new String[] { idorg, addr.toString() }, 3);
			}
		}

		// session not found in local
		if (addr == null) {
			return null;
		}
		if(logger.isLoggable(3)){
			logger.log(2961, 
					new String[]{idorg, addr.toString() }, 3);
		}
		httpSess = remoteContainer.getRemoteSession(ctx, addr, id); // send and receive the serialized object
		if (httpSess == null) {
			if(logger.isLoggable(3)){
				logger.log(2965,
						new String[]{idorg, addr.toString() }, 3);
			}
			return null;
		}
		httpSess = httpSess.activateSession(ctx);
		if (httpSess.accessed()) { // HttpSession is now valid;
			if(logger.isLoggable(3)){
				logger.log(2966,
						new String[]{idorg,addr.toString() }, 3);
			}
			httpSess.setContext(ctx);
			// The fetched session is stored under the bare id, so the next request finds it
			// locally.
			sessions.put(id, httpSess);
			return httpSess;
		}
		sessions.remove(id);
		if(logger.isLoggable(3)){
			logger.log(2967,
					new String[]{idorg, addr.toString() }, 3);
		}
		return null;
	}

	/**
	 * Checks the live table first, then BackupManager's local storage, and caches any hit in the
	 * table. The lock on sessions makes the check and the insert one step, so two threads can't
	 * both load it.
	 */
	public SCHttpSession getLocalSession (String id, boolean migrate) {
		SCHttpSession httpSess = null;
		
		synchronized (sessions) {
			if ((httpSess = (SCHttpSession) sessions.get(id)) == null) {
				httpSess = backupManager.getLocalStorageSession(id, migrate);
				if (httpSess != null) {
					sessions.put(id, httpSess);
				}
			}
		}
		return httpSess;
	}
	
	public SCHttpSession getBackupSession (String id, boolean migrate) {
		return backupStore.getSession(id, migrate);
	}
	
	/**
	 * An incoming id is reused only if that session is already in the table; any other id is
	 * discarded and a freshly generated one is used.
	 */
	public HttpSession createSession(Context ctx, String id, String clientInfo) {
		HttpSessionBase session = null;
		
		if (id != null) {
			session = (HttpSessionBase)sessions.get(id);
			if (session == null) {
				id = null;
			}
		}
		
		if (id == null) {
			String sessionId = SecureIdGenerator.generateId(clientInfo);
			
			session = null;
			if (desc.isSessionSync()) {
				session = new SCHttpSessionSync(sessionId, ctx, this);
			} else {
				session = new SCHttpSessionNonsync(sessionId, ctx, this);				
			}			
			
			sessions.put(sessionId,session);
		}
		return session;		
	}

	/**
	 * Unlike accessed, this does not check accessed() and does not put a remotely found session
	 * into the table.
	 */
	public HttpSession findSession(Context ctx, String idorg) {
		String id = getJsessionid(idorg);
		SCAddress addr = checkSessionRoutingId(idorg); // initial dest
		
		SCHttpSession httpSess = null;
		if (localId.equals(addr)) {
			// local dest
			httpSess = getLocalSession(id, false);
			if (httpSess != null) 
				return httpSess.activateSession(ctx);
			addr = addr.getBackupAddress();
		}
		
		httpSess = remoteContainer.findSession(ctx, addr, id);
		if(httpSess!=null)
			httpSess = httpSess.activateSession(ctx);
		return httpSess;
	}

	/**
	 * Clears the session from the table and from BackupManager only; peers are not contacted.
	 */
	public void removeSession(Context context, String idorg) {
		String id = getJsessionid(idorg);
		sessions.remove(id);
		backupManager.removeSession(id);
		if (logger.isLoggable(3)) {
			logger.log(2990,
					id, 3);
		}
	}

	/**
	 * The migrate flag passed to the stores is true. A missing session is answered by reusing the
	 * incoming packet with opcode 131328, error code 0 and an empty body.
	 */
	public SCPacket migrate(String jsessionid, SCAddress dest, SCPacket pkt, JSVByteArrayOutputStream jbaos, boolean fromBackup) {
		SCHttpSession s = null;
		
		if (fromBackup) {
			s = getBackupSession(jsessionid, true);
		} else {
			s = getLocalSession(jsessionid, true);
		}
		
		if (s == null) {
			// not valid
			pkt.header.setOpcode(131328);
        	pkt.header.setErrorCode(0);  
        	pkt.header.setBodyLength(0);
			return pkt;
		}
		return s.migrate(dest, pkt, jbaos);
	}
	
	public void sendSession(SCHttpSession session, HashMap dests) {
		remoteContainer.sendSession(session, dests);
	}

	public boolean isSessionRouting() {
		return true;
	}

	public void checkSessionContainer() {
	}

	public SessionInfo getSessionInfo() {
		SessionInfo3 info = new SessionInfo3();
		info.setVersion(3);
		info.setLocalSessionSize(sessions.size());
		
		// backupManager is still null before init has run; backupStore is not checked separately.
		if (backupManager != null) {
			info.setFileDBSessionCount(backupManager.getPassivatedSessionsCount());
			info.setFileDBSize(backupManager.getPassivatedSessionsFileSize());
			
			info.setBackupFileDBSessionCount(backupStore.getPassivatedSessionsCount());
			info.setBackupFileDBSize(backupStore.getPassivatedSessionsFileSize());
		}
		
		info.setConnectionStatus(remoteContainer.getConnectionStatus());
		
		return info;
	}

	/**
	 * The passivation timeout stays -1 when no file DB descriptor is configured.
	 */
	public void checkSessions() {
		logger.log(2731, 3);

		int passivationTO = -1;
		FileDBDescriptor fileDBDesc = desc.getFileDBDescriptor();
		if (fileDBDesc != null) {
			passivationTO = (int)fileDBDesc.getPassivationTo();
		}

		backupManager.checkSession(sessions, passivationTO);	
		backupStore.checkSession(passivationTO);
	} 

	public void backupSession(SCHttpSession session) {
		if(backupManager != null){
			backupManager.backupToRemote(session);
		}
	}
	
	public void dumpBackup() {
		if(backupManager != null){
			backupManager.dumpBackup(sessions);
		}
	}

	/**
	 * With a backup device on, BackupManager's teardown takes the place of the inherited destroy;
	 * either way the remote container and socket dispatcher are shut down afterward.
	 */
	public void destroy() {
		if(backupManager != null && backupManager.isBackupDeviceOn()){
			backupManager.destroy();
		} else{
			super.destroy();	
		}
		
		remoteContainer.destroy();
		SocketDispatcher.destroySocketDispatcher();
	}	
	
	
	public void addBackupSession(int count, byte[] robj, SCAddress remoteId) {
		backupStore.backup(count, robj, remoteId);
	}
	
	/**
	 * Returns the live table itself, not a copy.
	 */
	final Hashtable getSessionTable() {
		return sessions;
	}
  
	public Hashtable getConnectionStatus() {
		return remoteContainer.getConnectionStatus();
	}
}
