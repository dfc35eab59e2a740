/*
 * Binds a library-files element: a directory string, a mode taken from the enum of allowed modes,
 * and a repeatable list of include entries. The list is created on first get and counts as unset
 * when empty.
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
@XmlType(name = "library-filesType", propOrder = {
    "dir",
    "mode",
    "include"
})
public class LibraryFilesType extends JeusBinding {

    @XmlElement(name = "dir")
    protected String dir;

    @XmlElement(name = "mode")
    protected LibraryFilesModeType mode;

    @XmlElement(name = "include")
    protected List<LibraryFilesIncludeType> include;

    public String getDir() {
        return dir;
    }

    public void setDir(String value) {
        this.dir = value;
    }

    public boolean isSetDir() {
        return (this.dir != null);
    }

    // Mode has no default here: an absent element gives null, not one of the two enum constants.
    public LibraryFilesModeType getMode() {
        return mode;
    }

    public void setMode(LibraryFilesModeType value) {
        this.mode = value;
    }

    public boolean isSetMode() {
        return (this.mode != null);
    }

    // Returns the live stored list, created on first access, so includes are added directly to it.
    public List<LibraryFilesIncludeType> getInclude() {
        if (include == null) {
            include = new ArrayList<LibraryFilesIncludeType>();
        }
        return this.include;
    }

    // False both for a null list and for an empty one.
    public boolean isSetInclude() {
        return ((this.include != null) && (!this.include.isEmpty()));
    }

    public void unsetInclude() {
        this.include = null;
    }
}
