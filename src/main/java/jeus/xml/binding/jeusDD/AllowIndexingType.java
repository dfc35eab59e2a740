/*
 * Binds a list of directory strings; the getter creates the list on first use and returns it live,
 * so entries are added through that list.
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
@XmlType(name = "allow-indexingType", propOrder = {
    "directory"
})
public class AllowIndexingType extends JeusBinding {

    @XmlElement(name = "directory")
    protected List<String> directory;

    public List<String> getDirectory() {
        if (directory == null) {
            directory = new ArrayList<String>();
        }
        return this.directory;
    }

    public boolean isSetDirectory() {
        // A missing list and an empty one both report false, so an empty directory list is not
        // written.
        return ((this.directory != null) && (!this.directory.isEmpty()));
    }

    public void unsetDirectory() {
        this.directory = null;
    }
}
