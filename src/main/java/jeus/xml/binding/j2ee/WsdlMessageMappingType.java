/*
 * Binds one wsdl-message-mapping with JAXB, linking a WSDL message, one of its parts, a parameter
 * mode and an optional soap-header marker. Each child is a single value with a plain getter and
 * setter, null when its element is absent. propOrder fixes the order in which the children are
 * written.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A wsdl-message-mapping of a method parameter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wsdl-message-mappingType", propOrder = {"wsdlMessage", "wsdlMessagePartName", "parameterMode", "soapHeader"})
public class WsdlMessageMappingType {
    @XmlElement(name = "wsdl-message")
    protected WsdlMessageType wsdlMessage;

    @XmlElement(name = "wsdl-message-part-name")
    protected WsdlMessagePartNameType wsdlMessagePartName;

    @XmlElement(name = "parameter-mode")
    protected ParameterModeType parameterMode;

    // A non-null EmptyType means a soap-header element was present, and null means it was absent.
    // Setting null drops the element from written output.
    @XmlElement(name = "soap-header")
    protected EmptyType soapHeader;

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

    public ParameterModeType getParameterMode() {
        return parameterMode;
    }

    public void setParameterMode(ParameterModeType value) {
        this.parameterMode = value;
    }

    public EmptyType getSoapHeader() {
        return soapHeader;
    }

    public void setSoapHeader(EmptyType value) {
        this.soapHeader = value;
    }
}
