/*
 * Binds a repository-service element with three optional child repositories: a custom one, a
 * database one and an XML-file one. Each child is held independently and tested by a null check.
 * Nothing here stops more than one from being set at the same time.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "repository-serviceType", propOrder = {
    "customRepository",
    "databaseRepository",
    "xmlFileRepository"
})
public class RepositoryServiceType extends JeusBinding {

    // Typed as SecurityServiceType rather than a repository-specific class, so its content follows
    // that type's binding.
    @XmlElement(name = "custom-repository")
    protected SecurityServiceType customRepository;

    @XmlElement(name = "database-repository")
    protected DatabaseRepositoryType databaseRepository;

    @XmlElement(name = "xml-file-repository")
    protected XmlFileRepositoryType xmlFileRepository;

    public SecurityServiceType getCustomRepository() {
        return customRepository;
    }

    public void setCustomRepository(SecurityServiceType value) {
        this.customRepository = value;
    }

    public boolean isSetCustomRepository() {
        return (this.customRepository != null);
    }

    public DatabaseRepositoryType getDatabaseRepository() {
        return databaseRepository;
    }

    public void setDatabaseRepository(DatabaseRepositoryType value) {
        this.databaseRepository = value;
    }

    public boolean isSetDatabaseRepository() {
        return (this.databaseRepository != null);
    }

    public XmlFileRepositoryType getXmlFileRepository() {
        return xmlFileRepository;
    }

    public void setXmlFileRepository(XmlFileRepositoryType value) {
        this.xmlFileRepository = value;
    }

    public boolean isSetXmlFileRepository() {
        return (this.xmlFileRepository != null);
    }
}
