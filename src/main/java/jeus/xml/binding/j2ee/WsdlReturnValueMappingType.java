/*
 * Binds a wsdl-return-value-mapping with JAXB, tying a method's return class to a WSDL message and
 * one named part of it. The three children are single values with plain getters and setters,
 * written in the order propOrder lists.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A wsdl-return-value-mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wsdl-return-value-mappingType", propOrder = {"methodReturnValue", "wsdlMessage", "wsdlMessagePartName"})
public class WsdlReturnValueMappingType {
    @XmlElement(name = "method-return-value")
    protected FullyQualifiedClassType methodReturnValue;

    // This child uses the same QName-valued type as the parameter mapping, so its prefix is
    // resolved against the namespace declarations in scope when read.
    @XmlElement(name = "wsdl-message")
    protected WsdlMessageType wsdlMessage;

    @XmlElement(name = "wsdl-message-part-name")
    protected WsdlMessagePartNameType wsdlMessagePartName;

    public FullyQualifiedClassType getMethodReturnValue() {
        return methodReturnValue;
    }

    public void setMethodReturnValue(FullyQualifiedClassType value) {
        this.methodReturnValue = value;
    }

    public WsdlMessageType getWsdlMessage() {
        return wsdlMessage;
    }

    public void setWsdlMessage(WsdlMessageType value) {
        this.wsdlMessage = value;
    }

    public WsdlMessagePartNameType getWsdlMessagePartName() {
        return wsdlMessagePartName;
    }

    public void setWsdlMessagePartName(WsdlMessagePartNameType value) {
        this.wsdlMessagePartName = value;
    }
}
