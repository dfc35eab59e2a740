/*
 * Binds one webservice-description with JAXB: descriptions, a name, the WSDL and JAX-RPC mapping
 * file paths, and its port components. Single-valued children use plain getter and setter pairs
 * that return null when the element was absent. The two repeated children use lazily created lists
 * that callers edit in place. propOrder fixes the written element order, with description first
 * and port-component last.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A webservice-description of webservices.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webservice-descriptionType", propOrder = {"description", "webserviceDescriptionName", "wsdlFile", "jaxrpcMappingFile", "portComponent"})
public class WebserviceDescriptionType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "webservice-description-name")
    protected String webserviceDescriptionName;

    @XmlElement(name = "wsdl-file")
    protected PathType wsdlFile;

    @XmlElement(name = "jaxrpc-mapping-file")
    protected PathType jaxrpcMappingFile;

    @XmlElement(name = "port-component")
    protected List<PortComponentType> portComponent;

    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public String getWebserviceDescriptionName() {
        return webserviceDescriptionName;
    }

    public void setWebserviceDescriptionName(String value) {
        this.webserviceDescriptionName = value;
    }

    public PathType getWsdlFile() {
        return wsdlFile;
    }

    public void setWsdlFile(PathType value) {
        this.wsdlFile = value;
    }

    public PathType getJaxrpcMappingFile() {
        return jaxrpcMappingFile;
    }

    public void setJaxrpcMappingFile(PathType value) {
        this.jaxrpcMappingFile = value;
    }

    // Returns the live list, creating it on first use. There is no setter, so port components are
    // added or removed through this list, and callers never receive null.
    public List<PortComponentType> getPortComponent() {
        if (portComponent == null) {
            portComponent = new ArrayList<PortComponentType>();
        }
        return portComponent;
    }
}
