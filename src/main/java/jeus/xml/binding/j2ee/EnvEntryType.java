/*
 * Maps one env-entry element: a name, the declared type of the value and the value itself, after
 * optional descriptions. JAXB fills and writes the fields directly in that propOrder sequence, and
 * a single-valued member left null is omitted on output.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An env-entry: a named environment value of a component.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "env-entryType", propOrder = {"description", "envEntryName", "envEntryType", "envEntryValue"})
public class EnvEntryType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "env-entry-name")
    protected JndiNameType envEntryName;

    // Held separately from the value: envEntryValue is stored as XsdStringType whatever this type
    // says, and nothing in this class converts between them or checks that they agree.
    @XmlElement(name = "env-entry-type")
    protected EnvEntryTypeValuesType envEntryType;

    @XmlElement(name = "env-entry-value")
    protected XsdStringType envEntryValue;

    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public JndiNameType getEnvEntryName() {
        return envEntryName;
    }

    public void setEnvEntryName(JndiNameType value) {
        this.envEntryName = value;
    }

    public EnvEntryTypeValuesType getEnvEntryType() {
        return envEntryType;
    }

    public void setEnvEntryType(EnvEntryTypeValuesType value) {
        this.envEntryType = value;
    }

    public XsdStringType getEnvEntryValue() {
        return envEntryValue;
    }

    public void setEnvEntryValue(XsdStringType value) {
        this.envEntryValue = value;
    }
}
