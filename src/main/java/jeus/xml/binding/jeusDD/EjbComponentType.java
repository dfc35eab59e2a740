/*
 * Describes one EJB component entry: its deployment target, whether generated files are kept, its
 * URI, two descriptor paths and a client view path, all bound to XML by JAXB through the fields.
 * The deployment target is a nested DeploymentTargetType held by reference. The keep-generated
 * flag is a Boolean that reads as false when absent, and the rest are Strings whose isSet checks
 * test for null. Only keepGenerated and uri have unset methods; the other values are cleared by
 * setting null.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ejb-componentType", propOrder = {
    "deploymentTarget",
    "keepGenerated",
    "uri",
    "jeusEjbDd",
    "ejbJar",
    "clientViewPath"
})
public class EjbComponentType extends JeusBinding {

    @XmlElement(name = "deployment-target")
    protected DeploymentTargetType deploymentTarget;

    @XmlElement(name = "keep-generated")
    protected Boolean keepGenerated;

    @XmlElement(name = "uri")
    protected String uri;

    @XmlElement(name = "jeus-ejb-dd")
    protected String jeusEjbDd;

    @XmlElement(name = "ejb-jar")
    protected String ejbJar;

    @XmlElement(name = "client-view-path")
    protected String clientViewPath;

    public DeploymentTargetType getDeploymentTarget() {
        return deploymentTarget;
    }

    // Stores the caller's object itself, so later changes made through that reference show up
    // here.
    public void setDeploymentTarget(DeploymentTargetType value) {
        this.deploymentTarget = value;
    }

    public boolean isSetDeploymentTarget() {
        return (this.deploymentTarget != null);
    }

    // A missing keep-generated element reads as false; isSetKeepGenerated separates that case from
    // an explicit false.
    public boolean isKeepGenerated() {
        return (keepGenerated == null) ? false : keepGenerated;
    }

    public void setKeepGenerated(boolean value) {
        this.keepGenerated = value;
    }

    public boolean isSetKeepGenerated() {
        return (this.keepGenerated != null);
    }

    public void unsetKeepGenerated() {
        this.keepGenerated = null;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String value) {
        this.uri = value;
    }

    public boolean isSetUri() {
        return (this.uri != null);
    }

    // Same effect as setUri(null): isSetUri returns false afterwards.
    public void unsetUri() {
        this.uri = null;
    }

    public String getJeusEjbDd() {
        return jeusEjbDd;
    }

    public void setJeusEjbDd(String value) {
        this.jeusEjbDd = value;
    }

    public boolean isSetJeusEjbDd() {
        return (this.jeusEjbDd != null);
    }

    public String getEjbJar() {
        return ejbJar;
    }

    public void setEjbJar(String value) {
        this.ejbJar = value;
    }

    public boolean isSetEjbJar() {
        return (this.ejbJar != null);
    }

    public String getClientViewPath() {
        return clientViewPath;
    }

    public void setClientViewPath(String value) {
        this.clientViewPath = value;
    }

    public boolean isSetClientViewPath() {
        return (this.clientViewPath != null);
    }
}
