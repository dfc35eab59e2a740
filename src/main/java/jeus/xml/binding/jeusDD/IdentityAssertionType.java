/*
 * Maps identity-assertionType, a container for two optional nested settings: a default identity
 * assertion service and a Kerberos identity assertion, written in that order. Both are object
 * references with no default. The getters return null when a setting is absent, and setting null
 * removes the element. Nothing here enforces a choice between them, so neither, one or both may be
 * present.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "identity-assertionType", propOrder = {
    "defaultIdentityAssertionService",
    "kerberosIdentityAssertion"
})
public class IdentityAssertionType extends JeusBinding {

    @XmlElement(name = "default-identity-assertion-service")
    protected DefaultIdentityAssertionServiceType defaultIdentityAssertionService;

    @XmlElement(name = "kerberos-identity-assertion")
    protected KerberosIdentityAssertionType kerberosIdentityAssertion;

    // Returns the held object, so edits to it change what is written.
    public DefaultIdentityAssertionServiceType getDefaultIdentityAssertionService() {
        return defaultIdentityAssertionService;
    }

    public void setDefaultIdentityAssertionService(DefaultIdentityAssertionServiceType value) {
        this.defaultIdentityAssertionService = value;
    }

    public boolean isSetDefaultIdentityAssertionService() {
        return (this.defaultIdentityAssertionService != null);
    }

    public KerberosIdentityAssertionType getKerberosIdentityAssertion() {
        return kerberosIdentityAssertion;
    }

    public void setKerberosIdentityAssertion(KerberosIdentityAssertionType value) {
        this.kerberosIdentityAssertion = value;
    }

    public boolean isSetKerberosIdentityAssertion() {
        return (this.kerberosIdentityAssertion != null);
    }
}
