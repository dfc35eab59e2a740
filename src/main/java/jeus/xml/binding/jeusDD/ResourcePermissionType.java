package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * Binds one resource permission: a permission class name, a resource, an actions string, two
 * marker elements and a list of role names. The excluded and unchecked markers matter by their
 * presence, which the isSet methods test. Roles form a lazily created live list. Nothing here
 * stops both markers and roles from being set together.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resource-permissionType", propOrder = {
    "classname",
    "resource",
    "actions",
    "excluded",
    "unchecked",
    "role"
})
public class ResourcePermissionType extends JeusBinding {

    @XmlElement(name = "classname")
    protected String classname;

    @XmlElement(name = "resource")
    protected String resource;

    @XmlElement(name = "actions")
    protected String actions;

    // Presence is read with isSetExcluded. Setting null removes the element from the written XML.
    @XmlElement(name = "excluded")
    protected EmptyType excluded;

    @XmlElement(name = "unchecked")
    protected EmptyType unchecked;

    @XmlElement(name = "role")
    protected List<String> role;

    public String getClassname() {
        return classname;
    }

    public void setClassname(String value) {
        this.classname = value;
    }

    public boolean isSetClassname() {
        return (this.classname != null);
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String value) {
        this.resource = value;
    }

    public boolean isSetResource() {
        return (this.resource != null);
    }

    // Kept as a single string; it is never split into separate actions here.
    public String getActions() {
        return actions;
    }

    public void setActions(String value) {
        this.actions = value;
    }

    public boolean isSetActions() {
        return (this.actions != null);
    }

    public EmptyType getExcluded() {
        return excluded;
    }

    public void setExcluded(EmptyType value) {
        this.excluded = value;
    }

    public boolean isSetExcluded() {
        return (this.excluded != null);
    }

    public EmptyType getUnchecked() {
        return unchecked;
    }

    public void setUnchecked(EmptyType value) {
        this.unchecked = value;
    }

    public boolean isSetUnchecked() {
        return (this.unchecked != null);
    }

    // Roles are added through the returned list, and their order and any duplicates are kept as
    // given.
    public List<String> getRole() {
        if (role == null) {
            role = new ArrayList<String>();
        }
        return this.role;
    }

    public boolean isSetRole() {
        return ((this.role != null) && (!this.role.isEmpty()));
    }

    public void unsetRole() {
        this.role = null;
    }
}
