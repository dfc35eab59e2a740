/*
 * Runs an SNMP agent on a UDP socket. It decodes each request with the Ber reader and looks up
 * each requested OID: all but the last arc is the key in the oids map, and the last arc is a
 * 1-based index into the MBeans of the mapped type, gathered across the registered MBean servers.
 * It then encodes the response. start must come first: it opens the socket, publishes the agent
 * statically and through RMI and JNDI, loads the adaptors, registers this process's MBean server,
 * and starts the timer and the daemon responder thread; stop undoes these. The responder thread
 * and the callers of addOid and registerSnmpFromMbeanServer share the oids and servers maps, each
 * guarded by locking the map itself.
 */
package jeus.management.snmp.agent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jeus.descriptor.jeusserver.JMXManagerDescriptor;
import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.security.util.LoginUtil;
import jeus.util.logging.JeusLogger;

/**
 * The SNMP agent of a node or an engine container. It answers SNMP v1 and v2c GET, GETNEXT and
 * GETBULK requests on its UDP port with the attributes of the MBeans of every MBean server it has
 * been given: the adaptors (jeus.management.snmp.adaptor) map each OID to an attribute of one
 * kind of MBean, and the last arc of a requested OID picks the MBean of that kind (1 for the
 * first, in the order of their object names). Values are sent as DisplayString.
 */
public class SnmpAgentImpl implements SnmpAgent {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.management.snmp");

	/** The adaptors the agent loads, by the name that precedes "SnmpSupport". */
	static final String[] ADAPTORS = {"AppClientModule", "ContextGroupMo", "DBConnectionPoolMo", "EJBEngineMo", "EJBModule",
			"JEUSManager", "JTAResource"};

	/**
	 * Set by start and cleared by stop. It is guarded by the class monitor, the same lock the
	 * static synchronized getSnmpAgent takes.
	 */
	private static SnmpAgentImpl current;

	private final String managerName;
	private final int port;
	private final long poolPeriod;
	/**
	 * These settings are copied from the descriptor; handle reads maxPacketSize for each response.
	 */
	private long snmpVersion;
	private boolean securityEnabled;
	private int maxPacketSize;
	/**
	 * The trap vectors start empty and are replaced only when the descriptor gives a non-null
	 * vector.
	 */
	private Vector trapDemonIpAddresses = new Vector();
	private Vector trapDemonPorts = new Vector();

	/** attribute OID -> {MBean type, attribute} */
	private final TreeMap<int[], String[]> oids = new TreeMap<int[], String[]>(new OidComparator());
	/** the MBean servers, by name */
	private final Map<String, MBeanServerConnection> servers = new LinkedHashMap<String, MBeanServerConnection>();

	/**
	 * Null until start; getPort then falls back to the configured port.
	 */
	private DatagramSocket socket;
	private Thread responder;
	private Timer timer;
	private SnmpAgentForRMIImpl remote;
	/**
	 * Volatile because the responder loop reads it while stop clears it from another thread.
	 */
	private volatile boolean running;

	/**
	 * Only reads settings; nothing is opened or published until start.
	 */
	public SnmpAgentImpl(String managerName, JMXManagerDescriptor desc) {
		this.managerName = managerName;
		this.port = desc.getSNMPAdaptorPort();
		this.poolPeriod = desc.getSNMPPoolPeriod();
		this.snmpVersion = desc.getSNMPVersion();
		this.securityEnabled = desc.getSNMPSecurity();
		this.maxPacketSize = desc.getSNMPMaxPacketSize();
		if (desc.getTrapDemonIpAddresses() != null) {
			trapDemonIpAddresses = desc.getTrapDemonIpAddresses();
		}
		if (desc.getTrapDemonPorts() != null) {
			trapDemonPorts = desc.getTrapDemonPorts();
		}
	}

	/** The agent running in this process, or null. */
	public static synchronized SnmpAgentImpl getSnmpAgent() {
		return current;
	}

	/**
	 * Opens the UDP port, loads the adaptors, serves the MBean server of this process and watches
	 * for the MBean servers of the other processes.
	 */
	public synchronized void start() throws IOException {
		// The socket is bound first, so a bind failure throws before current or the remote side is
		// published.
		socket = new DatagramSocket(port);
		running = true;
		synchronized (SnmpAgentImpl.class) {
			current = this;
		}
		remote = new SnmpAgentForRMIImpl(this);
		SnmpAgentForRMIImpl.setInstance(remote);
		// Each adaptor is loaded on its own, so one that fails is logged and the rest still load.
		for (String adaptor : ADAPTORS) {
			try {
				Class.forName("jeus.management.snmp.adaptor." + adaptor + "SnmpSupport").newInstance();
			} catch (Exception e) {
				logger.log(Level.WARNING, "cannot load the SNMP adaptor of " + adaptor, e);
			}
		}
		try {
			registerSnmpFromMbeanServer(managerName, JMXManager.getMbeanServer());
		} catch (Exception e) {
			logger.log(Level.WARNING, "cannot serve the MBean server of " + managerName, e);
		}
		try {
			timer = new Timer("SnmpAgent-" + managerName, true);
			// A daemon timer runs SnmpTimerTask every poolPeriod milliseconds, after a first delay
			// of the same length; if this setup throws, the agent keeps serving only the server
			// registered above.
			timer.schedule(new SnmpTimerTask(MEJBUtility.getMEJBUtility(), this), poolPeriod, poolPeriod);
		} catch (Exception e) {
			logger.log(Level.FINE, "the SNMP agent serves the MBean server of this process only", e);
		}
		try {
			// Exported on port 0, so RMI picks the port; the stub is bound under JNDI_NAME,
			// replacing any earlier binding.
			new InitialContext().rebind(SnmpAgentForRMIImpl.JNDI_NAME, UnicastRemoteObject.exportObject(remote, 0));
		} catch (Exception e) {
			logger.log(Level.FINE, "the SNMP agent is not published in the naming service", e);
		}
		// The thread name carries the port the socket is actually bound to.
		responder = new Thread("SnmpAgent-" + managerName + ":" + socket.getLocalPort()) {
			public void run() {
				serve();
			}
		};
		responder.setDaemon(true);
		responder.start();
	}

	public synchronized void stop() {
		// running is cleared before the socket is closed, so the receive that fails on the closed
		// socket ends the responder loop.
		running = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (socket != null) {
			socket.close();
		}
		if (remote != null) {
			try {
				new InitialContext().unbind(SnmpAgentForRMIImpl.JNDI_NAME);
			} catch (NamingException e) {
				// never published
			}
			try {
				UnicastRemoteObject.unexportObject(remote, true);
			} catch (IOException e) {
				// never exported
			}
			SnmpAgentForRMIImpl.setInstance(null);
		}
		synchronized (SnmpAgentImpl.class) {
			// Clears current only if it still refers to this agent, so stopping an older agent
			// leaves a newer one in place.
			if (current == this) {
				current = null;
			}
		}
	}

	/** The UDP port the agent listens on. */
	public int getPort() {
		return socket == null ? port : socket.getLocalPort();
	}

	public String getManagerName() {
		return managerName;
	}

	public void addOid(String mbeanName, String oid, String attribute) {
		synchronized (oids) {
			// Keys are compared with OidComparator, not by array identity, so later lookups with
			// new arrays find them. A second put for the same OID replaces the mapping, and a
			// non-numeric arc throws NumberFormatException.
			oids.put(parseOid(oid), new String[] {mbeanName, attribute});
		}
	}

	public void registerSnmpFromMbeanServer(String name, MBeanServerConnection server) {
		synchronized (servers) {
			servers.put(name, server);
		}
	}

	public void unregisterSnmpFromMbeanServer(String name, MBeanServerConnection server) {
		synchronized (servers) {
			// Removes the entry only if this same connection is the one registered under name, so
			// a late unregister does not drop a replacement.
			if (servers.get(name) == server) {
				servers.remove(name);
			}
		}
	}

	// ---- settings

	public long getSnmpVersion() {
		return snmpVersion;
	}

	public void setSnmpVersion(long snmpVersion) {
		this.snmpVersion = snmpVersion;
	}

	public boolean isSecurityEnabled() {
		return securityEnabled;
	}

	public void setSecurityEnable(boolean securityEnable) {
		this.securityEnabled = securityEnable;
	}

	public int getMaxPacketSize() {
		return maxPacketSize;
	}

	public void setMaxPacketSize(int maxPacketSize) {
		this.maxPacketSize = maxPacketSize;
	}

	public Vector getTrapDemonIpAddress() {
		return trapDemonIpAddresses;
	}

	public void setTrapDemonIpAddresses(Vector addresses) {
		this.trapDemonIpAddresses = addresses;
	}

	public Vector getTrapDemonPorts() {
		return trapDemonPorts;
	}

	public void setTrapDemonPorts(Vector ports) {
		this.trapDemonPorts = ports;
	}

	// ---- the MBeans behind the OIDs

	/** The MBeans of a kind ("JTAResourceMBean" matches j2eeType/jeusType JTAResource), in order. */
	private List<Object[]> instances(String mbeanName) {
		// Strips "MBean" and then "Mo": "DBConnectionPoolMoMBean" becomes "DBConnectionPoolMo" and
		// then "DBConnectionPool".
		String type = mbeanName.endsWith("MBean") ? mbeanName.substring(0, mbeanName.length() - 5) : mbeanName;
		if (type.endsWith("Mo")) {
			type = type.substring(0, type.length() - 2);
		}
		List<Object[]> result = new ArrayList<Object[]>();
		List<MBeanServerConnection> connections;
		synchronized (servers) {
			// The servers are copied under the lock, so the remote queries below run without
			// holding it.
			connections = new ArrayList<MBeanServerConnection>(servers.values());
		}
		for (MBeanServerConnection connection : connections) {
			try {
				// Each server's matches are sorted in ObjectName's natural order, and servers
				// follow registration order. Index 1 is therefore the first match of the first
				// server that answers; a server whose query fails adds nothing, and later indices
				// move up.
				TreeSet<ObjectName> names = new TreeSet<ObjectName>();
				for (Object name : connection.queryNames(new ObjectName(JMXManager.SYSTEM_DOMAIN + ":*"), null)) {
					if (type.equalsIgnoreCase(JMXUtility.getJeusType((ObjectName) name))) {
						names.add((ObjectName) name);
					}
				}
				for (ObjectName name : names) {
					result.add(new Object[] {connection, name});
				}
			} catch (Exception e) {
				logger.log(Level.FINE, "cannot query an MBean server", e);
			}
		}
		return result;
	}

	/** The value of the attribute ("statistic-field" for a field of a statistic), as text. */
	static String value(MBeanServerConnection connection, ObjectName name, String attribute) throws Exception {
		if (attribute.equals("objectName")) {
			return name.toString();
		}
		Object value;
		// dash > 0 selects a field of a statistic. For example, "requestCount-count" gets
		// statistic "RequestCount" from the "stats" attribute and calls its getCount. A leading
		// dash is read as a plain attribute name.
		int dash = attribute.indexOf('-');
		if (dash > 0) {
			Stats stats = (Stats) connection.getAttribute(name, "stats");
			Statistic statistic = stats.getStatistic(capitalize(attribute.substring(0, dash)));
			if (statistic == null) {
				return null;
			}
			Method getter = statistic.getClass().getMethod("get" + capitalize(attribute.substring(dash + 1)));
			value = getter.invoke(statistic);
		} else {
			try {
				// Tries the capitalized name first and the name as given only on
				// AttributeNotFoundException; any other failure reaches get, which logs it and
				// answers null.
				value = connection.getAttribute(name, capitalize(attribute));
			} catch (javax.management.AttributeNotFoundException e) {
				value = connection.getAttribute(name, attribute);
			}
		}
		// Arrays become "[a, b]" text; a null value becomes "null".
		if (value instanceof Object[]) {
			return Arrays.toString((Object[]) value);
		}
		return String.valueOf(value);
	}

	private static String capitalize(String s) {
		return s.length() == 0 ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/** The value bound to the OID, or null when there is none. */
	private String get(int[] oid) {
		// One arc is needed for the mapping key and one for the instance index.
		if (oid.length < 2) {
			return null;
		}
		String[] mapping;
		synchronized (oids) {
			// For OID {1,3,6,1,7,2}, the key is {1,3,6,1,7} and index 2 selects the second MBean
			// of the mapped type.
			mapping = oids.get(Arrays.copyOf(oid, oid.length - 1));
		}
		if (mapping == null) {
			return null;
		}
		int index = oid[oid.length - 1];
		List<Object[]> list = instances(mapping[0]);
		// Index 0 or one past the number of MBeans gives null, which handle reports as a missing
		// instance.
		if (index < 1 || index > list.size()) {
			return null;
		}
		Object[] instance = list.get(index - 1);
		try {
			return value((MBeanServerConnection) instance[0], (ObjectName) instance[1], mapping[1]);
		} catch (Exception e) {
			logger.log(Level.FINE, "cannot read " + mapping[1] + " of " + instance[1], e);
			return null;
		}
	}

	/** The first bound OID after the given one, with its value, or null at the end. */
	private Object[] next(int[] oid) {
		// Walks the mappings in OID order and, within each, the instances from 1 to n. It returns
		// the first candidate greater than oid whose value reads non-null, so unreadable values
		// are skipped. For example, a request for {1,3,6} with mapping {1,3,6,1} and two MBeans
		// gives {1,3,6,1,1}.
		List<Map.Entry<int[], String[]>> entries;
		synchronized (oids) {
			entries = new ArrayList<Map.Entry<int[], String[]>>(oids.entrySet());
		}
		OidComparator order = new OidComparator();
		for (Map.Entry<int[], String[]> entry : entries) {
			int[] base = entry.getKey();
			List<Object[]> list = instances(entry.getValue()[0]);
			for (int i = 1; i <= list.size(); i++) {
				int[] candidate = Arrays.copyOf(base, base.length + 1);
				candidate[base.length] = i;
				if (order.compare(candidate, oid) > 0) {
					String value = get(candidate);
					if (value != null) {
						return new Object[] {candidate, value};
					}
				}
			}
		}
		return null;
	}

	// ---- protocol

	private void serve() {
		// 65535 bytes holds the largest UDP payload. The buffer is reused, so each request is
		// copied to its exact length before handle reads it.
		byte[] buffer = new byte[65535];
		while (running) {
			try {
				DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				socket.receive(request);
				byte[] response;
				// the MBeans are read as the server reads its own: under the code subject
				LoginUtil.loginCodeSubjectWithRuntimeException();
				try {
					response = handle(Arrays.copyOf(request.getData(), request.getLength()));
				} finally {
					LoginUtil.logoutWithRuntimeException();
				}
				// A null response means a PDU type this agent does not answer, so no reply is
				// sent.
				if (response != null) {
					socket.send(new DatagramPacket(response, response.length, request.getSocketAddress()));
				}
			} catch (SocketException e) {
				// closed by stop
			} catch (Exception e) {
				logger.log(Level.FINE, "bad SNMP request", e);
			}
		}
	}

	/**
	 * These are the context-constructed tags of the SNMP GetRequest, GetNextRequest, GetResponse
	 * and GetBulkRequest PDUs.
	 */
	private static final int GET = 0xA0;
	private static final int GETNEXT = 0xA1;
	private static final int RESPONSE = 0xA2;
	private static final int GETBULK = 0xA5;

	/** Answers one SNMP message; null for a message this agent does not answer. */
	byte[] handle(byte[] message) throws IOException {
		Ber in = new Ber(message, 0);
		Ber msg = in.enter(0x30);
		long version = msg.readInteger();
		byte[] community = msg.readBytes(0x04);
		int pduType = msg.peekTag();
		Ber pdu = msg.enter(pduType);
		long requestId = pdu.readInteger();
		// For GET and GETNEXT these two fields are error-status and error-index; only GETBULK uses
		// them as nonRepeaters and maxRepetitions.
		long nonRepeaters = pdu.readInteger();
		long maxRepetitions = pdu.readInteger();
		Ber list = pdu.enter(0x30);
		List<int[]> requested = new ArrayList<int[]>();
		while (list.hasMore()) {
			Ber bind = list.enter(0x30);
			// Only the OID of each binding is read; the value that follows it stays unread.
			requested.add(bind.readOid());
		}
		boolean v1 = version == 0;
		int errorStatus = 0;
		int errorIndex = 0;
		ByteArrayOutputStream binds = new ByteArrayOutputStream();
		// A v1 GETBULK matches neither branch, so it falls to the else below and gets no reply.
		if (pduType == GETBULK && !v1) {
			for (int i = 0; i < requested.size(); i++) {
				int[] oid = requested.get(i);
				// With nonRepeaters 1, maxRepetitions 3 and two OIDs, the first gets one successor
				// and the second up to three. Each step continues from the OID the previous step
				// returned, and endOfMibView ends that OID's run.
				long repeat = i < nonRepeaters ? 1 : Math.max(maxRepetitions, 1);
				for (int r = 0; r < repeat; r++) {
					Object[] next = next(oid);
					if (next == null) {
						binds.write(Ber.tlv(0x30, Ber.concat(Ber.oid(oid), Ber.tlv(0x82, new byte[0]))));
						break;
					}
					oid = (int[]) next[0];
					binds.write(Ber.tlv(0x30, Ber.concat(Ber.oid(oid), Ber.string((String) next[1]))));
				}
			}
		} else if (pduType == GET || pduType == GETNEXT) {
			for (int i = 0; i < requested.size(); i++) {
				int[] oid = requested.get(i);
				byte[] value;
				if (pduType == GET) {
					String text = get(oid);
					// In v2c a missing value is sent as noSuchInstance (0x81). In v1 the first
					// miss sets noSuchName (2) and its 1-based position.
					value = text != null ? Ber.string(text) : Ber.tlv(0x81, new byte[0]);
					if (text == null && v1 && errorStatus == 0) {
						errorStatus = 2;
						errorIndex = i + 1;
					}
				} else {
					Object[] next = next(oid);
					if (next != null) {
						oid = (int[]) next[0];
						value = Ber.string((String) next[1]);
					} else {
						// 0x82 is endOfMibView, sent when nothing follows the requested OID.
						value = Ber.tlv(0x82, new byte[0]);
						if (v1 && errorStatus == 0) {
							errorStatus = 2;
							errorIndex = i + 1;
						}
					}
				}
				binds.write(Ber.tlv(0x30, Ber.concat(Ber.oid(oid), value)));
			}
			if (errorStatus != 0) {
				// A v1 error answers with the variables as they were asked.
				binds.reset();
				for (int[] oid : requested) {
					// The value of each binding is NULL (0x05).
					binds.write(Ber.tlv(0x30, Ber.concat(Ber.oid(oid), Ber.tlv(0x05, new byte[0]))));
				}
			}
		} else {
			return null;
		}
		byte[] response = encodeResponse(version, community, requestId, errorStatus, errorIndex, binds.toByteArray());
		// A maxPacketSize of zero or less turns this check off; otherwise an oversized answer
		// becomes error-status 1 with an empty binding list.
		if (response.length > maxPacketSize && maxPacketSize > 0) {
			// tooBig: the variables are left out
			response = encodeResponse(version, community, requestId, 1, 0, new byte[0]);
		}
		return response;
	}

	/**
	 * The response echoes the request's version, community and request-id.
	 */
	private static byte[] encodeResponse(long version, byte[] community, long requestId, int errorStatus, int errorIndex,
			byte[] binds) {
		byte[] pdu = Ber.tlv(RESPONSE, Ber.concat(Ber.integer(requestId), Ber.integer(errorStatus), Ber.integer(errorIndex),
				Ber.tlv(0x30, binds)));
		return Ber.tlv(0x30, Ber.concat(Ber.integer(version), Ber.tlv(0x04, community), pdu));
	}

	static int[] parseOid(String oid) {
		String[] arcs = (oid.startsWith(".") ? oid.substring(1) : oid).split("\\.");
		int[] result = new int[arcs.length];
		for (int i = 0; i < arcs.length; i++) {
			result[i] = Integer.parseInt(arcs[i]);
		}
		return result;
	}

	/**
	 * Compares arc by arc; if one OID is a prefix of the other, the shorter comes first. For
	 * example, {1,3} < {1,3,0} < {1,4}. Equal arrays compare as 0, so they share one map key.
	 */
	static final class OidComparator implements java.util.Comparator<int[]> {
		public int compare(int[] a, int[] b) {
			for (int i = 0; i < a.length && i < b.length; i++) {
				if (a[i] != b[i]) {
					return a[i] < b[i] ? -1 : 1;
				}
			}
			return a.length - b.length;
		}
	}

	/** A reader of BER-encoded values, and the encoders the answers need. */
	static final class Ber {
		/**
		 * Each reader is a window [pos, end) over a shared array; enter returns the inner window
		 * and moves this one past the value.
		 */
		private final byte[] data;
		private int pos;
		private final int end;

		Ber(byte[] data, int pos) {
			this(data, pos, data.length);
		}

		private Ber(byte[] data, int pos, int end) {
			this.data = data;
			this.pos = pos;
			this.end = end;
		}

		boolean hasMore() {
			return pos < end;
		}

		int peekTag() throws IOException {
			if (pos >= end) {
				throw new IOException("truncated SNMP message");
			}
			return data[pos] & 0xFF;
		}

		private int length() throws IOException {
			// The short form is a single byte below 0x80. In the long form the low seven bits
			// count the length bytes that follow: 0x82 0x01 0x2C gives 300.
			int b = data[pos++] & 0xFF;
			if (b < 0x80) {
				return b;
			}
			int n = b & 0x7F;
			int length = 0;
			for (int i = 0; i < n; i++) {
				length = (length << 8) | (data[pos++] & 0xFF);
			}
			return length;
		}

		/** Steps into the contents of a value of the tag and past it. */
		Ber enter(int tag) throws IOException {
			if (peekTag() != tag) {
				throw new IOException("tag " + Integer.toHexString(tag) + " expected, found " + Integer.toHexString(peekTag()));
			}
			pos++;
			int length = length();
			// The contents must fit inside this window, not merely inside the array.
			if (pos + length > end) {
				throw new IOException("truncated SNMP message");
			}
			Ber inner = new Ber(data, pos, pos + length);
			pos += length;
			return inner;
		}

		byte[] readBytes(int tag) throws IOException {
			Ber inner = enter(tag);
			return Arrays.copyOfRange(data, inner.pos, inner.end);
		}

		long readInteger() throws IOException {
			byte[] bytes = readBytes(0x02);
			// The value starts at -1 when the first byte is negative, so it is sign-extended:
			// {0xFF} gives -1 and {0x00, 0x80} gives 128.
			long value = bytes.length > 0 && bytes[0] < 0 ? -1 : 0;
			for (byte b : bytes) {
				value = (value << 8) | (b & 0xFF);
			}
			return value;
		}

		int[] readOid() throws IOException {
			byte[] bytes = readBytes(0x06);
			List<Integer> arcs = new ArrayList<Integer>();
			long value = 0;
			for (int i = 0; i < bytes.length; i++) {
				// Each subidentifier is base 128, and a set high bit marks a continuation byte.
				value = (value << 7) | (bytes[i] & 0x7F);
				if ((bytes[i] & 0x80) == 0) {
					if (arcs.isEmpty()) {
						// The first subidentifier packs two arcs: 43 gives 1.3, and 0x88 0x37
						// gives 1079, which becomes 2.999 because the first arc is capped at 2.
						int first = (int) Math.min(value / 40, 2);
						arcs.add(first);
						arcs.add((int) (value - first * 40));
					} else {
						arcs.add((int) value);
					}
					value = 0;
				}
			}
			int[] result = new int[arcs.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = arcs.get(i);
			}
			return result;
		}

		static byte[] tlv(int tag, byte[] content) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(tag);
			int length = content.length;
			// The length is written in one byte below 128, after 0x81 below 256, and otherwise
			// after 0x82 in two bytes: 300 gives 0x82 0x01 0x2C.
			if (length < 0x80) {
				out.write(length);
			} else if (length < 0x100) {
				out.write(0x81);
				out.write(length);
			} else {
				out.write(0x82);
				out.write(length >> 8);
				out.write(length & 0xFF);
			}
			out.write(content, 0, content.length);
			return out.toByteArray();
		}

		static byte[] concat(byte[]... parts) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (byte[] part : parts) {
				out.write(part, 0, part.length);
			}
			return out.toByteArray();
		}

		static byte[] integer(long value) {
			// BigInteger gives the minimal two's-complement form, so 128 is encoded as 00 80 to
			// keep it positive.
			byte[] bytes = java.math.BigInteger.valueOf(value).toByteArray();
			return tlv(0x02, bytes);
		}

		static byte[] string(String value) {
			try {
				// The text is sent as its UTF-8 bytes in an OCTET STRING.
				return tlv(0x04, value.getBytes("UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}

		static byte[] oid(int[] oid) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The first two arcs share one byte, 40·first + second: 1.3 gives 43.
			out.write(oid.length > 1 ? oid[0] * 40 + oid[1] : oid[0] * 40);
			for (int i = 2; i < oid.length; i++) {
				int arc = oid[i];
				int shift = 28;
				// Finds the highest non-zero 7-bit group, and each group before the last gets the
				// continuation bit: 300 gives 0x82 0x2C.
				while (shift > 0 && (arc >>> shift) == 0) {
					shift -= 7;
				}
				for (; shift > 0; shift -= 7) {
					out.write(0x80 | ((arc >>> shift) & 0x7F));
				}
				out.write(arc & 0x7F);
			}
			return tlv(0x06, out.toByteArray());
		}
	}
}
