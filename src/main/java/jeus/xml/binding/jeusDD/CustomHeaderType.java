/*
 * Binds a custom header element holding zero or more header-field children in document order,
 * exposed as a lazily created mutable list.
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
@XmlType(name = "custom-headerType", propOrder = {
    "headerField"
})
public class CustomHeaderType extends JeusBinding {

    @XmlElement(name = "header-field")
    protected List<HeaderFieldType> headerField;

    public List<HeaderFieldType> getHeaderField() {
        if (headerField == null) {
            headerField = new ArrayList<HeaderFieldType>();
        }
        return this.headerField;
    }

    // An empty list counts as unset, so a header section whose fields were all removed reads the
    // same as one never given.
    public boolean isSetHeaderField() {
        return ((this.headerField != null) && (!this.headerField.isEmpty()));
    }

    public void unsetHeaderField() {
        this.headerField = null;
    }
}
