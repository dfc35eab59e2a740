/*
 * Binds a name/value parameter such as an init-param: any number of descriptions, then param-name
 * and param-value, in that order.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A name/value parameter (context-param, init-param).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "param-valueType", propOrder = {"description", "paramName", "paramValue"})
public class ParamValueType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "param-name")
    protected String paramName;

    @XmlElement(name = "param-value")
    protected XsdStringType paramValue;

    // Creates the description list on the first call and returns that same list. Descriptions are
    // added through it, since there is no setter.
    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String value) {
        this.paramName = value;
    }

    // The value is held as an XsdStringType while the name uses the String element type, so the
    // two are not interchangeable when one is copied into the other.
    public XsdStringType getParamValue() {
        return paramValue;
    }

    public void setParamValue(XsdStringType value) {
        this.paramValue = value;
    }
}
