/*
 * Binds true/false element text to a primitive boolean through @XmlValue; a fresh instance reports
 * false until setValue or unmarshalling sets it.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A true/false element value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "true-falseType", propOrder = {"value"})
public class TrueFalseType {
    @XmlValue
    protected boolean value;

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
