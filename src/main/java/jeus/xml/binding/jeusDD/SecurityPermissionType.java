/*
 * Binds a security-permission element that wraps a single security-permission-spec string, stored
 * and returned exactly as given.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-permissionType", propOrder = {
    "securityPermissionSpec"
})
public class SecurityPermissionType extends JeusBinding {

    @XmlElement(name = "security-permission-spec")
    protected String securityPermissionSpec;

    public String getSecurityPermissionSpec() {
        return securityPermissionSpec;
    }

    public void setSecurityPermissionSpec(String value) {
        this.securityPermissionSpec = value;
    }

    // True for any non-null spec; setting null makes it false and drops the element from written
    // output.
    public boolean isSetSecurityPermissionSpec() {
        return (this.securityPermissionSpec != null);
    }
}
