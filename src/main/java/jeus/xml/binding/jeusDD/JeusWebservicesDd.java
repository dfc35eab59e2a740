/*
 * Maps the jeus-webservices-dd root element: a list of service entries followed by two optional
 * strings, an EJB context path and a service information page. The service list is created lazily
 * by its getter and filled in place; the strings use null to mean absent and have no unset method,
 * so setting null clears them.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeus-webservices-ddType", propOrder = {
    "service",
    "ejbContextPath",
    "serviceInfoPage"
})
@XmlRootElement(name = "jeus-webservices-dd")
public class JeusWebservicesDd extends JeusBinding {

    @XmlElement(name = "service")
    protected List<ServiceType> service;

    @XmlElement(name = "ejb-context-path")
    protected String ejbContextPath;

    @XmlElement(name = "service-info-page")
    protected String serviceInfoPage;

    public List<ServiceType> getService() {
        if (service == null) {
            service = new ArrayList<ServiceType>();
        }
        return this.service;
    }

    // An empty service list counts as unset, the same as null, so getService() alone does not make
    // this true.
    public boolean isSetService() {
        return ((this.service != null) && (!this.service.isEmpty()));
    }

    public void unsetService() {
        this.service = null;
    }

    public String getEjbContextPath() {
        return ejbContextPath;
    }

    public void setEjbContextPath(String value) {
        this.ejbContextPath = value;
    }

    // Only null counts as unset; an empty string is reported as set.
    public boolean isSetEjbContextPath() {
        return (this.ejbContextPath != null);
    }

    public String getServiceInfoPage() {
        return serviceInfoPage;
    }

    public void setServiceInfoPage(String value) {
        this.serviceInfoPage = value;
    }

    public boolean isSetServiceInfoPage() {
        return (this.serviceInfoPage != null);
    }
}
