/*
 * Binds a service-impl-bean with an ejb-link field and a servlet-link field, in that propOrder.
 * The two are independent: each setter touches only its own field, and marshalling writes
 * whichever of them is non-null.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The service-impl-bean of a port-component: an ejb-link or a servlet-link.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "service-impl-beanType", propOrder = {"ejbLink", "servletLink"})
public class ServiceImplBeanType {
    @XmlElement(name = "ejb-link")
    protected EjbLinkType ejbLink;

    @XmlElement(name = "servlet-link")
    protected ServletLinkType servletLink;

    public EjbLinkType getEjbLink() {
        return ejbLink;
    }

    public void setEjbLink(EjbLinkType value) {
        this.ejbLink = value;
    }

    // ServletLinkType extends this package's String wrapper, so the link text is its getValue().
    public ServletLinkType getServletLink() {
        return servletLink;
    }

    public void setServletLink(ServletLinkType value) {
        this.servletLink = value;
    }
}
