/*
 * Maps an ejb-local-ref element: a reference name, the referenced bean's type, its local-home and
 * local interface names, and an optional ejb-link, preceded by descriptions. JAXB reads and writes
 * the fields directly in propOrder sequence, so the setters matter only to Java code building a
 * descriptor. The class mirrors EjbRefType element for element, with local-home and local in place
 * of home and remote.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An ejb-local-ref: a reference to an enterprise bean's local home.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ejb-local-refType", propOrder = {"description", "ejbRefName", "ejbRefType", "localHome", "local", "ejbLink"})
public class EjbLocalRefType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "ejb-ref-name")
    protected EjbRefNameType ejbRefName;

    @XmlElement(name = "ejb-ref-type")
    protected EjbRefTypeType ejbRefType;

    // Null here leaves the local-home element out of the marshalled output.
    @XmlElement(name = "local-home")
    protected LocalHomeType localHome;

    @XmlElement(name = "local")
    protected LocalType local;

    @XmlElement(name = "ejb-link")
    protected EjbLinkType ejbLink;

    // Allocated on first call; repeated calls return the same instance, so additions persist into
    // marshalling.
    public List<DescriptionType> getDescription() {
        if (description == null) {
            description = new ArrayList<DescriptionType>();
        }
        return description;
    }

    public EjbRefNameType getEjbRefName() {
        return ejbRefName;
    }

    public void setEjbRefName(EjbRefNameType value) {
        this.ejbRefName = value;
    }

    public EjbRefTypeType getEjbRefType() {
        return ejbRefType;
    }

    public void setEjbRefType(EjbRefTypeType value) {
        this.ejbRefType = value;
    }

    public LocalHomeType getLocalHome() {
        return localHome;
    }

    public void setLocalHome(LocalHomeType value) {
        this.localHome = value;
    }

    public LocalType getLocal() {
        return local;
    }

    public void setLocal(LocalType value) {
        this.local = value;
    }

    public EjbLinkType getEjbLink() {
        return ejbLink;
    }

    public void setEjbLink(EjbLinkType value) {
        this.ejbLink = value;
    }
}
