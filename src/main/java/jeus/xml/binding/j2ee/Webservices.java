/*
 * Binds the root webservices element with JAXB, holding a version attribute plus lists of
 * description and webservice-description children. Callers get this root from unmarshalling, or
 * build it and fill the lists returned by the getters.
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
 * The webservices element, root of webservices.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webservicesType", propOrder = {"description", "webserviceDescription"})
@XmlRootElement(name = "webservices")
public class Webservices {
    // JAXB converts the attribute text to a BigDecimal during unmarshalling, and the field is null
    // when the attribute is absent.
    @XmlAttribute(name = "version")
    protected java.math.BigDecimal version;

    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "webservice-description")
    protected List<WebserviceDescriptionType> webserviceDescription;

    public java.math.BigDecimal getVersion() {
        return version;
    }

    public void setVersion(java.math.BigDecimal value) {
        this.version = value;
    }

    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    // Returns the live list, created on first call. JAXB leaves the field null when no
    // webservice-description element appears.
    public List<WebserviceDescriptionType> getWebserviceDescription() {
        if (webserviceDescription == null) {
            webserviceDescription = new ArrayList<WebserviceDescriptionType>();
        }
        return webserviceDescription;
    }
}
