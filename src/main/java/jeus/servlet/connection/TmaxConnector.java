/*
 * Registers this listener with a Tmax manager process (TMM) over one control socket, learns from
 * the reply how many CLH endpoints exist and their ports, and builds one TmaxThreadPoolManager per
 * CLH. The constructor tries a first connect and builds the pools from the resulting clhCount, and
 * startConnector then starts the acceptor thread and the pools. The acceptor thread (run) answers
 * manager messages through TMMHandler until destroy clears running. After a down message or a
 * socket error it reconnects, switching between the primary and an optional backup descriptor, and
 * rebuilds the pools. Fields clhCount, clhPort, poolManager and the reconnecting flag are shared
 * between the acceptor thread, destroy and callers, and lock guards most of them.
 */
package jeus.servlet.connection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.DescriptorException;
import jeus.servlet.engine.ContextGroup;
import jeus.servlet.engine.ThreadPoolManager;
import jeus.servlet.engine.TmaxThreadPoolManager;
import jeus.servlet.engine.io.TmaxHeader;
import jeus.servlet.engine.io.TmaxUtil;
import jeus.servlet.tcp.TCPDispatcherConfig;
import jeus.servlet.util.SimpleTimer;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRootClassLoader;
import jeus.util.message.JeusMessage_WebContainer4;

public class TmaxConnector extends Connector {

	/**
	 * Pause between failed connect attempts inside TMMHandler.reconnect and between backup
	 * switches in reconnectTMM.
	 */
	private static int RECONNECT_INTERVAL = 5000; // milliseconds
	/**
	 * Applied to a descriptor whose reconnect timeout is 0 only for the length of one backup
	 * attempt, then reset to "0".
	 */
	private static String DEFAULT_RECONNECT_TIMEOUT = "120000";

	private TCPDispatcherConfig dispatcherConfig = null;
	private int spri;
	private int clhCount;
	private int cpcCount;
	private int[] clhPort;
	private int procType;
	private int clid;
	private int domainid;
	private XAResource xar;
	private TMMHandler tmmHandler;
	private TmaxThreadPoolManager[] poolManager;
	/**
	 * Pools created for CLHs announced after registration; they are kept out of poolManager, so
	 * getThreadInfo and getConnectionInfo do not see them, but destroyThreadPoolManager tears them
	 * down.
	 */
	private Vector addedPools = new Vector();

	private Object lock = new Object();
	private volatile boolean running = false;
	private boolean reconnecting = false;
	private Thread thread = null;
	private ConnectionDescriptor backupDesc;
	private boolean isBackup = false;
	private boolean httpGW = false;

	private String recoverConnector = null;

	/**
	 * A failed first connect is only logged: clhCount stays 0, so createPoolManager builds an
	 * empty array and run later calls reconnectTMM because the handler is not connected.
	 */
	public TmaxConnector(ContextGroup ctxGroup, ConnectionDescriptor desc)
		throws IOException {
			super(ctxGroup, desc);
			clhCount = 0;
			cpcCount = 0;

			initBackup();
			initDispatcherConfig();
			tmmHandler = new TMMHandler();
			try {
				tmmHandler.connect(desc);
			} catch (IOException ioe) {
				if (logger.isLoggable(JeusMessage_WebContainer4._4050_LEVEL)) {
					logger.log(JeusMessage_WebContainer4._4050_LEVEL, JeusMessage_WebContainer4._4050);
				}
			}
			createPoolManager();

	}

	/**
	 * Takes only the first backup descriptor, gives it the primary's listener id, and lends it the
	 * primary's thread pool settings when it has none of its own.
	 */
	private void initBackup() {
		Vector backups = connDesc.getBackupServerDescriptor();
		if (backups != null && backups.size() > 0) {
			Enumeration en = backups.elements();
			if (en.hasMoreElements()) {
				backupDesc = (ConnectionDescriptor) en.nextElement();
				try {
					backupDesc.setListenerId(connDesc.getListenerId());
				} catch (DescriptorException de) {
				}
				if (backupDesc.getThreadPoolDescriptor() == null) {
					backupDesc.setThreadPoolDescriptor(
						connDesc.getThreadPoolDescriptor());
				}
			}
		}
	}

	/**
	 * The dispatcher config class is required; a missing name or any load, instantiate or init
	 * failure aborts construction with StartingException.
	 */
	private void initDispatcherConfig() throws StartingException {
		String dispatcherConfigClass = connDesc.getDispatcherConfigClass();
		if (dispatcherConfigClass == null) {
			throw new StartingException(
				ErrorMsgManager.getLocalizedString(2388));
		}
		try {
			Class klass = JeusRootClassLoader.loader.loadClass(dispatcherConfigClass);
			dispatcherConfig = (TCPDispatcherConfig) klass.newInstance();
			dispatcherConfig.init();
		} catch (Exception e) {
			throw new StartingException(
				"fail to instantiate dispatcher config class : "
					+ dispatcherConfigClass,
				e);
		}

	}

	/**
	 * Must run after a successful connect, since the array length comes from the clhCount set by
	 * the register reply; each manager gets its CLH index i and the descriptor currently in use.
	 */
	private void createPoolManager() {
		poolManager = new TmaxThreadPoolManager[clhCount];
		for (int i = 0; i < clhCount; i++) {
			ConnectionDescriptor tmaxConnDesc = getCurrentConnectionDescriptor();
			poolManager[i] =
				new TmaxThreadPoolManager(
					contextGroup,
					this,
					tmaxConnDesc,
					i);
		}
	}
	
	public ThreadPoolManager[] getThreadPoolManager() {
		return poolManager;
	}
	
	public void init() throws StartingException {
		
	}

	/**
	 * When called again from reconnectTMM on the acceptor thread, that thread is alive, so no
	 * second thread starts and only the new pools are created. A pool that fails to start is
	 * printed and suppresses the started message but does not stop the other pools.
	 */
	public void startConnector() {
		running = true;
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(this);
			thread.setName(listenerId + "-acceptor");
			thread.start();

		}
		boolean started = true;
		for(int i=0; i<poolManager.length; i++){
			try {
				poolManager[i].createPool();
			}	catch (Exception e) {
				started = false;
				e.printStackTrace();
			}
		}

		if (started) {
				System.out.println(
					ErrorMsgManager.getLocalizedString(
						2064,
						new String[] { listenerType, String.valueOf(port) }));
		}
	
		

	}

	/**
	 * Runs on the acceptor thread. Any exception from handleRequest, or a down message (108),
	 * leads to a reconnect while running is true; after destroy sets running to false the loop
	 * ends.
	 */
	public void run() {
		if (!tmmHandler.isConnected()) {
			reconnectTMM();
		}

		while (running) {
			try {
				int msgtype = tmmHandler.handleRequest();

				// 108: TMM down request
				if (msgtype == 108 && running) {
					reconnectTMM();
				}
			} catch (IOException ioe) {
				if (logger.isLoggable(JeusMessage_WebContainer4._4051_LEVEL)) {
					logger.log(
						JeusMessage_WebContainer4._4051_LEVEL,
						JeusMessage_WebContainer4._4051,
						Thread.currentThread().getName(),
						ioe);
				}
				if (running) {
					reconnectTMM();
				}
			} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_WebContainer4._4052_LEVEL)) {
					logger.log(
						JeusMessage_WebContainer4._4052_LEVEL,
						JeusMessage_WebContainer4._4052,
						Thread.currentThread().getName(),
						t);
				}

				if (running) {
					reconnectTMM();
				}
			}
		}
	}

	public ConnectionDescriptor getCurrentConnectionDescriptor() {
		if (isBackup) {
			return backupDesc;
		} else {
			return connDesc;
		}
	}

	/**
	 * Flips between primary and backup only when a backup exists; with no backup it keeps
	 * returning the primary.
	 */
	private ConnectionDescriptor getAnotherConnectionDescriptor() {
		if (backupDesc != null) {
			isBackup = !isBackup;
		}
		return getCurrentConnectionDescriptor();
	}

	/**
	 * Closes the old socket, waits 3 s unless XA recovery is active, then retries the current
	 * descriptor. If that fails and a backup exists, it alternates descriptors every
	 * RECONNECT_INTERVAL until one connects or running becomes false. The pools are always rebuilt
	 * from the new clhCount and registered again with the context group.
	 */
	private void reconnectTMM() {

		if (logger.isLoggable(JeusMessage_WebContainer4._4053_LEVEL)) {
			logger.log(JeusMessage_WebContainer4._4053_LEVEL, JeusMessage_WebContainer4._4053);
		}
		tmmHandler.closeSocket();

		if (!isRecover()) {
			try {
				Thread.sleep(3000); //if tmm is down, delay 3 secs.
			} catch (InterruptedException e) {
			}
		}

		// Holding lock while reconnecting makes destroy see reconnecting=true; lock.wait below
		// releases the lock so destroy can enter, clear running and wake this loop.
		synchronized (lock) {
			reconnecting = true;
			if (logger.isLoggable(JeusMessage_WebContainer4._4054_LEVEL)) {
				logger.log(JeusMessage_WebContainer4._4054_LEVEL, JeusMessage_WebContainer4._4054, String.valueOf(running));
			}
			ConnectionDescriptor desc = getCurrentConnectionDescriptor();
			boolean success = tmmHandler.reconnect(desc);

			if (success) {
				destroyThreadPoolManager(null);
				createPoolManager();
				startConnector();
				contextGroup.addThreadPoolManager(listenerId, poolManager);
				reconnecting = false;
				return;
			}

			if (backupDesc == null) {
				reconnecting = false;
				return;
			}

			while (running) {
				desc = getAnotherConnectionDescriptor();
				if (desc != null) {
					destroyThreadPoolManager(null);

					boolean isZero = false;
					try {
						// A timeout of 0 would make reconnect return false at once, so the default
						// is used for this attempt and restored in the finally block.
						if (desc.getReconnectTimeout() == 0L) {
							desc.setReconnectTimeout(DEFAULT_RECONNECT_TIMEOUT);
							isZero = true;
						}

						if (logger.isLoggable(JeusMessage_WebContainer4._4057_LEVEL)) {
							logger.log(JeusMessage_WebContainer4._4057_LEVEL, JeusMessage_WebContainer4._4057);
						}
						success = tmmHandler.reconnect(desc);

						if (success) {
							destroyThreadPoolManager(null);
							createPoolManager();
							startConnector();
							contextGroup.addThreadPoolManager(
								listenerId,
								poolManager);
							reconnecting = false;
							break;
						}
					} finally {
						if (isZero) {
							desc.setReconnectTimeout("0");
						}
					}
					try {
						lock.wait(RECONNECT_INTERVAL);
					} catch (InterruptedException ie) {
					}
				} else {
					running = false;
					break;
				}
			}
		}
	}

	/**
	 * If a reconnect is in progress, destroy only wakes the reconnect loop and returns, leaving
	 * shutdown and pool teardown undone on this call. Otherwise it asks the manager to shut down,
	 * then stops and waits for all workers using timer.
	 */
	public void destroy(SimpleTimer timer) {
		synchronized (lock) {
			running = false;
			if (reconnecting) {
				lock.notifyAll();
				return;
			}
			try {
				if (tmmHandler.isConnected()) {
					tmmHandler.requestShutdown();
				}
			} catch (IOException ioe) {
				if (logger.isLoggable(JeusMessage_WebContainer4._4059_LEVEL)) {
					logger.log(JeusMessage_WebContainer4._4059_LEVEL, JeusMessage_WebContainer4._4059);
				}

			}

			destroyThreadPoolManager(timer);
			lock.notifyAll();
		}
	}

	/**
	 * Destroys each pool and waits for its workers, then nulls poolManager, so a second call skips
	 * the first part; added pools are destroyed and the vector emptied.
	 */
	private void destroyThreadPoolManager(SimpleTimer timer) {

		if (logger.isLoggable(JeusMessage_WebContainer4._4060_LEVEL)) {
			logger.log(JeusMessage_WebContainer4._4060_LEVEL, JeusMessage_WebContainer4._4060);
		}

		if (poolManager != null) {			
			for(int i=0; i<poolManager.length; i++) {
				poolManager[i].destroy();
				poolManager[i].waitWorkerDestroy(timer);
			}

			poolManager = null;
		}
		if (addedPools.size() > 0) {
			Enumeration en = addedPools.elements();
			ThreadPoolManager mngr = null;
			while (en.hasMoreElements()) {
				mngr = (ThreadPoolManager) en.nextElement();
				mngr.destroy();
				mngr.waitWorkerDestroy(timer);
			}
			addedPools.clear();
		}

	}

	public void checkAlivePrimary() {
		if (!isBackup) {
			return;
		}
	}

	/**
	 * Reads poolManager once into pm, so the loop works on one array even if a reconnect replaces
	 * the field. Returns summed counts: [0] current threads, [1] queued waits, [2] maximum
	 * threads; for example, pools with 4 and 6 threads give info[0]=10. With no pools all three
	 * stay 0.
	 */
	public int[] getThreadInfo() {
		ThreadPoolManager[] pm = null;
		
		pm = poolManager;
		
		int[] info = new int[3];
		info[0] = 0;
		
		if (pm == null) {
			return info;
		}
		
		for(int i=0; i<pm.length; i++) {
			info[0] += pm[i].getCurrentThreadNum();
			info[1] += pm[i].getWaitQueueCount();
			info[2] += pm[i].getMaxThreadNum();
		}			
		
		return info;
	}

	/**
	 * One entry per pool in poolManager, in CLH index order.
	 */
	public String[] getConnectionInfo() {
		ThreadPoolManager[] pm = null;
		
		pm = poolManager;
		
		String[] result = new String[pm.length];
		
		for(int i=0; i<result.length; i++) {
			result[i] = ((TmaxThreadPoolManager)pm[i]).getConnectionInfo();
		}				
		
		return result;

	}

	public int getClhCount() {
		synchronized (lock) {
			return clhCount;
		}
	}

	/**
	 * clhId indexes the port list from the register reply plus any added CLHs; an index outside it
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public int getClhPort(int clhId) {
		synchronized (lock) {
			return clhPort[clhId];
		}
	}

	public int getCpcCount() {
		return cpcCount;
	}

	public int getSpri() {
		return spri;
	}
	
	public int getClid() {
		return clid;
	}


	/**
	 * Owns the control socket to the manager: the register handshake, the message loop body,
	 * shutdown and close. Its methods run on the constructor thread, the acceptor thread or the
	 * thread calling destroy, and they write through the shared out stream.
	 */
	private class TMMHandler {
		private boolean connected;
		private Socket socket;
		private InputStream in;
		private OutputStream out;
		private TmaxHeader tmaxHeader;

		public TMMHandler() {
			connected = false;
			tmaxHeader = null;
		}

		boolean isConnected() {
			return connected;
		}
		
		private boolean recover;
		private boolean recovered;	
		private Vector xidVector = new Vector(); 
		
		/**
		 * A timeout of 0 fails at once, a negative timeout retries forever, and a positive one
		 * loses RECONNECT_INTERVAL per failure. For example, 12000 ms allows attempts at 12000,
		 * 7000, 2000 and -3000 remaining, and the fourth failure returns false. If another
		 * connector is being recovered, it first polls the context group every 10 s until that
		 * connector reports recovered.
		 */
		boolean reconnect(ConnectionDescriptor tmaxConnDesc) {
			long timeout = tmaxConnDesc.getReconnectTimeout();
			if (timeout == 0) {
				return false;
			}

			boolean infinite = false;
			if (timeout < 0) {
				infinite = true;
			}

			// wait until the connector being recovered has finished
			if (recoverConnector != null) {
				while (contextGroup.checkRecovered(recoverConnector) == false) {
					try {

						System.out.println("[tracer] TmaxConnector::reconnect(" +
								tmaxConnDesc.getListenerId() + ") recovering < " +
								recoverConnector + "> ... sleep 10 minutes");
            
						Thread.sleep(10000); 
					} catch (InterruptedException e) {
					}
				}
			}

			while (true) {
				try {
					connect(tmaxConnDesc);
					return true;
				} catch (Throwable t) {
					if (logger.isLoggable(JeusMessage_WebContainer4._4058_LEVEL)) {
						logger.log(JeusMessage_WebContainer4._4058_LEVEL, JeusMessage_WebContainer4._4058);
					}

					if (infinite || timeout > 0) {
						try {
							Thread.sleep(RECONNECT_INTERVAL);
						} catch (InterruptedException ie) {
						}

						if (!infinite) {
							timeout -= RECONNECT_INTERVAL;
						}
					} else {
						return false;
					}
				}
			}
		}

		/**
		 * Performs the register handshake: send type 101, expect 1101, read the header fields into
		 * the connector, then read clhCount ports as 4-byte ints from the data part. Every failure
		 * after the socket opens closes it before throwing, so connected stays false. When an
		 * XAResource class is configured, it then collects in-doubt transaction ids per CLH.
		 */
		void connect(ConnectionDescriptor tmaxConnDesc) throws IOException {
			if (tmaxConnDesc.getServerType() != null
					&& tmaxConnDesc.getServerType().equalsIgnoreCase("httpGW"))
				httpGW  = true;
			
			String s1 = tmaxConnDesc.getXAResourceClass();
			if (s1 != null && !s1.equals("")) {
				//create instance
				recover = true;
				try {
					// The XAResource implementation must declare a constructor taking exactly the
					// runtime class of connDesc, and it is loaded through the thread's context
					// class loader.
					Class[] constructorArgTypes = {connDesc.getClass()};
					Object[] constructorArgs = {connDesc};
					{
						Class xaResourceClass =
							Thread
								.currentThread()
								.getContextClassLoader()
								.loadClass(
								s1);
		
						Constructor constructor =
							xaResourceClass.getDeclaredConstructor(
								constructorArgTypes);
		
						xar = (XAResource) constructor.newInstance(constructorArgs);
					} 
					
				} catch (Exception e) {
					throw new StartingException(
						"fail to instantiate XAResource class : "
							+ s1,
						e);
				}
			}
			// Only "40" and "3X" (case-insensitive) select a header layout; any other value fails
			// before a socket is opened.
			String tmaxVer = tmaxConnDesc.getTmaxVersion();
			if ("40".equals(tmaxVer)) {
				tmaxHeader = TmaxUtil.VER4_HEADER;
			} else if ("3X".equalsIgnoreCase(tmaxVer)) {
				tmaxHeader = TmaxUtil.VER3_HEADER;
			} else {
				throw new IOException(
					"TMMHandler : Unrecognized value - tmax version : "
						+ tmaxVer);
			}

			socket =
				new Socket(
					tmaxConnDesc.getWebServerAddress(),
					tmaxConnDesc.getPort());

			out = new BufferedOutputStream(socket.getOutputStream());
			in = new BufferedInputStream(socket.getInputStream());

			// 101: register request
			byte[] header = TmaxUtil.makeHeader(tmaxHeader, 101);
			if(tmaxConnDesc.getServerType() != null && tmaxConnDesc.getServerType().equalsIgnoreCase("tms")) {
				TmaxUtil.writeInt(header, 26, tmaxHeader.TYPE_OFFSET());
			} else {
				TmaxUtil.writeInt(header, 25, tmaxHeader.TYPE_OFFSET());
				}
			TmaxUtil.writeString(
				tmaxHeader,
				header,
				tmaxConnDesc.getServerName(),
				tmaxHeader.SVCINAME_OFFSET());
				
			String svgname = tmaxConnDesc.getServerGroupName();
			// Without a server group name the RCODE field carries -1; with one it carries 0 and
			// the name goes in the SUBTYPE field.
			if(svgname!=null){
				TmaxUtil.writeString(
					tmaxHeader,
					header,
					svgname,
					tmaxHeader.SUBTYPE_OFFSET());		
					
				TmaxUtil.writeInt(
							header,
							0, 
							tmaxHeader.RCODE_OFFSET());
			}
			else{
				TmaxUtil.writeInt(
							header,
							-1,
							tmaxHeader.RCODE_OFFSET());
			}							

			try {
				out.write(header);
				out.flush();
			} catch (IOException ioe) {
				closeSocket();
				throw ioe;
			}

			byte[] reply;
			try {
				reply = TmaxUtil.recvHeader(tmaxHeader, in);
			} catch (IOException ioe) {
				closeSocket();
				throw ioe;
			}

			int msgtype = TmaxUtil.readInt(reply, tmaxHeader.MSGTYPE_OFFSET());
			// 1101: register reply
			if (msgtype != 1101) {
				closeSocket();
				throw new IOException(
					"tmm_register : error replied : " + msgtype);
			}

			spri = TmaxUtil.readInt(reply, tmaxHeader.SVCICD_OFFSET());
			int count = TmaxUtil.readInt(reply, tmaxHeader.RCODE_OFFSET());
			cpcCount = TmaxUtil.readInt(reply, tmaxHeader.ETC_OFFSET());
			procType = TmaxUtil.readInt(reply, tmaxHeader.TYPE_OFFSET());
			clid = TmaxUtil.readInt(reply, tmaxHeader.CLID_OFFSET());
			domainid = TmaxUtil.readInt(reply, tmaxHeader.ETC2_OFFSET());			
			int datalen = TmaxUtil.readInt(reply, tmaxHeader.SVCILEN_OFFSET());
			
			if (count < 0) {
				closeSocket();
				throw new IOException(
					"tmm_register : invalid clh count : " + count);
			}

			// Each port needs 4 bytes, so datalen must be at least count*4: for count 3, datalen
			// 11 gives 11/4=2 < 3 and is rejected, while 12 passes. The message multiplies in long
			// arithmetic.
			if (datalen < 0 || datalen / 4 < count) {
				closeSocket();
				throw new IOException(
					"not enough data received. expected = "
						+ ((long) count * 4)
						+ ", received = "
						+ datalen);
			}
			clhCount = count;

			byte[] data;
			try {
				data = TmaxUtil.recvData(in, datalen);
			} catch (IOException ioe) {
				closeSocket();
				throw ioe;
			}

			clhPort = new int[clhCount];
			for (int i = 0; i < clhCount; i++) {
				clhPort[i] = TmaxUtil.readInt(data, i * 4);
			}

			connected = true;

			if (logger.isLoggable(JeusMessage_WebContainer4._4061_LEVEL)) {
				logger.log(
					JeusMessage_WebContainer4._4061_LEVEL,
					JeusMessage_WebContainer4._4061,
					new Object[] {
						new Integer(spri),
						new Integer(clhCount),
						new Integer(cpcCount),
						new Integer(procType)});
			}

			// xidVector gets one empty vector per CLH index before ids are filed. A single scan
			// with both start and end flags asks the resource for all in-doubt ids in one call. If
			// the scan throws, axid stays null and recovery is switched off.
			if (recover && xar != null) {
				xidVector.clear();
				for(int i=0;i<clhCount;i++) {
					xidVector.add(i,new Vector());
				}
				Xid[] axid = null;
				try{	
					axid = xar.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN);
				} catch (XAException xae) {
					xae.printStackTrace();
					if (logger.isLoggable(JeusMessage_WebContainer4._4063_LEVEL)) {
						logger.log(JeusMessage_WebContainer4._4063_LEVEL, JeusMessage_WebContainer4._4063, xar, xae);
					}
				} 
	
				if (axid == null || axid.length == 0) {
					recover = false;
					if (logger.isLoggable(JeusMessage_WebContainer4._4064_LEVEL))
						logger.log(JeusMessage_WebContainer4._4064_LEVEL, JeusMessage_WebContainer4._4064);
				} else {
					if (logger.isLoggable(JeusMessage_WebContainer4._4065_LEVEL)) {
						logger.log(JeusMessage_WebContainer4._4065_LEVEL, JeusMessage_WebContainer4._4065, new Integer(axid.length));
					}

					for (int x = 0; x < axid.length; x++) {
						Xid xid = axid[x];
						byte[] gtxId = xid.getGlobalTransactionId();
						int gtxHead = TmaxUtil.readInt(gtxId, 0);
						// The first int of the global id carries a domain in its bits from 22
						// upward and a CLH index in its low 8 bits. For example, a head of
						// (3<<22)|5 with domainid 3 is filed under index 5, and an index not below
						// clhCount falls back to 0.
						if(domainid == (gtxHead >> 22)) { // my xid
							int clhId = gtxHead & 0xff;
							if(clhId<0 || clhId>=clhCount)
								clhId = 0;
							if(xidVector.elementAt(clhId) == null) {
								Vector vector = new Vector();
								vector.add(xid);
								xidVector.add(clhId,vector);						
							} else {
								Vector vector = (Vector) xidVector.get(clhId);
								vector.add(xid);
							}
						}						
					}
				}
			}
			
			// Set at the end of every successful connect, with or without XA, and cleared again by
			// closeSocket.
			recovered = true;
		}

		/**
		 * Sends message 48 naming the primary server. The write holds lock so it does not
		 * interleave with other writes made under the same lock.
		 */
		void requestShutdown() throws IOException {
			// 48: shutdown request
			byte[] header =
				TmaxUtil.makeHeader(tmaxHeader, 48);
			TmaxUtil.writeString(
				tmaxHeader,
				header,
				connDesc.getServerName(),
				tmaxHeader.SVCINAME_OFFSET());

			synchronized (lock) {
				out.write(header);
				out.flush();
			}
			if (logger.isLoggable(JeusMessage_WebContainer4._4062_LEVEL)) {
				logger.log(JeusMessage_WebContainer4._4062_LEVEL, JeusMessage_WebContainer4._4062);
			}
		}

		/**
		 * Each stream and the socket are closed separately, errors ignored and fields nulled, so a
		 * second call does nothing and a half-opened connection can be cleaned.
		 */
		void closeSocket() {
			connected = false;
			recovered = false;

			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
				}
				in = null;
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException ioe) {
				}
				out = null;
			}

			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ioe) {
				}
				socket = null;
			}
		}

		/**
		 * Blocks until one header arrives, handles it, and returns its type so run can react to
		 * 108 by reconnecting.
		 */
		public int handleRequest() throws IOException {
			byte[] header = TmaxUtil.recvHeader(tmaxHeader, in);
			int msgtype = TmaxUtil.readInt(header, tmaxHeader.MSGTYPE_OFFSET());

			switch (msgtype) {
				case 203 : // ping
					processPingRequest(header);
					break;
				case 109 : // CLH added
					processCLHAddedRequest(header);
					break;
				case 108 : // down
					processDownRequest(header);
					break;
				default :
					processUnknownRequest(header, msgtype);
					break;
			}

			return msgtype;
		}

		private void unregisterTMM() {
			try {
				TmaxUtil.unregisterConnection(
					tmaxHeader,
					out,
					in,
					true,
					procType);
				logger.log(
					JeusMessage_WebContainer4._4066_LEVEL,
					JeusMessage_WebContainer4._4066);
			} catch (IOException ioe) {
				logger.log(
					JeusMessage_WebContainer4._4067_LEVEL,
					JeusMessage_WebContainer4._4067,
					ioe);
			}
			closeSocket();
		}

		/**
		 * Tears down the pools and the socket and removes this listener from the context group;
		 * run then sees 108 and calls reconnectTMM, which registers the rebuilt pools again.
		 */
		private void processDownRequest(byte[] header) {
			logger.log(
				JeusMessage_WebContainer4._4068_LEVEL,
				JeusMessage_WebContainer4._4068);

			destroyThreadPoolManager(null);
			unregisterTMM();
			contextGroup.removeThreadPoolManager(listenerId);
		}

		/**
		 * Echoes the received header back with its type changed to 1203.
		 */
		private void processPingRequest(byte[] header) throws IOException {
			logger.log(
				JeusMessage_WebContainer4._4069_LEVEL,
				JeusMessage_WebContainer4._4069);

			// 1203: ping reply
			TmaxUtil.writeInt(
				header,
				1203,
				tmaxHeader.MSGTYPE_OFFSET());

			out.write(header);
			out.flush();
		}

		/**
		 * The new CLH's id comes from the SVCICD field and its port from RCODE; the ETC field is
		 * read and discarded. The port list grows by one under lock so that getClhCount and
		 * getClhPort see a consistent count and array.
		 */
		private void processCLHAddedRequest(byte[] header) throws IOException {
			int clhId = TmaxUtil.readInt(header, tmaxHeader.SVCICD_OFFSET());
			TmaxUtil.readInt(header, tmaxHeader.ETC_OFFSET());
			int port = TmaxUtil.readInt(header, tmaxHeader.RCODE_OFFSET());

			synchronized (lock) {
				TmaxConnector.this.clhCount++;
				int[] tmp = new int[clhPort.length + 1];
				System.arraycopy(
					clhPort,
					0,
					tmp,
					0,
					clhPort.length);
				tmp[clhPort.length] = port;
				clhPort = tmp;
			}
			ConnectionDescriptor tmaxConnDesc = getCurrentConnectionDescriptor();

			TmaxThreadPoolManager pool =
				new TmaxThreadPoolManager(contextGroup, TmaxConnector.this, tmaxConnDesc, clhId);

			boolean success = false;
			try {
				pool.createPool();
				addedPools.add(pool);
				success = true;
			} catch (Exception e) {
				logger.log(
					JeusMessage_WebContainer4._4070_LEVEL,
					JeusMessage_WebContainer4._4070,
					e);
			}

			// 1109: CLH added OK, 2109: CLH added failed
			byte[] reply = null;
			// Answers 1109 when the new pool started, otherwise 2109.
			if (success) {
				reply = TmaxUtil.makeHeader(tmaxHeader, 1109);
			} else {
				reply = TmaxUtil.makeHeader(tmaxHeader,	2109);
			}
			out.write(reply);
			out.flush();
		}

		/**
		 * Logs the type and RCODE, then echoes the header with 2000 added to the type; for
		 * example, 150 is answered as 2150.
		 */
		private void processUnknownRequest(byte[] header, int msgtype)
			throws IOException {

			if (logger.isLoggable(JeusMessage_WebContainer4._4071_LEVEL)) {
				logger.log(
					JeusMessage_WebContainer4._4071_LEVEL,
					JeusMessage_WebContainer4._4071,
					new Object[] {
						new Integer(msgtype),
						new Integer(
							TmaxUtil.readInt(header, tmaxHeader.RCODE_OFFSET()))
							});
			}

			// reply with the error message type
			TmaxUtil.writeInt(header, msgtype + 2000, tmaxHeader.MSGTYPE_OFFSET());
			out.write(header);
			out.flush();
		}

	}
	
	public TCPDispatcherConfig getDispatcherConfig() {
		return dispatcherConfig;
	}

	/**
	 * Follows the same primary/backup switch as getCurrentConnectionDescriptor.
	 */
	public String getWebServerAddress() {
		if (isBackup) {
			return backupDesc.getWebServerAddress();
		} else {
			return connDesc.getWebServerAddress();
		}
	}
		
	public TmaxHeader getTmaxHeader(){
		return tmmHandler.tmaxHeader;	
	}
	
	public Vector getXidVector(){
		return tmmHandler.xidVector;
	}
	
	public boolean isRecover(){
		return tmmHandler.recover;
	}
	
	public boolean isRecovered(){
		return tmmHandler.recovered;
	}
	
	public void setRecoverConnector(String connector) {
		this.recoverConnector = connector;
	}
	
	public String getRecoverConnector(String connector) {
		return this.recoverConnector;
	}
	
	
	public XAResource getXar() {
		return xar;
	}

	public boolean isHttpGW() {
		return httpGW;
	}

}
