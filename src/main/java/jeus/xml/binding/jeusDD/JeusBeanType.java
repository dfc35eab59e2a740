/*
 * Binds the settings of one bean: its persistence optimization, schema information, clustering and
 * web service client references as nested elements, followed by its name and export name. All six
 * fields are optional and returned as stored, null when absent. Nested objects are held by
 * reference, so changes made through a returned object show up in this one.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * propOrder puts ejb-name and export-name after the four nested elements, and a marshalled bean
 * writes them in that order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeus-beanType", propOrder = {
    "persistenceOptimize",
    "schemaInfo",
    "clustering",
    "serviceRef",
    "ejbName",
    "exportName"
})
public class JeusBeanType extends JeusBinding {

    @XmlElement(name = "persistence-optimize")
    protected PersistenceOptimizeType persistenceOptimize;

    @XmlElement(name = "schema-info")
    protected SchemaInfoType schemaInfo;

    @XmlElement(name = "clustering")
    protected ClusteringType clustering;

    // This uses the same JeusWebservicesClientDdType that JeusClientDd uses for its service-ref
    // element.
    @XmlElement(name = "service-ref")
    protected JeusWebservicesClientDdType serviceRef;

    // A null value leaves the bean without an ejb-name element when written.
    @XmlElement(name = "ejb-name")
    protected String ejbName;

    @XmlElement(name = "export-name")
    protected String exportName;

    public PersistenceOptimizeType getPersistenceOptimize() {
        return persistenceOptimize;
    }

    public void setPersistenceOptimize(PersistenceOptimizeType value) {
        this.persistenceOptimize = value;
    }

    public boolean isSetPersistenceOptimize() {
        return (this.persistenceOptimize != null);
    }

    public SchemaInfoType getSchemaInfo() {
        return schemaInfo;
    }

    public void setSchemaInfo(SchemaInfoType value) {
        this.schemaInfo = value;
    }

    public boolean isSetSchemaInfo() {
        return (this.schemaInfo != null);
    }

    public ClusteringType getClustering() {
        return clustering;
    }

    public void setClustering(ClusteringType value) {
        this.clustering = value;
    }

    public boolean isSetClustering() {
        return (this.clustering != null);
    }

    public JeusWebservicesClientDdType getServiceRef() {
        return serviceRef;
    }

    public void setServiceRef(JeusWebservicesClientDdType value) {
        this.serviceRef = value;
    }

    public boolean isSetServiceRef() {
        return (this.serviceRef != null);
    }

    public String getEjbName() {
        return ejbName;
    }

    public void setEjbName(String value) {
        this.ejbName = value;
    }

    public boolean isSetEjbName() {
        return (this.ejbName != null);
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String value) {
        this.exportName = value;
    }
}
