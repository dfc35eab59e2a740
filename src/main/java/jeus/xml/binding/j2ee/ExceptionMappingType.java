/*
 * Maps an exception-mapping element that links a Java exception class name to a WSDL message,
 * written by JAXB as exception-type and then wsdl-message. Both members are single optional
 * children with plain accessors, and a null one is left out when marshalling.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An exception-mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "exception-mappingType", propOrder = {"exceptionType", "wsdlMessage"})
public class ExceptionMappingType {
    @XmlElement(name = "exception-type")
    protected FullyQualifiedClassType exceptionType;

    @XmlElement(name = "wsdl-message")
    protected WsdlMessageType wsdlMessage;

    public FullyQualifiedClassType getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(FullyQualifiedClassType value) {
        this.exceptionType = value;
    }

    public WsdlMessageType getWsdlMessage() {
        return wsdlMessage;
    }

    public void setWsdlMessage(WsdlMessageType value) {
        this.wsdlMessage = value;
    }
}
