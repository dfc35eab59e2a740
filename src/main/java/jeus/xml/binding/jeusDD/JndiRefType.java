/*
 * Binds a jndi-ref element as a list of jndi-info entries, where each entry pairs an export name
 * with a reference name.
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
@XmlType(name = "jndi-refType", propOrder = {
    "jndiInfo"
})
public class JndiRefType extends JeusBinding {

    @XmlElement(name = "jndi-info")
    protected List<JndiInfoType> jndiInfo;

    // The list is created on first access and returned live, so entries are added through it.
    public List<JndiInfoType> getJndiInfo() {
        if (jndiInfo == null) {
            jndiInfo = new ArrayList<JndiInfoType>();
        }
        return this.jndiInfo;
    }

    // Reports false both for a missing list and for one left empty.
    public boolean isSetJndiInfo() {
        return ((this.jndiInfo != null) && (!this.jndiInfo.isEmpty()));
    }

    public void unsetJndiInfo() {
        this.jndiInfo = null;
    }
}
