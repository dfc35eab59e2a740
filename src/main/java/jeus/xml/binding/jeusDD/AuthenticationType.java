/*
 * Binds the authentication settings as three independent optional parts: a JAAS login
 * configuration, a custom authentication service and a repository service. Each is a nested JAXB
 * object held by reference, and null means the element was absent. isSet methods report presence;
 * there are no unset methods, so a part is removed by passing null to its setter. Nothing here
 * requires any combination of the three.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * propOrder fixes the output order: login config, then custom service, then repository service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "authenticationType", propOrder = {
    "jaasLoginConfig",
    "customAuthenticationService",
    "repositoryService"
})
public class AuthenticationType extends JeusBinding {

    @XmlElement(name = "jaas-login-config")
    protected JaasLoginConfigType jaasLoginConfig;

    @XmlElement(name = "custom-authentication-service")
    protected SecurityServiceType customAuthenticationService;

    @XmlElement(name = "repository-service")
    protected RepositoryServiceType repositoryService;

    public JaasLoginConfigType getJaasLoginConfig() {
        return jaasLoginConfig;
    }

    public void setJaasLoginConfig(JaasLoginConfigType value) {
        this.jaasLoginConfig = value;
    }

    public boolean isSetJaasLoginConfig() {
        return (this.jaasLoginConfig != null);
    }

    public SecurityServiceType getCustomAuthenticationService() {
        return customAuthenticationService;
    }

    public void setCustomAuthenticationService(SecurityServiceType value) {
        this.customAuthenticationService = value;
    }

    public boolean isSetCustomAuthenticationService() {
        return (this.customAuthenticationService != null);
    }

    public RepositoryServiceType getRepositoryService() {
        return repositoryService;
    }

    public void setRepositoryService(RepositoryServiceType value) {
        this.repositoryService = value;
    }

    public boolean isSetRepositoryService() {
        return (this.repositoryService != null);
    }
}
