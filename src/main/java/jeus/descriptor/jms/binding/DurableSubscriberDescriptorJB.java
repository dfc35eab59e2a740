/*
 * Copies the client id, name, destination name and message selector of a DurableSubscriberType
 * binding into the inherited DurableSubscriberDescriptor fields during construction. It keeps the
 * binding so getDurableType can return it.
 */
package jeus.descriptor.jms.binding;

import java.io.Serializable;

import jeus.descriptor.jms.DurableSubscriberDescriptor;
import jeus.descriptor.jms.JMSDescriptorClass;
import jeus.xml.binding.jeusDD.DurableSubscriberType;

public class DurableSubscriberDescriptorJB extends DurableSubscriberDescriptor implements Serializable, JMSDescriptorClass {
    DurableSubscriberType durableType;

    public DurableSubscriberDescriptorJB(DurableSubscriberType _durableType) {
        durableType = _durableType;
        // This runs after durableType is set because setInnerData reads it. The values are copied
        // once, so later reassignments inside the binding do not reach these fields.
        setInnerData();
    }

    public DurableSubscriberType getDurableType() {
        return durableType;
    }

    private void setInnerData() {
        clientID = durableType.getClientId();
        name = durableType.getName();
        destName = durableType.getDestinationName();
        selector = durableType.getMessageSelector();
    }
}
