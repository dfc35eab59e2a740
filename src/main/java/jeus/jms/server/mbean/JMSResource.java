package jeus.jms.server.mbean;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.jms.JMSException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.jms.common.destination.JeusDestination;
import jeus.jms.common.util.JMSPooledExecutor;
import jeus.jms.server.JMSServer;
import jeus.jms.server.comm.JMSServerManager;
import jeus.jms.server.config.ConnectionFactoryUtil;
import jeus.jms.server.config.JMSConfig;
import jeus.jms.server.manager.ClusterManager;
import jeus.jms.server.manager.ContextManager;
import jeus.jms.server.manager.DestinationFactory;
import jeus.jms.server.manager.DestinationManager;
import jeus.jms.server.manager.DestinationUtil;
import jeus.jms.server.manager.Scheduler;
import jeus.jms.server.manager.StorageManager;
import jeus.jms.server.manager.SubscriptionUtil;
import jeus.jms.server.manager.ThreadPoolManager;
import jeus.jms.server.mbean.stats.JMSStatsImpl;
import jeus.jms.server.transaction.TransactionManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.LoginService;
import jeus.security.util.PermissionMaker;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.message.JeusMessage_JMS;
import jeus.xml.binding.jeusDD.ConnectionFactoryType;
import jeus.xml.binding.jeusDD.DestinationType;
import jeus.xml.binding.jeusDD.DurableSubscriberType;
import jeus.xml.binding.jeusDD.JmsServerClusterType;
import jeus.xml.binding.jeusDD.SystemLoggingType;

/**
 * A <code>JMSResource</code> controls the JMS engine.
 * It initializes the server channel, the cluster, destinations,
 * durable subscriptions and connection factories from the configuration,
 * and keeps track of its connection factory and destination resource MBeans.
 *
 * @see JMSServerResource
 */
public class JMSResource
        extends JMSManagedObject
        implements JMSResourceMBean
{
    public static final String DEAD_LETTER_QUEUE = "JEUS_JMS_DLQ";
    public static final String J2EE_TYPE = "JMSResource";
    public static final String CONNECT_PERMISSION_NAME = "jeus.jms.client.connectionFactory";
    public static final String CREATE_PERMISSION_NAME = "jeus.jms.destination.creation";

    public static final Permission CONNECT_PERMISSION = PermissionMaker.makeResourcePermission(CONNECT_PERMISSION_NAME, "createConnection");
    public static final Permission CREATE_PERMISSION = PermissionMaker.makeResourcePermission(CREATE_PERMISSION_NAME, "createDestination");

    private String[] parentKeyMap = new String[]{"JeusManager", "J2EEServer"};

    private ResourcePermission addDestinationPermission;

    private ResourcePermission removeDestinationPermission;

    private ResourcePermission addConnectionFactoryPermission;

    private ResourcePermission removeConnectionFactoryPermission;
    
    private JMSConfig config;
    private JMSStatsImpl jmsStats;

    private JeusLogger accessLogger;

    private Vector factoryResourceNameList = new Vector();
    private Vector destinationResourceNameList = new Vector();


    public JMSResource(String engineName, ObjectName parent)
            throws JMSException
    {

        super(parent);
        this.config = new JMSConfig(engineName);
        this.jmsStats   = new JMSStatsImpl();

        try {
            createMBean(engineName, J2EE_TYPE, parent, parentKeyMap, null);
        } catch (InstanceAlreadyExistsException e) {
            throw new JMSException("failed to create jms resource mbean");
        }
    }

    public void preStart() throws Exception {
        config.init();

        ContextManager.init();
        ThreadPoolManager.init(config.getThreadPool());

        initServerChannel();

        initServerCluster();

        initAdministeredObjects();

        ClusterManager.start();
    }

    public void postStart() throws Exception {
        ConnectionFactoryUtil.start();

        JMSServerManager.getBroker().start();
    }

    protected String initPermissionName() {
        if (!JMSServer.isStandalone()) {
            J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);

            return parent.getPermissionName() + ".jms";
        } else {
            return "jms" ;
        }
    }

    protected void makePermissions() {
        super.makePermissions();

        addDestinationPermission = PermissionMaker.makeResourcePermission(permissionName, "add_destination");
        removeDestinationPermission = PermissionMaker.makeResourcePermission(permissionName, "remove_destination");
        addConnectionFactoryPermission = PermissionMaker.makeResourcePermission(permissionName, "add_connectionFactory");
        removeConnectionFactoryPermission = PermissionMaker.makeResourcePermission(permissionName, "remove_connectionFactory");
    }

    private void initServerChannel() throws Exception {
        initAccessLogger();

        JMSServerManager.getBroker().initialize(this, config.getServiceConfig());
    }

    private void initServerCluster() throws JMSException {
        JmsServerClusterType cluster = config.getCluster();

        if (cluster != null) {
            ClusterManager.initClusteredBroker(cluster);
            ClusterManager.initClusterConfig(config.getQueueClusterConfig(), config.getTopicClusterConfig());
        }
    }

    private void initFactories() throws JMSException {
        ConnectionFactoryUtil.init(this);
        createFactories();
    }

    /**
     * This method is invoked by <code>preStart</code> of JMSResource.
     */
    private void initAdministeredObjects() throws Exception {
        initStorage();
        initDestination();
        initSubscription();

        StorageManager.startRecovery();

        DestinationUtil.startDistribution();

        initFactories();
    }

    private void initStorage() {
        DestinationUtil.init(this);
        SubscriptionUtil.init();
    }

    private void initDestination() throws Exception {
        StorageManager.initDestination();

        List destnations = config.getDestinations();
        if (destnations != null) {
            Iterator it = destnations.iterator();
            while (it.hasNext()) {
                DestinationType type = (DestinationType) it.next();
                addDestination(type);
            }
        }
        // 81 ('Q') is the queue destination type
        addDestination((byte) 81, DEAD_LETTER_QUEUE, DEAD_LETTER_QUEUE);
    }

    private void initSubscription() throws Exception {
        StorageManager.initSubscription();

        List subscribers = config.getDurables();
        if (subscribers != null) {
            Iterator it = subscribers.iterator();
            while (it.hasNext()) {
                DurableSubscriberType type = (DurableSubscriberType) it.next();
                SubscriptionUtil.addDurableSubscription(type);
            }
        }
    }

    private void createFactories() throws JMSException {
        List factories = config.getFactories();
        if (factories != null) {
            Iterator it = factories.iterator();
            while (it.hasNext()) {
                ConnectionFactoryType type = (ConnectionFactoryType) it.next();
                initConnectionFactory(type);
            }
        }
    }

    /**
     * Returns the free memory of the Java VM.
     *
     * @return free memory.
     */
    public long getFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    /**
     * Returns the total memory of the Java VM.
     *
     * @return total memory.
     */
    public long getTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    /**
     * Returns the number of running threads in the JMS thread pool.
     *
     * @return number of running threads.
     */
    public int getRunningThreadCount() {
        return ((JMSPooledExecutor) ThreadPoolManager.getThreadPool()).getRunningThreadCount();
    }

    /**
     * Returns the number of threads created in the JMS thread pool.
     *
     * @return the created thread count.
     */
    public int getTotalThreadCount() {
        return ((JMSPooledExecutor) ThreadPoolManager.getThreadPool()).getTotalThreadCount();
    }

    /**
     * Returns information about ConnectionFactory to management tool.
     */
    public List getJMSConnectionFactoryDigest() {
        return ConnectionFactoryUtil.getDigest();
    }

    /**
     * Returns information about Destination to management tool.
     */
    public List getJMSDestinationDigest() {
        return DestinationUtil.getDigest();
    }

    /**
     * Returns durable subscription information to management tool.
     */
    public List getJMSSubscriptionDigest() {
        return SubscriptionUtil.getDigest();
    }

    /**
     * Unsubscribes the durable subscription of the given
     * client ID and subscription name.
     *
     * @param clientID client ID of subscription.
     * @param subID subscription name to unsubscribe.
     * @throws JMSException when exception occurs.
     */
    public void unsubscribe(String clientID, String subID) throws JMSException {
        SubscriptionUtil.unsubscribe(clientID, subID);
    }

    /**
     * Adds the statistics of a connection.
     *
     * @param stats ConnectionStats object.
     */
    public void addJMSConnectionStats(Stats stats) {
        jmsStats.addJMSConnectionStats(stats);
    }

    /**
     * Removes the statistics of a connection.
     *
     * @param stats ConnectionStats object.
     */
    public void removeJMSConnectionStats(Stats stats) {
        jmsStats.removeJMSConnectionStats(stats);
    }

    public Stats getstats() {
        return jmsStats;
    }

    /**
     * Returns cluster environment information.
     *
     * @see ClusterManager#getClusterPeers()
     */
    public ArrayList getClusterInfo() {
        return ClusterManager.getClusterPeers();
    }

    /**
     * Dumps the message storage.
     */
    public void dump() {
        StorageManager.getMessageStorage().dump();
    }

    public void addChild(ObjectName pChild) {
        String lType = JMXUtility.getJeusType(pChild);
        if (lType.equals("JMSConnectionFactoryResource")) {
            factoryResourceNameList.add(pChild);
        }
        else if (lType.equals("JMSDestinationResource")) {
            destinationResourceNameList.add(pChild);
        }
        super.addChild(pChild);
    }

    public void removeChild(ObjectName pChild) {
        String lType = JMXUtility.getJeusType(pChild);
        if (lType.equals("JMSConnectionFactoryResource"))
            factoryResourceNameList.remove(pChild);
        else if (lType.equals("JMSDestinationResource"))
            destinationResourceNameList.remove(pChild);
        super.removeChild(pChild);
    }

    public List getJMSConnectionFactoryResourceNames() {
        return new ArrayList(factoryResourceNameList);
    }

    public List getJMSDestinationResourceNames() {
        return new ArrayList(destinationResourceNameList);
    }

    private ObjectName initConnectionFactory(ConnectionFactoryType type)
            throws JMSException {
        JMSConnectionFactoryResource mbean = ConnectionFactoryUtil.createFactory(type);
        return mbean.getObjectName();
    }

    /**
     * Creates and starts a connection factory of the given type.
     *
     * @param type ConnectionFactory type.
     * @param factoryName Factory name.
     * @param exportName  export name.
     * @param maxThreads  maximum threads count.
     * @param clientID default client ID.
     * @return ObjectName of DynamicMBean of ConnectionFactory.
     * @throws JMSException when exception occurs.
     */
    public synchronized ObjectName addConnectionFactory(String type,
                                                        String factoryName,
                                                        String exportName,
                                                        int maxThreads,
                                                        String clientID)
            throws JMSException {
        checkConnectionfactoryCreationPermission();
        ConnectionFactoryType ftype = ConnectionFactoryUtil.createFactoryType(type, factoryName,
                exportName, clientID, maxThreads);

        if (logger.isLoggable(JeusMessage_JMS._3121_LEVEL)) {
            logger.log(JeusMessage_JMS._3121_LEVEL, JeusMessage_JMS._3121,
                    new Object[]{type, factoryName, exportName, new Integer(maxThreads), clientID});
        }

        JMSConnectionFactoryResource mbean = ConnectionFactoryUtil.createFactory(ftype);
        mbean.start();

        return mbean.getObjectName();
    }

    public ObjectName addConnectionFactory(ConnectionFactoryType type)
            throws JMSException {
        JMSConnectionFactoryResource mbean = ConnectionFactoryUtil.createFactory(type);
        mbean.start();

        return mbean.getObjectName();
    }

    /**
     * Destroys the connection factory of the given name.
     *
     * @param factoryName ConnectionFactory name.
     */
    public synchronized void removeConnectionFactory(
            String factoryName)
            throws JMSException {
        checkConnectionfactoryRemovalPermission();
        ConnectionFactoryUtil.destroyConnectionFactory(factoryName);
    }

    /**
     * Adds a non-XA connection factory.
     *
     * @param factoryName ConnectionFactory name.
     * @param exportName  export name.
     * @return ConnectionFactory mbean Object Name.
     * @throws JMSException when exception occurs.
     */
    public ObjectName addConnectionFactory(String factoryName,
                                           String exportName,
                                           int maxThreads,
                                           String clientID)
            throws JMSException {
        return addConnectionFactory("nonxa",
                factoryName,
                exportName,
                maxThreads,
                clientID);
    }

    public ObjectName addQueueConnectionFactory(String factoryName,
                                                String exportName,
                                                int maxThreads)
            throws JMSException {
        return addConnectionFactory("queue",
                factoryName,
                exportName,
                maxThreads,
                null);
    }

    public ObjectName addTopicConnectionFactory(String factoryName,
                                                String exportName,
                                                int maxThreads,
                                                String clientID)
            throws JMSException {
        return addConnectionFactory("topic",
                factoryName,
                exportName,
                maxThreads,
                clientID);
    }

    public ObjectName addXAConnectionFactory(String factoryName,
                                             String exportName,
                                             int maxThreads,
                                             String clientID)
            throws JMSException {
        return addConnectionFactory("xa",
                factoryName,
                exportName,
                maxThreads,
                clientID);
    }

    public ObjectName addXAQueueConnectionFactory(String factoryName,
                                                  String exportName,
                                                  int maxThreads)
            throws JMSException {
        return addConnectionFactory("xaqueue",
                factoryName,
                exportName,
                maxThreads,
                null);
    }

    public ObjectName addXATopicConnectionFactory(String factoryName,
                                                  String exportName,
                                                  int maxThreads,
                                                  String clientID)
            throws JMSException {
        return addConnectionFactory("xatopic",
                factoryName,
                exportName,
                maxThreads,
                clientID);
    }

    /**
     * Adds a queue destination.
     *
     * @param destinationName Destination name.
     * @param jndiName JNDI name.
     * @return Created or found <code>JMSDestinationResource</code>'s ObjectName for queue.
     * @throws JMSException when exception occurs.
     */
    public ObjectName addQueueDestination(String destinationName, String jndiName)
            throws JMSException {
        return addDestination((byte) 81, destinationName, jndiName);
    }

    /**
     * This operation is the Topic Destination version of the above.
     *
     * @param destinationName Destination name.
     * @param jndiName JNDI name.
     * @return Created or found <code>JMSDestinationResource</code>'s ObjectName for topic.
     * @throws JMSException when exception occurs.
     */
    public ObjectName addTopicDestination(String destinationName, String jndiName)
            throws JMSException {
        return addDestination((byte) 84, destinationName, jndiName);
    }

    /**
     * Creates a destination, or updates the existing local destination
     * of the same name if its type allows the update.
     *
     * @param type destination type.
     * @param name  destination name.
     * @param jndiName JNDI name.
     * @return Created or found <code>JMSDestinationResource</code>'s ObjectName
     * @throws JMSException when exception occurs.
     */
    public synchronized ObjectName addDestination(byte type, String name, String jndiName)
            throws JMSException {
        checkDestinationCreationPermission();
        DestinationManager manager = DestinationUtil.findLocalDestinationManager(name);
        if (manager == null) {
            return createDestinationManager(type, name, jndiName);
        } else {
            manager.checkUpdatable(type);
            JeusDestination destination = DestinationFactory.createDestination(type, name, jndiName, false);
            manager.update(destination);
            return manager.getObjectName();
        }
    }

    private ObjectName createDestinationManager(byte type, String name, String jndiName) throws JMSException {
        JeusDestination destination = DestinationFactory.createDestination(type, name, jndiName, false);
        DestinationManager manager = DestinationUtil.createDestinationManager(destination);

        return manager.getObjectName();
    }

    /**
     * Creates a destination from the given configuration
     * unless a local destination of the same name already exists.
     *
     * @param destinationType Destination Type
     * @return Created or found <code>JMSDestinationResource</code>'s ObjectName
     * @throws JMSException when exception occurs.
     */
    public ObjectName addDestination(DestinationType destinationType) throws JMSException {
        DestinationManager manager = DestinationUtil.findLocalDestinationManager(destinationType.getName());
        if (manager == null) {
            return createDestinationManager(destinationType);
        } else {
            return manager.getObjectName();
        }
    }

    private ObjectName createDestinationManager(DestinationType destinationType) throws JMSException {
        JeusDestination destination = DestinationFactory.createDestination(destinationType);
        DestinationManager manager = DestinationUtil.createDestinationManager(destination);

        return manager.getObjectName();
    }

    /**
     * Removes the destination of the given name.
     *
     * @param destinationName destinationName.
     * @throws JMSException when exception occurs.
     */
    public synchronized void removeDestination(String destinationName)
            throws JMSException {
        checkDestinationRemovalPermission();
        DestinationUtil.removeDestination(destinationName);
    }

    /**
     * Initiates access logger object.
     */
    public void initAccessLogger() {
        accessLogger = (JeusLogger) JeusLogger.getLogger("jeus.jms.access");

        try {
            SystemLoggingType logging = config.getAccessLog();
            if (logging != null)
                JeusLoggerConfiguration.configLogger(accessLogger, logging);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns the access logger object.
     */
    public JeusLogger getAccessLogger() {
        return accessLogger;
    }

    private void checkDestinationCreationPermission() throws JMSException {
        try {
            LoginService.checkPermission(addDestinationPermission);
        } catch (Exception e) {
            throw new JMSException(e.toString());
        }
    }

    private void checkDestinationRemovalPermission() throws JMSException {
        try {
            LoginService.checkPermission(removeDestinationPermission);
        } catch (Exception e) {
            throw new JMSException(e.toString());
        }
    }

    private void checkConnectionfactoryCreationPermission() throws JMSException {
        try {
            LoginService.checkPermission(addConnectionFactoryPermission);
        } catch (Exception e) {
            throw new JMSException("not enough permission to create connection factory");
        }
    }

    private void checkConnectionfactoryRemovalPermission() throws JMSException {
        try {
            LoginService.checkPermission(removeConnectionFactoryPermission);
        } catch (Exception e) {
            throw new JMSException("not enough permission to remove connection factory");
        }
    }

    /**
     * Shuts down the components of the JMS engine in order
     * and destroys this MBean.
     */
    public void shutdown() {
        Scheduler.shutdown();
        JMSServerManager.getBroker().shutdown();
        TransactionManager.getInstance().shutdown();
        SubscriptionUtil.shutdown();
        DestinationUtil.shutdown();
        StorageManager.shutdown();
        ConnectionFactoryUtil.shutdown();
        ContextManager.shutdown();

        ThreadPoolManager.shutdown();

        destroyMBean();
    }
}
