/*
 * Binds a libraries element as a repeatable list of library entries, with the usual lazy list,
 * isSet and unset handling.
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
@XmlType(name = "librariesType", propOrder = {
    "library"
})
public class LibrariesType extends JeusBinding {

    @XmlElement(name = "library")
    protected List<LibraryType> library;

    // The list is created on first access and returned live; there is no setter, so entries are
    // changed through this list.
    public List<LibraryType> getLibrary() {
        if (library == null) {
            library = new ArrayList<LibraryType>();
        }
        return this.library;
    }

    // An empty list reports false, the same as a missing one.
    public boolean isSetLibrary() {
        return ((this.library != null) && (!this.library.isEmpty()));
    }

    public void unsetLibrary() {
        this.library = null;
    }
}
