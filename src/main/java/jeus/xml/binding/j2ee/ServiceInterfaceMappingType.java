/*
 * Binds a service-interface-mapping: the service interface class, the WSDL service name and a list
 * of port mappings, marshalled in that order by propOrder. The two scalars use nullable get/set
 * fields. Ports are added through the live list from getPortMapping, which has no setter.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A service-interface-mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "service-interface-mappingType", propOrder = {"serviceInterface", "wsdlServiceName", "portMapping"})
public class ServiceInterfaceMappingType {
    @XmlElement(name = "service-interface")
    protected FullyQualifiedClassType serviceInterface;

    @XmlElement(name = "wsdl-service-name")
    protected XsdQNameType wsdlServiceName;

    @XmlElement(name = "port-mapping")
    protected List<PortMappingType> portMapping;

    public FullyQualifiedClassType getServiceInterface() {
        return serviceInterface;
    }

    public void setServiceInterface(FullyQualifiedClassType value) {
        this.serviceInterface = value;
    }

    public XsdQNameType getWsdlServiceName() {
        return wsdlServiceName;
    }

    public void setWsdlServiceName(XsdQNameType value) {
        this.wsdlServiceName = value;
    }

    // The first call stores a new empty list in the field, so later calls and JAXB see the same
    // instance and it is never null.
    public List<PortMappingType> getPortMapping() {
        if (portMapping == null) {
            portMapping = new ArrayList<PortMappingType>();
        }
        return portMapping;
    }
}
