/*
 * Lets JMS management resources run with or without the management server. When
 * JMSServer.isStandalone is true, createMBean returns the object itself without registering it,
 * destroyMBean and sendNotification do nothing, and start and stop drive the state changes and
 * hooks locally. Otherwise each of these calls goes to J2EEResource.
 */
package jeus.jms.server.mbean;

import java.io.Serializable;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.jms.server.JMSServer;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEResource;
import jeus.util.JeusRuntimeException;

public abstract class JMSManagedObject extends J2EEResource {

    public JMSManagedObject() {
    }

    public JMSManagedObject(ObjectName parent) {
        super(parent);
    }

    public J2EEManagedObject createMBean(String mBeanName, String type, ObjectName parent, String[] parentKeyMap,
            String jeusType) throws InstanceAlreadyExistsException, JeusRuntimeException {
        // Returning this means callers get a usable object in both modes, though only the
        // non-standalone path registers it.
        if (JMSServer.isStandalone())
            return this;
        else
            return super.createMBean(mBeanName, type, parent, parentKeyMap, jeusType);
    }

    public void destroyMBean() {
        if (!JMSServer.isStandalone())
            super.destroyMBean();
    }

    public void sendNotification(String event, String message, Serializable userData) {
        if (!JMSServer.isStandalone())
            super.sendNotification(event, message, userData);
    }

    public void start() throws Exception {
        if (JMSServer.isStandalone()) {
            // State is set to starting before the hooks and to running only after both succeed.
            // Any exception sets the failed state and is rethrown as is.
            try {
                setStart(null, null);
                preStart();
                postStart();
                setRunning(null, null);
            } catch (Exception e) {
                setFailed(null, null);
                throw e;
            }
        } else {
            super.start();
        }
    }

    public void stop() throws Exception {
        if (JMSServer.isStandalone()) {
            // Same pattern for stopping: stopping, preStop, postStop, stopped, or failed and
            // rethrown.
            try {
                setStopping(null, null);
                preStop();
                postStop();
                setStopped(null, null);
            } catch (Exception e) {
                setFailed(null, null);
                throw e;
            }
        } else {
            super.stop();
        }
    }
}
