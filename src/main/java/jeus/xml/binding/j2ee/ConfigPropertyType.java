/*
 * JAXB binding of a config-property with descriptions, name, type and value, marshalled in that
 * order; it implements Serializable, so instances can go through standard Java serialization.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A config-property.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "config-propertyType", propOrder = {"description", "configPropertyName", "configPropertyType", "configPropertyValue"})
public class ConfigPropertyType implements java.io.Serializable {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    // The name and type use this package's String binding class, which shadows java.lang.String
    // inside the package.
    @XmlElement(name = "config-property-name")
    protected String configPropertyName;

    @XmlElement(name = "config-property-type")
    protected String configPropertyType;

    // The value is bound as XsdStringType, a different class from the one used by the name and
    // type fields.
    @XmlElement(name = "config-property-value")
    protected XsdStringType configPropertyValue;

    public List<DescriptionType> getDescription() {
        // Created and kept on the first call, so the result is never null; there is no setter for
        // the list.
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public String getConfigPropertyName() {
        return configPropertyName;
    }

    public void setConfigPropertyName(String value) {
        this.configPropertyName = value;
    }

    public String getConfigPropertyType() {
        return configPropertyType;
    }

    public void setConfigPropertyType(String value) {
        this.configPropertyType = value;
    }

    public XsdStringType getConfigPropertyValue() {
        return configPropertyValue;
    }

    public void setConfigPropertyValue(XsdStringType value) {
        this.configPropertyValue = value;
    }
}
