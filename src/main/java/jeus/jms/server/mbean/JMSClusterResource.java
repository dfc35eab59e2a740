/*
 * Wraps a cluster entry as a management bean whose JMX behaviour depends on
 * JMSServer.isStandalone(). When the server is not standalone, the bean is registered under the
 * JMSResource path, and destroy, notifications and lifecycle calls go to J2EEManagedObjectSupport.
 * When it is standalone, the bean is never registered, destroy and notifications are skipped, and
 * start and stop move through the state transitions directly.
 */
package jeus.jms.server.mbean;

import java.io.Serializable;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.jms.server.JMSClusterEntry;
import jeus.jms.server.JMSServer;
import jeus.management.JMXManagerException;
import jeus.management.j2ee.J2EEManagedObjectSupport;

public class JMSClusterResource extends J2EEManagedObjectSupport implements JMSClusterResourceMBean {
	public static final String JEUS_TYPE = "JMSClusterResource";
	public static final String J2EE_TYPE = "JeusService"; 
    protected static String[]  parentKeyMap = new String[] {"JeusManager","J2EEServer","JMSResource"};
    
    private final String mBeanName;
    private final JMSClusterEntry target;
    
    /**
     * The object is built first and registered only outside standalone mode, so a standalone
     * caller still gets a usable but unregistered resource.
     */
    public static JMSClusterResource createMBean(String mBeanName, ObjectName parent, JMSClusterEntry target) throws InstanceAlreadyExistsException {
    	JMSClusterResource resource = new JMSClusterResource(mBeanName, target);
    	if(!JMSServer.isStandalone()) {
    		resource.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    	}
    	return resource;
    }
    
	public void destroyMBean() {
		if(!JMSServer.isStandalone()) {
			super.destroyMBean();
		}
	}
	public void sendNotification(String event, String message, Serializable userData) {
		if(!JMSServer.isStandalone()) {
			super.sendNotification(event, message, userData);
		}
	}
    	
	/**
	 * In standalone mode the lifecycle runs by hand: mark starting, run preStart and then
	 * postStart, then mark running. Any exception marks the object failed and is rethrown
	 * unchanged.
	 */
	public void start() throws Exception {
		if(JMSServer.isStandalone()) {
			try {
				setStart(null,null);
				preStart();
				postStart();
				setRunning(null,null);
			}
			catch(Exception e) {				
				setFailed(null,null);
				throw e;
			}
		}
		else {
			super.start();
		}
	}

	public void stop() throws Exception {
		if(JMSServer.isStandalone()) {
			try {
				setStopping(null,null);
				preStop();
				postStop();				
				setStopped(null,null);				
			}
			catch(Exception e) {
				setFailed(null,null);
				throw e;
			}
		}
		else {
			super.stop();
		}		
	}

	public JMSClusterResource(String mBeanName, JMSClusterEntry target) {
		this.mBeanName = mBeanName;
		this.target = target;
	}
	// return name of the resource
    public String getName() {
    	return mBeanName;
    }
    // return permission name of the resource
	protected String initPermissionName() throws JMXManagerException {
		return new StringBuffer().append(mBeanName).
								append(".cluster.").
								append(target.toString()).
								toString();
	}
	
	
}
