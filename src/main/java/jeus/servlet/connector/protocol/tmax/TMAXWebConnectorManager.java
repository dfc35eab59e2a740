/*
 * Starts a Tmax listener in three steps that init runs in order: it loads the dispatcher config
 * class the descriptor names, registers over a plain socket and reads back spri, clid and a list
 * of CLH ports, then creates and inits one TMAXWebConnector per port, passing each its index. The
 * registration socket stays open after success and is closed only by finish or by a failed
 * registration. The getters expose what registration returned.
 */
package jeus.servlet.connector.protocol.tmax;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import jeus.servlet.connector.WebConnectorException;
import jeus.servlet.connector.WebThreadPoolManager;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.engine.io.TmaxHeader;
import jeus.servlet.engine.io.TmaxUtil;
import jeus.servlet.tcp.TCPDispatcherConfig;
import jeus.util.JeusRootClassLoader;
import jeus.util.logging.JeusLogger;

/**
 * The NIO Tmax listener: registers with the Tmax TMM (listener address and port of the
 * descriptor), which answers with the server's priority, client id and the ports of its CLHs,
 * then runs one TMAXWebConnector for each CLH.
 */
public class TMAXWebConnectorManager {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.connector");

	private ContextGroup contextGroup;
	private ConnectionDescriptor desc;
	private TCPDispatcherConfig dispatcherConfig;

	private Socket tmmSocket;
	private int spri;
	private int clid;
	/**
	 * Empty rather than null, so finish and the thread pool getters work before init or after a
	 * failed registration.
	 */
	private int[] clhPort = new int[0];
	private TMAXWebConnector[] connectors = new TMAXWebConnector[0];

	public TMAXWebConnectorManager(ContextGroup contextGroup, ConnectionDescriptor desc) {
		this.contextGroup = contextGroup;
		this.desc = desc;
	}

	/**
	 * Loads the dispatcher config, registers with the TMM and starts a connector for each CLH.
	 */
	public void init() throws StartingException {
		String dispatcherConfigClass = desc.getDispatcherConfigClass();
		if (dispatcherConfigClass == null) {
			throw new StartingException("tmax dispatcher config class must be initialized");
		}
		try {
			// The class needs a public no-argument constructor; a missing class, a failing
			// constructor or a type that is not a TCPDispatcherConfig all end as
			// StartingException.
			dispatcherConfig = (TCPDispatcherConfig) JeusRootClassLoader.loader.loadClass(dispatcherConfigClass).newInstance();
		} catch (Exception e) {
			throw new StartingException("fail to instantiate dispatcher config class : " + dispatcherConfigClass, e);
		}

		try {
			registerTMM();
		} catch (IOException e) {
			throw new StartingException("tmm_register failed : " + desc.getWebServerAddress() + ":" + desc.getPort(), e);
		}

		// Sized before the loop so that finish, on a failed init, sees the connectors created so
		// far and skips the null slots.
		connectors = new TMAXWebConnector[clhPort.length];
		try {
			for (int i = 0; i < clhPort.length; i++) {
				connectors[i] = new TMAXWebConnector(contextGroup, this, desc, i, "-" + i);
				connectors[i].init();
			}
		} catch (WebConnectorException e) {
			finish();
			throw new StartingException(e);
		}
	}

	private void registerTMM() throws IOException {
		// "3X" in any letter case picks the version 3 header; any other value, null included,
		// picks version 4.
		TmaxHeader tmaxHeader = "3X".equalsIgnoreCase(desc.getTmaxVersion()) ? TmaxUtil.VER3_HEADER : TmaxUtil.VER4_HEADER;
		tmmSocket = new Socket(desc.getWebServerAddress(), desc.getPort());
		OutputStream out = new BufferedOutputStream(tmmSocket.getOutputStream());
		InputStream in = new BufferedInputStream(tmmSocket.getInputStream());

		// 101: register request
		byte[] header = TmaxUtil.makeHeader(tmaxHeader, TmaxHeader.TM_TPROC_REG);
		boolean tms = desc.getServerType() != null && desc.getServerType().equalsIgnoreCase("tms");
		// The type value is 26 when the server type is tms, compared without case, and 25
		// otherwise.
		TmaxUtil.writeInt(header, tms ? 26 : 25, tmaxHeader.TYPE_OFFSET());
		TmaxUtil.writeString(tmaxHeader, header, desc.getServerName(), tmaxHeader.SVCINAME_OFFSET());
		String svgname = desc.getServerGroupName();
		// With a group name, the name goes in the subtype field and rcode is 0; without one, rcode
		// is -1.
		if (svgname != null) {
			TmaxUtil.writeString(tmaxHeader, header, svgname, tmaxHeader.SUBTYPE_OFFSET());
			TmaxUtil.writeInt(header, 0, tmaxHeader.RCODE_OFFSET());
		} else {
			TmaxUtil.writeInt(header, -1, tmaxHeader.RCODE_OFFSET());
		}
		try {
			out.write(header);
			out.flush();

			byte[] reply = TmaxUtil.recvHeader(tmaxHeader, in);
			int msgtype = TmaxUtil.readInt(reply, tmaxHeader.MSGTYPE_OFFSET());
			// 1101: register reply
			if (msgtype != TmaxHeader.TM_TPROC_REG_REPLY) {
				throw new IOException("tmm_register : error replied : " + msgtype);
			}
			// The reply carries the CLH count in its rcode field and the length of the port data
			// in its svcilen field.
			spri = TmaxUtil.readInt(reply, tmaxHeader.SVCICD_OFFSET());
			clid = TmaxUtil.readInt(reply, tmaxHeader.CLID_OFFSET());
			int count = TmaxUtil.readInt(reply, tmaxHeader.RCODE_OFFSET());
			int datalen = TmaxUtil.readInt(reply, tmaxHeader.SVCILEN_OFFSET());
			if (count < 0) {
				throw new IOException("tmm_register : invalid clh count : " + count);
			}
			// Dividing instead of multiplying keeps count * 4 from overflowing int; with count 3,
			// datalen 12 passes and 11 fails, since 11 / 4 is 2.
			if (datalen < 0 || datalen / 4 < count) {
				throw new IOException("not enough data received. expected = " + ((long) count * 4) + ", received = " + datalen);
			}
			byte[] data = TmaxUtil.recvData(in, datalen);
			clhPort = new int[count];
			for (int i = 0; i < count; i++) {
				// Each port is a 4-byte int at offset i * 4 of the data.
				clhPort[i] = TmaxUtil.readInt(data, i * 4);
			}
		} catch (IOException e) {
			// Closes the socket before rethrowing, so a failed registration leaves nothing open.
			closeTMM();
			throw e;
		}
	}

	private void closeTMM() {
		if (tmmSocket != null) {
			try {
				tmmSocket.close();
			} catch (IOException ignored) {
			}
			tmmSocket = null;
		}
	}

	/**
	 * Stops every CLH connector and leaves the TMM.
	 */
	public void finish() {
		for (int i = 0; i < connectors.length; i++) {
			if (connectors[i] != null) {
				connectors[i].finish();
				// Nulling each slot makes a second finish call a no-op for that connector.
				connectors[i] = null;
			}
		}
		closeTMM();
	}

	public int getClhPort(int clhId) {
		// No range check: clhId must be from 0 to the reply's count minus 1, or
		// ArrayIndexOutOfBoundsException follows.
		return clhPort[clhId];
	}

	public TCPDispatcherConfig getDispatcherConfig() {
		return dispatcherConfig;
	}

	public int getSpri() {
		return spri;
	}

	public int getClid() {
		return clid;
	}

	/**
	 * The thread pool of the first CLH connector, or null before init.
	 */
	public WebThreadPoolManager getThreadPoolManager() {
		return connectors.length > 0 && connectors[0] != null ? connectors[0].getThreadPoolManager() : null;
	}

	public ThreadPoolManager[] getThreadPoolManagers() {
		ThreadPoolManager[] pools = new ThreadPoolManager[connectors.length];
		for (int i = 0; i < connectors.length; i++) {
			pools[i] = connectors[i] == null ? null : connectors[i].getThreadPoolManager();
		}
		return pools;
	}
}
