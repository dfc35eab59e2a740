/*
 * Holds one user-cert entry: a user name, a key alias, a key password string and a nested
 * secretkey element, each optional and bound straight to its element in that order. Every getter
 * returns the stored value or null, and every setter replaces it. Each isSet method tests only for
 * null.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "user-certType", propOrder = {
    "username",
    "alias",
    "keypassword",
    "secretkey"
})
public class UserCertType extends JeusBinding {

    @XmlElement(name = "username")
    protected String username;

    @XmlElement(name = "alias")
    protected String alias;

    // Kept as the plain string read from the keypassword element; this class does not transform
    // it.
    @XmlElement(name = "keypassword")
    protected String keypassword;

    @XmlElement(name = "secretkey")
    protected SecretKeyType secretkey;

    public String getUsername() {
        return username;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public boolean isSetUsername() {
        return (this.username != null);
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String value) {
        this.alias = value;
    }

    public boolean isSetAlias() {
        return (this.alias != null);
    }

    public String getKeypassword() {
        return keypassword;
    }

    public void setKeypassword(String value) {
        this.keypassword = value;
    }

    public boolean isSetKeypassword() {
        return (this.keypassword != null);
    }

    // Returns the nested SecretKeyType object itself, so changes made through it affect this
    // entry.
    public SecretKeyType getSecretkey() {
        return secretkey;
    }

    public void setSecretkey(SecretKeyType value) {
        this.secretkey = value;
    }

    public boolean isSetSecretkey() {
        return (this.secretkey != null);
    }
}
