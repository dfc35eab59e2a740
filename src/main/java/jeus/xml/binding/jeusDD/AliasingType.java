/*
 * Binds a group of alias entries as a list of AliasType. The list is created on first access and
 * returned live for callers to fill.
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
@XmlType(name = "aliasingType", propOrder = {
    "alias"
})
public class AliasingType extends JeusBinding {

    @XmlElement(name = "alias")
    protected List<AliasType> alias;

    public List<AliasType> getAlias() {
        if (alias == null) {
            alias = new ArrayList<AliasType>();
        }
        return this.alias;
    }

    public boolean isSetAlias() {
        // Reports false for an empty list as well as a missing one, so an alias group with no
        // entries is treated as absent.
        return ((this.alias != null) && (!this.alias.isEmpty()));
    }

    public void unsetAlias() {
        this.alias = null;
    }
}
