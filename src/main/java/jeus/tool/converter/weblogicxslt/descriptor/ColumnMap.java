/*
 * Plain holder that pairs a key value with a foreign key value through getters and setters.
 */
package jeus.tool.converter.weblogicxslt.descriptor;

public class ColumnMap {
    private String frKey;
    private String key;

    public String getForeignKey() {
        return frKey;
    }

    public String getKey() {
        return key;
    }

    public void setForeignKey(String val) {
        frKey = val;
    }

    public void setKey(String val) {
        key = val;
    }
}
