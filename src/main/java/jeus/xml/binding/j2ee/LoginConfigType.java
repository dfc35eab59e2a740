/*
 * Binds login-config: an auth-method, a realm-name and a form-login-config, written in that order
 * per propOrder. All three are single values with plain getters and setters. Any of them stays
 * null when its element is absent, so callers check before use.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The login-config.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "login-configType", propOrder = {"authMethod", "realmName", "formLoginConfig"})
public class LoginConfigType {
    @XmlElement(name = "auth-method")
    protected AuthMethodType authMethod;

    @XmlElement(name = "realm-name")
    protected String realmName;

    // Setting null leaves the form-login-config element out on marshal.
    @XmlElement(name = "form-login-config")
    protected FormLoginConfigType formLoginConfig;

    public AuthMethodType getAuthMethod() {
        return authMethod;
    }

    public void setAuthMethod(AuthMethodType value) {
        this.authMethod = value;
    }

    public String getRealmName() {
        return realmName;
    }

    public void setRealmName(String value) {
        this.realmName = value;
    }

    public FormLoginConfigType getFormLoginConfig() {
        return formLoginConfig;
    }

    public void setFormLoginConfig(FormLoginConfigType value) {
        this.formLoginConfig = value;
    }
}
