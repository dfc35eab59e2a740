/*
 * Describes one deployed application through its deployment options, id, targets, archive path and
 * application type, each an optional child element. JAXB binds the fields directly and writes them
 * in propOrder sequence, so output always runs options, id, targets, path, type.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deployed-applicationType", propOrder = {
    "options",
    "id",
    "targets",
    "path",
    "type"
})
public class DeployedApplicationType extends JeusBinding {

    // propOrder must name every bound field. A new field needs its name added there too, or JAXB
    // rejects the class when the context is built.
    @XmlElement(name = "options")
    protected DeploymentOptionsType options;

    @XmlElement(name = "id")
    protected String id;

    @XmlElement(name = "targets")
    protected ApplicationTargetsType targets;

    @XmlElement(name = "path")
    protected String path;

    @XmlElement(name = "type")
    protected ApplicationTypeType type;

    public DeploymentOptionsType getOptions() {
        return options;
    }

    public void setOptions(DeploymentOptionsType value) {
        this.options = value;
    }

    public boolean isSetOptions() {
        return (this.options != null);
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    // The id is not checked; null is the only unset state, and setId(null) returns to it.
    public boolean isSetId() {
        return (this.id != null);
    }

    public ApplicationTargetsType getTargets() {
        return targets;
    }

    public void setTargets(ApplicationTargetsType value) {
        this.targets = value;
    }

    public boolean isSetTargets() {
        return (this.targets != null);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public boolean isSetPath() {
        return (this.path != null);
    }

    public ApplicationTypeType getType() {
        return type;
    }

    public void setType(ApplicationTypeType value) {
        this.type = value;
    }

    public boolean isSetType() {
        return (this.type != null);
    }
}
