/*
 * Exposes one durable topic subscription as a management resource by passing each attribute read
 * and each message operation to the DurableTopicSubscriptionManager it wraps. createMBean builds
 * the object and registers it under the parent object name with the parentKeyMap key chain. Under
 * a standalone JMS server, the inherited JMSManagedObject.createMBean skips that registration.
 * Both removal operations first check removeMessagePermission through LoginService. That
 * permission is set only in makePermissions, from the name initPermissionName builds, so
 * makePermissions must have run before either removal call.
 */
package jeus.jms.server.mbean;

import java.util.Hashtable;
import java.util.List;

import javax.jms.JMSException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.jms.server.manager.DurableTopicSubscriptionManager;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.LoginService;
import jeus.security.util.PermissionMaker;

/**
 * Management resource for a durable topic subscription.
 */
public class JMSDurableSubscriberResource extends JMSManagedObject implements JMSDurableSubscriberResourceMBean {
    public static final String JEUS_TYPE = "JMSDurableSubscriberResource";

    public static final String J2EE_TYPE = "JeusService";

    public static final String PREFIX = "DS_";

    /**
     * Keys of the ancestor resources, handed to createMBean together with the parent object name.
     */
    static String[] parentKeyMap = { "JeusManager", "J2EEServer", "JMSResource", "JMSDestinationResource" };

    /**
     * Stays null until makePermissions runs; both removal methods check against it.
     */
    private ResourcePermission removeMessagePermission;

    private final DurableTopicSubscriptionManager subscription;

    public static JMSDurableSubscriberResource createMBean(String mBeanName, ObjectName parent, DurableTopicSubscriptionManager target)
            throws InstanceAlreadyExistsException {
        JMSDurableSubscriberResource resource = new JMSDurableSubscriberResource(target, parent);
        // Goes through JMSManagedObject.createMBean, which returns without registering when the
        // server is standalone; a duplicate registration raises InstanceAlreadyExistsException to
        // the caller.
        resource.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
        return resource;
    }

    public JMSDurableSubscriberResource(DurableTopicSubscriptionManager subscription, ObjectName parent) {
        super(parent);
        this.subscription = subscription;
    }

    /** The durable name under the key NAME, by which the consoles find a subscription. */
    protected void setAdditionalNameProperties(Hashtable prop) {
        prop.put(NAME, subscription.getDurableName());
        super.setAdditionalNameProperties(prop);
    }

    protected String initPermissionName() {
        // For example, a myNameString of "sub1" gives "jeus.management.jms.durable.sub1".
        return new StringBuffer().append("jeus.management.jms.durable.").append(myNameString).toString();
    }

    protected void makePermissions() {
        super.makePermissions();
        // Uses the "remove_message" action on this resource's permission name, so one grant covers
        // both remove and removeAllMessage.
        removeMessagePermission = PermissionMaker.makeResourcePermission(permissionName, "remove_message");
    }

    public String getDurableName() {
        return subscription.getDurableName();
    }

    public String getClientID() {
        return subscription.getClientID();
    }

    public int getRemainingMessages() {
        // The remaining count is whatever the manager reports from getMessageNumber.
        return subscription.getMessageNumber();
    }

    public String getSelector() {
        return subscription.getSelector();
    }

    public List getMessageInfo(String selector) throws javax.jms.JMSException {
        return subscription.getMessageInfo(selector);
    }

    public int removeAllMessage() throws JMSException {
        try {
            // Any exception from the check becomes a JMSException with a fixed message, and the
            // manager is never reached.
            LoginService.checkPermission(removeMessagePermission);
        } catch (Exception exp) {
            throw new JMSException("not enough permission to remove message");
        }

        // Returns the count the manager reports as removed.
        return subscription.removeAllMessage();
    }

    public void remove(String messageID) throws JMSException {
        try {
            // Same check as removeAllMessage; on failure the message is left in place.
            LoginService.checkPermission(removeMessagePermission);
        } catch (Exception exp) {
            throw new JMSException("not enough permission to remove message");
        }

        subscription.removeMessage(messageID);
    }

    public String getDigest() {
        return subscription.getDigest();
    }

}
