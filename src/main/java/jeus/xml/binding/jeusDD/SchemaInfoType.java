/*
 * Binds a schema-info element: three optional strings naming a data source, a database vendor and
 * a table, plus an optional creating-table child. JAXB fills and writes the fields directly in the
 * propOrder sequence. Each property has a getter, a setter and an isSet check that is true only
 * when the field is non-null. No defaults are applied here, so an absent element stays null.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "schema-infoType", propOrder = {
    "dataSourceName",
    "dbVendor",
    "tableName",
    "creatingTable"
})
public class SchemaInfoType extends JeusBinding {

    @XmlElement(name = "data-source-name")
    protected String dataSourceName;

    @XmlElement(name = "db-vendor")
    protected String dbVendor;

    @XmlElement(name = "table-name")
    protected String tableName;

    @XmlElement(name = "creating-table")
    protected CreatingTableType creatingTable;

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String value) {
        this.dataSourceName = value;
    }

    public boolean isSetDataSourceName() {
        return (this.dataSourceName != null);
    }

    public String getDbVendor() {
        return dbVendor;
    }

    public void setDbVendor(String value) {
        this.dbVendor = value;
    }

    public boolean isSetDbVendor() {
        return (this.dbVendor != null);
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String value) {
        this.tableName = value;
    }

    public boolean isSetTableName() {
        return (this.tableName != null);
    }

    public CreatingTableType getCreatingTable() {
        return creatingTable;
    }

    public void setCreatingTable(CreatingTableType value) {
        this.creatingTable = value;
    }

    // Null means the creating-table element was absent. The setter stores the given child by
    // reference, with no copy.
    public boolean isSetCreatingTable() {
        return (this.creatingTable != null);
    }
}
