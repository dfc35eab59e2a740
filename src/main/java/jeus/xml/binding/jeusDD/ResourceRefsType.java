/*
 * Binds a resource-refs element as a repeated list of name strings.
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
@XmlType(name = "resource-refsType", propOrder = {
    "name"
})
public class ResourceRefsType extends JeusBinding {

    @XmlElement(name = "name")
    protected List<String> name;

    // The list is created on the first call and returned live; names are added through it, with
    // their order and any duplicates kept.
    public List<String> getName() {
        if (name == null) {
            name = new ArrayList<String>();
        }
        return this.name;
    }

    // An empty list counts as unset.
    public boolean isSetName() {
        return ((this.name != null) && (!this.name.isEmpty()));
    }

    public void unsetName() {
        this.name = null;
    }
}
