/*
 * Wraps an element's text as a BigInteger through @XmlValue. setValue applies no sign check of its
 * own, so whatever value it is given is held and written back out.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * An xsd:nonNegativeInteger element value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xsdNonNegativeIntegerType", propOrder = {"value"})
public class XsdNonNegativeIntegerType {
    @XmlValue
    protected java.math.BigInteger value;

    public java.math.BigInteger getValue() {
        return value;
    }

    public void setValue(java.math.BigInteger value) {
        this.value = value;
    }
}
