/*
 * Binds an application target that names a node, an engine container and a web context group. All
 * three are held by reference, and null means the element was absent. There are no unset methods,
 * so passing null to a setter clears a field.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * propOrder writes the node name first, then the engine container, then the web context group;
 * JAXB expects every bound field to be named here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "app-targetType", propOrder = {
    "nodeName",
    "engineContainerName",
    "webContextGroup"
})
public class AppTargetType extends JeusBinding {

    @XmlElement(name = "node-name")
    protected String nodeName;

    @XmlElement(name = "engine-container-name")
    protected String engineContainerName;

    @XmlElement(name = "web-context-group")
    protected WebContextGroupType webContextGroup;

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String value) {
        this.nodeName = value;
    }

    public boolean isSetNodeName() {
        return (this.nodeName != null);
    }

    public String getEngineContainerName() {
        return engineContainerName;
    }

    public void setEngineContainerName(String value) {
        this.engineContainerName = value;
    }

    public boolean isSetEngineContainerName() {
        return (this.engineContainerName != null);
    }

    public WebContextGroupType getWebContextGroup() {
        // Returns the nested group itself, so edits made through it change this target.
        return webContextGroup;
    }

    public void setWebContextGroup(WebContextGroupType value) {
        this.webContextGroup = value;
    }

    public boolean isSetWebContextGroup() {
        return (this.webContextGroup != null);
    }
}
