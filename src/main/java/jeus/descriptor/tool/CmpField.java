/*
 * Pairs a field name with an optional description. The two-argument constructor passes both values
 * through the setters, so any change to the setters also applies to construction.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

public class CmpField implements Serializable {
    private String description = null;
    private String fieldName = null;

    /**
     * Leaves both values null until the setters run.
     */
    public CmpField() {
    }

    public CmpField(String paramDescription, String paramFieldName) {
        setDescription(paramDescription);
        setFieldName(paramFieldName);
    }

    public void setDescription(String paramDescription) {
        description = paramDescription;
    }

    public void setFieldName(String paramFieldName) {
        fieldName = paramFieldName;
    }

    public String getDescription() {
        return description;
    }

    public String getFieldName() {
        return fieldName;
    }
}
