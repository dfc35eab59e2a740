/*
 * Binds the text content of an error-code element to a BigInteger through XmlValue, so the element
 * carries no child elements or attributes; for example, an error-code element with text 404 yields
 * a value of 404.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * The HTTP status code of an error-page.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "error-codeType", propOrder = {"value"})
public class ErrorCodeType {
    @XmlValue
    protected java.math.BigInteger value;

    public java.math.BigInteger getValue() {
        return value;
    }

    public void setValue(java.math.BigInteger value) {
        this.value = value;
    }
}
