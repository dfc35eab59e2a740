/*
 * Holds one user: a name, a description, a repeatable group element and a password, written in
 * that order. Single values are optional fields tested against null. The groups live in a list
 * created on first access.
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
@XmlType(name = "userType", propOrder = {
    "name",
    "description",
    "group",
    "password"
})
public class UserType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "description")
    protected String description;

    @XmlElement(name = "group")
    protected List<String> group;

    // Stored and returned as the string read from the password element; nothing here encodes or
    // checks it.
    @XmlElement(name = "password")
    protected String password;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public boolean isSetDescription() {
        return (this.description != null);
    }

    // Never returns null and returns the stored list itself, so adding a name to the result adds a
    // group element when marshalled.
    public List<String> getGroup() {
        if (group == null) {
            group = new ArrayList<String>();
        }
        return this.group;
    }

    // An empty group list counts as no groups, the same as a list that was never created.
    public boolean isSetGroup() {
        return ((this.group != null) && (!this.group.isEmpty()));
    }

    public void unsetGroup() {
        this.group = null;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public boolean isSetPassword() {
        return (this.password != null);
    }
}
