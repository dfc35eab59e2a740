/*
 * Holds one optional data source name for a db-storage element; JAXB reads and writes the field
 * itself because field access is chosen.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "db-storageType", propOrder = {
    "dataSourceName"
})
public class DbStorageType extends JeusBinding {

    @XmlElement(name = "data-source-name")
    protected String dataSourceName;

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String value) {
        this.dataSourceName = value;
    }

    // Only null counts as unset, so an empty string still reports as set.
    public boolean isSetDataSourceName() {
        return (this.dataSourceName != null);
    }
}
