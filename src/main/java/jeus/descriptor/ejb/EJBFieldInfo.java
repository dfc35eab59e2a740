/*
 * Holds the mapping for one persistent field: its name, its column name and its type. All three
 * are given to the constructor as plain strings and can be replaced later through setters; nothing
 * here checks or converts them.
 */
package jeus.descriptor.ejb;

public class EJBFieldInfo {
    private String fieldName;
    private String fieldColName;
    private String fieldType;

    public EJBFieldInfo(String fieldName, String fieldColName, String fieldType) {
        this.fieldName = fieldName;
        this.fieldColName = fieldColName;
        this.fieldType = fieldType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldColName() {
        return fieldColName;
    }

    public void setFieldColName(String fieldColName) {
        this.fieldColName = fieldColName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
