/*
 * Bridges the native WebtoBAdmin library to the WebServerProxy and WebtobControl views. The static
 * boot method creates the shared instance and starts the web server through JNI. On a successful
 * start it reads node and server descriptors from shared memory through Shmc and registers
 * statistics with an MBean. Each query re-runs initialize while the flag is false, so a query
 * after exit attaches to shared memory again. isRunning reflects only the last native boot or down
 * result, and down detaches from shared memory before stopping the server and removing the MBean.
 */
package jeus.webserver;

import java.rmi.RemoteException;

import javax.management.InstanceAlreadyExistsException;

import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.TimeStatisticImpl;
import jeus.management.j2ee.webserver.WebServerInfo;
import jeus.security.util.LoginUtil;
import jeus.server.enginecontainer.EngineContainer;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebtoBLight;
import jeus.tool.common.StatusMonitorValue;
import jeus.webserver.bind.WSConfigGenerator;

public class WebServerProxyImpl implements WebServerProxy, WebtobControl {
	private WebServerInfo wsengine;
	/**
	 * Shared instance set by boot and used by down; wsname is set only after a successful native
	 * start, just before initialize uses it as the MBean name.
	 */
	private static WebServerProxyImpl ws;
	private static String wsname;
	private Shmc shmc;
	private NodeDescriptor nodedesc;
	private SvrDescriptors svrdescs;
	/**
	 * True once initialize has read shared memory; exit clears it so the next query initializes
	 * again.
	 */
	boolean flag = false;
	boolean isRunning = false;
	public TimeStatisticImpl avgTime;
	public CountStatisticImpl svrCount;
	public CountStatisticImpl execCount;
	 
	protected static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.webserver");

	static {
		// The native methods below resolve against this library, which is loaded once when the
		// class is initialized.
		System.loadLibrary("WebtoBAdmin");
	}

	public WebServerProxyImpl() {
		shmc = new Shmc();
	}

	/**
	 * Returns false and leaves all other state unchanged when Shmc registration returns -1.
	 * Statistic and MBean failures are only logged, so wsengine can stay null while the
	 * descriptors still load.
	 */
	public boolean initialize() {
		int result;

		if ((result = shmc.register()) == -1) {
			return false;
		} else {
			/* make statistic area and register to MBean server */
			try {

				avgTime = new TimeStatisticImpl("AvgTime", "millisecond", "the time spent waiting for a connection to be available");
				svrCount = new CountStatisticImpl("SvrCount", "process", "the number of server process");
				execCount = new CountStatisticImpl("ExecCount", "process", "the number of server process");

				// Any failure here, including an unset server MBean, falls into the Throwable
				// branch and is only logged.
				wsengine = (WebServerInfo)WebServerInfo.createMBean(wsname, EngineContainer.serverMBean.getObjectName(), this);
				wsengine.setStatistic(avgTime);
				wsengine.setStatistic(svrCount);
				wsengine.setStatistic(execCount);
			} catch (InstanceAlreadyExistsException e) {
				if (logger.isLoggable(JeusMessage_WebtoBLight._1301_LEVEL))
					logger.log(JeusMessage_WebtoBLight._1301_LEVEL, JeusMessage_WebtoBLight._1301, e);
			} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_WebtoBLight._1302_LEVEL))
					logger.log(JeusMessage_WebtoBLight._1302_LEVEL, JeusMessage_WebtoBLight._1302, t);
			}

			nodedesc = new NodeDescriptor();
			nodedesc.setNodeName(shmc.getNodeName());
			nodedesc.setNodePort(shmc.getNodePort());
			nodedesc.setPort(shmc.getPort());
			nodedesc.setJsvPort(shmc.getJsvPort());
			nodedesc.setSslFlag(shmc.getSSLFlag());
			nodedesc.setSvrCount(shmc.getNodeCount());
			nodedesc.setHthCount(shmc.getNodeHTH());

			// SvrDescriptors reads through the same Shmc, so it can only be initialized after
			// register has succeeded.
			svrdescs = new SvrDescriptors(shmc);
			svrdescs.initialize();
			flag = true;
			return flag;
		}
	}

	public void exit() {
		shmc.exit();
		flag = false;
	}

	public NodeDescriptor getNodeDescriptor() throws RemoteException {
		// On an uninitialized proxy each query attempts initialize once per call and reports a
		// failed attempt as RemoteException; the methods below follow the same pattern.
		if (!flag && !initialize()) {
			throw new RemoteException("WebtoB shared memory is not available");
		}
		return nodedesc;
	}

	public int getSvrCount() throws RemoteException {
		if (!flag && !initialize()) {
			throw new RemoteException("WebtoB shared memory is not available");
		}

		return svrdescs.getSvrCount();
	}

	public SvrDescriptor getSvrInfo(int index) throws RemoteException {
		if (!flag && !initialize()) {
			throw new RemoteException("WebtoB shared memory is not available");
		}
		return svrdescs.getSvrInfo(index);
	}

	public SvrDescriptor[] getAllSvr() throws RemoteException {
		if (!flag && !initialize()) {
			throw new RemoteException("WebtoB shared memory is not available");
		}
		return svrdescs.getAllSvr();
	}

	public SvrDescriptor getSvrInfo(String svrname) throws RemoteException, SvrNameNotFoundException {
		if (!flag && !initialize()) {
			throw new RemoteException("WebtoB shared memory is not available");
		}
		return svrdescs.getSvrInfo(svrname);
	}

	/**
	 * Returns the cached flag without consulting shared memory or the native library.
	 */
	public boolean isRunning() throws RemoteException {
		return isRunning;
	}

	/* jni interface */
	private native int jniwsboot();
	private native int jnidown();
	private native int jnisvrboot(String svrname);
	private native int jnisvrdown(String svrname);

	/**
	 * A non-zero native result counts as booted; a 0 leaves isRunning false and is passed back to
	 * boot, which then skips initialize.
	 */
	public int wsboot() throws RemoteException {
		int result = jniwsboot();
		if (result != 0) {
			isRunning = true;
		} else {
			isRunning = false;
		}

		return result;
	}

	/**
	 * A non-zero result from jnidown means stopped. With MaxIter 2 the loop retries at most once:
	 * time becomes 1, and jnidown runs again only if the first call returned 0. The value returned
	 * is that of the last call.
	 */
	public int wsdown() throws RemoteException {
		int result = jnidown();
		if (result != 0) {
			isRunning = false;
		} else {
			isRunning = true;
		}

		int MaxIter = 2;
		int time = 0;
		while (++time < MaxIter && isRunning){
			if ((result = jnidown()) != 0) {
				isRunning = false;
				break;
			} else {
				isRunning = true;
			}
		} 		
		return result;
	}

	/**
	 * Passes the raw native result through; svrBoot and svrDown decide what counts as success.
	 */
	public int svrboot(String svrname) throws RemoteException {
		return jnisvrboot(svrname);
	}

	public int svrdown(String svrname) throws RemoteException {
		return jnisvrdown(svrname);
	}

	/**
	 * Runs under a code-source login that is logged out in finally, even on failure.
	 * WSConfigGenerator.main turns the XML configuration into a plain text file before the native
	 * boot. Returns 1 only when both the native boot and initialize succeed, and 0 otherwise;
	 * args[0] must hold the web server name.
	 */
	public static int boot(String [] args) throws Exception {
		/* while running, get code-source based principal and authenticate */
		LoginUtil.loginCodeSubjectWithRuntimeException();
		try {
			 

			/* convert xml to plain text file */
			WSConfigGenerator.main(args);

			try {
				ws = new WebServerProxyImpl();
			} catch (Throwable t) {
				throw new JeusException("fail to load the WebtoBAdmin library", t);
			}

			int result;

			if ((result = ws.wsboot()) == 0) {
				return 0;
			} else {
				wsname = args[0];
				if (!ws.initialize())
					return 0;
				else
					return 1;
			}
		} finally {
			LoginUtil.logoutWithRuntimeException();
		}
	}

	/**
	 * Works on the static instance ws rather than on this. It refuses with a JeusException while
	 * isRunning is false, and it detaches from shared memory before the native stop. A 0 from
	 * wsdown is treated as failure, and any exception while destroying the MBean is rethrown as a
	 * JeusException.
	 */
	public void down() throws RemoteException {
		int result;

		if (!ws.isRunning()) {
			throw new JeusException(ErrorMsgManager.getLocalizedString(JeusMessage_WebtoBLight._1303, wsname));
		} else {
			ws.exit();
		}

		if ((result = ws.wsdown()) == 0) {
			throw new JeusException(ErrorMsgManager.getLocalizedString(JeusMessage_WebtoBLight._1304, wsname));
		} else {
			try {
				if (ws.wsengine != null)
					ws.wsengine.destroyMBean();
			} catch (Exception e){
				throw new JeusException(ErrorMsgManager.getLocalizedString(JeusMessage_WebtoBLight._1305, wsname));
			}
		}
	}

	public void isWorking() throws RemoteException{
	}

	/**
	 * OK while the web server runs (by the last boot or down), OFF otherwise.
	 */
	public StatusMonitorValue getStatus() throws RemoteException {
		return new StatusMonitorValue(isRunning ? StatusMonitorValue.STATUS_OK : StatusMonitorValue.STATUS_OFF);
	}

	/**
	 * The web server keeps no thresholds here, so there is nothing to reload.
	 */
	public void updateThreshold() throws RemoteException {
	}

	// WebtobControl through the native library: a boot or down result of 0 is a failure, and a
	// server boot or down succeeds with a positive result.

	public boolean webServerBoot() {
		try {
			return wsboot() != 0;
		} catch (RemoteException e) {
			return false;
		}
	}

	public boolean webServerDown() {
		try {
			return wsdown() != 0;
		} catch (RemoteException e) {
			return false;
		}
	}

	public boolean svrBoot(String svrName) {
		try {
			return svrboot(svrName) > 0;
		} catch (RemoteException e) {
			return false;
		}
	}

	public boolean svrDown(String svrName) {
		try {
			return svrdown(svrName) > 0;
		} catch (RemoteException e) {
			return false;
		}
	}
}
