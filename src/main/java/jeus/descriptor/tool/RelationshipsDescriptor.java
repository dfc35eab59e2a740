/*
 * Holds a description and an ordered list of EJB relations that grows one relation at a time.
 */
package jeus.descriptor.tool;

import java.io.Serializable;
import java.util.Vector;

public class RelationshipsDescriptor implements Serializable {
    private String description = null;
    private Vector ejbRelations = null;

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Creates the Vector on the first add, so relations keep the order in which they were added.
     */
    public void addEJBRelation(EJBRelation ejbRelation) {
        if (this.ejbRelations == null) {
            this.ejbRelations = new Vector();
        }

        this.ejbRelations.addElement(ejbRelation);
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Returns null until addEJBRelation has run once, and afterwards the stored Vector itself, so
     * changes a caller makes to it show up here.
     */
    public Vector getEJBRelations() {
        return this.ejbRelations;
    }
}
