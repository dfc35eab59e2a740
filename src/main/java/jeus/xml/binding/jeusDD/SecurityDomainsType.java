/*
 * Binds a security-domains element holding a repeated list of security-domain entries. Unlike the
 * other list bindings here, it also offers a setter.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-domainsType", propOrder = {
    "securityDomain"
})
public class SecurityDomainsType extends JeusBinding {

    @XmlElement(name = "security-domain")
    protected List<SecurityDomainType> securityDomain;

    // Creates an empty list when none is stored and returns the live list.
    public List<SecurityDomainType> getSecurityDomain() {
        if (securityDomain == null) {
            securityDomain = new ArrayList<SecurityDomainType>();
        }
        return this.securityDomain;
    }

    // Stores the caller's list itself, so later changes to that list show up here; passing null
    // makes the next get start a new list.
    public void setSecurityDomain(List<SecurityDomainType> value) {
        this.securityDomain = value;
    }

    public boolean isSetSecurityDomain() {
        return ((this.securityDomain != null) && (!this.securityDomain.isEmpty()));
    }

    public void unsetSecurityDomain() {
        this.securityDomain = null;
    }
}
