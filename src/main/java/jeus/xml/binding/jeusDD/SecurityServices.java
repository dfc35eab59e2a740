/*
 * Root binding for a security-services document. It is the only class here marked XmlRootElement,
 * so JAXB can unmarshal it straight from a file whose top element is security-services and marshal
 * it back.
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
@XmlType(name = "security-servicesType", propOrder = {
    "securityService"
})
@XmlRootElement(name = "security-services")
public class SecurityServices extends JeusBinding {

    @XmlElement(name = "security-service")
    protected List<SecurityServiceType> securityService;

    // Lazily creates the list and returns it live; each entry is one configured security service.
    public List<SecurityServiceType> getSecurityService() {
        if (securityService == null) {
            securityService = new ArrayList<SecurityServiceType>();
        }
        return this.securityService;
    }

    public boolean isSetSecurityService() {
        return ((this.securityService != null) && (!this.securityService.isEmpty()));
    }

    public void unsetSecurityService() {
        this.securityService = null;
    }
}
