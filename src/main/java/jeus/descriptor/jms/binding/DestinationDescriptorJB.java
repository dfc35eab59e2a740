/*
 * Turns a DestinationType binding into the DestinationDescriptor fields inherited from the
 * superclass, filling them once in the constructor. The binding itself is kept and handed back
 * unchanged by getDestType.
 */
package jeus.descriptor.jms.binding;

import java.io.Serializable;

import jeus.descriptor.jms.DestinationDescriptor;
import jeus.descriptor.jms.JMSDescriptorClass;
import jeus.xml.binding.jeusDD.DestinationType;

public class DestinationDescriptorJB extends DestinationDescriptor implements Serializable, JMSDescriptorClass {
    private DestinationType destType;

    public DestinationDescriptorJB(DestinationType _destType) {
        destType = _destType;
        // setInnerData reads destType, so the field must be assigned before this call.
        setInnerData();
    }

    public DestinationType getDestType() {
        return destType;
    }

    private void setInnerData() {
        // type: 1 for queue, 2 for topic
        String _type = destType.getType();
        // The type string is compared ignoring case. A value other than queue or topic leaves type
        // at the value the superclass gave it.
        if (_type.equalsIgnoreCase("queue")) {
            type = 1;
        } else if (_type.equalsIgnoreCase("topic")) {
            type = 2;
        }

        // name
        name = destType.getName();

        // JNDIname
        String _exportName = destType.getExportName();
        // Without an export name, the destination name is also used as the JNDI name. For example,
        // name orders with no export name gives JNDIname orders.
        if (_exportName != null) JNDIname = _exportName;
        else JNDIname = name;
    }
}
