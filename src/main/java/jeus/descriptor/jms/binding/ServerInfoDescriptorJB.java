/*
 * Fills the inherited ServerInfoDescriptor address and JMS port from a JmsServerInfoType binding
 * at construction time, and keeps the binding for getServerInfoType.
 */
package jeus.descriptor.jms.binding;

import java.io.Serializable;

import jeus.descriptor.jms.JMSDescriptorClass;
import jeus.descriptor.jms.ServerInfoDescriptor;
import jeus.xml.binding.jeusDD.JmsServerInfoType;

public class ServerInfoDescriptorJB extends ServerInfoDescriptor implements Serializable, JMSDescriptorClass {
    JmsServerInfoType serverInfoType;

    public ServerInfoDescriptorJB(JmsServerInfoType _serverInfoType) {
        serverInfoType = _serverInfoType;
        // setInnerData dereferences serverInfoType, so it must be assigned before this call.
        setInnerData();
    }

    public JmsServerInfoType getServerInfoType() {
        return serverInfoType;
    }

    private void setInnerData() {
        ipAddress = serverInfoType.getIpAddress();
        jmsServicePort = serverInfoType.getJmsPort();

    }
}
