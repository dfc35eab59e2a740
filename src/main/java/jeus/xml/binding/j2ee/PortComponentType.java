/*
 * Binds a port-component of a webservice-description: descriptions, its name, a wsdl-port QName
 * value, the service endpoint interface, the implementing bean and its handlers, marshalled in
 * that order. Single values use get/set pairs. The description and handler fields are lists
 * created on the first get and returned live, with no setters.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A port-component of a webservice-description.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "port-componentType", propOrder = {"description", "portComponentName", "wsdlPort", "serviceEndpointInterface", "serviceImplBean", "handler"})
public class PortComponentType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "port-component-name")
    protected String portComponentName;

    // Stored as given in a QName-typed value; this class does no resolution or checking of it.
    @XmlElement(name = "wsdl-port")
    protected XsdQNameType wsdlPort;

    @XmlElement(name = "service-endpoint-interface")
    protected FullyQualifiedClassType serviceEndpointInterface;

    @XmlElement(name = "service-impl-bean")
    protected ServiceImplBeanType serviceImplBean;

    @XmlElement(name = "handler")
    protected List<PortComponentHandlerType> handler;

    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public String getPortComponentName() {
        return portComponentName;
    }

    public void setPortComponentName(String value) {
        this.portComponentName = value;
    }

    public XsdQNameType getWsdlPort() {
        return wsdlPort;
    }

    public void setWsdlPort(XsdQNameType value) {
        this.wsdlPort = value;
    }

    public FullyQualifiedClassType getServiceEndpointInterface() {
        return serviceEndpointInterface;
    }

    public void setServiceEndpointInterface(FullyQualifiedClassType value) {
        this.serviceEndpointInterface = value;
    }

    public ServiceImplBeanType getServiceImplBean() {
        return serviceImplBean;
    }

    public void setServiceImplBean(ServiceImplBeanType value) {
        this.serviceImplBean = value;
    }

    // Handlers keep list order, which is also the order they are written back out. Adding through
    // the returned list is the only way to attach them.
    public List<PortComponentHandlerType> getHandler() {
        if (handler == null) {
            handler = new ArrayList<PortComponentHandlerType>();
        }
        return handler;
    }
}
