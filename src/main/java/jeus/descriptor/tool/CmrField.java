/*
 * Holds a description, a name and a type string for a relationship field. Each value is null until
 * its setter runs and is returned exactly as stored.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

public class CmrField implements Serializable {
    private String description = null;
    private String cmrFieldName = null;
    private String cmrFieldType = null;

    public CmrField() {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCMRFieldName(String CMRFieldName) {
        this.cmrFieldName = CMRFieldName;
    }

    /**
     * The type is kept as free text; this method checks no value.
     */
    public void setCMRFieldType(String CMRFieldType) {
        this.cmrFieldType = CMRFieldType;
    }

    public String getDescription() {
        return description;
    }

    public String getCMRFieldName() {
        return cmrFieldName;
    }

    public String getCMRFieldType() {
        return cmrFieldType;
    }
}
