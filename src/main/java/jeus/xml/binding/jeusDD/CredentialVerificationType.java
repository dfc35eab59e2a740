/*
 * Binds the credential verification element, whose single optional child holds the default
 * verification service settings; JAXB reads and writes the field directly through field access.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "credential-verificationType", propOrder = {
    "defaultCredentialVerificationService"
})
public class CredentialVerificationType extends JeusBinding {

    @XmlElement(name = "default-credential-verification-service")
    protected DefaultCredentialVerificationServiceType defaultCredentialVerificationService;

    public DefaultCredentialVerificationServiceType getDefaultCredentialVerificationService() {
        return defaultCredentialVerificationService;
    }

    public void setDefaultCredentialVerificationService(DefaultCredentialVerificationServiceType value) {
        this.defaultCredentialVerificationService = value;
    }

    // Null means the child element is absent, and it is then left out when this object is written
    // back to XML.
    public boolean isSetDefaultCredentialVerificationService() {
        return (this.defaultCredentialVerificationService != null);
    }
}
