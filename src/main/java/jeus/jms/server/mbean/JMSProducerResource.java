/*
 * Manages one producer as an endpoint resource. Its statistics object is built from the producer's
 * destination name, and getstats asks the producer to refresh before handing it out. The
 * permission name hangs under the parent's permission name. The name and digest are read from the
 * producer.
 */
package jeus.jms.server.mbean;

import javax.management.InstanceAlreadyExistsException;

import jeus.jms.server.AbstractProducer;
import jeus.jms.server.mbean.stats.JMSProducerStatsImpl;
import jeus.management.j2ee.J2EEManagedObject;

public class JMSProducerResource extends JMSEndPointResource implements JMSProducerResourceMBean {
    public final static String JEUS_TYPE = "JMSProducerResource";

    public final static String J2EE_TYPE = "JeusService";

    protected static String[] parentKeyMap = { "JeusManager", "J2EEServer", "JMSResource", "JMSServerResource",
            "JMSClientResource", "JMSConnectionResource", "JMSSessionResource" };

    /**
     * Kept for its permission name and its object name, which the registration uses.
     */
    private final J2EEManagedObject parent;

    private final AbstractProducer target;

    public static JMSProducerResource createMBean(String mBeanName, J2EEManagedObject parent, AbstractProducer target)
            throws javax.management.InstanceAlreadyExistsException {
        JMSProducerResource resource = new JMSProducerResource(parent, target);
        resource.createMBean(mBeanName, J2EE_TYPE, parent.getObjectName(), parentKeyMap, JEUS_TYPE);
        return resource;
    }

    public JMSProducerResource(J2EEManagedObject parent, AbstractProducer target) {
        this.parent = parent;
        this.target = target;

        String destName = target.getDestinationName();
        // Filling stats here satisfies the base class's requirement that it be set before any
        // statistic getter runs.
        this.stats = new JMSProducerStatsImpl(destName);
    }

    /**
     * For example, a parent permission name "jeus.management.jms.s1" and producer ID 7 give
     * "jeus.management.jms.s1.P7".
     */
    protected String initPermissionName() {
        // permName=parentpermName.PID
        return new StringBuffer().append(parent.getPermissionName()).append(".P").append(target.getProducerID()).toString();
    }

    protected void refresh() {
        // Called from the inherited getstats before the statistics are returned.
        target.refresh();
    }

    /*
     * JMSProducerResourceMBean implementation
     */

    public String getName() {
        // The management name is the producer's toString value.
        return target.toString();
    }

    public String getDigest() {
        return target.getDigest();
    }

}
