/*
 * RMI server object implementing EngineContainerController. The constructor exports the object
 * with a client socket factory whose timeout comes from the jeus.server.checktmout system property
 * (default 60000), and unexport withdraws it. Lifecycle and deploy calls set the engine principal
 * in JeusSecurityManager before delegating to the EngineContainer. Pool, WebT and connector calls
 * go to static managers, and the remaining methods report state. Lifecycle failures are logged
 * with code 1343 and rethrown.
 */
package jeus.server.enginecontainer;

import java.rmi.RemoteException;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Vector;

import jeus.connector.CMInfo;
import jeus.connector.ConnectorManager;
import jeus.descriptor.jeusserver.EARDescriptor;
import jeus.external.tmax.WebtConnectionPoolInfo;
import jeus.external.tmax.WebtDataSourceManager;
import jeus.jdbc.connectionpool.CPInfo;
import jeus.jdbc.connectionpool.ConnectionPoolManager;
import jeus.jms.wrapper.JMSConFactoryManager;
import jeus.security.JeusSecurityManager;
import jeus.servlet.common.WebContainerManager;
import jeus.tool.common.StatusMonitorValue;
import jeus.util.DumpThread;
import jeus.util.JeusException;
import jeus.util.JeusRMIClientSocketFactory;
import jeus.util.Logger;

public class EngineContainerControllerImpl implements EngineContainerController {
	private transient int operationTO = 60000;
	private transient EngineContainer container;

	public EngineContainerControllerImpl(EngineContainer container) throws RemoteException {
		this.container = container;
		try {
			// A non-numeric value throws NumberFormatException, which the Throwable catch turns
			// into JeusException 1220, so construction fails.
			String timeout = System.getProperty("jeus.server.checktmout");
			if (timeout != null)
				operationTO = Integer.parseInt(timeout);
			// Port 0 lets the RMI runtime choose an anonymous port.
			UnicastRemoteObject.exportObject(this, 0, new JeusRMIClientSocketFactory(operationTO),
					RMISocketFactory.getDefaultSocketFactory());
		} catch (Throwable ex) {
			throw new JeusException(1220, ex);
		}
	}

	public void unexport() throws RemoteException {
		try {
			// force=true unexports even while calls are pending or in progress.
			UnicastRemoteObject.unexportObject(this, true);
		} catch (Throwable ex) {
			throw new JeusException(1341, ex);
		}
	}

	public void startEngine(String engineName) throws RemoteException, EngineContainerException {
		try {
			// The engine principal is set before the container call so that the call runs under
			// it.
			JeusSecurityManager
					.setEnginePrincipal("dy9rj7sa0hf3fk8Tw0l?");
			container.startEngine(engineName);
		} catch (RemoteException t) {
			Logger.log(1343, t, 0);
			throw t;
		} catch (Throwable t) {
			Logger.log(1343, t, 0);
			throw new EngineContainerException(1343, t);
		}
	}

	public void downEngine(String engineName) throws RemoteException, EngineContainerException {
		try {
			JeusSecurityManager
					.setEnginePrincipal("dy9rj7sa0hf3fk8Tw0l?");
			container.downEngine(engineName);
		} catch (RemoteException t) {
			Logger.log(1343, t, 0);
			throw t;
		} catch (Throwable t) {
			Logger.log(1343, t, 0);
			throw new EngineContainerException(1343, t);
		}
	}

	public void down() throws RemoteException, EngineContainerException {
		try {
			JeusSecurityManager
					.setEnginePrincipal("dy9rj7sa0hf3fk8Tw0l?");
			// Unlike startEngine and downEngine, every throwable here, RemoteException included,
			// is wrapped in EngineContainerException 1343.
			container.down();
		} catch (Throwable t) {
			Logger.log(1343, t, 0);
			throw new EngineContainerException(1343, t);
		}
	}

	public Vector getEngineList() throws RemoteException {
		return container.getEngineList();
	}

	/**
	 * Does nothing; a call that returns shows that the remote object is exported and reachable.
	 */
	public void checkAlive() throws RemoteException, EngineContainerException {
		return;
	}

	public CPInfo[] getCPInfo() throws RemoteException {
		return ConnectionPoolManager.getCPInfo();
	}

	public void enableCP(String cpname) throws RemoteException {
		ConnectionPoolManager.enableCP(cpname);
	}

	public void disableCP(String cpname) throws RemoteException {
		ConnectionPoolManager.disableCP(cpname);
	}

	public void shrinkCP(String cpname) throws RemoteException {
		ConnectionPoolManager.shrinkCP(cpname);
	}

	public void resyncCP(String cpname) throws RemoteException {
		ConnectionPoolManager.resyncCP(cpname);
	}

	public void updateCP(String cpname, Hashtable properties) throws RemoteException {
		ConnectionPoolManager.updateCP(cpname, properties);
	}

	public void webtFailback(String exportname) throws RemoteException {
		WebtDataSourceManager.failback(exportname);
	}

	public void webtShrink(String cpname) throws RemoteException {
		WebtDataSourceManager.shrink(cpname);
	}

	public WebtConnectionPoolInfo[] getWebtPoolInfo() throws RemoteException {
		return WebtDataSourceManager.getWebtPoolInfo();
	}

	public WebtConnectionPoolInfo getWebtPoolInfo(String exportname) throws RemoteException {
		return WebtDataSourceManager.getWebtPoolInfo(exportname);
	}

	// 1: data source, 2: JMS server, otherwise: connector
	public void resyncXAResource(int resourceType, String exportName)
			throws RemoteException {
		// Any value other than 1 or 2, such as 0 or 3, goes to the connector manager.
		if (resourceType == 1)
			ConnectionPoolManager.resyncCP(exportName);
		else if (resourceType == 2)
			JMSConFactoryManager.resyncJMSServer(exportName);
		else
			ConnectorManager.resyncCM(exportName);
	}

	public CMInfo[] getCMInfo() throws RemoteException {
		return ConnectorManager.getCMInfo();
	}

	public void enableCM(String cmname) throws RemoteException {
		ConnectorManager.enableCM(cmname);
	}

	public void disableCM(String cmname) throws RemoteException {
		ConnectorManager.disableCM(cmname);
	}

	public void shrinkCM(String cmname) throws RemoteException {
		ConnectorManager.shrinkCM(cmname);
	}

	public void resyncCM(String cmname) throws RemoteException {
		ConnectorManager.resyncCM(cmname);
	}

	public VMInfo getVMInfo() throws RemoteException {
		// Both values are in bytes and are read in two separate calls, so they are not one atomic
		// snapshot.
		VMInfo vmInfo = new VMInfo();
		Runtime runtime = Runtime.getRuntime();

		vmInfo.setTotalMemory(runtime.totalMemory());
		vmInfo.setFreeMemory(runtime.freeMemory());

		return vmInfo;
	}

	/**
	 * No catch: container exceptions propagate as JeusException, which the overriding rule
	 * requires to be a RemoteException subtype here.
	 */
	public void deploy(EARDescriptor earD, boolean fastDeploy) throws JeusException {
			JeusSecurityManager.setEnginePrincipal("dy9rj7sa0hf3fk8Tw0l?");
				container.deploy(earD, fastDeploy);
	}

	public void deploy(String applicationName) throws JeusException{
		JeusSecurityManager.setEnginePrincipal("dy9rj7sa0hf3fk8Tw0l?");
		container.deploy(applicationName);
	}

	public void undeploy(String applicationName) throws JeusException {
		JeusSecurityManager.setEnginePrincipal("dy9rj7sa0hf3fk8Tw0l?");
		container.undeploy(applicationName);
	}

	public Vector getApplicationList() throws RemoteException {
		return container.getAppList();
	}
	
	public Hashtable getApplicationInfo() throws RemoteException {
		return container.getApplicationInfo();
	}
	
	public StatusMonitorValue getStatus() throws RemoteException {
		return container.getStatus();
	}

	public String getFirstContextGroupName() throws RemoteException {
		String cgn;

		// Same resolution as in ContainerAutoDeployTask; an empty group list would make get(0)
		// throw ArrayIndexOutOfBoundsException.
		if (StartThread.webContainer != null) {
			Vector result = WebContainerManager.ENGINE_CONTROLLER
					.getContextGroupNames();
			cgn = (String) result.get(0);
		} else {
			cgn = "NULL";
		}

		return cgn;
	}
	
	public void dumpThreads() {
		// The dump is taken for this container's own process id.
		DumpThread.dumpThreads(EngineContainer.getPID());
	}
	
}
