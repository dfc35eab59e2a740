/*
 * JMX bean for the server's JMS resource. As children are added or removed, their ObjectNames are
 * sorted by JEUS type into factory, destination and client lists, which are exposed as string
 * arrays. Storage and cluster queries read JMSServer's static state, with the JMSConfig target as
 * fallback, and logger queries read the target. Factory and destination changes are delegated to
 * JMSServer with mode 1 for queues and 2 for topics. Connection statistics collect in one
 * JMSStatsImpl that getstats returns.
 */
package jeus.management.j2ee;

import java.util.ArrayList;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.JMSConnectionStats;
import javax.management.j2ee.statistics.Stats;

import jeus.descriptor.jms.LoggerDescriptor;
import jeus.jms.server.JMSServer;
import jeus.jms.server.config.DataSourceConfig;
import jeus.jms.server.config.JMSConfig;
import jeus.management.JMXUtility;
import jeus.management.j2ee.statistics.JMSStatsImpl;

public class JMSResource extends J2EEResource implements JMSResourceMBean {
    JMSConfig target = null;

    public static final String J2EE_TYPE = "JMSResource";

    /**
     * Key names given to createMBean for building this bean's ObjectName under its parent.
     */
    protected static String[] parentKeyMap = {"JeusManager", "J2EEServer"};

    private Vector clientResourceList = new Vector();

    public static Object createMBean(String mBeanName, ObjectName parent, Object target)
            throws javax.management.InstanceAlreadyExistsException {
        JMSResource jmsRscMBean = new JMSResource(target, parent);
        return jmsRscMBean.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, null, false);
    }

    private JMSStatsImpl stats = new JMSStatsImpl();

    public static final String[] emptyStringArray = new String[0];

    /**
     * Queue and topic factory names share this list; destinations likewise share the next one.
     */
    public Vector factoryResourceNameList = new Vector();

    public Vector destinationResourceNameList = new Vector();

    public JMSResource(Object _target, ObjectName parent) {
        super(J2EE_TYPE, parent);
        // The cast means an argument that is not a JMSConfig fails here with ClassCastException.
        target = (JMSConfig) _target;
    }

    protected void postStart() {
    }

    protected void preStart() {
    }

    protected void postStop() {
    }

    protected void preStop() {
    }

    /**
     * Adds to the same JMSStatsImpl that getstats hands out, so readers see the new connection
     * stats.
     */
    public void addJMSConnectionStats(JMSConnectionStats stats) {
        this.stats.addJMSConnectionStats(stats);
    }

    public void removeJMSConnectionStats(JMSConnectionStats stats) {
        this.stats.removeJMSConnectionStats(stats);
    }

    public Stats getstats() {
        return stats;
    }

    public boolean isStorageSet() {
        return JMSServer.isStorable();
    }

    public boolean isFileStorageSet() {
        // File storage is reported whenever JMSServer has a storage path.
        return (JMSServer.getStoragePath() != null);
    }

    /**
     * Prefers the file storage path. Otherwise it gives the data source's export name, or null
     * when there is no target or no data source config.
     */
    public String getStorageInfo() {
        String _info = null;

        if ((_info = JMSServer.getStoragePath()) != null) return _info;

        if (target == null) return null;
        DataSourceConfig dsConfig = target.getDataSourceConfig();
        if (dsConfig == null) return null;
        return (dsConfig.getDBExportName());
    }

    public ArrayList getClusterInfo() {
        ArrayList tp = JMSServer.getFellowServers();
        // An empty list becomes null, so callers test only for null.
        if (tp == null || tp.size() == 0) return null;
        return tp;
    }

    public LoggerDescriptor getLogInfo() {
        return target.getLoggerDescriptor();
    }

    /**
     * Types other than the five listed are not sorted into any list but are still passed to the
     * superclass.
     */
    public void addChild(ObjectName pChild) {
        String lType = JMXUtility.getJeusType(pChild);

        if (lType.equals("JMSQueueConnectionFactoryResource") || lType.equals("JMSTopicConnectionFactoryResource")) {
            factoryResourceNameList.add(pChild);
        } else if (lType.equals("JMSQueueDestinationResource") || lType.equals("JMSTopicDestinationResource")) {
            destinationResourceNameList.add(pChild);
        } else if (lType.equals("JMSClientResource")) {
            clientResourceList.add(pChild);
        }
        super.addChild(pChild);
    }

    /**
     * Mirrors addChild. Vector.remove drops the first equal entry, and a name that is not present
     * changes nothing.
     */
    public void removeChild(ObjectName pChild) {
        String lType = JMXUtility.getJeusType(pChild);

        if (lType.equals("JMSQueueConnectionFactoryResource") || lType.equals("JMSTopicConnectionFactoryResource")) {
            factoryResourceNameList.remove(pChild);
        } else if (lType.equals("JMSQueueDestinationResource") || lType.equals("JMSTopicDestinationResource")) {
            destinationResourceNameList.remove(pChild);
        } else if (lType.equals("JMSClientResource")) {
            clientResourceList.remove(pChild);
        }
        super.removeChild(pChild);
    }

    public String[] getJMSConnectionFactoryResourceNames() {
        return JMXUtility.getAsStringArray(factoryResourceNameList);
    }

    public String[] getJMSDestinationResourceNames() {
        return JMXUtility.getAsStringArray(destinationResourceNameList);
    }

    public String[] getJMSClientResourceNames() {
        return JMXUtility.getAsStringArray(clientResourceList);
    }

    // mode 1 is used for queues, mode 2 for topics
    public ObjectName addQueueConnectionFactory(String factoryName, String jndiName, int maxThreadNumber) {
        // Queue factories take no client ID, so null is passed.
        return JMSServer.addConnectionFactory(1, null, factoryName, jndiName,
                maxThreadNumber);
    }

    public ObjectName addTopicConnectionFactory(String clientID, String factoryName, String jndiName,
                                                int maxThreadNumber) {
        return JMSServer.addConnectionFactory(2, clientID, factoryName, jndiName,
                maxThreadNumber);
    }

    public ObjectName addQueueDestination(String destinationName, String jndiName) {
        return JMSServer.addDestination(1, destinationName, jndiName);
    }

    public ObjectName addTopicDestination(String destinationName, String jndiName) {
        return JMSServer.addDestination(2, destinationName, jndiName);
    }

    /**
     * Removal goes by name alone, with no queue or topic mode.
     */
    public void removeConnectionFactory(String factoryName) {
        JMSServer.removeConnectionFactory(factoryName);
    }

    public void removeDestination(String destinationName) {
        JMSServer.removeDestination(destinationName);
    }

}
