/*
 * Plain holder that pairs a CMP field name with a database column name and column type; the fields
 * are public and also reachable through the getters and setters.
 */
package jeus.tool.converter.weblogicxslt.descriptor;

public class FieldMap {
    public String cmpField;
    public String dbmsColumn;
    public String dbmsColumnType;

    public void setCMPField(String val) {
        cmpField = val;
    }

    public void setDBMSColumn(String val) {
        dbmsColumn = val;
    }

    public void setDBMSColumnType(String val) {
        dbmsColumnType = val;
    }

    public String getCMPField() {
        return cmpField;
    }

    public String getDBMSColumn() {
        return dbmsColumn;
    }

    public String getDBMSColumnType() {
        return dbmsColumnType;
    }
}
