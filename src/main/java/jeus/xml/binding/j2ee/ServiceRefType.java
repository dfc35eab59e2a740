/*
 * Binds a service-ref element, written in exactly this propOrder: descriptions, the
 * service-ref-name as a JNDI name, the service interface class, the WSDL file URI, the mapping
 * file path, the service qualified name and a list of port-component-refs. The single values are
 * nullable fields set through setters, and a null one omits its element. The description and
 * port-component-ref lists have no setters and are created on first access by their getters.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A service-ref: a reference to a web service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "service-refType", propOrder = {"description", "serviceRefName", "serviceInterface", "wsdlFile", "jaxrpcMappingFile", "serviceQname", "portComponentRef"})
public class ServiceRefType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "service-ref-name")
    protected JndiNameType serviceRefName;

    @XmlElement(name = "service-interface")
    protected FullyQualifiedClassType serviceInterface;

    // The WSDL location is a URI wrapper while the mapping file below is a PathType, so the two
    // file references are set with different wrapper types.
    @XmlElement(name = "wsdl-file")
    protected XsdAnyURIType wsdlFile;

    @XmlElement(name = "jaxrpc-mapping-file")
    protected PathType jaxrpcMappingFile;

    @XmlElement(name = "service-qname")
    protected XsdQNameType serviceQname;

    @XmlElement(name = "port-component-ref")
    protected List<PortComponentRefType> portComponentRef;

    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public JndiNameType getServiceRefName() {
        return serviceRefName;
    }

    public void setServiceRefName(JndiNameType value) {
        this.serviceRefName = value;
    }

    public FullyQualifiedClassType getServiceInterface() {
        return serviceInterface;
    }

    public void setServiceInterface(FullyQualifiedClassType value) {
        this.serviceInterface = value;
    }

    public XsdAnyURIType getWsdlFile() {
        return wsdlFile;
    }

    public void setWsdlFile(XsdAnyURIType value) {
        this.wsdlFile = value;
    }

    public PathType getJaxrpcMappingFile() {
        return jaxrpcMappingFile;
    }

    public void setJaxrpcMappingFile(PathType value) {
        this.jaxrpcMappingFile = value;
    }

    public XsdQNameType getServiceQname() {
        return serviceQname;
    }

    public void setServiceQname(XsdQNameType value) {
        this.serviceQname = value;
    }

    // Never null; each PortComponentRefType added to the returned list becomes one
    // port-component-ref element, in list order.
    public List<PortComponentRefType> getPortComponentRef() {
        if (portComponentRef == null) {
            portComponentRef = new ArrayList<PortComponentRefType>();
        }
        return portComponentRef;
    }
}
