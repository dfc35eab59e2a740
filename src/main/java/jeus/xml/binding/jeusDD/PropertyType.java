/*
 * Binds one property entry as a key string and a value string, both optional and null until set.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "propertyType", propOrder = {
    "key",
    "value"
})
public class PropertyType extends JeusBinding {

    @XmlElement(name = "key")
    protected String key;

    @XmlElement(name = "value")
    protected String value;

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public boolean isSetKey() {
        return (this.key != null);
    }

    public String getValue() {
        return value;
    }

    // The parameter has the same name as the field, so it is this.value that assigns. Without
    // this., the line would only reassign the parameter.
    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSetValue() {
        return (this.value != null);
    }
}
