package jeus.management.j2ee.webserver;

import java.rmi.RemoteException;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;
import jeus.webserver.NodeDescriptor;
import jeus.webserver.SvrDescriptor;
import jeus.xml.binding.jeusDD.WsEngine;

/**
 * this class is related with remote webtob condition and is set and get status and
 * configuration file of webtob.
 */
public interface RemoteWebServerInfoMBean extends J2EEManagedObjectMBean, StatisticsProvider {

    public NodeDescriptor getNodeInfo();

    public SvrDescriptor[] getSvrAllInfo();

    public int wsboot() throws RemoteException;

    public int wsdown() throws RemoteException;

    public WsEngine readConfig() throws RemoteException;

    public void saveConfig(WsEngine wsengine);

    public int compileConfig();

    public boolean isRunning() throws RemoteException;

}
