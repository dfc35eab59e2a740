package jeus.connector.management;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;
import javax.resource.ResourceException;

import jeus.connector.CMInfo;
import jeus.connector.metadata.ManagedResourceAdapterInfo;
import jeus.connector.pool.ConnectionPoolMonitoringInfo;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.JCAResource;

/**
 * The connector resource of a deployed resource adapter: the JCAResource bean, registered also
 * under the type the console's pool commands query.
 */
public class JCAResourceInternal extends JCAResource implements JCAResourceInternalMBean {
    public static final String JEUS_TYPE = "JCAResourceInternal";

    public static J2EEManagedObject createMBean(ManagedResourceAdapterInfo raInfo, ObjectName parent, Object ra,
            ClassLoader loader, boolean isStandaloneDeploy) {
        try {
            JCAResourceInternal object = new JCAResourceInternal(raInfo, parent, ra, loader, isStandaloneDeploy);
            return object.createMBean(raInfo.getModuleName(), J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public JCAResourceInternal(ManagedResourceAdapterInfo raInfo, ObjectName parent, Object ra, ClassLoader loader,
            boolean isStandaloneDeploy) {
        super(raInfo.getModuleName(), parent, ra, raInfo.getDescriptor(), raInfo.getAppName(), loader,
                isStandaloneDeploy);
    }

    /** The resource adapter MBean undeploys its resource without a checked exception. */
    public void undeploy() {
        try {
            super.undeploy();
        } catch (ResourceException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The connector pools are created when the module is deployed, so the created and the
     * configured pools are the same.
     */
    public List<ConnectionPoolMonitoringInfo> getCPInfo() throws IOException {
        return getAllConnectionPoolInformation();
    }

    /** A failure to read a pool reaches the console as IOException. */
    public List<ConnectionPoolMonitoringInfo> getAllConnectionPoolInformation() throws IOException {
        try {
            return getConnectionPoolInformation();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private List<ConnectionPoolMonitoringInfo> getConnectionPoolInformation() throws Exception {
        CMInfo[] infos = getCMInfo();
        List<ConnectionPoolMonitoringInfo> list = new ArrayList<ConnectionPoolMonitoringInfo>();
        for (int i = 0; i < infos.length; i++) {
            CMInfo cm = infos[i];
            ConnectionPoolMonitoringInfo info = new ConnectionPoolMonitoringInfo();
            info.setName(cm.getName());
            info.setMin(getmin(cm.getName()));
            info.setMax(cm.getMax());
            info.setResizingPeriod(cm.getResizingPeriod());
            info.setWaiting(cm.isWaiting());
            info.setWaitingTime(cm.getWaitingTime());
            info.setWorking(cm.isWorking());
            info.setIdle(cm.getIdle());
            info.setActive(cm.getSize() - cm.getIdle());
            info.setInitialized(true);
            list.add(info);
        }
        return list;
    }
}
