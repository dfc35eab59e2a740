/*
 * Binds a credential element naming a class plus any number of property children, kept in a list
 * that is created on first access.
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
@XmlType(name = "credentialType", propOrder = {
    "classname",
    "property"
})
public class CredentialType extends JeusBinding {

    @XmlElement(name = "classname")
    protected String classname;

    @XmlElement(name = "property")
    protected List<CredentialPropertyType> property;

    public String getClassname() {
        return classname;
    }

    public void setClassname(String value) {
        this.classname = value;
    }

    public boolean isSetClassname() {
        return (this.classname != null);
    }

    // Returns the live list, so adding to it changes what is marshalled; a getter call alone
    // leaves an empty list, which isSetProperty still reports as unset.
    public List<CredentialPropertyType> getProperty() {
        if (property == null) {
            property = new ArrayList<CredentialPropertyType>();
        }
        return this.property;
    }

    public boolean isSetProperty() {
        return ((this.property != null) && (!this.property.isEmpty()));
    }

    // Dropping the list makes the next getProperty call start a new empty one.
    public void unsetProperty() {
        this.property = null;
    }
}
