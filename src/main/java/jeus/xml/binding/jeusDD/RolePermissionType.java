/*
 * Binds one role-permission entry: a permission class name, a role, an actions string, two marker
 * elements and a list of principal names. JAXB reads and writes these through the fields in the
 * propOrder sequence. Each single value has a getter, a setter and a null-based isSet check. The
 * principal list is created lazily and changed in place.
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
@XmlType(name = "role-permissionType", propOrder = {
    "classname",
    "role",
    "actions",
    "excluded",
    "unchecked",
    "principal"
})
public class RolePermissionType extends JeusBinding {

    @XmlElement(name = "classname")
    protected String classname;

    @XmlElement(name = "role")
    protected String role;

    @XmlElement(name = "actions")
    protected String actions;

    // The EmptyType carries no value here; only whether the element exists matters, as
    // isSetExcluded shows.
    @XmlElement(name = "excluded")
    protected EmptyType excluded;

    // The same presence-only marker as excluded, tested with isSetUnchecked.
    @XmlElement(name = "unchecked")
    protected EmptyType unchecked;

    @XmlElement(name = "principal")
    protected List<String> principal;

    public String getClassname() {
        return classname;
    }

    public void setClassname(String value) {
        this.classname = value;
    }

    public boolean isSetClassname() {
        return (this.classname != null);
    }

    public String getRole() {
        return role;
    }

    public void setRole(String value) {
        this.role = value;
    }

    public boolean isSetRole() {
        return (this.role != null);
    }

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

    // Returns the live list, creating it when null, so a caller adds a principal with
    // getPrincipal().add(name); there is no setter.
    public List<String> getPrincipal() {
        if (principal == null) {
            principal = new ArrayList<String>();
        }
        return this.principal;
    }

    // False both for null and for an empty list.
    public boolean isSetPrincipal() {
        return ((this.principal != null) && (!this.principal.isEmpty()));
    }

    // A list reference obtained earlier no longer belongs to this object, and the next
    // getPrincipal starts a new empty list.
    public void unsetPrincipal() {
        this.principal = null;
    }
}
