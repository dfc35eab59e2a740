/*
 * Binds the cert-user-map element: a list of cert-user entries, each pairing a user name with a
 * certificate. It is the only class in these files marked as an XML root element.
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
@XmlType(name = "cert-user-mapType", propOrder = {
    "certUser"
})
@XmlRootElement(name = "cert-user-map")
public class CertUserMapType extends JeusBinding {

    @XmlElement(name = "cert-user")
    protected List<CertUserType> certUser;

    // Creates the list on first use and returns it live, and changes to that list are what gets
    // marshalled. An empty list makes isSetCertUser false.
    public List<CertUserType> getCertUser() {
        if (certUser == null) {
            certUser = new ArrayList<CertUserType>();
        }
        return this.certUser;
    }

    public boolean isSetCertUser() {
        return ((this.certUser != null) && (!this.certUser.isEmpty()));
    }

    public void unsetCertUser() {
        this.certUser = null;
    }
}
