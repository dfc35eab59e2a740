/*
 * Describes a dependent by its description, class and name, plus Vectors of CMP fields,
 * primary-key field names and queries. Each Vector starts null and is created by the first
 * matching add call. The set methods replace the whole Vector with the caller's, and the getters
 * return null if nothing was added or set.
 */
package jeus.descriptor.tool;

import java.io.Serializable;
import java.util.Vector;

public class Dependent implements Serializable {
    private String description = null;
    private String dependentClass = null;
    private String dependentName = null;
    private Vector cmpFields = null;
    private Vector pkFields = null;
    private Vector querys = null;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDependentClass(String dependentClass) {
        this.dependentClass = dependentClass;
    }

    public void setDependentName(String dependentName) {
        this.dependentName = dependentName;
    }

    public void setCmpFields(Vector cmpFields) {
        this.cmpFields = cmpFields;
    }

    /**
     * Creates the Vector on first use, so getCmpFields stays null until a field is added or a
     * Vector is set. After setCmpFields, additions go into the caller's Vector.
     */
    public void addCmpField(CmpField cmpField) {
        if (cmpFields == null)
            cmpFields = new Vector();
        cmpFields.addElement(cmpField);
    }

    public void setPkFields(Vector pkFields) {
        this.pkFields = pkFields;
    }

    /**
     * Primary-key fields are stored as plain name strings, unlike cmpFields, which holds CmpField
     * objects.
     */
    public void addPkField(String pkField) {
        if (pkFields == null)
            pkFields = new Vector();
        pkFields.addElement(pkField);
    }

    public void setQuerys(Vector querys) {
        this.querys = querys;
    }

    public void addQuery(QueryDescriptor queryDescriptor) {
        if (querys == null)
            querys = new Vector();
        querys.addElement(queryDescriptor);
    }

    public String getDescription() {
        return description;
    }

    public String getDependentClass() {
        return dependentClass;
    }

    public String getDependentName() {
        return dependentName;
    }

    public Vector getCmpFields() {
        return cmpFields;
    }

    public Vector getPkFields() {
        return pkFields;
    }

    public Vector getQuerys() {
        return querys;
    }

    /**
     * Returns dependentName, which is null until setDependentName runs.
     */
    public String toString() {
        return dependentName;
    }
}
