/*
 * Keeps three lists of strings from a deny-download element, one for each of the repeated file,
 * extension and directory elements, in document order. There are no setters: callers add to the
 * lists that the getters return, and JAXB fills those same lists while reading.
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
@XmlType(name = "deny-downloadType", propOrder = {
    "file",
    "extension",
    "directory"
})
public class DenyDownloadType extends JeusBinding {

    @XmlElement(name = "file")
    protected List<String> file;

    @XmlElement(name = "extension")
    protected List<String> extension;

    @XmlElement(name = "directory")
    protected List<String> directory;

    // Creates the list on the first call and returns the live list, so edits go straight into this
    // object; later calls return the same list.
    public List<String> getFile() {
        if (file == null) {
            file = new ArrayList<String>();
        }
        return this.file;
    }

    // An empty list counts as unset, the same as null.
    public boolean isSetFile() {
        return ((this.file != null) && (!this.file.isEmpty()));
    }

    // Drops the reference, so a list obtained earlier is no longer linked, and the next getFile
    // call makes a new empty one.
    public void unsetFile() {
        this.file = null;
    }

    public List<String> getExtension() {
        if (extension == null) {
            extension = new ArrayList<String>();
        }
        return this.extension;
    }

    public boolean isSetExtension() {
        return ((this.extension != null) && (!this.extension.isEmpty()));
    }

    public void unsetExtension() {
        this.extension = null;
    }

    public List<String> getDirectory() {
        if (directory == null) {
            directory = new ArrayList<String>();
        }
        return this.directory;
    }

    public boolean isSetDirectory() {
        return ((this.directory != null) && (!this.directory.isEmpty()));
    }

    public void unsetDirectory() {
        this.directory = null;
    }
}
