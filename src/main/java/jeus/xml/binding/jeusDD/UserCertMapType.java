/*
 * Models the user-cert-map root element, so a document whose top element is user-cert-map can be
 * unmarshalled straight into this class. It holds the list of user-cert entries.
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
@XmlType(name = "user-cert-mapType", propOrder = {
    "userCert"
})
@XmlRootElement(name = "user-cert-map")
public class UserCertMapType extends JeusBinding {

    @XmlElement(name = "user-cert")
    protected List<UserCertType> userCert;

    // Returns the live list, creating it empty on first use; entries added to it are written out
    // when marshalled.
    public List<UserCertType> getUserCert() {
        if (userCert == null) {
            userCert = new ArrayList<UserCertType>();
        }
        return this.userCert;
    }

    public boolean isSetUserCert() {
        return ((this.userCert != null) && (!this.userCert.isEmpty()));
    }

    // Afterwards isSetUserCert is false until the list is recreated and filled.
    public void unsetUserCert() {
        this.userCert = null;
    }
}
