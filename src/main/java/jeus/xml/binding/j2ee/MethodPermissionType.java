/*
 * Binds one method-permission: descriptions, role names, an unchecked marker and the methods it
 * covers, in propOrder sequence. Role names and methods come back as lazily created live lists.
 * Unchecked has only a getter here and is non-null only when JAXB read the element.
 */
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A method-permission: the roles (or unchecked) that may call some methods.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "method-permissionType", propOrder = {"description", "roleName", "unchecked", "method"})
public class MethodPermissionType {
    @XmlElement(name = "description")
    protected List<DescriptionType> description;

    @XmlElement(name = "role-name")
    protected List<RoleNameType> roleName;

    // Only its presence is recorded: it is non-null when an unchecked element was read and null
    // otherwise.
    @XmlElement(name = "unchecked")
    protected EmptyType unchecked;

    @XmlElement(name = "method")
    protected List<MethodType> method;

    public List<RoleNameType> getRoleName() {
        if (roleName == null) {
            roleName = new ArrayList<RoleNameType>();
        }
        return roleName;
    }

    public EmptyType getUnchecked() {
        return unchecked;
    }

    public List<MethodType> getMethod() {
        if (method == null) {
            method = new ArrayList<MethodType>();
        }
        return method;
    }
}
