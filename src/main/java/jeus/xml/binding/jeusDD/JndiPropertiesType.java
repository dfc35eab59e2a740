/*
 * Binds a jndi-properties element with one optional local-bindings flag, boxed so that an absent
 * flag stays apart from an explicit false.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jndi-propertiesType", propOrder = {
    "localBindings"
})
public class JndiPropertiesType extends JeusBinding {

    @XmlElement(name = "local-bindings")
    protected Boolean localBindings;

    // Absent reads as false, the same as an explicit false; isSetLocalBindings is the only way to
    // tell the two apart.
    public boolean isLocalBindings() {
        return (localBindings == null) ? false : localBindings;
    }

    public void setLocalBindings(boolean value) {
        this.localBindings = value;
    }

    public boolean isSetLocalBindings() {
        return (this.localBindings != null);
    }

    public void unsetLocalBindings() {
        this.localBindings = null;
    }
}
