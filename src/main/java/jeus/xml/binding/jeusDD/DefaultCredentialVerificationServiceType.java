/*
 * Binds the default credential verification service element, which has a single optional
 * password-verification child held as an EmptyType; JAXB sets the field directly.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "default-credential-verification-serviceType", propOrder = {
    "passwordVerification"
})
public class DefaultCredentialVerificationServiceType extends JeusBinding {

    @XmlElement(name = "password-verification")
    protected EmptyType passwordVerification;

    public EmptyType getPasswordVerification() {
        return passwordVerification;
    }

    public void setPasswordVerification(EmptyType value) {
        this.passwordVerification = value;
    }

    // Reports only whether the password-verification element was present, since the child is
    // tested for null and nothing else.
    public boolean isSetPasswordVerification() {
        return (this.passwordVerification != null);
    }
}
