/*
 * Binds a kerberos-identity-assertion element that holds one service principal string, stored and
 * returned as given.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "kerberos-identity-assertionType", propOrder = {
    "servicePrincipal"
})
public class KerberosIdentityAssertionType extends JeusBinding {

    @XmlElement(name = "service-principal")
    protected String servicePrincipal;

    public String getServicePrincipal() {
        return servicePrincipal;
    }

    public void setServicePrincipal(String value) {
        this.servicePrincipal = value;
    }

    // True for any non-null value, so an empty principal string counts as set.
    public boolean isSetServicePrincipal() {
        return (this.servicePrincipal != null);
    }
}
