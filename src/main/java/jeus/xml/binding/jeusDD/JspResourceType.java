/*
 * Binds a jsp-resource element holding one provider class name as a plain string, stored without
 * checks.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jsp-resourceType", propOrder = {
    "providerClass"
})
public class JspResourceType extends JeusBinding {

    @XmlElement(name = "provider-class")
    protected String providerClass;

    public String getProviderClass() {
        return providerClass;
    }

    public void setProviderClass(String value) {
        this.providerClass = value;
    }

    // Only the presence of the string is tested; the class it names is not loaded or checked here.
    public boolean isSetProviderClass() {
        return (this.providerClass != null);
    }
}
