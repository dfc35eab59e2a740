/*
 * Describes one web component to deploy: a deployment target element, a descriptor string, a URI,
 * a keep-generated flag and a context root, written in that order. All fields are optional, and
 * the object and string getters return null when absent. The flag is a wrapper that reads as false
 * when absent and can be cleared with unsetKeepGenerated.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "web-componentType", propOrder = {
    "deploymentTarget",
    "jeusWebDd",
    "uri",
    "keepGenerated",
    "contextRoot"
})
public class WebComponentType extends JeusBinding {

    @XmlElement(name = "deployment-target")
    protected DeploymentTargetType deploymentTarget;

    @XmlElement(name = "jeus-web-dd")
    protected String jeusWebDd;

    @XmlElement(name = "uri")
    protected String uri;

    @XmlElement(name = "keep-generated")
    protected Boolean keepGenerated;

    @XmlElement(name = "context-root")
    protected String contextRoot;

    // Returns the nested target object itself, so changes made through it affect this component.
    public DeploymentTargetType getDeploymentTarget() {
        return deploymentTarget;
    }

    public void setDeploymentTarget(DeploymentTargetType value) {
        this.deploymentTarget = value;
    }

    public boolean isSetDeploymentTarget() {
        return (this.deploymentTarget != null);
    }

    public String getJeusWebDd() {
        return jeusWebDd;
    }

    public void setJeusWebDd(String value) {
        this.jeusWebDd = value;
    }

    public boolean isSetJeusWebDd() {
        return (this.jeusWebDd != null);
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

    // Returns false both when the element is absent and when it holds false; isSetKeepGenerated
    // tells these cases apart.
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

    // Returns the string exactly as stored, or null; nothing here adds or strips a leading slash.
    public String getContextRoot() {
        return contextRoot;
    }

    public void setContextRoot(String value) {
        this.contextRoot = value;
    }

    public boolean isSetContextRoot() {
        return (this.contextRoot != null);
    }
}
