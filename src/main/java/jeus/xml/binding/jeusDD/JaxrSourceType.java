/*
 * Wraps a list of JaxrEntryType elements named jaxr-entry, created on demand by its getter.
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
@XmlType(name = "jaxr-sourceType", propOrder = {
    "jaxrEntry"
})
public class JaxrSourceType extends JeusBinding {

    @XmlElement(name = "jaxr-entry")
    protected List<JaxrEntryType> jaxrEntry;

    // Hands back the live list, and adding to it is how entries are added. A null field becomes a
    // new empty list on the first call.
    public List<JaxrEntryType> getJaxrEntry() {
        if (jaxrEntry == null) {
            jaxrEntry = new ArrayList<JaxrEntryType>();
        }
        return this.jaxrEntry;
    }

    public boolean isSetJaxrEntry() {
        return ((this.jaxrEntry != null) && (!this.jaxrEntry.isEmpty()));
    }

    public void unsetJaxrEntry() {
        this.jaxrEntry = null;
    }
}
