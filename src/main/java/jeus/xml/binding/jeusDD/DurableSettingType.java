/*
 * Carries the four text values of a durable-setting element (data source name, database vendor,
 * table name and engine type) between XML and Java through JAXB. Each value is an independent
 * String. The getter returns whatever is stored, null included, and the setter stores its argument
 * without checks. The isSet method reports only whether the value is non-null, and with no unset
 * method, passing null to the setter is how a value is cleared.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * Field access makes JAXB bind the fields directly rather than the getters, and propOrder fixes
 * the order in which the child elements are written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "durable-settingType", propOrder = {
    "dataSourceName",
    "dbVendor",
    "tableName",
    "engineType"
})
public class DurableSettingType extends JeusBinding {

    @XmlElement(name = "data-source-name")
    protected String dataSourceName;

    @XmlElement(name = "db-vendor")
    protected String dbVendor;

    @XmlElement(name = "table-name")
    protected String tableName;

    @XmlElement(name = "engine-type")
    protected String engineType;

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

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String value) {
        this.engineType = value;
    }

    public boolean isSetEngineType() {
        return (this.engineType != null);
    }
}
