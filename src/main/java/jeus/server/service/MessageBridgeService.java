package jeus.server.service;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.descriptor.jeusserver.JeusMainDescriptor;
import jeus.jms.bridge.MessageBridgeServer;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.util.JeusException;
import jeus.xml.binding.jeusDD.ResourceType;

public class MessageBridgeService extends JEUSService
	implements MessageBridgeServiceMBean{
	public static J2EEManagedObject createMBean(String srvName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
		MessageBridgeService mo = new MessageBridgeService();
		return mo.createMBean(srvName, "JeusService", parent, parentKeyMap, "MessageBridgeService");
	}
	
	@Override
    public String getJeusType() {
		return "MessageBridgeService";
	}
	
	@Override
    public void startService(Object obj) throws JeusException {
		JeusMainDescriptor mainDesc = JeusMainDescriptorJB.getLocalJeusMainDescriptor();
		ResourceType resource = mainDesc.getJeusSystem().getResource();
		if (resource != null && resource.isSetMessageBridge())
			MessageBridgeServer.getInstance().start();
	}
	
	@Override
    public void stopService() throws JeusException {
		JeusMainDescriptor mainDesc = JeusMainDescriptorJB.getLocalJeusMainDescriptor();
		ResourceType resource = mainDesc.getJeusSystem().getResource();
		if (resource != null && resource.isSetMessageBridge())
			MessageBridgeServer.getInstance().stop();
	}
}
