/*
 * Binds a repeatable listener element followed by an optional base text element.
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
@XmlType(name = "listenersType", propOrder = {
    "listener",
    "base"
})
public class ListenersType extends JeusBinding {

    @XmlElement(name = "listener")
    protected List<ListenerType> listener;

    @XmlElement(name = "base")
    protected String base;

    // Creates an empty list on the first call and returns the held list itself.
    public List<ListenerType> getListener() {
        if (listener == null) {
            listener = new ArrayList<ListenerType>();
        }
        return this.listener;
    }

    // Stores the given list reference, so later changes to the caller's list show here; passing
    // null returns the field to the same lazy state that unsetListener leaves.
    public void setListener(List<ListenerType> value) {
        this.listener = value;
    }

    // An empty list counts as unset.
    public boolean isSetListener() {
        return ((this.listener != null) && (!this.listener.isEmpty()));
    }

    public void unsetListener() {
        this.listener = null;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String value) {
        this.base = value;
    }

    public boolean isSetBase() {
        return (this.base != null);
    }
}
