/*
 * Binds a class name together with a repeatable invocation element; the list is reached only
 * through getInvocation, which creates it lazily.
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
@XmlType(name = "lifecycle-invocationType", propOrder = {
    "className",
    "invocation"
})
public class LifecycleInvocationType extends JeusBinding {

    @XmlElement(name = "class-name")
    protected String className;

    @XmlElement(name = "invocation")
    protected List<InvocationType> invocation;

    public String getClassName() {
        return className;
    }

    public void setClassName(String value) {
        this.className = value;
    }

    public boolean isSetClassName() {
        return (this.className != null);
    }

    // Returns the list held by this object and creates it empty on the first call; adding to it
    // changes what gets written.
    public List<InvocationType> getInvocation() {
        if (invocation == null) {
            invocation = new ArrayList<InvocationType>();
        }
        return this.invocation;
    }

    // An empty list counts as unset, so a list that has been emptied writes no invocation
    // elements.
    public boolean isSetInvocation() {
        return ((this.invocation != null) && (!this.invocation.isEmpty()));
    }

    public void unsetInvocation() {
        this.invocation = null;
    }
}
