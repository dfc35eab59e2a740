/*
 * Manages one queue destination. Each count, wait time and message query is read from the wrapped
 * QueueManager. Both removal operations first check removeMessagePermission. Registration uses the
 * parentKeyMap inherited from JMSDestinationResource and type "JMSDestinationResource". isQueue
 * and isTopic report fixed values.
 */
package jeus.jms.server.mbean;

import java.util.List;

import javax.jms.JMSException;
import javax.management.InstanceAlreadyExistsException;

import jeus.jms.server.manager.QueueManager;
import jeus.security.resource.ResourcePermission;
import jeus.security.spi.LoginService;
import jeus.security.util.PermissionMaker;

public class JMSQueueDestinationResource extends JMSDestinationResource implements JMSQueueDestinationResourceMBean {

    private ResourcePermission removeMessagePermission;

    /**
     * Same object handed to the superclass, kept here with its QueueManager type for the
     * queue-only calls.
     */
    private QueueManager target;

    public static JMSQueueDestinationResource createMBean(String mBeanName, JMSResource parent, QueueManager target)
            throws InstanceAlreadyExistsException {
        JMSQueueDestinationResource resource = new JMSQueueDestinationResource(target, parent);
        resource.createMBean(mBeanName, "JeusService", parent.getObjectName(), parentKeyMap, "JMSDestinationResource");
        return resource;
    }

    public JMSQueueDestinationResource(QueueManager target, JMSResource parent) {
        super(target, parent);
        this.target = target;
    }

    protected void makePermissions() {
        super.makePermissions();
        // Built after the superclass permissions from the same permission name, with the
        // "remove_message" action; null until this runs.
        this.removeMessagePermission = PermissionMaker.makeResourcePermission(this.permissionName, "remove_message");
    }

    public boolean isQueue() {
        return true;
    }

    public boolean isTopic() {
        return false;
    }

    public List getMessageInfo(String selector) throws javax.jms.JMSException {
        return target.getMessageInfo(selector);
    }

    public int getRemainingMessages() {
        return target.getRemainingMessages();
    }

    public long getMessageCount() {
        return target.getMessageCount();
    }

    public long getExpiredMessageCount() {
        return target.getExpiredMessageCount();
    }

    public long getMessageWaitMaxTime() {
        return target.getMessageWaitMaxTime();
    }

    public long getMessageWaitMinTime() {
        return target.getMessageWaitMinTime();
    }

    public long getMessageWaitTotalTime() {
        return target.getMessageWaitTotalTime();
    }

    public int removeAllMessage() throws JMSException {
        try {
            // Any exception from the check becomes a JMSException with a fixed message, and the
            // queue is left untouched.
            LoginService.checkPermission(removeMessagePermission);
        } catch (Exception exp) {
            throw new JMSException("not enough permission to remove message");
        }

        return target.removeAllMessage();
    }

    public void remove(String messageID) throws JMSException {
        // Same check as removeAllMessage, applied before a single message is removed by ID.
        try {
            LoginService.checkPermission(removeMessagePermission);
        } catch (Exception exp) {
            throw new JMSException("not enough permission to remove message");
        }

        target.removeMessage(messageID);

    }

}
