/*
 * Binds a resource-env-ref: descriptions, then the JNDI name the reference is bound under and the
 * fully qualified type expected there, marshalled in that order.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A resource-env-ref: a reference to an administered object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resource-env-refType", propOrder = {"description", "resourceEnvRefName", "resourceEnvRefType"})
public class ResourceEnvRefType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "resource-env-ref-name")
    protected JndiNameType resourceEnvRefName;

    @XmlElement(name = "resource-env-ref-type")
    protected FullyQualifiedClassType resourceEnvRefType;

    // Creates the description list on the first call and returns it live. A document without
    // descriptions leaves the field null until then, and empty afterwards.
    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    // Typed as JndiNameType rather than the String element type used for plain names in sibling
    // classes.
    public JndiNameType getResourceEnvRefName() {
        return resourceEnvRefName;
    }

    public void setResourceEnvRefName(JndiNameType value) {
        this.resourceEnvRefName = value;
    }

    public FullyQualifiedClassType getResourceEnvRefType() {
        return resourceEnvRefType;
    }

    public void setResourceEnvRefType(FullyQualifiedClassType value) {
        this.resourceEnvRefType = value;
    }
}
