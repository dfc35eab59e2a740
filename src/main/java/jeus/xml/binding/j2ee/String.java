/*
 * Wraps element text: @XmlValue maps the element's character content to value, and the many *Type
 * classes in this package that extend it inherit that field. Within the package the name shadows
 * java.lang.String.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A string element value of the Java EE descriptors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "string", propOrder = {"value"})
public class String implements java.io.Serializable {
    @XmlValue
    protected java.lang.String value;

    public java.lang.String getValue() {
        return value;
    }

    public void setValue(java.lang.String value) {
        this.value = value;
    }
}
