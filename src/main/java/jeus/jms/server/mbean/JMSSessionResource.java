/*
 * Exposes one server-side JMS session as a management bean. It keeps the object names of the
 * session's child consumer and producer beans and passes name and digest requests to the wrapped
 * session. Its statistics come from one JMSSessionStatsImpl. Creation goes through createMBean,
 * which builds the object and registers it under the parent connection bean's object name. Child
 * beans arrive through addChild and removeChild, and endpoint statistics through the add and
 * remove stats methods. Each statistic getter creates its statistic on first request while holding
 * the lock on the shared stats object.
 */
package jeus.jms.server.mbean;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.JMSEndpointStats;
import javax.management.j2ee.statistics.Stats;
import javax.management.j2ee.statistics.TimeStatistic;

import jeus.jms.server.JMSSession;
import jeus.jms.server.mbean.stats.JMSSessionStatsImpl;
import jeus.management.JMXUtility;
import jeus.management.j2ee.statistics.StatisticImpl;

public class JMSSessionResource extends JMSManagedObject implements JMSSessionResourceMBean {

    /**
     * JEUS_TYPE is the bean's own type string and J2EE_TYPE its J2EE type; both are handed to the
     * inherited createMBean when the bean is registered.
     */
    public static final String JEUS_TYPE = "JMSSessionResource";
    public static final String J2EE_TYPE = "JeusService";

    /**
     * Ancestor type chain passed with the parent's object name at registration, naming six levels
     * from the manager down to the connection.
     */
    protected static String[] parentKeyMap = {"JeusManager", "J2EEServer", "JMSResource", "JMSServerResource", "JMSClientResource", "JMSConnectionResource"};

    /**
     * Builds the resource, then registers it; an InstanceAlreadyExistsException from registration
     * propagates, so no resource is returned in that case.
     */
    public static JMSSessionResource createMBean(
                               String mBeanName,
                               JMSConnectionResource parent,
                               JMSSession target) throws InstanceAlreadyExistsException {
        JMSSessionResource resource = new JMSSessionResource(parent, target);
        resource.createMBean(mBeanName, J2EE_TYPE, 
                             parent.getObjectName(), parentKeyMap, JEUS_TYPE);
        return resource;
    }

    private final JMSConnectionResource parent;
    private final JMSSession       target;
    private final JMSSessionStatsImpl    stats;

    /**
     * Object names of child beans; consumers holds only JMSConsumerResource children, and
     * producers holds every other child, whatever its type.
     */
    private final Vector consumers;
    private final Vector producers;

    public JMSSessionResource(JMSConnectionResource parent, JMSSession target) {
        this.parent    = parent;
        this.target = target;
        this.stats  = new JMSSessionStatsImpl();

        this.consumers = new Vector();
        this.producers = new Vector();
    }

    /**
     * Appends ".S" and the session ID to the parent connection's permission name; a parent name
     * P.C with session ID 12 gives P.C.S12.
     */
    protected String initPermissionName() {
        return new StringBuffer().append(parent.getPermissionName()).append(".S").append(target.getSessionID()).toString();
    }

    // Stats and Attributes
    public Stats   getstats() { return stats; }

    /**
     * Sorts the child by its JEUS type before the superclass records it. A JMSConsumerResource
     * goes to consumers, and any other type goes to producers.
     */
    public void addChild(ObjectName pChild) {
        String lType = JMXUtility.getJeusType(pChild);
        if( lType.equals("JMSConsumerResource") ) {
            consumers.add(pChild);
        } else {
            producers.add(pChild);
        }
        super.addChild(pChild);
    }

    /**
     * Mirrors addChild; removing a name that was never added leaves the vector unchanged and still
     * reaches the superclass.
     */
    public void removeChild(ObjectName pChild) {
        String lType = JMXUtility.getJeusType(pChild);
        if( lType.equals("JMSConsumerResource") ) {
            consumers.remove(pChild);
        } else {
            producers.remove(pChild);
        }
        super.removeChild(pChild);
    }

    /**
     * Returns a new ArrayList copied from the vector, so a caller changing the list does not touch
     * the tracked names.
     */
    public List getJMSEndPointConsumerNames() {
        return new ArrayList(consumers);
    }

    public List getJMSEndPointProducerNames() {
        return new ArrayList(producers);
    }

    /**
     * Endpoint statistics go straight to the shared stats object, which keeps producers and
     * consumers in separate lists.
     */
    public void addJMSProducerStats(JMSEndpointStats stats) {
        this.stats.addJMSProducerStats(stats);
    }

    public void removeJMSProducerStats(JMSEndpointStats stats) {
        this.stats.removeJMSProducerStats(stats);
    }

    public void addJMSConsumerStats(JMSEndpointStats stats) {
        this.stats.addJMSConsumerStats(stats);
    }

    public void removeJMSConsumerStats(JMSEndpointStats stats) {
        this.stats.removeJMSConsumerStats(stats);
    }

    public void setStatistic(StatisticImpl statistic) {
        this.stats.setStatistic(statistic);
    }

    /**
     * Lazy creation with a double check. The first read skips locking once the statistic exists,
     * and the second read under the lock on stats keeps two callers that both saw null from each
     * creating one. The getters below follow the same pattern.
     */
    public CountStatistic getDurableSubscriptionCount() {
        CountStatistic stat = stats.getDurableSubscriptionCount();
        if( stat != null )  // optimistic
            return stat;

        synchronized( stats ) {
            stat =  stats.getDurableSubscriptionCount();
            if( stat != null )
                return stat;

            // Reached only when the statistic is still absent while the lock is held; the newly
            // created statistic is returned directly.
            return stats.createDurableSubscriptionCount();
        }
    }

    public CountStatistic getExpiredMessageCount() {
        CountStatistic stat = stats.getExpiredMessageCount();
        if( stat != null )  // optimistic
            return stat;

        synchronized( stats ) {
            stat =  stats.getExpiredMessageCount();
            if( stat != null )
                return stat;

            return stats.createExpiredMessageCount();
        }
    }

    public CountStatistic getMessageCount() {
        CountStatistic stat = stats.getMessageCount();
        if( stat != null )  // optimistic
            return stat;

        synchronized( stats ) {
            stat =  stats.getMessageCount();
            if( stat != null )
                return stat;

            return stats.createMessageCount();
        }
    }

    public CountStatistic getPendingMessageCount() {
        CountStatistic stat = stats.getPendingMessageCount();
        if( stat != null )  // optimistic
            return stat;

        synchronized( stats ) {
            stat =  stats.getPendingMessageCount();
            if( stat != null )
                return stat;

            return stats.createPendingMessageCount();
        }
    }

    /**
     * Same double-checked pattern, here producing a time statistic rather than a count.
     */
    public TimeStatistic getMessageWaitTime() {
        TimeStatistic stat = stats.getMessageWaitTime();
        if( stat != null )  // optimistic
            return stat;

        synchronized( stats ) {
            stat =  stats.getMessageWaitTime();
            if( stat != null )
                return stat;

            return stats.createMessageWaitTime();
        }
    }

    public TimeStatistic getSendTime() {
        TimeStatistic stat = stats.getSendTime();
        if( stat != null )  // optimistic
            return stat;

        synchronized( stats ) {
            stat =  stats.getSendTime();
            if( stat != null )
                return stat;

            return stats.createSendTime();
        }
    }

    public CountStatistic getCommitCount() {
        CountStatistic stat = stats.getCommitCount();
        if( stat != null )  // optimistic
            return stat;

        synchronized( stats ) {
            stat =  stats.getCommitCount();
            if( stat != null )
                return stat;

            return stats.createCommitCount();
        }
    }

    public CountStatistic getRollbackCount() {
        CountStatistic stat = stats.getRollbackCount();
        if( stat != null )  // optimistic
            return stat;

        synchronized( stats ) {
            stat =  stats.getRollbackCount();
            if( stat != null )
                return stat;

            return stats.createRollbackCount();
        }
    }

    public CountStatistic getTransactionCount() {
        CountStatistic stat = stats.getTransactionCount();
        if( stat != null )  // optimistic
            return stat;

        synchronized( stats ) {
            stat =  stats.getTransactionCount();
            if( stat != null )
                return stat;

            return stats.createTransactionCount();
        }
    }

    /**
     * Both getName and toString come from the wrapped session's toString, so they return the same
     * text.
     */
    public String getName()
    {
        return target.toString();    
    }

    public String getDigest() {
        return target.getDigest();
    }

    public String toString() {
        return target.toString();
    }
}
