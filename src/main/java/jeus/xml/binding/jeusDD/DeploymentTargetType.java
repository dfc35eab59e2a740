/*
 * Binds a deployment-target element whose content is a run of all-targets and target children in
 * any mix and order, all kept in one list. When writing, JAXB picks the element name from each
 * item's class; when reading, it picks the class from the element name.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;
import jeus.xml.binding.util.JeusBindingInterface;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deployment-targetType", propOrder = {
    "allTargetsOrTarget"
})
public class DeploymentTargetType extends JeusBinding {

    // Items must be AllTargets or Target instances, the two classes listed here, for an element
    // name to be chosen.
    @XmlElements({
        @XmlElement(name = "all-targets", type = DeploymentTargetType.AllTargets.class),
        @XmlElement(name = "target", type = DeploymentTargetType.Target.class)
    })
    protected List<JeusBindingInterface> allTargetsOrTarget;

    public List<JeusBindingInterface> getAllTargetsOrTarget() {
        if (allTargetsOrTarget == null) {
            allTargetsOrTarget = new ArrayList<JeusBindingInterface>();
        }
        return this.allTargetsOrTarget;
    }

    public boolean isSetAllTargetsOrTarget() {
        return ((this.allTargetsOrTarget != null) && (!this.allTargetsOrTarget.isEmpty()));
    }

    public void unsetAllTargetsOrTarget() {
        this.allTargetsOrTarget = null;
    }

    // An anonymous local subclass that adds nothing, so that the class of each list item can tell
    // all-targets from target.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class AllTargets extends AllTargetsType {
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Target extends AppTargetType {
    }
}
