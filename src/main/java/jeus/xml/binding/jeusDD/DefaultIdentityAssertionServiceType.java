/*
 * Binds the default identity assertion service element, which holds at most one
 * x509-identity-assertion child; JAXB reads and writes the field directly and leaves it null when
 * the child is absent.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "default-identity-assertion-serviceType", propOrder = {
    "x509IdentityAssertion"
})
public class DefaultIdentityAssertionServiceType extends JeusBinding {

    @XmlElement(name = "x509-identity-assertion")
    protected X509IdentityAssertionType x509IdentityAssertion;

    public X509IdentityAssertionType getX509IdentityAssertion() {
        return x509IdentityAssertion;
    }

    public void setX509IdentityAssertion(X509IdentityAssertionType value) {
        this.x509IdentityAssertion = value;
    }

    // Checks presence only, so a present but empty child still counts as set.
    public boolean isSetX509IdentityAssertion() {
        return (this.x509IdentityAssertion != null);
    }
}
