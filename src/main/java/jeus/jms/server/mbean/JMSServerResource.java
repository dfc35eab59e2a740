package jeus.jms.server.mbean;

import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.jms.server.comm.ServerChannel;
import jeus.management.JMXUtility;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.jeusDD.ServiceConfig;

/**
 * A <code>JMSServerResource</code> represents a server channel
 * of the JMS engine. Its settings are initialized from the
 * channel's <code>ServiceConfig</code>, and it keeps track of
 * its client resource MBeans.
 */
public class JMSServerResource
        extends JMSManagedObject
        implements JMSServerResourceMBean
{
    private final ServiceConfig config;
    private final ServerChannel target;
    private final JMSResource parent;

    private int keepAliveTime;
    private int readTimeout;
    private int readBufferSize;
    private int writeBufferSize;
    private int clientLimit;

    private boolean checkSecurity;

    /** Type for this resource */
    public static final String JEUS_TYPE = "JMSServerResource";

    /** JavaEE type for this resource */
    public static final String J2EE_TYPE = "JeusService";

    /** ObjectName mappings for parent keys */
    protected static String[] parentKeyMap =
            new String[]{"JeusManager", "J2EEServer", JMSResource.J2EE_TYPE};

    private Vector clientResourceList;

    public static JMSServerResource createMBean(String mBeanName,
                                          JMSResource resource,
                                          ServerChannel target,
                                          ServiceConfig config)
            throws InstanceAlreadyExistsException
    {
        JMSServerResource mbean =
                new JMSServerResource(resource, target, config);

        mbean.createMBean(mBeanName,
                J2EE_TYPE,
                resource.getObjectName(),
                parentKeyMap,
                JEUS_TYPE);
        return mbean;
    }

    public JMSServerResource(JMSResource parent, ServerChannel target, ServiceConfig config) {
        super(parent.getObjectName());

        this.parent = parent;
        this.target = target;
        this.config = config;

        initialize();
    }

    private void initialize() {
        this.readBufferSize = config.getReadBufferSize();
        this.writeBufferSize = config.getWriteBufferSize();
        
        this.checkSecurity = config.isCheckSecurity();
        this.keepAliveTime = config.getClientKeepaliveTimeout();
        this.readTimeout = config.getConnectionTimeout();
        this.clientLimit = config.getClientLimit();

        this.clientResourceList = new Vector(30);
    }

    protected String initPermissionName() {
        return parent.getPermissionName() + "." + config.getName();
    }

    public void addChild(ObjectName pChild) {
        String lType = JMXUtility.getJeusType(pChild);
        if (lType.equals("JMSClientResource"))
            clientResourceList.add(pChild);
        super.addChild(pChild);
    }

    public void removeChild(ObjectName pChild) {
        String lType = JMXUtility.getJeusType(pChild);
        if (lType.equals("JMSClientResource"))
            clientResourceList.remove(pChild);
        super.removeChild(pChild);
    }

    public String getName() {
        return target.toString();
    }

    public String[] getJMSClientResourceNames() {
        return JMXUtility.getAsStringArray(clientResourceList);
    }

    public void addJMSConnectionStats(Stats stats) {
        parent.addJMSConnectionStats(stats);
    }

    public void removeJMSConnectionStats(Stats stats) {
        parent.removeJMSConnectionStats(stats);
    }

    /**
     * Returns the Channel reference.
     */
    public ServerChannel getServerChannel() {
        return target;
    }

    /**
     * Gets access logger in the JMS engine.
     *
     * @return access logger in the JMS engine
     */
    public JeusLogger getAccessLogger() {
        return parent.getAccessLogger();
    }

    /**
     * Returns how much time to wait
     * before judging on the failed client.
     *
     * @return how much time to wait
     */
    public int getKeepAliveTime() {
        return keepAliveTime;
    }

    /**
     *
     * Sets how much time to wait
     * before judging on the failed client.
     *
     * @param keepAliveTime keepAliveTime
     */
    public void setKeepAliveTime(int keepAliveTime) {
        this.keepAliveTime = keepAliveTime;
    }

    /**
     * Returns how much time to wait before timing out connection.
     *
     * @return read timeout.
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Sets how much time to wait before timing out connection.
     *
     * @param readTimeout read timeout.
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Returns security check option.
     *
     * @return <code>true</code> if security is checked.
     */
    public boolean isCheckSecurity() {
        return checkSecurity;
    }

    /**
     * Sets security check option.
     *
     * @param checkSecurity whether security is checked.
     */
    public void setCheckSecurity(boolean checkSecurity) {
        this.checkSecurity = checkSecurity;
    }

    /**
     * Returns read buffer size.
     *
     * @return read buffer size
     */
    public int getReadBufferSize() {
        return readBufferSize;
    }

    /**
     * Changes read buffer size.
     *
     * @param readBufferSize read buffer size
     */
    public void setReadBufferSize(int readBufferSize) {
        this.readBufferSize = readBufferSize;
    }

    /**
     * Returns write buffer size.
     *
     * @return write buffer size
     */
    public int getWriteBufferSize() {
        return writeBufferSize;
    }

    /**
     * Changes write buffer size.
     *
     * @param writeBufferSize write buffer size
     */
    public void setWriteBufferSize(int writeBufferSize) {
        this.writeBufferSize = writeBufferSize;
    }

    /**
     * Returns the maximum number of clients.
     *
     * @return client limit
     */
    public int getClientLimit() {
        return clientLimit;
    }

    /**
     * Sets the maximum number of clients.
     *
     * @param clientLimit client limit
     */
    public void setClientLimit(int clientLimit) {
        this.clientLimit = clientLimit;
    }
}
