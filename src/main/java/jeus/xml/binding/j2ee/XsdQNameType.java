/*
 * Wraps an element's text as a QName through @XmlValue. On reading, JAXB resolves the text's
 * prefix against the in-scope namespace declarations, and on writing it declares a prefix for the
 * namespace.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * An xsd:QName element value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xsdQNameType", propOrder = {"value"})
public class XsdQNameType {
    @XmlValue
    protected javax.xml.namespace.QName value;

    public javax.xml.namespace.QName getValue() {
        return value;
    }

    public void setValue(javax.xml.namespace.QName value) {
        this.value = value;
    }
}
