/*
 * Manages a JMS connection factory as a startable management bean under JMSResource. The factory
 * name, cluster flag and addresses are copied from the factory at construction. Starting binds the
 * factory into the naming context under its export name, and stopping unbinds it and releases its
 * client ID. A start failure destroys the factory through ConnectionFactoryUtil and surfaces as a
 * JMSException, while stop failures are swallowed.
 */
package jeus.jms.server.mbean;

import java.util.HashSet;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.management.InstanceAlreadyExistsException;

import jeus.jms.client.facility.factory.JeusConnectionFactory;
import jeus.jms.server.config.ConnectionFactoryUtil;
import jeus.jms.server.manager.ConnectionManager;
import jeus.jms.server.manager.ContextManager;
import jeus.management.j2ee.J2EEManagedObject;

public class JMSConnectionFactoryResource extends JMSManagedObject implements JMSConnectionFactoryResourceMBean {
	private JeusConnectionFactory factory;
	private J2EEManagedObject parent;
	private String factoryName;
	private String exportName;
	private HashSet addresses;
	private boolean cluster;
	
    public static final String JEUS_TYPE = "JMSConnectionFactoryResource";
    public static final String J2EE_TYPE = "JeusService"; 

	protected static String[]  parentKeyMap = new String[] {"JeusManager","J2EEServer","JMSResource"};

	
	public static JMSConnectionFactoryResource createMBean(String mBeanName, JMSResource parent, JeusConnectionFactory target, String exportName) 
		throws InstanceAlreadyExistsException {
		
		JMSConnectionFactoryResource resource = new JMSConnectionFactoryResource(parent, target, exportName);
    	resource.createMBean(mBeanName, J2EE_TYPE, parent.getObjectName(), parentKeyMap, JEUS_TYPE);
    	return resource;
    }
    
	public JMSConnectionFactoryResource(J2EEManagedObject parent, JeusConnectionFactory factory, String exportName) {
		this.parent = parent;
		this.factory = factory;
		this.exportName = exportName;

		factoryName = factory.getFactoryName();
		cluster = factory.isClusterBinding();
		addresses = factory.getAddresses();
	}	

	/** The factory name under the key NAME, by which the console finds a factory. */
	protected void setAdditionalNameProperties(Hashtable prop) {
		prop.put(NAME, factoryName);
		super.setAdditionalNameProperties(prop);
	}

	protected String initPermissionName() {
		return new StringBuffer().append(parent.getPermissionName()).
								append(".factory.").
								append(factoryName).
								toString();
	}
	
	/**
	 * On success this returns at once. Any exception from the inherited start prints its trace,
	 * destroys the factory by name and falls through to a JMSException with a fixed message and no
	 * cause attached.
	 */
	public void start() throws JMSException {
		try {
			super.start();			
			return;
		}
		catch(Exception e) {	
			e.printStackTrace();
			ConnectionFactoryUtil.destroyConnectionFactory(factoryName);
		}
		
		throw new JMSException("failed to start connection factory");
	}
	
	public void stop() {
		try {
			super.stop();
		}
		catch(Exception e) {}
	}
	
	/**
	 * A cluster-bound factory is passed to bind with the address set cached at construction.
	 * Otherwise rebind is used with no addresses.
	 */
	protected void preStart() throws JMSException {
		if(cluster) {
			ContextManager.bind(exportName, factory, addresses);
		}
		else {
			ContextManager.rebind(exportName, factory);
		}
	}
	
	/**
	 * The export name is unbound before the client ID is released, and the boolean from
	 * unregisterClientID is ignored here.
	 */
	protected void preStop() {
		ContextManager.unbindForced(exportName);
		unregisterClientID();
	}	
	
	/**
	 * A null or empty client ID is skipped and reports false. Otherwise the result of
	 * ConnectionManager.unregisterClientID is returned.
	 */
	private boolean unregisterClientID() {
		String clientID = factory.getClientID();
		if(clientID != null && clientID.equals("")== false) 
			return ConnectionManager.unregisterClientID(clientID);
		return false;
	}
		
	public String getFactoryName() {
		return factoryName;
	}

	public String getExportName() {
		return exportName;
	}

	public String getFactoryType() {
		return ConnectionFactoryUtil.getTypeString(factory.getFactoryType());
	}
	
	/**
	 * The ID is prefixed by how it was assigned, e.g. a fixed ID "app1" gives "(fixed)app1". A
	 * null ID gives "not-set", and an empty ID yields only the prefix.
	 */
	public String getClientID() {
		String clientID = factory.getClientID();
		if(clientID == null) return "not-set";
		
		return new StringBuffer().append(factory.isFixedClientID() ? "(fixed)" : "(auto)").
			append(clientID).toString();
	}
	
	public int getMaxSessionThread() {
		return factory.getMaxSessionThread();
	}
	
	public String getDigest() {
		return factory.toString();
	}
	
	public String toString() {
		return factory.toString();
	}
}
