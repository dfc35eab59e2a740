/*
 * Binds tmax-securityType, which holds an optional encryption flag followed by user and domain
 * name/password strings, written in the propOrder sequence. The strings are returned as stored and
 * are null when their element is absent.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tmax-securityType", propOrder = {
    "encryption",
    "userName",
    "userPassword",
    "domainName",
    "domainPassword"
})
public class TmaxSecurityType extends JeusBinding {

    // Kept as a nullable Boolean so that a missing encryption element stays distinct from an
    // explicit false.
    @XmlElement(name = "encryption")
    protected Boolean encryption;

    @XmlElement(name = "user-name")
    protected String userName;

    @XmlElement(name = "user-password")
    protected String userPassword;

    @XmlElement(name = "domain-name")
    protected String domainName;

    @XmlElement(name = "domain-password")
    protected String domainPassword;

    // Turns null into false. With no encryption element, this returns false and isSetEncryption is
    // false. After setEncryption(false), it still returns false but isSet is true, and marshalling
    // then writes the element.
    public boolean isEncryption() {
        return (encryption == null) ? false : encryption;
    }

    public void setEncryption(boolean value) {
        this.encryption = value;
    }

    public boolean isSetEncryption() {
        return (this.encryption != null);
    }

    // The only way back to an absent element, because the setter takes a primitive and always
    // stores a value.
    public void unsetEncryption() {
        this.encryption = null;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

    public boolean isSetUserName() {
        return (this.userName != null);
    }

    // Returned exactly as bound; this class does not transform the stored password text.
    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String value) {
        this.userPassword = value;
    }

    public boolean isSetUserPassword() {
        return (this.userPassword != null);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String value) {
        this.domainName = value;
    }

    public boolean isSetDomainName() {
        return (this.domainName != null);
    }

    public String getDomainPassword() {
        return domainPassword;
    }

    public void setDomainPassword(String value) {
        this.domainPassword = value;
    }

    public boolean isSetDomainPassword() {
        return (this.domainPassword != null);
    }
}
