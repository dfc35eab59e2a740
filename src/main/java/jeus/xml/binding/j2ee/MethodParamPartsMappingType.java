/*
 * Binds one method-param-parts-mapping: a parameter position, its Java type, and the WSDL message
 * mapping for that parameter, marshalled in that order. All three are single fields with plain
 * accessors and are null when their element is absent.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A method-param-parts-mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "method-param-parts-mappingType", propOrder = {"paramPosition", "paramType", "wsdlMessageMapping"})
public class MethodParamPartsMappingType {
    // Typed as XsdNonNegativeIntegerType; this class makes no range check, so the value is stored
    // as read.
    @XmlElement(name = "param-position")
    protected XsdNonNegativeIntegerType paramPosition;

    @XmlElement(name = "param-type")
    protected JavaTypeType paramType;

    @XmlElement(name = "wsdl-message-mapping")
    protected WsdlMessageMappingType wsdlMessageMapping;

    public XsdNonNegativeIntegerType getParamPosition() {
        return paramPosition;
    }

    public void setParamPosition(XsdNonNegativeIntegerType value) {
        this.paramPosition = value;
    }

    public JavaTypeType getParamType() {
        return paramType;
    }

    public void setParamType(JavaTypeType value) {
        this.paramType = value;
    }

    public WsdlMessageMappingType getWsdlMessageMapping() {
        return wsdlMessageMapping;
    }

    public void setWsdlMessageMapping(WsdlMessageMappingType value) {
        this.wsdlMessageMapping = value;
    }
}
