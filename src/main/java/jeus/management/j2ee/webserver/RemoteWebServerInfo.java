/*
 * Exposes a remote web server as a JMX managed object: createMBean builds the instance and
 * registers it under the parent, and each operation checks a resource permission and then
 * delegates to the remote proxy. The permission name is the parent MBean's permission name with
 * "remotewebserver" appended. readConfig keeps the parsed configuration in a cache and reloads it
 * only while saveFlag is set; saveConfig, a successful wsdown and removeChild set that flag.
 * getstats refreshes the statistics from the proxy's server descriptors before returning them.
 */
package jeus.management.j2ee.webserver;

import java.rmi.RemoteException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.StatisticImpl;
import jeus.management.j2ee.statistics.TimeStatisticImpl;
import jeus.security.spi.LoginService;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.webserver.NodeDescriptor;
import jeus.webserver.RemoteWebServerProxyImpl;
import jeus.webserver.SvrDescriptor;
import jeus.webserver.bind.WSConfigGenerator;
import jeus.webserver.bind.WSMainGenerator;
import jeus.xml.binding.jeusDD.WsEngine;

/**
 * this class is related with remote webtob condition and is set and get status and
 * configuration file of webtob.
 */
public class RemoteWebServerInfo extends J2EEManagedObjectSupport implements RemoteWebServerInfoMBean {

    public static final String J2EE_TYPE = "JeusService";
    public static final String JEUS_TYPE = "RemoteWebtob";
    /**
     * Parent key names passed to getObjectNameKeyTable when building this object's name.
     */
    protected static final String[] parentKeyMap = { "JeusManager" };
    private RemoteWebServerProxyImpl target;
    private WebServerInfoStatsImpl stats;

    private List mWSEngine;
    private Permission webserverPermission;

    /**
     * Cached parsed configuration. saveFlag starts true so the first readConfig always fetches
     * from the server.
     */
    private WsEngine cacheWSEngine = null;
    private boolean saveFlag = true;

    public RemoteWebServerInfo(Object target, ObjectName parent) {
        super(parent);
        mWSEngine = new ArrayList();
        stats = new WebServerInfoStatsImpl();
        this.target = (RemoteWebServerProxyImpl) target;
    }

    /**
     * Asks the parent MBean, through a proxy on mbs, for its permission name. A parent name "p"
     * gives "p.remotewebserver".
     */
    protected String initPermissionName() {
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        return parent.getPermissionName() + "." + "remotewebserver";
    }

    /**
     * Runs the inherited setup first, then builds the permission that guards the node, server,
     * boot, down, save and compile operations.
     */
    protected void makePermissions() {
        super.makePermissions();
        webserverPermission = PermissionMaker.makeResourcePermission(permissionName, "remotewebserver");
    }

    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
        RemoteWebServerInfo object = new RemoteWebServerInfo(target, parent);
        return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    /**
     * Checks the calling code subject first. Only children whose JEUS type is RemoteWebtob are
     * recorded locally and passed to the superclass; others are ignored without error.
     */
    public void addChild(ObjectName objectname) {
        LoginService.checkCodeSubject();
        String jeusType = JMXUtility.getJeusType(objectname);
        if (RemoteWebServerInfo.JEUS_TYPE.equals(jeusType)) {
            mWSEngine.add(objectname);
            super.addChild(objectname);
        }
    }

    /**
     * Besides unregistering a matching child, drops the cached configuration and sets saveFlag, so
     * the next readConfig fetches fresh bytes.
     */
    public void removeChild(ObjectName objectname) {
        LoginService.checkCodeSubject();
        String jeusType = JMXUtility.getJeusType(objectname);
        if (RemoteWebServerInfo.JEUS_TYPE.equals(jeusType)) {
            mWSEngine.remove(objectname);
            super.removeChild(objectname);

            cacheWSEngine = null;
            saveFlag = true;
        }
    }

    public void setStatistic(StatisticImpl statistic) {
        stats.setStatistic(statistic);
    }

    /**
     * Sums every server's count into svrCount and feeds each server's average, truncated to long,
     * into avgTime. For example, servers with counts 3 and 5 give svrCount 8. On a RemoteException
     * the trace is printed and stats is returned holding its earlier values.
     */
    public Stats getstats() {
        LoginUtil.checkPermissionWithRuntimeException(getstatsPermission);

        if (stats == null) {
            return null;
        }
        if (target != null) {

            try {
                SvrDescriptor[] svrdecs = target.getAllSvr();

                CountStatisticImpl svrCount = (CountStatisticImpl) stats.getSvrCount();
                CountStatisticImpl execCount = (CountStatisticImpl) stats.getExecCount();
                TimeStatisticImpl avgTime = (TimeStatisticImpl) stats.getAvgTime();
                long totalCount = 0;
                for (int i = 0; i < svrdecs.length; i++) {
                    SvrDescriptor desc = svrdecs[i];
                    totalCount += desc.getCount();
                    avgTime.addData((long) desc.getAvg());
                }
                svrCount.setValue(totalCount);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return stats;
    }

    /**
     * Returns null when the remote call fails, so callers must handle a missing descriptor.
     */
    public NodeDescriptor getNodeInfo() {
        LoginUtil.checkPermissionWithRuntimeException(webserverPermission);

        try {
            return target.getNodeDescriptor();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same error handling as getNodeInfo: null on RemoteException.
     */
    public SvrDescriptor[] getSvrAllInfo() {
        LoginUtil.checkPermissionWithRuntimeException(webserverPermission);

        try {
            return target.getAllSvr();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only a result of 0 counts as a successful shutdown, and only then is the cached
     * configuration invalidated. Other results are returned unchanged.
     */
    public int wsdown() throws RemoteException {
        LoginUtil.checkPermissionWithRuntimeException(webserverPermission);
        int result = target.wsdown();
        if (result == 0) { // down success.
            cacheWSEngine = null;
            saveFlag = true;
        }
        return result;
    }

    public int wsboot() throws RemoteException {
        LoginUtil.checkPermissionWithRuntimeException(webserverPermission);
        return target.wsboot();
    }

    /**
     * Fetches and converts the raw configuration bytes when there is no cache or saveFlag is set,
     * then clears the flag. Later calls return the same cached object until a save, a successful
     * down or a child removal.
     */
    public WsEngine readConfig() throws RemoteException {
        if (cacheWSEngine == null || saveFlag) {
            byte[] readStream = target.readConfig();
            cacheWSEngine = WSMainGenerator.configConverter(readStream);
            saveFlag = false;
        }
        return cacheWSEngine;
    }

    /**
     * Serializes the given engine to bytes and sends it to the server. Setting saveFlag makes the
     * next readConfig re-read what the server stored instead of reusing the old cache.
     */
    public void saveConfig(WsEngine wsengine) {
        LoginUtil.checkPermissionWithRuntimeException(webserverPermission);
        byte[] updateStream = WSConfigGenerator.getWSConfigStream(wsengine);
        target.save_config(updateStream);
        saveFlag = true;
    }

    public int compileConfig() {
        LoginUtil.checkPermissionWithRuntimeException(webserverPermission);
        return target.compile_config();
    }

    public boolean isRunning() throws RemoteException {
        return target.wsRunning();
    }

    /**
     * Builds a name in the JEUS domain from the parent's keys plus this class's J2EE and JEUS
     * types.
     */
    public static ObjectName makeObjectName(ObjectName objName, String name) throws MalformedObjectNameException {
        Hashtable t = getObjectNameKeyTable(objName,
                parentKeyMap, name, J2EE_TYPE, JEUS_TYPE);
        return new ObjectName("JEUS", t);
    }
}
