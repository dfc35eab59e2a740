/*
 * Pairs a username with a CertType certificate as one cert-user entry. Both are optional
 * references whose isSet checks only test for null, and there are no unset methods.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cert-userType", propOrder = {
    "username",
    "cert"
})
public class CertUserType extends JeusBinding {

    @XmlElement(name = "username")
    protected String username;

    // The certificate is held by reference, so changing the CertType returned by getCert also
    // changes this entry.
    @XmlElement(name = "cert")
    protected CertType cert;

    public String getUsername() {
        return username;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public boolean isSetUsername() {
        return (this.username != null);
    }

    public CertType getCert() {
        return cert;
    }

    public void setCert(CertType value) {
        this.cert = value;
    }

    public boolean isSetCert() {
        return (this.cert != null);
    }
}
