/*
 * Binds the server-targetType XML element to a server name and an optional virtual-host child.
 * JAXB reads and writes the two fields directly, and each isSet method reports whether its field
 * is non-null.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "server-targetType", propOrder = {
    "name",
    "virtualHost"
})
public class ServerTargetType extends JeusBinding {

    // Null when the name element is absent. A null field is left out when the object is
    // marshalled, and isSetName tests exactly this null.
    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "virtual-host")
    protected VirtualHostTargetType virtualHost;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public VirtualHostTargetType getVirtualHost() {
        return virtualHost;
    }

    public void setVirtualHost(VirtualHostTargetType value) {
        this.virtualHost = value;
    }

    public boolean isSetVirtualHost() {
        return (this.virtualHost != null);
    }
}
