/*
 * Binds a repository element that refers to a data source by its datasource-id string, with a
 * setter, a getter and a null-based isSet check.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "database-repositoryType", propOrder = {
    "datasourceId"
})
public class DatabaseRepositoryType extends JeusBinding {

    @XmlElement(name = "datasource-id")
    protected String datasourceId;

    public String getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(String value) {
        this.datasourceId = value;
    }

    // Null means no id was given; nothing here checks that the id matches a defined data source.
    public boolean isSetDatasourceId() {
        return (this.datasourceId != null);
    }
}
