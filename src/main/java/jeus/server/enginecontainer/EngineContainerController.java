/*
 * Remote RMI interface for controlling an engine container. It covers lifecycle (container and
 * engine shutdown, engine start, liveness check), resource pools (JDBC pools, WebT pools,
 * connectors, XA resync), application deploy, undeploy and listing, and monitoring (VM memory,
 * status, thread dump). Every method declares RemoteException, as java.rmi.Remote requires for
 * remotely callable methods. EngineContainerControllerImpl implements it by delegating to
 * EngineContainer or to static managers, and DeployThread reaches it through a JNDI lookup by
 * container name.
 */
package jeus.server.enginecontainer;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

import jeus.connector.CMInfo;
import jeus.descriptor.jeusserver.EARDescriptor;
import jeus.external.tmax.WebtConnectionPoolInfo;
import jeus.jdbc.connectionpool.CPInfo;
import jeus.tool.common.StatusMonitorValue;

public interface EngineContainerController extends Remote {
	public void down() throws RemoteException, EngineContainerException;

	public void startEngine(String engineName) throws RemoteException, EngineContainerException;

	public void downEngine(String engineName) throws RemoteException, EngineContainerException;

	public void checkAlive() throws RemoteException;

	public Vector getEngineList() throws RemoteException;

	public CPInfo[] getCPInfo() throws RemoteException;

	public void enableCP(String cpName) throws RemoteException;

	public void disableCP(String cpName) throws RemoteException;

	public void shrinkCP(String cpName) throws RemoteException;

	public void resyncCP(String cpName) throws RemoteException;

	public void updateCP(String cpName, Hashtable property) throws RemoteException;

	public void webtFailback(String exportName) throws RemoteException;

	public void webtShrink(String cpName) throws RemoteException;

	public WebtConnectionPoolInfo[] getWebtPoolInfo() throws RemoteException;

	public WebtConnectionPoolInfo getWebtPoolInfo(String exportName) throws RemoteException;

	public CMInfo[] getCMInfo() throws RemoteException;

	public void enableCM(String cmName) throws RemoteException;

	public void disableCM(String cmName) throws RemoteException;

	public void shrinkCM(String cmName) throws RemoteException;

	public void resyncCM(String cmName) throws RemoteException;

	public void resyncXAResource(int resourceType, String exportName) throws RemoteException;

	public VMInfo getVMInfo() throws RemoteException;

	/**
	 * isFastDeploy is forwarded unchanged; DeployThread passes the descriptor's own fast-deploy
	 * flag here.
	 */
	public void deploy(EARDescriptor earD, boolean isFastDeploy) throws RemoteException;

	public void deploy(String applicationName) throws RemoteException;

	public void undeploy(String applicationName) throws RemoteException;

	public Vector getApplicationList() throws RemoteException;

	public Hashtable getApplicationInfo() throws RemoteException;

	public StatusMonitorValue getStatus() throws RemoteException;

	public String getFirstContextGroupName() throws RemoteException;

	public void dumpThreads() throws RemoteException;
}
