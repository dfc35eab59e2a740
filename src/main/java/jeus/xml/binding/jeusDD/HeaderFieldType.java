/*
 * Maps header-fieldType, one name and value pair, written as field-name then field-value. Both are
 * plain strings with no defaults or unset methods. isSet reports only whether the value is
 * non-null, and setting null removes the element.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "header-fieldType", propOrder = {
    "fieldName",
    "fieldValue"
})
public class HeaderFieldType extends JeusBinding {

    @XmlElement(name = "field-name")
    protected String fieldName;

    @XmlElement(name = "field-value")
    protected String fieldValue;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String value) {
        this.fieldName = value;
    }

    public boolean isSetFieldName() {
        return (this.fieldName != null);
    }

    // The value is kept exactly as read; nothing here trims it or checks it against the name.
    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String value) {
        this.fieldValue = value;
    }

    public boolean isSetFieldValue() {
        return (this.fieldValue != null);
    }
}
