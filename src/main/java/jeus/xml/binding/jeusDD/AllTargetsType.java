/*
 * Binds an all-targets element that carries at most one web context group; null means the element
 * was absent, and isSetWebContextGroup reports presence.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "all-targetsType", propOrder = {
    "webContextGroup"
})
public class AllTargetsType extends JeusBinding {

    @XmlElement(name = "web-context-group")
    protected WebContextGroupType webContextGroup;

    public WebContextGroupType getWebContextGroup() {
        // Returns the nested object itself rather than a copy, so changes to it change this
        // element.
        return webContextGroup;
    }

    public void setWebContextGroup(WebContextGroupType value) {
        this.webContextGroup = value;
    }

    public boolean isSetWebContextGroup() {
        return (this.webContextGroup != null);
    }
}
