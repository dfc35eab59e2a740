/*
 * Holds the authorization settings of an XML configuration as a JAXB bean bound by field. It has
 * three optional child elements, written in this order: a JACC service, a custom authorization
 * service and a repository service. Each property has a getter, a setter and an isSet check that
 * only tests for null. There is no unset method, so a property is cleared by passing null to its
 * setter.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "authorizationType", propOrder = {
    "jaccService",
    "customAuthorizationService",
    "repositoryService"
})
public class AuthorizationType extends JeusBinding {

    // jacc-service and custom-authorization-service share SecurityServiceType. In the XML, only
    // the element name tells them apart.
    @XmlElement(name = "jacc-service")
    protected SecurityServiceType jaccService;

    @XmlElement(name = "custom-authorization-service")
    protected SecurityServiceType customAuthorizationService;

    @XmlElement(name = "repository-service")
    protected RepositoryServiceType repositoryService;

    public SecurityServiceType getJaccService() {
        return jaccService;
    }

    public void setJaccService(SecurityServiceType value) {
        this.jaccService = value;
    }

    public boolean isSetJaccService() {
        return (this.jaccService != null);
    }

    public SecurityServiceType getCustomAuthorizationService() {
        return customAuthorizationService;
    }

    public void setCustomAuthorizationService(SecurityServiceType value) {
        this.customAuthorizationService = value;
    }

    public boolean isSetCustomAuthorizationService() {
        return (this.customAuthorizationService != null);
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
