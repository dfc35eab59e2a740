/*
 * Keeps the member servers of one cluster scope and carries session requests between them.
 * Membership lives in the servers map, fed by start for this server and by the cluster's group
 * membership listener for the others; every change rebuilds the backup table held by the selector,
 * which the getBackup methods then answer from. Outgoing requests go through request, which reuses
 * or opens one cached transport connection per member name and drops it when a send fails on a
 * dead connection. Incoming requests reach requestReceived, which answers pings itself and hands
 * migrate, remove and backup requests to the registered manager the packet names. The last manager
 * to unregister tears everything down and takes the engine out of the factory.
 */
package jeus.sessionmanager.distributed.replication;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jeus.gms.JeusGMS;
import jeus.gms.listener.FailureNotification;
import jeus.gms.listener.JoinNotification;
import jeus.gms.listener.MembershipListener;
import jeus.gms.listener.PlannedShutdownNotification;
import jeus.server.JeusEnvironment;
import jeus.server.service.internal.JEUSGroupManagementService;
import jeus.sessionmanager.Constants;
import jeus.sessionmanager.distributed.DistributedManagerConfig;
import jeus.sessionmanager.distributed.DistributedWebSessionManager;
import jeus.sessionmanager.distributed.DynamicBackupSelector;
import jeus.sessionmanager.distributed.network.SCConstants;
import jeus.sessionmanager.distributed.network.ServerLocationInfoTable.ServerLocationInfo;
import jeus.sessionmanager.distributed.network.SessionPacket;
import jeus.sessionmanager.distributed.network.TransportSessionTransceiver;
import jeus.transport.TransportAcceptListener;
import jeus.transport.jeus.JEUSClientTransport;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Session3;

/**
 * The servers of one cluster that keep one another's distributed web sessions. Members come and
 * go with the cluster's group membership; each server's backup is chosen by a DynamicBackupSelector
 * (flexible strategy: a server on another host when there is one). Requests to another server go
 * over a transport connection made on first use; the requests of other servers are handed to the
 * registered manager the packet names.
 */
public class DynamicRemoteWebEngine implements TransportAcceptListener, SCConstants {
	private static final JeusLogger logger = Constants.DISTRIBUTED_SESSION_LOGGER;

	private final String scope;
	private final DistributedManagerConfig config;
	private final String myName;
	private final TransportSessionTransceiver transceiver;
	private final DynamicBackupSelector selector = new DynamicBackupSelector();

	/** member name to its address */
	private final Map servers = new ConcurrentHashMap();
	/**
	 * Member name to its cached client transport; filled lazily by getConnection and emptied by
	 * removeServer, by failed sends and on stop.
	 */
	private final Map connections = new ConcurrentHashMap();
	/**
	 * Manager name to registered manager; requestReceived looks it up by the packet's session
	 * manager name.
	 */
	private final Map managers = new ConcurrentHashMap();

	private JeusGMS gms;
	private MembershipListener membershipListener;
	/**
	 * started makes a second start call a no-op; stopped is never reset, so once set the factory
	 * builds a fresh engine for the scope instead of reusing this one.
	 */
	private volatile boolean started;
	private volatile boolean stopped;

	DynamicRemoteWebEngine(String scope, DistributedManagerConfig config) {
		this.scope = scope;
		this.config = config;
		this.myName = config.getServerName();
		this.transceiver = new TransportSessionTransceiver(config.getReservedThreadNum(), config.getConnectTimeout(),
				config.getReadTimeout());
		selector.setClusterName(scope);
	}

	/**
	 * Starts accepting the other servers' requests and follows the cluster's membership.
	 */
	public synchronized void start(Object[] params) throws Throwable {
		if (started)
			return;
		// This engine is passed as the TransportAcceptListener, whose onewayReceived and
		// requestReceived handle what other servers send.
		transceiver.start(new Object[] { this });
		started = true;
		// This server joins its own membership under its name and listen address, so the backup
		// table includes it before any other member is known.
		addServer(myName, new InetSocketAddress(JeusEnvironment.currentServerContext().getLocalAddress(),
				JeusEnvironment.getListenPort()));

		// the cluster's membership, when this server takes part in the domain's group
		if (JEUSGroupManagementService.getJeusDomainGMS() != null)
			gms = JEUSGroupManagementService.getJeusClusterGMS(scope);
		// gms stays null when the domain has no group service; membership then changes only
		// through direct addServer and removeServer calls.
		if (gms != null) {
			membershipListener = new MembershipListener() {
				public String getComponentName() {
					return "DistributedSession-" + scope;
				}

				public boolean ignoreLoopback() {
					return true;
				}

				public void processJoin(JoinNotification notification) {
					// A join without source node info is skipped, having no address; the address
					// used is the member's host and base port.
					if (notification.getSourceNodeInfo() != null)
						addServer(notification.getMemberToken(), new InetSocketAddress(
								notification.getSourceNodeInfo().getHost(), notification.getSourceNodeInfo().getBasePort()));
				}

				public void processPlannedShutdown(PlannedShutdownNotification notification) {
					removeServer(notification.getMemberToken());
				}

				public void processFailure(FailureNotification notification) {
					// A failure is handled exactly like a planned shutdown: the member and its
					// connection are dropped.
					removeServer(notification.getMemberToken());
				}
			};
			gms.registerListener(membershipListener);
		}
	}

	public boolean isStopped() {
		return stopped;
	}

	public void registerSessionManager(DistributedWebSessionManager manager) {
		managers.put(manager.getName(), manager);
	}

	/**
	 * The last manager to leave stops the engine.
	 */
	public synchronized void unRegisterSessionManager(DistributedWebSessionManager manager) {
		managers.remove(manager.getName());
		// Returns while other managers remain, and when already stopped, so the teardown below
		// runs at most once.
		if (!managers.isEmpty() || stopped)
			return;
		// Setting stopped first makes concurrent request calls return null instead of opening new
		// connections during teardown.
		stopped = true;
		if (gms != null && membershipListener != null)
			gms.deregisterListener(membershipListener);
		Iterator i = connections.values().iterator();
		while (i.hasNext())
			((JEUSClientTransport) i.next()).stop();
		connections.clear();
		try {
			// Any error from stopping the transceiver is swallowed so the engine still leaves the
			// factory.
			transceiver.stop(null);
		} catch (Throwable ignored) {
		}
		// The factory drops the scope's entry only if it still points at this engine.
		DynamicRemoteWebEngineFactory.removeRemoteEngine(scope, this);
	}

	// ---------------------------------------------------------------- membership

	public void addServer(String serverName, InetSocketAddress address) {
		servers.put(serverName, address);
		// Each membership change recomputes the whole table from the current servers map.
		rebuildBackupTable();
	}

	public void removeServer(String serverName) {
		servers.remove(serverName);
		// The departed member's connection is stopped; with its address gone too, later requests
		// to it return null.
		JEUSClientTransport connection = (JEUSClientTransport) connections.remove(serverName);
		if (connection != null)
			connection.stop();
		rebuildBackupTable();
	}

	private void rebuildBackupTable() {
		List infos = new ArrayList();
		Iterator i = servers.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry) i.next();
			InetSocketAddress address = (InetSocketAddress) e.getValue();
			// getHostString gives the host as given, without a reverse lookup, so host comparison
			// works on those strings.
			infos.add(new ServerLocationInfo((String) e.getKey(), address.getHostString()));
		}
		// The returned table text is only logged; the selector keeps the table it answers from.
		String table = selector.makeBackupTable(DynamicBackupSelector.STRATEGY_FLEXIBLE, infos);
		if (table != null && logger.isLoggable(JeusMessage_Session3._31000_LEVEL))
			logger.log(JeusMessage_Session3._31000_LEVEL, JeusMessage_Session3._31000, table);
	}

	public Set<String> getAllCurrentServers() {
		return new HashSet<String>(servers.keySet());
	}

	/**
	 * The server that keeps this server's backups, or null when there is none.
	 */
	public String getBackupServerName() {
		String backup = selector.getBackupServer(myName);
		// Null when the selector has no entry for this server or names this server as its own
		// backup.
		return (backup == null || backup.equals(myName)) ? null : backup;
	}

	public String getBackupServer(String serverName) {
		return selector.getBackupServer(serverName);
	}

	/**
	 * The servers that kept the given server's backups, most recent first.
	 */
	public Iterator getPreviousBackupIterator(String serverName) {
		return selector.getBackupServerIterator(serverName);
	}

	public int getBackupTrigger() {
		return config.getBackupTrigger();
	}

	public long getBackupCheckTo() {
		return config.getBackupCheckTo();
	}

	// ---------------------------------------------------------------- requests to other servers

	public SessionPacket getRemoteSession(String managerName, String targetServer, SessionPacket packet, String internalId) {
		// Only the target and the packet are used; the reply, or null on any failure, goes back as
		// is.
		return request(targetServer, packet);
	}

	public void removeSession(String targetServer, SessionPacket packet, String internalId) {
		request(targetServer, packet);
	}

	/**
	 * @return whether the target acknowledged the backup
	 */
	public boolean backup(String targetServer, SessionPacket packet) {
		SessionPacket reply = request(targetServer, packet);
		// Acknowledged means opcode 0x0103 + 0x010000 = 0x010103; an error reply (0x020103) or no
		// reply gives false.
		return reply != null && reply.getOpcode() == BACKUP_SESSION + REPLY;
	}

	private SessionPacket request(String targetServer, SessionPacket packet) {
		// A missing target or a stopped engine yields null, the same as a failed send.
		if (targetServer == null || stopped)
			return null;
		JEUSClientTransport connection = getConnection(targetServer);
		if (connection == null)
			return null;
		SessionPacket reply = transceiver.sendPacket(connection, packet);
		// A null reply over a connection that is no longer connected evicts it so the next request
		// reconnects; a null reply on a live connection keeps it cached.
		if (reply == null && !connection.isConnected()) {
			connections.remove(targetServer);
			connection.stop();
		}
		return reply;
	}

	/**
	 * Synchronized so concurrent requests for one target open at most one connection; a live
	 * cached connection is reused, a dead one replaced.
	 */
	private synchronized JEUSClientTransport getConnection(String targetServer) {
		JEUSClientTransport connection = (JEUSClientTransport) connections.get(targetServer);
		if (connection != null && connection.isConnected())
			return connection;
		InetSocketAddress address = (InetSocketAddress) servers.get(targetServer);
		if (address == null)
			return null;
		try {
			connection = transceiver.connectToTarget(myName, address);
		} catch (RuntimeException e) {
			connection = null;
		}
		if (connection != null) {
			JEUSClientTransport previous = (JEUSClientTransport) connections.put(targetServer, connection);
			// The dead connection being replaced is stopped.
			if (previous != null && previous != connection)
				previous.stop();
		}
		return connection;
	}

	public Hashtable getConnectionStatus() {
		Hashtable status = new Hashtable();
		Iterator i = servers.keySet().iterator();
		while (i.hasNext()) {
			String name = (String) i.next();
			// This server has no connection to itself, so it is left out of the status.
			if (name.equals(myName))
				continue;
			JEUSClientTransport connection = (JEUSClientTransport) connections.get(name);
			status.put(name, Boolean.valueOf(connection != null && connection.isConnected()));
		}
		return status;
	}

	public int getConnectionCount() {
		// Reports 0 before start and after stop.
		return started && !stopped ? transceiver.getConnectionCount() : 0;
	}

	// ---------------------------------------------------------------- requests of other servers

	/**
	 * A connecting server announces its name.
	 */
	public void onewayReceived(Object message, SocketAddress from) {
		if (logger.isLoggable(JeusMessage_Session3._37091_LEVEL))
			logger.log(JeusMessage_Session3._37091_LEVEL, "distributed session server " + message + " connected from " + from);
	}

	public Object requestReceived(Object request, SocketAddress from) throws Exception {
		SessionPacket packet = SessionPacket.recv(request);
		int opcode = packet.getOpcode();
		// Pings need no manager: opcode 5 is answered as 5 + 0x010000 = 0x010005 with the same
		// packet.
		if (opcode == PING_REQ) {
			packet.setOpcode(PING_REQ + REPLY);
			return packet;
		}
		DistributedWebSessionManager manager = (DistributedWebSessionManager) managers.get(String.valueOf(packet.getSessionManagerName()));
		// With exactly one manager registered, it takes the request whatever name the packet
		// carries.
		if (manager == null && managers.size() == 1)
			manager = (DistributedWebSessionManager) managers.values().iterator().next();
		if (manager == null) {
			if (logger.isLoggable(JeusMessage_Session3._37019_LEVEL))
				logger.log(JeusMessage_Session3._37019_LEVEL, JeusMessage_Session3._37019, new String[] {
						String.valueOf(from), Integer.toHexString(opcode), packet.getSessionManagerName() });
			return error(packet, ENOMANAGER);
		}

		byte[] contents = packet.getContents();
		// FROM_BACKUP (0x04) says the request targets the backup copies this server keeps.
		boolean fromBackup = (packet.getFlag() & FROM_BACKUP) != 0;
		switch (opcode) {
		case MIGRATE_SESSION:
			if (contents == null)
				return error(packet, EINVAL);
			// The contents hold the internal id, decoded with the platform charset; a positive
			// contents length limits it to that many bytes, otherwise the whole array is used.
			// FULL_SEARCH (0x08) is passed on, and the manager's return value is the reply.
			return manager.migrate(new String(contents, 0, packet.getContentsLength() > 0 ? packet.getContentsLength() : contents.length),
					packet, fromBackup, (packet.getFlag() & FULL_SEARCH) != 0);
		case REMOVE_SESSION:
			if (contents != null) {
				String internalId = new String(contents, 0, packet.getContentsLength() > 0 ? packet.getContentsLength() : contents.length);
				// With the backup flag only the backup copy kept here is removed; otherwise the
				// live session is destroyed.
				if (fromBackup)
					manager.removeBackupSession(internalId);
				else
					manager.destroyByGMSNotify(internalId);
			}
			// A remove is acknowledged even when it carried no id.
			packet.setOpcode(REMOVE_SESSION + REPLY);
			packet.setContents(null);
			return packet;
		case BACKUP_SESSION:
			// The flag value itself goes to addBackupSession; a flag of zero or less, or no
			// contents, stores nothing but is still acknowledged.
			if (contents != null && packet.getFlag() > 0)
				manager.addBackupSession(packet.getFlag(), contents, String.valueOf(from));
			packet.setOpcode(BACKUP_SESSION + REPLY);
			packet.setContents(null);
			return packet;
		default:
			if (logger.isLoggable(JeusMessage_Session3._37011_LEVEL))
				logger.log(JeusMessage_Session3._37011_LEVEL, JeusMessage_Session3._37011, new String[] {
						String.valueOf(from), Integer.toHexString(opcode), packet.getSessionManagerName() });
			// Unknown opcodes are logged and answered with EINVAL.
			return error(packet, EINVAL);
		}
	}

	private SessionPacket error(SessionPacket packet, int errorCode) {
		// The error reply keeps the request's opcode plus EREPLY, e.g. MIGRATE_SESSION 0x0100
		// becomes 0x020100, and drops the contents.
		packet.setOpcode(packet.getOpcode() + EREPLY);
		packet.setErrorCode(errorCode);
		packet.setContents(null);
		return packet;
	}

	public String toString() {
		return "DynamicRemoteWebEngine[" + scope + ", " + myName + "]";
	}
}
