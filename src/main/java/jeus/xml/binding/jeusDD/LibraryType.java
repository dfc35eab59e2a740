/*
 * Binds a library entry with a name, a specification version and an implementation version as text
 * elements, plus a repeatable files element. JAXB fills the fields directly and writes them in the
 * propOrder sequence.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "libraryType", propOrder = {
    "libraryName",
    "specificationVersion",
    "implementationVersion",
    "files"
})
public class LibraryType extends JeusBinding {

    @XmlElement(name = "library-name")
    protected String libraryName;

    @XmlElement(name = "specification-version")
    protected String specificationVersion;

    @XmlElement(name = "implementation-version")
    protected String implementationVersion;

    // Null until getFiles is first called or JAXB reads a files element; each files element
    // becomes one list entry.
    @XmlElement(name = "files")
    protected List<LibraryFilesType> files;

    public String getLibraryName() {
        return libraryName;
    }

    public void setLibraryName(String value) {
        this.libraryName = value;
    }

    public boolean isSetLibraryName() {
        return (this.libraryName != null);
    }

    public String getSpecificationVersion() {
        return specificationVersion;
    }

    public void setSpecificationVersion(String value) {
        this.specificationVersion = value;
    }

    public boolean isSetSpecificationVersion() {
        return (this.specificationVersion != null);
    }

    public String getImplementationVersion() {
        return implementationVersion;
    }

    public void setImplementationVersion(String value) {
        this.implementationVersion = value;
    }

    public boolean isSetImplementationVersion() {
        return (this.implementationVersion != null);
    }

    // Returns the live list, creating an empty one on the first call, so callers add entries
    // through it because there is no setter.
    public List<LibraryFilesType> getFiles() {
        if (files == null) {
            files = new ArrayList<LibraryFilesType>();
        }
        return this.files;
    }

    // Returns false both when the list is null and when it is empty, so calling getFiles alone
    // does not make the property count as set.
    public boolean isSetFiles() {
        return ((this.files != null) && (!this.files.isEmpty()));
    }

    // After this call, the next getFiles call starts a fresh empty list.
    public void unsetFiles() {
        this.files = null;
    }
}
