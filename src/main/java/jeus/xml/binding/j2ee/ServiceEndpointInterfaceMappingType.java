/*
 * Binds a service-endpoint-interface-mapping: the endpoint interface class, the WSDL port type and
 * binding as qualified-name wrappers, and a list of per-method mappings, marshalled in that
 * propOrder. Scalars are plain get/set fields where null drops the element. The method mappings
 * are reached only through the lazily created list returned by getServiceEndpointMethodMapping.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A service-endpoint-interface-mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "service-endpoint-interface-mappingType", propOrder = {"serviceEndpointInterface", "wsdlPortType", "wsdlBinding", "serviceEndpointMethodMapping"})
public class ServiceEndpointInterfaceMappingType {
    @XmlElement(name = "service-endpoint-interface")
    protected FullyQualifiedClassType serviceEndpointInterface;

    // wsdlPortType and wsdlBinding share the XsdQNameType wrapper and are told apart only by
    // element name, so each setter must be given the matching value.
    @XmlElement(name = "wsdl-port-type")
    protected XsdQNameType wsdlPortType;

    @XmlElement(name = "wsdl-binding")
    protected XsdQNameType wsdlBinding;

    @XmlElement(name = "service-endpoint-method-mapping")
    protected List<ServiceEndpointMethodMappingType> serviceEndpointMethodMapping;

    public FullyQualifiedClassType getServiceEndpointInterface() {
        return serviceEndpointInterface;
    }

    public void setServiceEndpointInterface(FullyQualifiedClassType value) {
        this.serviceEndpointInterface = value;
    }

    public XsdQNameType getWsdlPortType() {
        return wsdlPortType;
    }

    public void setWsdlPortType(XsdQNameType value) {
        this.wsdlPortType = value;
    }

    public XsdQNameType getWsdlBinding() {
        return wsdlBinding;
    }

    public void setWsdlBinding(XsdQNameType value) {
        this.wsdlBinding = value;
    }

    // Lazily creates the list so it is never null; each ServiceEndpointMethodMappingType added
    // becomes one service-endpoint-method-mapping element.
    public List<ServiceEndpointMethodMappingType> getServiceEndpointMethodMapping() {
        if (serviceEndpointMethodMapping == null) {
            serviceEndpointMethodMapping = new ArrayList<ServiceEndpointMethodMappingType>();
        }
        return serviceEndpointMethodMapping;
    }
}
