/*
 * JAXB binding of the application.xml content, which the Application root inherits: the version
 * attribute, display name, module list and library-directory, marshalled in propOrder order.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The application.xml content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "applicationType", propOrder = {"displayName", "module", "libraryDirectory"})
public class ApplicationType {
    @XmlAttribute(name = "version")
    protected java.lang.String version;

    @XmlElement(name = "display-name")
    protected DescriptionGroupDisplayName displayName;

    // One ModuleType per module element, in document order; null until unmarshalling finds one or
    // getModule is called.
    @XmlElement(name = "module")
    protected List<ModuleType> module;

    @XmlElement(name = "library-directory")
    protected PathType libraryDirectory;

    public java.lang.String getVersion() {
        return version;
    }

    public void setVersion(java.lang.String value) {
        this.version = value;
    }

    public DescriptionGroupDisplayName getDisplayName() {
        return displayName;
    }

    public void setDisplayName(DescriptionGroupDisplayName value) {
        this.displayName = value;
    }

    public List<ModuleType> getModule() {
        // Creating the list lazily keeps the getter from returning null, and since there is no
        // setter, modules are added through this list.
        if (module == null) {
            module = new ArrayList<ModuleType>();
        }
        return module;
    }

    public PathType getLibraryDirectory() {
        return libraryDirectory;
    }

    public void setLibraryDirectory(PathType value) {
        this.libraryDirectory = value;
    }
}
