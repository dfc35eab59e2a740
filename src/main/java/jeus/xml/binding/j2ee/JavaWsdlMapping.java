/*
 * Binds the root java-wsdl-mapping element: a version attribute, then package, type and exception
 * mappings, then one list that mixes service-interface and service-endpoint-interface mappings,
 * written in the order propOrder fixes. JAXB fills the fields directly, so each list getter
 * creates an empty list only when it is first asked for. There are no list setters, so callers add
 * or remove entries through the live list a getter returns.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The java-wsdl-mapping element, root of a JAX-RPC mapping file.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "java-wsdl-mappingType", propOrder = {"packageMapping", "javaXmlTypeMapping", "exceptionMapping", "serviceInterfaceMappingAndServiceEndpointInterfaceMapping"})
@XmlRootElement(name = "java-wsdl-mapping")
public class JavaWsdlMapping {
    // Parsed as a decimal, so an attribute of "1.1" becomes BigDecimal 1.1; null means the
    // attribute is omitted.
    @XmlAttribute(name = "version")
    protected java.math.BigDecimal version;

    @XmlElement(name = "package-mapping")
    protected List<PackageMappingType> packageMapping;

    @XmlElement(name = "java-xml-type-mapping")
    protected List<JavaXmlTypeMappingType> javaXmlTypeMapping;

    @XmlElement(name = "exception-mapping")
    protected List<ExceptionMappingType> exceptionMapping;

    // Both element kinds share one list, so their document order survives a round trip. On marshal
    // each item's class picks the element name: ServiceInterfaceMappingType is written as
    // service-interface-mapping and ServiceEndpointInterfaceMappingType as
    // service-endpoint-interface-mapping.
    @XmlElements({
        @XmlElement(name = "service-interface-mapping", type = ServiceInterfaceMappingType.class),
        @XmlElement(name = "service-endpoint-interface-mapping", type = ServiceEndpointInterfaceMappingType.class)
    })
    protected List<Object> serviceInterfaceMappingAndServiceEndpointInterfaceMapping;

    public java.math.BigDecimal getVersion() {
        return version;
    }

    public void setVersion(java.math.BigDecimal value) {
        this.version = value;
    }

    public List<PackageMappingType> getPackageMapping() {
        if (packageMapping == null) {
            packageMapping = new ArrayList<PackageMappingType>();
        }
        return packageMapping;
    }

    public List<JavaXmlTypeMappingType> getJavaXmlTypeMapping() {
        if (javaXmlTypeMapping == null) {
            javaXmlTypeMapping = new ArrayList<JavaXmlTypeMappingType>();
        }
        return javaXmlTypeMapping;
    }

    public List<ExceptionMappingType> getExceptionMapping() {
        if (exceptionMapping == null) {
            exceptionMapping = new ArrayList<ExceptionMappingType>();
        }
        return exceptionMapping;
    }

    // Items come back typed as Object, so callers test them with instanceof against the two mapped
    // classes.
    public List<Object> getServiceInterfaceMappingAndServiceEndpointInterfaceMapping() {
        if (serviceInterfaceMappingAndServiceEndpointInterfaceMapping == null) {
            serviceInterfaceMappingAndServiceEndpointInterfaceMapping = new ArrayList<Object>();
        }
        return serviceInterfaceMappingAndServiceEndpointInterfaceMapping;
    }
}
