/*
 * Binds a trap-demon element to two optional fields, an address string and a nested port element.
 * JAXB reads and writes both fields directly, and each one is tested for presence with its isSet
 * method. When written, ip-address comes before port.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "trap-demonType", propOrder = {
    "ipAddress",
    "port"
})
public class TrapDemonType extends JeusBinding {

    @XmlElement(name = "ip-address")
    protected String ipAddress;

    @XmlElement(name = "port")
    protected PortType port;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String value) {
        this.ipAddress = value;
    }

    public boolean isSetIpAddress() {
        return (this.ipAddress != null);
    }

    // Returns null when the port element was absent, since no default is applied.
    public PortType getPort() {
        return port;
    }

    public void setPort(PortType value) {
        this.port = value;
    }

    public boolean isSetPort() {
        return (this.port != null);
    }
}
