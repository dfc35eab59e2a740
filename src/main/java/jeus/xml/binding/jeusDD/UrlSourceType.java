/*
 * Wraps a repeatable url-entry element as a list of UrlEntryType objects.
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
@XmlType(name = "url-sourceType", propOrder = {
    "urlEntry"
})
public class UrlSourceType extends JeusBinding {

    @XmlElement(name = "url-entry")
    protected List<UrlEntryType> urlEntry;

    // Creates the list lazily and returns it itself, so callers add entries in place; the result
    // is never null.
    public List<UrlEntryType> getUrlEntry() {
        if (urlEntry == null) {
            urlEntry = new ArrayList<UrlEntryType>();
        }
        return this.urlEntry;
    }

    // Reports false for both a null and an empty list, so after unsetUrlEntry or clearing the list
    // this method gives the same answer.
    public boolean isSetUrlEntry() {
        return ((this.urlEntry != null) && (!this.urlEntry.isEmpty()));
    }

    public void unsetUrlEntry() {
        this.urlEntry = null;
    }
}
