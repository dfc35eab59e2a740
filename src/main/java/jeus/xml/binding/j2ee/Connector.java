/*
 * Binds the connector root element of a resource adapter descriptor to Java fields through JAXB.
 * Access is by field, so unmarshalling fills the fields directly without calling the setters.
 * Marshalling writes the version attribute and then the child elements in propOrder sequence.
 * Single-valued children have getter/setter pairs, and null means the element is absent. The
 * description list has no setter; its getter creates it lazily and callers edit it in place. The
 * nested resourceadapter object carries the adapter's own content.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The connector element, root of ra.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connectorType", propOrder = {"description", "displayName", "vendorName", "eisType", "resourceadapterVersion", "resourceadapter"})
@XmlRootElement(name = "connector")
public class Connector {
    // Written as an attribute of the connector element rather than as a child, which is why it
    // does not appear in propOrder.
    @XmlAttribute(name = "version")
    protected java.lang.String version;

    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "display-name")
    protected DescriptionGroupDisplayName displayName;

    @XmlElement(name = "vendor-name")
    protected String vendorName;

    @XmlElement(name = "eis-type")
    protected String eisType;

    @XmlElement(name = "resourceadapter-version")
    protected String resourceadapterVersion;

    @XmlElement(name = "resourceadapter")
    protected ResourceadapterType resourceadapter;

    public java.lang.String getVersion() {
        return version;
    }

    public void setVersion(java.lang.String value) {
        this.version = value;
    }

    // Never returns null: the first call stores a new empty list in the field, and later calls
    // return that same list, so descriptions appended here are what gets marshalled.
    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public DescriptionGroupDisplayName getDisplayName() {
        return displayName;
    }

    public void setDisplayName(DescriptionGroupDisplayName value) {
        this.displayName = value;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String value) {
        this.vendorName = value;
    }

    public String getEisType() {
        return eisType;
    }

    public void setEisType(String value) {
        this.eisType = value;
    }

    public String getResourceadapterVersion() {
        return resourceadapterVersion;
    }

    public void setResourceadapterVersion(String value) {
        this.resourceadapterVersion = value;
    }

    public ResourceadapterType getResourceadapter() {
        return resourceadapter;
    }

    public void setResourceadapter(ResourceadapterType value) {
        this.resourceadapter = value;
    }
}
