/*
 * Gathers Dependent entries together with a description. dependents is created by the first
 * addDependent call, and getDependents returns null before that.
 */
package jeus.descriptor.tool;

import java.io.Serializable;
import java.util.Vector;

public class DependentsDescriptor implements Serializable {
    private String description = null;
    private Vector dependents = null;

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Duplicates are kept, because Vector.addElement appends without checking.
     */
    public void addDependent(Dependent dependent) {
        if (dependents == null)
            dependents = new Vector();
        dependents.addElement(dependent);
    }

    public String getDescription() {
        return description;
    }

    public Vector getDependents() {
        return dependents;
    }

}
