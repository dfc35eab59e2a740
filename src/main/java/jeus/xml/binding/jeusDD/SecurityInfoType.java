package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * The security server an application client uses (the node that provides it) and the user it logs
 * in as; the password is written encrypted.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-infoType", propOrder = {
    "providerNodeName",
    "user",
    "password"
})
public class SecurityInfoType extends JeusBinding {

    @XmlElement(name = "provider-node-name")
    protected String providerNodeName;

    @XmlElement(name = "user")
    protected String user;

    @XmlElement(name = "password")
    protected String password;

    public String getProviderNodeName() {
        return providerNodeName;
    }

    public void setProviderNodeName(String value) {
        this.providerNodeName = value;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String value) {
        this.user = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }
}
