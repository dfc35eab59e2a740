/*
 * Binds a port-mapping, pairing a port-name with a java-port-name, with port-name written first.
 * Both are plain get/set fields with no checks, so either may be null.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A port-mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "port-mappingType", propOrder = {"portName", "javaPortName"})
public class PortMappingType {
    @XmlElement(name = "port-name")
    protected String portName;

    @XmlElement(name = "java-port-name")
    protected String javaPortName;

    public String getPortName() {
        return portName;
    }

    public void setPortName(String value) {
        this.portName = value;
    }

    public String getJavaPortName() {
        return javaPortName;
    }

    public void setJavaPortName(String value) {
        this.javaPortName = value;
    }
}
