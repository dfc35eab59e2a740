/*
 * Binds a library-ref element that names a library, holds a fail-on-error flag and optional
 * specification and implementation versions. Unlike the boolean flags in the other types here,
 * failonerror is returned as a boxed Boolean, so null reaches the caller when the element is
 * absent. Both versions share one version type.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "library-refType", propOrder = {
    "libraryName",
    "failonerror",
    "specificationVersion",
    "implementationVersion"
})
public class LibraryRefType extends JeusBinding {

    @XmlElement(name = "library-name")
    protected String libraryName;

    @XmlElement(name = "failonerror")
    protected Boolean failonerror;

    @XmlElement(name = "specification-version")
    protected LibraryRefVersionType specificationVersion;

    @XmlElement(name = "implementation-version")
    protected LibraryRefVersionType implementationVersion;

    public String getLibraryName() {
        return libraryName;
    }

    public void setLibraryName(String value) {
        this.libraryName = value;
    }

    public boolean isSetLibraryName() {
        return (this.libraryName != null);
    }

    // Returns the boxed value as stored, so a caller that unboxes it directly gets a
    // NullPointerException when the flag is absent.
    public Boolean getFailonerror() {
        return failonerror;
    }

    // Takes a Boolean, so passing null is the way to clear the flag; this type has no unset method
    // for it.
    public void setFailonerror(Boolean value) {
        this.failonerror = value;
    }

    public boolean isSetFailonerror() {
        return (this.failonerror != null);
    }

    public LibraryRefVersionType getSpecificationVersion() {
        return specificationVersion;
    }

    public void setSpecificationVersion(LibraryRefVersionType value) {
        this.specificationVersion = value;
    }

    public boolean isSetSpecificationVersion() {
        return (this.specificationVersion != null);
    }

    // No check ties the implementation version to the specification version; each is stored as
    // given.
    public LibraryRefVersionType getImplementationVersion() {
        return implementationVersion;
    }

    public void setImplementationVersion(LibraryRefVersionType value) {
        this.implementationVersion = value;
    }

    public boolean isSetImplementationVersion() {
        return (this.implementationVersion != null);
    }
}
