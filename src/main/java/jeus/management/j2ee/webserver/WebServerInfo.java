/*
 * Exposes a WebtoB engine as a JMX engine managed object. createMBean builds and registers it, and
 * its operations check a "webserver" resource permission derived from the parent MBean before
 * delegating to the local proxy. getstats refreshes server count and average-time statistics from
 * the proxy's server descriptors. down stops the engine while logged in as the code subject, and
 * the finally block always logs out. Remote failures are printed and turned into null results,
 * except in down, where they become an EngineContainerException.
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
import jeus.management.j2ee.manager.EngineMo;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.StatisticImpl;
import jeus.management.j2ee.statistics.TimeStatisticImpl;
import jeus.security.spi.LoginService;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.server.enginecontainer.EngineContainerException;
import jeus.webserver.NodeDescriptor;
import jeus.webserver.SvrDescriptor;
import jeus.webserver.WebServerProxyImpl;

/**
 * JEUS WebServer engine configuration object that contains informations of WebServer Engine.
 */
public class WebServerInfo extends EngineMo implements WebServerInfoMBean {

    public static final String J2EE_TYPE = "JeusService";

    public static final String JEUS_TYPE = "WSEngine";

    /**
     * Two parent key names, unlike the remote variant's one, place this object under both a J2EE
     * server and a manager in its name.
     */
    protected static final String[] parentKeyMap = {"J2EEServer", "JeusManager"};

    /**
     * Actual informations of WebServer Engine.
     */
    private WebServerProxyImpl target;

    private WebServerInfoStatsImpl stats;

    private List mWSEngine;

    private Permission webserverPermission;

    public WebServerInfo(Object target, ObjectName parent) {
        super(parent);
        mWSEngine = new ArrayList();
        stats = new WebServerInfoStatsImpl();
        this.target = (WebServerProxyImpl) target;
    }

    /**
     * A parent permission name "p" gives "p.webserver". The parent is reached through an MBean
     * proxy on mbs.
     */
    protected String initPermissionName() {
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        return parent.getPermissionName() + "." + "webserver";
    }

    /**
     * The permission built here guards getNodeInfo and getSvrAllInfo. getstats uses the inherited
     * getstatsPermission instead.
     */
    protected void makePermissions() {
        super.makePermissions();
        webserverPermission = PermissionMaker.makeResourcePermission(permissionName, "webserver");
    }

    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
        WebServerInfo object = new WebServerInfo(target, parent);
        return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    /**
     * Verifies the code subject, then records and forwards only children of type WSEngine. Any
     * other type is silently ignored.
     */
    public void addChild(ObjectName objectname) {
        LoginService.checkCodeSubject();
        String jeusType = JMXUtility.getJeusType(objectname);
        if (WebServerInfo.JEUS_TYPE.equals(jeusType)) {
            mWSEngine.add(objectname);
            super.addChild(objectname);
        }
    }

    /**
     * Mirrors addChild: only WSEngine children are removed locally and from the superclass.
     */
    public void removeChild(ObjectName objectname) {
        LoginService.checkCodeSubject();
        String jeusType = JMXUtility.getJeusType(objectname);
        if (WebServerInfo.JEUS_TYPE.equals(jeusType)) {
            mWSEngine.remove(objectname);
            super.removeChild(objectname);
        }
    }

    public void setStatistic(StatisticImpl statistic) {
        stats.setStatistic(statistic);
    }

    /**
     * Adds up each descriptor's count into svrCount and passes each average, truncated to long, to
     * avgTime. Three servers with counts 1, 2 and 4 set svrCount to 7. On a RemoteException the
     * trace is printed and stats is returned with its previous values.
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
                long totalSvrCount = 0;
                for (int i = 0; i < svrdecs.length; i++) {
                    SvrDescriptor desc = svrdecs[i];
                    totalSvrCount += desc.getCount();
                    avgTime.addData((long) desc.getAvg());
                }
                svrCount.setValue(totalSvrCount);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return stats;
    }

    /**
     * Null is returned when the proxy call throws RemoteException.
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
     * Logs in as the code subject before calling the proxy, and the finally block logs out whether
     * or not the call succeeds. A RemoteException is wrapped so callers see only
     * EngineContainerException.
     */
    public void down() throws EngineContainerException {
        try {
            LoginUtil.loginCodeSubjectWithRuntimeException();
            target.down();
        } catch (RemoteException e) {
            throw new EngineContainerException("fail to WebtoB Down", e);
        } finally {
            LoginUtil.logoutWithRuntimeException();
        }
    }

    /**
     * Builds the name in the JEUS domain from the parent's keys and the WSEngine type.
     */
    public static ObjectName makeObjectName(ObjectName objName, String name) throws MalformedObjectNameException {
        Hashtable t = getObjectNameKeyTable(objName,
                parentKeyMap, name, J2EE_TYPE, JEUS_TYPE);
        return new ObjectName("JEUS", t);
    }
}
