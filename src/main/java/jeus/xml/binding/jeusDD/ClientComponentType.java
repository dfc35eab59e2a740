/*
 * Binds a client component entry: the component's uri and an optional deployment-target element,
 * written in that order. Both are nullable references with a getter, a setter and an isSet check
 * that tests for null. Neither has an unset method.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "client-componentType", propOrder = {
    "uri",
    "deploymentTarget"
})
public class ClientComponentType extends JeusBinding {

    @XmlElement(name = "uri")
    protected String uri;

    @XmlElement(name = "deployment-target")
    protected DeploymentTargetType deploymentTarget;

    public String getUri() {
        return uri;
    }

    public void setUri(String value) {
        this.uri = value;
    }

    public boolean isSetUri() {
        return (this.uri != null);
    }

    // Returns the stored object itself, or null when the element was absent. Changes made to the
    // returned object apply to this entry.
    public DeploymentTargetType getDeploymentTarget() {
        return deploymentTarget;
    }

    public void setDeploymentTarget(DeploymentTargetType value) {
        this.deploymentTarget = value;
    }

    public boolean isSetDeploymentTarget() {
        return (this.deploymentTarget != null);
    }
}
