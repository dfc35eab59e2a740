/*
 * Holds a WSDL message name as a QName taken from the element's text. When reading, JAXB resolves
 * the text's prefix against the namespace declarations in scope.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * The QName of a WSDL message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wsdl-messageType", propOrder = {"value"})
public class WsdlMessageType {
    @XmlValue
    protected javax.xml.namespace.QName value;

    public javax.xml.namespace.QName getValue() {
        return value;
    }

    public void setValue(javax.xml.namespace.QName value) {
        this.value = value;
    }
}
