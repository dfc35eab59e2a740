/*
 * Maps an ejb-ref element: a reference name, the bean type, home and remote interface names and an
 * optional ejb-link, after any descriptions. Field access lets JAXB fill every member during
 * unmarshalling without calling the setters, and marshalling emits the non-null ones in propOrder
 * sequence. The layout matches EjbLocalRefType except for the home and remote children, so the two
 * stay parallel when either changes.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An ejb-ref: a reference to an enterprise bean's remote home.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ejb-refType", propOrder = {"description", "ejbRefName", "ejbRefType", "home", "remote", "ejbLink"})
public class EjbRefType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "ejb-ref-name")
    protected EjbRefNameType ejbRefName;

    @XmlElement(name = "ejb-ref-type")
    protected EjbRefTypeType ejbRefType;

    @XmlElement(name = "home")
    protected HomeType home;

    @XmlElement(name = "remote")
    protected RemoteType remote;

    @XmlElement(name = "ejb-link")
    protected EjbLinkType ejbLink;

    // Created on first request and then returned as the same instance, so a caller that appends
    // entries changes what gets marshalled.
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

    public HomeType getHome() {
        return home;
    }

    public void setHome(HomeType value) {
        this.home = value;
    }

    public RemoteType getRemote() {
        return remote;
    }

    public void setRemote(RemoteType value) {
        this.remote = value;
    }

    public EjbLinkType getEjbLink() {
        return ejbLink;
    }

    public void setEjbLink(EjbLinkType value) {
        this.ejbLink = value;
    }
}
