/*
 * Drives a remote web server through its control daemon over one TCP connection, exchanging ASCII
 * packets made of the "935/" magic, a six-letter command and, for commands with data, a
 * zero-filled length field and payload. boot() builds an instance and calls initialize(), which
 * registers a management MBean carrying time and count statistics. wsboot and wsdown, and svrboot
 * and svrdown for single servers, first check liveness with wsRunning, then send their command and
 * expect an 11-byte reply ending in SUCCESS. Node and server descriptors are loaded lazily through
 * a RemoteShmc bound to the same socket, with flag marking that they are loaded. readConfig,
 * save_config and compile_config fetch, upload and compile the configuration file named by
 * remoteCfgName.
 */
package jeus.webserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.logging.Level;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.TimeStatisticImpl;
import jeus.management.j2ee.webserver.RemoteWebServerInfo;
import jeus.security.util.LoginUtil;
import jeus.util.JeusException;
import jeus.util.VirtualDNS;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebtoBLight;
import jeus.xml.binding.jeusDD.RemoteWebtobType;

/**
 * Implementation which invokes messages to remote WTBCTLD daemon.
 */
public class RemoteWebServerProxyImpl
		implements WebServerProxy {

	/**
	 * MBean created by initialize(); it holds the three statistics.
	 */
	private RemoteWebServerInfo wsengine;
	private String wsname;
	private String remoteAddr;
	private int remotePort;
	/**
	 * Configured file name with ".m" appended; it is the payload of GETCFG, SAVCFG and CFCOMP.
	 */
	private String remoteCfgName;

	/**
	 * Recreated on each load by wsboot and initWebServerInfo; exit() needs one of them to have run
	 * first, since this stays null until then.
	 */
	private RemoteShmc shmc;
	private NodeDescriptor nodedesc;
	private SvrDescriptors svrdescs;

	/**
	 * True once a register succeeded and nodedesc and svrdescs were rebuilt; exit() clears it so
	 * the next getter reloads them.
	 */
	boolean flag = false;
	/**
	 * Cached outcome of the last wsboot or wsdown, not a live query; wsRunning asks the daemon
	 * directly.
	 */
	boolean isRunning = false;

	public TimeStatisticImpl avgTime;
	public CountStatisticImpl svrCount;
	public CountStatisticImpl execCount;

	protected static final JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus.webserver");

	/**
	 * Shared by every command and handed to RemoteShmc; each method writes its request and reads
	 * the reply on it before returning.
	 */
	Socket socket;
	InputStream in;
	OutputStream out;

	/**
	 * On connection failure the error is only logged, leaving socket, in and out null; boot()
	 * checks out for this case.
	 */
	public RemoteWebServerProxyImpl(RemoteWebtobType remoteType) {
		try {
			wsname = remoteType.getName();
			remoteAddr = remoteType.getRemoteAddr();
			remotePort = remoteType.getControlPort();
			// For example, a configured name "http" becomes "http.m".
			remoteCfgName = remoteType.getConfigFileName() + ".m";

			socket = new Socket(remoteAddr, remotePort);
			in = socket.getInputStream();
			out = socket.getOutputStream();
		} catch (IOException ioe) {
			logger.log(Level.SEVERE, "Could not connect to remote WTBCTLD.", ioe);
		}
	}

	/**
	 * Returns true once the MBean holds all three statistics; returns false, after logging, if an
	 * MBean of this name already exists or any other error occurs.
	 */
	public boolean initialize() {
		try {
			avgTime = new TimeStatisticImpl("AvgTime", "millisecond",
					"the time spent waiting for a connection to be available");

			svrCount = new CountStatisticImpl("SvrCount", "process",
					"the number of server process");
			execCount = new CountStatisticImpl("ExecCount", "process",
					"the number of server process");

			// The MBean is created under wsname with the local node's JeusManager object name and
			// this proxy.
			wsengine = (RemoteWebServerInfo) RemoteWebServerInfo.createMBean(
					wsname, getJeusManagerObjectName(VirtualDNS.LOCAL_VIRTUALNAME),
					this);

			wsengine.setStatistic(avgTime);
			wsengine.setStatistic(svrCount);
			wsengine.setStatistic(execCount);
			return true;
		} catch (InstanceAlreadyExistsException e) {
			if (logger.isLoggable(JeusMessage_WebtoBLight._1301_LEVEL))
				logger.log(JeusMessage_WebtoBLight._1301_LEVEL, JeusMessage_WebtoBLight._1301, e);
			return false;
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_WebtoBLight._1302_LEVEL))
				logger.log(JeusMessage_WebtoBLight._1302_LEVEL, JeusMessage_WebtoBLight._1302, t);
			return false;
		}
	}

	/**
	 * For example, node "n1" gives
	 * JEUS:j2eeType=JeusService,jeusType=JeusManager,JMXManager=n1,name=n1; characters not allowed
	 * in an ObjectName value make the constructor throw MalformedObjectNameException.
	 */
	public static ObjectName getJeusManagerObjectName(String nodeName)
			throws MalformedObjectNameException {
		String name = ("JEUS:j2eeType=JeusService,jeusType=JeusManager,"
				+ "JMXManager" + "=" + nodeName + ","
				+ "name" + "=" + nodeName);
		return new ObjectName(name);
	}

	/**
	 * Ends the RemoteShmc session and clears flag, so the next descriptor getter registers again
	 * and rebuilds the descriptors.
	 */
	public void exit() {
		shmc.exit();
		flag = false;
	}

	/**
	 * The getters below share one pattern: they load on first use, then throw RemoteException if
	 * no register has ever filled the descriptors; after exit(), a failed reload leaves the
	 * earlier descriptors in place and returns them.
	 */
	public NodeDescriptor getNodeDescriptor() throws RemoteException {
		if (!flag)
			initWebServerInfo();
		if (nodedesc == null)
			throw new RemoteException("Remote web server information is not available.");
		return nodedesc;
	}

	public int getSvrCount() throws RemoteException {
		if (!flag)
			initWebServerInfo();
		if (svrdescs == null)
			throw new RemoteException("Remote web server information is not available.");
		return svrdescs.getSvrCount();
	}

	/**
	 * Indexes follow the SvrDescriptors container, which holds one entry per server for each ready
	 * HTH.
	 */
	public SvrDescriptor getSvrInfo(int index) throws RemoteException {
		if (!flag)
			initWebServerInfo();
		if (svrdescs == null)
			throw new RemoteException("Remote web server information is not available.");
		return svrdescs.getSvrInfo(index);

	}

	public SvrDescriptor[] getAllSvr() throws RemoteException {
		if (!flag)
			initWebServerInfo();
		if (svrdescs == null)
			throw new RemoteException("Remote web server information is not available.");
		return svrdescs.getAllSvr();

	}

	public SvrDescriptor getSvrInfo(String svrname) throws RemoteException,
			SvrNameNotFoundException {
		if (!flag)
			initWebServerInfo();
		if (svrdescs == null)
			throw new RemoteException("Remote web server information is not available.");
		return svrdescs.getSvrInfo(svrname);

	}

	public boolean isRunning() throws RemoteException {
		return isRunning;
	}

	/**
	 * Decodes the reply with the platform default charset and requires the "935/" prefix; an
	 * 11-byte reply such as "935/SUCCESS" passes.
	 */
	public static void checkMagic(byte[] recvBuf) throws IOException {
		String magic = new String(recvBuf);

		if (!magic.startsWith("935/")) {
			throw new IOException("Magic corrupted!");
		}

	}

	// zero fill len field
	public static String getLenField(int value) {
		// For example, value 12 gives "12" and idx = 6 - 2 - 1 = 3, so WTBMessage.ZEROS[3] is
		// prepended; values of 100000 or more make idx negative and are returned without padding.
		String lentmp = String.valueOf(value);
		int idx = 6 - lentmp.length() - 1;

		if (idx < 0)
			return lentmp;

		String zero_str = new String(WTBMessage.ZEROS[idx]);

		String len_str = zero_str + lentmp;

		return len_str;
	}

	// the length field follows the magic and the message type
	public static int getDataLen(byte[] recvBuf) {
		// Offset 10 skips the 4-byte "935/" magic and the 6-letter message type; the next 6 bytes
		// hold the decimal length, so a 16-byte header is enough. parseInt throws
		// NumberFormatException if those bytes are not digits.
		int startidx = 10;
		String s = new String(recvBuf, startidx, 6);

		return Integer.parseInt(s);
	}

	/**
	 * Sends SHMREG; any reply not ending in FAILURE counts as running, and SHMEXT is then sent to
	 * end the registration, with its reply checked only for the magic. IOExceptions are wrapped as
	 * RemoteException.
	 */
	public boolean wsRunning() throws RemoteException {
		String statusPacket = "935/" + "SHMREG";

		// 4 magic bytes plus the 7 letters of SUCCESS or FAILURE, 11 bytes in all.
		int recvLen = 4 + "SUCCESS".length();
		byte[] recvBuf = new byte[recvLen];

		try {
			out.write(statusPacket.getBytes());
			out.flush();

			in.read(recvBuf);

			checkMagic(recvBuf);

		} catch (IOException i) {
			throw new RemoteException(i.getMessage(), i);
		}

		String status = new String(recvBuf);
		boolean returnCode;
		if (status.endsWith("FAILURE")) {
			returnCode = false;
		} else {
			returnCode = true;
		}

		if (returnCode) {
			statusPacket = "935/" + "SHMEXT";
			try {
				out.write(statusPacket.getBytes());
				out.flush();

				in.read(recvBuf);

				checkMagic(recvBuf);

			} catch (IOException i) {
				throw new RemoteException(i.getMessage(), i);
			}
		}

		return returnCode;

	}

	/**
	 * Returns 1 when the server already runs or the daemon answers SUCCESS, and -1 otherwise; the
	 * RemoteException from wsRunning is an IOException, so it is caught and logged here.
	 */
	private int jniwsboot() {
		String packet = "935/" + "WSBOOT";

		int recvLen = 4 + "SUCCESS".length();
		byte[] recvBuf = new byte[recvLen];

		try {
			if (wsRunning()) {
				return 1;
			}

			out.write(packet.getBytes());

			in.read(recvBuf);

			checkMagic(recvBuf);

			String resp = new String(recvBuf);
			if (!resp.endsWith("SUCCESS")) {
				return -1;
			}

		} catch (IOException ioe) {
			logger.log(Level.SEVERE, "Could not send WSBOOT to remote WTBCTLD.",
					ioe);
			return -1;
		}

		return 1;

	}

	/**
	 * Mirrors jniwsboot: returns 1 at once if the server is not running, so repeated shutdowns
	 * succeed.
	 */
	private int jnidown() {
		String packet = "935/" + "WSDOWN";

		int recvLen = 4 + "SUCCESS".length();
		byte[] recvBuf = new byte[recvLen];

		try {
			if (!wsRunning()) {
				return 1;
			}

			out.write(packet.getBytes());

			in.read(recvBuf);

			checkMagic(recvBuf);

			String resp = new String(recvBuf);
			resp = resp.trim();
			if (!resp.endsWith("SUCCESS")) {
				return -1;
			}

		} catch (IOException ioe) {
			logger.log(Level.SEVERE, "Error while sending WSDOWN to remote WTBCTLD.",
					ioe);
			return -1;
		}

		return 1;

	}

	/**
	 * Booting one server needs the whole web server running, otherwise -1 is returned. For
	 * example, name "html" sends "935/SVBOOT" + getLenField(4) + "html".
	 */
	private int jnisvrboot(String svrname) {

		StringBuffer strBuffer = new StringBuffer("935/");

		strBuffer.append("SVBOOT");

		int recvLen = 4 + "SUCCESS".length();
		int nameLen = svrname.length();
		byte[] recvBuf = new byte[recvLen];

		try {
			if (!wsRunning()) {
				return -1;
			}

			strBuffer.append(getLenField(nameLen));
			strBuffer.append(svrname);

			out.write(strBuffer.toString().getBytes());

			in.read(recvBuf);

			checkMagic(recvBuf);

			String resp = new String(recvBuf);
			if (!resp.endsWith("SUCCESS")) {
				return -1;
			}

		} catch (IOException ioe) {
			logger.log(Level.SEVERE, "Error while sending SVBOOT to remote WTBCTLD.",
					ioe);
			return -1;
		}

		return 1;

	}

	/**
	 * Same packet layout as jnisvrboot but with SVDOWN; the reply is trimmed before the SUCCESS
	 * check.
	 */
	private int jnisvrdown(String svrname) {

		StringBuffer strBuffer = new StringBuffer("935/");

		strBuffer.append("SVDOWN");

		int recvLen = 4 + "SUCCESS".length();
		int nameLen = svrname.length();
		byte[] recvBuf = new byte[recvLen];

		try {
			if (!wsRunning()) {
				return -1;
			}

			strBuffer.append(getLenField(nameLen));
			strBuffer.append(svrname);

			out.write(strBuffer.toString().getBytes());

			in.read(recvBuf);

			checkMagic(recvBuf);

			String resp = new String(recvBuf);
			resp = resp.trim();

			if (!resp.endsWith("SUCCESS")) {
				return -1;
			}

		} catch (IOException ioe) {
			logger.log(Level.SEVERE, "Error while sending SVDOWN to remote WTBCTLD.",
					ioe);
			return -1;
		}

		return 1;

	}

	public int wsboot() throws RemoteException {

		int result = jniwsboot();

		if (result > 0) {
			isRunning = true;
		} else {
			isRunning = false;
		}

		// This runs even when the boot failed. The return value comes from the boot, not from
		// register().
		shmc = new RemoteShmc(socket);
		result = shmc.register();

		// A result of 0 counts as success here, while SvrDescriptors.update treats only positive
		// results as registered.
		if (result >= 0) {
			nodedesc = new NodeDescriptor();

			nodedesc.setNodeName(shmc.getNodeName());
			nodedesc.setNodePort(shmc.getNodePort());
			nodedesc.setPort(shmc.getPort());
			nodedesc.setJsvPort(shmc.getJsvPort());
			nodedesc.setSslFlag(shmc.getSSLFlag());
			nodedesc.setSvrCount(shmc.getNodeCount());
			nodedesc.setHthCount(shmc.getNodeHTH());

			// RemoteShmc is accepted where SvrDescriptors takes a Shmc, so it is a subtype;
			// initialize() reads every server slot through it before exit() below.
			svrdescs = new SvrDescriptors(shmc);
			svrdescs.initialize();

			flag = true;
			shmc.exit();
		}

		return isRunning ? 1 : -1;
	}

	/**
	 * Same load as the end of wsboot, without booting; a negative register result leaves flag
	 * false, so the next getter tries again.
	 */
	private void initWebServerInfo() {

		shmc = new RemoteShmc(socket);
		int result = shmc.register();

		if (result >= 0) {
			nodedesc = new NodeDescriptor();

			nodedesc.setNodeName(shmc.getNodeName());
			nodedesc.setNodePort(shmc.getNodePort());
			nodedesc.setPort(shmc.getPort());
			nodedesc.setJsvPort(shmc.getJsvPort());
			nodedesc.setSslFlag(shmc.getSSLFlag());
			nodedesc.setSvrCount(shmc.getNodeCount());
			nodedesc.setHthCount(shmc.getNodeHTH());

			svrdescs = new SvrDescriptors(shmc);
			svrdescs.initialize();

			flag = true;

			shmc.exit();
		}

		return;
	}

	public int wsdown() throws RemoteException {
		int result = jnidown();
		if (result > 0)
			isRunning = false;
		else
			isRunning = true;

		// With time starting at 0 and MaxIter 2, the loop body runs at most once, so jnidown is
		// tried at most twice; 0 is returned if the last attempt succeeded, else -1.
		int MaxIter = 2;
		int time = 0;
		while (++time < MaxIter && isRunning == true) {
			result = jnidown();
			if (result > 0)
				isRunning = false;
			else
				isRunning = true;
		}

		return (result < 0) ? -1 : 0;
	}

	public int svrboot(String svrname) throws RemoteException {
		return jnisvrboot(svrname);
	}

	public int svrdown(String svrname) throws RemoteException {
		return jnisvrdown(svrname);
	}

	/**
	 * Only checks that the daemon is reachable and that the MBean registers; the instance is not
	 * kept. The code subject stays logged in for the call, and the finally block logs out even on
	 * failure.
	 */
	public static boolean boot(RemoteWebtobType remoteType) throws Exception {

		LoginUtil.loginCodeSubjectWithRuntimeException();
		try {
			RemoteWebServerProxyImpl ws = null;
			try {
				ws = new RemoteWebServerProxyImpl(remoteType);
			} catch (Throwable t) {
				throw new JeusException("fail to load the WebtoBAdmin library", t);
			}

			// out is null when the constructor could not connect, and initialize() is then
			// skipped.
			if (ws.out == null || ws.initialize() == false) {
				return false;
			}

			return true;
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	/**
	 * Returns the whole config file as bytes, or null on a FAILURE reply or any I/O error. The
	 * 16-byte header carries the payload length; for example, a declared 600 bytes arrive in reads
	 * of at most 255 bytes, such as 255, 255 and 90.
	 */
	public byte[] readConfig() {
		StringBuffer packet = new StringBuffer("935/");
		int datalen = remoteCfgName.length();
		byte[] recvBuf = new byte[16];
		byte[] real_buf = null;
		byte[] read_buf = new byte[255];
		int total_count = 0;
		int count = 0;
		String resp;

		packet.append("GETCFG");
		packet.append(getLenField(datalen));
		packet.append(remoteCfgName);

		try {
			out.write(packet.toString().getBytes());

			count = in.read(recvBuf);
			resp = new String(recvBuf);
			resp = resp.trim();

			// A count of 0 or less means the stream ended before any header byte.
			if (count <= 0)
				throw new IOException("Cannot read response");
			checkMagic(recvBuf);

			if (resp.endsWith("FAILURE")) {
				return null;
			}

			total_count = getDataLen(recvBuf);
			count = 0;
			real_buf = new byte[total_count];
			int read_count = 0;

			while (count < total_count) {
				read_count = in.read(read_buf);
				// An early end of stream leaves count short of total_count, which is reported
				// below.
				if (read_count < 0)
					break;
				System.arraycopy(read_buf, 0, real_buf, count, read_count);
				count += read_count;

			}

			if (count != total_count)
				throw new IOException("Cannot read data");

			return real_buf;

		} catch (IOException ioe) {
			logger.log(Level.SEVERE,
					"Error while reading config file : " + remoteCfgName, ioe);
		}

		return null;
	}

	/**
	 * Works in two steps: SAVCFG with the file name must get SUCCESS before CFGDAT is sent, its
	 * length field set to the payload size in bytes and followed by the raw bytes. Results are
	 * only logged, never returned.
	 */
	public void save_config(byte[] configStream) {
		StringBuffer packet = new StringBuffer("935/");
		StringBuffer next_packet = new StringBuffer("935/");
		String resp;
		int datalen = remoteCfgName.length();
		int recvLen = 4 + "SUCCESS".length();
		byte[] recvBuf = new byte[recvLen];

		packet.append("SAVCFG");
		packet.append(getLenField(datalen));
		packet.append(remoteCfgName);

		try {
			out.write(packet.toString().getBytes());

			in.read(recvBuf);
			checkMagic(recvBuf);

			resp = new String(recvBuf);
			resp = resp.trim();
			if (resp.endsWith("SUCCESS")) {
				next_packet.append("CFGDAT");
				next_packet.append(getLenField(configStream.length));

				out.write(next_packet.toString().getBytes());
				out.write(configStream);
				in.read(recvBuf);

				checkMagic(recvBuf);

				resp = new String(recvBuf);
				if (resp.endsWith("SUCCESS")) {
					logger.log(Level.WARNING, "[" + remoteCfgName + "] successfully saved");
				} else {
					logger.log(Level.WARNING, "[" + remoteCfgName + "] saving failed");
				}
			} else {
				logger.log(Level.WARNING, "[" + remoteCfgName + "] saving failed");
			}

		} catch (IOException ioe) {
			logger.log(Level.SEVERE,
					"Error while saving config file : " + remoteCfgName, ioe);
		}

	}

	/**
	 * Asks the daemon to compile the named file and returns 1 on SUCCESS; a failure reply returns
	 * -1, and so does an I/O error, because status keeps its initial -1.
	 */
	public int compile_config() {
		StringBuffer packet = new StringBuffer("935/");
		int datalen = remoteCfgName.length();
		int recvLen = 4 + "SUCCESS".length();
		byte[] recvBuf = new byte[recvLen];
		String resp;
		int status = -1;

		packet.append("CFCOMP");
		packet.append(getLenField(datalen));
		packet.append(remoteCfgName);

		try {
			out.write(packet.toString().getBytes());

			in.read(recvBuf);
			checkMagic(recvBuf);

			resp = new String(recvBuf);
			resp = resp.trim();
			if (resp.endsWith("SUCCESS")) {
				logger.log(Level.INFO, "[" + remoteCfgName + "] successfully compiled");
				status = 1;
			} else {
				logger.log(Level.WARNING, "[" + remoteCfgName + "] compile failed");
				status = -1;
			}

		} catch (IOException ioe) {
			logger.log(Level.SEVERE,
					"Error while writing config file : " + remoteCfgName, ioe);
		}
		return status;
	}

}
