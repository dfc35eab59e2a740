package jeus.gms.shoal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import com.sun.enterprise.ee.cms.impl.base.PeerID;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisement;
import com.sun.enterprise.ee.cms.impl.base.SystemAdvertisementImpl;

import jeus.gms.JEUSGMSException;
import jeus.gms.JeusGMS;
import jeus.gms.listener.FailureNotification;
import jeus.gms.listener.GMSListener;
import jeus.gms.listener.JoinNotification;
import jeus.gms.listener.MembershipListener;
import jeus.gms.listener.MessageNotification;
import jeus.gms.listener.OrderedMessageListener;
import jeus.gms.listener.PlannedShutdownNotification;
import jeus.net.impl.NodeInfo;
import jeus.server.lifecycle.LifeCycle;
import jeus.util.logging.JeusLogger;

/**
 * The group of the servers of a domain. Each member multicasts a heartbeat (its name, cluster,
 * the address its server listens at and the port it takes messages on); a member not heard of
 * within the failure detection timeout has failed, one that says goodbye has shut down. Messages
 * go over TCP to the message port of the member, in order. A member's advertisement is a Shoal
 * SystemAdvertisement whose id holds the NodeInfo its server listens at.
 * <p>
 * Properties (Shoal's names where Shoal has one): MULTICASTADDRESS (default 228.9.103.177),
 * MULTICASTPORT (9090), HEARTBEAT_FREQUENCY and FAILURE_DETECTION_TIMEOUT (milliseconds, 2000 and
 * 7000), BIND_INTERFACE_ADDRESS (the address to take messages on), SERVER_HOST and SERVER_PORT
 * (where the member's server listens).
 */
public class JeusGMSImpl implements JeusGMS, LifeCycle {

	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.gms");
	private static final int MAGIC = 0x4A474D53; // "JGMS"
	private static final byte HEARTBEAT = 1;
	private static final byte LEAVE = 2;

	private final String groupName;
	private final String memberToken;
	private final String clusterName;
	private final InetAddress multicastAddress;
	private final int multicastPort;
	private final long heartbeatFrequency;
	private final long failureTimeout;
	private final String bindAddress;
	private final NodeInfo serverNode;
	private final int pid;

	private final Map<String, Member> members = new ConcurrentHashMap<String, Member>();
	private final CopyOnWriteArrayList<Registration> listeners = new CopyOnWriteArrayList<Registration>();
	private final Map<String, JeusGMS> subGroups = new HashMap<String, JeusGMS>();
	private MulticastSocket multicastSocket;
	private ServerSocket messageSocket;
	private volatile boolean running = false;

	public JeusGMSImpl(String groupName, String memberToken, String clusterName, Properties properties) {
		this.groupName = groupName;
		this.memberToken = memberToken;
		this.clusterName = clusterName;
		Properties p = properties == null ? new Properties() : properties;
		try {
			this.multicastAddress = InetAddress.getByName(p.getProperty("MULTICASTADDRESS", "228.9.103.177"));
		} catch (IOException e) {
			throw new IllegalArgumentException("invalid MULTICASTADDRESS", e);
		}
		this.multicastPort = Integer.parseInt(p.getProperty("MULTICASTPORT", "9090"));
		this.heartbeatFrequency = Long.parseLong(p.getProperty("HEARTBEAT_FREQUENCY", "2000"));
		this.failureTimeout = Long.parseLong(p.getProperty("FAILURE_DETECTION_TIMEOUT", "7000"));
		this.bindAddress = p.getProperty("BIND_INTERFACE_ADDRESS");
		String host = p.getProperty("SERVER_HOST");
		if (host == null) {
			try {
				host = InetAddress.getLocalHost().getHostAddress();
			} catch (IOException e) {
				host = "127.0.0.1";
			}
		}
		this.serverNode = new NodeInfo(host, Integer.parseInt(p.getProperty("SERVER_PORT", "9736")));
		String name = ManagementFactory.getRuntimeMXBean().getName();
		int at = name.indexOf('@');
		int id = -1;
		try {
			id = Integer.parseInt(at > 0 ? name.substring(0, at) : name);
		} catch (NumberFormatException e) {
			// unknown
		}
		this.pid = id;
	}

	// ---- life cycle

	public synchronized void start() throws IOException {
		if (running)
			return;
		messageSocket = new ServerSocket();
		messageSocket.bind(new InetSocketAddress(bindAddress == null ? null : InetAddress.getByName(bindAddress), 0));
		running = true;
		Member me = new Member(memberToken, clusterName, serverNode, pid,
				new InetSocketAddress(messageAddress(), messageSocket.getLocalPort()));
		members.put(memberToken, me);
		daemon("GMS-Message-" + memberToken, new Runnable() {
			public void run() {
				acceptMessages();
			}
		});
		try {
			multicastSocket = new MulticastSocket(multicastPort);
			multicastSocket.joinGroup(multicastAddress);
			daemon("GMS-Heartbeat-" + memberToken, new Runnable() {
				public void run() {
					receiveHeartbeats();
				}
			});
		} catch (IOException e) {
			// no multicast here: the group has this member alone
			logger.log(Level.WARNING, "group " + groupName + " cannot use multicast " + multicastAddress + ":"
					+ multicastPort + "; it has this member only", e);
			multicastSocket = null;
		}
		daemon("GMS-Timer-" + memberToken, new Runnable() {
			public void run() {
				while (running) {
					sendDatagram(HEARTBEAT);
					checkFailures();
					try {
						Thread.sleep(heartbeatFrequency);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		fire(new JoinNotification(memberToken, serverNode), me);
	}

	public synchronized void stop() {
		if (!running)
			return;
		sendDatagram(LEAVE);
		running = false;
		if (multicastSocket != null)
			multicastSocket.close();
		try {
			messageSocket.close();
		} catch (IOException ignore) {
		}
		members.clear();
	}

	private String messageAddress() {
		if (bindAddress != null)
			return bindAddress;
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (IOException e) {
			return "127.0.0.1";
		}
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	// ---- membership

	private void sendDatagram(byte type) {
		MulticastSocket socket = multicastSocket;
		if (socket == null)
			return;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(MAGIC);
			out.writeByte(type);
			out.writeUTF(groupName);
			out.writeUTF(memberToken);
			out.writeUTF(clusterName == null ? "" : clusterName);
			out.writeUTF(serverNode.getHost());
			out.writeInt(serverNode.getBasePort());
			out.writeInt(pid);
			out.writeUTF(messageAddress());
			out.writeInt(messageSocket.getLocalPort());
			out.flush();
			byte[] b = bytes.toByteArray();
			socket.send(new DatagramPacket(b, b.length, multicastAddress, multicastPort));
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "failed to send the heartbeat of " + memberToken, e);
		}
	}

	private void receiveHeartbeats() {
		byte[] buf = new byte[2048];
		while (running) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				multicastSocket.receive(packet);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
				if (in.readInt() != MAGIC)
					continue;
				byte type = in.readByte();
				if (!groupName.equals(in.readUTF()))
					continue;
				String token = in.readUTF();
				String cluster = in.readUTF();
				NodeInfo node = new NodeInfo(in.readUTF(), in.readInt());
				int memberPid = in.readInt();
				InetSocketAddress messages = new InetSocketAddress(in.readUTF(), in.readInt());
				if (token.equals(memberToken))
					continue;
				if (type == LEAVE) {
					Member m = members.remove(token);
					if (m != null)
						fire(new PlannedShutdownNotification(token), m);
				} else {
					Member m = members.get(token);
					if (m == null) {
						m = new Member(token, cluster.length() == 0 ? null : cluster, node, memberPid, messages);
						members.put(token, m);
						fire(new JoinNotification(token, node), m);
					}
					m.lastSeen = System.currentTimeMillis();
				}
			} catch (IOException e) {
				if (!running)
					return;
			}
		}
	}

	private void checkFailures() {
		long now = System.currentTimeMillis();
		for (Iterator<Member> it = members.values().iterator(); it.hasNext();) {
			Member m = it.next();
			if (!m.token.equals(memberToken) && now - m.lastSeen > failureTimeout) {
				it.remove();
				fire(new FailureNotification(m.token), m);
			}
		}
	}

	/**
	 * Tells the membership listeners of the groups the member is in.
	 */
	private void fire(Object notification, Member member) {
		for (Registration r : listeners) {
			if (!(r.listener instanceof MembershipListener) || !r.covers(member))
				continue;
			MembershipListener l = (MembershipListener) r.listener;
			try {
				if (notification instanceof JoinNotification) {
					if (!(member.token.equals(memberToken) && l.ignoreLoopback()))
						l.processJoin((JoinNotification) notification);
				} else if (notification instanceof FailureNotification) {
					l.processFailure((FailureNotification) notification);
				} else {
					l.processPlannedShutdown((PlannedShutdownNotification) notification);
				}
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, "listener " + l.getComponentName() + " failed", e);
			}
		}
	}

	// ---- messages

	private void acceptMessages() {
		while (running) {
			final Socket socket;
			try {
				socket = messageSocket.accept();
			} catch (IOException e) {
				if (!running)
					return;
				continue;
			}
			daemon("GMS-Receive-" + memberToken, new Runnable() {
				public void run() {
					receiveMessages(socket);
				}
			});
		}
	}

	private void receiveMessages(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (running) {
				if (!groupName.equals(in.readUTF()))
					return;
				String component = in.readUTF();
				String from = in.readUTF();
				byte[] message = new byte[in.readInt()];
				in.readFully(message);
				deliver(from, component, message);
			}
		} catch (IOException e) {
			// the sender closed
		} finally {
			try {
				socket.close();
			} catch (IOException ignore) {
			}
		}
	}

	private void deliver(String from, String component, byte[] message) {
		Member sender = members.get(from);
		for (Registration r : listeners) {
			if (r.listener instanceof OrderedMessageListener && component.equals(r.listener.getComponentName())
					&& (sender == null || r.covers(sender))) {
				try {
					((OrderedMessageListener) r.listener).processMessage(new MessageNotification(from, component, message));
				} catch (RuntimeException e) {
					logger.log(Level.WARNING, "listener " + component + " failed", e);
				}
			}
		}
	}

	void send(String componentName, Member target, byte[] message) throws JEUSGMSException {
		if (target.token.equals(memberToken)) {
			deliver(memberToken, componentName, message);
			return;
		}
		synchronized (target) {
			try {
				if (target.out == null) {
					Socket s = new Socket();
					s.connect(target.messages, 5000);
					s.setTcpNoDelay(true);
					target.socket = s;
					target.out = new DataOutputStream(s.getOutputStream());
				}
				target.out.writeUTF(groupName);
				target.out.writeUTF(componentName);
				target.out.writeUTF(memberToken);
				target.out.writeInt(message.length);
				target.out.write(message);
				target.out.flush();
			} catch (IOException e) {
				target.closeOutput();
				throw new JEUSGMSException("cannot send a message of " + componentName + " to " + target.token, e);
			}
		}
	}

	Member member(String token) {
		return members.get(token);
	}

	Set<String> members(String cluster) {
		Set<String> result = new TreeSet<String>();
		for (Member m : members.values()) {
			if (cluster == null || cluster.equals(m.cluster))
				result.add(m.token);
		}
		return result;
	}

	// ---- JeusGMS

	public String getGroupName() {
		return groupName;
	}

	public String getMemberToken() {
		return memberToken;
	}

	public Set<String> getCurrentCoreMembers() {
		return members(null);
	}

	public boolean isMemberAlive(String token) {
		return members.containsKey(token);
	}

	public SystemAdvertisement getSystemAdvertisementForMember(String token) {
		Member m = members.get(token);
		return m == null ? null : m.advertisement(groupName);
	}

	public int getPIDFromSystemAdvertisement(String token) {
		Member m = members.get(token);
		return m == null ? -1 : m.pid;
	}

	public void sendMessage(String componentName, byte[] message) throws JEUSGMSException {
		broadcast(componentName, message, null);
	}

	void broadcast(String componentName, byte[] message, String cluster) throws JEUSGMSException {
		JEUSGMSException failure = null;
		for (Member m : members.values()) {
			if (cluster != null && !cluster.equals(m.cluster))
				continue;
			try {
				send(componentName, m, message);
			} catch (JEUSGMSException e) {
				failure = e;
			}
		}
		if (failure != null)
			throw failure;
	}

	public void sendMessage(String componentName, String target, byte[] message) throws JEUSGMSException {
		Member m = members.get(target);
		if (m == null)
			throw new JEUSGMSException("no member " + target + " in group " + groupName);
		send(componentName, m, message);
	}

	public void registerListener(GMSListener listener) {
		listeners.add(new Registration(listener, null));
	}

	void registerListener(GMSListener listener, String cluster) {
		listeners.add(new Registration(listener, cluster));
	}

	public void deregisterListener(GMSListener listener) {
		for (Registration r : listeners) {
			if (r.listener == listener)
				listeners.remove(r);
		}
	}

	public synchronized JeusGMS getSubGMS(String cluster) {
		JeusGMS sub = subGroups.get(cluster);
		if (sub == null) {
			sub = new SubGroup(this, cluster);
			subGroups.put(cluster, sub);
		}
		return sub;
	}

	public String toString() {
		return "JeusGMS[" + groupName + ", " + memberToken + "]";
	}

	/** A listener and the cluster (null for all) of whose members it is told. */
	private static class Registration {
		final GMSListener listener;
		final String cluster;

		Registration(GMSListener listener, String cluster) {
			this.listener = listener;
			this.cluster = cluster;
		}

		boolean covers(Member m) {
			return cluster == null || cluster.equals(m.cluster);
		}
	}

	/** A member of the group as this member knows it. */
	static class Member {
		final String token;
		final String cluster;
		final NodeInfo node;
		final int pid;
		final InetSocketAddress messages;
		volatile long lastSeen = System.currentTimeMillis();
		Socket socket;
		DataOutputStream out;

		Member(String token, String cluster, NodeInfo node, int pid, InetSocketAddress messages) {
			this.token = token;
			this.cluster = cluster;
			this.node = node;
			this.pid = pid;
			this.messages = messages;
		}

		SystemAdvertisement advertisement(String groupName) {
			SystemAdvertisementImpl ad = new SystemAdvertisementImpl();
			ad.setID(new PeerID<NodeInfo>(node, groupName, token));
			ad.setName(token);
			ad.addEndpointAddress("tcp://" + messages.getHostString() + ":" + messages.getPort());
			ad.setCustomTag("PID", String.valueOf(pid));
			return ad;
		}

		void closeOutput() {
			out = null;
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ignore) {
				}
				socket = null;
			}
		}
	}
}
